/*
 * Extension getters that return an Android Account's name and type fields.
 */
@file:JvmName("AccountExtends")

package com.android.email.utils

import android.accounts.Account

fun Account.getAccountName(): String {
    return this.name
}

fun Account.getAccountType(): String {
    return this.type
}
