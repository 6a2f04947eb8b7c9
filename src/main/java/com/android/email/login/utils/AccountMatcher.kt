/*
 * Answers questions about email addresses: which mail provider they belong to, whether they are
 * well-formed, and which provider icon to show. Each provider check delegates to an AccountTypes
 * entry. It uses either the entry's literal domain suffixes (matchesAddressDomain) or its wildcard
 * host patterns (matchProvider). Icon lookup walks AccountTypes in declaration order and takes the
 * first match. Exchange accounts skip that walk and get the Exchange icon directly.
 */
package com.android.email.login.utils

import android.util.Patterns
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.annotation.VisibleForTesting

import com.android.email.providers.Account

object AccountMatcher {
    @JvmStatic
    fun is126Address(address: String): Boolean {
        return AccountTypes.ACCOUNT_126.matchesAddressDomain(address)
    }

    @JvmStatic
    fun is163Address(address: String): Boolean {
        return AccountTypes.ACCOUNT_163.matchesAddressDomain(address)
    }

    @JvmStatic
    fun isGmailAddress(address: String): Boolean {
        // Gmail and Outlook go through matchProvider, which tests the parsed domain against
        // wildcard patterns instead of a fixed suffix on the whole address.
        return AccountTypes.ACCOUNT_GMAIL.matchProvider(address)
    }

    @JvmStatic
    fun isQqAddress(address: String): Boolean {
        return AccountTypes.ACCOUNT_QQ.matchesAddressDomain(address)
    }

    @JvmStatic
    fun isSinaAddress(address: String): Boolean {
        return AccountTypes.ACCOUNT_SINA.matchesAddressDomain(address)
    }

    @JvmStatic
    fun isYeahAddress(address: String): Boolean {
        return AccountTypes.ACCOUNT_YEAH.matchesAddressDomain(address)
    }

    @JvmStatic
    fun isNetEaseAddress(address: String): Boolean {
        // NetEase covers the "@126.com", "@163.com", "@yeah.net" and "@yeah.com" suffixes, all
        // compared case-insensitively.
        return is126Address(address) || is163Address(address) || isYeahAddress(address)
    }

    /** Whether the text is a well-formed email address. */
    @JvmStatic
    fun isMatched(address: String?): Boolean {
        return address != null && Patterns.EMAIL_ADDRESS.matcher(address).matches()
    }

    /** Whether the address belongs to a provider that signs in with OAuth (Gmail, Outlook). */
    @JvmStatic
    fun isOAuthAddress(address: String?): Boolean {
        return address != null && (isGmailAddress(address) || AccountTypes.ACCOUNT_OUTLOOK.matchProvider(address))
    }

    @JvmStatic
    fun setAccountIcon(account: Account, imageView: ImageView) {
        imageView.setImageResource(getIconResForAccount(account))
    }

    @JvmStatic
    @DrawableRes
    @VisibleForTesting
    fun getIconResForAddress(address: String): Int {
        // ACCOUNT_DEFAULT has no domains, so matchesAddressDomain returns true for it, and the
        // loop stops there for any address that no earlier entry matched. The entries declared
        // after it have no icon of their own and would also resolve to the default icon.
        for (provider in AccountTypes.values()) {
            if (provider.matchesAddressDomain(address)) {
                return provider.getIconResOrDefault()
            }
        }
        return AccountTypes.ACCOUNT_DEFAULT.getIconResOrDefault()
    }

    @JvmStatic
    fun getIconResForAccount(account: Account): Int {
        // Exchange accounts are judged by account type, not by address: an Exchange account on an
        // "@gmail.com" address still shows the Exchange icon.
        return if (account.isExchangeAccount()) {
            AccountTypes.ACCOUNT_EXCHANGE.getIconResOrDefault()
        } else {
            getIconResForAddress(account.emailAddress)
        }
    }
}
