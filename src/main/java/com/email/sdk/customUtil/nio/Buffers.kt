package com.email.sdk.customUtil.nio

/**
 * Array copies for the SDK's buffered streams and writers.
 */
object Buffers {

    /** Copies [length] bytes from [src] at [srcPos] into [dst] at [dstPos]. */
    @JvmStatic
    fun copy(src: ByteArray?, srcPos: Int, dst: ByteArray?, dstPos: Int, length: Int) {
        System.arraycopy(src!!, srcPos, dst!!, dstPos, length)
    }

    /** Copies [length] chars from [src] at [srcPos] into [dst] at [dstPos]. */
    @JvmStatic
    fun copyChars(src: CharArray, srcPos: Int, dst: CharArray?, dstPos: Int, length: Int) {
        System.arraycopy(src, srcPos, dst!!, dstPos, length)
    }
}
