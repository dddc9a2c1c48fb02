// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the conversation screen, built in code: the messages of the conversation named by the host activity's intent data
// ("rong://<package>/conversation/<type>?targetId=<id>"), drawn through the adapter from onResolveAdapter, then the
// extension bar (RongExtension, id rc_extension when the app's resources define it): a text box, a "+" that opens
// and closes the row of plugin buttons of the registered extension modules, and a send button. Opening the screen
// and each message arriving while it is shown clear the conversation's unread count.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MentionedInfo;
import io.rong.message.MediaMessageContent;
import io.rong.message.TextMessage;

import java.util.List;
import java.util.Locale;

/**
 * Unlike the RongCloud IMKit conversation screen, whose input bar can also switch to voice
 * recording and an emoji board, this stub offers only typed text and the plugin row.
 */
public class ConversationFragment extends Fragment {
    private String targetId;
    private Conversation.ConversationType conversationType;
    private MessageListAdapter adapter;
    private ListView listView;
    private RongExtension extension;
    private View pluginBar;
    private boolean expanded;

    private final RongContext.EventBus.Subscriber subscriber = event -> {
        if (event instanceof Message && isOfThisConversation((Message) event)) {
            if (((Message) event).getMessageDirection() == Message.MessageDirection.RECEIVE) {
                RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
            }
            reload();
        }
    };

    public String getTargetId() {
        return targetId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        Uri uri = requireActivity().getIntent().getData();
        if (uri != null) {
            targetId = uri.getQueryParameter("targetId");
            String type = uri.getLastPathSegment();
            if (type != null) conversationType = Conversation.ConversationType.valueOf(type.toUpperCase(Locale.ROOT));
        }

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(context);
        listView.setDivider(null);
        adapter = onResolveAdapter(context);
        adapter.setOnResendListener(this::onResendItemClick);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        extension = new RongExtension(this, conversationType, targetId);
        int id = context.getResources().getIdentifier("rc_extension", "id", context.getPackageName());
        if (id != 0) extension.setId(id);

        LinearLayout inputRow = new LinearLayout(context);
        final EditText input = new EditText(context);
        Button plus = new Button(context);
        plus.setText("+");
        Button send = new Button(context);
        send.setText("发送");
        inputRow.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputRow.addView(plus);
        inputRow.addView(send);
        send.setOnClickListener(v -> {
            String text = input.getText().toString();
            input.setText("");
            onSendToggleClick(v, text);
        });
        plus.setOnClickListener(v -> {
            if (expanded) collapse();
            else expand();
        });

        LinearLayout plugins = new LinearLayout(context);
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            List<IPluginModule> modulePlugins = module.getPluginModules(conversationType);
            if (modulePlugins == null) continue;
            for (final IPluginModule plugin : modulePlugins) {
                Button button = new Button(context);
                button.setText(plugin.obtainTitle(context));
                Drawable icon = plugin.obtainDrawable(context);
                if (icon != null) button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
                button.setOnClickListener(v -> plugin.onClick(this, extension));
                plugins.addView(button);
            }
        }
        HorizontalScrollView bar = new HorizontalScrollView(context);
        bar.addView(plugins);
        bar.setVisibility(View.GONE);
        pluginBar = bar;

        extension.addView(inputRow);
        extension.addView(pluginBar);
        root.addView(extension);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongContext.getInstance().getEventBus().register(subscriber);
        if (targetId != null && conversationType != null) {
            RongIMClient.getInstance().clearMessagesUnreadStatus(conversationType, targetId, null);
        }
        reload();
    }

    @Override
    public void onPause() {
        RongContext.getInstance().getEventBus().unregister(subscriber);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (extension != null) extension.onActivityPluginResult(requestCode, resultCode, data);
    }

    /** The adapter that draws the messages. */
    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    /** The send button: sends the text as a TextMessage unless it is blank. */
    public void onSendToggleClick(View view, String text) {
        if (TextUtils.isEmpty(text) || text.trim().isEmpty()) return;
        TextMessage content = TextMessage.obtain(text);
        MentionedInfo mentionedInfo = RongMentionManager.getInstance().onSendButtonClick();
        if (mentionedInfo != null) content.setMentionedInfo(mentionedInfo);
        RongIM.getInstance().sendMessage(Message.obtain(targetId, conversationType, content), null, null, null);
    }

    /** The "!" of a failed message: sends it again. */
    public void onResendItemClick(Message message) {
        if (message.getContent() instanceof MediaMessageContent) {
            RongIM.getInstance().sendMediaMessage(message, null, null, null);
        } else {
            RongIM.getInstance().sendMessage(message, null, null, null);
        }
    }

    /** The plugin row opened; h is its height in pixels. */
    public void onExtensionExpanded(int h) {
    }

    /** The plugin row closed. */
    public void onExtensionCollapsed() {
    }

    /** Back: closes the plugin row if it is open (true), else leaves it to the activity (false). */
    public boolean onBackPressed() {
        if (expanded) {
            collapse();
            return true;
        }
        return false;
    }

    private void expand() {
        expanded = true;
        pluginBar.setVisibility(View.VISIBLE);
        pluginBar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        onExtensionExpanded(pluginBar.getMeasuredHeight());
    }

    private void collapse() {
        expanded = false;
        pluginBar.setVisibility(View.GONE);
        onExtensionCollapsed();
    }

    private boolean isOfThisConversation(Message message) {
        return message.getConversationType() == conversationType && TextUtils.equals(message.getTargetId(), targetId);
    }

    private void reload() {
        if (targetId == null || conversationType == null || adapter == null) return;
        // The whole history comes in one call (offset -1, up to Integer.MAX_VALUE messages), and
        // the list is rebuilt after every matching event. IMKit instead shows a page of recent
        // messages and fetches older ones as the list is pulled down.
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, -1, Integer.MAX_VALUE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        adapter.clear();
                        for (int i = messages.size() - 1; i >= 0; i--) adapter.add(UIMessage.obtain(messages.get(i)));
                        adapter.notifyDataSetChanged();
                        if (listView != null) listView.setSelection(adapter.getCount() - 1);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
    }
}
