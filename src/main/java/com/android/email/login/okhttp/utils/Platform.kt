package com.android.email.login.okhttp.utils

import android.os.Handler
import android.os.Looper

import com.android.email.utils.LogUtils

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * des 处理平台api
 */
open class Platform {
    open fun createExecutor(): Executor {
        // Each call builds a new cached pool, so every execute call gets its own executor.
        return Executors.newCachedThreadPool();
    }

    /**
     * On Android the runnable is posted to the main thread instead of a worker thread.
     */
    fun execute(runnable: Runnable?) {
        createExecutor().execute(runnable)
    }

    class Android : Platform() {
        // 使线程都在主线程完成的线程池类
        class MainThreadExecutor : Executor {
            // 获取主线程的Handler
            private val handler = Handler(Looper.getMainLooper())

            override fun execute(r: Runnable) {
                // 内部依然是依赖handler完成
                handler.post(r)
            }
        }

        /**
         * 只需要重写 createExecutor,返回主线程用的线程池 其他请求方法 和默认一致
         */
        override fun createExecutor(): Executor {
            return MainThreadExecutor()
        }
    }

    companion object {
        private fun detectPlatform(): Platform {
            return try {
                // Loading android.os.Build succeeds only on Android; otherwise the plain
                // thread-pool Platform is used.
                Class.forName("android.os.Build") // 需判断 : 当前是否为 Android
                Android() // 若是 创建并返回Android对象
            } catch (ignored: ClassNotFoundException) {
                Platform() // 若不是 创建并返回一个Java对象
            }
        }

        /**
         * Detected once when the companion initialises; logPlatform always returns this same
         * instance.
         */
        private val platform = detectPlatform()
        @JvmStatic
        fun logPlatform(): Platform {
            LogUtils.errorMessage(platform.javaClass.toString())
            return platform
        }
    }
}
