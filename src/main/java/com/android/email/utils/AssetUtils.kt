package com.android.email.utils

import android.content.Context
import androidx.annotation.VisibleForTesting
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import kotlin.io.copyTo

/**
 * A tool class helps you deal with application asset folder and its files
 * It contains copy files from the asset directory to file system.
 */
object AssetUtils {
    /**
     * This method copy a asset file to file system.
     * @param assetFile The asset file that need to be copied.
     * @param filePath The file path that needs to be saved.
     */
    @JvmStatic
    fun copyAssetFileToFileSystem(context: Context, assetFile: String, filePath: String) {
        // Failures are logged and swallowed, so the caller gets no signal that the copy did not
        // happen.
        try {
            var file = newFile(filePath)
            // Any existing file at the target path is replaced; the result of delete is not
            // checked.
            if (file.exists()) {
                file.delete()
            }
            context.assets.open(assetFile).use { inputStream ->
                newFileOutputStream(filePath).use { outputStream ->
                    inputStream.copyTo(outputStream)
                    outputStream.flush()
                }
            }
        } catch (throwable: Throwable) {
            LogUtils.error("AssetUtils",
                "copyAssetFileToFileSystem error " + throwable.message)
        }
    }

    /**
     * This Method copy all of files from asset folder to specify folder.
     * Be careful, this action will only copy files under the asset folder
     * but not to copy its sub-folder.
     *
     * @param assetFolder The folder in asset directory
     * @param fileFolder The folder in file system
     */
    @JvmStatic
    fun copyFolderToFileSystem(context: Context, assetFolder: String, fileFolder: String) {
        try {
            val files = context.assets.list(assetFolder)
            // Only an empty array is skipped here. A null list goes on to the else branch, which
            // creates the target folder and copies nothing.
            if (files != null && files.isEmpty()) {
                // Ignore it if source folder is a file or this folder is empty or not exists.
                LogUtils.info("AssetUtils",
                    "assetFolder is file or this folder is empty or not exists")
            } else {
                val targetFolder = newFile(fileFolder)
                if (!targetFolder.exists()) {
                    // The mkdirs result is ignored; if the folder is missing, each file copy fails
                    // and is logged on its own.
                    targetFolder.mkdirs()
                }
                // Each entry is copied on its own. A sub-folder entry cannot be opened as a file,
                // so it is logged and skipped, and the loop goes on.
                files?.asSequence()?.forEach { filePath ->
                    copyAssetFileToFileSystem(context, assetFolder + File.separator + filePath,
                        fileFolder + File.separator + filePath)
                }
            }
        } catch (throwable: Throwable) {
            LogUtils.error("AssetUtils",
                "copyFolderToFileSystem error " + throwable.message)
        }
    }

    /**
     * Kept as a separate method so tests can replace file creation.
     */
    @VisibleForTesting
    @JvmStatic
    fun newFile(filePath: String): File {
        return File(filePath)
    }

    /**
     * Kept as a separate method so tests can replace stream creation.
     */
    @VisibleForTesting
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun newFileOutputStream(filePath: String): FileOutputStream {
        return FileOutputStream(filePath)
    }
}
