package com.email.sdk.customUtil.jdk

/**
 * Open so ArrayIndexOutOfBoundsException can extend it; unchecked, as a RuntimeException.
 */
actual open class IndexOutOfBoundsException : RuntimeException {
    actual constructor() : super()
    actual constructor(s: String?) : super(s) {}

    companion object {
        private val serialVersionUID = 234122996006267687L
    }
}
