/*
 * Wraps the invitation and gift-exchange endpoints; each method builds a small form and posts it
 * under userinvitation/ on REST_SERVER. Paged lists take an int page number that is sent as
 * decimal text, and results come back only through the caller's RestRequestCallback.
 */
package com.talrevo.mm.remote;

import com.talrevo.mm.util.OkHttpClientUtil;

import okhttp3.FormBody;

public class AppShareService implements RestService {

	/**
	 * String.valueOf turns the page into text, so page 2 goes out as pageNo=2.
	 */
	public static void getExchangeGiftList(int pageNo, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder()
				.add("pageNo", String.valueOf(pageNo))
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "userinvitation/exchangeGiftList", body, callback);
	}

	public static void getMyExchangeGifts(int pageNo, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder()
				.add("pageNo", String.valueOf(pageNo))
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "userinvitation/getMyExchangeGifts", body, callback);
	}

	/**
	 * pid picks the privilege to exchange and is sent as decimal text.
	 */
	public static void exchangePrivileges(int pid, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder()
				.add("pid", String.valueOf(pid))
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "userinvitation/exchangePrivileges", body, callback);
	}

	public static void getInvitationBaseInfo(RestRequestCallback callback) {
		// An empty form keeps this a POST, like every other call in this class.
		FormBody body = new FormBody.Builder().build();
		OkHttpClientUtil.doPost(REST_SERVER + "userinvitation/invitationBaseInfo", body, callback);
	}

	/**
	 * inviterUserNum is passed through unchanged.
	 */
	public static void setPrivilegeUse(String inviterUserNum, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder()
				.add("inviterUserNum", inviterUserNum)
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "userinvitation/setPrivilegeUse", body, callback);
	}

	public static void getMyInvitations(int pageNo, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder()
				.add("pageNo", String.valueOf(pageNo))
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "userinvitation/getMyInvitations", body, callback);
	}
}
