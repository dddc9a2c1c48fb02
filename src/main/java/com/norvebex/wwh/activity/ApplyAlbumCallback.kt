/*
 * Handles the server reply to the album application that ApplyAlbumTask sends: it closes the
 * task's tip dialog on finish, reloads user details on success and toasts the error message on
 * failure.
 */
package com.norvebex.wwh.activity

import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.norvebex.base.http.NetBack

// 重新获取详情
internal class ApplyAlbumCallback(val task: ApplyAlbumTask) : NetBack<Any>() {
    override fun onFinish() {
        task.dialog?.dismiss()
    }

    override fun onSuccess(
        data: Any?,
        json: String?) {
        // Reload only when details were already loaded for the activity.
        if (task.activity.userDetailsData != null) {
            task.activity.presenter?.userDetails(false)
        }
    }

    override fun onError(
        response: Response<String>?,
        e: Exception?) {
        ToastUtils.showShort(e?.message)
    }

}
