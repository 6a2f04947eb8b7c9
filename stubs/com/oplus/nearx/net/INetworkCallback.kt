// Stand-in for the NearX network SDK's network state (an SDK core that no registry serves). The default one says
// the network is off: this build's cloud config reads only what is on the device.
package com.oplus.nearx.net

interface INetworkCallback {
    fun isAvailable(): Boolean

    companion object {
        fun create(): INetworkCallback = object : INetworkCallback {
            override fun isAvailable() = false
        }
    }
}
