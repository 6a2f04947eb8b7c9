/*
 * Moves email accounts between a backup JSON document and the email provider's SQLite data. For
 * backup, allAccountJson opens the provider database and loads every Account row. For each row it
 * builds an object keyed by the account's address, holding the account columns and both HostAuth
 * rows with passwords RSA-encrypted by the local private key, plus a Credential when the receive
 * HostAuth has a non-negative credential key. It then adds the address list and the local public
 * key. For restore, restoreAccount hands the document to an AccountRestorer, which rebuilds
 * Account, HostAuth and Credential objects, decrypts passwords with the public key carried in the
 * document, saves new accounts and registers them with the account manager. The shared
 * isRecoveringAccount flag and restoreAccountNum counter track progress: restore sets the counter
 * to the address count, and oneAccountRestoreSuccess lowers it once per skipped or
 * already-registered account.
 */
package com.android.email.backup

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import com.android.email.login.utils.RSAUtils
import com.android.email.preferences.MailPrefs
import com.android.email.utils.LogUtils
import com.android.email.utils.ObjectConstructInjector
import com.android.email.utils.SQLiteExtends
import com.android.email.utils.logError
import com.android.email.utils.logWarn
import com.android.emailcommon.provider.Account
import com.android.emailcommon.provider.Credential
import com.android.emailcommon.provider.EmailContent
import com.android.emailcommon.provider.HostAuth
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import com.android.email.utils.getAccountName

/**
 * A singleton object, so the restore flag and counter below are shared process-wide by every
 * caller and every AccountRestorer.
 */
object RestoreAccountUtils {

    private const val TAG = "BackupAndRestore-RestoreAccountUtils"
    /**
     * Keys inside each per-address object for the receive and send HostAuth sub-objects; the two
     * hAuth keys are Account fields holding HostAuth row ids. The writer and reader both use these
     * constants, so changing a string means documents written with the old string are no longer
     * read.
     */
    @VisibleForTesting
    internal const val HOST_AUTH_R = "hostAuth_r"
    @VisibleForTesting
    internal const val HOST_AUTH_S = "hostAuth_s"
    @VisibleForTesting
    internal const val HOST_AUTH_KEY_RECV = "hAuthRecv"
    @VisibleForTesting
    internal const val HOST_AUTH_KEY_SEND = "hAuthSend"

    // account column
    @VisibleForTesting
    internal const val DISPLAY_NAME = "displayName"
    @VisibleForTesting
    internal const val EMAIL_ADDRESS = "emailAddress"
    @VisibleForTesting
    internal const val SYNC_KEY = "syncKey"
    @VisibleForTesting
    internal const val SYNC_LOOKBACK = "syncLookBack"
    @VisibleForTesting
    internal const val SYNC_INTERVAL = "syncInterval"
    @VisibleForTesting
    internal const val FLAGS = "flags"
    @VisibleForTesting
    internal const val SENDER_NAME = "senderName"
    @VisibleForTesting
    internal const val RINGTONE_URI = "ringUri"
    @VisibleForTesting
    internal const val PROTOCOL_VERSION = "proVersion"
    @VisibleForTesting
    internal const val SECURITY_SYNC_KEY = "SecSyncKey"
    @VisibleForTesting
    internal const val SIGNATURE = "signature"
    @VisibleForTesting
    internal const val POLICY_KEY = "policyKey"
    @VisibleForTesting
    internal const val PING_DURATION = "pingDuration"
    @VisibleForTesting
    internal const val ACCOUNT = "account"

    // host auth column
    @VisibleForTesting
    internal const val PROTOCOL = "protocol"
    /**
     * Both getHostAuthJson and restoreHostAuth use this constant, so the string must stay exactly
     * as is for backups and restores to match.
     */
    @VisibleForTesting
    internal const val ADDRESS = "addrss"
    @VisibleForTesting
    internal const val PORT = "port"
    @VisibleForTesting
    internal const val LOGIN = "login"
    @VisibleForTesting
    internal const val PWD = "pwd"
    @VisibleForTesting
    internal const val DOMAIN = "domain"
    @VisibleForTesting
    internal const val CLIENT_ALIAS = "clientAlias"
    @VisibleForTesting
    internal const val CRED_KEY = "credKey"

