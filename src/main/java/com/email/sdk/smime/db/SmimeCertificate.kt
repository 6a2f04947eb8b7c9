package com.email.sdk.smime.db

import com.email.sdk.customUtil.sdk.Uri2

/**
 * A contact's certificate link (the contactCert table: the address and the certificate's row),
 * as the certificate provider addresses it.
 */
class SmimeCertificate {
    companion object {
        private val uri = Uri2.parse("${CertificateContent.getAuthorityUri()}/contactCert")

        fun getUri(): Uri2 = uri
    }
}
