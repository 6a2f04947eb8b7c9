package com.email.sdk.exchange

import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.jdk.IOException
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.mime4j.ByteArrayInputStream2
import com.email.sdk.utility.HttpURLConnection

class EasResponse private constructor(
    private val connection: HttpURLConnection?,
    val statusCode: Int,
    private var stream: InputStream?,
    val bodyStatus: Int,
    val statusMessage: String?
) {
    companion object {
        private const val STATUS_OK = 200
        private const val STATUS_UNAUTHORIZED = 401
        private const val STATUS_FORBIDDEN = 403

        suspend fun fromHttpRequest(
            connection: HttpURLConnection
        ): EasResponse {
            val responseCode = connection.getResponseCode()
            // A 200 response is read through the body stream and any other status through the
            // input stream, so callers get a stream for error responses too.
            val stream = if (responseCode == getOkStatus()) connection.getBodyStream() else connection.getInputStream()
            val contentLength = connection.getContentLength()
            val responseMessage = connection.getResponseMessage()
            // The content length is stored as bodyStatus.
            return EasResponse(connection, responseCode, stream, contentLength, responseMessage)
        }

        /**
         * The answer the program's Exchange connection read, its body read in full (as fromHttpRequest
         * buffers it); the body's length stands for the content length.
         */
        fun fromProgramResponse(response: com.android.exchange.EasResponse): EasResponse {
            val bytes = response.inputStream?.use { it.readBytes() } ?: ByteArray(0)
            return EasResponse(null, response.status, ByteArrayInputStream2(bytes), bytes.size, null)
                .also { it.answer = response }
        }

        fun getOkStatus(): Int {
            return STATUS_OK
        }
    }

    private var closed = false

    /** The program's answer this response reads, when the program's connection made the request. */
    private var answer: com.android.exchange.EasResponse? = null

    /**
     * Calling this again does nothing. An IOException while closing the stream is ignored so that
     * disconnect still runs.
     */
    suspend fun close() {
        if (!closed) {
            stream?.let {
                try {
                    stream!!.closeSuspend()
                } catch (e: IOException) {
                    // Not much we can do
                }
            }
            connection?.disconnect()
            closed = true
        }
    }

    fun getHeader(name: String): String? {
        // Returns null whenever there is no stream, even if the header was sent.
        return if (stream == null) null else connection?.getHeader(name) ?: answer?.getHeader(name)?.value
    }

    fun getContentStream(): InputStream? {
        try {
            val contentEncoding = getHeader("Content-Encoding")
            if (!StringUtils.isEmpty(contentEncoding) && contentEncoding!!.lowercase() == "gzip") {
                // gzip decoding is not implemented; the stream is returned as is
            }
        } catch (e: IllegalStateException) {
            // Nothing to do here; we have no headers available
        } catch (e: IOException) {
            // Ditto
        }
        return stream
    }

    fun getRedirectLocation(): String? {
        val location = getHeader("X-MS-Location")
        // Only the host of the location is returned, not the full address.
        return if (location != null) Uri2.parse(location).getHost() else null
    }

    val isUnauthorized: Boolean
        get() = statusCode == STATUS_UNAUTHORIZED

    /**
     * True only when the content length read at construction was zero.
     */
    val isBodyOk: Boolean
        get() = bodyStatus == 0

    val isForbidden: Boolean
        get() = statusCode == STATUS_FORBIDDEN

    // 449 or forbidden means the server requires provisioning
    val needsRetry: Boolean
        get() = statusCode == 449 || isForbidden

    val isRedirect: Boolean
        get() = statusCode == 451

    val isOk: Boolean
        get() = statusCode == STATUS_OK
}
