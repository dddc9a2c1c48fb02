package com.norvebex.base.utils

import android.os.Handler

import com.blankj.utilcode.util.ThreadUtils

import java.util.concurrent.ExecutorService

class ThreadUtil {

    companion object {

        /**
         * Handler() binds to the looper of whichever thread first loads ThreadUtil, so
         * runMainThread reaches the main thread only if that thread was main.
         */
        private val HANDLER = Handler()

       var POOL: ExecutorService = ThreadUtils.getFixedPool(3)
        fun runMainThread(runnable: Runnable) {
            HANDLER.post(runnable)
        }
    }




}
