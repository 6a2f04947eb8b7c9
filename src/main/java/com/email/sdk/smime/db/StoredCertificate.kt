package com.email.sdk.smime.db

import com.email.sdk.customUtil.sdk.Uri2

/**
 * A stored certificate (the certificates table: uid, account, signing time, trust and the certificate),
 * as the certificate provider addresses it.
 */
class StoredCertificate {
    companion object {
        private val uri = Uri2.parse("${CertificateContent.getAuthorityUri()}/certificate")

        fun getUri(): Uri2 = uri
    }
}
