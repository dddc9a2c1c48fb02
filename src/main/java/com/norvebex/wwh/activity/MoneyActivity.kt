/*
 * Shows a cash wallet and a coin wallet as two ViewPager pages, each with a balance, a payout
 * account and a transaction list, and leaves all network work to MoneyPresenter, which answers
 * through the Listener callbacks overridden here. After the views are built, presenter.init fills
 * the balances via onInit, and onResume asks for both record lists, which come back through
 * onCashConsumeRecord and onGoldConsumeRecord. Recharging runs goldPackage, then onData's bottom
 * sheet, then showPayDialog, then one of payZfb, payWx or money, then onPay or ocOmpletePay, which
 * ask for getWallet. The `dialog` field is shared by the account and pay dialogs, so callbacks
 * close whichever was assigned last.
 */
package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.LogUtils
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheetRootLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvebex.base.BaseRA
import com.norvebex.base.utils.ImageHelper
import com.norvebex.base.widget.TipDialogUtil
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.RechargeAdapter
import com.norvebex.wwh.base.BaseActivity
import com.norvebex.wwh.entity.EConsumeRecord
import com.norvebex.wwh.entity.MoneyEntity
import com.norvebex.wwh.entity.RechargeEntity
import com.norvebex.wwh.presenter.MoneyPresenter
import com.norvebex.wwh.utils.StatusBarLightModeColor
import com.norvebex.wwh.widget.LinearLayoutItemDecoration
import com.norvebex.wwh.widget.MyViewPagerAdapter

import kotlinx.android.synthetic.main.activity_money.*
import kotlinx.android.synthetic.main.money_layou1.*
import kotlinx.android.synthetic.main.money_layou2.*

class MoneyActivity : BaseActivity(), MoneyPresenter.Listener {
    // Page to open on, read from the "type" extra; only 1 changes startup, by jumping to the coin
    // page and loading packages.
    private var mType:Int=0
    // Account and name cached from onInit or onUpdate; non-empty values prefill showZfbDialog's
    // fields.
    private var zfbNumber=""
    private var zfbName=""
    // Coin count from onInit, shown as the balance line in the recharge sheet.
    private var coin=0
    private var balance=0.0
    // Loading tip created only in recharge mode (mType 1); onInit dismisses it.
    private var mQMUITipDialog: QMUITipDialog?=null
    // These six labels are looked up inside the inflated pages in init and stay null until init
    // has run, hence the safe calls.
    private var layout1Zfb: TextView?=null
    private var layout2Zfb: TextView?=null
    private var layout1ApplyMoney: TextView?=null
    private var layout2ApplyMoney: TextView?=null
    private var layout2Money: TextView?=null
    private var layout1Money: TextView?=null
    // Holds the account dialog or the pay dialog, whichever was created most recently; onUpdate,
    // onPay and ocOmpletePay dismiss it.
    private var dialog: AlertDialog?=null
    private var popupWindow: PopupWindow?=null
    private var presenter: MoneyPresenter?=null
    // Set in onData for each new recharge sheet; onItemChildClick attaches its row listener.
    private var adapter: RechargeAdapter?=null
    // Record adapters: 1 feeds the cash page, 2 the coin page.
    private var mBaseRA1: BaseRA?=null
    private var mBaseRA2: BaseRA?=null
    private var mSwipeRefreshLayout1:SmartRefreshLayout?=null
    private var mSwipeRefreshLayout2:SmartRefreshLayout?=null

