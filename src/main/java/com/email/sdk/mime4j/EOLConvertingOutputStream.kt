/*
 * Writes bytes through while turning each lone LF into CRLF; lastByte remembers the previous byte,
 * so the check also holds across separate write calls.
 */
package com.email.sdk.mime4j

import com.email.sdk.customUtil.io.FilterOutputStream
import com.email.sdk.customUtil.io.OutputStream

class EOLConvertingOutputStream(stream: OutputStream) : FilterOutputStream(stream) {
    var lastByte = 0

    override suspend fun flush() {
        // A trailing lone CR gets its LF here: writing 'a' then '\r' and flushing emits 'a', '\r',
        // '\n'.
        if (lastByte == '\r'.code) {
            super.write('\n'.code)
            lastByte = '\n'.code
        }
        super.flush()
    }

    override suspend fun write(i: Int) {
        if (i == '\n'.code) {
            if (lastByte != '\r'.code) {
                super.write('\r'.code)
            }
        }
        super.write(i)
        lastByte = i
    }
}
