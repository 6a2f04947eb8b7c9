/*
 * Queries the email provider for mailboxes with a caller-supplied selection and sort order,
 * restores each row into a new Mailbox and returns them in cursor order, closing the cursor in
 * every case.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Mailbox
import com.email.sdk.provider.Projection

class MailboxesByTypeLiveData(
    private val queryUriStr: String,
    private val tagUriStr: String,
    private val uri: Uri2,
    private val selection: String?,
    private val order: String?
) : WpsLiveData(queryUriStr, tagUriStr) {
    override suspend fun loadData(): List<Mailbox>? {
        var cursor = EmailProvider.getInstance()
            .query(uri, Projection.mailboxProjection(), selection, null, order) ?: return null
        val list = ArrayList<Mailbox>()
        try {
            while (cursor.next()) {
                // A fresh Mailbox per row is needed because the list keeps each instance; reusing
                // one object would fill the list with the same reference.
                val mailbox = Mailbox()
                mailbox.restore(cursor)
                list.add(mailbox)
            }
            return list
        } finally {
            cursor.close()
        }
    }
}
