package com.email.sdk.provider

import com.email.sdk.db.DataBaseSchema
import com.email.sdk.db.DbMigrateHelper
import com.squareup.sqldelight.db.SqlDriver

/**
 * The schemas of the provider's two databases: the email database (accounts, their servers and
 * credentials, folders, messages with their pending-change copies, attachments, calendar events and
 * filter rules) and the body database beside it (message bodies, attached to the email database as
 * BodyDatabase). Their tables hold the columns the provider and the SDK's rows read and write.
 */
object DatabaseConfigs {

    /** The message columns, shared by Message and its pending-change copies Message_Updates/Message_Deletes. */
    private const val MESSAGE_COLUMNS = "displayName text, timeStamp integer, subject text, flagRead integer, " +
        "flagLoaded integer, flagFavorite integer, flagAttachment integer, flags integer, syncServerId text, " +
        "messageId text, mailboxKey integer, accountKey integer, fromList text, toList text, ccList text, " +
        "bccList text, replyToList text, meetingInfo text, snippet text, flagSeen integer, fromAddress text, " +
        "senderName text, chatkey text, conversationId text, messageType integer default 0, " +
        "flagTop integer default 0, flagSmime integer default 0, quoteIndex integer, flagCalcBody integer, " +
        "shortBody text, turncated integer, messageSize integer, localMailboxKey text, flagCache integer default 0, " +
        "rawSubject text"

    internal val mainTables = arrayOf(
        "create table Account (_id integer primary key autoincrement, displayName text, emailAddress text, " +
            "syncKey text, syncLookback integer, syncInterval integer, hostAuthKeyRecv integer, " +
            "hostAuthKeySend integer, flags integer, senderName text, ringtoneUri text, protocolVersion text, " +
            "securitySyncKey text, signature text, policyKey integer, pingDuration integer, " +
            "type integer default (0), MASL_ID text, GRAPH_USER_ID text)",
        "create table HostAuth (_id integer primary key autoincrement, protocol text, address text, " +
            "port integer, flags integer, login text, password text, domain text, certAlias text, " +
            "credentialKey integer)",
        "create table Credential (_id integer primary key autoincrement, provider text, accessToken text, " +
            "refreshToken text, expiration integer)",
        "create table Policy (_id integer primary key autoincrement, protocolPoliciesUnsupported text)",
        "create table Mailbox (_id integer primary key autoincrement, displayName text, serverId text, " +
            "parentServerId text, parentKey integer, accountKey integer, type integer, delimiter integer, " +
            "syncKey text, syncLookback integer, syncInterval integer, syncTime integer, flagVisible integer, " +
            "flags integer, visibleLimit integer, uiSyncStatus integer, uiLastSyncResult integer, " +
            "totalCount integer, hierarchicalName text, lastFullSyncTime integer, messageCount integer, " +
            "unreadCount integer default 0, lastTouchedTime integer default 0, graphLoadMoreToken text)",
        "create table Message (_id integer primary key autoincrement, $MESSAGE_COLUMNS)",
        "create table Message_Updates (_id integer unique, $MESSAGE_COLUMNS)",
        "create table Message_Deletes (_id integer unique, $MESSAGE_COLUMNS)",
        "create table MessageMove (_id integer primary key autoincrement, messageKey integer, " +
            "messageServerId text, accountKey integer, status integer, srcFolderKey integer, " +
            "dstFolderKey integer, srcFolderServerId text, dstFolderServerId text)",
        "create table MessageStateChange (_id integer primary key autoincrement, messageKey integer, " +
            "messageServerId text, accountKey integer, status integer, oldFlagRead integer, " +
            "newFlagRead integer, oldFlagFavorite integer, newFlagFavorite integer)",
        "create table Attachment (_id integer primary key autoincrement, fileName text, mimeType text, " +
            "size integer, contentId text, contentUri text, cachedFile text, messageKey integer, location text, " +
            "encoding text, flags integer, content_bytes blob, accountKey integer, uiState integer, " +
            "uiDestination integer, uiDownloadedSize integer, downloadFailureReason integer, " +
            "isSign integer, isDeleted integer default 0)",
        "create table Event (_id integer primary key autoincrement, messageKey integer, allDay integer, " +
            "rrule text, dtstamp text, dtstart integer, originalInstanceTime integer, duration text, " +
            "dtend integer, eventLocation text, sync_data4 text, title text, attendees text, organizer text, " +
            "exdate text, exrule text, rdate text, sync_data2 text, description text, eventTimezone text, " +
            "method text, eventState integer, sequence integer)",
        "create table EventAttachment (_id integer primary key autoincrement, eventKey integer, " +
            "messageKey integer, fileName text, mimeType text, size integer, contentUri text, cachedFile text)",
        "create table Alarm (_id integer primary key autoincrement, actionType integer, triggerType integer, " +
            "action text, trigger text, description text, summary text, attendee text, duration text, " +
            "repeat integer, attach text, eventKey integer)",
        "create table Attendee (_id integer primary key autoincrement, messageKey integer, eventKey integer, " +
            "eventUid text, name text, email text, relationship integer, type integer, status integer)",
        "create table timezone (_id integer primary key autoincrement, messageKey integer, eventKey integer, " +
            "tzid text, tzurl text)",
        "create table observance (_id integer primary key autoincrement, messageKey integer, eventKey integer, " +
            "timezoneKey integer, name text, dtstart text, tz_offset_from text, tz_offset_to text, " +
            "tz_name text, rdate text, rule text, comment text)",
        "create table rsakey (_id integer primary key autoincrement)",
        "create table FilterRule (_id integer primary key autoincrement, name text, accountKey integer, " +
            "conditionKey text, localMailboxKey integer, operationType integer)",
        "create table FilterCondition (_id integer primary key autoincrement, type integer, content text)",
        "create index message_mailboxKey on Message (mailboxKey)",
        "create index message_accountKey_syncServerId on Message (accountKey, syncServerId, mailboxKey)",
        "create index mailbox_accountKey_type on Mailbox (accountKey, type)",
        "create index attachment_messageKey on Attachment (messageKey)",
    )

    private val bodyTables = arrayOf(
        "create table Body (_id integer primary key autoincrement, messageKey integer, htmlContent text, " +
            "textContent text, sourceMessageKey text, quotedTextStartPos integer)",
        "create index body_messageKey on Body (messageKey)",
    )

    /** A database made of the given tables at its first opening; later versions keep what they hold. */
    private class Schema(private val name: String, override val version: Int, private val tables: Array<String>) :
        DataBaseSchema {
        override fun getName(): String = name

        override fun create(driver: SqlDriver) {
            for (sql in tables) EmailProviderDb.execSql(driver, sql)
        }

        override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) {
            // The SDK's migrations are the email database's; the body database has stayed at its first version.
            if (tables === mainTables) DbMigrateHelper.upgrade(driver, oldVersion, newVersion)
        }
    }

    /**
     * At version 161, the last step of the SDK's migrations. Its files are named apart from the program's own
     * EmailProvider.db and EmailProviderBody.db, which the same app keeps beside them.
     */
    object Main {
        val config: DataBaseSchema = Schema("EmailSdkProvider.db", 161, mainTables)
    }

    object Body {
        val config: DataBaseSchema = Schema("EmailSdkProviderBody.db", 1, bodyTables)
    }
}
