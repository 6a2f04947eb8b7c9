/*
 * Adds an optional mailbox to ISyncData for reporting sync results.
 */
package com.android.email.utils.dcs

import com.android.emailcommon.provider.Mailbox

interface ISyncResultData : ISyncData {
    val mailbox: Mailbox?
}
