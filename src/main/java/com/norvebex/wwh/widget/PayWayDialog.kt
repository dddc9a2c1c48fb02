/*
 * Builds the same non-cancelable three-way payment picker as PayCoinDialog, but inflates the
 * view_pay layout. The constructor puts the price string into tv_pay_money. Every click handler
 * reads and writes one captured payType value. Tapping a row stores its code and sets the selected
 * icon. Tapping pay closes the dialog and calls alipay(), wechat() or gold() on the listener set
 * through setOnSelectPayWayListener. show() must be called for the layout to appear.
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

class PayWayDialog(activity: Activity, price: String) {
	private var mOnSelectPayWayListener: OnSelectPayWayListener? = null
	private var mAlertDialog: AlertDialog? = null
	private var mView: View? = null
	private var wallet: LinearLayout? = null

	init {
		mView = LayoutInflater.from(activity).inflate(R.layout.view_pay, null)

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
		// With cancelable off, only the close icon, the pay button or dismiss() can close the
		// dialog.
		builder.setCancelable(false)
		mAlertDialog = builder.create()
		mAlertDialog?.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
		mAlertDialog?.setOnDismissListener {
			mAlertDialog?.dismiss()
		}

		// 1 = alipay, 2 = wechat, 3 = wallet gold
		var payType = 1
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
		close.setOnClickListener {
			mAlertDialog?.dismiss()
		}
		// Dismisses before dispatching. Codes 1, 2 and 3 map to alipay(), wechat() and gold(), and
		// with no listener nothing else happens.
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
	 * setContentView runs after show(), so the custom layout is put into the dialog window only at
	 * this point.
	 */
	fun show(): PayWayDialog {
		mAlertDialog?.show()
		mAlertDialog?.setContentView(mView!!)
		return this
	}

	/**
	 * Hides the wallet row without resetting payType. Call it before show() so gold cannot be
	 * picked.
	 */
	fun wallet() {
		wallet?.visibility = View.GONE
	}

	fun dismiss() {
		mAlertDialog?.dismiss()
	}

	/**
	 * Replaces any earlier listener and returns this so it can be chained with show().
	 */
	fun setOnSelectPayWayListener(onSelectPayWayListener: OnSelectPayWayListener): PayWayDialog {
		mOnSelectPayWayListener = onSelectPayWayListener
		return this
	}

	interface OnSelectPayWayListener {
		fun wechat()
		fun alipay()
		fun gold()
	}

	companion object {
		fun obtain(activity: Activity, price: String): PayWayDialog {
			return PayWayDialog(activity, price)
		}
	}
}
