package com.email.sdk.customUtil.io

import android.net.Uri
import com.email.sdk.core.AppContextProvider
import com.email.sdk.customUtil.jdk.FileNotFoundException
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.mime4j.ByteArrayInputStream2

/**
 * The uri of an attachment's content (a file or a content uri): a [Uri2] that also gives the
 * attachment's file name.
 */
class AttachmentUri(private val uri: Uri) : Uri2(uri.toString()) {

    /** The last path segment, decoded: the file's name; empty when the uri has no path. */
    fun getFileName(): String = uri.lastPathSegment ?: ""

    /** The content as the SDK's stream, read through the app's content resolver; throws when there is none. */
    fun openInputStream(): InputStream {
        val stream = try {
            AppContextProvider.getContext().contentResolver.openInputStream(uri)
        } catch (e: java.io.FileNotFoundException) {
            throw FileNotFoundException(e.message)
        } ?: throw FileNotFoundException(uri.toString())
        return stream.use { ByteArrayInputStream2(it.readBytes()) }
    }

    companion object {
        /** The attachment uri written as [text]. */
        @JvmStatic
        fun parse(text: String): AttachmentUri = AttachmentUri(Uri.parse(text))
    }
}
