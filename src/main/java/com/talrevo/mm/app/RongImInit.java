/*
 * A single static call sets up the IM kit. It initialises the kit, registers the app's message
 * content classes, registers the item providers, and then installs one receive listener. Nothing
 * else here keeps state between calls.
 */
package com.talrevo.mm.app;

import android.content.Context;

import com.talrevo.mm.core.room.event.AcceptEvent;
import com.talrevo.mm.core.room.event.ApplayEvent;
import com.talrevo.mm.event.Event;
import com.talrevo.mm.message.AppUserLoginRewardGoldMessage;
import com.talrevo.mm.message.ApplayFriendMessage;
import com.talrevo.mm.message.EvaluateRemindMessage;
import com.talrevo.mm.message.EvaluateRemindMessageItemProvider;
import com.talrevo.mm.message.OrderStatusTipsMessage;
import com.talrevo.mm.message.OrderTipsMessage;
import com.talrevo.mm.message.OrderTipsMessageItemProvider;
import com.talrevo.mm.message.PayRemindMessage;
import com.talrevo.mm.message.PayRemindMessageItemProvider;
import com.talrevo.mm.message.RoomAllChannelGiftMessage;
import com.talrevo.mm.message.RoomDiceMessage;
import com.talrevo.mm.message.RoomDiceMessageItemProvider;
import com.talrevo.mm.message.RoomGiftMessage;
import com.talrevo.mm.message.RoomGiftMessageItemProvider;
import com.talrevo.mm.message.RoomGiftStreamLightMessage;
import com.talrevo.mm.message.RoomTextMessage;
import com.talrevo.mm.message.RoomTextMessageItemProvider;
import com.talrevo.mm.message.TakeOrderInfoMessage;
import com.talrevo.mm.message.UserLevelEnumDtoMessage;
import com.talrevo.mm.message.UserLockedToExitMessage;
import com.talrevo.mm.message.VactorCardMessage;
import com.talrevo.mm.message.VactorCardMessageItemProvider;

import org.greenrobot.eventbus.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * The IM kit's start-up, run by VactorApplication.onCreate: the app's message types (message/*), the
 * item providers that draw them in a conversation, and the receive listener that hands every received
 * message to the app as Event.ReceiveRongImMsg (VoiceRoomCore reads the chat-room ones), and a
 * friend-request notice (ApplayFriendMessage) as ApplayEvent for a new request, AcceptEvent for an
 * accepted one.
 */
final class RongImInit {

    /**
     * The constructor is private because the class is only used through its static init.
     */
    private RongImInit() {
    }

    /**
     * This is package-private. The given context goes to RongIM.init before any registration.
     */
    static void init(Context context) {
        RongIM.init(context);

        // Fifteen content classes are registered here. A new message class needs its own line in
        // this list.
        RongIM.registerMessageType(RoomTextMessage.class);
        RongIM.registerMessageType(RoomGiftMessage.class);
        RongIM.registerMessageType(RoomDiceMessage.class);
        RongIM.registerMessageType(RoomAllChannelGiftMessage.class);
        RongIM.registerMessageType(RoomGiftStreamLightMessage.class);
        RongIM.registerMessageType(ApplayFriendMessage.class);
        RongIM.registerMessageType(OrderStatusTipsMessage.class);
        RongIM.registerMessageType(OrderTipsMessage.class);
        RongIM.registerMessageType(TakeOrderInfoMessage.class);
        RongIM.registerMessageType(PayRemindMessage.class);
        RongIM.registerMessageType(EvaluateRemindMessage.class);
        RongIM.registerMessageType(VactorCardMessage.class);
        RongIM.registerMessageType(UserLevelEnumDtoMessage.class);
        RongIM.registerMessageType(UserLockedToExitMessage.class);
        RongIM.registerMessageType(AppUserLoginRewardGoldMessage.class);

        // Seven of the registered types get an item provider, each matching one class above by
        // name. The other eight have no provider registered in this method.
        RongIM.registerMessageTemplate(new RoomTextMessageItemProvider());
        RongIM.registerMessageTemplate(new RoomGiftMessageItemProvider());
        RongIM.registerMessageTemplate(new RoomDiceMessageItemProvider());
        RongIM.registerMessageTemplate(new VactorCardMessageItemProvider());
        RongIM.registerMessageTemplate(new PayRemindMessageItemProvider());
        RongIM.registerMessageTemplate(new EvaluateRemindMessageItemProvider());
        RongIM.registerMessageTemplate(new OrderTipsMessageItemProvider());

        // The left and offline arguments are passed into the posted event, but hasPackage is
        // dropped.
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageWrapperListener() {
            @Override
            public boolean onReceived(Message message, int left, boolean hasPackage, boolean offline) {
                // The generic event is posted for every message, friend requests included, before
                // any specific event. Subscribers to ReceiveRongImMsg therefore see friend
                // requests too.
                EventBus.getDefault().post(new Event.ReceiveRongImMsg(message, left, offline));
                if (message.getContent() instanceof ApplayFriendMessage) {
                    ApplayFriendMessage applay = (ApplayFriendMessage) message.getContent();
                    // A result of 1 posts AcceptEvent, and a result of 2 posts nothing. Any other
                    // value, such as 0, posts ApplayEvent, which matches the codes in
                    // FriendApplayItemBean.
                    if (applay.getResult() == 1) {
                        EventBus.getDefault().post(new AcceptEvent(applay.getFromUid()));
                    } else if (applay.getResult() != 2) {
                        EventBus.getDefault().post(new ApplayEvent(applay.getFromUid()));
                    }
                }
                // False is returned for every message, whatever its type.
                return false;
            }
        });
    }
}
