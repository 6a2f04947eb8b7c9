/*
 * Adds a text payload to the shared builder fields and builds a PostStringRequest from them.
 * mediaType has no setter here, so it reaches the request as null and the request's plain-text
 * default applies.
 */
package com.android.email.login.okhttp.post

import com.android.email.login.okhttp.base.OkHttpRequestBuilder
import com.android.email.login.okhttp.base.OkHttpRequestCall
import okhttp3.MediaType

class PostStringBuilder : OkHttpRequestBuilder<PostStringBuilder>() {
    private var content: String? = null
    private var mediaType: MediaType? = null

    fun setContent(content: String?) = apply {
        this.content = content
    }


    fun build(): OkHttpRequestCall {
        // setContent should be given non-null text first, since PostStringRequest checks content
        // for null during construction.
        return PostStringRequest(url, tag, headers, params, content, mediaType,id).buildCall()
    }
}
