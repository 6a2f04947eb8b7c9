/*
 * Reports a click as fast when it comes under 500 ms of uptime after the previous check.
 */
package com.velberia.utils

import android.os.SystemClock

object DoubleClickUtils {
    private var lastClickTime: Long = 0
    private const val MIN_CLICK_DELAY_TIME = 500

    @JvmStatic
    val isFastClick: Boolean
        get() {
            var flag = false
            val currentTime = SystemClock.uptimeMillis()
            if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
                flag = true
            }
            // Updated even on a fast click: checks at 1000, 1400 and 1800 ms make the second and
            // third fast, with each gap 400.
            lastClickTime = currentTime
            return flag
        }
}
