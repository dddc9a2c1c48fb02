/*
 * Shows one album item, a picture or a video, and picks what covers it from the item's isBurn,
 * isFee, isFeed and isBurned flags and from whether the viewer owns it: a burn prompt, a burned
 * notice, a paid cover, or the media itself. initView chooses the state. Long-pressing the burn
 * prompt runs lookMedia, which loads the media, starts the circular countdown and reports the view
 * to the server; when the countdown ends, maskImageBurned marks the item burned. Paying with
 * Alipay, WeChat or coins sets isFeed to 1 and reruns initView, so the same decision tree then
 * shows the media.
 */
package com.norvebex.wwh.fragment

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.lzy.okgo.model.Response
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.Json
import com.norvebex.base.http.NetBack
import com.norvebex.base.http.Url
import com.norvebex.base.utils.ImageHelper
import com.norvebex.base.utils.SP
import com.norvebex.base.view.LoadView
import com.norvebex.im.entity.EUserInfo
import com.norvebex.im.utils.OssUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.activity.AuthenticationActivity
import com.norvebex.wwh.activity.OpenVipActivity
import com.norvebex.wwh.constants.MyConstants
import com.norvebex.wwh.entity.UserDetailsEntity
import com.norvebex.wwh.im.ImMain
import com.norvebex.wwh.utils.VideoHelper
import com.norvebex.wwh.widget.CircularProgressView
import com.norvebex.wwh.wxapi.WXPayEntryActivity
import kotlinx.android.synthetic.main.fragment_media_preview.*

