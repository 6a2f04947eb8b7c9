/*
 * Builds one update operation per uri from WpsQueryHelper.groupConversationUris, each setting
 * rawFolders to the target id, and passes the whole list to WpsQueryHelper.deleteMessages.
 */
package com.email.sdk.core.callback

import com.email.sdk.api.Conversation
import com.email.sdk.customUtil.sdk.ContentValues2
import batch.BatchOperation

// Points every given conversation at the target folder in one batch of updates.
internal suspend fun moveConversation(
    conversations: List<Conversation>,
    contentValues: ContentValues2?,
    id: Long
) {
    val uris = WpsQueryHelper.groupConversationUris(conversations)
    var values = contentValues
    if (values == null) {
        values = ContentValues2()
    }
    // A non-null contentValues from the caller is modified in place, and every update shares this
    // same values object.
    values.put("rawFolders", id)
    val list = ArrayList<BatchOperation>()
    for (uri in uris) {
        list.add(
            BatchOperation.newUpdate(uri)
                .withValues(values).build()
        )
    }
    WpsQueryHelper.deleteMessages(list)
}
