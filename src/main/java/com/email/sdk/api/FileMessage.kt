package com.email.sdk.api

import com.email.sdk.mail.internet.MimeMessage

/**
 * A message read from a file (an .eml the user opens), with the id the viewer knows it by.
 */
class FileMessage(val message: MimeMessage, val id: Int)
