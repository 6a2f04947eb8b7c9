package com.email.sdk.utils

import com.email.sdk.mail.preferences.MailPreferences
import java.io.File

/**
 * The names attachments are saved under in the save folder ([MailPreferences.dir]): whether a downloaded
 * attachment's name is taken there already.
 */
class AttachmentFileNames private constructor() {

    /** Whether a file of [fileName] is in the save folder already (the attachment of [contentId] would take its name). */
    fun isNameConflict(contentId: String?, fileName: String): Boolean =
        File(MailPreferences.getInstance().dir, fileName).exists()

    companion object {
        @JvmField
        val instance = AttachmentFileNames()
    }
}
