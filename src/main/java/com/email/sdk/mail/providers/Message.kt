/*
 * Holds one mail message's fields, filled either from a local database cursor row or from a parsed
 * MimeMessage, and then read and changed through getters and setters. Sender and recipient lists
 * are kept as raw address strings. The array getters parse them through parseAddresses on first
 * use and cache the result until the matching setter clears it. Attachments are kept as JSON and
 * decoded into a list on first request. A few getters look the row up again by messageId rather
 * than using stored fields, and the companion object holds address-parsing helpers.
 */
package com.email.sdk.mail.providers

import com.email.sdk.api.Attachment
import com.email.sdk.api.Contact2
import com.email.sdk.customUtil.sdk.AccountCursor
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.mail.Address
import com.email.sdk.mail.Message.RecipientType
import com.email.sdk.mail.Part
import com.email.sdk.mail.attachment.utils.AttachmentUtils
import com.email.sdk.mail.attachment.utils.EmlAttachmentUtils
import com.email.sdk.mail.internet.MimeMessage
import com.email.sdk.mail.internet.MimeUtility
import com.email.sdk.provider.EmailContent
import com.email.sdk.utility.ConversionUtilities
import com.email.sdk.utils.FileStorage
import com.email.sdk.utils.TextUtils2
import com.email.sdk.utils.runBlocking
import java.util.Locale

/**
 * The class and several getters are open, so subclasses may replace them. Equality and hashing use
 * only fromAddress, so two instances with the same fromAddress, or both with none, compare equal
 * whatever their ids.
 */
open class Message {

    /**
     * These are lazily filled caches of the parsed address lists. Null means not parsed yet, and
     * each setter for the raw string resets its cache to null so the next array getter parses
     * again.
     */
    private var parsedFrom: Array<String>? = null
    private var parsedTo: Array<String>? = null
    private var parsedCc: Array<String>? = null
    private var parsedBcc: Array<String>? = null
    private var parsedReplyTo: Array<String>? = null

    fun getFlagBits(): Long = flagBits

    fun setFlagBits(flagBits: Long) {
        this.flagBits = flagBits
    }

    fun setSnippet(s: String?) {
        snippet = s
    }

    fun getSize(): Int = size

    fun setDraft(isDraft: Boolean) {
        this.isDraft = isDraft
    }

    fun isForwarded(): Boolean {
        return isForwarded
    }

    fun setMessageIdHeader(messageIdHeader: String?) {
        this.messageIdHeader = messageIdHeader
    }

    fun getInReplyToAddress(): Uri2? {
        return this.inReplyToAddress
    }

    fun setInReplyToAddress(inReplyToAddress: Uri2?) {
        this.inReplyToAddress = inReplyToAddress
    }

    /**
     * Clearing parsedTo makes the next getToArray call parse the new string instead of returning
     * the old array.
     */
    fun setTo(to: String?) {
        this.to = to
        parsedTo = null
    }

    /**
     * Returns the attachments without the inline ones (those with a content id).
     */
    open fun getNonInlineAttachments(): MutableList<Attachment>? {
        // This collects the entries that have a content id, removes them from a copy of the list
        // getAttachments returns, and returns that copy.
        val attachments = getAttachments()?.toMutableList()
        val nonInlineAttachments = arrayListOf<Attachment>()
        attachments?.forEach {
            // For [a with no content id, b with content id "img1"], b is collected here and the
            // call returns [a]. With no attachments JSON, getAttachments yields an empty list and
            // so does this.
            if (it.contentId != null) {
                nonInlineAttachments.add(it)
            }
        }
        // removeAll goes by Attachment equality, so any remaining entry equal to a collected one
        // is removed as well.
        attachments?.removeAll(nonInlineAttachments)
        return attachments
    }

    fun setEncoding(encoding: Int) {
        this.encoding = encoding
    }

