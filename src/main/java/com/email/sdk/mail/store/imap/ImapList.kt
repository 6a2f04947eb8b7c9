package com.email.sdk.mail.store.imap

/**
 * A parenthesized list of an IMAP response. Reads past its end give an empty element, not an error.
 */
open class ImapList : ImapElement() {
    private val list = ArrayList<ImapElement>()

    companion object {
        val empty: ImapList = object : ImapList() {
            override fun add(element: ImapElement) {
                throw UnsupportedOperationException()
            }
        }
    }

    open fun add(element: ImapElement) {
        list.add(element)
    }

    fun size(): Int = list.size

    override fun isList(): Boolean = true

    override fun isAtom(): Boolean = false

    override fun release() {
        list.forEach { it.release() }
        list.clear()
    }

    /** The element at [index], or the empty string when there is none. */
    fun getElementOrNone(index: Int): ImapElement = if (index < list.size) list[index] else ImapString.empty

    fun getListOrEmpty(index: Int): ImapList = getElementOrNone(index) as? ImapList ?: empty

    fun getStringOrEmpty(index: Int): ImapString = getElementOrNone(index) as? ImapString ?: ImapString.empty

    /** Whether the element at [index] is a string equal to [key], case aside. */
    suspend fun isKeyword(index: Int, key: String): Boolean = getStringOrEmpty(index).equalsIgnoreCase(key)

    override fun toString(): String = list.toString()
}
