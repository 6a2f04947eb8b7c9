/*
 * Loads every account row from the provider into a list of Account2 objects, which becomes this
 * live data's value. A null cursor gives null, and the cursor is closed even when building an
 * account throws.
 */
package com.email.sdk.core.callback

import com.email.sdk.api.Account2
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Projection
import java.util.ArrayList

class AccountListLiveData(key: String, tagUri: String, val uri: Uri2) : WpsLiveData(key, tagUri) {

    override suspend fun loadData(): Any? {
        val cursor = EmailProvider.getInstance()
            .query(uri, Projection.accountProjection(), null, null, null) ?: return null
        val list = ArrayList<Account2>()
        try {
            while (cursor.next()) {
                list.add(Account2(cursor))
            }
        } finally {
            cursor.close()
        }
        return list
    }
}
