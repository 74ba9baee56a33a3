/*
 * Gathers many small event payload types as static nested classes of an otherwise empty Event
 * class, so callers name them as Event.X. Each one stores its constructor arguments in public
 * fields without validation, and most fields stay mutable. A group of query result events shares a
 * code and a description through a common base, while several others hand on a raw fastjson
 * JSONObject response for the receiver to read.
 */
package com.talrevo.mm.event;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.talrevo.mm.bean.User;
import com.talrevo.mm.bean.UserBalance;
import com.talrevo.mm.bean.UserFreeBalance;
import com.talrevo.mm.bean.VactorMenu;
import com.talrevo.mm.bean.WhiteDiamonBalance;
import com.talrevo.mm.bean.room.UserDetail;
import com.talrevo.mm.core.room.bean.VoiceRoomInfo;
import com.talrevo.mm.core.room.bean.VoiceRoomSeatInfo;

import io.rong.imlib.model.Message;

import java.math.BigDecimal;
import java.util.List;

public class Event {

    /**
     * Stores the given ID, nickname and message unchanged; none of them is checked for null or
     * empty.
     */
    public static class AppointCreate {
        public String appoindId;
        public String nick;
        public String msg;

        public AppointCreate(String appoindId, String nick, String msg) {
            this.appoindId = appoindId;
            this.nick = nick;
            this.msg = msg;
        }
    }

    /**
     * Both fields are final, so unlike the other events here this one cannot be changed after it
     * is built.
     */
    public static class ChatActivityVactorInfo {
        public final String vactorAvatar;
        public final boolean isShow;

        public ChatActivityVactorInfo(String vactorAvatar,boolean isShow) {
            this.vactorAvatar = vactorAvatar;
            this.isShow = isShow;
        }
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show through this
     * event.
     */
    public static class VactorMenuUpdate{
        public List<VactorMenu> menuList;

        public VactorMenuUpdate(List<VactorMenu> menuList) {
            this.menuList = menuList;
        }

    }

    public static class ReportEvent {
        public String reason;

        public ReportEvent(String reason) {
            this.reason = reason;
        }
    }

    /**
     * responseBody is marked nullable, so receivers check it before reading; type and fail arrive
     * separately from the body.
     */
    public static class BlackEvent {
        @Nullable
        public JSONObject responseBody;
        public int type;
        public boolean fail;

        public BlackEvent(@Nullable JSONObject responseBody, int type, boolean fail) {
            this.responseBody = responseBody;
            this.type = type;
            this.fail = fail;
        }
    }

    /**
     * needTips is a flag separate from the title and desc strings, which are stored even when it
     * is false.
     */
    public static class PayEvent {
        public long orderId;
        public boolean needTips;
        public String title;
        public String desc;

        public PayEvent(long orderId, boolean needTips, String title, String desc) {
            this.orderId = orderId;
            this.needTips = needTips;
            this.title = title;
            this.desc = desc;
        }
    }

    public static class EvaluateEvent {
        public long orderId;
        public boolean needTips;

        public EvaluateEvent(long orderId, boolean needTips) {
            this.orderId = orderId;
            this.needTips = needTips;
        }
    }

    public static class PrivateChatAvatarEvent {
        public String userId;

        public PrivateChatAvatarEvent(String userId) {
            this.userId = userId;
        }
    }

    public static class RoomChatAvatarEvent {
        public String userId;

        public RoomChatAvatarEvent(String userId) {
            this.userId = userId;
        }
    }

    /**
     * Carries three balances together; the commission is a BigDecimal, which keeps exact decimal
     * values that a double could round.
     */
    public static class BalanceChangeEvent {
        public UserBalance userBalance;
        public UserFreeBalance userFreeBalance;
        public BigDecimal commissionBalance;

        public BalanceChangeEvent (UserBalance userBalance, UserFreeBalance userFreeBalance,
                                   BigDecimal commissionBalance) {
            this.userBalance = userBalance;
            this.userFreeBalance = userFreeBalance;
            this.commissionBalance = commissionBalance;
        }
    }

    /**
     * This and WhiteDiamonBalanceEvent below both wrap a single WhiteDiamonBalance under different
     * field names, mWhiteDiamonBalance here and userBalance there, so a receiver must read the one
     * for the class it handles.
     */
    public static class WhiteDiamondBalanceChangeEvent {
        public WhiteDiamonBalance mWhiteDiamonBalance;

        public WhiteDiamondBalanceChangeEvent(WhiteDiamonBalance mWhiteDiamonBalance) {
            this.mWhiteDiamonBalance = mWhiteDiamonBalance;
        }
    }

    public static class UserInfoChangeEvent {
        public User user;

        public UserInfoChangeEvent(User user) {
            this.user = user;
        }
    }

    public static class WhiteDiamonBalanceEvent {

        public WhiteDiamonBalance userBalance;

        public WhiteDiamonBalanceEvent(WhiteDiamonBalance userBalance) {
            this.userBalance = userBalance;
        }
    }

