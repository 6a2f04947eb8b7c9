package com.email.sdk.mail.internet

import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.mail.Body
import com.email.sdk.mime4j.ByteArrayInputStream2

/**
 * A text body, in UTF-8; a part that holds it is written out in base64.
 */
class TextBody(private val text: String) : Body {

    fun getText(): String = text

    override fun getInputStream(): InputStream = ByteArrayInputStream2(text.toByteArray(Charsets.UTF_8))
}
