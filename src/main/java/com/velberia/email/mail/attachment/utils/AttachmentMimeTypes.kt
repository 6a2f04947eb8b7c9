package com.velberia.email.mail.attachment.utils

/** The attachment types the app's own viewers open: pictures, PDF, plain text and mail files. */
object AttachmentMimeTypes {
    val supportedTypes: Set<String> = setOf(
        "image/jpeg", "image/png", "image/gif", "image/bmp", "image/webp",
        "application/pdf", "text/plain", "message/rfc822"
    )
}
