/*
 * Base for streams wrapping another OutputStream: single bytes go straight to out, array writes
 * become per-byte write(Int) calls that subclasses can override, and close flushes then closes out
 * once.
 */
package com.email.sdk.customUtil.io

abstract class FilterOutputStream : OutputStream {
    protected val out: OutputStream?


    constructor(out: OutputStream?) {
        this.out = out
    }

    private var closed: Boolean = false

    override suspend fun write(bytes: ByteArray) {
        write(bytes, 0, bytes.size)
    }

    override suspend fun write(bytes: ByteArray, off: Int, len: Int) {
        // Every term is ORed, so the result is negative if off, len, off+len or the space after
        // the range is negative.
        if (off or len or (bytes.size - (len + off)) or len + off < 0)
            throw IndexOutOfBoundsException()
        for (i in 0 until len) {
            write(bytes[i + off].toInt())
        }
    }

    override suspend fun flush() {
        out?.flush()
    }

    override suspend fun closeSuspend() {
        if (closed) {
            return
        }
        closed = true
        try {
            flush()
        } catch (e: Throwable) {
            out?.closeSuspend()
            throw e
        }
        out?.closeSuspend()
    }

    override suspend fun write(b: Int) {
        out?.write(b)
    }

}
