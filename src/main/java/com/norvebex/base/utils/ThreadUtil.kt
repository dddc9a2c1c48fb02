/*
 * Posts work to the main thread through a handler bound to the main looper, and shares a pool of
 * three fixed background threads.
 */
package com.norvebex.base.utils

import android.os.Handler
import android.os.Looper

import com.blankj.utilcode.util.ThreadUtils

import java.util.concurrent.ExecutorService

class ThreadUtil {

    companion object {

        private val HANDLER = Handler(Looper.getMainLooper())

       /**
        * A public var, so any caller can replace the pool that everyone else submits to.
        */
       var POOL: ExecutorService = ThreadUtils.getFixedPool(3)
        fun runMainThread(runnable: Runnable) {
            HANDLER.post(runnable)
        }
    }




}
