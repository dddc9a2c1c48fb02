/*
 * Starts a one-to-one voice call from the chat extension bar after checking the caller's coin
 * balance, and sells coin packages when the balance is too low. onClick chains three requests
 * (chat target to user id, that user's profile, the caller's balance) and then shows a dialog
 * quoting the per-minute price. Confirming it either starts AudioCallActivity or runs initMoney,
 * which lists packages in a bottom sheet; tapping a package opens showPayDialog, which hands off
 * to payZfb, payWx or money. Mutable fields carry state between these asynchronous steps:
 * obtainTitle sets mContext, onClick sets mFragment and coin, and showPayDialog sets dialog, so
 * later steps depend on the earlier ones having run.
 */
package com.norvebex.wwh.im.plugin

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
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
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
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
import com.norvebex.wwh.audio.AudioCallActivity
import com.norvebex.wwh.constants.MyConstants
import com.norvebex.wwh.entity.MoneyEntity
import com.norvebex.wwh.entity.RechargeEntity
import com.norvebex.wwh.entity.UserSimpleEntity
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.thread.ThreadHelper
import com.norvebex.wwh.widget.LinearLayoutItemDecoration

import io.rong.imkit.RongExtension
import io.rong.imkit.plugin.DestructPlugin

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback

/**
 * 描述 语音通话
 */
class MyAudioPlugin : DestructPlugin() {

    //需要语音通话金额（1分钟）
    val audioCoin = 30
    /**
     * Cached from obtainTitle. getDialog and showPayDialog inflate their layouts with it, so the
     * purchase flow needs obtainTitle to have been called first.
     */
    var mContext: Context? = null
    /**
     * Replaced on every getDialog call. onItemChildClick attaches its listener to whichever
     * adapter is current.
     */
    var adapter: RechargeAdapter? = null
    /**
     * The caller's gold balance. It is written only when the getMoney request in onClick succeeds,
     * so the audioCoin check and the recharge sheet both show the value read at that time. A
     * purchase does not update it.
     */
    var coin: Int = 0
    /**
     * The payment dialog built by showPayDialog. The Alipay result handler and the wallet purchase
     * dismiss it with !!, so a pay button must never run before it exists.
     */
    var dialog: AlertDialog? = null
    var extension: RongExtension? = null
    /**
     * The host fragment. Its activity builds the payment dialog, PayTask and the WeChat API, and
     * each of those unwraps it with !!.
     */
    var mFragment: Fragment? = null

    override fun obtainDrawable(context: Context): Drawable? {
        return ContextCompat.getDrawable(context, R.mipmap.icon_audio_call)
    }

    override fun obtainTitle(context: Context?): String {
        // Caching the context here is a side effect that later dialogs rely on; the method itself
        // only returns a fixed title.
        mContext = context
        return "语音通话"
    }

