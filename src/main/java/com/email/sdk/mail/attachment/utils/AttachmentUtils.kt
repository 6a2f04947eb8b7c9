package com.email.sdk.mail.attachment.utils

import batch.BatchOperation
import com.email.sdk.api.Account2
import com.email.sdk.api.Attachment
import com.email.sdk.api.Folder2
import com.email.sdk.customUtil.io.InputStream
import com.email.sdk.customUtil.io.AttachmentUri
import com.email.sdk.customUtil.io.FileInputStream
import com.email.sdk.customUtil.io.FileOutputStream
import com.email.sdk.customUtil.io.FileSystemUtils
import com.email.sdk.customUtil.io.OutputStream
import com.email.sdk.customUtil.io.PathFileSystem
import com.email.sdk.customUtil.jdk.FileNotFoundException
import com.email.sdk.customUtil.jdk.IOException
import com.email.sdk.customUtil.jdk.RemoteException
import com.email.sdk.customUtil.sdk.ContentValues2
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.db.provider.OperationApplicationException
import com.email.sdk.mail.attachment.FolderRecord
import com.email.sdk.provider.EmailContent
import com.email.sdk.provider.EmailContent.Attachment2
import com.email.sdk.provider.EmailContent.EmailMessage
import com.email.sdk.provider.EmailProvider
import com.email.sdk.provider.Mailbox
import com.email.sdk.provider.Projection
import com.email.sdk.provider.Utilities
import com.email.sdk.utility.AttachmentUtilities
import com.email.sdk.utils.CursorUtils
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.runBlocking
import com.email.sdk.utils.getCurrentTimeMillis
import com.squareup.sqldelight.db.SqlCursor

object AttachmentUtils {

    /**
     * Checks whether the attachment file exists.
     */
    fun attachmentExists(filePath: String): Boolean {
        try {
            // Calling available() touches the file, so a URI that parses but points to nothing
            // raises FileNotFoundException here and reports false.
            val inStream: InputStream = try {
                val internalFilePath = resolveInternalFilePath(Uri2.parse(filePath)) ?: return false
                val stream = AttachmentUri.parse(internalFilePath).openInputStream()
                stream.available()
                stream
            } catch (fe: FileNotFoundException) {
                Logger2.d("AttachmentUtils", "attachmentExists FileNotFoundException=$fe")
                return false
            }
            // Once the stream opened, the file counts as present, even if closing it fails.
            try {
                runBlocking { inStream.closeSuspend() }
            } catch (e: IOException) {
                e.printStackTrace()
                Logger2.d("AttachmentUtils", "attachmentExists IOException=$e")
            }
            return true
        } catch (e: RuntimeException) {
            Logger2.d("AttachmentUtils", "attachmentExists RuntimeException=$e")
            return false
        }
    }

    /**
     * Build the where clause for account that is got from UI.
     */
    fun buildAccountWhereClause(
        allAccounts: Boolean,
        accountKey: Long
    ): String {
        val builder = StringBuilder()
        // First build the account selection portion
        if (!allAccounts && accountKey > 0) {
            builder.append(" ")
            builder.append("accountKey")
            builder.append(" = '")
            builder.append(accountKey)
            builder.append("'")
        } else {
            builder.append(" 1=1 ")
        }
        return builder.toString()
    }

    /**
     * Transfer the search string with escape characters.
     */
    fun escapeSearchFilter(strSearchFilter: String): String {
        val rcsCharList = strSearchFilter.toCharArray()
        val afterTransStr = StringBuilder()
        for (oriChar in rcsCharList) {
            // Every character is prefixed with '/', the escape character declared by
            // buildSenderFileNameFilter. For example, "a%_" becomes "/a/%/_", so LIKE wildcards in
            // user input match literally.
            afterTransStr.append("/")
            afterTransStr.append(oriChar)
        }
        return afterTransStr.toString()
    }

    fun buildAttachmentQuery(mailboxKeys: String?): String {
        // mailboxKeys is inserted verbatim and must be a comma-separated id list, such as the
        // output of buildInboxIdList. The clause excludes inline attachments (those with a content
        // id), deleted rows, and file names matching ATT00%..HTM in upper case.
        return "contentId IS NULL AND UPPER(fileName) NOT LIKE 'ATT00%..HTM'" +
                " AND isDeleted != 1 AND exists(select * from Message" +
                " where mailboxKey in (SELECT _id FROM Mailbox where mailboxKey in (" + mailboxKeys + ")) and _id = messageKey)"
    }


