/*
 * Login view callback that extends ILoadingBaseCallback, so implementers must also show loading
 * dialogs, alongside account, error, progress and tip events.
 */
package com.android.email.login.callback

import com.android.emailcommon.provider.Account

interface ILoginViewCallback : ILoadingBaseCallback {
    fun onAccountCreated(account: Account)

    fun onAccountLoaded(account: Account)

    /**
     * This is the only member that returns a value; implementers decide whether the given Account
     * is usable.
     */
    fun isAccountValid(account: Account): Boolean

    fun onLoginError(code: Int, message: String?)

    fun onServerError(code: Int, message: String?)

    fun onLoginSuccess()

    fun onLoginFailed(text: String, detail: String)

    fun onProgressChanged(text: String, progress: Int)

    fun onTipShown(tip: String?, show: Boolean)

    /**
     * The code is nullable, so implementers must handle a missing error code.
     */
    fun onErrorCode(code: Int?)
}
