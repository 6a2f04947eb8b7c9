/*
 * Collects file helpers for the mail app: a drawable resource turned into a PNG data URI,
 * recursive deletion, readers and writers over file descriptors, path joining, and resolving a
 * content or file Uri to a file system path. Path resolution goes from getPathFromUri to
 * getFilePath, which picks a resolver by the document Uri's authority. Each branch that cannot
 * build a path from the document ID falls back to getContentDataColumn, whose query exceptions are
 * logged and turned into null.
 */
package com.android.email.utils

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Base64

import androidx.annotation.VisibleForTesting

import com.android.email.browse.ConversationItemHelper

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.regex.Pattern

/**
 * 文件操作工具库
 */
object FileUtil {

    private val illegalFileNamePattern: Pattern by lazy { Pattern.compile(".*[\\\\/*:?<>|\"]+?.*") }

    /**
     * 替换文件夹路径下的分隔符
     */
    @JvmStatic
    fun replacePathSeparators(s: String?): String? {
        // Both File.separator and a literal backslash are replaced, so "a/b\c" becomes "a_b_c"; a
        // null input gives null.
        return s?.replace(File.separator, "_")?.replace("\\", "_")
    }

    /**
     * 获取bitmap的 base64 编码
     */
    @JvmStatic
    fun getBitmapDataUri(resID: Int): String {
        val bitmap = ConversationItemHelper.getVectorBitmap(resID)
        // A null bitmap yields an empty string, not a partial data URI.
        return if (bitmap != null) {
            // PNG is lossless, so the quality of 100 does not change the output; use closes the
            // stream once its bytes are copied, and NO_WRAP keeps the Base64 text on one line.
            val baos = ByteArrayOutputStream().use { bos ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
                bos.toByteArray()
            }
            "data:image/png;base64," + Base64.encodeToString(baos, Base64.NO_WRAP)
        } else ""

    }

    /**
     * 删除文件
     */
    @JvmStatic
    fun deleteRecursively(file: File) {
        // 文件夹需先递归删除其中的内容
        if (file.isDirectory) {
            // listFiles can return null, in which case the children are skipped and only the final
            // delete is attempted.
            val files: Array<File>? = file.listFiles()
            if (files != null) {
                for (f in files) {
                    // 递归 删除所有的子文件
                    deleteRecursively(f)
                }
            }
        }
        // 再删除 file 自身
        file.delete()
    }

    /**
     * This reader uses the platform default charset, while the writers below default to UTF-8;
     * closing it closes the FileInputStream built on fd.
     */
    @JvmStatic
    fun newInputStreamReader(fd: FileDescriptor): InputStreamReader =
        InputStreamReader(FileInputStream(fd))

    @JvmStatic
    fun newBufferedReader(fd: FileDescriptor): BufferedReader =
        BufferedReader(newInputStreamReader(fd))

    @JvmStatic
    @JvmOverloads
    fun newOutputStreamWriter(fd: FileDescriptor, charset: Charset = StandardCharsets.UTF_8): OutputStreamWriter =
        OutputStreamWriter(FileOutputStream(fd), charset)

    @JvmStatic
    @JvmOverloads
    fun newBufferedWriter(fd: FileDescriptor, charset: Charset = StandardCharsets.UTF_8): BufferedWriter =
        BufferedWriter(newOutputStreamWriter(fd, charset))

    /**
     * 从Uri中提取真实路径
     *
     * @param context 上下文
     * @param uri 文件Uri
     *
     * @return 返回真实路径
     */
    @JvmStatic
    fun getPathFromUri(context: Context, uri: Uri): String? = when {
        "content".equals(uri.scheme, ignoreCase = true) -> getFilePath(context, uri)
        "file".equals(uri.scheme, ignoreCase = true) -> uri.path
        else -> null
    }

    @JvmStatic
    fun isExternalStorageDocument(uri: Uri?): Boolean {
        return uri?.let { "com.android.externalstorage.documents" == it.authority } ?: false
    }

    @JvmStatic
    @VisibleForTesting
    fun isDownloadsDocument(uri: Uri?): Boolean {
        return uri?.let { "com.android.providers.downloads.documents" == it.authority } ?: false
    }

    @JvmStatic
    @VisibleForTesting
    fun isMediaDocument(uri: Uri?): Boolean {
        return uri?.let { "com.android.providers.media.documents" == it.authority } ?: false
    }

