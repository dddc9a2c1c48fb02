package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.norvebex.base.activity.BaseActivity
import com.norvebex.base.utils.DialogUtil
import com.norvebex.base.utils.SP
import com.norvebex.wwh.R
import com.norvebex.wwh.audio.AudioCallActivity
import com.norvebex.wwh.entity.MoneyEntity
import com.norvebex.wwh.entity.UserBlogEntity
import com.norvebex.wwh.entity.UserDetailsEntity
import com.norvebex.wwh.presenter.UserDetailsPresenter
import com.norvebex.wwh.video.VideoCallActivity

class UserDetailsActivity : BaseActivity(), UserDetailsPresenter.Listener {

    var presenter: UserDetailsPresenter? = null

    private var mQMUITipDialog: QMUITipDialog? = null

    private val TYPE_AUDIO = 0
    private val TYPE_VIDEO = 1

    private val videoCoin: Int = 0
    private val audioCoin: Int = 0
    private var coin: Int = 0
    private var callType: Int = 0
    private var isHappy = false
    private var dialog: AlertDialog? = null
    private var popupWindow: PopupWindow? = null
    private var userDetailsData: UserDetailsEntity.DataBean? = null

    companion object {
        fun open(context: Context, userId: Any) {
            val intent = Intent()
            // The id is stored as a String whatever type was passed in, so the extra is always
            // read back as a String.
            intent.putExtra("userId", "$userId")
            intent.setClass(context, UserDetailsActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onInit(data: MoneyEntity.DataBean) {
        mQMUITipDialog?.dismiss()
        // The balance is cached so the cost checks in the dialog's click handler can compare
        // against it.
        coin = data.gold
        // A call was requested before the balance was loaded: show the call cost dialog
        if (isHappy) {
            // Clearing the flag means only the first balance result after a call request opens the
            // cost dialog.
            isHappy = false
            val dialogUtil = DialogUtil.obtain(this, R.layout.one_too_one_dialog).show()
            val eDialog: TextView? = dialogUtil.view?.findViewById(R.id.tv_become_vip)
            val close = dialogUtil.view?.findViewById<ImageView>(R.id.iv_dismiss)
            val tv_content = dialogUtil.view?.findViewById<TextView>(R.id.tv_content)
            if (callType == TYPE_AUDIO) {
                tv_content!!.text = "语音通话需要${audioCoin}颜值币/分钟"
            } else if (callType == TYPE_VIDEO) {
                tv_content!!.text = "视频通话需要${videoCoin}颜值币/分钟"
            }
            close?.setOnClickListener { dialogUtil.hide(0) }
            eDialog!!.setOnClickListener {
                if (callType == TYPE_AUDIO) {
                    // A balance below one minute's price goes to initMoney instead of placing the
                    // call.
                    if (coin < audioCoin) {
                        initMoney()
                    } else {
                        val userInfo = AudioCallActivity.UserInfo()
                        userInfo.userId = SP.getUserId().toString()
                        userInfo.userAvatar = SP.get().getString("USER_IMAGE_NORVEBEX")
                        userInfo.userName = SP.get().getString("USER_NAME_NORVEBEX")
                        val someoneInfo = ArrayList<AudioCallActivity.UserInfo>()
                        val userInfo1 = AudioCallActivity.UserInfo()
                        // The target user comes from getUserDetailsData(), which must be loaded
                        // with a non-null target by now, or the !! throws.
                        userInfo1.userId = "${getUserDetailsData()!!.target!!.userId}"
                        userInfo1.userAvatar = getUserDetailsData()!!.target!!.avatar
                        userInfo1.userName = getUserDetailsData()!!.target!!.nickname
                        someoneInfo.add(userInfo1)
                        AudioCallActivity.startCallSomeone(this, userInfo, someoneInfo, true)
                    }
                } else if (callType == TYPE_VIDEO) {
                    if (coin < videoCoin) {
                        initMoney()
                    } else {
                        val userInfo = VideoCallActivity.UserInfo()
                        userInfo.userId = SP.getUserId().toString()
                        userInfo.userAvatar = SP.get().getString("USER_IMAGE_NORVEBEX")
                        userInfo.userName = SP.get().getString("USER_NAME_NORVEBEX")
                        val someoneInfo = ArrayList<VideoCallActivity.UserInfo>()

                        val userInfo1 = VideoCallActivity.UserInfo()
                        userInfo1.userId = "${getUserDetailsData()!!.target!!.userId}"
                        userInfo1.userAvatar = getUserDetailsData()!!.target!!.avatar
                        userInfo1.userName = getUserDetailsData()!!.target!!.nickname
                        someoneInfo.add(userInfo1)
                        VideoCallActivity.startCallSomeone(this, userInfo, someoneInfo, "", true)
                    }
                }
                // The dialog is hidden in every branch, whether a call was started or not.
                dialogUtil.hide(0)
            }
        }
    }

    override fun onPay() {
        // Both popupWindow and dialog must already exist when onPay runs, since the !! throws on
        // null; any that are showing are closed before the confirm dialog opens.
        if (popupWindow?.isShowing!!) {
            popupWindow?.dismiss()
        }
        if (dialog?.isShowing!!) {
            dialog?.dismiss()
        }
        val builder = AlertDialog.Builder(this)
        val viewTE: View = LayoutInflater.from(this).inflate(R.layout.view_isok, null)
        val ll_isok_layout: TextView = viewTE.findViewById(R.id.ll_isok_layout)
        val ll_isno_layout: TextView = viewTE.findViewById(R.id.ll_isno_layout)
        // Not cancelable, so only the two buttons in view_isok can close this dialog.
        builder.setCancelable(false)
        val dialogs = builder.create()
        val window: Window? = dialogs.window
        if (window !== null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            // The custom view is set only after show(), so it replaces the window's default dialog
            // content.
            dialogs.show()
            window.setContentView(viewTE)
        }
        ll_isok_layout.setOnClickListener {
            // Confirming asks the presenter for the wallet again before closing.
            presenter?.getWallet()
            dialogs.dismiss()
        }
        ll_isno_layout.setOnClickListener { dialogs.dismiss() }
    }

    fun signProgramRequest(imageUrl: String) {
    }

    override fun createView(): Int {
        return R.layout.activity_user_details
    }

    override fun onUserBlog(data: ArrayList<UserBlogEntity.DataBean.ListBean>) {
    }
}
