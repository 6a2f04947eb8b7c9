/*
 * Callback for login results, updated account credentials, and switches to another Account.
 */
package com.android.email.login.callback

import com.android.emailcommon.provider.Account

interface IActivityCallback {
    fun onLoginResult(text: String, code: Int, flag: Boolean)

    fun onAccountInfoUpdated(account: String, password: String)

    fun onAccountChanged(account: Account)
}
