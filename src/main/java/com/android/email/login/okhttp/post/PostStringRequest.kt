/*
 * Posts a string body. Construction checks the content and sets a plain-text UTF-8 media type when
 * none is given. buildRequestBody then encodes the content with that type, and createRequest makes
 * it a POST.
 */
package com.android.email.login.okhttp.post

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import com.android.email.login.okhttp.base.OkHttpRequest
import com.android.email.login.okhttp.utils.Exceptions
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

class PostStringRequest(
    url: String?,
    tag: Any?,
    headers: Map<String, String>?,
    params: Map<String, String>?,
    private var content: String?,
    private var mediaType: MediaType?,
    id: Int
) : OkHttpRequest(url, tag, headers, params, id) {

    init {
        // Null content is reported through Exceptions.throwFormatted at construction, before any
        // call is built.
        if (this.content == null) {
            Exceptions.throwFormatted("the content can not be null !")
        }
        if (this.mediaType == null) {
            this.mediaType = textMediaType
        }
    }

    override fun createRequest(body: RequestBody?): Request? {
        return if (body != null) {
            builder.post(body).build()
        } else {
            null
        }
    }

    override fun buildRequestBody(): RequestBody? {
        // The ?: "" fallback only matters if construction went on past null content.
        return (content ?: "").toRequestBody(mediaType)
    }

    companion object {
        private  val textMediaType = "text/plain;charset=utf-8".toMediaType()
    }

}
