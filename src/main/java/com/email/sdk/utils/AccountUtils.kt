package com.email.sdk.utils

import com.email.sdk.api.Account2
import com.email.sdk.core.callback.WpsLiveData
import com.email.sdk.core.callback.WpsQueryHelper
import com.email.sdk.coroutines.CoroutineContexts
import com.email.sdk.customUtil.sdk.AccountCursor
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.mail.preferences.AccountPreferences
import com.email.sdk.provider.Account2 as ProviderAccount
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Projection
import com.email.sdk.utils.CursorUtils.moveToNext
import com.squareup.sqldelight.db.SqlCursor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Utility class for querying and manipulating email accounts.
 */
object AccountUtils {
    /**
     * URI for accessing UI accounts.
     */
    val uiAccountsUri: String = "content://com.email.sdk.provider/uiaccts"

    /**
     * Retrieve all accounts.
     *
     * @return List of all accounts.
     */
    val accountList: List<Account2>
        get() {
            // Stays empty when the provider returns no cursor.
            val list = mutableListOf<Account2>()
            var cursor: SqlCursor? = null
            try {
                cursor = EmailProvider.getInstance().query(
                    Uri2.parse(uiAccountsUri),
                    Projection.accountProjection(),
                    null, null, null
                )
                cursor?.let {
                    // Each row is cast to AccountCursor, which assumes the provider returns that
                    // cursor type for the accounts URI.
                    while (moveToNext(it)) {
                        list.add(Account2(it as AccountCursor))
                    }
                }
            } finally {
                // The cursor is closed even if reading a row throws; the exception still reaches
                // the caller.
                cursor?.close()
            }
            return list
        }

    /**
     * Reads all records of the account table.
     * Returns what was read so far if the query fails.
     */
    fun getAccountRecords(): List<ProviderAccount> {
        var cursor: SqlCursor? = null
        val accountIds = mutableListOf<ProviderAccount>()
        // Every exception is swallowed, so callers get the rows read before the failure, possibly
        // none.
        try {
            cursor = EmailContent.getProvider().query(
                ProviderAccount.CONTENT_URI,
                ProviderAccount.CONTENT_PROJECTION,
                null, null, null
            )
            if (cursor == null) {
                return accountIds
            }
            while (moveToNext(cursor)) {
                val account = ProviderAccount()
                account.restore(cursor)
                accountIds.add(account)
            }
        } catch (ignored: Exception) {
        } finally {
            cursor?.close()
        }
        return accountIds
    }

    /**
     * Return Account2 LiveData
     * If the account ID is less than 0, an exception will be thrown.
     *
     * @param id Account ID
     * @return LiveData containing the Account object.
     */
    fun getAccountLiveData(id: Long): WpsLiveData {
        // Zero is accepted; only negative ids throw IllegalArgumentException.
        require(id >= 0) {
            "error input getAccount arguments.accountKey is Illegal"
        }
        return WpsQueryHelper.getAccountLiveData(id)
    }

    /**
     * Log out an account.
     *
     * Deletes the account through the data provider in the background and clears its local preferences.
     *
     * @param account Account2 object.
     */
    fun logout(account: Account2?) {
        if (account == null) {
            return
        }
        // The delete is launched without waiting, so the preferences below may be cleared before
        // the row is gone.
        CoroutineContexts.appScope().launch(Dispatchers.IO) {
            EmailContent.getProvider().delete(account.uri, null, null)
        }

        val emailAddress = account.emailAddress
        // Preferences are keyed by email address; without one there is nothing to clear, but the
        // delete is still launched.
        if (emailAddress.isNullOrEmpty()) {
            return
        }
        val preferences = AccountPreferences(emailAddress)
        preferences.clear() //  Clear all local preferences.
    }


    /**
     * Retrieve an account2.
     * @param id Account ID.
     * @return Account2 object. Returns null if the account does not exist.
     */
    fun getAccountById(id: Long): Account2? {
        val accountUri: Uri2? = EmailProvider.getUri("uiaccount", id)
        return queryAccount(accountUri)
    }


    fun queryAccount(uri: Uri2?): Account2? {
        // A null result from the query, for example for a null uri, returns null without a cursor
        // to close.
        val cursor = EmailProvider.getInstance().query(
            uri,
            Projection.accountProjection(),
            null, null, null) ?: return null

        val accountCursor: AccountCursor = cursor as AccountCursor
        try {
            // Only the first row is read; an empty cursor gives null, and the cursor is closed on
            // every path.
            if (accountCursor.moveToFirst()) {
                return Account2(accountCursor)
            }
        } finally {
            accountCursor.close()
        }
        return null
    }

    /**
     * The domain of the address being set up (the account's, else the one typed), "" when there
     * is none.
     */
    fun getEmailDomain(setupData: com.email.sdk.mail.setup.SetupData?): String {
        val address = setupData?.account?.emailAddress ?: setupData?.email ?: setupData?.username
        return com.android.email.utils.AccountUtils.parseDomain(address)
    }
}
