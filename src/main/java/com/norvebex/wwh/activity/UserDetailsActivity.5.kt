package com.norvebex.wwh.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.norvebex.base.activity.BaseActivity
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.view.LoadView
import com.norvebex.wwh.R
import com.norvebex.wwh.adapter.RechargeAdapter
import com.norvebex.wwh.entity.RechargeEntity
import com.norvebex.wwh.entity.UserDetailsEntity
import com.norvebex.wwh.presenter.UserDetailsPresenter
import com.norvebex.wwh.request.RetrofitHelper
import com.norvebex.wwh.widget.LinearLayoutItemDecoration
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

class UserDetailsActivity : BaseActivity(), UserDetailsPresenter.Listener {

    private var presenter: UserDetailsPresenter? = UserDetailsPresenter(this, this)
    private var userDetailsData: UserDetailsEntity.DataBean? = null
    private var adapter: RechargeAdapter? = null
    private var coin: Int = 0

    companion object {
        fun open(context: Context, userId: Any) {
            val intent = Intent()
            // Any id type is turned into a String here, so the receiving side always reads a
            // String extra.
            intent.putExtra("userId", userId.toString())
            intent.setClass(context, UserDetailsActivity::class.java)
            context.startActivity(intent)
        }
    }

    private fun showVipUnlockChatExceedDialog() {
        val view = layoutInflater.inflate(R.layout.view_vip_unlock_chat_exceeddialog, null)
        //获取dialog的window对象
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
        //并没有把布局显示出来所以要设置内容
        alertDialog.show()
        alertDialog.setContentView(view)
        val iv_close = view.findViewById(R.id.iv_close) as ImageView
        val tv_pay = view.findViewById(R.id.tv_pay) as TextView
        val tv_txt = view.findViewById(R.id.tv_txt) as TextView
        tv_txt.text = "你今天的解锁次数已达上限，支付100颜值币解锁心爱的ta"

        iv_close.setOnClickListener { alertDialog.dismiss() }
        // Paying past the daily limit uses the same request as the normal chat unlock.
        tv_pay.setOnClickListener { payUnlockChat(); alertDialog.dismiss()}


    }

    private fun showVipUnlockContactDialog(type:Int) {
        val view = layoutInflater.inflate(R.layout.view_vip_unlock_chat, null)
        //获取dialog的window对象
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
        //并没有把布局显示出来所以要设置内容
        alertDialog.show()
        alertDialog.setContentView(view)
        val iv_close = view.findViewById(R.id.iv_close) as ImageView
        val tv_pay = view.findViewById(R.id.tv_pay) as TextView
        val tv_num = view.findViewById(R.id.tv_num) as TextView

        // Only type 1 shows the remaining-count line. Any other value hides it.
        if (type==1){
            tv_num.visibility =View.VISIBLE
            // The contact dialog shows remainKeyChat, while the chat and album dialogs show
            // remainKey.
            tv_num.text = "（你还有${userDetailsData?.remainKeyChat}次解锁机会）"
        }else{
            tv_num.visibility =View.GONE
        }

        iv_close.setOnClickListener { alertDialog.dismiss() }
        tv_pay.setOnClickListener { payUnlockContact(); alertDialog.dismiss()}

    }

    private fun showVipUnlockChatDialog(type:Int) {
        val view = layoutInflater.inflate(R.layout.view_vip_unlock_chat, null)
        //获取dialog的window对象
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
        //并没有把布局显示出来所以要设置内容
        alertDialog.show()
        alertDialog.setContentView(view)
        val iv_close = view.findViewById(R.id.iv_close) as ImageView
        val tv_pay = view.findViewById(R.id.tv_pay) as TextView
        val tv_num = view.findViewById(R.id.tv_num) as TextView

        if (type==1){
            tv_num.visibility =View.VISIBLE
            tv_num.text = "（你还有${userDetailsData?.remainKey}次解锁机会）"
        }else{
            tv_num.visibility =View.GONE
        }

        iv_close.setOnClickListener { alertDialog.dismiss() }
        tv_pay.setOnClickListener { payUnlockChat(); alertDialog.dismiss()}

    }

