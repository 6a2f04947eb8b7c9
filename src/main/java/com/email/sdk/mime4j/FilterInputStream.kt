/*
 * Passes reads, available and close to the wrapped stream; when wrapped is null, reads and
 * available return -1 and close does nothing.
 */
package com.email.sdk.mime4j

import com.email.sdk.customUtil.io.InputStream

abstract class FilterInputStream(`in`: InputStream?) : InputStream() {
    var wrapped: InputStream? = null

    init {
        this.wrapped = `in`
    }

    override suspend fun closeSuspend() {
        if (wrapped != null) wrapped!!.closeSuspend()
    }

    override fun available(): Int {
        return wrapped?.available() ?: -1
    }

    override suspend fun read(): Int {
        return wrapped?.read() ?: -1
    }

    override suspend fun read(b: ByteArray, offset: Int, length: Int): Int {
        return wrapped?.read(b, offset, length) ?: -1
    }
    /**
     * Goes through this.read with the full range, so a subclass that overrides only the ranged
     * read also changes whole-array reads.
     */
    override suspend fun read(b: ByteArray): Int {
        return this.read(b, 0, b.size)
    }
}
