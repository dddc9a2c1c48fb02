/*
 * Wraps the Rong Cloud IM SDK in one enum instance. init registers the app's own message types,
 * their display templates, a private-conversation template and a replacement extension panel. It
 * then installs a single receive listener and a single connection-status listener on the SDK.
 * Those two listeners pass each event on to the lists filled through the add and remove methods,
 * so screens can subscribe without replacing one another. init has to run before connect, which
 * signs in with the IM token kept in SP; logout ends the session.
 */
package com.norvebex.wwh.im;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.LogUtils;
import com.norvebex.base.utils.SP;
import com.norvebex.im.plugin.RcCallPlugin;
import com.norvebex.im.plugin.RcPluginComment;
import com.norvebex.im.plugin.RcPluginLookContactAccount;
import com.norvebex.im.plugin.RcRedPackagePlugin;
import com.norvebex.im.plugin.RcVideoPlugin;
import com.norvebex.im.plugin.RcYZGoldRedPgPlugin;
import com.norvebex.im.provider.AccountMessageItemProvider;
import com.norvebex.im.provider.GiftMessageItemProvider;
import com.norvebex.im.provider.ImageMessageItemProvider;
import com.norvebex.im.provider.RcLocationMessageItemProvider;
import com.norvebex.im.provider.RedPackageMessageItemProvider;
import com.norvebex.im.provider.RedPackageReceiptMessageItemProvider;
import com.norvebex.im.provider.TipMessageItemProvider;
import com.norvebex.im.provider.VideoMessageItemProvider;
import com.norvebex.wwh.im.message.RcAccountMessage;
import com.norvebex.wwh.im.message.RcDestructMessage;
import com.norvebex.wwh.im.message.RcGiftMessage;
import com.norvebex.wwh.im.message.RcImageMessage;
import com.norvebex.wwh.im.message.RcRedPackageMessage;
import com.norvebex.wwh.im.message.RcRedPackageRepMessage;
import com.norvebex.wwh.im.message.RcTipMessage;
import com.norvebex.wwh.im.message.RcVideoMessage;
import com.norvebex.wwh.im.plugin.MyAudioPlugin;
import com.norvebex.wwh.im.plugin.MyVideoPlugin;
import com.norvebex.wwh.im.plugin.RcDestructPlugin;
import com.norvebex.wwh.im.plugin.RcGiftPlugin;
import com.norvebex.wwh.im.plugin.RcImagePlugin;
import com.norvebex.wwh.im.plugin.RcLocationPlugin;
import com.norvebex.wwh.im.provider.CustomPrivateConversationProvider;
import com.norvebex.wwh.im.provider.DestructMessageItemProvider;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 融云 IM 入口：初始化、连接、消息与连接状态监听、退出
 * SDK 只持有一个接收监听和一个状态监听，由这里分发给各自注册的监听者
 */
public enum IM {
    /**
     * The single enum constant makes IM.INSTANCE the one process-wide instance.
     */
    INSTANCE;

    /**
     * Set by init to the Application. It stays null until init has run.
     */
    public Context mContext;

    /**
     * Copy-on-write lists let a listener add or remove itself while an event is being passed on.
     * The loop keeps iterating its own snapshot without a ConcurrentModificationException.
     */
    private final List<RongIMClient.OnReceiveMessageListener> mReceiveMessageListeners = new CopyOnWriteArrayList<>();
    private final List<RongIMClient.ConnectionStatusListener> mConnectionStatusListeners = new CopyOnWriteArrayList<>();

