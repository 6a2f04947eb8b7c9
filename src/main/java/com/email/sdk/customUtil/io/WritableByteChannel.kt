package com.email.sdk.customUtil.io

import java.nio.ByteBuffer

/**
 * Platform form of the channel interface, writing from a java.nio ByteBuffer.
 */
actual interface WritableByteChannel: Channel {
    actual fun write(buffer: ByteBuffer): Int
}
