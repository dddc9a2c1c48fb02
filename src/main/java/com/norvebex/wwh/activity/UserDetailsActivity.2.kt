package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.norvebex.base.activity.BaseActivity
import com.norvebex.base.utils.ImageHelper
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.utils.SP
import com.norvebex.base.view.LoadView
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.UserDetailsEntity
import com.norvebex.wwh.presenter.UserDetailsPresenter
import kotlinx.android.synthetic.main.activity_user_details.*

class UserDetailsActivity : BaseActivity(), UserDetailsPresenter.Listener {
    var userDetailsData: UserDetailsEntity.DataBean? = null
    private var userLimit: Boolean = true
    private var isUnlock: Boolean = false
    private var mQMUITipDialog: QMUITipDialog? = null


    companion object {
        /**
         * Any id type is accepted and passed as a string extra under "userId".
         */
        fun open(context: Context, userId: Any) {
            val intent = Intent()
            intent.putExtra("userId", userId.toString())
            intent.setClass(context, UserDetailsActivity::class.java)
            context.startActivity(intent)
        }
    }

    // The loading view and tip dialog are cleared before the null check, so a failed load still
    // releases the UI.
    override fun onData(data: UserDetailsEntity.DataBean?, userId: String) {
        LoadView.obtain(this@UserDetailsActivity).setViewEnabled(true, null)
        mQMUITipDialog?.dismiss()
        if (data != null) {
            userDetailsData = data
            // The same-sex checks apply only to other users' profiles. The dialog cannot be
            // cancelled, so its button, which calls finish(), is the only way out.
            if (SP.getUserId() != data.target?.userId) {
                if (SP.isGirl() && data.target?.sex == 2) {
                    AlertDialog.Builder(this@UserDetailsActivity)
                        .setMessage("\u5973\u6027\u7981\u6b62\u67e5\u770b\u5973\u6027\u7684\u7528\u6237\u8d44\u6599")
                        .setCancelable(false)
                        .setPositiveButton("\u786e\u5b9a") { _, _ -> finish() }
                        .show()
                    // This return also skips onUserInfo at the end, so a blocked profile never
                    // reaches it.
                    return
                }
                if (data.target?.sex == 1 && !SP.isGirl()) {
                    AlertDialog.Builder(this@UserDetailsActivity)
                        .setMessage("\u7537\u6027\u7981\u6b62\u67e5\u770b\u7537\u6027\u7684\u7528\u6237\u8d44\u6599")
                        .setCancelable(false)
                        .setPositiveButton("\u786e\u5b9a") { _, _ -> finish() }
                        .show()
                    return
                }
            }
            // One listener is shared by the QQ and WeChat rows. It reads userDetailsData when
            // clicked rather than capturing data, so a click after a later onData uses the newest
            // result.
            val listener: OnDelayClickListener = object : OnDelayClickListener() {
                override fun onDelayClick(view: View) {
                    SeeContactHelper(
                        this@UserDetailsActivity,
                        userDetailsData ?: throw NullPointerException()
                    ).onSee(this@UserDetailsActivity)
                }
            }
            // A null target or null qqFilled throws here, as do weChatFilled, userId, avatar and
            // blackViewer below. Only nickname, city and the counters may be null.
            if (data.target?.qqFilled ?: throw NullPointerException()) {
                tv_fill_qq.visibility = View.VISIBLE
                tv_click_look_qq.visibility = View.VISIBLE
                tv_click_look_qq.text = "\u70b9\u51fb\u67e5\u770b"
                tv_click_look_qq.setTextColor(Color.parseColor("#E89E25"))
                tv_click_look_qq.setOnClickListener(listener)
            } else {
                tv_fill_qq.visibility = View.GONE
                tv_click_look_qq.visibility = View.VISIBLE
                tv_click_look_qq.text = "\u672a\u586b\u5199"
                tv_click_look_qq.setTextColor(Color.parseColor("#cccccc"))
            }
            if (data.target?.weChatFilled ?: throw NullPointerException()) {
                tv_fill_wechat.visibility = View.VISIBLE
                tv_click_look_wechat.visibility = View.VISIBLE
                tv_click_look_wechat.text = "\u70b9\u51fb\u67e5\u770b"
                tv_click_look_wechat.setTextColor(Color.parseColor("#E89E25"))
                tv_click_look_wechat.setOnClickListener(listener)
            } else {
                tv_fill_wechat.visibility = View.GONE
                tv_click_look_wechat.visibility = View.VISIBLE
                tv_click_look_wechat.text = "\u672a\u586b\u5199"
                tv_click_look_wechat.setTextColor(Color.parseColor("#cccccc"))
            }
            // 查看自己的资料时隐藏底栏和联系方式按钮
            if (SP.getUserId() == data.target?.userId ?: throw NullPointerException()) {
                ll_bottom.visibility = View.GONE
                tv_click_look_qq.visibility = View.GONE
                tv_click_look_wechat.visibility = View.GONE
            }
            ll_blogs.setOnClickListener(object : OnDelayClickListener() {
                override fun onDelayClick(view: View) {
                    UserBlogActivity.open(
                        this@UserDetailsActivity,
                        data.target?.userId?.toString()
                            ?: throw NullPointerException(),
                        data.target?.nickname
                            ?: throw NullPointerException()
                    )
                }
            })
            iv_tag.visibility = View.VISIBLE
            // For sex 1 only the VIP tag is considered. Any other sex shows the goddess tag before
            // the real-person tag, and shows the not-real row when neither applies.
            if (data.target?.sex == 1) {
                if (data.target?.vip == 1) {
                    iv_tag.visibility = View.VISIBLE
                    iv_tag.setImageResource(R.mipmap.vip)
                    ll_man_vip.visibility = View.VISIBLE
                }
            } else if (data.target?.goddess == 1) {
                iv_tag.visibility = View.VISIBLE
                iv_tag.setImageResource(R.mipmap.nvshen)
                ll_is_real.visibility = View.VISIBLE
                ll_is_goddess.visibility = View.VISIBLE
            } else if (data.target?.real == 1) {
                iv_tag.visibility = View.VISIBLE
                iv_tag.setImageResource(R.mipmap.zhenren)
                ll_is_real.visibility = View.VISIBLE
            } else if (data.target?.real != 1) {
                ll_is_real_no.visibility = View.VISIBLE
            }
            ImageHelper.loadRCImage(
                this@UserDetailsActivity,
                data.target?.avatar
                    ?: throw NullPointerException()
            )?.into(iv_user_details_head)
            // Both this check and the one below compare against the id stored in SP under this
            // key. The check above uses SP.getUserId() instead.
            if (data.target?.userId == SP.get().getInt("USER_ID_NORVEBEX", 0)) {
                tv_user_details_send_news.visibility = View.GONE
                fl_like.visibility = View.GONE
                iv_user_details_more.visibility = View.GONE
            } else {
                tv_user_details_send_news.visibility = View.VISIBLE
                fl_like.visibility = View.VISIBLE
                iv_user_details_more.visibility = View.VISIBLE
            }
            tv_user_details_tile.text = data.target?.nickname
            if (TextUtils.isEmpty(data.target?.city)) {
                tv_user_details_city.text = "\u4fdd\u5bc6"
            } else {
                tv_user_details_city.text = data.target?.city
            }
            // A distanceHide of 1 replaces the distance with fixed text. An empty city does the
            // same.
            if (data.target?.distanceHide == 1) {
                tv_user_details_distance.text = "\u4fdd\u5bc6"
            } else {
                tv_user_details_distance.text = data.target?.distance
            }
            // Colour and background are reset on every call so an online style from an earlier
            // result does not stay on an offline or hidden one.
            tv_user_details_time.setTextColor(ContextCompat.getColor(this@UserDetailsActivity, R.color.app_jiu))
            tv_user_details_time.setBackgroundResource(R.drawable.bg_18)
            if (data.target?.onlineTimeHide == 1) {
                tv_user_details_time.text = "\u4fdd\u5bc6"
            } else {
                if (data.target?.online == true) {
                    tv_user_details_time.text = "\u5728\u7ebf"
                    // -0x1 is the ARGB int 0xFFFFFFFF, which is opaque white.
                    tv_user_details_time.setTextColor(-0x1)
                    tv_user_details_time.setBackgroundResource(R.drawable.bg_19)
                } else {
                    tv_user_details_time.text = data.target?.lastOnline
                }
            }
            // This runs after the text is chosen, so an empty lastOnline hides the view even when
            // the user is online or the time is hidden.
            if (TextUtils.isEmpty(data.target?.lastOnline)) {
                tv_user_details_time.visibility = View.GONE
            }
            if (data.likeTarget) {
                iv_like.setImageDrawable(resources.getDrawable(R.drawable.ic_icon_like))
            } else {
                iv_like.setImageDrawable(resources.getDrawable(R.drawable.ic_icon_unlike))
            }
            // 相册权限
            if (data.target?.userId == SP.get().getInt("USER_ID_NORVEBEX", 0)) {
                if (data.target?.myDetail == 2) {
                    tv_user_details_send_top.visibility = View.GONE
                    ll_user_details_apply.visibility = View.VISIBLE
                    ll_user_details_blacklist1.visibility = View.GONE
                    ll_user_details_blacklist2.visibility = View.GONE
                    if (!data.viewTargetProfile) {
                        tv_user_details_tips.text = "TA\u8bbe\u7f6e\u4e86\u9650\u5236\uff0c\u67e5\u770b\u8d44\u6599\u9700\u8981\u8bf7\u6c42TA\u7684\u540c\u610f"
                    } else {
                        tv_user_details_tips.text = "\u5df2\u53d1\u9001\u7533\u8bf7\uff0c\u5bf9\u65b9\u786e\u8ba4\u540e\uff0c\u4f60\u4f1a\u6536\u5230\u6d88\u606f\u63d0\u9192"
                        tv_user_details_apply.visibility = View.GONE
                    }
                } else {
                    onAlbum()
                }
            } else {
                // A null blackViewer throws. When it is true, the user sees only the blacklist
                // panel, whatever myDetail says.
                if (!(data.target?.blackViewer ?: throw NullPointerException())) {
                    if (data.target?.myDetail == 0) {
                        onAlbum()
                    } else if (data.target?.myDetail == 1) {
                        onAlbum()
                        if (!data.unLockAlbumByFee) {
                            if (data.target?.userId == SP.get().getInt("USER_ID_NORVEBEX", 0)) {
                                tv_user_details_lock_num.visibility = View.GONE
                                tv_user_details_lock_tips.text = "TA\u4e0a\u9501\u4e86\u76f8\u518c"
                                // The price is (openMoney ?: 5) * 20. For example, openMoney 3
                                // gives 60, and a null openMoney gives 100.
                                tv_user_details_lock_pay.text = "\u89e3\u9501TA\u7684\u76f8\u518c(${(data.target?.openMoney
                                    ?: 5) * 20}\u989c\u503c\u5e01)"
                            } else if (data.sex == 1) {
                                tv_user_details_lock_num.visibility = View.VISIBLE
                                tv_user_details_lock_tips.text = "\u5979\u4e0a\u9501\u4e86\u76f8\u518c"
                                tv_user_details_lock_num.text =
                                    "\u6709${data.target?.albumPicNum}\u5f20\u7167\u7247\uff0c\u5176\u4e2d${data.target?.albumRedPackPicNum}\u5f20\u4e3a\u7ea2\u5305\u76f8\u7247"
                                tv_user_details_lock_pay.text =
                                    "\u89e3\u9501\u5979\u7684\u76f8\u518c(${(data.target?.openMoney ?: 5) * 20}\u989c\u503c\u5e01)\uff0c\u4f1a\u5458\u514d\u8d39"
                            } else {
                                tv_user_details_lock_num.visibility = View.GONE
                                tv_user_details_lock_tips.text = "TA\u4e0a\u9501\u4e86\u76f8\u518c"
                                tv_user_details_lock_pay.text =
                                    "\u89e3\u9501TA\u7684\u76f8\u518c(${(data.target?.openMoney
                                        ?: 5) * 20}\u989c\u503c\u5e01)\uff0c\u771f\u4eba/\u5973\u795e\u514d\u8d39"
                            }
                            // The lock panel shows only until isUnlock is set. Until then, a
                            // repeated onData keeps it visible.
                            if (isUnlock) {
                                ll_user_details_lock.visibility = View.GONE
                            } else {
                                ll_user_details_lock.visibility = View.VISIBLE
                            }
                        } else if (data.unLockAlbumByFee) {
                            ll_user_details_lock.visibility = View.GONE

                        }
                    } else if (data.target?.myDetail == 2) {
                        // An unlock in this activity takes priority over the apply state,
                        // restoring the panels the apply branch hides.
                        if (isUnlock) {
                            tv_user_details_send_top.visibility = View.VISIBLE
                            ll_user_details_blacklist1.visibility = View.VISIBLE
                            ll_user_details_blacklist2.visibility = View.VISIBLE
                            ll_user_details_apply.visibility = View.GONE
                            onAlbum()
                        } else if (!data.unLockAlbumByApply) {
                            tv_user_details_send_top.visibility = View.GONE
                            ll_user_details_apply.visibility = View.VISIBLE
                            ll_user_details_blacklist1.visibility = View.GONE
                            ll_user_details_blacklist2.visibility = View.GONE
                            if (!data.viewTargetProfile) {
                                tv_user_details_tips.text = "TA\u8bbe\u7f6e\u4e86\u9650\u5236\uff0c\u67e5\u770b\u8d44\u6599\u9700\u8981\u8bf7\u6c42TA\u7684\u540c\u610f"
                            } else {
                                tv_user_details_tips.text = "\u5df2\u53d1\u9001\u7533\u8bf7\uff0c\u5bf9\u65b9\u786e\u8ba4\u540e\uff0c\u4f60\u4f1a\u6536\u5230\u6d88\u606f\u63d0\u9192"
                                tv_user_details_apply.visibility = View.GONE
                            }
                        } else if (data.unLockAlbumByApply) {
                            tv_user_details_send_top.visibility = View.VISIBLE
                            onAlbum()
                        }
                    }
                } else {
                    if (data.sex == 1) {
                        tv_user_details_blacklist_title.text = "\u4f60\u5df2\u88ab\u62c9\u9ed1\uff0c\u65e0\u6cd5\u67e5\u770b\u5979\u7684\u8d44\u6599"
                    } else {
                        tv_user_details_blacklist_title.text = "\u4f60\u5df2\u88ab\u62c9\u9ed1\uff0c\u65e0\u6cd5\u67e5\u770b\u4ed6\u7684\u8d44\u6599"
                    }
                    tv_user_details_send_top.visibility = View.GONE
                    ll_user_details_blacklist1.visibility = View.GONE
                    ll_user_details_blacklist2.visibility = View.GONE
                    tv_user_details_send_news.visibility = View.GONE
                    ll_bottom.visibility = View.GONE
                    ll_user_details_blacklist.visibility = View.VISIBLE
                }
            }
            // 非会员、非真人且剩余次数不足时提示查看限制
            if (data.vip != 1 && data.real != 1 && userLimit && data.remainKey < 4) {
                if (data.target?.userId != SP.get().getInt("USER_ID_NORVEBEX", 0)) {
                    if ((data.target?.myDetail ?: throw NullPointerException()) < 2) {
                        userLimit = false
                        errCode(2)
                    }
                }
            }
        }
        // This runs with a null data as well, so onUserInfo must accept null.
        onUserInfo(data)
    }
}
