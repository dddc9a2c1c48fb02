// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the IMKit entry. It sends through RongIMClient (the in-process store) with the app's OnSendMessageListener around
// each send, registers message types and providers, opens conversations, and tells unread observers their counts.
// Static: init, connect, registerMessageType, registerMessageTemplate, setOnReceiveMessageListener,
// setConnectionStatusListener. startConversation starts
//   Intent(ACTION_VIEW, "rong://<package>/conversation/<type, lower case>?targetId=<id>&title=<title>")
// inside the app's package; the app's conversation activity declares the matching intent-filter.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIM {

    public enum SentMessageErrorCode {UNKNOWN}

    public interface OnSendMessageListener {
        /** Before a send: the message to send, or null to send nothing. */
        Message onSend(Message message);

        /** After a send: errorCode is null on success. */
        boolean onSent(Message message, SentMessageErrorCode errorCode);
    }

    private static RongIM instance;

    private final Map<IUnReadMessageObserver, Conversation.ConversationType[]> observers = new LinkedHashMap<>();
    private final Map<IUnReadMessageObserver, Integer> lastCounts = new LinkedHashMap<>();
    private OnSendMessageListener sendListener;

    private RongIM() {
        RongContext.getInstance().getEventBus().register(event -> notifyUnread());
    }

    public static synchronized RongIM getInstance() {
        if (instance == null) instance = new RongIM();
        return instance;
    }

    /**
     * Only creates the instance here, whereas the RongCloud SDK reads the app key from the
     * manifest's meta-data and initializes its client with it.
     */
    public static void init(Context context) {
        getInstance();
    }

    /**
     * In this stub the app key is ignored and the only effect is creating the instance, whereas
     * the RongCloud SDK initializes its client with the given key.
     */
    public static void init(Context context, String appKey) {
        getInstance();
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        getInstance();
        RongIMClient.connect(token, callback);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        RongIMClient.setOnReceiveMessageListener(listener);
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public void registerConversationTemplate(IContainerItemProvider.ConversationProvider<?> provider) {
        RongContext.getInstance().registerConversationTemplate(provider);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri.Builder uri = new Uri.Builder().scheme("rong").authority(context.getPackageName())
                .appendPath("conversation").appendPath(type.getName());
        if (targetId != null) uri.appendQueryParameter("targetId", targetId);
        if (title != null) uri.appendQueryParameter("title", title);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendListener = listener;
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        Message m = beforeSend(message);
        if (m != null) RongIMClient.getInstance().sendMessage(m, pushContent, pushData, afterSend(callback));
    }

    /** The app uploads the media in callback.onAttached (a null callback: the media stays where it is). */
    public void sendMediaMessage(Message message, String pushContent, String pushData,
                                 final IRongCallback.ISendMediaMessageCallbackWithUploader callback) {
        Message m = beforeSend(message);
        if (m == null) return;
        if (callback == null) {
            RongIMClient.getInstance().sendMediaMessage(m, pushContent, pushData, afterSend(null));
            return;
        }
        RongIMClient.getInstance().sendMediaMessage(m, pushContent, pushData,
                new IRongCallback.ISendMediaMessageCallbackWithUploader() {
                    @Override
                    public void onAttached(Message message, IRongCallback.MediaMessageUploader uploader) {
                        callback.onAttached(message, uploader);
                    }

                    @Override
                    public void onProgress(Message message, int progress) {
                        callback.onProgress(message, progress);
                    }

                    @Override
                    public void onSuccess(Message message) {
                        sent(message, null);
                        callback.onSuccess(message);
                    }

                    @Override
                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                        sent(message, SentMessageErrorCode.UNKNOWN);
                        callback.onError(message, errorCode);
                    }

                    @Override
                    public void onCanceled(Message message) {
                        callback.onCanceled(message);
                    }
                });
    }

    /** An image kept where it is: the in-process store serves it. */
    public void sendImageMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                                 String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        Message m = beforeSend(Message.obtain(targetId, type, content));
        if (m != null) RongIMClient.getInstance().sendMediaMessage(m, pushContent, pushData, afterSend(callback));
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus sentStatus,
                                      MessageContent content, RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertOutgoingMessage(type, targetId, sentStatus, content, callback);
    }

    public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback) {
        RongIMClient.getInstance().getConversationList(callback);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, callback);
    }

    /** The observer is told the current count at once, then each change of it. */
    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer,
                                                     Conversation.ConversationType... types) {
        int count = RongIMClient.getInstance().getUnreadCount(types);
        synchronized (this) {
            observers.put(observer, types);
            lastCounts.put(observer, count);
        }
        observer.onCountChanged(count);
    }

    public synchronized void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
        observers.remove(observer);
        lastCounts.remove(observer);
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        refreshUserInfoCache(userInfo);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongUserInfoManager.getInstance().setUserInfo(userInfo);
        RongContext.getInstance().getEventBus().post(userInfo);
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    private Message beforeSend(Message message) {
        return sendListener == null ? message : sendListener.onSend(message);
    }

    private void sent(Message message, SentMessageErrorCode errorCode) {
        if (sendListener != null) sendListener.onSent(message, errorCode);
    }

    private IRongCallback.ISendMessageCallback afterSend(final IRongCallback.ISendMessageCallback callback) {
        return new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                if (callback != null) callback.onAttached(message);
            }

            @Override
            public void onSuccess(Message message) {
                sent(message, null);
                if (callback != null) callback.onSuccess(message);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                sent(message, SentMessageErrorCode.UNKNOWN);
                if (callback != null) callback.onError(message, errorCode);
            }
        };
    }

    private void notifyUnread() {
        Map<IUnReadMessageObserver, Integer> changed = new LinkedHashMap<>();
        synchronized (this) {
            for (Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> e : observers.entrySet()) {
                int count = RongIMClient.getInstance().getUnreadCount(e.getValue());
                Integer last = lastCounts.put(e.getKey(), count);
                if (last == null || last != count) changed.put(e.getKey(), count);
            }
        }
        for (Map.Entry<IUnReadMessageObserver, Integer> e : changed.entrySet()) e.getKey().onCountChanged(e.getValue());
    }
}
