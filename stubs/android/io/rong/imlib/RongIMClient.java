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
 * The IM client, working inside the process: the service's server cannot be had, so the service's
 * part is kept here too, in memory, for every user of the process: each user's conversations and
 * messages, and the messages sent to the user that its client has not received yet. The client part
 * is the connection (one user at a time), its joined chat rooms and its view of its user's store.
 * <ul>
 * <li>{@link #connect}: a non-empty token connects; the user id is the token's text before the first
 * '@' (the whole token when it has none). An empty token is reported as incorrect. After the connect
 * callback, the messages sent to the user while it was not connected are received: stored, and given
 * to the receive listener one by one (left = how many follow; offline = true for a
 * {@link OnReceiveMessageWrapperListener}).</li>
 * <li>{@link #sendMessage}: needs a connection (and, for a chat room, having joined it). The body is
 * encoded with {@link MessageContent#encode()} and the stored copy is rebuilt from those bytes through
 * the (byte[]) constructor of the type registered for its MessageTag value, as a receiver would do.
 * Bodies whose tag has the ISPERSISTED bit are stored: private/system ones under their conversation,
 * chat-room ones until the room is quit.</li>
 * <li>A private or system message to another user is also put in that user's inbox, addressed to
 * the conversation with the sender, unless it is a status message (flag 16: the service gives those
 * only to a user who is connected, and only one user of the process can be). There is one connection
 * in the process, so the recipient receives it when it connects next. A sender is told about its own
 * message by the send callback, as with the real service. Chat rooms live with the service when the
 * token names its address (see ChatRoomService): what a member sends reaches the other members,
 * and what the app's server publishes in a room reaches every member; otherwise they reach nobody else.
 * What the app's server sends one user goes through the service too, and is received while the user
 * is connected.</li>
 * <li>{@link #disconnect()} leaves the chat rooms; {@link #logout()} also forgets which user is
 * connected. The user's conversations stay with the service and come back when it connects again.</li>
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
    /** the link to the service's chat rooms (see ChatRoomService), null when the token names no service */
    private volatile ChatRoomService chatRoomService;
    private final Set<String> joinedChatRooms = new HashSet<>();
    /** The service's side: every user's store by user id. */
    private final Map<String, Account> accounts = new HashMap<>();
    /** The connected (or last connected) user's store; an empty one while nobody is known. */
    private Account account = new Account();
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
        if (chatRoomService == null || !chatRoomService.isFor(token)) {
            closeChatRoomService();
            chatRoomService = ChatRoomService.of(token, (type, targetId, senderUserId, objectName, content, sentTime) ->
                    onServiceMessage(userId, type, targetId, senderUserId, objectName, content, sentTime));
        }
        List<Message> received = new ArrayList<>();
        synchronized (lock) {
            if (currentUserId != null && !currentUserId.equals(userId)) {
                // the other user's connection ends: its chat rooms are left
                leaveChatRoomsLocked();
            }
            currentUserId = userId;
            connected = true;
            account = accountLocked(userId);
            for (Message message : account.inbox) {
                message.setMessageId(++lastMessageId);
                message.setReceivedTime(System.currentTimeMillis());
                MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
                if (tag == null || (tag.flag() & MessageTag.ISPERSISTED) != 0) {
                    storeLocked(message);
                }
                received.add(message);
            }
            account.inbox.clear();
        }
        notifyStoreChanged();
        post(() -> {
            if (callback != null) {
                callback.onSuccess(userId);
            }
        });
        for (int i = 0; i < received.size(); i++) {
            Message message = received.get(i);
            int left = received.size() - 1 - i;
            post(() -> deliver(message, left, true));
        }
    }

    private void deliver(Message message, int left, boolean offline) {
        OnReceiveMessageListener listener = receiveMessageListener;
        if (listener instanceof OnReceiveMessageWrapperListener) {
            ((OnReceiveMessageWrapperListener) listener).onReceived(message, left, false, offline);
        } else if (listener != null) {
            listener.onReceived(message, left);
        }
    }

    private Account accountLocked(String userId) {
        Account a = accounts.get(userId);
        if (a == null) {
            a = new Account();
            accounts.put(userId, a);
        }
        return a;
    }

    /** Keeps the message in the connected user's store, under its conversation. */
    private void storeLocked(Message message) {
        String key = key(message.getConversationType(), message.getTargetId());
        List<Message> list = account.messages.get(key);
        if (list == null) {
            list = new ArrayList<>();
            account.messages.put(key, list);
        }
        list.add(message);
        if (message.getConversationType() != Conversation.ConversationType.CHATROOM
                && !account.conversations.containsKey(key)) {
            account.conversations.put(key, new ConversationEntry(message.getConversationType(), message.getTargetId()));
        }
    }

    private void leaveChatRoomsLocked() {
        for (String roomId : joinedChatRooms) {
            account.messages.remove(key(Conversation.ConversationType.CHATROOM, roomId));
        }
        joinedChatRooms.clear();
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
            leaveChatRoomsLocked();
        }
        closeChatRoomService();
        notifyStoreChanged();
    }

    /** Ends the connection and forgets which user was connected (its store stays with the service). */
    public void logout() {
        synchronized (lock) {
            connected = false;
            leaveChatRoomsLocked();
            account = new Account();
            currentUserId = null;
        }
        closeChatRoomService();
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
                // defMessageCount asks for earlier room messages; the service keeps none
                joinedChatRooms.add(chatRoomId);
            }
        }
        ChatRoomService service = chatRoomService;
        if (error == null && service != null) {
            service.join(chatRoomId, failure -> {
                if (failure != null) {
                    synchronized (lock) {
                        joinedChatRooms.remove(chatRoomId);
                    }
                }
                finish(callback, failure);
            });
            return;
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
                account.messages.remove(key(Conversation.ConversationType.CHATROOM, chatRoomId));
            }
        }
        ChatRoomService service = chatRoomService;
        if (error == null && service != null) {
            service.quit(chatRoomId);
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
                    storeLocked(copyThroughWire(message));
                    stored = true;
                }
                if (message.getConversationType() != Conversation.ConversationType.CHATROOM
                        && !message.getTargetId().equals(currentUserId)
                        && (tag.flag() & MessageTag.STATUS) == 0) {
                    // the recipient's copy belongs to its conversation with the sender
                    Message copy = copyThroughWire(message);
                    copy.setTargetId(currentUserId);
                    copy.setMessageId(0);
                    accountLocked(message.getTargetId()).inbox.add(copy);
                }
            }
        }
        ChatRoomService service = chatRoomService;
        if (error == null && service != null && message.getConversationType() == Conversation.ConversationType.CHATROOM) {
            // the other members get it from the service; the sender is told when the service took it
            service.send(message.getTargetId(), tag.value(), content.encode(), failure -> reportSent(message, failure, callback));
        } else {
            reportSent(message, error, callback);
        }
        if (stored) {
            notifyStoreChanged();
        }
    }

    private void reportSent(Message message, ErrorCode failure, IRongCallback.ISendMessageCallback callback) {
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
    }

    /**
     * A message that reached userId's client through the service (see ChatRoomService): a chat-room
     * one while the room is joined, or one the app's server sent to the user; kept when its tag says
     * so and given to the receive listener.
     */
    private void onServiceMessage(String userId, String conversationType, String targetId, String senderUserId,
                                  String objectName, byte[] content, long sentTime) {
        Message message;
        boolean stored = false;
        synchronized (lock) {
            Class<? extends MessageContent> type = messageTypes.get(objectName);
            Conversation.ConversationType conversation = Conversation.ConversationType.valueOf(conversationType);
            if (!connected || !userId.equals(currentUserId) || type == null
                    || conversation == Conversation.ConversationType.CHATROOM && !joinedChatRooms.contains(targetId)) {
                return;
            }
            MessageContent body;
            try {
                Constructor<? extends MessageContent> decoder = type.getDeclaredConstructor(byte[].class);
                decoder.setAccessible(true);
                body = decoder.newInstance((Object) content);
            } catch (ReflectiveOperationException e) {
                RLog.e(TAG, "cannot decode " + objectName + " with " + type.getName() + ": " + e);
                return;
            }
            message = Message.obtain(targetId, conversation, body);
            message.setSenderUserId(senderUserId);
            message.setObjectName(objectName);
            message.setSentTime(sentTime);
            message.setReceivedTime(System.currentTimeMillis());
            MessageTag tag = type.getAnnotation(MessageTag.class);
            if ((tag.flag() & MessageTag.ISPERSISTED) != 0) {
                message.setMessageId(++lastMessageId);
                storeLocked(message);
                stored = true;
            }
        }
        if (stored) {
            notifyStoreChanged();
        }
        post(() -> deliver(message, 0, false));
    }

    private void closeChatRoomService() {
        ChatRoomService service = chatRoomService;
        chatRoomService = null;
        if (service != null) {
            service.close();
        }
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     boolean needCreate, ResultCallback<Boolean> callback) {
        boolean done;
        synchronized (lock) {
            String key = key(type, targetId);
            ConversationEntry entry = account.conversations.get(key);
            if (entry == null && needCreate) {
                entry = new ConversationEntry(type, targetId);
                account.conversations.put(key, entry);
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
            removed = account.conversations.remove(key(type, targetId)) != null;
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
            account.notificationStatus.put(key(type, targetId), status);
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
            for (Map.Entry<String, ConversationEntry> e : account.conversations.entrySet()) {
                ConversationEntry entry = e.getValue();
                if (!wanted.contains(entry.type)) {
                    continue;
                }
                List<Message> list = account.messages.get(e.getKey());
                Message latest = list == null || list.isEmpty() ? null : list.get(list.size() - 1);
                Conversation.ConversationNotificationStatus status = account.notificationStatus.get(e.getKey());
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
            List<Message> list = account.messages.get(key(type, targetId));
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

    /** One user's store at the service. */
    private static final class Account {
        /** Stored messages by conversation key (type + target), oldest first. */
        final Map<String, List<Message>> messages = new HashMap<>();
        /** Private/system conversations by key, in order of creation. */
        final Map<String, ConversationEntry> conversations = new LinkedHashMap<>();
        final Map<String, Conversation.ConversationNotificationStatus> notificationStatus = new HashMap<>();
        /** Messages sent to the user that its client has not received yet, oldest first. */
        final List<Message> inbox = new ArrayList<>();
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

    /** The receive listener that is also told whether the message waited while the user was offline. */
    public abstract static class OnReceiveMessageWrapperListener implements OnReceiveMessageListener {
        @Override
        public boolean onReceived(Message message, int left) {
            return onReceived(message, left, false, false);
        }

        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }
}
