/*
 * Shows burn-after-reading messages as an icon whose image follows a read flag kept in the
 * message's extra field. bindView picks the burned or unburned icon from that flag. A long press
 * on an unread message writes the flag, swaps the icon and opens the image from a local or remote
 * URI. Once the message is read, long presses fall through to the default handling, and plain
 * clicks do nothing.
 */
package com.norvebex.wwh.im.provider;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvebex.base.utils.ImageHelper;
import com.norvebex.wwh.R;
import com.norvebex.wwh.im.message.RcDestructMessage;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;

/**
 * 阅后即焚消息
 */

@ProviderTag(messageContent = RcDestructMessage.class)
public class DestructMessageItemProvider extends IContainerItemProvider.MessageProvider<RcDestructMessage> {


    private static class ViewHolder {
        ImageView iv_image;
    }

    /**
     * Marker stored in the message extra; any other value, including null or empty, counts as
     * unread.
     */
    private final String DESTRUCT_READ = "DESTRUCT_READ";

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_conversation_destruct, null);
        ViewHolder holder = new ViewHolder();
        holder.iv_image = view.findViewById(R.id.iv_image);
        view.setTag(holder);
        return view;
    }

    @Override
    public Spannable getContentSummary(RcDestructMessage testMessage) {
        // The list summary is a fixed label, so the content never shows up in previews.
        return new SpannableString("[阅后即焚]");
    }

    @Override
    public void onItemClick(View view, int i, RcDestructMessage testMessage, UIMessage uiMessage) {


    }

    @Override
    public void onItemLongClick(final View view, final int i, final RcDestructMessage testMessage, final UIMessage uiMessage) {

        final ViewHolder holder = (ViewHolder) view.getTag();
        if (TextUtils.isEmpty(uiMessage.getExtra())||!uiMessage.getExtra().equals(DESTRUCT_READ)) {//如果没有阅读过
            // The flag is written through RongIMClient so it is kept when the list reloads, and
            // setExtra on uiMessage makes the current row see it at once.
            RongIMClient.getInstance().setMessageExtra(uiMessage.getMessage().getMessageId(), DESTRUCT_READ, null);
            uiMessage.setExtra(DESTRUCT_READ);
            holder.iv_image.setImageResource(R.mipmap.read_burned);
            String uri = "";
            // For one's own message a non-null local URI is used; otherwise a non-null remote URI
            // is used, and if there is neither an empty string is passed on. The view's context
            // must be an Activity, or the cast fails.
            if (RongIM.getInstance().getCurrentUserId().equals(uiMessage.getSenderUserId()) && testMessage.getLocalUri() != null) { //自己发的从本地拿
                uri = testMessage.getLocalUri().toString();
            } else if (testMessage.getRemoteUri() != null) {//别人发的从网络拿
                uri = testMessage.getRemoteUri().toString();
            }
            ImageHelper.Companion.loadDestructImage((Activity) view.getContext(), uri);
        } else {
            super.onItemLongClick(view, i, testMessage, uiMessage);
        }
    }

    @Override
    public void bindView(View view, int i, RcDestructMessage destructMessage, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (!TextUtils.isEmpty(uiMessage.getExtra()) && uiMessage.getExtra().equals(DESTRUCT_READ)) {
            holder.iv_image.setImageResource(R.mipmap.read_burned);
        } else {
            holder.iv_image.setImageResource(R.mipmap.read_no_burn);
        }
    }
}
