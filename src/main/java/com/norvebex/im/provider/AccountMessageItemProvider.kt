/*
 * Renders chat items for account-sharing messages. newView inflates the layout once and caches its
 * child views in a ViewHold stored as the view's tag, and bindView reads that tag back for each
 * message shown in the reused view. bindView reads a "qq" and a "wechat" value from the message's
 * JSON content and shows only the rows that are non-empty. Received messages also get buttons that
 * copy an account to the clipboard. If reading the content throws, the content area is swapped for
 * an error text, and the conversation list shows a fixed summary label.
 */
package com.norvebex.im.provider

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.SpannableString
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.norvebex.base.http.Json
import com.norvebex.wwh.R
import com.norvebex.wwh.im.message.RcAccountMessage

import com.blankj.utilcode.util.ToastUtils

import io.rong.imkit.model.ProviderTag
import io.rong.imkit.model.UIMessage
import io.rong.imkit.widget.provider.IContainerItemProvider
import io.rong.imlib.model.Message

/**
 * @desc：交友账号消息样式
 */
@ProviderTag(messageContent = RcAccountMessage::class)
class AccountMessageItemProvider : IContainerItemProvider.MessageProvider<RcAccountMessage>() {
    /**
     * Holds the child views found once in newView, so bindView does not search the layout again;
     * every field is used through ?., so an id missing from the layout leaves that part unchanged.
     */
    class ViewHold {
        var ll_content: LinearLayout? = null
        var tv_error: TextView? = null
        var tv_wechat: TextView? = null
        var ll_wechat: LinearLayout? = null
        var line: View? = null
        var tv_qq: TextView? = null
        var ll_qq: LinearLayout? = null
        var tv_copy_qq: TextView? = null    //复制QQ
        var tv_copy_wechat: TextView? = null    //复制微信
    }


    /**
     * Precondition: view must come from newView, because the tag cast fails for any other view.
     */
    override fun bindView(view: View, position: Int, msg: RcAccountMessage?, message: UIMessage?) {
        val hold = view.tag as ViewHold
        // Reset to the normal state first because the view is reused, and an earlier message that
        // failed to parse left the content hidden and the error shown.
        hold.ll_content?.visibility = View.VISIBLE
        hold.tv_error?.visibility = View.GONE
        try {
            //{"qq":"...","wechat":"..."}
            val json = Json.parse(msg?.content);
            val qq = json.getString("qq")   //qq账号
            val wechat = json.getString("wechat")   //微信账号

            // qq and wechat are captured by the click listeners below, so each button copies the
            // value of the message it was bound for.
            hold.tv_qq?.text = qq
            hold.tv_wechat?.text = wechat

            //两个账号都有时才显示分割线
            if (TextUtils.isEmpty(qq)||TextUtils.isEmpty(wechat)){
                // Example: qq "12345" and wechat "" hides the divider here and hides the wechat
                // row below, leaving only the qq row.
                hold.line?.visibility = View.GONE
            }else{
                hold.line?.visibility = View.VISIBLE
            }

            //qq为空
            if (TextUtils.isEmpty(qq)) {
                hold.ll_qq?.visibility = View.GONE
            } else {
                hold.ll_qq?.visibility = View.VISIBLE
            }

            //微信为空
            if (TextUtils.isEmpty(wechat)) {
                hold.ll_wechat?.visibility = View.GONE
            } else {
                hold.ll_wechat?.visibility = View.VISIBLE
            }
            // Only sent messages hide both copy buttons; a received message or a null UIMessage
            // shows them, since null never equals SEND.
            if (message?.messageDirection == Message.MessageDirection.SEND) {
                hold.tv_copy_qq?.visibility = View.GONE
                hold.tv_copy_wechat?.visibility = View.GONE
            } else {
                hold.tv_copy_qq?.visibility = View.VISIBLE
                hold.tv_copy_wechat?.visibility = View.VISIBLE
            }
            // The listener is replaced on every bind, so a reused view copies the current
            // message's account; the clip label is the current time in milliseconds and the clip
            // text is the account.
            hold.tv_copy_qq?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val cmb =v?.context?.getSystemService(Context.CLIPBOARD_SERVICE)as ClipboardManager
                    cmb.setPrimaryClip(ClipData.newPlainText(System.currentTimeMillis().toString(), qq))
                    ToastUtils.showShort("已复制")
                }
            })
            hold.tv_copy_wechat?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val cmb =v?.context?.getSystemService(Context.CLIPBOARD_SERVICE)as ClipboardManager
                    cmb.setPrimaryClip(ClipData.newPlainText(System.currentTimeMillis().toString(), wechat))
                    ToastUtils.showShort("已复制")
                }
            })

        } catch (e: Exception) {
            // Reached when parsing or reading either key throws; the whole account area is hidden
            // and only the error text is visible.
            hold.ll_content?.visibility = View.GONE
            hold.tv_error?.visibility = View.VISIBLE
        }
    }

    /**
     * Taps on the bubble itself do nothing; copying happens only through the two copy buttons.
     */
    override fun onItemClick(
        p0: View?,
        p1: Int,
        p2: RcAccountMessage?,
        p3: UIMessage?
    ) {

    }

    /**
     * Called to create a view for reuse; the ViewHold set as its tag is what bindView casts back.
     */
    override fun newView(p0: Context, viewGroup: ViewGroup): View {
        val view = LayoutInflater.from(p0).inflate(R.layout.item_account_message, null);
        val hold = ViewHold();
        hold.ll_content = view.findViewById(R.id.ll_content)  //聊天区域
        hold.ll_wechat = view.findViewById(R.id.ll_wechat)    //微信区域
        hold.tv_wechat = view.findViewById(R.id.tv_wechat)    //微信内容
        hold.line = view.findViewById(R.id.line)              //分割线
        hold.ll_qq = view.findViewById(R.id.ll_qq)            //qq区域
        hold.tv_qq = view.findViewById(R.id.tv_qq)            //qq内容
        hold.tv_copy_qq = view.findViewById(R.id.tv_copy_qq)  //复制QQ
        hold.tv_copy_wechat = view.findViewById(R.id.tv_copy_wechat)  //复制微信
        hold.tv_error = view.findViewById(R.id.tv_error)      //错误文本
        view.tag = hold;    //保存数据
        return view;
    }

    /**
     * A fixed label, so the summary never depends on whether the content parses.
     */
    override fun getContentSummary(p0: RcAccountMessage?): SpannableString {
        return SpannableString("[社交账号]");
    }


}