    companion object {
        /**
         * mType 0 opens on the cash page, 1 on the coin page with the package list requested.
         */
        fun open(context: Context,mType:Int=0) {
            context.startActivity(
                Intent(
                    context,
                    MoneyActivity::class.java
                ).putExtra("type",mType)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_money)
        super.onCreate(savedInstanceState)
        window.statusBarColor= Color.WHITE
        StatusBarLightModeColor.setStatusBarLightMode(this,true,Color.BLACK)
        // Missing extra falls back to 0, the plain cash view.
        mType=intent.getIntExtra("type",0)
        init()
        // Created after init so its callbacks find the page labels and adapters already built.
        presenter= MoneyPresenter(this)
        presenter?.init()
        //如果是为了去充值
        if (mType==1){
            // Setting the page here fires onPageSelected, which restyles the tab titles.
            vp_money_pager.currentItem=1
            presenter?.goldPackage()
            // Shown after the request starts; onInit is what dismisses it.
            mQMUITipDialog=TipDialogUtil.showLoading(this)
        }
    }

    fun init(){
        // Insertion order fixes page indices: 0 is cash and 1 is coins, which widgetClick and
        // onPageSelected rely on.
        val mList = ArrayList<View>()
        val mView1 = LayoutInflater.from(this).inflate(R.layout.money_layou1, null)//现金钱包
        layout1Money=mView1?.findViewById(R.id.layout1_money)
        layout1ApplyMoney=mView1?.findViewById(R.id.layout1_apply_money)
        layout1Zfb=mView1?.findViewById(R.id.layout1_zfb)
        // Clicks go to the activity, and widgetClick matches them by view id.
        mView1.findViewById<LinearLayout>(R.id.ll_layout1_zfb)!!.setOnClickListener(this)
        mView1.findViewById<TextView>(R.id.money_propose_1)!!.setOnClickListener(this)
        mList.add(mView1)
        val mView3 = LayoutInflater.from(this).inflate(R.layout.money_layou2, null)//颜值币钱包
        layout2Money=mView3?.findViewById(R.id.layout2_money)
        layout2ApplyMoney=mView3?.findViewById(R.id.layout2_apply_money)
        layout2Zfb=mView3?.findViewById(R.id.layout2_zfb)
        mView3.findViewById<LinearLayout>(R.id.ll_layout2_zfb)!!.setOnClickListener(this)
        mView3.findViewById<TextView>(R.id.tv_money_recharge)!!.setOnClickListener(this)
        mView3.findViewById<TextView>(R.id.tv_money_out)!!.setOnClickListener(this)
        mList.add(mView3)

        val mAdapter = MyViewPagerAdapter(mList)
        vp_money_pager.adapter=mAdapter
        vp_money_pager.currentItem=0
        vp_money_pager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(position: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Page 0 makes tv_money1 bold in zhu_color and tv_money2 plain in app_san; any other
            // page swaps them.
            override fun onPageSelected(position: Int) {
                vp_money_pager.currentItem=position
                if (position==0){
                    setColor(tv_money1, R.color.zhu_color)
                    setColor(tv_money2, R.color.app_san)
                    tv_money1.paint.isFakeBoldText=true
                    tv_money2.paint.isFakeBoldText=false
                }else{
                    setColor(tv_money1, R.color.app_san)
                    setColor(tv_money2, R.color.zhu_color)
                    tv_money1.paint.isFakeBoldText=false
                    tv_money2.paint.isFakeBoldText=true
                }
            }

        })
        mSwipeRefreshLayout1=mView1.findViewById(R.id.swipe_refresh_layout_1)
        mSwipeRefreshLayout2=mView3.findViewById(R.id.swipe_refresh_layout_2)
        val mRecyclerView1 = mView1.findViewById<RecyclerView>(R.id.money_rv_1)!!
        val mRecyclerView2 = mView3.findViewById<RecyclerView>(R.id.money_rv_2)!!
        // A span count of 1 lays the records out as a single column.
        mRecyclerView1.layoutManager = GridLayoutManager(this, 1)
        mRecyclerView2.layoutManager = GridLayoutManager(this, 1)
        // Adapters start empty; view type 1 must match Item.getItemType so rows inflate
        // item_consume_record.
        mBaseRA1 = BaseRA(null)
        mBaseRA2 = BaseRA(null)
        mBaseRA1?.addItemViewType(1,R.layout.item_consume_record)
        mBaseRA2?.addItemViewType(1,R.layout.item_consume_record)
        mRecyclerView1.adapter = mBaseRA1
        mRecyclerView2.adapter = mBaseRA2
        mBaseRA1?.setOnLoadMoreListener({

        }, mRecyclerView1)
        mBaseRA2?.setOnLoadMoreListener({

        }, mRecyclerView2)
        // Pulling to refresh reloads only that page's records: "0" for cash, "1" for coins.
        mSwipeRefreshLayout1?.setOnRefreshListener {
            presenter?.getConsumeRecord("0")
        }

        mSwipeRefreshLayout2?.setOnRefreshListener {
            presenter?.getConsumeRecord("1")
        }



    }

