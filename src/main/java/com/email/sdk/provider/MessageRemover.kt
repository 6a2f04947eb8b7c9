package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.Uri2

/** Removes message rows from the email database. */
object MessageRemover {
    /** Deletes the rows of the first [count] of these ids under the uri; the number deleted. */
    fun remove(uri: Uri2, ids: LongArray, count: Int): Int {
        if (count <= 0) return 0
        val selected = ids.take(count)
        val selection = "_id IN (" + selected.joinToString(",") { "?" } + ")"
        return EmailContent.getProvider().delete(uri, selection, selected.map { it.toString() }.toTypedArray())
    }
}
