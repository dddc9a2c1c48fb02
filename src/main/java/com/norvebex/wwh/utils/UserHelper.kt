/*
 * Fetches the signed-in user's profile when a token exists and caches chosen fields in SP. It then
 * makes sure the Rong IM client is connected and knows the current name and avatar. On success,
 * control goes from refreshUserInfo to saveUserInfo and then to checkRongIM.
 * cleanUserInfoAndLogout undoes the local session state instead.
 */
package com.norvebex.wwh.utils

import android.net.Uri
import android.text.TextUtils
import com.umeng.analytics.MobclickAgent
import com.norvebex.base.http.ApiRequest
import com.norvebex.base.http.HttpInterceptor
import com.norvebex.base.http.NetBack
import com.norvebex.base.utils.SP
import com.norvebex.im.entity.EUserInfo
import com.norvebex.wwh.im.IM
import io.rong.imkit.RongIM
import io.rong.imlib.RongIMClient

class UserHelper {
    companion object {
        /**
         * 请求用户信息
         */
        fun refreshUserInfo() {
            // getToken may load the token from storage into HttpHelper here. With no token, the
            // request is skipped.
            if (!TextUtils.isEmpty(Token.getToken())) {
                ApiRequest.obtain()
                    .getUserInfo()
                    .execute(object : NetBack<EUserInfo>() {
                        override fun onSuccess(data: EUserInfo, json: String) {
                            // Runs before checkRongIM, so a failure while saving stops the IM
                            // update too.
                            saveUserInfo(data)
                            checkRongIM(data)
                        }
                    })
            }
        }

        /**
         * 清除用户信息并退出
         */
        fun cleanUserInfoAndLogout() {
            SP.get().clear()
            // Runs after SP.clear and writes empty tokens into SP and every other store. After
            // this, getToken finds nothing and refreshUserInfo sends no request.
            Token.saveToken("", "")
            IM.INSTANCE.logout()
            MobclickAgent.onProfileSignOff()
            HttpInterceptor.recordRequestMap.clear()
        }

        /**
         * 保存用户信息
         */
        private fun saveUserInfo(data: EUserInfo) {
            // The !! throws if data.data or the field is null, which ends onSuccess before
            // checkRongIM.
            SP.get().put("IS_VIP", data.data?.vip!!)
            SP.get().put("IS_REAL", data.data?.real!!)
            SP.get().put("IS_GODDESS", data.data?.goddess!!)
            SP.get().put("REAL_STATUS", data.data?.realStatus!!)
            SP.get().put("USER_IMAGE_NORVEBEX", data.data?.avatar!!)
            SP.get().put("USER_NAME_NORVEBEX", data.data?.nickname!!)
        }

        /**
         * 融云检测连接状态
         */
        private fun checkRongIM(data: EUserInfo) {
            // Connects only when the client is neither connected nor already connecting, so a
            // second connect is not started.
            if (RongIM.getInstance().currentConnectionStatus != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
                && RongIM.getInstance().currentConnectionStatus != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING
            ) {
                IM.INSTANCE.connect()
            }

            // The user id comes from the "RY_USER_ID" SP entry, which saveUserInfo does not write.
            RongIM.getInstance().setCurrentUserInfo(
                io.rong.imlib.model.UserInfo(
                    SP.get().getString("RY_USER_ID"),
                    data.data?.nickname,
                    Uri.parse(data.data?.avatar)
                )
            )

            // Refreshes the cached entry for the same id with the same name and avatar, so cached
            // views match the current user.
            RongIM.getInstance().refreshUserInfoCache(
                io.rong.imlib.model.UserInfo(
                    SP.get().getString("RY_USER_ID"),
                    data.data?.nickname,
                    Uri.parse(data.data?.avatar)
                )
            )
        }
    }
}
