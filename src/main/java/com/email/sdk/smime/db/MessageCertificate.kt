package com.email.sdk.smime.db

import com.email.sdk.customUtil.sdk.Uri2

/**
 * A message's certificate link (the messageCert table: the message's uid and the certificate's row),
 * as the certificate provider addresses it.
 */
class MessageCertificate {
    companion object {
        private val uri = Uri2.parse("${CertificateContent.getAuthorityUri()}/messageCert")

        fun getUri(): Uri2 = uri
    }
}
