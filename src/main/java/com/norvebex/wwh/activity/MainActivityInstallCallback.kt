/*
 * Install callback whose success and failure handlers both do nothing.
 */
package com.norvebex.wwh.activity

import com.maning.updatelibrary.InstallUtils

class MainActivityInstallCallback : InstallUtils.InstallCallBack {
    override fun onSuccess() {
    }

    override fun onFail(e: Exception) {
    }
}
