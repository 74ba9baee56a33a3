/*
 * Wraps balance endpoints for income lookup, transfer, withdrawal, withdrawal history and diamond
 * exchange, each posting a form under balance/.
 */
package com.talrevo.mm.remote;

import com.talrevo.mm.util.OkHttpClientUtil;

import okhttp3.FormBody;

public class BalanceService implements RestService {

	public static void getLeftIncome(RestRequestCallback callback) {
		FormBody body = new FormBody.Builder().build();
		OkHttpClientUtil.doPost(REST_SERVER + "balance/income", body, callback);
	}

	public static void transfer(String amount, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder().add("amount", amount).build();
		OkHttpClientUtil.doPost(REST_SERVER + "balance/transfer", body, callback);
	}

	/**
	 * address is sent under the form field code.
	 */
	public static void withDraw(String amount, String address, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder().add("amount", amount)
				.add("code", address)
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "balance/withdraw", body, callback);
	}

	/**
	 * Both ints go out as decimal text; type is passed through without checks.
	 */
	public static void queryWithDrawHistroy(int pageNo, int type, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder().add("pageNo", String.valueOf(pageNo))
				.add("type", String.valueOf(type))
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "balance/myWithdrawOrders", body, callback);
	}

	public static void exchangeToDiamond(int amount, String code, RestRequestCallback callback) {
		// The int amount argument is sent as productId, in decimal text.
		FormBody body = new FormBody.Builder().add("productId", String.valueOf(amount))
				.add("code", code)
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "balance/exchangeToDiamon", body, callback);
	}
}
