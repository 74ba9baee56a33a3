/*
 * Covers the balance screen from two sides: reaching it from the home screen and reading its three
 * pages, and recharging diamonds through a test pay channel set on the server. The channel's pays
 * flag decides whether the server treats an order as paid, and opened() records each order as
 * channel:amount. The credited case also plays WeChat's reply by building WXPayEntryActivity from
 * a PayResp, with the balance screen paused meanwhile. tearDown removes the channel after each
 * test.
 */
package com.talrevo.mm.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.EditNumberActivity;
import com.talrevo.mm.activity.HomeActivity;
import com.talrevo.mm.activity.MyBalanceActivity;
import com.talrevo.mm.app.UserInfoManager;
import com.talrevo.mm.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.talrevo.mm.AppTestSupport.await;
import static com.talrevo.mm.AppTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** "我的账户" from the Me tab, and a recharge of diamonds, which stays unpaid unless the pay channel confirms it. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @After
    public void tearDown() {
        AppTestSupport.server().setPayChannel(null);
    }

    private static TextView count(MyBalanceActivity a, int page) {
        // Pages are looked up by index among the fragment manager's fragments, so this relies on
        // the three balance pages being its only fragments, in order. In these tests page 0 shows
        // diamonds, page 1 the freeBalance amount and page 2 a two-decimal amount.
        List<Fragment> pages = a.getSupportFragmentManager().getFragments();
        return pages.get(page).getView().findViewById(R.id.count_tv);
    }

    @Test
    public void myAccountShowsTheThreeBalances() {
        AppTestSupport.signIn("13800060001");
        UserInfoManager.getInstance().initInfo();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(((ViewGroup) home.findViewById(R.id.home_tabs)).getChildAt(3));
        click(AppTestSupport.tappable(home.getWindow().getDecorView(), "我的账户"));
        Intent next = shadowOf(home).getNextStartedActivity();
        // Only the started intent is checked here; the balance screen is then built from that same
        // intent.
        assertEquals(MyBalanceActivity.class.getName(), next.getComponent().getClassName());

        MyBalanceActivity a = Robolectric.buildActivity(MyBalanceActivity.class, next).setup().get();
        // Balances load asynchronously, so the test waits on page 2's "0.00" before reading the
        // other pages.
        await(() -> "0.00".contentEquals(count(a, 2).getText()));
        assertEquals("0", count(a, 0).getText().toString());
        // The freeBalance figure comes from the server rather than a fixed value, and page 1 must
        // show it unchanged.
        String gold = WalletSupport.money().getJSONObject("freeBalance").getString("balance");
        assertEquals(gold, count(a, 1).getText().toString());

        // without a security phone a withdrawal and a recharge first ask to bind one
        click(a.findViewById(R.id.tv_button_goto_withdraw));
        await(() -> "提现需要绑定密保手机".equals(ShadowToast.getTextOfLatestToast()));
        // The withdraw tap both shows the toast and starts the phone-binding screen.
        assertEquals(EditNumberActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        click(a.findViewById(R.id.charge_btn));
        // The recharge tap asks in a dialog instead, which is found by its text in the dialog's
        // decor view.
        assertNotNull(AppTestSupport.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "充值需要绑定密保手机，是否去绑定？"));
    }

    /** Picks product 2 (30 RMB, 300 diamonds) on the diamonds page, ticks the licence and pays by WeChat. */
    private static void chargeByWeChat(MyBalanceActivity a) {
        RecyclerView products = a.findViewById(R.id.recycler_view);
        // Waits for all 6 products and at least two laid-out rows, because row 1 is tapped below.
        await(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 6
                && products.getChildCount() > 1);
        // The checks come in a fixed order, licence box first and then a product, and each failed
        // tap answers with a toast at once.
        click(a.findViewById(R.id.charge_btn));
        assertEquals("请先勾选同意协议内容", ShadowToast.getTextOfLatestToast());
        click(a.findViewById(R.id.privacy_icon));
        click(a.findViewById(R.id.charge_btn));
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        click(products.getChildAt(1));
        // No channel button is tapped, so the page's default channel is used; the weixinpay:30
        // entry recorded in the unpaid test shows that default.
        click(a.findViewById(R.id.charge_btn));
    }

    @Test
    public void aRechargeMakesAnOrderThatStaysUnpaid() {
        WalletSupport.signInWithSecPhone("13800060002");
        // This channel's paid() answers false, so the server never confirms these orders.
        WalletSupport.TestPayChannel channel = new WalletSupport.TestPayChannel(false);
        AppTestSupport.server().setPayChannel(channel);
        MyBalanceActivity a = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
        chargeByWeChat(a);
        // 支付中... stays: WeChat is not here to answer
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Alipay's SDK runs and reports that nothing was paid
        click(a.findViewById(R.id.zfb_btn));
        // zfb_btn switches the channel to Alipay before the second charge.
        click(a.findViewById(R.id.charge_btn));
        await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // Two orders were opened, both for 30 RMB, one per channel in tap order.
        assertEquals(Arrays.asList("weixinpay:30", "alipay:30"), channel.opened());
        // Neither order credits chargeBalance, and page 0 still shows 0.
        assertEquals(0, WalletSupport.money().getJSONObject("balance").getIntValue("chargeBalance"));
        assertEquals("0", count(a, 0).getText().toString());
    }

    /** What WeChat sends back to the app's WXPayEntryActivity after a payment, with its check sum. */
    private static Intent weChatAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        // PayResp writes its fields, errCode included, into the bundle that becomes the intent's
        // extras.
        resp.toBundle(extras);
        String content = "weixin://pay";
        int sdkVersion = 638058496;
        // The value under _mmessage_checksum is derived from the same content, sdkVersion and
        // package given in the other extras, so these must change together.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 5);
        return intent;
    }

    @Test
    public void aRechargeConfirmedByThePayChannelIsCredited() {
        WalletSupport.signInWithSecPhone("13800060003");
        int gold = WalletSupport.money().getJSONObject("freeBalance").getIntValue("balance");
        // This channel's paid() answers true.
        WalletSupport.TestPayChannel channel = new WalletSupport.TestPayChannel(true);
        AppTestSupport.server().setPayChannel(channel);
        ActivityController<MyBalanceActivity> screen = Robolectric.buildActivity(MyBalanceActivity.class).setup();
        MyBalanceActivity a = screen.get();
        chargeByWeChat(a);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The balance screen is paused while WXPayEntryActivity runs, as it would be behind
        // another activity, and resumed once both replies are handled.
        screen.pause();
        // errCode -2 is the SDK's user-cancel code and gives the payment-cancelled toast; the 0 on
        // the next line is success.
        Robolectric.buildActivity(WXPayEntryActivity.class, weChatAnswer(-2)).setup();
        assertEquals("支付已取消", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(WXPayEntryActivity.class, weChatAnswer(0)).setup();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        screen.resume();
        // After resume, page 0 shows the 300 diamonds of product 2, and page 1 shows the earlier
        // freeBalance plus 30 (e.g. 100 becomes 130).
        await(() -> "300".contentEquals(count(a, 0).getText()));
        assertEquals(String.valueOf(gold + 30), count(a, 1).getText().toString());
    }
}
