// Stand-in for the NearX cloud-config SDK's network check (an SDK core that no registry serves): asks the platform.
package com.oplus.nearx.cloudconfig.util

import android.content.Context
import android.net.ConnectivityManager

@Suppress("DEPRECATION")
fun isNetworkAvailable(context: Context): Boolean {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
    return manager.activeNetworkInfo?.isConnected == true
}
