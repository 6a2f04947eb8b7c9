package com.email.sdk.provider

/**
 * The result of one of the SDK Exchange engine's sync rounds: 1 when the mailbox is up to date, 0 when the
 * server holds more, a negative value when the round failed (-7 a refused login, -99 another failure).
 */
class OperationResult(val status: Int) {
    /** Why the sync failed (one of the kinds below; 0 when it did not), for the statistics. */
    var errorType: Int = 0
        private set

    /** The failure's message, if it has one. */
    var message: String? = null
        private set

    /** The result's code: [status]. */
    val code: Int get() = status

    /** A sync that did nothing (skipped). */
    constructor() : this(0)

    constructor(status: Int, errorType: Int, message: String? = null) : this(status) {
        this.errorType = errorType
        this.message = message
    }

    override fun toString(): String = " result : $status type : $errorType err_msg : $message"

    companion object {
        /** The mailbox to sync is gone. */
        fun folderNotFound(): Int = 2

        /** The mailbox is another account's. */
        fun accountMismatch(): Int = 3

        /** The sync failed reading or writing. */
        fun ioError(): Int = 7
    }
}
