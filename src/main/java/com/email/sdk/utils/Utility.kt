/*
 * Collects stateless helpers for the mail code: charset encoding and decoding, hex and MD5 masking
 * of addresses, compact and email date parsing, address checks, and attachment file naming.
 * Charsets are loaded once when the object initializes, and the private encode and decode helpers
 * reuse them. queryInteger, queryLong, queryString and queryStringOrDefault all go through
 * queryValue, which rewrites the URI with toProviderUri, copies the selection arguments, reads one
 * column of the first row through a CursorGetter, closes the cursor and falls back to a default.
 * downloadMessageBodies gets unloaded messages from queryUnloadedMessages, drops those already
 * syncing, and hands the rest to MessageBodySync.
 */
package com.email.sdk.utils

import com.email.sdk.customUtil.io.FileSystems
import com.email.sdk.customUtil.io.PathFileSystem
import com.email.sdk.customUtil.nio.ByteBuffers
import com.email.sdk.customUtil.nio.CharsetLoader
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.mail.attachment.utils.AttachmentUtils
import com.email.sdk.provider.Account2
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.EmailContent.Attachment2
import com.email.sdk.provider.EmailContent.EmailMessage
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.HostAuth
import com.email.sdk.provider.IDataProvider
import com.email.sdk.provider.Mailbox
import com.android.emailcommon.service.SyncWindow
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.email.sdk.core.AppContextProvider
import com.email.sdk.sync.MessageBodySync
import com.soywiz.klock.DateTime
import com.soywiz.krypto.MD5
import com.squareup.sqldelight.db.SqlCursor
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

/**
 * 用于存放 mail 模块使用的静态方法.
 */
object Utility {

    /**
     * Returned by getEmptyStringArray; with no slots it has nothing to change, so one instance can
     * be shared by every caller without copying.
     */
    private val EMPTY_STRINGS = arrayOfNulls<String>(0)
    /**
     * Each charset is loaded once at object initialization; encodeString and decodeBytes are
     * handed these instances instead of looking a charset up per call.
     */
    private val UTF8_CHARSET = CharsetLoader.load("UTF-8")
    private val US_ASCII_CHARSET = CharsetLoader.load("US-ASCII")
    private val GB18030_CHARSET = CharsetLoader.load("GB18030")
    private val WINDOWS_1252_CHARSET = CharsetLoader.load("Windows-1252")
    private val GB2312_CHARSET = CharsetLoader.load("GB2312")

    private const val ADDRESS_LOGIN_WHERE =
        "address like ? and login like ?  ESCAPE '\\' and protocol not like \"smtp\""
    private const val HOST_AUTH_KEY_WHERE = "hostAuthKeyRecv=?"

    /**
     * The getters are the strategies queryValue uses to pick a column type; a null cursor yields
     * null rather than throwing.
     */
    private val LONG_GETTER: CursorGetter<Long?> = object : CursorGetter<Long?> {
        override fun get(cursor: SqlCursor?, index: Int): Long? {
            return cursor?.getLong(index)
        }
    }
    /**
     * Unlike the other getters, this one reads through CursorUtils.getInt instead of a method on
     * the cursor itself.
     */
    private val INTEGER_GETTER: CursorGetter<Int?> = object : CursorGetter<Int?> {
        override fun get(cursor: SqlCursor?, index: Int): Int? {
            return cursor?.let { CursorUtils.getInt(it, index) }
        }
    }
    private val STRING_GETTER: CursorGetter<String?> = object : CursorGetter<String?> {
        override fun get(cursor: SqlCursor?, index: Int): String? {
            return cursor?.getString(index)
        }
    }
    private val BYTES_GETTER: CursorGetter<ByteArray?> = object : CursorGetter<ByteArray?> {
        override fun get(cursor: SqlCursor?, index: Int): ByteArray? {
            return cursor?.getBytes(index)
        }
    }

