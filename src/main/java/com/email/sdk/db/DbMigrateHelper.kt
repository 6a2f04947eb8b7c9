/*
 * Brings an older EmailProvider database forward by running schema and data steps in ascending
 * order. upgrade compares oldVersion with each threshold from 150 to 161 and runs every step whose
 * threshold is greater. Most steps add columns or indexes through EmailProviderDb.execSql. Two
 * steps rewrite row data: each reads a cursor from buildSelectQuery and issues UPDATE statements
 * inside one TransacterImpl transaction, closing the cursor in finally. Flag columns are guarded
 * by checkColumnExists, so a column already present is not added again.
 */
package com.email.sdk.db

import android.content.ContentValues
import android.database.SQLException
import android.database.sqlite.SQLiteException
import android.text.TextUtils
import com.email.sdk.mail.Address
import com.email.sdk.provider.EmailProviderDb
import com.email.sdk.utils.CursorUtils
import com.email.sdk.utils.Logger2
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.velberia.crypto.AESUtility
import com.velberia.crypto.RSAUtility

object DbMigrateHelper {
    private const val TAG = "DbMigrateHelper"

    /**
     * Probes for the column by selecting it with LIMIT 1. If the query throws, the error is logged
     * and false is returned. If it runs, the column counts as present, unless a first row exists
     * and its value read as a long is -1. An existing column on an empty table therefore gives
     * true.
     */
    private fun checkColumnExists(db: SqlDriver, table: String, columnName: String): Boolean {
        var exists = false
        var cursor: SqlCursor? = null
        try {
            cursor = db.executeQuery(
                null, "SELECT " + columnName + " FROM " + table
                        + " LIMIT 1", 0, null
            )
            exists = true
            if (CursorUtils.moveToNext(cursor)) {
                val result = cursor.getLong(0)
                exists = !(null != result && -1L == result)
            }
        } catch (e: Exception) {
            Logger2.error(TAG, "checkColumnExists1..." + e.message)
        } finally {
            cursor?.close()
        }
        Logger2.debug(
            TAG,
            "checkColumnExist table = $table columnName = $columnName"
        )
        return exists
    }

    /**
     * Joins the names with commas, for example ("Message", ["_id", "toList"]) gives "SELECT
     * _id,toList FROM Message".
     */
    private fun buildSelectQuery(tableName: String, columnNames: Array<String>): String {
        val projection = StringBuilder()
        val count = columnNames.size
        for (columnName in columnNames) {
            projection.append(columnName)
            projection.append(",")
        }

        // The count check keeps deleteCharAt from running on an empty builder.
        if (count > 0) {
            projection.deleteCharAt(projection.length - 1)
        }

        return ("SELECT " + projection + " FROM "
                + tableName)
    }

    /**
     * Every value is written as a quoted string literal. Each pair ends with "' ,", so trimming
     * the last character leaves a trailing space. For example, {toList = a} with _id 7 gives
     * "UPDATE Message SET toList = 'a'  WHERE _id = 7".
     */
    private fun buildUpdateSql(tableName: String, values: ContentValues, _id: Long?): String {
        val setStr = StringBuilder()
        for (key in values.keySet()) {
            setStr.append(key)
            setStr.append(" = '")
            // Quotes inside the value are doubled so the SQL literal stays intact
            setStr.append(values.get(key)?.toString()?.replace("'", "''"))
            setStr.append("' ,")
        }
        if (setStr.length > 0) {
            setStr.deleteCharAt(setStr.length - 1)
        }

        return ("UPDATE " + tableName + " SET "
                + setStr + " WHERE _id = " + _id)
    }

