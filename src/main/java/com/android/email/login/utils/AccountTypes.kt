/*
 * Lists the known mail providers, each with an icon resource, literal domain suffixes that start
 * with "@", and wildcard host patterns. Addresses can be matched in two ways. matchesAddressDomain
 * checks case-insensitive suffixes on the full address. matchProvider parses out the domain and
 * tests it against the patterns, falling back to the domain list when a provider has no patterns.
 * An entry with an empty domain list matches everything, which makes ACCOUNT_DEFAULT a catch-all.
 */
package com.android.email.login.utils

import androidx.annotation.DrawableRes
import androidx.annotation.VisibleForTesting

import com.android.email.R
import com.android.email.activity.setup.AccountSettingsUtils
import com.android.email.utils.AccountUtils

enum class AccountTypes(
    @DrawableRes iconResId: Int,
    domains: Array<String> = emptyArray(),
    patterns: Array<String> = emptyArray()
) {
    ACCOUNT_126(R.drawable.ic_common_domain_icon_126, arrayOf("@126.com"), arrayOf("126.*")),
    ACCOUNT_163(R.drawable.ic_common_domain_icon_163, arrayOf("@163.com"), arrayOf("163.*")),
    ACCOUNT_GMAIL(
        R.drawable.ic_common_domain_icon_gmail,
        arrayOf("@gmail.com"),
        arrayOf("gmail.*", "gmail.*.*")
    ),
    ACCOUNT_OUTLOOK(
        R.drawable.common_domain_icon_outlook,
        arrayOf("@outlook.com", "@hotmail.com"),
        arrayOf("outlook.*", "hotmail.*", "hotmail.*.*")
    ),
    /**
     * Exchange has no patterns, so matchProviderWithDomain compares the domain directly with
     * "outlook.office365.com".
     */
    ACCOUNT_EXCHANGE(R.drawable.ic_common_domain_icon_exchange, arrayOf("@outlook.office365.com")),
    ACCOUNT_QQ(R.drawable.ic_common_domain_icon_qq, arrayOf("@qq.com"), arrayOf("qq.*")),
    ACCOUNT_139(R.drawable.ic_common_domain_icon_139, arrayOf("@139.com"), arrayOf("139.*")),
    ACCOUNT_SINA(
        R.drawable.ic_common_domain_icon_sina,
        arrayOf("@sina.com", "@sina.cn")
    ),
    ACCOUNT_DEFAULT(R.drawable.ic_common_domain_icon_default),
    /**
     * An icon of 0 means the entry has no icon of its own, and getIconResOrDefault substitutes the
     * default icon.
     */
    ACCOUNT_SOHU(0, arrayOf("@sohu.com")),
    ACCOUNT_YEAH(0, arrayOf("@yeah.net", "@yeah.com")),
    ACCOUNT_OPPO(0, arrayOf("@oppo.com")),
    ACCOUNT_ONEPLUS(0, arrayOf("@oneplus.com")),
    ;

    @get:DrawableRes
    @get:VisibleForTesting
    val iconRes: Int = iconResId
    @get:VisibleForTesting
    val domains: Array<String>
    @get:VisibleForTesting
    val patterns: Array<String>

    init {
        this.domains = domains
        this.patterns = patterns
    }

    /**
     * Get icon resource Id of specific domain
     * @return icon resource Id
     */
    @DrawableRes
    fun getIconResOrDefault(): Int {
        return if (iconRes == 0) ACCOUNT_DEFAULT.iconRes else iconRes
    }

    fun matchesAddressDomain(address: String): Boolean {
        // An empty domain list matches every address; of the entries shown, only ACCOUNT_DEFAULT
        // is declared that way.
        if (domains.isEmpty()) return true
        return domains.find { domain -> address.endsWith(domain, ignoreCase = true) } != null
    }

    @JvmOverloads
    fun isDomainOfAccount(domain: String, withAt : Boolean = true): Boolean {
        if (domains.isEmpty()) return true
        // With withAt true, a leading "@" is removed from both sides, so both "qq.com" and
        // "@qq.com" match ACCOUNT_QQ. With false, the strings are compared as given, so "qq.com"
        // no longer matches "@qq.com".
        return domains.find { accountDomain -> withoutAt(accountDomain, withAt).equals(withoutAt(domain, withAt), ignoreCase = true) } != null
    }
    
    fun matchProvider(address: String): Boolean {
        // Parses the domain out of the address and passes withAt as true, so a leading "@" is
        // removed before any comparison.
        return matchProviderWithDomain(AccountUtils.parseDomain(address), true)
    }

    private fun withoutAt(domain: String, withAt : Boolean = true): String {
        if (withAt) {
            return domain.removePrefix("@")
        }
        return domain
    }

    @JvmOverloads
    fun matchProviderWithDomain(domain: String, withAt : Boolean = true): Boolean {
        if (patterns.isEmpty()) return isDomainOfAccount(domain, withAt)
        for (pattern in patterns) {
            // Here withoutAt runs with its default of true, so a leading "@" is always removed.
            // The withAt argument only affects the fallback to isDomainOfAccount.
            if (AccountSettingsUtils.matchesDomainPattern(withoutAt(domain), pattern)) return true
        }
        return false
    }

}
