/*
 * Holds one row of the easCertificates table, with the certificate stored as a Base64 string, and
 * writes it to the database through CertificateProvider. toContentValues supplies accountKey, cert
 * and uid for the insert done in loadFromProvider, which records the assigned row id. certificate
 * decodes the stored text into an X509Certificate on every read.
 */
package com.email.sdk.smime.db

import android.util.Base64
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

class EasCertificate {

    var rowId:Long =  -1L
    
    var cert: String? = null
    var uid: String? = null
    var accountKey:Long = 0
    
    companion object{
    
        private val uri = Uri2.parse("${CertificateContent.getAuthorityUri()}/easCertificate")
    
        fun getUri(): Uri2 {
            return uri
        }
        
        private val projection = arrayOf(
            "_id",
            "accountKey",
            "cert",
            "uid"
        )
    
        fun getProjection(): Array<String> {
            return projection
        }
        
        /**
         * Queries the certificate with the given uid for the given account.
         * The result is not read yet, so null is always returned.
         */
        fun findByUid(
            uid: String,
            key: Long
        ): EasCertificate?{
            val provider = CertificateProvider.getInstance()
            
            val selection = "uid =? and accountKey =? "
            val selectionPart = arrayOf<String>(uid, key.toString())
            provider.query(getUri(),
                getProjection(),
                selection,
                selectionPart,
                null)?.close()
            return null
        }
    }
    val isInDatabase: Boolean
        get() = rowId != -1L
    
    val certificate: X509Certificate
        get() {
            val certificateValue = cert
            val stringFactory = CertificateFactory.getInstance("X.509")
            // The cert text is Base64-decoded with default flags and parsed as X.509; text that is
            // not a valid encoded certificate makes generateCertificate throw
            // CertificateException.
            val byteStream = ByteArrayInputStream(Base64.decode(certificateValue, Base64.DEFAULT))
            return stringFactory.generateCertificate(byteStream) as X509Certificate
        }
    
    fun loadFromProvider() : Uri2? {
        if (isInDatabase) {
            throw UnsupportedOperationException()
        }
        val uri = CertificateProvider.getInstance().insert(
            getUri(),
            toContentValues()
        )
        // For a returned URI ending in easCertificate/12, the second path segment is 12, which
        // becomes rowId; a null URI leaves -1.
        rowId = uri?.pathSegments?.get(1)?.toLong() ?: -1L
        return uri
    }
    
    fun toContentValues():ContentValues2{
        // _id is left out so the table assigns it, and an existing row with the same accountKey
        // and uid is replaced on insert.
        val values = ContentValues2()
        values.put("accountKey", accountKey)
        values.put("cert", cert)
        values.put("uid", uid)
        return values
    }
    
    interface CertificateColumns

}
