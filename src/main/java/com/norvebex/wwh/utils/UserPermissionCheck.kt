/*
 * Gates a feature on membership and verification flags cached in SP. When access is refused, it
 * shows a become-VIP dialog. The constructor inflates the dialog and wires its close and VIP
 * buttons. Chainable setters fill in the text, the optional apply button and the result listener.
 * check() reads the flags and reports onGranted, or reports onDenied and then shows the dialog.
 * Set the listener before check(), or results go unreported.
 */
package com.norvebex.wwh.utils

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norvebex.base.utils.DialogUtil
import com.norvebex.base.utils.SP
import com.norvebex.wwh.R

class UserPermissionCheck(val activity: Activity) {

    private var mOnResultListener: OnResultListener? = null
    private var mDialogUtil: DialogUtil? = null
    private var mTvContent: TextView? = null
    private var mVip: TextView? = null
    private var mApply: TextView? = null

    init {
        mDialogUtil = DialogUtil.obtain(activity, R.layout.view_become_vip_dialog)
        val dialogView = mDialogUtil?.view
        dialogView?.let {
            val mClose = dialogView.findViewById<ImageView>(R.id.iv_close)
            mClose?.setOnClickListener {
                mDialogUtil?.hide(-1)
            }
        }
        mTvContent = dialogView?.findViewById(R.id.tv_content)
        mVip = dialogView?.findViewById(R.id.tv_vip)
        mApply = dialogView?.findViewById(R.id.tv_apply)
        // The listener is read at click time, so one set after construction still receives
        // onClickRequest.
        mVip?.setOnClickListener {
            mDialogUtil?.hide(-1)
            mOnResultListener?.onClickRequest()
        }
    }

    fun setTitle(txt: String): UserPermissionCheck {
        mTvContent?.text = txt
        return this
    }

    /**
     * Makes the apply button visible and runs the caller's listener before hiding the dialog.
     */
    fun setApply(txt: String, onClickListener: View.OnClickListener): UserPermissionCheck {
        mApply?.visibility = View.VISIBLE
        mApply?.text = txt
        mApply?.setOnClickListener {
            onClickListener.onClick(it)
            mDialogUtil?.hide()
        }
        return this
    }

    fun setVip(txt: String): UserPermissionCheck {
        mVip?.text = txt
        // Only this exact text gets the renewal style; any other text gets the default style.
        if (txt == "续费会员，免费解锁") {
            mVip?.setBackgroundResource(R.drawable.px10_eec6ad)
            mVip?.setTextColor(ContextCompat.getColor(activity, R.color.app_renzheng))
        } else {
            mVip?.setBackgroundResource(R.drawable.zhu10)
            mVip?.setTextColor(ContextCompat.getColor(activity, R.color.colors_app_white))
        }
        return this
    }

    fun setOnResultListener(onResultListener: OnResultListener): UserPermissionCheck {
        this.mOnResultListener = onResultListener
        return this
    }

    fun check(): UserPermissionCheck {
        // Absent entries read as 0, so missing data counts as neither VIP nor verified and leads
        // to a refusal.
        val userSex = SP.get().getInt("USER_SEX_NORVEBEX", 0)
        val vipVerify = SP.get().getInt("IS_VIP", 0)
        val realVerify = SP.get().getInt("IS_REAL", 0)
        val goddessVerify = SP.get().getInt("IS_GODDESS", 0)

        //userSex为1时判断是否VIP
        if (userSex == 1) {
            if (vipVerify == 1) {//VIP
                //拦截成功
                mOnResultListener?.onGranted()
            } else {
                // The listener hears onDenied before the dialog appears.
                mOnResultListener?.onDenied()
                //拦截失败
                mDialogUtil?.show()
            }
        } else {//否则判断是否实名认证或女神认证
            if (realVerify == 1 || goddessVerify == 1) {//实名认证 女神认证
                //拦截成功
                mOnResultListener?.onGranted()
            } else {
                mOnResultListener?.onDenied()
                //拦截失败
                mDialogUtil?.show()
            }
        }
        return this
    }

    /**
     * onDenied has an empty default body, so implementers must supply only onGranted and
     * onClickRequest.
     */
    interface OnResultListener {
        /**
         * 允许
         */
        fun onGranted()

        /**
         * 拒绝
         */
        fun onDenied() {}

        /**
         * 点击去开通
         */
        fun onClickRequest()
    }
}
