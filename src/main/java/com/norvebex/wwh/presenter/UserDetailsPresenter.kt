/*
 * Drives a user profile screen: it reads the target user id from the launching intent, loads that
 * user's details and posts, and handles blacklisting, favouriting, photo upload, wallet lookup and
 * gold-package purchase through Alipay or WeChat. Each Retrofit call is registered with addCall
 * before it is enqueued, and destroy clears listener before calling finishCalls. Because of that,
 * every callback checks listener and drops responses that arrive after teardown. Results go to the
 * hosting activity through Listener. Payment outcomes come back through the two Handler fields:
 * the Alipay result map goes to mHandler, and a sent WeChat request posts message 2 to handler.
 */
package com.norvebex.wwh.presenter

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.entity.LocalMedia
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norvebex.base.utils.PictureUtil
import com.norvebex.base.utils.DialogUtil
import com.norvebex.base.utils.SP
import com.norvebex.im.utils.OssUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.activity.AuthenticationActivity
import com.norvebex.wwh.activity.OpenVipActivity
import com.norvebex.wwh.constants.MyConstants
import com.norvebex.wwh.entity.MoneyEntity
import com.norvebex.wwh.entity.UserBlogEntity
import com.norvebex.wwh.entity.UserDetailsEntity
import com.norvebex.wwh.im.ImMain
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.thread.ThreadHelper
import com.norvebex.wwh.utils.SystemUtils

import java.io.File
import java.util.Calendar
import java.util.HashMap
import java.util.UUID

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The constructor casts the activity to Listener with a plain as cast, so an activity that does
 * not implement Listener throws ClassCastException when the presenter is built.
 */
