package com.android.email.worker

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import androidx.annotation.VisibleForTesting
import androidx.work.Worker
import androidx.work.WorkerParameters

abstract class JobIntentWorker(context: Context, workerParams: WorkerParameters)
    : Worker(context, workerParams) {

    /**
     * Invoked to handle the [Intent] by the underlying logic of [JobIntentWorker].
     */
    @VisibleForTesting
    abstract fun handleIntent(intent: Intent): Boolean

    /**
     * @return the [JobIntentHelper] which can extract [Intent] for the work.
     */
    abstract fun getIntentHelper(): JobIntentHelper

    /**
     * @return the application [ContentResolver].
     */
    protected fun getApplicationContentResolver(): ContentResolver {
        // Uses the worker's application Context, which does not depend on any caller's lifetime.
        return applicationContext.contentResolver
    }

    /**
     * Implements its own working logic here.
     *
     * @see JobIntentHelper.extractWorkIntent
     */
    override fun doWork(): Result {
        // The helper removes the Intent as it is extracted, so a later run of the same work
        // receives an empty Intent.
        val workIntent = getIntentHelper().extractWorkIntent(inputData)
        val result = handleIntent(workIntent)
        getIntentHelper().logWorkResult(result, workIntent)
        // A false result reports failure rather than retry.
        return if (result) Result.success() else Result.failure()
    }
}
