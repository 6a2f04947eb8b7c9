package com.email.sdk.customUtil.io

/**
 * A writer that writes its text to an output stream, encoded as UTF-8.
 */
class OutputStreamWriter(private val out: OutputStream) : Writer(out) {

    override suspend fun writeRange(s: String, startIndex: Int, endIndex: Int) {
        out.write(s.substring(startIndex, endIndex).toByteArray(Charsets.UTF_8))
    }

    override suspend fun writeChars(chars: CharArray, offset: Int, length: Int) {
        out.write(String(chars, offset, length).toByteArray(Charsets.UTF_8))
    }

    override suspend fun flushSuspend() {
        out.flush()
    }

    override suspend fun closeSuspend() {
        out.closeSuspend()
    }
}