    /**
     * The requests are nested so that each one starts only after the previous one succeeds. Only
     * onSuccess is handled at each level, so the price dialog appears only if all three steps
     * succeed.
     */
    override fun onClick(currentFragment: Fragment?, extension: RongExtension?) {
        this.extension = extension
        mFragment = currentFragment
        // The conversation's target id is first turned into the app's numeric user id, which the
        // profile request needs.
        ApiRequest.obtain().getRyUseridToUserid(extension!!.targetId)
            .execute(object : StringCallback() {
                override fun onSuccess(response: Response<String>?) {
                    val res = Json.parse(response!!.body())
                    val data = res.getJSONObject("data")
                    val userId = data.getIntValue("userId")
                    ApiRequest.obtain().getPersonSimpleInfo(userId.toString())
                        .execute(object : StringCallback() {
                            override fun onSuccess(response: Response<String>) {
                                // The call listener below captures this profile and reads the
                                // target's id, avatar and nickname from it when the user confirms,
                                // not now.
                                val bean = GsonUtils.fromJson(
                                    response.body(),
                                    UserSimpleEntity::class.java
                                )


                                ApiRequest.obtain().getMoney()
                                        .execute(object : StringCallback() {
                                            override fun onSuccess(response: Response<String>?) {
                                                val entity = GsonUtils.fromJson(response!!.body(),MoneyEntity::class.java)
                                                // entity.data!! throws if the balance response has
                                                // no data, and then the price dialog is never shown.
                                                coin = entity.data!!.gold
                                                // The dialog is shown on the fragment's activity.
                                                // Its inflated view supplies the close button, the
                                                // confirm button and the content text.
                                                val dialog: DialogUtil =
                                                        DialogUtil.obtain(currentFragment?.activity!!, R.layout.one_too_one_dialog).show()
                                                val view: View? = dialog.view
                                                val tv_become_vip = view?.findViewById<TextView>(R.id.tv_become_vip)
                                                val ivClose = view?.findViewById<ImageView>(R.id.iv_close)
                                                val tvContent = view?.findViewById<TextView>(R.id.tv_content)!!

                                                // The price line is built from audioCoin, giving 30
                                                // coins per minute with the current value.
                                                tvContent.text = "语音通话需要${audioCoin}颜值币/分钟"
                                                ivClose?.setOnClickListener(object : View.OnClickListener {
                                                    override fun onClick(view: View?) {
                                                        dialog.hide(0)
                                                    }
                                                })
                                                //添加事件
                                                tv_become_vip!!.setOnClickListener(object : View.OnClickListener {
                                                    override fun onClick(view: View?) {
                                                        // Example: with coin 25 and audioCoin 30 the
                                                        // recharge sheet opens. With coin 30 the call
                                                        // starts, because only a strictly smaller balance
                                                        // blocks it.
                                                        if (coin < audioCoin) {
                                                            initMoney();
                                                        } else {
                                                            // The caller's id comes from SP and the avatar and
                                                            // name from stored keys. The callee is the single
                                                            // user from the fetched profile.
                                                            val userInfo = AudioCallActivity.UserInfo()
                                                            userInfo.userId = SP.getUserId().toString()
                                                            userInfo.userAvatar = SP.get().getString("USER_IMAGE_NORVEBEX")
                                                            userInfo.userName = SP.get().getString("USER_NAME_NORVEBEX")
                                                            val userList: ArrayList<AudioCallActivity.UserInfo> = ArrayList()
                                                            val userInfo1 = AudioCallActivity.UserInfo()
                                                            userInfo1.userId = bean.data!!.targetUser!!.user_id.toString()
                                                            userInfo1.userAvatar = bean.data!!.targetUser!!.avatar
                                                            userInfo1.userName = bean.data!!.targetUser!!.nickname
                                                            userList.add(userInfo1)
                                                            // startCallSomeone receives the caller and a list
                                                            // that holds exactly one callee.
                                                            AudioCallActivity.startCallSomeone(currentFragment?.activity!!, userInfo, userList, true)
                                                        }
                                                    }
                                                })
                                            }
                                        })
                            }
                        })

                }
            })
    }

    /**
     * Fetches the coin packages with an empty parameter map. The sheet opens only if the response
     * has code 0 and non-null data. A failed request or any other code shows nothing, because
     * onFailure is empty.
     */
    private fun initMoney() {
        val req =  HashMap<String,Any>()
        RetrofitHelper.getApi().goldPackage(req).enqueue(object : Callback<RechargeEntity> {
            override fun onFailure(call: Call<RechargeEntity>, t: Throwable) {}

            override fun onResponse(call: Call<RechargeEntity>, response: retrofit2.Response<RechargeEntity>) {
                if (response != null && response.body() != null && response.body()?.code == 0) {
                    if (response.body()?.data != null) {
                        getDialog(response.body()?.data!!)
                    }
                }
            }
        })
    }

    private fun getDialog(data: ArrayList<RechargeEntity.DataBean>) {
        val inflate = View.inflate(mContext, R.layout.view_recharge, null)
        val recyclerView: RecyclerView = inflate.findViewById(R.id.rv_recharge_list)!!
        val tv_balance: TextView = inflate.findViewById(R.id.tv_balance)!!
        // This shows the balance read in the last onClick, not a fresh value.
        tv_balance.text = "颜值币余额：${coin}个"
        adapter = RechargeAdapter(data)
        // Vertical scrolling is turned off so the list lays out at full length inside the sheet,
        // whose height is fixed below.
        recyclerView.layoutManager = object : LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recyclerView.addItemDecoration(LinearLayoutItemDecoration(LinearLayoutManager.VERTICAL, 0))
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        // This must run after the adapter field is assigned above, because onItemChildClick
        // registers on that field.
        onItemChildClick()
        val qmuiBottomSheet = QMUIBottomSheet(mContext)
        // The sheet's default children are removed so that only the inflated recharge view
        // remains.
        qmuiBottomSheet.rootView!!.removeAllViews()
        qmuiBottomSheet.addContentView(inflate)
        val params = qmuiBottomSheet.rootView!!.layoutParams
        val dimen = mContext!!.resources.getDimension(R.dimen.x120).toInt()
        // The height is one dimension unit per package plus one. For example, 4 packages with x120
        // at 120px gives 120 × 5 = 600px. It is set on the existing layout params before show.
        params.height = dimen * (data.size + 1)
        qmuiBottomSheet.show()
    }

