/*
 * Adds a video-call entry to the chat extension panel and only lets the call start when the user's
 * coin balance covers the per-minute price. A click looks up the chat target's user id, then the
 * target's profile, then the current balance, through three chained callbacks, and then shows a
 * confirm dialog. Confirming either starts VideoCallActivity or, when the balance is too low,
 * opens a recharge sheet. Picking a package in that sheet opens a payment-method dialog, and its
 * pay button places the order through Alipay, WeChat or the wallet. Context, fragment, dialog and
 * balance are kept in fields shared by all of these steps.
 */
package com.norvebex.wwh.im.plugin

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.Json
import com.norvebex.base.utils.DialogUtil
import com.norvebex.base.utils.SP
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.RechargeAdapter
import com.norvebex.wwh.constants.MyConstants
import com.norvebex.wwh.entity.MoneyEntity
import com.norvebex.wwh.entity.RechargeEntity
import com.norvebex.wwh.entity.UserSimpleEntity
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.thread.ThreadHelper
import com.norvebex.wwh.video.VideoCallActivity
import com.norvebex.wwh.widget.LinearLayoutItemDecoration
import io.rong.imkit.RongExtension
import io.rong.imkit.plugin.DestructPlugin
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

/**
 * Extends the chat kit's DestructPlugin so it gets a drawable, a title and a click callback. Its
 * state is filled in step by step: obtainTitle sets mContext, onClick sets mFragment, extension
 * and coin, and showPayDialog sets dialog.
 */
class MyVideoPlugin : DestructPlugin() {
    /**
     * Set only in obtainTitle. getDialog and showPayDialog inflate views with this context, so
     * obtainTitle must run before a recharge starts, or those inflations get a null context.
     */
    var mContext: Context? = null
    var mFragment: Fragment? = null
    var extension: RongExtension? = null
    /**
     * Holds the payment-method dialog from showPayDialog. The Alipay success path and the wallet
     * success path dismiss it through !!, so both need showPayDialog to have run first.
     */
    var dialog: AlertDialog? = null
    /**
     * Price per minute in coins. It fills the dialog text and sets the limit: a balance of 59
     * opens the recharge flow, while 60 or more starts the call.
     */
    val videoCoin = 60

    override fun obtainDrawable(context: Context): Drawable? {
        return ContextCompat.getDrawable(context, R.mipmap.icon_video_call)
    }

    override fun obtainTitle(context: Context?): String {
        mContext = context
        return "视频通话"
    }

