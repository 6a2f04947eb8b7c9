package com.email.sdk.provider

import batch.BatchOperation
import batch.ContentResult
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.squareup.sqldelight.db.SqlCursor

/**
 * Data access used by the content classes; here a null cursor from query is treated as no rows.
 */
interface IDataProvider {
    fun applyBatch(operations: List<BatchOperation>): Array<ContentResult?>
    fun findMailbox(accountKey: String, mailboxName: String, proj: Bundle2): Bundle2
    fun query(uri: Uri2, proj: Array<String>?, sql: String?, args: Array<String>?, orderBy: String?): SqlCursor?
    fun update(uri: Uri2, contentValues: ContentValues2, where: String?, whereArgs: Array<String>?,):Int
    fun insert(uri: Uri2, contentValues: ContentValues2): Uri2
    fun delete(uri: Uri2, where: String?, whereArgs: Array<out String>?): Int
}
