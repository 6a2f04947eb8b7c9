/*
 * An abstract suspending character writer. Subclasses supply flushSuspend, writeRange and
 * writeChars, and the string helpers pass their text on to writeRange.
 */
package com.email.sdk.customUtil.io

abstract class Writer protected constructor(private var target: Any) : Appendable, Closeable, Flushable {

    open suspend fun appendChars(sequence: CharSequence?): Writer {
        // A null sequence is written as the four-character text "null".
        if (sequence == null) writeString("null") else writeString(sequence.toString())
        return this
    }

    abstract suspend fun flushSuspend()

    abstract suspend fun writeRange(s: String, startIndex: Int, endIndex: Int)

    /**
     * Sends the whole string to writeRange as the range from 0 to s.length.
     */
    open suspend fun writeString(s: String): Unit = writeRange(s, 0, s.length)

    abstract suspend fun writeChars(chars: CharArray, offset: Int, length: Int)

    companion object {}

}