    override fun onResume() {
        super.onResume()
        // Reloading both lists on every resume keeps records current after returning from payment
        // or a user page.
        presenter?.getConsumeRecord("0")
        presenter?.getConsumeRecord("1")
    }



    override fun onDestroy() {
        super.onDestroy()
        presenter?.destroy()
    }

    override fun widgetClick(v: View) {
        when(v.id){
            R.id.tv_money1 -> vp_money_pager.currentItem=0
            R.id.tv_money2 -> vp_money_pager.currentItem=1
            // Both pages open the same account dialog and share the cached account.
            R.id.ll_layout1_zfb -> showZfbDialog()
            R.id.ll_layout2_zfb -> showZfbDialog()
            R.id.iv_money_finish -> finish()
            // The package list comes back in onData, which builds the recharge sheet.
            R.id.tv_money_recharge -> presenter?.goldPackage()
            // Asks before withdrawing the whole cash balance; onWithdrawType(0) then zeroes the
            // cash labels.
            R.id.money_propose_1 -> {
                //申请提现
                val dialog = AlertDialog.Builder(this)
                dialog
                    .setMessage("确定将所有现金申请提现吗？")
                    .setNegativeButton("取消",null)
                    .setPositiveButton("确定",{ di, which ->
                        presenter?.withdraw(0)
                    })
                    .show()
            }
            // Same confirmation for the coin balance, using withdraw(1).
            R.id.tv_money_out -> {
                //申请提现
                val dialog = AlertDialog.Builder(this)
                dialog
                    .setMessage("确定将所有颜值币申请提现吗？")
                    .setNegativeButton("取消",null)
                    .setPositiveButton("确定",{ di, which ->
                        presenter?.withdraw(1)
                    })
                    .show()
            }
        }
    }

    // Wires the tabs and back button from the activity layout; page views are wired in init.
    override fun setListener() {
        tv_money1.setOnClickListener(this)
        tv_money2.setOnClickListener(this)
        iv_money_finish.setOnClickListener(this)
    }

    // Refreshes both pages from the wallet data; payAccount and realname must be non-null or the
    // !! throws, and an empty account leaves the account labels unchanged.
    override fun onInit(data: MoneyEntity.DataBean) {
        mQMUITipDialog?.dismiss()
        coin=data.gold
        balance= data.money
        zfbNumber=data.payAccount!!
        zfbName=data.realname!!
        layout1Money?.text="${data.money}元"
        layout1ApplyMoney?.text="${data.money}元"
        layout2Money?.text="${data.gold}个"
        layout2ApplyMoney?.text="${data.gold}个"
        //支付宝信息
        if (!TextUtils.isEmpty(data.payAccount)){
            layout1Zfb?.text="$zfbNumber($zfbName)"
            layout2Zfb?.text="$zfbNumber($zfbName)"
        }
    }

    // Called once the account is saved: closes the dialog in `dialog`, hides the keyboard and
    // updates both pages' labels.
    override fun onUpdate(pay_account: String, realname: String) {
        dialog?.dismiss()
        hideInput()
        zfbNumber=pay_account
        zfbName=realname
        layout1Zfb?.text="$pay_account($realname)"
        layout2Zfb?.text="$pay_account($realname)"
    }

    override fun onToast(msg: String) {
        showToast(msg)
    }

    // Toggles the activity-level loading view.
    override fun onProgress(b: Boolean) {
        loading.visibility=if (b) View.VISIBLE else View.GONE
    }

    // Row child clicks pass that package's price and id to showPayDialog; call only after
    // `adapter` is assigned, as onData does.
    private fun onItemChildClick(){
        adapter?.setOnItemChildClickListener { baseQuickAdapter, _, position->
            val data = baseQuickAdapter.data[position] as RechargeEntity.DataBean
            showPayDialog(data.price,data.goldPackageId)
        }
    }

