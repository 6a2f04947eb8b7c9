/*
 * Builds POST bodies from form parameters and optional file attachments. Without files, params
 * become a URL-encoded form body. With files, a multipart form holds one text part per parameter
 * and one part per file, typed by its file name. createRequest makes the body a POST, and
 * wrapRequestBody can wrap it so upload progress reaches the callback on OkClient's executor.
 */
package com.android.email.login.okhttp.post

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import com.android.email.login.okhttp.OkClient
import com.android.email.login.okhttp.base.OkHttpCallback
import com.android.email.login.okhttp.base.OkHttpRequest
import com.android.email.utils.LogUtils
import java.io.UnsupportedEncodingException
import java.net.URLConnection
import java.net.URLEncoder
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody

class PostFormRequest(
    url: String?,
    tag: Any?,
    headers: Map<String, String>?,
    params: Map<String, String>?,
    private val fileInputs: List<PostFormBuilder.FileInput>?,
    id: Int
) : OkHttpRequest(url, tag, headers, params, id) {

    /**
     * A null value is sent as an empty string, so the key still appears in the form.
     */
    private fun addFormFields(builder: FormBody.Builder) {
        params?.let {
            it.keys.forEach { key ->
                val value = it[key] ?: ""
                builder.add(key, value)
            }
        }
    }

    private fun addMultipartFields(builder: MultipartBody.Builder) {
        // True only when params is non-null and has entries.
        if (params?.isNullOrEmpty() == false) {
            params?.let {
                for (key in it.keys) {
                    // The header is written by hand, so each text part carries only its field name
                    // and no filename.
                    builder.addPart(Headers.headersOf("Content-Disposition", "form-data; name=\"${key}\""),
                        (it[key] ?: "").toRequestBody(null))
                }
            }
        }
    }

    /**
     * Looks up the type by file extension in the platform file-name map. URLEncoder runs first and
     * turns spaces into "+", so "my file.png" is looked up as "my+file.png".
     */
    private fun guessMimeType(path: String): String {
        val fileNameMap = URLConnection.getFileNameMap()
        var contentType: String? = null
        try {
            contentType = fileNameMap.getContentTypeFor(URLEncoder.encode(path, "UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            if (LogUtils.isLogEnabled()) {
                e.printStackTrace()
            }
        }

        // A name with no known extension falls back to a generic binary type.
        if (null == contentType) contentType = "application/octet-stream"
        return contentType
    }


    override fun createRequest(body: RequestBody?): Request? {
       return if (body != null) {
            builder.post(body).build()
        } else {
            LogUtils.error(TAG, "buildRequest requestBody is null")
            null
        }
    }


    override fun buildRequestBody(): RequestBody? {
        val fileList = fileInputs
        // An empty file list counts as no list and gives a plain form body, even when params is
        // null.
        if (fileList == null || fileList.isEmpty()) {
            val builder = FormBody.Builder()
            addFormFields(builder)
            return builder.build()

        } else {
            val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
            addMultipartFields(builder)
            for (i in fileList.indices) {
                val fileInput = fileList[i]
                val fileOri = fileInput.file
                // Inputs without a file are skipped, so a list of only such entries yields a
                // multipart body holding just the text fields.
                if (fileOri != null) {
                    val fileCondition = fileOri.asRequestBody(
                        guessMimeType(fileInput.filename).toMediaType())
                    builder.addFormDataPart(fileInput.name, fileInput.filename, fileCondition)
                }
            }

            return builder.build()
        }
    }


    /**
     * Wraps the body as for single-file posts: with no callback the body passes through unchanged.
     * A null body logs an error and returns null.
     */
    override fun wrapRequestBody(requestBody: RequestBody?, callback: OkHttpCallback<*>?): RequestBody? {
        if (callback == null) return requestBody
        if (requestBody != null) {
            return CountingRequestBody(requestBody, object : CountingRequestBody.Listener {
                override fun onProgress(bytesWritten: Long,totalLength: Long) {
                    OkClient.instance?.getExecutor()?.execute {
                        // 1.0f forces float division, so 300 of 1200 bytes reports 0.25f.
                        callback.onProgress(1.0f * bytesWritten / totalLength,totalLength , id)
                    }
                }


            })
        }else{
            LogUtils.error(TAG, "wrapRequestBody requestBody is null")
        }
        return null
    }



    companion object {
        private val TAG = "OkHttpRequest"
    }

}
