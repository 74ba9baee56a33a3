package com.talrevo.mm.remote;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

/**
 * A RestRequestCallback doing the common reply check: a reply with code 200 goes to
 * {@link #succeedProcess(JSONObject)}; any other reply shows the server's desc as a toast, and a
 * failed request shows a network error toast.
 */
public abstract class RestRequestCallbackWrapper implements RestRequestCallback {

	private static final int CODE_OK = 200;

	private final Context context;

	public RestRequestCallbackWrapper(Context context) {
		this.context = context;
	}

	public abstract void succeedProcess(JSONObject response);

	@Override
	public void onFailure(IOException e) {
		Toast.makeText(context, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(JSONObject response) {
		if (response != null && response.getIntValue("code") == CODE_OK) {
			succeedProcess(response);
		} else {
			String desc = response == null ? null : response.getString("desc");
			Toast.makeText(context, desc == null ? "请求失败，请稍后重试" : desc, Toast.LENGTH_SHORT).show();
		}
	}
}
