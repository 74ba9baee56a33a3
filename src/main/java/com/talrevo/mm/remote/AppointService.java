/*
 * Fetches grabbable appointment orders and claims one by its id.
 */
package com.talrevo.mm.remote;

import com.talrevo.mm.util.OkHttpClientUtil;

import okhttp3.FormBody;

public class AppointService implements RestService{

    public static void grabStateOrders(RestRequestCallback callback) {
        // Appending the current time as _t makes each URL different, so a cached copy of this GET
        // cannot answer it.
        OkHttpClientUtil.doGet(REST_SERVER + "appoint/grabStateOrders?_t=" + System.currentTimeMillis(), callback);
    }

    public static void grabOrder(String appointId, RestRequestCallback callback) {
        FormBody body = new FormBody.Builder()
                .add("appointId", appointId)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "appoint/grabOrder", body, callback);
    }
}
