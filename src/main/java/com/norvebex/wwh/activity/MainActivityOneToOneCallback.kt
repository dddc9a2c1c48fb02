/*
 * Handles the server reply to a one-to-one call request made through OneToOneDialogClickListener.
 * Code 0 builds the caller's UserInfo from SP and the callee's from outer, then starts
 * VideoCallActivity in outer.roomId. Code 100032 shows a fixed notice and refreshes money through
 * outer.activity. Any other code shows the server's message.
 */
package com.norvebex.wwh.activity

import android.util.Log

import com.blankj.utilcode.util.ToastUtils
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.norvebex.base.utils.SP
import com.norvebex.wwh.video.VideoCallActivity

import org.json.JSONObject

class MainActivityOneToOneCallback(val outer: OneToOneDialogClickListener) : StringCallback() {


    override fun onSuccess(response: Response<String>) {
        Log.e("111", "连接====" + response.body())
        // A body that is not JSON, or that lacks code, makes this line throw before any branch
        // runs.
        val code = JSONObject(response.body()).getInt("code")
        if (code == 0) {
            val selfInfo = VideoCallActivity.UserInfo()
            selfInfo.userId = SP.getUserId().toString()
            selfInfo.userAvatar = SP.get().getString("USER_IMAGE_NORVEBEX")
            selfInfo.userName = SP.get().getString("USER_NAME_NORVEBEX")
            val userInfoList = mutableListOf<VideoCallActivity.UserInfo>()
            val userInfo = VideoCallActivity.UserInfo()
            userInfo.userId = outer.userId
            userInfo.userAvatar = outer.userAvatar
            userInfo.userName = outer.nickName
            userInfoList.add(userInfo)
            // The start uses MainActivity.mainActivity as its context, so that static reference
            // must be set before a reply arrives.
            VideoCallActivity.startCallSomeone(MainActivity.mainActivity, selfInfo, userInfoList, outer.roomId, true)
        } else if (code == 100032) {
            ToastUtils.showShort("您的颜值币不足请充值")
            outer.activity.initMoney()
        } else {
            ToastUtils.showShort(JSONObject(response.body()).getString("message"))
        }
    }
}
