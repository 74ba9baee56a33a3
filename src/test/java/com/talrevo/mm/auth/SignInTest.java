package com.talrevo.mm.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.AppEnvSettingActivity;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.activity.NewLoginActivity;
import com.talrevo.mm.activity.NewSettingActivity;
import com.talrevo.mm.activity.RegisterActivity;
import com.talrevo.mm.activity.WebViewActivity;
import com.talrevo.mm.app.AppURLProvider;
import com.talrevo.mm.app.Env;
import com.talrevo.mm.app.UserInfoManager;
import com.talrevo.mm.remote.RestJWTAuthInterceptor;
import com.talrevo.mm.remote.UserService;
import com.talrevo.mm.util.CommonPref;
import com.talrevo.mm.widgt.CYPrivacyPolicyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import static com.talrevo.mm.AppTestSupport.await;
import static com.talrevo.mm.AppTestSupport.click;
import static com.talrevo.mm.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in, registering, the session, the kept token, signing out and the server switch. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        AppTestSupport.signOut();
    }

    @Test
    public void smsSignInOfANewUserSetsUpTheSessionAndOpensRegister() {
        String mobile = "13800003001";
        CommonPref.instance(RuntimeEnvironment.getApplication()).putBoolean(CYPrivacyPolicyDialog.KEY_PRIVACY_POLICY_AGREE, false);
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        type(login, R.id.account_text, mobile);
        click(login.findViewById(R.id.get_code));
        await(() -> server().lastSmsCode(mobile) != null);
        type(login, R.id.code_text, server().lastSmsCode(mobile));
        click(login.findViewById(R.id.login_btn));

        // first use: the privacy policy is agreed to before the sign-in goes on
        CYPrivacyPolicyDialog privacy = (CYPrivacyPolicyDialog) login.getSupportFragmentManager().findFragmentByTag(CYPrivacyPolicyDialog.TAG);
        click(privacy.getView().findViewById(R.id.tv_button_agree_privacy_policy));
        assertTrue(CommonPref.instance(login).getBoolean(CYPrivacyPolicyDialog.KEY_PRIVACY_POLICY_AGREE, false));

        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserInfoManager.getInstance().isLogin());
        // the session set-up asked the server for the user's bound phone
        await(() -> UserInfoManager.getInstance().isHasBindLoginPhone());
        assertEquals(mobile, UserInfoManager.getInstance().getLoginPhone());
    }

    @Test
    public void theFormAndTheServerRefuseBadInput() {
        String mobile = "13800003002";
        CommonPref.instance(RuntimeEnvironment.getApplication()).putBoolean(CYPrivacyPolicyDialog.KEY_PRIVACY_POLICY_AGREE, true);
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();

        click(login.findViewById(R.id.login_btn));
        assertEquals(login.getString(R.string.no_mobile_error), ShadowToast.getTextOfLatestToast());

        type(login, R.id.account_text, "12345");
        click(login.findViewById(R.id.get_code));
        assertEquals(login.getString(R.string.mobile_length_error), ShadowToast.getTextOfLatestToast());

        type(login, R.id.account_text, mobile);
        click(login.findViewById(R.id.get_code));
        await(() -> server().lastSmsCode(mobile) != null);
        type(login, R.id.code_text, "0000".equals(server().lastSmsCode(mobile)) ? "1111" : "0000");
        ShadowToast.reset();
        click(login.findViewById(R.id.login_btn));
        await(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0); // the server's reason
        assertFalse(UserInfoManager.getInstance().isLogin());
    }

    @Test
    public void weChatAndQqSignInReportTheServiceUnavailable() {
        CommonPref.instance(RuntimeEnvironment.getApplication()).putBoolean(CYPrivacyPolicyDialog.KEY_PRIVACY_POLICY_AGREE, true);
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        for (int button : new int[]{R.id.wx_login_btn, R.id.qq_login_btn}) {
            ShadowToast.reset();
            click(login.findViewById(button));
            await(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(login.getString(R.string.third_login_fail), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(UserInfoManager.getInstance().isLogin());
    }

    @Test
    public void theAgreementLinksOpenTheUserLicenceAndPrivacyPages() {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        TextView privacy = login.findViewById(R.id.privacy);
        Spanned text = (Spanned) privacy.getText();
        String[] pages = {AppURLProvider.INSTANCE.getUserLicenseUrl(), AppURLProvider.INSTANCE.getUserPrivacyLicenseUrl()};
        for (int i = 0; i < pages.length; i++) {
            text.getSpans(0, text.length(), ClickableSpan.class)[i].onClick(privacy);
            Intent page = shadowOf(login).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(pages[i], page.getStringExtra("url"));
        }
    }

    @Test
    public void registerCompletesTheNewUsersProfileAndOpensHome() throws Exception {
        AppTestSupport.signIn("13800003003");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(register);

        click(register.findViewById(R.id.tv_register_button));
        assertEquals("头像不能为空", ShadowToast.getTextOfLatestToast());

        // avatar from the gallery
        click(register.findViewById(R.id.iv_user_logo));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_menu_confirm));
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        shadow.clearNextStartedActivities();
        click(register.findViewById(R.id.tv_user_sex_female));
        click(register.findViewById(R.id.et_user_birthday));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        type(register, R.id.et_user_nick, "小鸭");
        click(register.findViewById(R.id.tv_register_button));

        await(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        AtomicReference<JSONObject> info = new AtomicReference<>();
        UserService.getUserInfo(String.valueOf(UserInfoManager.getInstance().getLoginUserId()), false, AppTestSupport.callback(info));
        await(() -> info.get() != null);
        JSONObject user = info.get().getJSONObject("data").getJSONObject("user");
        assertEquals("小鸭", user.getString("nick"));
        assertFalse(user.getString("avatar").isEmpty());
    }

    @Test
    public void aKeptTokenSignsInAgainAtStartAndAStaleOneIsRefreshed() {
        AppTestSupport.signIn("13800003004");
        String firstToken = RestJWTAuthInterceptor.JWT;
        UserInfoManager.getInstance().setUser(null); // the app starts again: the token is all it kept

        HomeActivity start = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserInfoManager.getInstance().isLogin());
        assertNotEquals(firstToken, RestJWTAuthInterceptor.JWT);

        // an expired token is renewed before the next request goes out
        String renewed = RestJWTAuthInterceptor.JWT;
        RestJWTAuthInterceptor.EXPIRE_TIME = System.currentTimeMillis() - 1000;
        AtomicReference<JSONObject> info = new AtomicReference<>();
        UserService.getUserInfo(String.valueOf(UserInfoManager.getInstance().getLoginUserId()), false, AppTestSupport.callback(info));
        await(() -> info.get() != null);
        assertEquals(200, info.get().getIntValue("code"));
        assertNotEquals(renewed, RestJWTAuthInterceptor.JWT);
        assertTrue(RestJWTAuthInterceptor.EXPIRE_TIME > System.currentTimeMillis());
    }

    @Test
    public void signOutFromTheSettingsReturnsToTheLoginScreen() {
        AppTestSupport.signIn("13800003005");
        NewSettingActivity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        clickRow(settings.getWindow().getDecorView(), "退出登录");
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals(NewLoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        await(() -> RestJWTAuthInterceptor.JWT.isEmpty());
        assertFalse(UserInfoManager.getInstance().isLogin());
    }

    @Test
    public void theServerEnvironmentChoiceIsSaved() {
        AppEnvSettingActivity env = Robolectric.buildActivity(AppEnvSettingActivity.class).setup().get();
        click(env.findViewById(R.id.env_product));
        click(env.findViewById(R.id.save_env_setting));
        assertFalse(Env.getEnvSetting(env));
        assertEquals("保存成功，重启app生效", ShadowToast.getTextOfLatestToast());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the clickable row holding the text. */
    private static boolean clickRow(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            while (!row.isClickable()) {
                row = (View) row.getParent();
            }
            return row.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickRow(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static File picture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF7A45E6);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
