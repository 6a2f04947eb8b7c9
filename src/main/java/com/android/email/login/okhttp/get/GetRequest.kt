/*
 * Sets the inherited builder to a plain GET with no body; the body argument is ignored and
 * buildRequestBody always yields null.
 */
package com.android.email.login.okhttp.get

import com.android.email.login.okhttp.base.OkHttpRequest
import okhttp3.Request
import okhttp3.RequestBody

class GetRequest(
    url: String?,
    tag: Any?,
    headers: Map<String, String>?,
    params: Map<String, String>?,
    id: Int
) : OkHttpRequest(url, tag, headers, params, id) {
    override fun createRequest(body: RequestBody?): Request {
        return builder.get().build()
    }

    override fun buildRequestBody(): RequestBody? {
        return null
    }
}
