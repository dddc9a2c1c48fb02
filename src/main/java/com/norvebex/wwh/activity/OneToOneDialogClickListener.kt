/*
 * Handles a click on the connect button: it dismisses the activity's oneDialog, then sends a
 * connect request for roomId, and MainActivityOneToOneCallback receives the result together with
 * this listener.
 */
package com.norvebex.wwh.activity

import android.view.View
import com.norvebex.base.http.ApiRequest

// 点击发起连麦按钮监听
class OneToOneDialogClickListener(val activity: MainActivity, val roomId: String,
                                           val userId: String, val userAvatar: String, val nickName: String) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.oneDialog!!.dismiss()
        ApiRequest.obtain().connect(roomId).execute(MainActivityOneToOneCallback(this))
    }
}
