package com.android.email.service.utils

import android.content.Context

import com.android.email.preferences.MailPrefs
import com.android.email.utils.LogUtils

/**
 * Runs after the program is updated over an older version: the older version's settings are
 * migrated to the current preferences (once, MailPrefs keeps the version it reached).
 */
class LegacyAppUpgradeHelper private constructor(private val context: Context) {

    fun startProcess() {
        LogUtils.debug(TAG, "startProcess")
        MailPrefs.get().initialize()
    }

    companion object {
        private const val TAG = "LegacyAppUpgradeHelper"

        @JvmStatic
        fun instance(context: Context): LegacyAppUpgradeHelper {
            return LegacyAppUpgradeHelper(context.applicationContext)
        }
    }
}
