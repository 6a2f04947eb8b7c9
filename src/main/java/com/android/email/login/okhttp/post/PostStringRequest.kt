package com.android.email.login.okhttp.post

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

    /**
     * Null content goes to throwFormatted, and a missing mediaType becomes UTF-8 text/plain, so
     * buildRequestBody always has a media type.
     */
    init {
        if (this.content == null) {
            Exceptions.instance.throwFormatted("the content can not be null !")
        }
        if (this.mediaType == null) {
            this.mediaType = textMediaType
        }
    }

    override fun createRequest(body: RequestBody?): Request? {
        return if (body != null) {
            builder.j(body).a()
        } else {
            null
        }
    }

    override fun buildRequestBody(): RequestBody? {
        return RequestBody.a.d(mediaType, content ?: "")
    }

    companion object {
        private  val textMediaType = MediaType.e.b("text/plain;charset=utf-8")
    }

}