    /**
     * Runs three requests one after another, each started inside the previous success callback:
     * chat target id to user id, user id to profile, then the current user's balance. Only then is
     * the confirm dialog built. A failure at any step just stops the chain.
     */
    override fun onClick(currentFragment: Fragment?, extension: RongExtension?) {
        this.extension = extension
        mFragment = currentFragment
        // The !! makes a null extension throw before any request is sent.
        val targetId = extension!!.targetId
        //获取用户id
        ApiRequest.obtain().getRyUseridToUserid(targetId).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                val body = response!!.body()
                // Reads data.userId from the response. That numeric id, not the chat target id, is
                // what the profile request needs.
                val userId = Json.parse(body).getJSONObject("data").getIntValue("userId")
                //带着userid获取用户信息
                ApiRequest.obtain().getPersonSimpleInfo(userId.toString())
                    .execute(object : StringCallback() {
                        override fun onSuccess(response: Response<String>?) {
                            val simpleEntity = GsonUtils.fromJson(response!!.body(), UserSimpleEntity::class.java)
                            ApiRequest.obtain().getMoney().execute(object : StringCallback() {
                                override fun onSuccess(response: Response<String>?) {
                                    val moneyEntity = GsonUtils.fromJson(response!!.body(), MoneyEntity::class.java)
                                    val dataBean = moneyEntity.data!!
                                    // This is the only place coin is set, so the recharge sheet
                                    // and the later tap check both use the balance fetched here.
                                    coin = dataBean.gold
                                    //展示弹窗
                                    val activity = currentFragment?.activity!!
                                    val dialogUtil = DialogUtil.obtain(activity, R.layout.one_too_one_dialog)
                                        .show()
                                    val dialogUtilView = dialogUtil.view
                                    val tvBecomeVip = dialogUtilView?.findViewById<TextView>(R.id.tv_become_vip)
                                    val iv_send_agree_video_vip_close = dialogUtilView?.findViewById<ImageView>(R.id.iv_send_agree_video_vip_close)
                                    val tvContent = dialogUtilView?.findViewById<TextView>(R.id.tv_content)
                                    tvContent!!.text = "视频通话需要${videoCoin}颜值币/分钟"
                                    iv_send_agree_video_vip_close?.setOnClickListener { dialogUtil.hide(0) }

                                    //余额不足时充值，否则发起视频通话
                                    tvBecomeVip!!.setOnClickListener {
                                        // The balance is compared when the button is tapped, but
                                        // against the value fetched when the dialog opened.
                                        if (coin < videoCoin) {
                                            this@MyVideoPlugin.initMoney()
                                        } else {
                                            //当前用户信息
                                            val userInfo = VideoCallActivity.UserInfo()
                                            // The caller's own details come from stored
                                            // preferences, not from a request.
                                            userInfo.userId = SP.getUserId().toString()
                                            userInfo.userAvatar = SP.get().getString("USER_IMAGE_NORVEBEX")
                                            userInfo.userName = SP.get().getString("USER_NAME_NORVEBEX")

                                            //目标用户信息
                                            val list = arrayListOf<VideoCallActivity.UserInfo>()
                                            val userInfo1 = VideoCallActivity.UserInfo()
                                            // The !! means a profile response without
                                            // data.targetUser throws, but only when the call is
                                            // actually started.
                                            val targetUser = simpleEntity.data!!.targetUser!!

                                            userInfo1.userId = targetUser.user_id.toString()
                                            userInfo1.userAvatar = targetUser.avatar
                                            userInfo1.userName = targetUser.nickname
                                            list.add(userInfo1)
                                            VideoCallActivity.startCallSomeone(currentFragment?.activity!!, userInfo, list, "", true)
                                        }
                                    }
                                }
                            })
                        }
                    })
            }
        })

    }

    /**
     * The last known gold balance, read in onClick and shown in the recharge sheet.
     */
    var coin = 0
    //-------------------------充值弹窗--------------------------
    fun initMoney() {
        val map = HashMap<String, Any>()
        RetrofitHelper.getApi().goldPackage(map)!!.enqueue(object : Callback<RechargeEntity> {
            override fun onResponse(call: Call<RechargeEntity>, response: retrofit2.Response<RechargeEntity>) {
                val body = response.body()
                if (body != null) {
                    if (body.code == 0) {
                        val data = body.data
                        if (data != null) {
                            getDialog(data)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<RechargeEntity>, t: Throwable) {
            }
        })
    }

    var adapter: RechargeAdapter? = null
    /**
     * Builds the recharge bottom sheet. The list has vertical scrolling turned off, so the sheet's
     * height is set to fit every row.
     */
    private fun getDialog(rechargeList: ArrayList<RechargeEntity.DataBean>) {
        val viewDialog = View.inflate(mContext, R.layout.view_recharge, null)
        val rvRechargeList = viewDialog.findViewById<RecyclerView>(R.id.rv_recharge_list)!!
        val tvBalance = viewDialog.findViewById<TextView>(R.id.tv_balance)!!
        tvBalance.text = "颜值币余额：$coin" + "个"
        adapter = RechargeAdapter(rechargeList)
        rvRechargeList.layoutManager = object : LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rvRechargeList.addItemDecoration(LinearLayoutItemDecoration(LinearLayoutManager.VERTICAL, 0))
        rvRechargeList.itemAnimator = DefaultItemAnimator()
        rvRechargeList.adapter = adapter // 设置adapter
        // Hooks up the package tap listener. It must follow the adapter assignment above, because
        // onItemChildClick works through the adapter field.
        onItemChildClick()
        val bottomSheetDialog = QMUIBottomSheet(mContext)
        // Clears the sheet's default views so it shows only the inflated recharge layout.
        bottomSheetDialog.rootView.removeAllViews()
        bottomSheetDialog.addContentView(viewDialog)
        val params = bottomSheetDialog.rootView.layoutParams
        // The height is one x120 dimension per package plus one more. For example, 3 packages give
        // 4 × x120. The params object is changed in place before show().
        params.height = mContext!!.resources.getDimension(R.dimen.x120).toInt() * (rechargeList.size + 1)
        bottomSheetDialog.show()
    }

    /**
     * A tap on any child view of a row sends that row's price and goldPackageId on to the payment
     * dialog.
     */
    private fun onItemChildClick() {
        //item子控件的点击事件
        adapter?.setOnItemChildClickListener { baseQuickAdapter, _, i ->
            val bean = baseQuickAdapter.data[i] as RechargeEntity.DataBean
            showPayDialog(bean.price, bean.goldPackageId)
        }
    }

    //-------------------------支付选择弹窗--------------------------
    private fun showPayDialog(price: Double, goldPackageId: Int) {
        val builder = AlertDialog.Builder(mFragment?.activity!!)
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.view_pay, null)
        val llPayZfb = inflate.findViewById<LinearLayout>(R.id.ll_pay_zfb)!!
        val llPayWx = inflate.findViewById<LinearLayout>(R.id.ll_pay_wx)!!
        val llPayWallet = inflate.findViewById<LinearLayout>(R.id.ll_pay_wallet)!!
        val payMoney = inflate.findViewById<TextView>(R.id.tv_pay_money)!!
        val ivZfb = inflate.findViewById<ImageView>(R.id.iv_pay_zfb)!!
        val ivWx = inflate.findViewById<ImageView>(R.id.iv_pay_wx)!!
        val ivWallet = inflate.findViewById<ImageView>(R.id.iv_pay_wallet)!!
        val payClose = inflate.findViewById<ImageView>(R.id.pay_close)!!
        val tvPay = inflate.findViewById<TextView>(R.id.tv_pay)!!
        payMoney.text = "￥$price"
        // Starts at 1, so pressing pay without choosing a method takes the Alipay path.
        var payType = 1
        // The dialog cannot be cancelled, so it closes only through the close icon or a success
        // path.
        builder.setCancelable(false)
        dialog = builder.create()
        val window = dialog?.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            // The dialog is shown before its content is set, so the window exists when
            // setContentView is called.
            dialog?.show()
            window.setContentView(inflate)
        }
        dialog?.setOnDismissListener { dialog?.dismiss() }
        //点击支付宝
        llPayZfb.setOnClickListener {
            payType = 1
            ivZfb.setImageResource(R.drawable.open_vip_yes)
            ivWx.setImageResource(R.drawable.open_vip_no)
            ivWallet.setImageResource(R.drawable.open_vip_no)
        }
        //点击微信
        llPayWx.setOnClickListener {
            payType = 2
            ivZfb.setImageResource(R.drawable.open_vip_no)
            ivWx.setImageResource(R.drawable.open_vip_yes)
            ivWallet.setImageResource(R.drawable.open_vip_no)
        }

        //点击钱包
        llPayWallet.setOnClickListener {
            payType = 3
            ivZfb.setImageResource(R.drawable.open_vip_no)
            ivWx.setImageResource(R.drawable.open_vip_no)
            ivWallet.setImageResource(R.drawable.open_vip_yes)
        }

        //点击按钮
        payClose.setOnClickListener { dialog?.dismiss() }
        // The chosen package id is passed as goldNum, along with the numeric payType, which is
        // also sent to the server.
        tvPay.setOnClickListener {
            when (payType) {
                1 -> payZfb(goldPackageId, 1)
                2 ->
                    payWx(goldPackageId, 2)
                3 ->
                    //使用钱包支付
                    money(goldPackageId, 3)
                else -> {
                }
            }
        }
    }

    /**
     * Creates an Alipay order. On code 0 the string at data.payload is used as the order info for
     * zfbBuy. Otherwise the server message is shown as a toast. A null body does nothing, and JSON
     * errors are only printed.
     */
    fun payZfb(goldNum: Int, payType: Int) {
        ApiRequest.obtain()!!.goldPackage(goldNum, payType).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                val body = response!!.body()
                var jb: JSONObject? = null
                if (body != null) {
                    try {
                        jb = JSONObject(body)
                        val code = jb.getInt("code")
                        val msg = jb.getString("message")
                        if (code == 0) {
                            val data = jb.getJSONObject("data")
                            val orderId = data.getString("payload")
                            zfbBuy(orderId)
                        } else {
                            ToastUtils.showShort(msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * 支付宝SDK内部是一个阻塞方法
     */
    private fun zfbBuy(orderInfo: String) {
        val payRunnable = Runnable {
            // The fragment's activity is read on the worker thread, so a detached fragment throws
            // there.
            val alipay = PayTask(mFragment?.activity!!)
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = 1
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        val payThread = Thread(payRunnable)
        payThread.start()
    }

    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // The object is the Map returned by payV2. Only its resultStatus entry is read.
            val result = msg.obj as Map<String, String>
            val resultStatus = result["resultStatus"]
            // Only "9000" closes the payment dialog. The other outcomes just show a toast and
            // leave the dialog open.
            if (TextUtils.equals(resultStatus, "9000")) {
                ToastUtils.showShort("支付成功")
                dialog!!.dismiss()
            } else {
                // "8000" 表示支付结果确认中
                if (TextUtils.equals(resultStatus, "8000")) {
                    ToastUtils.showShort("支付结果确认中")
                } else {
                    // 其他值均视为支付失败
                    ToastUtils.showShort("支付失败")
                }
            }
        }
    }
    //---------------------------------------------------------------微信支付--------------------------------------------------------

    fun payWx(goldNum: Int, payType: Int) {
        ApiRequest.obtain()!!.goldPackage(goldNum, payType).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                val body = response!!.body()
                var jb: JSONObject? = null
                if (body != null) {
                    try {
                        jb = JSONObject(body)
                        val code = jb.getInt("code")
                        val msg = jb.getString("message")
                        if (code == 0) {
                            val data = jb.getJSONObject("data")
                            val payload = data.getJSONObject("payload")
                            val partnerid = payload.getString("partnerid")
                            val prepayid = payload.getString("prepayid")
                            val timestamp = payload.getString("timestamp")
                            val appid = payload.getString("appid")
                            val noncestr = payload.getString("noncestr")
                            val sign = payload.getString("sign")
                            val pay_package = payload.getString("pay_package")
                            wxBuy(partnerid, prepayid, timestamp, appid, noncestr, sign, pay_package)
                        } else {
                            ToastUtils.showShort(msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    fun wxBuy(partnerid: String, prepayid: String, timestamp: String, appid: String, noncestr: String, sign: String, pay_package: String) {
        // The API object is created and registered with the app id before use, on the calling
        // thread.
        val api = WXAPIFactory.createWXAPI(mFragment?.activity!!, MyConstants.WEIXIN_APP_ID)
        api.registerApp(MyConstants.WEIXIN_APP_ID)
        // The install check and the sendReq call run on the shared thread pool from ThreadHelper.
        ThreadHelper.getInstance().get().execute(Runnable {
            //判断是否安装了微信 APP
            if (api.isWXAppInstalled) {
                val request2 = PayReq()
                request2.appId = appid
                request2.partnerId = partnerid
                request2.prepayId = prepayid
                request2.packageValue = pay_package
                request2.nonceStr = noncestr
                request2.timeStamp = timestamp
                request2.sign = sign
                api.sendReq(request2)
                // Message 2 is sent as soon as sendReq returns. The handler below shows the
                // success toast for it.
                handler.sendEmptyMessage(2)
            } else {
                // Posted to the main looper so the toast is shown from the UI thread, since this
                // block runs on a pool thread.
                Handler(Looper.getMainLooper()).post { ToastUtils.showShort("请先安装微信客户端") }
            }
        })
    }

    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                2 -> {
                    ToastUtils.showShort("支付成功")
                }
            }
        }
    }

    //-----------------------钱包支付----------------------
    fun money(goldNum: Int, payType: Int) {
        ApiRequest.obtain()!!.goldPackage(goldNum, payType).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                val body = response!!.body()
                var jb: JSONObject? = null
                if (body != null) {
                    try {
                        jb = JSONObject(body)
                        val code = jb.getInt("code")
                        val msg = jb.getString("message")
                        if (code == 0) {
                            dialog!!.dismiss()
                        } else {
                            ToastUtils.showShort(msg)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }
}
