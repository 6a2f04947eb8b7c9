/*
 * Callback for untagged IMAP responses, one ImapResponse per call.
 */
package com.email.sdk.mail.store

import com.email.sdk.mail.store.imap.ImapResponse

interface ImapUntaggedHandler {
    fun onUntagged(response: ImapResponse)
}
