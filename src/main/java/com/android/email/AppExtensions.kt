/*
 * Top-level shortcut that returns EmailApplication.getInstance().
 */
package com.android.email

fun getEmailApplication(): EmailApplication {
    return EmailApplication.getInstance()
}
