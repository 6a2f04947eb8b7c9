/*
 * Queues the legacy upgrade job each time this app's package is replaced and ignores every other
 * action.
 */
package com.android.email.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class EmailUpgradeBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_MY_PACKAGE_REPLACED -> {
                EmailBroadcastProcessorWorker.enqueueUpgrade(context)
            }
        }
    }
}
