/*
 * Writes one message's subject and body into an HTML file named after its id, inside the detail
 * folder of the log directory, and returns that file's path. When LogUtility reports no free
 * space, nothing is written and an empty string is returned.
 */
package com.android.email.debug

import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.utils.ResourcesUtils
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.Writer

object DetailsExporter {

    @Throws(IOException::class)
    fun exportDetails(id: Long, subject: String, body: String): String {
        val logDirPath = LogUtility.getLogDirPath(EmailApplication.getApplication())
        val detailDir = File(logDirPath, "detail")
        if (!LogUtility.hasFreeSpace()) {
            return ""
        }
        if (!detailDir.exists()) {
            detailDir.mkdirs()
        }
        val detailLog = File(detailDir, "$id.html")
        // An existing file for the same id is replaced, so repeated exports keep only the latest
        // content.
        if (detailLog.exists()) {
            detailLog.delete()
        }
        detailLog.createNewFile()
        val fw: Writer = FileWriter(detailLog, true)
        try {
            fw.append(ResourcesUtils.getString(R.string.output_email_details_subject))
                .append(" ")
                .append(subject)
                .append("\n\n")
                .append(body)
            fw.flush()
        } finally {
            fw.close()
        }
        return detailLog.path
    }
}
