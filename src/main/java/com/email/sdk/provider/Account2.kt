package com.email.sdk.provider

import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.utils.CursorUtils
import com.squareup.sqldelight.db.SqlCursor

/**
 * The SDK's row of the Account table: a mail account with its two servers (receiving and sending HostAuth
 * rows), its sync settings and its flags. The WPS login type (`type`) tells OAuth accounts apart.
 */
open class Account2 : EmailContent {
    var displayName: String? = null
    var emailAddress: String? = null
    var syncKey: String? = null
    var syncLookback: Int = 0
    var syncInterval: Int = CHECK_INTERVAL_NEVER
    var hostAuthKeyRecv: Long = 0
    var hostAuthKeySend: Long = 0
    var flags: Int = 0
    var senderName: String? = null
    var ringtoneUri: String? = null
    var protocolVersion: String? = null
    var securitySyncKey: String? = null
    var signature: String? = null
    var policyKey: Long = 0
    var pingDuration: Long = 0
    /** The login type of the account (0 a plain password login; the OAuth providers' types above it). */
    var type: Int = 0

    var hostAuthRecv: HostAuth? = null
    var hostAuthSend: HostAuth? = null

    /** Set while the account is only being set up and is not to be shown or synced yet (not stored). */
    var isTemporary: Boolean = false

    /** Whether the receiving server answered IDLE when the account was checked (not stored). */
    var supportIdel: Boolean = false

    /** The security policy the server asked for when the account was checked (not stored with the row). */
    var policy: Policy? = null

    constructor() : super() {
        baseUri = CONTENT_URI
    }

    constructor(emailAddress: String?, type: Int) : this() {
        this.emailAddress = emailAddress
        this.type = type
    }

    override fun restore(cursor: SqlCursor) {
        baseUri = CONTENT_URI
        id = CursorUtils.getLong(cursor, 0, -1)
        displayName = cursor.getString(1)
        emailAddress = cursor.getString(2)
        syncKey = cursor.getString(3)
        syncLookback = CursorUtils.getInt(cursor, 4)
        syncInterval = CursorUtils.getInt(cursor, 5)
        hostAuthKeyRecv = CursorUtils.getLong(cursor, 6, 0)
        hostAuthKeySend = CursorUtils.getLong(cursor, 7, 0)
        flags = CursorUtils.getInt(cursor, 8)
        senderName = cursor.getString(9)
        ringtoneUri = cursor.getString(10)
        protocolVersion = cursor.getString(11)
        securitySyncKey = cursor.getString(12)
        signature = cursor.getString(13)
        policyKey = CursorUtils.getLong(cursor, 14, 0)
        pingDuration = CursorUtils.getLong(cursor, 15, 0)
        type = CursorUtils.getInt(cursor, 16)
    }

    override fun toContentValues(): ContentValues2 {
        val values = ContentValues2()
        values.put(DISPLAY_NAME, displayName)
        values.put(EMAIL_ADDRESS, emailAddress)
        values.put(SYNC_KEY, syncKey)
        values.put(SYNC_LOOKBACK, syncLookback)
        values.put(SYNC_INTERVAL, syncInterval)
        values.put(HOST_AUTH_KEY_RECV, hostAuthKeyRecv)
        values.put(HOST_AUTH_KEY_SEND, hostAuthKeySend)
        values.put(FLAGS, flags)
        values.put(SENDER_NAME, senderName)
        values.put(RINGTONE_URI, ringtoneUri)
        values.put(PROTOCOL_VERSION, protocolVersion)
        values.put(SECURITY_SYNC_KEY, securitySyncKey)
        values.put(SIGNATURE, signature)
        values.put(POLICY_KEY, policyKey)
        values.put(PING_DURATION, pingDuration)
        values.put(TYPE, type)
        return values
    }

    /** The receiving server, read from its row (or made new) the first time it is asked for. */
    fun getOrCreateHostAuthRecv(): HostAuth {
        val auth = hostAuthRecv ?: (if (hostAuthKeyRecv > 0) HostAuth.restoreHostAuthWithId(hostAuthKeyRecv) else null)
            ?: HostAuth()
        hostAuthRecv = auth
        return auth
    }

    /** The sending server, read from its row (or made new) the first time it is asked for. */
    fun getOrCreateHostAuthSend(): HostAuth {
        val auth = hostAuthSend ?: (if (hostAuthKeySend > 0) HostAuth.restoreHostAuthWithId(hostAuthKeySend) else null)
            ?: HostAuth()
        hostAuthSend = auth
        return auth
    }

    /** The receiving server's protocol ("imap", "pop3", "eas"), or null when it has none. */
    fun getProtocol(): String? = getOrCreateHostAuthRecv().protocol

    /** The domain part of the account's address. */
    fun getDomain(): String? = emailAddress?.substringAfterLast('@', "")?.takeIf { it.isNotEmpty() }

    /** What happens on the server when a message is deleted here (the delete-policy bits of the flags). */
    fun getDeletePolicy(): Int = (flags and FLAGS_DELETE_POLICY_MASK) shr FLAGS_DELETE_POLICY_SHIFT

