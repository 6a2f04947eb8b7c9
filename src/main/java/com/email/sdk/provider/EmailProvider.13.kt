package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.AccountCursor
import com.email.sdk.customUtil.sdk.AddressTokenizer
import com.email.sdk.customUtil.sdk.Bundle2
import com.email.sdk.customUtil.sdk.CalendarContract
import com.email.sdk.customUtil.sdk.CalendarEntity
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.CursorWrapper2
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.customUtil.sdk.UriMatcher
import com.email.sdk.mail.Address
import com.email.sdk.mail.providers.Message
import com.email.sdk.mail.providers.MessageInfo
import com.email.sdk.utils.BufferedSinkFactory
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.TextUtils2
import com.email.sdk.utils.UriUtils

import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.sync.Mutex

class EmailProvider : IDataProvider {

    /**
     * Starts at -1.
     */
    private var stateCounter = AtomicInteger(-1)
    private val operationList = AtomicReference<ArrayList<Any>>(ArrayList())
    private val itemSet = HashSet<Any>()
    private val defaultAttachmentService: AttachmentService = object : AttachmentService {
        override fun deleteAttachment(attachmentId: Long) {
        }
    }
    /**
     * Falls back to a service whose deleteAttachment does nothing.
     */
    private val attachmentService: AttachmentService = defaultAttachmentService
    private val concurrentMap = ConcurrentHashMap<Any, Any>()
    private val mutex: Mutex = Mutex()

