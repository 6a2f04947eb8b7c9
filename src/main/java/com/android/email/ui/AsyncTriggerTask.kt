/*
 * Runs a content resolver query on a URI in the background only for its side effect, logging
 * whether the cursor was null and then discarding it. shouldExecute makes a null URI do nothing,
 * and the post-execute and cancel hooks are empty.
 */
package com.android.email.ui

import android.content.Context
import android.net.Uri
import com.android.email.utils.LogUtils
import com.android.email.utils.describeNullness
import com.android.email.utils.query
import com.android.email.worker.ContextCoroutineTask

open class AsyncTriggerTask(context: Context?, private val uri: Uri?) : ContextCoroutineTask<Unit, Unit, Unit>(context) {
    override fun doInBackground(vararg params: Unit) {
        val uri = uri?: return
        // use closes the cursor once the log line is written, even if the query returned null.
        contentResolver.query(uri, null, null, null, null).use {
            LogUtils.debug(
                TAG,
                "doInBackground: cursor is ${it.describeNullness()} when query $uri"
            )
        }
    }

    override fun onPostExecute(result: Unit) {
    }

    override fun onCancelled() {
    }

    override fun shouldExecute(): Boolean = uri != null

    companion object {
        private const val TAG = "AsyncTriggerTask"
    }
}
