/*
 * Application stub that sets up hot-patching before anything else runs, then starts the messaging
 * SDKs, the crash handler and the HTTP client. attachBaseContext installs MultiDex and configures
 * the patch manager with the app version and the three credential fields. onCreate then asks for a
 * new patch and initialises the other services. RealApplicationStub names BaseApplication as the
 * real application entry class.
 */
package com.norvebex.wwh.base

import android.content.Context

import androidx.multidex.MultiDex

import com.taobao.sophix.SophixApplication
import com.taobao.sophix.SophixEntry
import com.taobao.sophix.SophixManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMSdkConfig
import com.norvebex.wwh.im.provider.CustomPrivateConversationProvider
import com.norvebex.wwh.utils.CrashHandler
import com.zhouyou.http.EasyHttp

import io.rong.imkit.RongIM

class SophixStubApplication : SophixApplication() {

    val rsa = "YOUR_RSA_PRIVATE_KEY"
    val appId = "YOUR_APP_ID"
    val secret = "YOUR_APP_SECRET"

    /**
     * attachBaseContext在Application的onCreate  之前执行。
     *
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
        initSophix()
    }

    private fun initSophix() {
        var versionName: String
        try {
            // If the package lookup throws, the version falls back to "0.0.0", so patch
            // initialisation still goes ahead.
            versionName = packageManager.getPackageInfo(packageName, 0).versionName!!
        } catch (e: Exception) {
            e.printStackTrace()
            versionName = "0.0.0"
        }

        SophixManager.getInstance().setContext(this)
            .setAppVersion(versionName)
            .setSecretMetaData(appId, secret, rsa)
            .setEnableDebug(true)
            .setEnableFullLog()
            .setPatchLoadStatusStub { mode, code, info, handlePatchVersion -> }
            .initialize()
    }



    /**
     * 指定真正的 Application 入口
     */
    @SophixEntry(BaseApplication::class)
    class RealApplicationStub


    override fun onCreate() {
        super.onCreate()
        // This relies on initialize having already run in attachBaseContext, which the platform
        // calls before onCreate.
        SophixManager.getInstance().queryAndLoadNewPatch()

        RongIM.getInstance().registerConversationTemplate(CustomPrivateConversationProvider())
        CrashHandler.getInstance().init(applicationContext)
        initTIM()
        //网络请求
        EasyHttp.init(this)
    }

    private fun initTIM() {
        val config = TIMSdkConfig(0)
        // SDK log printing is turned off before TIMManager is initialised with the application
        // context.
        config.enableLogPrint(false)
        // 初始化 SDK
        TIMManager.getInstance().init(applicationContext, config)
    }
}
