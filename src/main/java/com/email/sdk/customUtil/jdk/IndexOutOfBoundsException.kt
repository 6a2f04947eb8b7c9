/*
 * An open RuntimeException subtype, built with or without a message, that
 * ArrayIndexOutOfBoundsException extends.
 */
package com.email.sdk.customUtil.jdk

open class IndexOutOfBoundsException : RuntimeException {
    constructor() : super()
    constructor(s: String?) : super(s) {}

    companion object {
        private val serialVersionUID = 234122996006267687L
    }
}
