package com.talrevo.mm.remote;

import com.talrevo.mm.util.OkHttpClientUtil;

import okhttp3.FormBody;

/**
 * Real-name (ID card) verification of the logged-in user.
 */
public class RealAuthService implements RestService {

	/**
	 * Queries the user's verification record; the reply's data.realAuth is the record
	 * (realName, idCard, idCardFront, idCardBack, idCardHand, verifyStatus), absent when the user
	 * never submitted one.
	 */
	public static void getAuthInfo(RestRequestCallback callback) {
		FormBody body = new FormBody.Builder().build();
		OkHttpClientUtil.doPost(REST_SERVER + "realAuth/getAuthInfo", body, callback);
	}

	/**
	 * Submits a verification record.
	 *
	 * @param idCardFront URL of the uploaded photo of the ID card's portrait side
	 * @param idCardBack  URL of the uploaded photo of the ID card's emblem side
	 * @param idCardHand  URL of the uploaded photo of the user holding the ID card
	 * @param remark      additional note (the app sends "")
	 * @param code        verification code sent to the user's security phone
	 */
	public static void submitAuth(String realName, String idCard, String idCardFront, String idCardBack, String idCardHand,
								  String remark, String code, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder()
				.add("realName", realName)
				.add("idCard", idCard)
				.add("idCardFront", idCardFront)
				.add("idCardBack", idCardBack)
				.add("idCardHand", idCardHand)
				.add("remark", remark)
				.add("code", code)
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "realAuth/submitAuth", body, callback);
	}
}
