/*
 * Starts an Alipay payment from the order string in the data JSON and reports the outcome through
 * ModuleCmnct command 6. execute hands the blocking payV2 call to ImMain's thread pool, then posts
 * the status back to the main handler, where result turns it into a code.
 */
package com.norvebex.wwh.communication

import android.app.Activity
import android.content.Context
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.norvebex.base.ModuleCmnct
import com.norvebex.base.http.Json
import com.norvebex.wwh.im.ImMain
import java.lang.ref.WeakReference

class ImRedPGAlipayPay : ModuleCmnct.Execute {
    override fun execute(context: WeakReference<Context>?, data: Any?) {
        LogUtils.d("支付宝支付",data)
        val runnable = Runnable {
            try {
                // Any failure in this block, from parsing or from a context that is not an
                // Activity, lands in the catch and reports "-1".
                val msg = Json.parse(data.toString())
                    .getJSONObject("data")
                    .getString("payload")
                val alipay = PayTask(context?.get() as Activity)
                val result = alipay.payV2(msg, true) as Map<String, String>
                LogUtils.d("支付宝支付结果",result,result["resultStatus"])
                ImMain.getMainHandler().post{
                    result(result["resultStatus"]!!)
                }
            }catch (e:Exception){
                ImMain.getMainHandler().post{
                    result("-1")
                }
            }
        }
        ImMain.getThreadTool()?.execute(runnable)
    }

    /**
     * Maps "9000" to 1, "8000" to 2 and every other status, including "-1", to -1.
     */
    fun result(resultStatus:String) {
        when (resultStatus) {
            "9000" -> ModuleCmnct.get().execute(6, null, 1)
            "8000" -> ModuleCmnct.get().execute(6, null, 2)
            else -> {
                // 判断resultStatus 为非“9000”则代表可能支付失败
                ModuleCmnct.get().execute(6, null, -1)
            }
        }
    }
}
