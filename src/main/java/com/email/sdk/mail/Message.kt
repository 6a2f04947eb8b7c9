/*
 * An abstract message that is both a Part and a Body. It keeps a local set of flags, created on
 * first use, and a seen state that subclasses may override. Subclasses supply addresses, headers,
 * the sent date and the preview.
 */
package com.email.sdk.mail

import com.soywiz.klock.DateTime

abstract class Message : Part, Body {

    enum class RecipientType {
        TO, CC, BCC
    }

    private var flags: HashSet<Flag>? = null

    var folder: Folder? = null

    private var _seen: Boolean = false
    open var seen: Boolean
        get() = _seen
        set(value) {
            _seen = value
        }

    var subject: String? = null

    var date: DateTime? = null

    /**
     * Creates the set on first access, so it never returns null and the ?. calls below always run.
     */
    private fun getFlagSet(): HashSet<Flag>? {
        if (flags == null) {
            flags = HashSet()
        }
        return flags
    }

    /**
     * By default this only changes the in-memory set; it is open and suspend so subclasses can do
     * more.
     */
    open suspend fun updateFlagLocal(flag: Flag, set: Boolean) {
        setFlag(flag, set)
    }

    /**
     * Adding a flag already present or removing an absent one leaves the set unchanged.
     */
    fun setFlag(flag: Flag, set: Boolean) {
        if (set) {
            getFlagSet()?.add(flag)
        } else {
            getFlagSet()?.remove(flag)
        }
    }

    abstract val from: Array<Address>?

    abstract val sender: String?

    abstract fun getRecipients(type: RecipientType): Array<Address>

    abstract val replyTo: Array<Address>?

    abstract fun getSentDate(): DateTime

    override fun toString(): String {
        return this::class.simpleName + ":" + subject
    }

    override fun hasHeader(name: String): Boolean {
        if (name == null) return false
        // True when the string from getId() contains name as a substring; false when getId() gives
        // null.
        return getId()?.contains(name) ?: false
    }

    abstract fun setHeader(header: String?)

    open fun getFlags(): Array<Flag>? {
        // Returns a new array in hash-set order, empty when no flag is set.
        return getFlagSet()?.toTypedArray()
    }

    open fun hasFlag(flag: Flag): Boolean {
        return getFlagSet()!!.contains(flag)
    }

    abstract fun getPreview(): String
}
