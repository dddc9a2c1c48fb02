/*
 * Presenter for a wallet screen. It loads wallet data, gold packages and consumption records,
 * saves a withdrawal type and a pay account, and starts gold purchases through Alipay, WeChat or a
 * plain server charge. Each operation sends one HTTP request, shows the host's progress indicator
 * while it runs, and reports the outcome through Listener callbacks. The host activity is also the
 * Listener and must call destroy when it goes away; after that every callback does nothing,
 * because each one goes through listener?. calls. Payment flows first ask the server for an order,
 * then hand it to an SDK whose result comes back through one of two Handlers.
 */
package com.norvebex.wwh.presenter

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import com.alipay.sdk.app.PayTask
import com.lzy.okgo.model.Response
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.wwh.constants.MyConstants
import com.norvebex.wwh.entity.EConsumeRecord
import com.norvebex.wwh.entity.MoneyEntity
import com.norvebex.wwh.entity.RechargeEntity
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.thread.ThreadHelper
import com.norvebex.wwh.utils.SystemUtils

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback

/**
 * The activity passed in is cast to Listener, so a host that does not implement Listener fails in
 * the constructor.
 */
class MoneyPresenter (activity: AppCompatActivity) : BasePresenter(activity) {

    /**
     * Set to null by destroy. Every callback reads it with a safe call, so replies that arrive
     * after teardown are dropped instead of reaching a finished activity.
     */
    @JvmField
    internal var listener: Listener? = activity as Listener

