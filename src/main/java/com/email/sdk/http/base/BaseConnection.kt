/*
 * Sends GET or form-encoded POST requests over a connection that the subclass supplies through
 * getUrlConnection, and returns the response body as a string or an "-ERR:" marker. sendRequest
 * first applies default timeouts and headers, then the request's own headers, then passes control
 * to doGet or doPost according to the method. Both store the status code in responseCode and read
 * the body only on 200, so fetchResponseCode and getResponseCode reflect the last request made.
 * handleException turns failures other than coroutine cancellation into marker strings instead of
 * throwing them.
 */
package com.email.sdk.http.base

import com.email.sdk.customUtil.io.ByteArrayBuilder
import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.jdk.IOException
import com.email.sdk.customUtil.nio.UnsupportedEncodingException
import com.email.sdk.socket.exceptions.SocketTimeOutException
import com.email.sdk.utility.HttpURLConnection
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.Utility
import io.ktor.utils.io.charsets.encodeToByteArray
import kotlin.coroutines.cancellation.CancellationException

abstract class BaseConnection {
    companion object;

    /**
     * -1 means no status is stored yet. Each doGet or doPost that reaches getResponseCode replaces
     * it, and nothing shown sets it back to -1.
     */
    private var responseCode = -1

    /**
     * Every method here calls this again instead of keeping the result. A null return turns each
     * of them into a no-op or an error result.
     */
    abstract fun getUrlConnection(): HttpURLConnection?

    fun setConnectTimeout(timeout: Int) {
        getUrlConnection()?.setConnectTimeout(timeout)
    }

    fun setReadTimeout(timeout: Int) {
        getUrlConnection()?.setReadTimeout(timeout)
    }

    fun setResponseCode(code: Int) {
        responseCode = code
    }

    suspend fun sendRequest(request: HttpBaseRequest): String {
        val connection = getUrlConnection()
        if (connection == null) {
            Logger2.error("BaseConnection", "URLConnection is null")
            // A missing connection yields an empty string, unlike the "-ERR:" markers returned
            // once a request is dispatched.
            return ""
        }
        // Defaults go on first and request headers after, so a request header with the same name
        // as a default is the value set last.
        applyDefaults()
        if (request.headers.isNotEmpty()) {
            applyHeaders(request.headers)
        }
        // Any method other than GET or POST returns "-ERR:no_data" without setting a method on the
        // connection.
        return when (request.method) {
            HttpBaseRequest.Method.GET -> doGet()
            HttpBaseRequest.Method.POST -> doPost(request)
            else -> "-ERR:no_data"
        }
    }

    fun getResponseCode() = responseCode

    suspend fun fetchResponseCode(): Int {
        if (getUrlConnection() == null) return -1
        // A code stored by the last doGet or doPost wins. Only when none is stored is the
        // connection asked, and an IOException there gives -1.
        return if (getResponseCode() != -1) {
            getResponseCode()
        } else try {
            getUrlConnection()!!.getResponseCode()
        } catch (e: IOException) {
            e.printStackTrace()
            -1
        }
    }

    fun getHeader(field: String) = if (getUrlConnection() == null) "" else getUrlConnection()!!.getHeader(field)

    protected fun applyDefaults() {
        val connection = getUrlConnection() ?: return
        // Values are in milliseconds: 10 s to connect, 30 s to read.
        connection.setConnectTimeout(10 * 1000)
        connection.setReadTimeout(30 * 1000)
        connection.setHeader("Accept-Charset", "UTF-8")
        connection.setHeader("Content-Type", "application/x-www-form-urlencoded")
    }

    private fun applyHeaders(headers: Map<String, String>) {
        val connection = getUrlConnection()?: return
        if (headers.isNotEmpty()) {
            for ((key, value) in headers){
                connection.setHeader(key,value)
            }
        }
    }

    // Reads the whole stream into a buffer, then closes the stream.
    private suspend fun copyStream(stream: InputStream?): ByteArrayBuilder {
        val output = ByteArrayBuilder()
        val buffer = ByteArray(8192)
        // A null stream throws here. In doGet and doPost that exception reaches handleException
        // and becomes "-ERR:no_data".
        var len = stream!!.read(buffer)
        while (len != -1) {
            output.write(buffer, 0, len)
            len = stream.read(buffer)
        }
        stream.closeSuspend()
        return output
    }

