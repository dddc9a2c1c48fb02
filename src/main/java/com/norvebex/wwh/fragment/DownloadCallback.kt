/*
 * Shows download progress in a progress bar, then passes the saved file path to
 * MeFragment.installApk once the app is allowed to install packages. If that permission is
 * missing, it opens the install-permission settings screen. It installs only if permission is
 * granted there and otherwise shows a short toast. Download errors are only logged, and the start
 * callback does nothing.
 */
package com.norvebex.wwh.fragment

import android.util.Log
import android.widget.ProgressBar
import com.blankj.utilcode.util.ToastUtils
import com.maning.updatelibrary.InstallUtils
import com.zhouyou.http.callback.DownloadProgressCallBack
import com.zhouyou.http.exception.ApiException

internal class DownloadCallback(private val fragment: MeFragment,
                                private val progressBar: ProgressBar
) : DownloadProgressCallBack<String>() {

    override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
        // Truncated percentage of bytes read: 512 of 2048 bytes gives 0.25 * 100 = 25.
        progressBar.progress = (bytesRead * 1.0 / contentLength * 100).toInt()
    }

    override fun onStart() {
    }

    override fun onComplete(path: String) {
        InstallUtils.checkInstallPermission(
            fragment.requireActivity(),
            object : InstallUtils.InstallPermissionCallBack {

                override fun onGranted() {
                    fragment.installApk(path)
                }

                override fun onDenied() {
                    InstallUtils.openInstallPermissionSetting(
                        fragment.requireActivity(),
                        object : InstallUtils.InstallPermissionCallBack {

                            override fun onGranted() {
                                fragment.installApk(path)
                            }

                            override fun onDenied() {
                                ToastUtils.showShort("拒绝权限无法安装")
                            }
                        }
                    )
                }
            }
        )
    }

    override fun onError(e: ApiException) {
        Log.e("111", "onError" + e.message)
    }
}