    /**
     * Parses replyTo without the unique bypass, so only entries accepted by
     * Address.AddressListParser.isValid are kept.
     */
    open fun getReplyToArray(): Array<String> {
        if (parsedReplyTo == null) {
            parsedReplyTo = parseAddresses(replyTo, false)
        }
        return parsedReplyTo!!
    }

    fun setFromAddress(fromAddress: Uri2?) {
        this.fromAddress = fromAddress
    }

    fun isReplied(): Boolean {
        return isReplied
    }

    fun setSourceHeaders(sourceHeaders: String?) {
        this.sourceHeaders = sourceHeaders
    }

    fun getMailboxKey(): String? = mailboxKey

    fun setMailboxKey(mailboxKey: String?) {
        this.mailboxKey = mailboxKey
    }

    fun getSubject(): String? = subject

    fun setSubject(subject: String?) {
        this.subject = subject
    }

    fun isDraft(): Boolean = isDraft

    /** Whether the reading screen's spam check found the message spam: set by it, false until then. */
    private var isSpam: Boolean = false

    fun isSpam(): Boolean = isSpam

    fun setSpam(spam: Boolean) {
        isSpam = spam
    }

    fun getMessageIdHeader(): String? {
        return messageIdHeader
    }

    fun getFrom(): String? = from

    /**
     * The unique flag only affects the parse that fills the cache. Later calls return the cached
     * array whatever flag they pass, until setFrom clears it.
     */
    open fun getFromArray(unique: Boolean): Array<String> {
        if (parsedFrom == null) {
            parsedFrom = parseAddresses(getFrom(), unique)
        }
        return parsedFrom!!
    }

    fun getTo(): String? = to

    open fun getToArray(): Array<String> {
        if (parsedTo == null) {
            parsedTo = parseAddresses(getTo(), false)
        }
        return parsedTo!!
    }

    fun getFromAddress(): Uri2? = fromAddress

    /**
     * Returns true when any of bits 0x10, 0x100 or 0x200 is set. For example, flagBits 0x110 gives
     * true and 0x20 gives false.
     */
    open fun hasFlagBits(): Boolean {
        return (flagBits and 0x10) == 0x10L || (flagBits and 0x100) == 0x100L
                || (flagBits and 0x200) == 0x200L
    }

    open val isSpecial: Boolean
        get() = hasFlagBits()

    fun isBodyDecoded(): Boolean = isBodyDecoded

    fun setSentAddress(sentAddress: Uri2?) {
        this.sentAddress = sentAddress
    }

    fun setSeen(isSeen: Boolean) {
        this.isSeen = isSeen
    }

    fun setEmlFile(emlFile: Uri2?) {
        this.emlFile = emlFile
    }

    fun setAttachmentsJson(attachmentsJson: String?) {
        this.attachmentsJson = attachmentsJson
    }

    fun setBcc(bcc: String?) {
        this.bcc = bcc
        parsedBcc = null
    }

    fun setGroup(group: Boolean) {
        isGroup = group
    }

    fun setHtmlBody(htmlContent: String?) {
        this.htmlBody = htmlContent
    }

    fun getHtmlBody(): String? = htmlBody

    fun setTextBody(textBody: String?) {
        this.textBody = textBody
    }

    fun getTextBody(): String? = textBody

    fun setCc(cc: String?) {
        this.cc = cc
        parsedCc = null
    }

    fun getCc(): String? = cc

    open fun getCcArray(): Array<String> {
        if (parsedCc == null) {
            parsedCc = parseAddresses(cc, false)
        }
        return parsedCc!!
    }

    fun getSentAddress(): Uri2? {
        return sentAddress
    }

    fun setReplyToAddress(replyToAddress: Uri2?) {
        this.replyToAddress = replyToAddress
    }

    fun getReplyToAddress(): Uri2? = replyToAddress

    fun setDateMillis(dateInMillis: Long) {
        this.dateMillis = dateInMillis
    }

    fun getDateMillis(): Long = dateMillis

