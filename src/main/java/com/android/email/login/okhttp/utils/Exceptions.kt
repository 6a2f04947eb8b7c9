/*
 * Throws IllegalArgumentException with msg formatted by String.format using params.
 */
package com.android.email.login.okhttp.utils

object Exceptions {
    fun throwFormatted(msg: String, vararg params: Any?) {
        throw IllegalArgumentException(String.format(msg, *params))
    }
}
