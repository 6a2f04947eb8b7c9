/*
 * Wraps an output stream and runs written bytes through a Base64Coder encoder (the default) or
 * decoder, writing each coded result to the wrapped stream. Single-byte writes collect in a
 * 1024-byte buffer that is coded once full. Array writes first code the buffered bytes, which
 * keeps order, then code the array directly. Closing codes what is left, makes a final finish
 * call, and then closes or flushes the wrapped stream. It rethrows the first IOException and adds
 * later ones as suppressed.
 */
package com.email.sdk.customUtil.io

import com.email.sdk.customUtil.jdk.Base64DataException
import com.email.sdk.customUtil.jdk.IOException

class Base64OutputStream(out: OutputStream, private val flags: Int, z: Boolean = true) :
    FilterOutputStream(out) {
    private var buffer: ByteArray? = null
    private var bufferCount = 0

    private val eofBuffer = ByteArray(0)

    private var coder: Base64Coder.Coder =
        if (z) Base64Coder.Encoder(flags, null) else Base64Coder.Decoder(flags, null)

    /**
     * The output array is reused when it is large enough, otherwise replaced by one of exactly
     * size bytes.
     */
    private fun ensureCapacity(bs: ByteArray?, size: Int): ByteArray {
        return if (bs == null || bs.size < size) ByteArray(size) else bs
    }

    private suspend fun flushBuffer() {
        if (bufferCount > 0) {
            encodeBuffer(buffer!!, 0, bufferCount, false)
            bufferCount = 0
        }
    }

    private suspend fun encodeBuffer(b: ByteArray?, off: Int, len: Int, finish: Boolean) {
        val bs = coder.maxOutputSize(len)
        val obuf: ByteArray = ensureCapacity(coder.output(), bs)
        coder.setOutput(obuf)

        val rc = coder.process(b, off, len, finish)

        if (!rc) {
            throw Base64DataException("bad base-64")
        }
        // When out is null, the coded bytes are not written anywhere.
        val stream = this.out?:return
        stream.write(coder.output()!!, 0, coder.outputLength())
    }

    override suspend fun closeSuspend() {
        var thr: IOException? = null
        try {
            // Buffered bytes are coded before the finishing call, so they come before any final
            // output.
            flushBuffer()
            encodeBuffer(eofBuffer, 0, 0, true)
        } catch (t: IOException) {
            thr = t
        }
        val stream = out
        if (stream != null) {
            try {
                // Flag 0x10: flush the wrapped stream instead of closing it
                if ((flags and 0x10) == 0)
                    stream.closeSuspend()
                else
                    stream.flush()
            } catch (t: IOException) {
                if (thr == null)
                    thr = t
                else
                    thr.addSuppressed(t)
            }
        }
        if (thr != null) {
            throw thr
        }
    }

    override suspend fun write(b: Int) {
        if (buffer == null) {
            buffer = ByteArray(1024)
        }

        // The check runs before storing. The 1025th byte codes the full 1024 bytes first and then
        // lands at index 0.
        if (bufferCount >= buffer!!.size) {
            encodeBuffer(buffer!!, 0, bufferCount, false)
            bufferCount = 0
        }

        // toByte keeps only the low 8 bits, so 0x141 is stored as 0x41.
        buffer!![bufferCount++] = b.toByte()
    }

    override suspend fun write(b: ByteArray, off: Int, len: Int) {
        // Empty writes return before flushBuffer, so buffered bytes stay buffered.
        if (len <= 0)
            return
        flushBuffer()
        encodeBuffer(b, off, len, false)
    }

    override suspend fun write(b: ByteArray) {
        super.write(b)
    }
}