    /**
     * Receives the Alipay result map from the worker thread started by zfbBuy. The no-argument
     * Handler binds to the looper of the thread that builds the presenter, so callbacks run there;
     * msg.what is not checked.
     */
    private val mHandler = object : Handler() {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            listener?.onProgress(false)
            // payV2 returns a string map; only its resultStatus entry is read here.
            val payResult = msg.obj as Map<String, String>
            val resultInfo = payResult["resultStatus"]
            // Only "9000" completes the purchase through ocOmpletePay. "8000" shows a pending
            // toast without completing, and any other value, or a missing key, counts as failure.
            if (TextUtils.equals(resultInfo, "9000")) {
                listener?.onToast("支付成功")
                listener?.ocOmpletePay()
            } else if (TextUtils.equals(resultInfo, "8000")) {
                listener?.onToast("支付结果确认中")
            } else {
                listener?.onToast("支付失败")
            }
        }
    }

    /**
     * Bridges wxBuy's background block back to this Handler's thread. Only what == 2 triggers
     * onPay, and wxBuy is the only code here that sends it.
     */
    internal val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 2)
                listener?.onPay()
        }
    }

    /**
     * Called through BasePresenter, so the wallet data loads as soon as the presenter starts.
     */
    override fun init() {
        getWallet()
    }

    override fun destroy() {
        // Clearing the listener before finishCalls ensures that any response still being delivered
        // finds no listener to update.
        listener = null
        finishCalls()
    }

    /**
     * option "0" routes to the cash callbacks and "1" to the gold ones. Any other value sends the
     * request but reports nothing. Unlike the other requests, this one goes through ApiRequest, is
     * not passed to addCall and shows no progress.
     */
    fun getConsumeRecord(option: String) {
        ApiRequest.obtain(activity)
                .getConsumeRecord(option)
                .execute(object : NetBack<EConsumeRecord>() {
                    override fun onSuccess(t: EConsumeRecord, json: String?) {
                        if (option == "0")
                            listener?.onCashConsumeRecord(t)
                        if (option == "1")
                            listener?.onGoldConsumeRecord(t)
                    }

                    override fun onError(response: Response<String>?, e: java.lang.Exception) {
                        if (option == "0")
                            listener?.onCashConsumeRecordErr(e)
                        if (option == "1")
                            listener?.onGoldConsumeRecordErr(e)
                    }
                })
    }

    /**
     * Loads the list of purchasable gold packages with the header-only overload of goldPackage. A
     * code-0 reply with null data produces no callback at all.
     */
    fun goldPackage() {
        val call = RetrofitHelper.getApi().goldPackage(SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<RechargeEntity> {
            override fun onResponse(call: Call<RechargeEntity>, response: retrofit2.Response<RechargeEntity>) {
                listener?.onProgress(false)
                val body: RechargeEntity? = response.body()
                // A null body, for example on an HTTP error status, only hides the progress
                // indicator and shows no message.
                if (body != null) {
                    val code = body.code
                    val message = body.message
                    if (0 == code) {
                        body.data?.let { listener?.onData(it) }
                    } else {
                        listener?.onToast(message.toString())
                    }
                }
            }

            override fun onFailure(call: Call<RechargeEntity>, t: Throwable) {
                listener?.onToast("网络异常")
                listener?.onProgress(false)
            }
        })
    }

    /**
     * withdraw(2) posts {"withdraw_type": 2}. The server's message is shown for every reply that
     * parses, and only code 0 also echoes 2 back through onWithdrawType.
     */
    fun withdraw(withdraw_type: Int) {
        val map = HashMap<String, Any>()
        map["withdraw_type"] = withdraw_type
        val call = RetrofitHelper.getApi().withdraw(map, SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                // With the listener gone, the body is not even parsed.
                if (listener != null) {
                    listener?.onProgress(false)
                    val body = response.body()
                    if (body != null) {
                        try {
                            val jsonObject = JSONObject(body.string())
                            val code = jsonObject.getInt("code")
                            val message = jsonObject.getString("message")
                            listener?.onToast(message)
                            if (0 == code) {
                                listener?.onWithdrawType(withdraw_type)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                listener?.onToast("网络异常")
                listener?.onProgress(false)
            }
        })
    }

    /**
     * Also called from init. Only code 0 reaches onInit; other codes show the server's message.
     */
    fun getWallet() {
        val call = RetrofitHelper.getApi().wallet(SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<MoneyEntity> {
            override fun onResponse(call: Call<MoneyEntity>, response: retrofit2.Response<MoneyEntity>) {
                listener?.onProgress(false)
                val body: MoneyEntity? = response.body()
                if (body != null) {
                    val code = body.code
                    val message = body.message
                    if (0 == code) {
                        // If a code-0 reply has no data, the throw happens inside the Retrofit
                        // callback and onInit is not called. With a null listener the safe call
                        // skips the whole expression, including the throw.
                        listener?.onInit(body.data ?: throw NullPointerException())
                    } else {
                        listener?.onToast(message.toString())
                    }
                }
            }

            override fun onFailure(call: Call<MoneyEntity>, t: Throwable) {
                listener?.onToast("网络异常")
                listener?.onProgress(false)
            }
        })
    }

    /**
     * Both fields are checked before any request is sent. TextUtils.isEmpty rejects only "", so a
     * value of spaces passes. On code 0 the values just sent are handed to onUpdate so the UI can
     * show them without reloading.
     */
    fun payAccount(pay_account: String, realname: String) {
        if (TextUtils.isEmpty(pay_account)) {
            listener?.onToast("请输入账号")
            return
        }
        if (TextUtils.isEmpty(realname)) {
            listener?.onToast("请输入名字")
            return
        }

        val map = HashMap<String, Any>()
        map["pay_account"] = pay_account
        map["realname"] = realname
        val call = RetrofitHelper.getApi().payAccount(map, SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    val body = response.body()
                    if (body != null) {
                        try {
                            val jsonObject = JSONObject(body.string())
                            val code = jsonObject.getInt("code")
                            val message = jsonObject.getString("message")
                            listener?.onToast(message)
                            if (0 == code) {
                                listener?.onUpdate(pay_account, realname)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                listener?.onToast("网络异常")
                listener?.onProgress(false)
            }
        })
    }

    /**
     * payZfb(3, 1) posts {"gold_package_id": 3, "pay_method": 1} to the map overload of
     * goldPackage. A code-0 reply must carry data.payload as a string, which becomes the Alipay
     * order info.
     */
    fun payZfb(goldNum: Int, payType: Int) {
        val map = HashMap<String, Any>()
        map["gold_package_id"] = goldNum
        map["pay_method"] = payType
        val call = RetrofitHelper.getApi().goldPackage(map, SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    val body = response.body()
                    if (body != null) {
                        try {
                            val jsonObject = JSONObject(body.string())
                            val code = jsonObject.getInt("code")
                            val message = jsonObject.getString("message")
                            if (0 == code) {
                                val data = jsonObject.getJSONObject("data")
                                val payload = data.getString("payload")
                                // Runs on the Retrofit callback thread. zfbBuy starts its own
                                // thread, so this call returns at once.
                                zfbBuy(payload)
                            } else {
                                listener?.onToast(message)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                listener?.onToast("网络异常")
                listener?.onProgress(false)
            }
        })
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and hands its
     * result to mHandler instead of calling the listener directly. The second argument asks the
     * SDK to show its loading UI.
     */
    private fun zfbBuy(orderInfo: String) {
        val payRunnable = Runnable {
            val alipay = PayTask(activity)
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = 1
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Uses the same request as payZfb, but here data.payload is a JSON object with seven string
     * fields. If any field is missing, getString throws, the catch logs the error and WeChat is
     * never opened.
     */
    fun payWx(goldNum: Int, payType: Int) {
        val map = HashMap<String, Any>()
        map["gold_package_id"] = goldNum
        map["pay_method"] = payType
        val call = RetrofitHelper.getApi().goldPackage(map, SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    val body = response.body()
                    if (body != null) {
                        try {
                            val jsonObject = JSONObject(body.string())
                            val code = jsonObject.getInt("code")
                            val message = jsonObject.getString("message")
                            if (0 == code) {
                                val data = jsonObject.getJSONObject("data")
                                val pay = data.getJSONObject("payload")
                                val partnerid = pay.getString("partnerid")
                                val prepayid = pay.getString("prepayid")
                                val timestamp = pay.getString("timestamp")
                                val appid = pay.getString("appid")
                                val noncestr = pay.getString("noncestr")
                                val sign = pay.getString("sign")
                                val pay_package = pay.getString("pay_package")
                                // The fields are passed in the order wxBuy declares, not the order
                                // they were read in.
                                wxBuy(partnerid, prepayid, timestamp, appid, noncestr, sign, pay_package)
                            } else {
                                listener?.onToast(message)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                listener?.onToast("网络异常")
                listener?.onProgress(false)
            }
        })
    }

    /**
     * A code-0 reply completes the payment (ocOmpletePay); any other code shows the server's message.
     */
    fun money(goldNum: Int, payType: Int) {
        // Same request body as payZfb and payWx. It differs only in how the reply is handled, with
        // no SDK step.
        val map = HashMap<String, Any>()
        map["gold_package_id"] = goldNum
        map["pay_method"] = payType
        val call = RetrofitHelper.getApi().goldPackage(map, SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    val body = response.body()
                    if (body != null) {
                        try {
                            val jsonObject = JSONObject(body.string())
                            val code = jsonObject.getInt("code")
                            val message = jsonObject.getString("message")
                            if (0 != code) {
                                listener?.onToast(message)
                            } else {
                                listener?.ocOmpletePay()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                listener?.onToast("网络异常")
                listener?.onProgress(false)
            }
        })
    }

    /**
     * Registering the app id first is what lets msgApi send a request. The install check and
     * sendReq run on ThreadHelper's executor instead of the calling thread.
     */
    fun wxBuy(partnerid: String, prepayid: String,
              timestamp: String, appid: String,
              noncestr: String, sign: String, pay_package: String) {
        val msgApi = WXAPIFactory.createWXAPI(activity, MyConstants.WEIXIN_APP_ID)
        msgApi.registerApp(MyConstants.WEIXIN_APP_ID)
        ThreadHelper.getInstance().get().execute {
            if (msgApi.isWXAppInstalled) {
                val req = PayReq()
                req.appId = appid
                req.partnerId = partnerid
                req.prepayId = prepayid
                req.packageValue = pay_package
                req.nonceStr = noncestr
                req.timeStamp = timestamp
                req.sign = sign
                // The boolean returned by sendReq is ignored, so onPay fires whether or not the
                // hand-off succeeded. It marks that the request was handed over, not that payment
                // finished.
                msgApi.sendReq(req)
                handler.sendEmptyMessage(2)
            } else {
                // Posting to the main looper makes the toast run there, whatever thread executes
                // the block.
                Handler(Looper.getMainLooper()).post { listener?.onToast("请先安装微信客户端") }
            }
        }
    }

    /**
     * Implemented by the host activity. Each method is called on the thread of whichever callback
     * or Handler delivers it.
     */
    interface Listener {
        /**
         * true when a request starts. Every completion path of the Retrofit calls passes false,
         * and the Alipay result passes false again.
         */
        fun onProgress(pro: Boolean)

        fun onToast(msg: String)

        fun onGoldConsumeRecord(consumeRecord: EConsumeRecord)

        fun onGoldConsumeRecordErr(e: Exception)

        fun onCashConsumeRecord(consumeRecord: EConsumeRecord)

        fun onCashConsumeRecordErr(e: Exception)

        fun onData(data: ArrayList<RechargeEntity.DataBean>)

        fun onWithdrawType(withdraw_type: Int)

        fun onInit(data: MoneyEntity.DataBean)

        fun onUpdate(pay_account: String, realname: String)
        /**
         * Fired through handler after a WeChat request is sent.
         */
        fun onPay()
        /**
         * Reached from two places: a "9000" Alipay result and a code-0 reply to money.
         */
        fun ocOmpletePay()
    }

}
