// Small stand-in for RongCloud IM (not the library), written from the project's calls.
package io.rong.imlib;

import io.rong.imlib.model.Message;

/** Callback shapes of the IM client. */
public interface IRongCallback {

    /** Result of a send: onAttached once the message is taken into the store, then onSuccess or onError. */
    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