    private fun onItemChildClick() {
        adapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener{
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
                // The position indexes the adapter's own data list, and each item is cast back to
                // the package bean.
                val datum = adapter.data[position] as RechargeEntity.DataBean
                // The price is only displayed. The package id is what the purchase requests send.
                showPayDialog(datum.price,datum.goldPackageId)
            }
        })
    }

    /**
     * 显示支付对话框
     */
    private fun showPayDialog(price: Double, goldPackageId: Int) {
        val builder = AlertDialog.Builder(mFragment?.activity!!)
        val view = LayoutInflater.from(mContext).inflate(R.layout.view_pay, null)
        val ll_pay_zfb = view.findViewById<LinearLayout>(R.id.ll_pay_zfb)!!
        val ll_pay_wx = view.findViewById<LinearLayout>(R.id.ll_pay_wx)!!
        val ll_pay_wallet = view.findViewById<LinearLayout>(R.id.ll_pay_wallet)!!
        val tv_pay_money = view.findViewById<TextView>(R.id.tv_pay_money)!!
        val iv_pay_zfb = view.findViewById<ImageView>(R.id.iv_pay_zfb)!!
        val iv_pay_wx = view.findViewById<ImageView>(R.id.iv_pay_wx)!!
        val iv_pay_wallet = view.findViewById<ImageView>(R.id.iv_pay_wallet)!!
        val pay_close = view.findViewById<ImageView>(R.id.pay_close)!!
        val tv_pay = view.findViewById<TextView>(R.id.tv_pay)!!
        tv_pay_money.text = "￥$price"
        // A local selection that the three option listeners capture, so each dialog keeps its own
        // choice. It starts at 1, the first option, unless the user picks another.
        var payType = 1
        // Back and outside taps do not close the dialog. It closes through pay_close, an Alipay
        // success or a wallet success.
        builder.setCancelable(false)
        dialog = builder.create()
        val window = dialog?.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            // The content view is set after show(), because showing an AlertDialog installs its
            // own layout, which would replace content set earlier. With a null window the dialog
            // is never shown.
            dialog?.show()
            window.setContentView(view)
        }
        dialog?.setOnDismissListener(DialogInterface.OnDismissListener { dialog?.dismiss() })
        ll_pay_zfb.setOnClickListener { view ->
            payType = 1
            iv_pay_zfb.setImageResource(R.drawable.open_vip_yes)
            iv_pay_wx.setImageResource(R.drawable.open_vip_no)
            iv_pay_wallet.setImageResource(R.drawable.open_vip_no)
        }
        ll_pay_wx.setOnClickListener { view ->
            payType = 2
            iv_pay_zfb.setImageResource(R.drawable.open_vip_no)
            iv_pay_wx.setImageResource(R.drawable.open_vip_yes)
            iv_pay_wallet.setImageResource(R.drawable.open_vip_no)
        }
        ll_pay_wallet.setOnClickListener { view ->
            payType = 3
            iv_pay_zfb.setImageResource(R.drawable.open_vip_no)
            iv_pay_wx.setImageResource(R.drawable.open_vip_no)
            iv_pay_wallet.setImageResource(R.drawable.open_vip_yes)
        }
        pay_close.setOnClickListener { view -> dialog?.dismiss() }
        // The selected type picks the purchase path. The same number is also sent as the server's
        // payType: 1 for payZfb, 2 for payWx, 3 for money.
        tv_pay.setOnClickListener { view ->
            when (payType) {
                1 -> {
                    payZfb(goldPackageId, 1)
                }
                2 -> {
                    payWx(goldPackageId, 2)
                }
                3 -> {
                    money(goldPackageId, 3)
                }
            }
        }
    }

    /**
     * Asks the server for an order for the package. With code 0, data.payload is a string that is
     * passed to zfbBuy as the order info. Any other code shows the server message, and parse
     * errors are only printed.
     */
    fun payZfb(goldNum: Int, payType: Int) {
        ApiRequest.obtain().goldPackage(goldNum, payType).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                val body = response!!.body()
                if (body != null) {
                    try {
                        val jsonObject = JSONObject(body)
                        val code = jsonObject.getInt("code")
                        val message = jsonObject.getString("message")
                        if (code == 0) {
                            val data = jsonObject.getJSONObject("data")
                            val payload = data.getString("payload")
                            zfbBuy(payload)
                        } else {
                            ToastUtils.showShort(message)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }

        })
    }

    private fun zfbBuy(orderInfo: String) {

        // payV2 blocks until the payment UI finishes, so it runs on a new thread. Its result map
        // comes back to mHandler as message 1.
        val payRunnable = Runnable {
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
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val resultStatus = (msg.obj as Map<String, String>)["resultStatus"]
            if (TextUtils.equals(resultStatus, "9000")) {
                ToastUtils.showShort("支付成功")
                // Only the payment dialog is dismissed. The recharge bottom sheet stays open.
                dialog!!.dismiss()
            } else {
                // 判断resultStatus 为非"9000"则代表可能支付失败
                // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                if (TextUtils.equals(resultStatus, "8000")) {
                    ToastUtils.showShort("支付结果确认中")
                } else {
                    // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                    ToastUtils.showShort("支付失败")
                }
            }
        }
    }

    /**
     * Same order request as payZfb, but here payload is a JSON object. Each of its fields feeds
     * wxBuy, and pay_package becomes the request's packageValue.
     */
    fun payWx(goldNum: Int, payType: Int) {
        ApiRequest.obtain().goldPackage(goldNum, payType).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                val body = response!!.body()
                if (body != null) {
                    try {
                        val jsonObject = JSONObject(body)
                        val code = jsonObject.getInt("code")
                        val message = jsonObject.getString("message")
                        if (code == 0) {
                            val data = jsonObject.getJSONObject("data")
                            val payload = data.getJSONObject("payload")
                            val mPartnerId = payload.getString("partnerid")
                            val mPrepayId = payload.getString("prepayid")
                            val mTimeStamp = payload.getString("timestamp")
                            val mAppid = payload.getString("appid")
                            val mNoncestr = payload.getString("noncestr")
                            val mSign = payload.getString("sign")
                            val packageValue = payload.getString("pay_package")
                            wxBuy(mPartnerId, mPrepayId, mTimeStamp, mAppid, mNoncestr, mSign, packageValue)
                        } else {
                            ToastUtils.showShort(message)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        })
    }

    fun wxBuy(
        partnerid: String,
        prepayid: String,
        timestamp: String,
        appid: String,
        noncestr: String,
        sign: String,
        pay_package: String
    ) {
        // The app is registered with the configured id before any request is sent. The install
        // check and sendReq run on a pool thread.
        val api = WXAPIFactory.createWXAPI(mFragment?.activity!!, MyConstants.WEIXIN_APP_ID)
        api.registerApp(MyConstants.WEIXIN_APP_ID)
        ThreadHelper.getInstance().get().execute {
            if (api.isWXAppInstalled) {
                val request = PayReq()
                request.appId = appid
                request.partnerId = partnerid
                request.prepayId = prepayid
                request.packageValue = pay_package
                request.nonceStr = noncestr
                request.timeStamp = timestamp
                request.sign = sign
                api.sendReq(request)
                // The success toast is triggered as soon as sendReq returns. It does not wait for
                // a payment result callback here.
                handler.sendEmptyMessage(2)
            } else {
                // Posted to the main looper because this branch runs on the pool thread.
                Handler(Looper.getMainLooper()).post { ToastUtils.showShort("请先安装微信客户端") }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 2) {
                ToastUtils.showShort("支付成功")
            }
        }
    }
    /**
     * Wallet purchase. On code 0 the server charges the package and the dialog is dismissed. coin
     * is not changed here; it is re-read on the next onClick.
     */
    fun money(goldNum: Int, payType: Int) {
        ApiRequest.obtain().goldPackage(goldNum, payType).execute(object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
                val body = response!!.body()
                if (body != null) {
                    try {
                        val jsonObject = JSONObject(body)
                        val code = jsonObject.getInt("code")
                        val message = jsonObject.getString("message")
                        if (code == 0) {
                            dialog!!.dismiss()
                        } else {
                            ToastUtils.showShort(message)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        })
    }

}
