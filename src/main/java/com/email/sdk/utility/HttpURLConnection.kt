/*
 * Wraps a Ktor HttpClient behind a setter-then-execute API: callers set method, headers, timeouts,
 * body and an optional progress callback, then call getResponseCode to run the request. That call
 * builds one request on an IO coroutine, waits for it, reads the whole body into memory and closes
 * the client in its finally block. Afterwards the getters read the stored response and bytes,
 * falling back to -1, an empty string or 0 when there is no response. disconnect cancels an
 * in-flight job and clears the stored response and bytes.
 */
package com.email.sdk.utility

import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.mime4j.ByteArrayInputStream2
import com.email.sdk.socket.exceptions.SocketTimeOutException
import com.email.sdk.socket.toSdkException
import com.email.sdk.utils.Logger2
import io.ktor.client.HttpClient
import io.ktor.client.call.receive
import io.ktor.client.features.HttpTimeout
import io.ktor.client.features.ResponseException
import io.ktor.client.features.compression.ContentEncoding
import io.ktor.client.features.onDownload
import io.ktor.client.features.timeout
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.HttpStatement
import io.ktor.client.utils.EmptyContent
import io.ktor.client.utils.wrapHeaders
import io.ktor.content.ByteArrayContent
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentLength
import io.ktor.http.takeFrom
import io.ktor.network.sockets.ConnectTimeoutException
import io.ktor.network.sockets.SocketTimeoutException
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.core.readBytes
import io.ktor.utils.io.readRemaining
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive

class HttpURLConnection(private val requestUrl: String) {
    companion object {
        private const val INTERNAL_ERROR_CODE = 500
    }

    /**
     * Null values are skipped when headers are sent, and the Content-Type entry is never appended
     * as a plain header; it goes with the body instead.
     */
    private val headers: MutableMap<String, String?> = HashMap()
    /**
     * Both timeouts are in milliseconds and are applied only when positive, so 0 leaves Ktor's own
     * setting in place.
     */
    private var connectTimeout: Int = 0
    private var readTimeout: Int = 0
    /**
     * Changed only through setMethod, which accepts just the names in allowedMethods.
     */
    private var method = "GET"
    private var requestBody: ByteArray? = null
    private var response: HttpResponse? = null
    private var downloadBlock: ((Long)->Unit)? = null
    /**
     * Kept so disconnect and the download callback can cancel the running request; getResponseCode
     * sets it back to null when it finishes.
     */
    private var job: Deferred<HttpResponse?>?=null
    /**
     * HttpTimeout must be installed for the per-request timeout block to take effect;
     * ContentEncoding advertises gzip, deflate and identity and decodes matching response bodies.
     */
    private val client = HttpClient {
        install(HttpTimeout)
        install(ContentEncoding) {
            gzip()
            deflate()
            identity()
        }
    }

    private var responseBytes: ByteArray = byteArrayOf()
    /**
     * Always throws. Ktor socket and connect timeouts become the SDK SocketTimeOutException, any
     * other IOException goes through toSdkException, and anything else is rethrown unchanged.
     */
    private fun wrapException(e: Throwable) {
        when(e){
            is SocketTimeoutException ->throw SocketTimeOutException("HttpURLConnection SocketTimeoutException:",e)
            is ConnectTimeoutException ->throw SocketTimeOutException("HttpURLConnection ConnectTimeoutException:",e)
            is java.io.IOException ->throw e.toSdkException("HttpURLConnection IOException:")
            else -> throw e
        }
    }

    /**
     * Returns null when no Content-Type header was set.
     */
    private fun parseContentType(): ContentType? {
        val contentType = headers[HttpHeaders.ContentType]
        return contentType?.let { ContentType.parse(contentType) }
    }

    fun disconnect() {
        // The IOException becomes the cancellation cause, so an await running in getResponseCode
        // unwraps it and rethrows it through wrapException.
        job?.cancel("disconnectError", IOException("connection abort"))
        if (client.isActive) {
            client.close()
        }
        downloadBlock = null
        response = null
        responseBytes = byteArrayOf()
    }

    fun getContentLength(): Int {
        // Returns -1 when there is no response or no Content-Length header.
        return response?.contentLength()?.toInt() ?: -1
    }

    fun getInputStream(): InputStream {
        // Each call returns a new stream over the same buffered bytes. The stream is empty before
        // a request completes and after disconnect.
        return ByteArrayInputStream2(responseBytes)
    }

    fun getHeader(name: String): String {
        // Returns an empty string when there is no response or the header is missing.
        return response?.headers?.get(name) ?: ""
    }

    fun getBodyStream(): InputStream {
        return ByteArrayInputStream2(responseBytes)
    }

