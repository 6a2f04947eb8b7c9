/*
 * Abstract byte source whose bulk reads are built from the single-byte read(), with a no-op close
 * and an available() of 0 unless overridden.
 */
package com.email.sdk.customUtil.io

import com.email.sdk.customUtil.jdk.IOException

abstract class InputStream : Closeable {
    override suspend fun closeSuspend() {

    }

    open fun available(): Int = 0
    abstract suspend fun read(): Int

    /**
     * 最多读取 bytes.size 个字节到 bytes 中，返回实际读取的字节数，流已结束时返回 -1
     * 读取第一个字节之后如果报错，会返回已读取到的字节数
     */
     open suspend fun read(bytes: ByteArray): Int {
        return read(bytes, 0, bytes.size)
    }
    open suspend fun read(bytes: ByteArray, off: Int, len: Int): Int {
        if (off < 0 ||  len < 0 || len > bytes.size - off) {
            throw IndexOutOfBoundsException()
        } else if (len == 0) {
            return 0
        }
        // This first read is outside the try, so an IOException here propagates instead of
        // returning 0.
        var c = read()
        if (c == -1) {
            return -1
        }
        bytes[off] = c.toByte()
        var i = 1
        try {
            while (i < len) {
                c = read()
                if (c == -1) {
                    break
                }
                bytes[off+i] = c.toByte()
                i++
            }
        } catch (e: IOException) {
            //Explicitly ignore any errors that occur, read is best effort.
        }
        // Count of bytes stored; for example len 5 on a stream with 3 bytes left returns 3, and
        // the next call returns -1.
        return i

    }
}