    fun isSeen(): Boolean = isSeen

    fun setFlags(v: Int) {
        flags = v
    }

    fun getFlags(): Int = flags

    fun getEmlFile(): Uri2? = emlFile

    fun setFlagged(isFlagged: Boolean) {
        this.isFlagged = isFlagged
    }

    /**
     * Decodes attachmentsJson once and keeps the list; a null JSON yields an empty mutable list
     * rather than null. After the first call, setAttachmentsJson does not rebuild the list, and
     * callers that change the returned list change the cached one.
     */
    fun getAttachments(): MutableList<Attachment>? {
        if (attachments == null) {
            attachments = if (attachmentsJson != null) {
                Attachment.fromJson(attachmentsJson!!)
            } else {
                mutableListOf()
            }
        }
        return attachments
    }

    fun getAttachmentsJson(): String? {
        return attachmentsJson
    }

    fun setMetadataAddress(uri: Uri2?) {
        this.metadataAddress = uri
    }

    fun getMetadataAddress(): Uri2? = metadataAddress

    open fun getBccArray(): Array<String> {
        if (parsedBcc == null) {
            parsedBcc = parseAddresses(bcc, false)
        }
        return parsedBcc!!
    }

    /**
     * Prefers the HTML body. An HTML body that is null or empty falls back to the text body, and
     * an empty string is returned when both are missing.
     */
    fun getBody(): String {
        return when {
            !htmlBody.isNullOrEmpty() -> htmlBody!!
            !textBody.isNullOrEmpty() -> textBody!!
            else -> ""
        }
    }

    /**
     * Makes the same choice as getBody, so it always equals getBody().length; for htmlBody "" and
     * textBody "hi" it returns 2.
     */
    fun getBodyLength(): Int {
        return when {
            !htmlBody.isNullOrEmpty() -> htmlBody!!.length
            !textBody.isNullOrEmpty() -> textBody!!.length
            else -> 0
        }
    }

    fun setPriority(priority: Int) {
        this.priority = priority
    }

    fun getPriority(): Int = priority

    fun hasAttachments(): Boolean = hasAttachments

    fun getMessageId(): Long = messageId

    fun setMessageId(messageId: Long) {
        this.messageId = messageId
    }

    fun getSendTime(): Long = sendTime

    fun getAttachmentCount(): Int = attachmentCount

    fun getFolderName(): String? = folderName

    /** The conversation the reading screen shows this message in. */
    var conversation: com.email.sdk.api.Conversation? = null

    /** The row's S/MIME kind (EmailContent.EmailMessage.flagSmime: 1 signed, 2 encrypted, 0 neither). */
    fun getSmimeFlag(): Int = EmailContent.EmailMessage.restoreWithId(messageId)?.flagSmime ?: 0

    /**
     * Each check calls getSmimeFlag, which restores the row again through
     * EmailContent.EmailMessage.restoreWithId with no caching here. A missing row reads as flag 0,
     * so both checks return false; a flag of 3 makes both return true.
     */
    fun isSmimeSigned(): Boolean = getSmimeFlag() and 1 != 0

    fun isSmimeEncrypted(): Boolean = getSmimeFlag() and 2 != 0

    /** The row's list type (EmailContent.EmailMessage.messageType: 0 ordinary, 1 the primary list's, 2 and 999 circular). */
    fun getType(): Int = EmailContent.EmailMessage.restoreWithId(messageId)?.messageType ?: 0

    /** The content uri of the message's row; null while the message has no row. */
    fun getUriString(): String? = if (messageId > 0) EmailContent.EmailMessage.CONTENT_URI.toString() + "/" + messageId else null

    /** Whether the row is an incoming meeting invitation (its flags' incoming-invite bit, 4). */
    fun isEventInvite(): Boolean = (EmailContent.EmailMessage.restoreWithId(messageId)?.flags ?: 0) and 4 != 0

