/*
 * Handles the response of the chat unlock request. Both outcomes first hide the loading view shown
 * before the request was sent.
 */
package com.norvebex.wwh.activity

import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.norvebex.base.http.NetBack
import com.norvebex.base.view.LoadView

class VipUnlockChatCallback internal constructor(private val clickListener: VipUnlockChatClickListener, private val loadView: LoadView) :
        NetBack<Any>() {
    override fun onSuccess(data: Any?, json: String?) {
        loadView.hide()
        // Reloads user details so the screen reflects the unlock; does nothing if the presenter is
        // null.
        clickListener.activity.presenter?.userDetails()
        ToastUtils.showShort("已解锁")
    }

    override fun onError(response: Response<String>, e: Exception?) {
        loadView.hide()
        // Shows the exception's message.
        ToastUtils.showShort(e?.message)
    }
}