    /**
     * Rewrites the five address-list columns of every Message row. Each non-empty value is decoded
     * with Address.AddressListParser.decode and re-encoded with Address.format. Rows whose five
     * columns are all null or empty get no UPDATE.
     */
    private fun decodeAddressList(db: SqlDriver) {
        val queryString = buildSelectQuery(
            "Message",
            arrayOf("_id", "toList", "fromList", "ccList", "bccList", "replyToList")
        )
        // The cursor is opened before the transaction and read while updates run against the same
        // table. finally closes it even if decoding or an update throws.
        val c = db.executeQuery(null, queryString, 0, null)

        try {
        // The anonymous TransacterImpl subclass wraps all updates in one transaction, so an
        // exception in the body rolls back every row rewritten so far.
        object : TransacterImpl(db) {}.transaction {

            while (CursorUtils.moveToNext(c)) {
                val _id = c.getLong(0)
                val contentValues = ContentValues()
                var hasUpdate = false
                val toList = c.getString(1)
                if (!TextUtils.isEmpty(toList)) {
                    contentValues.put(
                        "toList",
                        Address.format(Address.AddressListParser.decode(toList))
                    )
                    hasUpdate = true
                }
                val fromList = c.getString(2)
                if (!TextUtils.isEmpty(fromList)) {
                    contentValues.put(
                        "fromList",
                        Address.format(Address.AddressListParser.decode(fromList))
                    )
                    hasUpdate = true
                }
                val ccList = c.getString(3)
                if (!TextUtils.isEmpty(ccList)) {
                    contentValues.put(
                        "ccList",
                        Address.format(Address.AddressListParser.decode(ccList))
                    )
                    hasUpdate = true
                }
                val bccList = c.getString(4)
                if (!TextUtils.isEmpty(bccList)) {
                    contentValues.put(
                        "bccList",
                        Address.format(Address.AddressListParser.decode(bccList))
                    )
                    hasUpdate = true
                }
                val replyToList = c.getString(5)
                if (!TextUtils.isEmpty(replyToList)) {
                    contentValues.put(
                        "replyToList",
                        Address.format(Address.AddressListParser.decode(replyToList))
                    )
                    hasUpdate = true
                }
                // hasUpdate keeps an UPDATE with an empty SET clause from being issued.
                if (hasUpdate) {
                    EmailProviderDb.execSql(db, buildUpdateSql("Message",
                        contentValues, _id)
                    )

                }
            }
        }
        } finally {
            c.close()
        }
    }

    /**
     * Existing Account rows read 0 in the new type column because of its default.
     */
    private fun addAccountTypeColumn(db: SqlDriver) {
        EmailProviderDb.execSql(db, "alter table Account add column type integer default (0);")
    }

    /**
     * Re-encrypts each stored password. It is first decrypted with the WPS app's AESUtility, then encrypted
     * with its RSAUtility.
     */
    private fun updatePasswordToRSA(db: SqlDriver) {
        // The ids are read through CursorUtils.getInt. The whole loop runs in one transaction with
        // the cursor closed in finally, so a failure on any row rolls back the re-encryptions done
        // before it.
        val queryString = buildSelectQuery("HostAuth", arrayOf("_id", "password"))
        val cursor = db.executeQuery(null, queryString, 0, null)

        try {
        object : TransacterImpl(db) {}.transaction {
            while (CursorUtils.moveToNext(cursor)) {
                val _id = CursorUtils.getInt(cursor, 0)
                // A row with no password is left as it is.
                val pwd = cursor.getString(1) ?: continue
                val password = AESUtility.decode(pwd, null as String?)
                val sql = "UPDATE HostAuth SET password = '" + RSAUtility
                    .encode(password) + "' WHERE _id = " + _id
                EmailProviderDb.execSql(db, sql)
            }
        }
        } finally {
            cursor.close()
        }
    }

    /**
     * The index statement comes from EmailProviderDb.buildIndexSql over Message's accountKey and
     * syncServerId.
     */
    private fun addMessageSearchIndex(db: SqlDriver) {
        EmailProviderDb.execSql(
            db, EmailProviderDb.buildIndexSql(
                "Message", "accountKey,syncServerId"
            )
        )
    }

    /**
     * IF EXISTS lets the drop succeed when search_index is absent. The rebuilt index adds
     * mailboxKey to the two columns used in addMessageSearchIndex.
     */
    private fun replaceSearchIndex(db: SqlDriver) {
        var sql = " DROP index IF EXISTS search_index "
        EmailProviderDb.execSql(db, sql)
        sql = (EmailProviderDb.buildIndexSql(
            "Message", "accountKey,syncServerId,mailboxKey"))
        EmailProviderDb.execSql(db, sql)
    }

    /**
     * An upgrade from below 159 runs replaceSearchIndex and then this drop in the same call.
     */
    private fun dropSearchIndex(db: SqlDriver) {
        val sql = " DROP index IF EXISTS search_index "
        EmailProviderDb.execSql(db, sql)
    }

    /**
     * prepareLocalMailboxMigration runs before the columns are added. The three ALTERs share one
     * try, so an SQLException from one skips the ALTERs after it. That exception is only logged,
     * and upgrade goes on.
     */
    private fun addLocalMailboxKeyColumns(db: SqlDriver) {
        EmailProviderDb.prepareLocalMailboxMigration(db)
        try {
            EmailProviderDb.execSql(db, "alter table Message add column localMailboxKey text;")
            EmailProviderDb.execSql(
                db, "alter table Message_Updates add column "
                        + "localMailboxKey text;"
            )
            EmailProviderDb.execSql(
                db, "alter table Message_Deletes add column "
                        + "localMailboxKey" + " text;"
            )
        } catch (e: SQLException) {
            Logger2.warn(
                TAG,
                "Exception upgrading EmailProvider.db from 160 to 161 $e"
            )
        }
    }

