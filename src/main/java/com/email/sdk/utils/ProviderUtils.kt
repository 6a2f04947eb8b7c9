package com.email.sdk.utils

/**
 * The mail providers as the domain configuration service knows them.
 */
object ProviderUtils {
    /** The provider ids a configuration request names for a mail account type: the type's own id. */
    fun getProviderIds(mailAccount: Int): String = mailAccount.toString()
}
