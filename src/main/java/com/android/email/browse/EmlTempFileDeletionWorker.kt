package com.android.email.browse

import android.content.Context
import android.content.Intent
import androidx.annotation.VisibleForTesting
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import com.android.email.worker.JobIntentHelper
import com.android.email.worker.JobIntentWorkManager
import com.android.email.worker.JobIntentWorker

/**
 * EmlTempFileDeletionWorker is a [JobIntentWorker] that deletes temporary .eml files.
 */
class EmlTempFileDeletionWorker(
    context: Context,
    workerParams: WorkerParameters,
) : JobIntentWorker(context, workerParams) {
    override fun getIntentHelper() = jobIntentHelper

    /**
     * Acts only on ACTION_DELETE intents that carry a data URI and ignores anything else. It
     * returns true even when nothing was deleted.
     */
    override fun handleIntent(intent: Intent): Boolean {
        val deleteIntent = if (intent.action == Intent.ACTION_DELETE) intent else null
        if (deleteIntent != null) {
            val uri = deleteIntent.data
            if (uri != null) {
                applicationContext.contentResolver.delete(uri, null, null)
            }
        }
        return true
    }

    companion object {
        /**
         * Shared by enqueueWork and getIntentHelper, so the intent is packed and unpacked by the
         * same helper.
         */
        @VisibleForTesting
        val jobIntentHelper = JobIntentHelper(
            "EmlTempFileDeletionWorker",
            101,
        )

        /**
         * Enqueue the work to delete the file provided in the supplied [Intent].
         *
         * @param context Context to enqueue the work with.
         * @param work Work to delete the file (must have [Intent.ACTION_DELETE] and a data URI).
         */
        @JvmStatic
        fun enqueueWork(context: Context, work: Intent) {
            // The intent travels as work input data, because a work request cannot hold an Intent
            // directly.
            val data = jobIntentHelper.obtainWorkInputData(work)
            val request = OneTimeWorkRequest.Builder(EmlTempFileDeletionWorker::class.java)
                .setInputData(data)
                .build()
            JobIntentWorkManager.enqueue(context, request)
        }
    }
}
