package com.email.sdk.customUtil.io

actual abstract class Writer protected constructor(private var target: Any) : Appendable, Closeable, Flushable {

    /**
     * A null sequence writes the four characters "null", as Appendable does.
     */
    open suspend fun appendChars(sequence: CharSequence?): Writer {
        if (sequence == null) writeString("null") else writeString(sequence.toString())
        return this
    }

    abstract override suspend fun flushSuspend()

    abstract override suspend fun writeRange(s: String, startIndex: Int, endIndex: Int)

    /**
     * Covers the whole string, so subclasses only implement writeRange.
     */
    override suspend fun writeString(s: String): Unit = writeRange(s, 0, s.length)

    abstract override suspend fun writeChars(chars: CharArray, offset: Int, length: Int)

    actual companion object {}

}
