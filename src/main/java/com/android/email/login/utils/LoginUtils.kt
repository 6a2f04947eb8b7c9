/*
 * Classifies mail domains by matching them against AccountTypes entries, the providers file or
 * simple text patterns, and builds the intent that starts login for an account. Each check is a
 * stateless static call that Java can also use, and the grouped checks combine the single-provider
 * ones. createLoginIntent sends OAuth accounts to OAuthLoginActivity and all other accounts to the
 * settings screen.
 */
package com.android.email.login.utils

import android.content.Intent
import androidx.annotation.VisibleForTesting
import com.android.email.activity.setup.AccountSettingsUtils
import com.android.email.login.activity.OAuthLoginActivity
import com.android.email.oplusui.activity.SettingsAct
import com.android.email.utils.ResourcesUtils
import com.android.emailcommon.provider.Account
import kotlin.jvm.JvmStatic

object LoginUtils {
    @JvmStatic
    fun isOppoDomain(domain: String): Boolean {
        return AccountTypes.ACCOUNT_OPPO.isDomainOfAccount(domain)
    }

    @JvmStatic
    fun isOnePlusDomain(domain: String): Boolean {
        return AccountTypes.ACCOUNT_ONEPLUS.isDomainOfAccount(domain)
    }

    @VisibleForTesting
    @JvmStatic
    fun isAccount126Domain(domain: String): Boolean {
        // Uses matchProviderWithDomain, as the QQ, 163, Gmail and Outlook checks do, while
        // isAccount139Domain, isSinaDomain and the others here use isDomainOfAccount.
        return AccountTypes.ACCOUNT_126.matchProviderWithDomain(domain)
    }

    @VisibleForTesting
    @JvmStatic
    fun isAccount139Domain(domain: String): Boolean {
        return AccountTypes.ACCOUNT_139.isDomainOfAccount(domain)
    }

    @VisibleForTesting
    @JvmStatic
    fun isQqDomain(domain: String): Boolean {
        return AccountTypes.ACCOUNT_QQ.matchProviderWithDomain(domain)
    }

    @VisibleForTesting
    @JvmStatic
    fun isAccount163Domain(domain: String): Boolean {
        return AccountTypes.ACCOUNT_163.matchProviderWithDomain(domain)
    }

    @VisibleForTesting
    @JvmStatic
    fun isSinaDomain(domain: String): Boolean {
        return AccountTypes.ACCOUNT_SINA.isDomainOfAccount(domain)
    }

    @VisibleForTesting
    @JvmStatic
    fun isGmailDomain(domain: String): Boolean {
        return AccountTypes.ACCOUNT_GMAIL.matchProviderWithDomain(domain)
    }

    @VisibleForTesting
    @JvmStatic
    fun isOutlookDomain(domain: String): Boolean {
        return AccountTypes.ACCOUNT_OUTLOOK.matchProviderWithDomain(domain)
    }

    /**
     * 三方邮箱
     */
    @VisibleForTesting
    @JvmStatic
    fun isOtherDomain(domain: String): Boolean {
        // True only when none of the seven single-provider checks match; the non-short-circuit or
        // runs every check even after one has matched.
        return !(isQqDomain(domain) or isAccount163Domain(domain)
                or isAccount126Domain(domain) or isGmailDomain(domain)
                or isOutlookDomain(domain) or isSinaDomain(domain) or
                isAccount139Domain(domain))
    }

    /** The domestic personal mailboxes: QQ, 163, 126 and 139. */
    @JvmStatic
    fun isPersonalMailDomain(domain: String): Boolean {
        return isQqDomain(domain) || isAccount163Domain(domain) || isAccount126Domain(domain)
                || isAccount139Domain(domain)
    }

    /** The web portals' mailboxes: Sina and Sohu. */
    @JvmStatic
    fun isPortalMailDomain(domain: String): Boolean {
        return isSinaDomain(domain) || AccountTypes.ACCOUNT_SOHU.isDomainOfAccount(domain)
    }

    /** The company mailboxes: OPPO and OnePlus. */
    @JvmStatic
    fun isBusinessMailDomain(domain: String): Boolean {
        return isOppoDomain(domain) || isOnePlusDomain(domain)
    }

    /** School mailboxes, under an .edu domain. */
    @JvmStatic
    fun isSchoolMailDomain(domain: String): Boolean {
        // Case-insensitive test for a domain that ends in .edu or has .edu. inside. Example:
        // mail.school.edu and mail.school.edu.cn both match, while edunet.com does not.
        return domain.endsWith(".edu", true) || domain.contains(".edu.", true)
    }

    /** The web mailboxes: Gmail and Yeah. */
    @JvmStatic
    fun isWebMailDomain(domain: String): Boolean {
        return isGmailDomain(domain) || AccountTypes.ACCOUNT_YEAH.isDomainOfAccount(domain)
    }

    /** The Office 365 Exchange domain. */
    @JvmStatic
    fun isOffice365Domain(domain: String): Boolean {
        return AccountTypes.ACCOUNT_EXCHANGE.isDomainOfAccount(domain)
    }

    /** Microsoft's consumer mailboxes: Outlook and Hotmail. */
    @JvmStatic
    fun isMicrosoftMailDomain(domain: String): Boolean {
        // Tests only the outlook matcher.
        return isOutlookDomain(domain)
    }

    /** A domain the providers file knows, so its servers are set up automatically. */
    @JvmStatic
    fun isAutoConfigDomain(domain: String): Boolean {
        // True when findProvider, called with the application context, returns an entry for the
        // domain.
        return AccountSettingsUtils.findProvider(ResourcesUtils.getApplicationContext(), domain) != null
    }

    /** A server given by its IP address: there is no name to look its settings up by. */
    @JvmStatic
    fun isManualConfigDomain(domain: String): Boolean {
        return domain.matches(Regex("\\d{1,3}(\\.\\d{1,3}){3}")) || domain.contains(':')
    }

    @JvmStatic
    fun createLoginIntent(account: Account): Intent {
        val address = account.emailAddress

        // An address that AccountMatcher recognises for OAuth goes to OAuth login even when the
        // account itself is not flagged as OAuth.
        return if (AccountMatcher.isOAuthAddress(address) || account.isOAuthAccount()) {
            OAuthLoginActivity.createIntent(account)
        } else {
            val protocol = account.getProtocol(ResourcesUtils.getApplicationContext())
            // Passes the provider form of the account and its protocol, with two null arguments
            // and true.
            SettingsAct.buildIntent(
                account.toProviderAccount(), protocol, null, null, true)
        }
    }
}
