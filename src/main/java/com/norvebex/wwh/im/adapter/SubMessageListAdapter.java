/*
 * Customizes each chat message row after the parent adapter has bound it. Per row it limits long
 * press on text content, picks an avatar URL from the message's user info, the public-service
 * cache or the user-info cache, wires avatar clicks to a user-id lookup, and shows sent or read
 * markers only for outgoing messages. Binding an "im:feeRecvDone" row marks the matching
 * RcRedPackageMessage in the shared list as received and requests a refresh through
 * delayedRefreshList.
 */
package com.norvebex.wwh.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.model.Response;
import com.norvebex.base.ModuleCmnct;
import com.norvebex.base.http.ApiRequest;
import com.norvebex.base.http.Json;
import com.norvebex.base.http.NetBack;
import com.norvebex.base.utils.ImageHelper;
import com.norvebex.base.utils.SP;
import com.norvebex.wwh.R;
import com.norvebex.wwh.im.ImMain;
import com.norvebex.wwh.im.message.RcRedPackageMessage;
import com.norvebex.wwh.im.message.RcRedPackageRepMessage;

import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.ConversationKey;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;

import java.lang.ref.WeakReference;

public class SubMessageListAdapter extends MessageListAdapter {

    /**
     * Both flags are read from preferences once, when the adapter is created, so later changes to
     * the stored sex or VIP value do not affect this instance.
     */
    private boolean isMan = SP.Companion.get().getInt("USER_SEX_NORVEBEX") == 1;
    private boolean isVip = SP.Companion.get().getInt("IS_VIP") == 1;

    /**
     * True while a delayed event-bus post is pending; delayedRefreshList drops new requests until
     * the posted task clears it.
     */
    private boolean isDelayedRefreshList = false;

    public SubMessageListAdapter(Context context) {
        super(context);
    }


    @Override
    protected View newView(Context context, int position, ViewGroup group) {

        return super.newView(context, position, group);
    }

