/*
 * Base class for certificate rows stored through CertificateProvider: subclasses supply their own
 * content URI and column values, while this class keeps the row id and performs the insert and
 * update. A caller first sets the insert URI with setUri, then calls loadFromProvider, which
 * records the new id. Only after that can update run, against the subclass's getUri().
 */
package com.email.sdk.smime.db

import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2

abstract class CertificateContent {
    
    private var baseUri: Uri2? = null
    
    var rowId:Long = -1L
    
    abstract fun getUri(): Uri2?
    abstract fun toContentValues(): ContentValues2
    
    companion object{
        private val authority = "com.android.email.certificate.provider"
        private val authorityUri = Uri2.parse("content://$authority")
        
        fun getAuthority():String{
            return authority
        }
        
        fun getAuthorityUri():Uri2{
            return authorityUri
        }
    }
    
    fun getIsInDatabase():Boolean{
        return rowId != -1L
    }
    
    fun loadFromProvider():Uri2?{
        if (getIsInDatabase()){
            throw UnsupportedOperationException()
        }
        val provider = CertificateProvider.getInstance()
        val uri = provider.insert(baseUri!!, toContentValues())
        // For a returned URI ending in certificate/7, the path segments are certificate and 7, so
        // rowId becomes 7; a null result leaves -1.
        rowId = uri?.pathSegments?.get(1)?.toLong() ?: -1L
        return uri
    }
    
    fun setUri(uri: Uri2?) {
        baseUri = uri
    }
    
    fun update(values: ContentValues2):Int {
        if (!getIsInDatabase()){
            throw UnsupportedOperationException()
        }
        
        val provider = CertificateProvider.getInstance()
        return provider.update(getUri()!!, values, null, null)
    }
    
    interface ContactCertColumns
    
    interface MessageCertColumns
    
    interface CertificateColumns
}
