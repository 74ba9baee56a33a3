/*
 * Drives the commission-exchange screen under Robolectric. The user reaches it from the balance
 * screen, picks a product, taps commit, and fills the SMS-code dialog with either the code the
 * test server recorded or a wrong one. One test checks, in order, an unaffordable product, a wrong
 * code and then a right code. It reads each outcome from toasts, the on-screen available value and
 * the server's balance. The exchange helper must run after a product row is clicked, since it only
 * taps commit and answers the dialog.
 */
package com.talrevo.mm.wallet;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.R;
import com.talrevo.mm.activity.CharmValueExchangeActivity;
import com.talrevo.mm.activity.MyBalanceActivity;
import com.talrevo.mm.component.CommonSmsCodeInputDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.talrevo.mm.AppTestSupport.await;
import static com.talrevo.mm.AppTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The red-diamond page's "兑换": commission into diamonds, confirmed by an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {

    private static final String MOBILE = "13800060021";

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    /** Taps "兑换" and types into the code dialog the code the SMS brought, or another. */
    private static void exchange(CharmValueExchangeActivity e, boolean rightCode) {
        click(e.findViewById(R.id.tv_charm_value_exchange_commit));
        // The code dialog is found by its fragment tag. It is added asynchronously after the
        // commit tap, so the test polls until the tag resolves before the next line reads the
        // fragment.
        await(() -> e.getSupportFragmentManager().findFragmentByTag(CommonSmsCodeInputDialog.TAG) != null);
        Fragment dialog = e.getSupportFragmentManager().findFragmentByTag(CommonSmsCodeInputDialog.TAG);
        // Taken from the last SMS the test server recorded for MOBILE, so the commit tap must be
        // what sent it; each call to exchange reads it afresh after its own tap.
        String sent = AppTestSupport.server().lastSmsCode(MOBILE);
        // A wrong code is made by moving every digit up by one modulo 10, e.g. "4709" becomes
        // "5810". Each position then differs from the sent code and the length stays the same;
        // this assumes the code is all digits.
        String digits = rightCode ? sent : sent.chars().map(c -> '0' + (c - '0' + 1) % 10)
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
        // The dialog holds one EditText per digit and digit i goes into box i, so the code must be
        // at least as long as the number of boxes or substring throws.
        ViewGroup boxes = dialog.getView().findViewById(R.id.verify_code_input);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((EditText) boxes.getChildAt(i)).setText(digits.substring(i, i + 1));
        }
    }

    private static String available(CharmValueExchangeActivity e) {
        return ((TextView) e.findViewById(R.id.tv_current_available_value)).getText().toString();
    }

    @Test
    public void commissionIsExchangedForDiamondsWithTheSmsCode() {
        WalletSupport.signInWithCommission(MOBILE, "13800060022");
        MyBalanceActivity a = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
        click(a.findViewById(R.id.tv_button_goto_excharge));
        CharmValueExchangeActivity e = Robolectric.buildActivity(CharmValueExchangeActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        RecyclerView products = e.findViewById(R.id.charm_value_exchange_product_list);
        // Waits for the available value and for at least three laid-out product rows, since
        // getChildAt(2) is tapped next and both load asynchronously.
        await(() -> "650".equals(available(e)) && products.getChildCount() > 2);

        // product 3 costs 98 RMB of the 65.70
        click(products.getChildAt(2));
        exchange(e, true);
        // The right code was typed, yet the expected toast is the insufficient red-diamond
        // balance, not a code error.
        await(() -> "红钻余额不足".equals(ShadowToast.getTextOfLatestToast()));

        click(products.getChildAt(0));
        // Same flow on the first product with a wrong code; the expected toast says the code is
        // wrong or expired.
        exchange(e, false);
        await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // Commit is tapped again, so a new dialog opens and the right code is read from the
        // server's latest SMS.
        exchange(e, true);
        // The available value drops by 60, from 650 to 590.
        await(() -> "590".equals(available(e)));
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        // The newly made earner now has a freeBalance of 60 on the server, matching the 60 taken
        // off the displayed value.
        assertEquals(60, WalletSupport.money().getJSONObject("balance").getIntValue("freeBalance"));
    }
}
