/*
 * Receives results from the WeChat Open SDK, such as login authorization and share replies, and
 * passes them to one callback stored statically. onCreate and onNewIntent hand the launching
 * intent to the SDK, which calls back into onReq or onResp. onResp reports success or failure by
 * error code, shows a toast and always finishes the activity. The callback must be set through
 * setCallBack before the SDK returns, and it stays set until it is replaced.
 */
package com.norvebex.wwh.wxapi

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norvebex.wwh.constants.MyConstants

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    private var api: IWXAPI? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val appID: String = MyConstants.WEIXIN_APP_ID
        api = WXAPIFactory.createWXAPI(this, appID, false)
        api?.registerApp(appID)
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that getIntent matches the one being handled when the
        // activity is reused.
        setIntent(intent)
        api?.handleIntent(intent, this)

    }

    override fun onReq(baseReq: BaseReq) {
        LogUtils.d("onReq")
        when (baseReq.type) {
            // Messages started from WeChat itself are not handled here; the activity just closes.
            ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX -> finish()
            ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX -> finish()
        }
    }

    override fun onResp(baseResp: BaseResp) {
        LogUtils.d("onResp", baseResp.errCode, baseResp.openId, baseResp.errStr, baseResp.transaction, baseResp.javaClass.name)

        when (baseResp.errCode) {
            BaseResp.ErrCode.ERR_OK -> {
                //成功
                if (baseResp is SendAuth.Resp) {
                    LogUtils.d("SendAuth", baseResp.code, baseResp.authResult, baseResp.country)
                }

                callBack?.onSuccess(baseResp)

                // Only share replies get the success toast; a login reply reports success through
                // the callback alone.
                if (ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX == baseResp.type) {
                    ToastUtils.showShort("分享成功")
                }
            }

            BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                //认证失败
                callBack?.onFail(baseResp)


                ToastUtils.showShort("认证失败")
            }

            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                //取消操作
                callBack?.onFail(baseResp)

                ToastUtils.showShort("取消操作")
            }

            else -> {
                // Any other error code, including codes not listed above, is reported as a failure
                // with a generic message.
                callBack?.onFail(baseResp)
                ToastUtils.showShort("出现异常")
            }
        }

        finish()
    }

    companion object {
        private var callBack: CallBack? = null
        fun setCallBack(callBack: CallBack) {
            Companion.callBack = callBack
        }
    }

    interface CallBack{
        fun onSuccess(baseResp: BaseResp);
        fun onFail(baseResp: BaseResp);
    }
}
