package com.email.sdk.customUtil.io

import android.net.Uri
import com.email.sdk.customUtil.sdk.Uri2

/**
 * The uri of an attachment's content (a file or a content uri): a [Uri2] that also gives the
 * attachment's file name.
 */
class AttachmentUri(private val uri: Uri) : Uri2(uri.toString()) {

    /** The last path segment, decoded: the file's name; empty when the uri has no path. */
    fun getFileName(): String = uri.lastPathSegment ?: ""
}
