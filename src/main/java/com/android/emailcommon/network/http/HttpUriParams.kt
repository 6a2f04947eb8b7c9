/*
 * Collects a URL, request headers, timeouts, method, an optional proxy and a body, then turns them
 * into an HttpURLConnection in openConnection. The setters only store values, and nothing touches
 * the network until openConnection runs. That method uses plain HTTP for the scheme "http" and
 * HTTPS with the caller's socket factory for any other scheme. It then applies the headers and any
 * set options, and writes the body before returning. setFormParams and setRequestBody write the
 * same body field, so the later call wins.
 */
package com.android.emailcommon.network.http

import android.annotation.SuppressLint
import android.text.TextUtils
import com.android.email.utils.LogUtils
import com.android.emailcommon.network.utility.SSLUtil
import java.io.DataOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.Proxy
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory
import org.apache.http.conn.ssl.AllowAllHostnameVerifier

/**
 * http 连接参数
 */
class HttpUriParams(private val uriString: String) {
    /**
     * Keyed by header name, so adding the same name twice keeps only the last value.
     */
    private val requestHeaders: MutableMap<String, String> = HashMap()
    /**
     * Zero means the connection keeps its own default; openConnection applies only positive
     * values, and the same holds for readTimeout.
     */
    private var connectTimeout = 0
    private var readTimeout = 0

    private var requestMethod: String? = null

    private var proxy: Proxy? = null

    private var requestBody: ByteArray? = null

    fun addHeader(key: String, value: String) {
        requestHeaders[key] = value
    }


    /**
     * Returns null for a blank URI, a malformed URL, or almost any IOException; only the
     * public-key case handled at the bottom propagates.
     */
    @SuppressLint("AllowAllHostnameVerifierFixDetector")
    @Throws(IOException::class)
    fun openConnection(sslSocketFactory: SSLSocketFactory): HttpURLConnection? {
        LogUtils.debug(TAG, "gainHttpUrlConnection url : $uriString")
        if (uriString.isBlank()) {
            LogUtils.debug(TAG, "Uri is null or empty.")
            return null
        }
        try {
            val scheme = SSLUtil.getScheme(uriString)
            val currentProxy = proxy
            val urlConnection: HttpURLConnection = if (TextUtils.equals(scheme, "http")) {
                val url = URL(uriString)
                ((if (currentProxy != null) url.openConnection(currentProxy) else url.openConnection()) as HttpURLConnection).apply {
                    doOutput = true
                }
            } else {
                val url = URL(uriString.replace(scheme, "https", false))
                val httpsUrlConnection = ((if (currentProxy != null) url.openConnection(currentProxy) else url.openConnection()) as HttpsURLConnection).apply {
                    doOutput = true
                    // The caller's factory controls the TLS setup for this connection only.
                    setSSLSocketFactory(sslSocketFactory)
                }
                // The "httpts" scheme skips host name verification
                if ("httpts" == scheme) {
                    httpsUrlConnection.hostnameVerifier = AllowAllHostnameVerifier()
                }
                httpsUrlConnection
            }
            // Headers, timeouts and method are all set before the output stream is opened, because
            // opening the stream connects.
            requestHeaders.forEach { (key, value) -> urlConnection.addRequestProperty(key, value) }
            if (connectTimeout > 0) {
                urlConnection.connectTimeout = connectTimeout
            }
            if (readTimeout > 0) {
                urlConnection.readTimeout = readTimeout
            }
            if (!TextUtils.isEmpty(requestMethod)) {
                urlConnection.requestMethod = requestMethod
                LogUtils.debug(TAG, "RequestMethod : ${urlConnection.requestMethod}")
            }
            // A null or empty body writes nothing, so the connection is returned without having
            // connected.
            if (requestBody?.isNotEmpty() == true) {
                try {
                    DataOutputStream(urlConnection.outputStream).use { writer ->
                        writer.write(requestBody)
                        writer.flush()
                    }
                } catch (e: IOException) {
                    // The rethrown exception lands in the IOException handler below, so it also
                    // normally ends as a null return.
                    urlConnection.disconnect()
                    throw e
                }
            }
            return urlConnection
        } catch (e: MalformedURLException) {
            LogUtils.debug(TAG, "gainHttpUrlConnection error : MalformedURLException ${e.message}")
        } catch (e: IOException) {
            // Only this exact message, on the host named in the condition and only when neither
            // other domain appears in the URI, reaches the caller.
            val message = e.message
            LogUtils.debug(TAG, "gainHttpUrlConnection error : IOException $message")
            // A changed public key on outlook.office365.com (but not outlook.com / hotmail.com) is passed on to the caller
            if (message == "PublicKey has changed since initial connection!"
                && uriString.contains("outlook.office365.com")
                && (!uriString.contains("outlook.com") && !uriString.contains("hotmail.com"))
            ) {
                throw e
            }
        }
        return null
    }

    fun setConnectTimeout(connectTimeout: Int) {
        this.connectTimeout = connectTimeout
    }

    fun setReadTimeout(readTimeout: Int) {
        this.readTimeout = readTimeout
    }

    fun setRequestMethod(requestMethod: String?) {
        this.requestMethod = requestMethod
    }

    /**
     * URL-encodes each pair as UTF-8 and joins them as key=value with '&'; e.g. {"a b": "1", "c":
     * "x&y"} gives "a+b=1&c=x%26y". A null or empty map leaves the body unchanged.
     */
    fun setFormParams(map: Map<String, String>?) {
        if (map.isNullOrEmpty()) {
            return
        }
        val sb = StringBuilder()
        map.forEach { (key, value) -> sb.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&') }
        if (sb.isNotEmpty()) {
            // Drops the '&' left after the last pair.
            sb.setLength(sb.length - 1)
        }
        requestBody = sb.toString().toByteArray()
    }

    /**
     * Replaces any body built by setFormParams, and null clears it.
     */
    fun setRequestBody(requestBody: ByteArray?) {
        this.requestBody = requestBody
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append(requestMethod).append(' ').append(uriString).append("\n")
        // Body content appears only when logging is enabled, but header values are always
        // included.
        if (LogUtils.isLogEnabled()) {
            requestBody?.let {
                sb.append(String(it)).append('&')
            }
        }
        requestHeaders.forEach {
            sb.append(it.key).append('=').append(it.value).append(';').append("\n")
        }
        return sb.toString()
    }

    companion object {
        private const val TAG = "HttpUriParam"
    }
}