    /**
     * 显示支付宝设置弹窗
     */
    private fun showZfbDialog(){
        // Fields come from `layout`, which replaces the window content after show(), so the fields
        // read on OK are the ones prefilled here.
        val builder = AlertDialog.Builder(this)
        val layout = LayoutInflater.from(this).inflate(R.layout.view_zfb,null)
        val mLayoutZfbClose = layout.findViewById<ImageView>(R.id.iv_money_zfb_close)!!
        val mLayoutZfbOK = layout.findViewById<TextView>(R.id.tv_money_zfb_ok)!!
        val mZfbNumber = layout.findViewById<EditText>(R.id.et_money_zfb_number)!!
        val mZfbName = layout.findViewById<EditText>(R.id.et_money_zfb_name)!!
        // Prefills only non-empty cached values, so a fresh account shows the layout's hints.
        if (!TextUtils.isEmpty(zfbNumber)){
            mZfbNumber.setText(zfbNumber)
        }
        if (!TextUtils.isEmpty(zfbName)){
            mZfbName.setText(zfbName)
        }
        dialog=builder.create()
        dialog?.setView(LayoutInflater.from(this).inflate(R.layout.view_zfb,null))
        dialog?.show()

        dialog?.window?.let {
            it.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            it.setContentView(layout)
        }
        // Hides the keyboard however the dialog closes, by the close icon or after onUpdate.
        dialog?.setOnDismissListener {
            hideInput()
            dialog?.dismiss()
        }
        mLayoutZfbClose.setOnClickListener{
            dialog?.dismiss()
        }
        // Sends trimmed values without closing; the dialog stays open until onUpdate dismisses it.
        mLayoutZfbOK.setOnClickListener{
            presenter?.payAccount(
                mZfbNumber.text.toString().trim(),
                mZfbName.text.toString().trim()
            )
        }
    }

    /**
     * 设置充值数据
     */
    override fun onData(mList:ArrayList<RechargeEntity.DataBean>){
        // Builds a new sheet on every call; the balance line shows the coin value from the latest
        // onInit.
        val view = View.inflate(this, R.layout.view_recharge, null)
        val mRecyclerView = view.findViewById<RecyclerView>(R.id.rv_recharge_list)!!
        view.findViewById<TextView>(R.id.tv_balance)!!.text="颜值币余额：${coin}个"
        adapter= RechargeAdapter(mList)
        // Vertical scrolling is turned off, so every row has to fit in the sheet height set below.
        mRecyclerView.layoutManager = object : LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        mRecyclerView.addItemDecoration(LinearLayoutItemDecoration(LinearLayoutManager.VERTICAL,0))
        mRecyclerView.itemAnimator = DefaultItemAnimator()
        mRecyclerView.adapter= adapter
        onItemChildClick()
        QMUIBottomSheet(this).apply {
            // Clears the sheet's default children so view is its only content.
            this.rootView.removeAllViews()
            this.addContentView(view)
            (this.rootView as QMUIBottomSheetRootLayout).layoutParams.height= resources.getDimension(R.dimen.x120).toInt() * (mList.size+1)
            this.show()
        }
    }

