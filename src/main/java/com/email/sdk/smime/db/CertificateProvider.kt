/*
 * Routes certificate reads and writes by URI to the tables and views of the certificate database.
 * Each URI is matched to a code whose bits above the lowest twelve select the table name and whose
 * low bit marks the single-row form ending in an id. The id forms narrow the caller's selection
 * with buildSelection. The shared instance is created lazily over CertificateDBHelper.database1,
 * and its constructor registers the URIs in the companion matcher. Updates that change trust
 * notify the UI URI, and cursors returned for conversationCert are registered against that URI.
 */
package com.email.sdk.smime.db

import android.util.SparseArray
import batch.BatchOperation
import batch.ContentResult
import com.email.sdk.core.callback.WpsQueryHandler
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.customUtil.sdk.UriMatcher
import com.email.sdk.customUtil.sdk.WarpCursor
import com.email.sdk.db.SQLiteDataBase
import com.email.sdk.provider.IDataProvider
import com.email.sdk.utils.CursorUtils
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.Utility
import com.squareup.sqldelight.db.SqlCursor

class CertificateProvider(private val dataBase: SQLiteDataBase) : IDataProvider{
    companion object{
        private val TAG = "CertificateProvider"
        private var uiUri: Uri2? = null
        /**
         * -1 is the code returned for URIs with no registration; matchUri turns it into an
         * exception.
         */
        private val uriMatcher = UriMatcher(-1)
        
        @get:JvmName("lazyInstance")
        private val instance by lazy {
            CertificateProvider(CertificateDBHelper.database1)
        }
        
        // Indexed by the match code shifted right by 12 bits
        private val tableNames = SparseArray<String>(4)
        
        init {
            tableNames.put(0, "messageCert")
            tableNames.put(1, "contactCert")
            tableNames.put(2, "certificates")
            tableNames.put(3, "easCertificates")
        }
        
        fun getInstance():CertificateProvider{
            return instance
        }
        
        /**
         * Puts the row id condition first and keeps any caller filter in parentheses, so an OR
         * inside it cannot widen the match beyond the id: id 5 with trust = 1 gives _id = 5 AND
         * (trust = 1).
         */
        private fun buildSelection(id:String?, selection:String?):String{
            val builder = StringBuilder(256)
            builder.append("_id")
            builder.append(" = ")
            builder.append(id)
            if (!StringUtils.isEmpty(selection)) {
                builder.append(" AND (")
                builder.append(selection)
                builder.append(')')
            }
            return builder.toString()
        }
    }
    
    init {
        // Registration writes into the companion matcher, so no URI matches until a provider has
        // been constructed. Each code is the table index times 4096, plus 1 for the /# form:
        // contactCert/# is 4096 + 1 = 4097, and 4097 shr 12 = 1 selects contactCert.
        uriMatcher.addURI(
            CertificateContent.getAuthority(), "messageCert",
            0
        )
        uriMatcher.addURI(
            CertificateContent.getAuthority(), "messageCert/#",
            1
        )
        uriMatcher.addURI(CertificateContent.getAuthority(), "contactCert", 4096)
        uriMatcher.addURI(CertificateContent.getAuthority(), "contactCert/#", 4097)
        uriMatcher.addURI(CertificateContent.getAuthority(), "certificate", 8192)
        uriMatcher.addURI(
            CertificateContent.getAuthority(), "certificate/#",
            8193
        )
        uriMatcher.addURI(CertificateContent.getAuthority(), "easCertificate", 12288)
        uriMatcher.addURI(
            CertificateContent.getAuthority(), "easCertificate/#",
            12289
        )
        // 16385 shifts to index 4, which has no entry in tableNames; only query handles this code,
        // reading messageCertView.
        uriMatcher.addURI(
            CertificateContent.getAuthority(), "conversationCert",
            16385
        )
        
        // Uri notified when the trust of a certificate changes
        val uiUriString = "content://" + "com.android.email.uinotifications" +
            "/uimessageCert"
        uiUri = Uri2.parse(uiUriString)
    }
    
    override fun insert(uri: Uri2?, values:ContentValues2?): Uri2?{
        if (uri == null) {
            throw RuntimeException("insert uri is null!!")
        }
        val tableMatch: Int = matchUri(uri, "insert")
        // valueAt takes a position, which equals the key here because keys 0 to 3 were stored in
        // order; certificate shifts to 2, which holds certificates.
        var insertTable = tableNames.valueAt(tableMatch shr 12)
        
        var notificationUri: Uri2? = null
        // The returned URI comes from the getUri of the class that matches the table, not from the
        // request URI, and gets the new id appended; for any other code it stays null.
        if (tableMatch == 0 || tableMatch == 1) {
            notificationUri = MessageCertificate.getUri()
        } else if (tableMatch == 4096 || tableMatch == 4097) {
            notificationUri = SmimeCertificate.getUri()
        } else if (tableMatch == 8192 || tableMatch == 8193) {
            notificationUri = StoredCertificate.getUri()
        } else if (tableMatch == 12288 || tableMatch == 12289) {
            notificationUri = EasCertificate.getUri()
        }
        
        val id = dataBase.insertWithNullColumn(insertTable, null, values)

        if (notificationUri != null) {
            notificationUri = Uri2.withAppendedId(notificationUri, id)
        }
        return notificationUri
    }
    
