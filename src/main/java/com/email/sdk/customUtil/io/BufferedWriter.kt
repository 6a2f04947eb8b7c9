package com.email.sdk.customUtil.io

import com.email.sdk.customUtil.jdk.IOException
import com.email.sdk.customUtil.nio.Buffers

/**
 * Writes text to a character-output stream, buffering
 * characters so as to provide for the efficient writing of arrays and strings.
 *
 *
 *  In general, a Writer sends its output immediately to the underlying
 * character or byte stream.  Unless prompt output is required, it is advisable
 * to wrap a BufferedWriter around any Writer whose write()
 * operations may be costly.
 */
public open class BufferedWriter : Writer {
    /**
     * Null once closed; ensureOpen() relies on this to reject any later call.
     */
    private var out: Writer?

    private val bufferSize: Int

    private var buffer: CharArray?

    private var count = 0

    public constructor(out: Writer, bufferSize: Int) : super(out) {
        // A zero size would make each chunk zero characters long, so the write loops would never
        // advance.
        require(bufferSize > 0) { "Buffer size <= 0" }

        this.out = out
        this.bufferSize = bufferSize
        buffer = CharArray(bufferSize)
    }

    /**
     * Checks to make sure that the stream has not been closed
     */
    internal fun ensureOpen(): Unit {
        if (out == null) throw IOException("Stream closed")
    }

    /**
     * Writes the buffered characters to the underlying writer and empties the buffer.
     *
     * @exception  IOException  If an I/O error occurs
     */
    public suspend fun flushBuffer(): Unit {
        ensureOpen()
        if (count == 0) return
        out?.writeChars(buffer!!, 0, count)
        count = 0
    }

    internal fun min(a: Int, b: Int): Int {
        if (a < b) return a
        return b
    }


    /**
     * Writes a portion of a string, flushing the buffer whenever it fills up.
     *
     * @exception  IOException  If an I/O error occurs
     */
    override suspend fun writeRange(str: String, off: Int, len: Int) {
        var b = off
        ensureOpen()
        val t = off + len
        while (b < t) {
            // Copies as much as fits. For example, with bufferSize 8, count 5 and 10 characters to
            // write, 3 are copied and then flushed, and the other 7 follow.
            val d: Int = min(bufferSize - count, t - b)
            str.toCharArray(buffer!!, count, b, b + d)
            b += d
            count += d
            // Flushing as soon as the buffer is full keeps count below bufferSize between steps,
            // so the next chunk is never empty.
            if (count >= bufferSize) flushBuffer()
        }
    }

    override suspend fun closeSuspend() {
        if (out == null) return
        val w = out
        try {
            flushBuffer()
        } finally {
            out = null
            buffer = null
            w?.closeSuspend()
        }
    }

    override suspend fun flushSuspend() {
        flushBuffer()
        // flushBuffer() throws IOException first when closed, so out is non-null here.
        out!!.flushSuspend()
    }

    override suspend fun writeChars(cbuf: CharArray, off: Int, len: Int) {
        // A null array writes nothing and returns before the open check.
        if (cbuf == null) return
        var b = off
        ensureOpen()
        val t = b + len
        // The last test catches off + len overflowing Int.
        if ((off < 0) || (off > cbuf.size) || (len < 0) ||
            ((off + len) > cbuf.size) || ((off + len) < 0)
        ) {
            throw IndexOutOfBoundsException()
        } else if (len == 0) {
            return
        }
        if (len < bufferSize) {
            while (b < t) {
                val d = min(bufferSize - count, t - b)
                Buffers.copyChars(cbuf, b, buffer, count, d)
                b += d
                count += d
                if (count >= bufferSize) flushBuffer()
            }
        } else {
            // Pending characters go out first so output order is kept. The array then bypasses the
            // buffer.
            flushBuffer()
            out!!.writeChars(cbuf, off, len)
        }
    }

    public companion object
}
