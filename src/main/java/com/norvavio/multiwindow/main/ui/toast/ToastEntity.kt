/*
 * Identifies a toast by account and action code. Equality and hashing use only those two values,
 * while ordering uses level, which equals the action code, so toasts sort by code.
 */
package com.norvavio.multiwindow.main.ui.toast

class ToastEntity(val accountId: Long, val actionCode: Int): Comparable<ToastEntity> {
    /**
     * The four-argument form turns off auto-hide and shows the close button only for codes other
     * than 32, 16 and 50; the two-argument form keeps showClose true.
     */
    constructor(accountId: Long, actionCode: Int, lookback: Int, protocol: String?): this(accountId, actionCode) {
        this.lookback = lookback
        this.protocol = protocol
        autoHide = false
        showClose = shouldShowClose(actionCode)
    }
    /**
     * Must be assigned before it is read, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var text: CharSequence
    val level: Int = actionCode
    var showClose = true
    var lookback = -100
    var protocol: String? = null
    var autoHide = false

    private fun shouldShowClose(actionCode: Int): Boolean {
        return (actionCode != 32)
                && (actionCode != 16)
                && (actionCode != 50)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ToastEntity
        if (accountId != other.accountId) return false
        if (actionCode != other.actionCode) return false
        return true
    }

    override fun hashCode(): Int {
        var result = accountId.hashCode()
        result = 31 * result + actionCode
        return result
    }

    override fun toString(): String {
        return "ToastEntity(accountId=$accountId, actionCode=0x${Integer.toHexString(actionCode)}, level=$level)"
    }

    override fun compareTo(other: ToastEntity): Int {
        return level.compareTo(other.level)
    }

}
