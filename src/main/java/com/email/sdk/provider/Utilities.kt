/*
 * Stores messages fetched from a mail server in the local provider, and supplies helpers used
 * along that path. copyMessageToProvider finds or creates the local row for a message, keyed by
 * account, mailbox and POP3 uid, then hands off to storeDownloadedMessage. That method converts
 * the MIME tree, reclassifies parts through separateViewableParts and saves the message with
 * saveOrUpdate. It then writes calendar rows through saveCalendar, and finally writes the body and
 * attachments. The message row must be saved before the calendar and body rows, because both use
 * its id as their key. The remaining functions are separate checks: webmail domains, text
 * escaping, sender trust and a per-address preference flag.
 */
package com.email.sdk.provider

import analytics.StatisticsReporter
import batch.BatchOperation
import com.email.sdk.core.CoreConfig
import com.email.sdk.customUtil.sdk.StringUtils
import com.email.sdk.customUtil.sdk.Uri2
import com.email.sdk.mail.Address
import com.email.sdk.mail.LegacyConversions
import com.email.sdk.mail.Message
import com.android.emailcommon.mail.MessagingException
import com.email.sdk.mail.Part
import com.email.sdk.mail.internet.MimeMessage
import com.email.sdk.mail.internet.MimeUtility
import com.android.email.preferences.AccountPreferences
import com.email.sdk.core.AppContextProvider
import com.email.sdk.mail.statistics.event.MailTypeEvent
import com.email.sdk.mail.store.Pop3Store
import com.email.sdk.smime.SmimeUtil
import com.email.sdk.utility.AttachmentUtilities
import com.email.sdk.utility.CalendarUtilities
import com.email.sdk.utility.ConversionUtilities
import com.email.sdk.utils.ContactHelper
import com.email.sdk.utils.CursorUtils
import com.email.sdk.utils.JobSchedulerUtils
import com.email.sdk.utils.Logger2
import com.email.sdk.utils.SyncStatusTracker
import com.email.sdk.utils.runBlocking
import com.squareup.sqldelight.db.SqlCursor
import hook.MessageHook
import java.util.Locale

object Utilities {
    /**
     * isWebmailDomain matches these exactly and case-sensitively, so "163.com" matches but
     * "mail.163.com" and "163.COM" do not.
     */
    val webmailDomains = arrayOf(
        "126.com",
        "163.com",
        "yeah.net",
        "sina.com",
        "sina.com.cn",
        "sina.cn",
        "sina.vip.cn"
    )


    /**
     * A getter with a constant body, so every read returns false.
     */
    val isFeatureEnabled: Boolean
        get() = false


    /**
     * 判断webmail域
     */
    fun isWebmailDomain(domain: String?): Boolean {
        // Null and empty input return false before the lookup; any other value must equal an entry
        // exactly.
        if (StringUtils.isEmpty(domain)) {
            return false
        }
        return webmailDomains.contains(domain)
    }


    /**
     * 如果邮件from有我的邮箱地址，但是to和cc没有我的邮箱地址，返回true
     */
    private fun isFromOnlyAddress(message: Message, lowerAddress: String?): Boolean {
        // The caller passes the account address already lowercased with Locale.ROOT, and each
        // header address is lowercased the same way, so the match ignores case. TO and CC are
        // scanned before FROM, so a recipient match wins: an address found in both FROM and TO
        // gives false. A MessagingException from the header reads is swallowed and gives false.
        try {
            val toAddr = message.getRecipients(Message.RecipientType.TO)!!
            for (addr in toAddr) {
                val address = addr.address?.lowercase(Locale.ROOT)
                if (lowerAddress == address) {
                    return false
                }
            }

            val ccAddr = message.getRecipients(Message.RecipientType.CC)!!
            for (addr in ccAddr) {
                val address = addr.address?.lowercase(Locale.ROOT)
                if (lowerAddress == address) {
                    return false
                }
            }

            // Reached only when the address is in neither TO nor CC; the result is true only if
            // one of the senders equals it.
            val fromAddr = message.from!!
            for (addr in fromAddr) {
                val address = addr.address?.lowercase(Locale.ROOT)
                if (lowerAddress == address) {
                    return true
                }
            }
        } catch (ignored: MessagingException) {
        }
        return false
    }