    /**
     * 为消息列表提供额外显示信息的游标包装
     */
    inner class MessageCursor(cursor: AccountCursor, mailboxKey: Long) : CursorWrapper2(cursor) {
        private val mailboxId: Long
        private var account: Account2?
        private val mailbox: Mailbox?
        private val addressCache = HashMap<Int, String?>()

        // The mailbox and account are resolved once per cursor. The account is null when the
        // mailbox cannot be restored, which sends messageInfo down the accountUri lookup for each
        // row.
        init {
            mailboxId = mailboxKey
            mailbox = Mailbox.restoreMailbox(mailboxKey)
            val mb = mailbox
            account = if (mb != null) Account2.getAccountById(mb.accountKey) else null
        }

        val messageInfo: MessageInfo
            /**
             * 获取消息的自定义信息
             */
            get() {
                val columnIndex = getColumnIndex("read")
                val integer = getIntOrNull(columnIndex)
                // A null value counts as read. The same rule applies to starred below.
                val isRead = integer == null || integer != 0

                val getColumnIndex1 = getColumnIndex("starred")
                val integer1 = getIntOrNull(getColumnIndex1)
                val isStared = integer1 == null || integer1 != 0

                val fromList = getString(getColumnIndex("fromList"))
                val fromShortString: String?
                if (fromList != null) {
                    val parsedAddresses = AddressTokenizer.tokenize(fromList)
                    if (parsedAddresses.isNotEmpty()) {
                        val parsedAddress = parsedAddresses[0]
                        // Only the first parsed address is used. When tokenizing yields nothing,
                        // the raw fromList text is shown instead. A null fromList gives an empty
                        // string.
                        fromShortString = parsedAddress?.getAddress()
                    } else {
                        //若邮件来自未解析成功
                        Logger2.warn(TAG, "Couldn't parse email address:$fromList")
                        fromShortString = fromList
                    }
                } else {
                    fromShortString = ""
                }
                val fromFriendlyString = TextUtils2.formatName(getString(getColumnIndex("displayName")))
                val accountEmail: String?
                val account = this.account
                if (account != null) {
                    accountEmail = account.getEmailAddress()?.lowercase()
                } else {
                    // With no account resolved from the mailbox, the account id comes from the
                    // last path segment of accountUri. The non-null assertion and toInt throw if
                    // that segment is missing or not numeric.
                    val accountKey = UriUtils.parse(convertUri("uiaccount", getString(getColumnIndex("accountUri"))))
                        .getLastPathSegment()!!.toInt()
                    var address = this.addressCache[accountKey]
                    if (address == null) {
                        val temAccount = Account2.getAccountById(accountKey.toLong())
                        if (temAccount != null) {
                            address = temAccount.getEmailAddress()?.lowercase()
                            // Only found accounts are cached, so rows whose account is unknown
                            // repeat the lookup every time.
                            this.addressCache[accountKey] = address
                        }
                    }
                    accountEmail = address ?: ""
                }
                val toList = getString(getColumnIndex("toList"))
                val ccList = getString(getColumnIndex("ccList"))
                val toAddressList = ArrayList<String>()
                val recepientList = ArrayList<String>()
                Message.extractAddresses(toList, toAddressList, recepientList) // 提取邮件地址和接收人
                Message.extractAddresses(ccList, toAddressList, recepientList)

                // The recipient lists are never left empty. Mailbox types 3, 4 and 5, or an
                // encoded mailbox id of type 3, get one empty placeholder in both lists.
                if (toAddressList.size == 0) {
                    if (this.mailbox != null && (this.mailbox.getType() == 3 || this.mailbox.getType() == 4 || this.mailbox.getType() == 5)) {
                        toAddressList.add("")
                        recepientList.add("")
                    } else {
                        if (EmailProvider.isValidId(this.mailboxId)
                                && EmailProvider.extractType(this.mailboxId) == 3) {
                            toAddressList.add("")
                            recepientList.add("")
                        } else {
                            if (account != null) {
                                // Here only toAddressList gets an entry, so recepientList stays
                                // empty.
                                toAddressList.add(account.getEmailAddress())
                            } else {
                                toAddressList.add("noaddressemail@123.com")
                            }
                        }
                    }
                }

                val mergeSendersColumn = getColumnIndex("mergeSenders")
                var mergeSenderAddressList : ArrayList<String?> = arrayListOf()
                var mergeSenderFriendlyList : ArrayList<String?> = arrayListOf()
                val mergeCount = getIntOrNull(getColumnIndex("mergeCount"))?:0
                // Merged senders are parsed only when the column exists and either more than one
                // message was merged or the column holds exactly the fixed sender string.
                // Otherwise each list gets one entry for this row's own sender.
                if(mergeSendersColumn > -1 && mergeCount > 1){
                    Message.extractAddresses(getString(mergeSendersColumn), mergeSenderFriendlyList, mergeSenderAddressList)
                }else if(mergeSendersColumn > -1 && StringUtils.isEqual(getString(mergeSendersColumn), "merged_ad_sender@mail.example")){
                    Message.extractAddresses(getString(mergeSendersColumn), mergeSenderFriendlyList, mergeSenderAddressList)
                }else {
                    // Both lists get exactly one entry, so the two stay the same length.
                    mergeSenderAddressList.add(fromFriendlyString) // create a merge sender array
                    mergeSenderFriendlyList.add(fromShortString) // create a merge sender array
                }

                val messageInfo =
                        MessageInfo(
                            isRead,
                            isStared,
                            fromFriendlyString,
                            0,
                            fromShortString,
                            recepientList,
                            toAddressList,
                            mergeSenderAddressList,
                            mergeSenderFriendlyList,
                            accountEmail,
                            fromList,
                            toList)
                return messageInfo
            }

        /**
         * 重写获取 额外消息类型
         */
        override fun getExtras(bundle: Bundle2?): Bundle2 {
            // MessageInfo is built only when the caller's bundle asks for the "MessageInfo" key,
            // so the per-row address parsing runs only on request. Otherwise an empty bundle comes
            // back.
            val extras = Bundle2()
            if (bundle != null && bundle.containsKey("MessageInfo")) {
                val messageInfo = this.messageInfo
                extras.put("MessageInfo", messageInfo)
            }
            return extras
        }
    }

    private enum class ESyncParamsChanged {
        NONE,
        LOOKBACK_CHANGE,
        INTERVAL_CHANGE
    }

    /**
     * 用来处理与附件的相关服务
     */
    interface AttachmentService {
        fun deleteAttachment(attachmentId: Long)
    }

    private class QueryPair(val query: String, val selection: String?)

    inner class AuthorityKey(private val authority: String, val accountId: Long, val mailboxId: Long) {

        override fun equals(o: Any?): Boolean {
            if (this === o) return true
            if (o == null) return false
            val e = o as AuthorityKey
            return mailboxId == e.mailboxId && accountId == e.accountId && authority == e.authority
        }

        override fun hashCode(): Int {
            var result = authority.hashCode()
            // Folds the 64-bit id into 32 bits by xoring its halves, which gives the same value as
            // Long.hashCode. All three fields that equals compares are mixed in, so equal keys
            // hash equally.
            result = 31 * result + (mailboxId xor (mailboxId ushr 32)).toInt()
            result = 31 * result + (accountId xor (accountId ushr 32)).toInt()
            return result
        }
    }

