/*
 * Copies and reads streams in 64 KiB chunks. copy and copyWithCallback narrow the Long total from
 * copyLarge to an Int, and toByteArray builds on copy. readString uses its own loop and decodes
 * all bytes at the end.
 */
package com.email.sdk.utils

import com.email.sdk.customUtil.io.ByteArrayBuilder
import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.io.OutputStream
import com.email.sdk.customUtil.jdk.Base64DataException
import com.email.sdk.customUtil.jdk.IOException
import com.email.sdk.service.IEmailServiceCallback
import java.nio.ByteBuffer
import java.nio.charset.Charset

object IOUtils {
    suspend fun copy(input: InputStream?, output: OutputStream?): Int {
        return copyWithCallback(input, output, null, -1)
    }

    suspend fun copyWithCallback(input: InputStream?, output: OutputStream?, callback: IEmailServiceCallback?, flowId: Long): Int {
        val count = copyLarge(input, output, callback, flowId)
        // A total above Int.MAX_VALUE, such as a 3 GB copy, also gives -1, the same result as a
        // failed copy.
        return if (count > Int.MAX_VALUE) -1 else count.toInt()
    }

    suspend fun copyLarge(input: InputStream?, output: OutputStream?, callback: IEmailServiceCallback?, flowId: Long): Long {
        if (input == null || output == null) {
            return -1
        } else {
            try {
                val buffer = ByteArray(8192 * 8)
                var count: Long = 0

                var n: Int
                while (true) {
                    n = input.read(buffer)
                    if (-1 == n) {
                        break
                    }

                    // Progress is sent before each write with the bytes copied so far, so the
                    // first report is 0 and the final total is never reported.
                    callback?.onMailEvent(-1, flowId, 2, count, "")
                    output.write(buffer, 0, n)
                    count += n.toLong()
                }

                return count
            } catch (e: Exception) {
                // Base64DataException reaches the caller; any other failure returns -1, even if
                // part of the data is already written.
                if (e is Base64DataException) {
                    throw e
                } else {
                    e.printStackTrace()
                    return -1
                }
            }
        }
    }

    suspend fun toByteArray(input: InputStream?): ByteArray {
        val output = ByteArrayBuilder()
        // A failed copy of a non-null stream is reported as an IOException; a null input gives
        // an empty array.
        if (IOUtils.copy(input, output) == -1 && input != null) {
            throw IOException("Failed to read input stream")
        }
        return output.toByteArray()
    }

    suspend fun readString(input: InputStream?, charset: String?): String {
        input ?: return ""

        // A null charset means UTF-8; an unknown name makes Charset.forName throw.
        val charsetDecoder = Charset.forName(charset ?: "UTF-8")
        val bb = ByteArray(8192 * 8)
        val raw = ByteArrayBuilder()

        // The whole stream is buffered before decoding, so a multi-byte character split across two
        // reads still decodes.
        while (true) {
            val byteRead = input.read(bb)
            if (byteRead == -1) break
            raw.write(bb, 0, byteRead)
        }
        return charsetDecoder.decode(ByteBuffer.wrap(raw.toByteArray())).toString()
    }
}
