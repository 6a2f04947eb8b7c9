package com.android.email.worker

import android.content.Context
import androidx.work.WorkManager
import androidx.work.WorkRequest

/**
 * Hands the requests of the [JobIntentWorker]s to the application's [WorkManager].
 */
object JobIntentWorkManager {

    @JvmStatic
    fun enqueue(context: Context, request: WorkRequest) {
        WorkManager.getInstance(context.applicationContext).enqueue(request)
    }
}
