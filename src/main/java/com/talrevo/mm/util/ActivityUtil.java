/*
 * Routes the user between screens after login, at logout and when entering voice rooms, and
 * connects the Rong IM SDK. gotoRefererActivity stores the logged-in user and starts the
 * asynchronous IM connection. Once that succeeds, startRefererActivity reads a "referer" Bundle to
 * decide which screen opens next; connection failures fall back to the login screen with a referer
 * aimed at HomeActivity. Room entry is serialized through the shared joinChannelInProgress flag,
 * which gotoNewVoiceRoomActivity sets and which is cleared either at once or in the server
 * callback of sendEntryVoiceRoomNotify, looping through a password dialog on a 401 reply. The
 * remaining goto methods each build an explicit Intent, most of them skipping a null context.
 */
package com.talrevo.mm.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import anet.channel.util.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.BindBankInfoActivity;
import com.talrevo.mm.activity.BindLoginPhoneActivity;
import com.talrevo.mm.activity.CharmValueExchangeActivity;
import com.talrevo.mm.activity.ChooseProvinceCityActivity;
import com.talrevo.mm.activity.EditNumberActivity;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.activity.NewIDCertificationActivity;
import com.talrevo.mm.activity.NewLoginActivity;
import com.talrevo.mm.activity.NewProfileActivity;
import com.talrevo.mm.activity.RegisterActivity;
import com.talrevo.mm.activity.UmengBaseActivity;
import com.talrevo.mm.activity.WebViewActivity;
import com.talrevo.mm.activity.WithDrawActivity;
import com.talrevo.mm.activity.WithDrawHistoryActivity;
import com.talrevo.mm.apache.DigestUtils;
import com.talrevo.mm.app.UserInfoManager;
import com.talrevo.mm.bean.SquareItem;
import com.talrevo.mm.bean.User;
import com.talrevo.mm.bean.Vactor;
import com.talrevo.mm.core.room.VoiceRoomCore;
import com.talrevo.mm.remote.AuthService;
import com.talrevo.mm.remote.RestRequestCallback;
import com.talrevo.mm.remote.RestRequestCallbackWrapper;
import com.talrevo.mm.remote.RoomService;
import com.talrevo.mm.remote.UserService;
import com.talrevo.mm.service.DownloadService;
import com.talrevo.mm.voiceroom.AddRoomManagerOnSeatActivity;
import com.talrevo.mm.voiceroom.CreateVoiceRoomActivity;
import com.talrevo.mm.voiceroom.EditVoiceRoomInfoActivity;
import com.talrevo.mm.voiceroom.NewVoiceRoomActivity;
import com.talrevo.mm.voiceroom.RoomManagerListActivity;
import com.talrevo.mm.voiceroom.RoomManagerSettingActivity;
import com.talrevo.mm.voiceroom.VoiceRoomOnlineUserListActivity;
import com.talrevo.mm.voiceroom.VoiceRoomPkHistoryActivity;
import com.talrevo.mm.voiceroom.VoiceRoomStartPkActivity;
import com.talrevo.mm.voiceroom.bgmusiccomponent.VoiceRoomBgMusicSelectActivity;
import com.talrevo.mm.voiceroom.bgmusiccomponent.VoiceRoomMusicSearchActivity;
import com.talrevo.mm.voiceroom.bgmusiccomponent.VoiceRoomUploadLocalMusicActivity;
import com.talrevo.mm.widgt.CommonInputDialog;
import com.dorlemex.sensitive.SimpleKWSeekerProcessor;
import com.orhanobut.logger.Logger;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.MainActivity;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.io.IOException;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ActivityUtil {
    /**
     * Keys of the referer Bundle passed through login: "type" picks a branch in
     * startRefererActivity, "class" holds the target Activity class for the jump case, "uid" a
     * long user id for the chat case, and "page" a tab index.
     */
    public static final String BUNDLE_KEY_CLASS = "class";
    public static final String BUNDLE_KEY_PAGE = "page";
    public static final String BUNDLE_KEY_TYPE = "type";
    public static final String BUNDLE_KEY_UID = "uid";
    public static final String BUNDLE_KEY_JUMP_APPOINTMENT = "appointCreate";
    public static final String BUNDLE_KEY_NEW_GUY = "newGuy";

    /**
     * Values stored under BUNDLE_KEY_TYPE. startRefererActivity acts only on MAIN, CHAT and JUMP,
     * so DEFAULT, CHAT_ROOM, MAIN_NAV and VACTOR_MAIN_NAV, like a missing type, only finish the
     * current activity.
     */
    public static final int REFERER_TYPE_DEFAULT = 0;
    public static final int REFERER_TYPE_MAIN = 1;
    public static final int REFERER_TYPE_CHAT = 2;
    public static final int REFERER_TYPE_JUMP = 3;
    public static final int REFERER_TYPE_CHAT_ROOM = 4;
    public static final int REFERER_TYPE_MAIN_NAV = 5;
    public static final int REFERER_TYPE_VACTOR_MAIN_NAV = 6;
    /**
     * Held statically so that logout can finish the home screen from any other activity; while it
     * is null, logout skips that step.
     */
    public static Activity homeActivity;
    // 是否正在开启直播或旁听
    public static AtomicBoolean joinChannelInProgress = new AtomicBoolean(false);

    /**
     * The user and vactor are stored before the IM connection starts, because the connect
     * callbacks and the screens they open read them from UserInfoManager. RongIM.connect reports
     * its result through a callback, so the device id update, extension module swap and initInfo
     * run right after it without waiting for the connection.
     */
    public static void gotoRefererActivity(ProgressDialog progressDialog, @NonNull String token, @NonNull User user, Vactor vactor, final AppCompatActivity context, @NonNull final Bundle referer) {
        UserInfoManager.getInstance().setUser(user);
        SimpleKWSeekerProcessor.newInstance().updateWordMap();// 加载敏感词
        UserInfoManager.getInstance().setVactor(vactor);
        connectRongIMAndContinue(token, context, referer, progressDialog);
        AuthService.updateDeviceId();
        setCommonUserExtensionModule();
        UserInfoManager.getInstance().initInfo();
    }

    /**
     * 连接 融云sdk 服务器
     *
     * @param token
     * @param context
     */
    private static void connectRongIMAndContinue(String token, final AppCompatActivity context, final Bundle referer, @Nullable final ProgressDialog progressDialog) {
        Logger.i("------------------connectRongIMAndContinue");
        // Every callback dismisses the optional progress dialog before navigating, and each ends
        // either in startRefererActivity with the caller's referer or on the login screen with a
        // new referer.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            /**
             * Token 错误。可以从下面两点检查
             *  1.  Token 是否过期，如果过期您需要向 App Server 重新请求一个新的 Token
             *  2.  token 对应的 appKey 和工程里设置的 appKey 是否一致
             */
            @Override
            public void onTokenIncorrect() {
                Logger.i("------------------onTokenIncorrect");
                if (progressDialog != null)
                    progressDialog.dismiss();
                CommonToast.show(context.getResources().getString(R.string.common_submit_data_error));
                VersionUtil.checkVersion(context, false);
                // This local bundle shadows the caller's referer, so that after logging in again
                // the user lands on HomeActivity page 0 through the JUMP branch.
                Bundle referer = new Bundle();
                referer.putInt(BUNDLE_KEY_TYPE, REFERER_TYPE_JUMP);
                referer.putSerializable(BUNDLE_KEY_CLASS, HomeActivity.class);
                referer.putInt(BUNDLE_KEY_PAGE, 0);
                gotoLoginActivity(context, referer, false);
            }

            /**
             * 连接融云成功
             * @param userid 当前用户 id
             */
            @Override
            public void onSuccess(String userid) {
                Logger.i("------------------onSuccess");
                if (progressDialog != null)
                    progressDialog.dismiss();
                // The IM kit calls this provider with a Rong user id to fill in names and avatars;
                // passing true asks the SDK to cache the returned UserInfo. Each lookup is a
                // synchronous UserService request whose JSON reply is parsed here.
                RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                    /**
                     * 根据发送消息时候指定的userid返回 UserInfo
                     * 这里需要从后台获取用户详细信息
                     */
                    @Override
                    public UserInfo getUserInfo(String userid) {
                        // 消息里面是 自定义的rongyunid
                        String uid = userid;
                        // Ids containing a dash are cut to the part before the first dash for the
                        // server lookup, e.g. "1024-7" queries uid "1024", while the UserInfo
                        // keeps the full "1024-7" id so it matches the id the kit asked for.
                        if (userid.contains("-")) {
                            String[] _userId = userid.split("-");
                            uid = _userId[0];
                        }
                        Log.i("LoginActivity", "getUserInfo userid=" + userid);
                        String user = UserService.getUserInfo(uid);
                        Logger.i("------------------user:" + user);
                        UserInfo _user = null;
                        // Null is returned when the reply is blank or lacks data.user, so the kit
                        // gets no name or avatar for that id; the expected shape is
                        // {"data":{"user":{"nick":...,"avatar":...}}}.
                        if (StringUtils.isNotBlank(user)) {
                            JSONObject data = JSON.parseObject(user).getJSONObject("data");
                            if (data != null) {
                                JSONObject user2 = data.getJSONObject("user");
                                if (user2 != null)
                                    _user = new UserInfo(userid, user2.getString("nick"), Uri.parse(user2.getString("avatar")));
                            }
                        }
                        return _user;
                    }
                }, true);

                startRefererActivity(context, referer);
            }

            /**
             * 连接融云失败
             * @param errorCode 错误码，可到官网 查看错误码对应的注释
             */
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Logger.i("------------------onError" + errorCode.getMessage());
                Logger.d("code = %d, msg: %s", errorCode.ordinal(), errorCode.getMessage());
                int code = errorCode.getValue();
                if (progressDialog != null)
                    progressDialog.dismiss();
                // Error values below 404 or above 2007 still continue to the referer screen
                // without an IM connection; only values from 404 to 2007 send the user back to
                // login. For example a value of 30001 continues, while 1000 returns to login.
                if (code < 404 || code > 2007) {
                    startRefererActivity(context, referer);
                } else {
                    CommonToast.show(context.getResources().getString(R.string.common_submit_data_error));
                    Bundle referer = new Bundle();
                    referer.putInt(BUNDLE_KEY_TYPE, REFERER_TYPE_JUMP);
                    referer.putSerializable(BUNDLE_KEY_CLASS, HomeActivity.class);
                    referer.putInt(BUNDLE_KEY_PAGE, 0);
                    gotoLoginActivity(context, referer, false);
                }
            }
        });
    }

    /**
     * 点完登录 或者注册后 获取到必要参数后 跳转到之前的界面
     * 或者选择需要跳回到哪个tab
     *
     * @param context
     * @param referer
     */
    public static void startRefererActivity(AppCompatActivity context, Bundle referer) {
        // Bundle.getInt yields 0 when the key is absent, which equals REFERER_TYPE_DEFAULT and
        // matches no branch.
        int type = referer.getInt(BUNDLE_KEY_TYPE);

        // Copies the whole referer as extras and clears activities above an existing MainActivity
        // in the task.
        if (type == REFERER_TYPE_MAIN) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("page", referer.getInt("page"));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtras(referer);
            context.startActivity(intent);

        } else if (type == REFERER_TYPE_CHAT) {
            // The uid is stored as a long and converted to a string for the conversation target;
            // "nick" becomes the title and "data" the SquareItem handed to the chat screen.
            gotoPrivateConversation(context, Long.toString(referer.getLong(BUNDLE_KEY_UID)), referer.getString("nick"), (SquareItem) referer.getSerializable("data"));

        } else if (type == REFERER_TYPE_JUMP) {
            // The target class was stored as a Serializable Class object, e.g. HomeActivity.class
            // in the login fallback, and the referer is forwarded so the target can read "page".
            Intent intent = new Intent(context, (Class<?>) referer.getSerializable(BUNDLE_KEY_CLASS));
            intent.putExtras(referer);
            context.startActivity(intent);
            context.finish();
            referer.getBoolean("", false);
        }

        // The calling activity is finished for every type, including those that open nothing.
        context.finish();
    }

    /**
     * The referer is always forwarded as extras so the login screen can hand it back to
     * gotoRefererActivity after a successful login.
     */
    public static void gotoLoginActivity(Activity context, @NonNull Bundle referer, boolean finishCurrent) {
        Intent intent = new Intent(context, NewLoginActivity.class);
        intent.putExtras(referer);
        context.startActivity(intent);
        if (finishCurrent)
            context.finish();
    }

    /**
     * 自定义方法，获取所有extensionModule
     * 并且删除掉DefaultExtensionModule
     * 然后添加自己的CommonUserExtensionModule为默认
     */
    private static void setCommonUserExtensionModule() {
        // Unregisters the first DefaultExtensionModule found and registers a new
        // CustomExtensionModule; since CustomExtensionModule is itself a DefaultExtensionModule, a
        // repeat call replaces the previous custom one. A null module list registers nothing.
        IExtensionModule defaultModule = null;
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        if (moduleList != null) {
            for (IExtensionModule module : moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
            }
            RongExtensionManager.getInstance().registerExtensionModule(new CustomExtensionModule());
        }
    }

    public static void gotoPrivateConversation(Context context, String targetUserId, String title, SquareItem item) {
        // The blacklist check runs first, and the conversation opens only when data is missing or
        // data.check is false. Type 1 means the current user is on the target's blacklist; any
        // other type means the target is on the current user's list.
        UserService.checkBlacklist(targetUserId, new RestRequestCallbackWrapper(context) {
            @Override
            public void succeedProcess(JSONObject data) {
                JSONObject result = data.getJSONObject("data");
                if (result != null && result.getBoolean("check")) { // 是黑名单
                    int type = result.getInteger("type");
                    String msg = (type == 1) ? "您在对方的黑名单中，无法进行聊天等操作！" : "对方在您的黑名单中，无法进行聊天等操作！";
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                } else { // 正常进入会话

                    Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                            .appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                            .appendQueryParameter("targetId", targetUserId)
                            .appendQueryParameter("title", title)
                            .build();

                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.putExtra("uinfo", item);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * 前往房间
     *
     * @param context
     * @param roomId
     * @param password
     */
    public static void gotoNewVoiceRoomActivity(Context context, String roomId, String password) {
        // compareAndSet lets only one entry attempt run at a time; a call made while another is in
        // progress returns without any feedback.
        if (joinChannelInProgress.compareAndSet(false, true)) {
            if (VoiceRoomCore.INSTANCE.isJoinRoom()) {
                // Re-entering the room already joined just reopens its screen without a server
                // request, so the flag is released here; the other paths leave it set until a
                // sendEntryVoiceRoomNotify callback clears it.
                if (roomId.equals(VoiceRoomCore.INSTANCE.getCurrentRoomId())) {
                    Intent intent = new Intent(context, NewVoiceRoomActivity.class);
                    intent.putExtra("createIfNotExist", true);
                    intent.putExtra("roomId", roomId);
                    context.startActivity(intent);
                    joinChannelInProgress.set(false);
                } else {
                    sendEntryVoiceRoomNotify(context, roomId, password);
                }
            } else {
                sendEntryVoiceRoomNotify(context, roomId, password);
            }
        }
    }

    private static void sendEntryVoiceRoomNotify(final Context context, final String roomId, String password) {

        // The progress dialog is dismissed in both callbacks, before the flag is cleared.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", "进入房间中...", true);
        // The password is sent only as an MD5 hex digest of its bytes in the platform default
        // charset; callers without a password, such as banner links, pass "" and it is hashed the
        // same way.
        RoomService.sendEntryVoiceRoomNotify(UserInfoManager.getInstance().getCurrentUserNick(), roomId, DigestUtils.md5Hex(password.getBytes()), new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                Logger.e(e, "sendEntryVoiceRoomNotify error.");
                progressDialog.dismiss();
                joinChannelInProgress.set(false);
                CommonToast.show("进入房间失败，请稍后再试");
            }

            @Override
            public void onSuccess(JSONObject resp) {
                Logger.i("sendEntryVoiceRoomNotify success");
                Logger.json(resp.toJSONString());
                progressDialog.dismiss();
                // The flag is cleared before the reply code is examined, so a new entry attempt
                // can start while the password dialog is showing.
                joinChannelInProgress.set(false);
                if (resp.getIntValue("code") == 200) {
                    // On code 200 the current room is left first, the new room's notice content is
                    // stored on VoiceRoomCore, and only then is the room screen opened.
                    VoiceRoomCore.INSTANCE.leaveRoom(null, 0L);
                    String noticeContent = resp.getJSONObject("data").getString("noticeContent");
                    VoiceRoomCore.INSTANCE.setMyNoticeContent(noticeContent);
                    Intent intent = new Intent(context, NewVoiceRoomActivity.class);
                    intent.putExtra("createIfNotExist", true);
                    intent.putExtra("roomId", roomId);
                    context.startActivity(intent);

                } else if (resp.getIntValue("code") == 401) {
                    // 需要密码
                    CommonToast.show(resp.getString("desc"));
                    // Code 401 shows the server's desc and asks for a password; any other code
                    // only shows desc.
                    showRoomPasswordInput(context, roomId);
                } else {
                    CommonToast.show(resp.getString("desc"));
                }
            }
        });

    }

    private static void showRoomPasswordInput(final Context context, final String roomId) {
        // The dialog needs a fragment manager, so it appears only for a UmengBaseActivity context;
        // for any other context a 401 reply ends with the toast alone.
        if (context instanceof UmengBaseActivity) {
            UmengBaseActivity umengBaseActivity = (UmengBaseActivity) context;
            CommonInputDialog.show(umengBaseActivity, umengBaseActivity.getSupportFragmentManager(), "请输入房间密码", "在此输入密码", "取消", "确定", 2, new CommonInputDialog.OnConfirmOrCancelListener() {
                @Override
                public boolean onConfirm(@NotNull String passWord) {
                    // Returning false rejects the input with a toast: empty passwords and those
                    // longer than 10 characters, e.g. an 11-character entry. A valid password is
                    // resent through sendEntryVoiceRoomNotify and true is returned.
                    if (FP.empty(passWord)) {
                        CommonToast.show("密码不能为空");
                        return false;
                    }
                    if (FP.length(passWord) > 10) {
                        CommonToast.show("密码最多10位");
                        return false;
                    }
                    // This retry calls the server directly without setting joinChannelInProgress,
                    // since it starts from the dialog rather than from gotoNewVoiceRoomActivity.
                    sendEntryVoiceRoomNotify(context, roomId, passWord);

                    return true;
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * 退出登录
     *
     * @param activity
     */
    public static void logout(Activity activity, Bundle bundle) {
        // Leaves any voice room, clears auth and the IM session, opens login with the given bundle
        // while finishing the calling activity, and finally finishes the stored home activity if
        // set.
        VoiceRoomCore.INSTANCE.leaveRoom(null, 0L);
        ActivityUtil.clearAuthInfo();
        ActivityUtil.gotoLoginActivity(activity, bundle, true);
        if (homeActivity != null) {
            homeActivity.finish();
        }
    }

    /**
     * Clears the server auth, the IM session and both cached user objects, but opens no screen.
     */
    public static void clearAuthInfo() {
        AuthService.logout();
        RongIM.getInstance().logout();
        UserInfoManager.getInstance().setUser(null);
        UserInfoManager.getInstance().setVactor(null);
    }

    /**
     * DownloadService receives the URL as the "url" extra.
     */
    public static void startDownload(Activity activity, String url) {
        Intent mIntent = new Intent(activity, DownloadService.class);
        mIntent.putExtra("url", url);
        activity.startService(mIntent);
    }

    public static void gotoCreateRoomPage(Context context) {
        Intent intent = new Intent(context, CreateVoiceRoomActivity.class);
        context.startActivity(intent);
    }

    /**
     * Like most goto methods here, a null context is ignored instead of throwing.
     */
    public static void gotoRoomMusicPage(@Nullable Context context) {
        if (context != null) {
            Intent intent = new Intent(context, VoiceRoomBgMusicSelectActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * This method and the next take a non-null context and do not check it.
     */
    public static void gotoUploadLocalMusicPage(@NotNull Context context) {
        Intent intent = new Intent(context, VoiceRoomUploadLocalMusicActivity.class);
        context.startActivity(intent);
    }

    public static void gotoSearchMusicActivity(@NotNull Context context) {
        Intent intent = new Intent(context, VoiceRoomMusicSearchActivity.class);
        context.startActivity(intent);
    }

    public static void gotoEditRoomInfoPage(@Nullable Context context) {
        if (context != null) {
            Intent intent = new Intent(context, EditVoiceRoomInfoActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * isBaoren and index travel as the "key_baoren" and "key_baoren_index" extras.
     */
    public static void gotoRoomOnlineUserListPage(@Nullable Context context, boolean isBaoren, int index) {
        if (context != null) {
            Intent intent = new Intent(context, VoiceRoomOnlineUserListActivity.class);
            intent.putExtra("key_baoren", isBaoren);
            intent.putExtra("key_baoren_index", index);
            context.startActivity(intent);
        }
    }

    /**
     * The profile screen receives the uid under "uid_key".
     */
    public static void gotoUserProfileActivity(@Nullable Context context, long uid) {
        if (context != null) {
            Intent intent = new Intent(context, NewProfileActivity.class);
            intent.putExtra("uid_key", uid);
            context.startActivity(intent);
        }
    }

    public static void gotoBindBankInfoActivity(@Nullable Context context) {
        if (context != null) {
            Intent intent = new Intent(context, BindBankInfoActivity.class);
            context.startActivity(intent);
        }
    }

    public static void gotoIDCertificationActivity(@Nullable Context context) {
        if (context != null) {
            Intent intent = new Intent(context, NewIDCertificationActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Uses startActivityForResult, so the choice returns to this activity's onActivityResult under
     * requestCode; the context is not null-checked here.
     */
    public static void gotoChooseProvinceCity(@NotNull Activity context, int chooseType, String chooseProvinceName, int chooseProvincePid, int requestCode) {
        Intent intent = new Intent(context, ChooseProvinceCityActivity.class);
        intent.putExtra("choose_type", chooseType);
        intent.putExtra("choose_province_name", chooseProvinceName);
        intent.putExtra("choose_province_pid", chooseProvincePid);
        context.startActivityForResult(intent, requestCode);
    }

    public static void gotoWithDrawActivity(@Nullable Context context) {
        if (context != null) {
            Intent intent = new Intent(context, WithDrawActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Both arguments travel as the "key_for_is_edit" and "key_for_number" extras.
     */
    public static void gotoEditSecNumberActivity(@Nullable Context context, boolean isEdit, String originNumber){
        if(context!=null) {
            Intent intent = new Intent(context, EditNumberActivity.class);
            intent.putExtra("key_for_is_edit", isEdit);
            intent.putExtra("key_for_number", originNumber);
            context.startActivity(intent);
        }
    }

    public static void gotoExchangeActivity(@Nullable Context context){
        if(context!=null) {
            Intent intent = new Intent(context, CharmValueExchangeActivity.class);
            context.startActivity(intent);
        }
    }


    public static void gotoWithDrawHistoryActivity(@Nullable Context context) {
        if (context != null) {
            Intent intent = new Intent(context, WithDrawHistoryActivity.class);
            context.startActivity(intent);
        }
    }


    /**
     * Opens HomeActivity on page 1 with "kickOffRoom" set to true.
     */
    public static void kickoffRoomGotoHomeActivity(@Nullable Context context) {
        if (context != null) {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.putExtra("page", 1);
            intent.putExtra("kickOffRoom", true);
            context.startActivity(intent);
        }
    }

    public static void gotoStartPkPage(@Nullable Context context) {
        if (context != null) {
            Intent intent = new Intent(context, VoiceRoomStartPkActivity.class);
            context.startActivity(intent);
        }
    }

    public static void gotoPkHistoryPage(@Nullable Context context) {
        if (context != null) {
            Intent intent = new Intent(context, VoiceRoomPkHistoryActivity.class);
            context.startActivity(intent);
        }
    }

    public static void gotoRoomManagerSettingPage(@Nullable Context context) {
        if (context != null) {
            Intent intent = new Intent(context, RoomManagerSettingActivity.class);
            context.startActivity(intent);
        }
    }

    public static void gotoRegisterPage(@Nullable Context context) {
        if (context != null) {
            Intent intent = new Intent(context, RegisterActivity.class);
            context.startActivity(intent);
        }
    }

    public static void gotoRoomManagerListPage(@Nullable Context context) {
        if (context != null) {
            Intent intent = new Intent(context, RoomManagerListActivity.class);
            context.startActivity(intent);
        }
    }

    public static void gotoBindLoginPhonePage(@Nullable Context context) {
        if (context != null) {
            Intent intent = new Intent(context, BindLoginPhoneActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * The page URL is passed under "url", the same extra BannerUtil uses for web banners.
     */
    public static void gotoWebViewActivity(@Nullable Context context, String url) {
        if (context != null) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    public static void gotoAddRoomManagerOnSeat(@Nullable Context context) {
        if(context!=null){
            Intent intent = new Intent(context, AddRoomManagerOnSeatActivity.class);
            context.startActivity(intent);
        }
    }


    /**
     * 自定义的扩展功能模块, 继承自DefaultExtensionModule
     * getPluginModules()返回插件列表中没有图片插件, 其余逻辑与融云一致
     */
    public static class CustomExtensionModule extends DefaultExtensionModule {
        @Override
        public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
            // Removes every ImagePlugin from the list returned by the parent, using the iterator's
            // remove so the list can change during the loop without a
            // ConcurrentModificationException; other plugins keep their order.
            List<IPluginModule> pluginModules = super.getPluginModules(conversationType);
            ListIterator<IPluginModule> iterator = pluginModules.listIterator();
            IPluginModule pluginModule;
            while (iterator.hasNext()) {
                pluginModule = iterator.next();
                if (pluginModule instanceof ImagePlugin) {
                    iterator.remove();
                }
            }
            return pluginModules;
        }
    }
}
