package com.email.sdk.utils

import com.email.sdk.customUtil.sdk.Uri2

/**
 * A folder's uri as the folder lists compare it: two wrappers are the same folder when their uris
 * are equal. [factory] gives the empty one, which stands for no folder.
 */
class FolderWrapper(private val uri: Uri2?) {

    fun getUri(): Uri2? = uri

    /** The folder's id: its uri's last path segment (-1 for the empty wrapper), the side bar's folder key. */
    fun getId(): Long = uri?.getId()?.toLongOrNull() ?: -1L

    override fun equals(other: Any?): Boolean = other is FolderWrapper && other.uri == uri

    override fun hashCode(): Int = uri?.hashCode() ?: 0

    override fun toString(): String = uri?.toString() ?: ""

    class Factory {
        fun empty(): FolderWrapper = EMPTY
    }

    companion object {
        private val EMPTY = FolderWrapper(null)

        @JvmField
        val factory = Factory()
    }
}
