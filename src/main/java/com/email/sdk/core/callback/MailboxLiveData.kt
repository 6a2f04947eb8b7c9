/*
 * Loads one mailbox from a fixed Uri2 with the mailbox projection and fills a new Mailbox from the
 * first row.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Mailbox
import com.email.sdk.provider.Projection
import com.email.sdk.utils.CursorUtils

/**
 * 查询mailboxUri对应的单个Mailbox
 */
class MailboxLiveData(
    queryUri: String,
    tagUri: String,
    private val mailboxUri: Uri2
) : WpsLiveData(queryUri, tagUri) {

  override suspend fun loadData(): Mailbox? {
    val cursor = EmailProvider.getInstance().query(
        mailboxUri, Projection.mailboxProjection(), null, null, null
    )
    // Gives null when there is no cursor or no row; either way, the cursor is closed in finally.
    cursor ?: return null
    return try {
      if (CursorUtils.moveToFirst(cursor)) {
        // The Mailbox starts empty and is filled by restore from the cursor's current row, which
        // moveToFirst has already positioned.
        Mailbox().apply {
          restore(cursor)
        }
      } else null
    } finally {
      cursor.close()
    }
  }
}
