/*
 * Runs a provider query on the given URI and closes any returned cursor at once, reading no rows.
 */
package com.email.sdk.core.callback

import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.provider.EmailProvider

internal suspend fun WpsQueryHelper.refreshData(loadUri: Uri2) {
    val loadCursor = EmailProvider.getInstance().query(loadUri, null, null, null, null)
    if (loadCursor != null) {
        loadCursor.close()
    }
}
