package com.email.sdk.customUtil.io

/**
 * Reads its stream in blocks of [size] bytes and hands them out from memory.
 */
class BufferedInputStream(private val input: InputStream, size: Int = 8192) : InputStream() {
    private val buf = ByteArray(size)
    private var count = 0
    private var pos = 0

    private suspend fun fill(): Boolean {
        val n = input.read(buf, 0, buf.size)
        count = if (n > 0) n else 0
        pos = 0
        return n > 0
    }

    override fun available(): Int = count - pos + input.available()

    override suspend fun read(): Int {
        if (pos >= count && !fill()) return -1
        return buf[pos++].toInt() and 0xff
    }

    override suspend fun read(bytes: ByteArray, off: Int, len: Int): Int {
        if (off < 0 || len < 0 || len > bytes.size - off) throw IndexOutOfBoundsException()
        if (len == 0) return 0
        if (pos >= count && !fill()) return -1
        val n = minOf(len, count - pos)
        System.arraycopy(buf, pos, bytes, off, n)
        pos += n
        return n
    }

    override suspend fun closeSuspend() {
        input.closeSuspend()
    }
}
