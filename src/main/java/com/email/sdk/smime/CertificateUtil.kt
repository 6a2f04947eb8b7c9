/*
 * Provides certificate database helpers: it deletes an account's certificates and exposes one
 * conversation's certificate as shared live data. getConversationCertificate builds a tag from
 * serverId and accountId. getOrCreateLiveData turns that tag into a tag uri and reuses a matching
 * WpsLiveData registered in WpsQueryHandler, creating and registering one only when none matches.
 * The created object queries CertificateProvider in loadData using the columns projection.
 */
package com.email.sdk.smime

import com.email.sdk.core.callback.WpsLiveData
import com.email.sdk.core.callback.WpsQueryHandler
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.smime.db.CertificateProvider
import com.email.sdk.smime.db.CertificateRecord
import com.email.sdk.smime.db.EasCertificate
import com.email.sdk.utils.CursorUtils

object CertificateUtil {
    /**
     * Projection for the certificate query. The private setter means only this object can replace
     * it.
     */
    var columns = arrayOf(
        "_id",
        "certId",
        "accountKey",
        "signingTime",
        "trust",
        "cert"
    )
        private set

    // Reuses a registered live data with the same tag uri (the last match wins), or creates and registers one.
    private fun getOrCreateLiveData(uri: Uri2, tag: String?, value: (String, String) -> WpsLiveData): WpsLiveData? {
        val queryUri: String = uri.toString()
        // With tag "2_s17", this gives "<uri>_tag_2_s17". A null or empty tag uses the query uri
        // itself.
        val tagUri: String = if (!tag.isNullOrEmpty()) "${queryUri}_tag_$tag" else queryUri
        var liveData = WpsQueryHandler.getLiveDataList(queryUri)?.lastOrNull { it.tagUri == tagUri }
        if (liveData == null) {
            liveData = value(queryUri, tagUri)
            WpsQueryHandler.addLiveData(queryUri, liveData)
        }
        return liveData
    }

    fun deleteByAccountKey(accountKey: Long) {
        // Removes every row whose accountKey equals the given id, which is passed as a string
        // argument.
        CertificateProvider.getInstance().delete(EasCertificate.getUri(), "accountKey =? ", arrayOf(accountKey.toString()))
    }

    /**
     * Null ids become empty strings in both the tag and the query. The length prefix keeps pairs
     * apart: ("s1","7") gives "2_s17" while ("s","17") gives "1_s17".
     */
    fun getConversationCertificate(serverId: String?, accountId: String?): WpsLiveData? {
        val uri: Uri2 = CertificateRecord.getUri()
        // The tag is the length of serverId, "_", serverId and then accountId. For example, "s1"
        // and "7" give "2_s17".
        return getOrCreateLiveData(
            uri,
            "${serverId.orEmpty().length}_${serverId.orEmpty()}${accountId.orEmpty()}"
        ) { queryUri, tagUri ->
            object : WpsLiveData(queryUri, tagUri) {
                override suspend fun loadData(): Any? {
                    // Selects rows by mUid and accountKey. It returns null when the provider gives
                    // no cursor.
                    val cursor = CertificateProvider.getInstance().query(
                        uri, columns,
                        "mUid =? and accountKey =? ", arrayOf(serverId.orEmpty(), accountId.orEmpty()), null,
                    ) ?: return null
                    try {
                        // Only the first row is read, and a query with no rows yields null.
                        return if (CursorUtils.moveToFirst(cursor)) {
                            CertificateRecord(cursor)
                        } else {
                            null
                        }
                    } finally {
                        // The cursor is closed even when building CertificateRecord throws.
                        cursor.close()
                    }
                }
            }
        }
    }

}
