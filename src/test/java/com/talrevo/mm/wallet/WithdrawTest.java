/*
 * Treats the withdraw button on the balance screen as a gate that sends the user first to
 * real-name certification, then to bank-card binding and finally to the withdraw screen. The
 * second test then withdraws and checks the history. Each user first gets commission through
 * WalletSupport, and each screen is built from the intent the previous one started. tapWithdraw
 * drains earlier started intents so that it returns the one its own tap produced. pick runs the
 * province/city chooser and hands its result back to the bank screen. Client-side checks answer
 * with an immediate toast; server-side ones are awaited.
 */
package com.talrevo.mm.wallet;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.BindBankInfoActivity;
import com.talrevo.mm.activity.ChooseProvinceCityActivity;
import com.talrevo.mm.activity.MyBalanceActivity;
import com.talrevo.mm.activity.NewIDCertificationActivity;
import com.talrevo.mm.activity.WithDrawActivity;
import com.talrevo.mm.activity.WithDrawHistoryActivity;
import com.talrevo.mm.remote.AuthService;
import com.talrevo.mm.remote.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.talrevo.mm.AppTestSupport.text;
import static com.talrevo.mm.AppTestSupport.await;
import static com.talrevo.mm.AppTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The red-diamond page's "提现": its checks, binding a bank card, withdrawing and the history. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    /** Taps "提现" on the balance screen's red-diamond page; returns the screen it opens. */
    private static Intent tapWithdraw(MyBalanceActivity a) {
        // getNextStartedActivity removes one intent per call, so the empty loop discards every
        // intent queued by earlier taps.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // screens opened before
        }
        click(a.findViewById(R.id.tv_button_goto_withdraw));
        // peek leaves the intent queued so that the next line can take it.
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens the province or city picker from the bank screen, picks the given row and hands the pick back. */
    private static void pick(BindBankInfoActivity bind, int area, int row) {
        click(bind.findViewById(area));
        // The bank screen starts the chooser for a result, and the recorded intent is used to
        // build the chooser.
        Intent open = shadowOf(bind).getNextStartedActivityForResult().intent;
        ChooseProvinceCityActivity chooser = Robolectric.buildActivity(ChooseProvinceCityActivity.class, open).setup().get();
        RecyclerView list = chooser.findViewById(R.id.province_city_list);
        await(() -> list.getChildCount() > row);
        click(list.getChildAt(row));
        // Picking a row sets a result and finishes the chooser.
        assertTrue(chooser.isFinishing());
        // Delivers the chooser's result code and data to the bank screen as the reply to that same
        // intent.
        shadowOf(bind).receiveResult(open, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void theWithdrawGateAsksForARealNameThenABankCardWhichIsBound() {
        WalletSupport.signInWithCommission("13800060011", "13800060012");
        MyBalanceActivity a = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
        // With no real name, the first tap leads to ID certification.
        assertEquals(NewIDCertificationActivity.class.getName(), tapWithdraw(a).getComponent().getClassName());
        assertEquals("提现前需要实名认证", ShadowToast.getTextOfLatestToast());
        WalletSupport.realName("13800060011", "张三");
        // After real-name certification the gate moves on to the bank card; next holds the screen
        // it opened.
        Intent next = tapWithdraw(a);
        assertEquals("请先绑定银行卡", ShadowToast.getTextOfLatestToast());

        ActivityController<BindBankInfoActivity> screen = Robolectric.buildActivity(BindBankInfoActivity.class, next).setup();
        try {
            bindACard(screen.get());
        } finally {
            screen.destroy(); // as Android does once it finishes; stops the code button's countdown
        }
        // Once a card is bound, the same tap opens the withdraw screen.
        assertEquals(WithDrawActivity.class.getName(), tapWithdraw(a).getComponent().getClassName());
    }

    private static void bindACard(BindBankInfoActivity bind) {
        // The security phone is shown masked: 13800060011 keeps its first three and last four
        // digits, as 138******0011.
        await(() -> text(bind, R.id.tv_security_phone_num).equals("密保手机：138******0011"));
        click(bind.findViewById(R.id.tv_button_commit_bank_info));
        // With every field empty, the holder name is the first check to fail.
        assertEquals("开户人姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_bank_userName, "张三");
        type(bind, R.id.et_bank_account, "6222020200112233445");
        type(bind, R.id.et_bank_name, "工商银行");
        // Province row 1 followed by city row 0 gives the city text checked two lines below.
        pick(bind, R.id.bank_open_province_area, 1);
        pick(bind, R.id.bank_open_city_area, 0);
        assertEquals("天津市", text(bind, R.id.et_bank_open_city));
        pick(bind, R.id.bank_open_province_area, 0); // another province: the city of 天津 is cleared
        assertEquals("", text(bind, R.id.et_bank_open_city));
        pick(bind, R.id.bank_open_city_area, 0);
        // Province row 0 shows as 北京, and its city row 0 is picked again after the clear.
        assertEquals("北京", text(bind, R.id.et_bank_open_province));
        type(bind, R.id.et_bank_open_subbranch, "北京分行");
        click(bind.findViewById(R.id.tv_agreement_selected));
        // This code was typed before any was requested, so the server refuses it and the bind
        // fails.
        type(bind, R.id.et_phone_verify_code, "0000");
        click(bind.findViewById(R.id.tv_button_commit_bank_info));
        await(() -> "绑定银行卡失败".equals(ShadowToast.getTextOfLatestToast()));

        // Requesting a code makes the server record one, which is then typed in.
        click(bind.findViewById(R.id.tv_phone_verify_code_button));
        await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(bind, R.id.et_phone_verify_code, AppTestSupport.server().lastSmsCode("13800060011"));
        click(bind.findViewById(R.id.tv_button_commit_bank_info));
        // On success the bank screen finishes itself, and the success toast follows.
        await(bind::isFinishing);
        assertEquals("绑定银行卡成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWithdrawalIsRefusedBeyondTheCommissionAndShowsInTheHistory() {
        String mobile = "13800060013";
        WalletSupport.signInWithCommission(mobile, "13800060014");
        WalletSupport.realName(mobile, "李四");
        // The card is bound through the service with a fresh SMS code, so this test goes straight
        // to the withdraw screen.
        AppTestSupport.call(cb -> AuthService.sendNumberCode(mobile, cb));
        String code = AppTestSupport.server().lastSmsCode(mobile);
        assertEquals(200, AppTestSupport.call(cb -> UserService.saveMyBankInfo("6222020200112233445", "李四", "工商银行",
                "北京分行", "北京", "北京", code, cb)).getIntValue("code"));
        MyBalanceActivity a = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
        WithDrawActivity w = Robolectric.buildActivity(WithDrawActivity.class, tapWithdraw(a)).setup().get();
        // The card 6222020200112233445 shows only its last three digits, and the full commission
        // of 65.70 is available.
        await(() -> text(w, R.id.tv_remain_money_value).equals("可提现金额：65.70RMB")
                && text(w, R.id.tv_bank_account_num).equals("**** **** **** 445"));

        type(w, R.id.et_phone_verify_code, "0000");
        // A lone point is rejected as an invalid amount before anything is sent.
        type(w, R.id.et_withdraw_value, ".");
        click(w.findViewById(R.id.tv_button_commit_withdraw_request));
        assertEquals("请输入有效金额", ShadowToast.getTextOfLatestToast());
        // 65.71 is 0.01 above the 65.70 available and is refused locally.
        type(w, R.id.et_withdraw_value, "65.71");
        click(w.findViewById(R.id.tv_button_commit_withdraw_request));
        assertEquals("超过最大提现金额", ShadowToast.getTextOfLatestToast());
        click(w.findViewById(R.id.tv_button_withdraw_all));
        // Withdraw-all fills in whole RMB only: 65 of the 65.70.
        assertEquals("65", text(w, R.id.et_withdraw_value));
        click(w.findViewById(R.id.tv_button_commit_withdraw_request));
        // With a valid amount, the wrong code "0000" reaches the server, so this toast is awaited.
        await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));

        click(w.findViewById(R.id.tv_phone_verify_code_button));
        await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(w, R.id.et_phone_verify_code, AppTestSupport.server().lastSmsCode(mobile));
        click(w.findViewById(R.id.tv_button_withdraw_all));
        click(w.findViewById(R.id.tv_button_commit_withdraw_request));
        await(() -> "提现成功".equals(ShadowToast.getTextOfLatestToast()));
        // 65.70 minus the 65 withdrawn leaves 0.70 available.
        await(() -> text(w, R.id.tv_remain_money_value).equals("可提现金额：0.70RMB"));

        click(w.findViewById(R.id.tv_button_withdraw_history));
        Intent history = shadowOf(w).getNextStartedActivity();
        WithDrawHistoryActivity h = Robolectric.buildActivity(WithDrawHistoryActivity.class, history).setup().get();
        RecyclerView list = h.findViewById(R.id.recycler_view);
        await(() -> list.getChildCount() > 0);
        // The history row shows the 65 withdrawn.
        assertEquals("金额：65", text(h, R.id.tv_withdraw_value));
        // the footer asked for page 2, which is empty
        await(() -> h.findViewById(R.id.load_more).getVisibility() == android.view.View.VISIBLE);
    }
}
