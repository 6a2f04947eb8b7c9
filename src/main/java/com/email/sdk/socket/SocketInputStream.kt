/*
 * Adapts a Ktor byte read channel to the SDK's suspending InputStream. Reads go through the
 * exception wrapper. A closed channel is logged and reported as -1, the end-of-stream value,
 * instead of being thrown.
 */
package com.email.sdk.socket

import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.utils.Logger2
import io.ktor.utils.io.ByteReadChannel
import kotlinx.coroutines.channels.ClosedReceiveChannelException

class SocketInputStream(private val readChannel:ByteReadChannel):InputStream() {
    private val tag="SocketInputStream"
    override suspend fun read(): Int {
        return tryWrapKtorIOException {
            try {
                readChannel.readByte().toInt()
            }catch (e:ClosedReceiveChannelException){
                Logger2.logError(tag,"SimpleInputStream read focus exception:"+e.stackTraceToString())
                -1
            }
        }
    }
    override suspend fun read(b: ByteArray): Int {
        return read(b, 0, b.size)
    }

    override suspend fun read(b: ByteArray, off: Int, len: Int): Int {
        return tryWrapKtorIOException {
            try {
                // readAvailable copies the bytes already buffered, up to len, so it can return
                // fewer than len.
                readChannel.readAvailable(b,off,len)
            }catch (e:ClosedReceiveChannelException){
                Logger2.logError(tag,"SimpleInputStream read focus exception:"+e.stackTraceToString())
                -1
            }
        }
    }
    /**
     * Closing does nothing and leaves the read channel open.
     */
    override suspend fun closeSuspend() {

    }
    override fun available(): Int {
        // Counts only bytes already buffered in the channel and does not suspend.
        return readChannel.availableForRead
    }
}