    /**
     * Replaces the calendar rows of a message with rows built from the parsed events, in one
     * batch. The message should already be saved, since its id keys the delete and the child rows.
     * Any exception is printed and swallowed, and if it happens before applyBatch the batch is not
     * applied at all.
     */
    private fun saveCalendar(
        localMessage: EmailContent.EmailMessage,
        account: Account2,
        list: ArrayList<EmailContent.CalendarEvent>?
    ) {
        if (!CoreConfig.isEnabled()) {
            return
        }
        val ops = ArrayList<BatchOperation>()
        try {
            // eventList is set even when the list is null or empty. In that case the method
            // returns before any delete, so the calendar rows already stored for the message stay
            // untouched.
            localMessage.eventList = list
            if (list.isNullOrEmpty()) {
                return
            }
            localMessage.eventAttachmentList = ArrayList()
            //清除之前的旧数据
            ops.add(
                BatchOperation.newDelete(EmailContent.CalendarEvent.CONTENT_URI)
                    .withSelection("messageKey=?", arrayOf(localMessage.id.toString()))
                    .build()
            )
            // Each address list of the message is merged into the event entity before it becomes a
            // pending attachment: the sender list with 2, the others with 1. runBlocking waits for
            // the suspend call, so the attachment list is complete before the size check below.
            for (event in list) {
                val entity = event.entity
                EmailProvider.addAttendees(localMessage.fromList, entity, 2)
                EmailProvider.addAttendees(localMessage.toList, entity, 1)
                EmailProvider.addAttendees(localMessage.ccList, entity, 1)
                EmailProvider.addAttendees(localMessage.bccList, entity, 1)
                runBlocking {
                    val pendingEvent = CalendarUtilities.createAttachmentForEntity(entity, localMessage, 0x10, null, account, null)
                    if (pendingEvent != null) {
                        localMessage.eventAttachmentList!!.add(pendingEvent)
                    }
                }
            }


            if (localMessage.eventAttachmentList != null) {
                val size = list.size
                // Rows are inserted only when every event produced an attachment. Otherwise the
                // batch still runs with just the delete, which clears the old calendar rows and
                // inserts none.
                if (size == localMessage.eventAttachmentList!!.size) {
                    for (index in 0 until size) {
                        val event = list[index]
                        // Events get the message key only when the message has an id. Attendees,
                        // time zones and observances below always take localMessage.id.
                        if (localMessage.isSaved()) {
                            event.messageKey = localMessage.id
                        }
                        ops.add(
                            BatchOperation.newInsert(EmailContent.CalendarEvent.CONTENT_URI).withValues(event.toContentValues())
                                .build()
                        )
                        // Back references point at positions within ops. Example with one event,
                        // two alarms and a time zone: ops[0] is the delete and ops[1] the event
                        // (eventIndex 1). ops[2] and ops[3] are alarms pointing at 1, ops[4] is
                        // the time zone (timezoneIndex 4), and each observance points at both 1
                        // and 4.
                        val eventIndex = ops.size - 1
                        if (event.alarms.size > 0) {
                            for (alarm in event.alarms) {
                                ops.add(
                                    BatchOperation.newInsert(Alarm.PROJECT_BASE_URI)
                                        .withValues(alarm.toContentValues())
                                        .withValueBackReference("eventKey", eventIndex)
                                        .build()
                                )
                            }
                        }
                        if (event.attendees.isNotEmpty()) {
                            for (attendee in event.attendees) {
                                attendee.messageKey = localMessage.id
                                ops.add(
                                    BatchOperation.newInsert(Attendee.PROJECT_BASE_URI)
                                        .withValues(attendee.toContentValues())
                                        .withValueBackReference("eventKey", eventIndex)
                                        .build()
                                )
                            }
                        }
                        val zone = event.timeZone
                        if (zone != null) {
                            zone.messageKey = localMessage.id
                            ops.add(
                                BatchOperation.newInsert(TimeZone.baseUri)
                                    .withValues(zone.toContentValues()).withValueBackReference(
                                        "eventKey", eventIndex
                                    ).build()
                            )
                            val timezoneIndex = ops.size - 1
                            if (zone.observances.isNotEmpty()) {
                                for (observance in zone.observances) {
                                    observance.messageKey = localMessage.id
                                    ops.add(
                                        BatchOperation.newInsert(Observance.baseUri)
                                            .withValues(observance.toContentValues())
                                            .withValueBackReference(
                                                "eventKey", eventIndex
                                            ).withValueBackReference("timezoneKey", timezoneIndex).build()
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // Tracked once per call with a non-empty list, before the batch is applied; a null
            // domain is sent as an empty string.
            StatisticsReporter.track(MailTypeEvent("calendar", account.getDomain() ?: "", account.getProtocol()))
            val cr = EmailContent.getProvider()
            cr.applyBatch(ops)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 查找或新建本地邮件，再保存下载的邮件内容
     * [noNew] true 本地不存在该邮件时不新建
     */
    suspend fun copyMessageToProvider(
        startup: Boolean,
        message: Message,
        account: Account2, mailbox: Mailbox,
        syncType: Int, noNew: Boolean, messageComplete: Boolean,
        isManual: Boolean
    ) {
        var cursor: SqlCursor? = null
        try {
            // The lookup key is account id, mailbox id and the POP3 uid used as syncServerId. For
            // a message that is not a Pop3Message, the safe cast gives null and the third argument
            // becomes the text "null".
            cursor = EmailProvider.getInstance().query(
                EmailContent.EmailMessage.CONTENT_URI,
                EmailContent.EmailMessage.CONTENT_PROJECTION,
                "accountKey=? AND mailboxKey=? AND syncServerId=?",
                arrayOf(account.id.toString(), mailbox.id.toString(), "${(message as? Pop3Store.Pop3Message)?.uid}"),
                null
            )
            // A null cursor ends the call without storing anything.
            if (cursor == null) {
                return
            }
            // An existing row is restored, so later saves update it. With no row, noNew=true stops
            // here and noNew=false starts a new unsaved message.
            val localMessage = if (CursorUtils.hasRows(cursor)) {
                EmailContent.EmailMessage().also { it.restore(cursor) }
            } else {
                if (noNew) {
                    return
                } else {
                    EmailContent.EmailMessage()
                }
            }

            // Set on found and new messages alike, so a new row is filed under this account and
            // mailbox.
            localMessage.mailboxKey = mailbox.id
            localMessage.accountKey = account.id

            // The hook runs only for manual syncs with syncType 5, and it runs before the content
            // is stored.
            if (isManual && syncType == 5) {
                MessageHook.notifyMessage(message, localMessage)
            }

            storeDownloadedMessage(startup, message, localMessage, syncType, messageComplete, account)
        } finally {
            // The cursor is closed on every exit path, including the early returns.
            cursor?.close()
        }
    }


    /**
     * 将邮件复制到本地数据库，本地不存在时新建
     */
    suspend fun copyOneMessageToProvider(
        startup: Boolean,
        message: Message,
        account: Account2, mailbox: Mailbox,
        syncType: Int, messageComplete: Boolean, isManual: Boolean
    ) {
        // Same as copyMessageToProvider with noNew=false, so a missing local message is always
        // created.
        copyMessageToProvider(startup, message, account, mailbox, syncType, false, messageComplete, isManual)
    }


    /**
     * 解析下载的邮件，保存邮件、正文及附件信息
     */
    suspend fun storeDownloadedMessage(
        isStartUp: Boolean,
        message: Message,
        localMessage: EmailContent.EmailMessage,
        syncType: Int,
        messageComplete: Boolean,
        account: Account2
    ) {
        // Every exception and throwable is caught and logged below, so callers never see a
        // failure. A failure partway through can leave the message saved without its body or
        // attachments.
        try {
            // An unsaved message (id -1) starts with a new body. A saved message returns early,
            // leaving its stored content unchanged, when all of these hold: it already has a body,
            // messageType is 1, the download is not complete and bit 4 of flagSmime is clear.
            var localBody = if (localMessage.id != -1L) EmailContent.LocalBody.restoreWithMessageId(
                localMessage.id
            ) else null
            if (localBody == null) {
                localBody = EmailContent.LocalBody()
            } else if (localMessage.messageType == 1 && !messageComplete && localMessage.flagSmime and 4 == 0) {
                return
            }

            //处理加密邮件
            LegacyConversions.updateLocalMessage(
                localMessage,
                message,
                localMessage.sentDate,
                localMessage.receivedDate
            )
            // SmimeUtil.process returns the part tree to walk. collectParts fills viewables and
            // attachments from it, and both lists are reclassified later by separateViewableParts
            // when the flag is 1.
            val part = SmimeUtil.process(syncType, localMessage, message, message)
            val viewables = ArrayList<Part>()
            val attachments = ArrayList<Part>()
            MimeUtility.collectParts(part, viewables, attachments)

            var parsedBodyFields: ConversionUtilities.ParsedBodyFields? = null
            var complete = true

            // With syncType 5 no body is parsed. parsedBodyFields stays null, complete stays true,
            // the body fields are left as they were and saveCalendar receives no events.
            if (syncType != 5) {
                parsedBodyFields = ConversionUtilities.parseBodyFields(
                    viewables,
                    localMessage.fromAddress,
                    localMessage.charset,
                    localMessage.sentDate,
                    localMessage.receivedDate
                )
                localMessage.setBodyInfo(
                    parsedBodyFields.quotedReply,
                    parsedBodyFields.quotedForward,
                    parsedBodyFields.flags
                )
                localMessage.transferEncoding = parsedBodyFields.transferEncoding
                localMessage.flagTruncated = if (parsedBodyFields.truncated) 1 else 0
                localMessage.text = parsedBodyFields.plainText
                localMessage.html = parsedBodyFields.body
                localMessage.messageSize = parsedBodyFields.size

                if (!StringUtils.isEmpty(parsedBodyFields.calendarData)) {
                    localMessage.calendarData = parsedBodyFields.calendarData
                }
                localBody.contentId = localMessage.contentId
                localBody.htmlContent = localMessage.html
                localBody.size = parsedBodyFields.size
                localBody.charset = parsedBodyFields.charset

                // complete feeds the POP3 branch below, where an incomplete HTML body keeps
                // syncType 2 from being promoted.
                complete = parsedBodyFields.htmlComplete
            }

            // For each TIFF attachment, the inline image tag matching its content type value is
            // removed from the HTML.
            if (localBody.htmlContent != null) {
                for (part2 in attachments) {
                    if (StringUtils.nullToEmpty(part2.getMimeType()).lowercase(Locale.ROOT) == "image/tiff") {
                        localBody.htmlContent = AttachmentUtilities.removeInlineImageTag(localBody.htmlContent, part2.getContentType())
                    }
                }
            }

            // Only POP3 messages change the flag. Example: syncType 2 with complete HTML and a
            // loaded body becomes 1; syncType 2 with incomplete HTML stays 2; syncType 1 stays 1.
            var syncTypeFlag = syncType
            if (message is Pop3Store.Pop3Message) {
                if (syncType == 2 && !complete) {
                    Logger2.info(
                        "kmm_log",
                        "load message complete but body doesn't have </html>"
                    )
                } else if (syncType != 1 && (message as MimeMessage).isBodyLoaded()) {
                    syncTypeFlag = 1
                    Logger2.info(
                        "kmm_log",
                        "load message complete in pop3 service under sync thread"
                    )
                }
            }
            // The possibly promoted value is what gets stored, and it drives every remaining step.
            localMessage.flagLoaded = syncTypeFlag
            // Replaces the parsed size with the size the message reports, except when the flag is
            // 5.
            if (syncTypeFlag != 5) {
                localMessage.messageSize = message.size
            }

            // Parts are reclassified against the cids in the HTML only for flag 1, and
            // flagAttachment is recomputed from the result.
            if (syncTypeFlag == 1) {
                separateViewableParts(localBody.htmlContent, viewables, attachments)
                localMessage.flagAttachment = attachments.size > 0
            }

            // Either body over 700000 characters marks the message oversize. The flag is only ever
            // set here, never cleared, so a value restored from the row survives.
            if (localBody.htmlContent != null && localBody.htmlContent!!.length > 700000) {
                localMessage.oversize = 1
            } else if (localBody.textContent != null && localBody.textContent!!.length > 700000) {
                localMessage.oversize = 1
            }

            // Statistics count only messages not yet saved. Encrypted is tested before signed, so
            // flagSmime with bits 2 and 1 both set counts as encrypted. Other nonzero values with
            // neither bit set are not counted.
            if (!localMessage.isSaved()) {
                if (localMessage.flagSmime == 0) {
                    StatisticsReporter.track(
                        MailTypeEvent(
                            "normal",
                            account.getDomain() ?: "",
                            account.getProtocol()
                        )
                    )
                } else if (localMessage.flagSmime and 2 != 0) {
                    StatisticsReporter.track(
                        MailTypeEvent(
                            "encrypted",
                            account.getDomain() ?: "",
                            account.getProtocol()
                        )
                    )
                } else if (localMessage.flagSmime and 1 != 0) {
                    StatisticsReporter.track(
                        MailTypeEvent(
                            "signed",
                            account.getDomain() ?: "",
                            account.getProtocol()
                        )
                    )
                }
            }

            /**
             * 如果from有我的邮箱地址，但是to和cc没有 我的邮箱地址， 设置该邮件的自由权限
             */
            val lowerAddress = account.emailAddress?.lowercase(Locale.ROOT)
            // Sets both the fromOnly field and bit 0x4000000 of flags; neither is cleared when the
            // test fails.
            if (isFromOnlyAddress(message, lowerAddress)) {
                localMessage.fromOnly = true
                localMessage.flags = localMessage.flags or 0x4000000
            }

            // The message must be saved here first, because saveCalendar and the body row both use
            // localMessage.id as their key.
            saveOrUpdate(localMessage)
            saveCalendar(localMessage, account, parsedBodyFields?.events)

            localBody.messageKey = localMessage.id
            if (syncTypeFlag != 5) {
                LegacyConversions.updateViewables(localMessage, viewables, syncTypeFlag, localBody)
            }

            // When the body has no id yet, a body row for this message id is looked up. That way
            // an existing body is updated instead of a second one being inserted.
            if (!localBody.isSaved()) {
                val newId =
                    EmailContent.LocalBody.restoreWithMessageId(localMessage.id)?.id ?: -1L
                if (newId != -1L) {
                    localBody.id = newId
                }
            }

            // Both writes add notify_ui_refresh=true to the URI. The insert takes the new body id
            // from the last path segment of the returned URI.
            if (localBody.isSaved()) {
                var uri: Uri2? = Uri2.withAppendedId(EmailContent.LocalBody.CONTENT_URI, localBody.id)
                uri = uri?.buildUpon()
                    ?.appendQueryParameter("notify_ui_refresh", "true")
                    ?.build()
                EmailProvider.getInstance().update(uri, localBody.toContentValues(), null, null)
            } else {
                var uri = localBody.baseUri
                uri = uri?.buildUpon()
                    ?.appendQueryParameter("notify_ui_refresh", "true")
                    ?.build()
                val result = EmailProvider.getInstance().insert(uri, localBody.toContentValues())
                localBody.id = result?.lastPathSegment!!.toLong()
            }

            // POP3 attachments are written only for flag 1; other messages go through
            // updateAttachments for every flag except 4.
            if (message is Pop3Store.Pop3Message) {
                if (syncTypeFlag == 1) {
                    LegacyConversions.updatePopAttachments(localMessage,  attachments)
                }
            } else {
                Logger2.debug(
                    "kmm_log",
                    "messageComplete:" + (syncTypeFlag != 4)
                )
                // 更新附件信息
                if (syncTypeFlag != 4) {
                    LegacyConversions.updateAttachments(localMessage,  attachments)
                }
            }


            // After a flag-1 store, the attachment download job is scheduled only at startup, and
            // the sync tracker is told the message is done.
            if (syncTypeFlag == 1) {
                if (isStartUp) {
                    JobSchedulerUtils.scheduleAttachmentDownloadService(20481)
                }

                SyncStatusTracker.markSynced(account.id, message.subject)
            }
        } catch (e: MessagingException) {
            Logger2.error("kmm_log", "Error while copying downloaded message.$e")
            e.printStackTrace()
        } catch (rte: RuntimeException) {
            Logger2.error(
                "kmm_log", "copyOneMessageToProvider,RuntimeException rte Error while"
                        + " storing downloaded message." + rte
                        + " localMessage.mId = " + localMessage.id
            )
        } catch (ae: Exception) {
            Logger2.error("kmm_log", "Error while storing attachment.$ae")
        } catch (ae: Throwable) {
            Logger2.error("kmm_log", "Error while storing message.$ae")
        }
    }


    /**
     * 保存/更新邮件
     */
    fun saveOrUpdate(content: EmailContent) {
        // Saved content is updated with all of its current values; otherwise save is called.
        if (content.isSaved()) {
            content.update(content.toContentValues())
        } else {
            content.save()
        }
    }


    /**
     * Prefixes each of %, [, &, |, " and backslash with "/", and doubles "/" and single quotes.
     * Slashes are doubled first, so the slashes added by later steps are not doubled again.
     * Example: a/b%'c becomes a//b/%''c. Null or empty input returns an empty string.
     */
    fun escapeSpecialChars(text: String?): String {
        if (text == null || text.isEmpty()) {
            return ""
        }
        var result = text
        result = result.replace("/".toRegex(), "//")
        // Pattern and replacement are both regex-escaped, so a single backslash in the text
        // becomes a slash followed by that backslash. The steps for [, | and " produce their
        // prefix the same way.
        result = result.replace("\\\\".toRegex(), "/\\\\")
        result = result.replace("%".toRegex(), "/%")
        result = result.replace("'".toRegex(), "''")
        result = result.replace("\\[".toRegex(), "/\\[")
        result = result.replace("&".toRegex(), "/&")
        result = result.replace("\\|".toRegex(), "/\\|")
        result = result.replace("\"".toRegex(), "/\"")
        return result
    }


    /**
     * 提取正文中的内联图片cid
     */
    fun extractInlineImageCids(html: String?): ArrayList<CharSequence?>? {
        // Null HTML returns null; any other input returns a list, which may be empty.
        // separateViewableParts treats null as having no cids.
        if (html == null) {
            return null
        }
        val cids = ArrayList<CharSequence?>()
        // Searches case-insensitively for an img tag with up to 500 non-'>' characters before
        // src="cid:. Group 1 is the text up to the next double quote. Example: <IMG alt="x"
        // src="cid:logo1"> yields logo1. Blank values are dropped; duplicates are kept.
        val matcher =
            Regex("<img[^>]{0,500}src=\"cid(?-i):([^\"]*)\"", RegexOption.IGNORE_CASE).toPattern().matcher(html)
        while (matcher.find()) {
            val cid = matcher.group(1)
            if (cid != null && cid.trim().isNotEmpty()) {
                cids.add(cid)
            }
        }
        return cids
    }


    /**
     * 分离viewables和attachments
     */
    fun separateViewableParts(html: String?, viewables: ArrayList<Part>?, attachments: ArrayList<Part>?) {
        // With a null list there is nothing to reclassify, so the call logs a warning and returns.
        if (viewables == null || attachments == null) {
            Logger2.warn("kmm_log", "viewable or attachment is null")
            return
        }
        // Parts are sorted into new lists and copied back at the end, so the caller's lists are
        // replaced in place.
        val htmlImgCids = extractInlineImageCids(html)
        val realViewables = ArrayList<Part>()
        val realAttachments = ArrayList<Part>()

        try {
            for (viewable in viewables) {
                val mimetype = StringUtils.nullToEmpty(viewable.getMimeType()).lowercase(Locale.ROOT)
                // text/plain及text/html可能被作为附件
                if (mimetype.startsWith("text")) {
                    // A text part's name comes from the name parameter of getId(), or else from
                    // the filename parameter of getDescription().
                    var name =
                        MimeUtility.getParameter(MimeUtility.unfold(viewable.getId()), "name")
                    if (name == null) {
                        name =
                            MimeUtility.getParameter(MimeUtility.unfold(viewable.getDescription()), "filename")
                    }
                    // Without a content type, the inline check decides. With one, an unnamed part,
                    // or one whose content type is among the HTML cids, stays viewable; a named
                    // one becomes an attachment with its body dropped.
                    if (viewable.getContentType() == null) {
                        if (ConversionUtilities.isInlinePart(viewable)) {
                            realViewables.add(viewable)
                        } else {
                            realAttachments.add(viewable)
                        }
                    } else {
                        if (name == null || htmlImgCids != null && htmlImgCids.contains(
                                viewable.getContentType()
                            )
                        ) {
                            realViewables.add(viewable)
                        } else {
                            realAttachments.add(viewable)
                            viewable.setBody(null)
                        }
                    }
                } else if (mimetype == "application/pkcs7-signature" || mimetype == "application/pkcs7-mime") {
                    //do not display
                } else if (htmlImgCids != null && htmlImgCids.contains(viewable.getContentType())) {
                    // Signature parts (pkcs7-signature and pkcs7-mime) go into neither list and so
                    // are dropped. Other non-text parts stay viewable only when the HTML
                    // references them; the rest move to attachments with their bodies cleared.
                    realViewables.add(viewable)
                } else {
                    realAttachments.add(viewable)
                    viewable.setBody(null)
                }
            }
            // An attachment moves to viewables only when the HTML references it and it is not
            // TIFF, so a referenced TIFF stays an attachment. Attachment bodies are kept either
            // way.
            for (attachment in attachments) {
                val mimetype =
                    StringUtils.nullToEmpty(attachment.getMimeType()).lowercase(Locale.ROOT)
                if (htmlImgCids != null && htmlImgCids.contains(attachment.getContentType()) && mimetype != "image/tiff") {
                    realViewables.add(attachment)
                } else {
                    realAttachments.add(attachment)
                }
            }
        } catch (e: MessagingException) {
            e.printStackTrace()
        }

        // Runs even after a MessagingException, so a failure mid-loop drops every part not yet
        // sorted.
        viewables.clear()
        viewables.addAll(realViewables)
        attachments.clear()
        attachments.addAll(realAttachments)
    }


    /**
     * 根据同步记录和联系人权重判断发件人是否可信任
     */
    fun isTrustedSender(
        account: Account2?,
        fromList: Array<Address>?,
        toList: Array<Address>?,
        ccList: Array<Address>?
    ): Boolean {
        // Returns false when the core config is off or there is no account. Otherwise the first
        // sender is judged first, then a lone TO or CC recipient.
        if (!CoreConfig.isEnabled()) {
            return false
        }
        if (account == null) {
            return false
        }
        if (!fromList.isNullOrEmpty()) {
            val sender = fromList[0].address
            val emailAddress = account.emailAddress
            // Any match score other than -1 settles the answer: 1 means trusted, every other value
            // means not. Only -1 falls through to the contact weight, where bit 1 of the sender's
            // weight makes the sender trusted.
            val score = SyncStatusTracker.getMatchScore(emailAddress, sender)
            if (score != -1) {
                return score == 1
            }
            //根据sender在手机里的权重判断是否可信任
            if (ContactHelper.getContactWeight(sender, emailAddress) and 1 != 0) {
                return true
            }
        }

        //根据to或cc里面的权重判断是否可信任
        val score: Int
        // Only a lone recipient counts: exactly one TO with no CC, or exactly one CC with no TO. A
        // message sent to the sender's own address returns false. Example: from a@x to b@y only, a
        // weight with bit 2 set for b@y gives true; two TO recipients give score 0 and so false.
        if (toList != null && toList.size == 1 && (ccList == null || ccList.isEmpty())) {
            if (!fromList.isNullOrEmpty() && fromList[0].address.equals(toList[0].address, ignoreCase = true)) {
                return false
            }
            score = ContactHelper.getContactWeight(toList[0].address, account.emailAddress)
        } else if (ccList != null && ccList.size == 1 && (toList == null || toList.isEmpty())) {
            if (!fromList.isNullOrEmpty() && fromList[0].address.equals(ccList[0].address, ignoreCase = true)) {
                return false
            }
            score = ContactHelper.getContactWeight(ccList[0].address, account.emailAddress)
        } else {
            score = 0
        }
        return score and 2 != 0
    }


    /**
     * A null email or missing preferences make this a no-op.
     */
    fun setPreferenceFlag(email: String?, flag: Boolean) {
        val pref = if (email == null) null else AccountPreferences.forAddress(AppContextProvider.getContext(), email)
        if (pref != null) {
            pref.setSMTPIndependentVerification(flag)
        }
    }


    /**
     * A null email or missing preferences read as false.
     */
    fun isPreferenceEnabled(email: String?): Boolean {
        val pref = if (email == null) null else AccountPreferences.forAddress(AppContextProvider.getContext(), email)
        if (pref != null) {
            return pref.isSMTPIndependentVerification()
        }
        return false
    }
}