    /**
     * A separator goes before each field and never after the base, so joinPaths("/sdcard",
     * "documents", "a.txt") gives "/sdcard/documents/a.txt"; with no fields the base comes back
     * unchanged.
     */
    @JvmStatic
    fun joinPaths(basePath: String, vararg fields: String): String {
        val builder = StringBuilder(basePath)
        for (field in fields) {
            builder.append(File.separator)
            builder.append(field)
        }
        return builder.toString()
    }

    fun getAudioContentUri(): Uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

    /**
     * Reads the images DATA column name from whatever table uri points to and returns the first
     * row's value; a null cursor, an empty result or any exception, including a missing column,
     * gives null, and use closes the cursor even on the early return.
     */
    @VisibleForTesting
    fun getContentDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        val column = arrayOf(MediaStore.Images.Media.DATA)
        try {
            context.contentResolver.query(uri, column, selection, selectionArgs, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val index = cursor.getColumnIndexOrThrow(column[0])
                    return cursor.getString(index)
                }
            }
        } catch (e: Exception) {
            LogUtils.error("FileUtil", "getContentDataColumn uri: $uri error: ${e.message}")
        }
        return null
    }

    /**
     * The document ID has the form type:relative path; "primary:Download/a.pdf" becomes the
     * external storage root joined with "Download/a.pdf", "home:" puts the path under a documents
     * folder in that root, and any other type returns null.
     */
    @VisibleForTesting
    fun getExternalStoragePath(uri: Uri): String? {
        val documentId = DocumentsContract.getDocumentId(uri)
        val split = documentId.split(":").toTypedArray()
        val type = split[0]
        val rootDir = Environment.getExternalStorageDirectory().path
        return when {
            "primary".equals(type, ignoreCase = true) -> joinPaths(rootDir, split[1])
            "home".equals(type, ignoreCase = true) -> joinPaths(rootDir, "documents", split[1])
            else -> null
        }
    }

    @VisibleForTesting
    fun getDownloadsDocumentPath(context: Context, uri: Uri): String? {
        val id = DocumentsContract.getDocumentId(uri)
        if (id.startsWith("raw:")) {
            return id.substring("raw:".length)
        }
        val rowId = id.toLongOrNull() ?: return getContentDataColumn(context, uri, null, null)
        val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), rowId)
        return getContentDataColumn(context, contentUri, null, null)
    }

    fun getImageContentUri(): Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    /**
     * For an ID like "image:42" the type picks the images, video or audio table (anything else
     * uses the external files table) and 42 is bound through the _id=? selection.
     */
    @VisibleForTesting
    fun getMediaDocumentPath(context: Context, uri: Uri): String? {
        val documentId = DocumentsContract.getDocumentId(uri)
        val split = documentId.split(":").toTypedArray()
        val type = split[0]
        val contentUri: Uri = when (type) {
            "image" -> getImageContentUri()
            "video" -> getVideoContentUri()
            "audio" -> getAudioContentUri()
            else -> MediaStore.Files.getContentUri("external")
        }
        val selection = "_id=?"
        val selectionArgs = arrayOf(split[1])
        return getContentDataColumn(context, contentUri, selection, selectionArgs)
    }

    /**
     * 获取文件的真实路径
     *
     * @param context 上下文
     * @param uri 文件Uri
     *
     * @return 文件的真实路径
     */
    @VisibleForTesting
    fun getFilePath(context: Context, uri: Uri): String? {
        // Document Uris are checked in the order media, downloads, external storage; anything
        // else, including a plain content Uri, goes straight to the data column query, as does an
        // external storage ID with an unknown type.
        return when {
            DocumentsContract.isDocumentUri(context, uri) -> {
                when {
                    isMediaDocument(uri) -> getMediaDocumentPath(context, uri)
                    isDownloadsDocument(uri) -> getDownloadsDocumentPath(context, uri)
                    isExternalStorageDocument(uri) -> {
                        val externalStorageDocumentPath = getExternalStoragePath(uri)
                        externalStorageDocumentPath ?: getContentDataColumn(context, uri, null, null)
                    }
                    else -> getContentDataColumn(context, uri, null, null)
                }
            }
            else -> getContentDataColumn(context, uri, null, null)
        }
    }

    fun getVideoContentUri(): Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

}
