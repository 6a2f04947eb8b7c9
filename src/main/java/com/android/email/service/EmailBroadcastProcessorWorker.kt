/*
 * Runs broadcast-driven tasks as WorkManager jobs. Receivers call the companion's enqueue methods.
 * Each one wraps its payload in an Intent whose action names the task, converts it to input data
 * through the shared jobHelper, and enqueues a one-time request. When the worker runs,
 * handleIntent dispatches on that action to the broadcast, device policy, legacy upgrade or device
 * registration handler.
 */
package com.android.email.service

import android.content.Context
import android.content.Intent

import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkerParameters

import com.android.email.SecurityPolicy
import com.android.email.settings.EmailDeviceRegistrationBroadcastReceiver
import com.android.email.service.utils.BroadcastProcessHelper
import com.android.email.service.utils.LegacyAppUpgradeHelper
import com.android.email.utils.LogUtils
import com.android.email.utils.readIntExtra
import com.android.email.utils.readParcelableExtra
import com.android.email.worker.JobIntentHelper
import com.android.email.worker.JobIntentWorkManager
import com.android.email.worker.JobIntentWorker

import kotlin.jvm.JvmStatic

class EmailBroadcastProcessorWorker(
    context: Context,
    workerParams: WorkerParameters,
) : JobIntentWorker(context, workerParams) {

    /**
     * Returns the same companion helper that enqueueWork used to build the input data, so encoding
     * and handling share one instance.
     */
    override fun getIntentHelper(): JobIntentHelper {
        return jobHelper
    }

    /**
     * Each action string here must match the one set by its enqueue method; if the two drift
     * apart, the work is silently skipped.
     */
    override fun handleIntent(intent: Intent): Boolean {
        when (intent.action) {
            "broadcast_receiver" -> handleBroadcast(intent)
            "com.android.email.devicepolicy" -> handleDevicePolicy(intent)
            "upgrade_broadcast_receiver" -> handleUpgrade()
            "device_registration_receiver" -> handleDeviceRegistration(intent)
        }
        // The result is true for every intent, including unknown actions and payloads that were
        // dropped for missing extras.
        return true
    }

    // Passes the wrapped broadcast intent on to BroadcastProcessHelper
    private fun handleBroadcast(intent: Intent) {
        // The original broadcast travels as the EXTRA_INTENT parcelable that enqueueBroadcast
        // stored.
        val broadcastIntent = readParcelableExtra<Intent>(intent, Intent.EXTRA_INTENT)
        if (broadcastIntent == null) {
            LogUtils.error(
                "EmailBroadcastProcessorService",
                "handleBroadcastAction: broadcastIntent is null"
            )
            return
        }
        BroadcastProcessHelper.instance(applicationContext).processBroadcastIntent(broadcastIntent)
    }

    // Passes the device policy message code on to SecurityPolicy
    private fun handleDevicePolicy(intent: Intent) {
        // A missing extra reaches SecurityPolicy as -1.
        val messageCode = readIntExtra(intent, "message_code", -1)
        SecurityPolicy.onDevicePolicyMessage(applicationContext, messageCode)
    }

    // Starts the legacy app upgrade process
    private fun handleUpgrade() {
        LegacyAppUpgradeHelper.instance(applicationContext).startProcess()
    }

    // Passes the wrapped device registration broadcast on to the settings' registration receiver
    private fun handleDeviceRegistration(intent: Intent) {
        // Unlike handleBroadcast, a missing registration intent is dropped here without a log.
        val registrationIntent = readParcelableExtra<Intent>(intent, Intent.EXTRA_INTENT) ?: return
        EmailDeviceRegistrationBroadcastReceiver.processReceived(applicationContext, registrationIntent)
    }

    /**
     * These members are process-wide and are shared by every worker instance and every enqueue
     * call.
     */
    companion object {
        /** System-account registrations still pending (the WPS start task counts them down). */
        @JvmField
        val sBackup = java.util.concurrent.atomic.AtomicInteger(0)

        /**
         * A single helper serves both enqueueWork and getIntentHelper.
         */
        private val jobHelper = JobIntentHelper("EmailBroadcastProcessorService", 200)

        /**
         * Whether a video playing turns the new-mail vibration off: this program's broadcast processor is handed
         * no video playback broadcast, so no video does.
         */
        @JvmStatic
        fun getDisableVibrateVideo(context: Context): Boolean = false

        @JvmStatic
        fun enqueueDevicePolicy(context: Context, messageCode: Int) {
            // The message code is stored under the same key that handleDevicePolicy reads back.
            val workIntent = Intent().apply {
                action = "com.android.email.devicepolicy"
                putExtra("message_code", messageCode)
            }
            enqueueWork(context, workIntent)
        }

        @JvmStatic
        fun enqueueWork(context: Context, work: Intent) {
            // Every call builds a new one-time request. Nothing here merges or replaces work that
            // is already queued.
            val data = jobHelper.obtainWorkInputData(work)
            val request =
                OneTimeWorkRequestBuilder<EmailBroadcastProcessorWorker>()
                    .setInputData(data)
                    .build()
            JobIntentWorkManager.enqueue(context, request)
        }

        @JvmStatic
        fun enqueueBroadcast(context: Context, intent: Intent?) {
            val workIntent = Intent().apply {
                action = "broadcast_receiver"
                putExtra(Intent.EXTRA_INTENT, intent)
            }
            enqueueWork(context, workIntent)
        }

        @JvmStatic
        fun enqueueUpgrade(context: Context) {
            // This intent carries no extras because handleUpgrade reads none.
            val workIntent = Intent().apply {
                action = "upgrade_broadcast_receiver"
            }
            enqueueWork(context, workIntent)
        }

        /** The device registration broadcast (settings' EmailDeviceRegistrationBroadcastReceiver), handled off the main thread. */
        @JvmStatic
        fun processDeviceRegistrationMessage(context: Context, intent: Intent) {
            val workIntent = Intent().apply {
                action = "device_registration_receiver"
                putExtra(Intent.EXTRA_INTENT, intent)
            }
            enqueueWork(context, workIntent)
        }
    }
}
