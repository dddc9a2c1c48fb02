/*
 * After an unlock request succeeds, refetches the target user's detail info and hands it to
 * UnlockSuccessCallback; on failure it shows the error message as a short toast.
 */
package com.norvebex.wwh.activity

import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.model.Response
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.NetBack

class UnlockCallback(val helper: UserDetailsActivity.SeeContactHelper, config: NetBack.Config) : NetBack<Any>(config) {
    override fun onSuccess(
        t: Any?,
        json: String?) {
        // The user id comes from the helper's current data, and the fresh details reach the
        // activity through UnlockSuccessCallback.
        ApiRequest.obtain(helper.context).getPersonDetailInfo(helper.data.target?.userId.toString())
            .execute(UnlockSuccessCallback(this))
    }

    override fun onError(
        response: Response<String>?,
        e: Exception?) {
        ToastUtils.showShort(e?.message)
    }

}
