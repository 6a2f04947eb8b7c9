/*
 * Caps reads from an underlying stream at length bytes and counts the bytes consumed, so reads
 * past the cap return -1. Closing leaves the source open.
 */
package com.email.sdk.mail

import com.email.sdk.customUtil.io.InputStream

class FixedLengthInputStream(private val source: InputStream?, val length: Int) : InputStream() {
    private var bytesRead = 0

    override fun available(): Int {
        return length - bytesRead
    }

    override suspend fun read(): Int {
        if (bytesRead >= length) return -1
        // The counter rises before the source read, so a -1 from the source still uses up one byte
        // of the limit.
        bytesRead++
        return source?.read() ?: -1
    }

    override suspend fun read(b: ByteArray, off: Int, len: Int): Int {
        if (bytesRead >= length) return -1
        // Example: with length 10, 7 already read and len 8, only 3 bytes are requested.
        val bytesToRead = Math.min(length - bytesRead, len)
        val read = source?.read(b, off, bytesToRead) ?: return -1
        if (read == -1) return -1
        bytesRead += read
        return read
    }

    override suspend fun read(b: ByteArray): Int {
        return read(b, 0, b.size)
    }

    override suspend fun closeSuspend() {
        // don't close source.
    }

    override fun toString(): String {
        return "FixedLengthInputStream(in=$source, length=$length)"
    }


}