    /**
     * 显示支付弹窗
     */
    private fun showPayDialog(price:Double,goldPackageId:Int){
        // Shows price and pay options; the choice is kept in mPayType and used only when the pay
        // button is tapped.
        val builder = AlertDialog.Builder(this)
        val layout = LayoutInflater.from(this).inflate(R.layout.view_pay,null)
        val mPayZfb = layout.findViewById<LinearLayout>(R.id.ll_pay_zfb)!!
        val mPayWx = layout.findViewById<LinearLayout>(R.id.ll_pay_wx)!!
        val mPayWallet = layout.findViewById<LinearLayout>(R.id.ll_pay_wallet)!!
        val mPayMoney = layout.findViewById<TextView>(R.id.tv_pay_money)!!
        val mZfbSelect = layout.findViewById<ImageView>(R.id.iv_pay_zfb)!!
        val mWxSelect = layout.findViewById<ImageView>(R.id.iv_pay_wx)!!
        val mWalletSelect = layout.findViewById<ImageView>(R.id.iv_pay_wallet)!!
        val mPayClose = layout.findViewById<ImageView>(R.id.pay_close)!!
        val mPay = layout.findViewById<TextView>(R.id.tv_pay)!!
        mPayMoney.text="￥$price"
        // 1 is the zfb row, 2 the wx row, 3 the wallet row; the same number goes as the
        // presenter's second argument.
        var mPayType=1
        // Not cancelable, so only the close icon or a presenter callback closes it.
        builder.setCancelable(false)
        dialog=builder.create()
        dialog?.window?.let {
            it.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            // show() runs before setContentView so the window's content is replaced after it is
            // created.
            dialog?.show()
            it.setContentView(layout)
        }
        dialog?.setOnDismissListener {
            dialog?.dismiss()
        }
        // Each row sets its type and moves the open_vip_yes icon to itself, open_vip_no to the
        // other two.
        mPayZfb.setOnClickListener{
            mPayType=1
            mZfbSelect.setImageResource(R.drawable.open_vip_yes)
            mWxSelect.setImageResource(R.drawable.open_vip_no)
            mWalletSelect.setImageResource(R.drawable.open_vip_no)
        }
        mPayWx.setOnClickListener{
            mPayType=2
            mZfbSelect.setImageResource(R.drawable.open_vip_no)
            mWxSelect.setImageResource(R.drawable.open_vip_yes)
            mWalletSelect.setImageResource(R.drawable.open_vip_no)
        }
        mPayWallet.setOnClickListener{
            mPayType=3
            mZfbSelect.setImageResource(R.drawable.open_vip_no)
            mWxSelect.setImageResource(R.drawable.open_vip_no)
            mWalletSelect.setImageResource(R.drawable.open_vip_yes)
        }
        mPayClose.setOnClickListener{
            dialog?.dismiss()
        }
        // Each tap sends a new request for the selected method; the dialog stays until onPay or
        // ocOmpletePay closes it.
        mPay.setOnClickListener {
            when(mPayType){
                1 -> {
                    //支付宝支付
                    presenter?.payZfb(goldPackageId, 1)
                }
                2 -> {
                    //微信支付
                    presenter?.payWx(goldPackageId, 2)
                }
                3 -> {
                    presenter?.money(goldPackageId,3)
                }
            }
        }

    }

    /**
     * 操作完成
     */
    override fun ocOmpletePay() {
        // Closes the pay dialog and asks for the wallet again so balances reflect the purchase.
        if (popupWindow?.isShowing==true) popupWindow?.dismiss()
        if (dialog?.isShowing==true) dialog?.dismiss()
        presenter?.getWallet()
    }

    /**
     * 等待支付
     */
    override fun onPay() {
        // After closing the pay dialog, asks whether payment finished; this dialog is local, so
        // the shared field still points at the closed one.
        if (popupWindow?.isShowing==true) popupWindow?.dismiss()
        if (dialog?.isShowing==true) dialog?.dismiss()
        val builder = AlertDialog.Builder(this)
        val layout = LayoutInflater.from(this).inflate(R.layout.view_isok,null)
        val mPayClose = layout.findViewById<TextView>(R.id.ll_isok_layout)!!
        val mPay = layout.findViewById<TextView>(R.id.ll_isno_layout)!!
        builder.setCancelable(false)
        val dialog=builder.create()
        dialog.window?.let {
            it.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            it.setContentView(layout)
        }
        // The ll_isok_layout button asks for the wallet before closing; ll_isno_layout only
        // closes.
        mPayClose.setOnClickListener{
            presenter?.getWallet()
            dialog.dismiss()
        }
        mPay.setOnClickListener{
            dialog.dismiss()
        }
    }

    // peekDecorView can return null before the window has a decor view, and the !! then throws, so
    // call only once the UI is shown.
    private fun hideInput() {
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        var v = window.peekDecorView()
        inputMethodManager.hideSoftInputFromWindow(v!!.windowToken, 0)
    }

    // Both refresh spinners stop whichever list answered; the cash list is replaced whole and
    // marked fully loaded, as there is no paging.
    override fun onCashConsumeRecord(eConsumeRecord: EConsumeRecord) {
        swipe_refresh_layout_1.finishRefresh()
        swipe_refresh_layout_2.finishRefresh()
        val list = BaseRA.createEmptyDataList()
        // Each record becomes an Item row of view type 1.
        for (listBean in eConsumeRecord.data.list) {
            list.add(BaseRA.ItemBuilder.build(Item(listBean)))
        }
        mBaseRA1?.setNewData(list)
        mBaseRA1?.loadMoreEnd()
    }

