/*
 * Builds Attachment objects from content URIs or from existing attachments, and generates random
 * temporary file names. createAttachmentFromUri rejects empty paths, asks the documents provider
 * whether the URI is a virtual document, then queries display name and size. If a value is missing
 * it falls back to the URI's last path segment for the name and the file descriptor's stat size
 * for the size. A virtual document gets no size, but takes its first streamable MIME type and a
 * matching extension on its name. Both builders normalize the name, point uri and contentUri at
 * the same URI, clear partId and clamp the size to the Int range.
 */
package com.android.email.compose.attachment

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.text.TextUtils
import android.webkit.MimeTypeMap
import androidx.annotation.VisibleForTesting
import com.android.email.providers.Attachment
import com.android.email.utils.LogUtils
import com.android.email.utils.ObjectConstructInjector
import com.android.emailcommon.utility.TextUtilities
import java.io.FileNotFoundException
import java.io.IOException
import java.security.SecureRandom
import kotlin.io.use
import org.apache.commons.io.FilenameUtils

@Suppress("MagicNumber")
object AttachmentHelper {

    /**
     * Generates a unique temporary file name from a random id and the current time.
     */
    @JvmStatic
    fun buildTempFileName(): String {
        // The separator is the extension dot, so the result is the fixed prefix, 24 random base-32
        // characters, a dot, then the current time in milliseconds.
        return "_examplemail@${generateRandomId()}${FilenameUtils.EXTENSION_SEPARATOR}${getCurrentTime()}"
    }

    /**
     * Creates an Attachment from an uri.
     */
    @JvmStatic
    @Throws(AttachmentFailureException::class)
    @SuppressLint("getLastPathSegmentRisk")
    fun createAttachmentFromUri(context: Context, uri: Uri?): Attachment {
        // A null URI or one whose path is null or empty fails here, before any provider query
        // runs.
        if (uri == null || isEmptyPath(uri)) {
            throw AttachmentFailureException("Failed to create local attachment")
        }
        val resolver = context.contentResolver
        var name: String?
        var size = -1L
        val isVirtual: Boolean
        // A SecurityException from either provider query is rethrown as AttachmentFailureException
        // with the cause kept, so callers only handle one exception type.
        try {
            isVirtual = isVirtualDocument(context, uri)
            val nameAndSize = queryNameAndSize(resolver, uri, isVirtual)
            name = nameAndSize.first
            size = nameAndSize.second
        } catch (e: SecurityException) {
            throw AttachmentFailureException("Security Exception from attachment uri", e)
        }
        // The fallback can still be null when the URI has no path segments.
        if (name == null) {
            name = uri.lastPathSegment
        }
        var contentFormat: String? = null
        if (isVirtual) {
            val contentTypes = resolver.getStreamTypes(uri, "*/*")
            if (contentTypes == null || contentTypes.isEmpty()) {
                throw AttachmentFailureException("Cannot attach a virtual document without any streamable format.")
            }
            contentFormat = contentTypes[0]
            name = appendMimeExtension(name, contentFormat)
        } else {
            // Only reached when the provider gave no size; getFileSize also returns -1 on failure,
            // so -1 can survive into the attachment.
            if (size == -1L) {
                size = getFileSize(uri, resolver).toLong()
            }
        }
        val attachment = ObjectConstructInjector.newAttachment()
        // Normalization runs after any MIME extension was appended, so the extension is normalized
        // with the rest of the name.
        name = TextUtilities.normalizeFileName(name)
        attachment.partId = null
        attachment.uri = uri
        attachment.contentUri = uri
        // Clamped to the Int range, e.g. 3_000_000_000 becomes 2_147_483_647; -1 passes
        // through unchanged.
        attachment.size = if (size < Integer.MAX_VALUE) size else Integer.MAX_VALUE.toLong()
        attachment.virtualMimeType = contentFormat
        attachment.name = name
        // The provider's own type is stored even for virtual documents; the converted stream type
        // is kept separately in virtualMimeType.
        attachment.contentType = resolver.getType(uri)
        attachment.state = 11
        return attachment
    }

    /**
     * Copy an attachment.
     */
    @JvmStatic
    @Throws(AttachmentFailureException::class)
    fun copyAttachment(att: Attachment?): Attachment {
        if (att == null) {
            throw AttachmentFailureException("Failed to create local attachment")
        }
        val name = att.name
        val size = att.size.toLong()
        var uri = att.uri
        // A null or empty URI string keeps the original value; otherwise a fresh Uri is parsed
        // from its string form.
        if (!TextUtils.isEmpty(att.uri?.toString())) {
            uri = Uri.parse(att.uri?.toString())
        }
        val attachment = ObjectConstructInjector.newAttachment()
        val newName = TextUtilities.normalizeFileName(name)
        attachment.partId = null
        attachment.uri = uri
        attachment.contentUri = uri
        attachment.size = if (size < Integer.MAX_VALUE) size else Integer.MAX_VALUE.toLong()
        attachment.virtualMimeType = att.virtualMimeType
        attachment.name = newName
        // Content and virtual MIME types are copied as they are, while partId is cleared as in
        // createAttachmentFromUri.
        attachment.contentType = att.getContentType()
        attachment.state = 11
        return attachment
    }

