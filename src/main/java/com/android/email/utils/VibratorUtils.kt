/*
 * Vibrates the device once for a given number of milliseconds, through the vibrator service
 * obtained from ServiceUtils, and logs any failure instead of throwing it.
 */
package com.android.email.utils

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import kotlin.jvm.JvmStatic

object VibratorUtils {

    private const val TAG = "VibratorUtils"

    /**
     * Start vibrate once with specific duration
     */
    @JvmStatic
    fun vibrate2(duration: Long) {
        try {
            // The hard cast throws on a null or mismatched service, and createOneShot rejects
            // non-positive durations; both end in the catch.
            val vibrator = ServiceUtils.getService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    duration,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } catch (e: Throwable) {
            LogUtils.error(TAG, "vibrator exception: ${e.message}")
        }
    }
}
