/*
 * Shows one red package fetched by its id. onCreate reads the id and direction extras and wires
 * pull-to-refresh, then requests the record. The success callback hands the record to fillData,
 * which fills the sender, amount and status views. Each refresh repeats the same request, so
 * fillData can run many times and must reset what it changes.
 */
package com.norvebex.im.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.ImageHelper
import com.norvebex.wwh.R
import com.norvebex.wwh.im.activity.BaseActivity
import com.norvebex.wwh.im.entity.ERedPg

/**
 * 红包详情界面
 */
class RedPackageDetailActivity : BaseActivity() {

    companion object {
        const val DIRECTION_OUT = 0
        const val DIRECTION_IN = 1

        fun start(context: Context, id: String, direction: Int) {
            context.startActivity(
                Intent(context, RedPackageDetailActivity::class.java)
                    .putExtra("id", id)
                    .putExtra("direction", direction)
            )
        }
    }
    private var mId: String = ""
    private var mDirection = 0

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Moves the status bar height off the root content view's top margin and onto the action
        // bar container, so only the action bar is pushed below the status bar.
        BarUtils.subtractMarginTopEqualStatusBarHeight(findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
        BarUtils.addMarginTopEqualStatusBarHeight(findViewById<FrameLayout>(R.id.fl_action_bar)!!)
        //第一个参数是Activity
        //第二个参数是color，代表你改变后的颜色
        //setStatusBarLightMode传递false代表字体为白色，true代表黑色字体
        BarUtils.setStatusBarColor(this, 0 )
        BarUtils.setStatusBarLightMode(this, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_red_package_detail)
        // The id extra is required and a missing one makes !! throw. It is read before getData
        // because the request sends mId as its query key.
        mId = intent.getStringExtra("id")!!
        // A missing direction defaults to 0, which equals DIRECTION_OUT.
        mDirection = intent.getIntExtra("direction", 0)
        initView()
        getData()
    }

    fun fillData(eRedPg: ERedPg) {
        ImageHelper.loadRCImage(this, eRedPg.data?.body?.sendUserAvatar!!)?.into(findViewById<ImageView>(R.id.iv_image)!!)
        findViewById<TextView>(R.id.tv_name)!!.text=eRedPg.data?.body?.sendUserNickname
        findViewById<TextView>(R.id.tv_remark)!!.text=eRedPg.data?.body?.remark
        // Type 1 shows a money amount with the currency sign and hides the gold icon. Any other
        // type, including a null body, shows the gold amount with the icon, a different background
        // and a different status colour.
        if (eRedPg.data?.body?.type == 1){
            findViewById<ImageView>(R.id.iv_red_package_detail_bg)!!.setImageResource(io.rong.callkit.R.mipmap.red_package_detail_bg)
            findViewById<ImageView>(R.id.iv_gold)!!.visibility= View.GONE
            findViewById<TextView>(R.id.tv_sum)!!.text="¥\t\t${eRedPg.data?.body?.money}"
            findViewById<TextView>(R.id.tv_status)!!.setTextColor(ColorUtils.getColor(io.rong.callkit.R.color._65C97A))
        }else{
            findViewById<ImageView>(R.id.iv_red_package_detail_bg)!!.setImageResource(io.rong.callkit.R.mipmap.red_package_detail_bg2)
            findViewById<ImageView>(R.id.iv_gold)!!.visibility= View.VISIBLE
            findViewById<TextView>(R.id.tv_sum)!!.text="${eRedPg.data?.body?.gold}"
            findViewById<TextView>(R.id.tv_status)!!.setTextColor(ColorUtils.getColor(io.rong.callkit.R.color.zhu_color))
        }
        // The hint is hidden first because fillData repeats after each refresh, and only the
        // claimed-incoming case shows it again.
        findViewById<TextView>(R.id.tv_hint)!!.visibility= View.GONE
        // A null couponStatus, or any value other than 0, 1 or 2, leaves tv_status with its
        // earlier text.
        when(eRedPg.data?.couponStatus){
            0 ->{
                findViewById<TextView>(R.id.tv_status)!!.text="待对方领取"
            }
            1 ->{
                // Only DIRECTION_OUT gets the sender's wording; every other direction value takes
                // the receiver branch, which also shows the hint.
                if (mDirection==DIRECTION_OUT){
                    findViewById<TextView>(R.id.tv_status)!!.text="对方已领取"
                }else{
                    findViewById<TextView>(R.id.tv_hint)!!.visibility= View.VISIBLE
                    findViewById<TextView>(R.id.tv_status)!!.text="已领取"
                }
            }
            2 ->{
                findViewById<TextView>(R.id.tv_status)!!.text="已过期"
            }
        }
    }
    private fun getData(){
        // Both callbacks call finishRefresh, so the refresh indicator stops on success and on
        // failure. A failure keeps the views from the last load.
        ApiRequest.obtain(this).getQueryCouponGoldRenPg(mId).execute(object: NetBack<ERedPg>(){
            override fun onSuccess(t: ERedPg?, json: String?) {
                findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)!!.finishRefresh()
                fillData(t!!)
            }

            override fun onError(response: Response<String>?, e: Exception?) {
                ToastUtils.showShort("数据加载失败")
                findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)!!.finishRefresh()
            }

        })
    }
    private fun initView(){
        findViewById<SmartRefreshLayout>(R.id.swipe_refresh_layout)!!.setOnRefreshListener {
            getData()
        }
    }
}