    /**
     * Keys and values are form URL-encoded as UTF-8 and joined, e.g. {a=1, b=2} gives "a=1&b=2".
     */
    private fun buildQueryString(params: Map<String, String>): String {
        val sb = StringBuilder()
        var first = true
        for ((key, value) in params) {
            if (first) {
                first = false
            } else {
                sb.append("&")
            }
            sb.append(formEncode(key))
            sb.append("=")
            sb.append(formEncode(value))
        }
        return sb.toString()
    }

    private fun formEncode(s: String): String {
        val bytes = Charsets.UTF_8.newEncoder().encodeToByteArray(s, 0, s.length)
        val sb = StringBuilder()
        for (b in bytes) {
            // Masking maps each byte to 0..255, so every byte of a multi-byte UTF-8 character is
            // 128 or more and takes the percent branch. For example, "é" becomes two escapes and
            // "a b" becomes "a+b".
            val c = b.toInt() and 0xFF
            val ch = c.toChar()
            when {
                ch in 'a'..'z' || ch in 'A'..'Z' || ch in '0'..'9' ||
                    ch == '-' || ch == '_' || ch == '.' || ch == '*' -> sb.append(ch)
                ch == ' ' -> sb.append('+')
                else -> {
                    sb.append('%')
                    Utility.appendHexByte(sb, c)
                }
            }
        }
        return sb.toString()
    }

    protected fun appendQueryParams(url: String, params: Map<String, String>): String {
        if (params.isEmpty()) return url
        val sb = StringBuilder(url)
        for ((key, value) in params) {
            // Checking for "?" before each pair means a url that already has a query gets only
            // "&". For example, "/list" with {a=1, b=2} gives "/list?a=1&b=2". Keys and values are
            // appended as given, without formEncode.
            if (sb.indexOf("?") != -1) sb.append("&") else sb.append("?")
            sb.append(key)
            sb.append("=")
            sb.append(value)
        }
        return sb.toString()
    }

    protected suspend fun doGet(): String {
        var response = "-ERR:no_data"
        var inputStream: InputStream? = null
        try {
            val connection = getUrlConnection() ?: return "-ERR:no_data"
            connection.setMethod("GET")
            // The status is stored before the body is read, so it is kept even when it is not 200
            // and the result stays "-ERR:no_data".
            setResponseCode(connection.getResponseCode())
            if (getResponseCode() == 200) {
                inputStream = connection.getBodyStream()
                response = copyStream(inputStream).toString("UTF-8")
            }
        } catch (e: Exception) {
            return handleException(e)
        } finally {
            try {
                inputStream?.closeSuspend()
            } catch (e: IOException) {
                Logger2.error("BaseConnection", e.toString())
            }
        }
        return response
    }

    protected suspend fun doPost(request: HttpBaseRequest): String {
        val body = if (request.body.isNotEmpty()) {
            try {
                // If encoding fails, the body is left empty and the request still goes out.
                buildQueryString(request.body)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                ""
            }
        } else ""
        var response = "-ERR:no_data"
        var inputStream: InputStream? = null
        try {
            val connection = getUrlConnection() ?: return "-ERR:no_data"
            connection.setMethod("POST")
            val utf8 = Charsets.UTF_8.newEncoder()
            // The body is always set, so an empty map sends zero bytes.
            connection.setRequestBody(utf8.encodeToByteArray(body, 0, body.length))
            setResponseCode(connection.getResponseCode())
            if (getResponseCode() == 200) {
                inputStream = connection.getBodyStream()
                response = copyStream(inputStream).toString("UTF-8")
            }
        } catch (e: Exception) {
            return handleException(e)
        } finally {
            try {
                inputStream?.closeSuspend()
            } catch (e: IOException) {
                Logger2.error("BaseConnection", "doPostRequest $e")
            }
        }
        return response
    }

    private fun handleException(e: Exception): String {
        if (e is CancellationException) throw e
        Logger2.error("BaseConnection", "handleHttpException $e")
        Logger2.debug("kmm_log", "doRequest 3333 $e")
        // Cancellation is rethrown. Only a socket timeout is reported separately. Every other
        // exception becomes "-ERR:no_data".
        return if (e is SocketTimeOutException) "-ERR:time_out" else "-ERR:no_data"
    }
}
