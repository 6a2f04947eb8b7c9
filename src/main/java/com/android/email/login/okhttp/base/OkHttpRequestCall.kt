/*
 * Turns an OkHttpRequest into an OkHttp Call and runs it synchronously on the calling thread. If
 * any timeout is positive, the others default to 10,000 ms and a client derived from the
 * singleton's is used. Otherwise the singleton's client is used directly.
 */
package com.android.email.login.okhttp.base

import com.android.email.login.okhttp.OkClient
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class OkHttpRequestCall(private val okHttpRequest: OkHttpRequest) {
    private var call: Call? = null
    private var request: Request? = null

    private var readTimeOut: Long = 0
    private var writeTimeOut: Long = 0
    private var connTimeOut: Long = 0

    private var client: OkHttpClient? = null

    private fun buildCall(callback: OkHttpCallback<*>?): Call? {
        request = createRequest(callback)

        // Example: readTimeOut 5000 with the others at 0 gives connect 10000, read 5000 and write
        // 10000.
        if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {

            connTimeOut = if (connTimeOut > 0) connTimeOut else 10 * 1000L
            readTimeOut = if (readTimeOut > 0) readTimeOut else 10 * 1000L
            writeTimeOut = if (writeTimeOut > 0) writeTimeOut else 10 * 1000L

            // newBuilder shares the original client's connection pool and dispatcher while
            // applying the new timeouts.
            OkClient.instance?.httpClient?.let {
                client = it.newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS)
                    .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS)
                    .build()
            }

            request?.let { call = client?.newCall(it) }
        } else {
            request?.let { call = OkClient.instance?.httpClient?.newCall(it) }
        }
        return call
    }

    private fun createRequest(callback: OkHttpCallback<*>?): Request? {
        return okHttpRequest.generateRequest(callback)
    }

    /**
     * Passes a null callback, so wrapRequestBody receives null. Returns null when no call could be
     * built, for example when there is no request or no client. Errors from call.execute propagate
     * to the caller.
     */
    fun execute(): Response? {
        buildCall(null)
        return call?.execute()
    }
}
