package com.email.sdk.customUtil.nio

import java.nio.ByteBuffer
import java.nio.CharBuffer

/**
 * The SDK's buffers over arrays and strings: on this platform the JDK's nio buffers.
 */
object ByteBuffers {

    @JvmStatic
    fun wrap(bytes: ByteArray): ByteBuffer = ByteBuffer.wrap(bytes)

    @JvmStatic
    fun wrapChars(text: CharSequence): CharBuffer = CharBuffer.wrap(text)
}
