/*
 * Collects a red-packet amount from the user and sends it to the user named in the launching
 * intent, returning the server's trade number and the remark to the caller. The "type" extra picks
 * the mode: cash amounts go through a payment-method choice made by the host module via
 * ModuleCmnct and then an optional Alipay or WeChat step, while coin amounts are posted directly.
 * Every success path ends with setResult(RESULT_OK) carrying "id" and "remark", then finish().
 */
package com.norvebex.im.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.norvebex.base.ModuleCmnct
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.Json
import com.norvebex.base.http.NetBack
import com.norvebex.base.view.LoadView
import com.norvebex.wwh.im.activity.BaseActivity
import io.rong.callkit.R
import kotlinx.android.synthetic.main.activity_red_package.*
import java.lang.ref.WeakReference

class RedPackageActivity : BaseActivity() {
    private var mToUserId: String? = null
    var mTradeNo: Long? = null
    /**
     * Defaults to 0, which equals TYPE_CASH, so a launch without the "type" extra runs in cash
     * mode.
     */
    private var mType = 0
    /**
     * Sent and returned whenever the remark field is empty.
     */
    val mDefaultRemark = "小小意思，拿去浪吧"
    /**
     * Colours the status bar and turns light mode off.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        BarUtils.setStatusBarColor(this, ColorUtils.getColor(R.color.zhu_color))
        BarUtils.setStatusBarLightMode(this, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.norvebex.wwh.R.layout.activity_red_package)
        mToUserId = intent.getStringExtra("toUserId")
        mType = intent.getIntExtra("type", 0)
        setActionTitle("发红包")
        initView()
    }

    /**
     * Sets labels, hint and keyboard type for the current mode; a type other than TYPE_CASH or
     * TYPE_GOLD leaves the layout defaults and makes the send button do nothing.
     */
    private fun initView() {
        et_gold_sum.requestFocus()
        when (mType) {
            TYPE_CASH -> {
                tv_type_name.text = "金额"
                tv_unit_name.text = "元"
                et_gold_sum.hint = "请输入金额"
                tv_send_red_package.text = "塞钱进红包"
                iv_gold.visibility = View.GONE
                tv_hint.text = "如果对方24小时内没有领取红包，金额将退回到你的钱包"
                tv_sum.text = "¥\t\t0"
                et_gold_sum.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            }
            TYPE_GOLD -> {
                tv_type_name.text = "颜值币"
                tv_unit_name.text = "个"
                et_gold_sum.hint = "请输入金币个数"
                tv_send_red_package.text = "塞币进红包"
                iv_gold.visibility = View.VISIBLE
                tv_hint.text = "如果对方24小时内没有领取红包，颜值币将退回到你的钱包"
                tv_sum.text = "0"
                et_gold_sum.inputType = InputType.TYPE_CLASS_NUMBER
            }
        }
        tv_cancel.setOnClickListener { finish() }
        tv_send_red_package.setOnClickListener {
            when (mType) {
                TYPE_CASH -> executeCash()
                TYPE_GOLD -> sendGold()
            }
        }
        // Mirrors the input into tv_sum; for example "12.5" in cash mode shows "¥\t\t12.5", and
        // clearing the field shows the zero placeholder again.
        et_gold_sum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s.toString())) tv_sum.text = if (mType == TYPE_CASH) "¥\t\t0" else "0" else tv_sum.text = if (mType == TYPE_CASH) "¥\t\t$s" else "$s"
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Validates the cash amount, then hands it to the host module and waits for its reply before
     * anything is sent to the server.
     */
    private fun executeCash() {
        val money = et_gold_sum.text.toString()
        if (TextUtils.isEmpty(money)) {
            ToastUtils.showShort("请输入金额")
            return
        }
        // Unparsable input such as "." becomes null and then 0.0, so it fails here with "0" and
        // "0.00".
        if ((money.toDoubleOrNull() ?: 0.0) == 0.0) {
            ToastUtils.showShort("金额最低0.01")
            return
        }
        // 200 itself passes; 200.01 is rejected.
        if (money.toDouble() > 200) {
            ToastUtils.showShort("金额最高200")
            return
        }
        // Hand the amount to the host module, which answers with the chosen pay method (1, 2 or 3)
        ModuleCmnct.get().execute(3, WeakReference<Context>(this), et_gold_sum.text.toString())
        // The callback is registered after the request; an Int reply of 1, 2 or 3 becomes the
        // payMode string, and any other value is ignored.
        ModuleCmnct.get().addExecute(4, object : ModuleCmnct.Execute {
            override fun execute(r: WeakReference<Context?>, d: Any?) {
                if (d != null && d is Int) {
                    if (d == 1) sendCash("1") else if (d == 2) sendCash("2") else if (d == 3) sendCash("3")
                }
            }
        })
    }

    /**
     * Coin amounts must be whole numbers from 1 to 4000 with no leading zero.
     */
    private fun sendGold() {
        val sum = et_gold_sum.text.toString()
        if (TextUtils.isEmpty(sum)) {
            ToastUtils.showShort("请输入颜值币数量")
            return
        }
        if (sum.toInt() <= 0) {
            ToastUtils.showShort("颜值币数量最少为1个")
            return
        }
        if (sum.toInt() > 4000) {
            ToastUtils.showShort("颜值币数量最大为4000个")
            return
        }
        // Catches inputs like "05", which toInt accepts as 5; a lone "0" has already failed the
        // check above.
        if (sum.length >= 2 && sum.startsWith("0")) {
            ToastUtils.showShort("颜值币数量有误")
            return
        }
        ApiRequest.obtain(this).postSendCouponGoldRenPg(mToUserId, et_gold_sum.text.toString(), if (TextUtils.isEmpty(et_remark.text.toString())) mDefaultRemark else et_remark.text.toString()).execute(object : NetBack<Any?>(NetBack.Config.create().setActivity(this@RedPackageActivity).setShowLoadView(true)) {
            override fun onSuccess(t: Any?, d: String?) {
                val json = Json.parse(d)
                // The server JSON must contain data.tradeNo; it is stored so the result intent can
                // carry it.
                json.getJSONObject("data").also { mTradeNo = it.getLong("tradeNo") }
                setResult(Activity.RESULT_OK, Intent().putExtra("id", mTradeNo.toString()).putExtra("remark", if (TextUtils.isEmpty(et_remark.text.toString())) mDefaultRemark else et_remark.text.toString()))
                finish()
            }

            // Any request error shows the recharge prompt; its positive button passes code 14 to
            // the host module with an empty payload.
            override fun onError(response: Response<String?>?, e: Exception?) {
                AlertDialog.Builder(this@RedPackageActivity).setMessage("金币余额不足，是否充值？").setNegativeButton("取消", null).setPositiveButton("去充值", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        ModuleCmnct.get().execute(14, WeakReference<Context>(this@RedPackageActivity), "")
                    }
                }).show()
            }
        })
    }

    /**
     * Posts the cash red packet with the chosen payMode; the full server response is then passed
     * on to the matching payment step.
     */
    private fun sendCash(payMode: String) {
        // The loading view blocks the cancel button so the page cannot be closed while the request
        // runs; both callbacks hide it.
        val loadView = LoadView.obtain(this).show().setViewEnabled(false, R.id.tv_cancel)
        ApiRequest.obtain(this).postSendCouponCashRenPg(mToUserId.toString() + "", "" + et_gold_sum.text.toString(), payMode, if (TextUtils.isEmpty(et_remark.text.toString())) mDefaultRemark else et_remark.text.toString()).execute(object : NetBack<Any?>() {
            override fun onSuccess(t: Any?, d: String?) {
                loadView.hide()
                Json.parse(d).also { json ->
                    json.getJSONObject("data").also {
                        mTradeNo = it.getLongValue("tradeNo")
                    }
                }
                // Mode "3" needs no third-party payment and finishes at once; modes "1" and "2"
                // finish only if their payment callback reports success.
                when (payMode) {
                    "1" -> goAlipayPay(d!!)
                    "2" -> goWechatPay(d!!)
                    "3" -> {
                        successFinish()
                    }
                }
            }

            override fun onError(response: Response<String?>?, e: Exception?) {
                super.onError(response, e)
                loadView.hide()
                ToastUtils.showShort(e?.message)
            }
        })
    }

    fun goAlipayPay(json: String) {
        ModuleCmnct.get().execute(5, WeakReference<Context>(this), json)
        // Reply -1 and 2 only show a toast and leave the page open, so the user can still retry or
        // cancel.
        ModuleCmnct.get().addExecute(6, object : ModuleCmnct.Execute {
            override fun execute(r: WeakReference<Context?>, d: Any?) {
                if (d != null && d is Int) {
                    if (d == -1) ToastUtils.showShort("支付失败") else if (d == 1) {
                        ToastUtils.showShort("支付成功")
                        successFinish()
                    } else if (d == 2) ToastUtils.showShort("支付结果待确认")
                }
            }
        })
    }

    /**
     * Shared by every cash success path; uses the trade number saved by sendCash.
     */
    private fun successFinish() {
        setResult(Activity.RESULT_OK, Intent().putExtra("id", mTradeNo.toString()).putExtra("remark", if (TextUtils.isEmpty(et_remark.text.toString())) mDefaultRemark else et_remark.text.toString()))
        finish()
    }

    /**
     * Unlike the Alipay path, any Int reply other than 1 is treated as a failure.
     */
    fun goWechatPay(json: String) {
        ModuleCmnct.get().execute(1, WeakReference<Context>(this), json)
        ModuleCmnct.get().addExecute(2, object : ModuleCmnct.Execute {
            override fun execute(r: WeakReference<Context?>, d: Any?) {
                if (d != null && d is Int) {
                    if (d == 1) {
                        ToastUtils.showShort("支付成功")
                        successFinish()
                    } else ToastUtils.showShort("支付失败")
                }
            }
        })
    }

    companion object {
        const val TYPE_CASH = 0
        const val TYPE_GOLD = 1
        const val REQUEST_CODE_TYPE_CASH = 1112
        const val REQUEST_CODE_TYPE_GOLD = 1113
        /**
         * The context must be an Activity, because the result comes back through
         * startActivityForResult and the cast fails for any other context.
         */
        fun start(context: Context, toUserId: String, type: Int, requestCode: Int) {
            (context as Activity).startActivityForResult(Intent(context, RedPackageActivity::class.java).putExtra("toUserId", toUserId).putExtra("type", type), requestCode)
        }
    }
}
