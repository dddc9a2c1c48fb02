/*
 * Starts gold-package purchases and loads the wallet for an activity that implements Listener, and
 * reports progress, toasts and results back through that interface. Each public entry point builds
 * a Retrofit call, registers it with addCall and shows progress. Its callback hides progress,
 * checks the reply's code field, and then either toasts the server message or hands the payment
 * payload on. The Alipay path runs PayTask on a new thread and returns the result to mHandler,
 * while the WeChat path sends a PayReq from a ThreadHelper pool thread and signals handler. All
 * callbacks reach the activity only through listener, which destroy clears.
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
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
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

class MainPresenter(activity: AppCompatActivity) : BasePresenter(activity) {
    /**
     * Set once from the constructor's activity and nulled by destroy; every network callback tests
     * it first, so replies that arrive after destroy do nothing.
     */
    private var listener: Listener? = null

    init {
        // The activity must implement Listener; any other AppCompatActivity makes this cast throw
        // ClassCastException while the presenter is being built.
        listener = activity as Listener
    }

    override fun destroy() {
        // Cleared before finishCalls so that a callback running meanwhile sees null and returns
        // early.
        listener = null
        finishCalls()
    }

    override fun init() {

    }

    /**
     * Requests an order for package goldNum with payment method payType; when the reply's code is
     * 0, data.payload is passed as an Alipay order string to zfbBuy. A non-zero code shows the
     * server's message instead: code 1 with message "x" toasts "x".
     */
    fun payZfb(goldNum: Int,payType:Int) {
        val params: HashMap<String, Any> = HashMap()
        params["gold_package_id"] = goldNum
        params["pay_method"] = payType
        val call = RetrofitHelper.getApi().goldPackage(params, SystemUtils.header(getActivity() as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener == null) {
                    return
                } else {
                    // Progress is hidden before the body check, so a reply with no body still
                    // dismisses the spinner.
                    listener?.onProgress(false)
                    val body: ResponseBody? = response.body()
                    // Retrofit gives a null body for non-2xx responses, so that case ends here
                    // without a toast.
                    if (body == null) {
                        return
                    } else {
                        try {
                            // string() reads the body once. Malformed JSON, or a missing code,
                            // message, data or payload key, throws JSONException, which is only
                            // printed, so the user sees no message.
                            val `object` = JSONObject(body.string())
                            val code = `object`.getInt("code")
                            val msg = `object`.getString("message")
                            if (code == 0) {
                                val data = `object`.getJSONObject("data")
                                val payload : String = data.getString("payload")
                                zfbBuy(payload)
                            } else {
                                listener?.onToast(msg)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener == null) {
                    return
                } else {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })
    }

    /**
     * Sends the same request as payZfb, but here data.payload must be an object holding the seven
     * WeChat signing fields read below; these are passed unchanged to wxBuy.
     */
    fun payWx(goldNum: Int, payType:Int) {
        val params: HashMap<String, Any> = HashMap()
        params["gold_package_id"] = goldNum
        params["pay_method"] = payType
        val call = RetrofitHelper.getApi().goldPackage(params, SystemUtils.header(getActivity() as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener == null) {
                    return
                } else {
                    listener?.onProgress(false)
                    val body= response.body()
                    if (body == null) {
                        return
                    } else {
                        try {
                            val `object` = JSONObject(body.string())
                            val code = `object`.getInt("code")
                            val msg = `object`.getString("message")
                            if (code == 0) {
                                // If any one of these keys is missing, the catch below runs before
                                // wxBuy is reached.
                                val items = `object`.getJSONObject("data").getJSONObject("payload")
                                val partnerid = items.getString("partnerid")
                                val prepayid = items.getString("prepayid")
                                val timestamp = items.getString("timestamp")
                                val appid = items.getString("appid")
                                val noncestr = items.getString("noncestr")
                                val sign = items.getString("sign")
                                val pay_package = items.getString("pay_package")
                                wxBuy(partnerid, prepayid, timestamp, appid, noncestr, sign,pay_package)
                            } else {
                                listener?.onToast(msg)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener == null) {
                    return
                } else {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })
    }

    /**
     * Sends the same goldPackage request, but a code-0 reply only hides progress; only a non-zero
     * code is shown to the user, as a toast.
     */
    fun money(goldNum: Int,payType:Int) {
        val params: HashMap<String, Any> = HashMap()
        params["gold_package_id"] = goldNum
        params["pay_method"] = payType
        val call = RetrofitHelper.getApi().goldPackage(params, SystemUtils.header(getActivity() as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener == null) {
                    return
                } else {
                    listener?.onProgress(false)
                    val body = response.body()
                    if (body == null) {
                        return
                    } else {
                        try {
                            val `object` = JSONObject(body.string())
                            val code = `object`.getInt("code")
                            val msg = `object`.getString("message")
                            if (code != 0) {
                                listener?.onToast(msg)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener == null) {
                    return
                } else {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the presenter, so
     * handleMessage runs there rather than on the Alipay worker thread.
     */
    private val mHandler: Handler = @SuppressLint("HandlerLeak") object : Handler() {
        override fun handleMessage(msg: Message) {
            listener?.onProgress(false)
            // msg.obj is the map returned by payV2; msg.what is not read here.
            val resultStatus = (msg.obj as Map<String, String>)["resultStatus"]
            // 判断resultStatus 为9000则代表支付成功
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

    /**
     * 支付宝购买
     */
    private fun zfbBuy(orderInfo: String) {
        //客户端直接将完整的请求参数(即支付凭证)传入进行支付
        val payRunnable = Runnable {
            // payV2 blocks until the Alipay flow ends, so it runs inside this Runnable on its own
            // thread instead of the calling thread.
            val alipay = PayTask(getActivity())
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = 1
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        // A new thread is started for each purchase, and no reference to it is kept.
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * 微信
     */
    fun wxBuy(
        partnerid: String,
        prepayid: String,
        timestamp: String,
        appid: String,
        noncestr: String,
        sign: String,
        pay_package: String
    ) {
        // The app is registered under WEIXIN_APP_ID before any request is sent, while the PayReq
        // itself carries the appid from the server reply.
        val iwxapi: IWXAPI = WXAPIFactory.createWXAPI(getActivity(), MyConstants.WEIXIN_APP_ID)
        iwxapi.registerApp(MyConstants.WEIXIN_APP_ID)
        // The install check and sendReq run on a ThreadHelper pool thread, so results reach the UI
        // only through the handler and the main-looper post below.
        ThreadHelper.getInstance().get().execute {
            if (iwxapi.isWXAppInstalled) {
                val request = PayReq()
                request.appId = appid
                request.partnerId = partnerid
                request.prepayId = prepayid
                request.packageValue = pay_package
                request.nonceStr = noncestr
                request.timeStamp = timestamp
                request.sign = sign
                iwxapi.sendReq(request)
                // onPay is signalled once the request has been passed to sendReq, not when payment
                // finishes; the payment outcome is not reported here.
                handler.sendEmptyMessage(2)
            } else {
                // Posted to the main looper because this block runs on a pool thread and listener
                // methods drive UI.
                Handler(Looper.getMainLooper()).post { listener?.onToast("请先安装微信客户端") }
            }
        }
    }

    /**
     * Like mHandler, this binds to the constructing thread's looper; only what == 2, which wxBuy
     * sends, triggers onPay.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 2) {
                listener?.onPay()
            }
        }
    }

    /**
     * Loads the wallet as a typed MoneyEntity; code 0 forwards entity.data to onInit, and any
     * other code toasts the message.
     */
    fun getWallet() {
        val call = RetrofitHelper.getApi().wallet(SystemUtils.header(getActivity() as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<MoneyEntity> {
            override fun onResponse(call: Call<MoneyEntity>, response: Response<MoneyEntity>) {
                if (listener == null) {
                    return
                } else {
                    listener?.onProgress(false)
                    val entity = response.body()
                    if (entity == null) {
                        return
                    } else {
                        val code = entity.code
                        val message = entity.message
                        if (code ==  0) {
                            // The !! requires data to be present whenever code is 0; a null here
                            // throws inside the callback.
                            listener?.onInit(entity.data!!)
                        } else {
                            listener?.onToast(message.toString())
                        }
                    }
                }
            }

            override fun onFailure(call: Call<MoneyEntity>, t: Throwable) {
                if (listener == null) {
                    return
                } else {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })
    }

    /**
     * Implemented by the hosting activity, which receives progress changes, toasts, wallet data
     * through onInit, the WeChat request signal through onPay and Alipay success through
     * ocOmpletePay.
     */
    interface Listener {
        fun onToast(msg: String)
        fun onProgress(bool: Boolean)
        fun onInit(data: MoneyEntity.DataBean)
        fun onPay()
        fun ocOmpletePay()
    }
}
