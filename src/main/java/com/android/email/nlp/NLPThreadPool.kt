/*
 * Provides one shared single-thread executor that runs submitted blocks in the background, one at
 * a time and in submission order.
 */
package com.android.email.nlp

import androidx.annotation.VisibleForTesting
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class NLPThreadPool @VisibleForTesting private constructor() {
    /**
     * Built on first use with one core and one maximum thread. The unbounded queue makes tasks
     * wait instead of being rejected, and the idle thread exits after KEEP_ALIVE_TIME seconds
     * because core thread timeout is enabled.
     */
    val executor: ThreadPoolExecutor by lazy {
        ThreadPoolExecutor(
            1, 1, KEEP_ALIVE_TIME, TimeUnit.SECONDS, LinkedBlockingQueue()
        ).apply {
            allowCoreThreadTimeOut(true)
        }
    }

    companion object {
        private const val KEEP_ALIVE_TIME = 5L

        @JvmStatic
        fun getInstance(): NLPThreadPool {
            return SingletonHolder.getPool()
        }
    }

    private object SingletonHolder {
        private val POOL = NLPThreadPool()

        fun getPool(): NLPThreadPool {
            return POOL
        }
    }

    /**
     * Queues the block and returns at once, without waiting for it to run.
     */
    fun execute3(block: () -> Unit) {
        executor.execute {
            block()
        }
    }
}
