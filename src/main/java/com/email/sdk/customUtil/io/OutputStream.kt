/*
 * Abstract byte sink where array writes fall back to per-byte write(Int), and flush and close do
 * nothing unless overridden.
 */
package com.email.sdk.customUtil.io

abstract class OutputStream : Closeable {
    override suspend fun closeSuspend() {
    }

    abstract suspend fun write(b: Int)

    open  suspend fun write(bytes: ByteArray, off: Int, len: Int) {
        val end = off +len
        // end < 0 catches Int overflow; for example off 1 with len Int.MAX_VALUE wraps end
        // negative.
        if (off<0 || off>bytes.size|| len< 0 || end>bytes.size || end < 0) {
            throw IndexOutOfBoundsException()
        } else if (len == 0) {
            return
        }
        for (i in 0 until len) {
            write(bytes[off+i].toInt())
        }
    }

    open suspend fun write(bytes: ByteArray) {
        write(bytes,0, bytes.size)

    }

    open suspend fun flush() {
        //do nothing
    }

}
