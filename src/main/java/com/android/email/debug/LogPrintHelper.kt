package com.android.email.debug

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogPrintHelper(private val handler: Handler) {

    fun postMessage(what: Int, string: String?) {
        // The message carries the level as what and the full text line as obj.
        handler.sendMessage(handler.obtainMessage(what, string))
    }

    /**
     * Runs on the writer thread. Each message picks a file and appends to it, so rollover only
     * happens between lines.
     */
    class LogPrintHandler(looper: Looper, private val emailLogFilePath: String, private val logFileDirName: String, private val maxFileLength: Int) : Handler(looper) {

        private fun createLogFile(logDir: File?): File {
            // The name is the current time down to the millisecond plus ".txt", so files rarely
            // collide.
            val date = dateFormat.format(Date()) + ".txt"
            return File(logDir, date).apply { createNewFile() }
        }

        // Select a log file in the directory and return it. If it does not exist, create a new one.
        private fun selectLogFile(filesDir: String, logDirName: String, maxFileLength: Int): File {
            val dir: File = File(filesDir)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val logDir: File = File(filesDir, logDirName)
            if (!logDir.exists()) {
                logDir.mkdirs()
            }
            // listFiles returns null when the directory can't be read. In that case a fresh file
            // is used.
            val logFileList = logDir.listFiles() ?: return createLogFile(logDir);

            // Find the most recently modified log file whose length does not exceed maxFileLength
            val result = logFileList.filter {
                // The size check happens before appending, so one write can push a file past
                // maxFileLength. A file exactly at the limit is still chosen.
                it.length() <= maxFileLength
            }.maxByOrNull { it.lastModified() }
            return result ?: run {
                // If not found, all log files are too large, then create a new log file
                if (logFileList.size >= 2) {
                    // Two or more full files lose one before a new file is made, so their count
                    // stays the same. With only one full file, it grows to two.
                    logFileList.minByOrNull { it.lastModified() }?.delete()
                }
                createLogFile(logDir)
            }
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // The file is chosen again for every message, so a new file takes over as soon as the
            // current one is full.
            val logFile = selectLogFile(emailLogFilePath, logFileDirName, maxFileLength)
            try {
                FileWriter(logFile, true).use { fileWriter ->
                    fileWriter.append(msg.obj.toString())
                    fileWriter.flush()
                }
            } catch (e: IOException) {
                // A line that can't be written is dropped so the writer thread keeps running.
            }
        }
    }

    companion object {
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd_HH_mm_ss_SSS", Locale.CHINA)
    }
}
