package com.talrevo.mm.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.remote.ProgressRequestBody;
import com.talrevo.mm.remote.RestJWTAuthInterceptor;
import com.talrevo.mm.remote.RestRequestCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends the app's REST requests through one shared OkHttpClient, which signs them with the
 * user's token (RestJWTAuthInterceptor).
 * <p>
 * The server replies with JSON ({code, desc, data}); the asynchronous calls parse it and hand
 * it to the callback on the main thread. A reply with an HTTP error status, or one that is
 * not a JSON object, goes to onFailure.
 */
public class OkHttpClientUtil {

	private static final String TAG = "OkHttpClientUtil";

	private static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(15, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.writeTimeout(60, TimeUnit.SECONDS)
			.addInterceptor(new RestJWTAuthInterceptor())
			.build();

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void doPost(String url, RequestBody body, RestRequestCallback callback) {
		Request request = new Request.Builder().url(url).post(body).build();
		enqueue(request, callback);
	}

	public static void doGet(String url, RestRequestCallback callback) {
		Request request = new Request.Builder().url(url).get().build();
		enqueue(request, callback);
	}

	/**
	 * Posts the body and waits for the reply.
	 *
	 * @param headers extra request headers, may be null
	 * @return the reply (the caller reads and closes its body), or null if the request failed
	 */
	public static Response doPostSync(String url, RequestBody body, Map<String, String> headers) {
		Request.Builder builder = new Request.Builder().url(url).post(body);
		addHeaders(builder, headers);
		try {
			return client.newCall(builder.build()).execute();
		} catch (IOException e) {
			Log.e(TAG, "doPostSync " + url + " failed", e);
			return null;
		}
	}

	/**
	 * Posts a multipart body (an upload) and reports the bytes sent so far to the listener.
	 *
	 * @param headers extra request headers, may be null
	 */
	public static void doPostWithProgress(String url, MultipartBody body, Map<String, String> headers,
										  RestRequestCallback callback, ProgressRequestBody.Listener listener) {
		Request.Builder builder = new Request.Builder().url(url).post(new ProgressRequestBody(body, listener));
		addHeaders(builder, headers);
		enqueue(builder.build(), callback);
	}

	private static void addHeaders(Request.Builder builder, Map<String, String> headers) {
		if (headers == null) {
			return;
		}
		for (Map.Entry<String, String> header : headers.entrySet()) {
			builder.header(header.getKey(), header.getValue());
		}
	}

	private static void enqueue(final Request request, final RestRequestCallback callback) {
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e(TAG, request.method() + " " + request.url() + " failed", e);
				deliverFailure(callback, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				final JSONObject result;
				try {
					result = parse(response);
				} catch (IOException e) {
					Log.e(TAG, request.method() + " " + request.url() + " bad reply", e);
					deliverFailure(callback, e);
					return;
				} finally {
					response.close();
				}
				if (callback != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(result);
						}
					});
				}
			}
		});
	}

	private static JSONObject parse(Response response) throws IOException {
		if (!response.isSuccessful()) {
			throw new IOException("HTTP " + response.code() + " " + response.message());
		}
		ResponseBody body = response.body();
		if (body == null) {
			throw new IOException("empty reply");
		}
		String text = body.string();
		JSONObject result;
		try {
			result = JSONObject.parseObject(text);
		} catch (RuntimeException e) {
			throw new IOException("reply is not JSON: " + text, e);
		}
		if (result == null) {
			throw new IOException("empty reply");
		}
		return result;
	}

	private static void deliverFailure(final RestRequestCallback callback, final IOException e) {
		if (callback == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(e);
			}
		});
	}
}
