/*
 * Lets the user send a red envelope to another user, either as cash or as in-app coins, depending
 * on the "type" extra read in onCreate. initView relabels one shared amount field for the chosen
 * type, mirrors each edit into the sum display and sends button clicks to executeCash or sendGold.
 * The coin path validates the input and posts it in one request. The cash path validates, hands
 * the amount to ModuleCmnct code 3 and waits for a pay method on code 4, then sendCash posts the
 * order, stores mTradeNo and passes the response to goAlipayPay, goWechatPay or successFinish.
 * Both paths end with setResult carrying "id" (the trade number) and "remark", then finish.
 */
package com.norvebex.wwh.im.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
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
import com.norvebex.wwh.R
import java.lang.ref.WeakReference

/**
 * A successful send returns RESULT_OK with string extras "id" and "remark". Cancelling or leaving
 * the screen sets no result.
 */
class RedPackageActivity : BaseActivity() {
    companion object {
        const val TYPE_CASH = 0
        const val TYPE_GOLD = 1

        /**
         * The context is cast to Activity, so calling this with any other Context throws
         * ClassCastException. The result reaches the caller's onActivityResult under the given
         * requestCode, such as REQUEST_CODE_TYPE_CASH or REQUEST_CODE_TYPE_GOLD.
         */
        fun start(context: Context, toUserId: String, type: Int, requestCode: Int) {
            (context as Activity).startActivityForResult(
                Intent(
                    context,
                    RedPackageActivity::class.java
                ).putExtra("toUserId", toUserId).putExtra("type", type),
                requestCode
            )
        }

        const val REQUEST_CODE_TYPE_CASH = 1112
        const val REQUEST_CODE_TYPE_GOLD = 1113
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The status bar colour is set only once the window is attached; light mode is turned off
        // for the bar.
        BarUtils.setStatusBarColor(this, ColorUtils.getColor(R.color.zhu_color))
        BarUtils.setStatusBarLightMode(this, false)
    }

