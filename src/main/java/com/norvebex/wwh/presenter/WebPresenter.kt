/*
 * Drives in-app purchases and wallet loading for an activity that must implement Listener. payZfb
 * and payWx post the same goldPackage request with a package id and pay method, then hand the
 * returned payload to the Alipay PayTask or the WeChat SDK. getWallet fetches a typed MoneyEntity.
 * Every request is registered with addCall, shows progress through the listener and hides it when
 * a response or failure arrives. SDK results produced on worker threads pass through mHandler or
 * handler before reaching the listener, and destroy nulls the listener so later callbacks return
 * early at their null checks.
 */
package com.norvebex.wwh.presenter

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norvebex.wwh.constants.MyConstants
import com.norvebex.wwh.entity.MoneyEntity
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.thread.ThreadHelper
import com.norvebex.wwh.utils.SystemUtils

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WebPresenter(activity: AppCompatActivity) : BasePresenter(activity) {
    /**
     * The cast runs at construction, so an activity that does not implement Listener throws
     * ClassCastException here; the field is nullable only so destroy can clear it.
     */
    var listener: Listener? = activity as Listener

    override fun init() {

    }

    override fun destroy() {
        // Clearing the listener first makes every pending callback below stop at its listener ==
        // null guard, including one already delivered before finishCalls runs.
        listener = null
        finishCalls()
    }

    /**
     * Requests an Alipay order for package goldNum with method payType; on code 0 the string at
     * data.payload goes to zfbBuy, otherwise the server message is toasted.
     */
    fun payZfb(goldNum: Int, payType: Int) {
        val params = HashMap<String, Any>()
        params["gold_package_id"] = goldNum
        params["pay_method"] = payType
        val call: Call<ResponseBody> = RetrofitHelper.getApi().goldPackage(params, SystemUtils.header(activity!!))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (listener == null) return
                // Progress is hidden before the body check, so a null body, which Retrofit returns
                // for non-2xx responses, ends silently without leaving the spinner shown.
                listener?.onProgress(false)
                val body: ResponseBody? = response.body()
                if (body == null) return
                // Missing keys or malformed JSON throw JSONException, which is only printed, so
                // the user sees no toast in that case.
                try {
                    val jsonObject = JSONObject(body.string())
                    val code = jsonObject.getInt("code")
                    val msg = jsonObject.getString("message")
                    if (code == 0) {
                        val payload = jsonObject.getJSONObject("data").getString("payload")
                        zfbBuy(payload)
                    } else {
                        listener?.onToast(msg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (listener == null) return
                listener?.onToast("网络异常")
                listener?.onProgress(false)
            }
        })
    }

    /**
     * 支付宝
     */
    private fun zfbBuy(orderinfo: String) {
        // payV2 blocks until the Alipay flow ends, so it runs on a fresh thread and its result map
        // is passed back as message 1 to mHandler.
        Thread(Runnable {
            val pay = PayTask(activity as Activity)
            val result: Map<String, String> = pay.payV2(orderinfo, true)
            val msg = Message()
            msg.what = 1
            msg.obj = result
            mHandler.sendMessage(msg)
        }).start()
    }

    /**
     * Handler() with no looper binds to the thread that constructs this presenter; handleMessage
     * ignores msg.what and treats every message as a PayTask result map.
     */
    private val mHandler: Handler = object : Handler() {
        @Suppress("UNCHECKED_CAST")
        override fun handleMessage(msg: Message) {
            listener?.onProgress(false)
            val result = msg.obj as Map<String, String>
            val resultStatus = result["resultStatus"]
            // TextUtils.equals accepts null, so a map without resultStatus falls to the failure
            // branch; only 9000 calls ocOmpletePay, while 8000 only toasts that the result is
            // still being confirmed.
            if (TextUtils.equals(resultStatus, "9000")) {
                listener?.onToast("支付成功")
                listener?.ocOmpletePay()
            } else if (TextUtils.equals(resultStatus, "8000")) {
                listener?.onToast("支付结果确认中")
            } else {
                listener?.onToast("支付失败")
            }
        }
    }

    //微信支付
    fun payWx(goldNum: Int, payType: Int) {
        val params = HashMap<String, Any>()
        params["gold_package_id"] = goldNum
        params["pay_method"] = payType
        val call: Call<ResponseBody> = RetrofitHelper.getApi().goldPackage(params, SystemUtils.header(activity!!))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (listener == null) return
                listener?.onProgress(false)
                val body: ResponseBody? = response.body()
                if (body == null) return
                try {
                    val jsonObject = JSONObject(body.string())
                    val code = jsonObject.getInt("code")
                    val msg = jsonObject.getString("message")
                    if (code == 0) {
                        // Unlike payZfb, payload here is a JSON object whose seven string fields
                        // are copied into wxBuy; any missing field throws and lands in the catch
                        // below before wxBuy runs.
                        val payload = jsonObject.getJSONObject("data") .getJSONObject("payload")
                        val partnerid = payload.getString("partnerid")
                        val prepayid = payload.getString("prepayid")
                        val timestamp = payload.getString("timestamp")
                        val appid = payload.getString("appid")
                        val noncestr = payload.getString("noncestr")
                        val sign = payload.getString("sign")
                        val pay_package = payload.getString("pay_package")
                        wxBuy(
                            partnerid,
                            prepayid,
                            timestamp,
                            appid,
                            noncestr,
                            sign,
                            pay_package
                        )
                    } else {
                        listener?.onToast(msg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (listener == null) return
                listener?.onToast("网络异常")
                listener?.onProgress(false)
            }
        })
    }

    //微信支付
    fun wxBuy(
        partnerid: String,
        prepayid: String,
        timestamp: String,
        appid: String,
        noncestr: String,
        sign: String,
        pay_package: String
    ) {
        // The API is created and registered with MyConstants.WEIXIN_APP_ID on the calling thread;
        // the install check and sendReq then run on the ThreadHelper executor.
        val iwxapi = WXAPIFactory.createWXAPI(activity, MyConstants.WEIXIN_APP_ID)
        iwxapi.registerApp(MyConstants.WEIXIN_APP_ID)
        val service = ThreadHelper.getInstance().get()
        service.execute {
            if (iwxapi!!.isWXAppInstalled()) {
                val request = PayReq()
                request.appId = appid
                request.partnerId = partnerid
                request.prepayId = prepayid
                request.packageValue = pay_package
                request.nonceStr = noncestr
                request.timeStamp = timestamp
                request.sign = sign
                iwxapi.sendReq(request)
                // Message 2 reaches handler, which calls onPay once the request has been handed to
                // the WeChat app; neither the return value of sendReq nor the payment outcome is
                // checked here.
                handler.sendEmptyMessage(2)
            } else {
                // The executor thread does not own the UI, so the not-installed toast is posted to
                // the main looper directly instead of going through handler.
                Handler(Looper.getMainLooper()).post {
                    listener?.onToast("请先安装微信客户端")
                }
            }
        }
    }

    /**
     * Reacts only to what == 2; like mHandler it is bound to the looper of the thread that
     * constructs this presenter.
     */
    internal val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 2) {
                listener?.onPay()
            }
        }
    }


    /**
     * Loads the wallet as a typed MoneyEntity; code 0 passes body.data to onInit and any other
     * code toasts the message field.
     */
    fun getWallet() {
        val call: Call<MoneyEntity> = RetrofitHelper.getApi().wallet(SystemUtils.header(activity!!))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<MoneyEntity?> {
            override fun onResponse(call: Call<MoneyEntity?>, response: Response<MoneyEntity?>) {
                if (listener == null) return
                listener?.onProgress(false)
                val body: MoneyEntity? = response.body()
                if (body == null) return
                val code = body.code
                val msg = body.message
                if (code == 0) {
                    listener?.onInit(body.data!!)
                } else {
                    listener?.onToast(msg.toString())
                }
            }

            override fun onFailure(call: Call<MoneyEntity?>, t: Throwable) {
                if (listener == null) return
                listener?.onToast("网络异常")
                listener?.onProgress(false)
            }
        })
    }

    /**
     * Posts the same goldPackage request as payZfb and payWx; on code 0 it only hides progress,
     * and on any other code it toasts the server message.
     */
    fun money(goldNum: Int, payType: Int) {
        val params = HashMap<String, Any>()
        params["gold_package_id"] = goldNum
        params["pay_method"] = payType
        val call: Call<ResponseBody> = RetrofitHelper.getApi().goldPackage(params, SystemUtils.header(activity!!))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (listener == null) return
                listener?.onProgress(false)
                val body: ResponseBody? = response.body()
                if (body == null) return
                try {
                    val jsonObject = JSONObject(body.string())
                    val code = jsonObject.getInt("code")
                    val msg = jsonObject.getString("message")
                    if (code == 0) {

                    } else {
                        listener?.onToast(msg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (listener == null) return
                listener?.onToast("网络异常")
                listener?.onProgress(false)
            }
        })
    }

    /**
     * onProgress(true) precedes each request and onProgress(false) follows its response or
     * failure; onPay follows a WeChat sendReq, ocOmpletePay follows Alipay status 9000, onInit
     * receives wallet data and onToast carries server or status messages.
     */
    interface Listener {

        fun onPay()
        fun onToast(msg: String)
        fun onProgress(show: Boolean)
        fun onInit(data: MoneyEntity.DataBean)
        fun ocOmpletePay()

    }
}
