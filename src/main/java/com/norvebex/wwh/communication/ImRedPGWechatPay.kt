/*
 * Sends a WeChat Pay request built from the payload object in the data JSON and reports the
 * outcome through ModuleCmnct command 2. The payload fields are copied into a PayReq, and
 * WXPayEntryActivity later calls the registered callback, which sends 1 on success and -1 on
 * error.
 */
package com.norvebex.wwh.communication

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norvebex.base.ModuleCmnct
import com.norvebex.base.http.Json
import com.norvebex.wwh.constants.MyConstants
import com.norvebex.wwh.wxapi.WXPayEntryActivity
import java.lang.ref.WeakReference

class ImRedPGWechatPay : ModuleCmnct.Execute {
    override fun execute(context: WeakReference<Context>?, data: Any?) {
        LogUtils.d("微信支付",data)
        val msg = Json.parse(data.toString())
            .getJSONObject("data").getJSONObject("payload")
        val partnerId = msg.getString("partnerid")
        val prepayId = msg.getString("prepayid")
        // The timestamp is read as a number and turned back into a string for PayReq.timeStamp.
        val timestamp = msg.getLongValue("timestamp")
        val appId = msg.getString("appid")
        val nonceStr = msg.getString("noncestr")
        val sign = msg.getString("sign")
        // The payload key pay_package is the one that fills packageValue.
        val packageValue = msg.getString("pay_package")
        val msgApi = WXAPIFactory.createWXAPI(context?.get(), MyConstants.WEIXIN_APP_ID)

        msgApi.registerApp(MyConstants.WEIXIN_APP_ID)
        // When WeChat is not installed, no request is sent, yet the callback below is still
        // registered.
        if (msgApi.isWXAppInstalled) {
            val request = PayReq()
            request.appId = appId
            request.partnerId = partnerId
            request.prepayId = prepayId
            request.packageValue = packageValue
            request.nonceStr = nonceStr
            request.timeStamp = timestamp.toString()
            request.sign = sign
            msgApi.sendReq(request)
        }

        // Set on every call, after sendReq.
        WXPayEntryActivity.setCallBack(object :WXPayEntryActivity.PayCallBack{
            override fun succ(resp: BaseResp) {
                ModuleCmnct.get().execute(2,null,1)
            }

            override fun err(resp: BaseResp) {
                ModuleCmnct.get().execute(2,null,-1)
            }
        })
    }
}
