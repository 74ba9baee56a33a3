package com.talrevo.mm.remote;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

/**
 * Result of a REST call. onSuccess gets the whole JSON reply of the server
 * ({code, desc, data}); onFailure is called when the server could not be reached or its reply
 * could not be read. Both are called on the main thread.
 */
public interface RestRequestCallback {

	void onFailure(IOException e);

	void onSuccess(JSONObject response);
}
