package com.email.sdk.customUtil.io

/**
 * An output stream that keeps what is written in memory, read back with [toByteArray].
 */
class ByteArrayBuilder(initialSize: Int = 32) : OutputStream() {
    private var buf = ByteArray(maxOf(initialSize, 1))
    private var count = 0

    override suspend fun write(b: Int) {
        ensure(count + 1)
        buf[count++] = b.toByte()
    }

    override suspend fun write(bytes: ByteArray, off: Int, len: Int) {
        if (off < 0 || len < 0 || off + len > bytes.size) throw IndexOutOfBoundsException()
        ensure(count + len)
        System.arraycopy(bytes, off, buf, count, len)
        count += len
    }

    private fun ensure(size: Int) {
        if (size > buf.size) buf = buf.copyOf(maxOf(size, buf.size * 2))
    }

    fun size(): Int = count

    fun toByteArray(): ByteArray = buf.copyOf(count)

    /** What is written, decoded with the named charset. */
    fun toString(charsetName: String): String = String(buf, 0, count, charset(charsetName))
}
