/*
 * Robolectric tests for the account-security flows: binding a login phone, binding and changing a
 * security phone, and the real-name check in its submit and refused states. Each test drives the
 * real screens with taps and typed text. Where the app talks to the test server, the test waits
 * with await, and it reads SMS codes back through server().lastSmsCode. Some preconditions, such
 * as an already-bound security phone or a submitted check, are set up by calling the app's service
 * classes directly instead of going through the screens. The helpers at the end are shared; click
 * and toast are package-visible and are also used by the other settings tests.
 */
package com.talrevo.mm.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.BindLoginPhoneActivity;
import com.talrevo.mm.activity.EditNumberActivity;
import com.talrevo.mm.activity.NewIDCertificationActivity;
import com.talrevo.mm.activity.NewSettingActivity;
import com.talrevo.mm.activity.SecurityCenterActivity;
import com.talrevo.mm.app.UserInfoManager;
import com.talrevo.mm.bean.User;
import com.talrevo.mm.remote.AuthService;
import com.talrevo.mm.remote.RealAuthService;
import com.talrevo.mm.remote.RoomService;
import com.talrevo.mm.remote.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import static com.talrevo.mm.AppTestSupport.await;
import static com.talrevo.mm.AppTestSupport.server;
import static com.talrevo.mm.settings.SettingsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The login phone, the security phone and the real-name check. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    /** A WeChat account has no login phone: settings → 绑定登录手机, a code, and the phone is bound. */
    @Test
    public void bindALoginPhoneWithACode() {
        // The account is created through AuthService.register rather than signIn, so it has no
        // login phone. The user object from the reply's data is installed as the current user
        // before any screen is built.
        String mobile = "13800007101";
        AppTestSupport.signOut();
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        AuthService.register("", "", "鸭鸭", "", "3", "wx-7101", "", "0", "", AppTestSupport.callback(reply));
        // Service callbacks arrive asynchronously, so the test polls until the reply is filled.
        await(() -> reply.get() != null);
        UserInfoManager.getInstance().setUser(reply.get().getJSONObject("data").getObject("user", User.class));

        NewSettingActivity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        assertEquals("未绑定", desc(row(settings, "绑定登录手机")));
        row(settings, "绑定登录手机").performClick();
        Activity bind = Robolectric.buildActivity(BindLoginPhoneActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();

        // Tapping bind with no phone typed must fail locally with the no_mobile_error toast. click
        // idles the looper, so that toast is already posted when it is read.
        click(bind, R.id.bind_btn);
        assertEquals(bind.getString(R.string.no_mobile_error), toast());
        type(bind, R.id.phone_bind, mobile);
        click(bind, R.id.getcode_btn1);
        TextView codeButton = bind.findViewById(R.id.getcode_btn1);
        // Once a code is requested, the button switches to a countdown that starts with "等待(" and
        // is disabled. The test waits for that text instead of a fixed time.
        await(() -> codeButton.getText().toString().startsWith("等待("));
        assertFalse(codeButton.isEnabled());

        // wrongCode returns a code guaranteed to differ from the one the server sent, so this
        // attempt is rejected every run.
        type(bind, R.id.code_bind, wrongCode(mobile));
        click(bind, R.id.bind_btn);
        // The rejection comes from the server reply, so the test polls the latest toast instead of
        // reading it once.
        await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.code_bind, server().lastSmsCode(mobile));
        click(bind, R.id.bind_btn);
        await(bind::isFinishing);
        assertEquals("绑定成功", toast());
        // This checks the local user state first and then, below, what the server stored.
        assertEquals(mobile, UserInfoManager.getInstance().getLoginPhone());
        UserService.getMyLoginMobile(AppTestSupport.callback(reply));
        // reply still holds the register reply, so waiting for non-null would pass at once. The
        // predicate therefore waits for the new content.
        await(() -> mobile.equals(reply.get().getJSONObject("data").getString("loginMobile")));
    }

    /** Settings → 修改密保手机: bind one with a code, then change it (a code to the old, then to the new). */
    @Test
    public void bindAndChangeTheSecurityPhone() {
        AppTestSupport.signIn("13800007201");
        String first = "13800007202";
        String second = "13800007203";
        NewSettingActivity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        // The row's description is filled after the bind state loads, so it is polled.
        await(() -> "未绑定".equals(desc(row(settings, "修改密保手机"))));
        row(settings, "修改密保手机").performClick();
        EditNumberActivity bind = Robolectric.buildActivity(EditNumberActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // With no security phone, EditNumberActivity opens in bind mode, showing bindLayout.
        assertEquals(View.VISIBLE, bind.bindLayout.getVisibility());
        sendCode(bind, first, R.id.getcode_btn_for_bind);
        type(bind, R.id.code_bind, server().lastSmsCode(first));
        click(bind, R.id.commit);
        await(bind::isFinishing);
        assertEquals("绑定密保手机成功", ShadowToast.getTextOfLatestToast());

        NewSettingActivity again = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        // The settings row masks the middle four digits: "13800007202" is shown as "138****7202".
        await(() -> "138****7202".equals(desc(row(again, "修改密保手机"))));
        row(again, "修改密保手机").performClick();
        EditNumberActivity edit = Robolectric.buildActivity(EditNumberActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        // With a phone already bound, the same activity opens in edit mode and shows the current
        // number masked.
        assertEquals(View.VISIBLE, edit.editLayout.getVisibility());
        assertEquals("手机号 138****7202", edit.phoneEdit.getText().toString());
        click(edit, R.id.next_step);
        // Going on without a code must stop locally with this toast.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        click(edit, R.id.getcode_btn);
        // During a change, the first code goes to the old number, first.
        await(() -> server().lastSmsCode(first) != null);
        type(edit, R.id.code_edit, server().lastSmsCode(first));
        click(edit, R.id.next_step);
        // Verifying the old number switches the same activity to bind mode, so no new screen is
        // started here.
        await(() -> edit.bindLayout.getVisibility() == View.VISIBLE);

        sendCode(edit, second, R.id.getcode_btn_for_bind);
        type(edit, R.id.code_bind, server().lastSmsCode(second));
        click(edit, R.id.commit);
        // After a change the screen stays open, unlike after a first bind. The test therefore
        // waits on the toast, then checks that edit mode shows the new number.
        await(() -> "修改密保手机成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("手机号 138****7203", edit.phoneEdit.getText().toString());
        assertEquals(View.VISIBLE, edit.editLayout.getVisibility());
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        // This asks the server directly, by path, which security phone it now holds for the user.
        RoomService.request("user/getMySecMobile", AppTestSupport.callback(reply));
        await(() -> reply.get() != null);
        assertEquals(second, reply.get().getJSONObject("data").getString("userMobile"));

        // another account signs in on this device: it has no security phone of its own
        AppTestSupport.signIn("13800007204");
        Activity centre = Robolectric.buildActivity(SecurityCenterActivity.class).setup().get();
        assertEquals("未绑定", desc(row(centre, centre.getString(R.string.screens_sec_phone))));
        assertFalse(UserInfoManager.getInstance().isHasBindSecPhone());
    }

    /** The real-name form: three ID photos, name, ID number and a code to the security phone → pending. */
    @Test
    public void submitARealNameCheckAndSeeItPending() throws Exception {
        // The real-name form sends its verification code to the security phone, so one must be
        // bound first.
        String secMobile = bindSecurityPhone("13800007301", "13800007302");
        // With the storage permission granted, the photo pick proceeds straight to the picker
        // after the bottom-menu confirm.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        NewIDCertificationActivity check = Robolectric.buildActivity(NewIDCertificationActivity.class).setup().get();
        TextView secPhone = check.findViewById(R.id.tv_security_phone_num);
        // This screen masks more digits than settings does: "13800007302" is shown as
        // "138******7302".
        await(() -> secPhone.getText().toString().equals("密保手机：138******7302"));
        assertEquals(View.VISIBLE, check.findViewById(R.id.id_certification_area).getVisibility());
        click(check, R.id.tv_start_id_certification_button);
        // Submitting the empty form fails first on the missing front photo.
        assertEquals("请上传身份证人像面照片", toast());

        File picture = picture();
        // Each pair holds the tappable area and its label. The label's text changing is taken as
        // the sign that the picked image was processed.
        int[][] slots = {{R.id.ll_id_card_font_area, R.id.tv_upload_id_card_font},
                {R.id.ll_id_card_back_area, R.id.tv_upload_id_card_back}, {R.id.ll_id_card_hold_area, R.id.tv_upload_id_card_hold}};
        for (int[] slot : slots) {
            TextView label = check.findViewById(slot[1]);
            String before = label.getText().toString();
            click(check, slot[0]);
            // Tapping an area opens a bottom-menu dialog, and its confirm button leads to the
            // picker.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom_menu_confirm).performClick();
            await(() -> shadowOf(check).peekNextStartedActivityForResult() != null); // after the permission check
            ShadowActivity.IntentForResult pick = shadowOf(check).getNextStartedActivityForResult();
            // The same image file answers all three slots.
            shadowOf(check).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            await(() -> !label.getText().toString().equals(before));
        }
        type(check, R.id.et_my_name, "张三");
        type(check, R.id.et_my_id_num, "11010519491231002X");
        click(check, R.id.tv_phone_verify_code_button);
        await(() -> server().lastSmsCode(secMobile) != null);
        type(check, R.id.et_phone_verify_code, server().lastSmsCode(secMobile));
        click(check, R.id.tv_start_id_certification_button);

        // On success the form area is hidden and the ongoing panel shows the submitted name. The
        // panel is polled because the reply is asynchronous.
        await(() -> check.findViewById(R.id.cl_id_certification_ongoing_state_area).getVisibility() == View.VISIBLE);
        assertEquals("提交实名认证信息成功", toast());
        assertEquals(View.GONE, check.findViewById(R.id.id_certification_area).getVisibility());
        assertEquals("张三", ((TextView) check.findViewById(R.id.tv_ongoing_real_name)).getText().toString());
        // the server keeps the record (with the three photos) and has reviewed it
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        RealAuthService.getAuthInfo(AppTestSupport.callback(reply));
        await(() -> reply.get() != null);
        JSONObject record = reply.get().getJSONObject("data").getJSONObject("realAuth");
        // The stored record must carry the photo taken while holding the card, and verifyStatus is
        // asserted to be exactly 1.
        assertFalse(record.getString("idCardHand").isEmpty());
        assertEquals(1, record.getIntValue("verifyStatus"));
    }

    /** A refused check shows the refused panel, whose button brings the form back. */
    @Test
    public void aRefusedCheckCanBeSentAgain() {
        // The record is submitted through RealAuthService rather than the form, with short strings
        // as the three photo arguments. The screen is then expected to open straight into the
        // reject panel for this record.
        String secMobile = bindSecurityPhone("13800007401", "13800007402");
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        // submitAuth needs a fresh code for the security phone, so one is requested first.
        AuthService.sendNumberCode(secMobile, AppTestSupport.callback(reply));
        await(() -> reply.get() != null);
        // Clearing the reply makes the next await wait for the submit reply, not the code reply
        // still held.
        reply.set(null);
        RealAuthService.submitAuth("李四", "110105194912310021", "a", "b", "c", "", server().lastSmsCode(secMobile), AppTestSupport.callback(reply));
        await(() -> reply.get() != null);

        NewIDCertificationActivity check = Robolectric.buildActivity(NewIDCertificationActivity.class).setup().get();
        await(() -> check.findViewById(R.id.cl_id_certification_reject_state_area).getVisibility() == View.VISIBLE);
        assertEquals("李四", ((TextView) check.findViewById(R.id.tv_reject_real_name)).getText().toString());
        // The recommit button switches the panels locally, so the visibilities are checked without
        // waiting.
        click(check, R.id.tv_recommit_certification_info);
        assertEquals(View.VISIBLE, check.findViewById(R.id.id_certification_area).getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.cl_id_certification_reject_state_area).getVisibility());
    }

    // ---- helpers ----

    /** Signs the user in and binds a security phone through the app's service; returns it. */
    private static String bindSecurityPhone(String mobile, String secMobile) {
        // This signs in, asks for a code to secMobile, then verifies it with the code the server
        // recorded. A reply code of 200 is required before any test relies on the binding.
        AppTestSupport.signIn(mobile);
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        AuthService.sendNumberCode(secMobile, AppTestSupport.callback(reply));
        await(() -> reply.get() != null);
        reply.set(null);
        AuthService.verifyNumber(secMobile, server().lastSmsCode(secMobile), AppTestSupport.callback(reply));
        await(() -> reply.get() != null);
        assertEquals(200, reply.get().getIntValue("code"));
        return secMobile;
    }

    /**
     * The button id differs between screens, so it is passed in. The call returns once the server
     * has recorded a code for the number.
     */
    private static void sendCode(Activity activity, String mobile, int button) {
        type(activity, R.id.phone_bind, mobile);
        click(activity, button);
        await(() -> server().lastSmsCode(mobile) != null);
    }

    /**
     * For example, if the server sent "0000" the result is "1111"; for any other sent code it is
     * "0000".
     */
    private static String wrongCode(String mobile) {
        return "0000".equals(server().lastSmsCode(mobile)) ? "1111" : "0000";
    }

    /** A tap, and the main looper runs what it posted (as before the user's next tap). */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work the click posted to the main looper, so toasts and view changes are
        // visible to the very next assertion.
        ShadowLooper.idleMainLooper();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The latest toast, after the main looper has shown the ones posted to it. */
    static String toast() {
        // Without idling first, a toast posted by the last action might not be shown yet, and an
        // older text would be returned.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The row must contain a mine_item_desc TextView, or the cast or the call fails.
     */
    private static String desc(View row) {
        return ((TextView) row.findViewById(R.id.mine_item_desc)).getText().toString();
    }

    private static File picture() throws Exception {
        // This is the same kind of single-colour 64x64 PNG as in FeedbackTest, written as "id.png"
        // in the cache directory and rewritten on each call.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "id.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF45A0E6);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
