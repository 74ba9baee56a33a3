/*
 * Keeps the logged-in user and that user's privilege and phone-binding details in one shared
 * instance, and fills them from network requests. setUser is the path that announces login
 * changes: it posts UserLoginStatusChangeEvent, which AppLiveService uses to refresh its
 * notification. Passing null to setUser also resets every privilege and phone field. initInfo
 * starts five requests whose callbacks each write their own fields, while queryUserInfo and
 * getUserDetailInfo report their results as EventBus events.
 */
package com.talrevo.mm.app;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.bean.User;
import com.talrevo.mm.bean.UserBalance;
import com.talrevo.mm.bean.UserChatGoldNameInfo;
import com.talrevo.mm.bean.UserChatMedalInfo;
import com.talrevo.mm.bean.UserFreeBalance;
import com.talrevo.mm.bean.UserMicBackgroudInfo;
import com.talrevo.mm.bean.UserPrivilegeInfo;
import com.talrevo.mm.bean.Vactor;
import com.talrevo.mm.bean.room.UserDetail;
import com.talrevo.mm.event.Event;
import com.talrevo.mm.event.UserLoginStatusChangeEvent;
import com.talrevo.mm.remote.RestRequestCallback;
import com.talrevo.mm.remote.RoomService;
import com.talrevo.mm.remote.UserService;
import com.orhanobut.logger.Logger;

import java.io.IOException;
import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;

public class UserInfoManager {

	private static final String TAG = "UserInfoManager";
	private static final UserInfoManager instance = new UserInfoManager();
	@Nullable
	private User user;
	@Deprecated
	private Vactor vactor;
	@Nullable
	private UserPrivilegeInfo mUserPrivilegeInfo;
	@Nullable
	private UserChatGoldNameInfo mUserChatGoldNameInfo;
	@Nullable
	private UserChatMedalInfo mUserChatMedalInfo;
	@Nullable
	private UserMicBackgroudInfo mUserMicBackgroudInfo;

	/**
	 * These defaults equal the values that setUser(null) restores, so a logged-out state looks the
	 * same as a fresh one.
	 */
	private boolean hasBindLoginPhone = false;
	private String loginPhone = "";
	private boolean hasBindSecPhone = false;
	private String secPhone = "";

	public static UserInfoManager getInstance() {
		return instance;
	}

	@Nullable
	public User getUser() {
		return user;
	}

	public void setUser(@Nullable User user) {
		this.user = user;
		// 清理特权信息
		if (user == null) {
			setUserChatGoldNameInfo(null);
			setUserChatMedalInfo(null);
			setUserMicBackgroudInfo(null);
			setUserPrivilegeInfo(null);

			// 清理绑定手机号
			setHasBindLoginPhone(false);
			setLoginPhone("");
			setHasBindSecPhone(false);
			setSecPhone("");
		}
		// Posted on every call, not only when the state changes; it carries true when a user is
		// now set.
		EventBus.getDefault().post(new UserLoginStatusChangeEvent(this.user != null));
	}

	public Vactor getVactor() {
		return vactor;
	}

	public void setVactor(Vactor vactor) {
		this.vactor = vactor;
	}

	public boolean isLogin(){
		return user != null;
	}

	public long getLoginUserId() {
		// 0 stands for no user. initUserPrivilegeInfo sends this value as it is, so it queries id
		// 0 when nobody is logged in.
		return user != null ? user.getUid() : 0;
	}

	@Nullable
	public UserPrivilegeInfo getUserPrivilegeInfo() {
		return mUserPrivilegeInfo;
	}

	public void setUserPrivilegeInfo(@Nullable UserPrivilegeInfo userPrivilegeInfo) {
		this.mUserPrivilegeInfo = userPrivilegeInfo;
	}

	@Nullable
	public UserChatGoldNameInfo getUserChatGoldNameInfo() {
		return mUserChatGoldNameInfo;
	}

	public void setUserChatGoldNameInfo(@Nullable UserChatGoldNameInfo userChatGoldNameInfo) {
		this.mUserChatGoldNameInfo = userChatGoldNameInfo;
	}

	@Nullable
	public UserChatMedalInfo getUserChatMedalInfo() {
		return mUserChatMedalInfo;
	}

