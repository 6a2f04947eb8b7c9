/*
 * Reports whether a folder can be filtered: false for null and for draft, outbox, sent, trash or
 * spam folders, true for any other.
 */
@file:JvmName("ConversationFilterUtilKt")

package com.android.email.utils

import com.android.email.providers.Folder

fun isFilterableFolder(folder: Folder?): Boolean {
    if (folder == null || folder.isDraft() || folder.isOutbox() || folder.isSent() || folder.isTrash() || folder.isSpam()) {
        return false
    }
    return true
}
