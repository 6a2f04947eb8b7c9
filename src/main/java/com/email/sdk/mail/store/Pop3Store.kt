package com.email.sdk.mail.store

import com.email.sdk.mail.internet.MimeMessage

/**
 * The SDK's POP3 store as the message copy and the uid ordering know it: its messages, each a MIME message with its
 * uid on the server and its current number in the mailbox. The store's connection and commands (a mail engine) are
 * not in this tree.
 */
class Pop3Store {
    class Pop3Message(val uid: String?, var currentUid: Int) : MimeMessage()
}
