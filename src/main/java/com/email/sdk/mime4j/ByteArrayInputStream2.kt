package com.email.sdk.mime4j

import com.email.sdk.customUtil.io.InputStream

/**
 * The SDK's stream over the bytes of an array, from the first to the last.
 */
class ByteArrayInputStream2(private val bytes: ByteArray) : InputStream() {
    private var pos = 0

    override fun available(): Int = bytes.size - pos

    override suspend fun read(): Int = if (pos < bytes.size) bytes[pos++].toInt() and 0xff else -1
}
