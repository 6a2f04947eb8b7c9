package com.android.email.login.utils

import android.content.Intent
import androidx.annotation.VisibleForTesting
import com.android.email.login.activity.OAuthLoginActivity
import com.android.email.oplusui.activity.SettingsAct
import com.android.email.utils.ResourcesUtils
import com.android.emailcommon.provider.Account
import kotlin.jvm.JvmStatic

object LoginUtils {
    @JvmStatic
    fun isOppoDomain(domain: String): Boolean {
        return AccountTypes.containsDomain(AccountTypes.ACCOUNT_OPPO, domain)
    }

    @JvmStatic
    fun isOnePlusDomain(domain: String): Boolean {
        return AccountTypes.containsDomain(AccountTypes.ACCOUNT_ONEPLUS, domain)
    }

    @VisibleForTesting
    @JvmStatic
    fun isAccount126Domain(domain: String): Boolean {
        return AccountTypes.matchesDomain(AccountTypes.ACCOUNT_126, domain)
    }

    @VisibleForTesting
    @JvmStatic
    fun isAccount139Domain(domain: String): Boolean {
        return AccountTypes.containsDomain(AccountTypes.ACCOUNT_139, domain)
    }

    @VisibleForTesting
    @JvmStatic
    fun isQqDomain(domain: String): Boolean {
        return AccountTypes.matchesDomain(AccountTypes.ACCOUNT_QQ, domain)
    }

    @VisibleForTesting
    @JvmStatic
    fun isAccount163Domain(domain: String): Boolean {
        return AccountTypes.matchesDomain(AccountTypes.ACCOUNT_163, domain)
    }

    @VisibleForTesting
    @JvmStatic
    fun isSinaDomain(domain: String): Boolean {
        return AccountTypes.containsDomain(AccountTypes.ACCOUNT_SINA, domain)
    }

    @VisibleForTesting
    @JvmStatic
    fun isGmailDomain(domain: String): Boolean {
        return AccountTypes.matchesDomain(AccountTypes.ACCOUNT_GMAIL, domain)
    }

    @VisibleForTesting
    @JvmStatic
    fun isOutlookDomain(domain: String): Boolean {
        return AccountTypes.matchesDomain(AccountTypes.ACCOUNT_OUTLOOK, domain)
    }

    /**
     * 三方邮箱
     */
    @VisibleForTesting
    @JvmStatic
    fun isOtherDomain(domain: String): Boolean {
        // True when none of the listed providers match. Domains matched only by isOppoDomain or
        // isOnePlusDomain therefore also count as other. Non-short-circuit `or` evaluates every
        // check.
        return !(isQqDomain(domain) or isAccount163Domain(domain)
                or isAccount126Domain(domain) or isGmailDomain(domain)
                or isOutlookDomain(domain) or isSinaDomain(domain) or
                isAccount139Domain(domain))
    }

    @JvmStatic
    fun createLoginIntent(account: Account): Intent {
        val address = account.emailAddress

        // Uses OAuth when either the address or the account itself is marked OAuth. Everything
        // else goes to the settings screen for its protocol.
        return if (AccountMatcher.isOAuthAddress(address) || account.isOAuthAccount()) {
            OAuthLoginActivity.createIntent(account)
        } else {
            val protocol = account.getProtocol(ResourcesUtils.getApplicationContext())
            SettingsAct.buildIntent(
                account, protocol, null, null, true)
        }
    }
}
