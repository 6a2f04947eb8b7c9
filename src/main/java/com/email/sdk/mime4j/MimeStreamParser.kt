/*
 * Parses a MIME message from a byte stream into a series of ContentHandler callbacks, recursing
 * through multipart and embedded-message entities. parse wraps the input and calls parseMessage,
 * which calls parseEntity. parseEntity reads the header block with parseHeader, then either splits
 * the body on its boundary, decodes and recurses into an enclosed message, or hands a leaf body to
 * the handler. entityStack holds the enclosing headers so each new BodyPartHeader gets its parent,
 * and each push is matched by a pop after the nested parse.
 */
package com.email.sdk.mime4j

import com.android.emailcommon.utility.CharsetDetector
import java.nio.charset.Charset.forName as CharsetForName
import com.email.sdk.core.mime4j.CloseShieldInputStream
import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.nio.ByteBuffers.wrap as ByteBufferWrap
import com.email.sdk.customUtil.io.Base64InputStream
import com.email.sdk.mail.internet.MimeUtility
import org.apache.james.mime4j.util.CharsetUtil
import java.util.BitSet
import java.util.Locale

class MimeStreamParser {

    companion object {
        /**
         * Bits 33–57 and 59–126 are set, which is printable ASCII except space and colon (58), so
         * a token char can never be the colon that ends a field name; BitSet.get is false for any
         * code above 126.
         */
        private val tokenChars = BitSet()

        init {
            for (i in 33..57) tokenChars.set(i) // %x21-39
            for (i in 59..126) tokenChars.set(i) // %x3B-7E
        }

        /**
         * Finds the first "charset" (case-insensitive) and passes the text from there to the end
         * of that line to MimeUtility.getHeaderParameter. The result is cut at the first
         * backslash, stripped of double quotes and mapped to a Java charset name; returns null
         * when nothing is found or the charset can't be decoded.
         */
        fun extractCharset(value: String): String? {
            var charset: String? = null
            val lowerRawHeader = value.lowercase(Locale.getDefault())
            val pos = lowerRawHeader.indexOf("charset")
            if (pos != -1) {
                val endOfFieldName = value.indexOf('\n', pos)
                val contentType: String = if (endOfFieldName != -1) {
                    value.substring(pos, endOfFieldName)
                } else {
                    value.substring(pos)
                }
                var paramCharset = MimeUtility.getHeaderParameter(contentType, "charset")
                if (paramCharset != null) {
                    val semicolonPos = paramCharset.indexOf('\\')
                    if (semicolonPos != -1) {
                        paramCharset = paramCharset.substring(0, semicolonPos)
                    }
                    if (paramCharset.indexOf('"') != -1) {
                        paramCharset = paramCharset.replace("\"".toRegex(), "")
                    }
                    // Only a name that CharsetUtil maps and can decode is returned, so callers can
                    // pass it straight to Charset.forName.
                    val validMimeNameCharset = CharsetUtil.toJavaCharset(paramCharset)
                    if (validMimeNameCharset != null && CharsetUtil.isDecodingSupported(validMimeNameCharset)) {
                        charset = validMimeNameCharset
                    }
                }
            }
            return charset
        }

    }

    private var handler: ContentHandler? = null

    private var ended = false
    private var incomplete = false

    private var rootStream: RootInputStream? = null

    /**
     * The top of the stack is index 0; pushHeader and popHeader insert and remove there.
     */
    private val entityStack = mutableListOf<BodyPartHeader>()

    fun isIncomplete(): Boolean = incomplete

    fun isEnded(): Boolean = ended

    fun setHandler(handler: ContentHandler?) {
        this.handler = handler
    }

    private fun pushHeader(stack: MutableList<BodyPartHeader>, header: BodyPartHeader?) {
        if (header != null) {
            stack.add(0, header)
        }
    }

