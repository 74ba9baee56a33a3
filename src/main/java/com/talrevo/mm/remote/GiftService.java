/*
 * Sends a gift by posting giftId, amount and the recipient as vactorId to gift/send.
 */
package com.talrevo.mm.remote;

import com.talrevo.mm.util.OkHttpClientUtil;

import okhttp3.FormBody;

public class GiftService implements RestService {

	public static void sendGift(int giftId, String toUid, int amount, RestRequestCallback callback) {
		// "" + toUid turns a null recipient into the text null.
		FormBody body = new FormBody.Builder()
				.add("giftId", String.valueOf(giftId))
				.add("amount", String.valueOf(amount))
				.add("vactorId", "" + toUid)
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "gift/send", body, callback);
	}
}
