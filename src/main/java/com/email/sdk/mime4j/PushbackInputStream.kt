package com.email.sdk.mime4j

import com.email.sdk.customUtil.io.InputStream

/**
 * An input stream that can push read bytes back ([unread], up to [size] of them), to be read
 * again before the rest of [source].
 */
class PushbackInputStream(private val source: InputStream, size: Int = 1) : InputStream() {
    private val pushed = IntArray(size)
    private var pushedCount = 0

    override suspend fun read(): Int =
        if (pushedCount > 0) pushed[--pushedCount] else source.read()

    fun unread(b: Int) {
        if (pushedCount == pushed.size) throw IOExceptionFull()
        pushed[pushedCount++] = b and 0xff
    }

    override fun available(): Int = pushedCount + source.available()

    override suspend fun closeSuspend() {
        source.closeSuspend()
    }

    private class IOExceptionFull : com.email.sdk.customUtil.jdk.IOException("Push back buffer is full")
}
