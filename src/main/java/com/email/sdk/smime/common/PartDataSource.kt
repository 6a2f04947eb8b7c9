package com.email.sdk.smime.common

import com.email.sdk.mail.Part
import kotlinx.coroutines.runBlocking
import org.bouncycastle.cms.CMSProcessable

/**
 * A body part as the content of a CMS signature: the part's MIME text, its headers and body, as it was signed.
 */
class PartDataSource(private val part: Part) : CMSProcessable {

    override fun write(out: java.io.OutputStream) {
        val sink = object : com.email.sdk.customUtil.io.OutputStream() {
            override suspend fun write(b: Int) = out.write(b)

            override suspend fun write(bytes: ByteArray, off: Int, len: Int) = out.write(bytes, off, len)
        }
        runBlocking { part.writeContent(sink) }
    }

    override fun getContent(): Any = part
}