    /**
     * Throws on an empty stack, so parseHeader checks isEmpty before calling it.
     */
    private fun peekHeader(stack: MutableList<BodyPartHeader>): BodyPartHeader {
        return stack[0]
    }

    private fun popHeader(stack: MutableList<BodyPartHeader>) {
        stack.removeAt(0)
    }


    private fun isToken(b: Char): Boolean {
        return tokenChars.get(b.code)
    }


    suspend fun parse(inputStream: InputStream) {
        val `is` = RootInputStream(inputStream)
        rootStream = `is`
        parseMessage(`is`)
    }


    private suspend fun parseBodyPart(`is`: InputStream) {
        if (isEnded()) {
            handler?.readRawBody(CloseShieldInputStream(`is`))
        } else {
            handler?.onMultipartStart()

            parseEntity(`is`)

            handler?.onMultipartEnd()
        }
    }

    private suspend fun parseEntity(`is`: InputStream?) {
        if (`is` == null) {
            return
        }

        val header = parseHeader(`is`)

        var tmpIs: InputStream = `is`
        if (header.isMultipart()) {
            pushHeader(entityStack, header)

            handler?.onHeader(header)

            // The first boundary stream covers the preamble. It reaches readRawBody behind a
            // CloseShieldInputStream so the handler can't close the shared stream, and consume()
            // drains what the handler left so the next stream starts at the first part.
            var mbis1 = MimeBoundaryInputStream(`is`, header.getBoundary()).initialize()

            handler?.readRawBody(CloseShieldInputStream(mbis1))
            mbis1.consume()

            while (mbis1.hasMoreParts()) {

                // Each part gets a fresh boundary stream over the same underlying stream; it
                // replaces mbis1 so hasMoreParts reflects the boundary that ended this part.
                val mbis2 = MimeBoundaryInputStream(`is`, header.getBoundary()).initialize()

                parseBodyPart(mbis2)
                mbis1 = mbis2

                mbis1.consume()
                // The underlying stream ran out before a closing boundary, so the message is
                // flagged incomplete and no further parts are read.
                if (mbis1.isParentEof()) {
                    incomplete = true
                    break
                }
            }

            tmpIs = `is`
            // Whatever follows the closing boundary is the epilogue, read from this entity's own
            // stream.
            handler?.readStream(CloseShieldInputStream(tmpIs))
            handler?.onEpilogue()
            popHeader(entityStack)

        } else if (header.isMessage()) {
            // An embedded message is read through its transfer decoding with line endings
            // converted, and parsed recursively with this header on the stack as its parent.
            if (header.isBase64Encoded()) {
                tmpIs = EOLConvertingInputStream(Base64InputStream(`is`))
            } else if (header.isQuotedPrintableEncoded()) {
                tmpIs = EOLConvertingInputStream(QuotedPrintableInputStream(`is`))
            }

            pushHeader(entityStack, header)
            parseMessage(tmpIs)
            popHeader(entityStack)
        } else {

            handler?.readHeaderBody(header, CloseShieldInputStream(`is`))
        }

        // Skip whatever is left of the entity
        while (tmpIs.read() != -1) {
        }
    }

