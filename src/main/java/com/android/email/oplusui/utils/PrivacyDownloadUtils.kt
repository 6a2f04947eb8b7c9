/*
 * Saves a text string as a .txt file in the public Downloads directory and records the target path
 * in privacyFilePath. savePrivacyTxt checks the content, prepares the directory and returns early
 * when the file already exists. It then writes either through direct file I/O or through a
 * MediaStore insert; useMediaStore is fixed to false, so the direct write is the path taken. All
 * state lives on a single object, so privacyFilePath holds the path from the most recent call.
 */
package com.android.email.oplusui.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import com.android.email.utils.LogUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.charset.StandardCharsets

/**
 * 【oplusui】隐私协议下载工具类
 *
 */
object PrivacyDownloadUtils {

    /**
     * 下载文档的目录名,即download
     */
    private var downloadDirName = Environment.DIRECTORY_DOWNLOADS

    /**
     * 是否使用 MediaStore API 保存文件
     */
    private val useMediaStore = false


    /**
     * Resolved once, when the object is initialised, from the public external Downloads directory.
     */
    private val downloadDirPath = Environment.
    getExternalStoragePublicDirectory(downloadDirName).path

    val downloadsUri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload")

    /**
     * 使用 MediaStore 保存时的相对路径
     */
    private val relativePath = "${downloadDirName}${File.separator}"
    /**
     * Set on every call that passes the empty-content check, even when the save fails afterwards.
     */
    var privacyFilePath = ""
        private set

    /**
     * 将字符串保存到文件到download目录下
     *
     * @param context 上下文
     * @param fileName 文件名
     * @param content 内容
     * @return 保存结果 true/false
     */
    @JvmStatic
    fun savePrivacyTxt(context: Context, fileName: String, content: String): Boolean {
        // Empty content is rejected before any path or file is touched.
        if (TextUtils.isEmpty(content)) {
            LogUtils.warn(TAG, "Privacy content is empty.")
            return false
        }
        // 指定到 Download/fileName.txt
        privacyFilePath = "${downloadDirPath}${File.separator}${fileName}.txt"
        val dirFile = File(downloadDirPath)
        if (!dirFile.exists()) {
            // A failed mkdirs aborts only the direct-write path; the MediaStore path does not need
            // the directory to exist on disk.
            if (!dirFile.mkdirs() && !useMediaStore) {
                return false
            }
        }
        val file = File(privacyFilePath)
        // An existing file counts as success and is not overwritten, so the new content is
        // dropped. Example: fileName "privacy" targets Download/privacy.txt.
        if (file.exists()) {
            LogUtils.warn(TAG, "Privacy file is exists.")
            return true
        }
        return if (useMediaStore) {
            // file.name includes the .txt suffix and is used as the MediaStore display name.
            saveFileWithMediaStore(context, file.name, content)
        } else {
            writeTxtToFile(file, content)
        }
    }


    /**
     * 通过 MediaStore 按分区存储保存文件
     */
    @JvmStatic
    private fun saveFileWithMediaStore(
        context: Context,
        fileName: String,
        content: String
    ): Boolean {
        // 获取目录uri
        val external = MediaStore.Files.getContentUri("external")
        if (external == null) {
            LogUtils.debug(TAG, "qSaveFile external is null.")
            return false
        }
        // 设置即将创建的文件的元数据内容
        val contentValues = ContentValues()
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        // RELATIVE_PATH places the entry under the Download folder, with a trailing separator.
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
        // 根据Uri 去向 ContentProvider 插入
        val fileUri = context.contentResolver.insert(external, contentValues)
        if (fileUri == null) {
            LogUtils.debug(TAG, "qSaveFile url is null.")
            return false
        }
        var os: OutputStream? = null
        // Records whether close succeeded; the final result depends on it.
        var closed = true
        try {
            os = context.contentResolver.openOutputStream(fileUri)
            os?.write(content.toByteArray(StandardCharsets.UTF_8))
            os?.flush()
        } catch (e: IOException) {
            // A write failure is only logged; the return value is decided by the stream and close
            // checks below.
            LogUtils.error(TAG, "qSaveFile error occurred with: ${e.message}")
        } finally {
            try {
                os?.close()
            } catch (e: IOException) {
                LogUtils.error(TAG, "qSaveFile close error: ${e.message}")
                closed = false
            }
        }
        // Returns false when openOutputStream gave no stream; otherwise the result is whether
        // close completed without throwing.
        os ?: return false
        return closed
    }

    /**
     * 按下载目录路径+文件名直接写入文件
     */
    @JvmStatic
    private fun writeTxtToFile(file: File, content: String): Boolean {
        return try {
            // use closes the stream whether or not write throws.
            FileOutputStream(file).use { fos ->
                fos.write(content.toByteArray(StandardCharsets.UTF_8))
                fos.flush()
            }
            true
        } catch (e : IOException) {
            LogUtils.error(TAG, "writeTxtToFile error: ${e.message}")
            false
        }
    }

    private const val TAG = "DownloadPrivacyUtils"
}