    private var mToUserId: String? = null
    /**
     * mType defaults to TYPE_CASH. A value other than 0 or 1 leaves the layout's own labels, and
     * the send button then does nothing.
     */
    private var mType = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red_package)
        mToUserId = intent.getStringExtra("toUserId")
        mType = intent.getIntExtra("type", TYPE_CASH)
        setActionTitle("发红包")
        initView()
    }

    private fun initView() {
        // The same EditText holds either a cash amount or a coin count, so every later step must
        // branch on mType.
        findViewById<EditText>(R.id.et_gold_sum)!!.requestFocus()
        when (mType) {
            TYPE_GOLD -> {
                findViewById<TextView>(R.id.tv_type_name)!!.text = "颜值币"
                findViewById<TextView>(R.id.tv_unit_name)!!.text = "个"
                findViewById<EditText>(R.id.et_gold_sum)!!.hint = "请输入金币个数"
                findViewById<TextView>(R.id.tv_send_red_package)!!.text = "塞币进红包"
                findViewById<ImageView>(R.id.iv_gold)!!.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_hint)!!.text = "如果对方24小时内没有领取红包，颜值币将退回到你的钱包"
                findViewById<TextView>(R.id.tv_sum)!!.text = "0"
                // Coins accept digits only, while cash below also accepts a decimal point.
                findViewById<EditText>(R.id.et_gold_sum)!!.inputType = InputType.TYPE_CLASS_NUMBER
            }
            TYPE_CASH -> {
                findViewById<TextView>(R.id.tv_type_name)!!.text = "金额"
                findViewById<TextView>(R.id.tv_unit_name)!!.text = "元"
                findViewById<EditText>(R.id.et_gold_sum)!!.hint = "请输入金额"
                findViewById<TextView>(R.id.tv_send_red_package)!!.text = "塞钱进红包"
                findViewById<ImageView>(R.id.iv_gold)!!.visibility = View.GONE
                findViewById<TextView>(R.id.tv_hint)!!.text = "如果对方24小时内没有领取红包，金额将退回到你的钱包"
                // The "¥" plus two tabs prefix must match the text set by the watcher below, or
                // the display changes format on the first edit.
                findViewById<TextView>(R.id.tv_sum)!!.text = "¥\t\t0"
                findViewById<EditText>(R.id.et_gold_sum)!!.inputType = (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
            }
        }

        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_send_red_package)!!.setOnClickListener {
            when (mType) {
                TYPE_CASH -> executeCash()
                TYPE_GOLD -> sendGold()
            }
        }

        findViewById<EditText>(R.id.et_gold_sum)!!.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Copies the raw text into tv_sum. For example, typing "12.5" in cash mode shows
            // "¥\t\t12.5", and clearing the field shows the zero form again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty(s.toString())) {
                    findViewById<TextView>(R.id.tv_sum)!!.text = if (mType == TYPE_CASH) ("¥\t\t" + 0) else 0.toString()
                } else {
                    findViewById<TextView>(R.id.tv_sum)!!.text = if (mType == TYPE_CASH) ("¥\t\t" + s) else s.toString()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    private fun executeCash() {
        val s = findViewById<EditText>(R.id.et_gold_sum)!!.text.toString()
        if (TextUtils.isEmpty(s)) {
            ToastUtils.showShort("请输入金额")
            return
        }
        if ((s.toDoubleOrNull() ?: 0.0) == 0.0) {
            ToastUtils.showShort("金额最低0.01")
            return
        }
        if (s.toDouble() > 200) {
            ToastUtils.showShort("金额最高200")
            return
        }
        // The amount is read again from the field here, not from s, but both hold the same text at
        // this point.
        ModuleCmnct.get().execute(
            3,
            WeakReference(this),
            findViewById<EditText>(R.id.et_gold_sum)!!.text.toString()
        )
        // The result of code 4 is the chosen pay method: 1 Alipay, 2 WeChat, 3 paid without a third party
        ModuleCmnct.get().addExecute(4, object : ModuleCmnct.Execute {
            override fun execute(context: WeakReference<Context?>?, data: Any?) {
                // Non-Int data and any Int other than 1, 2 or 3 are ignored, so no order is
                // created.
                if (data == null || data !is Int) return
                if (data == 1) {
                    sendCash("1")
                } else if (data == 2) {
                    sendCash("2")
                } else if (data == 3) {
                    sendCash("3")
                }
            }

        })
    }

    private fun sendGold() {
        val s = findViewById<EditText>(R.id.et_gold_sum)!!.text.toString()
        if (TextUtils.isEmpty(s)) {
            ToastUtils.showShort("请输入颜值币数量")
            return
        }
        // Order matters. "0" is rejected here as too small, while "05" parses to 5, passes the
        // range checks and is caught only by the leading-zero rule.
        if (s.toInt() <= 0) {
            ToastUtils.showShort("颜值币数量最少为1个")
            return
        }
        if (s.toInt() > 4000) {
            ToastUtils.showShort("颜值币数量最大为4000个")
            return
        }
        if (s.length >= 2 && s.startsWith("0")) {
            ToastUtils.showShort("颜值币数量有误")
            return
        }
        ApiRequest.obtain(this).postSendCouponGoldRenPg(
            mToUserId, findViewById<EditText>(R.id.et_gold_sum)!!.text.toString(),
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_remark)!!.text.toString())) mDefaultRemark else findViewById<EditText>(
                R.id.et_remark
            )!!.text.toString()
        ).execute(object :
            NetBack<Any?>(NetBack.Config.create().setActivity(this).setShowLoadView(true)) {
            override fun onSuccess(data: Any?, json: String?) {
                val dataObject = Json.parse(json)!!.getJSONObject("data")
                // The trade number comes from the "data" object of the raw JSON response and is
                // returned to the caller as a string.
                mTradeNo = dataObject.getLong("tradeNo")
                setResult(
                    RESULT_OK, Intent().putExtra("id", mTradeNo.toString()).putExtra(
                        "remark",
                        if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_remark)!!.text.toString())) mDefaultRemark else findViewById<EditText>(
                            R.id.et_remark
                        )!!.text.toString()
                    )
                )
                finish()
            }

            override fun onError(response: Response<String?>?, exception: Exception?) {
                // Every error in this request shows the same low-balance prompt, whatever the
                // cause. The positive button passes an empty string to ModuleCmnct code 14.
                AlertDialog.Builder(this@RedPackageActivity).setMessage("金币余额不足，是否充值？")
                    .setNegativeButton("取消", null).setPositiveButton(
                        "去充值"
                    ) { dialog, which ->
                        ModuleCmnct.get().execute(
                            14,
                            WeakReference(this@RedPackageActivity), ""
                        )
                    }
                    .show()
            }
        })
    }

    /**
     * Stays null until a send request succeeds. Both finishing paths run only after onSuccess has
     * set it.
     */
    var mTradeNo: Long? = null
    val mDefaultRemark = "小小意思，拿去浪吧"
    private fun sendCash(payMethod: String) {
        // The loading view disables the view with id tv_cancel for the duration of the request. It
        // is hidden in both onSuccess and onError, so the screen is usable again either way.
        val loadView = LoadView.obtain(this).show().setViewEnabled(false, io.rong.callkit.R.id.tv_cancel)
        ApiRequest.obtain(this).postSendCouponCashRenPg(
            mToUserId + "", "" + findViewById<EditText>(R.id.et_gold_sum)!!.text.toString(),
            payMethod,
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_remark)!!.text.toString())) mDefaultRemark else findViewById<EditText>(
                R.id.et_remark
            )!!.text.toString()
        ).execute(object : NetBack<Any?>() {
            override fun onSuccess(data: Any?, json: String?) {
                loadView.hide()
                val dataObject = Json.parse(json)!!.getJSONObject("data")
                mTradeNo = dataObject.getLongValue("tradeNo")
                // The whole response JSON, not only the trade number, goes to the payment handler.
                // Method "3" needs no further step and returns at once.
                when (payMethod) {
                    "1" -> goAlipayPay(json!!)
                    "2" -> goWechatPay(json!!)
                    "3" -> successFinish()
                }
            }

            override fun onError(response: Response<String?>?, exception: Exception?) {
                // The base error handling runs first, then the loader is hidden and the exception
                // message is shown; a null exception gives a null message.
                super.onError(response, exception)
                loadView.hide()
                ToastUtils.showShort(exception?.message)
            }
        })
    }

    fun goAlipayPay(json: String) {
        // Code 5 receives the order JSON, and the outcome arrives as an Int on code 6.
        ModuleCmnct.get().execute(5, WeakReference(this), json)
        ModuleCmnct.get().addExecute(6, object : ModuleCmnct.Execute {
            override fun execute(context: WeakReference<Context?>?, data: Any?) {
                if (data == null || data !is Int) return
                // -1 means failure and 1 means success, which returns the result. 2 only shows a
                // pending message and keeps the screen open, so the caller gets no result for it;
                // other values are ignored.
                if (data == -1) {
                    ToastUtils.showShort("支付失败")
                } else if (data == 1) {
                    ToastUtils.showShort("支付成功")
                    successFinish()
                } else if (data == 2) {
                    ToastUtils.showShort("支付结果待确认")
                }
            }
        })
    }

    private fun successFinish() {
        // Builds the same extras as the coin path, so the caller reads "id" and "remark" the same
        // way for cash and coins.
        setResult(
            RESULT_OK,
            Intent().putExtra("id", mTradeNo.toString()).putExtra(
                "remark",
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_remark)!!.text.toString())) mDefaultRemark else findViewById<EditText>(
                    R.id.et_remark
                )!!.text.toString()
            )
        )

        finish()
    }

    fun goWechatPay(json: String) {
        // Code 1 receives the order JSON, and the outcome arrives on code 2. Unlike goAlipayPay,
        // only 1 counts as success and every other Int shows the failure message.
        ModuleCmnct.get().execute(1, WeakReference(this), json)
        ModuleCmnct.get().addExecute(2, object : ModuleCmnct.Execute {
            override fun execute(context: WeakReference<Context?>?, data: Any?) {
                if (data == null || data !is Int) return
                when (data) {
                    1 -> {
                        ToastUtils.showShort("支付成功")
                        successFinish()
                    }
                    else -> ToastUtils.showShort("支付失败")
                }
            }
        })
    }
}
