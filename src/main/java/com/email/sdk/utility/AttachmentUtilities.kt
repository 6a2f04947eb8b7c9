/*
 * Manages attachment files and their provider rows: it maps file names to MIME types, derives
 * attachment names from MIME parts, and writes downloaded attachment streams to disk.
 * saveAttachment is the central path. It picks a target file, either in the user's storage
 * directory or in a per-account cache directory, copies through copyStreamWithProgress, records
 * size, state and URI on its own row and on any source row, and rewrites matching cid references
 * in the stored HTML body. Deletion is driven by provider queries: mailbox, message and account
 * cleanups look up attachment ids and cached-file URIs and remove the matching directories and
 * files, the account case on the IO dispatcher. Download bookkeeping (reset, requeue, enqueue,
 * preview time) is plain provider updates keyed by attachment id.
 */
package com.email.sdk.utility

import com.email.sdk.coroutines.CoroutineContexts
import com.email.sdk.customUtil.io.FileOutputStream
import com.email.sdk.customUtil.io.FileSystemUtils
import com.email.sdk.customUtil.io.FileSystems
import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.io.OutputStream
import com.email.sdk.customUtil.io.PathFileSystem
import com.email.sdk.customUtil.jdk.Base64DataException
import com.email.sdk.customUtil.jdk.FileNotFoundException
import com.email.sdk.customUtil.jdk.IOException
import com.email.sdk.customUtil.jdk.Math
import com.email.sdk.customUtil.jdk.PatternSyntaxException
import java.io.UnsupportedEncodingException
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.FileHelper
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.mail.Part
import com.email.sdk.mail.attachment.AttachmentCancelChecker
import com.email.sdk.mail.attachment.utils.AttachmentUtils
import com.email.sdk.mail.internet.MimeUtility
import com.email.sdk.mail.preferences.MailPreferences
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.EmailContent.Attachment2
import com.email.sdk.provider.EmailContent.LocalBody
import com.email.sdk.provider.EmailContent.EmailMessage
import com.email.sdk.provider.EmailProvider
import com.email.sdk.service.IEmailServiceCallback
import com.email.sdk.utils.CursorUtils
import com.email.sdk.utils.IOUtils
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.TextUtils2
import com.email.sdk.utils.Utility
import com.email.sdk.utils.getCurrentTimeMillis
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AttachmentUtilities {
    /**
     * Projection used by deleteCachedAttachmentFiles so its cursor returns only the cached-file
     * URI, read at column 0.
     */
    private val cachedFileColumns = arrayOf("cachedFile")
    private val apkExtensions = arrayOf("apk")
    /**
     * Basic mapping from extension to MIME type for attachments.
     */

    val mimeTypeMap: Map<String, String> = mapOf(
        "txt" to "text/plain",
        "html" to "text/html",
        "htm" to "text/html",
        "css" to "text/css",
        "xml" to "text/xml",
        "xsl" to "application/vnd.ms-excel",
        "js" to "application/x-javascript",
        "xhtml" to "application/xhtml+xml",

        // SVG 矢量图	image/svg+xml
        "svg" to "image/svg+xml",
        "svgz" to "image/svg+xml",

        // GIF 格式	image/gif
        "gif" to "image/gif",
        // JPEG 格式	image/jpeg
        "jpg" to "image/jpeg",
        "jpeg" to "image/jpeg",

        // PNG 格式	image/png
        "png" to "image/png",

        // TIFF 格式	image/tiff
        "tif" to "image/tiff",
        "tiff" to "image/tiff",
        // ICON 格式	image/ico
        "ico" to "image/ico",
        "cur" to "image/ico",
        // BMP 格式	image/x-ms-bmp
        "bmp" to "image/x-ms-bmp",

        // MP3 文件	audio/mpeg
        "mp3" to "audio/mpeg",
        // MP4 文件	video/mp4
        "mp4" to "video/mp4",

        "xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "pps" to "application/vnd.ms-powerpoint",
        "ppt" to "application/vnd.ms-powerpoint",
        "pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "ics" to "text/calendar",
        "apk" to "application/vnd.android.package-archive",

        "doc" to "application/msword",
        "dot" to "application/msword",
        "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "xls" to "application/vnd.ms-excel",
        "xla" to "application/vnd.ms-excel",
        "xlm" to "application/vnd.ms-excel",
        "xlb" to "application/vnd.ms-excel",
        "xlc" to "application/vnd.ms-excel",
        "xlt" to "application/vnd.ms-excel",
        "xlw" to "application/vnd.ms-excel",
        "mid" to "audio/midi",
        "mpga" to "audio/mpeg",
        "mp2" to "audio/mpeg",
        "mp2a" to "audio/mpeg",
        "m2a" to "audio/mpeg",
        "m3a" to "audio/mpeg",
        "m4a" to "audio/mpeg",
        "mid" to "audio/midi",
        "midi" to "audio/midi",
        "kar" to "audio/midi",
        "rmi" to "audio/midi",
        "imy" to "audio/midi",
        "pdf" to "application/pdf",
        "pot" to "application/vnd.ms-powerpoint",
        "ifb" to "text/calendar",
        "vcf" to "text/x-vcard",
        "ram" to "audio/x-pn-realaudio",
        "ra" to "audio/x-pn-realaudio",
        "wav" to "audio/x-wav",
        "wax" to "audio/x-ms-wax",
        "wma" to "audio/x-ms-wma",
        "jpe" to "image/jpeg",
        "csv" to "text/csv",
        "zip" to "application/zip",
        "ogx" to "application/ogg",
        "exe" to "application/x-msdos-program",
        "bat" to "application/x-msdos-program",
        "dll" to "application/x-msdos-program",
        "et" to "application/et",
        "ett" to "application/ett",
        "theme" to "application/theme",
        "amr" to "audio/amr",
        "dps" to "application/dps",
        "dpt" to "application/dpt",
        "acc" to "application/acc",
        "aac" to "application/acc",
        "rar" to "application/rar",
        "rmvb" to "application/rmvb",
        "flv" to "application/flv",
        "mkv" to "application/mkv",
        "wps" to "application/wps",
        "wpt" to "application/wpt",
        "avi" to "video/x-msvideo",
        "wmv" to "video/x-ms-wmv",
        "mpg" to "video/mpeg",
        "mov" to "video/quicktime",
        "m2ts" to "video/mp2ts",
        "asf" to "video/x-ms-asf",
    )

    /**
     * Copies the saved state of an attachment onto the attachment it was taken from.
     */
    private fun writeAttachmentValues(att: Attachment2) {
        // A zero key is treated as having no source, so nothing is written; otherwise the five
        // fields, already set on att by saveAttachment, overwrite the source row so both rows
        // point at the same saved content.
        if (att.sourceAttachmentKey != 0L) {
            val values = ContentValues2()
            values.put("contentId", att.contentId)
            values.put("contentUri", att.contentUri)
            values.put("uiState", att.uiState)
            values.put("uiDestination", att.uiDestination)
            values.put("size", att.size)
            EmailContent.getProvider().update(
                Uri2.withAppendedId(Attachment2.CONTENT_URI, att.sourceAttachmentKey),
                values, null as String?, null)
        }
    }

    /**
     * Stamps the current wall-clock time through updatePreviewTime; use updatePreviewTime directly
     * to write any other timestamp.
     */
    fun markPreviewed(inId:Long) {
        updatePreviewTime(inId, getCurrentTimeMillis())
    }

    fun updatePreviewTime(inId: Long,inPreviewedTime: Long) {
        // Only previewTime is written, so every other column of the row keeps its value.
        val values = ContentValues2(1)
        values.put("previewTime", inPreviewedTime)
        val uri = Uri2.withAppendedId(Attachment2.CONTENT_URI, inId)
        EmailContent.getProvider().update(uri, values, null as String?, null)
    }

    /**
     * The row is cleared only when AttachmentCancelChecker reports a cancellation. In that case
     * state becomes 0, contentUri becomes empty and downloadedSize becomes 0, written through the
     * uiattachment URI rather than Attachment2.CONTENT_URI. The cancel result is returned so
     * callers can tell whether anything changed.
     */
    fun resetDownloadState(inId:Long):Boolean {
        val cancelled = AttachmentCancelChecker().cancel(inId)
        if (cancelled) {
            val values = ContentValues2(3)
            values.put("state", 0)
            values.put("contentUri", "")
            values.put("downloadedSize", 0L)
            val providerUri: Uri2 = Uri2.parse("content://com.email.sdk.provider/uiattachment/$inId")
            EmailContent.getProvider().update(providerUri, values, null as String?, null)
        }
        return cancelled
    }

    fun resetInterruptedDownloads(inAccountId: Long) {
        val uri = Attachment2.CONTENT_URI
        // Reads every attachment of the account; the uiState filter is applied in code below, not
        // in the query.
        val c = EmailContent.getProvider().query(uri, arrayOf("_id", "uiState"),
            "accountKey=?", arrayOf(inAccountId.toString()), null)
        if (c != null) {
            try {
                while (CursorUtils.moveToNext(c)) {
                    // A null id skips the row instead of aborting the scan.
                    val id = c.getLong(0) ?: continue
                    // Only rows with uiState 2 are reset; each reset may still be a no-op if the
                    // cancel checker refuses it.
                    if (CursorUtils.getInt(c, 1) == 2) {
                        resetDownloadState(id)
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even when a reset throws.
                c.close()
            }
        }
    }



    suspend fun copyStreamWithProgress(inStream: InputStream, out: OutputStream?, cb: IEmailServiceCallback?, attachmentId: Long): Long {
        // Both streams are closed whether or not the copy succeeds; out must be non-null, or an
        // IOException follows after the input is closed.
        try {
            val output = out ?: throw IOException("No output stream for the attachment")
            // The byte count comes from IOUtils.copyWithCallback, which also receives cb and
            // attachmentId; the Int it returns is widened to Long for the row's size columns.
            val size = IOUtils.copyWithCallback(inStream, output, cb, attachmentId).toLong()
            // Flushed inside the try so a flush failure propagates as an IOException to the
            // caller, before finally closes both streams.
            output.flush()
            return size
        } finally {
            inStream.closeSuspend()
            out?.closeSuspend()
        }
    }

    /**
     * First tries a unique file named after the sanitised attachment name. If that throws
     * IOException, it retries with an empty name, and if that also fails it logs and returns null.
     * A null directory or name throws NullPointerException from !!, which the IOException handlers
     * do not catch.
     */
    fun resolveAttachmentFile(fileDirName: PathFileSystem?, attName: String?): PathFileSystem? {
        var file: PathFileSystem? = null
        try {
            file = Utility.createUniqueFile(fileDirName!!, toPlainFileName(attName!!))
        } catch (ex: IOException) {
            try {
                file = Utility.createUniqueFile(fileDirName!!, "")
            } catch (ioe2: IOException) {
                Logger2.error("AttachmentUtilities", "I/O Error when saving Pop3 attachment to external")
                ioe2.printStackTrace()
            }
        }
        return file
    }

    private fun toPlainFileName(name: String): String {
        // Both separators become underscores, so "a/b\\c" yields "a_b_c" and the result holds no
        // path separators.
        val plain = name.replace('/', '_').replace('\\', '_')
        // A bare "." or ".." would name the directory itself or its parent, so they become "_" and
        // "__".
        return if (plain == "." || plain == "..") plain.replace('.', '_') else plain
    }

    /**
     * For each attachment row of the message, removes that attachment's cache directory under the
     * account and also runs deleteCachedAttachmentFiles for the whole message, so cached files are
     * scanned once per row.
     */
    fun deleteMessageAttachments(inAccountId: Long, inMessageId: Long) {
        val uri = Uri2.withAppendedId(Attachment2.MESSAGE_ID_URI, inMessageId)
        val c = EmailContent.getProvider().query(uri, EmailContent.EmailMessage.ID_PROJECTION, null, null, null)
        if (c != null) {
            try {
                while (CursorUtils.moveToNext(c)) {
                    // A null id falls back to -1, so the directory named "-1" under the account
                    // root is the one targeted.
                    val attId:Long = c.getLong(0) ?: -1L
                    deleteAttachmentDirectory(inAccountId, attId)
                    deleteCachedAttachmentFiles(inMessageId)
                }
            } finally {
                c.close()
            }
        }
    }

    /**
     * Each non-empty cachedFile value is treated as a cachedFile content URI. The prefix is
     * stripped, the rest is URL-decoded into a path, and that file is deleted non-recursively. For
     * example, "...cachedFile?filePath=%2Fdata%2Fa.jpg" resolves to "/data/a.jpg".
     */
    fun deleteCachedAttachmentFiles(inMessageId: Long) {
        val uri = Uri2.withAppendedId(Attachment2.MESSAGE_ID_URI, inMessageId)
        val c =  EmailContent.getProvider().query(uri, cachedFileColumns, null, null, null)
        if (c != null) {
            try {
                while (CursorUtils.moveToNext(c)) {
                    val cachedUri = c.getString(0)
                    if (!StringUtils.isEmpty(cachedUri)) {
                        val decodePath = TextUtils2.stripPrefix(
                            cachedUri,"content://com.email.sdk.provider/attachment/cachedFile?filePath=")
                        val decodeUri = android.net.Uri.decode(decodePath)
                        val file: PathFileSystem? = decodeUri?.let { FileSystemUtils.resolve(it) }
                        file!!.delete(false)
                    }
                }
            } finally {
                c.close()
            }
        }
    }

    /**
     * Walks every message in the mailbox and hands each id to deleteMessageAttachments; a null id
     * becomes -1, as in that method.
     */
    fun deleteMailboxAttachments(inAccountId:Long, inMailboxId:Long) {
        //删除信箱下的附件
        val c = EmailContent.getProvider().query(EmailMessage.CONTENT_URI, EmailMessage.ID_PROJECTION,
            "mailboxKey=?", arrayOf(inMailboxId.toString()), null)
        if (c != null) {
            try {
                while (CursorUtils.moveToNext(c)) {
                    val id:Long = c.getLong(0) ?: -1L
                    deleteMessageAttachments(inAccountId, id)
                }
            } finally {
                c.close()
            }
        }
    }

    /**
     * Collects only the account's rows with uiState 3 and uiDestination 0 in the query. Their ids
     * select cache directories, and their non-empty cachedFile values select cached files. The
     * deletion itself runs later in a coroutine, so this call returns before any file is removed.
     */
    fun deleteAttachmentsForAccount(inAccountKey:Long) {
        val internalAtts = ArrayList<Long>()
        val externalAtts = ArrayList<String>()
        val cachedAtts = ArrayList<String>()
        val idsCursor = EmailContent.getProvider().query(
            Attachment2.CONTENT_URI,
            arrayOf("_id",
                "contentUri",
                "uiDestination",
                "uiState",
                "cachedFile"), "accountKey= ? and uiState = ? and uiDestination = ?",
            arrayOf(inAccountKey.toString(),
                "3", "0"),
            null)
        if (idsCursor != null) {
            try {
                while (CursorUtils.moveToNext(idsCursor)) {
                    val id:Long = idsCursor.getLong(0) ?: -1L
                    val cachedUri = idsCursor.getString(4)
                    internalAtts.add(id)
                    if (!StringUtils.isEmpty(cachedUri)) {
                        cachedAtts.add(cachedUri!!)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                idsCursor.close()
            }
            // Launched on the app scope with Dispatchers.IO. The lists are handed over by
            // reference and must not be changed after this point, because the coroutine reads them
            // later.
            CoroutineContexts.appScope().launch(Dispatchers.IO) {
                    AttachmentCleanupTask(inAccountKey, internalAtts,
                        externalAtts, cachedAtts)
                        .deleteAttachments()
            }
        }
    }





    fun deleteAttachmentFile(contentUri: String) {
        try {
            var filePath: String? = null
            if (!StringUtils.isEmpty(contentUri)) {
                val uriLower = contentUri.lowercase(Locale.getDefault())
                if (uriLower.startsWith("file://")) {
                    filePath = contentUri.substring(7)
                }
            }
            if (!StringUtils.isEmpty(filePath)) {
                val file = FileSystemUtils.resolve(filePath!!)
                if (file.exists()) {
                    // Deleted with the true flag, unlike the cached-file deletions in this object,
                    // which pass false.
                    file.delete(true)
                } else {
                    Logger2.warn("AttachmentUtilities", "attachmnets file no  exists")
                }
            }
        } catch (ue: UnsupportedEncodingException) {
            Logger2.error("AttachmentUtilities",
                "UnsupportedEncodingException happen when deleting attachments")
            ue.printStackTrace()
        }
    }

    /**
     * Recursively removes <cacheRoot>/<accountId>.db_att/<attachmentId>, the layout built by
     * getAttachmentRootDir and getAttachmentDir.
     */
    fun deleteAttachmentDirectory(accountId: Long, attachmentId: Long) {
        getAttachmentDir(accountId, attachmentId).deleteRecursively()
    }

    /**
     * Holds three optional lists, so a null or empty list simply skips its stage;
     * deleteAttachments is blocking and is run off the main thread by deleteAttachmentsForAccount.
     */
    class AttachmentCleanupTask  (private val accountKey:Long,
                                  private val internalAtts:ArrayList<Long>?,
                                  private val externalAtts:ArrayList<String>?,
                                  private val cachedAtts:ArrayList<String>?){
        fun deleteAttachments() {
            if (!internalAtts.isNullOrEmpty()) {
                for (attId in internalAtts) {
                    deleteAttachmentDirectory(accountKey, attId)
                }
            }

            if (!externalAtts.isNullOrEmpty()) {
                for (contentUri in externalAtts) {
                    if (TextUtils2.isEmpty(contentUri)) {
                        Logger2.warn("AttachmentUtilities", "content uri is null!")
                        continue
                    }
                    deleteAttachmentFile(contentUri)
                }
            }

            if (!cachedAtts.isNullOrEmpty()) {
                for (cachedUri in cachedAtts) {
                    // The cachedFile prefix is stripped and the remainder is resolved as a path
                    // without URL-decoding; the file is deleted with the false flag.
                    val decodePath = TextUtils2.stripPrefix(cachedUri,"content://com.email.sdk.provider/attachment/cachedFile?filePath=")
                    val file = FileSystemUtils.resolve(decodePath!!)
                    file.delete(false)
                }
            }
        }

    }

    /**
     * Per-account root of attachment files, for example account 7 gives <cacheRoot>/7.db_att.
     */
    fun getAttachmentRootDir(accountKey:Long): PathFileSystem {
        return getCacheDirectory(accountKey.toString() + ".db_att")
    }

    /**
     * The user storage directory from MailPreferences, the same directory saveAttachment writes to
     * when uiDestination is not 0.
     */
    fun getStorageDirectory():PathFileSystem {
        return FileSystemUtils.resolve(MailPreferences.getInstance().dir)
    }

    /**
     * One subdirectory per attachment under the account root, for example account 7 and attachment
     * 42 give <cacheRoot>/7.db_att/42.
     */
    fun getAttachmentDir(accountId:Long, attachmentId:Long): PathFileSystem {
        return FileSystems.resolve(getAttachmentRootDir(accountId).path,
            attachmentId.toString())
    }

    /**
     * Helper function to obtain an attachment's file name from a Part. If a name isn't given,
     * the method returns the current milliseconds string.
     * @param part the Part in which we're looking for a name.
     * @return the name of the attachment, or the current milliseconds string if no name was found.
     */
    fun getAttachmentFileName(part: Part?): String? {
        var name: CharSequence? = null
        if (part != null) {
            // Both names are decoded before their parameters are read: "filename" from the header
            // returned by getDescription and "name" from the one returned by getId.
            val fileName = MimeUtility.getHeaderParameter(
                MimeUtility.decodeHeader(part.getDescription()), "filename")
            val contentName = MimeUtility.getHeaderParameter(
                MimeUtility.decodeHeader(part.getId()), "name")
            if (!fileName.isNullOrEmpty()) {
                // When both names exist, chooseFileName decides between them, with the content
                // name as its prefix reference; with only a file name, it is used as is.
                name = if (contentName.isNullOrEmpty()) fileName else chooseFileName(contentName, fileName)
                // Prefer the content name when the file name is garbled or still encoded
                if (fileName.startsWith("\uFFFD") && !contentName.isNullOrEmpty() && !contentName.startsWith("\uFFFD")
                    || fileName.startsWith("utf-8''%") && contentName != null && !contentName.startsWith("utf-8''%")) {
                    name = contentName
                }
            } else if (!contentName.isNullOrEmpty()) {
                name = contentName
            }
        }
        // The millisecond fallback gives a unique-looking name; otherwise every '?' becomes '_',
        // so "a?b.txt" becomes "a_b.txt".
        return if (name.isNullOrEmpty()) {
            getCurrentTimeMillis().toString()
        } else
            "\\?".toRegex().replace(name, "_")
    }

    /**
     * 附件URI构成：
     * scheme://authority/path/accountId/attachmentId/RAW
     */
    fun buildAttachmentUri(inAccountId:Long,inMessageId:Long): Uri2 {
        // Appends three segments to Attachment2.CONTENT_URI; openAttachmentOutputStream later
        // reads the account segment as a number and the second segment as the file name.
        var uriB = Attachment2.CONTENT_URI
        val builder = uriB.buildUpon()
        return builder.appendPath(inAccountId.toString())
            .appendPath(inMessageId.toString())
            .appendPath("RAW")
            .build()
    }

    fun getFileExtension(fileName: String?): String? {
        var dotPosition = -1
        return if (!fileName.isNullOrEmpty()) {
            dotPosition = fileName.lastIndexOf('.')
            // Everything after the last dot, lowercased: "Report.PDF" gives "pdf", "a.tar.gz"
            // gives "gz"; no dot, a leading dot or a trailing dot gives null.
            if (0 < dotPosition && dotPosition < fileName.length - 1) {
                fileName.substring(dotPosition + 1).lowercase(Locale.getDefault())
            } else {
                null
            }
        } else {
            null
        }
    }

    fun getCacheDirectory(dirName: String): PathFileSystem {
        // Resolves dirName under the file system cache root; getAttachmentRootDir is the only
        // caller here.
        return FileSystems.resolve(FileSystemUtils.cacheRoot(), dirName)
    }

    fun getMimeType(fileName:String):String? {
        // Passes no declared type, so the extension table or the "application/<extension>"
        // fallback decides.
        return resolveMimeType(fileName, null)
    }


    /**
     * Rules apply in order. An "eml" extension always wins. Then an "xlsm" extension or a declared
     * "application/excel" is checked. A declared text/plain, octet-stream or empty type is
     * replaced by the table entry for the extension. For example, "scan.PNG" with octet-stream
     * gives "image/png", while "data.xyz" with no type gives "application/xyz". Any other declared
     * type is kept, so "photo.jpg" with "image/JPEG" returns "image/jpeg".
     */
    fun resolveMimeType(fileName:String?, mimeType:String?):String? {
        val extension = getFileExtension(fileName)
        var canonicalMimeType: String? = mimeType
        val isTxt = "text/plain".equals(mimeType,true)
        if ("eml" == extension) {
            canonicalMimeType = "message/rfc822"
        } else if ("xlsm" == extension || "application/excel" == mimeType) {
            canonicalMimeType = "application/vnd.ms-excel"
        } else if (isTxt || "application/octet-stream".equals(mimeType,true) || mimeType.isNullOrEmpty()){
            if (!extension.isNullOrEmpty()) {
                val mappedMimeType = mimeTypeMap[extension]
                if (mappedMimeType.isNullOrEmpty()) {
                    // A declared text/plain is not overridden by the generic guess, so "notes.xyz"
                    // stays "text/plain".
                    if(!isTxt){
                        canonicalMimeType = "application/$extension"
                    }
                } else {
                    canonicalMimeType = mappedMimeType
                }
            } else {
                // No extension clears the guess, so the fallback below picks octet-stream or
                // text/plain.
                canonicalMimeType = null
            }
        }
        if(canonicalMimeType.isNullOrEmpty()){
            canonicalMimeType = if(!isTxt){
                "application/octet-stream"
            }else{
                "text/plain"
            }
        }
        // Lowercased with Locale.ROOT so the result does not depend on the device language.
        return canonicalMimeType?.lowercase(Locale.ROOT)
    }


    /**
     * 打开附件数据流
     */
    fun openAttachmentOutputStream(uri: Uri2) :OutputStream?{
        // Segment 0 is parsed as the account key, and a non-numeric value throws
        // NumberFormatException. Segment 1 is used directly as the file name inside that account's
        // root directory.
        val paths = uri.getPathSegments()
        val mailDirName = paths[0] as String?

        val attachmentName = paths[1] as String?
        val mailDir = getAttachmentRootDir(mailDirName!!.toLong())
        // The account root is created on first use, so the FileOutputStream below has a parent to
        // write into.
        if (!mailDir.exists()) {
            mailDir.createDirectories()
        }

        val attachmentFile = FileSystems.resolve(mailDir.path,attachmentName!!)
        var outputStream:OutputStream? = null
        try {
            outputStream = FileOutputStream(attachmentFile)
        } catch (e:FileNotFoundException) {
            e.printStackTrace()
        }

        // Null when the file can't be opened; copyStreamWithProgress then throws an IOException
        // after closing the input.
        return outputStream
    }

    /**
     * Remove the img tag that refers to the image with contentId
     */
    fun removeInlineImageTag(originalHtml:String?, contentId:String?):String? {
        // The content id is regex-escaped, so its characters match literally. Every img tag whose
        // src is exactly "cid:<id>" in double quotes is removed. A null HTML or id returns the
        // input unchanged.
        if(originalHtml!=null&&contentId!=null){
            val imgRegex = ("<img[^>]*src=\"cid:" + Regex.escape(contentId) + "\""
                    + "[^>]*>").toRegex()
            return originalHtml.replace(imgRegex, "")
        }
        return originalHtml
    }

    /**
     * Returns newName when oldName is a prefix of it: "report" with "report.pdf" gives
     * "report.pdf". Otherwise newName is re-read by encoding it as Windows-1252 and decoding as
     * GB2312. If oldName is a prefix of that result, the re-read string is returned, and otherwise
     * newName is returned unchanged.
     */
    fun chooseFileName(oldName:String?, newName:String?):String? {
        if(oldName!=null && newName!=null){
            val shortLen = minOf(oldName.length, newName.length)
            // The prefix is taken from newName at the shorter length, so the comparison below is a
            // prefix test in either direction.
            val shortOldName = newName.substring(0,shortLen)
            if(oldName==shortOldName){
                return newName
            }else{
                val b2aGot = newName.toByteArray(Utility.getWindows1252Charset()!!)
                val shortb2aName = String(b2aGot, Utility.getGb2312Charset()!!)
                val shortb2aOldName = shortb2aName.take(shortLen)
                if(oldName==shortb2aOldName){
                    return  shortb2aName
                }
            }
        }
        return newName
    }
    /**
     * Save an attachment into a proper location, medium-specific.
     */
    suspend fun saveAttachment(inStream:InputStream, att:Attachment2, cb:IEmailServiceCallback?):Int {
        val attId = att.id
        val values = ContentValues2()
        val attachmentUri = Uri2.withAppendedId(Attachment2.CONTENT_URI, attId)
        Logger2.info("AttachmentUtilities", "saveAttachment in: %s, attachment: $att")
        // Declared outside the try so the catch block can log how many bytes were copied before
        // the failure.
        var size:Long = 0
        var contentUri:String? = null

        try {

            val accountId = att.accountKey

            // A non-zero uiDestination writes into the user storage directory and requires
            // external storage. Without it, the IOException takes the failure path: uiState 1 and
            // a return of 39.
            if(att.uiDestination!= 0){
                if (!Utility.isExternalStorageAvailable()) {
                    Logger2.warn("AttachmentUtilities", "Trying to save an attachment without external storage?")
                    throw IOException()
                }
                val fileDirName = FileSystemUtils.resolve(MailPreferences.getInstance().dir)
                var file: PathFileSystem? = null

                // A zero source key names the file after this attachment; otherwise the source
                // row's file name is used. A missing source row leaves the file null, which
                // becomes an IOException below.
                if(att.sourceAttachmentKey == 0.toLong()){
                    file =  resolveAttachmentFile(fileDirName,att.fileName)
                }else{
                    val emailAtt:Attachment2? = Attachment2.restoreWithId(att.sourceAttachmentKey)
                    file = if (emailAtt != null) {
                        resolveAttachmentFile(fileDirName,emailAtt.fileName)
                    } else {
                        null
                    }
                }
               val attachmentFile =  file ?: throw IOException("Can't create the attachment file in file system?")

              val outStream =  FileOutputStream(attachmentFile)
                size = copyStreamWithProgress(inStream, outStream, cb, attId)
                // The saved-file notification is sent only when at least one byte was written.
                if (size != 0L) {
                    FileHelper.notifyFileSaved(attachmentFile.path)
                }
                contentUri = "file://" + attachmentFile.path
                values.put("uiDestination", 1)
            }else{
              // Without a source row the cache path uses this attachment's own account and id.
              // With one, it uses the source's account and key, so both rows share one cache file.
              val uri = if (att.sourceAttachmentKey == 0.toLong()) {
                    buildAttachmentUri(accountId, attId)
                } else {
                    val emailAtt:Attachment2? = Attachment2.restoreWithId(att.sourceAttachmentKey)
                    if (emailAtt != null) {
                        buildAttachmentUri(emailAtt.accountKey,att.sourceAttachmentKey)
                    } else {
                        buildAttachmentUri(accountId, attId)
                    }

                }
                // A null stream makes copyStreamWithProgress throw an IOException after closing
                // the input, which lands in the catch below.
                val outStream = openAttachmentOutputStream(uri)
                size = copyStreamWithProgress(inStream,outStream,cb,attId)
                contentUri = uri.toString()
            }

            if (!StringUtils.isEmpty(contentUri)
                && contentUri!!.startsWith("content://")) {
                contentUri = AttachmentUtils.resolveInternalFilePath(Uri2.parse(contentUri))
            }
            att.size = size
            att.uiState = 3
            att.contentUri = contentUri
            values.put("size", size)
            values.put("uiDownloadedSize", size)
            values.put("contentUri", contentUri)
            values.put("uiState", 3)
            // A null URI returns 40 before any provider update, so the values built above are
            // never written.
            if (contentUri == null) {
                Logger2.warn("AttachmentUtilities", "attachment did not saved properly:$att")
                return 40
            }
        } catch (ioe:IOException) {
            Logger2.error("AttachmentUtilities",
                    "${ioe.message}IOException occurs during saving attachment: attr size: $size")
            // A Base64DataException returns 4 without touching the row. Every other IOException
            // marks the row with uiState 1 and isDeleted 0, then returns 39.
            if(ioe is Base64DataException){

                    return 4

            }
            values.put("uiState", 1)
            values.put("isDeleted", 0)
            EmailContent.getProvider().update(attachmentUri,values,null,null)

            return 39
        }
        // The own row is written before writeAttachmentValues copies the same state to the source
        // row.
        values.put("isDeleted", 0)
        EmailContent.getProvider().update(attachmentUri,values,null,null)
        writeAttachmentValues(att)

        // Only attachments with a content id rewrite the HTML body; any other attachment finishes
        // here with 0.
        if (null != att.contentId) {
            val body = LocalBody.restoreWithMessageId(att.messageKey)
            var bodyContent= body?.htmlContent
            // A missing body, a body without HTML, or a truncated body is left unchanged, and the
            // save still counts as a success.
            if(null ==body || null == bodyContent || body.isTruncated()){
                return 0


            }else{
                // Cleared so the body update below carries only htmlContent and none of the
                // attachment columns.
                values.clear()
                // The pattern matches whitespace and then src="cid, both case-insensitive,
                // followed by the content id taken literally via \Q...\E and a closing quote. The
                // whitespace is replaced by a single space.
                val replaceTag: String = "\\s+(?i)src=\"cid(?-i):\\Q" + att.contentId + "\\E\""
                // Backslash and dollar sign are special in a regex replacement string, so the whole
                // replacement is escaped; for content id "a$b" it carries "a\$b" and the body ends
                // up with data-cid="a$b".
                val key =   att.contentId!!; // used for inline attachments
                val imgTag = Regex.escapeReplacement(" src=\"" + contentUri + "\" data-cid=\"" + key + "\"")

                try {
                    bodyContent = bodyContent.replace(replaceTag.toRegex(), imgTag)
                } catch (ex: PatternSyntaxException) {
                    // The body is stored unchanged if the pattern is invalid.
                }
                // Written even when the regex fails, in which case the stored body is rewritten
                // with its old content.
                values.put("htmlContent", bodyContent)
                val bodyUri = Uri2.withAppendedId(LocalBody.CONTENT_URI, body.id)
                EmailContent.getProvider().update(bodyUri, values, null,null)

                // Sent after the body update so listeners read HTML that already points at the
                // saved file.
                FileHelper.notifyInlineImageSaved(contentUri,att.contentId,att.messageKey)
                return 0
            }
        } else {
            return 0
        }
    }

    /**
     * Marks the attachment at [contentUri] to be downloaded.
     */
    fun enqueueDownload(contentUri : Uri2){
            // Sets state 2, destination 1, rendition 1, priority 0 and no delay on whatever URI is
            // passed; requeuePendingDownloads passes uiattachment URIs.
            val values = ContentValues2(5)
            values.put("state", 2)
            values.put("destination", 1)
            values.put("rendition", 1)
            values.put("additionalPriority", 0)
            values.put("delayDownload", false)

            EmailContent.getProvider().update(contentUri, values, null,null)

    }

    /**
     * Scans every attachment of the account and enqueues only rows whose uiState is 0 or 1; rows
     * with a null id are skipped, and all others are left untouched.
     */
    fun requeuePendingDownloads(inAccountId:Long) {
        val uri = Attachment2.CONTENT_URI
        val cursor = EmailContent.getProvider().query(uri, arrayOf("_id", "uiState"),
            "accountKey=?", arrayOf(inAccountId.toString()), null)
        if (cursor != null) {
            try {
                while (CursorUtils.moveToNext(cursor)) {
                    val id = cursor.getLong(0) ?: continue
                    when (CursorUtils.getInt(cursor, 1)) {
                        0, 1 -> enqueueDownload(EmailProvider.getUri("uiattachment", id))
                    }
                }
            } finally {
                // Closed in finally so the cursor is released even if an enqueue update throws.
                cursor.close()
            }
        }
    }

}
