package com.email.sdk.mime4j

import com.email.sdk.customUtil.io.InputStream

/**
 * Converts lone CR and lone LF to CRLF in the single-byte read() only; the array reads pass bytes
 * through unchanged.
 */
class EOLConvertingInputStream(_in: InputStream) : InputStream() {
    private var pushback: PushbackInputStream? = null
    /**
     * Both conversion bits, CONVERT_CR and CONVERT_LF, are set.
     */
    private val mode: Int = 3

    private var lastByte = 0

    private var startPosition: Long = 0
    private var position: Long = 0
    private var nextCallbackPosition: Long = 0

    private var callbackInterval: Long = 0
    private var callback: Callback? = null

    /**
     * Creates a new `EOLConvertingInputStream` with the
     * given `InputStream`, converting both lone carriage returns
     * and lone line feeds to CRLF.
     *
     * @param _in          the source `InputStream`
     */
    init {
        // Capacity 2: after a CR, both the byte that followed it and an added LF may be pushed
        // back.
        this.pushback = PushbackInputStream(_in, 2)
    }

    /**
     * Creates a new `EOLConvertingInputStream` with the
     * given `InputStream` that reports its progress.
     *
     * @param _in         an `InputStream` to wrap
     * @param startPosition position restored at the end of the stream; a tenth of it is the callback interval
     * @param callback          Callback object that will be notified of progress through the stream
     */
    constructor(_in: InputStream,startPosition: Long,callback: Callback?) : this(_in){
        this.startPosition = startPosition
        // Progress is reported about every tenth of startPosition; with startPosition 1000, the
        // callback gets 101, 201, and so on.
        nextCallbackPosition = startPosition / 10
        this.callbackInterval = startPosition / 10
        this.callback = callback
    }

    private suspend fun readByte(): Int {
        var b = -1
        if (pushback != null) {
            b = pushback!!.read()
        }
        if (b != -1 && callback != null) {
            // Compared before the increment, so the reported position is one past the matched
            // value.
            if (position++ == nextCallbackPosition) {
                nextCallbackPosition += callbackInterval
                callback!!.onProgress(position)
            }
        }
        return b
    }

    private fun unreadByte(b: Int) {
        if (pushback != null) {
            pushback!!.unread(b)
        }
        position--
    }

    override suspend fun closeSuspend() {
        if (pushback != null) pushback!!.closeSuspend()
    }

    override fun available(): Int {
        return pushback?.available() ?: -1
    }

    override suspend fun read(): Int {
        var current = readByte()
        if (current == -1) {
            position = startPosition
            return -1 // end of stream: restore the position
        }
        if (mode and CONVERT_CR != 0 && current == '\r'.code) {
            // A carriage return is followed by a line feed: push one back unless it is there already
            val next = readByte()
            if (next != -1) {
                unreadByte(next)
            }
            if (next != '\n'.code) {
                // Pushed after the following byte, so it is read first: "\rA" comes out as
                // "\r\nA". At end of stream a trailing LF is still produced.
                unreadByte('\n'.code)
            }
        } else if (mode and CONVERT_LF != 0 && current == '\n'.code) {
            if (lastByte != '\r'.code) {
                // The LF is read next while lastByte is CR, so it is not converted a second time.
                unreadByte('\n'.code)
                current = '\r'.code
            }
        }
        this.lastByte = current
        return current
    }

    override suspend fun read(b: ByteArray,offset: Int,length: Int): Int {
        return pushback?.read(b, offset, length) ?: -1
    }

    override suspend fun read(b: ByteArray): Int {
        return pushback?.read(b) ?: -1
    }

    companion object {
        /**
         * Conversion mode that converts lone carriage returns to CRLF
         */
        const val CONVERT_CR: Int = 1

        /**
         * Conversion mode that converts lone line feeds to CRLF
         */
        const val CONVERT_LF: Int = 2
    }



    fun  interface Callback {
        /**
         * Called to notify that more of the stream has been read.
         *
         * @param position Position in data stream (counted in bytes)
         */
        fun onProgress(position: Long)
    }

}
