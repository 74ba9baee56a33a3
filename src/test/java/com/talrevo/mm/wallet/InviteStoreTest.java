/*
 * Checks the invitation flow across three screens. Invitees sign up naming the inviter's user
 * number, and the inviter's share screen lists them. Its store turns invitation points into a
 * mount that the rewards list and the profile screen can switch on and off. AppTestSupport.signIn
 * changes the signed-in account, so after each acceptInvitation the inviter signs in again before
 * the app is used. The first store purchase fails on points and succeeds only after a third
 * invitation.
 */
package com.talrevo.mm.wallet;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.AppShareActivity;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.activity.NewProfileActivity;
import com.talrevo.mm.remote.AppShareService;
import com.talrevo.mm.widgt.CommonOkCancelDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.talrevo.mm.AppTestSupport.await;
import static com.talrevo.mm.AppTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** "邀请好友赢大奖~": my invitations, the store that takes invitation points, my rewards and putting one in use. */
@RunWith(RobolectricTestRunner.class)
public class InviteStoreTest {

    private static final String INVITER = "13800060031";

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    /** {@code mobile} signs up and names the inviter by user number, as the invitation link asks. */
    private static void acceptInvitation(String mobile, String inviterUserNum) {
        AppTestSupport.signIn(mobile);
        // call hands the service a callback and returns the response as JSON; a code of 200 means
        // the invitation was accepted for the signed-in invitee.
        assertEquals(200, AppTestSupport.call(cb -> AppShareService.setPrivilegeUse(inviterUserNum, cb)).getIntValue("code"));
    }

    private static TextView row(RecyclerView list, int position, int id) {
        // getChildAt counts laid-out children, so position matches the adapter position only while
        // the list is scrolled to its top.
        return list.getChildAt(position).findViewById(id);
    }

    /** Taps the store row's exchange button and confirms. */
    private static void exchange(AppShareActivity share, RecyclerView store, int position) {
        click(row(store, position, R.id.tv_store_product_exchange_button));
        // reduce((a, b) -> b) keeps the last CommonOkCancelDialog among the fragments, so this
        // tap's dialog is chosen even if an older one is still registered; get() throws if none
        // was shown.
        Fragment confirm = share.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommonOkCancelDialog).reduce((a, b) -> b).get();
        click(confirm.getView().findViewById(R.id.tv_ok_cancel_ok_button));
    }

    @Test
    public void invitationsBuyAStoreItemWhichIsPutInUse() {
        JSONObject me = AppTestSupport.signIn(INVITER).getJSONObject("user");
        // userNum is what invitees name; uid from the same user object opens the profile later.
        String userNum = me.getString("userNum");
        acceptInvitation("13800060032", userNum);
        acceptInvitation("13800060033", userNum);
        // Back to the inviter, since the second acceptInvitation left the invitee signed in.
        AppTestSupport.signIn(INVITER);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tab 3 of the home tabs holds the invitation entry, which the next line finds by its
        // text.
        click(((ViewGroup) home.findViewById(R.id.home_tabs)).getChildAt(3));
        click(AppTestSupport.tappable(home.getWindow().getDecorView(), "邀请好友赢大奖~"));
        AppShareActivity share = Robolectric.buildActivity(AppShareActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView invitations = share.findViewById(R.id.rv_app_share_invitations);
        // One row per accepted invitation, and at least one row shows "剩余30天" (30 days left).
        await(() -> invitations.getChildCount() == 2);
        assertNotNull(AppTestSupport.withText(invitations, "剩余30天"));
        // the invitation link goes out through the share SDK, which is not available here
        click(share.findViewById(R.id.tv_app_share_invite_button));
        Fragment shareDialog = share.getSupportFragmentManager().findFragmentByTag("BasicControlDialog");
        click(shareDialog.getView().findViewById(R.id.ll_share_to_wechat));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        click(share.findViewById(R.id.tv_page_select_store));
        // Switching to the store page makes the store fragment's container visible.
        assertEquals(View.VISIBLE, share.findViewById(R.id.fl_store_fragment_container).getVisibility());
        RecyclerView store = share.findViewById(R.id.rv_app_store_products);
        RecyclerView rewards = share.findViewById(R.id.rv_app_store_my_rewards);
        // Waits for all 8 products in the adapter and at least one laid-out row, since row 0 is
        // read and tapped next.
        await(() -> store.getAdapter().getItemCount() == 8 && store.getChildCount() > 0);
        assertEquals("小黄鸭座驾", row(store, 0, R.id.tv_store_product_name).getText().toString());
        // The inviter owns no reward before the first exchange.
        assertEquals(0, rewards.getChildCount());
        // the mount costs 3 points, two invitations bring 2
        exchange(share, store, 0);
        // The server refuses the mount, and the app answers with the not-enough-invitation-points
        // toast.
        await(() -> "邀请积分不足，快去邀请好友吧".equals(ShadowToast.getTextOfLatestToast()));

        acceptInvitation("13800060034", userNum);
        AppTestSupport.signIn(INVITER);
        // Same share screen and row as before; a third invitation now covers the 3 points.
        exchange(share, store, 0);
        // The bought mount appears as the only row of my rewards.
        await(() -> rewards.getChildCount() == 1);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        TextView use = row(rewards, 0, R.id.tv_my_reward_set_or_cancel_button);
        assertEquals("使用", use.getText().toString());
        click(use);
        // After the use tap the button reads cancel ("取消"); contentEquals is used because getText
        // returns a CharSequence.
        await(() -> "取消".contentEquals(row(rewards, 0, R.id.tv_my_reward_set_or_cancel_button).getText()));

        // my profile shows the mount in use, and takes it off
        NewProfileActivity profile = Robolectric.buildActivity(NewProfileActivity.class,
                new Intent().putExtra(NewProfileActivity.UID_KEY, me.getLongValue("uid"))).setup().get();
        RecyclerView mounts = profile.findViewById(R.id.user_mounts_list);
        await(() -> mounts.getChildCount() == 1);
        // The profile's labels are spaced ("取 消", "使 用"), unlike the rewards list. The button
        // starts on cancel because the mount is in use.
        assertEquals("取 消", row(mounts, 0, R.id.tv_mount_set_or_cancel_button).getText().toString());
        click(row(mounts, 0, R.id.tv_mount_set_or_cancel_button));
        // Tapping it takes the mount off, and the label turns back to use.
        await(() -> "使 用".contentEquals(row(mounts, 0, R.id.tv_mount_set_or_cancel_button).getText()));
    }
}
