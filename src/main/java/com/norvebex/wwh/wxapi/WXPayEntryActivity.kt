/*
 * Receives WeChat Pay results from the Open SDK and forwards them to a payment callback held in
 * the companion object. Only responses of the pay command type are acted on: they show a toast,
 * reach the callback and close the activity, while other responses leave it open. The callback is
 * cleared in onDestroy, so it has to be set again before each payment.
 */
package com.norvebex.wwh.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norvebex.wwh.constants.MyConstants

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        api = WXAPIFactory.createWXAPI(this, MyConstants.WEIXIN_APP_ID)
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api?.handleIntent(intent, this)

    }

    /**
     * Requests from WeChat are ignored; this entry only reacts to responses.
     */
    override fun onReq(baseReq: BaseReq) {
    }

    override fun onResp(baseResp: BaseResp) {
        LogUtils.d("微信支付回调",
                baseResp.type == ConstantsAPI.COMMAND_PAY_BY_WX, baseResp.errCode, baseResp.errStr)
        if (baseResp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // An error code of 0 means success; every non-zero code, including a user cancel, goes
            // to err.
            if (baseResp.errCode == 0) {
                ToastUtils.showShort("支付成功")
                payCallBack?.succ(baseResp)

            } else {
                ToastUtils.showShort("支付失败")
                payCallBack?.err(baseResp)
            }
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        payCallBack=null
    }

    companion object {
        var payCallBack: PayCallBack? = null
        fun setCallBack(callBack: PayCallBack) {
            payCallBack = callBack
        }
    }

    interface PayCallBack{
        fun succ(baseResp: BaseResp)
        fun err(baseResp: BaseResp)
    }
}
