/*
 * Creates an AndroidSocket and connects it, either plainly to a host and port or with TLS settings
 * from a HostAuth. A null argument throws through the !! operator.
 */
package com.email.sdk.utils

import com.email.sdk.provider.HostAuth
import com.email.sdk.socket.AndroidSocket
import com.email.sdk.socket.Socket

/**
 * 创建并连接 AndroidSocket 的辅助方法
 */
suspend fun connectNormal(host: String?, port: Int): Socket = AndroidSocket().apply { connect(host!!, port) }

suspend fun connectTLSAuth(hostAuth: HostAuth?): Socket = AndroidSocket().apply { connectTlsAuth(hostAuth!!) }
