/*
 * Static wrappers for the streamer-side endpoints, most of them under vactor/ and one under
 * vactorOrder/. Each method either builds an OkHttp FormBody posted through
 * OkHttpClientUtil.doPost or, in summary and getMyMenu, builds a GET URL for
 * OkHttpClientUtil.doGet, and the caller's RestRequestCallback receives the reply. Numeric
 * arguments are turned into text by string concatenation before they are added to the form. The
 * class has no fields, so each call stands alone.
 */
package com.talrevo.mm.remote;

import anet.channel.util.StringUtils;

import com.talrevo.mm.util.OkHttpClientUtil;

import okhttp3.FormBody;

/**
 * Description: <主播相关的Rest服务>
 */
public class VactorService implements RestService {
    /**
     * 提交认证信息
     *
     * @param imgUri       封面照片
     * @param voice        声音
     * @param voiceLength  声音长度
     * @param introduction 个人介绍
     * @param callback
     */
    public static void submitVerifyInfo(String imgUri, String voice, String voiceLength, String introduction, RestRequestCallback callback) {
        // imgUri is sent as text in the cover field, and no file content is uploaded by this
        // request.
        FormBody formBody = new FormBody.Builder()
                .add("cover", imgUri)
                .add("voice", voice)
                .add("voiceLength", voiceLength)
                .add("introduction", introduction)
                .build();

        OkHttpClientUtil.doPost(REST_SERVER + "vactor/submitVerifyInfo", formBody, callback);
    }

    /**
     * 获取用户自己的认证信息
     *
     * @param callback
     */
    public static void getVerifyInfo(RestRequestCallback callback) {
        // No fields are sent, so the request itself carries no user id.
        FormBody formBody = new FormBody.Builder()
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "vactor/getVerifyInfo", formBody, callback);
    }

    /**
     * 提交通话时长
     *
     * @param uid
     * @param vactorId
     * @param seconds
     * @param orderId
     * @param callback
     */
    public static void addVoiceChatRecord(String uid, String vactorId, long seconds, String orderId, RestRequestCallback callback) {
        // 空订单id时传"0"
        if (StringUtils.isBlank(orderId)) {
            // For example, an orderId of "" is sent as orderId=0.
            orderId = "0";
        }
        // seconds is converted by concatenation, so 125 is sent as "125".
        FormBody formBody = new FormBody.Builder()
                .add("uid", uid)
                .add("vactorId", vactorId)
                .add("seconds", seconds + "")
                .add("orderId", orderId)
                .build();

        OkHttpClientUtil.doPost(REST_SERVER + "vactor/addVoiceChatRecord", formBody, callback);
    }

    public static void joinVactor(String voice, String voiceLength, String introduction, String label, String voiceLabel, RestRequestCallback callback) {
        // Five text fields are sent. Unlike submitVerifyInfo, there is no cover field.
        FormBody formBody = new FormBody.Builder()
                .add("voice", voice)
                .add("introduction", introduction)
                .add("voiceLength", voiceLength)
                .add("label", label)
                .add("voiceLabel", voiceLabel)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "vactor/joinVactor", formBody, callback);
    }

    public static void summary(RestRequestCallback callback) {
        // The current time in milliseconds is appended as _t, so each call uses a new URL and an
        // HTTP cache keyed on the URL cannot return an earlier reply.
        OkHttpClientUtil.doGet(REST_SERVER + "vactor/summary?_t=" + System.currentTimeMillis(), callback);
    }

    public static void getUserMemo(String uid, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("uid", uid)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "vactor/getMemo", formBody, callback);
    }

    public static void saveUserMemo(String uid, String memo, RestRequestCallback callback) {
        FormBody formBody = new FormBody.Builder()
                .add("uid", uid)
                .add("memo", memo)
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "vactor/saveMemo", formBody, callback);
    }

    public static void getMyMenu(RestRequestCallback callback) {
        // The same _t timestamp as in summary keeps each menu request's URL distinct.
        OkHttpClientUtil.doGet(REST_SERVER + "vactor/getMenu?_t=" + System.currentTimeMillis(), callback);
    }

    public static void sendMenuOrder(String uid, int seq, RestRequestCallback callback) {
        // seq is sent as text, and this request goes under vactorOrder/ rather than vactor/.
        FormBody formBody = new FormBody.Builder()
                .add("uid", uid)
                .add("seq", seq + "")
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "vactorOrder/sendMenuOrder", formBody, callback);
    }

    public static void saveMenu(int seq, String title, String intro, String price,
                                RestRequestCallback callback) {
        // seq is sent as decimal text alongside the three caller-supplied strings. price stays a
        // String and is passed through unchanged.
        FormBody formBody = new FormBody.Builder()
                .add("title", title)
                .add("intro", intro)
                .add("price", price)
                .add("seq", seq + "")
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "vactor/saveMenu", formBody, callback);
    }

    public static void updateVoiceLabel(int voiceLabel, RestRequestCallback callback) {
        // voiceLabel is an int here and is converted to text, while joinVactor takes it as a
        // String.
        FormBody formBody = new FormBody.Builder()
                .add("voiceLabel", voiceLabel + "")
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "vactor/update", formBody, callback);
    }

    public static void updateVoiceRecord(String voice, int voiceLength, RestRequestCallback callback) {
        // voiceLength is sent as decimal text, so 30 becomes "30".
        FormBody formBody = new FormBody.Builder()
                .add("voice", voice)
                .add("voiceLength", voiceLength + "")
                .build();
        OkHttpClientUtil.doPost(REST_SERVER + "vactor/updateVoice", formBody, callback);
    }
}
