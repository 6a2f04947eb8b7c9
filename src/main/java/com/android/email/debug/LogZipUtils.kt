/*
 * Packs the app's diagnostics into one encrypted file in the external "email" directory. packLogs
 * first zips the .db files into db.zip inside the internal email directory. It then zips that
 * whole directory, including db.zip and the log files, into email.zip, encrypts it into email.log
 * and removes the plain zip. The order matters: db.zip must exist before the main zip is built for
 * it to be included, and it and the detail directory are deleted only afterwards.
 */
package com.android.email.debug

import android.content.Context
import com.android.email.EmailApplication
import com.android.email.utils.LogUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object LogZipUtils {
    private fun deleteDatabaseZip(context: Context) {
        val zipFile: File = File(LogUtility.getLogDirPath(context), "db.zip")
        if (zipFile.exists()) {
            zipFile.delete()
        }
    }

    private fun deleteDetailDir(context: Context) {
        val detailDir = File(LogUtility.getLogDirPath(context), "detail")
        if (detailDir.exists()) {
            detailDir.listFiles()?.forEach { file ->
                file.delete()
            }
            detailDir.delete()
        }
    }

    /**
     * email.log is recreated empty on every run. It gets the encrypted zip only when the parent of
     * logDir has more free bytes than the zip's length; otherwise it stays empty. The plain zip is
     * deleted in both cases.
     */
    private fun encryptLog(zipFile: File, logDir: File) {
        val logFile = File(logDir, "email.log")
        if (logFile.exists()) {
            logFile.delete()
        }
        logFile.createNewFile()
        logDir.parentFile?.let {
            // Encrypt zip and output to logFile
            if (it.freeSpace > zipFile.length()) {
                EncryptUtils.encryptFile(zipFile, logFile)
            }
        }
        zipFile.delete() // Delete unencrypted zip

    }

    /**
     * Each directory level adds its name to the entry path. Starting from the email directory with
     * an empty path, the file log/a.txt becomes the entry "email/log/a.txt". A null file is
     * skipped, and so is a directory whose listing fails.
     */
    private fun addToZip(zos: ZipOutputStream, file: File?, path: String) {
        if (file != null) {
            if (file.isDirectory) {
                file.listFiles()?.forEach { childFile ->
                    addToZip(zos, childFile, path + file.name + File.separator)
                }
            } else {
                writeZipEntry(zos, file, file.name, path)
            }
        }
    }

    /**
     * The file is copied in 32 KiB chunks until read returns -1. use closes only the input file,
     * so the zip stream stays open for the next entry.
     */
    private fun writeZipEntry(zos: ZipOutputStream, file: File, fileName: String, path: String) {
        FileInputStream(file).use { inputStream ->
        zos.putNextEntry(ZipEntry(path + fileName))
        val buffer = ByteArray(1024 * 32)
        var len: Int
        while (inputStream.read(buffer).also { len = it } > 0) {
            zos.write(buffer, 0, len)
        }
        zos.closeEntry()
        }
    }

    /**
     * email.zip sits directly in the files directory, outside the email directory being zipped, so
     * it never contains itself. With no free space it returns the path without writing anything.
     * On errors it logs, closes the stream in finally and still returns the file.
     */
    private fun buildEmailZip(context: Context): File {
        val zipFile = File(context.filesDir, "email.zip")
        if (!LogUtility.hasFreeSpace()) {
            return zipFile
        }
        if (zipFile.exists()) {
            zipFile.delete()
        }
        zipFile.createNewFile()
        val zos = ZipOutputStream(FileOutputStream(zipFile))
        try {
            zos.setLevel(Deflater.BEST_COMPRESSION)
            // zip email dir
            context.filesDir.listFiles()?.filter { file ->
                file.name == "email"
            }?.forEach { file ->
                addToZip(zos, file, "")
            }
        } catch (e: Exception) {
            LogUtils.error("LogZipUtils", "zip database error, ${e.message}")
        } finally {
            zos.close()
        }
        return zipFile
    }

    /**
     * The databases directory is found as a sibling of the files directory. Only its top-level .db
     * files are added, with no folder prefix, and db.zip is written inside the email directory so
     * buildEmailZip picks it up.
     */
    private fun zipDatabases(context: Context) {
        val zipFile = File(LogUtility.getLogDirPath(context), "db.zip")
        if (!LogUtility.hasFreeSpace()) {
            return
        }
        if (zipFile.exists()) {
            zipFile.delete()
        }
        zipFile.createNewFile()
        val zos = ZipOutputStream(FileOutputStream(zipFile))
        try {
            zos.setLevel(Deflater.BEST_COMPRESSION)
            // zip database files
            context.filesDir.parentFile?.listFiles()?.find { file ->
                file.name == "databases"
            }?.listFiles()?.filter { file ->
                file.name.endsWith(".db")
            }?.forEach { file ->
                addToZip(zos, file, "")
            }
        } catch (e: Exception) {
            LogUtils.error("LogZipUtils", "zip database error, ${e.message}")
        } finally {
            zos.close()
        }
    }


    fun packLogs() {
        val context = EmailApplication.getApplication()
        // If external storage for "email" is unavailable, nothing is zipped or deleted.
        val logDir: File = context.getExternalFilesDir("email") ?: return
        zipDatabases(context)
        encryptLog(buildEmailZip(context), logDir)
        // Cleanup runs only after the encrypted copy exists, since both the detail directory and
        // db.zip sit inside the zipped directory.
        deleteDetailDir(context)
        deleteDatabaseZip(context)
    }
}
