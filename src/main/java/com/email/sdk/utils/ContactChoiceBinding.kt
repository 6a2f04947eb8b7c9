package com.email.sdk.utils

import com.android.email.utility.WPSUtils
import com.android.email.utils.MimeType

/**
 * The attachments that the WPS office app opens: documents, spreadsheets, presentations, PDF and text. The
 * attachment screens ask it of a MIME type, the compose screen of a dropped file's name.
 */
object ContactChoiceBinding {

    fun isSupported(contentType: String?): Boolean = MimeType.isDocumentMimeType(contentType)

    fun isSupportedFileName(name: String?): Boolean = WPSUtils.isOfficeFile(name)
}
