package com.android.emailcommon.mail

/**
 * This exception is used to indicate that a remote operation failed because the message could not be
 * found.
 */
class MessageNotFoundException(message: String) : MessagingException(21, message)
