/*
 * Starts a WeChat or Alipay payment from a server response string and reports the outcome to one
 * OnResultListener. Callers build an instance with obtain, start the payment with pay and attach a
 * listener with setOnResultListener. The WeChat branch sends a PayReq and installs a static
 * callback on WXPayEntryActivity, which later forwards err or succ to the listener. The Alipay
 * branch runs the blocking payV2 on a worker thread and posts the status code to the main handler,
 * where result maps it to a listener call. The listener is read only when an outcome arrives, so
 * it can be set after pay returns, except for a WeChat parse failure, which calls fail inside pay
 * itself.
 */
package com.norvebex.wwh.utils

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norvebex.base.http.Json
import com.norvebex.wwh.constants.MyConstants
import com.norvebex.wwh.im.ImMain
import com.norvebex.wwh.wxapi.WXPayEntryActivity
import java.lang.ref.WeakReference

/**
 * weakReference.get() supplies the Activity to both SDKs and returns null once that Activity has
 * been collected.
 */
class PayUtil(internal var weakReference: WeakReference<Activity>, private var type: Type) {

    enum class Type {
        WECHAT, ALIPAY
    }

    /**
     * Stays null until setOnResultListener is called, and every notification goes through ?., so
     * an outcome that arrives with no listener set is dropped.
     */
    private var mOnResultListener: OnResultListener? = null

    interface OnResultListener {
        fun success()
        fun fail()
        /**
         * The empty default body means implementers only need success and fail; it is reached only
         * through result with Alipay status "8000".
         */
        fun resultWait(){

        }
    }

    fun pay(json: String): PayUtil {
        when (type) {
            Type.WECHAT -> {
                try {
                    // The response must have the shape {"data":{"payload":{...}}}, and any
                    // exception while reading it ends in the catch below, which logs it and calls
                    // fail before pay returns.
                    val dataObj = Json.parse(json).getJSONObject("data")
                    val opt = dataObj.getJSONObject("payload")
                    val partnerId = opt.getString("partnerid")
                    val prepay_id = opt.getString("prepayid")
                    val timestamp = opt.getLongValue("timestamp")
                    val appId = opt.getString("appid")
                    val nonce_str = opt.getString("noncestr")
                    val sign = opt.getString("sign")
                    var packageValue = opt.getString("pay_package")
                    val msgApi = WXAPIFactory.createWXAPI(weakReference.get(), MyConstants.WEIXIN_APP_ID)
                    msgApi.registerApp(MyConstants.WEIXIN_APP_ID)
                    // When WeChat is not installed no request is sent, and this branch calls no
                    // listener method, yet the callback below is still installed.
                    if (msgApi.isWXAppInstalled) {
                        val request = PayReq()
                        request.appId = appId
                        request.partnerId = partnerId
                        request.prepayId = prepay_id
                        request.packageValue = packageValue
                        request.nonceStr = nonce_str
                        // PayReq.timeStamp is a String, so the long read above is turned back into
                        // text.
                        request.timeStamp = timestamp.toString() + ""
                        request.sign = sign
                        msgApi.sendReq(request)
                    }

                    // This is a single static slot, so each WeChat payment replaces it and only
                    // the latest PayUtil receives the result.
                    WXPayEntryActivity.payCallBack = object : WXPayEntryActivity.PayCallBack {
                        override fun err(resp: BaseResp) {
                            mOnResultListener?.fail()
                        }

                        override fun succ(resp: BaseResp) {
                            mOnResultListener?.success()
                        }
                    }
                } catch (e: Exception) {
                    LogUtils.e(e.message)
                    mOnResultListener?.fail()
                }

            }
            Type.ALIPAY -> {
                val runnable = Runnable {
                    try {
                        val payload = Json.parse(json).getJSONObject("data").getString("payload")
                        val payTask = PayTask(weakReference.get())
                        val result = payTask.payV2(payload, true)
                        LogUtils.d("支付宝支付结果", result, result["resultStatus"])
                        val resultStatus = result["resultStatus"]
                        // Posting to the main handler makes the listener run on the main thread,
                        // and any exception, including a missing resultStatus hitting !!, becomes
                        // "-1", which result treats as failure.
                        ImMain.getMainHandler().post(Runnable { result(resultStatus!!) })
                    } catch (e: Exception) {
                        ImMain.getMainHandler().post(Runnable { result("-1") })
                    }
                }
                val threadTool = ImMain.getThreadTool()
                // If getThreadTool returns null the runnable never runs and the listener is never
                // called.
                threadTool?.execute(runnable)
            }
        }
        // This is returned before the Alipay flow finishes, so setOnResultListener can be chained
        // onto pay.
        return this
    }

    // 9000 支付成功，8000 处理中，其余视为失败
    internal fun result(resultStatus: String) {
        // A code such as "6001" matches neither branch and goes to fail.
        when (resultStatus) {
            "9000" -> mOnResultListener?.success()
            "8000" -> mOnResultListener?.resultWait()
            else -> mOnResultListener?.fail()
        }
    }

    fun setOnResultListener(onResultListener: OnResultListener) {
        mOnResultListener = onResultListener
    }

    companion object {

        fun obtain(weakReference: WeakReference<Activity>, type: Type): PayUtil {
            return PayUtil(weakReference, type)
        }
    }
}