    private var from: String? = null
    private var to: String? = null
    private var cc: String? = null
    private var bcc: String? = null
    private var replyTo: String? = null
    /**
     * The default is 0, and it stays 0 after the MimeMessage constructor. The no-argument
     * constructor sets -1, and getUriString treats any value not above 0 as having no row.
     */
    private var messageId: Long = 0
    private var mailboxKey: String? = null
    private var fromAddress: Uri2? = null
    private var replyToAddress: Uri2? = null
    private var messageIdHeader: String? = null
    private var subject: String? = null
    private var dateMillis: Long = 0

    /**
     * After the cursor constructor with encoding 1, this holds loaded content in place of a
     * ksmail_body_ key; otherwise it holds whatever the column or setter gave.
     */
    private var htmlBody: String? = null

    private var textBody: String? = null

    private var isFlagged: Boolean = false

    private var inReplyToAddress: Uri2? = null

    private var flags: Int = 0

    private var isSeen: Boolean = false

    private var hasAttachments: Boolean = false

    /**
     * Set only when the message has attachments (cursor constructor) or has attachments or inline
     * images (MimeMessage constructor); null otherwise unless set directly.
     */
    private var emlFile: Uri2? = null

    private var flagBits: Long = 0L

    private var isForwarded: Boolean = false

    private var isReplied: Boolean = false

    private var isDraft: Boolean = false

    private var size: Int = 0

    /**
     * This is the decoded form of attachmentsJson, built lazily by getAttachments or filled
     * directly by the MimeMessage constructor; it is null until then.
     */
    private var attachments: MutableList<Attachment>? = null

    private var attachmentsJson: String? = null

    private var sentAddress: Uri2? = null

    private var metadataAddress: Uri2? = null

    private var snippet: String? = null

    private var bodyFlags: Int = 0

    private var sourceFlags = 0

    private var sourceHeaders: String? = null
    private var isLocal = false
    private var protocolVersion = 0
    /**
     * A value of 1 marks bodies that may be stored as file keys, which the cursor constructor then
     * loads.
     */
    private var encoding: Int = 0
    private var folderName: String? = null
    private var priority: Int = 0
    /**
     * True only when the cursor constructor replaced at least one body key with loaded content.
     */
    private var isBodyDecoded: Boolean = false
    private var isGroup: Boolean = false
    private var syncTime: Long = 0L
    private var serverUid: String? = null
    private var attachmentCount: Int = 0
    /**
     * getPendingItems treats null as empty and creates a list on demand.
     */
    private var pendingItems: List<Any>? = null
    private var sendTime: Long = 0

    /**
     * An id of -1 marks the message as having no stored row, which getUriString reports as null.
     */
    constructor() {
        messageId = -1L
    }

