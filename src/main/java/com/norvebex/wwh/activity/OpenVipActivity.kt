/*
 * Shows a VIP purchase screen. On create it asks OpenVipPresenter for the user's VIP info and
 * package list, and the presenter answers through the Listener callbacks onData, onProgress and
 * onToast. onData fills the profile header, picks a default package and builds or refreshes the
 * package grid. Taps on grid items change the selected price and vipPackageId. The pay button
 * opens a dialog offering three payment methods, and confirming passes the selected package id to
 * the matching presenter call.
 */
package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.VipPackageAdapter
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.entity.VipPackageEntity
import com.norvebex.wwh.presenter.OpenVipPresenter
import com.norvebex.wwh.widget.GridSpacingItemDecoration

import kotlinx.android.synthetic.main.activity_open_vip.*

class OpenVipActivity : BaseActivity(), OpenVipPresenter.Listener {
    private var adapter: VipPackageAdapter? = null
    private var presenter: OpenVipPresenter? = null
    // price and vipPackageId hold the current package selection that the pay dialog uses. They
    // stay 0.0 and 0 until onData delivers a non-empty package list.
    private var price = 0.0
    private var vipPackageId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // On API 21 and later the layout extends under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        }
        // The layout is inflated before super.onCreate, so the synthetic view references already
        // resolve if the base class touches them during its own onCreate.
        setContentView(R.layout.activity_open_vip)
        super.onCreate(savedInstanceState)
        // This manager is only temporary: the first onData call replaces it with a non-scrolling
        // grid.
        val gridLayoutManager = GridLayoutManager(this, 2)
        rv_open_vip_list.layoutManager = gridLayoutManager
        presenter = OpenVipPresenter(this)
        // The results arrive asynchronously through onData, onProgress and onToast.
        presenter?.getVipPackage()
    }

    override fun onResume() {
        super.onResume()
        if (presenter != null) {
            // This runs on every resume, including the first one right after onCreate.
            presenter?.init()
        }
    }

    companion object {
        /**
         * 启动方法
         *
         * @param context
         */
        fun open(context: Context) {
            val i = Intent(context, OpenVipActivity::class.java)
            context.startActivity(i)
        }
    }

    override fun setListener() {
        iv_open_vip_finish.setOnClickListener(mOnDelayClickListener)
        tv_open_vip_pay.setOnClickListener(mOnDelayClickListener)
    }

    // Handles the two ids registered in setListener.
    override fun widgetClick(v: View) {
        when (v.id) {
            R.id.iv_open_vip_finish -> finish()
            // If no package has loaded yet, the dialog shows a price of 0.0 and sends package id
            // 0.
            R.id.tv_open_vip_pay -> showPayDialog(price, vipPackageId)
        }
    }

    override fun onToast(content: String) {
        showToast(content)
    }

    override fun onProgress(b: Boolean) {
        loading.visibility = if (b) View.VISIBLE else View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        if (presenter != null) {
            presenter?.destroy()
        }
    }

    override fun onData(data: VipPackageEntity.DataBean) {
        Glide.with(this).load(data.avatar).into(vip_head)
        tv_vip_name.text = data.nickname
        // vip 0 shows "not opened", 1 shows the expiry time, and 2 shows "expired". Any other
        // value leaves the previous text unchanged.
        if (data.vip == 0) {
            tv_vip_time.text = "未开通"
        } else if (data.vip == 1) {
            tv_vip_time.text = data.vipExpireTime
        } else if (data.vip == 2) {
            tv_vip_time.text = "已过期"
        }
        val vipPackage = data.vipPackage
        if (vipPackage != null) {
            // The first package is the default selection until the user taps one. An empty list
            // leaves the previous selection in place.
            if (vipPackage.isNotEmpty()) {
                vipPackageId = vipPackage[0].vipPackageId
                price = vipPackage[0].price
            }
            // The first data set builds the grid with vertical scrolling turned off, two columns
            // and x30 spacing. Later calls only swap the data, so the spacing decoration is added
            // just once.
            if (adapter == null) {
                adapter = VipPackageAdapter(vipPackage)
                val gridLayoutManager: GridLayoutManager = object : GridLayoutManager(this, 2) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
                rv_open_vip_list.layoutManager = gridLayoutManager
                rv_open_vip_list.addItemDecoration(GridSpacingItemDecoration(2, resources.getDimensionPixelSize(R.dimen.x30), false))
                rv_open_vip_list.itemAnimator = DefaultItemAnimator()
                rv_open_vip_list.adapter = adapter
            } else {
                adapter!!.setNewData(vipPackage)
            }
            // The click listener is assigned again on every onData call.
            onItemChildClick()
        }
    }

    private fun onItemChildClick() {
        adapter?.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { baseQuickAdapter, view, pos ->
            val bean = baseQuickAdapter.data[pos] as VipPackageEntity.DataBean.VipPackageBean
            price = bean.price
            vipPackageId = bean.vipPackageId
            // The adapter is given the tapped position, and then all items are redrawn so the
            // selected state moves to the new item.
            adapter?.onItemPosition(pos)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * 充值方式选择弹框
     *
     * @param price
     */
    private fun showPayDialog(price: Double, vipPackageId: Int) {
        val alert = AlertDialog.Builder(this)
        val v = LayoutInflater.from(this).inflate(R.layout.view_pay, null)
        val wxPay = v.findViewById<LinearLayout>(R.id.ll_pay_wx)!!
        val zfbPay = v.findViewById<LinearLayout>(R.id.ll_pay_zfb)!!
        val llMoney = v.findViewById<LinearLayout>(R.id.ll_pay_wallet)!!

        /**
         * 充值ui初始化
         */
        val tvPayMoney = v.findViewById<TextView>(R.id.tv_pay_money)!!
        val wxImg = v.findViewById<ImageView>(R.id.iv_pay_wx)!!
        val zfbImg = v.findViewById<ImageView>(R.id.iv_pay_zfb)!!
        val moneyImg = v.findViewById<ImageView>(R.id.iv_pay_wallet)!!
        val closeImg = v.findViewById<ImageView>(R.id.pay_close)!!
        val tvPay = v.findViewById<TextView>(R.id.tv_pay)!!
        tvPayMoney.text = "￥$price"
        // 1 is Alipay, 2 is WeChat and 3 is the wallet, as the inline comments on the click
        // handlers mark. Alipay is the default until another row is tapped.
        var payType = 1
        alert.setCancelable(false)
        val dialog = alert.create()
        val window = dialog.window
        // The dialog is shown only when it has a window. The custom view is set on that window
        // after show, which replaces the dialog's default content.
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            window.setContentView(v)
        }

        dialog.setOnDismissListener { dialog.dismiss() }
        zfbPay.setOnClickListener {
            payType = 1
            zfbImg.setImageResource(R.drawable.open_vip_yes) //选中支付宝
            wxImg.setImageResource(R.drawable.open_vip_no)
            moneyImg.setImageResource(R.drawable.open_vip_no)
        }
        wxPay.setOnClickListener {
            payType = 2
            wxImg.setImageResource(R.drawable.open_vip_yes) //选中微信
            zfbImg.setImageResource(R.drawable.open_vip_no)
            moneyImg.setImageResource(R.drawable.open_vip_no)
        }
        llMoney.setOnClickListener {
            payType = 3
            moneyImg.setImageResource(R.drawable.open_vip_yes) //选中钱包
            zfbImg.setImageResource(R.drawable.open_vip_no)
            wxImg.setImageResource(R.drawable.open_vip_no)
        }
        closeImg.setOnClickListener { dialog.dismiss() }
        // The dialog closes first, then the chosen method's presenter call receives the package id
        // captured when the dialog opened.
        tvPay.setOnClickListener {
            dialog.dismiss()
            when (payType) {
                1 -> if (presenter != null) {
                    presenter?.zfbPay(vipPackageId)
                }
                2 -> if (presenter != null) {
                    presenter?.wxPay(vipPackageId)
                }
                3 -> if (presenter != null) {
                    presenter?.money(vipPackageId)
                }
            }
        }
    }
}