    @Override
    protected void bindView(View v, final int position, UIMessage data) {
        // Runs first so the tag read below already holds the ViewHolder and every visibility and
        // listener change made here is applied after the parent's.
        super.bindView(v, position, data);

        final ViewHolder holder = (ViewHolder) v.getTag();

        View contentView = holder.contentView.findViewById(android.R.id.text1);
        if (contentView != null) {
            // Long press is cleared only for a male, non-VIP user, and only when neither the
            // target id nor the sender id is "service"; in every other case the content view keeps
            // its listener.
            if (!isVip) {// 非会员男性用户禁用长按
                if (isMan && !data.getTargetId().equals("service") && !data.getSenderUserId().equals("service")) {
                    contentView.setOnLongClickListener(null);
                }
            }

        }

        final FrameLayout mRLLayoutItem = v.findViewById(R.id.rc_item1);
        final FrameLayout mRLLayoutItem1 = v.findViewById(R.id.rc_item2);
        final ImageView mCircleCrop = v.findViewById(R.id.rc_left);
        final ImageView mcircleCrops = v.findViewById(R.id.rc_right);

        String avatarUrl = "";

        UserInfo userInfo = data.getUserInfo();
        if (userInfo != null && userInfo.getPortraitUri() != null) {
            avatarUrl = userInfo.getPortraitUri().toString();
        }

        if (data.getConversationType().equals(Conversation.ConversationType.CUSTOMER_SERVICE)
                && data.getUserInfo() != null && data.getMessageDirection().equals(Message.MessageDirection.RECEIVE)) {
            if (userInfo != null && userInfo.getPortraitUri() != null) {
                avatarUrl = userInfo.getPortraitUri().toString();
            }
        } else if ((data.getConversationType().equals(Conversation.ConversationType.PUBLIC_SERVICE) || data.getConversationType().equals(Conversation.ConversationType.APP_PUBLIC_SERVICE))
                && data.getMessageDirection().equals(Message.MessageDirection.RECEIVE)) {
            // 没有用户信息时取公众号信息
            if (userInfo != null) {
                if (userInfo.getPortraitUri() != null) {
                    avatarUrl = userInfo.getPortraitUri().toString();
                }
            } else {
                // Public-service messages without user info take the portrait from the cached
                // public-service profile, looked up by the key built from target id and
                // conversation type.
                ConversationKey key = ConversationKey.obtain(data.getTargetId(), data.getConversationType());
                PublicServiceProfile publicServiceInfo =
                        RongContext.getInstance().getPublicServiceInfoFromCache(key.getKey());
                if (publicServiceInfo != null && publicServiceInfo.getPortraitUri() != null) {
                    avatarUrl = publicServiceInfo.getPortraitUri().toString();
                }
            }
        } else {
            // UserInfo为空且有senderUserId时，从缓存获取用户信息
            if (!TextUtils.isEmpty(data.getSenderUserId()) && userInfo == null) {
                UserInfo cacheUserInfo = RongUserInfoManager.getInstance().getUserInfo(data.getSenderUserId());
                if (cacheUserInfo != null) {
                    if (cacheUserInfo.getPortraitUri() != null) {
                        avatarUrl = cacheUserInfo.getPortraitUri().toString();
                    }
                }
            }
        }


        // The left avatar is loaded for every message direction, with an empty URL when no source
        // gave a portrait; the right one only for sent messages, from the current user's stored
        // image URL.
        ImageHelper.Companion.loadRCImage(v.getContext(), avatarUrl, ImageHelper.Companion.getRADIUS_VALUE(), true).into(mCircleCrop);

        if (data.getMessageDirection() == Message.MessageDirection.SEND) {
            String rightImgUrl = SP.Companion.get().getString("USER_IMAGE_NORVEBEX");
            ImageHelper.Companion.loadRCImage(v.getContext(), rightImgUrl, ImageHelper.Companion.getRADIUS_VALUE(), true).into(mcircleCrops);
        }


        // A click asks the server to map the message sender's id to an app user id while showing a
        // loading view; on success the userId inside the response's data object goes as a string
        // to ModuleCmnct command 7, and on error the exception message is toasted.
        View.OnClickListener listener = v1 -> {

                ApiRequest.Companion.obtain(v).getRyUseridToUserid(data.getMessage().getSenderUserId())
                        .execute(new NetBack<Object>(NetBack.Config.create().setActivity((Activity) v.getContext()).setShowLoadView(true)) {
                            @Override
                            public void onSuccess(Object resut, String msg) {
                                int id = Json.parse(msg).getJSONObject("data").getIntValue("userId");
                                ModuleCmnct.get().execute(7, new WeakReference<>(v.getContext()), id + "");
                            }

                            @Override
                            public void onError(Response<String> response, Exception e) {
                                ToastUtils.showShort(e.getMessage());
                            }
                        });

        };
        if (data.getConversationType() == Conversation.ConversationType.CUSTOMER_SERVICE) {
            // Customer-service rows get their listeners cleared rather than left alone, so a row
            // view reused from another conversation does not keep a click handler.
            mCircleCrop.setOnClickListener(null);
            mcircleCrops.setOnClickListener(null);

        } else {
            mCircleCrop.setOnClickListener(listener);
            mcircleCrops.setOnClickListener(listener);
        }

        // Both markers are hidden first so a reused row never shows a stale state; the block below
        // turns one back on only for outgoing messages that are not call-end messages and not in
        // customer-service conversations.
        holder.sentStatus.setVisibility(View.GONE);
        holder.readReceipt.setVisibility(View.GONE);
        // holder.sentStatus 发送成功状态

        if (data.getMessageDirection() == Message.MessageDirection.SEND && (!data.getContent().getClass().getName().equals(CallSTerminateMessage.class.getName()) && data.getConversationType() != Conversation.ConversationType.CUSTOMER_SERVICE)) {
            // SENT shows the sent marker and READ shows the read receipt; any other status leaves
            // both hidden.
            if (data.getSentStatus() == Message.SentStatus.SENT) {
                holder.sentStatus.setVisibility(View.VISIBLE);
                holder.readReceipt.setVisibility(View.GONE);
            }
            if (data.getSentStatus() == Message.SentStatus.READ) {
                holder.readReceipt.setVisibility(View.VISIBLE);
                holder.sentStatus.setVisibility(View.GONE);

            }
        }


        if (data.getObjectName() != null) {
            if (data.getObjectName().equals("im:feeRecvDone")) {
                holder.leftIconView.setVisibility(View.GONE);
                holder.rightIconView.setVisibility(View.GONE);
                holder.readReceipt.setVisibility(View.GONE);
                holder.sentStatus.setVisibility(View.GONE);

                mCircleCrop.setVisibility(View.GONE);
                mcircleCrops.setVisibility(View.GONE);

                // This object name is taken to carry an RcRedPackageRepMessage; any other content
                // type here would throw ClassCastException.
                RcRedPackageRepMessage content = (RcRedPackageRepMessage) data.getContent();
                // Scans the adapter's whole message list for the red-package message whose UId
                // equals the UId referenced by the reply.
                for (UIMessage msg : mList) {

                    if (!TextUtils.isEmpty(content.getYzblMsgUid())) {
                        if (content.getYzblMsgUid().equals(msg.getUId())) {
                            // The empty-extra check makes the update happen once: after the extra
                            // is set in storage and on the in-memory item, later binds of the same
                            // reply find it non-empty and skip it.
                            if (msg.getContent() instanceof RcRedPackageMessage && TextUtils.isEmpty(msg.getExtra())) {
                                RongIMClient.getInstance().setMessageExtra(msg.getMessageId(), "RED_PG_STATUS_RECEIVED", null);
                                msg.setExtra("RED_PG_STATUS_RECEIVED");
                                delayedRefreshList(msg.getMessage());
                            }
                        }
                    }
                }

            }

        }

        // 提示消息隐藏头像和状态
        if (data.getObjectName() != null) {
            if (data.getObjectName().equals("RcTipMessage")) {
                holder.leftIconView.setVisibility(View.GONE);
                holder.rightIconView.setVisibility(View.GONE);
                holder.readReceipt.setVisibility(View.GONE);
                holder.sentStatus.setVisibility(View.GONE);

                mCircleCrop.setVisibility(View.GONE);
                mcircleCrops.setVisibility(View.GONE);

            }

        }

    }

    /**
     * Debounces refresh requests: the first call posts its message to the RongContext event bus
     * after 1000 ms on the main handler, and calls made while that post is pending are dropped, so
     * only the first message of a burst is posted. The flag is cleared inside the task before
     * posting, so a later request schedules a new post.
     */
    private void delayedRefreshList(Message msg) {
        if (isDelayedRefreshList) {
            return;
        }
        isDelayedRefreshList = true;
        final Message message = msg;
        ImMain.Companion.getMainHandler().postDelayed(() -> {
            isDelayedRefreshList = false;
            RongContext.getInstance().getEventBus().post(message);
        }, 1000);
    }

}
