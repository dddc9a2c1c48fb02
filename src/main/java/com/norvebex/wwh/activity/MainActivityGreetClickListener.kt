/*
 * Handles the click that sends a greeting request. It closes the prompt dialog, shows a loading
 * view and posts postGreetCurrency. The loading view is hidden on both outcomes. Success and error
 * bodies are parsed as JSON with code and message fields, and the message is toasted in most
 * cases. An error code of 100032 also makes the activity reload its money through initMoney before
 * the toast.
 */
package com.norvebex.wwh.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack
import com.norvebex.base.view.LoadView

import org.json.JSONObject

class MainActivityGreetClickListener(
    private val activity: MainActivity,
    private val alertDialog: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        alertDialog.dismiss()
        val loadView = LoadView.obtain(activity).show()
        ApiRequest.obtain(activity).postGreetCurrency()
            .execute(object : NetBack<Any?>() {
                override fun onSuccess(data: Any?, json: String?) {
                    loadView.hide()
                    // The raw json string is parsed, not data; a missing code or message field
                    // makes getInt or getString throw.
                    val jsonObj = JSONObject(json)
                    val code = jsonObj.getInt("code")
                    val message = jsonObj.getString("message")
                    // Code 0 and every other code except 40009 toast the message; 40009 produces
                    // no toast.
                    if (code == 0) {
                        ToastUtils.showShort(message)
                    } else if (code != 40009) {
                        ToastUtils.showShort(message)
                    }
                }

                override fun onError(response: Response<String?>?, e: Exception?) {
                    loadView.hide()
                    // A server error body is JSON carrying code and message; a network error or any
                    // other body shows the request's own message.
                    val jsonObj = try {
                        JSONObject(response?.body())
                    } catch (ex: Exception) {
                        ToastUtils.showShort(e?.message)
                        return
                    }
                    val code = jsonObj.getInt("code")
                    val message = jsonObj.getString("message")
                    if (code == 100032) {
                        activity.initMoney()
                    }
                    ToastUtils.showShort(message)
                }
            })
    }
}
