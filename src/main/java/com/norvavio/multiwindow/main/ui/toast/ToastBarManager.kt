package com.norvavio.multiwindow.main.ui.toast

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import com.velberia.email.EmailApplication

/**
 * Feeds the toast bar with the device's own state while the home screen runs: the system-wide
 * no-network toast is sent when the default network is lost and cancelled when one is available.
 */
object ToastBarManager {

    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    fun start() {
        if (networkCallback != null) {
            return
        }
        val connectivity = EmailApplication.getInstance()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                ToastHelper.sendToastBarStatusBroadcast(ToastHelper.ACTION_STATUS_SOLVE_PROBLEM,
                    ToastHelper.ACTION_CODE_NO_CONNECTION_NETWORK, ToastHelper.ACTION_ACCOUNT_ID_SYSTEM)
            }

            override fun onLost(network: Network) {
                ToastHelper.sendToastBarStatusBroadcast(ToastHelper.ACTION_STATUS_ADD_PROBLEM,
                    ToastHelper.ACTION_CODE_NO_CONNECTION_NETWORK, ToastHelper.ACTION_ACCOUNT_ID_SYSTEM)
            }
        }
        connectivity.registerDefaultNetworkCallback(callback)
        networkCallback = callback
    }

    fun stop() {
        val callback = networkCallback ?: return
        val connectivity = EmailApplication.getInstance()
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivity.unregisterNetworkCallback(callback)
        networkCallback = null
    }
}