    /**
     * Creates a Message from a local database cursor.
     *
     * @param decrypt selects how body storage files are loaded into content
     */
    constructor(result: AccountCursor?, decrypt: Boolean) {
        // A null cursor leaves every field at its declared default, including messageId 0. Columns
        // are read by fixed index, so their order must match the query that produced the cursor:
        // index 26 is not read, and 39 to 41 are read out of order.
        if (result != null) {
            // Column 0 must be non-null, since the !! throws otherwise.
            messageId = result.getLong(0)!!
            mailboxKey = result.getString(1)
            result.getString(2)
                .run { fromAddress = if (!isNullOrEmpty()) Uri2.parse(this) else null }
            result.getString(3)
                .run { replyToAddress = if (!isNullOrEmpty()) Uri2.parse(this) else null }
            messageIdHeader = result.getString(4)
            subject = result.getString(5)
            from = result.getString(6)
            to = result.getString(7)
            cc = result.getString(8)
            bcc = result.getString(9)
            replyTo = result.getString(10)
            dateMillis = result.getLong(11) ?: 0
            htmlBody = result.getString(12)
            textBody = result.getString(13)
            isFlagged = (result.getInt(14) ?: 0) != 0
            result.getString(15).run {
                inReplyToAddress = if (!isNullOrEmpty()) {
                    Uri2.parse(this)
                } else {
                    null
                }
            }
            flags = result.getInt(16) ?: 0
            // A null seen or has-attachments column counts as true, unlike the other boolean
            // columns, which default to false.
            isSeen = (result.getInt(17) ?: 1) != 0
            hasAttachments = (result.getInt(18) ?: 1) != 0
            result.getString(19).run {
                // A stored eml uri is dropped when hasAttachments is false.
                emlFile = if (hasAttachments && !isNullOrEmpty()) Uri2.parse(this) else null
            }
            flagBits = result.getLong(20) ?: 0L
            isForwarded = (result.getInt(21) ?: 0) != 0
            isReplied = (result.getInt(22) ?: 0) != 0
            isDraft = (result.getInt(23) ?: 0) != 0
            size = result.getInt(24) ?: 0
            attachmentsJson = result.getString(25)
            // Only fall back to DB-based resolution when attachments are expected but the JSON
            // column is null.
            if (hasAttachments && attachmentsJson == null) {
                // Fills the JSON from the stored attachment rows for this id. It stays null when
                // there are none, and getAttachments then returns an empty list.
                attachmentsJson = buildAttachmentsJson(messageId)
            }
            result.getString(27).run {
                sentAddress = if (!isNullOrEmpty()) Uri2.parse(this) else null
            }
            metadataAddress = result.getString(28)?.takeIf { it.isNotEmpty() }?.let { Uri2.parse(it) }
            snippet = result.getString(29)
            bodyFlags = result.getInt(30) ?: 0
            sourceFlags = result.getInt(31) ?: 0
            sourceHeaders = result.getString(32)
            isLocal = (result.getInt(33) ?: 0) != 0
            isGroup = (result.getInt(34) ?: 0) != 0
            syncTime = result.getLong(35) ?: 0
            serverUid = result.getString(36)
            attachmentCount = result.getInt(37) ?: 0
            sendTime = result.getLong(38) ?: 0
            folderName = result.getString(41)
            protocolVersion = result.getInt(40) ?: 0
            encoding = result.getInt(39) ?: 0
            // Only encoding 1 triggers loading, and a body without the ksmail_body_ prefix is
            // taken as literal content and left unchanged. The decrypt flag picks
            // FileStorage.decryptBody or readBody separately for each key.
            if (encoding == 1) {
                // Bodies stored as file keys are loaded from file storage
                if (!htmlBody.isNullOrEmpty() && htmlBody!!.startsWith("ksmail_body_")) {
                    htmlBody = if (decrypt) FileStorage.decryptBody(htmlBody) else FileStorage.readBody(htmlBody)
                    isBodyDecoded = true
                }
                if (!textBody.isNullOrEmpty() && textBody!!.startsWith("ksmail_body_")) {
                    textBody = if (decrypt) FileStorage.decryptBody(textBody) else FileStorage.readBody(textBody)
                    isBodyDecoded = true
                }
            }
            priority = result.getInt(42) ?: 0
        }
    }