    // credential column
    @VisibleForTesting
    internal const val PROV_ID = "provId"
    @VisibleForTesting
    internal const val ACCESS_TOKEN = "accessToken"
    @VisibleForTesting
    internal const val FRESH_TOKEN = "freshToken"
    @VisibleForTesting
    internal const val EXP = "Exp"

    // recv parse
    @VisibleForTesting
    internal const val ACCOUNTS = "accounts"
    @VisibleForTesting
    internal const val PUB_KEY = "pubKey"
    @VisibleForTesting
    internal const val CREDENTIAL = "credential"

    /**
     * Access goes through synchronized accessors on the object's monitor, and every assignment is
     * logged. restore sets it to true, and clears it only when the counter has already reached
     * zero after the loop.
     */
    @Volatile
    @JvmStatic
    var isRecoveringAccount: Boolean = false
        @Synchronized set(value) {
            LogUtils.debug(TAG, "backUpRestore progress: %b", value)
            field = value
        }
        @Synchronized get

    /**
     * Number of accounts still to be restored; when it drops to zero
     * [isRecoveringAccount] can be set to false.
     */
    @Volatile
    @JvmStatic
    var restoreAccountNum: Int = 0
        /**
         * Each accessor is synchronized on its own; oneAccountRestoreSuccess changes the value
         * through one get followed by one set.
         */
        @Synchronized set
        @Synchronized get


    /**
     * Get data of *CLOUD RESTORE*
     * @return format with json
     */
    @JvmStatic
    val allAccountJson: JSONObject
        get() {
            // Always returns an object. If opening or reading throws, whatever was already put is
            // returned, which may lack ACCOUNTS and PUB_KEY.
            val dataJson = ObjectConstructInjector.newJsonObject()
            try {
                // openOrCreateDatabase creates a file if none exists. A query on it then fails
                // inside loadAccountFromBackDb, which returns an empty list, so the result is an
                // empty ACCOUNTS array plus the public key.
                val mailDatabase = SQLiteDatabase.openOrCreateDatabase(
                    BackUpUtils.getEmailProviderDatabasePath(),
                    null
                )
                // use closes the database on both normal exit and exception.
                mailDatabase.use {
                    val accountList = loadAccountFromBackDb(it)
                    val accountsJsonArr = ObjectConstructInjector.newJsonArray()
                    // fill data
                    for (account in accountList) {
                        accountsJsonArr.put(account.getEmailAddress())
                        // The address is both an array entry and the key of its own object; two
                        // rows with the same address leave two array entries but only the last
                        // object.
                        dataJson.put(account.getEmailAddress(), getAddressJson(it, account))
                    }
                    dataJson.put(ACCOUNTS, accountsJsonArr)

                    // put rsa public key to json
                    dataJson.put(PUB_KEY, rsaPublicKey)
                }
            } catch (e: Exception) {
                logError(TAG, "getAllAccountJson err: ${e.message}")
            }
            return dataJson
        }

    @VisibleForTesting
    internal fun constructAccountRestorer(
        context: Context, addressSet: Set<String>,
        accountJson: JSONObject, settingJson: JSONObject?, isWpsVersion: Boolean
    ): AccountRestorer {
        // Indirection that lets tests substitute the restorer restoreAccount uses.
        return AccountRestorer(context, addressSet,
            accountJson, settingJson, isWpsVersion)
    }

