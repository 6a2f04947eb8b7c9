package com.android.emailcommon.provider

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteException
import com.android.email.EmailApplication
import com.android.email.threadpool.ThreadPool
import com.android.email.utils.AccountUtils
import com.android.email.utils.LogUtils
import org.json.JSONArray
import org.json.JSONObject

class ServerConfig : Comparable<ServerConfig> {
    var domain: String? = null
    var recvProtocol: String? = null
    var recvAddress: String? = null
    /**
     * -1 marks a port not yet set; fromCursor and fromJson overwrite it, and fromJson writes 0
     * when the key is missing.
     */
    var recvPort = -1
    var recvFlags = 0
    var recvTemplate: String? = null
    var sendProtocol: String? = null
    var sendAddress: String? = null
    var sendPort = -1
    var sendFlags = 0
    var sendTemplate: String? = null
    /**
     * Rank used for ordering: queryConfigs sorts rows by it descending, compareTo puts higher
     * values first, and restoreFromAccount sets it from the receive protocol through prepare.
     */
    var hots = 0

    companion object {
        /**
         * Column names in the exact order fromCursor reads by index; queryConfigs passes this
         * array as the projection, so reordering or inserting a name shifts every index in
         * fromCursor. The same names serve as ContentValues keys in upsertConfig and as JSON keys
         * in fromJson.
         */
        val FIELD_NAMES = arrayOf(
            "domain",              // 0
            "recvProtocol",
            "recvAddress",
            "recvPort",
            "recvFlags",
            "recvTemplate",
            "sendProtocol",
            "sendAddress",
            "sendPort",
            "sendFlags",
            "sendTemplate",
            "hots"                 // 11
        )

        /**
         * Reads columns by position, so it is only correct for a cursor whose projection is
         * FIELD_NAMES.
         */
        private fun fromCursor(c: Cursor): ServerConfig {
            return ServerConfig().apply {
                domain = c.getString(0)
                recvProtocol = c.getString(1)
                recvAddress = c.getString(2)
                recvPort = c.getInt(3)
                recvFlags = c.getInt(4)
                recvTemplate = c.getString(5)
                sendProtocol = c.getString(6)
                sendAddress = c.getString(7)
                sendPort = c.getInt(8)
                sendFlags = c.getInt(9)
                sendTemplate = c.getString(10)
                hots = c.getInt(11)
            }
        }

        private fun unExpandTemplate2(emailAddress: String?, login: String?): String {
            val user = AccountUtils.getLocalPart(emailAddress)
            // Without a usable user part no template can be built, so it falls back to "email",
            // which expands back to the full address.
            if (user.isNullOrEmpty()) {
                LogUtils.debug(
                    "ServerConfig",
                    "give up unExpand template by illegal emailAddress."
                )
                return "email"
            }
            LogUtils.debug(
                "ServerConfig",
                "unExpandTemplate(login:$login, user:$user)"
            )
            // Order matters: the full-address check runs before the user check. The last branch is
            // a plain, non-regex replace that only touches a backslash directly followed by user,
            // so a login such as ann.smith is kept as is.
            return when {
                login == null || login == emailAddress!! -> "email"
                login == user -> "user"
                else -> login.replace("\\$user", "\\user")
            }
        }

        fun expandTemplate2(emailAddress: String?, template: String?): String {
            val user = AccountUtils.getLocalPart(emailAddress)
            if (user.isNullOrEmpty()) {
                LogUtils.debug(
                    "ServerConfig",
                    "give up expand template by illegal emailAddress."
                )
                return ""
            }
            LogUtils.debug(
                "ServerConfig",
                "expandTemplate(template:$template, user:$user)"
            )
            // In the last branch the regex matches a literal backslash plus user, and the doubled
            // backslash in the replacement yields one literal backslash before the name. If
            // replaceAll throws, as it can when the name holds a $, the full address is used
            // instead.
            return when {
                template == null -> emailAddress!!
                template == "email" -> emailAddress!!
                template == "user" -> user
                else -> runCatching { template.replace("\\\\user".toRegex(), "\\\\$user") }.getOrNull() ?: emailAddress!!
            }
        }

        /**
         * Captures a working account's settings as a cacheable config keyed by the domain from
         * parseDomain, and returns null when no domain is found. Logins are turned back into
         * templates so the record fits other addresses of the same domain.
         */
        fun restoreFromAccount(account: Account): ServerConfig? {
            val recvHostAuth = account.getOrCreateHostAuthRecv(EmailApplication.get())
            val domain = AccountUtils.parseDomain(account.getEmailAddress(), true)
            if (domain.isEmpty()) {
                LogUtils.debug(
                    "ServerConfig",
                    "ServerConfig restore account domain is null"
                )
                return null
            }
            return ServerConfig().apply {
                this.domain = domain
                recvProtocol = recvHostAuth.protocol
                recvAddress = recvHostAuth.address
                recvPort = recvHostAuth.port
                recvFlags = recvHostAuth.flags
                recvTemplate = unExpandTemplate2(account.getEmailAddress(), recvHostAuth.login)
                val sendHostAuth = account.getOrCreateHostAuthSend(EmailApplication.get())
                sendProtocol = sendHostAuth.protocol
                sendAddress = sendHostAuth.address
                sendPort = sendHostAuth.port
                sendFlags = sendHostAuth.flags
                sendTemplate = unExpandTemplate2(account.getEmailAddress(), sendHostAuth.login)

                // Overwrites hots with the protocol rank, so a saved eas entry (3) outranks imap
                // (2) and pop3 (1) when read back with hots DESC.
                prepare()
                LogUtils.debug(
                    "ServerConfig",
                    "ServerConfig restore serverConfig :$this"
                )
            }
        }

        /**
         * Puts the configuration's servers into the account, with the logins its templates give
         * for the account's address; the sending side signs in with the receiving side's password.
         */
        @JvmStatic
        fun applyServerConfig(account: Account, config: ServerConfig) {
            // Order matters: the receive side must be filled before the send side reads
            // recv.mPassword. Each side gets its own login from its own template.
            val address = account.mEmailAddress
            val recv = account.getOrCreateHostAuthRecv(null).apply {
                setConnection(config.recvProtocol, config.recvAddress, config.recvPort, config.recvFlags)
                mLogin = expandTemplate2(address, config.recvTemplate)
            }
            account.getOrCreateHostAuthSend(null).apply {
                setConnection(config.sendProtocol, config.sendAddress, config.sendPort, config.sendFlags)
                mLogin = expandTemplate2(address, config.sendTemplate)
                mPassword = recv.mPassword
            }
        }

        /** Whether the configuration can be tried for the account; if so it is put into it. */
        @JvmStatic
        fun isServerConfigApplicable(account: Account, config: ServerConfig?): Boolean {
            // A config without a receive protocol is rejected before the account is touched, so a
            // false result leaves the account unchanged.
            if (config == null || config.recvProtocol.isNullOrEmpty()) return false
            applyServerConfig(account, config)
            return true
        }

        /** Reads the configurations of a server answer (a JSON array) that fit the protocol type. */
        @JvmStatic
        fun parseServerConfigs(out: MutableList<ServerConfig>, result: String, protocolType: Int, isOffice365Mode: Boolean) {
            // An answer that is not a JSON array is ignored without error and leaves out
            // unchanged. Entries are appended, so out may already hold configs.
            val array = runCatching { JSONArray(result) }.getOrNull() ?: return
            // Same protocol codes as queryConfigs; any other type means no protocol filter.
            val protocols = when (protocolType) {
                1 -> listOf("imap", "pop3")
                2 -> listOf("eas")
                3 -> listOf("imap")
                4 -> listOf("pop3")
                else -> null
            }
            for (i in 0 until array.length()) {
                // Elements that are not objects are skipped. Configs built here have no domain,
                // and their hots comes from the answer rather than from prepare.
                val config = fromJson(array.optJSONObject(i) ?: continue)
                if (protocols != null && config.recvProtocol !in protocols) continue
                // A missing recvAddress reads as an empty string through optString, so such an
                // entry is dropped in Office365 mode.
                if (isOffice365Mode && config.recvAddress?.contains("office365") != true) continue
                out.add(config)
            }
        }

        /** Orders the configurations by hots, highest first. */
        @JvmStatic
        fun sortServerConfigs(configs: MutableList<ServerConfig>) {
            // Uses compareTo. The JVM list sort is stable, so configs with equal hots keep the
            // order of the answer.
            configs.sort()
        }

        /**
         * Puts the best configuration of a server answer into the account and keeps the others to
         * try next. False when the answer holds none that fits.
         */
        @JvmStatic
        fun applyServerConfig(account: Account, result: String?, protocolType: Int, isOffice365Mode: Boolean): Boolean {
            val configs = ArrayList<ServerConfig>()
            parseServerConfigs(configs, result ?: return false, protocolType, isOffice365Mode)
            if (configs.isEmpty()) return false
            // Example: entries with hots 1, 3, 2 sort to 3, 2, 1; the 3 is put into the account
            // and [2, 1] is kept on mServerConfigs for later tries.
            sortServerConfigs(configs)
            applyServerConfig(account, configs[0])
            // subList is a view into configs, so it is copied into a new ArrayList before being
            // kept on the account. A single config leaves an empty list.
            account.mServerConfigs = ArrayList<Any>(configs.subList(1, configs.size))
            return true
        }

        /**
         * Takes the first row, which has the highest hots because queryConfigs orders by hots
         * DESC. Returns null when the domain is empty, the query fails or no row matches.
         */
        fun restoreConfig(domain: String, protocolType: Int, isOffice365Mode: Boolean): ServerConfig? {
            val res = queryConfigs(domain, protocolType, isOffice365Mode)
            val config = if (res.isNullOrEmpty()) null else res[0]
            LogUtils.debug(
                "ServerConfig",
                "ServerConfig restore serverConfig :$config"
            )
            return config
        }

        /**
         * Returns null for an empty domain or an SQLiteException, and an empty list when no row
         * matches.
         */
        fun queryConfigs(domain: String, protocolType: Int, isOffice365Mode: Boolean): List<ServerConfig>? {
            LogUtils.debug(
                "ServerConfig", "ServerConfig restore domain:" + domain +
                        ", protocolType:" + protocolType + ", isOffice365Mode:" + isOffice365Mode
            )
            if (domain.isEmpty()) return null

            // This default selection needs exactly two args. Type 1 widens it to three, types 2 to
            // 4 reuse it with one protocol, and other types drop the protocol clause. The domain
            // compare ignores case.
            var selection = "domain=? COLLATE NOCASE AND recvProtocol=?"
            // 1: IMAP or POP3, 2: EAS, 3: IMAP, 4: POP3, otherwise any protocol
            val args: Array<String> = when (protocolType) {
                1 -> {
                    selection = "domain=? COLLATE NOCASE AND (recvProtocol=? OR recvProtocol=?)"
                    arrayOf(domain, "imap", "pop3")
                }
                2 ->
                    arrayOf(domain, "eas")
                3 ->
                    arrayOf(domain, "imap")
                4 ->
                    arrayOf(domain, "pop3")
                else -> {
                    selection = "domain=? COLLATE NOCASE"
                    arrayOf(domain)
                }
            }
            if (isOffice365Mode) {
                // The LIKE pattern is written into the SQL itself, so args needs no extra entry.
                selection += " AND (recvAddress LIKE '%office365%')"
            }

            var cursor: Cursor? = null
            try {
                // Only SQLiteException is caught here; any other exception from the provider
                // reaches the caller.
                cursor = EmailApplication.getInstance().contentResolver.query(
                    ConfigProvider.LOCAL_CONFIG_URI,
                    FIELD_NAMES,
                    selection,
                    args,
                    "hots DESC"
                )
            } catch (e: SQLiteException) {
                LogUtils.debug(
                    "ServerConfig",
                    "SQLiteException happen while query local config : ${e.message}"
                )
                return null
            }
            val out = arrayListOf<ServerConfig>()
            // A null cursor or one without rows yields an empty list rather than null.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    out.add(fromCursor(cursor))
                } while (cursor.moveToNext())
                LogUtils.debug("ServerConfig", "ServerConfig restore success.")
            }
            cursor?.close()
            LogUtils.debug("ServerConfig", "ServerConfig restore success :${out.size}")
            return out
        }

        /**
         * Missing keys fall back to optString's empty string and optInt's 0, so an entry without a
         * port gets 0, not -1. domain stays null, so save skips such a config until a domain is
         * set.
         */
        fun fromJson(responseJSONObj: JSONObject): ServerConfig {
            return ServerConfig().apply {
                recvProtocol = responseJSONObj.optString("recvProtocol")
                recvAddress = responseJSONObj.optString("recvAddress")
                recvPort = responseJSONObj.optInt("recvPort")
                recvFlags = responseJSONObj.optInt("recvFlags")
                recvTemplate = responseJSONObj.optString("recvTemplate")
                sendProtocol = responseJSONObj.optString("sendProtocol")
                sendAddress = responseJSONObj.optString("sendAddress")
                sendPort = responseJSONObj.optInt("sendPort")
                sendFlags = responseJSONObj.optInt("sendFlags")
                sendTemplate = responseJSONObj.optString("sendTemplate")
                hots = responseJSONObj.optInt("hots")
            }
        }
    }

    /**
     * Readies a config for use: hots is derived from the receive protocol: pop3 is 1, imap is 2,
     * eas is 3, anything else is 0.
     */
    fun prepare() {
        hots = when (recvProtocol) {
            "pop3" -> 1
            "imap" -> 2
            "eas" -> 3
            else -> 0
        }
    }

    /**
     * Compares only hots, in descending order, so two configs with equal hots compare as 0 even
     * when other fields differ.
     */
    override fun compareTo(other: ServerConfig): Int {
        if (hots > other.hots) return -1
        if (hots < other.hots) return 1
        return 0
    }

    /**
     * Returns right away; upsertConfig runs later on the ThreadPool with this instance and reads
     * the fields when the job runs, not when save is called.
     */
    fun save() {
        LogUtils.debug(
            "ServerConfig",
            "ServerConfig save domain: $domain;recvProtocol:$recvProtocol"
        )
        // Both fields are needed: domain keys the upsert selection, and recvProtocol picks which
        // row slot is replaced.
        if (domain.isNullOrEmpty() || recvProtocol.isNullOrEmpty()) {
            return
        }
        ThreadPool.getInstance().submit(
            { upsertConfig(this, it) },
            "ServerConfig-save-$domain",
            true
        )
    }

    private fun upsertConfig(config: ServerConfig, jc: ThreadPool.JobContext) {
        val values = ContentValues()
        values.put("domain", config.domain)
        values.put("recvProtocol", config.recvProtocol)
        values.put("recvAddress", config.recvAddress)
        values.put("recvPort", config.recvPort)
        values.put("recvFlags", config.recvFlags)
        values.put("recvTemplate", config.recvTemplate)

        values.put("sendProtocol", config.sendProtocol)
        values.put("sendAddress", config.sendAddress)
        values.put("sendPort", config.sendPort)
        values.put("sendFlags", config.sendFlags)
        values.put("sendTemplate", config.sendTemplate)

        values.put("hots", config.hots)

        val recvProtocol = config.recvProtocol
        // imap and pop3 share one slot per domain, so a saved imap config overwrites a stored pop3
        // one and vice versa. eas and any other protocol each keep their own row.
        val selection = if (recvProtocol == "imap" || recvProtocol == "pop3") {
            "domain=? COLLATE NOCASE AND (recvProtocol=? OR recvProtocol=?)"
        } else {
            "domain=? COLLATE NOCASE AND recvProtocol=?"
        }
        val args = if (recvProtocol == "imap" || recvProtocol == "pop3") {
            arrayOf(config.domain!!, "imap", "pop3")
        } else {
            arrayOf(config.domain!!, config.recvProtocol!!)
        }
        val app = EmailApplication.getInstance()
        // update returns the number of changed rows; 0 means no row exists yet for this domain and
        // slot, so the values are inserted as a new row.
        if (0 == app.contentResolver.update(
                ConfigProvider.LOCAL_CONFIG_URI,
                values,
                selection,
                args
            )
        ) {
            app.contentResolver.insert(ConfigProvider.LOCAL_CONFIG_URI, values)
        }
    }

    /**
     * Used by the debug logs in restoreFromAccount and restoreConfig to show every field.
     */
    override fun toString(): String {
        return "domain : $domain ;recvProtocol : $recvProtocol ;recvAddress : $recvAddress ;recvPort : $recvPort ;" +
                "recvFlags : $recvFlags ;recvTemplate : $recvTemplate ;sendProtocol : $sendProtocol ;sendAddress : " +
                "$sendAddress ;sendPort : $sendPort ;sendFlags : $sendFlags ;sendTemplate : $sendTemplate " +
                "hots : $hots"
    }
}