    /**
     * Builds a message with no row id from a parsed MimeMessage. Addresses go through the setters,
     * so the parsed caches start empty, and the body fields come from the inline parts.
     */
    constructor(message: MimeMessage, accountKey: Int) {
        setFrom(Address.format(message.from))
        setTo(Address.format(message.getRecipients(RecipientType.TO)))
        setCc(Address.format(message.getRecipients(RecipientType.CC)))
        setBcc(Address.format(message.getRecipients(RecipientType.BCC)))
        setReplyTo(Address.format(message.replyTo))
        messageIdHeader = message.getPreview()
        // Without a sent date, dateMillis stays 0.
        if (message.getSentDate() != null) {
            dateMillis = message.getSentDate()?.unixMillisLong ?: 0
        }
        sourceHeaders = null
        flags = 0
        isLocal = false
        isDraft = false
        snippet = null
        flagBits = 0
        val inline = java.util.ArrayList<Part>()
        val attachments = java.util.ArrayList<Part>()
        // Fills the two lists in place, splitting the parts shown in the body from those listed as
        // attachments.
        MimeUtility.collectParts(
            message, inline, attachments
        )
        // runBlocking waits for the suspend call, so the constructor returns only after the body
        // fields are set.
        runBlocking {
            ConversionUtilities.parseBodyFields(inline, getFrom(), getMessageIdHeader())
                .run {
                    setSubject(this.transferEncoding)
                    setTextBody(this.plainText)
                    setHtmlBody(this.body)
                }
        }
        val sender = message.sender
        this.attachments = ArrayList()
        // One counter numbers regular attachments first and then accepted inline images. With two
        // attachments, they get 0 and 1, and the first inline image gets 2.
        var orderIndex: Long = 0
        for (info in attachments) {
            this.attachments!!.add(Attachment(info, accountKey, sender, orderIndex++))
        }
        // Only regular attachments count here: inline images are not added to this list and do not
        // set hasAttachments.
        hasAttachments = this.attachments!!.isNotEmpty()
        var hasInlineImage = false
        // Request to update HTML body with inline images
        for (info in inline) {
            // Currently only support image type
            if (info.getContentType() != null && info.getId() != null && info.getId()
                    ?.startsWith("image") == true
            ) {
                // An Attachment is built for each accepted inline part even when there is no HTML
                // body, so the counter advances either way.
                val attachment = Attachment(info, accountKey, sender, orderIndex++)
                if (!StringUtils.isEmpty(htmlBody)) {
                    // \Q and \E make the matched value literal, and the text src=" and cid matches
                    // in any case while the rest is case-sensitive. Backslashes and dollar signs
                    // in the content id are escaped because Regex.replace treats them as group
                    // references and escapes in the replacement text.
                    htmlBody = htmlBody!!.replace(
                        ("\\s+(?i)src=\"cid(?-i):\\Q" + info.getContentType() + "\\E\"").toRegex(),
                        " src=\"" + attachment.contentUri
                                + "\" data-cid=\"" + attachment.contentId
                                ?.replace("\\", "\\\\")
                            ?.replace("$", "\\$") + "\""
                    )
                    // Set whenever the HTML body is non-empty, even if no src attribute matched,
                    // so such a message still gets an eml uri.
                    hasInlineImage = true
                }
            }
        }
        emlFile = if (hasAttachments || hasInlineImage) {
            EmlAttachmentUtils.instance.buildUriForMessage(accountKey, sender)
        } else {
            null
        }
    }

    /**
     * Returns null when messageId has no attachment rows. Rows that AttachmentUtils.toUiAttachment
     * cannot convert are dropped, so when every conversion fails the result is the JSON of an
     * empty list, not null.
     */
    fun buildAttachmentsJson(messageId: Long): String? {
        val records = EmailContent.Attachment2.restoreForMessage(messageId, true, false)
        return if (records.isNotEmpty()) {
            val list = arrayListOf<Attachment>()
            records.forEach {
                val uiAttachments = AttachmentUtils.toUiAttachment(it)
                uiAttachments?.run { list.add(this) }
            }
            Attachment.toJson(list)
        } else {
            null
        }
    }

    open fun setPendingItems(item: List<Any>?) {
        pendingItems = item
    }

    /**
     * Never returns null. A missing list, including after setPendingItems(null), is replaced by a
     * new empty one that later calls keep returning.
     */
    open fun getPendingItems(): List<Any>? {
        if (pendingItems == null) {
            pendingItems = ArrayList()
        }
        return pendingItems
    }

    fun setAttachmentCount(count: Int) {
        attachmentCount = count
    }

    fun setSendTime(sendTime: Long) {
        this.sendTime = sendTime
    }

    fun setSize(size: Int) {
        this.size = size
    }

