/*
 * Keeps an in-memory map of the existing mail accounts so that sign-in code can check whether an
 * entered address is already set up. A cursor loader over the accounts URI fills the map.
 * loadExistingAccounts must run with a LoaderManager before isDuplicateAccount gives useful
 * answers; until the loader delivers, the map is empty and every address reads as new. Each load
 * or reset clears the map first, so it only holds the latest cursor.
 */
package com.android.email.login.utils

import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.text.TextUtils

import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader

import com.android.email.providers.MailAppProvider
import com.android.email.utils.LogUtils
import com.android.email.utils.StringUtils

import java.util.HashMap
import java.util.Locale

class AccountListCacheManager(mContext: Context) {
    val context: Context = mContext
    /**
     * Keys are lower-cased account-manager names. Values are display labels, or the name itself
     * when the label is empty.
     */
    private val accountNames: MutableMap<String, String> = HashMap()
    fun isDuplicateAccount(email: String): Boolean {
        // Lookup is case-insensitive because the keys are lower-cased on insert. An address counts
        // as a duplicate only if its entry holds a non-empty value.
        val duplicateAccount =
            (accountNames[email.lowercase(Locale.ROOT)]).orEmpty().length > 0
        LogUtils.debug(
            "AccountListCacheManager", "duplicateAccount?->"
                    + duplicateAccount + " map.size->" + accountNames.size
        )
        return duplicateAccount
    }

    private inner class ExistingAccountsLoaderCallbacks :
        LoaderManager.LoaderCallbacks<Cursor> {
        /**
         * @param id of this loader
         * @param args ignored
         */
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            return CursorLoader(
                context,
                MailAppProvider.getAccountsUri(),
                arrayOf<String>("accountManagerName", "name"),
                null, null, null
            )
        }

        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
            accountNames.clear()
            if (data != null && data.moveToFirst()) {
                val nameIndex: Int = data.getColumnIndex("accountManagerName")
                val labelIndex: Int = data.getColumnIndex("name")
                do {
                    // Null column values are read as empty, so the put below never stores a null.
                    var name: String = (data.getString(nameIndex)).orEmpty()
                    val label: String = (data.getString(labelIndex)).orEmpty()

                    // Use label as the account name instead of name
                    accountNames.put(
                        name.lowercase(
                            Locale.ROOT), if (TextUtils.isEmpty(label)) name else label)
                } while (data.moveToNext())
            }
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {
            accountNames.clear()
        }
    }

    /**
     * Fire the loader to populate the account cache.
     */

    fun loadExistingAccounts(loaderManager: LoaderManager, loaderId: Int) {
        // initLoader reuses an existing loader with this id and hands its last cursor to the new
        // callbacks, rather than running the query again.
        loaderManager.initLoader(loaderId, null, ExistingAccountsLoaderCallbacks())
    }

    companion object
}
