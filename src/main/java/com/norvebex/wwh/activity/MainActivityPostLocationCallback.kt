/*
 * NetBack callback whose success and error handlers both ignore their arguments and do nothing.
 */
package com.norvebex.wwh.activity

import com.lzy.okgo.model.Response
import com.norvebex.base.http.NetBack

class MainActivityPostLocationCallback : NetBack<Any>() {

    override fun onSuccess(data: Any?, json: String?) {
    }

    override fun onError(response: Response<String?>?, e: Exception?) {
    }
}
