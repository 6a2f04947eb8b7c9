/*
 * Wraps an input stream and runs its bytes through a Base64Coder encoder (when z is true) or
 * decoder, then serves reads from the coder's output array. Each refill reads up to 2048 source
 * bytes, passes them through the coder, and resets bufferPos and bufferLimit to the new output. At
 * source end, refill makes one last process call with finish set and marks eof. Both read methods
 * refill only when the current output is used up, and return -1 when no output is left.
 */
package com.email.sdk.customUtil.io

import com.email.sdk.customUtil.jdk.Base64DataException
import com.email.sdk.customUtil.nio.Buffers
import com.email.sdk.mime4j.FilterInputStream

class Base64InputStream(inss: InputStream, flags: Int = 0, z: Boolean = false) :
    FilterInputStream(inss) {
    private val source: InputStream = inss

    private val emptyBuffer = ByteArray(0)

    private val chunkSize = 2048

    private var eof = false

    private var coder: Base64Coder.Coder =
        if (z) Base64Coder.Encoder(flags, null) else Base64Coder.Decoder(flags, null)

    init {
        // This must follow the coder declaration so that coder is set. The output array is sized
        // by maxOutputSize(chunkSize), so a full 2048-byte chunk fits, and every refill reuses it.
        coder.setOutput(ByteArray(coder.maxOutputSize(chunkSize)))
    }

    private var buffer: ByteArray? = ByteArray(chunkSize)

    /**
     * The index into the coder output of the next unread byte.
     */
    private var bufferPos = 0

    /**
     * The number of valid bytes in the coder output.
     */
    private var bufferLimit = 0

    private suspend fun refill() {
        // After eof, bufferLimit is no longer reset, so reads keep returning -1.
        if (eof) return
        val r = source.read(buffer!!)
        val rc: Boolean
        if (r == -1) {
            eof = true
            rc = coder.process(emptyBuffer, 0, 0, true)
        } else {
            // Only the r bytes actually read are passed, since a read may fill less than the
            // 2048-byte buffer.
            rc = coder.process(buffer!!, 0, r, false)
        }

        if (!rc) {
            throw Base64DataException("bad base-64")
        }
        bufferLimit = coder.outputLength()
        bufferPos = 0
    }

    override suspend fun closeSuspend() {
        source.closeSuspend()
        this.buffer = null
    }

    /**
     * Counts only bytes already coded and waiting, not bytes still in the source.
     */
    override fun available(): Int {
        return bufferLimit - bufferPos
    }

    override suspend fun read(): Int {
        if (bufferPos >= bufferLimit) {
            refill()
        }
        if (bufferPos >= bufferLimit) {
            return -1
        }
        // The mask keeps results in 0..255, so a 0xFF byte is not mistaken for the -1 end marker.
        return coder.output()!![bufferPos++].toInt() and 0xff
    }

    override suspend fun read(b: ByteArray, off: Int, len: Int): Int {
        if (this.bufferPos >= this.bufferLimit) {
            refill()
        }
        val bufferPos = this.bufferPos
        val bufferLimit = this.bufferLimit
        if (bufferPos >= bufferLimit) {
            return -1
        }
        // A single call never refills twice, so it may return fewer than len bytes. For example,
        // len 100 with 30 bytes left returns 30.
        val count: Int = minOf(len, bufferLimit - bufferPos)
        Buffers.copy(coder.output(), this.bufferPos, b, off, count)
        this.bufferPos += count
        return count
    }
}