    suspend fun getResponseCode(): Int {
        // The request runs in its own Job scope, so a failure inside it is reported through await
        // instead of cancelling the caller's scope.
        val exceptionHandler = LoggingExceptionHandler(CoroutineExceptionHandler)
        job = CoroutineScope(Job().plus(Dispatchers.IO)
            .plus(exceptionHandler)).async {
            try {
                // An unknown method makes the async block return null, so no request is sent and
                // the call returns 0.
                val ktorHttpMethod = when (method) {
                    "GET" -> HttpMethod.Get
                    "POST" -> HttpMethod.Post
                    "DELETE" -> HttpMethod.Delete
                    "PUT" -> HttpMethod.Put
                    "OPTIONS" -> HttpMethod.Options
                    "HEAD" -> HttpMethod.Head
                    "TRACE" -> TODO()
                    else -> {
                        null
                    }
                } ?: return@async null

                val contentType = parseContentType()
                return@async HttpStatement(
                    HttpRequestBuilder().apply {
                        url("http", "localhost", 0, "/")
                        method = ktorHttpMethod
                        body = EmptyContent
                        url.takeFrom(requestUrl)
                        headers {
                            for (name in this@HttpURLConnection.headers.keys) {
                                // Content-Type is left out here because it is attached to the body
                                // content below.
                                if (name == HttpHeaders.ContentType) continue
                                append(name, this@HttpURLConnection.headers[name] ?: continue)
                            }
                        }
                        timeout {
                            if (connectTimeout > 0) {
                                connectTimeoutMillis = connectTimeout.toLong()
                            }
                            if (readTimeout > 0) {
                                socketTimeoutMillis = readTimeout.toLong()
                            }
                        }
                        // Without a request body, the EmptyContent set above is what gets sent.
                        requestBody?.let { bytes ->
                            val contentTypeHeader = this@HttpURLConnection.headers[HttpHeaders.ContentType]
                            body = when {
                                // an empty Content-Type is sent as is instead of being parsed
                                contentTypeHeader == "" -> ByteArrayContent(bytes).wrapHeaders {
                                    Headers.build { append(HttpHeaders.ContentType, contentTypeHeader) }
                                }
                                // A parsed content type is attached to the bytes; with no
                                // Content-Type header, the bytes go without one.
                                contentType != null -> ByteArrayContent(bytes, contentType)
                                else -> ByteArrayContent(bytes)
                            }
                        }
                        if (downloadBlock != null) {
                            // The callback receives the running total of bytes read. If the
                            // callback throws, the job is cancelled with that exception as its
                            // cause, and getResponseCode then rethrows it.
                            onDownload { bytesSentTotal, _ ->
                                try {
                                    downloadBlock?.invoke(bytesSentTotal)
                                } catch (e: Throwable) {
                                    job?.cancel("downLoadListenerError", e)
                                }
                            }
                        }
                    }, client
                ).execute()
            } catch (e: ResponseException) {
                Logger2.log("kmm_log","HttpURLConnection error:$e")
                // Error statuses raised as ResponseException still give back their response, so
                // the caller sees the real status code.
                return@async e.response
            }
        }
        try {
            response = job?.await()
            // The entire body is buffered here, which is why the stream getters can be called
            // after the client is closed.
            responseBytes = response?.receive<ByteReadChannel>()?.readRemaining(Long.MAX_VALUE)?.readBytes() ?: byteArrayOf()
        } catch (e: Throwable) {
            // A cancellation with no cause is swallowed, so the method then returns 0 when no
            // response was stored.
            when (e) {
                is CancellationException->
                    e.cause?.run {wrapException(this)}
                is java.io.IOException-> wrapException(e)
                else -> throw e
            }
        } finally {
            job = null
            // The client is closed after every attempt, so registerScheme has to be called before
            // getResponseCode.
            if (client.isActive) {
                client.close()
            }
        }

        // Returns 0 when no response was obtained.
        return response?.status?.value ?: 0
    }

    fun getResponseMessage(): String {
        return response?.status?.description ?: ""
    }

    fun setConnectTimeout(timeout: Int) {
        connectTimeout = timeout
    }

    fun setRequestBody(bytes: ByteArray?) {
        requestBody = bytes
    }
    fun setDownloadBlock(downLoadBlock: (Long)->Unit){
        downloadBlock = downLoadBlock
    }

    fun setReadTimeout(timeout: Int) {
        readTimeout = timeout
    }

    private val allowedMethods = arrayOf(
        "GET",
        "POST",
        "HEAD",
        "OPTIONS",
        "PUT",
        "DELETE",
        "TRACE"
    )

    /**
     * The match is case-sensitive. Null or unrecognised values are ignored, and the previous
     * method stays in force.
     */
    fun setMethod(value: String?) {
        for (method in allowedMethods) {
            if (method == value) {
                this@HttpURLConnection.method = value
                return
            }
        }
    }

    fun setHeader(key: String, value: String?) {
        headers[key] = value
    }

    fun registerScheme(
        emailHttpClientConnectionManager: EmailClientConnectionManager?,
        scheme: String,
    ) {
        // Hands the shared client to the manager so it can set up SSL for the given scheme; a null
        // manager does nothing.
        emailHttpClientConnectionManager?.setSSlManager(client, scheme)
    }

    /**
     * Only logs uncaught exceptions from the request coroutine, with their stack traces; it does
     * not rethrow or change them.
     */
    private class LoggingExceptionHandler(key: CoroutineExceptionHandler.Key) :
        AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
           Logger2.log("getResponseCode", "getResponseCode=======${exception.stackTraceToString()}")
        }
    }
}