    private val HEX_DIGITS = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    )

    /**
     * 计算字符串（UTF-8）的 MD5，并以小写16进制字符串返回.
     */
    private fun md5Hex(value: String): String {
        // The UTF-8 encoder returns a ByteBuffer, so its remaining bytes are copied into a plain
        // array before hashing, because the digest call takes a ByteArray.
        val encoder = Charsets.UTF_8.newEncoder()
        val digest = MD5.digest(encoder.encode(CharBuffer.wrap(value)).let { ByteArray(it.remaining()).also { b -> it.get(b) } }).bytes
        // Each digest byte becomes two hex characters, so `shl 1` doubles the size: a 16-byte MD5
        // digest gives 32 characters.
        val chars = CharArray(digest.size shl 1)
        var pos = 0
        for (b in digest) {
            // High nibble first, then low nibble, in lower case; byte 0xA7 gives "a7". The sign
            // extension of a negative byte is dropped by the masks, so the index stays in 0..15.
            chars[pos++] = HEX_DIGITS[(b.toInt() and 0xf0) ushr 4]
            chars[pos++] = HEX_DIGITS[b.toInt() and 0xf]
        }
        return String(chars)
    }

    /**
     * A null byte array gives null; the charset must be non-null or `!!` throws.
     */
    private fun decodeBytes(charset: Charset?, bytes: ByteArray?): String? {
        if (bytes == null) return null
        val chars: CharBuffer = charset!!.decode(ByteBuffers.wrap(bytes))
        // Only the first chars.length characters of the decoded buffer's backing array are kept,
        // since that array can be longer than the decoded text.
        val charArray = chars.array()
        return String(charArray,  0, chars.length)
    }

    /**
     * A null value gives null. Charset.encode replaces unmappable characters, so with US-ASCII a
     * non-ASCII character becomes '?'.
     */
    private fun encodeString(charset: Charset?, value: String?): ByteArray? {
        if (value == null) return null
        val bytes: ByteBuffer = charset!!.encode(ByteBuffers.wrapChars(value))
        // The array is sized to the buffer's limit, so it holds exactly the encoded bytes and no
        // spare capacity.
        val byteArray = ByteArray(bytes.limit())
        bytes.get(byteArray)
        return byteArray
    }


    /**
     * 将 [0，255]的数字转为16进制字符.
     */
    fun appendHexByte(sb: StringBuilder, x: Int): StringBuilder {
        // Masking keeps only the low 8 bits, so out-of-range input wraps: -1 gives "FF" and 300
        // (0x12C) gives "2C". The digits are upper case, unlike md5Hex.
        val bayVal = x and 0xff
        sb.append("0123456789ABCDEF"[bayVal ushr 4])
        sb.append("0123456789ABCDEF"[bayVal and 0xf])
        return sb
    }

    /**
     * A null or empty array gives "". Otherwise the arguments are joined as given, with a null
     * element written as "null"; ["1","2"] gives " IN (1,2) " with surrounding spaces.
     */
    fun buildInClause(args: Array<String?>?): String? {
        if (args == null || args.isEmpty()) {
            return ""
        }
        val builder = StringBuilder()
        builder.append(" IN (")
        val array = args
        val size = array!!.size
        for (index in 0 until size) {
            val arg = array[index]
            builder.append(arg)
            builder.append(",")
        }
        // Drops the comma added after the last argument, which the early return guarantees exists.
        builder.deleteCharAt(builder.length - 1)
        builder.append(") ")
        return builder.toString()
    }

    /**
     * Matching uses Kotlin `==`, so it relies on equals; a null array gives false.
     */
    fun containsObject(os: Array<Any?>?, value: Any): Boolean {
        return indexOfObject(os, value) >= 0
    }

    /**
     * Makes a shallow copy of the same length; a null input gives an empty array. queryValue
     * relies on this so that null selection arguments become an empty array before the cast.
     */
    fun copyStringArray(ss: Array<String?>?): Array<String?> {
        var i = 0
        val copy: Array<String?> = arrayOfNulls(ss?.size ?: 0)
        if (ss != null) {
            val size = ss.size
            var target = 0
            while (i < size) {
                val item = ss[i]
                i++
                copy[target] = item
                ++target
            }
        }
        return copy
    }

    /**
     * 在给定目录下创建唯一的文件，如果存在重名，则尾部添加索引值
     * @param directory 父级文件夹
     * @param filename 目标文件名
     */
    fun createUniqueFile(directory: PathFileSystem, filename: String): PathFileSystem? {
        // The `!!` throws if sanitizing returns null. A missing directory is created, but the
        // returned path is only chosen here; no file is created.
        val sanitizedName = AttachmentUtils.sanitizeFileName(filename)!!
        val file = FileSystems.resolve(directory.path, sanitizedName)
        if (!directory.exists()) {
            directory.createDirectories()
        }
        if (!file.exists()) {
            return file  // file doesn't exist.
        }
        var name: String
        var extension: String
        // The split is at the first dot, so "a.tar.gz" gives name "a" and extension ".tar.gz";
        // duplicates become "a-2.tar.gz", then "a-3.tar.gz".
        val dotPos = sanitizedName.indexOf('.')
        if (dotPos != -1) {
            name = sanitizedName.substring(0, dotPos)
            extension = sanitizedName.substring(dotPos)
        } else {
            name = sanitizedName
            extension = ""
        }
        
        // Candidates start at 2 and the first path that does not exist is returned; each probe is
        // logged.
        for (index in 2 until Int.MAX_VALUE) {
            val newFile = FileSystems.resolve(directory.path, "$name-$index$extension")
            Logger2.debug("createNewFile", "exists:"+newFile.exists()+newFile.path)
            if (!newFile.exists()) {
                return newFile
            }
        }
        // Reached only when every index up to Int.MAX_VALUE is taken.
        return null
    }

    /**
     * 返回选中Account的 邮箱账号地址， 来自本地的 HostAuth
     */
    fun getAccountAddress(account: Account2): String? {
        // Prefers the account's own address and falls back to the login of the receive HostAuth;
        // null when both are absent.
        var address: String? = account.emailAddress
        if (address == null) {
            val hostAuth: HostAuth? = account.hostAuthRecv
            if (hostAuth != null) {
                address = hostAuth.login
            }
        }
        return address
    }

    /**
     * 通过指定update id 查询Uri的内容
     * @param uri 数据源
     * @param id id
     * @param projection0 字段
     */
    @Throws(IOException::class)
    fun queryColumnsById(
        uri: Uri2?, id: Long?,
        projection0: Array<String?>?
    ): Array<String?>? {
        // Both arguments must be non-null or `!!` throws; the id is appended to the URI, and no
        // selection is passed on.
        val updateUri: Uri2? = Uri2.withAppendedId(uri!!, id!!)
        return queryColumns(updateUri, projection0, null, null)
    }

    /**
     * 向EmailProvider查询内容，并返回查询后的结果 以String数组的方式返回
     * @param uri 要查询的数据源
     * @param projection0 查询的字段
     * @param selection 查询的Where语句
     * @param selectionArgs 查询的where子句的查询条件
     */
    @Throws(IOException::class)
    fun queryColumns(
        uri: Uri2?,
        projection0: Array<String?>?,
        selection: String?, selectionArgs: Array<String?>?
    ): Array<String?>? {
        // The result array matches the projection's length. With a null projection this stays
        // null, so the method returns null even when a row exists.
        val projection: Array<String?>? = if (projection0 == null) null else arrayOfNulls(projection0.size)

        val emailProvider = EmailProvider.getInstance()
        val cursor: SqlCursor? = emailProvider.query(
            uri!!, projection0 as Array<String>?, selection,
            selectionArgs as Array<String>?, null
        )
        
        if (cursor != null) {
            try {
                // Only the first row is read, and each column is read as a string by position. The
                // finally block closes the cursor on the early return as well; no cursor or no row
                // gives null.
                if (CursorUtils.moveToFirst(cursor)) {
                    projection0?.forEachIndexed { index, _ ->
                        projection?.set(index, cursor.getString(index))
                    }
                    return projection
                }
            } finally {
                cursor.close()
            }
        }
        return null
    }

    fun getGb2312Charset(): Charset? {
        return GB2312_CHARSET
    }

    /**
     * 获取同步截止时间（当天零点）的毫秒值
     */
    fun getSyncCutoffMillis(syncLookback: Int): Long {
        // A lookback value of 7 returns 0 straight away, without computing any cutoff.
        if (syncLookback == 7) {
            return 0
        }
        val MILLISECONDS_PER_DAY = 24 * 60 * 60 * 1000L
        // The lookback is converted to days by SyncWindow and subtracted from now, then rounded
        // down to the start of that day in UTC. If toDays gives 3 and it is 10:30 on day D, the
        // result is 00:00 on D-3.
        val cutoff = getCurrentTimeMillis() -
                SyncWindow.toDays(syncLookback) * MILLISECONDS_PER_DAY // 1000L 毫秒
        return DateTime.fromUnix(cutoff).dateDayStart.unixMillisLong
    }

    
    /** Whether the message no longer waits in its account's outbox (sent, or never queued there). */
    fun isMessageSent(message: EmailMessage): Boolean =
        Mailbox.restoreMailboxWithId(message.mailboxKey)?.isOutbox() != true

    /** Whether the device's shared storage is mounted for reading and writing. */
    fun isExternalStorageAvailable(): Boolean =
        android.os.Environment.getExternalStorageState() == android.os.Environment.MEDIA_MOUNTED

    fun getWindows1252Charset(): Charset? {
        return WINDOWS_1252_CHARSET
    }

    /**
     * Gives true only when the system service exists, there is an active network, and that network
     * has the INTERNET capability; any missing step gives false.
     */
    fun isNetworkConnected(): Boolean {
        val connectivity = AppContextProvider.getContext().getSystemService(ConnectivityManager::class.java)
        return connectivity?.activeNetwork?.let { connectivity.getNetworkCapabilities(it) }
            ?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    /**
     * 检查邮件中是否存在未下载的附件, 若没有则 return false.
     * @param msg 需要检查附件的邮件体
     */
    fun downloadFirstUnloadedAttachment(msg: EmailMessage): Boolean {
        // Attachments that are null or already have local content (see hasAttachmentFile) are
        // skipped; the first remaining one decides the result.
        val unloadedAttachments: Array<Attachment2?> =
            Attachment2.restoreForMessage(msg.id, true, true).toTypedArray()
        for (att in unloadedAttachments) {
            if (att == null || hasAttachmentFile(att)) {
                continue
            }
            // Applies when neither bit of mask 6 is set in the attachment flags. If bit 2 of the
            // message flags is set, the attachment is skipped; otherwise its row is deleted and
            // true is returned.
            if ((att.flags and 6) == 0) {
                Logger2.info("kmm_log",
                    "Unloaded attachment isn't marked for download: ${att.fileName}, #${att.id}")
                
                if ((msg.flags and 2) != 0) {
                    continue
                }
                EmailContent.delete(Attachment2.CONTENT_URI, att.id)
            } else {
                // For an attachment with a bit of mask 6 set, a stored contentUri is cleared in
                // the provider before true is returned.
                if (att.contentUri != null) {
                    val cv = ContentValues2()
                    cv.putNull("contentUri")
                    EmailContent.getProvider().update(Uri2.withAppendedId(Attachment2.CONTENT_URI, att.id), cv, null, null)
                }
            }
            // Returning true here means we've found an attachment that needs loading
            Logger2.info("kmm_log", "unloaded attachment: $att")
            // Returns on the first attachment not skipped, so later attachments are not examined
            // in this call.
            return true
        }
        return false
    }

    fun isSupported(): Boolean {
        return true
    }

    /**
     * Returns false for UTF-8 continuation bytes (10xxxxxx).
     */
    fun isNotControlByte(byte: Byte): Boolean {
        // Clearing the low 6 bits leaves the top two bits, which are compared with 10. 0xA3
        // becomes 0x80, giving false; 0x41 becomes 0x40 and 0xE4 becomes 0xC0, both giving true.
        return (byte.toInt() and 0x3f.inv()).toByte() != 0x80.toByte()
    }

    fun isDebugBuild(): Boolean {
        return BuildInfo.isDebug()
    }

    /**
     * Check the email address to identify QQ mail account.
     *
     */
    fun isQqAddress(address: String?): Boolean {
        // Lower-cases, trims characters up to space, and checks only the suffix, without requiring
        // an '@' before it.
        if (address == null) return false
        val lowercase = address.lowercase(Locale.ROOT)
        return lowercase.trim { it <= ' ' }.endsWith("qq.com")
    }

    /**
     * Stricter than isQqAddress: the trimmed, lower-cased address must end with '@' followed by
     * one of the two exact domains.
     */
    fun isQqMailAddress(emailAddress: String?): Boolean {
        if (emailAddress == null) return false
        val lowercase = emailAddress.lowercase(Locale.ROOT)
        val trim = lowercase.trim { it <= ' ' }
        return trim.endsWith("@qq.com") || trim.endsWith("@vip.qq.com")
    }

    fun isReleaseBuild(): Boolean {
        return BuildInfo.isRelease()
    }

    /**
     * compact date format : yyyyMMddTHHmmss
     */

    fun parseCompactDate(date: String, timeZone: String?): GregorianCalendar {
        // An 8-character input is read as yyyyMMdd at midnight; any other length is read as
        // yyyyMMddTHHmmss, with the character at index 8 skipped. Calendar months are zero-based,
        // hence the -1: "20210824T110053" gives month index 7, day 24, 11:00:53.
        var result: GregorianCalendar
        if (date.length == 8) {
            // 若时间只到天的话
            // compact date format : yyyyMMdd
            result = GregorianCalendar(
                Integer.parseInt(date.substring(0, 4)),
                Integer.parseInt(date.substring(4, 6)) - 1,
                Integer.parseInt(date.substring(6, 8))
            )
        } else {
            // compact date format : yyyyMMddTHHmmss
            // e.g. 20210824T110053
            result = GregorianCalendar(
                Integer.parseInt(date.substring(0, 4)),
                Integer.parseInt(date.substring(4, 6)) - 1,
                Integer.parseInt(date.substring(6, 8)),
                Integer.parseInt(date.substring(9, 11)),
                Integer.parseInt(date.substring(11, 13)),
                Integer.parseInt(date.substring(13, 15))
            )
        }
        // The zone id must be non-null; TimeZone.getTimeZone gives GMT for an unknown id.
        // Non-digit fields throw NumberFormatException before this line.
        result.setTimeZone(TimeZone.getTimeZone(timeZone!!))
        return result
    }

    /**
     * Reads the compact date in GMT and returns epoch milliseconds.
     */
    fun parseDateToMillis(date: String): Long {
        return parseCompactDate(date, "GMT").getTimeInMillis()
    }

    /**
     * 用于解析服务端邮件对应的时间.
     * @param strDateTime 以字符串形式存储的邮件时间.
     * @return milliseconds since 1970.01.01.
     */
    fun parseEmailDateToMillis(strDateTime: String?): Long {
        // The current time is the fallback: a null, short or non-numeric input is logged and gives
        // "now" instead of throwing.
        var dateTime = DateTime.fromUnix(getCurrentTimeMillis())
        try {
            // Fields are read at fixed positions with one separator between them. Eleven
            // characters or fewer give a date at midnight ("2021-08-24"); longer input also reads
            // the time ("2021-08-24 11:00:53"). klock months are 1-based, so no -1 is applied, and
            // the result is UTC.
            dateTime = when (strDateTime!!.length <= 11) {
                true -> DateTime(
                    strDateTime.substring(0, 4).toInt(),
                    strDateTime.substring(5, 7).toInt(),
                    strDateTime.substring(8, 10).toInt(),
                    0,
                    0,
                    0
                )
                else -> DateTime(
                    strDateTime.substring(0, 4).toInt(),
                    strDateTime.substring(5, 7).toInt(),
                    strDateTime.substring(8, 10).toInt(),
                    strDateTime.substring(11, 13).toInt(),
                    strDateTime.substring(14, 16).toInt(),
                    strDateTime.substring(17, 19).toInt()
                )
            }
        } catch (e: Exception) {
            Logger2.error("Utility", "parseEmailDateTimeToMillis failed:$e")
        }
        return dateTime.unixMillisLong
    }

    /**
     * normalizeLineEndings
     */
    fun normalizeLineEndings(str: String): String {
        // Every CR is removed first so that an existing CRLF does not become CRCRLF; a lone CR is
        // dropped, not converted. "a\r\nb\rc\n" gives "a\r\nbc\r\n".
        return str.replace("\r", "").replace("\n", "\r\n")
    }

    /** An address in the one form the accounts are stored and compared in: no surrounding blanks, lower case. */
    @JvmStatic
    fun normalizeEmail(email: String): String = email.trim().lowercase()

    /**
     * A null value gives null.
     */
    fun toAsciiBytes(value: String?): ByteArray? {
        return encodeString(US_ASCII_CHARSET, value)
    }

    fun toUtf8Bytes(value: String?): ByteArray? {
        return encodeString(UTF8_CHARSET, value)
    }

    /**
     * 判断附件是否已有本地内容或可访问的文件.
     */
    fun hasAttachmentFile(att: Attachment2?): Boolean {
        // Checks cheapest first: bytes held in memory, then the cached file URI, then the content
        // URI. Each URI counts only when non-empty and reported as existing by AttachmentUtils.
        if (att == null) {
            return false
        }
        if (att.contentBytes != null) {
            return true
        }
        val cachedUri = att.cachedFileUri
        if (!cachedUri.isNullOrEmpty() && AttachmentUtils.attachmentExists(cachedUri)) {
            return true
        }
        val contentUri = att.contentUri
        return !contentUri.isNullOrEmpty() && AttachmentUtils.attachmentExists(contentUri)
    }

    /**
     * @return if uri already types for provider, return uri; otherwise convert it to provider uri,
     * whether it is limited or not determines by original uri.
     */
    fun toProviderUri(uri: Uri2?): Uri2? {
        // Only content URIs with the provider authority are rewritten with a limit of 1; null and
        // all other URIs come back unchanged. Through queryValue, this asks the provider for at
        // most one row.
        return if (uri == null || ("content" != uri.getScheme()
                    || "com.email.sdk.provider" != uri.getAuthority())
        ) {
            uri
        } else EmailContent.uriWithLimit(uri, 1)
    }

    /**
     * Uses equals through `==`, so a null value matches the first null element; a null array gives
     * -1.
     */
    private fun indexOfObject(os: Array<Any?>?, value: Any?): Int {
        if (os == null) return -1
        for (i in os.indices) {
            if (os[i] == value) {
                return i
            }
        }
        return -1
    }

    /**
     * Selects messages not marked loaded (flagLoaded other than 1) in the given account and
     * mailbox, excluding flagTop -1, newest timeStamp first. A query exception is printed and
     * gives null; the caller owns and must close the cursor.
     */
    private fun queryUnloadedMessages(
        account: Account2,
        mailbox: Mailbox,
        columns: Array<String>
    ): SqlCursor? {
        var cursor: SqlCursor? = null
        try {
            cursor = EmailContent.getProvider()
                .query(
                    EmailMessage.CONTENT_URI,
                    columns,
                    "flagLoaded<>1 AND accountKey=? AND mailboxKey=? AND flagTop<>-1",
                    arrayOf(
                        account.id.toString(),
                        mailbox.id.toString()
                    ),
                    "timeStamp DESC"
                )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cursor
    }

    /**
     * @return return a safe String array empty object which cannot be modify;
     */
    fun getEmptyStringArray(): Array<String?> {
        return EMPTY_STRINGS
    }

    /**
     * hash local part of a address that is like "local-part@domin.cn" to md5, and return "$md5@domin.cn"
     * if given address has only one @. otherwise return empty string.
     */
    fun maskLocalPart(account: String): String {
        // Gives "" for an empty input, an input without '@', or one that splits into other than
        // two parts. "local@domain" gives 32 lower-case hex characters followed by "@domain".
        var maskedAccount = ""
        if (!StringUtils.isEmpty(account) && account.contains("@")) {
            val ss = account.split( "@")
                .toTypedArray()
            if (ss.size == 2) {
                val maskedLocalPart: String = md5Hex(ss[0])
                maskedAccount = "$maskedLocalPart@${ss[1]}"
            }
        }
        return maskedAccount
    }

    /**
     * 向EmailProvider查询内容，并返回查询后的结果,结果以Value的方式返回
     * @param uri 要查询的数据源
     * @param projection 查询的字段
     * @param selection 查询的Where语句
     * @param selectionArgs 查询的where子句的查询条件
     * @param sortOrder 查询后的排序需求
     * @param columnIndex 需要返回的Column字段
     * @param defaultObject 查询不到的默认值
     */
    fun queryValue(
        uri: Uri2?, projection: Array<String?>,
        selection: String?, selectionArgs: Array<String?>?, sortOrder: String?,
        columnIndex: Int, defaultObject: Any?, getter: CursorGetter<*>
    ): Any? {
        // A null URI gives the default before any query is made.
        val providerUri: Uri2? = toProviderUri(uri)
        if (providerUri == null) {
            return defaultObject
        }
        var cursor: SqlCursor? = null
        val emailProvider = EmailProvider.getInstance()
        // copyStringArray turns null selection arguments into an empty array, so the cast does not
        // receive null.
        cursor = emailProvider.query(
            providerUri,
            projection as Array<String>,
            selection,
            copyStringArray(selectionArgs) as Array<String>,
            sortOrder
        )
        if (cursor != null) {
            try {
                // The getter's result for the first row is returned as is, so it can be null even
                // when defaultObject is not; the default is used only when there is no cursor or
                // no row.
                if (CursorUtils.moveToFirst(cursor!!)) {
                    return getter[cursor, columnIndex]
                }
            } finally {
                if (cursor != null) {
                    try {
                        // A failure while closing is logged and not rethrown, so it does not
                        // replace the returned value.
                        cursor.close()
                    } catch (ex: Exception) {
                        Logger2.error("kmm_log", ex.message)
                    }
                }
            }
        }
        return defaultObject
    }

    /**
     * Reads through INTEGER_GETTER and casts the result of queryValue.
     */
    fun queryInteger(
        uri: Uri2?, projection: Array<String?>,
        selection: String?, selectionArgs: Array<String?>?, sortOrder: String?,
        columnIndex: Int, defaultObject: Int?
    ): Int? {
        return queryValue(
            uri,
            projection,
            selection,
            selectionArgs,
            sortOrder,
            columnIndex,
            defaultObject,
            INTEGER_GETTER
        ) as Int?
    }

    fun queryLong(
        uri: Uri2?, projection: Array<String?>,
        selection: String?, selectionArgs: Array<String?>?, sortOrder: String?,
        columnIndex: Int, defaultObject: Long?
    ): Long? {
        return queryValue(
            uri,
            projection,
            selection,
            selectionArgs,
            sortOrder,
            columnIndex,
            defaultObject,
            LONG_GETTER
        ) as Long?
    }

    /**
     * Same as queryStringOrDefault, with a null default.
     */
    fun queryString(
        uri: Uri2?, projection: Array<String?>,
        selection: String?, selectionArgs: Array<String?>?, sortOrder: String?,
        columnIndex: Int
    ): String? {
        return queryStringOrDefault(
            uri, projection, selection, selectionArgs, sortOrder, columnIndex,
            null
        )
    }

    fun queryStringOrDefault(
        uri: Uri2?, projection: Array<String?>,
        selection: String?, selectionArgs: Array<String?>?, sortOrder: String?,
        columnIndex: Int, defaultObject: String?
    ): String? {
        return queryValue(
            uri,
            projection,
            selection,
            selectionArgs,
            sortOrder,
            columnIndex,
            defaultObject,
            STRING_GETTER
        ) as String?
    }

    /**
     * 下载未加载邮件的正文
     */
    suspend fun downloadMessageBodies(account: Account2?, mailbox: Mailbox?) {
        // Null arguments make this a no-op. Each row has the server id in column 0 and flagSmime
        // in column 1.
        if (account == null || mailbox == null) {
            return
        }
        val otherMessageIds: MutableList<String> = ArrayList()
        val forwardMessageIds: MutableList<String> = ArrayList()

        var hasFlag: Int
        val syncingIds: List<String?>
        val queryCursor: SqlCursor? = queryUnloadedMessages(
            account,
            mailbox,
            arrayOf("syncServerId", "flagSmime")
        )
        // The ids already syncing for the account are read once, and matching rows are skipped so
        // they are not requested twice.
        syncingIds = SyncStatusTracker.getSyncingIds(account.id)
        if (queryCursor != null) {
            try {
                while (CursorUtils.moveToNext(queryCursor)) {
                    hasFlag = CursorUtils.getInt(queryCursor, 1)
                    val msgUid = queryCursor.getString(0)
                    if (syncingIds.contains(msgUid)) {
                        continue
                    }
                    // Rows with a nonzero second column and those with zero are collected into
                    // separate lists. A null server id throws at `!!`.
                    if (hasFlag != 0) {
                        forwardMessageIds.add(msgUid!!)
                    } else {
                        otherMessageIds.add(msgUid!!)
                    }
                }
            } finally {
                queryCursor.close()
            }
        }
        // Each non-empty list is sent to MessageBodySync in its own call.
        if (otherMessageIds.size > 0) {
            val syncImpl = MessageBodySync.instance
            syncImpl.add2BodySyncRequests(account, mailbox, otherMessageIds, null)
        }
        if (forwardMessageIds.size > 0) {
            val syncImpl = MessageBodySync.instance
            syncImpl.add2BodySyncRequests(account, mailbox, forwardMessageIds, null)
        }
    }

    /**
     * @return display name corresponding to given address, null if not found the display name.
     */
    fun getDisplayName(address: String): String? {
        // The match is case-insensitive: the column is lowered in SQL and the argument with
        // Locale.ROOT. Only the first matching account is read, and null is returned when none
        // matches.
        var displayName: String? = null
        var c: SqlCursor? = null
        val emailProvider: IDataProvider = EmailContent.getProvider()
        c = emailProvider.query(
            Account2.CONTENT_URI,
            Account2.CONTENT_PROJECTION,
            "lower(emailAddress)=?",
            arrayOf(address.lowercase(Locale.ROOT)),
            null
        )
        if (c != null) {
            try {
                if (CursorUtils.moveToFirst(c!!)) {
                    displayName =
                        c.getString(CursorUtils.columnIndex(c!!, "displayName"))
                }
            } finally {
                c?.close()
            }
        }
        return displayName
    }

    /**
     * A null byte array gives null.
     */
    fun decodeUtf8(bytes: ByteArray?): String? {
        return decodeBytes(UTF8_CHARSET, bytes)
    }

    fun decodeGb18030(bytes: ByteArray?): String? {
        return decodeBytes(GB18030_CHARSET, bytes)
    }

    fun createAttachmentFile(directory: PathFileSystem, filename: String): PathFileSystem? {
        return createUniqueFile(directory, filename)
    }

    /**
     * Makes a shallow copy into an Any? array of the same length; a null input gives an empty
     * array.
     */
    fun toObjectArray(strings: Array<out String?>?): Array<Any?> {
        val objects = arrayOfNulls<Any>(strings?.size ?: 0)
        if (strings != null) {
            var i = 0
            val size = strings!!.size
            var target = 0
            while (i < size) {
                val item = strings[i]
                i++
                objects[target] = item
                ++target
            }
        }
        return objects
    }

    /**
     * The separator goes only between elements: [1,2,3] with ',' gives "1,2,3". An empty array
     * gives "" and null gives null.
     */
    fun joinObjects(os: Array<Any>?, separator: Char): String? {
        if (os == null) return null
        val builder = StringBuilder()
        val size = os.size
        var index = 0
        while (index < size) {
            builder.append(os[index].toString())
            if (index < os.size - 1) {
                builder.append(separator)
            }
            ++index
        }
        return builder.toString()
    }

    /**
     * 获取发件人的邮件服务供应商名称，通过邮件地址后缀获取
     * 如"user@qq.com" 就能获取到 qq 这个邮件服务供应商的字符串
     * @param account 具体自己的邮箱地址
     * @return 邮件服务供应商名称
     */
    fun getProviderName(account: Account2): String {
        val address: String = account.emailAddress.orEmpty()

        if (StringUtils.isEmpty(address)) return ""

        val beginIndex = address.indexOf("@") + 1
        val endIndex = address.indexOf(".", beginIndex)

        if (beginIndex == 0 || endIndex == -1 || beginIndex >= endIndex) return ""

        return address.substring(beginIndex, endIndex)
    }

    /**
     *  this is a helper method to get the domain for given address so that can get the
     *  provider's name.
     *  For example: the [account] was  user@163.com , would return 163.com
     */
     fun getDomainFromAddress(account: String): String {
         // The split is on every '@' and the second piece is returned, so "a@b@c" gives "b" and
         // "a@" gives "". Input that is empty or has no '@' comes back unchanged.
         return if (!StringUtils.isEmpty(account) && account.contains("@")) {
             val ss = account
                 .split("@")
                 .toTypedArray()
             if (ss.size > 1) {
                 ss[1]
             } else account
         } else account
     }

    /**
     * 从游标中按列索引读取值.
     */
    interface CursorGetter<T> {
        /**
         * As an operator, get lets queryValue call a getter with index syntax, as in
         * getter[cursor, columnIndex].
         */
        operator fun get(cursor: SqlCursor?, index: Int): T
    }

    /**
     * The account's mail domain as the send-failure notices name it: the part of its address
     * between the '@' and the next dot ("163" for a@163.com); "" when the address has no such part.
     */
    fun getDisplayAddress(account: Account2): String {
        val address = account.emailAddress ?: return ""
        val at = address.indexOf('@')
        val dot = address.indexOf('.', at + 1)
        return if (at < 0 || dot < 0) "" else address.substring(at + 1, dot)
    }
}
