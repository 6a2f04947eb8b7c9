package com.android.email.login.okhttp.post

import com.android.email.login.okhttp.base.OkHttpRequestBuilder
import com.android.email.login.okhttp.base.OkHttpRequestCall
import java.io.File

/**
 * Builds a form POST: the params as form fields, and any added files as multipart parts.
 */
class PostFormBuilder : OkHttpRequestBuilder<PostFormBuilder>() {

    /** A file sent as the part of the given field name, under the given file name. */
    class FileInput(val name: String, val filename: String, val file: File?)

    private val files = ArrayList<FileInput>()

    fun addFile(name: String, filename: String, file: File?) = apply {
        files.add(FileInput(name, filename, file))
    }

    fun build(): OkHttpRequestCall {
        return PostFormRequest(url, tag, headers, params, files, id).buildCall()
    }
}