    private fun showVipUnlockAlbumDialog(type:Int) {
        val view = layoutInflater.inflate(R.layout.view_vip_unlock_chat, null)
        //获取dialog的window对象
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
        //并没有把布局显示出来所以要设置内容
        alertDialog.show()
        alertDialog.setContentView(view)
        val iv_close = view.findViewById(R.id.iv_close) as ImageView
        val tv_pay = view.findViewById(R.id.tv_pay) as TextView
        val tv_num = view.findViewById(R.id.tv_num) as TextView
        val tv_album_num = view.findViewById(R.id.tv_album_num) as TextView
        val tv_title = view.findViewById(R.id.tv_title) as TextView

        tv_album_num.visibility =View.VISIBLE

        tv_title.text ="是否消耗1次机会解锁ta的相册？"
        // Any null count is printed as the text "null" by the string template.
        tv_album_num.text = "（共${userDetailsData?.target?.albumPicNum}张照片，${userDetailsData?.target?.albumVideoNum}个视频，其中有${userDetailsData?.target?.albumRedPackPicNum}张红包照片）"




        if (type==1){
            tv_num.visibility =View.VISIBLE
            tv_num.text = "（你还有${userDetailsData?.remainKey}次解锁机会）"
        }else{
            tv_num.visibility =View.GONE
        }


        iv_close.setOnClickListener { alertDialog.dismiss() }
        tv_pay.setOnClickListener { alertDialog.dismiss(); vipUnlockAlbum()}

    }

    private fun showVipUnlockAlbumExceedDialog() {
        val view = layoutInflater.inflate(R.layout.view_vip_unlock_album_exceeddialog, null)
        //获取dialog的window对象
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.window?.setBackgroundDrawableResource(R.color.colors_app_hyaline)
        //并没有把布局显示出来所以要设置内容
        alertDialog.show()
        alertDialog.setContentView(view)
        val iv_close = view.findViewById(R.id.iv_close) as ImageView
        val tv_pay = view.findViewById(R.id.tv_pay) as TextView
        val tv_txt = view.findViewById(R.id.tv_txt) as TextView
        // The price is openMoney × 20, so an openMoney of 5 shows 100. When target or openMoney is
        // null, the text falls back to 100.
        tv_txt.text = "你今天的免费解锁机会消耗完了支付${userDetailsData?.target?.openMoney?.times(20) ?: 100}颜值币解锁ta的相册"

        iv_close.setOnClickListener { alertDialog.dismiss() }
        tv_pay.setOnClickListener { payUnlockAlbum(); alertDialog.dismiss()}

    }



    private fun vipUnlockAlbum() {
        val apiRequest = ApiRequest.obtain(this)
        // If target or userId is null, toString() sends the literal text "null" as the id.
        apiRequest.postVipUnlockInfo(userDetailsData?.target?.userId.toString())
            .execute(object : NetBack<Any>(NetBack.Config.create().setActivity(this@UserDetailsActivity).setShowLoadView(true)) {
                override fun onSuccess(t: Any?, json: String?) {
                    // The details are reloaded after unlocking, so the remaining counts and unlock
                    // state shown on screen are current.
                    presenter?.userDetails()
                    ToastUtils.showShort("解锁成功")
                }


                override fun onError(response: Response<String>?, e: Exception?) {
                    ToastUtils.showShort("解锁失败")
                }
            })
    }

