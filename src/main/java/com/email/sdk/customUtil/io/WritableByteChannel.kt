/*
 * Extends Channel with a write method that takes a ByteBuffer and returns an Int.
 */
package com.email.sdk.customUtil.io

import java.nio.ByteBuffer

interface WritableByteChannel: Channel {
    fun write(buffer: ByteBuffer): Int
}
