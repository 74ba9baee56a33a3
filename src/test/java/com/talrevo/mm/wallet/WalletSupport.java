package com.talrevo.mm.wallet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.app.UserInfoManager;
import com.talrevo.mm.remote.AuthService;
import com.talrevo.mm.remote.GiftService;
import com.talrevo.mm.remote.OrderService;
import com.talrevo.mm.remote.RealAuthService;
import com.talrevo.mm.remote.RestRequestCallback;
import com.talrevo.mm.remote.UserService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubserver.PayChannel;

import static org.junit.Assert.assertEquals;

/** Shared by the wallet tests: requests through the app's services, a security phone, a pay channel. */
final class WalletSupport {

    private WalletSupport() {
    }

    /** Sends one request through an app service and waits for its reply. */
    static JSONObject call(Consumer<RestRequestCallback> request) {
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        request.accept(AppTestSupport.callback(reply));
        AppTestSupport.await(() -> reply.get() != null);
        return reply.get();
    }

    /** Signs {@code mobile} in, binds it as the security phone and runs the app's post-sign-in set-up. */
    static JSONObject signInWithSecPhone(String mobile) {
        JSONObject data = AppTestSupport.signIn(mobile);
        call(cb -> AuthService.sendNumberCode(mobile, cb));
        String code = AppTestSupport.server().lastSmsCode(mobile);
        assertEquals(200, call(cb -> AuthService.verifyNumber(mobile, code, cb)).getIntValue("code"));
        UserInfoManager.getInstance().initInfo();
        AppTestSupport.await(() -> UserInfoManager.getInstance().isHasBindSecPhone());
        return data;
    }

    /** user/myMoney's data: balance.chargeBalance, freeBalance.balance, commissionBalance... */
    static JSONObject money() {
        return call(UserService::myMoney).getJSONObject("data");
    }

    /** Buys a product through the app's order service, paid by the test's pay channel. */
    static void buyPaid(int productId) {
        TestPayChannel channel = new TestPayChannel(true);
        AppTestSupport.server().setPayChannel(channel);
        try {
            assertEquals(200, call(cb -> OrderService.genProductOrder(productId, "alipay", cb)).getIntValue("code"));
            money();
        } finally {
            AppTestSupport.server().setPayChannel(null);
        }
    }

    /**
     * Signs {@code earner} in with a security phone and 65.70 RMB of commission (red diamonds): half
     * the value of a 1314-diamond gift that {@code payer} bought diamonds for and sent.
     */
    static void signInWithCommission(String earner, String payer) {
        String uid = AppTestSupport.signIn(earner).getJSONObject("user").getString("uid");
        AppTestSupport.signIn(payer);
        buyPaid(4);
        assertEquals(200, call(cb -> GiftService.sendGift(4, uid, 1, cb)).getIntValue("code"));
        signInWithSecPhone(earner);
    }

    /** Passes the real-name check as {@code name} (the signed-in user's security phone is {@code mobile}). */
    static void realName(String mobile, String name) {
        call(cb -> AuthService.sendNumberCode(mobile, cb));
        String code = AppTestSupport.server().lastSmsCode(mobile);
        assertEquals(200, call(cb -> RealAuthService.submitAuth(name, "11010519491231002X", "f.jpg", "b.jpg", "h.jpg",
                "", code, cb)).getIntValue("code"));
    }

    /** The view whose text is {@code text}, walked up to the first that takes taps. */
    static View tappable(View root, String text) {
        View v = withText(root, text);
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        if (v == null) {
            throw new AssertionError("nothing to tap for " + text);
        }
        return v;
    }

    static TextView withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Stands in, among the tests only, for the pay channels: it keeps the orders and answers paid or not. */
    static final class TestPayChannel implements PayChannel {
        final List<String> opened = new ArrayList<>();
        private final boolean pays;

        TestPayChannel(boolean pays) {
            this.pays = pays;
        }

        @Override
        public synchronized void open(String orderNo, String payChannel, int amountRmb) {
            opened.add(payChannel + ":" + amountRmb);
        }

        @Override
        public synchronized boolean paid(String orderNo) {
            return pays;
        }

        synchronized List<String> opened() {
            return new ArrayList<>(opened);
        }
    }
}
