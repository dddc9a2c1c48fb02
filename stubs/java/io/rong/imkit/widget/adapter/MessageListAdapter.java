// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// the list of a conversation's messages. Each item (built in code) has a portrait on each side, the content drawn by
// the provider registered for the message's content class, and a status row (sending/sent, read, a "!" to resend a
// failed message). The portraits take the ids named rc_left / rc_right when the app's resources define them.
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are built once in newView, with a ViewHolder as the root's tag, and getView reuses any
 * convertView and rebinds it. bindView shows the right-hand portrait for sent messages and the
 * left-hand one for received messages. It rebuilds the content area only when the provider looked
 * up for the content's class differs from the one the holder last used. Clicks and long clicks go
 * to that provider, and a tap on "!" goes to the resend listener.
 */
public class MessageListAdapter extends BaseAdapter {

    public interface OnResendListener {
        void onResend(Message message);
    }

    public static class ViewHolder {
        public FrameLayout leftIconView;
        public FrameLayout rightIconView;
        public FrameLayout contentView;
        public TextView sentStatus;
        public TextView readReceipt;
        public TextView warning;
        private LinearLayout column;
        private ImageView leftPortrait;
        private ImageView rightPortrait;
        private IContainerItemProvider.MessageProvider<?> provider;
        private View providerView;
    }

    protected List<UIMessage> mList = new ArrayList<>();
    private final Context context;
    private OnResendListener resendListener;

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void setOnResendListener(OnResendListener listener) {
        resendListener = listener;
    }

    public void add(UIMessage message) {
        mList.add(message);
    }

    public void clear() {
        mList.clear();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mList.get(position).getMessageId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : newView(context, position, parent);
        bindView(view, position, mList.get(position));
        return view;
    }

    protected View newView(Context context, int position, ViewGroup group) {
        int pad = dp(context, 8);
        ViewHolder holder = new ViewHolder();
        LinearLayout root = new LinearLayout(context);
        root.setPadding(pad, pad, pad, pad);

        holder.leftIconView = new FrameLayout(context);
        holder.leftPortrait = portrait(context, "rc_left");
        holder.leftIconView.addView(holder.leftPortrait);
        holder.rightIconView = new FrameLayout(context);
        holder.rightPortrait = portrait(context, "rc_right");
        holder.rightIconView.addView(holder.rightPortrait);

        holder.column = new LinearLayout(context);
        holder.column.setOrientation(LinearLayout.VERTICAL);
        holder.column.setPadding(pad, 0, pad, 0);
        holder.contentView = new FrameLayout(context);
        LinearLayout status = new LinearLayout(context);
        holder.warning = new TextView(context);
        holder.warning.setText("!");
        holder.sentStatus = new TextView(context);
        holder.readReceipt = new TextView(context);
        holder.readReceipt.setText("已读");
        status.addView(holder.warning);
        status.addView(holder.sentStatus);
        status.addView(holder.readReceipt);
        holder.column.addView(holder.contentView);
        holder.column.addView(status);

        root.addView(holder.leftIconView);
        root.addView(holder.column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(holder.rightIconView);
        root.setTag(holder);
        return root;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void bindView(View v, final int position, final UIMessage data) {
        ViewHolder holder = (ViewHolder) v.getTag();
        boolean send = data.getMessageDirection() == Message.MessageDirection.SEND;
        holder.leftIconView.setVisibility(send ? View.GONE : View.VISIBLE);
        holder.rightIconView.setVisibility(send ? View.VISIBLE : View.GONE);
        holder.leftPortrait.setVisibility(View.VISIBLE);
        holder.rightPortrait.setVisibility(View.VISIBLE);
        holder.column.setGravity(send ? Gravity.END : Gravity.START);

        final MessageContent content = data.getContent();
        if (content != null) {
            final IContainerItemProvider.MessageProvider provider =
                    RongContext.getInstance().getMessageTemplate(content.getClass());
            if (holder.provider != provider) {
                holder.contentView.removeAllViews();
                holder.providerView = provider.newView(context, holder.contentView);
                holder.contentView.addView(holder.providerView);
                holder.provider = provider;
            }
            provider.bindView(holder.providerView, position, content, data);
            holder.providerView.setOnClickListener(view -> provider.onItemClick(view, position, content, data));
            holder.providerView.setOnLongClickListener(view -> {
                provider.onItemLongClick(view, position, content, data);
                return true;
            });
        }

        Message.SentStatus status = data.getSentStatus();
        ProviderTag tag = holder.provider == null ? null : holder.provider.getClass().getAnnotation(ProviderTag.class);
        holder.sentStatus.setVisibility(send && (status == Message.SentStatus.SENDING || status == Message.SentStatus.SENT)
                ? View.VISIBLE : View.GONE);
        holder.sentStatus.setText(status == Message.SentStatus.SENDING ? "发送中" : "已发送");
        holder.readReceipt.setVisibility(send && status == Message.SentStatus.READ && tag != null && tag.showReadState()
                ? View.VISIBLE : View.GONE);
        holder.warning.setVisibility(send && status == Message.SentStatus.FAILED ? View.VISIBLE : View.GONE);
        holder.warning.setOnClickListener(view -> {
            if (resendListener != null) resendListener.onResend(data.getMessage());
        });
    }

    private static ImageView portrait(Context context, String idName) {
        ImageView view = new ImageView(context);
        int id = context.getResources().getIdentifier(idName, "id", context.getPackageName());
        if (id != 0) view.setId(id);
        int size = dp(context, 40);
        view.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }
}
