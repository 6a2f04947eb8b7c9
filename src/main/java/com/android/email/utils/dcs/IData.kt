/*
 * Describes the subject of a report: the isManual flag, data type, account, mailbox and protocol.
 */
package com.android.email.utils.dcs

import com.android.emailcommon.provider.Account
import com.android.emailcommon.provider.Mailbox

interface IData {
    val isManual: Boolean?
    val dataType: String
    val account: Account?
    val protocol: String
    val mailbox: Mailbox?
}
