/*
 * Shows another user's profile: UserDetailsActivity asks UserDetailsPresenter for the data and
 * gets it back through the Listener callbacks (onData, frozen, errCode, onInit, onAction and
 * others), then fills the header, contact rows, album grid and the lock, apply and blacklist
 * panels from the viewer's and the target's sex, vip, real and goddess flags. userDetailsData is
 * the shared state: most click handlers return early while it is null, or throw on a !! read. The
 * wallet balance arrives in onInit, and the isHappy flag decides whether that arrival opens the
 * call-cost dialog. Unlocking chat, contact or album goes through ApiRequest calls; on success
 * they reload via presenter.userDetails(), and on a coin-shortage error code they open the
 * recharge sheet (initMoney, then getDialog, then showPayDialog). The nested SeeContactHelper and
 * CommentHelper carry the contact-viewing and rating flows.
 */
package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.norvebex.base.activity.BaseActivity
import com.norvebex.base.utils.DialogUtil
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.view.LoadView
import com.norvebex.base.widget.TipDialogUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.RechargeAdapter
import com.norvebex.wwh.adapter.UserDetailsAlbumAdapter
import com.norvebex.wwh.entity.UserDetailsEntity
import com.norvebex.wwh.listener.ActivityListener
import com.norvebex.wwh.listener.RequireActivity
import com.norvebex.wwh.listener.RequireComment
import com.norvebex.wwh.listener.UserCommentListener
import com.norvebex.wwh.presenter.UserDetailsPresenter

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.Window
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.lzy.okgo.model.Response
import com.norvebex.base.BaseRA
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.ImageHelper
import com.norvebex.base.utils.LogHelper
import com.norvebex.base.utils.PictureUtil
import com.norvebex.base.utils.SP
import com.norvebex.base.utils.ThreadUtil
import com.norvebex.im.entity.EvaluateEntity
import com.norvebex.im.plugin.RcPluginComment
import com.norvebex.im.utils.PathUtil
import com.norvebex.wwh.audio.AudioCallActivity
import com.norvebex.wwh.entity.FmListEntity
import com.norvebex.wwh.entity.MoneyEntity
import com.norvebex.wwh.entity.RechargeEntity
import com.norvebex.wwh.entity.UserAlbumEntity
import com.norvebex.wwh.entity.UserBlogEntity
import com.norvebex.wwh.listener.RequireLikeAndBlackList
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.video.VideoCallActivity
import com.norvebex.wwh.widget.GridSpacingItemDecoration
import com.norvebex.wwh.widget.LinearLayoutItemDecoration
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.activity_user_details.*
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

import java.net.MalformedURLException
import java.net.URL

/**
 * Acts as the presenter's Listener, so the presenter drives every data-filling step here, while
 * the view handlers only read or flip local flags.
 */
class UserDetailsActivity : BaseActivity(), UserDetailsPresenter.Listener {

