/*
 * Callback that receives the account string chosen from an account popup.
 */
package com.android.email.login.callback

interface IActivityAccountPopupCallback {
    fun onPopupAccountSelected(account: String)
}
