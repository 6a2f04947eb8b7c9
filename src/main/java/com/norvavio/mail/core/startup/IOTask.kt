/*
 * Startup task that sets up log printing on the common thread pool so the caller's thread is not
 * blocked. Any exception is logged instead of escaping the pool thread.
 */
package com.norvavio.mail.core.startup

import android.content.Context
import com.velberia.log.utils.DebugSettingsPreference
import com.velberia.log.utils.LogTag
import com.velberia.log.utils.LogUtility
import com.velberia.log.utils.LogUtils
import com.velberia.mail.utils.ThreadPoolUtil

object IOTask : ITask {
    override fun start(context: Context) {
        ThreadPoolUtil.getCommonThreadPool().execute {
            try {
                initLogPrint(context)
            } catch (e: Exception) {
                LogUtils.e(LogTag.getLogTag(), e, "IOTask")
            }
        }
    }

    private fun initLogPrint(context: Context) {
        val preference = DebugSettingsPreference.getInstance()
        LogUtils.initLogPrint(true, preference.saveToDisk)
        val logDay = preference.logSaveTerm
        // A save term of -1 skips deletion; any other number is passed to delOverdueFile with the
        // log file path. A non-numeric term throws NumberFormatException, which start catches and
        // logs.
        if (Integer.parseInt(logDay) != -1) {
            LogUtility.delOverdueFile(
                Integer.parseInt(preference.logSaveTerm),
                preference.getLogFilePath(context)
            )
        }
    }
}
