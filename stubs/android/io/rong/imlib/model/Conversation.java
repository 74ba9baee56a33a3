// Small stand-in for RongCloud IM (not the library), written from the project's calls.
package io.rong.imlib.model;

/** One entry of the conversation list: a private or system chat with one target. */
public class Conversation {

    public enum ConversationType {
        PRIVATE("private"),
        SYSTEM("system"),
        CHATROOM("chatroom");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** The lower-case name used in rong:// URIs (conversation/private, ?private=false). */
        public String getName() {
            return name;
        }
    }

    public enum ConversationNotificationStatus {
        DO_NOT_DISTURB,
        NOTIFY
    }

    private final ConversationType conversationType;
    private final String targetId;
    private final boolean top;
    private final ConversationNotificationStatus notificationStatus;
    private final Message latestMessage;

    public Conversation(ConversationType conversationType, String targetId, boolean top,
                        ConversationNotificationStatus notificationStatus, Message latestMessage) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.top = top;
        this.notificationStatus = notificationStatus;
        this.latestMessage = latestMessage;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public boolean isTop() {
        return top;
    }

    public ConversationNotificationStatus getNotificationStatus() {
        return notificationStatus;
    }

    /** The body of the last stored message, or null for a conversation that has none yet. */
    public MessageContent getLatestMessage() {
        return latestMessage == null ? null : latestMessage.getContent();
    }

    /** Time of the last stored message, 0 when there is none. */
    public long getSentTime() {
        return latestMessage == null ? 0 : latestMessage.getSentTime();
    }
}