    /**
     * providerAccountAddress must hold lowercase addresses, since handleRestoreOneAccount compares
     * lowercased addresses against it.
     */
    @VisibleForTesting
    class AccountRestorer(
        private val context: Context,
        private val providerAccountAddress: Set<String>,
      private val accountJson: JSONObject,
      private val settingsJson: JSONObject?,
        private val isWpsVersion: Boolean
    ) {

        /**
         * Sets the counter to the address count, then handles each address in order; every skip
         * path decrements the counter through oneAccountRestoreSuccess.
         */
        fun restore() {
            LogUtils.debug(TAG, " restoreAcc")
            val addressArray = accountJson.optJSONArray(ACCOUNTS)
            // A missing or empty address list returns before the flag, the general settings or the
            // restored marker are touched.
            if (addressArray == null || addressArray.length() <= 0) {
                return
            }

            isRecoveringAccount = true
            // put all general settings in storage
            RestorePrefUtils.restoreGeneralSettings(settingsJson)
            MailPrefs.getInstance().setAccountRestored(true)

            // Paths that reach BackUpUtils.setUpAccountManager do not decrement the counter here,
            // so those accounts stay counted after the loop.
            restoreAccountNum = addressArray.length()

            for (i in 0 until restoreAccountNum) {
                handleRestoreOneAccount(addressArray, i)
            }

            // Example: three addresses where one is empty and two already exist in the provider
            // give three decrements, so the count reaches 0 and the flag is cleared. If one of the
            // three is newly set up instead, the count stays 1 and the flag stays true.
            if (restoreAccountNum <= 0) {
                LogUtils.debug(TAG, "AccRestorer.restore false foreach ")
                isRecoveringAccount = false
            }
        }

        @VisibleForTesting
        internal fun handleRestoreOneAccount(accountAddressArray: JSONArray, i: Int) {
            // optString yields an empty string for a missing or null entry, which the next check
            // counts as a skipped account.
            val accountAddress: String = accountAddressArray.optString(i)
            if (TextUtils.isEmpty(accountAddress)) {
                LogUtils.debug(TAG, "restoreAcc err: " + "accAdd of $i is isEmpty")
                oneAccountRestoreSuccess()
                return
            }
            // Lowercased for the duplicate check only; the original case is still used below as
            // the JSON key, matching how allAccountJson wrote it.
            val lowerAccount = accountAddress.lowercase()
            if (providerAccountAddress.contains(lowerAccount)) {
                LogUtils.debug(TAG, "restoreAcc err: " + "accAdd of $i is in provider")
                oneAccountRestoreSuccess()
                return
            }

            val accountJS = accountJson.optJSONObject(accountAddress)
            if (accountJS == null) {
                LogUtils.debug(TAG, "restoreAcc err: " + "accJson of $i is null")
                oneAccountRestoreSuccess()
                return
            }
            val accountColumn = accountJS.optJSONObject(ACCOUNT)
            if (accountColumn == null) {
                LogUtils.debug(TAG, "restoreAcc err: " + "accColumn of $i is null")
                oneAccountRestoreSuccess()
                return
            }

            // The sync key is cleared so the restored account does not reuse the stored one.
            // mBaseUri targets the Account content URI for save.
            val account: Account = restoreAccountFromJson(accountColumn).also {
                it.mSyncKey = null
                it.mBaseUri = Account.CONTENT_URI
            }

            // we use recvPubKey to decrypt password content.
            val recvPubKey = accountJson.optString(PUB_KEY)

            // A missing receive or send object is only logged; the account continues with a null
            // HostAuth for that side.
            val hostAuthColumnReceive = accountJS.optJSONObject(HOST_AUTH_R)
            if (hostAuthColumnReceive == null) {
                LogUtils.debug(TAG, "restoreAcc: " +
                        "hostAuthColumnReceive of $i is null")
            }

            val hostAuthColumnSend = accountJS.optJSONObject(HOST_AUTH_S)
            if (hostAuthColumnSend == null) {
                LogUtils.debug(TAG, "restoreAcc: " +
                        "hostAuthColumnSend of $i is null")
            }

            // for OAuth account
            val credentialColumn = accountJS.optJSONObject(CREDENTIAL)
            if (credentialColumn == null) {
                LogUtils.debug(TAG, "restoreAcc: " +
                        "credentialColumn of $i is null")
            }

            // first is the receive HostAuth and second the send HostAuth, matching saveAccount's
            // parameter order.
            val hostAuthArr = optHostAuth(hostAuthColumnReceive, hostAuthColumnSend, credentialColumn, recvPubKey)

            saveAccount(account, hostAuthArr.first, hostAuthArr.second)
        }

        @VisibleForTesting
        internal fun optHostAuth(
            hostAuthRecv: JSONObject?, hostAuthSend: JSONObject?,
            credentialColumn: JSONObject?, pubKey: String?
        ): Pair<HostAuth?, HostAuth?> {
            // A present but empty object (written when the backed-up HostAuth row was missing)
            // still yields a HostAuth built from defaults, e.g. port -1.
            var hostRecv: HostAuth? = null
            if (hostAuthRecv != null) {
                hostRecv = restoreHostAuth(hostAuthRecv, pubKey).also {
                    it.mBaseUri = HostAuth.CONTENT_URI
                }
            }

            var hostSend: HostAuth? = null
            if (hostAuthSend != null) {
                hostSend = restoreHostAuth(hostAuthSend, pubKey).also {
                    it.mBaseUri = HostAuth.CONTENT_URI
                }
            }

            // A credential is attached only when a receive HostAuth exists; the same Credential
            // instance is then shared by both sides.
            if (null != hostRecv && null != credentialColumn) {// oauth part
                val credential = restoreCredential(credentialColumn).also {
                    it.mBaseUri = Credential.CONTENT_URI
                }
                hostRecv?.mCredential = credential
                hostSend?.mCredential = credential
            }

            return Pair(hostRecv, hostSend)
        }

        @VisibleForTesting
        internal fun restoreAccountFromJson(accountJson: JSONObject): Account {
            // Any exception stops filling and returns the partly filled Account. Missing ints fall
            // back to -1 for lookback and interval and to 0 for flags; missing longs become 0.
            return ObjectConstructInjector.newAccount().apply {
                try {
                    setDisplayName(accountJson.optString(DISPLAY_NAME))
                    setEmailAddress(accountJson.optString(EMAIL_ADDRESS))
                    this.mSyncKey = accountJson.optString(SYNC_KEY)
                    this.mSyncLookback = accountJson.optInt(SYNC_LOOKBACK, -1)
                    this.mSyncInterval = accountJson.optInt(SYNC_INTERVAL, -1)

                    this.mHostAuthKeyRecv = accountJson.optLong(HOST_AUTH_KEY_RECV)
                    this.mHostAuthKeySend = accountJson.optLong(HOST_AUTH_KEY_SEND)
                    setFlags(accountJson.optInt(FLAGS, 0))
                    this.mSenderName = accountJson.optString(SENDER_NAME)
                    this.mRingtoneUri = accountJson.optString(RINGTONE_URI)
                    this.mProtocolVersion = accountJson.optString(PROTOCOL_VERSION)
                    this.mSecuritySyncKey = accountJson.optString(SECURITY_SYNC_KEY)
                    this.mSignature = accountJson.optString(SIGNATURE)
                    this.mPolicyKey = accountJson.optLong(POLICY_KEY)
                    this.mPingDuration = accountJson.optLong(PING_DURATION)
                } catch (e: Exception) {
                    logWarn(TAG, "restoreAccountFromJson err: ${e.message}")
                }
            }
        }

        // restore account's recv/sender HostAuth
        @VisibleForTesting
        internal fun restoreHostAuth(json: JSONObject?, pubKey: String?): HostAuth {
            val ha = ObjectConstructInjector.newHostAuth()
            // A null object yields a HostAuth with only its constructor defaults.
            if (json == null) {
                return ha
            }
            try {
                ha.mProtocol = json.optString(PROTOCOL)
                ha.mAddress = json.optString(ADDRESS)
                ha.mPort = json.optInt(PORT, -1)
                ha.mFlags = json.optInt(FLAGS)
                ha.mLogin = json.optString(LOGIN)
                // pwd decrypt with the received public key
                var pwd = json.optString(PWD)
                // Decryption runs only when both the password and the key are non-empty; otherwise
                // the stored text is kept as the password.
                if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pubKey)) {
                    pwd = RSAUtils.publicKeyDecryptByRSA(pwd, pubKey)
                }
                ha.mPassword = pwd
                ha.mDomain = json.optString(DOMAIN)
                val clientAlias = json.optString(CLIENT_ALIAS)
                ha.mClientCertAlias = if (TextUtils.isEmpty(clientAlias)) null else clientAlias

                // credential restore later
                val credKey = json.optLong(CRED_KEY, -1)
                if (credKey != -1L) {
                    ha.mFlags = ha.mFlags or 0x10
                }
                ha.mCredentialKey = credKey
            } catch (e: Exception) {
                // On an exception the fields set so far are kept and the HostAuth is still logged
                // and returned.
                LogUtils.debug(TAG, "restoreHostAuth:%s", e.message)
            }
            logHostAuth(ha)
            return ha
        }

        private fun logHostAuth(ha: HostAuth?) {
            if (ha == null) {
                return
            }
            // Only the address and a "***" marker are logged, and the marker only when the
            // password is longer than two characters; the password text itself is never logged.
            val logPwd = StringBuilder().apply {
                append(ha.mAddress)
                append(":")
                if (ha.mPassword.length > 2) {
                    append("***")
                }
            }
            LogUtils.debug(TAG, "pwd $logPwd")
        }

        @VisibleForTesting
        internal fun restoreCredential(json: JSONObject?): Credential {
            // A null object or an exception returns a Credential with whatever fields were set; a
            // missing expiration becomes 0.
            val credential = ObjectConstructInjector.newCredential()
            if (json != null) {
                try {
                    credential.mProviderId = json.optString(PROV_ID)
                    credential.mAccessToken = json.optString(ACCESS_TOKEN)
                    credential.mRefreshToken = json.optString(FRESH_TOKEN)
                    credential.mExpiration = json.optLong(EXP, 0)
                } catch (e: Exception) {
                    logWarn(TAG, "restoreCredential err: ${e.message}")
                }
            }
            return credential
        }

        @VisibleForTesting
        internal fun saveAccount(account: Account, hostRecv: HostAuth?, hostSend: HostAuth?) {
            // An account that already reports as saved is counted as done and not written again.
            if (account.isSaved()) {
                LogUtils.debug(TAG, "restoreAcc: $account is saved")
                oneAccountRestoreSuccess()
                return
            }

            // HostAuths are attached before save so they are written together with the account.
            account.mHostAuthSend = hostSend
            account.mHostAuthRecv = hostRecv
            account.save(context)
            // only the receive address's settings are restored
            if (account.isSaved()) {
                RestorePrefUtils.restoreAccountSpecialPreference(settingsJson, account.getEmailAddress(), isWpsVersion)
            }

            // after saved in db, we'll check if it's registered or not
            // if yes, do nothing; if not, set up in account manager.
            val accounts: List<android.accounts.Account>? =
                getAndroidAccounts(setOf(account.getEmailAddress().lowercase()))
            if (BackUpUtils.isAccountRegister(accounts, account)) {
                LogUtils.debug(TAG, "restoreAcc: $account is registered")
                oneAccountRestoreSuccess()
                return
            }

            // This path leaves the counter unchanged here.
            BackUpUtils.setUpAccountManager(context, account)
        }

        /**
         * @return account manager accounts whose address is in [providerAccountAddress]
         */
        @VisibleForTesting
        internal fun getAndroidAccounts(
            providerAccountAddress: Set<String>
        ): List<android.accounts.Account>? {
            // The parameter shadows the class field of the same name. An empty set or a null or
            // empty account manager list returns null, not an empty list.
            if (providerAccountAddress.isEmpty()) {
                LogUtils.debug(TAG, "restoreAcc provider acc is null ")
                return null
            }

            val accountManagerAccounts = BackUpUtils.getAccountManagerAccounts(context)
                ?: return null

            //  no local account
            if (accountManagerAccounts.isEmpty()) {
                return null
            }
            // Filters the list from BackUpUtils in place, keeping accounts whose lowercased name
            // is in the set; the result can be an empty list when nothing matches.
            accountManagerAccounts.removeAll {
                !providerAccountAddress.contains(it.getAccountName().lowercase())
            }

            return accountManagerAccounts
        }
    }

    @JvmStatic
    fun oneAccountRestoreSuccess() {
        // Nothing stops the counter from going below zero when called more times than it was set
        // to; restore checks for zero or below.
        restoreAccountNum--
    }

    /**
     * Local rsa private key, used to encrypt the password for backup.
     *
     * @return Local current rsa private key
     */
    @VisibleForTesting
    internal val rsaPrivateKey: String
        get() {
            // Keys are generated lazily when the stored private key is empty, then the stored
            // value is read back.
            if (TextUtils.isEmpty(EmailContent.Key.mPrivateKey)) {
                EmailContent.Key.generateKeys()
            }
            return EmailContent.Key.mPrivateKey
        }

    // put in backup data, used to decrypt the password on restore.
    @VisibleForTesting
    internal val rsaPublicKey: String
        get() {
            // Generates keys when the stored public key is empty, so a backup always carries a key
            // string after generation.
            if (TextUtils.isEmpty(EmailContent.Key.mPublicKey)) {
                EmailContent.Key.generateKeys()
            }
            return EmailContent.Key.mPublicKey
        }

    @VisibleForTesting
    internal fun getAccountJson(account: Account): JSONObject {
        // With org.json, putting a null value removes the key, so a null sync key is absent in the
        // output and read back by optString as an empty string. A JSONException stops filling and
        // returns the partial object.
        val json = ObjectConstructInjector.newJsonObject()
        try {
            json.put(DISPLAY_NAME, account.getDisplayName())
            json.put(EMAIL_ADDRESS, account.getEmailAddress())
            json.put(SYNC_KEY, account.mSyncKey)
            json.put(SYNC_LOOKBACK, account.mSyncLookback)
            json.put(SYNC_INTERVAL, account.mSyncInterval)
            json.put(HOST_AUTH_KEY_RECV, account.mHostAuthKeyRecv)
            json.put(HOST_AUTH_KEY_SEND, account.mHostAuthKeySend)
            json.put(FLAGS, account.getFlags())
            json.put(SENDER_NAME, account.getSenderName())
            json.put(RINGTONE_URI, account.getRingtone())
            json.put(PROTOCOL_VERSION, account.mProtocolVersion)
            json.put(SECURITY_SYNC_KEY, account.mSecuritySyncKey)
            json.put(SIGNATURE, account.getSignature())
            json.put(POLICY_KEY, account.mPolicyKey)
            json.put(PING_DURATION, account.getPingDuration())
        } catch (e: JSONException) {
            logWarn(TAG, "getAccountJson err: ${e.message}")
        }
        return json
    }

    @VisibleForTesting
    internal fun getAddressJson(sqlite: SQLiteDatabase, account: Account): JSONObject {
        val json = ObjectConstructInjector.newJsonObject()
        try {
            json.put(ACCOUNT, getAccountJson(account))

            // getHostAuthJson turns a missing HostAuth row into an empty object rather than
            // leaving the key out.
            json.put(HOST_AUTH_S, getHostAuthJson(getHostAuth(sqlite, account.mHostAuthKeySend)))

            val hostAuthRecv = getHostAuth(sqlite, account.mHostAuthKeyRecv)
            json.put(HOST_AUTH_R, getHostAuthJson(hostAuthRecv))

            // Credential is written only when the receive row was found with a credential key of 0
            // or more; the restore side attaches it only when a receive HostAuth object exists.
            if (null != hostAuthRecv && hostAuthRecv.mCredentialKey >= 0) {
                json.put(CREDENTIAL, getCredentialJson(getCredential(sqlite, hostAuthRecv.mCredentialKey)))
            }
        } catch (e: JSONException) {
            logWarn(TAG, "getAddressJson err: ${e.message}")
        }
        return json
    }

    @VisibleForTesting
    internal fun getHostAuthJson(ha: HostAuth?): JSONObject {
        val json = ObjectConstructInjector.newJsonObject()
        if (ha != null) {
            try {
                json.put(PROTOCOL, ha.mProtocol)
                json.put(ADDRESS, ha.mAddress)
                json.put(PORT, ha.mPort)
                json.put(FLAGS, ha.mFlags)
                json.put(LOGIN, ha.mLogin)

                // password is encrypted with the local private key
                val pwd = ha.mPassword
                // Encrypted with the local private key; restore decrypts it with the public key
                // placed under PUB_KEY.
                json.put(PWD, RSAUtils.privateKeyEncryptByRSA(pwd, rsaPrivateKey))

                json.put(DOMAIN, ha.mDomain)
                // A null alias is left out, and restoreHostAuth maps the resulting empty string
                // back to null.
                if (ha.mClientCertAlias != null) {
                    json.put(CLIENT_ALIAS, ha.mClientCertAlias)
                }
                // Written even when it is -1, which restoreHostAuth reads as no credential.
                json.put(CRED_KEY, ha.mCredentialKey)
            } catch (e: JSONException) {
                logWarn(TAG, "getHostAuthJson err: ${e.message}")
            }
        }
        return json
    }

    @VisibleForTesting
    internal fun getCredentialJson(credential: Credential?): JSONObject {
        val json = ObjectConstructInjector.newJsonObject()
        if (credential != null) {
            try {
                json.put(PROV_ID, credential.mProviderId)
                json.put(ACCESS_TOKEN, credential.mAccessToken)
                json.put(FRESH_TOKEN, credential.mRefreshToken)
                json.put(EXP, credential.mExpiration)
            } catch (e: JSONException) {
                LogUtils.debug(TAG, "getCredentialJson err: %s", e.message)
            }
        }
        return json
    }

    @VisibleForTesting
    internal fun getCredential(database: SQLiteDatabase?, key: Long): Credential? {
        try {
            return database?.let {
                SQLiteExtends.query(
                    it,
                    "Credential",
                    Credential.CONTENT_PROJECTION,
                    "_id =?", arrayOf(key.toString()),
                    null, null, null
                )
            }?.use { cursor ->
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    ObjectConstructInjector.newCredential().also { it.restore(cursor) }
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            logWarn(TAG, "getCredential err: ${e.message}")
        }
        return null
    }

    @VisibleForTesting
    internal fun getHostAuth(database: SQLiteDatabase?, key: Long): HostAuth? {
        try {
            return database?.let {
                SQLiteExtends.query(
                    it, "HostAuth", HostAuth.CONTENT_PROJECTION,
                    "_id =?", arrayOf(key.toString()), null, null, null
                )
            }?.use { cursor ->
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    ObjectConstructInjector.newHostAuth().also { it.restore(cursor) }
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            logWarn(TAG, "getHostAuth err: ${e.message}")
        }
        return null
    }

    @VisibleForTesting
    internal fun loadAccountFromBackDb(database: SQLiteDatabase?): MutableList<Account> {
        val accountList = mutableListOf<Account>()
        try {
            database?.let { SQLiteExtends.query(it, "Account", Account.CONTENT_PROJECTION, "", null, null, null, null) }
                ?.use { cursor ->
                    if (cursor.count > 0) {
                        cursor.moveToFirst()
                        do {
                            accountList.add(ObjectConstructInjector.newAccount().also {
                                it.restore(cursor)
                            })
                        } while (cursor.moveToNext())
                    }
                }
        } catch (e: Exception) {
            logWarn(TAG, "loadAccFromBackDb Exception: ${e.message}")
        }
        return accountList
    }

    /**
     * Restore all accounts
     */
    fun restoreAccount(
        context: Context, providerAccountAddress: Set<String>, accountJson: JSONObject,
        settingJson: JSONObject?, isWpsVersion: Boolean
    ) {
        // Public entry point: each call builds a new restorer with these inputs and runs it once.
        val restorer = constructAccountRestorer(
        context,
            providerAccountAddress,
        accountJson,
        settingJson,
        isWpsVersion
        )
        restorer.restore()
    }
}
