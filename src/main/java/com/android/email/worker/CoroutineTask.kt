package com.android.email.worker

import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * CoroutineTask：协程异步任务基类。
 *
 * 实现 [CoroutineScope] 接口，自持有 [SupervisorJob]，拥有独立的生命周期。
 * 参考 AsyncTask<PARAM, PROGRESS, RESULT> 的设计模式。
 *
 * 使用方式：
 * ```kotlin
 * val task = object : CoroutineTask<Int, String, Boolean>() {
 *     override fun doInBackground(vararg params: Int): Boolean {
 *         // 后台任务逻辑（在 WorkerThread 中执行）
 *         return true
 *     }
 * }
 * task.execute(123)
 * ```
 *
 * @param <PARAM>    输入参数类型（传递给 execute()）
 * @param <PROGRESS> 进度类型（传递给 publishProgress()）
 * @param <RESULT>   任务返回结果（传递给 onPostExecute()）
 */
abstract class CoroutineTask<PARAM, PROGRESS, RESULT> @JvmOverloads constructor(
        workerDispatcher: CoroutineDispatcher = Dispatchers.Default
) : CoroutineScope {

    /**
     * 任务作用域。
     * [SupervisorJob] 保证子协程失败不会取消兄弟协程。
     */
    private val scopeContext = workerDispatcher + SupervisorJob()

    /**
     * Every coroutine launched from this task runs on the worker dispatcher and is a child of the
     * one SupervisorJob, so cancel() stops all of them together.
     */
    override val coroutineContext get() = scopeContext

    /**
     * 启动后台任务协程。
     */
    private fun executeTask(vararg params: PARAM): Job {
        // The body runs on the worker dispatcher, not the main thread.
        return launch {
            val result = doInBackground(*params)
            // If the job is cancelled first, withContext throws CancellationException, so
            // onPostExecute is skipped.
            publishComplete(result)
        }
    }

    /**
     * 通知取消（在独立协程中以主线程调度器派发，确保在主线程执行 onCancelled 回调）。
     */
    private fun publishCancel() {
        // A separate scope is needed because the task's own job is already cancelled here.
        // Launching in this scope would never run onCancelled.
        CoroutineScope(defaultDispatcher()).launch {
            onCancelled()
        }
    }

    /**
     * 在主线程回调 onPostExecute（后台任务完成后调用）。
     * @param result 任务结果
     */
    private suspend fun publishComplete(result: RESULT) {
        // Suspends the background coroutine until onPostExecute has returned on the main thread.
        withContext(defaultDispatcher()) {
            onPostExecute(result)
        }
    }

    /**
     * 在主线程回调 onProgressUpdate（后台任务进度更新）。
     */
    protected suspend fun publishProgress(vararg values: PROGRESS) {
        // The caller stays suspended until onProgressUpdate finishes on the main thread.
        withContext(defaultDispatcher()) {
            onProgressUpdate(*values)
        }
    }

    /**
     * 取消任务。
     * 可从任意线程调用。取消后会在主线程回调 onCancelled()。
     */
    @AnyThread
    fun cancel() {
        // A cancelled Job never becomes active again, so this task instance cannot run after
        // cancel().
        scopeContext.cancel()
        publishCancel()
    }

    /**
     * 启动异步任务，参数传递给 doInBackground。
     * 若任务作用域不可用，则回调 onPreExecute() 并直接返回。
     * 调用必须在主线程（UI线程）。
     *
     * @param params 输入参数
     * @return 当前任务实例（用于链式调用）
     */
    @MainThread
    fun execute(vararg params: PARAM): CoroutineTask<PARAM, PROGRESS, RESULT> {
        if (scopeContext.isActive && !scopeContext.isJobCancelled() && !scopeContext.isJobActive()) {
            if (shouldExecute()) {
                executeTask(*params)
            }
        } else {
            onPreExecute()
        }
        return this
    }

    /**
     * 在主线程执行前的准备工作。
     * 调用必须在主线程（UI线程）。
     */
    @MainThread
    protected open fun onPreExecute() {
    }

    /**
     * 在主线程后台任务执行之前是否要执行任务
     */
    @MainThread
    protected open fun shouldExecute(): Boolean {
        // The default allows every execution. Subclasses return false to skip the background work.
        return true
    }

    /**
     * 后台任务执行体。在子线程（WorkerThread）中运行。
     * 子类必须实现此方法。
     *
     * @param params 从 execute() 传入的参数
     * @return 任务结果（将传递给 onPostExecute）
     */
    @WorkerThread
    protected abstract fun doInBackground(vararg params: PARAM): RESULT

    /**
     * 在主线程后台任务完成后回调 onPostExecute。
     * 调用必须在主线程（UI线程）。
     *
     * @param result doInBackground 返回的结果
     */
    @MainThread
    protected open fun onPostExecute(result: RESULT) {
    }

    /**
     * 在主线程进度更新时回调 onProgressUpdate。
     * 调用必须在主线程（UI线程）。
     *
     * @param values 进度值
     */
    @MainThread
    protected open fun onProgressUpdate(vararg values: PROGRESS) {
    }

    /**
     * 在主线程任务取消时回调 onCancelled。
     * 调用必须在主线程（UI线程）。
     */
    @MainThread
    protected open fun onCancelled() {
    }

    companion object {

        /**
         * 回调所用的主线程调度器。
         */
        fun defaultDispatcher(): CoroutineDispatcher {
            // Dispatchers.Main requires an Android main-thread dispatcher on the classpath.
            return Dispatchers.Main
        }
    }

}
