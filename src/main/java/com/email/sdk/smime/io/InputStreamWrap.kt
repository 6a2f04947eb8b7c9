/*
 * Adapts the SDK input stream to java.io.InputStream, blocking the caller on every single-byte
 * read.
 */
package com.email.sdk.smime.io

import com.email.sdk.utils.runBlocking
import java.io.InputStream

class InputStreamWrap(private val stream: com.email.sdk.customUtil.io.InputStream?) : InputStream() {

    override fun read(): Int {
        return runBlocking {
            stream?.read() ?: 0
        }
    }

}
