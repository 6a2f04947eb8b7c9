/*
 * Collects GET settings in the shared OkHttpRequestBuilder fields and turns them into a call.
 * Entries stored by addParam2 and setParams land in the headers map. build appends that map to the
 * URL as query parameters, then passes everything on to GetRequest.
 */
package com.android.email.login.okhttp.get

import android.net.Uri
import com.android.email.login.okhttp.base.OkHttpRequestBuilder
import com.android.email.login.okhttp.base.OkHttpRequestCall

open class GetBuilder : OkHttpRequestBuilder<GetBuilder>() {

    private fun buildUrlWithParams(url: String?, params: Map<String, String>?): String? {
        if (url != null && params != null && params.isNotEmpty()) {
            val uriBuilder = Uri.parse(url).buildUpon()
            params.keys.forEach {
                uriBuilder.appendQueryParameter(it, params[it])
            }
            return uriBuilder.build().toString()
        }
        return url
    }

    /**
     * Creates the map on first use. A LinkedHashMap keeps insertion order, which is the order the
     * query parameters are later appended in.
     */
    fun addParam2(key: String, value: String) = apply {
        if (headers == null) {
            headers = LinkedHashMap()
        }
        headers?.let { it[key] = value }
    }

    /**
     * url is rewritten in place, so calling build twice appends the same parameters again, e.g.
     * "?a=1&a=1".
     */
    open fun build(): OkHttpRequestCall {
        headers?.let { url = buildUrlWithParams(url, it) }
        return GetRequest(url, tag, headers, params, id).buildCall()
    }

    fun setParams(params: MutableMap<String, String>) = apply { headers = params }

}
