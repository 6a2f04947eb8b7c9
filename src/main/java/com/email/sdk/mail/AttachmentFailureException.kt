/*
 * Reports a failure to attach a file. Both constructors set errorRes to the same fixed text,
 * whatever message is passed.
 */
package com.email.sdk.mail

class AttachmentFailureException : Exception {
    constructor(s: String?) : super(s) {
        errorRes = "Can't attach file."
    }

    constructor(s: String?, throwable: Throwable?) : super(s, throwable) {
        errorRes = "Can't attach file."
    }

    val errorRes: String

    companion object {
        private const val serialVersionUID = 1L
    }
}
