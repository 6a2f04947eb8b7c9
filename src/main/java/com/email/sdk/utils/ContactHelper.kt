/*
 * Records the addresses found in messages as rows of a contacts table keyed by the contact's email
 * plus the owning account's email, both lowercased, and reads those rows back.
 * processMessageRecipients decodes the header columns and splits them with parseEmailAddresses,
 * then feeds each list to collectContacts, which normalizes every address and calls
 * buildContactOperation. That function writes the timeStamp straight away, then lets
 * updateContactRecord decide whether an existing row gets update operations or the caller queues
 * an insert. All operations pile up in one caller-owned list that is applied in a single
 * applyBatch at the end. nameCache is shared between updateContactRecord and getContactName.
 * queryFilteredContacts separately builds, but does not apply, an update that moves one sender's
 * messages to another mailbox.
 */
package com.email.sdk.utils

import com.email.sdk.api.Contact2
import com.email.sdk.core.CoreConfig
import com.email.sdk.core.callback.WpsQueryHelper
import com.email.sdk.customUtil.jdk.RemoteException
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.mail.Address
import com.email.sdk.utils.CursorUtils.getLongOrDefault
import com.email.sdk.utils.CursorUtils.hasRows
import com.velberia.mail.photomanager.LetterUtil
import com.email.sdk.customUtil.sdk.StringUtils
import batch.BatchOperation
import com.email.sdk.db.provider.OperationApplicationException
import com.email.sdk.mail.internet.MimeUtility
import com.email.sdk.mail.preferences.MailPreferences
import com.email.sdk.provider.Account2
import com.email.sdk.provider.ContactContent
import com.email.sdk.provider.ContactProvider
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.EmailSmallBean
import com.email.sdk.provider.Mailbox
import com.squareup.sqldelight.db.SqlCursor
import java.io.IOException
import java.util.Locale

/**
 * 联系人解析模块
 */
object ContactHelper {

    private val TAG = "ContactHelper"

    private val EMAIL_REGEX = Regex("[^\\s@]+@([^\\s@\\.]+\\.)+[a-zA-Z][a-zA-Z][a-zA-Z]*")

    /**
     * Display names keyed by the lowercased contact email joined, with no separator, to the
     * lowercased account email. When getContactName has no account, the key is the contact email
     * alone.
     */
    private val nameCache = HashMap<String, String?>()

    /**
     * Created on first use and handed out by getCrowdMap. Within this object it is only read, in
     * updateContactRecord.
     */
    private val mCrowdMap by lazy {
        HashMap<String, Any>()
    }

    fun getCrowdMap() = mCrowdMap


    /**
     * Ranks the first character so updateContactRecord can prefer some names over others, lower
     * being better: "张三" gives 1, "Bob" gives 2, "42x" gives 3, "_a" gives 4, and null or empty
     * gives 0. The Han range covers only U+4E00 to U+9FFF.
     */
    private fun getFirstCharType(name: String?): Int {
        if (name == null || name.isEmpty()) return 0
        val regCh = Regex("[a-zA-Z]")
        val regHanZi = Regex("[\u4e00-\u9fff]")
        val reg = Regex("[0-9]")
        val matchCh = regCh.matches(name[0].toString())
        val matchHanZi = regHanZi.matches(name[0].toString())
        val matchDigit = reg.matches(name[0].toString())
        return when {
            matchHanZi -> 1
            matchCh -> 2
            matchDigit -> 3
            else -> 4
        }
    }

    /**
     * 规范化每个邮件地址后生成对应的联系人操作
     */
    private fun collectContacts(
        emails: ArrayList<EmailSmallBean>?, myAccount: String, timeStamp: Long,
        fromList: Boolean, ops: ArrayList<BatchOperation>
    ) {
        // A null or empty list queues nothing.
        if (emails == null || emails.size == 0)
            return
        for (bean in emails) {
            bean.email = stripAngleBrackets(bean.email)?.toLowerCase(Locale.ROOT)

            val email = bean.email
            if (email == null || email.trim().toString() == "")
                continue
            val at = email.indexOf("@")
            // Skips addresses with no '@' or with '@' first, such as "@x.com". These beans are
            // still lowercased in the caller's list.
            if (at <= 0)
                continue

            buildContactOperation(bean, myAccount, timeStamp, fromList, ops)
        }
    }

