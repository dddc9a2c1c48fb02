/*
 * Runs the VIP purchase screen. It loads the package list and starts a payment for a chosen
 * package by one of three pay methods, and reports back to the hosting activity through Listener.
 * Each network method turns progress on, enqueues a Retrofit call registered with addCall, and
 * reads code and message from the reply. Code 0 is success; any other code is shown as a toast.
 * The Alipay and WeChat routes take a second step: the server's payload goes to the vendor SDK,
 * and its result arrives later through mHandler or the WXPayEntryActivity callback. The listener
 * is the shared state; destroy clears it, and every network callback then returns early.
 */
package com.norvebex.wwh.presenter

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import androidx.appcompat.app.AppCompatActivity

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norvebex.base.utils.AddActivityUtils
import com.norvebex.base.utils.SP
import com.norvebex.wwh.activity.InvitationCodeInputActivity
import com.norvebex.wwh.activity.MainActivity
import com.norvebex.wwh.constants.MyConstants
import com.norvebex.wwh.entity.VipPackageEntity
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.thread.ThreadHelper
import com.norvebex.wwh.utils.SystemUtils
import com.norvebex.wwh.wxapi.WXPayEntryActivity

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OpenVipPresenter(activity: AppCompatActivity) : BasePresenter(activity) {
    /**
     * The hosting activity implements this. onProgress(true) marks a request start and
     * onProgress(false) its end; onData gets the package data on code 0; onToast gets the server
     * message or fixed error text.
     */
    interface Listener {
        fun onProgress(progress: Boolean)
        fun onData(data: VipPackageEntity.DataBean)
        fun onToast(content: String)
    }

    /**
     * Comes from casting the constructor's activity, so that activity must implement Listener.
     * destroy sets it to null, which is why callbacks check it before reaching the UI.
     */
    private var listener: Listener? = activity as Listener
    override fun init() {
    }

    /**
     * Fetches the package list. A reply with code 0 and non-null data goes to onData, and any
     * other code shows its message.
     */
    fun getVipPackage() {
        if (listener != null) {
            listener!!.onProgress(true)
        }
        val call: Call<VipPackageEntity> =
            RetrofitHelper.getApi().getVipPackage(SystemUtils.header(activity as Activity))
        addCall(call)
        call.enqueue(object : Callback<VipPackageEntity?> {
            override fun onResponse(
                call: Call<VipPackageEntity?>,
                response: Response<VipPackageEntity?>
            ) {
                if (listener == null) {
                    return
                }
                // For a non-2xx reply Retrofit gives a null body, so only the progress is cleared
                // and no toast appears.
                val body: VipPackageEntity? = response.body()
                if (listener != null) {
                    listener!!.onProgress(false)
                }
                if (body != null) {
                    val code = body.code
                    val message = body.message
                    if (code == 0) {
                        val data = body.data
                        // Code 0 with null data is also silent apart from clearing the progress.
                        if (data != null) {
                            if (listener != null) {
                                listener!!.onData(data)
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener!!.onToast(message.toString())
                        }
                    }
                }
            }

            // A transport failure (no connection, timeout) always clears the progress and shows
            // the fixed network-error toast.
            override fun onFailure(call: Call<VipPackageEntity?>, t: Throwable) {
                if (listener == null) {
                    return
                }
                if (listener != null) {
                    listener!!.onProgress(false)
                }
                if (listener != null) {
                    listener!!.onToast("网络异常")
                }
            }
        })
    }

    /**
     * Sends pay_method 1. The reply is read as raw JSON because data.payload here is a plain
     * string, while in wxPay it is an object.
     */
    fun zfbPay(vip_package_id: Int) {
        val map = HashMap<String, Any>()
        map["vip_package_id"] = vip_package_id
        map["pay_method"] = 1
        val call = RetrofitHelper.getApi().vipPay(map, SystemUtils.header(activity as Activity))
        addCall(call)

        if (listener != null) {
            listener!!.onProgress(true)
        }
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                if (listener == null) {
                    return
                }
                val body = response.body()
                // Progress is cleared before the SDK step starts; mHandler calls onProgress(false)
                // again once the Alipay result arrives.
                if (listener != null) {
                    listener!!.onProgress(false)
                }
                if (body != null) {
                    try {
                        // ResponseBody.string() can be read only once. A malformed body or a
                        // missing key throws JSONException, and the catch below only prints it, so
                        // the user sees no message.
                        val jsonObject = JSONObject(body.string())
                        val code = jsonObject.getInt("code")
                        val message = jsonObject.getString("message")
                        if (code == 0) {
                            val data = jsonObject.getJSONObject("data")
                            val payload = data.getString("payload")
                            // The payload string is passed unchanged to PayTask.payV2 as the order
                            // info.
                            zfbBuy(payload)
                        } else {
                            if (listener != null) {
                                listener!!.onToast(message)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (listener == null) {
                    return
                }
                if (listener != null) {
                    listener!!.onProgress(false)
                }
                if (listener != null) {
                    listener!!.onToast("网络异常")
                }
            }
        })
    }

    /**
     * Sends pay_method 2. On code 0 the payload object must hold all seven fields read below.
     */
    fun wxPay(vip_package_id: Int) {
        val map = HashMap<String, Any>()
        map["vip_package_id"] = vip_package_id
        map["pay_method"] = 2
        val call = RetrofitHelper.getApi().vipPay(map, SystemUtils.header(activity as Activity))
        addCall(call)

        if (listener != null) {
            listener!!.onProgress(true)
        }
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                if (listener == null) {
                    return
                }
                val body = response.body()
                if (listener != null) {
                    listener!!.onProgress(false)
                }
                if (body != null) {
                    try {
                        val jsonObject = JSONObject(body.string())
                        val code = jsonObject.getInt("code")
                        val message = jsonObject.getString("message")
                        if (code == 0) {
                            val data = jsonObject.getJSONObject("data")
                            // getString throws if any field is absent. The catch then swallows it
                            // and wxBuy is never reached, so no payment starts and no toast is
                            // shown.
                            val payload = data.getJSONObject("payload")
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
                            if (listener != null) {
                                listener!!.onToast(message)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (listener == null) {
                    return
                }
                if (listener != null) {
                    listener!!.onProgress(false)
                }
                if (listener != null) {
                    listener!!.onToast("网络异常")
                }
            }
        })
    }

    /**
     * Sends pay_method 3, which has no SDK step: code 0 in this reply is treated as a completed
     * payment.
     */
    fun money(vip_package_id: Int) {
        val map = HashMap<String, Any>()
        map["vip_package_id"] = vip_package_id
        map["pay_method"] = 3
        val call = RetrofitHelper.getApi().vipPay(map, SystemUtils.header(activity as Activity))
        addCall(call)
        if (listener != null) {
            listener!!.onProgress(true)
        }
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                if (listener == null) {
                    return
                }
                val body = response.body()
                if (listener != null) {
                    listener!!.onProgress(false)
                }
                if (body != null) {
                    try {
                        val jsonObject = JSONObject(body.string())
                        val code = jsonObject.getInt("code")
                        val message = jsonObject.getString("message")
                        if (code == 0) {
                            // Refreshes the package list, which turns progress on again until that
                            // request ends. Unlike the other two routes, this path does not write
                            // IS_VIP.
                            getVipPackage()
                            if (listener != null) {
                                listener!!.onToast("支付成功")
                            }
                            for (activity: Activity in AddActivityUtils.activity) {
                                // Referencing InvitationCodeInputActivity as an expression yields
                                // its companion object. For example,
                                // "com.norvebex.wwh.activity.InvitationCodeInputActivity.Companion"
                                // becomes "com.norvebex.wwh.activity.InvitationCodeInputActivity"
                                // once ".Companion" is stripped, which matches the running
                                // activity's class name.
                                if (activity.javaClass.name == InvitationCodeInputActivity.javaClass.canonicalName!!
                                        .replace(".Companion", "")
                                ) {
                                    // The qualified this is needed because the loop variable named
                                    // activity shadows the presenter's activity.
                                    MainActivity.open(this@OpenVipPresenter.activity)
                                    AddActivityUtils.closeAll(MainActivity.javaClass.name)
                                    break
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener!!.onToast(message)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                if (listener == null) {
                    return
                }
                if (listener != null) {
                    listener!!.onProgress(false)
                }
                if (listener != null) {
                    listener!!.onToast("网络异常")
                }
            }
        })
    }

    /**
     * The listener is cleared before finishCalls, so any callback that runs afterwards returns at
     * its null check.
     */
    override fun destroy() {
        listener = null
        finishCalls()
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter.
     * handleMessage therefore runs there and not on the Alipay worker thread.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (listener != null) {
                listener!!.onProgress(false)
            }
            @Suppress("UNCHECKED_CAST")
            val resultStatus = (msg.obj as Map<String, String>)["resultStatus"]
            // TextUtils.equals accepts null, so a missing resultStatus falls through to the
            // failure toast. Status "8000" gets its own pending-confirmation toast and no VIP
            // flag.
            if (TextUtils.equals(resultStatus, "9000")) {
                if (listener != null) {
                    listener!!.onToast("支付成功")
                }
                // Marks the user as VIP only in local preferences; nothing is fetched from the
                // server here.
                SP.get().put("IS_VIP", 1)
                for (item: Activity in AddActivityUtils.activity) {
                    LogUtils.d(item.javaClass.name)
                    if (item.javaClass.name == InvitationCodeInputActivity.javaClass.canonicalName!!
                            .replace(".Companion", "")
                    ) {
                        // Here activity is the presenter's own, because the loop variable is named
                        // item.
                        MainActivity.open(activity)
                        AddActivityUtils.closeAll(MainActivity.javaClass.name)
                        break
                    }
                }
            } else if (TextUtils.equals(resultStatus, "8000")) {
                if (listener != null) {
                    listener!!.onToast("支付结果确认中")
                }
            } else {
                if (listener != null) {
                    listener!!.onToast("支付失败")
                }
            }
        }
    }

    /**
     * payV2 blocks until the user finishes in the Alipay flow, so it runs on a new thread and
     * posts its result to mHandler. handleMessage never checks the value of what.
     */
    private fun zfbBuy(orderInfo: String) {
        val payRunnable = Runnable {
            // 构造PayTask 对象
            val alipay = PayTask(activity)
            // 调用支付接口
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
     * Starts a WeChat payment from the server's prepay fields and installs the result callback.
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
        val api: IWXAPI =
            WXAPIFactory.createWXAPI(activity, MyConstants.WEIXIN_APP_ID)
        // Registers the app id with the WeChat SDK before any request is sent through this api
        // instance.
        api.registerApp(MyConstants.WEIXIN_APP_ID)
        // The install check and sendReq run on the ThreadHelper executor. The toast is therefore
        // posted to the main Looper, because Listener callbacks update the UI.
        ThreadHelper.getInstance().get().execute(Runnable {
            if (!api.isWXAppInstalled()) {
                Handler(Looper.getMainLooper()).post(Runnable {
                    if (listener != null) {
                        listener!!.onToast("请先安装微信客户端")
                    }
                })
                return@Runnable
            }
            val req = PayReq()
            req.appId = appid
            req.partnerId = partnerid
            req.prepayId = prepayid
            // The server's pay_package field goes into packageValue; the other six fields map to
            // PayReq fields of the same name.
            req.packageValue = pay_package
            req.nonceStr = noncestr
            req.timeStamp = timestamp
            req.sign = sign
            // sendReq only hands the request to WeChat. The outcome comes back later through
            // WXPayEntryActivity.
            api.sendReq(req)
        })
        // Set on every wxBuy call. succ writes IS_VIP locally and, when the invitation-code screen
        // is open, applies the same navigation as the other routes; it shows no toast and does not
        // check the listener.
        WXPayEntryActivity.setCallBack(object : WXPayEntryActivity.PayCallBack {
            override fun succ(resp: BaseResp) {
                SP.get().put("IS_VIP", 1)
                for (activity: Activity in AddActivityUtils.activity) {
                    if (activity.javaClass.name == InvitationCodeInputActivity.javaClass.canonicalName!!.replace(
                            ".Companion",
                            ""
                        )
                    ) {
                        MainActivity.open(this@OpenVipPresenter.activity)
                        AddActivityUtils.closeAll(MainActivity.javaClass.name)
                        break
                    }
                }
            }

            // Left empty, so a failed or cancelled WeChat payment gives the user no feedback.
            override fun err(resp: BaseResp) {}
        })
    }
}
