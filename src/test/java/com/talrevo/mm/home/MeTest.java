/*
 * Checks the me tab. It renames the signed-in user through the user service, signs in again to
 * read the uid, then opens the home screen and clicks the fourth tab. The name and intro shown
 * must match the rename. Tapping the root's first child must open the profile for that uid. Each
 * of the five rows in the root's third child must open the listed screens in order, and each of
 * those screens must resolve through the package manager.
 */
package com.talrevo.mm.home;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.AppShareActivity;
import com.talrevo.mm.activity.GiftInfoActivity;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.activity.MyBalanceActivity;
import com.talrevo.mm.activity.NewProfileActivity;
import com.talrevo.mm.activity.NewSettingActivity;
import com.talrevo.mm.activity.SecurityCenterActivity;
import com.talrevo.mm.fragment.MeFragment;
import com.talrevo.mm.remote.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab: the signed-in user, and a row for each of the user's screens. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    @Test
    public void theMeTabShowsTheUserAndEachRowOpensItsScreen() {
        AppTestSupport.server();
        AppTestSupport.signIn("13800004501");
        Map<String, String> info = new HashMap<>();
        info.put("nick", "我是4");
        info.put("intro", "简介4");
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        UserService.batchUpdateUserInfo(info, AppTestSupport.callback(reply));
        // The rename must finish before the home screen opens; otherwise the tab could bind the
        // old nick.
        AppTestSupport.await(() -> reply.get() != null);
        // Signing in again with the same number returns the user record. Its uid is the value the
        // profile intent must carry.
        long uid = AppTestSupport.signIn("13800004501").getJSONObject("user").getLongValue("uid");

        HomeActivity home = HomeTabs.open(0);
        ((ViewGroup) home.findViewById(R.id.home_tabs)).getChildAt(3).performClick();
        // The tab click only queues the switch. Idling the looper lets the fragment show and bind
        // before its views are read.
        HomeTabs.await(() -> true);
        ViewGroup me = (ViewGroup) HomeTabs.fragment(home.getSupportFragmentManager(), MeFragment.class).getView()
                .findViewById(R.id.mine_root);
        assertEquals("我是4", ((TextView) me.findViewById(R.id.mine_name)).getText().toString());
        assertEquals("简介4", ((TextView) me.findViewById(R.id.mine_intro)).getText().toString());

        me.getChildAt(0).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(NewProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(uid, profile.getLongExtra("uid_key", 0));

        Class<?>[] screens = {GiftInfoActivity.class, MyBalanceActivity.class, SecurityCenterActivity.class,
                NewSettingActivity.class, AppShareActivity.class};
        ViewGroup rows = (ViewGroup) me.getChildAt(2);
        // The count is checked before any click, so a row added to or removed from the layout
        // fails here rather than as a mismatched screen.
        assertEquals(screens.length, rows.getChildCount());
        PackageManager pm = home.getPackageManager();
        for (int i = 0; i < screens.length; i++) {
            rows.getChildAt(i).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // resolveActivityInfo is non-null only when the started screen is declared in the
            // manifest. An intent to an undeclared activity therefore fails the test.
            assertNotNull(next.resolveActivityInfo(pm, 0));
        }
    }
}
