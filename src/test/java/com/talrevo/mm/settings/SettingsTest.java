/*
 * Robolectric tests for the settings screen and the screens its rows open: the security centre,
 * the mic-seat background switch, cache management, the protocol web page and the version check
 * with its download. Before each test the fixed MOBILE account is signed in. tearDown puts the
 * published release back to "1.0" and clears the version fields on SystemInfoManager, so the
 * update test does not leak into others. Rows are found by their visible text and climbed to the
 * nearest clickable ancestor by row(), which the sibling test classes also use. Screens are
 * chained by building each activity from the intent its predecessor started.
 */
package com.talrevo.mm.settings;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.AppUserProtocolListActivity;
import com.talrevo.mm.activity.BindBankInfoActivity;
import com.talrevo.mm.activity.BindLoginPhoneActivity;
import com.talrevo.mm.activity.CacheManagerActivity;
import com.talrevo.mm.activity.EditNumberActivity;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.activity.NewIDCertificationActivity;
import com.talrevo.mm.activity.NewSettingActivity;
import com.talrevo.mm.activity.SecurityCenterActivity;
import com.talrevo.mm.activity.WebViewActivity;
import com.talrevo.mm.app.AppURLProvider;
import com.talrevo.mm.app.SystemInfoManager;
import com.talrevo.mm.app.UserInfoManager;
import com.talrevo.mm.core.room.bean.VoiceRoomUserInfo;
import com.talrevo.mm.remote.AuthService;
import com.talrevo.mm.service.DownloadService;
import com.talrevo.mm.util.CommonPref;
import com.talrevo.mm.voiceroom.seatcomponent.RoomSeatInfo;
import com.talrevo.mm.voiceroom.seatcomponent.RoomSeatState;
import com.talrevo.mm.voiceroom.seatcomponent.RoomSeatView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static com.talrevo.mm.AppTestSupport.await;
import static com.talrevo.mm.AppTestSupport.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and its rows, the security centre, the cache, the web pages and the version check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * MOBILE is the signed-in login phone and SEC_MOBILE the security phone bound by
     * bindSecurityPhone. Their masked forms, "138****7001" and "138****7002", appear in the
     * assertions.
     */
    private static final String MOBILE = "13800007001";
    private static final String SEC_MOBILE = "13800007002";

    @Before
    public void setUp() {
        AppTestSupport.signIn(MOBILE);
    }

    @After
    public void tearDown() {
        // checkForANewVersionAndDownloadIt publishes "1.1" with a package and sets these fields.
        // Resetting them restores the server's offer of the current version and an empty local
        // update state.
        server().publishRelease("1.0", false, Arrays.asList("语音房间", "好友与关注", "礼物与排行榜"), null);
        SystemInfoManager.getInstance().newVersion = null;
        SystemInfoManager.getInstance().url = null;
    }

    /** Me tab → 设置: the phones show masked, and the security phone row opens the editor with the number. */
    @Test
    public void openSettingsFromTheMeTab() {
        // The phone is bound through the service, and initInfo then reloads the user's flags. The
        // test waits until both flags are true before the screen is opened.
        bindSecurityPhone();
        UserInfoManager.getInstance().initInfo();
        await(() -> UserInfoManager.getInstance().isHasBindLoginPhone() && UserInfoManager.getInstance().isHasBindSecPhone());

        NewSettingActivity settings = (NewSettingActivity) openFromMeTab("设置", NewSettingActivity.class);
        // row() can return null before the screen has laid out its rows, so null is checked first
        // to keep the poll from failing.
        await(() -> row(settings, "修改密保手机") != null && "138****7002".equals(desc(row(settings, "修改密保手机"))));
        assertEquals("138****7001", desc(row(settings, "绑定登录手机")));
        TextView blacklistDesc = row(settings, "黑名单").findViewById(R.id.mine_item_desc);
        // The blacklist description's text colour is checked against an exact ARGB value.
        assertEquals(0xFFC800FF, blacklistDesc.getCurrentTextColor());

        row(settings, "修改密保手机").performClick();
        Intent edit = shadowOf(settings).getNextStartedActivity();
        assertEquals(EditNumberActivity.class.getName(), edit.getComponent().getClassName());
        // The editor gets the edit flag and the full, unmasked number, not the masked text the row
        // shows.
        assertTrue(edit.getBooleanExtra(EditNumberActivity.KEY_FOR_IS_EDIT, false));
        assertEquals(SEC_MOBILE, edit.getStringExtra(EditNumberActivity.KEY_FOR_NUMBER));
        // the login phone is bound: its row leads nowhere
        row(settings, "绑定登录手机").performClick();
        // A null next-started activity means the tap on the bound login-phone row started nothing.
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
    }

    /** Me tab → 安全中心: one row for each phone, the real-name check and the bank card. */
    @Test
    public void theSecurityCentreLeadsToItsScreens() {
        // Both flags are cleared so the two phone rows show the not-bound text, whatever the
        // account holds.
        UserInfoManager.getInstance().setHasBindSecPhone(false);
        UserInfoManager.getInstance().setHasBindLoginPhone(false);
        Activity centre = openFromMeTab("安全中心", SecurityCenterActivity.class);
        int[] rows = {R.string.screens_sec_phone, R.string.screens_login_phone, R.string.screens_id_certification, R.string.screens_bank_card};
        Class<?>[] screens = {EditNumberActivity.class, BindLoginPhoneActivity.class, NewIDCertificationActivity.class, BindBankInfoActivity.class};
        // rows and screens are parallel arrays, and index i pairs a row's label with the screen it
        // must open. Only the first two, the phone rows, have their not-bound description checked.
        for (int i = 0; i < rows.length; i++) {
            View row = row(centre, centre.getString(rows[i]));
            if (i < 2) {
                assertEquals(centre.getString(R.string.screens_not_bound), desc(row));
            }
            row.performClick();
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // the intent started by its own tap.
            assertEquals(screens[i].getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The mic-seat background row flips the stored choice, which the room's seats read. */
    @Test
    public void toggleTheMicSeatBackground() {
        NewSettingActivity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        View check = settings.findViewById(R.id.iv_mic_bg_use_state);
        View row = check;
        // The tap target is the first clickable ancestor of the check icon, found the same way
        // row() finds rows.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        assertEquals(View.VISIBLE, check.getVisibility());
        row.performClick();
        assertEquals(View.GONE, check.getVisibility());
        // The choice is stored under "MIC_BACKGROUND_SHOW_STATUS" with true as the default, so
        // after one tap the stored value must read false.
        assertFalse(CommonPref.instance(settings).getBoolean("MIC_BACKGROUND_SHOW_STATUS", true));
        // seatBackground builds a fresh seat on each call, so it reflects the stored choice at
        // that moment.
        assertEquals(View.GONE, seatBackground(settings).getVisibility());

        row.performClick();
        assertEquals(View.VISIBLE, check.getVisibility());
        assertEquals(View.VISIBLE, seatBackground(settings).getVisibility());
    }

    /** 缓存管理 shows the sizes of the general and the music cache; a tap on a row clears it. */
    @Test
    public void measureAndClearTheCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // External storage is marked mounted so the external files and cache directories are
        // available to the test and the screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File download = new File(app.getExternalFilesDir("Download"), "a.bin");
        File cache = new File(app.getExternalCacheDir(), "b.bin");
        File music = new File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "vactor/song.mp3");
        music.getParentFile().mkdirs();
        Files.write(download.toPath(), new byte[1024]);
        Files.write(cache.toPath(), new byte[1024]);
        // The general cache is 1024 bytes in Download plus 1024 in the external cache, 2048 in
        // all. The music cache is 1536 bytes under the music directory.
        Files.write(music.toPath(), new byte[1536]);

        NewSettingActivity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        row(settings, "缓存管理").performClick();
        Activity cacheScreen = Robolectric.buildActivity(CacheManagerActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // 2048 bytes is shown as "2KB" and 1536 bytes as "1.50KB".
        assertEquals("2KB", desc(row(cacheScreen, "清除缓存")));
        assertEquals("1.50KB", desc(row(cacheScreen, "清除音乐缓存")));

        row(cacheScreen, "清除缓存").performClick();
        // Clearing the general cache removes both of its files but leaves the music file, and the
        // row's description becomes empty.
        assertFalse(download.exists() || cache.exists());
        assertTrue(music.exists());
        assertEquals("", desc(row(cacheScreen, "清除缓存")));
        assertEquals(app.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast());
        row(cacheScreen, "清除音乐缓存").performClick();
        assertFalse(music.exists());
    }

    /** 协议条款 → the user licence opens in the web screen, from the page the server serves. */
    @Test
    public void openAProtocolPage() throws Exception {
        NewSettingActivity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        row(settings, "协议条款").performClick();
        Activity list = Robolectric.buildActivity(AppUserProtocolListActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        list.findViewById(R.id.ll_yhxy_area).performClick();
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The web screen must load exactly the URL AppURLProvider gives. The same URL is then
        // fetched directly to check that the server returns an HTML page.
        String url = AppURLProvider.INSTANCE.getUserLicenseUrl();
        assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.wv_web_view_content)).getLastLoadedUrl());
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<html"));
        }
    }

    /** 检查更新: "already newest" while the server offers this version; a newer one is offered and downloaded. */
    @Test
    public void checkForANewVersionAndDownloadIt() throws Exception {
        NewSettingActivity settings = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        row(settings, settings.getString(R.string.check_update)).performClick();
        // While the server offers the running version, the check ends in a toast. The test waits
        // for a toast to appear before reading its text.
        await(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(settings.getString(R.string.already_new_version), ShadowToast.getTextOfLatestToast());

        byte[] apk = "a new package".getBytes("UTF-8");
        // From here the server offers "1.1" with apk as the package bytes, which are compared with
        // the downloaded file at the end.
        server().publishRelease("1.1", false, Arrays.asList("更好的房间"), apk);
        row(settings, settings.getString(R.string.check_update)).performClick();
        // The offer arrives as an AlertDialog after the reply, so the test waits until it is the
        // latest dialog and is showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1.1", SystemInfoManager.getInstance().newVersion);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !dialog.isShowing());

        // Accepting the dialog starts DownloadService. Its intent is kept and used later both to
        // compare the "url" extra and to run the service.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        // from now on the settings row itself names the new version and downloads it
        NewSettingActivity later = Robolectric.buildActivity(NewSettingActivity.class).setup().get();
        View update = row(later, later.getString(R.string.check_update));
        // A new settings screen built after the check shows the new version in the row's
        // description, here the new_version string followed by " : 1.1".
        assertEquals(later.getString(R.string.new_version) + " : 1.1", desc(update));
        update.performClick();
        // A tap on the row starts the download service again with the same "url" extra as the
        // dialog's start.
        assertEquals(start.getStringExtra("url"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra("url"));

        AppTestSupport.bindDownloaderService();
        // the device's storage has room for the package (the downloader checks before it writes)
        org.robolectric.shadows.ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 1 << 20, 1 << 18, 1 << 18);
        // The service is run directly from the captured intent, since Robolectric does not start
        // services by itself.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // The expected file sits in the Downloads directory, with the version in its name.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "talrevo-mm-1.1.apk");
        // the downloader hands its news to the main looper with a short delay: let the clock run too
        await(() -> {
            // Each poll also advances the main looper's clock by 20 ms, so delayed posts become
            // due.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // When the download completes, an install activity is started: ACTION_VIEW with the
        // Android package MIME type.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    // ---- helpers ----

    private static void bindSecurityPhone() {
        // This performs the same service-level bind as SecurityTest.bindSecurityPhone, but with
        // SEC_MOBILE and no check on the reply code.
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        AuthService.sendNumberCode(SEC_MOBILE, AppTestSupport.callback(reply));
        await(() -> reply.get() != null);
        reply.set(null);
        AuthService.verifyNumber(SEC_MOBILE, server().lastSmsCode(SEC_MOBILE), AppTestSupport.callback(reply));
        await(() -> reply.get() != null);
    }

    /** Opens the home screen, its Me tab, taps the row and starts the screen it leads to. */
    private static Activity openFromMeTab(String text, Class<? extends Activity> screen) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.home_tabs)).getChildAt(3).performClick();
        row(home, text).performClick();
        // The started intent is checked against the expected screen before that screen is built
        // from it.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** A seat with a mic background, as the room shows it under the stored choice. */
    private static View seatBackground(Activity activity) {
        RoomSeatView seat = new RoomSeatView(activity);
        // A seat in the taken state, with a user whose mic background URL points at the test
        // server's port, makes the background view apply the stored choice.
        seat.updateRoomSeatInfo(0, new RoomSeatInfo(RoomSeatState.SEAT_STATE_TAKE,
                new VoiceRoomUserInfo(1, "a", "", 1, 0, "http://127.0.0.1:" + server().port() + "/static/img/bg.png")));
        return seat.findViewById(R.id.iv_seat_mic_background);
    }

    /** The clickable row holding the text, or null. */
    static View row(Activity activity, String text) {
        // withText finds a view showing the text, and the loop climbs to its first clickable
        // ancestor. null is returned when no view shows the text.
        View row = AppTestSupport.withText(activity.getWindow().getDecorView(), text);
        while (row != null && !row.isClickable()) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static String desc(View row) {
        // The row must contain a mine_item_desc TextView, or this call fails.
        return ((TextView) row.findViewById(R.id.mine_item_desc)).getText().toString();
    }
}
