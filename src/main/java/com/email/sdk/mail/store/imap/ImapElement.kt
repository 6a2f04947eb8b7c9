package com.email.sdk.mail.store.imap

/**
 * An element of an IMAP response: a list or a string (an atom or a literal).
 */
abstract class ImapElement {
    abstract fun isList(): Boolean

    abstract fun isAtom(): Boolean

    /** Frees what the element holds (a literal's temporary data). */
    abstract fun release()
}
