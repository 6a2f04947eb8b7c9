package com.email.sdk.mail.attachment

import com.email.sdk.provider.Mailbox
import com.squareup.sqldelight.db.SqlCursor

/**
 * A mailbox of the mailbox list the attachment screens group attachments by: the Mailbox row
 * read from the list's cursor (Projection.mailboxProjection).
 */
class MailboxInfo(cursor: SqlCursor) {
    val mailbox: Mailbox = Mailbox(cursor)
}
