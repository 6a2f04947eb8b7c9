/*
 * Single-method callback for a MessagingException, which can be implemented as a lambda.
 */
package com.android.email.service

import com.android.emailcommon.mail.MessagingException

fun interface MessagingExceptionCallback {
    fun onMessagingException(e: MessagingException)
}
