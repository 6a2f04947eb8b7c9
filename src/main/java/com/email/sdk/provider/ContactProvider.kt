/*
 * Serves contact data for the mail SDK through URI-addressed query, insert, update and delete
 * calls, backed by contact_table, nick_table, crowdsourcing and a join with Account. Each call
 * matches the URI against codes that registerUris must install first, then runs SQL through
 * SQLiteDataBase. Inserts and updates of contacts also rebuild the matching nick_table rows and
 * then notify contactUri. The combination query sorts contacts into letter, "#" and disabled
 * groups held in CursorBuilder objects. With the phone flag it merges in phone-book rows, and the
 * result is returned as one CompositeAccountCursor.
 */
package com.email.sdk.provider

import batch.BatchOperation
import batch.ContentResult
import com.email.sdk.core.callback.WpsQueryHandler
import com.email.sdk.customUtil.sdk.AccountCursor
import com.email.sdk.customUtil.sdk.CompositeAccountCursor
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.CursorBuilder
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.customUtil.sdk.UriMatcher
import com.email.sdk.customUtil.sdk.WarpCursor
import com.email.sdk.db.SQLiteDataBase
import com.email.sdk.mail.Address
import com.email.sdk.utils.ContactHelper
import com.email.sdk.utils.ContactRepository
import com.email.sdk.utils.CursorUtils
import com.velberia.mail.photomanager.LetterUtil
import com.email.sdk.utils.PinyinHelper
import com.email.sdk.utils.Utility
import com.squareup.sqldelight.db.SqlCursor

/**
 * Holds no state of its own besides the database handle; the URI matcher and every URI code live
 * in the companion object and are shared by all instances.
 */
class ContactProvider(private val dataBase: SQLiteDataBase) : IDataProvider {
    private fun closeCursor(cursor: SqlCursor?) {
        cursor?.close()
    }

    override fun applyBatch(operations: List<BatchOperation>): Array<ContentResult?> {
        TODO("Not yet implemented")
    }

    /**
     * The flag is accepted but not read: every caller, cloud or not, triggers the same
     * notification on contactUri.
     */
    private fun notifyChange(callerIsSyncAdapter: Boolean) {
        WpsQueryHandler.notifyChange(contactUri)
    }