    /**
     * 初始化 IM：自定义消息、消息样式、会话样式、扩展栏插件、监听分发
     */
    public void init(Application context) {
        mContext = context;
        // The SDK is initialised before any message type, template or listener is registered on
        // it.
        RongIM.init(context);

        // 自定义消息
        RongIM.registerMessageType(RcAccountMessage.class);
        RongIM.registerMessageType(RcRedPackageMessage.class);
        RongIM.registerMessageType(RcRedPackageRepMessage.class);
        RongIM.registerMessageType(RcTipMessage.class);
        RongIM.registerMessageType(RcVideoMessage.class);
        RongIM.registerMessageType(RcDestructMessage.class);
        RongIM.registerMessageType(RcGiftMessage.class);
        RongIM.registerMessageType(RcImageMessage.class);

        // 消息样式
        RongIM.registerMessageTemplate(new AccountMessageItemProvider());
        RongIM.registerMessageTemplate(new RedPackageMessageItemProvider());
        RongIM.registerMessageTemplate(new RedPackageReceiptMessageItemProvider());
        RongIM.registerMessageTemplate(new TipMessageItemProvider());
        RongIM.registerMessageTemplate(new VideoMessageItemProvider());
        RongIM.registerMessageTemplate(new DestructMessageItemProvider());
        RongIM.registerMessageTemplate(new GiftMessageItemProvider());
        RongIM.registerMessageTemplate(new ImageMessageItemProvider());
        RongIM.registerMessageTemplate(new RcLocationMessageItemProvider());

        // 会话列表样式
        RongIM.getInstance().registerConversationTemplate(new CustomPrivateConversationProvider());

        // 扩展栏：用本应用的插件替换默认模块
        setExtensionModule();

        // Every registered listener is called, even after one returns true, because |= does not
        // short-circuit. For results false, true, false, the SDK gets true; with no listeners it
        // gets false.
        RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                boolean handled = false;
                for (RongIMClient.OnReceiveMessageListener listener : mReceiveMessageListeners) {
                    handled |= listener.onReceived(message, left);
                }
                return handled;
            }
        });
        // Status changes go to every registered listener in the order they were added.
        RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus status) {
                for (RongIMClient.ConnectionStatusListener listener : mConnectionStatusListeners) {
                    listener.onChanged(status);
                }
            }
        });
    }

    /**
     * 用登录时保存的融云 token 连接
     */
    public void connect() {
        // Signs in with the IM token saved in SP at login. The outcome is only logged, so callers
        // learn of it through the connection-status listeners.
        RongIM.connect(SP.Companion.get().getString(SP.RY_TOKEN), new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                LogUtils.d("融云连接成功", userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtils.d("融云连接失败", errorCode);
            }
        });
    }

    public void logout() {
        RongIM.getInstance().logout();
    }

    public void addOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        // The contains check means adding the same listener twice still delivers each message to
        // it once.
        if (!mReceiveMessageListeners.contains(listener)) mReceiveMessageListeners.add(listener);
    }

    public void removeOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        // Removing a listener that was never added does nothing.
        mReceiveMessageListeners.remove(listener);
    }

    public void addConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        if (!mConnectionStatusListeners.contains(listener)) mConnectionStatusListeners.add(listener);
    }

    public void removeConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        mConnectionStatusListeners.remove(listener);
    }

    /**
     * 去掉默认扩展模块，注册 RongExtensionModule
     */
    private void setExtensionModule() {
        IExtensionModule defaultExtensionModule = null;
        // Stops at the first DefaultExtensionModule the SDK holds.
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            if (module instanceof DefaultExtensionModule) {
                defaultExtensionModule = module;
                break;
            }
        }
        // The app's module is registered only in place of a default one. If none was found, no
        // extension module is added here.
        if (defaultExtensionModule != null) {
            RongExtensionManager.getInstance().unregisterExtensionModule(defaultExtensionModule);
            RongExtensionManager.getInstance().registerExtensionModule(new RongExtensionModule());
        }
    }

    /**
     * 会话扩展栏的插件
     */
    public static class RongExtensionModule extends DefaultExtensionModule {
        @Override
        public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
            // A new list is built on each call and is the same for every conversation type. The
            // plugins appear in the order they are added below.
            List<IPluginModule> pluginModules = new ArrayList<>();
            pluginModules.add(new RcImagePlugin());
            pluginModules.add(new RcVideoPlugin());
            pluginModules.add(new RcDestructPlugin());
            pluginModules.add(new RcLocationPlugin());
            pluginModules.add(new RcRedPackagePlugin());
            pluginModules.add(new RcYZGoldRedPgPlugin());
            pluginModules.add(new RcGiftPlugin());
            pluginModules.add(new MyAudioPlugin());
            pluginModules.add(new MyVideoPlugin());
            pluginModules.add(new RcCallPlugin());
            pluginModules.add(new RcPluginComment());
            pluginModules.add(new RcPluginLookContactAccount());
            return pluginModules;
        }
    }
}
