/*
 * Collects bytes in a fixed-size array and writes them to the wrapped stream in batches, when the
 * array fills, on flush, or before a write too large to fit. The count field marks how many
 * buffered bytes are still waiting.
 */
package com.email.sdk.customUtil.io

import com.email.sdk.customUtil.nio.Buffers

open class BufferedOutputStream : FilterOutputStream {
    protected val buf: ByteArray
    protected var count: Int =0
    /**
     * Sizes of zero or below throw.
     */
    constructor(stream: OutputStream, size: Int) : super(stream) {
        if (size <= 0) {
            throw IllegalArgumentException("Buffer size <= 0")
        }
        buf = ByteArray(size)
    }

    private suspend fun flushBuffer() {
        if (count > 0) {
            out?.write(this.buf, 0, this.count)
            count = 0
        }
    }

    override suspend fun flush() {
        // Buffered bytes go out before the wrapped stream is flushed, so order is kept.
        flushBuffer()
        out?.flush()
    }

    override suspend fun write(i: Int) {
        if (count >= buf.size) {
            flushBuffer()
        }
        buf[count++] = i.toByte()
    }

    override suspend fun write(bs: ByteArray, i: Int, i1: Int) {
        if (i1 < buf.size) {
            // With size 8 and count 6, writing 3 bytes first flushes the 6 and then buffers the 3.
            if (i1 > buf.size - count) {
                flushBuffer()
            }
            Buffers.copy(bs!!, i, buf, count, i1)
            count += i1
            return
        }
        // Data at least as large as the buffer goes straight to the underlying stream.
        flushBuffer()
        out?.write(bs, i, i1)
    }
}
