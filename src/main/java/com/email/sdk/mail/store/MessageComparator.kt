package com.email.sdk.mail.store


/**
 * Orders POP3 messages by their current uid.
 */
internal class MessageComparator : Comparator<Pop3Store.Pop3Message> {
    override fun compare(m1: Pop3Store.Pop3Message, m2: Pop3Store.Pop3Message): Int {
        // Ordering uses currentUid only, so messages with equal uids compare as equal.
        return compareValues(m1.currentUid, m2.currentUid)
    }
}
