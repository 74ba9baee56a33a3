/*
 * Fetches home and square listings, search results and single square items, each by posting a form
 * to an endpoint on REST_SERVER. Page numbers and sizes arrive as strings and are passed through
 * unparsed, so the caller formats them.
 */
package com.talrevo.mm.remote;

import com.talrevo.mm.util.OkHttpClientUtil;

import okhttp3.FormBody;

public class IndexService implements RestService {

	public static void getSquareTab(RestRequestCallback callback) {
		// The tab list takes no parameters, so the form is empty.
		FormBody body = new FormBody.Builder().build();
		OkHttpClientUtil.doPost(REST_SERVER + "tabList", body, callback);
	}

	public static void getSquareList(String category, String pageNo, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder()
				.add("category", category)
				.add("pageNo", pageNo)
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "recList", body, callback);
	}

	public static void getSquareItem(String targetId, RestRequestCallback callback) {
		// targetId is sent under the field name targetUid.
		FormBody body = new FormBody.Builder().add("targetUid", targetId).build();
		OkHttpClientUtil.doPost(REST_SERVER + "squareItem", body, callback);
	}

	public static void search(String searchKey, RestRequestCallback callback) {
		// searchKey goes out as the field key, unchanged.
		FormBody body = new FormBody.Builder().add("key", searchKey).build();
		OkHttpClientUtil.doPost(REST_SERVER + "search", body, callback);
	}

	/**
	 * Sends no pageSize at all; the four-argument overload below adds it.
	 */
	public static void getIndexList(String category, String pageNo, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder()
				.add("category", category)
				.add("pageNo", pageNo)
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "indexList", body, callback);
	}

	public static void getIndexList(String category, String pageNo, String pageSize, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder()
				.add("category", category)
				.add("pageNo", pageNo)
				.add("pageSize", pageSize)
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "indexList", body, callback);
	}

	/**
	 * Same fields as the pageSize overload of getIndexList, posted to robotList instead.
	 */
	public static void getRobotList(String category, String pageNo, String pageSize, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder()
				.add("category", category)
				.add("pageNo", pageNo)
				.add("pageSize", pageSize)
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "robotList", body, callback);
	}

	/**
	 * Same fields as getSquareList, but posted to appRecList.
	 */
	public static void getAppAuditList(String category, String pageNo, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder()
				.add("category", category)
				.add("pageNo", pageNo)
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "appRecList", body, callback);
	}

	/**
	 * Only a page number is sent; there is no category here.
	 */
	public static void getRichUserList(String pageNo, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder()
				.add("pageNo", pageNo)
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "userList", body, callback);
	}
}
