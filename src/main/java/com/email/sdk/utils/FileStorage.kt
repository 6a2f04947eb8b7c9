package com.email.sdk.utils

import com.email.sdk.core.AppContextProvider
import java.io.File

/**
 * Where the SDK keeps the message bodies too large for the Body table: one file each in the app's files
 * directory, named by a key that starts with "ksmail_body_". The Body row holds the key in place of the text.
 */
object FileStorage {
    private const val KEY_PREFIX = "ksmail_body_"

    private fun directory(): File = File(AppContextProvider.getContext().filesDir, "ksmail_body").apply { mkdirs() }

    private fun fileOf(key: String): File = File(directory(), File(key).name)

    /** The key of a message's html (or text) body file, from the message's account, mailbox, server id and time. */
    fun buildBodyFilePath(accountKey: Long, mailboxKey: Long, serverId: String?, timeStamp: Long, isHtml: Boolean): String {
        val server = (serverId ?: "").replace(Regex("[^A-Za-z0-9._-]"), "_")
        return KEY_PREFIX + accountKey + "_" + mailboxKey + "_" + server + "_" + timeStamp + if (isHtml) ".html" else ".txt"
    }

    /** Writes [content] as the body file of [key], replacing an older one. */
    fun writeToFile(content: String?, key: String) {
        fileOf(key).writeText(content ?: "")
    }

    /** The body kept under [key]; null when its file is gone. */
    /** A body kept in a file by an encrypting writer; this storage writes bodies as they are, so it reads them as they are. */
    fun decryptBody(key: String?): String? = readBody(key)

    fun readBody(key: String?): String? {
        if (key == null) return null
        val file = fileOf(key)
        return if (file.isFile) file.readText() else null
    }

    /** Deletes the body files of the keys given; values that are no body key are left alone. */
    fun deleteFiles(keys: List<String>) {
        for (key in keys) {
            if (key.startsWith(KEY_PREFIX)) fileOf(key).delete()
        }
    }
}