    companion object {
        private var accountCache: Uri2? = null
        private var mailboxUri: Uri2? = null
        private var accountUri: Uri2? = null
        private var accountBaseUri: Uri2? = null
        private var accountListCache: Uri2? = null
        private var cachedSettings: Uri2? = null

        /**
         * Created on first access. Kotlin's default lazy is synchronized, so all callers share one
         * instance.
         */
        val instance: EmailProvider by lazy { EmailProvider() }

        private val TAG: String = EmailProvider::class.java.simpleName
        private val defaultValues = ContentValues2()
        /**
         * Any URI that matches no registered pattern yields -1.
         */
        private val uriMatcher = UriMatcher(-1)

        private val accountProjectionHolder: Lazy<Array<String>> = lazy { emptyArray<String>() }
        private var attachmentIdRef: AtomicReference<Array<String>>? = null
        private var attachmentProjectionRef: AtomicReference<Array<String>>? = null
        private var folderProjectionRef: AtomicReference<Array<String>>? = null
        private var attachmentProjectionHolder: AtomicReference<Array<String>>? = null
        private var accountRef: AtomicReference<Account>? = null
        private var attachmentRef: AtomicReference<Attachment>? = null

        private var  cacheMap: HashMap<String, String>? = null

        /**
         * Each address parsed from the input becomes one attendee row with the given relationship.
         * Input that parses to no addresses adds nothing.
         */
        fun addAttendees(selfAttendeeEmail: String?, eventEntity: CalendarEntity, relationship: Int) {
            val addresses = Address.AddressListParser.parse(selfAttendeeEmail)
            if (addresses.isNotEmpty()) {
                for (address in addresses) {
                    val values = ContentValues2()
                    values.put("attendeeRelationship", relationship)
                    values.put("attendeeName", address.getPersonal())
                    values.put("attendeeEmail", address.getAddress())
                    eventEntity.add(CalendarContract.Attendees.getContentUri(), values)
                }
            }
        }
        /**
         * 判断id是否属于有效账号id
         */
        fun isAccountKey(id: Long): Boolean {
            // True only when the upper 32 bits equal exactly 268435456. The lower 32 bits are
            // ignored, so any type or index stored there still counts.
            return id shr 32 == 268435456L
        }

        /**
         * 判断账户id和类型是二合一标志
         */
        fun isValidId(keyAndType: Long?): Boolean =  (if(keyAndType == null) false else keyAndType >= 1L shl 32)

        /**
         * 获取类型
         */
        fun extractType(id: Long): Int {
            // Reads only the low 4 bits. A type written by encodeId round-trips only when it is
            // 0..15. For example, encodeId(5, 3) = 21474836483, and this returns 3.
            return (id and 0xf).toInt()
        }

        fun extractAccountId(id: Long): Long {
            // An arithmetic shift, so it is the inverse of encodeId for non-negative account ids.
            // encodeId(5, 3) gives 5 back.
            return id shr 32
        }

        fun encodeId(accountId: Long, type: Int): Long {
            // The type is added, not masked. A type at or above 2^32, or a negative one, changes
            // the account part read back by extractAccountId.
            return (accountId shl 32) + type
        }

        fun buildUri(type: String, id: String): String {
            // The id is inserted as given, without any encoding.
            return "content://com.email.sdk.provider/$type/$id"
        }

        fun getUri(type: String, id: Long): Uri2 {
            return Uri2.parse(buildContentUri(type, id))
        }

        /**
         * A type 8 mailbox is created and saved on first use, with sync interval 0 and sync time
         * -1, so later calls return the stored one.
         */
        fun getSearchMailbox(accountId: Long): Mailbox {
            val boxes = Mailbox.restoreMailboxWithType(accountId, 8)
            if (boxes == null) {
                val box = Mailbox()
                box.setAccountKey(accountId)
                box.setServerId("__search_mailbox__")
                box.setVisible(false)
                box.setDisplayName("__search_mailbox__")
                box.setSyncInterval(0)
                box.setType(8)
                box.setFlags(8)
                box.setSyncTime(-1L)
                box.save()
                return box
            } else {
                return boxes
            }

        }

        fun initUris() {
            // setMessageUri below marks that this has already run, so a later call returns before
            // adding the matcher entries again.
            if (getMessageUri() != null) return

            setIntegrityCheck(Uri2.parse("content://com.email.sdk.provider/integrityCheck"))
            setStatus(Uri2.parse("content://com.email.sdk.provider/status"))
            setUiMessages(Uri2.parse("content://com.email.sdk.uinotifications/uimessages"))
            setChatMessages(Uri2.parse("content://com.email.sdk.uinotifications/chatmessages"))
            setUiFolder(Uri2.parse("content://com.email.sdk.uinotifications/uifolder"))
            setUiFolders(Uri2.parse("content://com.email.sdk.uinotifications/uifolders"))
            setUiAccounts(Uri2.parse("content://com.email.sdk.uinotifications/uiaccount"))
            setUiAttachment(Uri2.parse("content://com.email.sdk.uinotifications/uiattachment"))
            setUiAttachments(Uri2.parse("content://com.email.sdk.uinotifications/uiattachments"))
            setAccountCache(Uri2.parse("content://com.email.sdk.uinotifications/uiaccts"))
            setMessageUri(Uri2.parse("content://com.email.sdk.uinotifications/uimessage"))
            setUiRecentFolders(Uri2.parse("content://com.email.sdk.uinotifications/uirecentfolders"))
            setUiFilterRuleList(Uri2.parse("content://com.email.sdk.uinotifications/uifilterrulelist"))
            setUiSearch(Uri2.parse("content://com.email.sdk.uinotifications/uisearch"))

            // Codes are grouped by table in blocks, with the low bits choosing the variant, for
            // example 8192 for the message list and 8193 for one message. Each code must stay
            // unique across this matcher and the ones ContactProvider adds.
            uriMatcher.addURI("com.email.sdk.provider", "account", 0)
            uriMatcher.addURI("com.email.sdk.provider", "account/#", 1)
            uriMatcher.addURI("com.email.sdk.provider", "accountCheck/#", 4)
            uriMatcher.addURI("com.email.sdk.provider", "mailbox", 4096)
            // The "*" wildcard accepts any single segment, not just digits as "#" does.
            uriMatcher.addURI("com.email.sdk.provider", "mailbox/*", 4097)
            uriMatcher.addURI("com.email.sdk.provider", "mailboxNotification/#", 4098)
            uriMatcher.addURI("com.email.sdk.provider", "mailboxMostRecentMessage/#", 4099)
            uriMatcher.addURI("com.email.sdk.provider", "mailboxCount/#", 4100)
            uriMatcher.addURI("com.email.sdk.provider", "message", 8192)
            uriMatcher.addURI("com.email.sdk.provider", "message/#", 8193)
            uriMatcher.addURI("com.email.sdk.provider", "attachment", 12288)
            uriMatcher.addURI("com.email.sdk.provider", "attachment/#", 12289)
            uriMatcher.addURI("com.email.sdk.provider", "attachment/message/#", 12290)
            uriMatcher.addURI("com.email.sdk.provider", "attachment/cachedFile", 12291)
            uriMatcher.addURI("com.email.sdk.provider", "body", 40960)
            uriMatcher.addURI("com.email.sdk.provider", "body/#", 40961)
            uriMatcher.addURI("com.email.sdk.provider", "hostauth", 16384)
            uriMatcher.addURI("com.email.sdk.provider", "hostauth/*", 16385)
            uriMatcher.addURI("com.email.sdk.provider", "credential", 45056)
            uriMatcher.addURI("com.email.sdk.provider", "credential/*", 45057)
            uriMatcher.addURI("com.email.sdk.provider", "syncedMessage/#", 8194)
            uriMatcher.addURI("com.email.sdk.provider", "messageMove", 8196)
            uriMatcher.addURI("com.email.sdk.provider", "messageChange", 8197)
            uriMatcher.addURI("com.email.sdk.provider", "deletedMessage", 24576)
            uriMatcher.addURI("com.email.sdk.provider", "deletedMessage/#", 24577)
            uriMatcher.addURI("com.email.sdk.provider", "updatedMessage", 20480)
            uriMatcher.addURI("com.email.sdk.provider", "updatedMessage/#", 20481)
            uriMatcher.addURI("com.email.sdk.provider", "policy", 28672)
            uriMatcher.addURI("com.email.sdk.provider", "policy/#", 28673)
            uriMatcher.addURI("com.email.sdk.provider", "uifolders/#", 36864)
            uriMatcher.addURI("com.email.sdk.provider", "uifullfolders/#", 36881)
            uriMatcher.addURI("com.email.sdk.provider", "uiallfolders/#", 36882)
            uriMatcher.addURI("com.email.sdk.provider", "uisubfolders/#", 36865)
            uriMatcher.addURI("com.email.sdk.provider", "chatmessages/#", 36883)
            uriMatcher.addURI("com.email.sdk.provider", "uimessages/#", 36866)
            uriMatcher.addURI("com.email.sdk.provider", "uimessage/#", 36867)
            uriMatcher.addURI("com.email.sdk.provider", "uiundo", 36868)
            uriMatcher.addURI("com.email.sdk.provider", "uirefresh/#", 36869)
            uriMatcher.addURI("com.email.sdk.provider", "uifolder/*", 36870)
            uriMatcher.addURI("com.email.sdk.provider", "uiaccount/#", 36871)
            uriMatcher.addURI("com.email.sdk.provider", "uiaccts", 36872)
            uriMatcher.addURI("com.email.sdk.provider", "uiattachments/#", 36873)
            uriMatcher.addURI("com.email.sdk.provider", "uiattachment/#", 36874)
            uriMatcher.addURI("com.email.sdk.provider", "uisearch/#", 36875)
            uriMatcher.addURI("com.email.sdk.provider", "uiaccountdata/#", 36876)
            uriMatcher.addURI("com.email.sdk.provider", "uiloadmore/#", 36877)
            uriMatcher.addURI("com.email.sdk.provider", "uiconversation/#", 36878)
            uriMatcher.addURI("com.email.sdk.provider", "uirecentfolders/#", 36879)
            uriMatcher.addURI("com.email.sdk.provider", "uifilterrulelist/#", 36886)
            uriMatcher.addURI("com.email.sdk.provider", "pickTrashFolder/#", 5)
            uriMatcher.addURI("com.email.sdk.provider", "pickSentFolder/#", 6)
            uriMatcher.addURI("com.email.sdk.provider", "uisearchrefresh/#", 36885)

            //register calendar,contact uri
            uriMatcher.addURI("com.email.sdk.provider", "event", 1048576)
            uriMatcher.addURI("com.email.sdk.provider", "event/#", 1048577)
            uriMatcher.addURI("com.email.sdk.provider", "eventAccount/#", 1048578)
            uriMatcher.addURI("com.email.sdk.provider", "eventAttachment", 61440)
            uriMatcher.addURI("com.email.sdk.provider", "eventAttachment/#", 61441)
            uriMatcher.addURI("com.email.sdk.provider", "alarm", 69632)
            uriMatcher.addURI("com.email.sdk.provider", "alarm/#", 69633)
            uriMatcher.addURI("com.email.sdk.provider", "attendee", 77824)
            uriMatcher.addURI("com.email.sdk.provider", "Attendee/#", 77825)
            uriMatcher.addURI("com.email.sdk.provider", "timezone", 81920)
            uriMatcher.addURI("com.email.sdk.provider", "timezone/#", 81921)
            uriMatcher.addURI("com.email.sdk.provider", "observance", 86016)
            uriMatcher.addURI("com.email.sdk.provider", "observance/#", 86017)
            uriMatcher.addURI("com.email.sdk.provider", "rsakey", 73728)
            uriMatcher.addURI("com.email.sdk.provider", "filterRule", 90112)
            uriMatcher.addURI("com.email.sdk.provider", "filterRule/#", 90113)
            uriMatcher.addURI("com.email.sdk.provider", "filterCondition", 94208)
            uriMatcher.addURI("com.email.sdk.provider", "filterCondition/#", 94209)

            uriMatcher.addURI("com.email.sdk.provider", "emlAttachment", 1044481)
            uriMatcher.addURI("com.email.sdk.provider", "emlAttachment/#", 1044480)
            ContactProvider.registerUriMatcher(uriMatcher)
            // The sink factory is initialised only on the first, full pass through this method.
            BufferedSinkFactory.init()
        }
    }
 }
