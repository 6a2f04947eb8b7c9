/*
 * Hands Intents to WorkManager workers through an in-memory map, since only a string key goes into
 * the work's Data. obtainWorkInputData stores the Intent under a new sequence key, and
 * extractWorkIntent later looks it up and removes it. So extraction must run in the same process
 * and on the same helper instance.
 */
package com.android.email.worker

import android.content.Intent
import androidx.annotation.VisibleForTesting
import androidx.work.Data
import com.android.email.utils.LogUtils
import java.util.concurrent.ConcurrentHashMap

/**
 * A helper object to prepare [Intent] for a [JobIntentWorker].
 */
class JobIntentHelper(private val logTag: String, private val baseId: Int) {

    private val pendingIntents: MutableMap<String, Intent> = ConcurrentHashMap<String, Intent>()

    /**
     * Extract [Intent] from the given [Data].
     */
    fun extractWorkIntent(inputData: Data): Intent {
        val sequence = inputData.getString(EXTRA_WORK_INTENT_SEQUENCE)
        // An unknown key yields an empty Intent rather than an error, so handleIntent then sees an
        // Intent with no action.
        val workIntent = pendingIntents[sequence] ?: Intent()
        // Removal makes each stored Intent retrievable only once and keeps the map from growing.
        pendingIntents.remove(sequence)
        LogUtils.debug(logTag, "extractWorkIntent: action=" + workIntent.action
                + ", sequence=" + sequence)
        return workIntent
    }

    /**
     * Returns an unique sequence.
     */
    private fun nextSequence(id: Int): String {
        // Joins the id, the current millis and a random double, e.g. id 3 gives "3", then the
        // millis, then something like "0.42…".
        return ("" + id + System.currentTimeMillis()) + Math.random()
    }

    /**
     * Log the result of [JobIntentWorker].
     */
    @VisibleForTesting
    fun logWorkResult(result: Boolean, workIntent: Intent) {
        val resultString = if (result) "success" else "failure"
        LogUtils.debug(logTag, "doWork: " + resultString + ", action=" + workIntent.action)
    }

    /**
     * Prepare [Data] from the given [Intent].
     */
    fun obtainWorkInputData(workIntent: Intent): Data {
        val sequence = nextSequence(baseId)
        // The Intent itself stays in this map, and the Data built below carries only its key.
        pendingIntents[sequence] = workIntent
        LogUtils.debug(logTag, "obtainWorkInputData: action=" + workIntent.action + ", sequence=" + sequence)
        return Data.Builder().putString(EXTRA_WORK_INTENT_SEQUENCE, sequence).build()
    }

    companion object {
        private const val EXTRA_WORK_INTENT_SEQUENCE = "OplusEmailJobIntentSequence"
    }
}