    fun buildSenderFileNameFilter(likeStr: String?): String {
        // likeStr is inserted as is, so it must already carry its quotes and any % wildcards.
        val where = (" (" + "fileName" + " LIKE " + likeStr + " escape '/' OR "
                + "senderDisplayName" + " LIKE " + likeStr + " escape '/'"
                + ")")
        return where
    }

    /**
     * Creates an [Attachment] object to be used in UI code based on an
     * existing [Attachment2].
     */
    fun toUiAttachment(emailAttachment: Attachment2?): Attachment? {
        // An id of -1 marks an attachment that has no database row, so no UI object is built for
        // it.
        if (emailAttachment == null || emailAttachment.id == -1L) {
            Logger2.d("AttachmentUtils", "An invalid attachment!")
            return null
        }
        val ui = Attachment()
        ui.setId(emailAttachment.id)
        ui.setContentId(emailAttachment.contentId)

        ui.setContentUri(
            if (emailAttachment.contentUri != null)
                AttachmentUri.parse(emailAttachment.contentUri!!) else null
        )
        ui.setState(emailAttachment.uiState)
        ui.setDestination(emailAttachment.uiDestination)
        ui.setDownloadedSize(emailAttachment.uiDownloadedSize)
        ui.setFlags(emailAttachment.flags)
        ui.setSize(emailAttachment.size)
        ui.setName(emailAttachment.fileName)
        ui.setContentType(emailAttachment.mimeType)
        // The UI URI is derived from the row id and is not copied from the source.
        ui.setUri(EmailProvider.getUri("uiattachment", emailAttachment.id))
        ui.setIDownloadFailureReason(emailAttachment.failureReason)
        ui.setSign(emailAttachment.signed)
        return ui
    }

    /**
     * Creates an [Attachment2] object
     * based on an existing [Attachment] object.
     */
    fun toEmailContentAttachment(uiAttachment: Attachment): Attachment2 {
        val emailAttachment = Attachment2()
        emailAttachment.id = uiAttachment.getId()
        emailAttachment.contentId = uiAttachment.getContentId()

        emailAttachment.contentUri = (if (uiAttachment.getContentUri() != null) uiAttachment.getContentUri()
            .toString() else null)
        emailAttachment.uiState = uiAttachment.getState()
        emailAttachment.uiDestination = uiAttachment.getDestination()
        emailAttachment.uiDownloadedSize = uiAttachment.getDownloadedSize()
        emailAttachment.flags = uiAttachment.getFlags()
        emailAttachment.size = uiAttachment.getSize()
        emailAttachment.fileName = uiAttachment.getName()
        emailAttachment.mimeType = uiAttachment.getContentType()
        emailAttachment.signed = uiAttachment.isSign()
        // The message key is taken from the UI attachment's message id.
        emailAttachment.messageKey = uiAttachment.messageId
        emailAttachment.failureReason = uiAttachment.getIDownloadFailureReason()
        return emailAttachment
    }

    /**
     * Save the given [List] of [Attachment2]s for the given message id into the database,
     * unless the message already has attachments stored.
     */
    fun saveAttachments(
        messageId: Long,
        savedAttachments: ArrayList<Attachment2>
    ) {
        if (messageId == -1L) {
            return
        }
        // Nothing is inserted if the message already has stored attachments, so calling this twice
        // does not duplicate rows. Each passed attachment is given the message id as its key.
        // Batch failures are only logged.
        if (loadAttachmentsForMessage(messageId).size == 0) {
            val operations = ArrayList<BatchOperation>()
            for (attachment in savedAttachments) {
                attachment.messageKey = messageId
                operations.add(
                    BatchOperation.newInsert(Attachment2.CONTENT_URI)
                        .withValues(attachment.toContentValues())
                        .build()
                )
            }
            try {
                EmailProvider.getInstance().applyBatch(operations)
            } catch (e1: OperationApplicationException) {
                Logger2.d("AttachmentUtils", "save attachment throw OperationApplicationException")
            } catch (e1: RemoteException) {
                Logger2.d("AttachmentUtils", "save attachment throw RemoteException")
            }
        }
    }

