/*
 * Adapts a Ktor byte write channel to the SDK's suspending OutputStream. Each call goes through
 * the exception wrapper, so channel failures surface as SDK IO exceptions.
 */
package com.email.sdk.socket

import com.email.sdk.customUtil.io.OutputStream
import io.ktor.utils.io.ByteWriteChannel
import io.ktor.utils.io.close

class SocketOutputStream(private val writeChannel:ByteWriteChannel):OutputStream() {
    override suspend fun write(value: Int) {
        // toByte keeps only the low 8 bits, so 0x1FF is written as 0xFF.
        tryWrapKtorIOException { writeChannel.writeByte(value.toByte()) }
    }
    override suspend fun flush() {
        // Written bytes can stay buffered in the channel until this is called.
        tryWrapKtorIOException { writeChannel.flush() }
    }

    override suspend fun write(b: ByteArray, off: Int, len: Int) {
        tryWrapKtorIOException { writeChannel.writeFully(b,off,len) }
    }

    override suspend fun write(b: ByteArray) {
        tryWrapKtorIOException { writeChannel.writeFully(b,0,b.size) }
    }

    override suspend fun closeSuspend() {
        tryWrapKtorIOException { writeChannel.close() }
    }

}
