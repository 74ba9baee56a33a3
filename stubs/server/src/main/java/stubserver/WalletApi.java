/*
 * Part of the stand-in for the app's REST server (see StubServer): balances (diamonds, gold coins,
 * commission = red diamonds in RMB), recharge products and orders, withdrawals, exchanging
 * commission for diamonds, the bank card, real-name verification and invitations (points to
 * exchange for privileges, commission from invited users).
 *
 * A recharge order is opened with the pay channel (PayChannel) and stays unpaid until the channel
 * confirms that it has been paid; only then do its diamonds and bonus coins arrive. The server asks
 * the channel about the user's unpaid orders whenever the balance is read, and prints "[pay] ...".
 * The channel it runs with never confirms a payment.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

final class WalletApi {

    private final Store store;
    private final Views views;

    WalletApi(Store store, Views views) {
        this.store = store;
        this.views = views;
    }

    void register(StubServer.Routes routes) {
        routes.user("user/myMoney", this::myMoney);
        routes.user("user/myFreeCoin", this::myFreeCoin);
        routes.user("balance/income", this::myMoney);
        routes.open("recharge/products", this::products);
        routes.user("recharge/genProductOrder", this::genProductOrder);
        routes.user("balance/withdraw", this::withdraw);
        routes.user("balance/myWithdrawOrders", this::withdrawOrders);
        routes.user("balance/exchangeToDiamon", this::exchangeToDiamond);
        routes.user("balance/transfer", this::transfer);
        routes.user("user/getMyBank", this::getMyBank);
        routes.user("user/saveMyBank", this::saveMyBank);
        routes.user("realAuth/getAuthInfo", this::getAuthInfo);
        routes.user("realAuth/submitAuth", this::submitAuth);

        routes.user("userinvitation/setPrivilegeUse", this::bindInviter);
        routes.user("userinvitation/invitationBaseInfo", this::invitationBaseInfo);
        routes.user("userinvitation/getMyInvitations", this::myInvitations);
        routes.user("userinvitation/exchangeGiftList", this::exchangeGiftList);
        routes.user("userinvitation/getMyExchangeGifts", this::myExchangeGifts);
        routes.user("userinvitation/exchangePrivileges", this::exchangePrivileges);
    }

    // ---- balances ----

    /**
     * balance: diamonds (bean/UserBalance), freeBalance: gold coins (bean/UserFreeBalance),
     * commissionBalance: RMB that can be withdrawn; then the commission earned by source and the
     * diamond value of this month's gifts in my room.
     */
    private Object myMoney(Http.Request r, long now) {
        Store.UserRec u = r.user;
        settlePaidOrders(u);
        JSONObject balance = Http.obj();
        balance.put("chargeBalance", u.chargeDiamonds);
        balance.put("freeBalance", u.freeDiamonds);
        balance.put("expireTimeStr", "");
        JSONObject free = Http.obj();
        free.put("balance", u.gold);
        JSONObject data = Http.obj();
        data.put("balance", balance);
        data.put("freeBalance", free);
        data.put("commissionBalance", Views.money(u.commission));
        data.put("giftCommissionBalance", Views.money(u.giftCommission));
        data.put("inviteCommissionBalance", Views.money(u.inviteCommission));
        data.put("roomCommissionBalance", Views.money(u.roomCommission));
        data.put("roomGiftCommission", monthRoomGifts(u, now));
        return Http.ok(data);
    }

    private long monthRoomGifts(Store.UserRec u, long now) {
        Store.RoomRec room = store.roomOf(u.uid);
        if (room == null) {
            return 0;
        }
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        c.setTimeInMillis(now);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long monthStart = c.getTimeInMillis();
        long sum = 0;
        for (Store.GiftRecord g : store.giftRecords) {
            if (g.roomId == room.roomId && g.giftType == 1 && g.createTime >= monthStart) {
                sum += g.total;
            }
        }
        return sum;
    }

    private Object myFreeCoin(Http.Request r, long now) {
        settlePaidOrders(r.user);
        JSONObject free = Http.obj();
        free.put("balance", r.user.gold);
        JSONObject data = Http.obj();
        data.put("freeBalance", free);
        return Http.ok(data);
    }

    // ---- recharge ----

    /** bean/ProductDataBean: {list: [ProductItem]} */
    private Object products(Http.Request r, long now) {
        JSONArray list = new JSONArray();
        for (Seed.Product p : Seed.PRODUCTS) {
            JSONObject o = Http.obj();
            o.put("id", p.id);
            o.put("name", p.name());
            o.put("chargeMoney", p.chargeMoney);
            o.put("freeCoin", p.freeCoin);
            list.add(o);
        }
        JSONObject data = Http.obj();
        data.put("list", list);
        return Http.ok(data);
    }

    /** makes an unpaid order and opens it with the pay channel; data.charge is what the pay SDK takes */
    private Object genProductOrder(Http.Request r, long now) {
        Seed.Product p = Seed.product(r.num("productId", 0));
        if (p == null) {
            return Http.fail(404, "商品不存在");
        }
        String channel = r.text("payChannel");
        if (!channel.equals("alipay") && !channel.equals("weixinpay")) {
            return Http.fail(400, "不支持的支付方式");
        }
        Store.RechargeOrder o = new Store.RechargeOrder();
        o.id = store.nextOrderId++;
        o.uid = r.user.uid;
        o.productId = p.id;
        o.payChannel = channel;
        o.money = p.chargeMoney;
        o.createTime = now;
        String orderNo = String.format("%d%06d", now, o.id);
        o.orderNo = orderNo;
        o.status = 0;
        store.orders.add(o);
        store.payChannel.open(orderNo, channel, p.chargeMoney);
        System.out.println("[pay] order " + orderNo + ": " + p.chargeMoney + " RMB by " + channel
                + " for user " + r.user.uid + ", unpaid");

        JSONObject charge = Http.obj();
        charge.put("orderNo", orderNo);
        charge.put("amount", p.chargeMoney);
        charge.put("channel", channel);
        charge.put("subject", p.name());
        if (channel.equals("weixinpay")) {
            charge.put("appid", "stub-wechat-app");
            charge.put("partnerid", "stub-partner");
            charge.put("prepayid", "wx" + orderNo);
            charge.put("noncestr", store.randomHex(16));
            charge.put("timestamp", String.valueOf(now / 1000));
            charge.put("package", "Sign=WXPay");
            // Unlike a real WeChat Pay request, sign here is random hex rather than a signature
            // computed over these fields with the merchant key, and appid, partnerid and prepayid
            // are made up rather than issued by WeChat Pay, so the WeChat Pay SDK cannot complete
            // a payment with this charge.
            charge.put("sign", store.randomHex(16).toUpperCase());
            charge.put("signType", "MD5");
        } else {
            JSONObject alipay = Http.obj();
            // Unlike a real Alipay app order string, this orderInfo carries no app_id,
            // biz_content, sign_type or sign, so the Alipay SDK cannot complete a payment with it.
            alipay.put("orderInfo", "out_trade_no=" + orderNo + "&total_amount=" + p.chargeMoney + ".00&subject="
                    + p.name());
            JSONObject credential = Http.obj();
            credential.put("alipay", alipay);
            charge.put("credential", credential);
        }
        JSONObject data = Http.obj();
        data.put("charge", charge);
        return Http.ok(data);
    }

    /** credits the user's orders that the pay channel now reports paid; the others stay unpaid */
    private void settlePaidOrders(Store.UserRec u) {
        for (Store.RechargeOrder o : store.orders) {
            if (o.uid != u.uid || o.status != 0 || !store.payChannel.paid(o.orderNo)) {
                continue;
            }
            Seed.Product p = Seed.product(o.productId);
            o.status = 1;
            u.chargeDiamonds += p.diamonds;
            u.gold += p.freeCoin;
            System.out.println("[pay] order " + o.orderNo + " paid: " + p.diamonds + " diamonds + " + p.freeCoin
                    + " gold to user " + u.uid);
        }
    }

    // ---- withdraw / exchange ----

    private JSONObject checkSecCode(Store.UserRec u, String code, long now) {
        if (u.secMobile == null) {
            return Http.fail(403, "请先绑定密保手机");
        }
        if (code.isEmpty()) {
            return Http.fail(400, "请输入验证码");
        }
        if (!store.checkSmsCode(u.secMobile, code, now)) {
            return Http.fail(403, "验证码错误或已过期");
        }
        return null;
    }

    /** amount (RMB) out of the commission, to the bound bank card; needs real name and the SMS code */
    private Object withdraw(Http.Request r, long now) {
        Store.UserRec u = r.user;
        BigDecimal amount;
        try {
            amount = new BigDecimal(r.text("amount"));
        } catch (NumberFormatException e) {
            return Http.fail(400, "请输入有效金额");
        }
        if (amount.signum() <= 0 || amount.scale() > 2) {
            return Http.fail(400, "请输入有效金额");
        }
        if (amount.compareTo(u.commission) > 0) {
            return Http.fail(402, "超过最大提现金额");
        }
        if (u.realAuth == null || u.realAuth.verifyStatus != 1) {
            return Http.fail(403, "提现前需要实名认证");
        }
        if (u.bank == null) {
            return Http.fail(403, "请先绑定银行卡");
        }
        JSONObject bad = checkSecCode(u, r.text("code"), now);
        if (bad != null) {
            return bad;
        }
        u.commission = u.commission.subtract(amount);
        Store.WithdrawOrder o = new Store.WithdrawOrder();
        o.id = store.nextOrderId++;
        o.uid = u.uid;
        o.amount = amount;
        o.status = 0;
        o.createTime = now;
        store.withdrawals.add(o);
        store.addSysMsg(u, "提现申请", "你的提现申请（" + amount.toPlainString() + "元）已提交，将转入尾号"
                + tail(u.bank.account) + "的银行卡", now);
        JSONObject data = Http.obj();
        data.put("commissionBalance", Views.money(u.commission));
        return Http.ok(data);
    }

    private static String tail(String account) {
        return account.length() <= 4 ? account : account.substring(account.length() - 4);
    }

    /** {transferOrders: [WithDrawHistoryInfo]}: type 1 = withdrawals, newest first */
    private Object withdrawOrders(Http.Request r, long now) {
        List<Store.WithdrawOrder> mine = new ArrayList<>();
        if (r.num("type", 1) == 1) {
            for (Store.WithdrawOrder o : store.withdrawals) {
                if (o.uid == r.user.uid) {
                    mine.add(o);
                }
            }
        }
        Collections.reverse(mine);
        JSONArray list = new JSONArray();
        for (Store.WithdrawOrder o : SocialApi.page(mine, r.page(), SocialApi.PAGE_SIZE)) {
            JSONObject j = Http.obj();
            j.put("id", o.id);
            j.put("uid", o.uid);
            j.put("amount", o.amount);
            j.put("status", o.status);
            j.put("reason", o.reason);
            j.put("createTime", o.createTime);
            list.add(j);
        }
        JSONObject data = Http.obj();
        data.put("transferOrders", list);
        return Http.ok(data);
    }

    /** a product's price (chargeMoney, RMB) out of the commission, its diamonds in */
    private Object exchangeToDiamond(Http.Request r, long now) {
        Store.UserRec u = r.user;
        Seed.Product p = Seed.product(r.num("productId", 0));
        if (p == null) {
            return Http.fail(404, "商品不存在");
        }
        BigDecimal cost = BigDecimal.valueOf(p.chargeMoney);
        if (cost.compareTo(u.commission) > 0) {
            return Http.fail(402, "红钻余额不足");
        }
        JSONObject bad = checkSecCode(u, r.text("code"), now);
        if (bad != null) {
            return bad;
        }
        u.commission = u.commission.subtract(cost);
        u.freeDiamonds += p.diamonds;
        return Http.ok();
    }

    /** amount (RMB) of commission into diamonds, 10 a yuan */
    private Object transfer(Http.Request r, long now) {
        Store.UserRec u = r.user;
        int amount = r.num("amount", 0);
        if (amount <= 0) {
            return Http.fail(400, "请输入有效金额");
        }
        if (BigDecimal.valueOf(amount).compareTo(u.commission) > 0) {
            return Http.fail(402, "红钻余额不足");
        }
        u.commission = u.commission.subtract(BigDecimal.valueOf(amount));
        u.freeDiamonds += amount * Seed.DIAMONDS_PER_RMB;
        return Http.ok();
    }

    // ---- bank card ----

    /** {userBank: UserBankInfo} */
    private Object getMyBank(Http.Request r, long now) {
        Store.BankCard b = r.user.bank;
        if (b == null) {
            return Http.fail(404, "未绑定银行卡");
        }
        JSONObject o = Http.obj();
        o.put("id", b.id);
        o.put("uid", b.uid);
        o.put("account", b.account);
        o.put("userName", b.userName);
        o.put("bankName", b.bankName);
        o.put("subBankName", b.subBankName);
        o.put("province", b.province);
        o.put("city", b.city);
        o.put("createTime", b.createTime);
        JSONObject data = Http.obj();
        data.put("userBank", o);
        return Http.ok(data);
    }

    private Object saveMyBank(Http.Request r, long now) {
        Store.UserRec u = r.user;
        String account = r.text("account").replace(" ", "");
        if (r.text("userName").isEmpty() || account.isEmpty() || r.text("bankName").isEmpty()
                || r.text("subBankName").isEmpty() || r.text("province").isEmpty() || r.text("city").isEmpty()) {
            return Http.fail(400, "请填写完整的银行卡信息");
        }
        if (!account.matches("\\d{12,19}")) {
            return Http.fail(400, "银行卡号不正确");
        }
        if (u.realAuth != null && u.realAuth.verifyStatus == 1 && !u.realAuth.realName.equals(r.text("userName"))) {
            return Http.fail(400, "持卡人姓名须与实名认证一致");
        }
        JSONObject bad = checkSecCode(u, r.text("code"), now);
        if (bad != null) {
            return bad;
        }
        Store.BankCard b = u.bank == null ? new Store.BankCard() : u.bank;
        if (u.bank == null) {
            b.id = (int) store.nextBankId++;
            b.uid = u.uid;
            b.createTime = now;
        }
        b.account = account;
        b.userName = r.text("userName");
        b.bankName = r.text("bankName");
        b.subBankName = r.text("subBankName");
        b.province = r.text("province");
        b.city = r.text("city");
        u.bank = b;
        return Http.ok();
    }

    // ---- real name ----

    /** {realAuth: bean/RealAuth}, no realAuth when the user never submitted */
    private Object getAuthInfo(Http.Request r, long now) {
        Store.RealAuth a = r.user.realAuth;
        JSONObject data = Http.obj();
        if (a != null) {
            JSONObject o = Http.obj();
            o.put("realName", a.realName);
            o.put("idCard", a.idCard);
            o.put("idCardFront", a.idCardFront);
            o.put("idCardBack", a.idCardBack);
            o.put("idCardHand", a.idCardHand);
            o.put("verifyStatus", a.verifyStatus);
            o.put("submitTime", a.submitTime);
            data.put("realAuth", o);
        }
        return Http.ok(data);
    }

    /**
     * Keeps the submission and reviews it at once, the way an automatic check would: it passes
     * (verifyStatus 1) when the ID number is a valid 18-digit resident ID, else it is refused (2).
     */
    private Object submitAuth(Http.Request r, long now) {
        Store.UserRec u = r.user;
        if (u.realAuth != null && u.realAuth.verifyStatus != 2) {
            return Http.fail(409, u.realAuth.verifyStatus == 1 ? "已通过实名认证" : "实名认证审核中");
        }
        String name = r.text("realName");
        String idCard = r.text("idCard").toUpperCase();
        if (name.isEmpty() || idCard.isEmpty()) {
            return Http.fail(400, "请填写姓名和身份证号");
        }
        if (r.text("idCardFront").isEmpty() || r.text("idCardBack").isEmpty() || r.text("idCardHand").isEmpty()) {
            return Http.fail(400, "请上传身份证照片");
        }
        JSONObject bad = checkSecCode(u, r.text("code"), now);
        if (bad != null) {
            return bad;
        }
        Store.RealAuth a = new Store.RealAuth();
        a.realName = name;
        a.idCard = idCard;
        a.idCardFront = r.text("idCardFront");
        a.idCardBack = r.text("idCardBack");
        a.idCardHand = r.text("idCardHand");
        a.remark = r.text("remark");
        a.submitTime = now;
        a.verifyStatus = validIdCard(idCard) ? 1 : 2;
        u.realAuth = a;
        store.addSysMsg(u, "实名认证", a.verifyStatus == 1 ? "你的实名认证已通过" : "你的实名认证未通过：身份证号码无效，请重新提交", now);
        return Http.ok();
    }

    /** GB 11643: 17 digits, a valid birth date, and the check character */
    static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        if (AuthApi.parseDate(id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14)) == null) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    // ---- invitations ----

    private List<Store.UserRec> invitees(Store.UserRec u) {
        List<Store.UserRec> list = new ArrayList<>();
        for (Store.UserRec other : store.users.values()) {
            if (other.inviterUid == u.uid) {
                list.add(other);
            }
        }
        return list;
    }

    private int points(Store.UserRec u) {
        return invitees(u).size() * Seed.POINTS_PER_INVITATION - u.invitePointsUsed;
    }

    /** names the user (by user number) who invited me; it can be done once */
    private Object bindInviter(Http.Request r, long now) {
        Store.UserRec u = r.user;
        Store.UserRec inviter = store.userByNum(r.lng("inviterUserNum", -1));
        if (inviter == null) {
            return Http.fail(404, "邀请人不存在");
        }
        if (inviter.uid == u.uid) {
            return Http.fail(400, "不能填写自己的邀请码");
        }
        if (u.inviterUid != 0) {
            return Http.fail(409, "你已经填写过邀请人");
        }
        if (inviter.inviterUid == u.uid) {
            return Http.fail(400, "不能互相邀请");
        }
        u.inviterUid = inviter.uid;
        u.invitedTime = now;
        store.addSysMsg(inviter, "邀请好友", u.nick + " 接受了你的邀请，你获得了" + Seed.POINTS_PER_INVITATION + "个邀请积分", now);
        return Http.ok();
    }

    private Object invitationBaseInfo(Http.Request r, long now) {
        Store.UserRec u = r.user;
        Store.UserRec inviter = u.inviterUid == 0 ? null : store.user(u.inviterUid);
        JSONObject data = Http.obj();
        data.put("userNum", u.userNum);
        data.put("inviteCount", invitees(u).size());
        data.put("points", points(u));
        data.put("inviteCommissionBalance", Views.money(u.inviteCommission));
        data.put("inviterUserNum", inviter == null ? 0 : inviter.userNum);
        data.put("shareUrl", store.base + "page/share.html?userNum=" + u.userNum);
        return Http.ok(data);
    }

    /** {userInvitations: [MyInviteUserInfo]}: who I invited, what they brought me, days of commission left */
    private Object myInvitations(Http.Request r, long now) {
        List<Store.UserRec> list = invitees(r.user);
        Collections.reverse(list);
        JSONArray a = new JSONArray();
        for (Store.UserRec v : SocialApi.page(list, r.page(), SocialApi.PAGE_SIZE)) {
            long end = v.invitedTime + Seed.INVITE_COMMISSION_DAYS * Store.DAY;
            BigDecimal earned = BigDecimal.ZERO;
            for (Store.GiftRecord g : store.giftRecords) {
                if (g.fromUid == v.uid && g.giftType == 1 && g.createTime >= v.invitedTime && g.createTime <= end) {
                    earned = earned.add(GiftApi.share(g.total, Seed.INVITE_COMMISSION_RATIO));
                }
            }
            JSONObject o = Http.obj();
            o.put("uid", v.uid);
            o.put("nick", v.nick);
            o.put("avatar", v.avatar);
            o.put("commision", earned);
            o.put("leftDays", Math.max(0, (long) Math.ceil((end - now) / (double) Store.DAY)));
            a.add(o);
        }
        JSONObject data = Http.obj();
        data.put("userInvitations", a);
        return Http.ok(data);
    }

    /** {privileges: [AppStoreItemInfo]}: what invitation points can buy */
    private Object exchangeGiftList(Http.Request r, long now) {
        JSONArray a = new JSONArray();
        for (Seed.PrivilegeDef def : SocialApi.page(Seed.PRIVILEGES, r.page(), SocialApi.PAGE_SIZE)) {
            a.add(views.storeItem(def));
        }
        JSONObject data = Http.obj();
        data.put("privileges", a);
        data.put("points", points(r.user));
        return Http.ok(data);
    }

    /** {userPrivileges: [MyRewardItemInfo]}: the privileges I hold that have not run out */
    private Object myExchangeGifts(Http.Request r, long now) {
        List<Store.OwnedPrivilege> owned = new ArrayList<>();
        for (Store.OwnedPrivilege p : r.user.privileges.values()) {
            if (p.endTime > now) {
                owned.add(p);
            }
        }
        JSONArray a = new JSONArray();
        for (Store.OwnedPrivilege p : SocialApi.page(owned, r.page(), SocialApi.PAGE_SIZE)) {
            a.add(views.privilege(p, now));
        }
        JSONObject data = Http.obj();
        data.put("userPrivileges", a);
        return Http.ok(data);
    }

    /** buys a privilege with invitation points; its days start now, or add to one still running */
    private Object exchangePrivileges(Http.Request r, long now) {
        Store.UserRec u = r.user;
        Seed.PrivilegeDef def = Seed.privilege(r.num("pid", 0));
        if (def == null) {
            return Http.fail(404, "商品不存在");
        }
        if (points(u) < def.price) {
            return Http.fail(402, "邀请积分不足，快去邀请好友吧");
        }
        u.invitePointsUsed += def.price;
        Store.OwnedPrivilege p = u.privileges.get(def.id);
        if (p != null && p.endTime > now) {
            p.endTime += def.days * Store.DAY;
        } else {
            p = new Store.OwnedPrivilege();
            p.pid = def.id;
            p.uid = u.uid;
            p.createdTime = now;
            p.startTime = now;
            p.endTime = now + def.days * Store.DAY;
            u.privileges.put(def.id, p);
        }
        return Http.ok();
    }
}
