/*
 * Static wrappers for app-level requests, such as version check, chat relay, audit config,
 * location lists and system messages, sent to REST_SERVER through OkHttpClientUtil. Each method
 * builds a form body or query URL and passes it with the caller's callback, keeping no state
 * between calls.
 */
package com.talrevo.mm.remote;

import com.talrevo.mm.util.OkHttpClientUtil;

import okhttp3.FormBody;

public class SystemService implements RestService {

    /**
     * Maps the short parameter names onto the form fields release, brand, model and version, in
     * that order.
     */
    public static void checkVersion(String android_version, String br, String mod, String ve, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("release", android_version)
                .add("brand", br)
                .add("model", mod)
                .add("version", ve)
                .build();

        OkHttpClientUtil.doPost(REST_SERVER + "system/checkVersion", formBody, callback);
    }

    /**
     * All four values are sent as given strings; type is not checked against any set here.
     */
    public static void chat(String type, String fromUid, String toUid, String content, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("type", type)
                .add("fromUid", fromUid)
                .add("toUid", toUid)
                .add("content", content)
                .build();

        OkHttpClientUtil.doPost(REST_SERVER + "system/chat", formBody, callback);
    }

    public static void androidAuditConfig(String channel, String ver, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("channel", channel)
                .add("version", ver)
                .build();

        OkHttpClientUtil.doPost(REST_SERVER + "system/androidAuditConfig", formBody, callback);
    }

    public static void getProvinceList(RestRequestCallback callback) {
        OkHttpClientUtil.doGet(REST_SERVER + "location/provinces", callback);
    }

    /**
     * The int pid is appended to the query string as decimal text, for example 12 gives pid=12.
     */
    public static void getCityList(int pid, RestRequestCallback callback) {
        OkHttpClientUtil.doGet(REST_SERVER + "location/cities?pid=" + pid, callback);
    }

    public static void checkSystemMsgUnread(RestRequestCallback callback) {
        OkHttpClientUtil.doGet(REST_SERVER + "sysmsg/checkunread", callback);
    }

    /**
     * pageNo is always "1", so only the first page of system messages is ever requested.
     */
    public static void getSystemMsgList(RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("pageNo", "1")
                .build();

        OkHttpClientUtil.doPost(REST_SERVER + "sysmsg/list", formBody, callback);
    }
}
