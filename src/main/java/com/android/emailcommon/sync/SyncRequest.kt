/*
 * Holds one sync request as an account, an authority and optional extras; data-class equality
 * compares all three.
 */
package com.android.emailcommon.sync

import android.accounts.Account
import android.os.Bundle

import androidx.annotation.Keep

@Keep
data class SyncRequest(
    val account: Account,
    val authority: String,
    val extras: Bundle?
) {
    override fun toString(): String {
        return "SyncRequest [$account, authority:$authority, $extras]"
    }
}
