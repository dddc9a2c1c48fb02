/*
 * Runs a chat screen built on a RongIM ConversationFragment, and adds gift effects, a risk tip for
 * private chats and device details for the "service" conversation. The target id and title come
 * from the query parameters of the launching intent's data URI. onCreate wires the send listener,
 * the keyboard padding and a broadcast receiver, and onDestroy later unregisters the receiver.
 * Gift broadcasts feed startGif and startGiftInAnim, and the banner hides itself after a delay
 * through mGiftRunnable. A static listener list passes activity results on, and it is cleared when
 * any instance is destroyed.
 */
package com.norvebex.im.activity

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.LogUtils
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.Json
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.base.utils.SP
import com.norvebex.im.interfaces.OnActivityResultListener
import com.norvebex.im.plugin.RcRedPackagePlugin
import com.norvebex.wwh.R
import com.norvebex.wwh.constants.MyConstants
import com.norvebex.wwh.im.IM
import com.norvebex.wwh.im.activity.BaseActivity
import com.norvebex.wwh.im.entity.ESendRedPg
import com.norvebex.wwh.im.message.RcRedPackageMessage
import com.norvebex.wwh.im.message.RcTipMessage
import com.norvebex.wwh.im.utils.SendMsgCheckVip

import io.rong.imkit.DefaultExtensionModule
import io.rong.imkit.IExtensionModule
import io.rong.imkit.RongExtensionManager
import io.rong.imkit.RongIM
import io.rong.imkit.fragment.ConversationFragment
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage

import java.net.MalformedURLException
import java.net.URL

import org.json.JSONObject

class ConversationActivity : BaseActivity(), RongIM.OnSendMessageListener {

