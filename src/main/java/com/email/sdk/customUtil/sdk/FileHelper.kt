package com.email.sdk.customUtil.sdk

import android.media.MediaScannerConnection
import com.email.sdk.core.AppContextProvider
import com.email.sdk.core.callback.WpsQueryHandler
import com.email.sdk.provider.EmailContent

/**
 * Tells the device and the SDK's screens of attachment files that were saved: a file saved to the
 * shared storage is handed to the media scanner; an inline image saved for a message changes that
 * message as its screens show it.
 */
object FileHelper {

    fun notifyFileSaved(path: String) {
        MediaScannerConnection.scanFile(AppContextProvider.getContext(), arrayOf(path), null, null)
    }

    /** The message whose body shows the image (its content id now resolved to [contentUri]) is shown again. */
    fun notifyInlineImageSaved(contentUri: String?, contentId: String?, messageKey: Long) {
        WpsQueryHandler.notifyChange(Uri2.parse(EmailContent.CONTENT_URI + "/uimessage/" + messageKey))
    }
}