    /**
     * Queries one column; an SQLiteException gives null, so the caller just skips that column,
     * while other exceptions still propagate.
     */
    private fun queryColumnCursor(resolver: ContentResolver, uri: Uri, column: String): Cursor? {
        return try {
            val projection = arrayOf(column)
            resolver.query(uri, projection, null, null, null)
        } catch (e: SQLiteException) {
            null
        }
    }

    @Suppress("MagicNumber")
    private fun randomBase32Char(random: SecureRandom): Char {
        val base32Table = "0123456789abcdefghijklmnopqrstuv"
        // Masking with 0x1f keeps the low 5 bits, giving 0 to 31 to index the 32-character table,
        // e.g. 0x2A & 0x1f = 10 picks 'a'.
        val sign = random.nextInt() and 0x1f
        return base32Table[sign]
    }

    @VisibleForTesting
    fun getCurrentTime(): Long {
        return System.currentTimeMillis()
    }

    @VisibleForTesting
    fun appendMimeExtension(name: String?, contentFormat: String?): String? {
        val map = MimeTypeMap.getSingleton()
        // Unknown MIME types yield null and leave the name unchanged; "image/png" turns "photo"
        // into "photo.png".
        val extn = map.getExtensionFromMimeType(contentFormat)
        if (extn != null) {
            return "$name.$extn"
        }
        return name
    }

    // the second param value is size, the first one is filename
    @VisibleForTesting
    fun queryNameAndSize(
        contentResolver: ContentResolver, contentUri: Uri,
        isVDF: Boolean
    ): Pair<String?, Long> {
        var name: String? = null
        var size = -1L
        // Column indices 0 and 1 follow the projection order, and only the first row is read; a
        // null cursor returns (null, -1) at once.
        val hasSQLException = try {
            val projection = arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
            val cursor = contentResolver.query(contentUri, projection, null, null, null)
                ?: return Pair(name, size)
            cursor.use {
                if (it.moveToNext()) {
                    name = it.getString(0)
                    if (!isVDF) {
                        size = it.getLong(1)
                    }
                }
            }
            false
        } catch (e: SQLiteException) {
            // Some providers incorrectly throw exceptions when requesting unavailable columns
            // If an exception is thrown, try the fall back cursor for each metadata value
            true
        }
        // A successful query is final even when it returned no row.
        if (!hasSQLException) {
            return Pair(name, size)
        }
        // Each column gets its own query, so a provider rejecting one column still yields the
        // other.
        queryColumnCursor(contentResolver, contentUri, OpenableColumns.DISPLAY_NAME)?.use {
            if (it.moveToNext()) {
                name = it.getString(0)
            }
        }
        if (!isVDF) {
            queryColumnCursor(contentResolver, contentUri, OpenableColumns.SIZE)?.use {
                // An empty size cursor falls back to the descriptor's stat size; a null cursor
                // leaves size at -1.
                size = if (it.moveToNext()) {
                    it.getLong(0)
                } else {
                    getFileSize(contentUri, contentResolver).toLong()
                }
            }
        }
        return Pair(name, size)
    }

    @VisibleForTesting
    fun getFileSize(path: Uri, resolver: ContentResolver): Int {
        var file: ParcelFileDescriptor? = null
        var fileSize = -1
        try {
            // The descriptor is opened read-only just to read statSize and is closed in finally
            // whatever happens.
            file = resolver.openFileDescriptor(path, "r")
            if (file != null) {
                val fileLen = file.statSize
                LogUtils.debug("AttachmentHelper", "getSizeFromFile statSize: $fileLen")
                // Sizes at or above Int.MAX_VALUE clamp to it; a null descriptor or
                // FileNotFoundException leaves -1.
                fileSize = if (fileLen < Integer.MAX_VALUE) fileLen.toInt() else Integer.MAX_VALUE
            } else {
                LogUtils.warn("AttachmentHelper", "getSizeFromFile file = null.")
            }
        } catch (e: FileNotFoundException) {
            LogUtils.warn("AttachmentHelper", "Error opening file to obtain size %s.", e.message)
        } finally {
            try {
                file?.close()
            } catch (e: IOException) {
                LogUtils.warn("AttachmentHelper", "Error closing file opened to obtain size.")
            }
        }
        return fileSize
    }

    @VisibleForTesting
    fun isEmptyPath(uri: Uri): Boolean {
        val path = uri.path
        return path.isNullOrEmpty()
    }

    @VisibleForTesting
    fun isVirtualDocument(context: Context, contentUri: Uri): Boolean {
        // URIs that are not document URIs are never treated as virtual, and no query is made for
        // them.
        if (!DocumentsContract.isDocumentUri(context, contentUri)) {
            return false
        }
        val resolver: ContentResolver = context.contentResolver
        val projection = arrayOf(DocumentsContract.Document.COLUMN_FLAGS)
        resolver.query(contentUri, projection, null, null, null)?.use { cursor ->
            val flags = if (cursor.moveToNext()) cursor.getInt(0) else 0
            // A missing row counts as flags 0, and a null cursor reaches the false below, so only
            // a set FLAG_VIRTUAL_DOCUMENT bit gives true.
            return flags and DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT != 0
        }
        return false
    }

    @VisibleForTesting
    fun generateRandomId(): String {
        val stringBuilder = StringBuilder()
        // A new SecureRandom is created per call, and 24 characters of 5 bits each give 120 random
        // bits.
        val random = SecureRandom()
        for (i in 0 until 24) {
            stringBuilder.append(randomBase32Char(random))
        }
        return stringBuilder.toString()
    }

}
