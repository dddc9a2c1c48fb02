/*
 * Shared chat-module state in the companion object: a thread pool, a Handler, and init, which sets
 * up logging, HTTP, base paths, the chat client and the upload service, and then creates a fixed
 * pool of three threads. threadTool stays null until init has run.
 */
package com.norvebex.wwh.im

import android.app.Application
import android.os.Handler
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.norvebex.base.http.HttpHelper
import com.norvebex.im.constant.Paths
import com.norvebex.im.utils.OssUtil
import java.util.concurrent.ExecutorService

class ImMain {
    companion object {
        var threadTool: ExecutorService? = null
        val mainHandler: Handler = Handler()

        /**
         * Renamed for the JVM because a plain getThreadTool would clash with the getter Kotlin
         * already generates for threadTool; the same holds for mainHandlerOf below.
         */
        @JvmName("threadToolOf")
        fun getThreadTool() = threadTool

        @JvmName("mainHandlerOf")
        fun getMainHandler() = mainHandler

        /**
         * 初始化必要操作
         * 1.初始化
         * 2.OSS服务上传
         */
        fun init(context: Application) {
            //一次性设置全局的tag标签
            LogUtils.getConfig().setGlobalTag("123456")
            LogUtils.d("初始化IM")
            //是否开启日志打印
            LogUtils.getConfig().setLogSwitch(AppUtils.isAppDebug())
            //初始化网络请求
            HttpHelper.init(context)
            /** 初始化一些基础路径 **/
            Paths.init()
            /** 初始化IM **/
            IM.INSTANCE.init(context)
            // 初始化OSS上传服务
            OssUtil.get(context)
            //获取线程池
            threadTool = ThreadUtils.getFixedPool(3)
        }
    }
}
