/*
 * Builds and hands out a single shared Room database stored in EmailProvider.db. That file holds
 * three Room entities next to many tables, views and triggers that DBHelper creates with raw SQL.
 * getInstance stores the application context and then builds the database lazily under a lock;
 * reset closes it so the next call opens the files again. On a brand-new file the Room create
 * callback adds the DBHelper schema, and on every open rows left without key fields are deleted.
 * Older files are upgraded by a set of Migration objects: version 1 replays a long legacy chain,
 * versions 2 to 4 go through MigrationManager, and 5 to 12 move one version at a time through
 * DBHelper.
 */
package com.android.email.provider

import android.accounts.AccountManager
import android.content.ContentValues
import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

import com.android.email.EmailApplication
import com.android.email.R
import com.android.email.collection.CollectionData
import com.android.email.collection.CollectionDataDao
import com.android.email.contact.Contact
import com.android.email.contact.ContactDao
import com.android.email.signature.Converters
import com.android.email.signature.Signature
import com.android.email.signature.SignatureDao
import com.android.email.utils.LogUtils
import com.android.emailcommon.provider.EmailContent

/**
 * Room database at schema version 13 for the Contact, CollectionData and Signature entities, with
 * Converters supplying type conversions for their fields. exportSchema is off, so no schema JSON
 * is written at build time. Room checks only these entity tables against their classes. The other
 * tables are made by raw SQL in DBHelper, MigrationManager or execSQL, and Room does not check
 * them.
 */
@TypeConverters(value = [Converters::class])
@Database(entities = [Contact::class, CollectionData::class, Signature::class], version = 13, exportSchema = false)
abstract class EmailDatabase : RoomDatabase() {

    /**
     * Room generates the bodies of these abstract DAO getters. Callers reach them through the
     * singleton that getInstance returns.
     */
    abstract fun getContactDao(): ContactDao

    abstract fun getCollectionDataDao(): CollectionDataDao

    abstract fun signatureDao(): SignatureDao

