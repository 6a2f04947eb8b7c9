/*
 * Plays short haptic feedback, but only while the system haptic feedback setting is on.
 * startVibrate switches to the IO dispatcher, checks that setting through isTouchSwitchOpen, and
 * tries the vendor linear motor service first. It falls back to the standard vibrator only when
 * supportDefault is true, and it reports false for any throwable. startVibrateDefault calls it
 * without the fallback. startLongClickVibrate launches that call from non-suspending code and
 * passes the result to a callback, using the activity's lifecycle scope for an AppCompatActivity
 * and GlobalScope otherwise.
 */
package com.android.email.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.util.Log
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.oplus.os.LinearmotorVibrator
import com.oplus.os.WaveformEffect
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object VibrateHelper {
    private const val TAG = "VibrateHelper"

    @JvmStatic
    @WorkerThread
    fun isTouchSwitchOpen(mContext: Context?): Boolean {
        var result = false
        if (mContext == null) {
            LogUtils.debug(TAG, "isTouchSwitchOpen context is null")
            return false
        }
        // A missing setting defaults to 1 and so counts as enabled; any stored value other than 1
        // counts as off.
        val status = Settings.System.getInt(
            mContext.contentResolver,
            Settings.System.HAPTIC_FEEDBACK_ENABLED,
            1
        )
        LogUtils.debug(TAG, "isTouchSwitchOpen status:$status")
        if (status == 1) {
            result = true
        }
        return result
    }

    @JvmStatic
    suspend fun startVibrateDefault(context: Context?): Boolean {
        // With supportDefault false only the linear motor is tried, so a device without it returns
        // false even if it has a normal vibrator.
        return startVibrate(context, false)
    }

    @JvmStatic
    fun startLongClickVibrate(context: Context?, callback: ((Boolean)->Unit)?) {
        if (context is AppCompatActivity) {
            context.lifecycleScope
        } else {
            GlobalScope
        }.launch {
            val e = startVibrateDefault(context)
            LogUtils.debug(TAG, "startLongClickVibrateForJava e:$e")
            // The callback runs in the launching coroutine after the IO work returns: on the main
            // thread for lifecycleScope, and not at all if the activity is destroyed first.
            callback?.invoke(e)
        }
    }

    @JvmStatic
    suspend fun startVibrate(
        context: Context?,
        supportDefault: Boolean = true,
        effectType: Int = 1,
    ): Boolean =
        withContext(Dispatchers.IO) {
            try {
                // A null context or disabled haptics skips both vibrators and falls through to
                // false.
                if (isTouchSwitchOpen(context)) {
                    // prefer the linear motor, fall back to the default vibrator if allowed
                    var strongStatus =
                        vibrateLinearMotor(context, effectType)
                    if (!strongStatus && supportDefault) {
                        strongStatus = vibrateDefault(context)
                        return@withContext strongStatus
                    }
                    return@withContext strongStatus
                }
            } catch (e: Throwable) {
                LogUtils.debug(TAG, "startVibrate e:$e")
            }

            return@withContext false
        }


    /**
     * 马达震动
     *
     * @param context
     * @param effectType
     * @return true：存在马达且震动成功, false: 不存在马达
     */
    @JvmStatic
    @SuppressLint("WrongConstant")
    fun vibrateLinearMotor(context: Context?, effectType: Int): Boolean {
        // The as? cast yields null both for a null context and for a service of another type, and
        // both count as no linear motor.
        val linearmotorVibrator =
            context?.getSystemService("linearmotor") as? LinearmotorVibrator
        if (linearmotorVibrator == null) {
            Log.d(TAG, "not support linearmotor vibrator")
            return false
        }
        Log.d(TAG, "support linearmotor vibrator. Vibrate with it.")
        linearmotorVibrator.vibrate(
            WaveformEffect.Builder().setEffectType(effectType)
                .setStrengthSettingEnabled(true).build()
        )
        // True only means vibrate was called; the method does not confirm that the effect actually
        // played.
        return true
    }

    /**
     * 默认震动
     *
     * @param context
     * @return true：存在马达且震动成功, false: 不存在马达
     */
    @JvmStatic
    @SuppressLint("WrongConstant", "MissingPermission")
    fun vibrateDefault(context: Context?): Boolean {
        val vibrator = context?.getSystemService("vibrator") as? Vibrator
        if (vibrator == null) {
            Log.d(TAG, "fail to get vibrator service")
            return false
        }
        if (vibrator.hasVibrator()) {
            Log.d(TAG, "vibrate.")
            // A fixed 50 ms one-shot pulse at the device's default amplitude.
            vibrator.vibrate(VibrationEffect.createOneShot(50L, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            Log.d(TAG, "no vibrator.")
            return false
        }
        return true
    }
}