    fun resolveInternalFilePath(uri: Uri2?): String? {
        if (uri == null) {
            return null
        }
        val uriStr = uri.toString().trim { it <= ' ' }

        if (uriStr.startsWith("content://") &&
            uriStr.endsWith("RAW")
        ) {
            val pathSegments = uri.getPathSegments()
            val size = pathSegments.size
            val accountId: String? = pathSegments[size - 3]
            val id: String? = pathSegments[size - 2]
            return "file://" + AttachmentUtilities.getAttachmentRootDir(accountId?.toLong()!!).path +
                    FileSystemUtils.separator() + id
        } else {
            // Any other URI is returned unchanged as its string form.
            Logger2.i("AttachmentUtils", "this uri is not an internal uri : $uri")
            return uri.toString()
        }
    }

    /**
     * Load attachment's account
     */
    fun loadAccount(accountId: Long): Account2? {
        val c: SqlCursor? = EmailProvider.getInstance().query(
            EmailProvider.getUri("uiaccount", accountId), Projection.accountProjection(), null, null, null
        )
        if (c == null) {
            return null
        }
        try {
            return if (CursorUtils.moveToFirst(c)) Account2(c) else null
        } finally {
            c.close()
        }
    }

    fun queryContentUri(attachment: Attachment?): Uri2? {
        if (attachment == null) {
            return null
        }
        var uri: Uri2? = null
        val message: SqlCursor? = EmailProvider.getInstance().query(
            Attachment2.CONTENT_URI,
            arrayOf<String>("contentUri"),
            "_id = ?",
            arrayOf(attachment.getId().toString()), null
        )
        if (message != null) {
            try {
                // A URI is returned only when exactly one row matches and its contentUri is
                // non-empty. Query errors are logged and give null.
                if (CursorUtils.toAccountCursor(message).getCount() == 1) {
                    CursorUtils.moveToFirst(message)
                    val contentUri = message.getString(CursorUtils.columnIndex(message, "contentUri"))
                    if (!StringUtils.isEmpty(contentUri)) {
                        uri = Uri2.parse(contentUri!!)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                message.close()
            }
        }
        return uri
    }

    fun loadAttachmentsForMessage(messageId: Long): java.util.ArrayList<Attachment2> {
        var c: SqlCursor? = null
        val attachments = java.util.ArrayList<Attachment2>()
        try {
            c = EmailProvider.getInstance().query(
                Attachment2.CONTENT_URI,
                Attachment2.CONTENT_PROJECTION,
                "messageKey" + " = ?",
                arrayOf(messageId.toString()),
                null
            )
            // A missing cursor gives an empty list, never null.
            if (c != null) {
                while (CursorUtils.moveToNext(c)) {
                    val attachment = Attachment2()
                    attachment.restore(c)
                    attachments.add(attachment)
                }
            }
        } finally {
            if (c != null) {
                c.close()
            }
        }
        return attachments
    }

    fun sanitizeFileName(fileName: String?): String? {
        var fileName = fileName
        // The result is never null. For example, "a/b#1%.txt" becomes "ab1.txt".
        if (fileName == null) {
            fileName = "Unknown"
        }
        fileName = fileName.replace(Regex("/"), "")
        fileName = fileName.replace(Regex("#"), "")
        fileName = fileName.replace(Regex("%"), "")
        return fileName
    }

    fun loadFolder(folderId: Long): Folder2? {
        val c: SqlCursor? = EmailProvider.getInstance().query(
            EmailProvider.getUri("uifolder", folderId), Projection.folderProjection(), null, null, null
        )
        if (c == null) {
            return null
        }
        try {
            return if (CursorUtils.moveToFirst(c)) Folder2(c) else null
        } finally {
            c.close()
        }
    }

    fun findInlineImageAttachments(text: String): Map<String, Attachment2> {
        // The tag and scheme match in any case. After (?-i), the rest of the URI is
        // case-sensitive.
        val regex = Regex(
            "<img[^>]*src=\"((android[.]resource|content|file)(?-i):[^\"]*)\"",
            RegexOption.IGNORE_CASE
        )
        val m = regex.toPattern().matcher(text)
        val map: MutableMap<String, Attachment2> = java.util.HashMap()
        while (m.find()) {
            val uri: String = m.group(1)!!
            val c = EmailContent.getProvider().query(
                Attachment2.CONTENT_URI,
                Attachment2.CONTENT_PROJECTION,
                "contentUri" + "= ? and " + "contentId" + " is not null ",
                arrayOf(uri), null
            )
            val att = Attachment2()
            if (c != null) {
                try {
                    if (CursorUtils.moveToFirst(c)) {
                        att.restore(c)
                        map[uri] = att
                    }
                } finally {
                    c.close()
                }
            }
        }
        return map
    }

    /**
     * Checks if an attachment is in the saved state (3).
     *
     * @param att the attachment to check
     */
    fun isSavedToExternal(att: Attachment2): Boolean {
        return 3 == att.uiState
    }




    /**
     * Builds a comma separated list of the ids of the given folder records whose root folder
     * type is neither 6 nor 7; "0" if there is none.
     * @param recordList
     * @return
     */
    fun buildInboxIdList(recordList: List<FolderRecord>): String {

        // record id -> record
        val recordMap = HashMap<Long, FolderRecord?>()
        for (record in recordList) {
            recordMap[record.id()] = record
        }

        val idList = ArrayList<Long>()

        // walk up to the root folder and skip records whose root type is 6 or 7
        for (record in recordList) {
            var parentId = record.parentId()
            var type = record.type()
            while (parentId != -1L) {
                val parent = recordMap.get(parentId)
                if (parent == null) {
                    break
                }
                parentId = parent.parentId()
                type = parent.type()
            }
            if (((type == Mailbox.TYPE_TRASH)
                            || (type == Mailbox.TYPE_JUNK))
            ) {
                continue
            }
            idList.add(record.id())
        }


        // For example, ids 3 and 8 give "3,8". An empty result gives "0", so an IN (...) clause
        // built from it stays valid and matches no real id.
        val sCondition = StringBuilder()
        if (idList.size == 1) {
            sCondition.append(idList.get(0))
        } else if (idList.size > 1) {
            sCondition.append(idList.get(0))
            for (i in 1 until idList.size) {
                sCondition.append(",")
                sCondition.append(idList.get(i))
            }
        } else {
            Logger2.w("AttachmentUtils", "there is no inbox folder!")
            sCondition.append(0)
        }

        return sCondition.toString()
    }

    /**
     * Moves the attachment to external storage.
     *
     * This alters both the UI Attachment object as well as the database version.
     *
     * @param attachment
     * @return The content URI of the external file, or `null` if the attachment was not moved.
     */
    suspend fun moveAttachmentToExternal(attachment: Attachment): String? {
        if (attachment.isSavedToExternal()) {
            Logger2.i(
                "AttachmentUtils",
                "the call was not to save to sd or already saved to sd, just bail out: " + attachment.getContentUri()
            )
            return null
        }

        val filepathUri: AttachmentUri? = attachment.getContentUri() as AttachmentUri?
        var oldFilePath: String? = resolveInternalFilePath(attachment.getContentUri())

        //get the old file path
        oldFilePath = oldFilePath!!.substring("file://".length)

        Logger2.i("AttachmentUtils", "oldFilePath $oldFilePath")

        attachment.setDestination(1)
        val sdCardAddrs = AttachmentUtilities.getStorageDirectory()
        val pfs: PathFileSystem? = AttachmentUtilities.resolveAttachmentFile(sdCardAddrs, attachment.getName())
        if (pfs == null) {
            Logger2.w("AttachmentUtils", "Cannot create unique external file for file $oldFilePath")
            return null
        }

        val newFilePath = pfs.path
        Logger2.i("AttachmentUtils", "newFilePath $newFilePath")
        val contentUri = "file://" + pfs.path
        val `is`: InputStream
        try {
            `is` = FileInputStream(oldFilePath)
        } catch (e: FileNotFoundException) {
            Logger2.w("AttachmentUtils", "File not found for file $oldFilePath")
            return null
        }
        val os: OutputStream
        try {
            os = FileOutputStream(newFilePath)
        } catch (e: FileNotFoundException) {
            Logger2.w("AttachmentUtils", "File not found for file $newFilePath")
            try {
                `is`.closeSuspend()
            } catch (ee: IOException) {
                // ignored
            }
            return null
        }

        // The copy runs in 4096-byte chunks. The 3600000 ms limit (60 minutes) is only checked
        // after each chunk completes, so one blocking read is not interrupted.
        val bytes = ByteArray(4096)
        var len: Int
        var size = 0
        val startTime = getCurrentTimeMillis()

        try {
            while (`is`.read(bytes).also { len = it } != -1) {
                os.write(bytes, 0, len)
                size += len
                val elapsed = getCurrentTimeMillis() - startTime
                // give up after 60 minutes
                if (elapsed > 3600000L) {
                    throw IOException("Timed out copying attachment.")
                }
            }
            Logger2.i("AttachmentUtils", "contentUri before parse " + attachment.getContentUri())
            attachment.setContentUri(AttachmentUri.parse(contentUri))
            Logger2.i("AttachmentUtils", "contentUri afters parse attachment.contentUri")
            val oldFile: PathFileSystem = FileSystemUtils.resolve(oldFilePath)

            // The source file is only scheduled for deletion on exit, not removed now.
            oldFile.deleteOnExit()
        } catch (e: IOException) {
            Logger2.w("AttachmentUtils", e.message + "Cannot write to file " + newFilePath)

            // Delete partial file on errors
            FileSystemUtils.resolve(newFilePath).deleteOnExit()
            return null
        } finally {
            try {
                `is`.closeSuspend()
            } catch (e: IOException) {
                // ignored
            }
            try {
                os.closeSuspend()
            } catch (e: IOException) {
                // ignored
            }
        }
        // The row is given destination 1, the new content URI and state 3. State 3 is the value
        // that isSavedToExternal checks.
        val values = ContentValues2()
        values.put("uiDestination", 1)
        values.putString("contentUri", contentUri)
        values.put("uiState", 3)

        // The row id comes from the last segment of the attachment URI. If that is missing, empty
        // or "-1", it comes from the id segment of the original content URI, which is second to
        // last, as in resolveInternalFilePath.
        var attId = if (attachment.getUri() != null) attachment.getUri()!!.getLastPathSegment() else null
        if (StringUtils.isEmpty(attId) || "-1" == attId) {
            val pathSegments = filepathUri!!.getPathSegments()
            attId = pathSegments[pathSegments.size - 2]
        }

        if (attId == null) {
            return null
        }
        val parseLong: Long = attId.toLong()
        if (parseLong < 0) {
            return null
        }
        try {
            EmailContent.getProvider().update(
                Uri2.withAppendedId(Attachment2.CONTENT_URI, parseLong), values, null, null
            )
        } catch (e: NumberFormatException) {
            Logger2.w("AttachmentUtils", e.message + " parseLong err " + attId)
        }
        return contentUri
    }

    /**
     * save attachment to external
     * @param emailAttachment
     */
    suspend fun saveAttachmentToExternal(emailAttachment: Attachment2?): String? {
        if (emailAttachment == null) {
            Logger2.d("AttachmentUtils", "An error parameter while moving attachment to external storage!")
            return null
        }

        // judge whether attachment exist before save to external storage
        val existFlag: Boolean = attachmentExists(emailAttachment.contentUri.toString())
        // If the file is gone, the row is reset to state 0 with no downloaded bytes, and nothing
        // is moved.
        if (!existFlag) {
            val values = ContentValues2()
            values.put("uiState", 0)
            values.put("uiDownloadedSize", 0)
            EmailProvider.getInstance()
                .update(
                    Uri2.withAppendedId(Attachment2.CONTENT_URI, emailAttachment.id),
                    values, null, null
                )
            return null
        }
        // Attachments with a content id are inline, so they are not moved to external storage.
        // Past this point, the content id is always null.
        if (emailAttachment.contentId != null) {
            return null
        }

        val attachment = Attachment()
        attachment.contentId = emailAttachment.contentId
        attachment.setContentUri(AttachmentUri.parse(emailAttachment.contentUri!!))
        attachment.destination = emailAttachment.uiDestination
        attachment.downloadedSize = emailAttachment.uiDownloadedSize
        attachment.flags = emailAttachment.flags
        attachment.size = emailAttachment.size
        attachment.state = emailAttachment.uiState
        attachment.setUri(EmailProvider.getUri("uiattachment", emailAttachment.id))
        attachment.name = emailAttachment.fileName

        val contentUri: String? = moveAttachmentToExternal(attachment)


        return contentUri
    }

    /**
     * Load EmailAttachments from database with IDs specified.
     * @param attachmentIds IDs list which attachments will be got from.
     */
    fun loadAttachmentsByIds(attachmentIds: List<Number>?): List<Attachment2> {
        val resultAtts: MutableList<Attachment2> = java.util.ArrayList<Attachment2>()
        // A null or empty id list returns an empty list without running a query.
        val whereClause = buildIdInClause(attachmentIds) ?: return resultAtts
        val cursor: SqlCursor? = EmailContent.getProvider().query(
            Attachment2.CONTENT_URI,
            Attachment2.CONTENT_PROJECTION,
            whereClause, null, null
        )
        val c = if (cursor == null) null else CursorUtils.toAccountCursor(cursor)
        if (c != null && c.moveToFirst()) {
            do {
                val attachment = Attachment2()
                attachment.restore(c)
                resultAtts.add(attachment)
            } while (c.moveToNext())
        }
        cursor?.close()
        return resultAtts
    }

    fun notifyMailboxRefresh(accountId: Long) {
        // The query on the uirefresh URI of the type 4 mailbox asks the provider to refresh it. -1
        // means no such mailbox exists.
        val outboxId: Long? = Mailbox.findMailboxOfType(accountId, Mailbox.TYPE_OUTBOX)
        if (outboxId != -1L) {
            val uri = Uri2.parse("${EmailContent.CONTENT_URI}/uirefresh/$outboxId")
            EmailContent.getProvider().query(uri, null, null, null, null)
        }
    }

    fun buildIdInClause(attachmentIds: List<Number>?): String? {
        if (attachmentIds == null || attachmentIds.isEmpty()) {
            return null
        }
        // For example, [3, 5L] gives "_id in (3,5)". toLong() drops any fraction.
        val builder: StringBuilder = StringBuilder("_id" + " in (")
        for (id in attachmentIds) {
            builder.append(id.toLong()).append(",")
        }
        // This removes the trailing comma. The list is non-empty here, so there is always one to
        // remove.
        builder.deleteCharAt(builder.length - 1)
        builder.append(")")
        return builder.toString()
    }

    fun joinStrings(strs: Array<String>): String {
        val result = StringBuilder()
        // Strings are joined with no separator. An empty array gives "".
        for (string in strs) {
            result.append(string)
        }

        return result.toString()
    }

    fun cleanupAttachments(message: EmailMessage?) {
        if (message != null) {
            val att: ArrayList<Attachment2>? = message.attachments
            if (att == null || att.isEmpty()) {
                Logger2.d("AttachmentUtils", "can't find any attachment belong to the message: " + message.id)
                return
            }
            if (message.html != null) {
                val cids: List<CharSequence?>? =
                    Utilities.extractInlineImageCids(message.html)

                // This works like updateAttachmentsForMessage but only changes the objects in
                // memory. Nothing is written to the database here.
                var attachment: Attachment2? = null
                for (i in att.indices) {
                    attachment = att.get(i)
                    // tiff images are not kept inline
                    if (attachment.mimeType?.contains("image/tiff") == true) {
                        message.html = (
                            AttachmentUtilities.removeInlineImageTag(
                                message.html,
                                attachment.contentId
                            )
                        )
                        attachment.contentId = null
                    }


                    // A content id that the HTML does not reference is cleared, so the file stays
                    // as a regular attachment with destination 1.
                    if (!StringUtils.isEmpty(attachment.contentId)) {
                        if (cids == null || !cids.contains(attachment.contentId)) {
                            // this time we only removed the unused cid, the attachment will
                            // still exists
                            attachment.contentId = null
                            attachment.uiDestination = 1
                        }
                    }

                    // The message is marked changed as soon as any attachment has no content id,
                    // whether it just lost it or never had one.
                    if (attachment.contentId == null) {
                        message.markAttachmentsChanged(true)
                    }
                }
            } else {
                for (attachment in att) {
                    attachment.contentId = null
                    attachment.uiDestination = 1
                }
                message.markAttachmentsChanged(true)
            }
            message.attachments = att
        } else {
            Logger2.d("AttachmentUtils", "message or its HTML content is null")
        }
    }

    /**
     *
     * @param message  the message
     * @param attInfo  attachments of the mixed body; when given, they are used instead of the stored ones
     */
    fun updateAttachmentsForMessage(
        message: EmailMessage?,
        attInfo: ArrayList<Attachment2>?
    ) {
        if (message != null) {
            var att: ArrayList<Attachment2> = loadAttachmentsForMessage(message.id)

            // check if we need replace the attachment after getting the mixed body
            if (attInfo != null) {
                for (attachment in att) {
                    // if the content id is empty, we need copy the data from the attachment updated
                    if ((StringUtils.isEmpty(attachment.contentId)
                                    && !StringUtils.isEmpty(attachment.location))
                    ) {
                        for (attachmentTemp in attInfo) {
                            if (!StringUtils.isEmpty(attachmentTemp.contentId)
                                    && attachmentTemp.location != null
                                    && attachment.location!!
                                    .contains(attachmentTemp.location!!)
                            ) {
                                attachmentTemp.flags = attachment.flags
                                val values = ContentValues2()
                                values.putString("contentId", attachmentTemp.contentId)
                                EmailProvider.getInstance()
                                    .update(
                                        Uri2.withAppendedId(Attachment2.CONTENT_URI, attachment.id),
                                        values, null, null
                                    )
                            }
                        }
                    }
                }
                att = attInfo
            }

            if (att.isEmpty()) {
                Logger2.d("AttachmentUtils", "can't find any attachment belong to the message: " + message.id)
                return
            }

            if (message.html != null) {
                val cids: List<CharSequence?>? =
                    Utilities.extractInlineImageCids(message.html)

                var attachment: Attachment2? = null
                for (i in att.indices) {
                    attachment = att.get(i)
                    if (attachment.id == -1L) {
                        Logger2.i(
                            "AttachmentUtils",
                            "This shouldn't happen since the attachment is restored from DB, watch on it!"
                        )
                    }
                    // tiff images are not kept inline
                    if (attachment.mimeType?.contains("image/tiff") == true) {
                        message.html = (
                            AttachmentUtilities.removeInlineImageTag(
                                message.html,
                                attachment.contentId
                            )
                        )
                        attachment.contentId = null
                        if (attachment.isSaved()) attachment.update(attachment.toContentValues()) else attachment.save()
                    }

                    if (!StringUtils.isEmpty(attachment.contentId)) {
                        if (cids != null && cids.contains(attachment.contentId)) {
                            if (attachment.flags == 0) {
                                val mailbox: Mailbox? = Mailbox.restoreMailboxWithId(
                                    message.mailboxKey
                                )
                                // A message whose mailbox cannot be loaded ends processing here,
                                // so setAttachments is not called and later attachments are left
                                // untouched.
                                if (mailbox == null) {
                                    return
                                }
                                // Inline attachments that still have flags 0 in a mailbox of type
                                // 5 are given flags 2 and persisted.
                                if (mailbox.type == Mailbox.TYPE_SENT) {
                                    attachment.flags = 2
                                    if (attachment.isSaved()) attachment.update(attachment.toContentValues()) else attachment.save()
                                }
                            }

                            // Only attachments in state 3 have their cid reference in the HTML
                            // rewritten to the attachment URI.
                            if (attachment.uiState == 3) {
                                val contentUri: String? =
                                    AttachmentUtilities.buildAttachmentUri(message.accountKey, attachment.id)
                                        .toString()
                                if (!StringUtils.isEmpty(contentUri)) {
                                    // The content id sits between \Q and \E, so regex characters
                                    // in it are matched literally. "src" and "cid" match in any
                                    // case, and the rest of the pattern is case-sensitive. For
                                    // example, ` src="cid:img1"` becomes ` src="<contentUri>"
                                    // data-cid="img1"`. The original cid is kept in data-cid.
                                    val search: String =
                                        "\\s+(?i)src=\"cid(?-i):\\Q" + attachment.contentId + "\\E\""
                                    // Regex replacement strings treat backslash and dollar as
                                    // special, so both are escaped in the content id before it is
                                    // used as replacement text.
                                    val replace: String =
                                        (" src=\"" + contentUri + "\""
                                                + " data-cid=\"" + attachment.contentId?.replace("\\", "\\\\")?.replace("$", "\\$") + "\"")
                                    message.html = message.html?.replace(Regex(search), replace)
                                }
                            }
                        } else {
                            // A content id that the HTML no longer references is dropped. The
                            // attachment is persisted as a regular one with destination 1.
                            attachment.contentId = null
                            attachment.uiDestination = 1
                            if (attachment.isSaved()) attachment.update(attachment.toContentValues()) else attachment.save()
                        }
                    }

                    if (attachment.contentId == null) {
                        message.markAttachmentsChanged(true)
                    }
                }
            } else {
                // With no HTML body, no attachment can be inline, so all of them are demoted and
                // persisted.
                for (attachment in att) {
                    attachment.contentId = null
                    attachment.uiDestination = 1
                    if (attachment.isSaved()) attachment.update(attachment.toContentValues()) else attachment.save()
                }
                message.markAttachmentsChanged(true)
            }
            message.attachments = att
        } else {
            Logger2.d("AttachmentUtils", "message or its HTML content is null")
        }
    }
}