    companion object {
        @Volatile
        private var instance: EmailDatabase? = null

        /**
         * Migrations and onCreate read this, so it must be set before the database is built.
         * getInstance sets it on every call, before the instance check.
         */
        private lateinit var context: Context

        // Creates the tables that are not managed by Room entities
        fun createSchema(context: Context, db: SupportSQLiteDatabase) {
            // Called from the onCreate callback, which Room runs after it has created the entity
            // tables. The DBHelper objects made here therefore sit beside Contact, CollectionData
            // and Signature in the new file.
            DBHelper.createMessageTable(context, db)
            DBHelper.createAttachmentTable(db, "Attachment")
            DBHelper.createMailboxTable(db)
            DBHelper.createHostAuthTable(db)
            DBHelper.createAccountTable(db, "Account")
            DBHelper.createMessageMoveTable(db)
            DBHelper.createMessageStateChangeTable(db)
            DBHelper.createPolicyTable(db)
            DBHelper.createPolicyItemTable(db)
            DBHelper.createEmailAddressCacheTable(db)
            DBHelper.createLDAPAccountTable(db)
            DBHelper.createVIPListView(db)
            DBHelper.createFilterListTable(db)
            DBHelper.createFavoriteContactView(db)
            DBHelper.createContextualUsageInfoTable(db)
            DBHelper.createMessageSignatureView(db)
            DBHelper.createBlackListTable(db)
            DBHelper.createBlackListMessageTable(db)
            DBHelper.createQuickResponseTable(db)
            DBHelper.createCredentialsTable(db)
            DBHelper.createBodyTable(db)
            DBHelper.createExtraTables(db)
            // Triggers and indexes come after all tables because SQLite rejects CREATE TRIGGER or
            // CREATE INDEX on a table that does not exist yet. A new table must be added above
            // these calls.
            DBHelper.createExtraTriggers(db)
            DBHelper.createExtraIndexes(db)
        }

        /**
         * Only called inside getInstance's lock. Room runs onCreate when the file is new and runs
         * a migration path when the stored version is below 13. It throws if no registered path
         * reaches 13. The callbacks use this method's parameter, while the migrations read the
         * companion's context field; getInstance sets both to the same object.
         */
        private fun buildDatabase(context: Context): EmailDatabase {
            // During an upgrade, Room starts at the file's version and keeps taking the registered
            // migration that reaches furthest without passing 13. Version 1 runs MIGRATION_1_5 and
            // then each single step from 5 up. Versions 2, 3 and 4 jump straight to 12 through
            // MigrationManager and finish with MIGRATION_12_13. A file at 7 runs 7→8, 8→9 and so
            // on through 12→13.
            return Room.databaseBuilder(context, EmailDatabase::class.java, "EmailProvider.db")
                .addMigrations(
                    MIGRATION_1_5,
                    MIGRATION_5_6,
                    MIGRATION_6_7,
                    MIGRATION_7_8,
                    MIGRATION_8_9,
                    MIGRATION_9_10,
                    MIGRATION_10_11,
                    MIGRATION_11_12,
                    MIGRATION_12_13,
                    Migration_WPS_3_new_5,
                    Migration_WPS_4_NEW_5,
                    Migration_WPS_2_NEW_6,
                    Migration_WPS_3_NEW_6,
                    Migration_WPS_4_NEW_6,
                    Migration_WPS_2_NEW_7,
                    Migration_WPS_3_NEW_7,
                    Migration_WPS_4_NEW_7,
                    Migration_WPS_2_NEW_8,
                    Migration_WPS_3_NEW_8,
                    Migration_WPS_4_NEW_8,
                    Migration_WPS_2_NEW_9,
                    Migration_WPS_3_NEW_9,
                    Migration_WPS_4_NEW_9,
                    Migration_WPS_2_NEW_10,
                    Migration_WPS_3_NEW_10,
                    Migration_WPS_4_NEW_10,
                    Migration_WPS_2_NEW_11,
                    Migration_WPS_3_NEW_11,
                    Migration_WPS_4_NEW_11,
                    Migration_WPS_2_NEW_12,
                    Migration_WPS_3_NEW_12,
                    Migration_WPS_4_NEW_12
                )
                .addCallback(object : RoomDatabase.Callback() {
                    // Room reaches this callback only for a file it has just created, so none of
                    // the DBHelper tables exist yet when createSchema runs.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        createSchema(context, db)
                    }

                    override fun onOpen(db: SupportSQLiteDatabase) {
                        // Runs on every open, including right after onCreate or a migration.
                        // Account rows without a displayName and HostAuth rows without a protocol
                        // are removed. Where the account_delete and contact_delete triggers exist,
                        // as MIGRATION_1_5 creates them, each deleted Account also takes its
                        // Mailbox, HostAuth, Policy and Contact rows with it. A SQLException is
                        // only logged, so the open itself goes on.
                        try {
                            db.execSQL("DELETE FROM Account WHERE displayName ISNULL;")
                            db.execSQL("DELETE FROM HostAuth WHERE protocol ISNULL;")
                        } catch (exception: SQLException) {
                            LogUtils.error("EmailProvider", "Exception cleaning EmailProvider.db and message: ${exception.message}")
                        }
                    }
                })
                .build()
        }

        @JvmStatic
        fun getInstance(): EmailDatabase {
            context = EmailApplication.getInstance()

            // Double-checked locking: the fast path reads the volatile field without a lock. Only
            // when it is null does a thread take the companion lock and check again, so concurrent
            // first callers build one database. build() does not open the file yet; Room opens it,
            // and runs onCreate or migrations, on first real access.
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }

        /**
         * Returns the same singleton as getInstance, under a second static name.
         */
        @JvmStatic
        fun getAppContext(): EmailDatabase = getInstance()

        /** Closes the database, so that the next getInstance opens its files again (they were replaced). */
        @JvmStatic
        fun reset() {
            // Uses the same lock as getInstance, so a reset cannot interleave with a build. Once
            // the field is null, the next getInstance builds a fresh RoomDatabase over the files
            // on disk. A caller still holding the old reference is left with a closed database.
            synchronized(this) {
                instance?.close()
                instance = null
            }
        }