    fun setDeletePolicy(policy: Int) {
        flags = (flags and FLAGS_DELETE_POLICY_MASK.inv()) or
            ((policy shl FLAGS_DELETE_POLICY_SHIFT) and FLAGS_DELETE_POLICY_MASK)
    }

    fun isOAuth(): Boolean = type != 0 || hostAuthRecv?.shouldUseOAuth() == true

    fun isMicrosoftOAuth(): Boolean = isMicrosoftType(type)

    /** Writes the account's flags into its row. */
    fun updateFlagToDB(): Int {
        val values = ContentValues2()
        values.put(FLAGS, flags)
        return update(values)
    }

    override fun toString(): String = "Account2[$id]"

    companion object {
        /** Whether the account's protocol type signs in with a registered OAuth client of its provider. */
        fun isFirstPartyAccount(protocolType: Int): Boolean =
            com.email.sdk.utility.OAuthConfigProvider.hasProviderConfig(protocolType)

        const val TABLE_NAME = "Account"
        @JvmField
        val CONTENT_URI: Uri2 = Uri2.parse(EmailContent.CONTENT_URI + "/account")

        const val CHECK_INTERVAL_NEVER = -1
        const val CHECK_INTERVAL_PUSH = -2

        const val FLAGS_NOTIFY_NEW_MAIL = 1
        const val FLAGS_VIBRATE = 2
        const val FLAGS_DELETE_POLICY_MASK = 4 or 8
        const val FLAGS_DELETE_POLICY_SHIFT = 2
        const val FLAGS_INCOMPLETE = 16
        const val FLAGS_SECURITY_HOLD = 32
        const val FLAGS_INITIAL_SYNC_DONE = 0x4000

        const val DELETE_POLICY_NEVER = 0
        const val DELETE_POLICY_ON_DELETE = 2

        /** The OAuth login types: Gmail, QQ, and the Microsoft ones that the Outlook sign-in page sets. */
        const val TYPE_GMAIL = 4
        const val TYPE_QQ = 5
        private val MICROSOFT_TYPES = intArrayOf(6, 7, 15, 17)

        const val DISPLAY_NAME = "displayName"
        const val EMAIL_ADDRESS = "emailAddress"
        const val SYNC_KEY = "syncKey"
        const val SYNC_LOOKBACK = "syncLookback"
        const val SYNC_INTERVAL = "syncInterval"
        const val HOST_AUTH_KEY_RECV = "hostAuthKeyRecv"
        const val HOST_AUTH_KEY_SEND = "hostAuthKeySend"
        const val FLAGS = "flags"
        const val SENDER_NAME = "senderName"
        const val RINGTONE_URI = "ringtoneUri"
        const val PROTOCOL_VERSION = "protocolVersion"
        const val SECURITY_SYNC_KEY = "securitySyncKey"
        const val SIGNATURE = "signature"
        const val POLICY_KEY = "policyKey"
        const val PING_DURATION = "pingDuration"
        const val TYPE = "type"

        @JvmField
        val CONTENT_PROJECTION = arrayOf(
            "_id", DISPLAY_NAME, EMAIL_ADDRESS, SYNC_KEY, SYNC_LOOKBACK, SYNC_INTERVAL, HOST_AUTH_KEY_RECV,
            HOST_AUTH_KEY_SEND, FLAGS, SENDER_NAME, RINGTONE_URI, PROTOCOL_VERSION, SECURITY_SYNC_KEY, SIGNATURE,
            POLICY_KEY, PING_DURATION, TYPE
        )

        @JvmStatic
        fun restoreAccountWithId(id: Long): Account2? =
            restoreContentWithId(CONTENT_URI, CONTENT_PROJECTION, id) { Account2() }

        /** The account whose address is [emailAddress] (case ignored), or null. */
        @JvmStatic
        fun restoreAccountWithAddress(emailAddress: String?): Account2? {
            if (emailAddress == null) return null
            return restoreContents(CONTENT_URI, CONTENT_PROJECTION, "$EMAIL_ADDRESS=? COLLATE NOCASE",
                arrayOf(emailAddress), null) { Account2() }.firstOrNull()
        }

        /** Every stored account, in the order they were added. */
        @JvmStatic
        fun getAllAccounts(): List<Account2> =
            restoreContents(CONTENT_URI, CONTENT_PROJECTION, null, null, "_id ASC") { Account2() }

        /** The receiving protocol of the account with this id, or null when there is no such account. */
        @JvmStatic
        fun getProtocol(accountId: Long?): String? = accountId?.let { restoreAccountWithId(it)?.getProtocol() }

        @JvmStatic
        fun isMicrosoftType(type: Int): Boolean =
            type in MICROSOFT_TYPES

        /** OAuth accounts (whose provider already confirmed the login) skip the setup's confirmation prompt. */
        @JvmStatic
        fun shouldSkipPrompt(type: Int): Boolean = type != 0
    }
}
