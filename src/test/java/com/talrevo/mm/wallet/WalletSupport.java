package com.talrevo.mm.wallet;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.AppTestSupport;
import com.talrevo.mm.remote.AuthService;
import com.talrevo.mm.remote.GiftService;
import com.talrevo.mm.remote.OrderService;
import com.talrevo.mm.remote.RealAuthService;
import com.talrevo.mm.remote.UserService;

import java.util.ArrayList;
import java.util.List;

import stubserver.PayChannel;

import static com.talrevo.mm.AppTestSupport.call;
import static org.junit.Assert.assertEquals;

/** Shared by the wallet tests (and by others that need diamonds): a security phone, balances, a paying pay channel. */
public final class WalletSupport {

    private WalletSupport() {
    }

    /** Signs {@code mobile} in, binds it as the security phone and runs the app's post-sign-in set-up. */
    static JSONObject signInWithSecPhone(String mobile) {
        JSONObject data = AppTestSupport.signIn(mobile);
        AppTestSupport.bindSecPhone(mobile);
        return data;
    }

    /** user/myMoney's data: balance.chargeBalance, freeBalance.balance, commissionBalance... */
    static JSONObject money() {
        return call(UserService::myMoney).getJSONObject("data");
    }

    /** Buys a product through the app's order service, paid by the test's pay channel. */
    public static void buyPaid(int productId) {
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

    public static final class TestPayChannel implements PayChannel {
        final List<String> opened = new ArrayList<>();
        private final boolean pays;

        public TestPayChannel(boolean pays) {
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