    override fun onCashConsumeRecordErr(exception: Exception) {

    }

    // Same as the cash handler but fills the coin page's adapter.
    override fun onGoldConsumeRecord(eConsumeRecord: EConsumeRecord) {
        swipe_refresh_layout_1.finishRefresh()
        swipe_refresh_layout_2.finishRefresh()
        val list = BaseRA.createEmptyDataList()
        for (listBean in eConsumeRecord.data.list) {
            list.add(BaseRA.ItemBuilder.build(Item(listBean)))
        }
        mBaseRA2?.setNewData(list)
        mBaseRA2?.loadMoreEnd()
    }

    override fun onGoldConsumeRecordErr(exception: Exception) {

    }

    // 0 zeroes the cash labels; any other value zeroes the coin labels, matching the withdraw
    // argument.
    override fun onWithdrawType(withdraw_type: Int) {
        if (withdraw_type==0){
            layout1Money?.text="0元"
            layout1ApplyMoney?.text="0元"
        }else{
            layout2Money?.text="0个"
            layout2ApplyMoney?.text="0个"
        }
    }

    // Binds one record row; type 1 and its layout must match addItemViewType in init.
    private class Item(data: EConsumeRecord.DataBean.ListBean) :
        BaseRA.RdItemProvider<EConsumeRecord.DataBean.ListBean>(data) {
        override fun getLayoutId(): Int = R.layout.item_consume_record

        override fun getItemType(): Int = 1

        override fun bindViewData(viewHolder: BaseRA.ViewHold, data: EConsumeRecord.DataBean.ListBean) {
            val itemView = viewHolder.itemView
            val mLogoContent=itemView.findViewById<ImageView>(R.id.iv_logo)!!
            val mTitleContent=itemView.findViewById<TextView>(R.id.tv_title)!!
            val mTimeContent=itemView.findViewById<TextView>(R.id.tv_time)!!
            val mSumContent=itemView.findViewById<TextView>(R.id.tv_sum)!!
            ImageHelper.loadRCImage(itemView.context,data.targetAvatar)?.into(mLogoContent)
            // With both tags present, the tags are stripped and the text between them is colored;
            // "ab<color>cd</color>ef" becomes "abcdef", start 2, end 11 − 7 = 4, so "cd" is
            // zhu_color. 7 is the length of "<color>", whose removal shifts the closing tag left.
            if (data.remark.contains("<color>") && data.remark.contains("</color>")){
                val replace = data.remark.replace("<color>", "").replace("</color>", "")
                val stringBuilder = SpannableString(replace)
                val colorSpan = ForegroundColorSpan(ColorUtils.getColor(R.color.zhu_color))
                stringBuilder.setSpan(
                    colorSpan,
                    data.remark.indexOf("<color>"),
                    data.remark.indexOf("</color>")-7,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                mTitleContent.text=stringBuilder
            }else{
                mTitleContent.text=data.remark
            }
            mTimeContent.text=data.createAt
            LogUtils.d(data.money,data.gold)
            // Money takes precedence; coins show only when money is 0.0, and with both zero no new
            // amount is set.
            if (data.money!=0.0){
                if (data.transType==0){
                    mSumContent.text="-${data.money}元"
                }else{
                    mSumContent.text="+${data.money}元"
                }
            }else if (data.gold!=0){
                if (data.transType==0){
                    mSumContent.text="-${data.gold}个"
                }else{
                    mSumContent.text="+${data.gold}个"
                }
            }
            // transType 0 means a minus sign and zhu_color; any other value gets a plus and
            // _4DDD0E.
            if (data.transType==0){
                mSumContent.setTextColor(ColorUtils.getColor(R.color.zhu_color))
            }else{
                mSumContent.setTextColor(ColorUtils.getColor(R.color._4DDD0E))
            }

            itemView.setOnClickListener{
                // Tapping a row opens the profile of the record's target user.
                UserDetailsActivity.open(itemView.context,data.targetUserId)
            }

        }
    }
}
