/*
 * Watches the system's default network and passes its events to a single listener. The listener
 * lives in the companion object, so every instance shares it. Availability and loss become
 * onConnectionChanged(true) and onConnectionChanged(false). Validated capability changes become
 * onTransportChanged with 2 for Wi-Fi or 1 for cellular, or fall back to a connected notice.
 * register must run before any events flow, and a second call while a listener is held only logs.
 */
package com.email.sdk.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.email.sdk.core.AppContextProvider

/**
 * 网络变化监听工具
 *
 */
class NetworkChangeListenHelper {

    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: DefaultNetworkCallback? = null

    companion object {
        /**
         * Because this is held in the companion, isRegistered returns true for every instance once
         * any instance has registered.
         */
        private var listener: NetworkChangeListener? = null
    }

    // status: -1 网络断开, 0 网络可用, 1 蜂窝网络, 2 wifi
    private fun notifyListener(status: Int) {
        // If there is no listener, for example after a failed registration, the callback events
        // are dropped.
        listener ?: return

        when (status) {
            0 -> {
                listener!!.onConnectionChanged(true)
            }

            -1 -> {
                listener!!.onConnectionChanged(false)
            }

            // For example, status 2 forwards transportType 2, and any status not listed here falls
            // through without a call.
            1 -> {
                listener!!.onTransportChanged(1)
            }

            2 -> {
                listener!!.onTransportChanged(2)
            }
        }
    }

    fun isRegistered() = NetworkChangeListenHelper.listener != null

    fun register(listener: NetworkChangeListener?) {
        if (isRegistered()) {
            Logger2.log("network_tag", "hasRegisterNetworkCallback")
            return
        }
        // The listener is set before the system call so that isRegistered blocks re-entry. The
        // catch clears it again if registration throws, which lets a later call retry.
        NetworkChangeListenHelper.listener = listener

        connectivityManager =
            AppContextProvider.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        try {
            networkCallback = DefaultNetworkCallback()
            connectivityManager!!.registerDefaultNetworkCallback(networkCallback!!)
        } catch (e: Exception) {
            Logger2.logError("network_tag", e.message)
            networkCallback = null
            NetworkChangeListenHelper.listener = null
        }
    }

    inner class DefaultNetworkCallback : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            notifyListener(0)
        }

        override fun onCapabilitiesChanged(
            network: Network,
            capabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, capabilities)
            // Capability updates that are not validated are ignored, so transport notices arrive
            // only after the network is validated.
            if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                return
            }
            with(capabilities) {
                when {
                    // Wi-Fi is checked first, so a network that reports both transports notifies
                    // 2.
                    hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                        notifyListener(2)
                    }

                    hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                        notifyListener(1)
                    }

                    else -> {
                        // A network that is validated but neither Wi-Fi nor cellular is reported
                        // as plain connectivity through onConnectionChanged(true).
                        notifyListener(0)
                    }
                }
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            notifyListener(-1)
        }
    }

    interface NetworkChangeListener {
        fun onTransportChanged(transportType: Int)
        fun onConnectionChanged(connected: Boolean)
    }
}
