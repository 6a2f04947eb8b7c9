package com.email.sdk.mime4j

import com.email.sdk.customUtil.io.InputStream
import java.io.ByteArrayOutputStream

/**
 * One stretch of a multipart body: what its parent stream holds up to the next boundary line ("--boundary", or the
 * closing "--boundary--"). The line break before the boundary belongs to the boundary; the boundary line itself is
 * read from the parent, which then stands at the next part (or at the epilogue after the closing one).
 */
class MimeBoundaryInputStream(private val parent: InputStream, boundary: String?) : InputStream() {
    private val delimiter = "--" + (boundary ?: "")
    private var buffer = ByteArray(0)
    private var position = 0
    private var heldLineBreak = ByteArray(0)
    private var boundaryFound = false
    private var closing = false
    private var parentEof = false

    /** Reads the first line, so that a part that starts with its boundary is known at once. */
    suspend fun initialize(): MimeBoundaryInputStream {
        fill()
        return this
    }

    /** Whether another part follows the boundary that ended this stretch. */
    fun hasMoreParts(): Boolean = boundaryFound && !closing

    /** Whether the parent ended before a boundary closed this stretch. */
    fun isParentEof(): Boolean = parentEof

    /** Reads past the rest of this stretch and its boundary line. */
    suspend fun consume() {
        while (read() != -1) {
        }
    }

    private fun done(): Boolean = boundaryFound || parentEof

    /** Reads the parent's next line; when it is a boundary, ends the stretch, else makes it the next bytes to hand out. */
    private suspend fun fill() {
        if (done()) return
        val line = ByteArrayOutputStream()
        var c = parent.read()
        while (c != -1) {
            line.write(c)
            if (c == '\n'.code) break
            c = parent.read()
        }
        val bytes = line.toByteArray()
        if (bytes.isEmpty()) {
            parentEof = true
            buffer = heldLineBreak
            heldLineBreak = ByteArray(0)
            position = 0
            return
        }
        var end = bytes.size
        while (end > 0 && (bytes[end - 1] == '\n'.code.toByte() || bytes[end - 1] == '\r'.code.toByte())) end--
        val text = String(bytes, 0, end, Charsets.ISO_8859_1).trimEnd(' ', '\t')
        if (text == delimiter || text == "$delimiter--") {
            boundaryFound = true
            closing = text != delimiter
            buffer = ByteArray(0)
            position = 0
            return
        }
        buffer = heldLineBreak + bytes.copyOfRange(0, end)
        heldLineBreak = bytes.copyOfRange(end, bytes.size)
        position = 0
        if (c == -1) {
            parentEof = true
            buffer += heldLineBreak
            heldLineBreak = ByteArray(0)
        }
    }

    override suspend fun read(): Int {
        while (position >= buffer.size) {
            if (done()) return -1
            fill()
        }
        return buffer[position++].toInt() and 0xff
    }
}
