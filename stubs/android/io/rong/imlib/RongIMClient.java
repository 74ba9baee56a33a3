// Small stand-in for RongCloud IM (not the library), written from the project's calls.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.common.RLog;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.TextMessage;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM client, working inside the process: the service's server cannot be had, so this keeps the
 * connection state, the joined chat rooms, the conversations and their messages in memory.
 * <ul>
 * <li>{@link #connect}: a non-empty token connects; the user id is the token's text before the first
 * '@' (the whole token when it has none). An empty token is reported as incorrect.</li>
 * <li>{@link #sendMessage}: needs a connection (and, for a chat room, having joined it). The body is
 * encoded with {@link MessageContent#encode()} and the stored copy is rebuilt from those bytes through
 * the (byte[]) constructor of the type registered for its MessageTag value, as a receiver would do.
 * Bodies whose tag has the ISPERSISTED bit are stored: private/system ones under their conversation,
 * chat-room ones until the room is quit.</li>
 * <li>There is no other party in the process, so nothing ever arrives from outside: the receive
 * listener is kept but only a message from another user would reach it, and a sender is told about
 * its own message by the send callback, as with the real service.</li>
 * <li>{@link #disconnect()} leaves the chat rooms; {@link #logout()} also forgets the user and the store.</li>
 * </ul>
 * Callbacks run on the main thread.
 */
public class RongIMClient {
    private static final String TAG = "RongIMClient";
    private static final RongIMClient INSTANCE = new RongIMClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    private final List<Runnable> storeChangeListeners = new CopyOnWriteArrayList<>();
    private volatile OnReceiveMessageListener receiveMessageListener;

    private String currentUserId;
    private boolean connected;
    private final Set<String> joinedChatRooms = new HashSet<>();
    /** Stored messages by conversation key (type + target), oldest first. */
    private final Map<String, List<Message>> messages = new HashMap<>();
    /** Private/system conversations by key, in order of creation. */
    private final Map<String, ConversationEntry> conversations = new LinkedHashMap<>();
    private final Map<String, Conversation.ConversationNotificationStatus> notificationStatus = new HashMap<>();
    private int lastMessageId;

    private RongIMClient() {
        registerType(TextMessage.class);
        registerType(CommandMessage.class);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /** Registers a message body type under its MessageTag value, so stored copies are decoded as it. */
    public static void registerMessageType(Class<? extends MessageContent> type) {
        INSTANCE.registerType(type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        INSTANCE.receiveMessageListener = listener;
    }

    public static RongIMClient connect(String token, ConnectCallback callback) {
        INSTANCE.doConnect(token, callback);
        return INSTANCE;
    }

    private void registerType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        synchronized (lock) {
            messageTypes.put(tag.value(), type);
        }
    }

    private void doConnect(String token, ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            post(() -> {
                if (callback != null) {
                    callback.onTokenIncorrect();
                }
            });
            return;
        }
        int at = token.indexOf('@');
        String userId = at > 0 ? token.substring(0, at) : token;
        synchronized (lock) {
            if (currentUserId != null && !currentUserId.equals(userId)) {
                // another user's store is not this user's
                clearStoreLocked();
            }
            currentUserId = userId;
            connected = true;
        }
        notifyStoreChanged();
        post(() -> {
            if (callback != null) {
                callback.onSuccess(userId);
            }
        });
    }

    /** The connected user's id (kept after disconnect, forgotten by logout), or null. */
    public String getCurrentUserId() {
        synchronized (lock) {
            return currentUserId;
        }
    }

    /** Ends the connection and leaves every chat room; the user's conversations stay. */
    public void disconnect() {
        synchronized (lock) {
            connected = false;
            for (String roomId : joinedChatRooms) {
                messages.remove(key(Conversation.ConversationType.CHATROOM, roomId));
            }
            joinedChatRooms.clear();
        }
        notifyStoreChanged();
    }

    /** Ends the connection and forgets the user with all its conversations and messages. */
    public void logout() {
        synchronized (lock) {
            connected = false;
            joinedChatRooms.clear();
            clearStoreLocked();
            currentUserId = null;
        }
        notifyStoreChanged();
    }

    public void joinChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        ErrorCode error = null;
        synchronized (lock) {
            if (TextUtils.isEmpty(chatRoomId)) {
                error = ErrorCode.PARAMETER_ERROR;
            } else if (!connected) {
                error = ErrorCode.NOT_CONNECTED;
            } else {
                // defMessageCount asks for earlier room messages; nobody else is in the room to have sent any
                joinedChatRooms.add(chatRoomId);
            }
        }
        finish(callback, error);
    }

    public void quitChatRoom(String chatRoomId, OperationCallback callback) {
        ErrorCode error = null;
        synchronized (lock) {
            if (TextUtils.isEmpty(chatRoomId)) {
                error = ErrorCode.PARAMETER_ERROR;
            } else if (!connected) {
                error = ErrorCode.NOT_CONNECTED;
            } else {
                joinedChatRooms.remove(chatRoomId);
                messages.remove(key(Conversation.ConversationType.CHATROOM, chatRoomId));
            }
        }
        finish(callback, error);
        if (error == null) {
            notifyStoreChanged();
        }
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        MessageContent content = message == null ? null : message.getContent();
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        ErrorCode error = null;
        boolean stored = false;
        synchronized (lock) {
            if (tag == null || message.getConversationType() == null || TextUtils.isEmpty(message.getTargetId())) {
                error = ErrorCode.PARAMETER_ERROR;
            } else if (!connected) {
                error = ErrorCode.NOT_CONNECTED;
            } else if (message.getConversationType() == Conversation.ConversationType.CHATROOM
                    && !joinedChatRooms.contains(message.getTargetId())) {
                error = ErrorCode.NOT_IN_CHATROOM;
            } else {
                long now = System.currentTimeMillis();
                message.setSenderUserId(currentUserId);
                message.setObjectName(tag.value());
                message.setSentTime(now);
                message.setReceivedTime(now);
                if ((tag.flag() & MessageTag.ISPERSISTED) != 0) {
                    message.setMessageId(++lastMessageId);
                    String key = key(message.getConversationType(), message.getTargetId());
                    List<Message> list = messages.get(key);
                    if (list == null) {
                        list = new ArrayList<>();
                        messages.put(key, list);
                    }
                    list.add(copyThroughWire(message));
                    if (message.getConversationType() != Conversation.ConversationType.CHATROOM
                            && !conversations.containsKey(key)) {
                        conversations.put(key, new ConversationEntry(message.getConversationType(), message.getTargetId()));
                    }
                    stored = true;
                }
            }
        }
        final ErrorCode failure = error;
        post(() -> {
            if (callback == null) {
                return;
            }
            if (failure != null) {
                callback.onError(message, failure);
            } else {
                callback.onAttached(message);
                callback.onSuccess(message);
            }
        });
        if (stored) {
            notifyStoreChanged();
        }
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     boolean needCreate, ResultCallback<Boolean> callback) {
        boolean done;
        synchronized (lock) {
            String key = key(type, targetId);
            ConversationEntry entry = conversations.get(key);
            if (entry == null && needCreate) {
                entry = new ConversationEntry(type, targetId);
                conversations.put(key, entry);
            }
            if (entry != null) {
                entry.top = isTop;
            }
            done = entry != null;
        }
        if (done) {
            notifyStoreChanged();
        }
        post(() -> {
            if (callback != null) {
                callback.onSuccess(done);
            }
        });
    }

    /** Takes the conversation off the list; its messages stay and a new message brings it back. */
    public boolean removeConversation(Conversation.ConversationType type, String targetId) {
        boolean removed;
        synchronized (lock) {
            removed = conversations.remove(key(type, targetId)) != null;
        }
        if (removed) {
            notifyStoreChanged();
        }
        return removed;
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        synchronized (lock) {
            notificationStatus.put(key(type, targetId), status);
        }
        notifyStoreChanged();
        post(() -> {
            if (callback != null) {
                callback.onSuccess(status);
            }
        });
    }

    /**
     * The conversations of the given types (all private and system ones when none are given):
     * pinned first, then the most recent first.
     */
    public List<Conversation> getConversationList(Conversation.ConversationType... types) {
        List<Conversation.ConversationType> wanted = types == null || types.length == 0
                ? Arrays.asList(Conversation.ConversationType.PRIVATE, Conversation.ConversationType.SYSTEM)
                : Arrays.asList(types);
        List<Conversation> result = new ArrayList<>();
        synchronized (lock) {
            for (Map.Entry<String, ConversationEntry> e : conversations.entrySet()) {
                ConversationEntry entry = e.getValue();
                if (!wanted.contains(entry.type)) {
                    continue;
                }
                List<Message> list = messages.get(e.getKey());
                Message latest = list == null || list.isEmpty() ? null : list.get(list.size() - 1);
                Conversation.ConversationNotificationStatus status = notificationStatus.get(e.getKey());
                result.add(new Conversation(entry.type, entry.targetId, entry.top,
                        status == null ? Conversation.ConversationNotificationStatus.NOTIFY : status, latest));
            }
        }
        Collections.sort(result, (a, b) -> {
            if (a.isTop() != b.isTop()) {
                return a.isTop() ? -1 : 1;
            }
            return Long.compare(b.getSentTime(), a.getSentTime());
        });
        return result;
    }

    /** The stored messages of one conversation (or joined chat room), oldest first. */
    public List<Message> getMessages(Conversation.ConversationType type, String targetId) {
        synchronized (lock) {
            List<Message> list = messages.get(key(type, targetId));
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    /**
     * The stand-in's own hook for its UI pieces (conversation list and conversation screens): the
     * runnable is run on the main thread whenever the store or the user changes.
     */
    public void addOnStoreChangeListener(Runnable listener) {
        storeChangeListeners.add(listener);
    }

    public void removeOnStoreChangeListener(Runnable listener) {
        storeChangeListeners.remove(listener);
    }

    /** Runs the store-change listeners on the main thread (also used when user info arrives). */
    public void notifyStoreChanged() {
        post(() -> {
            for (Runnable listener : storeChangeListeners) {
                listener.run();
            }
        });
    }

    private void clearStoreLocked() {
        messages.clear();
        conversations.clear();
        notificationStatus.clear();
    }

    /** The copy a receiver would get: same envelope, body rebuilt from its encoded bytes. */
    private Message copyThroughWire(Message message) {
        Message copy = Message.obtain(message.getTargetId(), message.getConversationType(), null);
        copy.setMessageId(message.getMessageId());
        copy.setSenderUserId(message.getSenderUserId());
        copy.setObjectName(message.getObjectName());
        copy.setSentTime(message.getSentTime());
        copy.setReceivedTime(message.getReceivedTime());
        MessageContent content = message.getContent();
        Class<? extends MessageContent> type = messageTypes.get(message.getObjectName());
        if (type == null) {
            type = content.getClass();
        }
        try {
            Constructor<? extends MessageContent> decoder = type.getDeclaredConstructor(byte[].class);
            decoder.setAccessible(true);
            copy.setContent(decoder.newInstance((Object) content.encode()));
        } catch (ReflectiveOperationException e) {
            RLog.e(TAG, "cannot decode " + message.getObjectName() + " with " + type.getName() + ": " + e);
            copy.setContent(content);
        }
        return copy;
    }

    private void finish(OperationCallback callback, ErrorCode error) {
        post(() -> {
            if (callback == null) {
                return;
            }
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onError(error);
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type.name() + ":" + targetId;
    }

    private static final class ConversationEntry {
        final Conversation.ConversationType type;
        final String targetId;
        boolean top;

        ConversationEntry(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    public enum ErrorCode {
        NOT_CONNECTED(1001, "not connected to the IM service"),
        NOT_IN_CHATROOM(1002, "not in the chat room"),
        PARAMETER_ERROR(1003, "invalid parameter");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** Told of each message that arrives from another user; left = how many are still queued. */
    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }
}
