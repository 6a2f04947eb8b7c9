package com.email.sdk.exchange.adapter

import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.utility.AttachmentUtilities
import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent
import com.email.sdk.smime.io.InputStreamWrap
import com.email.sdk.socket.toSdkException

/**
 * The SDK Exchange engine's parser base: a WBXML answer read tag by tag on the SDK's streams, for
 * the engine's suspending parsers. The reading itself is the program's (com.android.exchange.adapter.Parser,
 * tags numbered as in its Serializer), over the SDK stream read as a java.io one; the document's
 * header is read when the parser is bound to its stream (initialize, before parse); a failed read
 * is the SDK's IOException.
 */
abstract class Parser(private val stream: InputStream?) {
    /** The program's parser reading the document. */
    private class Reader(stream: java.io.InputStream) : com.android.exchange.adapter.Parser(stream) {
        override fun parse(): Boolean = throw UnsupportedOperationException()
    }

    private lateinit var reader: Reader

    /** Reads the whole document; true when it held what the parser looks for. */
    abstract suspend fun parse(): Boolean

    /** The tag of the last start or end read. */
    val tag: Int
        @JvmName("tagValue") get() = reader.tag

    val currentTag: Int
        @JvmName("currentTagValue") get() = reader.tag

    fun getTag(): Int = reader.tag

    fun currentTag(): Int = reader.tag

    /** The next start tag inside endingTag, 3 when endingTag ends (1 at the document's end, endingTag 0). */
    suspend fun nextTag(endingTag: Int): Int = reading { reader.nextTag(endingTag) }

    suspend fun expectTag(endingTag: Int): Int = nextTag(endingTag)

    suspend fun waitFor(endingTag: Int): Int = nextTag(endingTag)

    /** The text of the tag just started, its end included. */
    suspend fun getValue(): String = reading { reader.value }

    suspend fun readString(): String = reading { reader.value }

    suspend fun getValueInt(): Int = reading { reader.valueInt }

    suspend fun readInt(): Int = reading { reader.valueInt }

    suspend fun readLastResult(): Int = readInt()

    /** The raw bytes of the tag just started, its end included. */
    suspend fun getValueBytes(): ByteArray = reading { reader.valueBytesForMime }

    /** The value of the tag just started as a stream, read from the answer as the caller reads it. */
    suspend fun getValueStream(): InputStream? = reading { reader.valueStream?.let { JavaStream(it) } }

    suspend fun getInput(): InputStream? = getValueStream()

    suspend fun readStream(): InputStream? = getValueStream()

    /** Skips the rest of the tag just started, its inner tags included. */
    suspend fun skipTag() = reading { reader.skipTag() }

    suspend fun skip() = reading { reader.skipTag() }

    suspend fun skipElement() = reading { reader.skipTag() }

    /**
     * Reads the Attachments element of a message (AirSyncBase) into the list: each attachment's name, server
     * file reference, estimated size and, for an inline one, its content id; the message is marked as having
     * attachments.
     */
    suspend fun parseAttachments(account: Account2, attachments: ArrayList<EmailContent.Attachment2>,
                                 message: EmailContent.EmailMessage, endingTag: Int) {
        while (nextTag(endingTag) != 3) {
            if (tag != 1103) {
                skipTag()
                continue
            }
            val attachment = EmailContent.Attachment2()
            var contentId: String? = null
            var inline = false
            while (nextTag(1103) != 3) {
                when (tag) {
                    1104 -> attachment.fileName = getValue()
                    1105 -> attachment.location = getValue()
                    1100 -> attachment.size = getValue().trim().toLongOrNull() ?: 0
                    1107 -> contentId = getValue()
                    1109 -> inline = getValueInt() == 1
                    else -> skipTag()
                }
            }
            if (inline) {
                attachment.contentId = contentId
            }
            attachment.mimeType = AttachmentUtilities.resolveMimeType(attachment.fileName, null)
            attachment.accountKey = account.id
            attachments.add(attachment)
            message.flagAttachment = true
        }
    }

    /** A failed read is the SDK's IOException. */
    private inline fun <T> reading(block: () -> T): T =
        try {
            block()
        } catch (e: java.io.IOException) {
            throw e.toSdkException()
        }

    /** The stream the parser reads. */
    fun getStream(): InputStream? = stream

    /** A java.io stream read as the SDK's stream. */
    private class JavaStream(private val input: java.io.InputStream) : InputStream() {
        override suspend fun read(): Int = input.read()

        override suspend fun read(bytes: ByteArray, off: Int, len: Int): Int = input.read(bytes, off, len)

        override suspend fun closeSuspend() = input.close()
    }

    companion object {
        /** Binds the parser to its stream, reading the document's header. */
        suspend fun initialize(inStream: InputStream, initialize: Boolean, parser: Parser) {
            parser.reader = parser.reading { Reader(InputStreamWrap(inStream)) }
        }

        suspend fun setInput(inStream: InputStream, initialize: Boolean, parser: Parser) =
            initialize(inStream, initialize, parser)

        suspend fun prepare(inStream: InputStream, initialize: Boolean, parser: Parser) =
            initialize(inStream, initialize, parser)
    }
}
