/*
 * Helpers for mail accounts and email addresses. queryAccounts reads account rows from the mail
 * provider and drops temporary ones, and getAccounts wraps that list as an array. parseDomain,
 * getLocalPart, getAtDomain and getDomainKey split an address at '@' only after a regex check
 * picked by isStrictMode. filterAccounts narrows a full account array to the entries whose email
 * address appears in a second list. syncAccount starts the protocol service for an account and
 * then asks that service for the folder list.
 */
package com.android.email.utils

import android.content.Context
import com.android.email.providers.Account
import com.android.email.providers.MailAppProvider
import com.android.email.providers.UIProvider

object AccountUtils {

    /**
     * 获取后台保存的账号信息，过滤临时账号，构造成Array返回
     */
    @JvmStatic
    fun getAccounts(context: Context): Array<Account> {
        return queryAccounts(context).toTypedArray()
    }

    /**
     * 查询后台保存的账号信息，过滤临时账号
     */
    @JvmStatic
    fun queryAccounts(context: Context): MutableList<Account> {
        // Stays empty when the query returns null, so callers get an empty list rather than null.
        val accounts = mutableListOf<Account>()
        context.contentResolver.queryUri(
            MailAppProvider.getAccountsUri(),
            UIProvider.ACCOUNTS_PROJECTION
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val account = Account.builder().buildFrom(cursor)
                // Temporary accounts are skipped here, so neither this list nor getAccounts ever
                // contains them.
                if (!account.isTemporary()) {
                    accounts.add(account)
                }
            }
        }
        return accounts
    }

    /**
     * 获取邮箱地址domain,默认非严格模式验证
     * @param address 邮箱地址
     * @param isStrictMode 是否严格mode
     * @return 邮箱地址domain
     */
    @JvmStatic
    @JvmOverloads
    fun parseDomain(address: String?, isStrictMode: Boolean = false): String {
        // Null or invalid input yields an empty string, which getAtDomain and getDomainKey treat
        // as having no domain.
        if (address == null || !isValidEmail(address, isStrictMode)) {
            return ""
        }
        // Trims chars up to space at both ends, then keeps the piece after the first '@'; for
        // example ' local@domain ' gives 'domain'. With several '@' only the piece between the
        // first two is returned.
        return address.trim { it <= ' ' }.split("@").let {
            if (it.size >= 2) it[1] else address.trim { char -> char <= ' ' }
        }
    }

    /**
     * 获取@+domain,默认非严格模式验证
     * @param address 邮箱地址
     * @param isStrictMode 是否严格mode
     * @return domain
     */
    @JvmStatic
    @JvmOverloads
    fun getAtDomain(address: String?, isStrictMode: Boolean = false): String {
        val domain = parseDomain(address, isStrictMode)
        // An empty domain means validation failed, so no '@' is prefixed and the empty string is
        // passed through.
        if (domain.isNotEmpty()) {
            return "@$domain"
        }
        return domain
    }

    @JvmStatic
    fun getDomainKey(address: String?): String {
        if (address.isNullOrEmpty()) {
            return ""
        }
        // The key is the domain, a dash, then the hashCode of the untrimmed address. A non-empty
        // but invalid address still gets a key, made of just '-' and its hash.
        return parseDomain(address) + "-" + address.hashCode()
    }

    /**
     * 获取@left,默认非严格模式验证
     * @param address 邮箱地址
     * @param isStrictMode 是否严格mode
     * @return @left
     */
    @JvmStatic
    @JvmOverloads
    fun getLocalPart(address: String?, isStrictMode: Boolean = false): String {
        if (address == null || !isValidEmail(address, isStrictMode)) {
            return ""
        }
        // Uses the same validation, trim and split as parseDomain, but keeps the piece before the
        // first '@'.
        return address.trim { it <= ' ' }.split("@").let {
            if (it.size >= 2) it[0] else address.trim { char -> char <= ' ' }
        }
    }


    private fun isValidEmail(address: String, isStrictMode: Boolean): Boolean {
        return if (isStrictMode) {
            RegexUtils.isEmailStrict(address)
        } else {
            RegexUtils.isEmail(address)
        }
    }

    @JvmStatic
    fun filterAccounts(
        newAccounts: List<Account>?,
        totalAccounts: Array<Account>,
        filterAllAccounts: Boolean
    ): List<Account> {
        val resultAccounts = mutableListOf<Account>()
        // A null newAccounts gives an empty name list, so nothing matches unless filterAllAccounts
        // is set.
        val newAccountNames = newAccounts?.map {
            it.emailAddress
        } ?: mutableListOf()
        // When filterAllAccounts is true every entry is kept. Otherwise only entries whose
        // emailAddress occurs in newAccounts are kept, in totalAccounts order.
        val filterAccounts = totalAccounts.filter { totalAccount ->
            filterAllAccounts || newAccountNames.contains(totalAccount.emailAddress)
        }
        resultAccounts.addAll(filterAccounts)
        return resultAccounts
    }

    /** Starts syncing an account just added: the service of its protocol, then its folder list. */
    @JvmStatic
    fun syncAccount(context: Context, account: com.android.emailcommon.provider.Account) {
        val protocol = account.getProtocol(context)
        com.android.email.service.EmailServiceUtils.startService(context, protocol)
        // getServiceForProtocol may return null, in which case only the service start happens.
        com.android.email.service.EmailServiceUtils.getServiceForProtocol(protocol)?.updateFolderList(account.mId)
    }
}
