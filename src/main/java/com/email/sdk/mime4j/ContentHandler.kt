package com.email.sdk.mime4j

import com.email.sdk.customUtil.io.InputStream

/**
 * This interface is for SAX-like, event-driven parsing. It receives the
 * events of the parsed message structure and reads the streams of its parts.
 */
interface ContentHandler {
    fun onDocumentStart()
    fun onDocumentEnd()

    fun onPartStart()
    fun onPartEnd()

    fun onMultipartStart()
    fun onMultipartEnd()
    fun onEpilogue()

    /**
     * Reports a message header.
     */
    fun onHeader(header: BodyPartHeader)

    suspend fun readHeaderBody(header: BodyPartHeader, inputStream: InputStream): Any?

    suspend fun readRawBody(inputStream: InputStream): Any? {
        // Handlers that don't override this return the fixed string "readRawBody" and leave the
        // stream unread.
        return "readRawBody"
    }

    suspend fun readStream(inputStream: InputStream): Any?

    fun readPart(inputStream: InputStream)

    fun onText(text: String)
}