    /**
     * Returns true only when no row exists for this email and account. In that case it also sets
     * bean.name to the resolved display name, and buildContactOperation then queues the insert. It
     * returns false when it has queued its own updates, or when an exception was caught.
     * bean.email must be non-null and contain '@', because the !! below runs outside the try.
     */
    private fun updateContactRecord(
        bean: EmailSmallBean, myAccount: String, timeStamp: Long, fromList: Boolean,
        ops: ArrayList<BatchOperation>
    ): Boolean {
        val email = bean.email!!
        val atIndex = email.indexOf('@')
        val domain = email.substring(atIndex + 1)
        // Same key format as nameCache lookups in getContactName.
        val search = email.lowercase() + myAccount.lowercase()
        val map = getCrowdMap()
        if (map.size > 0) {
            map[email]
            map[domain]
        }
        var cursor: SqlCursor? = null
        try {
            val oldValues = ContentValues2()
            val whereClause = StringBuilder()
            val selectionArgs = arrayOf(email.lowercase(), myAccount.lowercase())
            whereClause.append("email").append("=? and ")
                .append("myemail").append("=? ")
            cursor = EmailContent.getProvider().query(
                ContactProvider.contactUri,
                ContactContent.ContactColumns.projection,
                whereClause.toString(), selectionArgs, null
            )
            if (cursor != null && hasRows(cursor)) {
                // The stored count in column 5 plus one, with a missing value read as 0: a stored
                // 4 gives 5. It is written only when fromList is true.
                var weight = getLongOrDefault(cursor, 5, 0L) + 1
                // With length -1, extractDisplayName takes the bracketed part: "Bob[张三]" gives
                // "张三". resolveDisplayName then falls back to the email's local part when the
                // result is blank or equals the address.
                val name = resolveDisplayName(
                    extractDisplayName(
                        bean.name, -1
                    ), email
                )
                val oldName = cursor.getString(1)
                // An unchanged name only refreshes lastTimestamp, and the weight when fromList is
                // true, and then stops.
                if (name == oldName) {
                    oldValues.putLong("lastTimestamp", timeStamp)
                    if (fromList) {
                        oldValues.putLong("weight", weight)
                    }
                    val opSame = BatchOperation.newUpdate(ContactProvider.contactUri)
                    opSame.withSelection(
                        "email=?  and myemail=? ",
                        arrayOf(email.lowercase(), myAccount.lowercase())
                    )
                    opSame.withValues(oldValues)
                    ops.add(opSame.build())
                    nameCache[search] = name
                    return false
                }
                // 旧名字为空，或新名字首字符类型的优先级不低于旧名字时才更新名字
                if (oldName == null || getFirstCharType(name) <= getFirstCharType(oldName)) {
                    // With an old name present, the new name replaces it through addNewContact,
                    // which updates the name, initial and colour on every row with this email,
                    // whatever the account. Example: old "bob" ranks 2 and new "张三" ranks 1, so 1
                    // <= 2 and the name is replaced.
                    if (oldName != null) {
                        addNewContact(name!!, email.lowercase(), ops)
                    } else if (isValidEmail(email)) {
                        oldValues.clear()
                        oldValues.putString("name", name)
                        oldValues.putString(
                            "email",
                            email.trim().lowercase()
                        )
                        oldValues.putString("myemail", myAccount.lowercase())
                        oldValues.putLong("lastTimestamp", timeStamp)
                        oldValues.putLong("timeStamp", timeStamp)
                        var fristpinyin = LetterUtil.getHeaderName(name)
                        if (fristpinyin == null) {
                            // When LetterUtil gives no initial, the first character of the address
                            // is used.
                            fristpinyin = email.trim().substring(0, 1)
                        }
                        val colorIndex = LetterUtil.getColorByHeaderName(fristpinyin)
                        oldValues.putString("fristpinyin", fristpinyin)
                        oldValues.putInt("color", colorIndex)
                        val opAdd = BatchOperation.newInsert(ContactProvider.contactUri)
                        opAdd.withValues(oldValues)
                        ops.add(opAdd.build())
                    }
                    nameCache[search] = name
                    // Cleared so the update below carries only lastTimestamp and weight.
                    oldValues.clear()
                }
                // Reached whenever the name differs, including when the new name ranks worse and
                // is dropped. Example: old "张三" ranks 1 and new "bob" ranks 2, so 2 <= 1 fails and
                // only the timestamps change.
                oldValues.putLong("lastTimestamp", timeStamp)
                if (fromList) {
                    oldValues.putLong("weight", weight)
                }
                val opUpdate = BatchOperation.newUpdate(ContactProvider.contactUri)
                opUpdate.withSelection(
                    "email=? and myemail=? ",
                    arrayOf(email.lowercase(), myAccount.lowercase())
                )
                opUpdate.withValues(oldValues)
                ops.add(opUpdate.build())
                return false
            } else {
                // No row found, so the resolved name goes onto the bean for the insert that
                // buildContactOperation builds, and into the cache.
                val name = resolveDisplayName(extractDisplayName(bean.name, -1), email)
                bean.name = name
                nameCache[search] = name
                return true
            }
        } catch (e: Exception) {

        } finally {
            cursor?.close()
        }
        // Reached only after a caught exception. Returning false means no insert follows.
        return false
    }