    /**
     * Main-looper handler that only schedules mGiftRunnable; startGiftInAnim removes any pending
     * run before a new one is posted.
     */
    private var mLoopHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * "userGift" carries content and cartoonUrl as plain extras. The MyConstants.gift action
     * carries a "message" JSON string whose "data" field is read as a string and parsed again, so
     * {"data":"{\"content\":\"a\",\"cartoonUrl\":\"b\"}"} yields "a" and "b". A missing key throws
     * JSONException out of onReceive.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent!!.action == "userGift") {
                val content = intent.getStringExtra("content")
                val cartoonUrl = intent.getStringExtra("cartoonUrl")
                startGif(cartoonUrl)
                startGiftInAnim(content)
            } else if (intent.action == MyConstants.gift) {
                val message = intent.getStringExtra("message")
                val content = JSONObject(JSONObject(message).getString("data")).getString("content")
                val cartoonUrl = JSONObject(JSONObject(message).getString("data")).getString("cartoonUrl")
                startGif(cartoonUrl)
                startGiftInAnim(content)
            }
        }
    }

    /**
     * These exact texts are also what the history scan compares against, so changing either one
     * stops older inserted tips from being recognised, and a second tip can be added.
     */
    internal var TIP_TXT_1 = "该用户未进行真人认证，可能存在风险"
    internal var TIP_TXT_2 = "若她长时间未回复，可以添加她的微信快速联系"

    /**
     * Inserts a local tip into a private chat, only for outgoing messages, only while
     * isCanQueryHistoryMessages is true and the stored "USER_SEX_NORVEBEX" int equals 1. The flag
     * is cleared before the async query, so a burst of sends starts one query. It returns to true
     * on a query error or when the ten-minute timer ends.
     */
    fun insertRealTip(message: Message?, sentMessageErrorCode: RongIM.SentMessageErrorCode?) {
        LogUtils.d("发送消息", message?.conversationType, Looper.getMainLooper() == Looper.myLooper(), message?.messageDirection, message?.objectName, message?.senderUserId, message?.targetId)
        if (message?.messageDirection == Message.MessageDirection.SEND && isCanQueryHistoryMessages && SP.get().getInt("USER_SEX_NORVEBEX", 0) == 1) {
            isCanQueryHistoryMessages = false
            // At most 20 history messages are scanned, so a tip pushed further back than that is
            // not seen and another one is inserted.
            RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, message.targetId, -1, 20, object : RongIMClient.ResultCallback<List<Message>>() {
                override fun onSuccess(messages: List<Message>) {
                    LogUtils.d("查询历史消息", messages.size)
                    // This loop variable shadows the parameter; after the loop, message.targetId
                    // again refers to the sent message.
                    for (message in messages) {
                        if (message.content is TextMessage) {
                            LogUtils.d("历史消息", (message.content as TextMessage).content)
                        }
                        if (message.content is RcTipMessage) {
                            val tipContent = message.content as RcTipMessage
                            // the tip was already inserted into this conversation
                            if (tipContent.content == TIP_TXT_1 || tipContent.content == TIP_TXT_2) {
                                // Returns from onSuccess, so no label request is made and the flag
                                // stays false.
                                return
                            }
                        }
                    }
                    ApiRequest.obtain(this@ConversationActivity).getUserLabel(message.targetId).execute(object : NetBack<Any>() {
                        override fun onSuccess(t: Any?, json: String?) {
                            var tipMessage: RcTipMessage
                            // A "real" value of 1 picks TIP_TXT_2; any other value picks
                            // TIP_TXT_1.
                            if (Json.parse(json).getJSONObject("data").getIntValue("real") == 1) {
                                tipMessage = RcTipMessage.obtain(TIP_TXT_2)
                            } else {
                                tipMessage = RcTipMessage.obtain(TIP_TXT_1)
                            }
                            // insertOutgoingMessage writes the tip into the local conversation
                            // only; it is not delivered to the other user.
                            RongIM.getInstance().insertOutgoingMessage(Conversation.ConversationType.PRIVATE, message.targetId, Message.SentStatus.RECEIVED, tipMessage, null)
                            // Opens the window in which no further tip query runs.
                            startQueryHistoryMessagesCountDownTime()
                        }
                    })
                }

                override fun onError(errorCode: RongIMClient.ErrorCode?) {
                    LogUtils.d("查询历史消息失败", errorCode)
                    isCanQueryHistoryMessages = true
                }
            })
        }

    }

    /**
     * Kept so that a restart can cancel the previous timer and onDestroy can cancel the running
     * one.
     */
    private var mCountDownTimer: CountDownTimer? = null

    var mTargetId: String? = ""
    /**
     * Gate for insertRealTip; it is false while a query is in flight or while the timer runs.
     */
    internal var isCanQueryHistoryMessages = true

    /**
     * Cancels any running timer and starts a new one of 600000 ms (1000 * 60 * 10) with 60000 ms
     * ticks. The ticks do nothing and only onFinish matters, so the gate stays closed for ten
     * minutes from the last insertion.
     */
    fun startQueryHistoryMessagesCountDownTime() {
        mCountDownTimer?.cancel()
        mCountDownTimer = object : CountDownTimer((1000 * 60 * 10).toLong(), (1000 * 60).toLong()) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                isCanQueryHistoryMessages = true
            }
        }.start()
    }

    /**
     * Acts only when the target id is exactly "service". It sends manufacturer, model, SDK version
     * name and the tablet and emulator flags as a CUSTOMER_SERVICE text message, and the callbacks
     * ignore both success and failure.
     */
    fun sendMobileInfo(targetId: String) {
        if (targetId != "service") return
        val textInfo = TextMessage.obtain("手机品牌：" + DeviceUtils.getManufacturer()
                + "\n手机型号：" + DeviceUtils.getModel()
                + "\n系统版本：Android" + DeviceUtils.getSDKVersionName()
                + "\n是否平板：" + (if (DeviceUtils.isTablet()) "是" else "否")
                + "\n是否模拟器：" + (if (DeviceUtils.isEmulator()) "是" else "否"))
        val message = Message.obtain(targetId, Conversation.ConversationType.CUSTOMER_SERVICE, textInfo)
        RongIM.getInstance().sendMessage(message, "", "", object : IRongCallback.ISendMessageCallback {
            override fun onAttached(sentMessage: Message?) {
            }

            override fun onSuccess(sentMessage: Message?) {
            }

            override fun onError(sentMessage: Message?, errorCode: RongIMClient.ErrorCode?) {
            }

        })
    }

    var mQMUITipDialog: QMUITipDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation)

        // The !! below means the data URI must carry a targetId parameter, or onCreate throws.
        setActionTitle(intent.data?.getQueryParameter("title"))
        mTargetId = intent.data?.getQueryParameter("targetId")
        sendMobileInfo(mTargetId!!)

        KeyboardUtils.registerSoftInputChangedListener(this, object : KeyboardUtils.OnSoftInputChangedListener {
            override fun onSoftInputChanged(height: Int) {
                // Pads the root content by the keyboard height so the input stays above the
                // keyboard; a height of 0, when the keyboard hides, removes the padding.
                findViewById<ViewGroup>(android.R.id.content)!!.setPadding(0, 0, 0, height)
            }
        })

        // Registers this activity on the RongIM singleton, so onSend and onSent see messages sent
        // while it stays set.
        RongIM.getInstance().setSendMessageListener(this)
        SendMsgCheckVip.getCustomConfig(this)

        val intentFilter = IntentFilter()
        intentFilter.addAction("userGift")
        intentFilter.addAction(MyConstants.gift)
        // RECEIVER_NOT_EXPORTED stops other apps from delivering these actions.
        ContextCompat.registerReceiver(this, receiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

        // The click handler is empty.
        findViewById<LinearLayout>(R.id.ll_bottom)!!.setOnClickListener(object : OnDelayClickListener() {
            override fun onDelayClick(view: View) {

            }

        })

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        // The fragment in R.id.conversation gets the back press first, and the activity finishes
        // only when that returns false. A missing fragment throws at the !!.
        val fragment = supportFragmentManager.findFragmentById(R.id.conversation) as ConversationFragment?
        if (!fragment!!.onBackPressed()) finish()

    }

    /**
     * Replaces the first DefaultExtensionModule found in RongExtensionManager with a new
     * IM.RongExtensionModule. If the list is null or holds no default module, nothing changes;
     * onDestroy calls this.
     */
    private fun setExtensionModule() {
        var defaultExtensionModule: IExtensionModule? = null
        val moduleList = RongExtensionManager.getInstance().extensionModules

        if (moduleList != null) {

            for (module in moduleList) {
                if (module is DefaultExtensionModule) {
                    defaultExtensionModule = module
                    break
                }
            }

            if (defaultExtensionModule != null) {
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultExtensionModule)
                RongExtensionManager.getInstance().registerExtensionModule(IM.RongExtensionModule())
            }
        }
    }

    companion object {
        /**
         * Static, so it is shared by all instances and outlives any single activity; it is created
         * lazily on the first add.
         */
        private var onActivityResultListeners: ArrayList<OnActivityResultListener>? = null
        /**
         * A listener already in the list, compared by equals, is not added again.
         */
        fun addOnActivityResultListener(onActivityResultListener: OnActivityResultListener) {
            if (onActivityResultListeners == null) onActivityResultListeners = ArrayList()
            if (onActivityResultListeners != null && onActivityResultListeners!!.contains(onActivityResultListener))
                return
            onActivityResultListeners?.add(onActivityResultListener)
        }

        fun removeOnActivityResultListener(onActivityResultListener: OnActivityResultListener) {
            onActivityResultListeners?.remove(onActivityResultListener)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (onActivityResultListeners != null) {
            // Listeners see every result, whatever its request code or result code. A copy is
            // walked, because each listener removes itself while it handles the result.
            for (onActivityResultListener in ArrayList(onActivityResultListeners!!)) {
                onActivityResultListener.onActivityResult(requestCode, resultCode, data)
            }
        }
        // 1112 (cash red package) is sent by RcRedPackagePlugin, one of the listeners above, so it
        // is not sent a second time here.
    }

    /**
     * Builds a red package payload with trandId from the "id" extra, remark from "remark", status
     * 0 and type 1, serialises it with fastjson and sends it to mTargetId as a private message. A
     * null data intent gives a null id and remark. Push content and push data are both "[红包]", and
     * RcRedPackagePlugin's CallBack handles the result.
     */
    private fun sendRedPackage(data: Intent?) {
        val eSendRedPg = ESendRedPg()
        eSendRedPg.trandId = data?.getStringExtra("id")
        eSendRedPg.status = 0
        eSendRedPg.remark = data?.getStringExtra("remark")
        eSendRedPg.type = 1
        val rcRedPackageMessage = RcRedPackageMessage.obtain(JSON.toJSONString(eSendRedPg))
        val myMessage = Message.obtain(mTargetId, Conversation.ConversationType.PRIVATE, rcRedPackageMessage)
        RongIM.getInstance().sendMessage(myMessage, "[红包]", "[红包]", RcRedPackagePlugin.Companion.CallBack())
    }

    override fun onDestroy() {
        // Stops the customer-service session only for the "service" conversation, the same one
        // sendMobileInfo targets.
        val targetId = intent.data?.getQueryParameter("targetId")
        if (targetId == "service") {
            RongIMClient.getInstance().stopCustomService(targetId)
        }
        setExtensionModule()
        super.onDestroy()
        // Clears the shared list, so listeners added through any instance are dropped when this
        // one is destroyed.
        onActivityResultListeners?.clear()
        onActivityResultListeners = null
        if (mCountDownTimer != null) {
            mCountDownTimer!!.cancel()
        }
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver)
    }

    /**
     * Null or empty paths are skipped, and a malformed URL throws from the URL constructor and is
     * caught below. The completion arrives later, so onComplete checks isFinishing before touching
     * views.
     */
    private fun startGif(path: String?) {
        if (!TextUtils.isEmpty(path)) {
            val parser = SVGAParser(this)
            try {
                parser.parse(URL(path), object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        if (isFinishing) {
                            return
                        }
                        val drawable = SVGADrawable(videoItem)
                        findViewById<SVGAImageView>(R.id.gif_sv)!!.setImageDrawable(drawable)
                        findViewById<SVGAImageView>(R.id.gif_sv)!!.startAnimation()
                    }

                    // Parse failures are ignored, so the text banner still shows without the
                    // animation.
                    override fun onError() {

                    }
                })
            } catch (e: MalformedURLException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * R.anim.lp_gift_in must load as a TranslateAnimation, or the cast throws. Any pending hide is
     * removed first, so a new gift restarts the 3000 ms display. A gift at t=0 and another at t=2s
     * hide 3 seconds after the second slide-in ends.
     */
    private fun startGiftInAnim(content: String?) {
        findViewById<LinearLayout>(R.id.ll_gift_tv)!!.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_gift_tv)!!.clearAnimation()
        val mOutAnim = AnimationUtils.loadAnimation(applicationContext, R.anim.lp_gift_in) as TranslateAnimation
        findViewById<LinearLayout>(R.id.ll_gift_tv)!!.animation = mOutAnim
        mOutAnim.start()

        findViewById<TextView>(R.id.tv_gift)!!.text = content

        mLoopHandler.removeCallbacks(mGiftRunnable)
        mOutAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                mLoopHandler.postDelayed(mGiftRunnable, 3000)
            }

            override fun onAnimationRepeat(animation: Animation) {

            }
        })
    }

    /**
     * One shared instance, so that removeCallbacks can find the posted run.
     */
    private val mGiftRunnable = object : Runnable {
        override fun run() {
            startGiftOutAnim()
        }
    }

    /**
     * The banner is set to GONE only when the out animation ends, so it stays visible while it
     * slides.
     */
    private fun startGiftOutAnim() {
        findViewById<LinearLayout>(R.id.ll_gift_tv)!!.clearAnimation()
        val mOutAnim = AnimationUtils.loadAnimation(applicationContext, R.anim.lp_gift_out)
        findViewById<LinearLayout>(R.id.ll_gift_tv)!!.animation = mOutAnim
        mOutAnim.start()
        mOutAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<LinearLayout>(R.id.ll_gift_tv)!!.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
    }

    /**
     * Passes every outgoing message through unchanged.
     */
    override fun onSend(message: Message): Message? {
        return message
    }

    /**
     * Returns false for every sent message and does nothing else.
     */
    override fun onSent(message: Message?, sentMessageErrorCode: RongIM.SentMessageErrorCode?): Boolean {
        return false
    }
}