class MediaPreviewFragment(
    val data: UserDetailsEntity.DataBean.TargetBean.AlbumBean,
    var userInfo: EUserInfo,
    var userId: Int
) : Fragment(), View.OnClickListener {
    // Computed once, when the fragment is built, by comparing the stored user id with userId. If
    // no id is stored, the default 0 matches only a userId of 0.
    private val isMyself = SP.get().getInt("USER_ID_NORVEBEX", 0) == userId
    private var mOnShowListener: OnShowListener? = null
    // Set by the VideoView prepared listeners. While it is null, the play button in
    // loadNormalMedia starts loading instead of toggling pause and play; onDestroyView clears it.
    var mMediaPlayer: MediaPlayer? = null

    // Every view registered with this listener closes the host activity on tap. The isAdded guard
    // keeps requireActivity from throwing once the fragment is detached.
    override fun onClick(v: View?) {
        if (isAdded)
            requireActivity().finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A fragment's view is normally still null here, so the layout is inflated without a
        // parent.
        if (null == view)
            return inflater.inflate(R.layout.fragment_media_preview, null)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        view.setOnClickListener(this)
        ll_burn.setOnClickListener(this)
        ll_burned.setOnClickListener(this)
        ll_mask_red_pg.setOnClickListener(this)
        preview_image.setOnClickListener(this)
        // Returning true consumes the long press, so releasing after one does not also fire the
        // click that finishes the activity. ll_burn is left out here because maskImageBurn gives
        // it a long press of its own.
        val listener=View.OnLongClickListener { true }
        ll_burned.setOnLongClickListener (listener)
        view.setOnLongClickListener (listener)
        ll_mask_red_pg.setOnLongClickListener (listener)
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
    }

    /**
     * 开始阅后即焚倒计时
     */
    fun startViewCountDownTime() {
        // The ring starts full at 100 and is then run down over maxTime.
        fl_progress.visibility = View.VISIBLE
        progress.setProgress(100)

        // 设置倒计时时长
        val maxTime: Long = when {
            // The first matching branch wins. A VIP, real-person or goddess flag on userInfo, or a
            // video item, gives 6000 ms; only a picture seen by a viewer with none of these flags
            // gets 3000 ms. For example, a viewer with real == 1 looking at a picture gets 6000.
            // If userInfo.data is null, every flag comparison is false.
            userInfo.data?.vip == 1 -> {
                //  会员可以延时查看6s
                6000L
            }
            userInfo.data?.real == 1 -> {
                //  真人认证可以延时查看6s
                6000L
            }
            userInfo.data?.goddess == 1 -> {
                6000L
            }
            data.mediaType == 1 -> {
                //  视频查看6s
                6000L
            }
            else -> {
                //  图片查看3s
                3000L
            }
        }
        // When the ring finishes, the item switches to its burned overlay and the listener is told
        // the media is no longer shown.
        progress.startProgress(maxTime, object : CircularProgressView.Listener {
            override fun onTick(hasRunTime: Long) {
            }

            override fun onFinish() {
                maskImageBurned()
                mOnShowListener?.onShow(false)
            }
        })
    }

    /**
     *  相册阅后即焚回调
     */
    fun postAlbumBurn() {
        // Sends the item's pictureId to the burn endpoint. The NetBack overrides nothing, so
        // nothing here reacts to the response.
        ApiRequest.obtain(this)
            .postAlbumBurn(data.pictureId.toString())
            .execute(object : NetBack<Any>() {

            })
    }

    // Stops the VideoView, drops the player reference so the play button would start over, and
    // cancels the countdown before the views are torn down.
    override fun onDestroyView() {
        preview_video.stopPlayback()
        mMediaPlayer = null
        progress.cancel()
        super.onDestroyView()
    }

    /**
     * 已焚
     */
    private fun maskImageBurned() {
        // Sets the flag on the shared data object, so any later initView lands in the burned
        // branch instead of showing the burn prompt again.
        data.isBurned = 1
        ll_burned.visibility = View.VISIBLE
        ll_burn.visibility = View.GONE
        fl_progress.visibility = View.GONE
        loadBlurImage()

        tv_open_vip.setOnClickListener {
            activity?.finish()
            OpenVipActivity.open(activity!!);
        }
        // When the stored sex flag is 1, the upsell is VIP, and it is hidden if userInfo says the
        // viewer is already VIP. Otherwise the upsell is real-person verification, hidden when the
        // stored IS_REAL or IS_GODDESS flag is 1. Both buttons close this activity before opening
        // the next screen.
        if (SP.get().getInt("USER_SEX_NORVEBEX", 0) == 1) {
            tv_open_vip.text = "马上升级会员"
            tv_burned_time_hint.text = "(会员可延时查看时间达6秒）"
            tv_open_vip.setOnClickListener {
                activity?.finish()
                OpenVipActivity.open(activity!!);
            }
            if (userInfo.data != null) {
                if (userInfo.data!!.vip == 1) {
                    tv_burned_time_hint.visibility = View.GONE
                    tv_open_vip.visibility = View.GONE
                } else {
                    tv_burned_time_hint.visibility = View.VISIBLE
                    tv_open_vip.visibility = View.VISIBLE
                }
            } else {
                tv_burned_time_hint.visibility = View.VISIBLE
                tv_open_vip.visibility = View.VISIBLE
            }
        } else {
            tv_open_vip.text = "去认证真人"
            tv_burned_time_hint.text = "(真人认证可延时查看时间达6秒）"
            tv_open_vip.setOnClickListener {
                activity?.finish()
                AuthenticationActivity.open(activity!!)
            }

            if (SP.get().getInt("IS_REAL", 0) != 1) {
                if (SP.get().getInt("IS_GODDESS", 0) != 1) {
                    tv_burned_time_hint.visibility = View.VISIBLE
                    tv_open_vip.visibility = View.VISIBLE
                } else {
                    tv_burned_time_hint.visibility = View.GONE
                    tv_open_vip.visibility = View.GONE
                }
            } else {
                tv_burned_time_hint.visibility = View.GONE
                tv_open_vip.visibility = View.GONE
            }
        }

        mOnShowListener?.onShow(false)

        // Runs after the branches above, so for videos the upsell text and button stay hidden
        // whatever was decided there.
        if (data.mediaType == 1) {
            tv_burned_txt.text = "视频已焚毁"
            tv_burned_time_hint.visibility = View.GONE
            tv_open_vip.visibility = View.GONE
        }
    }

    /**
     *
     * 阅后即焚
     */
    private fun maskImageBurn() {
        // A tap on ll_burn still closes the activity through onClick; only a long press reveals
        // the media, through lookMedia.
        ll_burned.visibility = View.GONE
        ll_burn.visibility = View.VISIBLE
        loadBlurImage()
        ll_burn.setOnLongClickListener{
            lookMedia()
            true
        }
        //  如果是视频阅后即焚也是显示视频阅后即焚
        if (data.mediaType == 1) {
            tv_burn_txt.text = "阅后即焚视频"
            iv_burn_video_play.visibility = View.VISIBLE
        }
    }

    /**
     * 打赏封面
     */
    private fun maskRedPgFee() {
        // Tapping v_pay opens the payment picker; the blurred image stays underneath until payment
        // succeeds.
        ll_mask_red_pg.visibility = View.VISIBLE
        v_pay.setOnClickListener {
            showPayTypeView()
        }
        loadBlurImage()
    }

    // Hides only the four overlays and leaves the image and video views as they are.
    private fun hideAllMask() {
        ll_burned.visibility = View.GONE
        ll_burn.visibility = View.GONE
        ll_mask_red_pg.visibility = View.GONE
        fl_progress.visibility = View.GONE
    }

    // Decision table. The owner always gets the plain media. For others: with burn and fee, a
    // burned item shows the burned notice, a paid one (isFeed == 1) shows the burn prompt, and an
    // unpaid one shows the paid cover. With burn only, it is burned notice or burn prompt. With
    // fee only, it is plain media if paid, otherwise the cover. With neither, it is plain media. A
    // flag value outside 0 and 1 matches no branch and leaves every overlay hidden. Payment
    // success calls this again.
    internal fun initView() {
        if (isMyself) {
            loadNormalMedia()
            return
        }
        hideAllMask()
        if (data.isBurn == 1 && data.isFee == 1) {
            //  阅后即焚并且打赏，必须已焚状态
            if (data.isBurned == 1) maskImageBurned()
            else {
                //  没有焚毁状态下，如果已打赏，但是需要阅后即焚再显示
                if (data.isFeed == 1) maskImageBurn()
                else {
                    maskRedPgFee()
                }
            }
        } else if (data.isBurn == 1 && data.isFee == 0) {
            //  只有阅后即焚没有打赏，必须已焚毁状态
            if (data.isBurned == 1) maskImageBurned()
            else maskImageBurn()
        } else if (data.isBurn == 0 && data.isFee == 1) {
            if (data.isFeed == 1) loadNormalMedia()
            else {
                maskRedPgFee()
            }
        } else if (data.isBurn == 0 && data.isFee == 0) {
            // loadNormalMedia sets this same visibility again for videos and hides it for
            // pictures.
            iv_play_control.visibility = View.VISIBLE
            loadNormalMedia()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 展示支付类型选择界面
     */
    private fun showPayTypeView() {
        // The picker starts with payType 1 (Alipay) and the Alipay price. Picking the wallet
        // switches the price text to the coin amount.
        val builder = AlertDialog.Builder(activity!!)
        val view =
            LayoutInflater.from(activity!!).inflate(R.layout.view_pay, null)
        val llZfb = view.findViewById<LinearLayout>(R.id.ll_pay_zfb)
        val llWx = view.findViewById<LinearLayout>(R.id.ll_pay_wx)
        val llWallet = view.findViewById<LinearLayout>(R.id.ll_pay_wallet)
        val money = view.findViewById<TextView>(R.id.tv_pay_money)!!
        val ivZfb = view.findViewById<ImageView>(R.id.iv_pay_zfb)!!
        val ivWx = view.findViewById<ImageView>(R.id.iv_pay_wx)!!
        val ivWallet = view.findViewById<ImageView>(R.id.iv_pay_wallet)!!
        val payClose = view.findViewById<ImageView>(R.id.pay_close)
        val tvPay = view.findViewById<TextView>(R.id.tv_pay)
        // The text is the Yuan sign, a tab, then the amount.
        money.text = "\u00A5\t3"
        // Back presses and outside taps cannot dismiss the picker; only pay_close or tv_pay close
        // it.
        builder.setCancelable(false)
        var payType = 1
        val dialog = builder.create()
        val window = dialog.window
        // The content is put on the window after show(), which replaces the dialog's own content
        // with the inflated layout. If the window is null, the dialog is never shown.
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            window.setContentView(view)
        }
        dialog.setOnDismissListener { dialog.dismiss() }
        llZfb?.setOnClickListener {
            payType = 1
            money.text = "\u00A5\t" + "3"
            ivZfb.setImageResource(R.drawable.open_vip_yes)
            ivWx.setImageResource(R.drawable.open_vip_no)
            ivWallet.setImageResource(R.drawable.open_vip_no)
        }
        llWx?.setOnClickListener {
            payType = 2
            money.text = "\u00A5\t" + "3"
            ivZfb.setImageResource(R.drawable.open_vip_no)
            ivWx.setImageResource(R.drawable.open_vip_yes)
            ivWallet.setImageResource(R.drawable.open_vip_no)
        }
        llWallet?.setOnClickListener {
            payType = 3
            money.text = "金币\t30"
            ivZfb.setImageResource(R.drawable.open_vip_no)
            ivWx.setImageResource(R.drawable.open_vip_no)
            ivWallet.setImageResource(R.drawable.open_vip_yes)
        }
        payClose?.setOnClickListener {
            dialog.dismiss()
        }
        // The picker closes first, then the chosen type is dispatched. Coin payment posts fee type
        // "3" with a loading view. On success isFeed becomes 1, and initView then shows the burn
        // prompt for burn items and the media otherwise.
        tvPay?.setOnClickListener {
            dialog.dismiss()
            when (payType) {
                1 -> alipay()
                2 -> wechatPay()
                3 -> {
                    //  金币支付
                    ApiRequest.obtain(this@MediaPreviewFragment)
                        .postAlbumFee(data.pictureId.toString(), "3")
                        .execute(object : NetBack<Any>(
                            NetBack.Config.create().setShowLoadView(true)
                                .setActivity(requireActivity())
                        ) {
                            override fun onSuccess(t: Any?, json: String?) {
                                ToastUtils.showShort("支付成功")
                                data.isFeed = 1
                                initView()
                            }

                            override fun onError(response: Response<String>?, e: Exception?) {
                                ToastUtils.showShort(e?.message)
                            }
                        })
                }
            }
        }
    }

    /**
     * 微信支付
     */
    internal fun wechatPay() {
        // The server's data.payload object supplies each field of the WeChat PayReq. The request
        // is sent only when WeChat is installed, and the result arrives later through
        // WXPayEntryActivity's callback, not through this response.
        val view = LoadView.obtain(activity!!).show()
        ApiRequest.obtain(this).postAlbumFee(data.pictureId.toString(), "2").execute(object : NetBack<Any>() {
            override fun onSuccess(t: Any?, json: String?) {
                view.hide()
                val jsonObject = Json.parse(json).getJSONObject("data").getJSONObject("payload")
                val partnerId = jsonObject.getString("partnerid")
                val prepayId = jsonObject.getString("prepayid")
                // Read as a long, then turned back into a string for PayReq.timeStamp.
                val timestamp = jsonObject.getLongValue("timestamp")
                val appId = jsonObject.getString("appid")
                val nonceStr = jsonObject.getString("noncestr")
                val sign = jsonObject.getString("sign")
                val packageValue = jsonObject.getString("pay_package")
                val iwxapi =
                    WXAPIFactory.createWXAPI(activity, MyConstants.WEIXIN_APP_ID)
                iwxapi.registerApp(MyConstants.WEIXIN_APP_ID)
                if (iwxapi.isWXAppInstalled) {
                    val req = PayReq()
                    req.appId = appId
                    req.partnerId = partnerId
                    req.prepayId = prepayId
                    req.packageValue = packageValue
                    req.nonceStr = nonceStr
                    req.timeStamp = timestamp.toString()
                    req.sign = sign
                    iwxapi.sendReq(req)
                }
                // Success marks the item paid and re-renders through initView, as the other
                // payment paths do.
                WXPayEntryActivity.setCallBack(object : WXPayEntryActivity.PayCallBack {
                    override fun succ(resp: BaseResp) {
                        ToastUtils.showShort("支付成功")
                        data.isFeed = 1
                        initView()
                    }

                    override fun err(resp: BaseResp) {
                        ToastUtils.showShort("支付失败")
                    }
                })
            }

            override fun onError(response: Response<String>?, e: Exception?) {
                view.hide()
                ToastUtils.showShort(e?.message)
            }
        })
    }

    /**
     * 支付宝支付
     */
     internal fun alipay() {
        // For Alipay, payload is an order string passed straight to the SDK. payV2 blocks, so it
        // runs on ImMain.threadTool, and the result is posted back to the main thread for the UI.
        // If threadTool is null, the safe call skips the whole payment.
        val view = LoadView.obtain(activity!!).show()
        ApiRequest.obtain(this).postAlbumFee(data.pictureId.toString(), "1").execute(object : NetBack<Any>() {
            override fun onSuccess(t: Any?, json: String?) {
                view.hide()
                ImMain.threadTool?.execute(Runnable {
                    try {
                        val payInfo = Json.parse(json).getJSONObject("data").getString("payload")
                        val alipay = PayTask(activity)
                        // The second argument asks the Alipay SDK to show its own loading UI while
                        // paying.
                        val map = alipay.payV2(payInfo, true)
                        LogUtils.d("支付宝支付结果", map, map["resultStatus"])
                        val resultStatus = map["resultStatus"]
                        ImMain.mainHandler.post {
                            // "9000" is treated as paid and re-renders; "8000" only reports that
                            // the result is being confirmed, and leaves the item locked.
                            when (resultStatus) {
                                "9000" -> {
                                    ToastUtils.showShort("支付成功")
                                    data.isFeed = 1
                                    initView()
                                }
                                "8000" -> {
                                    ToastUtils.showShort("支付结果确认中")
                                }
                                else -> {
                                    ToastUtils.showShort("支付失败")
                                }
                            }

                        }
                    } catch (e: Exception) {
                        // Any exception, including a missing data or payload key, is reported on
                        // the main thread as a failed payment.
                        ImMain.mainHandler.post {
                            LogUtils.e(e.message)
                            ToastUtils.showShort("支付失败")
                        }
                    }

                })
            }

            override fun onError(response: Response<String>?, e: Exception?) {
                view.hide()
                ToastUtils.showShort(e?.message)
            }
        })
    }

    // Shown by lookMedia and hidden by whichever load callback fires first, whether success or
    // error.
    var mLoadView: LoadView? = null

    /**
     * 查看媒体文件
     */
    private fun lookMedia() {
        // Tells the listener the real media is now showing, then loads it behind a loading view.
        // The countdown and the burn report start only once the content is actually ready.
        hideAllMask()
        mOnShowListener?.onShow(true)
        mLoadView = LoadView.obtain(this).show()
        if (data.mediaType == 1) {
            // The video is streamed from data.image. On prepare it plays, starts the countdown,
            // reports the burn, and hides the cover image.
            preview_video.setOnPreparedListener { mediaPlayer: MediaPlayer ->
                mMediaPlayer = mediaPlayer
                mLoadView?.hide()
                mMediaPlayer?.start()
                startViewCountDownTime()
                postAlbumBurn()

                preview_image.visibility = View.GONE
            }

            // Returning true marks the error as handled, so VideoView does not show its own error
            // dialog. The listener is told the media is hidden again.
            preview_video.setOnErrorListener { _, _, _ ->
                ToastUtils.showShort("视频加载失败")
                mLoadView?.hide()
                mOnShowListener?.onShow(false)
                true
            }
            preview_video.visibility = View.VISIBLE

            // Both listeners are set before the path is given, so the prepare and error callbacks
            // cannot be missed.
            preview_video.setVideoPath(data.image)
        } else {
            LogUtils.d("加载图片", data.image + Url.waterMark)
            // The picture is loaded as a bitmap, with Url.waterMark appended to the URL. The
            // countdown and the burn report run only for non-owners.
            ImageHelper.get(activity!!)
                .asBitmap()
                .load(data.image + Url.waterMark)
                .into(object : BitmapImageViewTarget(preview_image) {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        mLoadView?.hide()
                        if (!isMyself) {
                            //  不是自己才开始计时，防止自己操作
                            startViewCountDownTime()
                            postAlbumBurn()
                        }
                        super.onResourceReady(resource, transition)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        mLoadView?.hide()
                        ToastUtils.showShort("图片加载失败")
                        mOnShowListener?.onShow(false)
                    }
                })
        }
    }

    // isShow is true only from lookMedia, when burn-protected media is revealed; every overlay
    // path reports false.
    interface OnShowListener {
        fun onShow(isShow: Boolean)
    }

    fun setOnShowListener(onShowListener: OnShowListener) {
        mOnShowListener = onShowListener
    }

    /**
     * 加载模糊图片
     */
    private fun loadBlurImage() {
        // Reports false first, since a blurred cover means the real media is hidden.
        mOnShowListener?.onShow(false)

        if (data.mediaType == 1) {
            // For videos, the blurred cover comes from data.image plus OssUtil.VIDEO_IMG. Playback
            // is stopped and the video view hidden, so only the blur shows.
            val imgUrl = data.image + OssUtil.VIDEO_IMG
            ImageHelper.loadBlurImage(imgUrl, preview_image, false)
            preview_image.visibility = View.VISIBLE
            //  是视频
            iv_play_control.visibility = View.GONE
            preview_video.visibility = View.GONE
            preview_video.stopPlayback()
        } else {
            ImageHelper.loadBlurImage(activity!!, data.image!!, false, preview_image, 1)
        }
    }

    /**
     * 正常加载媒体，一般能看到
     */
    fun loadNormalMedia() {
        // For a video, data.image is first loaded into preview_image as a cover with a crossfade.
        // Playback waits for the play button.
        hideAllMask()
        if (data.mediaType == 1) {
            ImageHelper.get(activity!!)
                .load(data.image)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(preview_image)

            preview_video.visibility = View.VISIBLE
            iv_play_control.visibility = View.VISIBLE
            iv_play_control.setOnClickListener {
                // With no player yet, a spinner shows. Burn items play straight from the URL;
                // others are downloaded first through download(), which then sets the local path.
                if (mMediaPlayer == null) {
                    progress_bar.visibility = View.VISIBLE
                    iv_play_control.visibility = View.GONE
                    if (data.isBurn == 1) {
                        preview_video.setVideoPath(data.image)
                    } else {
                        download(data.image!!)
                    }
                } else {
                    // With a player, the button toggles pause and play. After resuming, the button
                    // hides 1000 ms later, but only if the video is still playing then.
                    if (mMediaPlayer!!.isPlaying) {
                        mMediaPlayer?.pause()
                        iv_play_control.setImageResource(R.drawable.video_paly)
                    } else {
                        mMediaPlayer?.start()
                        iv_play_control.setImageResource(R.drawable.video_pasum)
                        //  展示1s后，如果播放中，则执行隐藏
                        iv_play_control.postDelayed({
                            if (!mMediaPlayer!!.isPlaying) return@postDelayed
                            iv_play_control.visibility = View.GONE
                        }, 1000)
                    }
                }
            }

            // Playback loops, scales to fit and keeps the screen on. The countdown starts only for
            // an unburned burn item seen by someone other than the owner.
            preview_video.setOnPreparedListener { mediaPlayer ->
                mMediaPlayer = mediaPlayer
                preview_image.visibility = View.GONE
                progress_bar.visibility = View.GONE
                mMediaPlayer!!.setScreenOnWhilePlaying(true)
                //设置播放的视频缩放模式
                mMediaPlayer!!.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT)
                //设置视频循环播放
                mMediaPlayer!!.isLooping = true
                mMediaPlayer!!.start()
                iv_play_control.setImageResource(R.drawable.video_pasum)

                mLoadView?.hide()
                //  自己的阅后即焚不用开始焚毁计时
                if (data.isBurn == 1 && data.isBurned == 0 && !isMyself) {
                    startViewCountDownTime()
                }
            }
            // Taps before the player is ready are ignored. While playing, a tap flashes the
            // control for one second; while paused, a tap closes the activity.
            preview_video.setOnClickListener {
                if (mMediaPlayer == null) {
                    return@setOnClickListener
                }
                val playing = mMediaPlayer!!.isPlaying
                //  正在播放
                if (playing) {
                    iv_play_control.visibility = View.VISIBLE
                    //  展示1s后，如果播放中，则执行隐藏
                    iv_play_control.postDelayed({
                        if (!mMediaPlayer!!.isPlaying) return@postDelayed
                        iv_play_control.visibility = View.GONE
                    }, 1000)
                } else {
                    requireActivity().finish()
                }
            }
        } else {
            iv_play_control.visibility = View.GONE
            LogUtils.d("加载图片", data.image + Url.waterMark)
            // ImageHelper.loadImage may return null, and then the safe calls load nothing. Both
            // listener methods return false, so Glide still handles the target itself.
            val builder = ImageHelper.loadImage(activity!!, data.image + Url.waterMark, false)
            builder?.listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    mLoadView?.hide()
                    ToastUtils.showShort("图片加载失败")
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    mLoadView?.hide()

                    //  阅后即焚只有在非自己的视角才会计时焚毁
                    if (!isMyself && data.isBurn == 1) {
                        startViewCountDownTime()
                    }
                    return false
                }
            })?.into(preview_image)
        }
    }

    /**
     * 暂停播放视频
     */
    override fun onPause() {
        // Pauses the video and shows the play icon only for non-burn items or for the owner. A
        // burn video seen by someone else is not paused here.
        super.onPause()
        if (data.mediaType == 1) {
            if (data.isBurn == 0 || isMyself) {
                //  暂停播放
                preview_video.pause()
                //  展示播放控制的图标
                iv_play_control.setImageResource(R.drawable.video_paly)
                iv_play_control.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 下载视频
     * @param path
     */
    internal fun download(path: String) {
        // Plays the downloaded local file rather than the URL. Both callbacks check isAdded, so a
        // result that arrives after the fragment is detached does not touch its views. On failure
        // the spinner hides and the play button returns for a retry.
        VideoHelper.download(requireContext(), path, object :VideoHelper.Listener{
            override fun success(filePath: String) {
                if (isAdded)
                    preview_video.setVideoPath(filePath)
            }

            override fun fail() {
                if (isAdded) {
                    progress_bar.visibility = View.GONE
                    iv_play_control.visibility = View.VISIBLE
                    ToastUtils.showShort("视频加载失败，请重试")
                }
            }
        })
    }
}
