/*
 * Install result callback whose success and failure handlers both do nothing, so the outcome is
 * ignored.
 */
package com.norvebex.wwh.fragment

import com.maning.updatelibrary.InstallUtils

internal class InstallApkCallBack : InstallUtils.InstallCallBack {
    override fun onSuccess() {
    }

    override fun onFail(e: java.lang.Exception) {
    }
}
