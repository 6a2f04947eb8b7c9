/*
 * Checks for a documents-reader package and fills a caller's Intent so that it opens an attachment
 * in that app. openWithDocumentsReader first corrects the attachment's content type from its file
 * extension. It then resolves the content URI to a local path and makes sure a file exists there,
 * so it can read a modification time. Finally it sets action, target package, flags, extras and
 * data on the intent. It never starts the activity; the caller must launch the filled intent.
 */
package com.android.email.utils

import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.android.email.EmailApplication
import com.android.email.providers.Attachment

import java.io.File
import java.io.IOException

object OpenDocumentsReaderManager {

    @JvmStatic
    fun isDocumentsReaderInstalled(): Boolean {
        // Both conditions must hold: the package is present and the app is enabled.
        return AppUtils.isPackageInstalled("andes.oplus.documentsreader") && AppUtils.isAppEnabled("andes.oplus.documentsreader")
    }

    @JvmStatic
    fun openWithDocumentsReader(intent: Intent, attachment: Attachment) {
        LogUtils.debug("OpenAnyManager", "openApp openDocumentsReaderAppFile")
        val fileName = attachment.name
        val suffix = MimeType.getFileExtension(fileName)
        // With no extension, the attachment keeps its existing content type.
        if (!TextUtils.isEmpty(suffix)) {
            val mimeType = MimeTypeHelper.mimeTypeForFlag(MimeTypeHelper.flagOrDefault(suffix))
            attachment.contentType = mimeType
        }
        val contentUri: Uri = attachment.contentUri
        val filePath = FileUtil.getPathFromUri(EmailApplication.getInstance(), contentUri)
        // When the URI maps to no local path, the method returns before touching the intent, so
        // the intent keeps whatever it had.
        if (TextUtils.isEmpty(filePath)) {
            return
        }
        val file = filePath?.let { ensureFile(it) }
        // Stays 0 when ensureFile returns null, so the extra is always present.
        val modify = file?.lastModified() ?: 0L
        intent.action = Intent.ACTION_VIEW
        intent.`package` = "andes.oplus.documentsreader"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("file_name_key", fileName)
        intent.putExtra("file_size_key", attachment.size)
        intent.putExtra("file_modify_key", modify)
        val packageName = EmailApplication.getInstance().applicationInfo.packageName
        intent.putExtra("intent_from", packageName)
        // setDataAndType sets both at once, because setData alone clears the type; it uses the
        // type possibly replaced above.
        intent.setDataAndType(attachment.contentUri, attachment.contentType)
    }


    /**
     * Returns the file at [filePath], creating it if it does not exist; null if it can't be created.
     */
    fun ensureFile(filePath: String): File? {
        val file = File(filePath)
        if (file.exists()) {
            return file
        } else {
            // An IOException, for example from a missing parent directory, is logged and leads to
            // a null result.
            try {
                val result = file.createNewFile()
                if (result) {
                    return file
                }
            } catch (e: IOException) {
                LogUtils.error("OpenAnyManager", e.message)
            }
        }
        return null
    }
}
