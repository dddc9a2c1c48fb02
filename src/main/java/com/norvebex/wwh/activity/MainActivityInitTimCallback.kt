/*
 * After ProfileManager reports success, requests camera and microphone permissions on
 * MainActivity.mainActivity with request code 1.
 */
package com.norvebex.wwh.activity

import android.Manifest

import com.luck.picture.lib.permissions.PermissionChecker
import com.norvebex.wwh.callbase.ProfileManager

class MainActivityInitTimCallback : ProfileManager.ActionCallback {
    override fun onSuccess() {
        PermissionChecker.requestPermissions(
            MainActivity.mainActivity,
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
            ),
            1
        ) //请求权限 方法参数	（Activity 实例 ，一个请求权限字符串 数组，  和Activity onRequestPermissionsResult 方法的requestCode一致的请求码）
    }

    /**
     * Failure code and message are dropped, so no permissions are requested on this path.
     */
    override fun onFailed(code: Int, msg: String) {
    }
}
