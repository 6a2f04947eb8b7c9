/*
 * Posts a single file as the raw body. buildRequestBody streams file with mediaType, and
 * createRequest makes that body a POST. wrapRequestBody adds progress reporting when a callback is
 * present. The base fields all start null, with id 0.
 */
package com.android.email.login.okhttp.post

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import com.android.email.login.okhttp.OkClient
import com.android.email.login.okhttp.base.OkHttpCallback
import com.android.email.login.okhttp.base.OkHttpRequest
import com.android.email.utils.LogUtils
import java.io.File
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

class PostFileRequest protected constructor() : OkHttpRequest(null, null, null,null,0) {
    private var file: File? = null
        private set
    private var mediaType: MediaType? = null



    /**
     * With no body there is no request: null is returned rather than an empty POST.
     */
    override fun createRequest(body: RequestBody?): Request? {
        return if (body != null) {
            builder.post(body).build()
        } else null
    }

    override fun buildRequestBody(): RequestBody? {
        val body = file?.let { it.asRequestBody(mediaType) }
        if (body != null) {
            return body
        }
       LogUtils.debug(TAG, "buildRequestBody file is null")
        return null
    }


    /**
     * With no callback the body is returned unwrapped. With a callback but no body, null is
     * returned.
     */
    override fun wrapRequestBody(requestBody: RequestBody?, callback: OkHttpCallback<*>?): RequestBody? {
        if (callback == null) return requestBody
        if (requestBody != null) {
            return CountingRequestBody(requestBody, object : CountingRequestBody.Listener {
                override fun onProgress(bytesWritten: Long,totalLength: Long) {
                    OkClient.instance?.getExecutor()?.execute {
                        // Progress is a fraction, e.g. 512 of 2048 bytes gives 0.25f. It runs on
                        // OkClient's executor and is skipped when OkClient.instance or its
                        // executor is null.
                        callback.onProgress(1.0f * bytesWritten / totalLength,totalLength , id)
                    }
                }
            })
        }
        return null

    }



    companion object {
        private val TAG = "OkHttpRequest"
        private val octetStreamType = "application/octet-stream".toMediaType()
    }
}