class UserDetailsPresenter(activity: AppCompatActivity) : BasePresenter(activity) {
    /**
     * Nullable so destroy can detach the screen; every callback below treats null as meaning the
     * screen is gone and skips its work.
     */
    private var listener: Listener? = activity as Listener
    /**
     * Stays empty until init copies the intent extra, and userDetails, userBlog and postAvatar all
     * send it, so init must run before any of them.
     */
    private var userId = ""
    /**
     * Receives the Alipay result map that zfbBuy posts from its worker thread. The no-argument
     * Handler binds to the Looper of the thread that builds the presenter, and the listener calls
     * below run on that thread. A resultStatus of "9000" counts as success and "8000" as pending;
     * any other value, such as "6001", is treated as failure.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            listener?.onProgress(false)
            // A map with no resultStatus entry yields null, and TextUtils.equals(null, "9000") is
            // false, so that case ends in the failure toast.
            val resultStatus = (msg.obj as Map<String, String>)["resultStatus"]
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                listener?.onToast("支付成功")
                listener?.ocOmpletePay()
            } else {
                // “8000” 代表支付结果还在等待确认
                if (TextUtils.equals(resultStatus, "8000")) {
                    listener?.onToast("支付结果确认中")
                } else {
                    // 其他值判断为支付失败
                    listener?.onToast("支付失败")
                }
            }
        }
    }

    /**
     * Only what == 2 is acted on, and wxBuy sends it right after sendReq so the screen learns the
     * WeChat request went out; other message codes are ignored.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                2 -> {
                    listener?.onPay()
                }
            }
        }
    }

    override fun init() {
        val intent = activity?.intent
        intent?.apply {
            // The !! throws NullPointerException when the activity was started without a userId
            // extra; details load only when the activity has an intent.
            userId = getStringExtra("userId")!!
            userDetails()
        }
    }

    override fun destroy() {
        // Clearing listener before finishCalls means any callback that still fires during or after
        // cancellation hits the null check and does nothing.
        listener = null
        finishCalls()
    }

    /**
     * isShowDialog only decides whether progress shows when the request starts; the response
     * always hides it again, so a silent refresh passes false.
     */
    fun userDetails(isShowDialog: Boolean = true) {
        val call = RetrofitHelper.api.userDetails(userId, SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(isShowDialog)
        call.enqueue(object : Callback<UserDetailsEntity> {
            override fun onResponse(call: Call<UserDetailsEntity>, response: Response<UserDetailsEntity>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    // A response with no parsed body, such as a non-2xx reply, returns here with
                    // progress already hidden and no message.
                    val entity = response.body() ?: return
                    val code = entity.code
                    val message = entity.message
                    when (code) {
                        0 -> {
                            // On code 0 the target's status picks the outcome: -1 reports
                            // errCode(1), 0 delivers the profile, and 1 delivers it as frozen. Any
                            // other status, or a missing target, skips all three. For example,
                            // status 2 falls through to a toast of the server message and closes
                            // the screen.
                            if (entity.data?.target?.status == -1) {
                                listener?.errCode(1)
                                return
                            } else if (entity.data?.target?.status == 0) {
                                listener?.onData(entity.data, userId)
                                return
                            } else if (entity.data?.target?.status == 1) {
                                listener?.frozen(entity.data, userId)
                                return
                            }
                            listener?.onToast("$message")
                            activity?.finish()
                        }
                        10001 -> {
                            // Code 10001 opens the viewing-limit dialog instead of the profile.
                            showLookSumDialog()
                        }
                        else -> {
                            ToastUtils.showShort(message)
                            // Any other code shows the server message and closes the screen; the
                            // !! throws if the activity reference is null.
                            activity!!.finish()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<UserDetailsEntity>, t: Throwable) {
                // loadFail uses a safe call, so it is skipped after destroy, like the toast and
                // progress calls inside the check.
                listener?.loadFail()
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })
    }

    //显示查看次数已达上限的弹窗
    private fun showLookSumDialog() {
        // Reuses the unlock-album layout with the counter view hidden. The title and prompt depend
        // on SP.isGirl(): those users are sent to real-person verification, and all others to
        // opening or renewing membership.
        val dialogUtil = DialogUtil.obtain(activity!!, R.layout.view_open_vip_unlock_album)
            .show()
        val view = dialogUtil.view
        val tvBecomeVip = view?.findViewById<TextView>(R.id.tv_become_vip)
        val ivClose = view?.findViewById<ImageView>(R.id.iv_close)
        val tvContent = view?.findViewById<TextView>(R.id.tv_content)
        val tvNum = view?.findViewById<TextView>(R.id.tv_num)
        tvNum?.visibility = View.GONE
        if (SP.isGirl()) {
            tvBecomeVip?.text = "马上认证真人"
            tvContent?.text = "查看次数已达上限啦\n认证真人即可免费查看"
        } else {
            tvBecomeVip?.text = "开通/续费会员"
            tvContent?.text = "查看次数已达上限啦\n开通会员即可免费查看"
        }
        // Both buttons hide the dialog and finish the activity, so the capped profile never stays
        // open behind it.
        ivClose?.setOnClickListener {
            dialogUtil.hide(0)
            activity?.finish()
        }
        // Picks the same branch as the text above, opening the authentication screen or the VIP
        // screen, and then finishes the current one.
        tvBecomeVip?.setOnClickListener {
            dialogUtil.hide(0)
            if (SP.isGirl()) {
                AuthenticationActivity.open(activity!!)
            } else {
                OpenVipActivity.open(activity!!)
            }
            activity?.finish()
        }
    }

    /**
     * Always asks for the first page of 10 posts of type "default" for userId. It shows no
     * progress at the start, although the response still hides it.
     */
    fun userBlog() {
        val map = HashMap<String, Any>()
        map["page"] = 1
        map["limit"] = 10
        map["type"] = "default"
        val call = RetrofitHelper.api.userBlog(userId, map, SystemUtils.header(activity as Activity))
        addCall(call)
        call.enqueue(object : Callback<UserBlogEntity> {
            override fun onResponse(call: Call<UserBlogEntity>, response: Response<UserBlogEntity>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    val entity = response.body() ?: return
                    val code = entity.code
                    val message = entity.message
                    when (code) {
                        0 -> {
                            val list = entity.data?.list
                            if (list != null) {
                                // A success reply with no list gives the screen no callback and no
                                // message.
                                listener?.onUserBlog(list)
                            }
                        }
                        else -> listener?.onToast("$message")
                    }
                }
            }

            override fun onFailure(call: Call<UserBlogEntity>, t: Throwable) {
                listener?.loadFail()
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })
    }

    //添加黑名单
    fun addBlackUser(user_id: Int) {
        // The reply is read as raw JSON. Code 0 fires onAddBlackUser and then a confirmation
        // toast, and any other code gives a generic failure toast. A body that fails to parse is
        // only printed and produces no message.
        val call = RetrofitHelper.api.addBlackUser(user_id, SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    val body = response.body() ?: return
                    try {
                        // ResponseBody.string() reads and closes the stream, so the body can be
                        // read only once.
                        val jsonObject = JSONObject(body.string())
                        val code = jsonObject.getInt("code")
                        if (code == 0) {
                            listener?.onAddBlackUser()
                            listener?.onToast("已加入黑名单")
                        } else {
                            listener?.onToast("操作失败")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })
    }

    //删除黑名单
    fun deleteBlackUser(user_id: Int) {
        // Mirrors addBlackUser against the removal endpoint, ending in onDeleteBlackUser and a
        // removal toast on code 0.
        val call = RetrofitHelper.api.deleteBlackUser(user_id, SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    val body = response.body() ?: return
                    try {
                        val jsonObject = JSONObject(body.string())
                        val code = jsonObject.getInt("code")
                        if (code == 0) {
                            listener?.onDeleteBlackUser()
                            listener?.onToast("已移除黑名单")
                        } else {
                            listener?.onToast("操作失败")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })
    }

    //收藏
    fun onCollection(user_id: Int) {
        // On code 0 the integer in data.action is passed unchanged to onAction. Otherwise the
        // server's message is shown.
        val map = HashMap<String, Any>()
        map["user_id"] = user_id
        val call = RetrofitHelper.api.collection(map, SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    val body = response.body() ?: return
                    try {
                        val jsonObject = JSONObject(body.string())
                        val code = jsonObject.getInt("code")
                        // message is read before code is checked, so a reply without a message
                        // field throws JSONException even when code is 0, and it is only printed.
                        val msg = jsonObject.getString("message")
                        if (code == 0) {
                            val data = jsonObject.getJSONObject("data")
                            val action = data.getInt("action")
                            listener?.onAction(action)
                        } else {
                            if (listener != null) {
                                listener?.onToast(msg)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })
    }

    /**
     * Compression runs on ImMain.threadTool and nothing happens if that is null. Each compressed
     * result is uploaded through postAvatar, using compressPath when present and the original path
     * otherwise.
     */
    fun displayImage(avatar: String) {
        ImMain.threadTool?.submit(Runnable {
            Luban.with(activity).loadMediaData<LocalMedia>(PictureUtil.images(listOf(avatar))).get().forEach {
                postAvatar(File(it.compressPath ?: it.path))
            }
        })
    }

    fun postAvatar(file: File) {
        // The whole upload runs on a ThreadHelper pool thread because syncUpload blocks until the
        // object store answers.
        ThreadHelper.getInstance().get().execute {
            try {
                listener?.onProgress(true)
                Calendar.getInstance().get(Calendar.MONTH)
                // The key passed to syncUpload is image/album_confirm/, then OssUtil's dateFormat,
                // then a random UUID, with no file extension.
                val filePath = "image/album_confirm/" + OssUtil.get()?.dateFormat + "/" + UUID.randomUUID()
                val url = OssUtil.get()?.syncUpload(file.toString(), filePath, "")
                // A null or empty URL counts as a failed upload: a toast is posted to the UI
                // thread, the activity is finished and the server request is skipped.
                if (TextUtils.isEmpty(url)) {
                    activity?.runOnUiThread {
                        ToastUtils.showShort("申请失败")
                    }
                    activity?.finish()
                    return@execute
                }
                // The extension is appended only to the value sent to the server. For a file named
                // a.jpg, the server receives the upload key followed by ".jpg".
                val image = filePath + "." + FileUtils.getFileExtension(file.toString())
                val map = HashMap<String, Any>()
                map["image"] = image
                map["user_id"] = userId
                // The request pairs the stored image path with the profile's userId; code 0 fires
                // onResponse, and any other code shows the server message.
                val call = RetrofitHelper.api.picture(SystemUtils.header(activity as Activity), map)
                addCall(call)
                listener?.onProgress(true)
                call.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (listener != null) {
                            listener?.onProgress(false)
                            val body = response.body() ?: return
                            try {
                                val jsonObject = JSONObject(body.string())
                                val code = jsonObject.getInt("code")
                                val msg = jsonObject.getString("message")
                                if (code == 0) {
                                    listener?.onResponse()
                                } else {
                                    listener?.onToast(msg)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                listener?.onToast("申请失败")
                            }
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        if (listener != null) {
                            listener?.onToast("申请失败")
                            listener?.onProgress(false)
                        }
                    }
                })
            } catch (e: Exception) {
                // Catches exceptions from the upload and request setup on the worker thread, shows
                // the failure toast and hides progress.
                e.printStackTrace()
                listener?.onToast("申请失败")
                listener?.onProgress(false)
            }
        }
    }

    //支付宝购买
    fun payZfb(goldNum: Int, payType: Int) {
        // Asks the server to create an order for the gold package and payment method. On code 0,
        // data.payload is a string that is handed straight to zfbBuy.
        val map = HashMap<String, Any>()
        map["gold_package_id"] = goldNum
        map["pay_method"] = payType
        val call = RetrofitHelper.api.goldPackage(map, SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    val body = response.body() ?: return
                    try {
                        val jsonObject = JSONObject(body.string())
                        val code = jsonObject.getInt("code")
                        val msg = jsonObject.getString("message")
                        if (code == 0) {
                            val data = jsonObject.getJSONObject("data")
                            val payload = data.getString("payload")
                            zfbBuy(payload)
                        } else {
                            listener?.onToast(msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })
    }

    //微信购买
    fun payWx(goldNum: Int, payType: Int) {
        // Sends the same order request as payZfb, but expects data.payload to be an object. Its
        // seven fields are copied into wxBuy, and a missing field throws JSONException, which is
        // only printed.
        val map = HashMap<String, Any>()
        map["gold_package_id"] = goldNum
        map["pay_method"] = payType
        val call = RetrofitHelper.api.goldPackage(map, SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    val body = response.body() ?: return
                    try {
                        val jsonObject = JSONObject(body.string())
                        val code = jsonObject.getInt("code")
                        val msg = jsonObject.getString("message")
                        if (code == 0) {
                            val jsonObject1 = jsonObject.getJSONObject("data").getJSONObject("payload")
                            val partnerid = jsonObject1.getString("partnerid")
                            val prepayid = jsonObject1.getString("prepayid")
                            val timestamp = jsonObject1.getString("timestamp")
                            val appid = jsonObject1.getString("appid")
                            val noncestr = jsonObject1.getString("noncestr")
                            val sign = jsonObject1.getString("sign")
                            val pay_package = jsonObject1.getString("pay_package")
                            wxBuy(partnerid, prepayid, timestamp, appid, noncestr, sign, pay_package)
                        } else {
                            listener?.onToast(msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })
    }

    fun money(goldNum: Int, payType: Int) {
        // Sends the same gold-package order request as payZfb and payWx; only a non-zero code
        // reaches the listener, as a toast of the server message.
        val map = HashMap<String, Any>()
        map["gold_package_id"] = goldNum
        map["pay_method"] = payType
        val call = RetrofitHelper.api.goldPackage(map, SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    val body = response.body() ?: return
                    try {
                        val jsonObject = JSONObject(body.string())
                        val code = jsonObject.getInt("code")
                        val msg = jsonObject.getString("message")
                        if (code != 0) {
                            listener?.onToast(msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })
    }

    /**
     * PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new thread and its result
     * map is posted to mHandler. mHandler does not check msg.what.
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
        // A fresh Thread is started for every purchase rather than using ThreadHelper's pool.
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    fun wxBuy(partnerid: String, prepayid: String, timestamp: String, appid: String, noncestr: String, sign: String, pay_package: String) {
        // The API object is created and registered with the app id from MyConstants before any
        // request is sent through it.
        val mIWXAPI = WXAPIFactory.createWXAPI(activity, MyConstants.WEIXIN_APP_ID)
        mIWXAPI.registerApp(MyConstants.WEIXIN_APP_ID)
        ThreadHelper.getInstance().get().execute {
            // The install check and sendReq run on a pool thread. Without WeChat installed, the
            // toast is posted to the main Looper so it is not shown from the worker.
            if (mIWXAPI.isWXAppInstalled) {
                val request = PayReq()
                request.appId = appid
                request.partnerId = partnerid
                request.prepayId = prepayid
                request.packageValue = pay_package
                request.nonceStr = noncestr
                request.timeStamp = timestamp
                request.sign = sign
                mIWXAPI.sendReq(request)
                // Sent after sendReq whatever that call returns; handler turns it into onPay.
                handler.sendEmptyMessage(2)
            } else {
                Handler(Looper.getMainLooper()).post {
                    listener?.onToast("请先安装微信客户端")
                }
            }
        }
    }

    /**
     * On code 0 the wallet data goes to onInit, and any other code shows the server message.
     * Progress is shown at the start and hidden on every reply.
     */
    fun getWallet() {
        val call = RetrofitHelper.api.wallet(SystemUtils.header(activity as Activity))
        addCall(call)
        listener?.onProgress(true)
        call.enqueue(object : Callback<MoneyEntity> {
            override fun onResponse(call: Call<MoneyEntity>, response: Response<MoneyEntity>) {
                if (listener != null) {
                    listener?.onProgress(false)
                    val entity = response.body() ?: return
                    val code = entity.code
                    val message = entity.message
                    when (code) {
                        0 -> listener?.onInit(entity.data!!)
                        else -> listener?.onToast("$message")
                    }
                }
            }

            override fun onFailure(call: Call<MoneyEntity>, t: Throwable) {
                if (listener != null) {
                    listener?.onToast("网络异常")
                    listener?.onProgress(false)
                }
            }
        })
    }

    /**
     * Implemented by the hosting activity. Each method is a result or status hook that the
     * presenter calls only while listener is non-null.
     */
    interface Listener {
        fun onToast(msg: String)
        fun onProgress(isShow: Boolean)
        fun errCode(type: Int)
        fun onData(data: UserDetailsEntity.DataBean?, userId: String)
        fun onUserBlog(data: ArrayList<UserBlogEntity.DataBean.ListBean>)
        fun onAction(isLike: Int)
        fun onAddBlackUser()
        fun onDeleteBlackUser()
        fun frozen(data: UserDetailsEntity.DataBean?, userId: String)
        fun onResponse()
        fun loadFail()
        fun ocOmpletePay()
        fun onPay()
        fun onInit(data: MoneyEntity.DataBean)
    }
}
