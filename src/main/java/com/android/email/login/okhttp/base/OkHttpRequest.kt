/*
 * Base for one HTTP request. At construction it loads url, tag and headers into an OkHttp
 * Request.Builder. Subclasses supply the body and the final Request. generateRequest runs build,
 * wrap and create in that fixed order, and buildCall hands the request to OkHttpRequestCall for
 * execution.
 */
package com.android.email.login.okhttp.base

import com.android.email.login.okhttp.utils.Exceptions
import com.android.email.utils.LogUtils
import okhttp3.Headers
import okhttp3.Request
import okhttp3.RequestBody

abstract class OkHttpRequest
constructor(private val url: String?,
            private val tag: Any?,
            val params: Map<String, String>?,
            private val headers: Map<String, String>?,
            val id: Int) {

    companion object {
    }
    // Declared before the init block: Kotlin runs property initializers and init blocks in source
    // order, so initBuilder sees this builder already set.
    @JvmField
    protected var builder: Request.Builder = Request.Builder().apply {
        if (url == null) {
            Exceptions.throwFormatted("url can not be null.")
        }
    }

    init {
        initBuilder()
    }

    private fun initBuilder() {
        // tag is stored even when null.
        url?.let { builder.url(it).tag(tag) } ?: {
            LogUtils.debug("OkHttpRequest", "initBuilder url is null")
        }
        applyHeaders()
    }

    /**
     * 构造RequestBody
     */
    protected abstract fun buildRequestBody(): RequestBody?

    /**
     * 包装RequestBody
     */
    protected open fun wrapRequestBody(requestBody: RequestBody?, callback: OkHttpCallback<*>?): RequestBody? {
        return requestBody
    }

    /**
     * 构造Request
     */
    protected abstract fun createRequest(requestBody: RequestBody?): Request?

    private fun applyHeaders() {

        val builder = Headers.Builder()
        // With null or empty headers the builder's headers are left untouched.
        if (headers == null || headers.isEmpty()) return
        headers?.let {
            for (key in it.keys) {
                val value = it[key]
                // Entries whose value is null are skipped.
                if(value!= null) builder.add(key, value)
            }
        }
        // headers() replaces every header already on the Request.Builder.
        this.builder.headers(builder.build())
    }

    fun buildCall(): OkHttpRequestCall {
        return OkHttpRequestCall(this)
    }

    // Subclasses can override the wrap step; the default returns the body unchanged.
    fun generateRequest(callback: OkHttpCallback<*>?): Request? {
        val requestBody = buildRequestBody()
        val wrappedRequestBody = wrapRequestBody(requestBody, callback)
        return createRequest(wrappedRequestBody)
    }
}
