/*
 * Walks a tagged response stream through nested element handlers, from parse down through
 * parseResponse, parseFetch and parseProperties to parseBody, each looping over child tags and
 * skipping unknown ones. parseBody gets the body content either inline or by spooling it to a
 * temporary file, then parses it as a MIME message and stores the result into the shared store
 * message for the account. Instances must come from create, which passes the parser to
 * Parser.initialize before it is used; lastResult and store are the state the handlers share.
 */
package com.email.sdk.exchange.adapter

import com.email.sdk.customUtil.io.FileInputStream
import com.email.sdk.customUtil.io.FileOutputStream
import com.email.sdk.customUtil.io.FileSystems
import com.email.sdk.customUtil.io.FileSystemUtils
import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.io.OutputStream
import com.email.sdk.customUtil.io.PathFileSystem
import com.email.sdk.customUtil.jdk.IOException
import com.email.sdk.customUtil.jdk.OutOfMemoryError
import com.email.sdk.mail.internet.MimeMessage
import com.email.sdk.mime4j.ByteArrayInputStream2
import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.Mailbox
import com.email.sdk.provider.Utilities
import com.email.sdk.utils.Logger2

class SmimeMessageParser private constructor(
    stream: InputStream,
    private val mailbox: Mailbox,
    private val account: Account2,
    private val store: EmailContent.EmailMessage
) : Parser(stream) {

    private var lastResult: Int = 0

    override suspend fun parse(): Boolean {
        // The stream must open with tag 1285; anything else is rejected with an IOException before
        // any element is read.
        if (waitFor(0) != 1285) throw IOException()
        while (waitFor(0) != 1) {
            when (currentTag()) {
                1293 -> lastResult = readLastResult()
                1294 -> parseResponse()
                else -> skipElement()
            }
        }
        // parse returns false on every path that finishes without throwing.
        return false
    }

    private suspend fun parseBody() {
        var type = "1"
        val data = ""
        // -1 means no 1100 size element came before the content; the choice at 1099 between inline
        // reading and spooling depends on this, so the size must come before the content.
        var totalSize = -1
        while (waitFor(1098) != 3) {
            when (currentTag()) {
                1094 -> type = getValue()
                1100 -> totalSize = readLastResult()
                1099 -> {
                    var tempFile: PathFileSystem? = null
                    var streamOut: FileOutputStream? = null
                    var stream: InputStream? = null
                    try {
                        if (totalSize == -1) {
                            // Size unknown: the content is read inline
                            val bytes = getValueBytes()
                            stream = if (bytes == null) null else ByteArrayInputStream2(bytes)
                        } else {
                            // Size known: the content is spooled to a temporary file first
                            tempFile = FileSystems.createTempFile("eas_", ".smime", FileSystemUtils.tempDirectory())
                            streamOut = FileOutputStream(tempFile)
                            val source = readStream()
                            // copyChunked stops after totalSize bytes even if the source holds
                            // more, and stops early if the source ends first.
                            if (source != null) copyChunked(source, streamOut, totalSize.toLong())
                            streamOut.flush()
                            stream = FileInputStream(tempFile)
                        }
                        parseMimeMessage(stream)
                    } catch (e: Exception) {
                        Logger2.d("", " unload s/mime body error " + e.message)
                        throw IOException(e.message)
                    } catch (e: OutOfMemoryError) {
                        Logger2.d("", " unload s/mime body OutOfMemoryError")
                        throw IOException(e.message)
                    } finally {
                        // The finally block runs on success and failure alike, deleting the
                        // temporary file and closing whichever streams were opened.
                        tempFile?.delete(false)
                        streamOut?.closeSuspend()
                        stream?.closeSuspend()
                    }
                }
                else -> skipElement()
            }
        }
        if (type != "4") {
            if (type == "2") {
                store.html = data
            } else {
                store.text = data
            }
        }
    }

    private suspend fun parseFetch() {
        while (waitFor(1286) != 3) {
            when (currentTag()) {
                1291 -> parseProperties()
                1293 -> lastResult = readLastResult()
                else -> skipElement()
            }
        }
    }

    private suspend fun parseProperties() {
        while (waitFor(1291) != 3) {
            when (currentTag()) {
                1098 -> parseBody()
                1292 -> {}
                else -> skipElement()
            }
        }
    }

    private suspend fun parseResponse() {
        while (waitFor(1294) != 3) {
            // Only the first 1286 child is handled; after it, control returns to parse, whose loop
            // keeps reading from that point.
            if (currentTag() == 1286) {
                parseFetch()
                return
            }
            skipElement()
        }
    }

    protected suspend fun parseMimeMessage(stream: InputStream?) {
        // The parsed message is written into store via storeDownloadedMessage together with the
        // account; mailbox is not passed here.
        val message = MimeMessage.parse(stream, true)
        Utilities.storeDownloadedMessage(true, message, store, 1, false, account)
    }

    companion object {
        suspend fun create(
            stream: InputStream,
            mailbox: Mailbox,
            account: Account2,
            store: EmailContent.EmailMessage
        ): SmimeMessageParser {
            // The constructor is private, so this is the only way to get a parser.
            val parser = SmimeMessageParser(stream, mailbox, account, store)
            Parser.initialize(stream, true, parser)
            return parser
        }

        /**
         * Copies at most length bytes in chunks of up to 16384. A read may return fewer bytes than
         * asked, and the next pass asks for the remainder. For length 40000, full reads ask for
         * 16384, 16384 and then 7232 bytes, after which totalSize equals length and the loop ends.
         */
        suspend fun copyChunked(stream: InputStream, out: OutputStream, length: Long) {
            val buffer = ByteArray(16384)
            var totalSize = 0L
            while (true) {
                var needed = length - totalSize
                if (needed >= 16384L) {
                    needed = 16384L
                }
                // This check comes before any read, so a zero length performs no read at all.
                if (totalSize == length) break
                val bytesRead = stream.read(buffer, 0, needed.toInt())
                if (bytesRead < 0) break
                totalSize += bytesRead.toLong()
                // Writing bytes to stream
                out.write(buffer, 0, bytesRead)
            }
        }
    }
}
