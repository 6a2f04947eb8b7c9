/*
 * Marks conversations starred or read, or clears it, by building one update per URI from
 * groupConversationUris, all sharing the same values, and submitting the batch through
 * deleteMessages.
 */
package com.email.sdk.core.callback

import batch.BatchOperation
import com.email.sdk.api.Conversation
import com.email.sdk.customUtil.sdk.ContentValues2

internal fun WpsQueryHelper.readStarOperation(
    list: List<Conversation>,
    starOrRead: Boolean,
    operation: Boolean,
    flagCache: Int
) {
    val uriList = groupConversationUris(list)
    val values = ContentValues2().apply {
        if (starOrRead) {
            this.put("starred", operation)
        } else {
            this.put("read", operation)
        }
        // A zero flagCache leaves that column unchanged.
        if (flagCache != 0) {
            this.put("flagCache", flagCache)
        }
    }
    val opList = ArrayList<BatchOperation>()
    uriList.forEach {
        BatchOperation.newUpdate(it).withValues(values).build().also { op ->
            opList.add(op)
        }
    }
    deleteMessages(opList)
}
