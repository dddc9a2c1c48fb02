// Stand-in for the RongCloud IM SDK (not served; the real one is native and talks to a server that can't be had):
// draws a private conversation in the conversation list: title, time and latest-message summary. Views are built in
// code; the ViewHolder is the item view's tag.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;

/**
 * bindView reads the ViewHolder that newView left as the root's tag, so it needs views made by
 * newView. A time of 0 shows blank and any other time shows as month-day hour:minute, while the
 * read-status and notification-block images are always hidden.
 */
@ConversationProviderTag(conversationType = "private")
public class PrivateConversationProvider implements IContainerItemProvider.ConversationProvider<UIConversation> {

    public static class ViewHolder {
        public TextView title;
        public TextView time;
        public TextView content;
        public ImageView notificationBlockImage;
        public ImageView readStatus;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        LinearLayout top = new LinearLayout(context);
        LinearLayout bottom = new LinearLayout(context);
        ViewHolder holder = new ViewHolder();
        holder.title = new TextView(context);
        holder.time = new TextView(context);
        holder.content = new TextView(context);
        holder.readStatus = new ImageView(context);
        holder.notificationBlockImage = new ImageView(context);
        top.addView(holder.title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        top.addView(holder.time);
        bottom.addView(holder.readStatus);
        bottom.addView(holder.content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bottom.addView(holder.notificationBlockImage);
        root.addView(top);
        root.addView(bottom);
        root.setTag(holder);
        return root;
    }

    @Override
    public void bindView(View view, int position, UIConversation data) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.title.setText(data.getUIConversationTitle());
        long time = data.getUIConversationTime();
        holder.time.setText(time == 0 ? "" : DateFormat.format("MM-dd HH:mm", time));
        holder.content.setText(data.getConversationContent());
        holder.readStatus.setVisibility(View.GONE);
        holder.notificationBlockImage.setVisibility(View.GONE);
    }
}
