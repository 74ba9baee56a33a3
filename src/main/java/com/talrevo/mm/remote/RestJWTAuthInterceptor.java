package com.talrevo.mm.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.app.VactorApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Signs every REST request with the login token (JWT) of the user.
 * <p>
 * The token, its refresh token and its expiry time (epoch milliseconds) are issued by the
 * server on login, register and refresh (AuthService stores them here and calls
 * {@link #saveLocalJWTData()}); they are kept in SharedPreferences, so they are read back at
 * start. When the token has expired, it is renewed through AuthService.refreshJWT before the
 * request is sent.
 */
public class RestJWTAuthInterceptor implements Interceptor {

	private static final String TAG = "RestJWTAuthInterceptor";

	public static final String HEADER_AUTHORIZATION = "Authorization";
	public static final String TOKEN_PREFIX = "Bearer ";

	private static final String PREF_NAME = "RestJWTAuth";
	private static final String KEY_JWT = "jwt";
	private static final String KEY_REFRESH_TOKEN = "refreshToken";
	private static final String KEY_EXPIRE_TIME = "expireTime";

	/** the refresh call itself must not wait for a refresh */
	private static final String REFRESH_PATH = "refreshLoginToken";

	public static String JWT = "";
	public static String REFRESH_TOKEN = "";
	public static long EXPIRE_TIME = 0L;

	static {
		loadLocalJWTData();
	}

	private static SharedPreferences preferences() {
		Context context = VactorApplication.getInstance();
		return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static void loadLocalJWTData() {
		SharedPreferences p = preferences();
		if (p == null) {
			return;
		}
		JWT = p.getString(KEY_JWT, "");
		REFRESH_TOKEN = p.getString(KEY_REFRESH_TOKEN, "");
		EXPIRE_TIME = p.getLong(KEY_EXPIRE_TIME, 0L);
	}

	public static void saveLocalJWTData() {
		SharedPreferences p = preferences();
		if (p == null) {
			return;
		}
		p.edit()
				.putString(KEY_JWT, JWT)
				.putString(KEY_REFRESH_TOKEN, REFRESH_TOKEN)
				.putLong(KEY_EXPIRE_TIME, EXPIRE_TIME)
				.apply();
	}

	private static boolean isExpired() {
		return !TextUtils.isEmpty(JWT) && EXPIRE_TIME > 0L && System.currentTimeMillis() >= EXPIRE_TIME;
	}

	/**
	 * Renews the token with the refresh token. Several requests may find the token expired at
	 * once: the first one renews it, the others then see the new expiry time.
	 */
	private static synchronized void refreshJWT() {
		if (!isExpired() || TextUtils.isEmpty(REFRESH_TOKEN)) {
			return;
		}
		Response response = AuthService.refreshJWT(JWT, REFRESH_TOKEN);
		if (response == null) {
			return;
		}
		try {
			ResponseBody body = response.body();
			if (!response.isSuccessful() || body == null) {
				return;
			}
			JSONObject result = JSONObject.parseObject(body.string());
			if (result != null && result.getIntValue("code") == 200) {
				JSONObject tokenData = result.getJSONObject("data");
				JWT = tokenData.getString("token");
				REFRESH_TOKEN = tokenData.getString("refreshToken");
				EXPIRE_TIME = tokenData.getLongValue("expireTime");
				saveLocalJWTData();
			}
		} catch (Exception e) {
			Log.e(TAG, "refresh token failed", e);
		} finally {
			response.close();
		}
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		if (!request.url().encodedPath().endsWith(REFRESH_PATH) && isExpired()) {
			refreshJWT();
		}
		if (!TextUtils.isEmpty(JWT)) {
			request = request.newBuilder()
					.header(HEADER_AUTHORIZATION, TOKEN_PREFIX + JWT)
					.build();
		}
		return chain.proceed(request);
	}
}