	public void setUserChatMedalInfo(@Nullable UserChatMedalInfo userChatMedalInfo) {
		this.mUserChatMedalInfo = userChatMedalInfo;
	}

	@Nullable
	public UserMicBackgroudInfo getUserMicBackgroudInfo() {
		return mUserMicBackgroudInfo;
	}

	public void setUserMicBackgroudInfo(@Nullable UserMicBackgroudInfo userMicBackgroudInfo) {
		this.mUserMicBackgroudInfo = userMicBackgroudInfo;
	}

	public boolean isHasBindLoginPhone() { return hasBindLoginPhone; }

	public void setHasBindLoginPhone(boolean hasBindLoginPhone) { this.hasBindLoginPhone = hasBindLoginPhone; }

	public String getLoginPhone() { return loginPhone; }

	public void setLoginPhone(String loginPhone) { this.loginPhone = loginPhone; }

	public boolean isHasBindSecPhone() { return hasBindSecPhone; }

	public void setHasBindSecPhone(boolean hasBindSecPhone) { this.hasBindSecPhone = hasBindSecPhone; }

	public String getSecPhone() { return secPhone; }

	public void setSecPhone(String secPhone) { this.secPhone = secPhone; }

	public void queryUserInfo(long userId, boolean show) {
		UserService.getUserInfo(String.valueOf(userId), show, new RestRequestCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				Log.d(TAG, "queryUserInfo onSuccess = " + data.toJSONString());
				int code = data.getIntValue("code");
				// Only code 200 with a non-null "data" object updates anything; other codes are
				// dropped without a log.
				if (code == 200) {
					JSONObject result = data.getJSONObject("data");
					try {
						if (result != null) {
							User user = result.getObject("user", User.class);
							// Assigns the field directly instead of calling setUser, so no
							// UserLoginStatusChangeEvent is posted and the privilege and phone
							// fields keep their values. Listeners learn of the new user only
							// through QueryUserInfoResultEvent.
							UserInfoManager.this.user = user;
							EventBus.getDefault().post(new Event.QueryUserInfoResultEvent(user));
						}
					} catch (Exception e) {
						Log.e(TAG, "parse vactor", e);
					}
				}
			}

			@Override
			public void onFailure(IOException ex) {
				Log.e(TAG, "queryUserInfo onFailure", ex);
			}
		});
	}

	public void getUserDetailInfo(long userId, boolean show) {
		UserService.getUserDetailInfo(String.valueOf(userId), show, new RestRequestCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				Log.d(TAG, "getUserDetailInfo onSuccess = " + data.toJSONString());
				int code = data.getIntValue("code");
				if (code == 200) {
					try {
						// Unlike queryUserInfo, the whole "data" object is parsed as UserDetail
						// and nothing is stored here. The result reaches only subscribers of
						// QueryUserDetailInfoResultEvent.
						UserDetail userDetail = data.getObject("data", UserDetail.class);
						EventBus.getDefault().post(new Event.QueryUserDetailInfoResultEvent(userDetail));
					} catch (Exception e) {
						Log.e(TAG, "parse UserDetailInfo onFailure", e);
					}
				}
			}

			@Override
			public void onFailure(IOException ex) {
				Log.e(TAG, "getUserDetailInfo onFailure", ex);
			}
		});
	}

	public void initUserBalance() {
		UserService.myMoney(new RestRequestCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				Logger.json(data.toJSONString());
				JSONObject jsonObject = data.getJSONObject("data");
				// There is no "code" check here: any response with a "data" object posts a
				// BalanceChangeEvent carrying the balance, free balance and commission parts.
				// Failures are ignored, so no event is posted.
				if (null != jsonObject) {
					UserBalance balance = jsonObject.getObject("balance", UserBalance.class);
					UserFreeBalance freeBalance = jsonObject.getObject("freeBalance", UserFreeBalance.class);
					BigDecimal commissionBalance = jsonObject.getBigDecimal("commissionBalance");
					EventBus.getDefault().post(new Event.BalanceChangeEvent(balance, freeBalance, commissionBalance));
				}
			}

			@Override
			public void onFailure(IOException ex) { }
		});
	}

	public void initUserPrivilegeInfo() {
		UserService.queryUserPagePrivilegeInfo(getLoginUserId(), new RestRequestCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				int code = data.getIntValue("code");
				if (code == 200) {
					try {
						UserPrivilegeInfo userPrivilegeInfo = data.getObject("data", UserPrivilegeInfo.class);
						// A parse error is printed, and the previous privilege info stays in
						// place.
						UserInfoManager.this.setUserPrivilegeInfo(userPrivilegeInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(IOException ex) { }
		});
	}

	public void initMyInUsePrivileges() {
		// Asks for privilege groups 5, 6 and 7. The response map is keyed by those ids as strings,
		// which are read below as medal, gold-name and mic-background info.
		UserService.listMyInUsePrivilegesByGroupIds(new int[] { 5, 6, 7 }, new RestRequestCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				Logger.json(data.toJSONString());
				int code = data.getIntValue("code");
				if (code == 200) {
					JSONObject result = data.getJSONObject("data");
					JSONObject userPrivilegeMap = result != null ? result.getJSONObject("userPrivilegeMap") : null;
					if (userPrivilegeMap == null) {
						// A missing map becomes an empty one, so the key checks below simply skip.
						// A key absent from the response leaves that field's previous value in
						// place; it is not reset to null.
						userPrivilegeMap = new JSONObject();
					}
					if (userPrivilegeMap.containsKey("5")) {
						// 获取聊天勋章
						UserInfoManager.this.setUserChatMedalInfo(userPrivilegeMap.getObject("5", UserChatMedalInfo.class));
					}
					if (userPrivilegeMap.containsKey("6")) {
						// 获取聊天金字
						UserInfoManager.this.setUserChatGoldNameInfo(userPrivilegeMap.getObject("6", UserChatGoldNameInfo.class));
					}
					if (userPrivilegeMap.containsKey("7")) {
						// 获取麦位背景
						UserInfoManager.this.setUserMicBackgroudInfo(userPrivilegeMap.getObject("7", UserMicBackgroudInfo.class));
					}
				}
			}

			@Override
			public void onFailure(IOException ex) {
				Logger.e("initMyInUsePrivileges onFailure", ex);
			}
		});
	}

	public void initIsBindLoginPhone() {
		UserService.getMyLoginMobile(new RestRequestCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				Logger.json(data.toJSONString());
				int code = data.getIntValue("code");
				if (code == 200) {
					// Code 200 alone marks the login phone as bound. Any other code, or a failure,
					// leaves both fields as they were.
					UserInfoManager.this.setHasBindLoginPhone(true);
					UserInfoManager.this.setLoginPhone(data.getJSONObject("data").getString("loginMobile"));
				}
			}

			@Override
			public void onFailure(IOException ex) {
				Logger.e("initIsBindLoginPhone onFailure", ex);
			}
		});
	}

	/**
	 * Private and reached only through initInfo.
	 */
	private void requestSecurityNumber() {
		RoomService.request("user/getMySecMobile", new RestRequestCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				Log.i(TAG, data.toJSONString());
				// Any outcome other than code 200 with a non-empty "userMobile" sets the secure
				// phone to unbound and empty, and that includes a network failure.
				if(data.getInteger("code") == 200) {
					Log.i("NewSettingActivity", "has");
					String phone = data.getJSONObject("data").getString("userMobile");
					if (!TextUtils.isEmpty(phone)) {
						UserInfoManager.this.setHasBindSecPhone(true);
						UserInfoManager.this.setSecPhone(phone);
					} else {
						UserInfoManager.this.setHasBindSecPhone(false);
						UserInfoManager.this.setSecPhone("");
					}
				} else {
					//存储安全手机未绑定
					UserInfoManager.this.setHasBindSecPhone(false);
					UserInfoManager.this.setSecPhone("");
				}
			}

			@Override
			public void onFailure(IOException ex) {
				Log.i("bglbgl", ex.toString());
				//存储安全手机未绑定
				UserInfoManager.this.setHasBindSecPhone(false);
				UserInfoManager.this.setSecPhone("");
			}
		});
	}

	public String getCurrentUserNick() {
		// Returns an empty string rather than null when nobody is logged in.
		return user != null ? user.getNick() : "";
	}

	public void initInfo() {
		// Each call starts its own request, and each result lands in separate fields, so no call
		// here depends on another's result.
		initUserBalance();
		initUserPrivilegeInfo();
		initMyInUsePrivileges();
		initIsBindLoginPhone();
		requestSecurityNumber();
	}
}
