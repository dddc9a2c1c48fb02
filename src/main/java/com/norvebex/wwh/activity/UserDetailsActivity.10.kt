package com.norvebex.wwh.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ToastUtils
import com.norvebex.base.activity.BaseActivity
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.SP
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.UserDetailsEntity
import com.norvebex.wwh.presenter.UserDetailsPresenter

class UserDetailsActivity : BaseActivity(), UserDetailsPresenter.Listener {

    private var dialog: AlertDialog? = null

    companion object {

        /**
         * The id is stored as a string extra under "userId", so any type passed in arrives as its
         * toString() form.
         */
        fun open(context: Context, userId: Any) {
            val intent = Intent().apply {
                putExtra("userId", userId.toString())
                setClass(context, UserDetailsActivity::class.java)
            }
            context.startActivity(intent)
        }
    }


    // Shows or unlocks a user's social account, depending on the viewer's VIP / verification state
    class SeeContactHelper(
        val context: Activity,
        val data: UserDetailsEntity.DataBean
    ) {

        /**
         * Check order decides the result: an account already unlocked by payment is shown first;
         * women are routed by goddess and then real status before VIP is checked; VIP men with no
         * keys left get the exceed dialog.
         */
        fun onSee(activity: UserDetailsActivity) {
            val socialAccount = data.target?.socialAccount
            val unLockContactByMoney = data.unLockContactByMoney
            val remainKey = data.remainKey
            val isVip = SP.isVip()
            val isGoddess = SP.get().getInt("IS_GODDESS") == 1
            val isReal = SP.get().getInt("IS_REAL") == 1
            val isGirl = SP.isGirl()
            when {
                // A missing social-account flag throws here instead of being read as "no account".
                socialAccount == null -> throw NullPointerException()
                socialAccount -> when {
                    unLockContactByMoney -> showChatAccountDialog(data)
                    isGirl -> when {
                        // Type 2 hides the remaining-unlock count, and type 1 shows it.
                        isGoddess -> showVipUnlockChatDialog(type = 2, remainKey = remainKey)
                        isReal -> showVipUnlockChatDialog(type = 1, remainKey = remainKey)
                        else -> showFeeDialog()
                    }
                    isVip -> when {
                        remainKey == 0 -> activity.showVipUnlockChatExceedDialog()
                        else -> showVipUnlockChatDialog(type = 1, remainKey = remainKey)
                    }
                    else -> showFeeDialog()
                }
                else -> ToastUtils.showShort("对方暂未填写社交账号")
            }
        }

        /**
         * When data.sex is 1 and data.vip is 0, the expired-VIP dialog (code 3) replaces this one.
         * That path requires context to be a UserDetailsActivity, or the cast throws.
         */
        private fun showFeeDialog() {
            if (data.sex == 1 && data.vip == 0) {
                (context as UserDetailsActivity).showVipExpireUnlockAlbumDialog(3)
                return
            }
            val view = View.inflate(context, R.layout.view_open_vip_in_realunlock_chat, null)
            val dialog = AlertDialog.Builder(context).create()
            // A transparent window background lets the inflated layout's own background be the
            // only visible frame.
            dialog.window?.run {
                setBackgroundDrawableResource(R.color.colors_app_hyaline)
            }
            // show() comes before setContentView() because AlertDialog installs its default layout
            // when it is first shown, which would replace a view set earlier.
            dialog.show()
            dialog.setContentView(view)
            val tvContent = view.findViewById<TextView>(R.id.tv_content)
            val tvBecomeVip = view.findViewById<TextView>(R.id.tv_become_vip)
            val ivClose = view.findViewById<ImageView>(R.id.iv_close)
            when {
                !SP.isGirl() -> {
                    tvBecomeVip.text = "马上开通会员"
                    tvContent.text = "解锁社交权限查看社交账号\n会员可免费解锁心爱的ta"
                    tvBecomeVip.setBackgroundResource(R.drawable.im_bg_1)
                }
                else -> {
                    tvBecomeVip.text = "马上认证"
                    // 0xffffffff is opaque white; toInt() gives -1, the signed ARGB int
                    // setTextColor expects.
                    tvBecomeVip.setTextColor(0xffffffff.toInt())
                    tvContent.text = "解锁社交权限查看社交账号\n认证真人可免费解锁心仪的ta"
                    tvBecomeVip.setBackgroundResource(R.drawable.zhu10)
                }
            }

            ivClose.setOnClickListener(FeeCloseClickListener(dialog))
            tvBecomeVip.setOnClickListener(FeeBecomeVipClickListener(dialog, view))
        }

        private fun showVipUnlockChatDialog(type: Int, remainKey: Int) {
            val view = View.inflate(context, R.layout.view_vip_unlock_chat, null)
            val dialog = AlertDialog.Builder(context).create()
            dialog.window?.run {
                setBackgroundDrawableResource(R.color.colors_app_hyaline)
            }
            dialog.show()
            dialog.setContentView(view)
            val ivClose = view.findViewById<ImageView>(R.id.iv_close)
            val tvPay = view.findViewById<TextView>(R.id.tv_pay)
            val tvNum = view.findViewById<TextView>(R.id.tv_num)
            view.findViewById<TextView>(R.id.tv_title).text = "解锁TA的社交权限以查看社交账号"

            // Only type 1 shows the remaining count, for example "（你还有3次解锁机会）" when remainKey is
            // 3.
            if (type == 1) {
                tvNum.visibility = View.VISIBLE
                tvNum.text = "（你还有${remainKey}次解锁机会）"
            } else {
                tvNum.visibility = View.GONE
            }


            ivClose.setOnClickListener(ChatDialogCloseClickListener(dialog))
            // The dialog is dismissed before the request starts, so the loading view from unlock()
            // is not covered by it.
            tvPay.setOnClickListener {
                dialog.dismiss()
                unlock()
            }

        }

        fun unlock() {
            ApiRequest.obtain(context)
                .postVipUnlockChat(data.target?.userId.toString())
                .execute(
                    UnlockCallback(
                        this,
                        NetBack.Config.create().setActivity(context).setShowLoadView(true)
                    )
                )
        }

        fun showChatAccountDialog(data: UserDetailsEntity.DataBean) {
            val view = View.inflate(context, R.layout.view_chat_account_dialog, null)
            val dialog = AlertDialog.Builder(context).create()
            dialog.window?.run {
                setBackgroundDrawableResource(R.color.colors_app_hyaline)
            }
            dialog.show()
            dialog.setContentView(view)
            val tvWechat = view.findViewById<TextView>(R.id.tv_wechat)
            val ivClose = view.findViewById<ImageView>(R.id.iv_close)
            val tvQq = view.findViewById<TextView>(R.id.tv_qq)
            val tvQqCp = view.findViewById<TextView>(R.id.tv_qq_cp)
            val tvWechatCp = view.findViewById<TextView>(R.id.tv_wechat_cp)
            val sendMyAccount = view.findViewById<TextView>(R.id.tv_send_my_account)
            sendMyAccount.text = "确定"
            sendMyAccount.setOnClickListener(ChatAccountConfirmClickListener(dialog))
            // When accountHide is 1, both accounts are replaced by a prompt, the copy buttons are
            // hidden and click handling is removed.
            if (data.target?.accountHide == 1) {
                tvWechat.text = "请通过私聊向我索取"
                tvQq.text = "请通过私聊向我索取"
                tvWechatCp.visibility = View.GONE
                tvQqCp.visibility = View.GONE
                tvWechat.setOnClickListener(null)
                tvQq.setOnClickListener(null)
            } else {
                tvWechat.text = data.target?.wechat
                tvQq.text = data.target?.qq
                if (TextUtils.isEmpty(data.target?.wechat)) {
                    tvWechatCp.visibility = View.GONE
                    tvWechat.text = "暂未填写"
                } else {
                    tvWechatCp.visibility = View.VISIBLE
                    // This copy button is shown only when wechat is non-empty, so the null branch
                    // is reached only if the field changes after the dialog opens.
                    tvWechatCp.setOnClickListener {
                        if (data.target?.wechat != null) {
                            copyTxt(data.target?.wechat!!)
                        } else throw NullPointerException()
                    }
                }

                if (TextUtils.isEmpty(data.target?.qq)) {
                    tvQqCp.visibility = View.GONE
                    tvQq.text = "暂未填写"
                } else {
                        tvQqCp.visibility = View.VISIBLE
                    tvQqCp.setOnClickListener {
                        if (data.target?.qq != null) {
                            copyTxt(data.target?.qq!!)
                        } else throw NullPointerException()
                    }
                }
            }

            ivClose.setOnClickListener(ChatAccountCloseClickListener(dialog))
        }

        fun copyTxt(txt: String) {
            val cmb: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

            // The clip label is only the current time in milliseconds; the copied text is txt.
            cmb.setPrimaryClip(ClipData.newPlainText(System.currentTimeMillis().toString(), txt))
            ToastUtils.showShort("已复制")
        }

    }
}
