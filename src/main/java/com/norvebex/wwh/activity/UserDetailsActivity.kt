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

import java.net.MalformedURLException
import java.net.URL

class UserDetailsActivity : BaseActivity(), UserDetailsPresenter.Listener {

    companion object {
        fun open(context: Context, userId: Any) {
            val intent = Intent()
            // userId is passed on as a string whatever type the caller gives, so it must be read
            // back with getStringExtra.
            intent.putExtra("userId", userId.toString())
            intent.setClass(context, UserDetailsActivity::class.java)
            context.startActivity(intent)
        }
    }

    internal var presenter: UserDetailsPresenter? = null

    private var adapter: RechargeAdapter? = null
    private var coin: Int = 0
    private var isHappy = false
    private var isRecommend = false
    private var isUnlock = false
    private var likeTarget = false
    private var popupWindow: PopupWindow? = null
    private var userDetailsAlbumAdapter: UserDetailsAlbumAdapter? = null
    private var userLimit = true

    private val audioCoin = 30
    private val videoCoin = 60
    private val TYPE_AUDIO = 1000
    private val TYPE_VIDEO = 1001
    private var callType: Int = 0

    var mQMUITipDialog: QMUITipDialog? = null

    //礼物banner Handler
    private var mLoopHandler: Handler? = Handler(Looper.getMainLooper())

    private val mGiftRunnable = Runnable { startGiftOutAnim() }

    var userDetailsData: UserDetailsEntity.DataBean? = null

    private var dialog: AlertDialog? = null

    var mDialogUtil: DialogUtil? = null

    var mActivityListener: ActivityListener = object : ActivityListener {
        override fun onRefresh() {
            presenter?.init()
        }
    }

    var mUserCommentListener: UserCommentListener = object : UserCommentListener {
        override fun onRefresh() {
            presenter?.init()
        }
    }

    override fun loadFail() {
        LoadView.obtain(this).setViewEnabled(false, R.id.iv_top_bg)
        mQMUITipDialog?.dismiss()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        BarUtils.subtractMarginTopEqualStatusBarHeight(findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        BarUtils.setStatusBarLightMode(this, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The root gets its top margin removed in onAttachedToWindow, so only the header is pushed
        // below the status bar while the page draws under it.
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<FrameLayout>(R.id.rl_top))
        mBaseView?.setHeader(null)

        presenter = UserDetailsPresenter(this)

        // This loading dialog is dismissed in loadFail.
        mQMUITipDialog = TipDialogUtil.showLoading(this)

        // Both refresh listeners registered below rerun the same init call.
        presenter?.init()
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
        // A null or empty path plays nothing.
        if (TextUtils.isEmpty(path))
            return
        val parser = SVGAParser(this)
        try {
            // A path that is not a valid URL throws MalformedURLException here. It is only logged,
            // and no animation plays.
            parser.parse(URL(path), object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    // Parsing finishes asynchronously, so the activity may already be closing when
                    // the result arrives.
                    if (isFinishing) {
                        return
                    }
                    val drawable = SVGADrawable(videoItem)
                    findViewById<SVGAImageView>(R.id.gif_sv).setImageDrawable(drawable)
                    findViewById<SVGAImageView>(R.id.gif_sv).startAnimation()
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
        findViewById<LinearLayout>(R.id.ll_gift_tv).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_gift_tv).clearAnimation()
        val animIn = AnimationUtils.loadAnimation(applicationContext, R.anim.lp_gift_in) as TranslateAnimation
        findViewById<LinearLayout>(R.id.ll_gift_tv).animation = animIn
        animIn.start()
        findViewById<TextView>(R.id.tv_gift).text = content
        // Drop any exit still pending from an earlier banner, so that its timer cannot hide this
        // new banner early.
        mLoopHandler!!.removeCallbacks(mGiftRunnable)
        animIn.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                // The banner stays on screen 3000 ms after the entry animation ends, then
                // startGiftOutAnim runs from the main looper.
                mLoopHandler!!.postDelayed(mGiftRunnable, (3 * 1000).toLong())
            }
        })
    }

    private fun startGiftOutAnim() {
        findViewById<LinearLayout>(R.id.ll_gift_tv).clearAnimation()
        val animEnd = AnimationUtils.loadAnimation(applicationContext, R.anim.lp_gift_out)
        findViewById<LinearLayout>(R.id.ll_gift_tv).animation = animEnd
        animEnd.start()
        animEnd.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                findViewById<LinearLayout>(R.id.ll_gift_tv).visibility = View.GONE
            }
        })
    }

    private fun initView() {
        findViewById<LinearLayout>(R.id.ll_send_msg).setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(view: View) {
                // userDetailsData stays null until loading has delivered data, and until then taps
                // are ignored.
                if (userDetailsData == null) {
                    return
                }
                this@UserDetailsActivity.checkChatPrivate()
            }

        })
        findViewById<LinearLayout>(R.id.ll_voice).setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(view: View) {
                if (userDetailsData == null) {
                    return
                }
                // callType has to be set before the dialog opens, because showOneToOneDialog
                // itself does not know which button was pressed.
                callType = TYPE_AUDIO
                showOneToOneDialog()
            }
        })

        findViewById<LinearLayout>(R.id.ll_video).setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(view: View) {
                if (userDetailsData == null) {
                    return
                }
                callType = TYPE_VIDEO
                showOneToOneDialog()
            }
        })

        findViewById<LinearLayout>(R.id.ll_gift).setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(view: View) {
                if (userDetailsData == null) {
                    return
                }
                // isHappy is set before the wallet request so it records which button started it:
                // false for the gift button, true from showOneToOneDialog.
                isHappy = false
                presenter?.getWallet()
            }
        })

        findViewById<LinearLayout>(R.id.fl_comment).setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(view: View) {
                if (userDetailsData == null) {
                    return
                }
                CommentHelper(this@UserDetailsActivity, userDetailsData!!).onComment()
            }
        })

        val str = "如Ta的微信/QQ有误，不验证或者广告等情况请点击[快速举报]请勿通过平台进行不法交易，如被举报核实将做封号处理"
        val span = SpannableString(str)//构建一个SpannableString对象
        val clickSpan = object : ClickableSpan() {//重写ClickableSpan类
            override fun onClick(widget: View) {
                if (userDetailsData == null) {
                    return
                }
                // Both target and its userId must be non-null here, or the !! throws.
                ReportUserActivity.open(this@UserDetailsActivity, userDetailsData?.target?.userId!!)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ColorUtils.getColor(R.color.zhu_color)
                ds.isUnderlineText = false
            }
        }
        // The clickable range is exactly the marker, brackets included. indexOf finds its start
        // and the marker's length of 6 gives the end, so the marker text must stay inside str.
        span.setSpan(clickSpan, str.indexOf("[快速举报]"), str.indexOf("[快速举报]") + "[快速举报]".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The text is cleared and then the span is appended so the TextView holds the spannable
        // content with its click span.
        findViewById<TextView>(R.id.tv_contact_txt).text = ""
        findViewById<TextView>(R.id.tv_contact_txt).append(span)

        //设置点击后的颜色为透明，否则会一直出现高亮
        findViewById<TextView>(R.id.tv_contact_txt).highlightColor = Color.TRANSPARENT
        //开始响应点击事件
        findViewById<TextView>(R.id.tv_contact_txt).movementMethod = LinkMovementMethod.getInstance()
    }

    private fun showOneToOneDialog() {
        // Same wallet request as the gift button, told apart only by this flag, so it must be set
        // before getWallet.
        isHappy = true
        presenter?.getWallet()
    }

}