    /**
     * Each table is checked on its own, so a table that already has flagSmime is skipped while the
     * others still get the column. "default 0" and "default(0)" both give existing rows 0.
     */
    private fun addFlagSmimeColumns(db: SqlDriver) {
        if (!checkColumnExists(db, "Message", "flagSmime")) {
            EmailProviderDb.execSql(
                db, "alter table Message add column " +
                        "flagSmime integer default 0;"
            )
        }
        if (!checkColumnExists(db, "Message_Updates", "flagSmime")) {
            EmailProviderDb.execSql(
                db, ("alter table Message_Updates add column "
                        + "flagSmime integer default(0)")
            )
        }
        if (!checkColumnExists(db, "Message_Deletes", "flagSmime")) {
            EmailProviderDb.execSql(
                db, ("alter table Message_Deletes add column "
                        + "flagSmime integer default(0)")
            )
        }
    }


    /**
     * A SQLiteException from any of the three ALTERs skips the ones after it. It is logged rather
     * than rethrown, so upgrade continues.
     */
    private fun upgradeFromVersion1To2(db: SqlDriver) {
        try {
            EmailProviderDb.execSql(
                db,
                "alter table Mailbox add column graphLoadMoreToken text;"
            )
            EmailProviderDb.execSql(db, "alter table Account add column MASL_ID text;")
            EmailProviderDb.execSql(
                db,
                "alter table Account add column GRAPH_USER_ID text;"
            )
        } catch (e: SQLiteException) {
            Logger2.warn(TAG, "Exception during upgradeFromVersion1To2 $e")
        }
    }

    /**
     * Uses the same per-table existence check as addFlagSmimeColumns, here for flagCache.
     */
    private fun addFlagCacheColumns(db: SqlDriver) {
        if (!checkColumnExists(db, "Message", "flagCache")) {
            EmailProviderDb.execSql(
                db,
                ("alter table Message add column "
                        + "flagCache" + " integer default 0;")
            )
        }
        if (!checkColumnExists(db, "Message_Updates", "flagCache")) {
            EmailProviderDb.execSql(
                db, ("alter table Message_Updates add column "
                        +  "flagCache" + " integer default(0)")
            )
        }
        if (!checkColumnExists(db, "Message_Deletes", "flagCache")) {
            EmailProviderDb.execSql(
                db, ("alter table Message_Deletes add column "
                        +  "flagCache" + " integer default(0)")
            )
        }
    }

    /**
     * The thresholds are tested independently, not as a chain. An oldVersion of 157 runs only the
     * three index steps and addLocalMailboxKeyColumns, while 149 runs every step. This method
     * catches no exceptions from the steps below 158.
     */
    fun upgrade(db: SqlDriver, oldVersion: Int, newVersion: Int) {
        if (oldVersion < 150) {
            decodeAddressList(db)
        }
        if (oldVersion < 151) {
            addFlagSmimeColumns(db)
        }
        if (oldVersion < 152) {
            EmailProviderDb.upgradeTo152(db)
        }
        if (oldVersion < 153) {
            addAccountTypeColumn(db)
        }
        if (oldVersion < 154) {
            // Unlike the flag columns, isSign is added without an existence check.
            EmailProviderDb.execSql(
                db,
                "alter table Attachment add column "
                        + "isSign" + " integer;"
            )
        }
        if (oldVersion < 155) {
            // prepareSchemaV155 runs before the passwords are re-encrypted.
            EmailProviderDb.prepareSchemaV155(db)
            updatePasswordToRSA(db)
        }
        if (oldVersion < 156) {
            upgradeFromVersion1To2(db)
        }
        if (oldVersion < 157) {
            addFlagCacheColumns(db)
        }
        // The three index steps share one try, so a SQLiteException in one skips the index steps
        // after it. It does not skip addLocalMailboxKeyColumns, which runs after this block.
        try {
            if (oldVersion < 158) {
                addMessageSearchIndex(db)
            }
            if (oldVersion < 159) {
                replaceSearchIndex(db)
            }
            if (oldVersion < 160) {
                dropSearchIndex(db)
            }
        } catch (e: SQLiteException) {
            Logger2.warn(TAG,
                "Exception upgrading EmailProvider.db from v158 to v160 $e")
        }

        if (oldVersion < 161) {
            addLocalMailboxKeyColumns(db)
        }
    }
}