    /**
     * Each URI code selects one table or query; a URI that matches no code falls through and
     * yields null.
     */
    override fun query(uri: Uri2?, projection: Array<String>?,
        selection: String?, selectionArgs: Array<String>?, sortOrder: String?): SqlCursor? {
        if (uri == null) {
            throw RuntimeException("query uri is null!!")
        }
        val args = Utility.toObjectArray(selectionArgs)
        val uriEnum = uriMatcher!!.match(uri)
        // The "contact" path with exactly one selection argument is treated as an email lookup,
        // and that argument also drives the default ordering.
        if (uriEnum == contactItemCode) {
            return if (args.size == 1) {
                try {
                    val addr = args[0] as String
                    // An argument without "@" makes split[1] throw; the catch below turns that
                    // into a null result.
                    val split = addr.split("@").toTypedArray()
                    val domain = split[1]
                    // This loop works like String.trim on the domain: with " x.com " left moves to
                    // 1, then right moves from 6 to 5, giving "x.com".
                    var left = 0
                    var right = domain.length - 1
                    var leftFlag = false
                    // trims characters <= ' ' from both ends of the domain part
                    while (left <= right) {
                        val strCompare = if (!leftFlag) domain[left] else domain[right]
                        val leftMove = strCompare.code <= ' '.code
                        if (!leftFlag) {
                            if (!leftMove) {
                                leftFlag = true
                            } else {
                                left++
                            }
                        } else {
                            if (!leftMove) {
                                break
                            }
                            right--
                        }
                    }
                    val realEmail = domain.subSequence(left, right + 1).toString().replace("'", "''")
                    // With no caller sort, "email not like '%x.com'" is 0 for addresses ending in
                    // that domain and 1 for the rest, so same-domain contacts sort first, then
                    // names descend.
                    val order = sortOrder ?: ("email not like '%" + realEmail + "' " + ", name desc")
                    dataBase.select("contact_table", projection,
                        selection, args, null,
                        null, order, null)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    null
                }
            } else {
                // When a non-empty myemail parameter is present, it replaces the caller's
                // selection and arguments entirely, matching the owning account
                // case-insensitively.
                val myemail = uri.getQueryParameter("myemail")
                val sel: String?
                val arr: Array<Any?>
                if (!StringUtils.isEmpty(myemail)) {
                    arr = arrayOf<Any?>(
                        myemail
                    )
                    sel = "myemail =? COLLATE NOCASE "
                } else {
                    sel = selection
                    arr = args
                }
                dataBase.select("contact_table", projection,
                    sel, arr, null,
                    null, sortOrder, null)
            }
        } else if (uriEnum == contactIdCode) {
            // Segment 1 is the id after "contact/", placed directly inside the IN list.
            val contactId = uri.getPathSegments()[1]
            return dataBase.selectSimple("contact_table", projection, "_id in($contactId)",
                null, null, null)
        } else if (uriEnum == nickCode) {
            return dataBase.select("nick_table", projection,
                selection, args, null,
                null, null, null)
        } else if (uriEnum == accountCode) {
            // Joins contacts to the Account row whose id is the last path segment, through the
            // account's emailAddress equalling the contact's myemail.
            var sql =
                "select a.* from contact_table a,Account b where b.emailAddress = a.myemail and b._id = ${uri.getLastPathSegment()}"
            var email = uri.getQueryParameter(emailKey)
            return if (!StringUtils.isEmpty(email)) {
                email = Utilities.escapeSpecialChars(email)
                // The email is lowercased and single quotes are doubled because it is spliced into
                // the SQL text rather than bound.
                email = email!!.lowercase().replace("'", "''")
                sql += " and a.email='$email'"
                dataBase.selectRaw(sql, null)
            } else {
                dataBase.selectRaw(sql, null)
            }

        } else if (uriEnum == contactCode) {
            // The combination URI reads the account, search text and phone flag from query
            // parameters; the phone flag is on only for the exact string "true".
            val account = uri.getQueryParameter("myemail")
            var search = uri.getQueryParameter(searchContentKey)
            search = Utilities.escapeSpecialChars(search)
            val contactPhone = "true" == uri.getQueryParameter(queryPhoneContactKey)
            return queryContacts(account, search, contactPhone)
        } else if (uriEnum == crowdsourcingCode) {
            return dataBase.select(
                "crowdsourcing",
                projection,
                selection,
                args,
                null,
                null,
                sortOrder,
                null
            )
        }
        return null
    }

    /**
     * Only contact, nick and crowdsourcing URIs write anything; rowId starts at 0, so an unmatched
     * URI still returns the URI with 0 appended.
     */
    override fun insert(uri: Uri2?, values: ContentValues2?): Uri2? {
        if (uri == null) {
            throw RuntimeException("insert uri is null!!")
        }
        // A request flagged as coming from the cloud skips the dirty marking below.
        val callerIsSyncAdapter = isFlagSet(uri, callerFromCloudKey, false)
        val uriEnum = uriMatcher!!.match(uri)
        var rowId = 0L
        if (uriEnum == contactItemCode) {
            val arr = arrayOfNulls<Any>(2)
            val email = values!!.getAsString("email")
            arr[0] = email
            val myemail = values.getAsString("myemail")
            arr[1] = myemail
            // Looks up an existing row for the same email and owner, case-insensitively; column 1
            // of this cursor is weight, read later.
            val c = dataBase.select(
                "contact_table",
                arrayOf("isenable", "weight"),
                "email=?  COLLATE NOCASE and myemail=? COLLATE NOCASE",
                arr,
                null,
                null,
                null,
                null
            )
            c.moveToFirst()
            //标记脏数据
            if (!callerIsSyncAdapter && !values.containsKey("dirty")) {
                values.put("dirty", 1)
            }
            // A new pair is inserted; an existing pair is updated instead, and rowId stays 0 for
            // that path.
            if (c.getCount() <= 0) {
                values.put("isenable", "1")
                prepareContactValues(values, null, null, false)
                rowId = dataBase.insertWithNullColumn("contact_table", "_id", values)
            } else {
                values.put("isenable", "1")
                // Each repeat insert bumps the stored weight by one, with 0 as fallback, so a
                // stored 4 becomes 5.
                values.put("weight",
                    CursorUtils.getLongOrDefault(c, 1, 0L) + 1L)
                prepareContactValues(values, null, null, true)
                dataBase.update(
                    "contact_table", values,
                    "email=? COLLATE NOCASE and myemail=? COLLATE NOCASE", arrayOf<Any?>(
                        email, myemail
                    )
                )
            }
            c.close()
            notifyChange(callerIsSyncAdapter)
        } else if (uriEnum == nickCode) {
            rowId = try {
                dataBase.insertWithNullColumn("nick_table", null, values)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                -1
            }
        } else if (uriEnum == crowdsourcingCode) {
            rowId = try {
                dataBase.insertWithNullColumn("crowdsourcing", null, values)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                -1
            }
        }
        // Only a nick or crowdsourcing insert that threw gives -1 and so a null result.
        return if (rowId >= 0) {
            Uri2.withAppendedId(uri, rowId)
        } else null
    }

