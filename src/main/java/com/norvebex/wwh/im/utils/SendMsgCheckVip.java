/*
 * Limits private chatting by how many messages the user has already sent and by a VIP status read
 * from shared preferences. getCustomConfig fetches the limit once and caches the raw JSON in a
 * static field, so later calls parse it again without a request. check counts the user's own
 * messages in the recent history and then either lets the chat go ahead or shows an upgrade or
 * renewal dialog, reporting the outcome through Listener. Call getCustomConfig first, because
 * until it succeeds check uses the default limit of 3.
 */
package com.norvebex.wwh.im.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.norvebex.base.ModuleCmnct;
import com.norvebex.base.http.ApiRequest;
import com.norvebex.base.http.Json;
import com.norvebex.base.http.NetBack;
import com.norvebex.base.utils.DialogUtil;
import com.norvebex.base.utils.OnDelayClickListener;
import com.norvebex.base.utils.SP;
import com.norvebex.base.widget.TipDialogUtil;
import com.norvebex.wwh.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.ref.WeakReference;
import java.util.List;

public class SendMsgCheckVip {

    /**
     * Cached server response; empty means it has not been loaded yet.
     */
    private static String customConfigJson = "";
    /**
     * Default used until the server value arrives; zero or less turns the check off.
     */
    private static int LIMIT_SUM = 3;

    public interface Listener {
        //是否可以聊天跳转
        void onCallBack(boolean isgoChat);
    }

    public static void getCustomConfig(Context context) {
        if (!TextUtils.isEmpty(customConfigJson)) {
            LIMIT_SUM = Json.parse(customConfigJson).getJSONObject("data").getIntValue("value");
            return;
        }
        final QMUITipDialog qmuiTipDialog = TipDialogUtil.Companion.showLoading(context, "加载中...");
        ApiRequest.Companion.obtain(context)
                .getCustomConfig("VISITOR_CHAT_LIMIT")
                .execute(new NetBack<Object>() {

            @Override
            public void onFinish() {
                qmuiTipDialog.dismiss();
            }

            @Override
            public void onSuccess(Object o, String j) {
                customConfigJson = j;
                LIMIT_SUM = Json.parse(customConfigJson).getJSONObject("data").getIntValue("value");
            }
        });
    }

    /**
     * context must be an Activity, because the keyboard and dialog helpers cast it. txt replaces
     * the dialog text when it is non-empty, vipExpireTxt does the same for the expired case, and
     * isShowExpireView decides whether expired users see the dialog.
     */
    public static void check(final Context context, String sendToId, final Listener listener, String
            txt, String vipExpireTxt, boolean isShowExpireView) {
        LogUtils.d("检查vip聊天", LIMIT_SUM, SP.Companion.get().getInt("IS_VIP"));
        // Only users whose stored sex value is 1 are limited; everyone else, and any limit of zero
        // or less, goes straight through.
        if (SP.Companion.get().getInt("USER_SEX_NORVEBEX") != 1 || LIMIT_SUM <= 0) {
            listener.onCallBack(true);
            return;
        }
        // At most 100 messages are requested, so a limit above 100 can never be reached.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, sendToId, -1, 100, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                //从读取到的消息中过滤出自己发的信息
                int sumSendByMe = 0;
                for (Message message : messages) {
                    if (SP.Companion.get().getString("RY_USER_ID").equals(message.getSenderUserId())) {
                        sumSendByMe++;
                    }
                }
                // Example: with LIMIT_SUM 3, three of the user's own messages in the history block
                // a user whose IS_VIP is 0, while two let them through.
                if (sumSendByMe >= LIMIT_SUM) {
                    KeyboardUtils.hideSoftInput(((Activity) context));
                    final DialogUtil dialogUtil = DialogUtil.Companion.obtain(((Activity) context), R.layout.view_open_vip_dialog);
                    View applyView = dialogUtil.getView();
                    TextView go_vip_realname = applyView.findViewById(R.id.apply_ok);
                    ImageView close = applyView.findViewById(R.id.apply_close);
                    TextView tv_txt = applyView.findViewById(R.id.tv_txt);
                    //关闭
                    close.setOnClickListener(new OnDelayClickListener() {
                        @Override
                        public void onDelayClick(View view) {
                            dialogUtil.hide(-1);
                        }
                    });
                    //去开通
                    go_vip_realname.setOnClickListener(new OnDelayClickListener() {
                        @Override
                        public void onDelayClick(View view) {
                            dialogUtil.hide(-1);
                            ModuleCmnct.get().execute(15, new WeakReference<Context>(view.getContext()), "");
                        } //进入开通vip页面
                    });

                    if (!TextUtils.isEmpty(txt)) {
                        tv_txt.setText(txt);
                    }
                    // 0 shows the upgrade dialog and refuses, 1 allows despite the limit, and 2
                    // switches to renewal wording and refuses, showing the dialog only when
                    // isShowExpireView is set.
                    switch (SP.Companion.get().getInt("IS_VIP")) {
                        case 0:
                            dialogUtil.show(true);
                            listener.onCallBack(false);
                            break;
                        case 1:
                            listener.onCallBack(true);
                            break;
                        case 2:
                            tv_txt.setText("您VIP会员已到期，续费即可使用此功能");
                            if (!TextUtils.isEmpty(vipExpireTxt)) {
                                tv_txt.setText(vipExpireTxt);
                            }
                            go_vip_realname.setText("去续费");
                            if (isShowExpireView) {
                                dialogUtil.show(true);
                            }
                            listener.onCallBack(false);
                            break;
                    }

                } else {
                    listener.onCallBack(true);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // A failed history lookup is treated as permission to chat, not as a block.
                listener.onCallBack(true);
            }

        });
    }
}