    /**
     * num is stored as given; nothing here keeps it non-negative.
     */
    public static class NewMsgNumEvent {
        public int num;

        public NewMsgNumEvent(int num) {
            this.num = num;
        }
    }

    /**
     * fromPortrait is an android.net.Uri, not a String like the other fields.
     */
    public static class PushEvent {
        public String fromUid;
        public String fromNick;
        public Uri fromPortrait;
        public String pushContent;

        public PushEvent(String fromUid, String fromNick, Uri fromPortrait, String pushContent) {
            this.fromUid = fromUid;
            this.fromNick = fromNick;
            this.fromPortrait = fromPortrait;
            this.pushContent = pushContent;
        }
    }

    /**
     * Wraps a Rong IM Message together with an int left and an offline flag, all stored as the
     * sender passes them.
     */
    public static class ReceiveRongImMsg {
        public Message message;
        public int left;
        public boolean offline;

        public ReceiveRongImMsg(Message message, int left, boolean offline) {
            this.message = message;
            this.left = left;
            this.offline = offline;
        }
    }


    public static class SystemMsgUnreadStateEvent {
        public boolean hasUnread;

        public SystemMsgUnreadStateEvent(boolean hasUnread) {
            this.hasUnread = hasUnread;
        }
    }

    public static class BasicHttpResultEvent {
        public int code;
        @NonNull
        public String desc;

        BasicHttpResultEvent(int code, @NonNull String desc) {
            this.code = code;
            this.desc = desc;
        }
    }

    /**
     * mRoomInfo is marked nullable and is stored whatever the code is, so receivers check it
     * before use.
     */
    public static class QueryRoomInfoResultEvent extends BasicHttpResultEvent {
        @Nullable
        public VoiceRoomInfo mRoomInfo;

        public QueryRoomInfoResultEvent(int code, String desc, @Nullable VoiceRoomInfo roomInfo) {
            super(code, desc);
            mRoomInfo = roomInfo;
        }
    }

    public static class QueryRoomSeatInfoResultEvent extends BasicHttpResultEvent {
        @Nullable
        public VoiceRoomSeatInfo mVoiceRoomSeatInfo;

        public QueryRoomSeatInfoResultEvent(int code, @NonNull String desc, @Nullable VoiceRoomSeatInfo info) {
            super(code, desc);
            mVoiceRoomSeatInfo = info;
        }
    }

    /**
     * onlineNum is kept as a String, not a number.
     */
    public static class QueryRoomOnlineUserCountResultEvent extends BasicHttpResultEvent {
        public String onlineNum;

        public QueryRoomOnlineUserCountResultEvent(int code, @NonNull String desc, String onlineNum) {
            super(code, desc);
            this.onlineNum = onlineNum;
        }
    }

    /**
     * mUser is stored as passed, with no null annotation or check.
     */
    public static class QueryUserInfoResultEvent {
        public User mUser;

        public QueryUserInfoResultEvent(User user) {
            this.mUser = user;
        }
    }

    public static class QueryUserDetailInfoResultEvent {
        public UserDetail mUserDetail;

        public QueryUserDetailInfoResultEvent(UserDetail userDetail) {
            this.mUserDetail = userDetail;
        }
    }

    /**
     * This event and the next four hand over a fastjson JSONObject unparsed; each receiver reads
     * the fields it needs from it.
     */
    public static class DetailActivityUserInfoEvent {
        public JSONObject responseBody;

        public DetailActivityUserInfoEvent(JSONObject responseBody) {
            this.responseBody = responseBody;
        }
    }

    public static class DetailActivityCheckBlockEvent {
        public JSONObject responseBody;

        public DetailActivityCheckBlockEvent(JSONObject responseBody) {
            this.responseBody = responseBody;
        }
    }

    public static class IDAuthActivityAuthInfoEvent {
        public JSONObject responseBody;

        public IDAuthActivityAuthInfoEvent(JSONObject responseBody) {
            this.responseBody = responseBody;
        }
    }

    /**
     * fail travels beside the body, so a receiver can check it before reading responseBody.
     */
    public static class LoginActivityLoginEvent {
        public JSONObject responseBody;
        public boolean fail;

        public LoginActivityLoginEvent(JSONObject responseBody, boolean fail) {
            this.responseBody = responseBody;
            this.fail = fail;
        }
    }

    /**
     * type is passed through with the body and the fail flag; the event itself does not interpret
     * it.
     */
    public static class OrderActivityUserOrdersEvent {
        public JSONObject responseBody;
        public int type;
        public boolean fail;

        public OrderActivityUserOrdersEvent(JSONObject responseBody, int type, boolean fail) {
            this.responseBody = responseBody;
            this.type = type;
            this.fail = fail;
        }
    }

    /**
     * Pairs a tab position with a sub-tab position; the zero initializers are replaced by whatever
     * the constructor receives.
     */
    public static class TabSelectEvent {

        public int position = 0;
        public int subTabPosition = 0;

        public TabSelectEvent(int position, int subTabPosition) {
            this.position = position;
            this.subTabPosition = subTabPosition;
        }
    }
}
