/*
 * Writes bytes to a file resolved from a path through a lazily opened okio buffered sink, running
 * each blocking sink call through BlockingRunner. The suspend overrides delegate to the
 * non-suspending closeNow, flushNow and writeRange, and a state of -1 marks the stream closed so
 * later use throws IOException.
 */
package com.email.sdk.customUtil.io

import com.email.sdk.customUtil.jdk.IOException
import okio.BufferedSink
import okio.buffer

internal class FileOutputStream(private val pathSystem: PathFileSystem) :
    OutputStream() {
    constructor(path: String) : this(FileSystemUtils.resolve(path))


    /**
     * Set to -1 by closeNow; any other value means open.
     */
    private var state = 0L

    private var sink: BufferedSink? = null
        get() {
            if (state == -1L) {
                throw IOException("fileStream has closed")
            } else {
                if (field == null) {
                    field = BlockingRunner.run {
                        pathSystem.sink(false).buffer()
                    }
                }
                return field
            }
        }

    override suspend fun closeSuspend() {
        closeNow()
    }

    override suspend fun flush() {
        flushNow()
    }

    override suspend fun write(b: Int) {
        write(byteArrayOf(b.toByte()))
    }

    override suspend fun write(bytes: ByteArray, off: Int, len: Int) {
        writeRange(bytes, off, len)
    }

    override suspend fun write(bytes: ByteArray) {
        writeRange(bytes, 0, bytes.size)
    }


    fun closeNow() {
        BlockingRunner.run {
            sink?.close()
        }
        sink = null
        state = -1L
    }

    fun flushNow() {
        BlockingRunner.run {
            sink?.flush()
        }
    }

    fun writeAll(bytes: ByteArray) {
        return writeRange(bytes, 0, bytes.size)
    }

    fun writeRange(bytes: ByteArray, offset: Int, len: Int) {
        // Checked here as well as in the sink getter, so a closed stream fails before entering
        // BlockingRunner.
        if (state == -1L) {
            throw IOException("fileStream has closed")
        }
        BlockingRunner.run {
            sink?.buffer?.write(bytes, offset, len)
        }
    }

}
