package com.norvebex.wwh.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.norvebex.base.activity.BaseActivity
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.SP
import com.norvebex.wwh.R
import com.norvebex.wwh.entity.UserDetailsEntity
import com.norvebex.wwh.presenter.UserDetailsPresenter
import com.norvebex.wwh.request.RetrofitHelper
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call

// This part of the UserDetailsActivity class holds the pay dialog, the more-actions popup,
// the unlock-album dialog, the recommendation request and the album unlock payment.
// Members used here but declared elsewhere in the class:
// fun getUserDetailsData(): UserDetailsEntity.DataBean?
// private fun initMoney()
// private fun showBlacklistDialog()
class UserDetailsActivity : BaseActivity(),
        UserDetailsPresenter.Listener{

    companion object {
        /**
         * userId is sent as its toString() under the "userId" extra, whatever its type.
         */
        fun open(context: Context, userId: Any) {
            val intent = Intent()
            intent.putExtra("userId", userId.toString())
            intent.setClass(context, UserDetailsActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var isUnlock: Boolean = false
    private var dialog: AlertDialog?=null
    private var userDetailsData: UserDetailsEntity.DataBean? = null
    var presenter: UserDetailsPresenter? = null


    /**
     * price is used only for display; only goldPackageId and the pay type reach the presenter.
     */
    private fun showPayDialog(price: Double, goldPackageId: Int) {
        val builder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.view_pay, null)
        //得到加载view
        val zfb_ll = view.findViewById(R.id.ll_pay_zfb) as LinearLayout
        val wx_ll = view.findViewById(R.id.ll_pay_wx) as LinearLayout
        val wallet_ll = view.findViewById(R.id.ll_pay_wallet) as LinearLayout
        val tv_money = view.findViewById(R.id.tv_pay_money) as TextView
        val zfb = view.findViewById(R.id.iv_pay_zfb) as ImageView
        val wx = view.findViewById(R.id.iv_pay_wx) as ImageView
        val wallet = view.findViewById(R.id.iv_pay_wallet) as ImageView
        val close = view.findViewById(R.id.pay_close) as ImageView
        val pay = view.findViewById(R.id.tv_pay) as TextView
        tv_money.setText("￥" + price)
        // Defaults to 1, so pressing pay without choosing a method goes through payZfb, even
        // though no icon starts selected.
        var payType = 1
        // Back and outside touches do not close this dialog; only the close icon or a dismiss call
        // does.
        builder.setCancelable(false)
        dialog = builder.create()
        val window = dialog?.window
        if (window != null) {
            //设置背景色
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            // The view must be set after show(): AlertDialog builds its own content during show(),
            // and this call replaces it. Set before show(), the custom layout would be
            // overwritten.
            dialog?.show()
            window.setContentView(view)
        }
        dialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface) {
                dialog?.dismiss()
            }

        })
        zfb_ll.setOnClickListener {
            payType = 1
            zfb.setSelected(true)
            wx.setSelected(false)
            wallet.setSelected(false)
        }

        wx_ll.setOnClickListener {
            payType = 2
            zfb.setSelected(false)
            wx.setSelected(true)
            wallet.setSelected(false)
        }

        wallet_ll.setOnClickListener {
            payType = 3
            zfb.setSelected(false)
            wx.setSelected(false)
            wallet.setSelected(true)
        }
        close.setOnClickListener {
            dialog?.dismiss()
        }
        pay.setOnClickListener {
            // 1, 2 and 3 match the three rows above, and the same number is passed on as the
            // presenter's second argument.
            when (payType) {
                1 -> {
                    presenter?.payZfb(goldPackageId, 1)
                }

                2 -> {
                    presenter?.payWx(goldPackageId, 2)
                }
                3 -> {
                    //钱包
                    presenter?.money(goldPackageId, 3)
                }
            }
        }

    }

    private fun showReleaseWindow() {


        val contentView = LayoutInflater.from(this).inflate(
                R.layout.view_user_details_more, null, false)
        val tv_blacklist = contentView.findViewById(R.id.tv_user_details_more_blacklist) as TextView
        val tv_report = contentView.findViewById(R.id.tv_user_details_more_report) as TextView
        val tv_recommend = contentView.findViewById(R.id.tv_user_details_more_recommend) as TextView
        // isRecommend is filled asynchronously by initRecommend. If the popup opens before that
        // response arrives, or the request fails, the recommend entry stays hidden.
        if (isRecommend) {
            tv_recommend?.setVisibility(View.VISIBLE)
        } else {
            tv_recommend?.setVisibility(View.GONE)
        }
        val popup = PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true)

        // Shifted 30 px up from the bottom of the more icon.
        popup.showAsDropDown(findViewById<ImageView>(R.id.iv_user_details_more), 0, -30)


        popup.setOnDismissListener {
            popup.dismiss()
        }

        // Requires the user details to have loaded; a null userDetailsData or blackTarget throws
        // here.
        if (userDetailsData?.blackTarget!!) {
            tv_blacklist.setText("移除")
        } else {
            tv_blacklist.setText("拉黑")
        }
        tv_blacklist.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Compares the viewed user with the id stored for the current account, which reads
                // as 0 when none is stored. Matching ids stop the action before the popup is
                // dismissed.
                if (getUserDetailsData()?.target?.userId==SP.get().getInt("USER_ID_NORVEBEX", 0)){
                    showToast("无法拉黑自己")
                    return
                }
                // The action is chosen by the label text, so these strings must match the ones set
                // just above.
                if (tv_blacklist.getText().toString().trim() == "拉黑") {
                    showBlacklistDialog()
                } else if (tv_blacklist.getText().toString().trim() == "移除") {
                    presenter?.deleteBlackUser(getUserDetailsData()?.target?.userId!!)
                }
                popup.dismiss()
            }
        })
        tv_report.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (getUserDetailsData()?.target?.userId==SP.get().getInt("USER_ID_NORVEBEX", 0)){
                    showToast("无法举报自己")
                    return
                }
                ReportUserActivity.open(this@UserDetailsActivity, getUserDetailsData()?.target?.userId!!)
                popup.dismiss()
            }
        })

        tv_recommend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (getUserDetailsData()?.target?.userId==SP.get().getInt("USER_ID_NORVEBEX", 0)){
                    showToast("无法推荐自己")
                    return
                }
                RecommendUserActivity.open(this@UserDetailsActivity, getUserDetailsData()?.target?.userId!!)
                popup.dismiss()
            }
        })

    }

    /**
     * A type of 1 shows the no-payment tip, and any other value shows the no-application tip.
     */
    private fun showUnlockMeAlbumDialog(type: Int) {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.view_unlock_me_album, null)
        val unlock_me_album_close = view.findViewById(R.id.unlock_me_album_close) as ImageView
        val unlock_me_album_ok = view.findViewById(R.id.unlock_me_album_ok) as TextView
        val tv = view.findViewById(R.id.unlock_me_album_tips) as TextView
        if (type == 1) {
            tv.setText("查看自己无需付费")
        } else {
            tv.setText("查看自己无需申请")
        }
        val dialog = builder.create()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.colors_app_hyaline)
            dialog.show()
            window.setContentView(view)
        }
        dialog.setOnDismissListener {
            dialog.dismiss()
        }
        unlock_me_album_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Reveals the locked sections and sets isUnlock only on this screen, without any
                // request.
                dialog.dismiss()
                findViewById<LinearLayout>(R.id.ll_user_details_lock).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_user_details_xian).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_user_details_blacklist1).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_user_details_blacklist2).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ll_user_details_apply).setVisibility(View.GONE)
                isUnlock = true
            }
        })
        unlock_me_album_close.setOnClickListener {
            dialog.dismiss()
        }
    }

    private var isRecommend: Boolean = false

    /**
     * Both maps are sent empty. Only a response with code 0 changes isRecommend; a failure or any
     * other code keeps the previous value, which starts as false.
     */
    private fun initRecommend() {
        val data = HashMap<String, Any>()
        val heads = HashMap<String, Any>()
        RetrofitHelper.getApi().operatorQuery(data, heads).enqueue(object : retrofit2.Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: retrofit2.Response<ResponseBody>) {
                val strings = response.body()
                if (strings != null) {
                    // string() consumes the body, so it can be read only once.
                    val jb = JSONObject(strings.string())
                    val code = jb.getInt("code")
                    if (code == 0) {
                        val json1 = jb.getJSONObject("data")
                        if (json1.getInt("isOperator") == 1) {
                            isRecommend = true
                        } else {
                            isRecommend = false
                        }
                    }
                }

            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }

        })
    }


    /**
     * On success the details are fetched again through presenter.userDetails(), which lets the
     * lock state follow the server.
     */
    fun payUnlockAlbum() {
        ApiRequest.obtain(this).postPayUnlockAlbum(userDetailsData?.target?.userId.toString(), "4")
                .execute(object : NetBack<Any>(NetBack.Config.create().setShowLoadView(true).setActivity(this)) {

                    override fun onSuccess(t: Any?, json: String?) {
                        presenter?.userDetails()
                        ToastUtils.showShort("支付成功")
                    }

                    override fun onError(response: Response<String>?, e: Exception?) {
                        // Expects the error body to be JSON with "message" and "code" fields.
                        val jb = JSONObject(response?.body().toString())
                        ToastUtils.showShort(jb.getString("message"))
                        // Only this code triggers initMoney(); all other codes just show the
                        // message.
                        if (jb.getInt("code") == 100032){
                            initMoney()
                        }
                    }
                })
    }
}
