/*
 * Resolves the current process name, caches it in processName and compares it with the package
 * name to tell whether the caller runs in the main process. On API 28 and later the name comes
 * from Application.getProcessName. Otherwise, the running processes that ActivityManager reports
 * are searched for the current pid.
 */
package com.velberia.mail.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.text.TextUtils

object ProcessUtil {

    private var processName: String? = null
    @JvmStatic
    fun isMainProcess(context: Context?): Boolean {
        // A null context returns false.
        context ?: return false
        val appContext = context.applicationContext
        val processName = getProcessName(appContext)
        // A null process name never equals the package name, so it gives false.
        return context.packageName == processName
    }

    /**
     * 获取运行进程的ProcessName
     */
    @JvmStatic
    fun getProcessName(context: Context): String? {
        // Only a non-empty name counts as cached; a null result is stored but looked up again on
        // the next call.
        if (!TextUtils.isEmpty(processName)) {
            return processName
        }

        // 1）首选通过在SDK中直接获取
        processName = getProcessNameUpperP()
        if (!TextUtils.isEmpty(processName)) {
            return processName
        }

        // 2) 末选通过ActivityManager
        processName = getProcessNameAMS(context)
        return processName
    }

    /**
     * 方式1：SDK提供的方法
     */
    private fun getProcessNameUpperP(): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            null
        }
    }

    /**
     * 方式2：遍历ProcessInfo列表
     */
    private fun getProcessNameAMS(context: Context): String? {
        val pid = Process.myPid()
        val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE)
        if (mActivityManager is ActivityManager) {
            // A null process list falls through to the null return.
            mActivityManager.runningAppProcesses?.forEach {
                if (it.pid == pid) {
                    return it.processName
                }
            }
        }
        return null
    }

}
