/*
 * Declares a pull parser with suspend-based reading. Callers set an input stream and an encoding,
 * then step through the document with nextToken or nextText while asking for the current name,
 * event type and position. TYPES holds readable event-type names.
 */
package com.email.sdk.customUtil.xml

import com.email.sdk.customUtil.io.InputStream
import java.nio.charset.CharacterCodingException

interface XmlPullParser {
    @Throws(XmlPullParserException::class)
    suspend fun setInput(inputStream: InputStream, encoding: String?)
    /**
     * Besides parser errors, this can fail with a character decoding error from the input.
     */
    @Throws(CharacterCodingException::class)
    suspend fun nextToken(): Int
    @Throws(XmlPullParserException::class)
    fun setFeature(feature: String, value: Boolean)
    fun getNamespace(prefix: String, namespace: String): String?
    @Throws(XmlPullParserException::class, CharacterCodingException::class)
    suspend fun nextText(): String
    fun getName(): String
    fun getEventType(): Int
    fun getPositionDescription(): String
    fun getLineNumber(): Int
    fun getColumnNumber(): Int

    companion object {
        val TYPES = arrayOf(
            "START_DOCUMENT",
            "END_DOCUMENT",
            "START_TAG",
            "END_TAG",
            "TEXT",
            "CDSECT",
            "ENTITY_REF",
            "IGNORABLE_WHITESPACE",
            "PROCESSING_INSTRUCTION",
            "COMMENT",
            "DOCDECL"
        )
    }
}