    /**
     * Queues an update, not an insert, selected by email alone, so rows under every account get
     * the new name, initial and colour.
     */
    private fun addNewContact(name: String, email: String, ops: ArrayList<BatchOperation>) {
        val oldValues = ContentValues2()
        oldValues.putString("name", name)
        var fristpinyin = LetterUtil.getHeaderName(name)
        if (fristpinyin == null) {
            // The fallback initial is the first character of the name trimmed of control
            // characters and spaces. A name that is empty after trimming would make substring
            // throw.
            fristpinyin = name.trim { it <= ' ' }.substring(0, 1)
        }
        val colorIndex = LetterUtil.getColorByHeaderName(fristpinyin)
        oldValues.putString("fristpinyin", fristpinyin)
        oldValues.putInt("color", colorIndex)

        val opUpdate = BatchOperation.newUpdate(ContactProvider.contactUri)
        opUpdate.withSelection(
            "email = ? ",
            arrayOf(email.lowercase())
        )
        opUpdate.withValues(oldValues)
        ops.add(opUpdate.build())
    }

    /**
     * With length 1 it returns the text before the first '[' unless the '[' is at index 0:
     * "Bob[张三]" gives "Bob", and "[x]" is returned unchanged. Any other length returns the text
     * inside the first '[' and first ']', or rawName when that cannot be done. Blank or null input
     * gives "".
     */
    fun extractDisplayName(rawName: String?, length: Int): String {
        if (rawName == null || StringUtils.isBlank(rawName)) return ""
        return if (length == 1) {
            val index = rawName.indexOf("[")
            if (index > 0) rawName.substring(0, index) else rawName
        } else {
            val bracketedName = try {
                val start = rawName.indexOf("[")
                val end = rawName.indexOf("]")
                // rawName is kept when there is no '[', when the first ']' is at index 0 or 1, or
                // when the brackets are empty or reversed: "[]" and "a]b[c" come back unchanged.
                if (start <= -1 || end <= 1 || end <= start + 1)
                    return rawName
                rawName.substring(start + 1, end)
            } catch (e: Exception) {
                return rawName
            }
            try {
                // 方括号内容以 ASCII 字符开头时保留原名
                if (bracketedName[0] in '\u0002'..'\u007f')
                    return rawName
            } catch (na: Exception) {

            }
            bracketedName
        }
    }

