package com.email.sdk.smime.common

import com.email.sdk.mail.Part
import com.email.sdk.mail.internet.MimeMessage
import com.email.sdk.mime4j.ByteArrayInputStream2

/**
 * Reads the MIME text of a signed or decrypted content back into a part, body included.
 */
object PartParser {
    suspend fun parse(bytes: ByteArray): Part = MimeMessage.parse(ByteArrayInputStream2(bytes), true)
}
