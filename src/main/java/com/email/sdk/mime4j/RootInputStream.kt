package com.email.sdk.mime4j

import com.email.sdk.customUtil.io.InputStream

/**
 * The stream of a whole message as the parser reads it, counting its lines.
 */
class RootInputStream(input: InputStream) : FilterInputStream(input) {
    private var lineNumber = 1

    fun getLineNumber(): Int = lineNumber

    override suspend fun read(): Int {
        val b = super.read()
        if (b == '\n'.code) {
            lineNumber++
        }
        return b
    }

    override suspend fun read(b: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        val c = read()
        if (c == -1) return -1
        b[offset] = c.toByte()
        return 1
    }
}
