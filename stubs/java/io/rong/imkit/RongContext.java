// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// IMKit's shared state: the event bus (every change of the IMLib store is posted on it, as the changed Message or as
// an unread-count change; the app may post a Message to have it redrawn), the message and conversation providers,
// and the public-service cache.
package io.rong.imkit;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.LocationMessageItemProvider;
import io.rong.imkit.widget.provider.PrivateConversationProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike IMKit's RongContext, whose event bus registers any object and calls its onEvent methods
 * found by reflection, this bus accepts only Subscriber instances.
 */
public class RongContext {

    /** Delivers each posted event to the subscribers on the main thread, after the current work. */
    public static class EventBus {
        public interface Subscriber {
            void onEvent(Object event);
        }

        private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();
        private Handler handler;

        public void register(Subscriber subscriber) {
            if (!subscribers.contains(subscriber)) subscribers.add(subscriber);
        }

        public void unregister(Subscriber subscriber) {
            subscribers.remove(subscriber);
        }

        /**
         * Unlike that reflection-based bus, which by default calls onEvent on the posting thread,
         * this post always defers delivery to the main looper, even when called from the main
         * thread.
         */
        public void post(final Object event) {
            synchronized (this) {
                if (handler == null) handler = new Handler(Looper.getMainLooper());
            }
            handler.post(() -> {
                for (Subscriber s : subscribers) s.onEvent(event);
            });
        }
    }

    /** Posted when unread counts change. */
    static final Object UNREAD_CHANGED = new Object();

    private static RongContext instance;

    private final EventBus eventBus = new EventBus();
    private final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> messageTemplates = new ConcurrentHashMap<>();
    private final Map<String, IContainerItemProvider.ConversationProvider<?>> conversationTemplates = new ConcurrentHashMap<>();
    private final IContainerItemProvider.MessageProvider<MessageContent> otherProvider = new OtherMessageProvider();

    private RongContext() {
        messageTemplates.put(TextMessage.class, new TextMessageProvider());
        registerMessageTemplate(new LocationMessageItemProvider());
        registerConversationTemplate(new PrivateConversationProvider());
        RongIMClient.addStoreWatcher(new RongIMClient.StoreWatcher() {
            @Override
            public void onMessageChanged(Message message) {
                eventBus.post(message);
            }

            @Override
            public void onUnreadChanged() {
                eventBus.post(UNREAD_CHANGED);
            }
        });
    }

    public static synchronized RongContext getInstance() {
        if (instance == null) instance = new RongContext();
        return instance;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    /** No public-service account exists in-process, so nothing is cached. */
    public PublicServiceProfile getPublicServiceInfoFromCache(String key) {
        return null;
    }

    public void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        messageTemplates.put(tag.messageContent(), provider);
    }

    /** The provider registered for the content class, else one that draws the content's kind. */
    @SuppressWarnings("rawtypes")
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        IContainerItemProvider.MessageProvider<?> provider = messageTemplates.get(type);
        return provider != null ? provider : otherProvider;
    }

    public void registerConversationTemplate(IContainerItemProvider.ConversationProvider<?> provider) {
        ConversationProviderTag tag = provider.getClass().getAnnotation(ConversationProviderTag.class);
        if (tag == null) throw new IllegalArgumentException(provider.getClass().getName() + " has no @ConversationProviderTag");
        conversationTemplates.put(tag.conversationType(), provider);
    }

    /** The provider for a conversation type name ("private", ...); the private one draws types without their own. */
    @SuppressWarnings("rawtypes")
    public IContainerItemProvider.ConversationProvider getConversationTemplate(String type) {
        IContainerItemProvider.ConversationProvider<?> provider = conversationTemplates.get(type);
        return provider != null ? provider : conversationTemplates.get("private");
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /** Text messages: one TextView (android.R.id.text1). */
    private static class TextMessageProvider extends IContainerItemProvider.MessageProvider<TextMessage> {
        @Override
        public View newView(Context context, ViewGroup group) {
            TextView view = new TextView(context);
            view.setId(android.R.id.text1);
            view.setPadding(dp(context, 10), dp(context, 8), dp(context, 10), dp(context, 8));
            return view;
        }

        @Override
        public void bindView(View view, int position, TextMessage content, UIMessage message) {
            ((TextView) view).setText(content.getContent());
        }

        @Override
        public Spannable getContentSummary(TextMessage data) {
            return new SpannableString(data.getContent() == null ? "" : data.getContent());
        }

        @Override
        public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
        }
    }

    /** Any content without a provider: an image message shows its image, others their object name. */
    private static class OtherMessageProvider extends IContainerItemProvider.MessageProvider<MessageContent> {
        @Override
        public View newView(Context context, ViewGroup group) {
            LinearLayout view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            ImageView image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setMaxWidth(dp(context, 160));
            image.setMaxHeight(dp(context, 160));
            view.addView(image);
            view.addView(new TextView(context));
            return view;
        }

        @Override
        public void bindView(View view, int position, MessageContent content, UIMessage message) {
            ImageView image = (ImageView) ((ViewGroup) view).getChildAt(0);
            TextView text = (TextView) ((ViewGroup) view).getChildAt(1);
            if (content instanceof ImageMessage) {
                ImageMessage img = (ImageMessage) content;
                image.setVisibility(View.VISIBLE);
                // decoded here: ImageView.setImageURI goes through ImageDecoder, which the host can't run
                Uri uri = img.getThumUri() != null ? img.getThumUri() : img.getLocalUri();
                image.setImageBitmap(uri == null ? null : BitmapFactory.decodeFile(uri.getPath()));
                text.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.GONE);
                text.setVisibility(View.VISIBLE);
                text.setText(getContentSummary(content));
            }
        }

        @Override
        public Spannable getContentSummary(MessageContent data) {
            if (data instanceof ImageMessage) return new SpannableString("[图片]");
            io.rong.imlib.MessageTag tag = data.getClass().getAnnotation(io.rong.imlib.MessageTag.class);
            return new SpannableString("[" + (tag != null ? tag.value() : data.getClass().getSimpleName()) + "]");
        }

        @Override
        public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
        }
    }
}