    fun deleteContactsByAccount(accountEmail: String) {
        // Does nothing when CoreConfig is disabled. Otherwise it removes every row owned by the
        // account.
        if (!CoreConfig.isEnabled()) return
        try {
            val ops = ArrayList<BatchOperation>()
            val op = BatchOperation.newDelete(ContactProvider.contactUri)
            op.withSelection("myemail=?", arrayOf(accountEmail.lowercase()))
            ops.add(op.build())
            if (ops.size > 0) {
                EmailContent.getProvider().applyBatch(ops)
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        } catch (e: OperationApplicationException) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes through combinationUri with no account filter. No exception is caught here.
     */
    fun deleteContactsByEmail(email: String) {
        val uri = ContactProvider.combinationUri
        // The argument is lowercased, matching how the other paths store emails.
        EmailContent.getProvider().delete(uri, "email = ?", arrayOf(email.lowercase()))
    }

    /**
     * 删除账号下的指定联系人
     */
    fun deleteAccountContact(accountEmail: String, email: String) {
        // Removes only the row for this email under this account. Every exception is printed and
        // swallowed.
        try {
            val ops = ArrayList<BatchOperation>()
            val op = BatchOperation.newDelete(ContactProvider.contactUri)
            op.withSelection(
                "myemail=? AND email=?",
                arrayOf(accountEmail.lowercase(), email.lowercase())
            )
            ops.add(op.build())
            if (ops.size > 0) {
                EmailContent.getProvider().applyBatch(ops)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 构建把该发件人的邮件移动到目标邮箱的更新操作
     */
    fun queryFilteredContacts(
        fromentity: String?,
        myEmail: String,
        filterTime: Int,
        filterScope: Int
    ): BatchOperation? {
        // Returns null without a query when filterTime equals filterScope and bit 0 of filterScope
        // is clear: (2, 2) gives null, while (3, 3) and (0, 2) go on. `and` binds tighter than
        // `==`, so this reads (filterScope and 1) == 0.
        return if (filterTime == filterScope && filterScope and 1 == 0) null else {
            // An address with no matching account ends at the `?: return null` below.
            Account2.restoreAccountWithAddress(myEmail)
                ?.let { account ->
                    val isEasAccount = "eas".equals(account.getProtocol(), true)
                    // The junk mailbox is restored, or created and saved if it does not exist yet,
                    // so its id is always available.
                    val trash = Mailbox.restoreMailboxOfType(account.id, Mailbox.TYPE_JUNK)
                        ?: Mailbox.newSystemMailbox(account.id, Mailbox.TYPE_JUNK).apply { save() }
                    val selection = ArrayList<String>()
                    // With bit 0 set, the search covers every mailbox of the account except types
                    // 3, 4, 6, 7 and 8. Otherwise it covers only the junk mailbox.
                    val selectSub = if (filterScope and 1 != 0) {
                        "select _id from Mailbox where accountKey=${account.id} and type not" +
                                " in(3,4,6,7,8)"
                    } else trash.id.toString()
                    // The sender is compared case-insensitively on both sides.
                    EmailContent.getProvider().query(
                        EmailContent.EmailMessage.CONTENT_URI,
                        arrayOf("_id"),
                        "mailboxKey in($selectSub) AND lower(fromAddress)=lower(?)",
                        arrayOf(fromentity.toString()),
                        null
                    )?.let { CursorUtils.toAccountCursor(it) }?.let {
                        try {
                            // No matching messages gives null. A null cursor leads to null through
                            // the run block below.
                            if (it.getCount() == 0) {
                                return null
                            }
                            while (it.moveToNext()) {
                                selection.add(it.getLong(0).toString())
                            }
                        } finally {
                            it.close()
                        }
                    } ?: run {
                        return null
                    }
                    // These query parameters are passed to the provider along with the update.
                    val target = EmailContent.EmailMessage.CONTENT_URI
                        .buildUpon()
                        .appendQueryParameter("filterBlack", "true")
                        .appendQueryParameter("isEas", isEasAccount.toString())
                        .build()
                    val where = StringBuilder()
                    where.append("_id in(")
                    // One placeholder per message id, then the trailing comma is removed: three
                    // ids give "_id in(?,?,?)". The count check above guarantees at least one id.
                    for (i in 0 until selection.size) {
                        where.append("?,")
                    }
                    where.setLength(where.length - 1)
                    where.append(')')
                    // With bit 0 set the messages go to the junk mailbox. Otherwise they go to the
                    // account's mailbox of type 0, and the value is null when no such mailbox
                    // exists.
                    val mailboxKey: Long? =
                        if (filterScope and 1 != 0) trash.id
                        else Mailbox.restoreMailboxOfType(
                            account.id,
                            0
                        )?.id
                    // The operation is only returned. The caller must apply it.
                    BatchOperation.newUpdate(target)
                        .withSelection(where.toString(), selection.toTypedArray())
                        .withValue("mailboxKey", mailboxKey)
                        .build()
                } ?: return null
        }
    }

    /**
     * 模糊查找联系人
     */
    fun queryContactBeans(contactKey: String?, country: String?): ArrayList<EmailSmallBean>? {
        // The query parameters are added only for non-blank arguments. country adds only a fixed
        // "true" flag; its own value is not sent.
        var uri = ContactProvider.combinationUri
        if (!StringUtils.isBlank(contactKey)) {
            uri = uri.buildUpon().appendQueryParameter(
                ContactProvider.searchContentKey,
                contactKey
            ).build()
        }
        if (!StringUtils.isBlank(country)) {
            uri = uri.buildUpon().appendQueryParameter(ContactProvider.queryPhoneContactKey, "true")
                .build()
        }
        return EmailContent.getProvider().query(
            uri, ContactContent.ContactColumns.projection,
            null, null, null
        )?.let { CursorUtils.toAccountCursor(it) }
            ?.use {
                // An empty result gives null, not an empty list. Column 0 is the id, with -1 when
                // missing, column 1 the name and column 2 the email.
                if (it.getCount() == 0) null else ArrayList<EmailSmallBean>().apply {
                    while (it.moveToNext()) {
                        val email = it.getString(2)
                        val name = it.getString(1)
                        val id = getLongOrDefault(it, 0, -1L)
                        add(EmailSmallBean(email, name, id))
                    }
                }
            }
    }

    /**
     * 根据邮箱查找联系人
     */
    @Throws(IOException::class)
    fun findContact(email: String, myEmail: String, contactName: String): ContactContent? {
        // Each optional condition is added only when its argument is non-blank. The selectionArgs
        // branches below must keep the same order: email, myemail, then name. The name is matched
        // as given, while both emails are lowercased.
        var contact: ContactContent? = null
        val whereClause = StringBuilder()
        whereClause.append("email")
        whereClause.append("=? ")
        if (!StringUtils.isBlank(myEmail)) {
            whereClause.append(" and ")
            whereClause.append("myemail")
            whereClause.append("=? ")
        }
        if (!StringUtils.isBlank(contactName)) {
            whereClause.append(" and ")
            whereClause.append("name")
            whereClause.append("=? ")
        }
        val selectionArgs = when {
            !StringUtils.isBlank(myEmail) && !StringUtils.isBlank(contactName) ->
                arrayOf(email.lowercase(), myEmail.lowercase(), contactName)
            !StringUtils.isBlank(myEmail) ->
                arrayOf(email.lowercase(), myEmail.lowercase())
            !StringUtils.isBlank(contactName) ->
                arrayOf(email.lowercase(), contactName)
            else ->
                arrayOf(email.lowercase())
        }
        val cursor = EmailContent.getProvider().query(
            ContactProvider.contactUri, ContactContent.ContactColumns.projection,
            whereClause.toString(), selectionArgs, null
        )
        try {
            // Only the first matching row becomes the result. Otherwise null is returned.
            if (cursor != null && hasRows(cursor)) {
                contact = ContactContent(cursor)
            }
        } finally {
            cursor?.close()
        }
        return contact
    }

    /**
     * 取Contact的Weight值
     */
    fun getContactWeight(contactEmail: String?, myEmail: String?): Int {
        // A null argument gives 0 without a query. A missing row also gives 0. Query exceptions
        // propagate after the cursor is closed.
        if (contactEmail == null || myEmail == null) {
            return 0
        }
        var weight = 0
        val whereClause = StringBuilder()
        whereClause.append("email")
        whereClause.append("=? ")
        whereClause.append(" and ")
        whereClause.append("myemail")
        whereClause.append("=? ")
        var cursor: SqlCursor? = null
        try {
            cursor = EmailContent.getProvider().query(
                ContactProvider.contactUri, ContactContent.ContactColumns.projection,
                whereClause.toString(),
                arrayOf(
                    contactEmail.lowercase(),
                    myEmail.lowercase()
                ), null
            )
            if (cursor != null && hasRows(cursor)) {
                // The weight is read from column 3 of the first row.
                weight = CursorUtils.getInt(cursor, 3)
            }
        } finally {
            cursor?.close()
        }
        return weight
    }

    /**
     * 把地址字符串拆分为联系人列表
     */
    fun splitEmails(info: String): ArrayList<EmailSmallBean> =
        parseEmailAddresses(info, false)

    /**
     * Input with fewer than four characters after trimming spaces and control characters gives an
     * empty list: "a@b" gives nothing.
     */
    fun parseEmailAddresses(text: String?, includeAlias: Boolean): ArrayList<EmailSmallBean> {
        if (text == null || text.trim { it <= ' ' }.length < 4) return ArrayList()
        val temList = ArrayList<EmailSmallBean>()
        //解析邮件地址
        val addressWrapperList = Address.parse(text)
        for (addressWrapper in addressWrapperList) {
            try {
                val address = addressWrapper?.address
                // When includeAlias is false, every parsed entry is kept, even one with a blank or
                // invalid address. When it is true, only entries with a non-blank address that
                // passes Address.isValid are kept.
                if (!includeAlias || (!StringUtils.isBlank(address) && Address.isValid(address))) {
                    var name = addressWrapper?.personal
                    // A blank personal part falls back to the address before it is formatted.
                    if (name == null || name.trim { it <= ' ' }.isEmpty()) {
                        name = addressWrapper?.address
                    }
                    name = TextUtils2.formatDisplayName(name)
                    temList.add(EmailSmallBean(address, name))
                }
            } catch (e: Exception) {
                // A failing entry is logged and skipped. The remaining entries are still
                // processed.
                Logger2.d("kmm_log", "Get email small bean from edit text:$e")
            }
        }
        return temList
    }

    fun resolveDisplayName(nameOld: String?, emailOld: String?): String? {
        var name = nameOld
        val email = emailOld
        if (StringUtils.isBlank(email))
            return name
        if (StringUtils.isBlank(name)) {
            name = email
        }
        if (name!!.trim { it <= ' ' } == "" || name.equals(email, true)) {
            //邮箱前缀（若邮箱前缀为一个字符是不进行拼接，默认邮箱名）
            name = email!!
            val index = name.indexOf("@")
            if (index > 1) {
                name = name.substring(0, index)
            }
        }
        return name
    }

    fun stripAngleBrackets(entry: String?): String? {
        if (entry == null)
            return null
        // Both ends must match: "<a>" gives "a", "<>" gives "", and "<a" is returned unchanged.
        return if (entry.startsWith("<") && entry.endsWith(">"))
            entry.substring(1, entry.length - 1)
        else entry
    }

    /**
     * 解析邮件收件人联系人
     */
    fun processMessageRecipients(
        c: ContentValues2, hostemail: String,
        isNewContact: Boolean, isCoreDatabase: Boolean
    ) {
        // As written, `to` holds the decoded fromList column and `from` holds toList. The branches
        // below use these variable names. Missing columns decode to "", and a missing timeStamp
        // becomes 0.
        val to = MimeUtility.decode(c.getAsString("fromList")) ?: ""
        val cc = MimeUtility.decode(c.getAsString("ccList")) ?: ""
        val timeStamp = (c.getAsLong("timeStamp") ?: 0L)
        val bcc = MimeUtility.decode(c.getAsString("bccList")) ?: ""
        val from = MimeUtility.decode(c.getAsString("toList")) ?: ""

        val tos = splitEmails(to)
        val ccs = splitEmails(cc)
        val bccs = splitEmails(bcc)
        val fromBes = splitEmails(from)
        val ops = ArrayList<BatchOperation>()
        // For the core database the list parsed from fromList is never used. Recipient mode 1
        // collects only the toList addresses. Any other mode collects cc, bcc and toList, in that
        // order.
        if (isCoreDatabase) {
            if (MailPreferences.getInstance().getRecipientMode() == 1) {
                collectContacts(fromBes, hostemail, timeStamp, isNewContact, ops)
            } else {
                collectContacts(ccs, hostemail, timeStamp, isNewContact, ops)
                collectContacts(bccs, hostemail, timeStamp, isNewContact, ops)
                collectContacts(fromBes, hostemail, timeStamp, isNewContact, ops)
            }
        } else {
            // Otherwise an empty fromList, or a blank first address in it, ends the method with
            // nothing written.
            val firstTo = if (tos.size == 0) return else tos[0].email
            if (StringUtils.isBlank(firstTo))
                return

            if (from.lowercase().contains(hostemail.lowercase()))
                collectContacts(tos, hostemail, timeStamp, isNewContact, ops)
            else if (cc.lowercase().contains(hostemail.lowercase()))
                collectContacts(tos, hostemail, timeStamp, isNewContact, ops)
            else if (bcc.lowercase().contains(hostemail.lowercase()))
                collectContacts(tos, hostemail, timeStamp, isNewContact, ops)
        }

        // All queued operations go to the provider in one batch. A failure is printed and
        // swallowed, but the direct timeStamp updates made by buildContactOperation have already
        // been written.
        if (!ops.isEmpty()) {
            try {
                EmailContent.getProvider().applyBatch(ops)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ops.clear()
        }
    }

    fun buildContactOperation(
        e: EmailSmallBean, myAccount: String?, timeStamp: Long, fromList: Boolean,
        ops: ArrayList<BatchOperation>
    ) {
        // Invalid addresses, a null account, and the account's own address are never turned into
        // contacts.
        if (!isValidEmail(e.email))
            return
        if (myAccount == null || e.email!!.equals(myAccount, ignoreCase = true)) {
            return
        }
        // Written immediately through provider.update, separately from the batch. It has no effect
        // when no row exists yet.
        val values = ContentValues2()
        values.putLong("timeStamp", timeStamp)
        EmailContent.getProvider().update(
            ContactProvider.contactUri, values,
            "email=? and myemail=? ",
            arrayOf(e.email!!.lowercase(), myAccount.lowercase())
        )

        // The insert is queued only when updateContactRecord found no row. That call has also set
        // e.name.
        if (!updateContactRecord(e, myAccount, timeStamp, fromList, ops))
            return
        try {
            val oldValues = ContentValues2()
            oldValues.putString("name", e.name)
            oldValues.putString(
                "email",
                e.email!!.trim().lowercase()
            )
            oldValues.putString("myemail", myAccount.lowercase())
            oldValues.putLong("lastTimestamp", timeStamp)
            oldValues.putLong("timeStamp", timeStamp)
            var fristpinyin = LetterUtil.getHeaderName(e.name)
            if (fristpinyin == null) {
                // When LetterUtil gives no initial, the first character of the address is used.
                // Any exception here is swallowed and the insert is left out.
                fristpinyin = e.email!!.trim().substring(0, 1)
            }
            val colorIndex = LetterUtil.getColorByHeaderName(fristpinyin)
            oldValues.putString("fristpinyin", fristpinyin)
            oldValues.putInt("color", colorIndex)
            val opAdd = BatchOperation.newInsert(ContactProvider.contactUri)
            opAdd.withValues(oldValues)
            ops.add(opAdd.build())
        } catch (ex: Exception) {

        }
    }

    /**
     * Stores a row where email and myemail are both the address itself. Nothing happens when
     * CoreConfig is disabled or the address fails isValidEmail.
     */
    fun saveContact(email: String, displayName: String?, currentTimeStamp: Long) {
        if (!CoreConfig.isEnabled()) return
        if (!isValidEmail(email))
            return
        val showName =
            if (StringUtils.isBlank(displayName)) email.substring(0, email.indexOf("@")) else displayName
        val fristpinyin = LetterUtil.getHeaderName(showName) ?: ""
        val contactEmail = email.lowercase()
        val args = arrayOf(contactEmail, contactEmail)
        val whereClause = StringBuilder().apply { // 修改联系人emial和myEmail组合
            append("email").append("=? and ")
            append("myemail").append("=? ")
        }
        // A failing query counts as no row, so an insert is attempted instead.
        val check = try {
            EmailContent.getProvider().query(
                ContactProvider.contactUri,
                ContactContent.ContactColumns.projection,
                whereClause.toString(),
                args, null
            )?.use {
                hasRows(it)
            } ?: false
        } catch (e: Exception) {
            false
        }
        // Unlike the batch paths, neither branch writes a colour.
        if (!check) {
            val v = ContentValues2()
            v.putString("name", showName)
            v.putString("email", contactEmail)
            v.putString("myemail", contactEmail)
            v.putLong("timeStamp", currentTimeStamp)
            v.putLong("lastTimestamp", currentTimeStamp)
            v.putString("fristpinyin", fristpinyin)
            EmailContent.getProvider().insert(ContactProvider.contactUri, v)
        } else {
            val v = ContentValues2()
            v.putLong("timeStamp", currentTimeStamp)
            v.putLong("lastTimestamp", currentTimeStamp)
            v.putString("name", showName)
            v.putString("fristpinyin", fristpinyin)
            EmailContent.getProvider().update(
                ContactProvider.contactUri, v,
                "email=? and myemail=? ",
                args
            )
        }
    }

    /**
     * 增加联系人
     */
    fun addContactFromEmail(
        email: String, name: String,
        accountEmail: String
    ) {
        // Uses the same normalization and update-or-insert rules as message processing. fromList
        // is false, so the weight is not increased.
        val emails = ArrayList<EmailSmallBean>()
        val ops = ArrayList<BatchOperation>()
        val currentTimeStamp = getCurrentTimeMillis()
        emails.add(EmailSmallBean(email, name))
        collectContacts(emails, accountEmail, currentTimeStamp, false, ops)

        if (!ops.isEmpty()) {
            try {
                EmailContent.getProvider().applyBatch(ops)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ops.clear()
        }

    }

    internal fun isValidEmail(sequence: CharSequence?): Boolean {
        return if (StringUtils.isBlank(sequence?.toString())) {
            false
        } else {
            val emailAddressArray = Address.parse(sequence!!.toString())
            if (emailAddressArray.size != 1) false else {
                EMAIL_REGEX.matches(emailAddressArray[0]?.address ?: "")
            }
        }
    }

    fun queryLiveData(accountId: Long) =
        WpsQueryHelper.loadContact(accountId)

    /**
     * Returns senderEMail unchanged when CoreConfig is disabled. Otherwise it returns the cached
     * or stored name, or "" when there is none.
     */
    fun getContactName(senderEMail: String, myEmail: String?): String {
        if (!CoreConfig.isEnabled()) return senderEMail
        var key = senderEMail.lowercase()
        if (myEmail != null) {
            key += myEmail.lowercase()
        }
        // On a cache miss the name column is queried. Empty results are not cached, so a missing
        // contact is queried again on every call.
        var value: String? = nameCache[key]
        if (value == null) {
            val (selection, arg) =
                if (myEmail == null) "email=? " to
                        arrayOf(senderEMail.lowercase())
                else "email=? " +
                        "and myemail=? " to
                        arrayOf(senderEMail.lowercase(), myEmail.lowercase())
            EmailContent.getProvider().query(
                ContactProvider.contactUri,
                arrayOf("name"), selection, arg,
                null
            )?.use {
                value = if (hasRows(it))
                    // Only the first row's name is used, formatted by TextUtils2.
                    TextUtils2.formatDisplayName(it.getString(0))
                else ""
            } ?: run {
                value = ""
            }
            value?.let {
                if (it.isNotEmpty()) {
                    nameCache[key] = it
                }
            }
        }
        return value ?: ""
    }

    /**
     * Compares each account id's decimal text with key, so "12" matches id 12, and returns the
     * first matching account's email address. It returns null when none matches.
     */
    fun findAccountNameByKey(key: String): String? {
        for (item in AccountUtils.accountList) {
            if (item.getId().toString() == key) {
                return item.getEmailAddress()
            }
        }
        return null
    }
}
