package com.android.email.service.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent

import com.android.email.service.EmailServiceUtils
import com.android.email.utils.LogUtils

/**
 * Handles the broadcasts that EmailBroadcastProcessorWorker takes over from the receivers. After a
 * boot (EmailBootReceiver hands a package update on as a boot too) the services of the accounts'
 * protocols are started again.
 */
class BroadcastProcessHelper private constructor(private val context: Context) {

    fun processBroadcastIntent(intent: Intent) {
        LogUtils.debug(TAG, "processBroadcastIntent: ${intent.action}")
        if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
            EmailServiceUtils.startRemoteServices(context)
        }
    }

    companion object {
        private const val TAG = "BroadcastProcessHelper"

        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var helper: BroadcastProcessHelper? = null

        @JvmStatic
        fun instance(context: Context): BroadcastProcessHelper {
            return helper ?: synchronized(this) {
                helper ?: BroadcastProcessHelper(context.applicationContext).also { helper = it }
            }
        }
    }
}