    private suspend fun parseHeader(`is`: InputStream): BodyPartHeader {
        val header = BodyPartHeader(
            if (entityStack.isEmpty()) null else peekHeader(
                entityStack
            )
        )

        handler?.onPartStart()

        val sb = StringBuilder()

        var b1: Int
        var b2 = 0

        // Read up to the empty line that ends the header block
        do {
            b1 = `is`.read()

            if (b1 == -1) {
                break
            }

            if (b1 == '\n'.code) {
                // b2 holds the last byte that wasn't CR, so an LF after an LF, or before any
                // content, ends the block. For "A: b\r\n\r\n" the loop appends up to the second
                // CR, which deleteCharAt drops, leaving "A: b\r\n".
                if (b2 == '\n'.code || b2 == 0) {
                    if (sb.isNotEmpty()) {
                        sb.deleteCharAt(sb.length - 1)
                    }
                    break
                }
            }

            // Each byte becomes the char with the same code (0–255), so .code.toByte() below
            // restores the original bytes for charset decoding.
            sb.append(b1.toChar())

            if (b1 != '\r'.code) {
                b2 = b1
            }
        } while (true)

        val rawHeader = sb.toString()

        // A charset found anywhere in the header block decodes every field; otherwise one is
        // detected field by field.
        var charset = extractCharset(rawHeader)

        var detector: CharsetDetector? = null

        // Holds the offset where the current field starts, just past the previous CRLF.
        var consecutiveCrlfCount = 0


        val inputLength = sb.length

        var offset = 0

        while (offset < inputLength) {
            while (offset < inputLength && sb[offset] != '\r') offset++
            if (offset < inputLength - 1 && sb[offset + 1] != '\n') {
                offset++
                continue
            }

            // A CRLF followed by a non-token character folds the field onto the next line
            if (offset < inputLength - 2 && !isToken(sb[offset + 2])) {
                // A CRLF followed by space, tab or another non-token char continues the same
                // field, so the scan steps past it.
                offset += 2
                continue
            }

            // The field runs from its start through its CR. For "A: b\r\n" the start is 0 and the
            // CR is at 4, giving the 5 bytes "A: b\r".
            val headerLength = offset - consecutiveCrlfCount + 1
            val fieldBytes = ByteArray(headerLength)
            var i = 0
            while (i < fieldBytes.size) {
                // When the last field has no CR, headerLength is one more than the chars left;
                // this stops the copy and leaves the final byte zero.
                if (consecutiveCrlfCount + i >= sb.length) {
                    break
                }

                fieldBytes[i] = sb[consecutiveCrlfCount + i].code.toByte()

                i++
            }

            val field: String
            if (charset == null) {
                if (detector == null) {
                    detector = CharsetDetector()
                } else {
                    detector.reset()
                }
                detector.feedData(fieldBytes, fieldBytes.size)
                val realCharset = detector.getJavaCharset()
                // A detected non-ASCII charset is kept for all later fields, which ends detection.
                // An ASCII result leaves charset null, so the next field is detected again.
                if (realCharset != null && realCharset != "ASCII") charset = realCharset

                // Without a detection result the field is decoded as GB18030.
                field = CharsetForName(realCharset ?: "GB18030").decode(ByteBufferWrap(fieldBytes)).toString()

            } else {
                field = CharsetForName(charset).decode(ByteBufferWrap(fieldBytes)).toString()
            }

            // Both step past the CRLF to the next field's first char.
            consecutiveCrlfCount = offset + 2
            offset += 2

            val colonIdx = field.indexOf(':')
            // Fields with no colon or with a non-token first char are skipped. So are names that
            // still hold non-token chars after trimming.
            if (colonIdx == -1 || !isToken(field[0])) {
                continue
            }
            val fieldName = field.substring(0, colonIdx).trim { it <= ' ' }
            var isOk = true
            for (j in 0 until fieldName.length) {
                if (!isToken(fieldName[j])) {
                    isOk = false
                    break
                }
            }
            if (!isOk) {
                continue
            }

            handler?.onText(field)

            // The value keeps everything after the colon, including leading whitespace, folded
            // CRLFs and the trailing CR.
            val fieldValue = field.substring(colonIdx + 1)

            header.addField(fieldName, fieldValue)
        }

        handler?.onPartEnd()

        return header
    }


    private suspend fun parseMessage(`is`: InputStream) {
        // When the parser reports ended, the stream goes to readRawBody unparsed; otherwise the
        // entity is framed by document callbacks, just as parseBodyPart frames parts with
        // multipart callbacks.
        if (isEnded()) {
            handler?.readRawBody(CloseShieldInputStream(`is`))
        } else {
            handler?.onDocumentStart()

            parseEntity(`is`)

            handler?.onDocumentEnd()
        }
    }

}
