package com.email.sdk.smime

import com.email.sdk.mail.Message
import com.email.sdk.mail.Part
import com.email.sdk.provider.EmailContent
import java.util.Locale

/**
 * The S/MIME step of the message copy: the message row is marked by the kind of its part (2 encrypted, 1 signed,
 * 0 neither, the row's flagSmime) and the part to read the body from is handed back. Decrypting and checking the
 * signature are the SDK's S/MIME engine's (`smime/common`, still out of the build), so the part comes back as it is.
 */
object SmimeUtil {
    @JvmStatic
    fun process(syncType: Int, localMessage: EmailContent.EmailMessage, message: Message, part: Part): Part {
        val mimeType = part.getMimeType().lowercase(Locale.ROOT)
        localMessage.flagSmime = when {
            mimeType == "application/pkcs7-mime" || mimeType == "application/x-pkcs7-mime" -> 2
            mimeType == "multipart/signed" -> 1
            else -> 0
        }
        return part
    }
}
