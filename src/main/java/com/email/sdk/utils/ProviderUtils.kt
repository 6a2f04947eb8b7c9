package com.email.sdk.utils

import com.email.sdk.provider.Account2

/**
 * The mail providers as the domain configuration service knows them.
 */
object ProviderUtils {
    /** The provider ids a configuration request names for a mail account type: the type's own id. */
    fun getProviderIds(mailAccount: Int): String = mailAccount.toString()

    /** The name a setup report gives an account's login type: its OAuth provider's, or a password login's. */
    fun toProtocolName(type: Int): String = when {
        type == Account2.TYPE_GMAIL -> "gmail"
        type == Account2.TYPE_QQ -> "qq"
        Account2.isMicrosoftType(type) -> "outlook"
        else -> "password"
    }
}