    override fun query(
        uri: Uri2?,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): SqlCursor? {
        if (uri == null) {
            throw RuntimeException("query uri is null!!")
        }
        // Converts the string arguments into the array form passed to dataBase.select.
        val selectionArgs = Utility.toObjectArray(selectionArgs)
        var cursor: WarpCursor? = null
        
        // Generate the body of the query based on the incoming URI
        val match: Int = matchUri(uri, "query")
        val tableIndex: Int = match shr 12
        var getTable = tableNames.get(tableIndex)
        // For the id forms this is the trailing number, for example 5 for certificate/5; the
        // collection forms do not use it.
        val id = uri.lastPathSegment
        // The message and contact codes read from their views rather than from the link tables, so
        // their results carry the joined signingTime, trust and cert columns.
        when (match) {
            0 -> {
                cursor = dataBase.select("messageCertView",
                    projection, selection,
                    selectionArgs, null, null, sortOrder, null
                )
            }
            1 -> {
                val selection = buildSelection(id, selection)
                cursor = dataBase.select("messageCertView",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder,
                    null
                )
            }
            4096 -> {
                cursor = dataBase.select("contactCertView",
                    projection, selection,
                    selectionArgs, null, null, sortOrder, null
                )
            }
            4097 -> {
                val selection = buildSelection(id, selection)
                cursor = dataBase.select("contactCertView",
                    projection,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    sortOrder,
                    null
                )
            }
            8192 -> {
                cursor = dataBase.select(getTable,
                    projection, selection,
                    selectionArgs, null, null, sortOrder, null
                )
            }
            8193 -> {
                cursor = dataBase.select(getTable,
                    projection, buildSelection(id, selection),
                    selectionArgs, null, null, sortOrder, null
                )
            }
            12288 -> {
                cursor = dataBase.select(getTable, projection, selection, selectionArgs,
                    null,
                    null,
                    sortOrder,
                    null
                )
            }
            12289 -> {
                cursor =
                    dataBase.select(getTable, projection, buildSelection(id, selection), selectionArgs,
                        null,
                        null,
                        sortOrder,
                        null
                    )
            }
            16385 -> {
                cursor = dataBase.select("messageCertView",
                    projection, selection,
                    selectionArgs, null, null, sortOrder, null
                )
                // Ties the cursor to uiUri, which update notifies when trust changes, so
                // conversation views can refresh.
                CursorUtils.setNotificationUri(cursor, uri, uiUri!!)
            }
        }
        return cursor
    }
    
    override fun update(uri: Uri2?, values:ContentValues2?,selection: String?, selectionArgs: Array<String>?): Int {
        if (uri == null) {
            throw RuntimeException("update uri is null!!")
        }
        // Generate the body of the query based on the incoming URI
        val selectionArgs = Utility.toObjectArray(selectionArgs)
        val match: Int = matchUri(uri, "update")
        val table = tableNames.get(match shr 12)
        var count = 0
        // Codes outside the eight table codes, such as conversationCert, update nothing and return
        // 0 without notifying.
        if (match == 1 || match == 4097 || match == 8193 || match == 12289) {
            val id = uri.lastPathSegment
            val selection = buildSelection(id.toString(), selection)
            count = dataBase.update(table, values, selection, selectionArgs)
        } else if (match == 0 || match == 4096 || match == 8192 || match == 12288) {
            count = dataBase.update(table, values, selection, selectionArgs)
        } else {
            return 0
        }
        // values must be non-null at this point. Only a change to the trust column notifies uiUri,
        // whatever number of rows changed, even zero.
        if (values!!.containsKey("trust")) {
            notifyChange(uiUri, null)
        }
        return count
    }
    
    override fun delete(uri: Uri2?, selection: String?, selectionArgs: Array<String>?):Int {
        if (uri == null) {
            throw RuntimeException("delete uri is null!!")
        }
        // Generate the body of the query based on the incoming URI
        val selectionArgs1 = Utility.toObjectArray(selectionArgs)
        val match: Int = matchUri(uri, "delete")
        val table = tableNames.get(match shr 12)
        var count = 0
        // Deleting from certificates also fires the certificate_delete trigger, which removes the
        // linked messageCert and contactCert rows; unmatched codes fall through with a count of 0.
        if (match == 1 || match == 4097 || match == 8193 || match == 12289) {
            val id = uri.lastPathSegment
            // The id goes through Long and back, so a segment such as 007 is written as 7.
            val selection = buildSelection(id?.toLong().toString(), selection)
            count = dataBase.delete(table, selection, selectionArgs1)
        } else if (match == 0 || match == 4096 || match == 8192 || match == 12288) {
            count = dataBase.delete(table, selection, selectionArgs1)
        }
        return count
    }
    
    override fun findMailbox(method: String, arg: String?, bundle: Bundle2?): Bundle2? {
        TODO("Not yet implemented")
    }
    
    override fun applyBatch(operations: List<BatchOperation>) : Array<ContentResult?>{
        TODO("Not yet implemented")
    }
    
    /**
     * Logs each accepted match under the calling method's name and throws IllegalArgumentException
     * for an unregistered URI, so every caller receives a non-negative code.
     */
    private fun matchUri(uri: Uri2, method: String):Int {
        val match = uriMatcher.match(uri)
        if (match < 0) {
            throw IllegalArgumentException("Unknown uri: $uri")
        }
        Logger2.d(TAG, "$method: uri=$uri, match is $match")
        return match
    }
    
    /**
     * With an id, notifies the child URI base/id instead of the base; the call in update passes
     * null, so it notifies uiUri itself.
     */
    private fun notifyChange(baseUri: Uri2?, id: String?) {
        var baseUri = baseUri
        if (id != null) {
            baseUri = baseUri!!.buildUpon().appendPath(id).build()
        }
        WpsQueryHandler.notifyChange(baseUri!!)
    }
    
}
