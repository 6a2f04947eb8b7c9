/*
 * Adapts the SDK output stream to java.io.OutputStream, blocking the caller on every single-byte
 * write.
 */
package com.email.sdk.smime.io

import kotlinx.coroutines.runBlocking
import java.io.OutputStream

class OutputStreamWrap(private val stream: com.email.sdk.customUtil.io.OutputStream?) : OutputStream() {

    override fun write(b: Int) {
        runBlocking {
            stream?.write(b)
        }
    }
}
