/*
 * Listens for push notifications and relays private-conversation ones to the default EventBus as
 * Event.PushEvent, so app screens can react without touching the push library; clicks trigger
 * nothing here.
 */
package com.talrevo.mm.receiver;

import android.content.Context;
import android.util.Log;

import com.talrevo.mm.event.Event;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import org.greenrobot.eventbus.EventBus;

public class RongCloudPushMessageReceiver extends PushMessageReceiver {

    private static final String TAG = "RongPushMsgReceiver";

    @Override
    public boolean onNotificationMessageArrived(
            Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        Log.i(TAG, "onNotificationMessageArrived: msg = " + pushNotificationMessage.toString());
        // Only private conversations are relayed; any other type is logged above and then dropped.
        if (pushNotificationMessage.getConversationType() == RongPushClient.ConversationType.PRIVATE ){
            // The event carries sender id, sender name, portrait and push text, in that order.
            EventBus.getDefault().post(new Event.PushEvent(pushNotificationMessage.getSenderId(), pushNotificationMessage.getSenderName(),
                    pushNotificationMessage.getSenderPortrait(), pushNotificationMessage.getPushContent()));
        }
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {

        // Nothing is done on a click; the method reports false, as the arrival handler does.
        return false;
    }
}
