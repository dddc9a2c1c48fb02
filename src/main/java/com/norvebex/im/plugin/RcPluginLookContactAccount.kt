/*
 * Adds a chat-extension plugin that, when tapped, fetches the current conversation's chat info and
 * then either shows the other user's social accounts, offers to unlock them, or shows a membership
 * or verification prompt. onClick stores the extension and calls click, either directly for the
 * "service" target or once SendMsgCheckVip reports true. click loads EChatInfo through the
 * fragment, stores it in mEChatInfo and picks a dialog. unlock posts an unlock request and, on
 * success, opens the account dialog. Every dialog, the clipboard and the request read
 * extension.context, so onClick must run first, and the account dialog also needs mEChatInfo from
 * click.
 */
package com.norvebex.im.plugin

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.norvebex.base.ModuleCmnct
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.SP
import com.norvebex.im.fragment.SubConversationFragment
import com.norvebex.wwh.R
import com.norvebex.wwh.im.entity.EChatInfo
import com.norvebex.wwh.im.utils.SendMsgCheckVip
import io.rong.imkit.RongExtension
import io.rong.imkit.plugin.DestructPlugin
import java.lang.ref.WeakReference

/**
 * Each tap re-runs the whole fetch-and-decide flow, so the decision always uses freshly fetched
 * info.
 */
class RcPluginLookContactAccount : DestructPlugin() {
    /**
     * Set by click on each successful fetch and null before that; unlock reads the target id from
     * it and showChatAccountDialog reads the accounts from it.
     */
    var mEChatInfo: EChatInfo? = null
    /**
     * Replaced on every onClick and null before the first tap; all dialogs, copyTxt and unlock
     * take their context from it.
     */
    var extension:RongExtension?=null
    override fun obtainDrawable(context: Context): Drawable? {
        return ContextCompat.getDrawable(context, R.mipmap.im_plugin_look_contact_account)
    }

    override fun obtainTitle(context: Context?): String {
        return "查看社交账号"
    }



