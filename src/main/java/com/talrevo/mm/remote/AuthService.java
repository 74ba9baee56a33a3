/*
 * Drives sign-up, login, token refresh and logout against REST_SERVER, plus secondary-number
 * verification calls. Calls that yield a session pass their callback through
 * JWTAuthCallbackWrapper, which copies token, refresh token and expiry into
 * RestJWTAuthInterceptor's static fields and persists them before the caller sees the reply.
 * autoLogin reads those same fields and logout resets them. Most calls attach the push agent's
 * registration id as the device identifier.
 */
package com.talrevo.mm.remote;

import android.os.Build;

import anet.channel.util.StringUtils;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.app.VactorApplication;
import com.talrevo.mm.util.DigestUtil;
import com.talrevo.mm.util.OkHttpClientUtil;
import com.umeng.message.PushAgent;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Response;

public class AuthService implements RestService {

	public static final String WX_UNIONID_TYPE = "3";
	public static final String SINA_TYPE = "7";
	public static final String QQ_TYPE = "8";

	public static final String ANDROID_DEVICE_ID = "1";

	public static final String MOBILE = "9";

	/**
	 * The reply goes through JWTAuthCallbackWrapper, so a code-200 reply also stores the returned
	 * tokens.
	 */
	public static void register(String mobile, String password, String nick, String code, String thirdType, String thirdName, String avatar, String gender, String intro, RestRequestCallback callback) {
		String aliasName= PushAgent.getInstance(VactorApplication.getInstance()).getRegistrationId();
		// Only the DigestUtil.getMD5 value of the password is put in the form, not the typed text.
		String md5Password = DigestUtil.getMD5(password);
		String version = Build.VERSION.RELEASE; // 操作系统版本
		FormBody body = new FormBody.Builder()
				.add("mobile", mobile)
				.add("password", md5Password)
				.add("nick", nick)
				.add("type", "1")
				.add("aliasName", aliasName)
				.add("code", code)
				.add("thirdType", thirdType)
				.add("thirdName", thirdName)
				.add("avatar", avatar)
				.add("gender", gender)
				.add("intro", intro)
				.add("version", version)
				.add("os", "1")
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "register", body, new JWTAuthCallbackWrapper(callback));
	}

	public static void sendLoginCode(String mobile, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder()
				.add("mobile", mobile)
				.add("type", "1")
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "loginCode", body, callback);
	}

	public static void changeNumberCode(String number, String code, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder()
				.add("mobile", number)
				.add("code", code)
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "user/changeSecMobile", body, callback);
	}

	/**
	 * url is appended to REST_SERVER as given and the form is empty, so any parameters have to be
	 * in url itself.
	 */
	public static void report(String url, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder().build();
		OkHttpClientUtil.doPost(REST_SERVER + url, body, callback);
	}

	public static void sendNumberCode(String number, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder()
				.add("mobile", number)
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "user/sendSecMobileVerifyCode", body, callback);
	}

	public static void verifyNumber(String number, String code, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder()
				.add("mobile", number)
				.add("code", code)
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "user/verifySecMobile", body, callback);
	}

	/**
	 * type comes from the caller here, unlike sendLoginCode, which always sends type 1.
	 */
	public static void sendValidCode(String number, String type, RestRequestCallback callback) {
		FormBody body = new FormBody.Builder()
				.add("mobile", number)
				.add("type", type)
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "sms/validcode", body, callback);
	}

	/**
	 * The reply goes through JWTAuthCallbackWrapper, so a code-200 reply stores fresh tokens
	 * before callback runs.
	 */
	public static void verifyCode(String mobile, String code, RestRequestCallback callback) {
		String aliasName= PushAgent.getInstance(VactorApplication.getInstance()).getRegistrationId();
		FormBody body = new FormBody.Builder()
				.add("mobile", mobile)
				.add("code", code)
				.add("type", "1")
				.add("deviceId", aliasName)
				.add("os", "1")
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "verifyCode", body, new JWTAuthCallbackWrapper(callback));
	}

	/**
	 * Exchanges the current token pair for a new one; a code-200 reply replaces the stored tokens
	 * through the wrapper.
	 */
	public static void refreshJWT(String token, String refreshToken, RestRequestCallback callback) {
		String version = Build.VERSION.RELEASE;
		String aliasName= PushAgent.getInstance(VactorApplication.getInstance()).getRegistrationId();
		FormBody body = new FormBody.Builder()
				.add("token", token)
				.add("refreshToken", refreshToken)
				.add("type", "1")
				.add("deviceId", aliasName)
				.add("version", version)
				.add("os", "1")
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "refreshLoginToken", body, new JWTAuthCallbackWrapper(callback));
	}

	/**
	 * Same form as the callback overload, but posted via doPostSync and returned as a raw
	 * Response; no token is stored here, so the caller has to read and save the new pair.
	 */
	public static Response refreshJWT(String token, String refreshToken) {
		String version = Build.VERSION.RELEASE;
		String aliasName= PushAgent.getInstance(VactorApplication.getInstance()).getRegistrationId();
		FormBody body = new FormBody.Builder()
				.add("token", token)
				.add("refreshToken", refreshToken)
				.add("type", "1")
				.add("deviceId", aliasName)
				.add("version", version)
				.add("os", "1")
				.build();
		return OkHttpClientUtil.doPostSync(REST_SERVER + "refreshLoginToken", body, null);
	}

	public static void autoLogin(RestRequestCallback callback) {
		// Both stored values must be non-blank; after logout they are empty strings, so this
		// branch is skipped and the caller gets a failure.
		if (StringUtils.isNotBlank(RestJWTAuthInterceptor.JWT) && StringUtils.isNotBlank(RestJWTAuthInterceptor.REFRESH_TOKEN)) {
			refreshJWT(RestJWTAuthInterceptor.JWT, RestJWTAuthInterceptor.REFRESH_TOKEN, callback);
		} else {
			// The failure is reported at once, on the calling thread, with an empty IOException,
			// so callback must not be null.
			callback.onFailure(new IOException());
		}
	}

	/**
	 * Local tokens are cleared whichever way the request ends, so a network error still ends the
	 * session on this device.
	 */
	public static void logout() {
		String aliasName= PushAgent.getInstance(VactorApplication.getInstance()).getRegistrationId();
		FormBody body = new FormBody.Builder()
				.add("deviceId", aliasName)
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "logout", body, new RestRequestCallback() {
			@Override
			public void onFailure(IOException e) {
				clearLocalAuthToken();
			}

			@Override
			public void onSuccess(JSONObject data) {
				clearLocalAuthToken();
			}
		});
	}

	/**
	 * Blank tokens and a zero expiry are persisted, so a later start also finds no session.
	 */
	private static void clearLocalAuthToken() {
		RestJWTAuthInterceptor.JWT = "";
		RestJWTAuthInterceptor.REFRESH_TOKEN = "";
		RestJWTAuthInterceptor.EXPIRE_TIME = 0L;
		RestJWTAuthInterceptor.saveLocalJWTData();
	}

	/**
	 * deviceId comes from the caller and is sent as aliasName, unlike register, which reads the
	 * registration id itself.
	 */
	public static void thirdLogin(String deviceId, String thirdType, String openId, String openType, RestRequestCallback callback) {
		String version = Build.VERSION.RELEASE;
		FormBody body = new FormBody.Builder()
				.add("aliasName", deviceId)
				.add("thirdType", thirdType)
				.add("openId", openId)
				.add("openType", openType)
				.add("version", version)
				.add("os", "1")
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "thirdLogin", body, new JWTAuthCallbackWrapper(callback));
	}

	/**
	 * No callback is given, so no caller sees the reply.
	 */
	public static void updateDeviceId() {
		String aliasName= PushAgent.getInstance(VactorApplication.getInstance()).getRegistrationId();
		FormBody body = new FormBody.Builder()
				.add("deviceId", aliasName)
				.add("type", "1")
				.build();
		OkHttpClientUtil.doPost(REST_SERVER + "updateDeviceId", body, null);
	}

	/**
	 * Stores tokens from a successful auth reply, then forwards the reply unchanged; a null
	 * wrapped callback is allowed, so a request can run for its side effect alone.
	 */
	private static class JWTAuthCallbackWrapper implements RestRequestCallback {

		private RestRequestCallback callback;

		JWTAuthCallbackWrapper(RestRequestCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onFailure(IOException e) {
			if (callback != null) {
				callback.onFailure(e);
			}
		}

		@Override
		public void onSuccess(JSONObject data) {
			if (data != null) {
				// Only code 200 updates tokens; other codes still reach the callback below, which
				// has to check the code itself.
				if (data.getIntValue("code") == 200) {
					JSONObject tokenData = data.getJSONObject("data");
					RestJWTAuthInterceptor.JWT = tokenData.getString("token");
					RestJWTAuthInterceptor.REFRESH_TOKEN = tokenData.getString("refreshToken");
					RestJWTAuthInterceptor.EXPIRE_TIME = tokenData.getLong("expireTime");
					// Saved after all three fields are set, so the persisted copy holds one
					// matching token pair and expiry.
					RestJWTAuthInterceptor.saveLocalJWTData();
				}
			}
			if (callback != null) {
				callback.onSuccess(data);
			}
		}
	}
}
