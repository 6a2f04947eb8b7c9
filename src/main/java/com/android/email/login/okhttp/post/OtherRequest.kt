/*
 * Builds requests for PUT, DELETE, HEAD and PATCH. buildRequestBody takes the explicit body or,
 * failing that, wraps content as UTF-8 plain text. createRequest then sets the method on the
 * inherited builder.
 */
package com.android.email.login.okhttp.post

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import android.text.TextUtils
import com.android.email.login.okhttp.base.OkHttpRequest
import com.android.email.login.okhttp.utils.Exceptions
import com.android.email.utils.LogUtils
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.internal.http.HttpMethod

class OtherRequest(
    private var requestBody: RequestBody?,
    private val content: String?,
    private val method: String,
    url: String?,
    tag: Any?,
    headers: Map<String, String>?,
    params: Map<String, String>?,
    id: Int
) : OkHttpRequest(url, tag, headers, params, id) {

    /**
     * put and patch are applied only when body is non-null; a null body just logs. Any method not
     * matched here leaves the builder's method unchanged.
     */
    override fun createRequest(body: RequestBody?): Request {
        when {
            "PUT" == method -> if (body == null || builder.put(body) == null) {
                LogUtils.debug(TAG, "buildRequest put requestBody is null")
            }
            "DELETE" == method -> if (body == null) {
                builder.delete()
            } else {
                builder.delete(body)
            }
            "HEAD" == method -> builder.head()
            "PATCH" == method -> if (body == null || builder.patch(body) == null) {
                LogUtils.debug(TAG, "buildRequest patch requestBody is null")
            }
        }
        return builder.build()
    }

    override fun buildRequestBody(): RequestBody? {
        // Goes to Exceptions.throwFormatted when there is neither a body nor non-empty content and
        // OkHttp says the method needs a body, as for PUT or PATCH. HEAD and DELETE pass this
        // check.
        if (requestBody == null && TextUtils.isEmpty(content) && HttpMethod.requiresRequestBody(method)) {
            Exceptions.throwFormatted("requestBody and content can not be null in method:$method")
        }

        if (requestBody == null && content != null && !TextUtils.isEmpty(content)) {
            // Stored back into requestBody, so a later call reuses this body instead of encoding
            // the content again.
            requestBody = content.toRequestBody(textMediaType)
        }
        return requestBody
    }

    companion object {
        private val TAG = "OkHttpRequest"
        private val textMediaType = "text/plain;charset=utf-8".toMediaType()
    }
}
