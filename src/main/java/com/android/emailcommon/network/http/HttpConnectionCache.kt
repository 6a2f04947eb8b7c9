package com.android.emailcommon.network.http

import com.android.emailcommon.provider.HostAuth

/**
 * One HttpConnectionManager per server, kept while its settings stay the same (by the HostAuth's
 * id, address, port and flags).
 */
class HttpConnectionCache private constructor() {
    private val managers = HashMap<String, HttpConnectionManager>()

    @Synchronized
    fun getConnectionManager(hostAuth: HostAuth): HttpConnectionManager =
        managers.getOrPut(key(hostAuth)) { HttpConnectionManager(hostAuth) }

    @Synchronized
    fun removeConnectionManager(hostAuth: HostAuth) {
        managers.keys.removeAll { it.startsWith("${hostAuth.mId}/") }
    }

    private fun key(hostAuth: HostAuth) =
        "${hostAuth.mId}/${hostAuth.address}:${hostAuth.port}/${hostAuth.flags}/${hostAuth.clientCertAlias}"

    companion object {
        private val sharedCache by lazy { HttpConnectionCache() }

        @JvmStatic
        fun getInstance(): HttpConnectionCache = sharedCache
    }
}
