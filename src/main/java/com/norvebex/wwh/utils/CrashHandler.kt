/*
 * Singleton that installs itself as the process-wide uncaught-exception handler, logs the crashing
 * thread name, app version, device model and Android release with the throwable, then passes the
 * exception to the handler that was set before it. init must run before a crash for anything to be
 * logged; calling it again leaves the handler chain unchanged.
 */
package com.norvebex.wwh.utils

import android.content.Context
import android.os.Build
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils

/**
 * 未捕获异常处理：记下崩溃信息后交回系统默认的处理器（应用照常退出）
 */
class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null
    private var mContext: Context? = null

    fun init(context: Context) {
        mContext = context.applicationContext
        // 重复调用时不把自己当成默认处理器，否则会无限递归
        val current = Thread.getDefaultUncaughtExceptionHandler()
        if (current !== this) {
            mDefaultHandler = current
            Thread.setDefaultUncaughtExceptionHandler(this)
        }
    }

    override fun uncaughtException(thread: Thread, ex: Throwable) {
        try {
            LogUtils.e(
                "崩溃", thread.name,
                "版本 " + AppUtils.getAppVersionName() + "(" + AppUtils.getAppVersionCode() + ")",
                "机型 " + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE,
                ex
            )
        } catch (e: Throwable) {
            // 记录失败不影响交回默认处理器
        }
        // With no earlier handler this call is skipped and the method simply returns.
        mDefaultHandler?.uncaughtException(thread, ex)
    }

    companion object {
        private val INSTANCE = CrashHandler()

        @JvmStatic
        fun getInstance(): CrashHandler = INSTANCE
    }
}
