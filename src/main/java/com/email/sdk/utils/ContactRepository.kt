package com.email.sdk.utils

import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Email
import com.email.sdk.core.AppContextProvider
import com.email.sdk.customUtil.sdk.AccountCursor
import com.email.sdk.customUtil.sdk.CursorBuilder

/**
 * The device's phone book as the SDK's contact provider reads it: its email rows (contact id, name, address,
 * sort key: the provider's contactProjection), those matching a search when one is given, by sort key.
 */
object ContactRepository {
    private const val TAG = "ContactRepository"

    /** The rows copied into memory; null when the phone book can't be read (no permission, no provider). */
    @JvmStatic
    fun queryAccounts(search: String?, localContacts: Set<String>?): AccountCursor? {
        val projection = arrayOf(Email.CONTACT_ID, Email.DISPLAY_NAME, Email.DATA, Email.SORT_KEY_PRIMARY)
        val uri = if (search.isNullOrEmpty()) Email.CONTENT_URI else Uri.withAppendedPath(Email.CONTENT_FILTER_URI, Uri.encode(search))
        val cursor = try {
            AppContextProvider.getContext().contentResolver.query(uri, projection, null, null, Email.SORT_KEY_PRIMARY)
        } catch (e: Exception) {
            Logger2.w(TAG, "phone book not readable: $e")
            null
        } ?: return null
        cursor.use {
            val rows = CursorBuilder(projection, it.count)
            while (it.moveToNext()) {
                rows.addRow(arrayOf<Any?>(it.getLong(0), it.getString(1), it.getString(2), it.getString(3)))
            }
            return rows
        }
    }
}