        /**
         * Takes a version-1 file to version 5 in one migration by replaying the legacy upgrade
         * history in order. It first resets tables, then runs steps whose log messages carry old
         * numbers from v5 up to v128, then the Room-era tables and DBHelper's steps 1 to 5. Steps
         * in try blocks log a SQLException and continue. A SQLException from a step outside a try
         * block propagates and fails the whole migration. Order matters because later steps alter
         * tables and columns that earlier ones made.
         */
        private val MIGRATION_1_5 = object : Migration(1, 5){
            override fun migrate(db: SupportSQLiteDatabase) {
                //delete all EAS accounts first
                var accounts = AccountManager.get(context).getAccountsByType("eas")
                // Every AccountManager account of type "eas" is removed before any table is
                // touched. No callback or handler is passed, so the migration goes on without
                // waiting for each removal to finish.
                for (account in accounts){
                    AccountManager.get(context).removeAccount(account, null , null)
                }
                // These resets come before every column addition below, and the later ALTER
                // statements act on the tables they leave.
                DBHelper.resetMessageTable(context, db)
                DBHelper.resetAttachmentTable(db)
                DBHelper.resetMailboxTable(db)
                DBHelper.resetHostAuthTable(db)
                DBHelper.resetAccountTable(db)
                DBHelper.resetLegacyData(db)

                // SQLite fails an ALTER TABLE ADD COLUMN when the column already exists, and
                // catching here lets later steps still run. The three ALTERs and
                // upgradeFromVersion5ToVersion6 share one try, so a failure on the first one skips
                // the rest of this block.
                try {
                    // Add server timestamp columns to all message tables
                    db.execSQL("alter table Message add column syncServerTimeStamp integer;")
                    db.execSQL("alter table Message_Updates add column syncServerTimeStamp integer;")
                    db.execSQL("alter table Message_Deletes add column syncServerTimeStamp integer;")

                    DBHelper.upgradeFromVersion5ToVersion6(db)
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from v5 to v6", e.message)
                }

                // Recreated so that deleting a Mailbox row first deletes the rows carrying that
                // mailboxKey in Message, Message_Updates and Message_Deletes.
                db.execSQL("drop trigger mailbox_delete;")
                db.execSQL(
                    "create trigger mailbox_delete before delete on Mailbox begin " +
                            "delete from Message  where mailboxKey=old._id;" +
                            " delete from " +
                            "Message_Updates  where mailboxKey=old._id;" +
                            " delete from " +
                            "Message_Deletes  where mailboxKey=old._id; " +
                            "end"
                )

                DBHelper.upgradeFromVersion6ToVersion7(db)

                try {
                    // Add column to Account table for security 保护 flags
                    db.execSQL("alter table Account add column securityFlags integer;")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 7 to 8 $e")
                }

                try {
                    // Add Security syncKey for Account table
                    db.execSQL("alter table Account add column securitySyncKey text;")
                    // Add 签名 column for Account table
                    db.execSQL("alter table Account add column signature text;")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 8 to 9 $e")
                }

                try {
                    // Add meeting 信息 column for Message table
                    db.execSQL("alter table Message add column meetingInfo text;")
                    // Add meeting 信息 column for Message updated table
                    db.execSQL("alter table Message_Updates add column meetingInfo text;")
                    // Add meeting 信息 column for Message deleted table
                    db.execSQL("alter table Message_Deletes add column meetingInfo text;")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 9 to 10 $e")
                }

                try {
                    // Add content and flags columns to Attachment
                    db.execSQL("alter table Attachment add column " +
                            "content text;")
                    db.execSQL("alter table Attachment add column " +
                            "flags integer;")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 10 to 11 $e")
                }

                try {
                    // Add column for Attachment bytes
                    db.execSQL("alter table Attachment add column content_bytes blob;")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 11 to 12 $e")
                }

                try {
                    // Add messageCount column
                    db.execSQL("alter table Mailbox add column messageCount integer not null default 0;")
                    DBHelper.recalculateMessageCount(db)
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 12 to 13 $e")
                }

                try {
                    db.execSQL("alter table Message add column snippet text;")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 13 to 14 $e")
                }

                try {
                    db.execSQL("alter table Message_Deletes add column snippet text;")
                    db.execSQL("alter table Message_Updates add column snippet text;")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 14 to 15 $e")
                }

                try {
                    // Add accountKey to Attachment and fill it from the owning Message
                    db.execSQL("alter table Attachment add column accountKey integer;")
                    // The correlated subquery copies each attachment's accountKey from the Message
                    // whose _id equals its messageKey. An attachment whose message row is missing
                    // gets NULL. For example, an attachment with messageKey 12, whose message has
                    // accountKey 3, ends with accountKey 3.
                    db.execSQL(
                        "update Attachment set accountKey= (SELECT Message.accountKey from Message " +
                                "where Message._id = Attachment.messageKey)"
                    )
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 15 to 16 $e")
                }

                try {
                    db.execSQL("alter table Mailbox add column parentKey integer;")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 16 to 17 $e")
                }

                DBHelper.upgradeFromVersion17ToVersion18(db)

                try {
                    db.execSQL("alter table Account add column policyKey integer;")
                    db.execSQL("drop trigger account_delete;")
                    // Recreates account_delete so that deleting an Account also deletes its
                    // Mailbox rows, both HostAuth rows it names (receive and send) and the Policy
                    // row named by the new policyKey. The Policy table and
                    // convertPolicyFlagsToPolicyTable follow in the same try, so an earlier
                    // failure in this block skips them.
                    db.execSQL(
                        "create trigger account_delete before delete on " +
                                "Account begin delete from Mailbox" +
                                " where accountKey=old._id; delete from HostAuth" +
                                " where _id=old.hostAuthKeyRecv; delete from HostAuth" +
                                " where _id=old.hostAuthKeySend; delete from Policy" +
                                " where _id=old.policyKey; end"
                    )
                    DBHelper.createPolicyTable(db)
                    DBHelper.convertPolicyFlagsToPolicyTable(db)
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 18 to 19 $e")
                }

                try {
                    // Add flags for sync'ing roaming, as well as limits for attachment size
                    db.execSQL("alter table Policy add column requireManualSyncRoaming integer;")
                    db.execSQL("alter table Policy add column dontAllowCamera integer;")
                    db.execSQL("alter table Policy add column dontAllowAttachments integer;")
                    db.execSQL("alter table Policy add column dontAllowHtml integer;")
                    db.execSQL("alter table Policy add column maxAttachmentSize integer;")
                    db.execSQL("alter table Policy add column maxTextTruncationSize integer;")
                    db.execSQL("alter table Policy add column maxHTMLTruncationSize integer;")
                    db.execSQL("alter table Policy add column maxEmailLookback integer;")
                    db.execSQL("alter table Policy add column maxCalendarLookback integer;")
                    db.execSQL("alter table Policy add column passwordRecoveryEnabled integer;")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 19 to 20 $e")
                }

                // Steps called directly like this, with no try around them, end the migration on
                // any SQLException they throw.
                DBHelper.upgradeFromVersion20ToVersion21(db, context)

                DBHelper.upgradeFromVersion21ToVersion22(db)

                DBHelper.upgradeFromVersion22ToVersion23(db)

                DBHelper.upgradeFromVersion24ToVersion25(db)

                DBHelper.upgradeFromVersion25ToVersion26(db)

                try {
                    // Add search key information
                    db.execSQL("alter table Message add column protocolSearchInfo text;")
                    db.execSQL("alter table Message_Deletes add column protocolSearchInfo text;")
                    db.execSQL("alter table Message_Updates add column protocolSearchInfo text;")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 26 to 27 " + e)
                }

                try {
                    // Add "lists of policies supported" information
                    db.execSQL("alter table Policy add column protocolPoliciesEnforced text;")
                    db.execSQL("alter table Policy add column protocolPoliciesUnsupported text;")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 28 to 29 " + e)
                }

                try {
                    db.execSQL("alter table Mailbox add column uiSyncStatus integer;")
                    db.execSQL("alter table Mailbox add column uiLastSyncResult integer;")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 30 to 31 " + e)
                }

                try {
                    db.execSQL("alter table Mailbox add column lastNotifiedMessageKey integer;")
                    db.execSQL("alter table Mailbox add column lastNotifiedMessageCount integer;")
                    // Clear this value for all mailboxes in all accounts
                    db.execSQL(
                        "update Mailbox set " +
                                "lastNotifiedMessageKey=0 where " +
                                "lastNotifiedMessageKey IS NULL"
                    )
                    db.execSQL(
                        "update Mailbox set " +
                                "lastNotifiedMessageCount=0 where " +
                                "lastNotifiedMessageCount IS NULL"
                    )
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 31 to 32 " + e)
                }

                try {
                    db.execSQL("alter table Attachment add column uiState integer;")
                    db.execSQL("alter table Attachment add column uiDestination integer;")
                    db.execSQL("alter table Attachment add column uiDownloadedSize integer;")
                    // Set uiState to 3 for any attachment whose contentUri is not null
                    db.execSQL("update Attachment set uiState=3 where contentUri is not null;")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 32 to 33 " + e)
                }

                try {
                    db.execSQL("alter table Mailbox add column totalCount integer;")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 33 to 34 " + e)
                }

                try {
                    // Only Mailbox rows of type 3 and 5 change: type 3 gets lastTouchedTime 2 and
                    // type 5 gets 1. Every other mailbox keeps its value.
                    db.execSQL("update Mailbox set lastTouchedTime = 2 WHERE type = 3")
                    db.execSQL("update Mailbox set lastTouchedTime = 1 WHERE type = 5")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 34 to 36 " + e)
                }

                try {
                    // This only affects EAS mailboxes.
                    db.execSQL("update Mailbox set flags=flags|64" +
                            " where (flags&8)!=0 and " +
                            "accountKey IN " +
                            "(SELECT Account._id from Account" +
                            ",HostAuth" +
                            " where Account.hostAuthKeyRecv" +
                            "=HostAuth._id and " +
                            "protocol='eas')")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 36 to 37 " + e)
                }

                try {
                    db.execSQL("alter table Message add column threadTopic text;")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 37 to 38 " + e)
                }

                try {
                    db.execSQL("alter table Message_Deletes add column threadTopic text;")
                    db.execSQL("alter table Message_Updates add column threadTopic text;")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from 38 to 39 " + e)
                }

                DBHelper.upgradeFromVersion39ToVersion40(db)

                DBHelper.upgradeToVersion100(context, db)

                try {
                    // ADD without the COLUMN keyword is valid SQLite and means the same as ADD
                    // COLUMN.
                    db.execSQL("alter table Mailbox add hierarchicalName text")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from v10x to v103", e.message)
                }

                try {
                    db.execSQL("alter table Message add syncData text")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from v103 to v104", e.message)
                }

                try {
                    db.execSQL("alter table Message_Updates add syncData text")
                    db.execSQL("alter table Message_Deletes add syncData text")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from v104 to v105", e.message)
                }

                try {
                    db.execSQL("alter table HostAuth add serverCert blob")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from v105 to v106", e.message)
                }

                try {
                    db.execSQL("alter table Message add flagSeen integer")
                    db.execSQL("alter table Message_Updates add flagSeen integer")
                    db.execSQL("alter table Message_Deletes add flagSeen integer")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from v106 to v107", e.message)
                }

                try {
                    db.execSQL("alter table Attachment add column cachedFile text;")
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from v107 to v108", e.message)
                }

                DBHelper.upgradeFromVersion108ToVersion109(db, context)

                // Values below -2 are raised to -2. The case update further down then rewrites
                // every interval, so this clamp does not survive on its own.
                db.execSQL("update Mailbox set syncInterval=-2 where syncInterval<-2")
                // Account syncLookback that is NULL or outside 1..8 becomes 3, while the same
                // check on Mailbox sets 0. For example, an Account at 9 becomes 3, a Mailbox at 9
                // becomes 0, and 5 is kept in both.
                db.execSQL("update Account set syncLookback=3 where syncLookback is null or syncLookback<1 or syncLookback>8")
                db.execSQL("update Mailbox set syncLookback=0 where syncLookback is null or syncLookback<1 or syncLookback>8")
                db.execSQL("delete from Mailbox where type=68")
                // Maps every mailbox interval to 0 or 1: -1 becomes 0, and any other value,
                // including NULL, becomes 1. Traced: -7 goes to -2 and then 1, -1 goes to 0, and
                // 15 goes to 1.
                db.execSQL("update Mailbox set syncInterval=case when syncInterval=-1 then 0 else 1 end")
                // Counts are recomputed once here before the count triggers are created. Triggers
                // act only on later row changes, so they start from these totals.
                DBHelper.recalculateMessageCount(db)
                DBHelper.createMessageCountTriggers(db)

                try {
                    db.execSQL("alter table Mailbox add column lastFullSyncTime integer;")
                    val values = ContentValues(1)
                    values.put("lastFullSyncTime", 0)
                    // A null where clause makes the update touch every Mailbox row, replacing the
                    // NULL that ALTER left with 0. CONFLICT_REPLACE only matters if a row breaks a
                    // constraint during the update.
                    db.update("Mailbox", SQLiteDatabase.CONFLICT_REPLACE, values, null, null)
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from v113 to v114", e.message)
                }

                try {
                    db.execSQL("alter table Account add column pingDuration integer;")
                    val values = ContentValues(1)
                    values.put("pingDuration", 0)
                    db.update("Account", SQLiteDatabase.CONFLICT_REPLACE, values, null, null)
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from v114 to v115", e.message)
                }

                // createSchema calls these same two DBHelper methods, so an upgraded file gets the
                // same move and state-change tables as a new one.
                DBHelper.createMessageMoveTable(db)
                DBHelper.createMessageStateChangeTable(db)

                val legacyImapProtocol = context.getString(R.string.protocol_legacy_imap)
                // Mailboxes of any account whose receive HostAuth protocol equals either resource
                // string or the literal 'imap' get syncInterval 0. The resource strings are pasted
                // into the SQL text, so they must stay free of single quotes for the statement to
                // parse.
                db.execSQL("update Mailbox set syncInterval=0 where accountKey in (select Account._id from Account join HostAuth " +
                        "where HostAuth._id=Account.hostAuthKeyRecv and (HostAuth.protocol='" + legacyImapProtocol +
                        "' or HostAuth.protocol='" + context.getString(R.string.protocol_imap) +
                        "' or HostAuth.protocol='imap'));")
                db.execSQL("update Mailbox set syncInterval=0 where type=3")
                // In type-3 mailboxes, only messages with a non-empty syncServerId are deleted.
                // Rows whose syncServerId is NULL or '' stay.
                db.execSQL("delete from Message where (syncServerId not null and syncServerId!='') and mailboxKey in (select _id from Mailbox where type=3)")
                db.execSQL("alter table Message add mainMailboxKey integer")
                db.execSQL("delete from Mailbox where type=8")
                db.execSQL("alter table Message_Updates add mainMailboxKey integer")
                db.execSQL("alter table Message_Deletes add mainMailboxKey integer")
                DBHelper.upgradeFromVersion120ToVersion121(db)
                DBHelper.upgradeFromVersion122ToVersion123(db)

                try {
                    db.execSQL("alter table Account add column maxAttachmentSize integer;")
                    val values = ContentValues(1)
                    values.put("maxAttachmentSize", 0)
                    db.update("Account", SQLiteDatabase.CONFLICT_REPLACE, values, null, null)
                } catch (e: SQLException) {
                    LogUtils.warn("EmailProvider", "Exception upgrading EmailProvider.db from v123 to v124", e.message)
                }

                DBHelper.createCredentialsTable(db)
                db.execSQL("alter table HostAuth add credentialKey integer")
                // Every existing HostAuth row gets -1, so none keeps the NULL that ALTER leaves in
                // the new column.
                db.execSQL("update HostAuth set credentialKey=-1")
                DBHelper.upgradeFromVersion125ToVersion126(db)
                DBHelper.upgradeFromVersion126ToVersion127(context, db)

                // After migrating, Room checks that each entity table matches its class, so this
                // SQL and the unique index below must match Signature exactly. IF NOT EXISTS keeps
                // the statement harmless when the table is already there.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Signature` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `account_id` INTEGER, `name` TEXT NOT NULL, `avatar` TEXT NOT NULL, `email` TEXT NOT NULL, `phone` TEXT NOT NULL, `company` TEXT NOT NULL, `office` TEXT NOT NULL, `address` TEXT NOT NULL, `style` INTEGER NOT NULL, `background` INTEGER NOT NULL, `signature` TEXT NOT NULL, `information_security` INTEGER NOT NULL)")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Signature_account_id` ON `Signature` (`account_id`)")
                DBHelper.createBodyTable(db)

                // Copy the bodies from the separate body database into the Body table, then delete that database
                if (context.getDatabasePath("EmailProviderBody.db").exists()) {
                    // Runs only when a separate EmailProviderBody.db file exists beside the main
                    // one. Its Body rows are copied into the main Body table that createBodyTable
                    // has just made.
                    val database = context.openOrCreateDatabase("EmailProviderBody.db", 0, null)
                    val cursor = database.query("Body", EmailContent.Body.CONTENT_PROJECTION, null, null, null, null, null)
                    // The inserts share one transaction on the main database, committed before the
                    // source is closed. Room's upgrade already runs inside a transaction, so this
                    // one nests within it and becomes final only when the whole migration commits.
                    db.beginTransaction()
                    while (cursor.moveToNext()) {
                        val values = ContentValues()
                        // Columns are read by position, so indexes 1 to 8 must follow the order of
                        // EmailContent.Body.CONTENT_PROJECTION; column 0 is not copied. With
                        // CONFLICT_REPLACE, a copied row that clashes on a unique key replaces the
                        // row already there.
                        values.put("messageKey", cursor.getInt(1))
                        values.put("htmlContent", cursor.getString(2))
                        values.put("textContent", cursor.getString(3))
                        values.put("htmlReply", cursor.getString(4))
                        values.put("textReply", cursor.getString(5))
                        values.put("sourceMessageKey", cursor.getString(6))
                        values.put("introText", cursor.getString(7))
                        values.put("quotedTextStartPos", cursor.getInt(8))
                        db.insert("Body", SQLiteDatabase.CONFLICT_REPLACE, values)
                    }
                    db.setTransactionSuccessful()
                    db.endTransaction()
                    cursor.close()
                    database.close()
                    // The file is removed only after the copy and commit, so a later open finds no
                    // EmailProviderBody.db and skips this block.
                    context.deleteDatabase("EmailProviderBody.db")
                }

                DBHelper.upgradeFromVersion127ToVersion128(db)
                // The unique index on (contact_mail, my_email) allows the same address once for
                // each my_email value. As with Signature, the SQL must match the Contact entity
                // for Room's check to pass.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Contact` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contact_name` TEXT, `contact_mail` TEXT, `is_vip` INTEGER NOT NULL, `sort_letters` TEXT, `my_email` TEXT)")
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Contact_contact_mail_my_email` ON `Contact` (`contact_mail`,`my_email`)")
                // Deleting an Account also deletes the Contact rows whose my_email equals that
                // account's emailAddress.
                db.execSQL("create trigger contact_delete before delete on Account begin delete from contact  where my_email=old.emailAddress; end")
                // DBHelper's four Room-era steps bring the file to the layout of version 5, which
                // this migration reports to Room. From there MIGRATION_5_6 and the later single
                // steps take over.
                DBHelper.migrateFrom1To2(db)
                DBHelper.migrateFrom2To3(db)
                DBHelper.migrateFrom3To4(db)
                DBHelper.migrateFrom4To5(db)
            }
        }

        /**
         * Every WPS migration makes this same MigrationManager call, whatever its start version
         * (2, 3 or 4) and end version (5 to 12). No version numbers are passed, so any difference
         * by start version must come from what MigrationManager finds in the database.
         */
        private val Migration_WPS_3_new_5 = object : Migration(3, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_3_new_5")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        /**
         * Single-version steps that each log their name and hand off to the matching DBHelper
         * method. Room chains them in order, so a file at 5 runs all eight steps and a file at 11
         * runs the last two.
         */
        private val MIGRATION_5_6 = object : Migration(5, 6){
            override fun migrate(db: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "MIGRATION_5_6")
                DBHelper.migrateFrom5To6(db)
            }
        }

        private val MIGRATION_6_7 = object : Migration(6, 7){
            override fun migrate(db: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "MIGRATION_6_7")
                DBHelper.migrateFrom6To7(db)
            }
        }

        private val MIGRATION_7_8 = object : Migration(7, 8){
            override fun migrate(db: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "MIGRATION_7_8")
                DBHelper.migrateFrom7To8(db)
            }
        }

        private val MIGRATION_8_9 = object : Migration(8, 9){
            override fun migrate(db: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "MIGRATION_8_9")
                DBHelper.migrateFrom8To9(db)
            }
        }

        private val MIGRATION_9_10 = object : Migration(9, 10){
            override fun migrate(db: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "MIGRATION_9_10")
                DBHelper.migrateFrom9To10(db)
            }
        }

        private val MIGRATION_10_11 = object : Migration(10, 11){
            override fun migrate(db: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "MIGRATION_10_11")
                DBHelper.migrateFrom10To11(db)
            }
        }

        private val MIGRATION_11_12 = object : Migration(11, 12){
            override fun migrate(db: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "MIGRATION_11_12")
                DBHelper.migrateFrom11To12(db)
            }
        }

        /**
         * The only migration starting at 12, so it ends every upgrade path to 13, including the
         * WPS jumps that stop at 12.
         */
        private val MIGRATION_12_13 = object : Migration(12, 13){
            override fun migrate(db: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "MIGRATION_12_13")
                DBHelper.migrateFrom12To13(db)
            }
        }

        /**
         * Same MigrationManager call, starting from version 4. With a target of 13, Room takes
         * Migration_WPS_4_NEW_12 instead, because that one reaches further.
         */
        private val Migration_WPS_4_NEW_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_4_NEW_5")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        /**
         * For a version-2 file, Room passes over this jump in favour of Migration_WPS_2_NEW_12,
         * the furthest one registered from 2.
         */
        private val Migration_WPS_2_NEW_6 = object : Migration(2, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_2_NEW_6")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        private val Migration_WPS_3_NEW_6 = object : Migration(3, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_3_NEW_6")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        private val Migration_WPS_4_NEW_6 = object : Migration(4, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_4_NEW_6")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        private val Migration_WPS_2_NEW_7 = object : Migration(2, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_2_NEW_7")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        private val Migration_WPS_3_NEW_7 = object : Migration(3, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_3_NEW_7")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        private val Migration_WPS_4_NEW_7 = object : Migration(4, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_4_NEW_7")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        private val Migration_WPS_2_NEW_8 = object : Migration(2, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_2_NEW_8")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        private val Migration_WPS_3_NEW_8 = object : Migration(3, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_3_NEW_8")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        private val Migration_WPS_4_NEW_8 = object : Migration(4, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_4_NEW_8")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        private val Migration_WPS_2_NEW_9 = object : Migration(2, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_2_NEW_9")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        private val Migration_WPS_3_NEW_9 = object : Migration(3, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_3_NEW_9")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        private val Migration_WPS_4_NEW_9 = object : Migration(4, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_4_NEW_9")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        private val Migration_WPS_2_NEW_10 = object : Migration(2, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_2_NEW_10")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        private val Migration_WPS_3_NEW_10 = object : Migration(3, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_3_NEW_10")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        private val Migration_WPS_4_NEW_10 = object : Migration(4, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_4_NEW_10")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        private val Migration_WPS_2_NEW_11 = object : Migration(2, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_2_NEW_11")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        private val Migration_WPS_3_NEW_11 = object : Migration(3, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_3_NEW_11")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        private val Migration_WPS_4_NEW_11 = object : Migration(4, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_4_NEW_11")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        /**
         * The furthest jump registered from version 2, so it is the one Room runs for such a file,
         * followed by MIGRATION_12_13.
         */
        private val Migration_WPS_2_NEW_12 = object : Migration(2, 12) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_2_NEW_12")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        /**
         * The furthest jump registered from version 3, so a version-3 file runs it and then
         * MIGRATION_12_13.
         */
        private val Migration_WPS_3_NEW_12 = object : Migration(3, 12) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_3_NEW_12")
                MigrationManager.migrateDatabase(context, database)
            }
        }

        /**
         * The furthest jump registered from version 4, so a version-4 file runs it and then
         * MIGRATION_12_13.
         */
        private val Migration_WPS_4_NEW_12 = object : Migration(4, 12) {
            override fun migrate(database: SupportSQLiteDatabase) {
                LogUtils.debug("EmailProvider", "Migration_WPS_4_NEW_12")
                MigrationManager.migrateDatabase(context, database)
            }
        }
    }
}
