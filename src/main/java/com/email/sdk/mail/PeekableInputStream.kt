/*
 * Lets a caller look one byte ahead without losing it. peek pulls a byte through read and holds
 * it, and the next read of any form returns that byte first. With no underlying stream, reads
 * report end of stream and available reports -1.
 */
package com.email.sdk.mail

import com.email.sdk.customUtil.io.InputStream

class PeekableInputStream(private val `in`: InputStream?) : InputStream() {

    private var peeked = false
    private var peekedValue = 0

    override suspend fun read(): Int {
        if (peeked) {
            peeked = false
            return peekedValue
        }
        return `in`?.read() ?: -1
    }

    /**
     * A pending peeked byte fills buffer[offset] first and is counted; a peeked end of stream
     * gives -1.
     */
    override suspend fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (peeked) {
            peeked = false
            if (peekedValue == -1) return -1
            buffer[offset] = peekedValue.toByte()
            val inputStream = `in` ?: return 1
            // Example: a peeked 0x41 with length 10, where the stream then returns 4 more bytes,
            // gives 5; if the stream is already exhausted, it gives 1.
            val n = inputStream.read(buffer, offset + 1, length - 1)
            return if (n == -1) 1 else n + 1
        }
        val inputStream = `in` ?: return -1
        return inputStream.read(buffer, offset, length)
    }

    override suspend fun read(buffer: ByteArray): Int {
        return read(buffer, 0, buffer.size)
    }

    override fun available(): Int {
        return `in`?.available() ?: -1
    }

    /**
     * Peeking again before a read returns the same value and reads nothing; -1 means end of
     * stream.
     */
    suspend fun peek(): Int {
        if (!peeked) {
            peekedValue = read()
            peeked = true
        }
        return peekedValue
    }

    override suspend fun closeSuspend() {

    }

    override fun toString(): String {
        return ("PeekableInputStream(in=" + `in` + ", "
                + "peeked=" + peeked + ", " + "length=" + peekedValue + ")")
    }
}
