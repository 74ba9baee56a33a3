// Small stand-in for RongCloud IM (not the library), written from the project's calls.
package io.rong.push;

/** Push side of the IM service; its ConversationType says where a pushed message belongs. */
public class RongPushClient {

    public enum ConversationType {
        PRIVATE,
        SYSTEM,
        CHATROOM
    }
}
