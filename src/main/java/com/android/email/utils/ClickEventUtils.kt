/*
 * Throttles repeated UI events by comparing wall-clock time against timestamps held in this shared
 * singleton. Click and repeated-click checks share lastClickTime, and isRapidNavigation can only
 * report true after markNavigation has been called.
 */
package com.android.email.utils

import androidx.annotation.VisibleForTesting
import kotlin.jvm.JvmStatic

object ClickEventUtils {
    private const val MAX_DURATION = 600

    private var lastClickTime: Long = 0

    private var lastCheckTime: Long = 0

    private var lastActionTime: Long = 0

    private var lastNavigationTime: Long = 0

    @VisibleForTesting
    @JvmStatic
    fun currentTime(): Long {
        return System.currentTimeMillis()
    }

    @JvmStatic
    val isRapidClick: Boolean
        get() {
            val curTime: Long = currentTime()
            val duration: Long = curTime - lastClickTime
            // A rapid click does not move the timestamp: accepted at 1000 ms, a click at 1500 is
            // rapid, one at 1700 (700 apart) is accepted. A negative gap, from a clock moved back,
            // is accepted.
            return if (duration in 0..MAX_DURATION) {
                true
            } else {
                lastClickTime = curTime
                false
            }
        }

    @JvmStatic
    fun isRapidNavigation(): Boolean {
        val curTime: Long = currentTime()
        val duration: Long = curTime - lastNavigationTime
        return duration in 0..MAX_DURATION
    }

    @JvmStatic
    fun isRapidAction(): Boolean {
        val curTime: Long = currentTime()
        val duration: Long = curTime - lastActionTime
        val isRapidAction: Boolean = duration in 0..MAX_DURATION
        // The timestamp moves on every call, so taps kept under 600 ms apart stay rapid
        // indefinitely.
        lastActionTime = curTime
        return isRapidAction
    }

    @JvmStatic
    fun isRepeatedClick(max: Long): Boolean {
        val currentTime: Long = currentTime()
        val timeDiff: Long = currentTime - lastCheckTime
        val boolCheck: Boolean = timeDiff in 0..max
        lastCheckTime = currentTime
        // This also makes an isRapidClick within 600 ms report rapid.
        lastClickTime = currentTime
        return boolCheck
    }

    @JvmStatic
    fun markNavigation() {
        lastNavigationTime = currentTime()
    }
}
