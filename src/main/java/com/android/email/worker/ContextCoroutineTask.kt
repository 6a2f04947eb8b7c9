package com.android.email.worker

import android.content.ContentResolver
import android.content.Context
import com.android.email.utils.ResourcesUtils
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import java.lang.ref.WeakReference

/**
 * ContextCoroutineTask：与 Context 绑定的协程任务基类。
 *
 * 与 [CoroutineTask] 的区别：
 *   - 持有 Context 的弱引用（[contextRef]），避免内存泄漏。
 *   - 提供 [contentResolver] 和 [context] 的安全访问器。
 *
 * @param <PARAM> 输入参数类型（传递给 execute()）
 * @param <PROGRESS> 进度类型（传递给 publishProgress()）
 * @param <RESULT> 任务返回结果（传递给 onPostExecute()）
 */
abstract class ContextCoroutineTask<PARAM, PROGRESS, RESULT> @JvmOverloads constructor(
        context: Context?,
        workerDispatcher: CoroutineDispatcher = Dispatchers.Default
) : CoroutineTask<PARAM, PROGRESS, RESULT>(workerDispatcher) {

    /** Context 的弱引用，避免内存泄漏。 */
    private val contextRef: WeakReference<Context> = WeakReference(context)

    /**
     * 获取 ContentResolver（从弱引用的 Context 获取）。
     * 如果 Context 已被回收，使用 Application Context。
     *
     * @return ContentResolver 实例
     */
    protected val contentResolver: ContentResolver
        get() {
            // Resolved on every access, so it follows whichever Context the getter below returns
            // at that moment.
            return context.contentResolver
        }

    /**
     * 获取 Context。
     * 如果弱引用的 Context 已被回收，使用 Application Context 作为 fallback。
     *
     * @return Context 实例
     */
    protected val context: Context
        get() {
            // The weak reference can be cleared at any time, and a null constructor argument is
            // never set. In both cases this returns the application Context, so callers may not
            // get the Context they passed in.
            return contextRef.get() ?: ResourcesUtils.getApplicationContext()
        }

}
