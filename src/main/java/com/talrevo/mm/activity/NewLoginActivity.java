/*
 * Runs a login screen that signs users in either by phone number plus SMS code or through WeChat
 * or QQ authorization via the Umeng SDK. Each of the three login buttons first checks a stored
 * privacy-agreement flag and, if it is unset, shows the policy dialog and continues only on OK. A
 * server reply with code 200 hands the token, user and the referer bundle to
 * ActivityUtil.gotoRefererActivity. A non-200 third-party login falls through to registering a new
 * account. The shared progressDialog and the countdown disposable are torn down in onDestroy.
 */
package com.talrevo.mm.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.R;
import com.talrevo.mm.app.AppURLProvider;
import com.talrevo.mm.bean.User;
import com.talrevo.mm.remote.AuthService;
import com.talrevo.mm.remote.RestRequestCallback;
import com.talrevo.mm.util.ActivityUtil;
import com.talrevo.mm.util.CommonPref;
import com.talrevo.mm.util.CommonToast;
import com.talrevo.mm.util.InputUtil;
import com.talrevo.mm.util.StringUtil;
import com.talrevo.mm.widgt.CYPrivacyPolicyDialog;
import com.talrevo.mm.widgt.ClickableTextSpan;
import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class NewLoginActivity extends UmengBaseActivity{

    @BindView(R.id.account_text)
    EditText accountText;
    @BindView(R.id.code_text)
    EditText codeText;
    @BindView(R.id.get_code)
    TextView getCode;

    /**
     * Subscription of the resend countdown; replaced on each successful code request and disposed
     * in onDestroy so ticks stop after the screen is gone.
     */
    private Disposable disposable;

    /**
     * Navigation bundle passed to gotoRefererActivity; filled in onCreateView and then adjusted by
     * the login results (type, class).
     */
    private Bundle referer;

    /**
     * Shared by every login path; each real* method replaces it with a fresh dialog, and the
     * server callbacks dismiss it on failure.
     */
    ProgressDialog progressDialog;

    @BindView(R.id.privacy)
    TextView privacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_layout);

        ButterKnife.bind(this);

        Intent intent = getIntent();
        // An absent extra counts as false, so the forced-logout notice appears only when the
        // starting intent sets offline to true.
        boolean isOffline = intent.getBooleanExtra("offline", false);
        // 权限申请
        int authState = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        boolean agreeState = CommonPref.instance(getBaseContext()).getBoolean("key_privacy_policy_agree", false);
        // Permissions are asked for only when RECORD_AUDIO is still missing and the privacy policy
        // has already been agreed; before agreement this screen raises no permission prompt.
        if (authState != PackageManager.PERMISSION_GRANTED && agreeState) {
            String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.SYSTEM_ALERT_WINDOW, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            ActivityCompat.requestPermissions(this, permissions, 1);
        }

        // Drops any stored WeChat and QQ authorization, so the third-party logins below authorize
        // again instead of reusing an earlier session.
        UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.WEIXIN, null);
        UMShareAPI.get(this).deleteOauth(this, SHARE_MEDIA.QQ, null);

        initPrivacy();


        if (isOffline) { // 设备下线
            showDialog();
        }
    }

    /**
     * Builds the agreement line with two tappable titles, each opening its URL in the web view
     * activity.
     */
    private void initPrivacy() {
        // Without LinkMovementMethod the TextView does not forward taps to the clickable spans, so
        // neither title would react.
        privacy.setMovementMethod(LinkMovementMethod.getInstance());
        String content = "注册或登录即代表阅读并同意《用户协议》及《隐私政策》";
        SpannableString clickSpan = new SpannableString(content);
        String text1 = "《用户协议》";
        ClickableTextSpan clickableSpan1 = new ClickableTextSpan(Color.parseColor("#C800FF"),new ClickableTextSpan.OnTextClickListener() {
            @Override
            public void onClick(@NotNull View widget) {
                ActivityUtil.gotoWebViewActivity(NewLoginActivity.this, AppURLProvider.INSTANCE.getUserLicenseUrl());
            }
        });
        // The title must appear verbatim in content; otherwise indexOf returns -1 and setSpan
        // rejects the negative start.
        int startIndex = content.indexOf(text1);
        int endIndex = startIndex+text1.length();
        clickSpan.setSpan(clickableSpan1,startIndex,endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        String text2 = "《隐私政策》";
        ClickableTextSpan clickableSpan2 = new ClickableTextSpan(Color.parseColor("#C800FF"),new ClickableTextSpan.OnTextClickListener() {
            @Override
            public void onClick(@NotNull View widget) {
                ActivityUtil.gotoWebViewActivity(NewLoginActivity.this, AppURLProvider.INSTANCE.getUserPrivacyLicenseUrl());
            }
        });
        int startIndex2 = content.indexOf(text2);
        int endIndex2 = startIndex2+text2.length();
        clickSpan.setSpan(clickableSpan2,startIndex2,endIndex2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        privacy.setText(clickSpan);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // onCreateView runs for each view inflated by setContentView, so referer is set before any
        // click handler can read it, and it is re-read on every call. Without extras it defaults
        // to type 3, HomeActivity, page 0.
        this.referer = getIntent().getExtras();
        if (referer == null) {
            referer = new Bundle();
            referer.putInt("type", 3);
            referer.putSerializable("class", HomeActivity.class);
            referer.putInt("page", 0);
        }

        return super.onCreateView(name, context, attrs);
    }

    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("下线通知")
                .setMessage("您的账号已在其他设备登陆，如非您亲自操作，请立即修改密码并重新登录，谨防盗号！")
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        // Not cancelable, so back or an outside tap cannot close the notice; only the confirm
        // button does.
        dialog.setCancelable(false);
        dialog.show();
    }

    @OnClick(R.id.login_btn)
    void doLogin() {

        String account = accountText.getText().toString().trim();
        String code = codeText.getText().toString().trim();

        // Only emptiness is checked here; the 11-digit rule in checkMobile applies only when
        // requesting a code.
        if (account.length() == 0) {
            Toast.makeText(this, getString(R.string.no_mobile_error), Toast.LENGTH_SHORT).show();
            return;
        }

        if (code.length() == 0) {
            Toast.makeText(this, getString(R.string.no_code_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // show dialog
        boolean isAgree = CommonPref.instance(getBaseContext()).getBoolean("key_privacy_policy_agree",false);
        // Same gate as the WeChat and QQ buttons: the request goes out at once if agreed,
        // otherwise only after onOk.
        if (isAgree){
            realLogin(account, code);
        }else {
            CYPrivacyPolicyDialog.show(NewLoginActivity.this, getSupportFragmentManager(), new CYPrivacyPolicyDialog.OkCancelListener(){
                @Override
                public void onOk() {
                    // account and code are effectively final locals, so the listener captures the
                    // values read at click time.
                    realLogin(account, code);
                }

                @Override
                public void onCancel() {
                    CommonToast.show("请先同意隐私政策协议");
                }
            });
        }
    }

    private void realLogin(String account, String code){
        // Hides the keyboard before the progress dialog covers the screen.
        InputUtil.softInputHideWithEText(NewLoginActivity.this, codeText);

        progressDialog = ProgressDialog.show(NewLoginActivity.this, "", getString(R.string.common_submit_data_tips), true);
        progressDialog.show();

        AuthService.verifyCode(account, code, new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Logger.json(jsonObject.toJSONString());
                // Only code 200 counts as success; any other code shows the server's desc text.
                if (200 == jsonObject.getIntValue("code")) {
                    MobclickAgent.onEvent(NewLoginActivity.this, "android_login", statMap);
                    String rongToken = jsonObject.getJSONObject("data").getString("rongToken");
                    User user = jsonObject.getJSONObject("data").getObject("user", User.class);
                    // Bundle.getLong gives 0 when the referer has no "uid", so type becomes 0 only
                    // when the returned user's uid equals that value.
                    long uid = referer.getLong("uid");
                    if (user.getUid() == uid) {
                        referer.putInt("type", 0);
                    }
                    // A new user is sent to RegisterActivity instead of the referer's class; the
                    // other referer entries are kept.
                    if (user.isNewUser()) {
                        referer.putSerializable("class", RegisterActivity.class);
                    }

                    ActivityUtil.gotoRefererActivity(progressDialog, rongToken, user, null, NewLoginActivity.this, referer);
                } else {
                    Toast.makeText(NewLoginActivity.this, jsonObject.getString("desc"), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(IOException e) {
                // Network failure: close the dialog and show the generic submit error.
                progressDialog.dismiss();
                Toast.makeText(NewLoginActivity.this, getString(R.string.common_submit_data_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick(R.id.wx_login_btn)
    void wxLogin() {
        boolean isAgree = CommonPref.instance(getBaseContext()).getBoolean("key_privacy_policy_agree",false);
        if (isAgree){
            realWxLogin();
        }else {
            CYPrivacyPolicyDialog.show(NewLoginActivity.this, getSupportFragmentManager(), new CYPrivacyPolicyDialog.OkCancelListener(){
                @Override
                public void onOk() {
                    realWxLogin();
                }

                @Override
                public void onCancel() {
                    CommonToast.show("请先同意隐私政策协议");
                }
            });
        }
    }

    private void realWxLogin() {
        // Shown before the SDK call so the dialog covers the whole authorization round trip; every
        // listener outcome except onStart dismisses it or passes it on.
        progressDialog = ProgressDialog.show(NewLoginActivity.this, "", getString(R.string.common_submit_data_tips), true);
        progressDialog.show();

        // getPlatformInfo authorizes with WeChat and returns the profile map to the listener; it
        // depends on onActivityResult forwarding results to UMShareAPI.
        UMShareAPI.get(this).getPlatformInfo(NewLoginActivity.this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // "3" is the third-party type sent for the WeChat path; the same value reaches
                // register if the login is not accepted.
                thirdLoginSuccess(progressDialog, "3", map);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                Log.i("LoginPage", "onError from sdk : " + throwable.getMessage());
                progressDialog.dismiss();
                Toast.makeText(NewLoginActivity.this, R.string.third_login_fail, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                // User cancellation only closes the dialog, with no message.
                progressDialog.dismiss();
            }
        });
    }

    @OnClick(R.id.qq_login_btn)
    void qqLogin() {
        boolean isAgree = CommonPref.instance(getBaseContext()).getBoolean("key_privacy_policy_agree",false);
        if (isAgree){
            realQQLogin();
        }else {
            CYPrivacyPolicyDialog.show(NewLoginActivity.this, getSupportFragmentManager(), new CYPrivacyPolicyDialog.OkCancelListener(){
                @Override
                public void onOk() {
                    realQQLogin();
                }

                @Override
                public void onCancel() {
                    CommonToast.show("请先同意隐私政策协议");
                }
            });
        }
    }

    private void realQQLogin(){
        progressDialog = ProgressDialog.show(NewLoginActivity.this, "", getString(R.string.common_submit_data_tips), true);
        progressDialog.show();

        UMShareAPI.get(this).getPlatformInfo(NewLoginActivity.this, SHARE_MEDIA.QQ, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                // "8" marks the QQ path; thirdLoginSuccess also uses it to switch the id to
                // unionid.
                thirdLoginSuccess(progressDialog, "8", map);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                Log.i("LoginPage", "onError from sdk : " + throwable.getMessage());
                progressDialog.dismiss();
                Toast.makeText(NewLoginActivity.this, R.string.third_login_fail, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SDK's hold on this activity.
        UMShareAPI.get(this).release();
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Dismissing a still-showing dialog keeps it from outliving its activity window.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the SDK never receives the result of the WeChat or QQ
        // authorization screen, so getPlatformInfo's listener would not be called.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns the SDK profile map into a server login. A 200 reply navigates like the SMS login, and
     * any other code registers a new account from the same profile data.
     */
    private void thirdLoginSuccess(final ProgressDialog progressDialog, final String thirdType, Map<String, String> platformInfo) {

        String openId = platformInfo.get("uid");
        String nickname = platformInfo.get("name");
        String avatar = platformInfo.get("iconurl");
        String gender = platformInfo.get("gender");
        if (thirdType.equals("8")){//qq登录取qq对应用的唯一标识openid，但是同一开发者帐号下所有应用的qq会使用一个唯一标识unionid，建议使用unionid
            openId = platformInfo.get("unionid");
        }
        // openId is reassigned above, so it is not effectively final; this copy lets the callback
        // pass the chosen id to doRegister.
        final String finalLoginOpenId = openId;
        // The raw "uid" is passed as the third argument even when openId was switched to unionid
        // for QQ.
        AuthService.thirdLogin(openId, thirdType, platformInfo.get("uid"), "6", new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                e.printStackTrace();
                Log.i("LoginPage", "onError from server : " + e.getCause());
                progressDialog.dismiss();
                Toast.makeText(NewLoginActivity.this, getString(R.string.third_login_fail), Toast.LENGTH_LONG).show();

            }

            @Override
            public void onSuccess(JSONObject response) {
                if (response.getIntValue("code") == 200) {
                    MobclickAgent.onEvent(NewLoginActivity.this, "android_login", statMap);
                    String rongToken = response.getJSONObject("data").getString("rongToken");
                    User user = response.getJSONObject("data").getObject("user", User.class);
                    // Unlike realLogin, no uid comparison is done here; only new users change the
                    // target class.
                    if (user.isNewUser()) {
                        referer.putSerializable("class", RegisterActivity.class);
                    }

                    ActivityUtil.gotoRefererActivity(progressDialog, rongToken, user, null, NewLoginActivity.this, referer);
                } else {
                    // 第三方登录获取不到手机号
                    String mobile = "";
                    String nick = nickname;
                    // The account gets a random UUID password because a third-party signup has no
                    // password of its own.
                    String password = UUID.randomUUID().toString();
                    String inviteCode = "";
                    String icon = avatar;

                    // 服务端性别用字符：男为 "0"，其余为 "1"
                    String sex;
                    if ("男".equals(gender)) {
                        sex = "0";
                    } else {
                        sex = "1";
                    }
                    // open_id goes as an empty string while the chosen third-party id travels as
                    // third_id, with the platform type as third_code.
                    doRegister(progressDialog, mobile, nick, "", password, inviteCode, icon, sex, thirdType, finalLoginOpenId);
                }
            }
        });
    }

    /**
     * The parameter order differs from AuthService.register's (open_id comes before nick there,
     * invite_code last), so arguments must be remapped by name when either signature changes.
     */
    private void doRegister(final ProgressDialog progressDialog, String mobile,
                            String nick, String open_id, String password, String invite_code,
                            String avatar, String gender, String third_code, String third_id) {

        AuthService.register(mobile, open_id, nick, password, third_code, third_id, avatar, gender, invite_code, new RestRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (200 == response.getIntValue("code")) {
                    MobclickAgent.onEvent(NewLoginActivity.this, "android_register", statMap);
                    // After any successful registration the next screen is RegisterActivity,
                    // whatever the referer held.
                    referer.putSerializable("class", RegisterActivity.class);
                    String rongToken = response.getJSONObject("data").getString("rongToken");
                    User user = response.getJSONObject("data").getObject("user", User.class);
                    ActivityUtil.gotoRefererActivity(progressDialog, rongToken, user, null, NewLoginActivity.this, referer);
                } else {
                    // Non-200: the server's desc text is shown and the user stays on this screen.
                    progressDialog.dismiss();
                    Toast.makeText(NewLoginActivity.this, response.getString("desc"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(IOException e) {
                progressDialog.dismiss();

                Toast.makeText(NewLoginActivity.this, getString(R.string.common_submit_data_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick(R.id.get_code)
    void doGetCode() {

        String account = accountText.getText().toString().trim();

        String mobile = account == null ? "" : account.trim();

        // checkMobile has already shown its own toast when it returns false.
        if (!checkMobile(mobile)) {
            return;
        }

        // Disabled so repeated taps cannot send more codes; it is re-enabled on failure, on a
        // non-200 reply, or when the countdown ends.
        getCode.setEnabled(false);
        AuthService.sendLoginCode(mobile, new RestRequestCallback() {
            @Override
            public void onFailure(IOException e) {
                Toast.makeText(NewLoginActivity.this, getString(R.string.get_validcode_error), Toast.LENGTH_SHORT).show();

                getCode.setEnabled(true);
                getCode.setText(getString(R.string.get_code));
            }

            @Override
            public void onSuccess(JSONObject response) {

                if (response.getIntValue("code") == 200) {
                    // A prior countdown is stopped first so two timers never write to the same
                    // button.
                    if (disposable != null && !disposable.isDisposed()) {
                        disposable.dispose();
                    }
                    // interval(1, 1) first ticks after one second with 0, and take(61) keeps ticks
                    // 0 through 60. The text therefore runs from 等待(60) down to 等待(0) over 61
                    // seconds.
                    disposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .take(61)
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    // unbind sets getCode to null, so ticks arriving after
                                    // bindings are cleared skip the update.
                                    if (getCode != null) {
                                        getCode.setText(String.format("等待(%d)", (60 - aLong)));
                                        if (aLong == 60) {
                                            // On the last tick, 60, the label stays at 等待(0) for
                                            // one more second before the button is restored.
                                            getCode.postDelayed(new Runnable() {
                                                public void run() {
                                                    getCode.setText(getString(R.string.get_code));
                                                    getCode.setEnabled(true);
                                                }
                                            }, 1000);
                                        }
                                    }
                                }
                            });
                } else {
                    Toast.makeText(NewLoginActivity.this, getString(R.string.get_validcode_error), Toast.LENGTH_SHORT).show();
                    getCode.setEnabled(true);
                    getCode.setText(getString(R.string.get_code));
                }
            }
        });
    }

    /**
     * Accepts exactly 11 characters that pass StringUtil.isDigital and shows a specific toast
     * otherwise; for example "12345" is not empty but fails the length check.
     */
    private boolean checkMobile(String mobile) {
        if (mobile.length() == 0) {
            Toast.makeText(this, getString(R.string.no_mobile_error), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mobile.length() != 11) {
            Toast.makeText(this, getString(R.string.mobile_length_error), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!StringUtil.isDigital(mobile)) {
            Toast.makeText(this, getString(R.string.mobile_char_error), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }
}