    fun payUnlockChat() {
        // The load view is hidden on both the success and error paths. Any new exit path must hide
        // it too.
        val loadView = LoadView.obtain(this).show()
        val apiRequest = ApiRequest.obtain(this)
        apiRequest.postPayUnlockConversation(userDetailsData?.target?.userId.toString(), "4")
            .execute(object : NetBack<Any>() {
                override fun onSuccess(t: Any?, json: String?) {
                    loadView.hide()
                    // The details are reloaded so the screen reflects the paid unlock.
                    presenter?.userDetails()
                    ToastUtils.showShort("支付成功")
                }

                override fun onError(response: Response<String>?, e: Exception?) {
                    loadView.hide()
                    ToastUtils.showShort(e?.message)
                }
            })
    }

    fun payUnlockContact() {
        val loadView = LoadView.obtain(this).show()
        val apiRequest = ApiRequest.obtain(this)
        apiRequest.postPayUnlockContact(userDetailsData?.target?.userId.toString(), "4")
            .execute(object : NetBack<Any>() {
                override fun onSuccess(t: Any?, json: String?) {
                    loadView.hide()
                    presenter?.userDetails()
                    ToastUtils.showShort("支付成功")
                }

                override fun onError(response: Response<String>?, e: Exception?) {
                    loadView.hide()
                    ToastUtils.showShort(e?.message)
                    try {
                        // A null response gives the text "null", and a body without "code" fails
                        // in getInt. Both throw JSONException, which ends up in the catch below.
                        val jsonObject = JSONObject(response?.body().toString())
                        // code 1: not enough coins, offer the recharge sheet
                        if (jsonObject.getInt("code")==1){
                            initMoney()
                        }
                    } catch (ex: JSONException) {
                        // no JSON body, nothing more to show
                    }
                }
            })
    }

    private fun initMoney() {

        // The package list is requested with no parameters.
        val params = HashMap<String, Any>()
        RetrofitHelper.api.goldPackage(params).enqueue(object : Callback<RechargeEntity> {
            override fun onResponse(call: Call<RechargeEntity>, response: retrofit2.Response<RechargeEntity>) {
                val rechargeEntity = response.body()
                // A null body, a non-zero code or null data opens no sheet and shows no message. A
                // network failure is ignored as well.
                if (rechargeEntity != null) {
                    if (rechargeEntity.code == 0) {
                        val dataList = rechargeEntity.data
                        if (dataList != null) {
                            getDialog(dataList)
                        }
                    }
                }
            }

            override fun onFailure(call: Call<RechargeEntity>, t: Throwable) {}
        })

    }

    private fun getDialog(list: ArrayList<RechargeEntity.DataBean>) {
        val v = View.inflate(this, R.layout.view_recharge, null)
        val recyclerView = v.findViewById<View>(R.id.rv_recharge_list) as RecyclerView
        val tv_balance = v.findViewById<View>(R.id.tv_balance) as TextView
        // This shows whatever coin holds at this moment, which is 0 until something assigns it.
        tv_balance.text = "颜值币余额：$coin" + "个"
        adapter = RechargeAdapter(list)
        recyclerView.layoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recyclerView.addItemDecoration(LinearLayoutItemDecoration(LinearLayoutManager.VERTICAL, 0))
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        // This must run after adapter is assigned, because onItemChildClick reads that field and
        // does nothing while it is null.
        onItemChildClick()
        val bottomSheetDialog = QMUIBottomSheet(this)
        // The default children are cleared first, so the recharge view is the only content in the
        // sheet.
        bottomSheetDialog.rootView.removeAllViews()
        bottomSheetDialog.addContentView(v)
        // Scrolling is turned off, so the sheet must be tall enough for every row: one x120 row
        // per package plus one more. With 3 packages the height is 4 × x120.
        bottomSheetDialog.rootView.layoutParams.height = resources.getDimension(R.dimen.x120).toInt() * (list!!.size+1)
        bottomSheetDialog?.show()

    }

    private fun onItemChildClick() {
        if (adapter != null) {
            adapter!!.setOnItemChildClickListener { baseQuickAdapter, _, position ->
                val bean = baseQuickAdapter.data[position] as RechargeEntity.DataBean
                showPayDialog(bean.price, bean.goldPackageId)

            }

        }
    }
}