    /**
     * Shown when the user may not unlock: isGirl picks the text and button style, and the button
     * closes the dialog before handing off to ModuleCmnct with command 15 or 16.
     */
    private fun showFeeDialog() {
        var alertDialog: AlertDialog
        var view= View.inflate(extension?.context, R.layout.view_open_vip_in_realunlock_chat,null)
        // Throws NullPointerException when there is no extension or context, before any dialog is
        // built.
        alertDialog = AlertDialog.Builder(extension?.context?:throw NullPointerException()).create()
        alertDialog.window?.setBackgroundDrawableResource(io.rong.callkit.R.color.colors_app_hyaline)
        alertDialog.show()
        // Called after show so the custom layout replaces the content AlertDialog installs when
        // first shown; the dialog code below follows the same order.
        alertDialog.setContentView(view)
        // The non-null assertions throw if the inflated layout lacks any of these ids.
        val tvContent: TextView = view.findViewById<TextView>(io.rong.imkit.R.id.tv_content)!!
        val tvBecomeVip: TextView = view.findViewById<TextView>(R.id.tv_become_vip)!!
        val ivClose: ImageView = view.findViewById<ImageView>(R.id.iv_close)!!
        if (!SP.isGirl()) { //男生
            tvBecomeVip.setText("马上开通会员")
            tvContent.setText("解锁社交权限查看社交账号\n会员可免费解锁心爱的ta")
            tvBecomeVip.setBackgroundResource(R.drawable.im_bg_1)
        } else { //女生
            tvBecomeVip.setText("马上认证")
            tvContent.setText("解锁社交权限查看社交账号\n认证真人可免费解锁心仪的ta")
            tvBecomeVip.setBackgroundResource(R.drawable.zhu10)
        }
        ivClose.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                alertDialog.dismiss()
            }

        })
        tvBecomeVip.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                alertDialog.dismiss()
                if (!SP.isGirl()) { //男生
                    ModuleCmnct.get().execute(15, WeakReference(view.context), "")
                } else { //女生
                    ModuleCmnct.get().execute(16, WeakReference(view.context), "")
                }
            }

        })
    }

    /**
     * For type 1 the remaining count is shown, e.g. remainKey 3 gives "（你还有3次解锁机会）"; any other
     * type hides it. Pay closes the dialog, then calls unlock.
     */
    private fun showVipUnlockChatDialog(type:Int,remainKey: Int) {
        var alertDialog: AlertDialog
        val view = View.inflate(extension?.context, R.layout.view_vip_unlock_chat,null)
        alertDialog = AlertDialog.Builder(extension?.context?:throw NullPointerException()).create()
        alertDialog.window?.setBackgroundDrawableResource(io.rong.callkit.R.color.colors_app_hyaline)
        alertDialog.show()
        alertDialog.setContentView(view)
        val ivClose: ImageView = view.findViewById<ImageView>(R.id.iv_close)!!
        val tvPay: TextView = view.findViewById<TextView>(R.id.tv_pay)!!
        val  tvNum: TextView = view.findViewById<TextView>(R.id.tv_num)!!
        val tvTitle:TextView = view.findViewById<TextView>(io.rong.imkit.R.id.tv_title)!!
        tvTitle.setText("解锁TA的社交权限以查看社交账号");
        if (type==1){
            tvNum.visibility=View.VISIBLE
            tvNum.setText("（你还有"+remainKey+"次解锁机会）");
        }else{
            tvNum.visibility=View.GONE
        }
        ivClose.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                alertDialog.dismiss()
            }

        })
        tvPay.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                alertDialog.dismiss()
                unlock()
            }

        })
    }

    /**
     * Reads mEChatInfo and throws NullPointerException when it, its data or isAccountHide is null.
     */
    private fun showChatAccountDialog() {
        var alertDialog: AlertDialog
        var view= View.inflate(extension?.context, R.layout.view_chat_account_dialog,null)
        alertDialog = AlertDialog.Builder(extension?.context?:throw NullPointerException()).create()
        alertDialog.window?.setBackgroundDrawableResource(io.rong.callkit.R.color.colors_app_hyaline)
        alertDialog.show()
        alertDialog.setContentView(view)
        val tvWechat = view.findViewById<TextView>(R.id.tv_wechat)!!
        val ivClose: ImageView = view.findViewById<ImageView>(R.id.iv_close)!!
        val tvQq = view.findViewById<TextView>(R.id.tv_qq)!!
        val tvQqCp = view.findViewById<TextView>(R.id.tv_qq_cp)!!
        val tvWechatCp = view.findViewById<TextView>(R.id.tv_wechat_cp)!!
        val tvSendMyAccount= view.findViewById<TextView>(R.id.tv_send_my_account)!!
        // The confirm button only closes the dialog.
        tvSendMyAccount.setText("确定")
        tvSendMyAccount.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                alertDialog.dismiss()
            }

        })
        // When hidden, both fields show the same placeholder, copy buttons are hidden and click
        // listeners are cleared so nothing can be copied.
        if(mEChatInfo?.data?.isAccountHide?: throw NullPointerException()) { //账号隐藏
            tvWechat.setText("请通过私聊向我索取")
            tvQq.setText("请通过私聊向我索取")
            tvWechatCp.visibility= View.GONE
            tvQqCp.visibility=View.GONE
            tvWechat.setOnClickListener(null)
            tvQq.setOnClickListener(null)
        }else {
            tvWechat.setText(mEChatInfo?.data?.wechat)
            tvQq.setText(mEChatInfo?.data?.qq)
            // A null or empty account hides its copy button and shows the "暂未填写" placeholder
            // instead of a blank field; QQ below follows the same rule.
            if (TextUtils.isEmpty(mEChatInfo?.data?.wechat)) {
                tvWechatCp.visibility = View.GONE
                tvWechat.setText("暂未填写")
            } else {
                tvWechatCp.visibility = View.VISIBLE
                // The lambda reads mEChatInfo when tapped, so it copies whatever value is stored
                // at that moment.
                tvWechatCp.setOnClickListener { view -> copyTxt(mEChatInfo?.data?.wechat?: throw NullPointerException()) }
            }
            if (TextUtils.isEmpty(mEChatInfo?.data?.qq)) {
                tvQqCp.visibility = View.GONE
                tvQq.setText("暂未填写")
            } else {
                tvQqCp.visibility = View.VISIBLE
                tvQqCp.setOnClickListener { view -> copyTxt(mEChatInfo?.data?.qq?: throw NullPointerException()) }
            }
        }
        ivClose.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                alertDialog.dismiss()
            }

        })
    }

    /**
     * 复制文本
     */
    fun copyTxt(txt: String) {
        // If extension or its context is null, the cast to non-null ClipboardManager throws
        // instead of returning.
        val cm = extension?.context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is just the current time in milliseconds; only txt is the copied content.
        val mClipData = ClipData.newPlainText(System.currentTimeMillis()
            .toString() + "", txt)
        cm.setPrimaryClip(mClipData)
        ToastUtils.showShort("已复制")
    }

    /**
     * Sends the target user id; the response body is ignored, and on success the account dialog
     * shows the accounts already held in mEChatInfo. Failures only toast the exception message.
     */
    fun unlock(){
        ApiRequest.obtain(extension)
            .postVipUnlockContact(mEChatInfo?.data?.targetUserId.toString())
            .execute(object : NetBack<Any>(
                NetBack.Config.create().setActivity(extension?.context as Activity?).setShowLoadView(true)
            ) {
                override fun onSuccess(data: Any?, json: String?) {
                    showChatAccountDialog()
                }

                override fun onError(response: Response<String>?,e: Exception?) {
                    ToastUtils.showShort(e?.message)
                }
            })
    }

    /**
     * The cast throws unless the current fragment is a SubConversationFragment; the result arrives
     * through getInfo's callback.
     */
    private fun click(currentFragment: Fragment?,extension: RongExtension?){
        (currentFragment as SubConversationFragment)
            .getInfo(object :NetBack<EChatInfo>(){
                override fun onSuccess(data: EChatInfo?, json: String?) {
                    //查看社交账号
                    mEChatInfo =data
                    val remainKey:Int?= data?.data?.remainKey
                    val isSocialAccount:Boolean?= data?.data?.isSocialAccount //对方是否填写了社交账号
                    val isUnLockChatByMoney:Boolean?= data?.data?.isUnLockChatByMoney //是否已付费解锁
                    val isVip = SP.isVip()
                    // Only a stored value of 1 counts as set for these two flags.
                    val isGoddess = SP.get().getInt("IS_GODDESS")===1
                    val isReal = SP.get().getInt("IS_REAL")===1
                    val isGirl = SP.isGirl()
                    // Decision: account not filled gives a toast; already unlocked shows accounts;
                    // a goddess girl unlocks at once with no dialog; a verified girl or a VIP man
                    // gets the unlock dialog with a count; everyone else gets the fee dialog. E.g.
                    // a non-VIP man facing a filled, locked account sees showFeeDialog.
                    if(isSocialAccount?: throw NullPointerException()) { //对方已填写
                        if(isUnLockChatByMoney?: throw NullPointerException()) { //已解锁
                            showChatAccountDialog()
                        }else {
                            if (isGirl) { //是女生
                                if (isGoddess) {
                                    unlock()
                                } else {
                                    if (isReal) {
                                        // remainKey must be present on this path, or
                                        // NullPointerException is thrown; the same holds for the
                                        // VIP branch.
                                        showVipUnlockChatDialog(1,remainKey?: throw NullPointerException())
                                    } else {
                                        showFeeDialog()
                                    }
                                }
                            } else {
                                if (isVip) { //VIP男
                                    showVipUnlockChatDialog(1,remainKey?: throw NullPointerException())
                                } else { //普通男性用户
                                    showFeeDialog()
                                }
                            }
                        }
                    } else {
                        ToastUtils.showShort("对方暂未填写社交账号")
                    }
                }

            })

    }

    override fun onClick(currentFragment: Fragment?, extension: RongExtension?) {
        // Stored before anything else because every later step, including async callbacks, reads
        // this field.
        this.extension=extension
        // The "service" target skips the membership check and goes straight to click.
        if(extension?.targetId == "service") {
            click(currentFragment,extension)
        }else {
            SendMsgCheckVip.check(extension?.context,
                extension?.targetId,
                object : SendMsgCheckVip.Listener {
                    override fun onCallBack(isClick: Boolean) {
                        // The flow continues only when the callback reports true; otherwise
                        // nothing further happens on this tap.
                        if (isClick) {
                            click(currentFragment,extension)
                        }
                    }

                },
                "会员才可查看对方的社交账号哦",
                "您VIP会员已到期，续费即可查看对方社交账号",
                true)
        }
    }
}