    fun setFrom(from: String?) {
        this.from = from
        parsedFrom = null
    }

    fun setReplyTo(replyTo: String?) {
        this.replyTo = replyTo
        parsedReplyTo = null
    }

    fun setBodyFlags(bodyFlags: Int) {
        this.bodyFlags = bodyFlags
    }

    fun setSourceFlags(sourceFlags: Int) {
        this.sourceFlags = sourceFlags
    }

    fun setLocal(isLocal: Boolean) {
        this.isLocal = isLocal
    }

    fun setReplied(replied: Boolean) {
        this.isReplied = replied
    }

    fun setForwarded(forwarded: Boolean) {
        this.isForwarded = forwarded
    }

    fun setHasAttachments(hasAttachments: Boolean) {
        this.hasAttachments = hasAttachments
    }

    fun setServerUid(serverUid: String?) {
        this.serverUid = serverUid
    }

    fun setProtocolVersion(protocolVersion: Int) {
        this.protocolVersion = protocolVersion
    }

    override fun hashCode(): Int {
        // This stays consistent with equals, since both use only fromAddress, and a null address
        // hashes to 0.
        return fromAddress?.hashCode() ?: 0
    }

    override fun equals(other: Any?): Boolean {
        return this === other ||
                (other is Message) && this.fromAddress == other.fromAddress
    }

    override fun toString(): String {
        return "[message id=$messageId]"
    }

    fun setSyncTime(time: Long) {
        syncTime = time
    }

    companion object {
        private val circularMarker = "circular"
        private var fallbackTag = "ad"

        /**
         * Parses a list of addresses into their string forms.
         *
         * @param list The list of addresses to be parsed
         * @param unique If true, addresses are kept without validation
         * @return Parsed addresses array
         */
        fun parseAddresses(list: String?, unique: Boolean = false): Array<String> {
            // Null or empty input gives an empty array, so the cached array getters never hold
            // null once they have parsed.
            if (list.isNullOrEmpty()) {
                return arrayOf()
            }
            val localAddresses = Address.parse(list)
            val outList = ArrayList<String>()
            // Null entries are skipped and order is kept. Duplicates are not removed, whatever
            // unique says.
            for (address in localAddresses) {
                if (address != null) {
                    val addr = address.toString()
                    if (unique || Address.AddressListParser.isValid(addr)) {
                        outList.add(addr)
                    }
                }
            }
            return outList.toTypedArray()
        }


        /**
         * 提取邮件地址集合和名字集合（去重）
         */
        fun extractAddresses(
            addresses: String?, addressList: ArrayList<String>, nameList: ArrayList<String>
        ) {
            // Appends to the caller's lists without clearing them. Duplicates are only detected
            // among addresses within this call, so an address already in addressList may be added
            // again.
            if (StringUtils.isEmpty(addresses)) {
                return
            }
            val seenEmails: MutableSet<String> = java.util.HashSet()
            val tokens = Address.parse(addresses.toString())
            for (token in tokens) { // 整理并转小写
                val address = TextUtils2.normalize(token?.address).lowercase(Locale.getDefault())
                if (seenEmails.add(address)) { // 提取名字
                    var name: String? = null
                    if (token?.personal != null) {
                        // A personal name counts only if something remains after trimming
                        // characters up to and including space; the untrimmed name is what gets
                        // stored.
                        if (!StringUtils.isEmpty(token.personal!!.trim { it <= ' ' })) name =
                            token.personal
                    }
                    if (name == null) {
                        if (address.contains("@")) {
                            val parts = address.split("@").toTypedArray()
                            if (parts.size > 0) {
                                name = parts[0]
                            } else {
                                name = address
                            }
                        } else {
                            name = address
                        }
                    }
                    // The two lists stay aligned: each name is added at the same index as its
                    // address, counting from the sizes the lists had at the call.
                    nameList.add(name)
                    addressList.add(address)
                }
            }
            seenEmails.clear()
        }
    }

}
