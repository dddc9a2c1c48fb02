/*
 * Renders private-chat rows in the conversation list with its own layout, then marks one specific
 * conversation. newView inflates the layout and keeps a holder in the view tag. bindView lets the
 * parent fill the row first, then shows an extra badge and recolors the title only when the target
 * id equals MyConstants.TARGET_ID.
 */
package com.norvebex.wwh.im.provider;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvebex.wwh.R;
import com.norvebex.wwh.constants.MyConstants;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.PrivateConversationProvider;

/**
 * 单聊的provider
 */

@ConversationProviderTag(conversationType = "private",
        portraitPosition = 1)
public class CustomPrivateConversationProvider extends PrivateConversationProvider {
    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_private_conversation_provider, null);
        // The holder must be this subclass, because bindView casts the tag back to it to reach
        // tv_gf.
        ViewHolder holder = new ViewHolder();
        holder.title = (TextView) view.findViewById(R.id.rc_conversation_title);
        holder.time = (TextView) view.findViewById(R.id.rc_conversation_time);
        holder.content = (TextView) view.findViewById(R.id.rc_conversation_content);
        holder.notificationBlockImage = (ImageView) view.findViewById(R.id.rc_conversation_msg_block);
        holder.readStatus = (ImageView) view.findViewById(R.id.rc_conversation_status);
        holder.tv_gf = view.findViewById(R.id.tv_gf);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, int i, UIConversation uiConversation) {
        super.bindView(view, i, uiConversation);
        ViewHolder holder = (ViewHolder) view.getTag();
        // Both branches set visibility and color, because a recycled row keeps whatever an earlier
        // conversation set.
        if (uiConversation.getConversationTargetId().equals(MyConstants.TARGET_ID)) {
            holder.tv_gf.setVisibility(View.VISIBLE);
            holder.title.setTextColor(Color.parseColor("#FF6E69"));
        } else {
            holder.tv_gf.setVisibility(View.GONE);
            holder.title.setTextColor(Color.parseColor("#353535"));
        }
    }

    class ViewHolder extends PrivateConversationProvider.ViewHolder {
        View tv_gf;
    }
}
