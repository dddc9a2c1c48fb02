// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the IMLib client. It keeps every message in memory, per signed-in user and per conversation, gives them ids,
// directions, sent states and timestamps, counts unread, and calls the registered listeners on the main thread.
//
// The server side, in-process:
//  - connect(token): a non-empty token connects; the current user id is the token's text before its first ':'
//    (the whole token when it has none). An empty or null token fails with ErrorCode.RC_CONN_TOKEN_INCORRECT.
//  - RongIMClient.deliver(Message): the public entry through which a test or a run delivers a message from another
//    user, as the server would push it. Build it with Message.obtain(targetId, type, content) (targetId = the
//    conversation, e.g. the other user's id) and, if the sender differs from targetId, setSenderUserId(..); an
//    objectName set on the message (setObjectName) overrides the content's @MessageTag. A content whose class was
//    registered (registerMessageType) goes through its encode() and (byte[]) constructor, as bytes from the server
//    would. The message is stored (@MessageTag ISPERSISTED/ISCOUNTED), counted unread (ISCOUNTED) and handed to
//    the receive listener. While nobody is connected it waits and arrives at the next connect.
//  - RongIMClient.kickOffline(): the server signs the current user out because another client signed in.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.MediaMessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class RongIMClient {

    public enum ErrorCode {
        /** connect() with an empty token. */
        RC_CONN_TOKEN_INCORRECT,
        /** Not connected. */
        RC_NET_CHANNEL_INVALID,
        /** The app's uploader reported error(). */
        RC_MEDIA_EXCEPTION,
        /** No such message. */
        PARAMETER_ERROR
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    /** onSuccess gets the current user id. */
    public static abstract class ConnectCallback extends ResultCallback<String> {
    }

    public interface OnReceiveMessageListener {
        /** left: how many more messages of the same batch follow (always 0 here). */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {CONNECTING, CONNECTED, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT}

        void onChanged(ConnectionStatus status);
    }

    /** IMKit's hook on the store (RongContext turns these into events). Called on the thread that made the change. */
    public interface StoreWatcher {
        void onMessageChanged(Message message);

        void onUnreadChanged();
    }

    private static final class Conv {
        final Conversation.ConversationType type;
        final String targetId;
        int unread;
        final List<Message> messages = new ArrayList<>();

        Conv(Conversation.ConversationType type, String targetId) {
            this.type = type;
            this.targetId = targetId;
        }
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static int nextMessageId = 1;
    private static Handler mainHandler;

    private final Map<String, Map<String, Conv>> stores = new HashMap<>();
    private final Map<String, Class<? extends MessageContent>> messageTypes = new HashMap<>();
    private final List<Message> offline = new ArrayList<>();
    private final List<StoreWatcher> watchers = new CopyOnWriteArrayList<>();
    private String currentUserId;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private OnReceiveMessageListener receiveListener;
    private ConnectionStatusListener statusListener;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void connect(String token, ConnectCallback callback) {
        INSTANCE.doConnect(token, callback);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        INSTANCE.receiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        INSTANCE.statusListener = listener;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        synchronized (INSTANCE) {
            INSTANCE.messageTypes.put(tag.value(), type);
        }
    }

    public static void addStoreWatcher(StoreWatcher watcher) {
        INSTANCE.watchers.add(watcher);
    }

    /** Server push: a message from another user (see the top of this file). */
    public static void deliver(Message message) {
        INSTANCE.receive(message);
    }

    /** Server push: another client signed in with the current user's token. */
    public static void kickOffline() {
        synchronized (INSTANCE) {
            INSTANCE.currentUserId = null;
        }
        INSTANCE.setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void logout() {
        synchronized (this) {
            currentUserId = null;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /** Ends a customer-service session; the session lives on the server, so nothing is held here. */
    public void stopCustomService(String targetId) {
    }

    public void sendMessage(final Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        final Message m = prepareOutgoing(message, Message.SentStatus.SENDING);
        if (callback != null) onMain(() -> callback.onAttached(m));
        if (!isConnected()) {
            fail(m, callback);
            return;
        }
        setSentStatus(m, Message.SentStatus.SENT);
        if (callback != null) onMain(() -> callback.onSuccess(m));
    }

    /** A media message whose media stays where it is: the in-process store serves it, so remoteUri = localUri. */
    public void sendMediaMessage(final Message message, String pushContent, String pushData,
                                 final IRongCallback.ISendMessageCallback callback) {
        final Message m = prepareOutgoing(message, Message.SentStatus.SENDING);
        if (callback != null) onMain(() -> callback.onAttached(m));
        if (!isConnected()) {
            fail(m, callback);
            return;
        }
        if (m.getContent() instanceof MediaMessageContent) {
            MediaMessageContent media = (MediaMessageContent) m.getContent();
            if (media.getRemoteUri() == null) media.setRemoteUri(media.getLocalUri());
        }
        setSentStatus(m, Message.SentStatus.SENT);
        if (callback != null) onMain(() -> callback.onSuccess(m));
    }

    /** A media message the app uploads itself: onAttached gets an uploader, whose success/error ends the send. */
    public void sendMediaMessage(final Message message, String pushContent, String pushData,
                                 final IRongCallback.ISendMediaMessageCallbackWithUploader callback) {
        if (callback == null) {
            sendMediaMessage(message, pushContent, pushData, (IRongCallback.ISendMessageCallback) null);
            return;
        }
        final Message m = prepareOutgoing(message, Message.SentStatus.SENDING);
        if (!isConnected()) {
            setSentStatus(m, Message.SentStatus.FAILED);
            onMain(() -> callback.onError(m, ErrorCode.RC_NET_CHANNEL_INVALID));
            return;
        }
        final AtomicBoolean done = new AtomicBoolean();
        final IRongCallback.MediaMessageUploader uploader = new IRongCallback.MediaMessageUploader() {
            @Override
            public void success(android.net.Uri remoteUri) {
                if (!done.compareAndSet(false, true)) return;
                if (m.getContent() instanceof MediaMessageContent) {
                    ((MediaMessageContent) m.getContent()).setRemoteUri(remoteUri);
                }
                setSentStatus(m, Message.SentStatus.SENT);
                onMain(() -> callback.onSuccess(m));
            }

            @Override
            public void error() {
                if (!done.compareAndSet(false, true)) return;
                setSentStatus(m, Message.SentStatus.FAILED);
                onMain(() -> callback.onError(m, ErrorCode.RC_MEDIA_EXCEPTION));
            }
        };
        onMain(() -> callback.onAttached(m, uploader));
    }

    /** Stores an outgoing message locally without sending it. */
    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, final ResultCallback<Message> callback) {
        if (currentUserId == null) {
            if (callback != null) onMain(() -> callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID));
            return;
        }
        final Message m = prepareOutgoing(Message.obtain(targetId, type, content), sentStatus);
        if (callback != null) onMain(() -> callback.onSuccess(m));
    }

    /** Messages of a conversation, newest first, older than oldestMessageId (-1: from the newest), at most count. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   final ResultCallback<List<Message>> callback) {
        final List<Message> result = new ArrayList<>();
        synchronized (this) {
            Map<String, Conv> store = store();
            if (store == null) {
                onMain(() -> callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID));
                return;
            }
            Conv conv = store.get(key(type, targetId));
            if (conv != null) {
                for (int i = conv.messages.size() - 1; i >= 0 && result.size() < count; i--) {
                    Message m = conv.messages.get(i);
                    if (oldestMessageId <= 0 || m.getMessageId() < oldestMessageId) result.add(m);
                }
            }
        }
        onMain(() -> callback.onSuccess(result));
    }

    public void setMessageExtra(int messageId, String value, final ResultCallback<Boolean> callback) {
        Message found = null;
        synchronized (this) {
            Map<String, Conv> store = store();
            if (store != null) {
                for (Conv conv : store.values()) {
                    for (Message m : conv.messages) {
                        if (m.getMessageId() == messageId) found = m;
                    }
                }
            }
            if (found != null) found.setExtra(value);
        }
        if (found == null) {
            if (callback != null) onMain(() -> callback.onError(ErrorCode.PARAMETER_ERROR));
            return;
        }
        for (StoreWatcher w : watchers) w.onMessageChanged(found);
        if (callback != null) onMain(() -> callback.onSuccess(true));
    }

    /** Conversations, the most recently active first. */
    public void getConversationList(final ResultCallback<List<Conversation>> callback) {
        final List<Conversation> result = new ArrayList<>();
        synchronized (this) {
            Map<String, Conv> store = store();
            if (store == null) {
                onMain(() -> callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID));
                return;
            }
            for (Conv conv : store.values()) {
                Message latest = conv.messages.isEmpty() ? null : conv.messages.get(conv.messages.size() - 1);
                result.add(new Conversation(conv.type, conv.targetId, conv.unread, latest));
            }
        }
        Collections.sort(result, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        onMain(() -> callback.onSuccess(result));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          final ResultCallback<Boolean> callback) {
        boolean changed = false;
        synchronized (this) {
            Map<String, Conv> store = store();
            Conv conv = store == null ? null : store.get(key(type, targetId));
            if (conv != null && conv.unread != 0) {
                conv.unread = 0;
                changed = true;
            }
        }
        if (changed) {
            for (StoreWatcher w : watchers) w.onUnreadChanged();
        }
        if (callback != null) onMain(() -> callback.onSuccess(true));
    }

    /** Unread messages over the conversations of the given types. */
    public synchronized int getUnreadCount(Conversation.ConversationType... types) {
        Map<String, Conv> store = store();
        if (store == null) return 0;
        int sum = 0;
        for (Conv conv : store.values()) {
            for (Conversation.ConversationType t : types) {
                if (conv.type == t) sum += conv.unread;
            }
        }
        return sum;
    }

    // ---- internals ----

    private void doConnect(String token, final ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            if (callback != null) onMain(() -> callback.onError(ErrorCode.RC_CONN_TOKEN_INCORRECT));
            return;
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
        int colon = token.indexOf(':');
        final String userId = colon > 0 ? token.substring(0, colon) : token;
        List<Message> waiting;
        synchronized (this) {
            currentUserId = userId;
            if (!stores.containsKey(userId)) stores.put(userId, new LinkedHashMap<String, Conv>());
            waiting = new ArrayList<>(offline);
            offline.clear();
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        if (callback != null) onMain(() -> callback.onSuccess(userId));
        for (Message m : waiting) receive(m);
    }

    private void receive(Message message) {
        synchronized (this) {
            if (currentUserId == null) {
                offline.add(message);
                return;
            }
        }
        final Message m = message;
        m.setContent(decodeLikeServer(m));
        m.setMessageDirection(Message.MessageDirection.RECEIVE);
        if (m.getSenderUserId() == null) m.setSenderUserId(m.getTargetId());
        m.setSentStatus(Message.SentStatus.SENT);
        if (m.getSentTime() == 0) m.setSentTime(System.currentTimeMillis());
        if (m.getUId() == null) m.setUId(UUID.randomUUID().toString());
        int flag = flagOf(m.getContent());
        boolean counted = false;
        synchronized (this) {
            if ((flag & (MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)) != 0) {
                Conv conv = conv(m.getConversationType(), m.getTargetId());
                m.setMessageId(nextMessageId++);
                conv.messages.add(m);
                if ((flag & MessageTag.ISCOUNTED) != 0) {
                    conv.unread++;
                    counted = true;
                }
            }
        }
        for (StoreWatcher w : watchers) {
            w.onMessageChanged(m);
            if (counted) w.onUnreadChanged();
        }
        onMain(() -> {
            if (receiveListener != null) receiveListener.onReceived(m, 0);
        });
    }

    /** Passes a registered content through its encode() and (byte[]) constructor, as bytes from the server would. */
    private MessageContent decodeLikeServer(Message m) {
        MessageContent content = m.getContent();
        if (content == null) return null;
        Class<? extends MessageContent> type;
        synchronized (this) {
            type = messageTypes.get(m.getObjectName());
        }
        if (type == null || type != content.getClass()) return content;
        try {
            return type.getConstructor(byte[].class).newInstance((Object) content.encode());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot decode " + type.getName(), e);
        }
    }

    private Message prepareOutgoing(Message m, Message.SentStatus sentStatus) {
        m.setMessageDirection(Message.MessageDirection.SEND);
        m.setSenderUserId(currentUserId);
        m.setSentTime(System.currentTimeMillis());
        if (m.getUId() == null) m.setUId(UUID.randomUUID().toString());
        m.setSentStatus(sentStatus);
        synchronized (this) {
            int flag = flagOf(m.getContent());
            if (store() != null && (flag & (MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)) != 0) {
                Conv conv = conv(m.getConversationType(), m.getTargetId());
                // a resent message leaves its old place and is stored anew, with a new id
                conv.messages.remove(m);
                m.setMessageId(nextMessageId++);
                conv.messages.add(m);
            }
        }
        for (StoreWatcher w : watchers) w.onMessageChanged(m);
        return m;
    }

    private void setSentStatus(Message m, Message.SentStatus sentStatus) {
        m.setSentStatus(sentStatus);
        for (StoreWatcher w : watchers) w.onMessageChanged(m);
    }

    private void fail(final Message m, final IRongCallback.ISendMessageCallback callback) {
        setSentStatus(m, Message.SentStatus.FAILED);
        if (callback != null) onMain(() -> callback.onError(m, ErrorCode.RC_NET_CHANNEL_INVALID));
    }

    private boolean isConnected() {
        return status == ConnectionStatusListener.ConnectionStatus.CONNECTED && currentUserId != null;
    }

    private void setStatus(final ConnectionStatusListener.ConnectionStatus s) {
        status = s;
        onMain(() -> {
            if (statusListener != null) statusListener.onChanged(s);
        });
    }

    private Map<String, Conv> store() {
        return currentUserId == null ? null : stores.get(currentUserId);
    }

    private Conv conv(Conversation.ConversationType type, String targetId) {
        Map<String, Conv> store = store();
        String key = key(type, targetId);
        Conv conv = store.get(key);
        if (conv == null) {
            conv = new Conv(type, targetId);
            store.put(key, conv);
        }
        return conv;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + "|" + targetId;
    }

    private static int flagOf(MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        return tag == null ? MessageTag.ISPERSISTED | MessageTag.ISCOUNTED : tag.flag();
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return;
        }
        synchronized (RongIMClient.class) {
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }
}
