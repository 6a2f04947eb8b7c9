/*
 * Turns a WBXML attachment fetch response into raw bytes on an output stream. create builds the
 * parser and binds its input, and then parse walks down from the top-level element into the
 * response, the fetch and the properties. Each nested loop stops once it has handled its child.
 * Any status value found at top level or inside the fetch is kept in statusCode. readChunked
 * copies the data element in 16 KB chunks, reporting progress and checking for cancellation.
 */
package com.email.sdk.exchange

import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.io.OutputStream
import com.email.sdk.customUtil.jdk.IOException
import com.email.sdk.exchange.adapter.Parser
import com.email.sdk.exchange.service.EasAttachmentLoader
import com.email.sdk.mail.attachment.AttachmentCancelChecker
import com.email.sdk.mail.attachment.AttachmentCancelException

/**
 * Parses an attachment fetch response and writes the attachment data to an output stream.
 * Tag values below are WBXML tag codes.
 */
class AttachmentOperationsParser private constructor(
    `in`: InputStream,
    private val mOut: OutputStream,
    private val mLength: Long,
    private val mCallback: EasAttachmentLoader.AttachmentCallback?,
    private val mCancelId: Long
) :
    Parser(`in`) {
    /**
     * Holds the last status value read; it stays 0 if none appears.
     */
    var statusCode: Int = 0
        private set

    companion object {
        suspend fun create(
            `in`: InputStream,
            out: OutputStream,
            length: Long,
            callback: EasAttachmentLoader.AttachmentCallback?,
            cancelId: Long
        ): AttachmentOperationsParser {
            // The constructor is private, so every instance comes from here, with its input
            // attached before parse reads any tags.
            val parser = AttachmentOperationsParser(`in`, out, length, callback, cancelId)
            Parser.setInput(`in`, true, parser)
            return parser
        }
    }


    private suspend fun parseFetch() {
        while (nextTag(1286) != 3) {
            if (getTag() == 1293) {
                statusCode = getValueInt()
            } else if (getTag() == 1291) {
                parseProperties()
                // Only the first properties element is handled; the rest of the fetch is not read.
                break
            } else
                skipTag()
        }
    }

    /**
     * Parses the properties element and streams its data to the output.
     */
    private suspend fun parseProperties() {
        while (nextTag(1291) != 3) {
            if (getTag() == 1292) {
                val inputStream: InputStream? = getValueStream()
                // Without a value stream, nothing is written to the output.
                if (inputStream == null)
                    return
                readChunked(inputStream, mOut, mLength, mCallback, mCancelId)
                return
            } else {
                skipTag()
            }
        }
    }

    /**
     * Parse the server's response to an attachment fetch operation
     */
    private suspend fun parseResponse() {
        while (nextTag(1294) != 3) {
            if (getTag() == 1286) {
                parseFetch()
                break
            } else {
                skipTag()
            }
        }
    }

    /**
     * Copies data until read returns a negative count or the cancel check trips. Progress is
     * reported only when length is positive, the percentage has risen, and more than 16 KB has
     * arrived since the last report. With length 100000 and full 16384-byte reads, the first read
     * reaches 16 percent, but 16384 is not above 0 + 16384. So the first callback fires at 32768
     * bytes.
     */
    @Throws(AttachmentCancelException::class)
    suspend fun readChunked(
        `in`: InputStream, out: OutputStream,
        length: Long,
        cb: EasAttachmentLoader.AttachmentCallback?, cancelId: Long
    ) {
        val buffer = ByteArray(16 * 1024)
        var len: Int
        var totalLen = 0
        var lastPct = -1L
        var lastCb = 0
        val oneProgress: Int = 16 * 1024
        // A cancel id of -1 is never checked while reading
        while (cancelId == -1L || !AttachmentCancelChecker.isCancelled(cancelId)) {
            len = `in`.read(buffer, 0, buffer.size)
            if (len < 0) {
                break
            }
            totalLen += len
            out.write(buffer, 0, len)
            if (length > 0) {
                val pct = (totalLen.toLong() * 100 / length).toInt().toLong()
                if (pct > lastPct) {
                    // send progress feedback
                    if (totalLen > lastCb + oneProgress) {
                        if (cb != null) {
                            cb.reportProgress(1, totalLen)
                        }
                        lastCb = totalLen
                        lastPct = pct
                    }
                }
            }
        }
        // A cancellation seen here, whether it stopped the loop or came after the last read, is
        // raised as AttachmentCancelException.
        if (AttachmentCancelChecker.isCancelled(cancelId)) {
            throw AttachmentCancelException(1)
        }
    }

    override suspend fun parse(): Boolean {
        // The response is rejected unless its first tag is 1285.
        if (nextTag(0) != 1285) {
            throw IOException()
        }
        while (nextTag(0) != 1) {
            when {
                getTag() == 1293 -> {
                    statusCode = getValueInt()
                }
                getTag() == 1294 -> {
                    parseResponse()
                    // True means a response element was found and handled; false means nextTag
                    // returned 1 before one appeared.
                    return true
                }
                else -> {
                    skipTag()
                }
            }
        }
        return false
    }
}