    override fun findMailbox(method: String, arg: String?, extras: Bundle2?): Bundle2 {
        TODO("Not yet implemented")
    }

    /**
     * The contact and crowdsourcing paths return the number of rows deleted from their table;
     * other URIs return 0.
     */
    override fun delete(uri: Uri2?, selection: String?, selectionArgs: Array<String>?): Int {
        var result = 0
        if (uri == null) {
            throw RuntimeException("delete uri is null!!")
        }
        val args = Utility.toObjectArray(selectionArgs)
        val uriEnum = uriMatcher!!.match(uri)
        if (uriEnum == contactItemCode) {
            result = dataBase.delete("contact_table", selection, args)
            // Removes nick_table rows whose email no longer appears in any contact, keeping the
            // lookup keys in step with contact_table; its count is not part of the result.
            dataBase.execSql(
                "delete from nick_table where nick_table.email not in " +
                    "( select email from contact_table)")
        } else if (uriEnum == crowdsourcingCode) {
            return dataBase.delete("crowdsourcing", selection, args)
        } else if (uriEnum == contactCode) {
            return dataBase.delete("contact_table", selection, args)
        }
        return result
    }

    override fun update(uri: Uri2?, values: ContentValues2?, selection: String?,
        selectionArgs: Array<String>?): Int {
        if (uri == null) {
            throw RuntimeException("update uri is null!!")
        }
        val args = Utility.toObjectArray(selectionArgs)
        // The cloud flag decides both dirty marking and how an incoming weight is merged.
        val contactCaller = isFlagSet(uri, callerFromCloudKey, false)
        var result = 0
        val uriEnum = uriMatcher!!.match(uri)
        if (uriEnum == contactItemCode) {
            if (!contactCaller) {
                if (!values!!.containsKey("dirty")) {
                    values.put("dirty", 1)
                }
            }
            if (contactCaller) {
                // Reads the first row matched by the caller's selection, so with several matches
                // only that row's weight is compared.
                if (values!!.containsKey("weight")) {
                    // keep the larger of the stored and the new weight
                    val c = dataBase.selectSimple("contact_table", arrayOf("weight"),
                        selection, args, null, null)
                    try {
                        if (c.moveToNext()) {
                            // A missing incoming weight counts as 0; a stored 7 and an incoming 3
                            // keep 7, a stored 2 and an incoming 5 write 5.
                            val v = (values.getAsLong("weight") ?: 0L)
                            val i = c.getLong(0) ?: 0L
                            values.put("weight", if (v > i) v else i)
                        }
                    } finally {
                        c.close()
                    }
                }
            }
            // Runs before the update so that a changed name also refreshes name, pinyin and the
            // nick_table keys.
            prepareContactValues(values!!, selection, args, true)
            result = dataBase.update("contact_table", values, selection, args)
            notifyChange(contactCaller)
        } else if (uriEnum == crowdsourcingCode) {
            try {
                result = dataBase.update("crowdsourcing", values, selection, args)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * Builds the grouped contact list used by the combination URI; the returned cursors are
     * ordered as the primary group, the letter group, the "#" group and the disabled group.
     */
    private fun queryContacts(
        account: String?, search: String?,
        contactPhone: Boolean,
    ): SqlCursor? {
        // The account "PB" bypasses contact_table and returns only the phone-book rows from
        // queryContactCursors.
        if (!StringUtils.isEmpty(account) && "PB" == account) {
            val cursor = queryContactCursors(null, null)
            return CompositeAccountCursor(cursor)
        }
        val containsSearch = !StringUtils.isEmpty(search)
        val sqlBuilder = StringBuilder()
        // Collects the lowercased email of every contact row read, so the phone-book query
        // receives them together with the search text.
        val primaryKeys = HashSet<String>()
        var crs: WarpCursor? = null
        var primaryCursor: CursorBuilder
        var fistCursor: CursorBuilder
        var secondCursor: CursorBuilder
        var commonCursor: CursorBuilder
        try {
            val columns: Array<String> = ContactContent.ContactColumns.projection
            primaryCursor = CursorBuilder(columns)
            fistCursor = CursorBuilder(columns)
            secondCursor = CursorBuilder(columns)
            commonCursor = CursorBuilder(columns)
            // The account is lowercased and quote-doubled because it is concatenated into the
            // WHERE text.
            if (!StringUtils.isEmpty(account)) {
                sqlBuilder.append("myemail='").append(account!!.lowercase().replace("'", "''")).append("'")
                sqlBuilder.append(" and ")
            }
            // Builds "_id not in() and lastTimestamp is not null", so only rows with a timestamp
            // are listed.
            sqlBuilder.append("_id")
            sqlBuilder.append(" not in(")
            sqlBuilder.append(")")
            sqlBuilder.append(" and ")
            sqlBuilder.append("lastTimestamp")
            sqlBuilder.append(" is not null ")
            // The search matches email or name as a substring; in LIKE, "%%" acts like "%", and
            // "/" is declared as the escape character.
            if (containsSearch) {
                val searchLiteral = search!!.lowercase().replace("'", "''")
                sqlBuilder.append(" and ")
                sqlBuilder.append("(email like '%%")
                sqlBuilder.append(searchLiteral).append("%%' escape '/' ")
                sqlBuilder.append(" or ")
                sqlBuilder.append("name like '%%")
                sqlBuilder.append(searchLiteral).append("%%' escape '/') ")
            }
            // With no account the rows are grouped by name and email, so one address stored under
            // several accounts is listed once.
            if (StringUtils.isEmpty(account)) {
                sqlBuilder.append(groupByClause)
            }

            // Rows are requested with "pinyin" as the fifth argument; mergeCursors later assumes
            // the group cursors arrive in that order.
            crs = dataBase.selectSimple("contact_table", null, sqlBuilder.toString(), null,
                "pinyin", null)
            if (crs.getCount() > 0) {
                while (crs.moveToNext()) {
                    val nick: String? = crs.getString(7)
                    val isenable: Int? = crs.getInt(3)
                    if (isenable != null) {
                        // Any of the two low bits of column 3 sends the row to the last group with
                        // the symbol "∅"; for example a value of 2 gives 2 and 3, which is not 0.
                        if (isenable and 3 != 0) { // disabled contact
                            addContactRow(commonCursor, crs, "∅")
                        } else if (!StringUtils.isEmpty(nick)) {
                            // A column-7 value starting with an ASCII letter becomes that row's
                            // group symbol; anything else, or an empty value, falls into "#".
                            val isNick = nick != null && nick.substring(0, 1).matches(Regex("[a-zA-Z]"))
                            if (isNick) {
                                val nickCharacter = crs.getString(7)
                                if (nickCharacter != null) {
                                    addContactRow(fistCursor, crs, nickCharacter)
                                }
                            } else {
                                addContactRow(secondCursor, crs, "#")
                            }
                        } else {
                            addContactRow(secondCursor, crs, "#")
                        }
                    }
                    // This runs for every row, including rows whose column 3 is null and so were
                    // placed in no group.
                    var email = crs.getString(2)
                    email = email?.lowercase()
                    primaryKeys.add(email!!)
                }
            }
            // With the phone flag, phone-book rows with a letter symbol merge into the letter
            // group and "#" rows into the "#" group.
            if (contactPhone) {
                val queryCursor = queryContactCursors(search, primaryKeys)
                val cursors = arrayOf<AccountCursor?>(
                    primaryCursor,
                    mergeCursors(queryCursor[0], fistCursor),
                    mergeCursors(queryCursor[1], secondCursor),
                    commonCursor
                )
                return CompositeAccountCursor(cursors)
            }
            val cursors = arrayOf<AccountCursor?>(
                primaryCursor,
                fistCursor,
                secondCursor,
                commonCursor
            )
            return CompositeAccountCursor(cursors)
        } finally {
            // Only the database cursor is closed here; the builder cursors are handed to the
            // caller.
            closeCursor(crs)
        }
    }

    /**
     * Derives the display name and pinyin for a contact write and rewrites that email's nick_table
     * keys.
     */
    private fun prepareContactValues(
        values: ContentValues2,
        whereClause: String?,
        whereArgs: Array<Any?>?,
        isUpdate: Boolean,
    ) {
        // An update that does not touch the name leaves the name, pinyin and nick_table rows as
        // they are.
        if (!values.containsKey("name") && isUpdate) {
            return
        }
        var nick = values.getAsString("name")
        var email = values.getAsString("email")
        // On an update without an email value, the email is recovered from the WHERE arguments,
        // and the clause text decides which argument holds it.
        if (isUpdate && StringUtils.isEmpty(email) && whereClause != null) {
            val emailIndex = whereClause.indexOf("email")
            if (emailIndex < 0) {
                return
            }
            val myemailIndex = whereClause.indexOf("myemail")
            if (whereArgs != null) {
                var myemail: String? = null
                // For "email=? and myemail=?", indexOf("email") is 0 and comes before myemail, so
                // the first valid address wins. For "myemail=? and email=?", indexOf finds 2
                // inside "myemail", so the first valid address is kept as myemail and a later one
                // becomes the email.
                for (arg in whereArgs) {
                    val whereArg = arg as String?
                    if ((whereArg != null) && ContactHelper.isValidEmail(whereArg)) {
                        if (myemailIndex < 0 || emailIndex < myemailIndex) {
                            email = whereArg.lowercase()
                            break
                        }
                        if (StringUtils.isEmpty(myemail)) {
                            myemail = whereArg.lowercase()
                            continue
                        }
                        email = whereArg.lowercase()
                    }
                }
            }
            val emailClause = whereClause.substring(whereClause.indexOf("email"))
            emailClause.indexOf(",")
        }
        // With neither a name nor an email there is nothing to key nick_table rows on.
        if (StringUtils.isEmpty(nick) && StringUtils.isEmpty(email)) {
            return
        }
        // On update, old keys for this email are dropped first, so renames do not leave stale
        // lookups.
        if (isUpdate) {
            dataBase.delete("nick_table", "email=?", arrayOf<Any?>(email))
        }
        // A missing name is filled from ContactHelper.resolveDisplayName using the email.
        if (StringUtils.isEmpty(nick)) {
            nick = ContactHelper.resolveDisplayName(nick, email)
        }
        values.put("name", nick)
        // The stored pinyin is always lowercase; PinyinHelper.getFirstPinyin supplies the prefix
        // used for a second key.
        val pinyin = PinyinHelper.toPinyin(nick).lowercase()
        values.put("pinyin", pinyin)
        val preCharacter = PinyinHelper.getFirstPinyin(nick)
        // every nick variant is stored in nick_table for lookup by key
        val nickValue = ContentValues2()
        // The first key is the full name, with len set to its length; the other keys use len 1.
        nickValue.put("key", nick)
        nickValue.put("email", email)
        nickValue.put("len", nick?.length)
        dataBase.insertWithNullColumn("nick_table", null, nickValue)
        // Any name that differs from its lowercased pinyin, including every name with uppercase
        // letters, also gets pinyin+email and first-pinyin+email keys. That makes four rows in
        // all, otherwise two.
        if (pinyin != nick) {
            nickValue.clear()
            nickValue.put("key", pinyin + email)
            nickValue.put("email", email)
            nickValue.put("len", 1)
            dataBase.insertWithNullColumn("nick_table", null, nickValue)
            nickValue.clear()
            nickValue.put("key", preCharacter + email)
            nickValue.put("email", email)
            nickValue.put("len", 1)
            dataBase.insertWithNullColumn("nick_table", null, nickValue)
        }
        // The bare email is always stored as its own key.
        nickValue.clear()
        nickValue.put("key", email)
        nickValue.put("email", email)
        nickValue.put("len", 1)
        dataBase.insertWithNullColumn("nick_table", null, nickValue)
    }

    // Merges two cursors ordered by pinyin (then name) into one; closes the inputs it consumes.
    private fun mergeCursors(
        cursor1: AccountCursor?,
        cursor2: AccountCursor?,
    ): AccountCursor? {
        // A null or empty input is closed and the other input is returned unchanged, without
        // copying rows.
        val mergeCursor: AccountCursor?
        if (cursor1 == null || !cursor1.moveToFirst()) {
            closeCursor(cursor1)
            mergeCursor = cursor2
        } else if (cursor2 == null || !cursor2.moveToFirst()) {
            closeCursor(cursor2)
            mergeCursor = cursor1
        } else {
            val cb = CursorBuilder(ContactContent.ContactColumns.projection)
            var leftPinyin: String
            var rightPinyin: String
            // Column 7 is both the sort key and the symbol of the copied row. Left keys "a" and
            // "c" against right key "b" give a, b, c.
            while (!cursor1.isAfterLast() && !cursor2.isAfterLast()) {
                leftPinyin = cursor1.getString(7)!!
                rightPinyin = cursor2.getString(7)!!
                // An empty left key is always taken first; comparisons ignore case.
                if (StringUtils.isEmpty(leftPinyin)
                    || leftPinyin.compareTo(rightPinyin, true) < 0
                ) {
                    addContactRow(cb, cursor1, cursor1.getString(7)!!)
                    cursor1.moveToNext()
                } else if (leftPinyin.compareTo(rightPinyin, true) == 0) {
                    val leftName = cursor1.getString(1)!!
                    val rightName = cursor2.getString(1)!!
                    if (StringUtils.isEmpty(leftName) ||
                        leftName.compareTo(
                            rightName,
                            true
                        ) < 0
                    ) {
                        addContactRow(cb, cursor1, cursor1.getString(7)!!)
                        cursor1.moveToNext()
                    } else {
                        addContactRow(cb, cursor2, cursor2.getString(7)!!)
                        cursor2.moveToNext()
                    }
                } else {
                    addContactRow(cb, cursor2, cursor2.getString(7)!!)
                    cursor2.moveToNext()
                }
            }
            // Once one side is exhausted, the rest of the other side is copied as is.
            val cursor = if (cursor1.isAfterLast()) cursor2 else cursor1
            while (!cursor.isAfterLast()) {
                addContactRow(cb, cursor, cursor.getString(7)!!)
                cursor.moveToNext()
            }
            closeCursor(cursor1)
            closeCursor(cursor2)
            mergeCursor = cb
        }
        return mergeCursor
    }

    // A flag counts as set when present in the query and not given as "=0" or "=false".
    private fun isFlagSet(
        uri: Uri2,
        flagKey: String,
        defaultFlag: Boolean,
    ): Boolean {
        // A URI with no query, or without the key, returns the caller's default.
        val query = uri.getEncodedQuery() ?: return defaultFlag
        val flag = flagKey
        // This is a plain substring search over the whole encoded query, and only the first
        // occurrence is checked.
        var pos = query.indexOf(flag)
        if (pos == -1) {
            return defaultFlag
        }
        // For "caller_is_from_cloud=0&x=1" this gives false. With "=1", "=00" or no value at all
        // it gives true, because "=0" must be followed by "&" or the end.
        pos += flag.length
        if (regionMatchesAt(query, pos, "=0", false) ||
            regionMatchesAt(query, pos, "=false", true)
        ) {
            return false
        }
        return true
    }

    /**
     * Reports whether expect sits at queryOffset and ends exactly at a parameter boundary.
     */
    private fun regionMatchesAt(
        query: String,
        queryOffset: Int,
        expect: String,
        ignoreCase: Boolean,
    ): Boolean {
        val queryLength = query.length
        val expectLength = expect.length
        val result = query.regionMatches(
            queryOffset, expect, 0,
            expectLength, ignoreCase
        )
        return if (result) {
            // The boundary test keeps "=0" from matching the start of a longer value such as
            // "=01".
            queryLength == queryOffset + expectLength || query[queryOffset + expectLength] == '&'
        } else false
    }

    /**
     * Copies the 19 columns 0 to 18 of the current row, replacing column 7 with the group symbol;
     * integer columns may stay null, but column 5 is read as a long.
     */
    private fun addContactRow(
        cb: CursorBuilder,
        crs: SqlCursor,
        symbol: String,
    ) {
        // The value order must match ContactContent.ContactColumns.projection, which every builder
        // in this class is created with.
        cb.addRow(
            arrayOf<Any?>(
                CursorUtils.getIntOrNull(crs, 0),
                crs.getString(1),
                crs.getString(2),
                CursorUtils.getIntOrNull(crs, 3),
                CursorUtils.getIntOrNull(crs, 4),
                crs.getLong(5),
                crs.getString(6),
                symbol,
                crs.getString(8),
                CursorUtils.getIntOrNull(crs, 9),
                crs.getString(10),
                crs.getString(11),
                CursorUtils.getIntOrNull(crs, 12),
                crs.getString(13),
                crs.getString(14),
                crs.getString(15),
                crs.getString(16),
                crs.getString(17),
                CursorUtils.getIntOrNull(crs, 18)
            )
        )
    }

    interface Views

    companion object {
        /**
         * Stays null until registerUris runs, and query, insert, update and delete all dereference
         * it with !!, so registration must come first.
         */
        private var uriMatcher: UriMatcher? = null
        private val emailKey = "email"
        private val signature = " by ann"
        var packageName = "com.email.sdk.provider"
            private set
        private val tag = "ContactProvider"
        private val contactPath = "contact"
        var contactUri = Uri2.parse("content://com.email.sdk.provider/" + contactPath)
            private set
        private val combinationPath = "contact/combination"
        val combinationUri = Uri2.parse("content://com.email.sdk.provider/" + combinationPath)
        /**
         * Fixed codes returned by the matcher; the plain "contact" path maps to contactItemCode
         * and the "contact/combination" path to contactCode.
         */
        val contactCode = 49152
        val contactItemCode = 49153
        val contactIdCode = 49154
        val contactAccountTable = "contact_account"
        private var contactAccountUri = Uri2.parse("content://com.email.sdk.provider/" + contactAccountTable)
        val accountCode = 49155
        private val nickPath = "nick"
        private var nickUri = Uri2.parse("content://com.email.sdk.provider/" + nickPath)
        val nickCode = 49156
        private val crowdsourcingPath = "crowdsourcing"
        private var crowdsourcingUri = Uri2.parse("content://com.email.sdk.provider/" + crowdsourcingPath)
        val crowdsourcingCode = 49157
        private val sqlPath = "sql"
        private var sqlUri = Uri2.parse("content://com.email.sdk.provider/" + sqlPath)
        private val groupByClause = " group by name , email"
        val searchContentKey = "search_content"
        val queryPhoneContactKey = "query_phone_contact"
        private val callerFromCloudKey = "caller_is_from_cloud"
        var contactProjection = arrayOf(
            "contact_id", "display_name", "data1",
            "sort_key"
        )
            private set

        /**
         * Reads phone-book entries through ContactRepository.queryAccounts and splits them into a
         * letter group and a "#" group in contact-row layout.
         */
        private fun queryContactCursors(
            account: String?,
            primaryKeys: HashSet<String>?,
        ): Array<AccountCursor?> {
            var nick: String?
            val cursor = ContactRepository.queryAccounts(account, primaryKeys)
            val primaryCursor: CursorBuilder
            val commonCursor: CursorBuilder
            // A null cursor gives a length of 0, so both groups come back empty.
            val len = cursor?.getCount() ?: 0
            primaryCursor = CursorBuilder(ContactContent.ContactColumns.projection)
            commonCursor = CursorBuilder(ContactContent.ContactColumns.projection)
            try {
                var i = 0
                var lastNick = ""
                var lastEmail = ""
                while (i < len) {
                    cursor!!.moveToPosition(i)
                    nick = cursor.getString(1)
                    val email = cursor.getString(2)
                    // Entries whose email is empty or fails Address.isValid are skipped.
                    if (StringUtils.isEmpty(email) || !Address.isValid(email)) {
                        i++
                        continue
                    }
                    if (StringUtils.isEmpty(nick)) {
                        nick = email?.substring(0, email.indexOf("@"))
                    }
                    // When LetterUtil gives no header name, the first character of the trimmed
                    // email is used; the sortKey derived from it is stored in column 14.
                    val phonetic: String = LetterUtil.getHeaderName(nick) ?: email!!.trim().substring(0, 1)
                    val sortKey: Int = LetterUtil.getColorByHeaderName(phonetic)
                    // A column-3 value starting with an ASCII letter keeps its value as the
                    // symbol; for example "B" goes to the letter group, while "7" or an empty
                    // value becomes "#".
                    var character = cursor.getString(3)
                    if (!StringUtils.isEmpty(character)) {
                        val isNick = character?.substring(0, 1)?.matches(Regex("[a-zA-Z]"))!!
                        if (!isNick) {
                            character = "#"
                        }
                    } else {
                        character = "#"
                    }
                    // Only an entry identical in name and email to the one just kept is dropped;
                    // duplicates that are not adjacent stay.
                    if (lastNick == nick && lastEmail == email) {
                        i++
                        continue
                    }
                    lastEmail = email ?: ""
                    lastNick = nick ?: ""
                    // Fills the 19 contact columns with fixed defaults, and "PB" in column 10
                    // marks the row as a phone-book entry.
                    val data: Array<Any?> = arrayOf(
                        cursor.getLong(0),
                        nick,
                        email,
                        0,
                        1,
                        0,
                        "",
                        character,
                        phonetic,
                        1,
                        "PB",
                        "",
                        0,
                        "",
                        sortKey,
                        0,
                        0,
                        0,
                        0
                    )
                    if (character == "#") {
                        commonCursor.addRow(data)
                    } else {
                        primaryCursor.addRow(data)
                    }
                    i++
                }
            } finally {
                cursor?.close()
            }
            return arrayOf<AccountCursor?>(primaryCursor, commonCursor)
        }

        /**
         * Stores the matcher for all later calls and registers every path under packageName.
         */
        fun registerUris(uriMather: UriMatcher?) {
            uriMatcher = uriMather
            uriMatcher!!.addURI(packageName, contactPath, contactItemCode)
            uriMatcher!!.addURI(
                packageName,
                contactPath + "/#",
                contactIdCode
            )
            uriMatcher!!.addURI(packageName, nickPath, nickCode)
            // Both "contact_account" and "contact_account/#" map to the same code; query reads the
            // account id from the last segment.
            uriMatcher!!.addURI(
                packageName,
                contactAccountTable,
                accountCode
            )
            uriMatcher!!.addURI(
                packageName,
                contactAccountTable + "/#",
                accountCode
            )
            // The combination path is what routes to queryContacts.
            uriMatcher!!.addURI(packageName, combinationPath, contactCode)
            uriMatcher!!.addURI(
                packageName,
                crowdsourcingPath,
                crowdsourcingCode
            )
        }
    }
}
