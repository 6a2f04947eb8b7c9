/*
 * Holds an added account's domain and whether that account has a local config.
 */
package com.android.email.utils.dcs

data class LoginAddAccountResData(val domain: String, val hasConfig: Boolean)
