/*
 * Decides whether the questionnaire view stays hidden, either for the current launch through a
 * flag or for one week after the timestamp stored under PREF_KEY_IGNORE_TIMESTAMP.
 */
package com.oplus.questionnaire.utils

import android.content.Context
import com.android.email.utils.LogUtils

object IgnoreChecker {
    private const val TAG = "IgnoreChecker"

    const val WEEK: Long = 7L * 24 * 60 * 60 * 1000

    /**
     * Whether the questionnaire view is hidden for the current launch.
     */
    @JvmStatic
    var hideViewForCurrentLaunch = false

    @JvmStatic
    fun isInIgnorePeriod(context: Context?): Boolean {
        if (hideViewForCurrentLaunch || context == null) {
            LogUtils.debug(TAG, "hide questionnaire view for current launch, context null = ${context == null}")
            return true
        }

        val timestampInPref = PreferencesUtils.getLong(context, key = PREF_KEY_IGNORE_TIMESTAMP)
        val diff = System.currentTimeMillis() - timestampInPref
        // For example, a timestamp saved three days ago gives a diff of about 259,200,000 ms,
        // which is below WEEK (604,800,000 ms), so the result is true.
        val isIgnorePeriod = diff < WEEK
        LogUtils.debug(TAG, "time = %d, ignorePeriod = %b", timestampInPref, isIgnorePeriod)
        return isIgnorePeriod
    }
}
