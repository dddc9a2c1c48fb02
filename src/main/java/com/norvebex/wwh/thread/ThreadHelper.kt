/*
 * Hands out one shared ExecutorService. get returns ThreadUtil.POOL itself, so tasks submitted
 * here queue alongside other work sent to that pool.
 */
package com.norvebex.wwh.thread

import com.norvebex.base.utils.ThreadUtil
import java.util.concurrent.ExecutorService

/**
 * 后台线程池（上传、支付请求等），与 ThreadUtil.POOL 共用同一个池
 */
class ThreadHelper private constructor() {

    fun get(): ExecutorService = ThreadUtil.POOL

    companion object {
        private val INSTANCE = ThreadHelper()

        @JvmStatic
        fun getInstance(): ThreadHelper = INSTANCE
    }
}
