/*
 * Requests banner ads by name: posts a one-field form to ad/banner and hands the reply to the
 * callback.
 */
package com.talrevo.mm.remote;

import com.talrevo.mm.util.OkHttpClientUtil;

import okhttp3.FormBody;

public class AdService implements RestService {

	public static void getBanner(String name, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder()
				.add("name", name)
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "ad/banner", body, callback);
	}
}
