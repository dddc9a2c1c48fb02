/*
 * Builds a non-cancelable payment-method picker that shows a price, lets the user pick one of
 * three rows (alipay, wechat or wallet gold), and reports the choice through
 * OnSelectPayWayListener. The constructor inflates view_pay_coin and wires every click handler to
 * one local payType value they all share. Callers attach a listener, optionally hide the wallet
 * row, then call show(). The pay button closes the dialog before calling exactly one listener
 * method.
 */
package com.norvebex.wwh.widget

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.norvebex.base.utils.OnDelayClickListener
import com.norvebex.wwh.R

class PayCoinDialog(activity: Activity, price: String) {
	private var mOnSelectPayWayListener: OnSelectPayWayListener? = null
	private var mAlertDialog: AlertDialog? = null
	private var mView: View? = null
	private var wallet: LinearLayout? = null

	init {
		mView = LayoutInflater.from(activity).inflate(R.layout.view_pay_coin, null)
		val llZfb = mView!!.findViewById<LinearLayout>(R.id.ll_pay_zfb)!!
		val llWx = mView!!.findViewById<LinearLayout>(R.id.ll_pay_wx)!!
		wallet = mView!!.findViewById<LinearLayout>(R.id.ll_pay_wallet)!!
		val moneyTv = mView!!.findViewById<TextView>(R.id.tv_pay_money)!!
		val zfbIv = mView!!.findViewById<ImageView>(R.id.iv_pay_zfb)!!
		val wxIv = mView!!.findViewById<ImageView>(R.id.iv_pay_wx)!!
		val walletIv = mView!!.findViewById<ImageView>(R.id.iv_pay_wallet)!!
		val close = mView!!.findViewById<ImageView>(R.id.pay_close)!!
		val tvPay = mView!!.findViewById<TextView>(R.id.tv_pay)!!

		moneyTv.text = price
		val builder = AlertDialog.Builder(activity)
		// Back presses and outside taps do not close it; only the close icon, the pay button or
		// dismiss() do.
		builder.setCancelable(false)
		mAlertDialog = builder.create()
		mAlertDialog?.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
		mAlertDialog?.setOnDismissListener { mAlertDialog?.dismiss() }
		// 1 = alipay, 2 = wechat, 3 = wallet gold
		var payType = 1
		// payType starts at 1, so pressing pay without tapping any row reports alipay(). Each row
		// handler sets payType and marks only its own icon as selected.
		llZfb.setOnClickListener(object : OnDelayClickListener() {
			override fun onDelayClick(v: View) {
				payType = 1
				zfbIv.setImageResource(R.drawable.open_vip_yes)
				wxIv.setImageResource(R.drawable.open_vip_no)
				walletIv.setImageResource(R.drawable.open_vip_no)
			}
		})
		llWx.setOnClickListener(object : OnDelayClickListener() {
			override fun onDelayClick(v: View) {
				payType = 2
				zfbIv.setImageResource(R.drawable.open_vip_no)
				wxIv.setImageResource(R.drawable.open_vip_yes)
				walletIv.setImageResource(R.drawable.open_vip_no)
			}
		})
		wallet?.setOnClickListener(object : OnDelayClickListener() {
			override fun onDelayClick(v: View) {
				payType = 3
				zfbIv.setImageResource(R.drawable.open_vip_no)
				wxIv.setImageResource(R.drawable.open_vip_no)
				walletIv.setImageResource(R.drawable.open_vip_yes)
			}
		})
		close.setOnClickListener { mAlertDialog?.dismiss() }
		// Dismisses first, then sends one callback by payType. With no listener set, the tap only
		// closes the dialog.
		tvPay.setOnClickListener(object : OnDelayClickListener() {
			override fun onDelayClick(v: View) {
				mAlertDialog?.dismiss()
				when (payType) {
					1 -> mOnSelectPayWayListener?.alipay()
					2 -> mOnSelectPayWayListener?.wechat()
					3 -> mOnSelectPayWayListener?.gold()
				}
			}
		})
	}

	/**
	 * The inflated view is attached only here, after the dialog is shown, so the content appears
	 * only once show() is called.
	 */
	fun show(): PayCoinDialog {
		mAlertDialog?.show()
		mAlertDialog?.setContentView(mView!!)
		return this
	}

	/**
	 * Only hides the row and leaves payType unchanged, so a wallet choice made before hiding would
	 * still report gold().
	 */
	fun wallet() {
		wallet?.visibility = View.GONE
	}

	fun dismiss() {
		mAlertDialog?.dismiss()
	}

	/**
	 * Returns this for chaining, e.g. obtain(activity, price).setOnSelectPayWayListener(l).show().
	 */
	fun setOnSelectPayWayListener(onSelectPayWayListener: OnSelectPayWayListener): PayCoinDialog {
		mOnSelectPayWayListener = onSelectPayWayListener
		return this
	}

	interface OnSelectPayWayListener {
		fun wechat()
		fun alipay()
		fun gold()
	}

	companion object {
		fun obtain(activity: Activity, price: String): PayCoinDialog = PayCoinDialog(activity, price)
	}
}
