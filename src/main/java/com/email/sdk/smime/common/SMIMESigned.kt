/*
 * Turns S/MIME input into CMS signed data, either from an encapsulated stream via createSigned or
 * from a multipart/signed body, and keeps the signed content as a Part.
 */
package com.email.sdk.smime.common

import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.mail.Part as Message2
import com.email.sdk.mail.Part
import com.email.sdk.mail.internet.MimeMultipart
import com.email.sdk.smime.io.InputStreamWrap

import javax.mail.MessagingException

import org.bouncycastle.cms.CMSSignedData

class SMIMESigned : CMSSignedData {
    private var message:Any? = null
    var part: Part? = null


    private constructor(stream: InputStream) : super(InputStreamWrap(stream))


    /**
     * Part 0 supplies the signed content and part 1 the encoded signature.
     */
    @Throws(MessagingException::class)
    constructor(message: MimeMultipart) : super(PartDataSource(message.getBodyPart(0)), bodyStream(message.getBodyPart(1))) {
        this.message = message
        part = message.getBodyPart(0)
    }


    companion object {
        @Throws(MessagingException::class)
        private fun bodyStream(message: Message2): java.io.InputStream {
            // Content with a multipart/signed header is refused here and must use the multipart
            // constructor.
            if (message.hasHeader("multipart/signed")) {
                throw MessagingException(
                        "attempt to create signed data object from multipart content - use MimeMultipart constructor."
                )
            }
            val body = message.getBody()

            return InputStreamWrap(body?.getInputStream())
        }

        suspend fun createSigned(stream: InputStream): SMIMESigned {
            val signed = SMIMESigned(stream)
            // With no encapsulated content, part stays null and the object is returned as is.
            val processable = signed.signedContent ?: return signed
            // Parses the encapsulated content, assumed to be a byte array, into part.
            signed.part = PartParser.parse(processable.content as ByteArray)
            return signed
        }

    }



}
