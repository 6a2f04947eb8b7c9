/*
 * Shields a wrapped stream from close: closeSuspend only drops the reference, after which
 * available and the ranged read throw IOException, while the wrapped stream stays open for whoever
 * owns it.
 */
package com.email.sdk.core.mime4j

import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.jdk.IOException

/**
 * Wraps a stream so that closing only detaches the wrapped stream without closing it.
 */
class CloseShieldInputStream(
    private var stream:InputStream?
) : InputStream() {
    private fun ensureOpen(){
        // A null reference means closeSuspend has run or null was passed in.
        stream?:throw IOException("Stream is closed")
    }

    override suspend fun closeSuspend() {
        stream = null
    }

    override fun available(): Int {
        ensureOpen()
        return stream?.available() ?: -1
    }

    override suspend fun read(): Int {
        ensureOpen()
        return stream?.read() ?: -1
    }

    override suspend fun read(bs: ByteArray, off: Int, len: Int): Int {
        ensureOpen()
        return stream?.read(bs, off, len) ?: -1
    }

    override suspend fun read(bs: ByteArray): Int {
        return stream?.read(bs) ?: -1
    }
}
