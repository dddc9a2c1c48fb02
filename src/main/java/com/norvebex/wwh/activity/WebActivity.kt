/*
 * Hosts a WebView that loads a URL passed in by intent and exposes a JavaScript bridge named
 * "app", through which a page can share content or open a recharge flow. In that flow the bridge
 * calls initMoney, which fetches gold packages; getDialog lists them in a bottom sheet; an item
 * click opens the payment dialog; and the pay button passes the chosen package id and method to
 * WebPresenter. The presenter answers through the Listener callbacks, which show toasts, toggle a
 * loading dialog, or close the payment dialog and ask for confirmation. The dialog field is shared
 * between showPayDialog and those callbacks so either side can close it.
 */
package com.norvebex.wwh.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebViewClient
import android.widget.PopupWindow

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.norvebex.base.widget.TipDialogUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.RechargeAdapter
import com.norvebex.wwh.entity.MoneyEntity
import com.norvebex.wwh.entity.RechargeEntity
import com.norvebex.wwh.im.activity.BaseActivity
import com.norvebex.wwh.presenter.WebPresenter
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.utils.ShareUtils
import com.norvebex.wwh.widget.LinearLayoutItemDecoration

import kotlinx.android.synthetic.main.activity_web.*
import kotlinx.android.synthetic.main.view_isok.view.*
import kotlinx.android.synthetic.main.view_pay.view.*
import kotlinx.android.synthetic.main.view_recharge.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WebActivity : BaseActivity(), WebPresenter.Listener {
    private var presenter: WebPresenter? = null
    /**
     * Loading dialog owned by onProgress, which replaces it on each show; onInit also dismisses
     * it.
     */
    var mQMUITipDialog: QMUITipDialog? = null
    private var popupWindow: PopupWindow? = null
    private var adapter: RechargeAdapter? = null
    /**
     * Holds the payment dialog from the most recent showPayDialog call, so ocOmpletePay and onPay
     * can close it later.
     */
    private var dialog: AlertDialog? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        presenter = WebPresenter(this)
        presenter?.init()


        setActionTitle(intent.getStringExtra("title"))

        val url = intent.getStringExtra("url")
        // Only for this one exact URL is a plain WebViewClient installed, which keeps its
        // navigation inside the WebView; any other URL keeps the default client.
        if (url == "http://www.baidu.com") {
            web_view.webViewClient = WebViewClient()
        }
        web_view.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setSupportZoom(true)//启动缩放功能
            builtInZoomControls = true//显示缩放控件
            useWideViewPort = true
            loadWithOverviewMode = true
            setAppCacheEnabled(true)
            domStorageEnabled = true
            loadsImagesAutomatically = true
            mediaPlaybackRequiresUserGesture = false
        }
        // An empty or missing extra leaves the WebView blank, but the bridge below is still added.
        if (!TextUtils.isEmpty(url)) {
            LogUtils.d("加载链接", url)
            web_view.loadUrl(url!!)
        }
        // Share extends JsObject, so this single object gives page scripts both sharePageInfo and
        // redirectChargePage under the name "app".
        web_view.addJavascriptInterface(Share(), "app")//拓展根据jsWebView实现的交互协议
    }


    open inner class JsObject {
        @JavascriptInterface
        public fun redirectChargePage() {
            initMoney()
        }
    }

    /**
     * Fetches packages with an empty parameter map and shows the sheet only when the body exists,
     * its code is 0 and its data is non-null; any other response does nothing.
     */
    private fun initMoney() {
        val parmas = HashMap<String, Any>()
        RetrofitHelper.api.goldPackage(parmas).enqueue(object : Callback<RechargeEntity> {
            override fun onResponse(call: Call<RechargeEntity>, response: Response<RechargeEntity>) {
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

    /**
     * The sheet's root is cleared so it holds only the recharge layout, and its height is sized to
     * fit every row instead of letting the list scroll.
     */
    private fun getDialog(data: ArrayList<RechargeEntity.DataBean>) {
        val view = View.inflate(this, R.layout.view_recharge, null)
        val rvRechargeList = view.rv_recharge_list
        val tvBalance = view.tv_balance
        adapter = RechargeAdapter(data)
        // Vertical scrolling is turned off, so all packages must fit in the height set below.
        rvRechargeList.layoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rvRechargeList.addItemDecoration(LinearLayoutItemDecoration(1, 0))
        rvRechargeList.itemAnimator = DefaultItemAnimator()
        rvRechargeList.adapter = adapter
        // Must run after the adapter is assigned, since the listener is set through the adapter
        // field.
        onItemChildClick()
        val builder = QMUIBottomSheet(this)
        builder.rootView.removeAllViews()
        builder.addContentView(view)
        val mSheetRealContentContainer = builder.rootView
        // One row height per package plus one for the balance area. For example, three packages
        // give four times the x120 dimension.
        mSheetRealContentContainer.layoutParams.height = resources.getDimension(R.dimen.x120).toInt() * (data.size + 1)
        builder.show()
    }

    private fun onItemChildClick() {
        // The clicked row's price fills the payment dialog, and its goldPackageId becomes the id
        // sent to the presenter.
        adapter?.setOnItemChildClickListener { baseQuickAdapter, view, i ->
            val dataBean = baseQuickAdapter.data[i] as RechargeEntity.DataBean
            showPayDialog(dataBean.price, dataBean.goldPackageId)
        }
    }

    @SuppressLint("CheckResult")
    private fun showPayDialog(price: Double, id: Int) {
        val builder = AlertDialog.Builder(this)
        val inflate = LayoutInflater.from(this).inflate(R.layout.view_pay, null)
        //支付宝
        val zfbLayout = inflate.ll_pay_zfb
        //微信
        val wxLayout = inflate.ll_pay_wx
        //钱包
        val walletLayout = inflate.ll_pay_wallet
        //金额
        val moneyTv = inflate.tv_pay_money
        //钩钩1
        val zfbIv = inflate.iv_pay_zfb
        //钩钩1
        val wxIv = inflate.iv_pay_wx
        //钩钩1
        val walletIv = inflate.iv_pay_wallet
        //关闭
        val close = inflate.pay_close
        //支付
        val pay = inflate.tv_pay
        //获取金额
        moneyTv.text = "￥$price"
        // Starts at 1 to match the first pay option, so pressing pay without picking a method uses
        // the payZfb path.
        var payType = 1
        builder.setCancelable(false)
        dialog = builder.create()
        val window = dialog?.window
        // The dialog is shown before setContentView because AlertDialog builds its own content
        // when shown, which would replace a view set earlier.
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog?.show()
            window.setContentView(inflate)
        }

        dialog?.setOnDismissListener {
            dialog?.dismiss()
        }
        zfbLayout.setOnClickListener {
            payType = 1
            zfbIv.setImageResource(R.drawable.open_vip_yes)
            wxIv.setImageResource(R.drawable.open_vip_no)
            walletIv.setImageResource(R.drawable.open_vip_no)
        }
        wxLayout.setOnClickListener {
            payType = 2
            zfbIv.setImageResource(R.drawable.open_vip_no)
            wxIv.setImageResource(R.drawable.open_vip_yes)
            walletIv.setImageResource(R.drawable.open_vip_no)
        }
        walletLayout.setOnClickListener {
            payType = 3
            zfbIv.setImageResource(R.drawable.open_vip_no)
            wxIv.setImageResource(R.drawable.open_vip_no)
            walletIv.setImageResource(R.drawable.open_vip_yes)
        }
        close.setOnClickListener { dialog?.dismiss() }
        // Each method receives the package id along with the payType number; the dialog stays open
        // until a presenter callback closes it.
        pay.setOnClickListener {
            when (payType) {
                1 -> presenter?.payZfb(id, 1)
                2 -> presenter?.payWx(id, 2)
                3 -> presenter?.money(id, 3)
            }
        }
    }

    /**
     * Posted to the UI thread so the presenter may call it from any thread.
     */
    override fun onToast(msg: String) {
        runOnUiThread {
            ToastUtils.showShort(msg)
        }
    }

    /**
     * Any current loading dialog is dismissed first, so showing twice never leaves two on screen.
     */
    override fun onProgress(show: Boolean) {
        runOnUiThread {
            mQMUITipDialog?.dismiss()
            if (show) {
                mQMUITipDialog = TipDialogUtil.showLoading(this@WebActivity)
            } else {
                mQMUITipDialog?.dismiss()
            }
        }
    }

    /**
     * Closes whichever of the popup window or the payment dialog is still showing; popupWindow is
     * never assigned in this class, so that check only matters if it is set elsewhere.
     */
    override fun ocOmpletePay() {
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    /**
     * After closing the payment UI, it asks the user to confirm; confirming calls getWallet and
     * then closes the prompt.
     */
    override fun onPay() {
        if (popupWindow?.isShowing == true) {
            popupWindow?.dismiss()
        }
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        val dialogBuilder = AlertDialog.Builder(this)
        val dialogView = LayoutInflater.from(this).inflate(R.layout.view_isok, null)
        val isok = dialogView.ll_isok_layout
        val isno = dialogView.ll_isno_layout
        dialogBuilder.setCancelable(false)
        // This local dialog shadows the field, so ocOmpletePay cannot close it; only its own two
        // buttons dismiss it, since it is not cancelable.
        val dialog = dialogBuilder.create()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            window.setContentView(dialogView)
        }
        isok.setOnClickListener {
            presenter?.getWallet()
            dialog.dismiss()
        }
        isno.setOnClickListener { dialog.dismiss() }

    }

    /**
     * The data passed in is not used; the callback only ends the loading dialog.
     */
    override fun onInit(data: MoneyEntity.DataBean) {
        mQMUITipDialog?.dismiss()
    }


    inner class Share : JsObject() {
        @JavascriptInterface
        fun sharePageInfo(title: String, desc: String, url: String, image: String, platformType: Int) {
            // The arguments are reordered for ShareUtils.wxShare, which takes platformType and url
            // before title, desc and image.
            ShareUtils.wxShare(this@WebActivity, platformType, url, title, desc, image)
        }
    }

    companion object {
        /**
         * Builds the "title" and "url" extras that onCreate reads back.
         */
        fun open(context: Context, title: String, url: String) {
            context.startActivity(Intent(context, WebActivity::class.java)
                    .putExtra("title", title)
                    .putExtra("url", url))
        }
    }
}
