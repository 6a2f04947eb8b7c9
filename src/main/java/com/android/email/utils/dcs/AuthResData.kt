/*
 * Holds one third-party authentication outcome, its optional failure reason and the account's
 * domain, for reporting.
 */
package com.android.email.utils.dcs

data class AuthResData(val isSucceed: Boolean, val reason: String?, val domain: String)
