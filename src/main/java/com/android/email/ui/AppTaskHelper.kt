/*
 * Finds this app's tasks by id through an ActivityManager that is fetched lazily on first use, in
 * order to tell whether a task is visible. Lookups run only on API level S_V2 and above. Below
 * that, every lookup returns null and visibility is false.
 */
package com.android.email.ui

import android.app.ActivityManager
import android.app.TaskInfo
import android.content.Context
import android.os.Build
import androidx.annotation.VisibleForTesting
import com.android.email.utils.ServiceUtils

object AppTaskHelper {

    private val activityManagerLazy: Lazy<ActivityManager> =
        lazy { ServiceUtils.getService<ActivityManager>(Context.ACTIVITY_SERVICE) }

    val activityManager: ActivityManager get() = activityManagerLazy.value

    /**
     * 检查 Task 是否 Visible。
     * 使用环境：Android 12+ (API 32)
     */
    @JvmStatic
    fun isTaskVisible(taskId: Int) =
        isTaskApiAvailable() && findAppTask(taskId)?.isVisible ?: false

    /**
     * 是否支持 Task API（Android 12+ Api 32）
     */
    @JvmStatic
    fun isTaskApiAvailable() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2

    @JvmStatic
    @VisibleForTesting
    fun findRunningTask(taskId: Int) =
        if (isTaskApiAvailable()) activityManager.getRunningTasks(5).firstOrNull { it.taskId == taskId } else null

    @JvmStatic
    @VisibleForTesting
    fun findAppTask(taskId: Int): TaskInfo? = if (isTaskApiAvailable()) {
        // App tasks are searched first, and running tasks are used only when no app task matches
        // the id.
        activityManager.appTasks
            .firstOrNull { it.taskInfo.taskId == taskId }
            ?.taskInfo
            ?: findRunningTask(taskId)
    } else null
}
