package com.email.sdk.mime4j

import com.email.sdk.customUtil.io.InputStream

/**
 * The body of a quoted-printable part, decoded: "=XY" is the byte of hex XY, "=" at the end of a line joins it to the
 * next; anything else is kept as it is.
 */
class QuotedPrintableInputStream(private val source: InputStream) : InputStream() {
    /** Bytes read ahead from the source and not yet decoded. */
    private val ahead = ArrayDeque<Int>()

    private suspend fun next(): Int = if (ahead.isNotEmpty()) ahead.removeFirst() else source.read()

    private fun hex(c: Int): Int = if (c < 0) -1 else Character.digit(c, 16)

    override suspend fun read(): Int {
        while (true) {
            val c = next()
            if (c != '='.code) return c
            val c1 = next()
            if (c1 == '\n'.code) continue
            if (c1 == '\r'.code) {
                val c2 = next()
                if (c2 != '\n'.code && c2 != -1) ahead.addFirst(c2)
                continue
            }
            val c2 = if (c1 == -1) -1 else next()
            if (hex(c1) >= 0 && hex(c2) >= 0) return hex(c1) * 16 + hex(c2)
            if (c2 != -1) ahead.addFirst(c2)
            if (c1 != -1) ahead.addFirst(c1)
            return c
        }
    }

    override suspend fun closeSuspend() {
        source.closeSuspend()
    }
}
