/*
 * Receives events for an APK download. Progress events drive the supplied ProgressBar. On
 * completion, the downloaded file at path goes to MainActivity.installApk once install permission
 * is granted. If permission is missing, the install-permission settings screen opens, and refusing
 * there finishes the activity. Start and error events are only logged.
 */
package com.norvebex.wwh.activity

import android.util.Log
import android.widget.ProgressBar

import com.maning.updatelibrary.InstallUtils
import com.zhouyou.http.callback.DownloadProgressCallBack
import com.zhouyou.http.exception.ApiException

class MainActivityDownloadCallback(
    private val activity: MainActivity,
    private val progress: ProgressBar,
    private val url: String
) : DownloadProgressCallBack<String>() {

    override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
        Log.e("111", "-------------------")
        // Percentage of bytes received, truncated by toInt: 512 of 2048 bytes gives 25.0, shown as
        // 25.
        val progress = (bytesRead * 1.0 / contentLength * 100).toInt()
        Log.e("111", "contentLength==$progress")
        this.progress.progress = progress
    }

    override fun onStart() {
        Log.e("111", "onStart")
    }

    override fun onComplete(path: String) {
        Log.e("111", "onComplete")
        Log.e("111", "path==$path")
        // Logs the text after the last slash of url: "a/b/app.apk" gives "/app.apk", then
        // "app.apk" after dropping the first character.
        Log.e("111", "name==" + url.substring(url.lastIndexOf("/")).substring(1, url.substring(url.lastIndexOf("/")).length))
        InstallUtils.checkInstallPermission(
            activity,
            object : InstallUtils.InstallPermissionCallBack {
                override fun onGranted() {
                    activity.installApk(path)
                }

                override fun onDenied() {
                    // Second chance: the settings screen reports its own outcome, and only a grant
                    // there leads to installation.
                    InstallUtils.openInstallPermissionSetting(
                        activity,
                        object : InstallUtils.InstallPermissionCallBack {
                            override fun onGranted() {
                                activity.installApk(path)
                            }

                            override fun onDenied() {
                                activity.finish()
                            }
                        })
                }
            })
    }

    override fun onError(e: ApiException) {
        Log.e("111", "onError" + e.message)
    }
}
