/*
 * Keeps attachments of EML messages in memory, keyed by content URIs, and places their files under
 * the eml folder of the root path. A message URI owns a list of attachment URIs, and both carry
 * the same hashCode and messageId query parameters. putAttachment fills both maps,
 * queryAttachments turns them into cursor rows, getAttachmentPath gives a file location, and
 * deleteAttachments drops a message's entries and its folder. The maps and the URI matcher live in
 * the companion object, so every instance shares them.
 */
package com.email.sdk.mail.attachment.utils

import com.email.sdk.api.Attachment
import com.email.sdk.customUtil.io.FileSystemUtils
import com.email.sdk.customUtil.io.FileSystems
import com.email.sdk.customUtil.io.PathFileSystem
import com.email.sdk.customUtil.sdk.CursorBuilder
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.customUtil.sdk.UriMatcher
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.Projection
import com.squareup.sqldelight.db.SqlCursor

class EmlAttachmentUtils {

    /**
     * Match code 0 is a message URI, and 1 is an attachment URI ending in a number.
     */
    init {
        uriMatcher.addURI("com.email.sdk.provider", "emlAttachment", 0)
        uriMatcher.addURI("com.email.sdk.provider", "emlAttachment/#", 1)
    }

    /**
     * Acts only on message URIs. The count is the number of registered attachments, or 0 if there
     * are none, and the folder is deleted either way.
     */
    fun deleteAttachments(uri: Uri2): Int {
        var count = 0
        if (uriMatcher.match(uri) == 0) {
            val uris = childUris.remove(uri)
            if (uris != null) {
                for (childUri in uris) {
                    attachmentsByUri.remove(childUri)
                }
            }
            deletePath(getAttachmentDirectory(uri))
            if (uris != null) {
                count = uris.size
            }
        }
        return count
    }

    private fun writeAttachmentRow(k: CursorBuilder, attachment: Attachment?) {
        if (attachment == null) {
            return
        }
        // The order of the add calls sets the row's column order, which has to follow the
        // projection given to CursorBuilder in queryAttachments; supportsDownloadAgain goes in as
        // 1 or 0.
        k.newRow().add(attachment.id).add(attachment.name).add(attachment.size).add(
                attachment.uri
        ).add(attachment.contentType).add(attachment.state).add(
                attachment.destination
        ).add(attachment.downloadedSize).add(attachment.contentUri).add(
                attachment.thumbnailUri
        ).add(attachment.previewIntentUri).add(
                attachment.providerData
        ).add(if (attachment.supportsDownloadAgain) 1 else 0).add(
                attachment.flags
        ).add(attachment.contentId)
    }

    private fun deletePath(path: String) {
        deleteTree(FileSystems.fromPath(path))
    }

    private fun getEmlDirectory(): String {
        return FileSystemUtils.rootPath() + "/eml"
    }

    /**
     * Example: hashCode 42 with path /emlAttachment/3 contains emlAttachment, so the result is
     * <root>/eml/42. A path without that word is appended after the hashCode folder. A URI with no
     * path throws.
     */
    private fun getAttachmentDirectory(uri: Uri2): String {
        val root = getEmlDirectory()
        val hashCode = uri.getQueryParameter("hashCode")
        val path = uri.path!!
        val pathInEml = path.substring(path.indexOf("/"))
        if (pathInEml.contains("emlAttachment", ignoreCase = true)) {
            return "$root/$hashCode"
        }
        return root + "/$hashCode" + pathInEml
    }

    /**
     * Deletes depth-first, so every child entry is removed before the entry that holds it.
     */
    private fun deleteTree(system: PathFileSystem) {
        val list = system.listOrNull()
        if (list != null) {
            val listSize = list.size
            var index = 0
            while (index < listSize) {
                deleteTree(FileSystems.fromPath(list[index].toString()))
                index++
            }
        }
        system.delete(false)
    }

    fun buildUri(hashCode: Int, messageId: String?, attachmentNumber: Long): Uri2 {
        // Example: buildUri(42, "m1", 3) gives
        // CONTENT_URI/emlAttachment/3?hashCode=42&messageId=m1; an attachmentNumber of -1 leaves
        // out the number and gives the message URI.
        val contentUri: Uri2 = Uri2.parse(EmailContent.CONTENT_URI + "/emlAttachment" + if (attachmentNumber == -1L) "" else "/$attachmentNumber")
        return contentUri.buildUpon()
            .appendQueryParameter("hashCode", hashCode.toString())
            .appendQueryParameter("messageId", messageId)
            .build()
    }

    fun buildUriForMessage(hashCode: Int, messageId: String?): Uri2 {
        return buildUri(hashCode, messageId, -1)
    }

    /**
     * 获取下载的附件的文件路径
     */
    fun getAttachmentPath(uri: Uri2): String {
        val attachment = attachmentsByUri[uri]
        val directory = getAttachmentDirectory(uri)
        val system = FileSystems.fromPath(directory)
        if (!system.exists()) {
            system.createDirectories()
        }
        return "$directory/${fileNameOf(attachment?.name)}"
    }

    private fun fileNameOf(name: String?): String? {
        if (name == null) {
            return null
        }
        // Keeps only the last path segment, so the file lands directly in the folder: a/b\c.pdf
        // gives c.pdf, and . or .. become _ or __.
        val base = name.substringAfterLast('/').substringAfterLast('\\')
        return if (base == "." || base == "..") base.replace('.', '_') else base
    }

    fun putAttachment(uri: Uri2, attachment: Attachment): Uri2 {
        val messageUri = resolveUri(uri)
        // The child is listed under its message only the first time its URI is stored; a repeated
        // put just replaces the attachment.
        if (attachmentsByUri.put(uri, attachment) == null) {
            var paths = childUris[messageUri]
            if (paths == null) {
                paths = mutableListOf()
                childUris[messageUri] = paths
            }
            paths.add(uri)
        }
        return uri
    }

    fun queryAttachments(uri: Uri2): SqlCursor? {
        // Code 1 gives at most one row, and any other code but 0 gives an empty cursor. A message
        // URI with no registered list gives null instead.
        val match = uriMatcher.match(uri)
        val k = CursorBuilder(Projection.attachmentProjection())
        var path: MutableList<Uri2>?
        var emlAttachment: Attachment?
        if (match != 0) {
            if (match == 1) {
                writeAttachmentRow(k, attachmentsByUri.get(uri))
            }
        } else {
            path = childUris.get(uri)
            if (path == null) {
                return null
            }
            val list = path
            val listSize = list.size
            var index = 0
            while (index < listSize) {
                val emlAttachmentPath = list[index]
                emlAttachment = attachmentsByUri.get(emlAttachmentPath)
                writeAttachmentRow(k, emlAttachment)
                index++
            }
        }
        return k
    }

    /**
     * Rebuilds the owning message URI from the query parameters and drops the attachment number. A
     * missing hashCode becomes 0, and one that isn't numeric throws.
     */
    private fun resolveUri(uri: Uri2): Uri2 {
        val hashCode = uri.getQueryParameter("hashCode")
        val messageId = uri.getQueryParameter("messageId")
        return buildUriForMessage(
                if (hashCode == null) 0 else hashCode.toInt(),
                messageId
        )
    }

    companion object {

        val instance: EmlAttachmentUtils by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            EmlAttachmentUtils()
        }
        private val uriMatcher = UriMatcher(-1)
        private val childUris = mutableMapOf<Uri2, MutableList<Uri2>>()
        private val attachmentsByUri = mutableMapOf<Uri2, Attachment>()
    }
}
