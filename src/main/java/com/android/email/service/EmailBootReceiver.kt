package com.android.email.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.android.email.utils.LogUtils

class EmailBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent gives a null action, which matches no case.
        when (intent?.action) {
            // Repack it as a boot completed broadcast.
            in bootActions -> {
                LogUtils.debug("EmailBootReceiver", "onReceive: ${intent?.action}")
                // Package-replaced is rewritten to boot-completed so both actions are processed
                // the same way downstream; on a copy, as the update receiver reads the same broadcast.
                var bootIntent = intent
                if (intent != null && intent.action != Intent.ACTION_BOOT_COMPLETED) {
                    bootIntent = Intent(intent).setAction(Intent.ACTION_BOOT_COMPLETED)
                }
                EmailBroadcastProcessorWorker.enqueueBroadcast(context, bootIntent)
            }
        }
    }

    companion object {
        private val bootActions =
            listOf(Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_MY_PACKAGE_REPLACED)
    }
}
