/*
 * Defines the data access operations the email SDK needs from its provider: applying a list of
 * batch operations with one result array, a method-style mailbox lookup with Bundle2 arguments and
 * result, and URI-addressed query, update, insert and delete.
 */
package com.email.sdk.provider

import batch.BatchOperation
import batch.ContentResult
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.squareup.sqldelight.db.SqlCursor

interface IDataProvider {
    fun applyBatch(operations: List<BatchOperation>): Array<ContentResult?>
    fun findMailbox(method: String, arg: String?, extras: Bundle2?): Bundle2?
    fun query(uri: Uri2?, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): SqlCursor?
    fun update(uri: Uri2?, values: ContentValues2?, selection: String?, selectionArgs: Array<String>?): Int
    fun insert(uri: Uri2?, values: ContentValues2?): Uri2?
    fun delete(uri: Uri2?, selection: String?, selectionArgs: Array<String>?): Int
}
