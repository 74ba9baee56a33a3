/*
 * Robolectric tests for blocking, unblocking and reporting a user, driven through the profile
 * menu, Settings and the blacklist page. Before each test setUp calls AppTestSupport.server(), and
 * tearDown closes the screens with Ui.closeAll. The tests switch between two accounts with
 * Ui.signIn during a test, so that each side of a block can be checked. menuItem is the shared way
 * into the profile's top-right menu.
 */
package com.talrevo.mm.profile;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.BlacklistActivity;
import com.talrevo.mm.activity.NewProfileActivity;
import com.talrevo.mm.activity.NewSettingActivity;
import com.talrevo.mm.activity.ReportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.talrevo.mm.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Blocking and unblocking a user (profile menu, Settings → blacklist) and reporting a user. */
@RunWith(RobolectricTestRunner.class)
public class BlacklistReportTest {

    /**
     * Mobile numbers of the two accounts; ME does the blocking and the reporting.
     */
    private static final String ME = "13800005021";
    private static final String OTHER = "13800005022";

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @After
    public void tearDown() {
        Ui.closeAll();
    }

    /**
     * Each call opens the menu dialog again and looks the button up in the newest dialog, so its
     * label shows the current block state.
     */
    private static Button menuItem(NewProfileActivity profile, int id) {
        profile.findViewById(R.id.right_iv).performClick();
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void blockAndUnblockAUser() {
        JSONObject other = AppTestSupport.signIn(OTHER).getJSONObject("user");
        long uid = other.getLongValue("uid");
        long me = Ui.signIn(ME);
        // ME follows first, so the test can check that blocking ends the follow.
        Ui.request("follow/follow?toUid=" + uid);
        NewProfileActivity profile = ProfileTest.open(uid);
        assertTrue(profile.isFollow());

        // The same button serves both blocking and unblocking; only its label changes.
        Button block = menuItem(profile, R.id.breakLi);
        assertEquals("加入黑名单", block.getText().toString());
        block.performClick();
        Ui.awaitToast("拉黑成功");
        await(profile::isBlackLi);
        assertFalse(profile.isFollow()); // blocking ends the follow
        assertEquals("移除黑名单", menuItem(profile, R.id.breakLi).getText().toString());

        // the blocked user cannot follow me: the server refuses, the button stays
        Ui.signIn(OTHER);
        ViewGroup ctrl = ProfileTest.open(me).findViewById(R.id.ctrl_layout);
        // The third child of ctrl_layout is the follow button; its label stays 加关注 when the server
        // refuses.
        ctrl.getChildAt(2).performClick();
        Ui.awaitToast("服务器繁忙，稍候再试！");
        assertEquals("加关注", Ui.label(ctrl.getChildAt(2)));
        Ui.signIn(ME);

        NewSettingActivity settings = Ui.start(NewSettingActivity.class, new Intent());
        Ui.click(settings.getWindow().getDecorView(), "黑名单");
        // Clicking 黑名单 in Settings starts the blacklist page; the test opens it from the intent
        // that Settings started.
        BlacklistActivity blacklist = Ui.start(BlacklistActivity.class, shadowOf(settings).getNextStartedActivity());
        RecyclerView rows = blacklist.findViewById(R.id.room_list);
        await(() -> Ui.count(rows) == 1);
        assertEquals(other.getString("nick"), AppTestSupport.text(Ui.row(rows, 0), R.id.tv_show_name));
        assertEquals(other.getString("userNum"), AppTestSupport.text(Ui.row(rows, 0), R.id.id_tv));

        // my login has ended on the server: it refuses, and the user stays on the list
        Ui.request("logout");
        // The request fails while ME is logged out, and the row stays.
        Ui.row(rows, 0).findViewById(R.id.black_cancel).performClick();
        Ui.awaitToast("移除黑名单失败");
        assertEquals(1, Ui.count(rows));
        // ME signs in again before the retry.
        Ui.signIn(ME);

        Ui.row(rows, 0).findViewById(R.id.black_cancel).performClick();
        Ui.awaitToast("移除黑名单成功");
        assertEquals(0, Ui.count(rows));
        // The error layout shows once the list is empty.
        assertEquals(View.VISIBLE, blacklist.findViewById(R.id.error_layout).getVisibility());
        assertFalse(ProfileTest.open(uid).isBlackLi());
    }

    @Test
    public void reportAUser() {
        long uid = Ui.signIn(OTHER);
        Ui.signIn(ME);
        NewProfileActivity profile = ProfileTest.open(uid);
        menuItem(profile, R.id.report_btn).performClick();
        ReportActivity report = Ui.start(ReportActivity.class, shadowOf(profile).getNextStartedActivity());

        // Submitting without a reason shows a toast and leaves the page open.
        report.findViewById(R.id.btn_report_submit).performClick();
        Ui.awaitToast(report.getString(R.string.screens_report_choose_reason));
        assertFalse(report.isFinishing());

        RadioGroup reasons = report.findViewById(R.id.rg_report_reasons);
        // Picks the second reason; after that, submit succeeds and finishes the page.
        reasons.getChildAt(1).performClick();
        report.findViewById(R.id.btn_report_submit).performClick();
        Ui.awaitToast(report.getString(R.string.screens_report_success));
        assertTrue(report.isFinishing());
    }
}
