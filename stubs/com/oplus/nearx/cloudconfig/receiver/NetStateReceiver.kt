// Stand-in for the NearX cloud-config SDK's network receiver (an SDK core that no registry serves): checks for
// updates when the device comes online.
package com.oplus.nearx.cloudconfig.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.oplus.nearx.cloudconfig.CloudConfigCtrl
import com.oplus.nearx.cloudconfig.datasource.DirConfig
import com.oplus.nearx.cloudconfig.util.isNetworkAvailable

class NetStateReceiver private constructor(private val ctrl: CloudConfigCtrl) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (isNetworkAvailable(context)) ctrl.checkUpdate(false)
    }

    companion object {
        @Suppress("DEPRECATION")
        fun register(context: Context, ctrl: CloudConfigCtrl, dirConfig: DirConfig) {
            context.applicationContext.registerReceiver(NetStateReceiver(ctrl), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }
}