    companion object {
        /**
         * Stores userId under the "userId" extra as userId.toString(), whatever its runtime type,
         * so an Int 42 and a String "42" give the same extra.
         */
        fun open(context: Context, userId: Any) {
            val intent = Intent()
            intent.putExtra("userId", userId.toString())
            intent.setClass(context, UserDetailsActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Created in onCreate and never cleared, so every call goes through ?. and does nothing only
     * if reached before onCreate.
     */
    internal var presenter: UserDetailsPresenter? = null

    /**
     * Recharge list adapter, rebuilt on each getDialog call; onItemChildClick attaches its row
     * listener to whichever instance is current.
     */
    private var adapter: RechargeAdapter? = null
    /**
     * Wallet balance in coins, written only by onInit; the call dialog compares it to audioCoin
     * and videoCoin, and the recharge sheet displays it.
     */
    private var coin: Int = 0
    /**
     * One-shot request flag: showOneToOneDialog sets it before asking for the wallet, and onInit
     * clears it and opens the call-cost dialog only when it was set; the gift button clears it so
     * its own wallet reload opens nothing.
     */
    private var isHappy = false
    /**
     * Filled in asynchronously by initRecommend; stays false if the more-actions popup is opened
     * before that response, or if the request fails, so the recommend item stays hidden.
     */
    private var isRecommend = false
    /**
     * Set to true only by the OK button of showUnlockMeAlbumDialog; onData reads it so that a
     * later reload keeps the lock panel hidden and the myDetail 2 view unlocked.
     */
    private var isUnlock = false
    /**
     * Holds the last like state passed to onAction, where any nonzero isLike counts as liked.
     */
    private var likeTarget = false
    /**
     * Dismissed by ocOmpletePay and onPay whenever it is showing.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Created the first time onAlbum sees a non-empty album, then reused, so later reloads only
     * swap its data.
     */
    private var userDetailsAlbumAdapter: UserDetailsAlbumAdapter? = null
    /**
     * Keeps the daily-limit dialog (errCode(2) from onData) to one showing per activity instance,
     * even though onResume makes onData run again.
     */
    private var userLimit = true

    /**
     * Coins per minute shown in the call dialog and used as the minimum balance: with coin 45 a
     * voice call starts, but a video call (60) opens the recharge sheet instead.
     */
    private val audioCoin = 30
    private val videoCoin = 60
    private val TYPE_AUDIO = 1000
    private val TYPE_VIDEO = 1001
    /**
     * Holds TYPE_AUDIO or TYPE_VIDEO, set by the voice or video button just before the wallet
     * request, so onInit knows which text and which call screen to use.
     */
    private var callType: Int = 0

    /**
     * The shared loading dialog: shown in onCreate and replaced by onProgress and signProgram;
     * loadFail, onData and onInit dismiss it.
     */
    var mQMUITipDialog: QMUITipDialog? = null

    //礼物banner Handler
    private var mLoopHandler: Handler? = Handler(Looper.getMainLooper())

    /**
     * One fixed Runnable instance, so removeCallbacks in startGiftInAnim can cancel an exit that
     * is still pending for an earlier gift.
     */
    private val mGiftRunnable = Runnable { startGiftOutAnim() }

    /**
     * Written only in onData and only with non-null data; onAddBlackUser and onDeleteBlackUser
     * also change its blackTarget flag in place.
     */
    var userDetailsData: UserDetailsEntity.DataBean? = null

    /**
     * The payment-method dialog from showPayDialog, kept in a field so that ocOmpletePay and onPay
     * can close it after the presenter answers.
     */
    private var dialog: AlertDialog? = null

    var mDialogUtil: DialogUtil? = null

    /**
     * Any ActivityRelease event reloads the whole profile through presenter.init(), whatever value
     * isRelease has; it is registered in onCreate and removed in onDestroy.
     */
    var mActivityListener: ActivityListener = object : ActivityListenerStub() {
        override fun ActivityRelease(isRelease: Int) {
            presenter?.init()
        }
    }

    /**
     * Any comment event also reloads the profile; the activityId and the comment list are ignored.
     */
    var mUserCommentListener: UserCommentListener = object : UserCommentListenerStub() {
        override fun comment(activityId: Int, comment: ArrayList<FmListEntity.DataBean.ListBean.CommentsBean>) {
            presenter?.init()
        }
    }

    private var picData = ArrayList<String>()
    private var userId: Any? = null
    private var more: PopupWindow? = null
    private var imagePopupWindow: PopupWindow? = null
    private var popupWindowAdapter: BaseQuickAdapter<UserAlbumEntity.DataBean?, BaseViewHolder>? = null
    private lateinit var albumAdapter: BaseQuickAdapter<UserAlbumEntity.DataBean?, BaseViewHolder>
    /**
     * onAlbum(List) appends to this list on each call and never clears it, so repeated calls add
     * up.
     */
    private val albumData = ArrayList<UserAlbumEntity.DataBean?>()
    private var jioned = false

    /**
     * The presenter's failure callback: it calls LoadView.setViewEnabled with false and
     * R.id.iv_top_bg, and closes the loading dialog opened in onCreate so it does not stay on
     * screen.
     */
    override fun loadFail() {
        LoadView.obtain(this).setViewEnabled(false, R.id.iv_top_bg)
        mQMUITipDialog?.dismiss()
    }

    /**
     * Runs once the content view is attached: it takes the status-bar height off the root child's
     * top margin, while onCreate adds that same height to rl_top, so the page draws under the
     * transparent, light-mode status bar and only rl_top is pushed below it.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        BarUtils.subtractMarginTopEqualStatusBarHeight(findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)
    }

    /**
     * The order matters: the presenter must exist before init(), and the loading dialog must be up
     * before init() so that onData or loadFail can dismiss it. initRecommend runs its own request,
     * independent of the profile load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! needs rl_top to already be in the inflated layout by the time super.onCreate
        // returns; otherwise this line throws.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<FrameLayout>(R.id.rl_top)!!)
        mBaseView?.setHeader(null)

        presenter = UserDetailsPresenter(this)

        // Dismissed later by onData, loadFail or onInit, whichever comes first.
        mQMUITipDialog = TipDialogUtil.showLoading(this)

        presenter?.init()
        // Each add must be matched by the remove in onDestroy, or the registries go on holding
        // this activity after it is gone.
        RequireActivity.add(mActivityListener)
        RequireComment.add(mUserCommentListener)
        initView()
        initRecommend()
    }

    /**
     * SVGA 播放礼物效果
     * @param path String
     */
    internal fun startGif(path: String?) {
        // A null or empty path returns before any parser is created, so no animation is shown.
        if (TextUtils.isEmpty(path))
            return
        val parser = SVGAParser(this)
        try {
            // Loading is asynchronous: onComplete puts the SVGA drawable on gif_sv and starts it,
            // and onError does nothing, so a failed load leaves gif_sv unchanged.
            parser.parse(URL(path), object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    // The parse may finish after the user has left; skipping when isFinishing
                    // keeps this callback from touching the views of a closing activity.
                    if (isFinishing) {
                        return
                    }
                    val drawable = SVGADrawable(videoItem)
                    findViewById<SVGAImageView>(R.id.gif_sv)!!.setImageDrawable(drawable)
                    findViewById<SVGAImageView>(R.id.gif_sv)!!.startAnimation()
                }

                override fun onError() {

                }
            })
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

    }

    //礼物banner 进场动画
    internal fun startGiftInAnim(content: String?) {
        // Made visible again each time, because startGiftOutAnim sets it to GONE when the exit
        // animation ends.
        findViewById<LinearLayout>(R.id.ll_gift_tv)!!.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_gift_tv)!!.clearAnimation()
        val animIn = AnimationUtils.loadAnimation(applicationContext, R.anim.lp_gift_in) as TranslateAnimation
        findViewById<LinearLayout>(R.id.ll_gift_tv)!!.animation = animIn
        animIn.start()
        findViewById<TextView>(R.id.tv_gift)!!.text = content
        // Cancelling the pending exit first stops a previous gift's timer from sliding the banner
        // out while the new text is still being shown.
        mLoopHandler!!.removeCallbacks(mGiftRunnable)
        animIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                // The banner stays on screen 3 * 1000 = 3000 ms after the entry animation ends,
                // then mGiftRunnable runs startGiftOutAnim.
                mLoopHandler!!.postDelayed(mGiftRunnable, (3 * 1000).toLong())
            }
        })
    }

    /**
     * Plays the exit animation and sets the banner to GONE only when it ends, so the banner stays
     * visible while it slides out.
     */
    private fun startGiftOutAnim() {
        findViewById<LinearLayout>(R.id.ll_gift_tv)!!.clearAnimation()
        val animEnd = AnimationUtils.loadAnimation(applicationContext, R.anim.lp_gift_out)
        findViewById<LinearLayout>(R.id.ll_gift_tv)!!.animation = animEnd
        animEnd.start()
        animEnd.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                findViewById<LinearLayout>(R.id.ll_gift_tv)!!.visibility = View.GONE
            }
        })
    }

    /**
     * Wires the bottom-bar buttons. Each one returns while userDetailsData is null, because the
     * presenter fills it in asynchronously after onCreate.
     */
    private fun initView() {
        findViewById<LinearLayout>(R.id.ll_send_msg)!!.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(view: View) {
                if (userDetailsData == null) {
                    return
                }
                this@UserDetailsActivity.checkChatPrivate()
            }

        })
        findViewById<LinearLayout>(R.id.ll_voice)!!.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(view: View) {
                if (userDetailsData == null) {
                    return
                }
                // callType must be set before the wallet request, since onInit reads it when the
                // balance arrives to choose the text and the call screen.
                callType = TYPE_AUDIO
                showOneToOneDialog()
            }
        })

        findViewById<LinearLayout>(R.id.ll_video)!!.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(view: View) {
                if (userDetailsData == null) {
                    return
                }
                callType = TYPE_VIDEO
                showOneToOneDialog()
            }
        })

        findViewById<LinearLayout>(R.id.ll_gift)!!.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(view: View) {
                if (userDetailsData == null) {
                    return
                }
                // Clearing isHappy means the wallet reload triggered here cannot open the
                // call-cost dialog in onInit.
                isHappy = false
                presenter?.getWallet()
                GiftDelayClickListener(this@UserDetailsActivity).onDelayClick(view)
            }
        })

        findViewById<LinearLayout>(R.id.fl_comment)!!.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(view: View) {
                if (userDetailsData == null) {
                    return
                }
                // A new CommentHelper is built on each click with the current data, so it always
                // sees the latest reload.
                CommentHelper(this@UserDetailsActivity, userDetailsData!!).onComment()
            }
        })

        val str = "如Ta的微信/QQ有误，不验证或者广告等情况请点击[快速举报]请勿通过平台进行不法交易，如被举报核实将做封号处理"
        val span = SpannableString(str)//构建一个SpannableString对象
        // Only the marker substring can be clicked; it opens ReportUserActivity for the target,
        // and updateDrawState paints it in R.color.zhu_color without an underline.
        val clickSpan = object : ClickableSpan() {//重写ClickableSpan类
            override fun onClick(widget: View) {
                if (userDetailsData == null) {
                    return
                }
                // The null check covers only userDetailsData; a null target or userId would still
                // throw on the !!.
                ReportUserActivity.open(this@UserDetailsActivity, userDetailsData?.target?.userId!!)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ColorUtils.getColor(R.color.zhu_color)
                ds.isUnderlineText = false
            }
        }
        // The span covers exactly the bracketed marker: its start is str.indexOf of the marker,
        // and its end is start plus the marker's length of 6 characters. If the marker were
        // missing from str, indexOf would return -1 and setSpan would throw.
        span.setSpan(clickSpan, str.indexOf("[快速举报]"), str.indexOf("[快速举报]") + "[快速举报]".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Clearing the text and then appending the SpannableString keeps the ClickableSpan
        // attached to the text.
        findViewById<TextView>(R.id.tv_contact_txt)!!.text = ""
        findViewById<TextView>(R.id.tv_contact_txt)!!.append(span)

        //设置点击后的颜色为透明，否则会一直出现高亮
        findViewById<TextView>(R.id.tv_contact_txt)!!.highlightColor = Color.TRANSPARENT
        //开始响应点击事件
        findViewById<TextView>(R.id.tv_contact_txt)!!.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Shows no dialog itself: it raises isHappy and asks for the wallet, and onInit opens the cost
     * dialog once the balance is known.
     */
    private fun showOneToOneDialog() {
        isHappy = true
        presenter?.getWallet()
    }


    /**
     * Handles a loaded profile: it stores the data, blocks certain same-sex views, sets up the
     * contact rows, tags, header and online state, decides the album lock, apply and blacklist
     * panels from myDetail and blackViewer, may show the daily-limit dialog, and finally fills the
     * remaining fields through onUserInfo.
     */
    override fun onData(data: UserDetailsEntity.DataBean?, userId: String) {
        // Re-enables the LoadView and closes the loading dialog before any branch, so both close
        // even when data is null.
        LoadView.obtain(this@UserDetailsActivity).setViewEnabled(true, null)
        mQMUITipDialog?.dismiss()
        if (data != null) {
            userDetailsData = data
            // The sex checks below are skipped when the target is the viewer.
            if (SP.getUserId() != data.target?.userId) {
                // A girl viewer is blocked from targets with sex 2, and a non-girl viewer from
                // targets with sex 1; each case shows a dialog that cannot be cancelled and whose
                // only button finishes the activity. The early return also skips onUserInfo.
                if (SP.isGirl() && data.target?.sex == 2) {
                    AlertDialog.Builder(this@UserDetailsActivity)
                        .setMessage("\u5973\u6027\u7981\u6b62\u67e5\u770b\u5973\u6027\u7684\u7528\u6237\u8d44\u6599")
                        .setCancelable(false)
                        .setPositiveButton("\u786e\u5b9a") { _, _ -> finish() }
                        .show()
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
            // Shared by both contact rows. It reads userDetailsData when clicked, not when built,
            // so SeeContactHelper always gets the latest reload.
            val listener: OnDelayClickListener = object : OnDelayClickListener() {
                override fun onDelayClick(view: View) {
                    SeeContactHelper(
                        this@UserDetailsActivity,
                        userDetailsData ?: throw NullPointerException()
                    ).onSee(this@UserDetailsActivity)
                }
            }
            // A null qqFilled (or weChatFilled below) throws a NullPointerException out of onData.
            // A filled field gets the orange #E89E25 label and the click listener; an empty one
            // gets the grey #cccccc label.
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
            // This click handler captures the local data from this call, not the field, so it
            // opens the blog of the profile loaded at the time it was set.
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
            // The tag rules: for a sex 1 target only vip matters (the vip icon and the man-vip
            // row). For other targets, goddess is checked before real, so a goddess who is also
            // real shows the goddess icon; when neither applies, ll_is_real_no is shown.
            iv_tag.visibility = View.VISIBLE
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
            // Own-profile check against the stored int USER_ID_NORVEBEX, defaulting to 0; on the
            // viewer's own profile, message, like and more are hidden.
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
            if (data.target?.distanceHide == 1) {
                tv_user_details_distance.text = "\u4fdd\u5bc6"
            } else {
                tv_user_details_distance.text = data.target?.distance
            }
            // The default grey text and bg_18 background are restored on every call, so an earlier
            // "online" style does not carry over into a reload where the user is offline.
            tv_user_details_time.setTextColor(ContextCompat.getColor(this@UserDetailsActivity, R.color.app_jiu))
            tv_user_details_time.setBackgroundResource(R.drawable.bg_18)
            if (data.target?.onlineTimeHide == 1) {
                tv_user_details_time.text = "\u4fdd\u5bc6"
            } else {
                if (data.target?.online == true) {
                    tv_user_details_time.text = "\u5728\u7ebf"
                    // -0x1 as a 32-bit ARGB int is 0xFFFFFFFF, which is opaque white, the same
                    // value frozen sets with Color.WHITE.
                    tv_user_details_time.setTextColor(-0x1)
                    tv_user_details_time.setBackgroundResource(R.drawable.bg_19)
                } else {
                    tv_user_details_time.text = data.target?.lastOnline
                }
            }
            // Runs after the text has been chosen, so an empty lastOnline hides the label even
            // when it would have shown the online or hidden text.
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
                // blackViewer is required to be non-null, or this throws. When false, myDetail 0
                // shows the album, 1 shows the album plus a pay-to-unlock panel, and 2 requires a
                // request unless it is already unlocked; when true, the blacklist panel replaces
                // everything.
                if (!(data.target?.blackViewer ?: throw NullPointerException())) {
                    if (data.target?.myDetail == 0) {
                        onAlbum()
                    } else if (data.target?.myDetail == 1) {
                        onAlbum()
                        // onAlbum has already filled the grid; this branch only sets the lock
                        // panel's texts and decides whether it is visible.
                        if (!data.unLockAlbumByFee) {
                            if (data.target?.userId == SP.get().getInt("USER_ID_NORVEBEX", 0)) {
                                tv_user_details_lock_num.visibility = View.GONE
                                tv_user_details_lock_tips.text = "TA\u4e0a\u9501\u4e86\u76f8\u518c"
                                // The price is (openMoney ?: 5) * 20: openMoney 3 gives 60, and a
                                // null openMoney gives 100, the same fallback the dialogs get
                                // through ?: 100.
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
                            // isUnlock, set by showUnlockMeAlbumDialog, keeps the panel hidden
                            // across reloads; otherwise the panel is shown until the album has
                            // been paid for.
                            if (isUnlock) {
                                ll_user_details_lock.visibility = View.GONE
                            } else {
                                ll_user_details_lock.visibility = View.VISIBLE
                            }
                        } else if (data.unLockAlbumByFee) {
                            ll_user_details_lock.visibility = View.GONE

                        }
                    } else if (data.target?.myDetail == 2) {
                        // Checked in this order: a local unlock first, then a request that has not
                        // been granted yet (apply panel, with the tip and button chosen by
                        // viewTargetProfile), and finally a granted request, which shows the
                        // album.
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
                    // Blacklisted viewers get a title chosen by data.sex, and every action panel
                    // and the bottom bar are hidden.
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
                    // A null myDetail throws here; targets that require a request (myDetail 2 or
                    // more) never trigger the limit dialog.
                    if ((data.target?.myDetail ?: throw NullPointerException()) < 2) {
                        userLimit = false
                        errCode(2)
                    }
                }
            }
        }
        // Called even when data is null, so onUserInfo has to cope with a missing profile itself.
        onUserInfo(data)
    }

    /**
     * Fills the body fields: age, height, weight, profession, up to four city chips, the
     * introduction, the sex and age label, and the social-account label.
     */
    fun onUserInfo(data: UserDetailsEntity.DataBean?) {

        findViewById<TextView>(R.id.tv_user_details_age)!!.text = "${data?.target?.age}岁"

        val height = data?.target?.height
        if (height.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_user_details_height)!!.text = "保密"
        } else {
            // The unit is removed in both capitalisations and then "cm" is appended: "170CM" gives
            // "170cm", and "170" gives "170cm" as well.
            if (height.contains("CM") || height.contains("cm")) {
                val unCmHeight = height.replace("CM", "")
                val uncmHeight = unCmHeight.replace("cm", "")
                findViewById<TextView>(R.id.tv_user_details_height)!!.text = "${uncmHeight}cm"
            } else {
                findViewById<TextView>(R.id.tv_user_details_height)!!.text = "${height}cm"
            }
        }

        val weight = data?.target?.weight
        if (weight.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_user_details_weight)!!.text = "保密"
        } else {
            // Same normalisation as height: "55KG" and "55" both end up as "55kg".
            if (weight.contains("KG") || weight.contains("kg")) {
                val unKgWeight = weight.replace("KG", "").replace("kg", "")
                findViewById<TextView>(R.id.tv_user_details_weight)!!.text = "${unKgWeight}kg"
            } else {
                findViewById<TextView>(R.id.tv_user_details_weight)!!.text = "${weight}kg"
            }
        }

        findViewById<TextView>(R.id.tv_user_profession)!!.text = data?.target?.profession
        findViewById<TextView>(R.id.tv_user_details_profession)!!.text = data?.target?.profession

        // A null data, target or liveCity leaves the city chips as they are.
        // A non-null string always splits into at least one element, so an empty liveCity shows
        // one blank chip.
        val cites = data?.target?.liveCity?.split(",")
        when {
            cites != null && cites.isNotEmpty() -> {
                //    最多显示前四个城市
                val ll_city = arrayOf(R.id.aCity1, R.id.aCity2, R.id.aCity3, R.id.aCity4)
                // Example: "A,B,C,D,E" splits into 5 parts and only A to D are shown; with "A,B",
                // only the first two chips change, and the other two keep whatever they already
                // showed.
                val len = if (cites.size >= 4) 4 else cites.size
                for (i in 0 until len) {
                    val tvCity = findViewById<TextView>(ll_city[i])!!
                    tvCity.setBackground(resources.getDrawable(R.drawable.activity_city))
                    tvCity.text = cites[i]
                }
            }
        }

        // A non-empty describe shows the introduction block; an empty one puts placeholder text in
        // grey and leaves the block's visibility as it was.
        if (!data?.target?.describe.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.ll_user_details_introduce)!!.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_user_details_introduce)!!.text = data?.target?.describe
        } else {
            findViewById<TextView>(R.id.tv_user_details_introduce)!!.text = "暂无介绍"
            findViewById<TextView>(R.id.tv_user_details_introduce)!!.setTextColor(ColorUtils.getColor(R.color.app_jiu))
        }

        when {
            // A sex 1 target gets a label made of the fixed prefix and the age, and tv_user_check
            // is hidden.
            data?.target?.sex == 1 -> {
                val userId = data?.target?.userId
                val myId = SP.get().getInt("USER_ID_NORVEBEX", 0)
                findViewById<TextView>(R.id.tv_user_details_sex)!!.text = "男${data?.target?.age}岁"
                if (data?.target?.vip == 1) {
                    findViewById<ImageView>(R.id.iv_user_details_vip)!!.visibility = View.GONE
                } else {
                    findViewById<ImageView>(R.id.iv_user_details_vip)!!.visibility = View.GONE
                }
                findViewById<TextView>(R.id.tv_user_check)!!.visibility = View.GONE
            }
            else -> {
                val userId = data?.target?.userId
                val myId = SP.get().getInt("USER_ID_NORVEBEX", 0)
                findViewById<TextView>(R.id.tv_user_details_sex)!!.text = "女${data?.target?.age}岁"

                // For any target that is not sex 1, socialAccount is required to be non-null;
                // otherwise the !! throws out of onUserInfo.
                val socialAccount = data?.target?.socialAccount!!
                // tv_user_check shows its social-account label only when activeContact is 1, and
                // is hidden otherwise.
                if (data.target?.activeContact == 1) {
                    findViewById<TextView>(R.id.tv_user_check)!!.text = "社交账号"
                } else {
                    findViewById<TextView>(R.id.tv_user_check)!!.visibility = View.GONE
                }

                if (data.target?.goddess == 1 || data.target?.real == 1) {
                }
            }
        }

    }

    /**
     * Receives the clicks registered in setListener through the base class's
     * mOnDelayClickListener. The whole body sits in try, so a !! on data that has not loaded yet
     * is logged instead of crashing.
     */
    override fun widgetClick(v: View) {
        try {
            when (v.id) {
                R.id.iv_user_details_finish -> finish()
                R.id.tv_user_details_apply -> {
                    showApplyDialog()
                }
                R.id.tv_user_details_lock_pay -> {
                    //    解锁相册
                    val userId = userDetailsData?.target?.userId
                    val myId = SP.get().getInt("USER_ID_NORVEBEX", 0)
                    // The album unlock decision: own profile shows the free self dialog. A sex 1
                    // viewer with vip gets the exceed dialog when remainKey is 0, or else the
                    // unlock dialog with a count; without vip, the expire dialog. goddess gets the
                    // unlock dialog without a count. real gets the exceed dialog at 0, or else the
                    // unlock dialog with a count. Anyone else gets the fee dialog.
                    when {
                        userId == myId -> {
                            showUnlockMeAlbumDialog(1)
                        }
                        userDetailsData?.sex == 1 ->
                            when {
                                userDetailsData?.vip == 1 -> //    是会员
                                    when {
                                        userDetailsData?.remainKey == 0 -> //    解锁取完了
                                            showVipUnlockAlbumExceedDialog()
                                        else -> showVipUnlockAlbumDialog(1)
                                    }
                                else -> showVipExpireUnlockAlbumDialog(1)
                            }

                        userDetailsData?.goddess == 1 -> {
                            showVipUnlockAlbumDialog(2)
                        }
                        userDetailsData?.real == 1 ->
                            when {
                                userDetailsData?.remainKey == 0 -> //    解锁取完了
                                    showRealUnlockExceedDialog()
                                else -> //    可以解锁
                                    showVipUnlockAlbumDialog(1)
                            }
                        else ->
                            showUnlockAlbumDialog()
                    }
                }
                R.id.iv_user_details_more -> {
                    showReleaseWindow()
                }
                R.id.iv_user_details_head -> {
                    val picList = ArrayList<String>()
                    // Opens PrivacyReleaseActivity with a one-item list of the avatar at index 0;
                    // a null avatar throws and is logged by the catch.
                    picList.add(userDetailsData?.target?.avatar!!)
                    PrivacyReleaseActivity.open(this, picList, 0)
                }

                // Following oneself is refused with a toast; otherwise the presenter toggles the
                // follow, and the result comes back through onAction.
                R.id.fl_like -> {

                    val userId = userDetailsData?.target?.userId
                    val myId = SP.get().getInt("USER_ID_NORVEBEX", 0)
                    if (userId == myId) {
                        showToast("不能关注自己哦")
                    } else
                        presenter?.onCollection(userDetailsData?.target?.userId!!)
                }
                R.id.tv_user_details_send_news -> {
                    checkChatPrivate()
                }
            }
        } catch (e: Exception) {
            LogHelper.showStackTrace(e)
        }

    }

    /**
     * The registry removals sit inside the presenter check; since onCreate always creates the
     * presenter, they run on every normal destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (presenter != null) {
            presenter?.destroy()
            RequireActivity.remove(mActivityListener)
            RequireComment.remove(mUserCommentListener)
        }
    }

    /**
     * These views reach widgetClick through mOnDelayClickListener, unlike the bottom-bar buttons,
     * which got their own listeners in initView.
     */
    override fun setListener() {
        findViewById<ImageView>(R.id.iv_user_details_finish)!!
                .setOnClickListener(mOnDelayClickListener)
        findViewById<ImageView>(R.id.iv_user_details_head)!!
                .setOnClickListener(mOnDelayClickListener)
        findViewById<ImageView>(R.id.iv_user_details_more)!!
                .setOnClickListener(mOnDelayClickListener)
        findViewById<LinearLayout>(R.id.fl_like)!!
                .setOnClickListener(mOnDelayClickListener)
        findViewById<TextView>(R.id.tv_user_details_send_news)!!
                .setOnClickListener(mOnDelayClickListener)
        findViewById<TextView>(R.id.tv_user_details_apply)!!
                .setOnClickListener(mOnDelayClickListener)
        findViewById<TextView>(R.id.tv_user_details_lock_pay)!!
                .setOnClickListener(mOnDelayClickListener)
    }

    /**
     * runOnUiThread lets the presenter call this from any thread.
     */
    override fun onToast(msg: String) {
        runOnUiThread { showToast(msg) }
    }

    /**
     * unLockChatByMoney is required to be non-null. When it is true, a RongIM private conversation
     * opens straight away with ryUserId and nickname. Otherwise the top-level sex, goddess, real
     * and remainKey decide the dialog, and everything else falls through to checkContect.
     */
    private fun checkChatPrivate() {
        if (userDetailsData?.unLockChatByMoney!!) {
            RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE,
                    userDetailsData?.target?.ryUserId,
                    userDetailsData?.target?.nickname)
        } else {
            if (userDetailsData?.sex == 2 && userDetailsData?.goddess == 1) {
                showVipUnlockContactDialog(2)
            } else if (userDetailsData?.sex == 2 && userDetailsData?.real == 1) {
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
     * For a sex 1 viewer: vip with remainKey 0 gets the exceed dialog, vip with keys left gets the
     * contact unlock dialog, and no vip gets the promotion variant of the expire dialog. Unlike
     * checkChatPrivate, the later branches read target.goddess and target.real.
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

    /**
     * Offers a link to goddess verification; the close icon is handled by
     * RealUnlockExceedDismissListener.
     */
    private fun showRealUnlockExceedDialog() {
        val contentView = layoutInflater.inflate(R.layout.view_real_unlock_exceed, null)
        val alertDialog = AlertDialog.Builder(this).create()
        // The window background is replaced with R.color.colors_app_hyaline, so only the inflated
        // layout's own background is drawn.
        alertDialog.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
        // AlertDialog builds its own content when it is first shown, so setContentView has to come
        // after show(), or the default layout would replace the custom view.
        alertDialog.show()
        alertDialog.setContentView(contentView)
        val imgClose = contentView.findViewById<ImageView>(R.id.iv_close)!!
        val tvGoGoddess = contentView.findViewById<TextView>(R.id.tv_go_goddess)!!
        imgClose.setOnClickListener(RealUnlockExceedDismissListener(alertDialog))
        tvGoGoddess.setOnClickListener {
            AuthenticationGoddessActivity.open(this)
            alertDialog.dismiss()
        }
    }

    /**
     * The wording follows the top-level sex, while the button's destination follows the viewer's
     * own SP.isGirl(): girls go to verification and others to the vip purchase.
     */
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
        tvNum?.setText("（共${userDetailsData?.target?.albumPicNum}张照片，" +
                "${userDetailsData?.target?.albumVideoNum}个视频，" +
                "其中有${userDetailsData?.target?.albumRedPackPicNum}张红包照片）")
        ivClose?.setOnClickListener(UnlockAlbumHideListener(dialogUtil))
        tvBecomeVip?.setOnClickListener {
            dialogUtil.hide(0)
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
        when (type) {
            1 -> {//相册
                tvNum?.text = "（共${userDetailsData?.target?.albumPicNum}张照片，" +
                        "${userDetailsData?.target?.albumVideoNum}个视频，" +
                        "其中有${userDetailsData?.target?.albumRedPackPicNum}张红包照片）"
                tvNum?.visibility = View.VISIBLE
                // openMoney times 20, or 100 when openMoney is null: openMoney 4 gives 80.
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
        ivClose?.setOnClickListener(VipExpireUnlockAlbumHideListener(dialogUtil))
        tvBecomeMoney?.setOnClickListener(
                VipExpireUnlockAlbumClickListener(this,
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

    /**
     * Upsell dialog when no free unlock path applies: sex 1 is sent to the vip purchase and
     * everyone else to verification, both in the wording and on click.
     */
    private fun showFeeDialog() {
        val contentView = layoutInflater.inflate(R.layout.view_open_vip_in_realunlock_chat, null)
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
        alertDialog.show()
        alertDialog.setContentView(contentView)
        val tvContent = contentView.findViewById<TextView>(R.id.tv_content)!!
        val tvBecomeVip = contentView.findViewById<TextView>(R.id.tv_become_vip)!!
        val ivClose = contentView.findViewById<ImageView>(R.id.iv_close)!!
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
        ivClose.setOnClickListener(FeeDialogDismissListener(alertDialog))
        tvBecomeVip.setOnClickListener {
            alertDialog.dismiss()
            if (userDetailsData?.sex == 1) {
                OpenVipActivity.open(this)
            } else {
                AuthenticationActivity.open(this)
            }
        }
    }

    /**
     * The exceed text fixes the price at 100 coins; pay starts payUnlockChat and closes the dialog
     * without waiting for the result.
     */
    private fun showVipUnlockChatExceedDialog() {
        val view = layoutInflater.inflate(R.layout.view_vip_unlock_chat_exceeddialog, null)
        //获取dialog的window对象
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
        //并没有把布局显示出来所以要设置内容
        alertDialog.show()
        alertDialog.setContentView(view)
        val iv_close = view.findViewById<View>(R.id.iv_close) as ImageView
        val tv_pay = view.findViewById<View>(R.id.tv_pay) as TextView
        val tv_txt = view.findViewById<View>(R.id.tv_txt) as TextView
        tv_txt.text = "你今天的解锁次数已达上限，支付100颜值币解锁心爱的ta"

        iv_close.setOnClickListener { alertDialog.dismiss() }
        tv_pay.setOnClickListener { payUnlockChat(); alertDialog.dismiss()}


    }

    /**
     * Same layout as the chat unlock dialog, but the count comes from remainKeyChat and paying
     * calls payUnlockContact; type 2 hides the count line.
     */
    private fun showVipUnlockContactDialog(type:Int) {
        val view = layoutInflater.inflate(R.layout.view_vip_unlock_chat, null)
        //获取dialog的window对象
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
        //并没有把布局显示出来所以要设置内容
        alertDialog.show()
        alertDialog.setContentView(view)
        val iv_close = view.findViewById<View>(R.id.iv_close) as ImageView
        val tv_pay = view.findViewById<View>(R.id.tv_pay) as TextView
        val tv_num = view.findViewById<View>(R.id.tv_num) as TextView

        if (type==1){
            tv_num.visibility =View.VISIBLE
            tv_num.text = "（你还有${userDetailsData?.remainKeyChat}次解锁机会）"
        }else{
            tv_num.visibility =View.GONE
        }

        iv_close.setOnClickListener { alertDialog.dismiss() }
        tv_pay.setOnClickListener { payUnlockContact(); alertDialog.dismiss()}

    }

    /**
     * type 1 shows how many unlocks remain (remainKey); type 2, used for goddess targets, hides
     * that line. Pay goes to payUnlockChat.
     */
    private fun showVipUnlockChatDialog(type:Int) {
        val view = layoutInflater.inflate(R.layout.view_vip_unlock_chat, null)
        //获取dialog的window对象
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
        //并没有把布局显示出来所以要设置内容
        alertDialog.show()
        alertDialog.setContentView(view)
        val iv_close = view.findViewById<View>(R.id.iv_close) as ImageView
        val tv_pay = view.findViewById<View>(R.id.tv_pay) as TextView
        val tv_num = view.findViewById<View>(R.id.tv_num) as TextView

        if (type==1){
            tv_num.visibility =View.VISIBLE
            tv_num.text = "（你还有${userDetailsData?.remainKey}次解锁机会）"
        }else{
            tv_num.visibility =View.GONE
        }

        iv_close.setOnClickListener { alertDialog.dismiss() }
        tv_pay.setOnClickListener { payUnlockChat(); alertDialog.dismiss()}

    }

    /**
     * Reuses the chat unlock layout, retitled for the album and showing the album counts; pay
     * closes the dialog first and then spends a free unlock through vipUnlockAlbum.
     */
    private fun showVipUnlockAlbumDialog(type:Int) {
        val view = layoutInflater.inflate(R.layout.view_vip_unlock_chat, null)
        //获取dialog的window对象
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
        //并没有把布局显示出来所以要设置内容
        alertDialog.show()
        alertDialog.setContentView(view)
        val iv_close = view.findViewById<View>(R.id.iv_close) as ImageView
        val tv_pay = view.findViewById<View>(R.id.tv_pay) as TextView
        val tv_num = view.findViewById<View>(R.id.tv_num) as TextView
        val tv_album_num = view.findViewById<View>(R.id.tv_album_num) as TextView
        val tv_title = view.findViewById<View>(R.id.tv_title) as TextView

        tv_album_num.visibility =View.VISIBLE

        tv_title.text ="是否消耗1次机会解锁ta的相册？"
        tv_album_num.text = "（共${userDetailsData?.target?.albumPicNum}张照片，${userDetailsData?.target?.albumVideoNum}个视频，其中有${userDetailsData?.target?.albumRedPackPicNum}张红包照片）"




        if (type==1){
            tv_num.visibility =View.VISIBLE
            tv_num.text = "（你还有${userDetailsData?.remainKey}次解锁机会）"
        }else{
            tv_num.visibility =View.GONE
        }


        iv_close.setOnClickListener { alertDialog.dismiss() }
        tv_pay.setOnClickListener { alertDialog.dismiss(); vipUnlockAlbum()}

    }

    /**
     * Shown when no free album unlocks are left; it states the paid price (openMoney times 20,
     * fallback 100), and pay calls payUnlockAlbum.
     */
    private fun showVipUnlockAlbumExceedDialog() {
        val view = layoutInflater.inflate(R.layout.view_vip_unlock_album_exceeddialog, null)
        //获取dialog的window对象
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
        //并没有把布局显示出来所以要设置内容
        alertDialog.show()
        alertDialog.setContentView(view)
        val iv_close = view.findViewById<View>(R.id.iv_close) as ImageView
        val tv_pay = view.findViewById<View>(R.id.tv_pay) as TextView
        val tv_txt = view.findViewById<View>(R.id.tv_txt) as TextView
        tv_txt.text = "你今天的免费解锁机会消耗完了支付${userDetailsData?.target?.openMoney?.times(20) ?: 100}颜值币解锁ta的相册"

        iv_close.setOnClickListener { alertDialog.dismiss() }
        tv_pay.setOnClickListener { payUnlockAlbum(); alertDialog.dismiss()}

    }



    /**
     * Spends a free unlock on the target's album. The NetBack config shows a load view during the
     * request, and success reloads the profile so that unLockAlbumByFee and remainKey change.
     */
    private fun vipUnlockAlbum() {
        val apiRequest = ApiRequest.obtain(this)
        apiRequest.postVipUnlockInfo(userDetailsData?.target?.userId.toString())
            .execute(object : NetBack<Any>(NetBack.Config.create().setActivity(this@UserDetailsActivity).setShowLoadView(true)) {
                override fun onSuccess(t: Any?, json: String?) {
                    presenter?.userDetails()
                    ToastUtils.showShort("解锁成功")
                }


                override fun onError(response: Response<String>?, e: Exception?) {
                    ToastUtils.showShort("解锁失败")
                }
            })
    }

    /**
     * Pays to unlock chat, with "4" passed as the second argument. The load view is hidden on both
     * paths, and success reloads the profile so that checkChatPrivate will open the conversation
     * next time.
     */
    fun payUnlockChat() {
        val loadView = LoadView.obtain(this).show()
        val apiRequest = ApiRequest.obtain(this)
        apiRequest.postPayUnlockConversation(userDetailsData?.target?.userId.toString(), "4")
            .execute(object : NetBack<Any>() {
                override fun onSuccess(t: Any?, json: String?) {
                    loadView.hide()
                    presenter?.userDetails()
                    ToastUtils.showShort("支付成功")
                }

                override fun onError(response: Response<String>?, e: Exception?) {
                    loadView.hide()
                    ToastUtils.showShort(e?.message)
                }
            })
    }

    /**
     * Same flow as payUnlockContact's chat counterpart, but on error the response body is also
     * checked for a code that means the coins ran out.
     */
    fun payUnlockContact() {
        val loadView = LoadView.obtain(this).show()
        val apiRequest = ApiRequest.obtain(this)
        apiRequest.postPayUnlockContact(userDetailsData?.target?.userId.toString(), "4")
            .execute(object : NetBack<Any>() {
                override fun onSuccess(t: Any?, json: String?) {
                    loadView.hide()
                    presenter?.userDetails()
                    ToastUtils.showShort("支付成功")
                }

                override fun onError(response: Response<String>?, e: Exception?) {
                    loadView.hide()
                    ToastUtils.showShort(e?.message)
                    try {
                        // With a null response, body() is null and toString() gives "null", which
                        // JSONObject rejects with a JSONException; the catch below absorbs it.
                        val jsonObject = JSONObject(response?.body().toString())
                        // code 1: not enough coins, offer the recharge sheet
                        if (jsonObject.getInt("code")==1){
                            initMoney()
                        }
                    } catch (ex: JSONException) {
                        // no JSON body, nothing more to show
                    }
                }
            })
    }

    /**
     * Loads the gold packages through Retrofit; the sheet opens only when code is 0 and data is
     * present, and a network failure does nothing.
     */
    private fun initMoney() {

        val params = HashMap<String, Any>()
        RetrofitHelper.api.goldPackage(params).enqueue(object : Callback<RechargeEntity> {
            override fun onResponse(call: Call<RechargeEntity>, response: retrofit2.Response<RechargeEntity>) {
                val rechargeEntity = response.body()
                if (rechargeEntity != null) {
                    if (rechargeEntity.code == 0) {
                        val dataList = rechargeEntity.data
                        if (dataList != null) {
                            getDialog(dataList)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<RechargeEntity>, t: Throwable) {}
        })

    }

    /**
     * Builds the recharge bottom sheet: the balance header shows coin, and each package is a row
     * whose child click leads to showPayDialog.
     */
    private fun getDialog(list: ArrayList<RechargeEntity.DataBean>) {
        val v = View.inflate(this, R.layout.view_recharge, null)
        val recyclerView = v.findViewById<View>(R.id.rv_recharge_list) as RecyclerView
        val tv_balance = v.findViewById<View>(R.id.tv_balance) as TextView
        tv_balance.text = "颜值币余额：$coin" + "个"
        adapter = RechargeAdapter(list)
        // Scrolling is turned off, so every row has to fit inside the fixed sheet height set
        // below.
        recyclerView.layoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recyclerView.addItemDecoration(LinearLayoutItemDecoration(LinearLayoutManager.VERTICAL, 0))
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        onItemChildClick()
        val bottomSheetDialog = QMUIBottomSheet(this)
        // QMUIBottomSheet's default children are removed before the custom view is added.
        bottomSheetDialog.rootView.removeAllViews()
        bottomSheetDialog.addContentView(v)
        // The height is one x120 dimension for each package plus one more: 3 packages give 4 ×
        // x120.
        bottomSheetDialog.rootView.layoutParams.height = resources.getDimension(R.dimen.x120).toInt() * (list!!.size+1)
        bottomSheetDialog?.show()

    }

    /**
     * Depends on getDialog having just set adapter; a child click on any row opens the payment
     * choice for that row's price and goldPackageId.
     */
    private fun onItemChildClick() {
        if (adapter != null) {
            adapter!!.setOnItemChildClickListener { baseQuickAdapter, _, position ->
                val bean = baseQuickAdapter.data[position] as RechargeEntity.DataBean
                showPayDialog(bean.price, bean.goldPackageId)

            }

        }
    }

// This part of the UserDetailsActivity class holds the pay dialog, the more-actions popup,
// the unlock-album dialog, the recommendation request and the album unlock payment.
    private fun showPayDialog(price: Double, goldPackageId: Int) {
        val builder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.view_pay, null)
        //得到加载view
        val zfb_ll = view.findViewById<View>(R.id.ll_pay_zfb) as LinearLayout
        val wx_ll = view.findViewById<View>(R.id.ll_pay_wx) as LinearLayout
        val wallet_ll = view.findViewById<View>(R.id.ll_pay_wallet) as LinearLayout
        val tv_money = view.findViewById<View>(R.id.tv_pay_money) as TextView
        val zfb = view.findViewById<View>(R.id.iv_pay_zfb) as ImageView
        val wx = view.findViewById<View>(R.id.iv_pay_wx) as ImageView
        val wallet = view.findViewById<View>(R.id.iv_pay_wallet) as ImageView
        val close = view.findViewById<View>(R.id.pay_close) as ImageView
        val pay = view.findViewById<View>(R.id.tv_pay) as TextView
        tv_money.setText("￥" + price)
        // Defaults to method 1 even though none of the three icons is selected yet.
        var payType = 1
        builder.setCancelable(false)
        dialog = builder.create()
        val window = dialog?.window
        if (window != null) {
            //设置背景色
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            // Shown before setContentView, for the same AlertDialog reason as in
            // showRealUnlockExceedDialog.
            dialog?.show()
            window.setContentView(view)
        }
        dialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface) {
                dialog?.dismiss()
            }

        })
        zfb_ll.setOnClickListener {
            payType = 1
            zfb.setSelected(true)
            wx.setSelected(false)
            wallet.setSelected(false)
        }

        wx_ll.setOnClickListener {
            payType = 2
            zfb.setSelected(false)
            wx.setSelected(true)
            wallet.setSelected(false)
        }

        wallet_ll.setOnClickListener {
            payType = 3
            zfb.setSelected(false)
            wx.setSelected(false)
            wallet.setSelected(true)
        }
        close.setOnClickListener {
            dialog?.dismiss()
        }
        pay.setOnClickListener {
            when (payType) {
                1 -> {
                    presenter?.payZfb(goldPackageId, 1)
                }

                2 -> {
                    presenter?.payWx(goldPackageId, 2)
                }
                3 -> {
                    //钱包
                    presenter?.money(goldPackageId, 3)
                }
            }
        }

    }

    /**
     * Builds a new popup on each tap, anchored under the more icon 30 px higher. Block, report and
     * recommend all refuse to act on the viewer's own profile.
     */
    private fun showReleaseWindow() {


        val contentView = LayoutInflater.from(this).inflate(
                R.layout.view_user_details_more, null, false)
        val tv_blacklist = contentView.findViewById<View>(R.id.tv_user_details_more_blacklist) as TextView
        val tv_report = contentView.findViewById<View>(R.id.tv_user_details_more_report) as TextView
        val tv_recommend = contentView.findViewById<View>(R.id.tv_user_details_more_recommend) as TextView
        // The recommend item appears only once initRecommend has reported isOperator 1.
        if (isRecommend) {
            tv_recommend?.setVisibility(View.VISIBLE)
        } else {
            tv_recommend?.setVisibility(View.GONE)
        }
        val popup = PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true)

        popup.showAsDropDown(findViewById<ImageView>(R.id.iv_user_details_more), 0, -30)


        popup.setOnDismissListener {
            popup.dismiss()
        }

        // blackTarget is required to be non-null; it chooses the label, and the click handler
        // below reads the label back to choose the action.
        if (userDetailsData?.blackTarget!!) {
            tv_blacklist.setText("移除")
        } else {
            tv_blacklist.setText("拉黑")
        }
        tv_blacklist.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (userDetailsData?.target?.userId==SP.get().getInt("USER_ID_NORVEBEX", 0)){
                    showToast("无法拉黑自己")
                    return
                }
                // Blocking goes through the confirmation dialog, while removal goes straight to
                // the presenter; onAddBlackUser and onDeleteBlackUser then flip blackTarget, so
                // the next popup shows the other label.
                if (tv_blacklist.getText().toString().trim() == "拉黑") {
                    showBlacklistDialog()
                } else if (tv_blacklist.getText().toString().trim() == "移除") {
                    presenter?.deleteBlackUser(userDetailsData?.target?.userId!!)
                }
                popup.dismiss()
            }
        })
        tv_report.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (userDetailsData?.target?.userId==SP.get().getInt("USER_ID_NORVEBEX", 0)){
                    showToast("无法举报自己")
                    return
                }
                ReportUserActivity.open(this@UserDetailsActivity, userDetailsData?.target?.userId!!)
                popup.dismiss()
            }
        })

        tv_recommend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (userDetailsData?.target?.userId==SP.get().getInt("USER_ID_NORVEBEX", 0)){
                    showToast("无法推荐自己")
                    return
                }
                RecommendUserActivity.open(this@UserDetailsActivity, userDetailsData?.target?.userId!!)
                popup.dismiss()
            }
        })

    }

    /**
     * Both types lead to the same result and differ only in the tip text (1 when reached from the
     * pay button, 2 when reached from the apply flow).
     */
    private fun showUnlockMeAlbumDialog(type: Int) {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.view_unlock_me_album, null)
        val unlock_me_album_close = view.findViewById<View>(R.id.unlock_me_album_close) as ImageView
        val unlock_me_album_ok = view.findViewById<View>(R.id.unlock_me_album_ok) as TextView
        val tv = view.findViewById<View>(R.id.unlock_me_album_tips) as TextView
        if (type == 1) {
            tv.setText("查看自己无需付费")
        } else {
            tv.setText("查看自己无需申请")
        }
        val dialog = builder.create()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            window.setContentView(view)
        }
        dialog.setOnDismissListener {
            dialog.dismiss()
        }
        // Unlocks only on this device, without any request: it hides the lock and apply panels,
        // shows the hidden sections, and sets isUnlock so that reloads in onData keep this state.
        unlock_me_album_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                findViewById<LinearLayout>(R.id.ll_user_details_lock)!!.setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_user_details_xian)!!.setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_user_details_blacklist1)!!.setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_user_details_blacklist2)!!.setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_user_details_apply)!!.setVisibility(View.GONE)
                isUnlock = true
            }
        })
        unlock_me_album_close.setOnClickListener {
            dialog.dismiss()
        }
    }


    /**
     * Asks whether the viewer is an operator, sending empty body and header maps; only code 0
     * changes isRecommend, and a failure leaves it false.
     */
    private fun initRecommend() {
        val data = HashMap<String, Any>()
        val heads = HashMap<String, Any>()
        RetrofitHelper.getApi().operatorQuery(data, heads).enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                val strings = response.body()
                if (strings != null) {
                    val jb = JSONObject(strings.string())
                    val code = jb.getInt("code")
                    if (code == 0) {
                        val json1 = jb.getJSONObject("data")
                        if (json1.getInt("isOperator") == 1) {
                            isRecommend = true
                        } else {
                            isRecommend = false
                        }
                    }
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }

        })
    }


    /**
     * Pays coins for the album; success reloads the profile. On error the server message is shown,
     * and code 100032 opens the recharge sheet; a body that is not JSON falls back to the
     * exception message.
     */
    fun payUnlockAlbum() {
        ApiRequest.obtain(this).postPayUnlockAlbum(userDetailsData?.target?.userId.toString(), "4")
                .execute(object : NetBack<Any>(NetBack.Config.create().setShowLoadView(true).setActivity(this)) {

                    override fun onSuccess(t: Any?, json: String?) {
                        presenter?.userDetails()
                        ToastUtils.showShort("支付成功")
                    }

                    override fun onError(response: Response<String>?, e: Exception?) {
                        try {
                            val jb = JSONObject(response?.body().toString())
                            ToastUtils.showShort(jb.getString("message"))
                            if (jb.getInt("code") == 100032){
                                initMoney()
                            }
                        } catch (ex: JSONException) {
                            ToastUtils.showShort(e?.message)
                        }
                    }
                })
    }

    /**
     * Used for a frozen account: it fills the header the same way onData does, then hides every
     * action area and shows only ll_user_details_frozen. avatar is required to be non-null.
     */
    override fun frozen(data: UserDetailsEntity.DataBean?, userId: String) {
        ImageHelper.loadRCImage(this, data?.target?.avatar!!)
            ?.into(findViewById<ImageView>(R.id.iv_user_details_head)!!)
        if( data?.target?.userId == SP.get().getInt( "USER_ID_NORVEBEX", 0)){
            tv_user_details_send_news.visibility = View.GONE
            fl_like.visibility = View.GONE
            iv_user_details_more.visibility = View.GONE
        }else{
            tv_user_details_send_news.visibility = View.VISIBLE
            fl_like.visibility = View.VISIBLE
            iv_user_details_more.visibility = View.VISIBLE
        }

        tv_user_details_tile.text = data?.target?.nickname

        if( TextUtils.isEmpty(data?.target?.city)){
            tv_user_details_city.text =  "保密"
        }else{
            tv_user_details_city.text =  data?.target?.city
        }

        if(data?.target?.distanceHide == 1){
            tv_user_details_distance.text = "保密"
        }else{
            tv_user_details_distance.text = data?.target?.distance
        }

        tv_user_details_time.setTextColor( ContextCompat.getColor(this, R.color.app_jiu))
        tv_user_details_time.setBackgroundResource(  R.drawable.bg_18)
        if(  data?.target?.onlineTimeHide == 1){
            tv_user_details_time.text = "保密"
        }else{
            if(    data?.target?.online == true){
                tv_user_details_time.text = "在线"
                tv_user_details_time.setTextColor(Color.WHITE)
                tv_user_details_time.setBackgroundResource(  R.drawable.bg_19)
            }else{
                tv_user_details_time.text = data?.target?.lastOnline
            }
        }

        if( TextUtils.isEmpty(data?.target?.lastOnline)){
            tv_user_details_time.visibility = View.GONE
        }
        tv_user_details_send_top.visibility = View.GONE
        ll_user_details_blacklist1.visibility = View.GONE
        ll_user_details_blacklist2.visibility = View.GONE
        // This comes after the own-profile branch above, so the message button ends up hidden
        // whatever that branch chose.
        tv_user_details_send_news.visibility = View.GONE
        ll_blogs.visibility = View.GONE
        ll_bottom.visibility = View.GONE
        ll_user_details_blacklist.visibility = View.GONE
        ll_user_details_frozen.visibility = View.VISIBLE
    }

    /**
     * Shows the daily viewing-limit dialog. type 1 means the views are used up; any other type
     * shows how many remain, or the used-up title when remainKey is 0 or less. The viewer's
     * USER_SEX_NORVEBEX value of 1 chooses the vip wording; anything else gets the verification
     * wording.
     */
    override fun errCode(type: Int) {
        // With no views left (remainKey 0 or less), the dialog uses R.style.Dialog, cannot be
        // cancelled, and finishes the activity on any dismissal.
        val builder: AlertDialog.Builder = if (userDetailsData!!.remainKey <= 0) {
            AlertDialog.Builder(this, R.style.Dialog)
        } else {
            AlertDialog.Builder(this)
        }
        val view = LayoutInflater.from(this).inflate(R.layout.view_frequency, null)
        val frequencyClose: ImageView = view.findViewById<View>(R.id.frequency_close) as ImageView
        val tvOk = view.findViewById<TextView>(R.id.frequency_ok)!!
        val title = view.findViewById<TextView>(R.id.frequency_title)!!
        val content = view.findViewById<TextView>(R.id.frequency_content)!!
        if (type == 1) {
            ll_user_details_blacklist1.visibility = View.GONE
            ll_user_details_blacklist2.visibility = View.GONE
            if (SP.get().getInt("USER_SEX_NORVEBEX", 0) == 1) {
                title.text = "今天的查看次数已用完"
                content.text = "非会员每天只能查看15位女士"
                tvOk.text = "升级会员"
            } else {
                title.text = "今天的查看次数已用完"
                content.text = "未认证每天只能查看15位男士"
                tvOk.text = "马上认证"
            }
        } else {
            if (SP.get().getInt("USER_SEX_NORVEBEX", 0) == 1) {
                if (userDetailsData!!.remainKey <= 0) {
                    title.text = "今天的查看次数已用完"
                } else {
                    title.text = "你今天还能查看" + userDetailsData?.remainKey + "位女士"
                }
                content.text = "非会员每天只能查看15位女士"
                tvOk.text = "升级会员"
            } else {
                if (userDetailsData!!.remainKey <= 0) {
                    title.text = "今天的查看次数已用完"
                } else {
                    title.text = "你今天还能查看" + userDetailsData?.remainKey + "位男士"
                }
                content.text = "未认证每天只能查看15位男士"
                tvOk.text = "马上认证"
            }
        }
        // 显示
        val dialog = builder.create()
        if (userDetailsData!!.remainKey <= 0) {
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
        }
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            window.setContentView(view)
        }
        // The dismiss listener runs on every way the dialog closes, including tvOk and the close
        // icon, so with remainKey 0 or less each of them finishes the profile.
        dialog.setOnDismissListener { dialog.dismiss()
            if ( userDetailsData!!.remainKey <= 0){
                finish()
            } }
        tvOk.setOnClickListener {
            dialog.dismiss()
            // The action is chosen by the button's label, which was set above from the viewer's
            // sex.
            val string = tvOk.text.toString().trim()
            if (string == "升级会员") {
                OpenVipActivity.open(this)
            } else if (string == "马上认证") {
                AuthenticationActivity.open(this)
            }
        }

        frequencyClose.setOnClickListener( ErrCodeClickListener(dialog ))
    }

    /**
     * The OK button opens the image picker with request code 374; onActivityResult turns the
     * picked images into a PreviewBurnActivity launch.
     */
    fun meIsAlbum() {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.view_me_is_album, null)
        val meIsAlbumClose = view.findViewById<ImageView>(R.id.me_is_album_close)!!
        val meIsAlbumOk = view.findViewById<TextView>(R.id.me_is_album_ok)!!
        val dialog = builder.create()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            window.setContentView(view)
        }
        meIsAlbumOk.setOnClickListener {
            dialog.dismiss()
            PictureUtil.selectImage(this@UserDetailsActivity, 9, 374)
        }
        meIsAlbumClose.setOnClickListener(MeIsAlbumListener(dialog))
    }

    /**
     * Called with the follow result. RequireLikeAndBlackList is told the raw isLike and the target
     * id; the icon shows liked only when isLike is exactly 1.
     */
    override fun onAction(isLike:Int) {

        // 0 是取消爱好 1 是爱好  通知爱好
        likeTarget = isLike != 0

        RequireLikeAndBlackList.notifyData(isLike, userDetailsData!!.target?.userId!!)


        if (isLike == 1) {//已喜欢
            iv_like.setImageDrawable(resources.getDrawable(R.drawable.ic_icon_like))
        } else {
            iv_like.setImageDrawable(resources.getDrawable(R.drawable.ic_icon_unlike))
        }
    }

    /**
     * Resets the join control to its "join" icon and text and clears jioned; onJoin is its
     * reverse.
     */
    fun onJoined() {
        jioned = false
        tvMoreJoin.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_join), null, null, null)
        tvMoreJoin.text = "加入"
    }

    /**
     * Replaces the data of both album adapters, and appends to albumData instead of replacing it.
     */
    fun onAlbum(dataBeans: List<UserAlbumEntity.DataBean?>) {
        popupWindowAdapter!!.setNewData(dataBeans)
        albumAdapter.setNewData(dataBeans)

        albumData.addAll(dataBeans)
    }

    fun onJoin() {
        jioned = true
        tvMoreJoin.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_not_join), null, null, null)
        tvMoreJoin.text = "撤出"
    }

    /**
     * Closes the limit dialog and, when no views are left, also finishes the activity, as the
     * dismiss listener in errCode does.
     */
    inner class ErrCodeClickListener(private val dialog: AlertDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
            if (userDetailsData!!.remainKey <= 0) {
                finish()
            }
        }
    }

    inner class MeIsAlbumListener(private val dialog: AlertDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * bt1 toggles the block based on blackTarget, and bt2 opens the report screen; either way the
     * image popup is dismissed afterwards.
     */
    inner class ImagePopupWindowClick : View.OnClickListener {

        override fun onClick(v: View) {
            when (v.id) {
                R.id.bt1 -> {
                    if (userDetailsData!!.blackTarget) {
                        presenter?.deleteBlackUser(userDetailsData!!.target!!.userId)
                    } else {
                        presenter?.addBlackUser(userDetailsData!!.target!!.userId)
                    }
                }
                R.id.bt2->{
                    ReportUserActivity.open(this@UserDetailsActivity, userDetailsData?.target?.userId!!)
                }

            }
            imagePopupWindow?.dismiss()

        }
    }

    // Shows at most the first 8 album images in a 4-column grid
    private fun onAlbum() {
        // Works only once userDetailsData is set; an empty album shows the tv_user_details_img
        // placeholder instead of the grid.
        userDetailsData?.apply {
            findViewById<RecyclerView>(R.id.rv_user_details_list)!!.visibility = View.VISIBLE
            target?.album?.let {
                if (it.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_user_details_img)!!.visibility = View.GONE
                    val subList = ArrayList<UserDetailsEntity.DataBean.TargetBean.AlbumBean>()
                    val minSize = minOf(it.size,8)
                    for (i in 0 until minSize){
                        subList.add(it[i])
                    }
                    userDetailsAlbumAdapter?.let { adapter->
                        adapter.setNewData(subList)
                    }?:run {
                        userDetailsAlbumAdapter = UserDetailsAlbumAdapter(subList)
                        // Set only when the adapter is first created: an album of 12 gives 4, and
                        // fewer than 8 items gives a negative number.
                        userDetailsAlbumAdapter?.albumCount = it.size-8
                        findViewById<RecyclerView>(R.id.rv_user_details_list)!!.apply {

                            layoutManager = object : GridLayoutManager(this@UserDetailsActivity, 4) {
                                override fun canScrollVertically(): Boolean {
                                    return false
                                }
                            }
                            // Checked so that spacing is not stacked if the RecyclerView already
                            // has a decoration.
                            if (itemDecorationCount == 0) {
                                addItemDecoration(GridSpacingItemDecoration(4, resources.getDimensionPixelSize(R.dimen.x8), false))
                            }
                            itemAnimator = DefaultItemAnimator()
                            adapter = userDetailsAlbumAdapter
                        }
                        userDetailsAlbumAdapter?.setOnItemMoreClickListener(object : UserDetailsAlbumAdapter.OnItemMoreClickListener{
                            override fun onItemClick(helper: BaseViewHolder, item: UserDetailsEntity.DataBean.TargetBean.AlbumBean) {

                                // When the top-level sex is 2 and albumCount is 0, the meIsAlbum
                                // prompt opens; otherwise MediaPreviewActivity opens with the full
                                // album, not just the first 8, at the tapped position.
                                if (userDetailsData?.sex == 2 && userDetailsData?.albumCount == 0){
                                    meIsAlbum()
                                }else{
                                    MediaPreviewActivity.open(this@UserDetailsActivity,
                                        userDetailsData?.target?.album as ArrayList<UserDetailsEntity.DataBean.TargetBean.AlbumBean>,
                                        helper.adapterPosition,userDetailsData?.target?.userId!!)

                                }
                            }
                        })


                    }
                }else{
                    findViewById<TextView>(R.id.tv_user_details_img)!!.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Asks the target for access: it refuses on the viewer's own profile, and otherwise OK opens
     * the picker with request code 300, whose first image result reaches applyAlbum.
     */
    private fun showApplyDialog(){
        
        if (SP.getUserId() == userDetailsData?.target?.userId){
            ToastUtils.showShort("自己无法向自己申请")
            return
        }
        val builder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val dialogLayout = inflater.inflate(R.layout.view_apply, null)
        val mViewApplyClose = dialogLayout.findViewById<ImageView>(R.id.apply_close)!!
        val mViewApplyCancel = dialogLayout.findViewById<TextView>(R.id.apply_ok)!!
        dialogLayout.findViewById<TextView>(R.id.tv_apply_title)!!.text = "${userDetailsData?.target?.nickname}设置了限制"
        val dialog = builder.create()
        dialog.window?.let {
            it.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            it.setContentView(dialogLayout)
        }
        dialog.setOnDismissListener(ApplyDialogDismissListener(dialog))
        mViewApplyCancel.setOnClickListener {
            dialog.dismiss()
            if (userDetailsData?.target?.userId == SP.get().getInt("USER_ID_NORVEBEX", 0)){
                showUnlockMeAlbumDialog(2)
            }else{
                PictureUtil.selectImage(this, 1, 300)
            }
        }
        mViewApplyClose.setOnClickListener(ApplyCloseListener(dialog))
    }

    /**
     * Shows a loading dialog and does the upload and request off the main thread in
     * ApplyAlbumTask; the presenter's onResponse later updates the apply panel.
     */
    fun applyAlbum(path: String) {
        val applyDialog = TipDialogUtil.showLoading(this, "请求中...")
        // The loading dialog is dismissed by ApplyAlbumTask on failure, or by ApplyAlbumCallback
        // when the request ends.
        ThreadUtil.POOL.submit(ApplyAlbumTask(this, path, applyDialog))
    }

    private class ApplyDialogDismissListener(private val dialog: AlertDialog)
        : DialogInterface.OnDismissListener {
        override fun onDismiss(dialogInterface: DialogInterface?) {
            dialog.dismiss()
        }
    }


    private class ApplyCloseListener(private val dialog: AlertDialog)
        : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    /**
     * Shows a loading dialog labelled for sign-up; the pooled task only dismisses it again on the
     * UI thread.
     */
    private fun signProgram(imagePath: String) {
        mQMUITipDialog = TipDialogUtil.showLoading(this,"报名中...")
        ThreadUtil.POOL.submit(Runnable {
            runOnUiThread { mQMUITipDialog?.dismiss() }
        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        LogUtils.d(requestCode, resultCode)
        try {
            // Request code 300 is the apply flow: the first picked item that is an image goes to
            // applyAlbum with its path as it is; an empty result returns.
            if (requestCode == 300 && resultCode == RESULT_OK) {
                val result = PictureSelector.obtainMultipleResult(data)

                if (result.isEmpty()) {
                    return
                }

                result.firstOrNull { PictureMimeType.isHasImage(it.mimeType) }?.let { applyAlbum(it.path) }

            }
            // Request code 326 resolves each picked image to a real path and passes it to
            // signProgram; a null path throws and is logged below.
            if (resultCode == Activity.RESULT_OK && requestCode == 326) {
                val images = PictureSelector.obtainMultipleResult(data)
                for (media in images) {
                    if (PictureMimeType.isHasImage(media.mimeType)) {
                        val path = PathUtil.getRealPathFromUri(media.path)
                        signProgram(path!!)


                    }
                }
            }

            // Request code 374 comes from meIsAlbum: the picked image paths go to
            // PreviewBurnActivity, along with the original media list.
            if (resultCode == Activity.RESULT_OK && requestCode == 374) {
                val images = PictureSelector.obtainMultipleResult(data)
                val list = ArrayList<String>()
                images.forEach {
                    if (PictureMimeType.isHasImage(it.mimeType)) {
                        val path = PathUtil.getRealPathFromUri(it.path)
                        list.add(path!!)
                    }
                }
                PreviewBurnActivity.open(this,list,0,arrayListOf(),images)
            }

        } catch (e: Exception) {
            LogHelper.showStackTrace(e)
        }
    }

    /**
     * Called after the apply request succeeds; it switches the tip to the sent state and hides the
     * apply button, on the UI thread.
     */
    override fun onResponse() {
        runOnUiThread {
            findViewById<TextView>(R.id.tv_user_details_tips)!!.text = "已发送申请，对方确认后，你会收到消息提醒"
            findViewById<TextView>(R.id.tv_user_details_apply)!!.visibility = View.GONE
        }
    }


    /**
     * Confirmation dialog before blocking: OK asks the presenter to block the target and hides the
     * dialog, and the close icon only hides it.
     */
    private fun showBlacklistDialog() {
        DialogUtil.obtain(this,R.layout.view_blacklist).apply {
            val mViewBlackListClose = view?.findViewById<ImageView>(R.id.blacklist_close)
            val mViewBlackListCancel = view?.findViewById<TextView>(R.id.blacklist_ok)
            mViewBlackListCancel?.setOnClickListener(fun(_: View) { 
                presenter?.addBlackUser(userDetailsData?.target?.userId!!)
                hide(0)
            })
            mViewBlackListClose?.setOnClickListener(BlacklistCloseListener(this))
            show()
        }
    }

    /**
     * Only the local flag changes, so the next more-actions popup shows the remove label; the
     * profile is not reloaded.
     */
    override fun onAddBlackUser() {
        userDetailsData?.blackTarget = true
    }

    override fun onDeleteBlackUser() {
        userDetailsData?.blackTarget = false
    }

    private class BlacklistCloseListener(private val dialog: DialogUtil)
        : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.hide(0)
        }
    }

    /**
     * Reloads on return only once the first load has finished, so the first resume after onCreate
     * does not repeat presenter.init(); for example, coming back from OpenVipActivity refreshes
     * vip and remainKey.
     */
    override fun onResume() {
        super.onResume()
        userDetailsData?.let {
            presenter?.userDetails(false)
        }
    }

    /**
     * The current loading dialog is always dismissed first, so at most one exists; a new one is
     * created only when show is true.
     */
    override fun onProgress(show: Boolean) {
        runOnUiThread {
            mQMUITipDialog?.dismiss()
            if (show){
                mQMUITipDialog = TipDialogUtil.showLoading(this)
            }else{
                mQMUITipDialog?.dismiss()
            }
        }

    }

    /**
     * After a completed payment, the pay dialog closes and the wallet is reloaded; with isHappy
     * false, onInit then only updates coin.
     */
    override fun ocOmpletePay() {
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        presenter?.getWallet()
    }

    override fun onInit(data: MoneyEntity.DataBean) {
        mQMUITipDialog?.dismiss()
        coin = data.gold
        // A call was requested before the balance was loaded: show the call cost dialog
        if (isHappy) {
            isHappy = false
            // The confirm button checks the balance: below the per-minute cost it opens the
            // recharge sheet, otherwise it starts the call with the viewer's stored id, avatar and
            // name as the caller and the target as the one called.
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
                    if (coin < audioCoin) {
                        initMoney()
                    } else {
                        val userInfo = AudioCallActivity.UserInfo()
                        userInfo.userId = SP.getUserId().toString()
                        userInfo.userAvatar = SP.get().getString("USER_IMAGE_NORVEBEX")
                        userInfo.userName = SP.get().getString("USER_NAME_NORVEBEX")
                        val someoneInfo = ArrayList<AudioCallActivity.UserInfo>()
                        val userInfo1 = AudioCallActivity.UserInfo()
                        // The target user comes from userDetailsData, which must be loaded
                        // with a non-null target by now, or the !! throws.
                        userInfo1.userId = "${userDetailsData!!.target!!.userId}"
                        userInfo1.userAvatar = userDetailsData!!.target!!.avatar
                        userInfo1.userName = userDetailsData!!.target!!.nickname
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
                        userInfo1.userId = "${userDetailsData!!.target!!.userId}"
                        userInfo1.userAvatar = userDetailsData!!.target!!.avatar
                        userInfo1.userName = userDetailsData!!.target!!.nickname
                        someoneInfo.add(userInfo1)
                        VideoCallActivity.startCallSomeone(this, userInfo, someoneInfo, "", true)
                    }
                }
                dialogUtil.hide(0)
            }
        }
    }

    /**
     * Asks the user to confirm the payment finished; OK reloads the wallet, and cancel just closes
     * the dialog.
     */
    override fun onPay() {
        // Any of popupWindow and dialog that is showing is closed before the confirm dialog opens.
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        val builder = AlertDialog.Builder(this)
        val viewTE: View = LayoutInflater.from(this).inflate(R.layout.view_isok, null)
        val ll_isok_layout: TextView = viewTE.findViewById(R.id.ll_isok_layout)!!
        val ll_isno_layout: TextView = viewTE.findViewById(R.id.ll_isno_layout)!!
        builder.setCancelable(false)
        val dialogs = builder.create()
        val window: Window? = dialogs.window
        if (window !== null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialogs.show()
            window.setContentView(viewTE)
        }
        ll_isok_layout.setOnClickListener {
            presenter?.getWallet()
            dialogs.dismiss()
        }
        ll_isno_layout.setOnClickListener { dialogs.dismiss() }
    }

    fun signProgramRequest(imageUrl: String) {
    }

    /**
     * The layout BaseActivity inflates for this screen, which must contain every synthetic view
     * used above.
     */
    override fun createView(): Int {
        return R.layout.activity_user_details
    }

    override fun onUserBlog(data: ArrayList<UserBlogEntity.DataBean.ListBean>) {
    }

    // Shows or unlocks a user's social account, depending on the viewer's VIP / verification state
    class SeeContactHelper(
        val context: Activity,
        val data: UserDetailsEntity.DataBean
    ) {

        /**
         * Decides how to reveal the target's social account from the viewer's own SP flags. It
         * throws when socialAccount is null and shows a toast when it is false. When it is true:
         * an account already unlocked with money shows the accounts; a girl viewer goes by goddess
         * (no count), then real (with count), then the fee dialog; a vip viewer gets the exceed
         * dialog at remainKey 0, or else the unlock dialog; everyone else gets the fee dialog.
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
                socialAccount == null -> throw NullPointerException()
                socialAccount -> when {
                    unLockContactByMoney -> showChatAccountDialog(data)
                    isGirl -> when {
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
         * A sex 1 target with vip 0 is sent to the activity's contact variant of the expire
         * dialog, which requires context to be a UserDetailsActivity. Otherwise the upsell is
         * worded by SP.isGirl().
         */
        private fun showFeeDialog() {
            if (data.sex == 1 && data.vip == 0) {
                (context as UserDetailsActivity).showVipExpireUnlockAlbumDialog(3)
                return
            }
            val view = View.inflate(context, R.layout.view_open_vip_in_realunlock_chat, null)
            val dialog = AlertDialog.Builder(context).create()
            dialog.window?.run {
                setBackgroundDrawableResource(R.color.colors_app_hyaline)
            }
            dialog.show()
            dialog.setContentView(view)
            val tvContent = view.findViewById<TextView>(R.id.tv_content)!!
            val tvBecomeVip = view.findViewById<TextView>(R.id.tv_become_vip)!!
            val ivClose = view.findViewById<ImageView>(R.id.iv_close)!!
            when {
                !SP.isGirl() -> {
                    tvBecomeVip.text = "马上开通会员"
                    tvContent.text = "解锁社交权限查看社交账号\n会员可免费解锁心爱的ta"
                    tvBecomeVip.setBackgroundResource(R.drawable.im_bg_1)
                }
                else -> {
                    tvBecomeVip.text = "马上认证"
                    // 0xffffffff.toInt() is -1, which is opaque white.
                    tvBecomeVip.setTextColor(0xffffffff.toInt())
                    tvContent.text = "解锁社交权限查看社交账号\n认证真人可免费解锁心仪的ta"
                    tvBecomeVip.setBackgroundResource(R.drawable.zhu10)
                }
            }

            ivClose.setOnClickListener(SeeContactFeeDismissListener(dialog))
            tvBecomeVip.setOnClickListener(SeeContactFeeClickListener(dialog, view))
        }

        /**
         * Pay closes the dialog and calls unlock(); type 1 shows remainKey, while type 2, for
         * goddess viewers, hides the count.
         */
        private fun showVipUnlockChatDialog(type: Int, remainKey: Int) {
            val view = View.inflate(context, R.layout.view_vip_unlock_chat, null)
            val dialog = AlertDialog.Builder(context).create()
            dialog.window?.run {
                setBackgroundDrawableResource(R.color.colors_app_hyaline)
            }
            dialog.show()
            dialog.setContentView(view)
            val ivClose = view.findViewById<ImageView>(R.id.iv_close)!!
            val tvPay = view.findViewById<TextView>(R.id.tv_pay)!!
            val tvNum = view.findViewById<TextView>(R.id.tv_num)!!
            view.findViewById<TextView>(R.id.tv_title)!!.text = "解锁TA的社交权限以查看社交账号"

            if (type == 1) {
                tvNum.visibility = View.VISIBLE
                tvNum.text = "（你还有${remainKey}次解锁机会）"
            } else {
                tvNum.visibility = View.GONE
            }


            ivClose.setOnClickListener(SeeContactVipUnlockDismissListener(dialog))
            tvPay.setOnClickListener {
                dialog.dismiss()
                unlock()
            }

        }

        /**
         * Spends an unlock on the target's contact through postVipUnlockChat with a load view; the
         * result is handled by UnlockCallback, which receives this helper.
         */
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

        /**
         * When accountHide is 1, both fields show a fixed text and the copy buttons are hidden.
         * Otherwise each empty field gets a placeholder with no copy button, and each filled field
         * gets a copy button that puts its value on the clipboard.
         */
        fun showChatAccountDialog(data: UserDetailsEntity.DataBean) {
            val view = View.inflate(context, R.layout.view_chat_account_dialog, null)
            val dialog = AlertDialog.Builder(context).create()
            dialog.window?.run {
                setBackgroundDrawableResource(R.color.colors_app_hyaline)
            }
            dialog.show()
            dialog.setContentView(view)
            val tvWechat = view.findViewById<TextView>(R.id.tv_wechat)!!
            val ivClose = view.findViewById<ImageView>(R.id.iv_close)!!
            val tvQq = view.findViewById<TextView>(R.id.tv_qq)!!
            val tvQqCp = view.findViewById<TextView>(R.id.tv_qq_cp)!!
            val tvWechatCp = view.findViewById<TextView>(R.id.tv_wechat_cp)!!
            val sendMyAccount = view.findViewById<TextView>(R.id.tv_send_my_account)!!
            sendMyAccount.text = "确定"
            sendMyAccount.setOnClickListener(SeeContactChatAccountOkDismissListener(dialog))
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

            ivClose.setOnClickListener(SeeContactChatAccountCloseDismissListener(dialog))
        }

        /**
         * The clip's label is the current time in milliseconds; only the text matters when it is
         * pasted.
         */
        fun copyTxt(txt: String) {
            val cmb: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

            cmb.setPrimaryClip(ClipData.newPlainText(System.currentTimeMillis().toString(), txt))
            ToastUtils.showShort("已复制")
        }

    }

    // Rating another user: the comment dialog, the unlock-chat and fee prompts, and sending the comment.
    class CommentHelper(val context: UserDetailsActivity, val data: UserDetailsEntity.DataBean) {

        /**
         * Stops with a toast when the target has already been rated; otherwise it fetches the
         * rating options, and the dialog opens once they arrive.
         */
        fun onComment() {
            if (data.evaluate) {
                ToastUtils.showShort("你已经评价过对方啦~")
                return
            }
            getUserComment()
            SP.isGirl()
            data.unLockChatByMoney
            data.enableEvaluate
            SP.isVip()
            data.remainKey
        }

        /**
         * Success goes straight to showCommentDialog with the fetched options; an error only shows
         * the exception message.
         */
        fun getUserComment() {
            ApiRequest.obtain(this).getUserComment((data?.target?.userId).toString())
                .execute(object : NetBack<EvaluateEntity>(NetBack.Config.create().setActivity(context).setShowLoadView(true)) {
                    override fun onSuccess(data: EvaluateEntity, json: String?) {
                        showCommentDialog(data)
                    }

                    override fun onError(response: Response<String>?, e: Exception?) {
                        ToastUtils.showShort(e?.message)
                    }
                })
        }

        /**
         * Only informs the viewer: the pay button is renamed and just closes the dialog.
         */
        private fun showVipUnlockChatDialog(type: Int, remainKey: Int) {//type==1时显示剩余解锁机会
            val view = View.inflate(context, R.layout.view_vip_unlock_chat, null)
            val dialog = AlertDialog.Builder(context).create()
            dialog.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            dialog.setContentView(view)
            val iv_close = view.findViewById<ImageView>(R.id.iv_close)!!
            val tv_pay = view.findViewById<TextView>(R.id.tv_pay)!!
            val tv_num = view.findViewById<TextView>(R.id.tv_num)!!
            val tv_title = view.findViewById<TextView>(R.id.tv_title)!!
            tv_title.setText("你暂未解锁对方的社交权限无法评价")
            if (type == 1) {
                tv_num.visibility = View.VISIBLE
                tv_num.text = "（你还有${remainKey}次解锁机会）"
            } else {
                tv_num.visibility = View.GONE
            }
            iv_close.setOnClickListener { dialog.dismiss() }
            tv_pay.setText("确定")
            tv_pay.setOnClickListener { dialog.dismiss() }
        }

        /**
         * Unlocks using ryUserId rather than userId, and on success fetches the rating options
         * again.
         */
        fun unlock() {
            val loadView = LoadView.obtain(this).show()
            ApiRequest.obtain(this).postVipUnlockChat((data?.target?.ryUserId).toString())
                .execute(object : NetBack<Any>() {
                    override fun onSuccess(data: Any?, json: String?) {
                        loadView.hide()
                        getUserComment()
                    }

                    override fun onError(response: Response<String>?, e: Exception?) {
                        loadView.hide()
                        ToastUtils.showShort(e?.message)
                    }
                })

        }

        /**
         * Holds the rating dialog so that the close icon and both outcomes of requestComment can
         * hide it.
         */
        var mDialogUtil: DialogUtil? = null

        /**
         * Lists each option as a CommentItem in a 3-column grid; data.data is required to be
         * non-null. Submitting collects the ids of the options marked select and sends them, even
         * when none are selected.
         */
        fun showCommentDialog(data: EvaluateEntity) {
            mDialogUtil = DialogUtil.obtain(context, R.layout.view_evaluate)
            mDialogUtil?.show()
            val view = mDialogUtil?.view
            val evaluate_recycler = view?.findViewById<RecyclerView>(R.id.rv_evaluate_list)
            val iv_close = view?.findViewById<ImageView>(R.id.evaluate_close)
            val tv_evaluate = view?.findViewById<TextView>(R.id.tv_evaluate)
            val tv_evaluate_report = view?.findViewById<TextView>(R.id.tv_evaluate_report)
            tv_evaluate?.visibility = View.VISIBLE
            tv_evaluate_report?.visibility = View.VISIBLE
            iv_close?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@CommentHelper.mDialogUtil?.hide()
                }

            })
            val layoutManager = GridLayoutManager(context, 3)
            evaluate_recycler?.layoutManager = layoutManager
            val adapter = BaseRA()
            evaluate_recycler?.adapter = adapter
            val list = BaseRA.createEmptyDataList()
            for (datax in data.data!!) {
                list.add(BaseRA.ItemBuilder.build(RcPluginComment.CommentItem(datax)))
            }
            adapter.setNewData(list)
            tv_evaluate?.setOnClickListener(object : OnDelayClickListener() {
                override fun onDelayClick(v: View) {
                    val list = ArrayList<String>()

                    for (item in adapter.data) {
                        val data = item.itemProvider.data as EvaluateEntity.DataBean
                        if (data.select) {
                            list.add(data.id.toString())
                        }
                    }
                    requestComment(list)
                }

            })
        }

        //评价请求
        fun requestComment(
            ids: ArrayList<String>
        ) {
            // The rating dialog is hidden on success and on error alike, so a failed submission
            // has to be started again from the bottom-bar button.
            ApiRequest.obtain(this).postCommentUser((data?.target?.userId).toString(), ids)
                ?.execute(object : NetBack<Any>(NetBack.Config.create().setActivity(context).setShowLoadView(true)) {
                    override fun onSuccess(data: Any?, json: String?) {
                        mDialogUtil?.hide()
                        ToastUtils.showShort("已评价")
                    }

                    override fun onError(response: Response<String>?, e: Exception?) {
                        mDialogUtil?.hide()
                        ToastUtils.showShort(e?.message)
                    }
                })
        }

        /*收费弹窗*/
        private fun showFeeDialog() {
            // A sex 1 target gets a notice that only closes; anyone else is sent to real-person
            // verification on click.
            val view = View.inflate(context, R.layout.view_open_vip_in_realunlock_chat, null)
            val dialog = AlertDialog.Builder(context).create()
            dialog.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            dialog.setContentView(view)
            val tv_content = view.findViewById<TextView>(R.id.tv_content)!!
            val tv_become_vip = view.findViewById<TextView>(R.id.tv_become_vip)!!
            val iv_close = view.findViewById<ImageView>(R.id.iv_close)!!
            if (data?.sex == 1) {
                tv_become_vip.setText("确定")
                tv_content.setText("您暂未解锁对方的私聊权限无法评价对方")
                tv_become_vip.setBackgroundResource(R.drawable.im_bg_17)
                tv_become_vip.setTextColor(Color.WHITE)
            } else {
                tv_become_vip.setText("马上认证")
                tv_content.setText("认证真人可免费解锁心仪的ta")
                tv_become_vip.setBackgroundResource(R.drawable.im_bg_17)
                tv_become_vip.setTextColor(ContextCompat.getColor(context, R.color.colors_app_white))
            }
            iv_close.setOnClickListener { dialog.dismiss() }
            tv_become_vip.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog.dismiss()
                    if (data?.sex != 1) {
                        AuthenticationActivity.open(context)
                    }
                }

            })
        }

    }
}
