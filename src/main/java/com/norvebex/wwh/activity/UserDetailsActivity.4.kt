package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.norvebex.base.activity.BaseActivity
import com.norvebex.base.utils.DialogUtil
import com.norvebex.base.utils.SP
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.UserDetailsEntity
import com.norvebex.wwh.listener.ActivityListener
import com.norvebex.wwh.listener.RequireActivity
import com.norvebex.wwh.listener.RequireComment
import com.norvebex.wwh.listener.UserCommentListener
import com.norvebex.wwh.presenter.UserDetailsPresenter

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

class UserDetailsActivity : BaseActivity(), UserDetailsPresenter.Listener {
    companion object {

        fun open(context: Context, userId: Any) {
            val intent = Intent()
            // The id is always sent as a String extra, whatever type the caller passes, so it must
            // be read back as a string.
            intent.putExtra("userId", userId.toString())
            intent.setClass(context, UserDetailsActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var userDetailsData: UserDetailsEntity.DataBean? = null
    private var presenter: UserDetailsPresenter? = null
    private var mActivityListener: ActivityListener? = null
    private var mUserCommentListener: UserCommentListener? = null

    override fun onDestroy() {
        super.onDestroy()
        // Listener removal is tied to presenter having been created. If presenter was never set,
        // neither registry is touched.
        if (presenter != null) {
            presenter?.destroy()
            RequireActivity.remove(mActivityListener)
            RequireComment.remove(mUserCommentListener)
        }
    }

    override fun setListener() {
        findViewById<ImageView>(R.id.iv_user_details_finish)
                .setOnClickListener(mOnDelayClickListener)
        findViewById<ImageView>(R.id.iv_user_details_head)
                .setOnClickListener(mOnDelayClickListener)
        findViewById<ImageView>(R.id.iv_user_details_more)
                .setOnClickListener(mOnDelayClickListener)
        findViewById<LinearLayout>(R.id.fl_like)
                .setOnClickListener(mOnDelayClickListener)
        findViewById<TextView>(R.id.tv_user_details_send_news)
                .setOnClickListener(mOnDelayClickListener)
        findViewById<TextView>(R.id.tv_user_details_apply)
                .setOnClickListener(mOnDelayClickListener)
        findViewById<TextView>(R.id.tv_user_details_lock_pay)
                .setOnClickListener(mOnDelayClickListener)
    }

    override fun onToast(msg: String) {
        // Posts to the UI thread, because presenter callbacks may arrive on any thread.
        runOnUiThread { showToast(msg) }
    }

    private fun checkChatPrivate() {
        // Call only after userDetailsData has loaded, because the !! throws if it or
        // unLockChatByMoney is null. A paid unlock is checked first and opens the private chat
        // directly, skipping every key or VIP check below.
        if (userDetailsData?.unLockChatByMoney!!) {
            RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE,
                    userDetailsData?.target?.ryUserId,
                    userDetailsData?.target?.nickname)
        } else {
            // Goddess is checked before real, so a profile with both flags gets the type 2 dialog
            // and never reaches the remainKey check.
            if (userDetailsData?.sex == 2 && userDetailsData?.goddess == 1) {
                showVipUnlockContactDialog(2)
            } else if (userDetailsData?.sex == 2 && userDetailsData?.real == 1) {
                // Only an exact 0 shows the exceed dialog. Any other value, including null, falls
                // through to the unlock dialog.
                if (userDetailsData?.remainKey == 0) {
                    showRealUnlockExceedDialog()
                } else {
                    showVipUnlockContactDialog(1)
                }
            } else {
                checkContect()
            }
        }
    }

    /**
     * Branches on sex and vip from userDetailsData itself, but on goddess and real from target.
     * When none of these match, the fee dialog is the fallback.
     */
    private fun checkContect() {
        if (userDetailsData?.sex == 1) {
            if (userDetailsData?.vip == 1) {//vip有效期内
                if (userDetailsData?.remainKey == 0) {//已不够
                    showVipUnlockChatExceedDialog()
                } else {
                    showVipUnlockContactDialog(1)
                }
            } else {//vip失效
                showVipExpireUnlockAlbumDialog(2)
            }
        } else if (userDetailsData?.target?.goddess == 1) {//女神
            showVipUnlockChatDialog(2)
        } else if (userDetailsData?.target?.real == 1) {
            if (userDetailsData?.remainKey == 0) {//已不够
                showRealUnlockExceedDialog()
            } else {
                showVipUnlockContactDialog(1)
            }
        } else {
            showFeeDialog()
        }
    }

    private fun showRealUnlockExceedDialog() {
        val contentView = layoutInflater.inflate(R.layout.view_real_unlock_exceed, null)
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
        // setContentView must come after show(). show() installs AlertDialog's own layout, which
        // would replace a view set before it.
        alertDialog.show()
        alertDialog.setContentView(contentView)
        val imgClose = contentView.findViewById<ImageView>(R.id.iv_close)
        val tvGoGoddess = contentView.findViewById<TextView>(R.id.tv_go_goddess)
        imgClose.setOnClickListener(RealUnlockExceedClickListener(alertDialog))
        tvGoGoddess.setOnClickListener {
            AuthenticationGoddessActivity.open(this)
            alertDialog.dismiss()
        }
    }

    private fun showUnlockAlbumDialog() {
        val dialogUtil = DialogUtil.obtain(this, R.layout.view_open_vip_unlock_album)
                .show()
        val contentView = dialogUtil.view
        val tvBecomeVip = contentView?.findViewById<TextView>(R.id.tv_become_vip)
        val ivClose = contentView?.findViewById<ImageView>(R.id.iv_close)
        val tvContent = contentView?.findViewById<TextView>(R.id.tv_content)
        val tvNum = contentView?.findViewById<TextView>(R.id.tv_num)
        if (userDetailsData?.sex == 1) {
            tvBecomeVip?.setText("马上开通会员")
            tvContent?.text = "会员可免费解锁ta的相册"
        } else {
            tvBecomeVip?.setText("马上认证真人")
            tvContent?.text = "真人认证可免费解锁ta的相册"
        }
        // Kotlin templates print a null count as the text "null".
        tvNum?.setText("（共${userDetailsData?.target?.albumPicNum}张照片，" +
                "${userDetailsData?.target?.albumVideoNum}个视频，" +
                "其中有${userDetailsData?.target?.albumRedPackPicNum}张红包照片）")
        ivClose?.setOnClickListener(UnlockAlbumClickListener(dialogUtil))
        tvBecomeVip?.setOnClickListener {
            dialogUtil.hide(0)
            // Routing here follows SP.isGirl(), while the dialog texts above follow
            // userDetailsData.sex.
            if (SP.isGirl()) {//女生去认证，男生去开通会员
                AuthenticationActivity.open(this)
            } else {
                OpenVipActivity.open(this)
            }
        }
    }

    /**
     * 开通vip过期
     */
    private fun showVipExpireUnlockAlbumDialog(type: Int) {
        val dialogUtil = DialogUtil.obtain(this, R.layout.view_vip_expire)
                .show()
        val contentView = dialogUtil.view
        val tvBecomeVip = contentView?.findViewById<TextView>(R.id.tv_become_vip)
        val tvBecomeMoney = contentView?.findViewById<TextView>(R.id.tv_become_money)
        val tvContent = contentView?.findViewById<TextView>(R.id.tv_content)
        val tvNum = contentView?.findViewById<TextView>(R.id.tv_num)
        val ivClose = contentView?.findViewById<ImageView>(R.id.iv_close)
        // Type 1 is album, 2 is promotion and 3 is contact. Any other value leaves the layout's
        // default texts and visibility.
        when (type) {
            1 -> {//相册
                tvNum?.text = "（共${userDetailsData?.target?.albumPicNum}张照片，" +
                        "${userDetailsData?.target?.albumVideoNum}个视频，" +
                        "其中有${userDetailsData?.target?.albumRedPackPicNum}张红包照片）"
                tvNum?.visibility = View.VISIBLE
                // The price is openMoney × 20, so an openMoney of 3 shows 60. If target or
                // openMoney is null, it shows 100 instead.
                tvContent?.text = "支付${userDetailsData?.target?.openMoney?.times(20) ?: 100}颜值币解锁ta的相册"
                tvBecomeMoney?.setText("马上支付")
            }
            2 -> {
                tvBecomeMoney?.setText("去推广")
                tvNum?.visibility = View.GONE
                tvContent?.text = "成功推广1人，送1天会员，可无限叠加"
                tvBecomeVip!!.setText("会员免费")
            }
            3 -> {//联系方式
                tvBecomeMoney?.visibility = View.GONE
                tvNum?.text = "会员免费获取联系方式"
                tvNum?.visibility = View.VISIBLE
                tvContent?.text = "解锁TA的联系方式极速约会"
            }
        }
        ivClose?.setOnClickListener(VipExpireUnlockAlbumClickListener(dialogUtil))
        // The same type is handed to the pay listener, so its action must agree with the branch
        // chosen above.
        tvBecomeMoney?.setOnClickListener(
                VipExpireUnlockAlbumPayClickListener(this,
                        dialogUtil, type))
        tvBecomeVip?.setOnClickListener {
            dialogUtil.hide(0)
            if (SP.isGirl()) {//女生去认证，男生去开通会员
                AuthenticationActivity.open(this)
            } else {
                OpenVipActivity.open(this)
            }
        }
    }

    private fun showFeeDialog() {
        val contentView = layoutInflater.inflate(R.layout.view_open_vip_in_realunlock_chat, null)
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
        alertDialog.show()
        alertDialog.setContentView(contentView)
        val tvContent = contentView.findViewById<TextView>(R.id.tv_content)
        val tvBecomeVip = contentView.findViewById<TextView>(R.id.tv_become_vip)
        val ivClose = contentView.findViewById<ImageView>(R.id.iv_close)
        if (userDetailsData?.sex == 1) {
            tvBecomeVip.text = "马上开通会员"
            tvContent.text = "会员可免费解锁心爱的ta"
            tvBecomeVip.setBackgroundResource(R.drawable.px10_eec6ad)
            tvBecomeVip.setTextColor(ContextCompat.getColor(this, R.color.app_renzheng))
        } else {
            tvBecomeVip.text = "马上认证"
            tvContent.text = "认证真人可免费解锁心仪的ta"
            tvBecomeVip.setBackgroundResource(R.drawable.zhu10)
            tvBecomeVip.setTextColor(ContextCompat.getColor(this,
                    R.color.colors_app_white))
        }
        ivClose.setOnClickListener(FeeDialogClickListener(alertDialog))
        tvBecomeVip.setOnClickListener {
            alertDialog.dismiss()
            // Routing here follows userDetailsData.sex, matching the texts set above rather than
            // SP.isGirl().
            if (userDetailsData?.sex == 1) {
                OpenVipActivity.open(this)
            } else {
                AuthenticationActivity.open(this)
            }
        }
    }
}
