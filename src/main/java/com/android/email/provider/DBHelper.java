package com.android.email.provider;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Credential;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.AttachmentColumns;
import com.android.emailcommon.provider.EmailContent.BodyColumns;
import com.android.emailcommon.provider.EmailContent.MessageColumns;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Policy;
import com.android.emailcommon.provider.PolicyItem;

/**
 * The schema of EmailProvider's tables that Room does not manage (EmailDatabase.createSchema makes
 * them in the same file). The tables are made at the current version; the reset steps of the old
 * upgrade path drop a table and make it again at the current version, so the version steps after
 * them find the tables as they should be and have nothing left to change.
 */
public final class DBHelper {

    private DBHelper() {
    }

    private static final String MESSAGE_COLUMNS = MessageColumns.DISPLAY_NAME + " text, "
            + MessageColumns.TIMESTAMP + " integer, "
            + MessageColumns.SUBJECT + " text, "
            + MessageColumns.FLAG_READ + " integer, "
            + MessageColumns.FLAG_LOADED + " integer, "
            + MessageColumns.FLAG_FAVORITE + " integer, "
            + MessageColumns.FLAG_ATTACHMENT + " integer, "
            + MessageColumns.FLAGS + " integer, "
            + MessageColumns.SERVER_ID + " text, "
            + MessageColumns.SERVER_TIMESTAMP + " integer, "
            + MessageColumns.MESSAGE_ID + " text, "
            + MessageColumns.MAILBOX_KEY + " integer, "
            + MessageColumns.ACCOUNT_KEY + " integer, "
            + MessageColumns.FROM_LIST + " text, "
            + MessageColumns.TO_LIST + " text, "
            + MessageColumns.CC_LIST + " text, "
            + MessageColumns.BCC_LIST + " text, "
            + MessageColumns.REPLY_TO_LIST + " text, "
            + MessageColumns.MEETING_INFO + " text, "
            + MessageColumns.SNIPPET + " text, "
            + MessageColumns.PROTOCOL_SEARCH_INFO + " text, "
            + MessageColumns.THREAD_TOPIC + " text, "
            + MessageColumns.SYNC_DATA + " text, "
            + MessageColumns.FLAG_SEEN + " integer, "
            + MessageColumns.MAIN_MAILBOX_KEY + " integer, "
            + MessageColumns.PRIORITY + " integer, "
            + MessageColumns.LABELS + " text, "
            + MessageColumns.BILL_FLAGS + " integer default 0, " + MessageColumns.BILL_PARSE_RESULT + " text, " + MessageColumns.BILL_REMIND_TIME + " integer default 0, "
            + MessageColumns.SUBJECT_IDENTIFIES + " integer";

    /**
     * A subquery's rows from a text column that holds a comma-separated list (such as "5,7"): one row per item, for
     * "x IN (...)" tests on the row the column belongs to.
     */
    public static String splitArrayStringToRows(String column) {
        return "WITH RECURSIVE split(item, rest) AS (SELECT '', " + column + " || ','"
                + " UNION ALL SELECT substr(rest, 1, instr(rest, ',') - 1), substr(rest, instr(rest, ',') + 1)"
                + " FROM split WHERE rest <> '') SELECT item FROM split WHERE item <> ''";
    }

    public static String createIndex(String tableName, String columnName) {
        return "create index " + tableName.toLowerCase() + '_' + columnName + " on " + tableName
                + " (" + columnName + ");";
    }

    // Message, with the copies that hold synced messages changed or deleted locally

    public static void createMessageTable(Context context, SupportSQLiteDatabase db) {
        db.execSQL("create table Message (_id integer primary key autoincrement, "
                + MESSAGE_COLUMNS + ");");
        db.execSQL("create table Message_Updates (_id integer unique, " + MESSAGE_COLUMNS + ");");
        db.execSQL("create table Message_Deletes (_id integer unique, " + MESSAGE_COLUMNS + ");");
        for (String column : new String[] {MessageColumns.TIMESTAMP, MessageColumns.FLAG_READ,
                MessageColumns.FLAG_LOADED, MessageColumns.MAILBOX_KEY, MessageColumns.SERVER_ID}) {
            db.execSQL(createIndex("Message", column));
        }
        createMessageTriggers(db);
        createMessageCountTriggers(db);
    }

    /** Deleting a message deletes its body and attachments. */
    public static void createMessageTriggers(SupportSQLiteDatabase db) {
        db.execSQL("create trigger message_delete before delete on Message begin "
                + "delete from Attachment where messageKey=old._id; "
                + "delete from Body where messageKey=old._id; end");
    }

    /** Keeps Mailbox.messageCount equal to the number of messages in the mailbox. */
    public static void createMessageCountTriggers(SupportSQLiteDatabase db) {
        db.execSQL("create trigger message_count_message_insert after insert on Message begin "
                + "update Mailbox set messageCount=messageCount+1 where _id=new.mailboxKey; end");
        db.execSQL("create trigger message_count_message_delete after delete on Message begin "
                + "update Mailbox set messageCount=messageCount-1 where _id=old.mailboxKey; end");
        db.execSQL("create trigger message_count_message_move after update of mailboxKey on "
                + "Message begin "
                + "update Mailbox set messageCount=messageCount-1 where _id=old.mailboxKey; "
                + "update Mailbox set messageCount=messageCount+1 where _id=new.mailboxKey; end");
    }

    public static void recalculateMessageCount(SupportSQLiteDatabase db) {
        db.execSQL("update Mailbox set messageCount="
                + "(select count(*) from Message where Message.mailboxKey=Mailbox._id)");
    }

    /** Moves of synced messages waiting to be done on the server. */
    public static void createMessageMoveTable(SupportSQLiteDatabase db) {
        db.execSQL("create table MessageMove (_id integer primary key autoincrement, "
                + "messageKey integer, messageServerId text, accountKey integer, status integer, "
                + "srcFolderKey integer, dstFolderKey integer, srcFolderServerId text, "
                + "dstFolderServerId text);");
        db.execSQL(createIndex("MessageMove", "messageKey"));
    }

    /** Read and star changes of synced messages waiting to be sent to the server. */
    public static void createMessageStateChangeTable(SupportSQLiteDatabase db) {
        db.execSQL("create table MessageStateChange (_id integer primary key autoincrement, "
                + "messageKey integer, messageServerId text, accountKey integer, status integer, "
                + "oldFlagRead integer, newFlagRead integer, oldFlagFavorite integer, "
                + "newFlagFavorite integer);");
        db.execSQL(createIndex("MessageStateChange", "messageKey"));
    }

    // Attachment

    public static void createAttachmentTable(SupportSQLiteDatabase db, String tableName) {
        db.execSQL("create table " + tableName + " (_id integer primary key autoincrement, "
                + AttachmentColumns.FILENAME + " text, "
                + AttachmentColumns.MIME_TYPE + " text, "
                + AttachmentColumns.SIZE + " integer, "
                + AttachmentColumns.CONTENT_ID + " text, "
                + AttachmentColumns.CONTENT_URI + " text, "
                + AttachmentColumns.CACHED_FILE + " text, "
                + AttachmentColumns.MESSAGE_KEY + " integer, "
                + AttachmentColumns.LOCATION + " text, "
                + AttachmentColumns.ENCODING + " text, "
                + AttachmentColumns.CONTENT + " text, "
                + AttachmentColumns.FLAGS + " integer, "
                + AttachmentColumns.CONTENT_BYTES + " blob, "
                + AttachmentColumns.ACCOUNT_KEY + " integer, "
                + AttachmentColumns.UI_STATE + " integer, "
                + AttachmentColumns.UI_DESTINATION + " integer, "
                + AttachmentColumns.UI_DOWNLOADED_SIZE + " integer, "
                + "attachmentViewed integer);");
        db.execSQL(createIndex(tableName, AttachmentColumns.MESSAGE_KEY));
    }

    public static void createAttachmentTriggers(SupportSQLiteDatabase db) {
        db.execSQL("create trigger if not exists attachment_delete_with_account before delete on "
                + "Account begin delete from Attachment where accountKey=old._id; end");
    }

    // Mailbox

    public static void createMailboxTable(SupportSQLiteDatabase db) {
        db.execSQL("create table Mailbox (_id integer primary key autoincrement, "
                + Mailbox.DISPLAY_NAME + " text, "
                + Mailbox.SERVER_ID + " text, "
                + Mailbox.PARENT_SERVER_ID + " text, "
                + Mailbox.PARENT_KEY + " integer, "
                + Mailbox.ACCOUNT_KEY + " integer, "
                + Mailbox.TYPE + " integer, "
                + Mailbox.DELIMITER + " integer, "
                + Mailbox.SYNC_KEY + " text, "
                + Mailbox.SYNC_LOOKBACK + " integer, "
                + Mailbox.SYNC_INTERVAL + " integer, "
                + Mailbox.SYNC_TIME + " integer, "
                + Mailbox.FLAG_VISIBLE + " integer, "
                + Mailbox.FLAGS + " integer, "
                + Mailbox.VISIBLE_LIMIT + " integer, "
                + Mailbox.UI_SYNC_STATUS + " integer, "
                + Mailbox.UI_LAST_SYNC_RESULT + " integer, "
                + Mailbox.TOTAL_COUNT + " integer, "
                + Mailbox.HIERARCHICAL_NAME + " text, "
                + Mailbox.LAST_FULL_SYNC_TIME + " integer, "
                + Mailbox.MESSAGE_COUNT + " integer not null default 0, "
                + Mailbox.GRAPH_LOAD_MORE_TOKEN + " text);");
        db.execSQL(createIndex("Mailbox", Mailbox.SERVER_ID));
        db.execSQL(createIndex("Mailbox", Mailbox.ACCOUNT_KEY));
        createMailboxTriggers(db);
    }

    /** Deleting a mailbox deletes its messages. */
    public static void createMailboxTriggers(SupportSQLiteDatabase db) {
        db.execSQL("create trigger mailbox_delete before delete on Mailbox begin "
                + "delete from Message where mailboxKey=old._id; "
                + "delete from Message_Updates where mailboxKey=old._id; "
                + "delete from Message_Deletes where mailboxKey=old._id; end");
    }

    // HostAuth, Account, Policy, Credential

    public static void createHostAuthTable(SupportSQLiteDatabase db) {
        db.execSQL("create table HostAuth (_id integer primary key autoincrement, "
                + HostAuth.PROTOCOL + " text, "
                + HostAuth.ADDRESS + " text, "
                + HostAuth.PORT + " integer, "
                + HostAuth.FLAGS + " integer, "
                + HostAuth.LOGIN + " text, "
                + HostAuth.PASSWORD + " text, "
                + HostAuth.DOMAIN + " text, "
                + HostAuth.CLIENT_CERT_ALIAS + " text, "
                + HostAuth.CREDENTIAL_KEY + " integer);");
    }

    /** Deleting an account deletes its mailboxes, servers and policy. */
    public static void createAccountTable(SupportSQLiteDatabase db, String tableName) {
        db.execSQL("create table " + tableName + " (_id integer primary key autoincrement, "
                + Account.DISPLAY_NAME + " text, "
                + Account.EMAIL_ADDRESS + " text, "
                + Account.SYNC_KEY + " text, "
                + Account.SYNC_LOOKBACK + " integer, "
                + Account.SYNC_INTERVAL + " integer, "
                + Account.HOST_AUTH_KEY_RECV + " integer, "
                + Account.HOST_AUTH_KEY_SEND + " integer, "
                + Account.FLAGS + " integer, "
                + Account.SENDER_NAME + " text, "
                + Account.RINGTONE_URI + " text, "
                + Account.PROTOCOL_VERSION + " text, "
                + Account.SECURITY_SYNC_KEY + " text, "
                + Account.SIGNATURE + " text, "
                + Account.POLICY_KEY + " integer, "
                + Account.PING_DURATION + " integer);");
        db.execSQL("create trigger account_delete before delete on " + tableName + " begin "
                + "delete from Mailbox where accountKey=old._id; "
                + "delete from HostAuth where _id=old.hostAuthKeyRecv; "
                + "delete from HostAuth where _id=old.hostAuthKeySend; "
                + "delete from Policy where _id=old.policyKey; end");
    }

    public static void createPolicyTable(SupportSQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("create table Policy (_id integer primary key "
                + "autoincrement");
        for (int i = 1; i < Policy.CONTENT_PROJECTION.length; i++) {
            String column = Policy.CONTENT_PROJECTION[i];
            sql.append(", ").append(column).append(column.startsWith("protocol") ? " text"
                    : " integer");
        }
        db.execSQL(sql.append(");").toString());
    }

    /** The settings of the accounts' Exchange policies (EASPolicyController): one row a key and account. */
    public static void createPolicyItemTable(SupportSQLiteDatabase db) {
        db.execSQL("create table " + PolicyItem.TABLE_NAME + " (_id integer primary key autoincrement, "
                + PolicyItem.KEY + " text, " + PolicyItem.VALUE + " text, " + PolicyItem.ACCOUNT_ID
                + " integer);");
    }

    /** The recent-address cache (EmailContent.EmailAddressCache). */
    public static void createEmailAddressCacheTable(SupportSQLiteDatabase db) {
        db.execSQL("create table " + EmailContent.EmailAddressCache.TABLE_NAME + " (_id integer primary key "
                + "autoincrement, accountAddress text, accountName text, accountSource integer, "
                + "operationType integer, timeStamp integer, usageCount integer, photocontentbytes blob);");
    }

    /** The user's LDAP directories (EmailContent.LDAPAccountColumns). */
    public static void createLDAPAccountTable(SupportSQLiteDatabase db) {
        db.execSQL("create table " + EmailContent.LDAPAccountColumns.TABLE_NAME + " (_id integer primary key "
                + "autoincrement, UserName text, Password text, LDAPServer text, BaseDN text, Port integer, "
                + "SSL integer, trustAll integer default 0, FullAddress text, passwordenc integer);");
    }

    /** The blocked senders and domains (emailcommon.provider.BlackList: type 0 an address, 1 a domain). */
    public static void createBlackListTable(SupportSQLiteDatabase db) {
        db.execSQL("create table " + com.android.emailcommon.provider.BlackList.TABLE_NAME + " (_id integer primary key "
                + "autoincrement, address text, type integer, serverVersion text, serverVersionId text, "
                + "blockHistory text, blockCount integer default 0, addressUuid text);");
    }

    /** The Samsung block list's queue of messages to screen, and its junk mailbox column of the accounts. */
    public static void createBlackListMessageTable(SupportSQLiteDatabase db) {
        db.execSQL("create table " + EmailContent.BlackListMessage.TABLE_NAME + " (_id integer primary key "
                + "autoincrement, messagekey integer, processdirty integer default 0);");
        db.execSQL("alter table Account add column spamfolderid integer default 0;");
    }

    /** The Samsung attachment picker's app usage (EmailContent.EmailContextualUsageInfoColumns). */
    public static void createContextualUsageInfoTable(SupportSQLiteDatabase db) {
        db.execSQL("create table " + EmailContent.EmailContextualUsageInfoColumns.TABLE_NAME
                + " (_id integer primary key autoincrement, cat_1 integer, data_int_1 integer, data_int_2 integer, "
                + "data_int_3 integer, data_int_4 integer);");
    }

    /** The messages with the Amazon signature columns, which the program's messages lack (null). */
    public static void createMessageSignatureView(SupportSQLiteDatabase db) {
        db.execSQL("create view MessageSignature as select *, null as conversationHash, null as signature, "
                + "null as senderEmail, null as quotedTextIndex from " + EmailContent.Message.TABLE_NAME);
    }

    /** The Samsung VIP list (EmailContent.VIPListColumns) as a view of the program's VIP contacts. */
    public static void createVIPListView(SupportSQLiteDatabase db) {
        db.execSQL("create view VIPList as select min(_id) as _id, contact_name as DisplayName, "
                + "contact_mail as EmailAddress, min(_id) as Sender_Order from Contact where is_vip=1 "
                + "group by lower(contact_mail)");
        db.execSQL("create trigger viplist_insert instead of insert on VIPList begin "
                + "update Contact set is_vip=1 where lower(contact_mail)=lower(new.EmailAddress); "
                + "insert into Contact (contact_name, contact_mail, is_vip) select new.DisplayName, "
                + "new.EmailAddress, 1 where not exists (select 1 from Contact "
                + "where lower(contact_mail)=lower(new.EmailAddress)); end");
        db.execSQL("create trigger viplist_delete instead of delete on VIPList begin "
                + "update Contact set is_vip=0 where lower(contact_mail)=lower(old.EmailAddress); end");
        db.execSQL("create trigger viplist_update instead of update on VIPList begin "
                + "update Contact set contact_name=new.DisplayName "
                + "where lower(contact_mail)=lower(old.EmailAddress); end");
    }

    /** The Samsung suggested VIP senders (EmailContent.FavoriteContact): the contacts not VIP yet. */
    public static void createFavoriteContactView(SupportSQLiteDatabase db) {
        db.execSQL("create view FavoriteContact as select min(_id) as _id, contact_name as ContactName, "
                + "contact_mail as EmailAddress from Contact where lower(contact_mail) not in "
                + "(select lower(contact_mail) from Contact where is_vip=1) group by lower(contact_mail)");
        db.execSQL("create trigger favoritecontact_delete instead of delete on FavoriteContact begin "
                + "update Contact set is_vip=1 where lower(contact_mail)=lower(old.EmailAddress); end");
    }

    /** The Samsung filtering rules (EmailContent.FilterListColumns). */
    public static void createFilterListTable(SupportSQLiteDatabase db) {
        db.execSQL("create table FilterList (_id integer primary key autoincrement, EmailAddress text, "
                + "SubjectName text, FolderName text)");
    }

    public static void createQuickResponseTable(SupportSQLiteDatabase db) {
        db.execSQL("create table QuickResponse (_id integer primary key autoincrement, "
                + "quickResponse text, accountKey integer);");
    }

    public static void createCredentialsTable(SupportSQLiteDatabase db) {
        db.execSQL("create table Credential (_id integer primary key autoincrement, "
                + Credential.PROVIDER_COLUMN + " text, "
                + Credential.ACCESS_TOKEN_COLUMN + " text, "
                + Credential.REFRESH_TOKEN_COLUMN + " text, "
                + Credential.EXPIRATION_COLUMN + " integer);");
    }

    public static void createBodyTable(SupportSQLiteDatabase db) {
        db.execSQL("create table Body (_id integer primary key autoincrement, "
                + BodyColumns.MESSAGE_KEY + " integer, "
                + BodyColumns.HTML_CONTENT + " text, "
                + BodyColumns.TEXT_CONTENT + " text, "
                + BodyColumns.SOURCE_MESSAGE_KEY + " integer, "
                + BodyColumns.QUOTED_TEXT_START_POS + " integer);");
        db.execSQL(createIndex("Body", BodyColumns.MESSAGE_KEY));
    }

    /** The tables no entity class reads through the provider: none beyond the ones above. */
    public static void createExtraTables(SupportSQLiteDatabase db) {
    }

    /** Deleting an account's server also deletes its credential. */
    public static void createExtraTriggers(SupportSQLiteDatabase db) {
        db.execSQL("create trigger host_auth_delete after delete on HostAuth begin "
                + "delete from Credential where _id=old.credentialKey "
                + "and (select count(*) from HostAuth where credentialKey=old.credentialKey)=0; end");
    }

    public static void createExtraIndexes(SupportSQLiteDatabase db) {
        db.execSQL(createIndex("Account", Account.EMAIL_ADDRESS));
    }

    // The old upgrade path

    public static void resetMessageTable(Context context, SupportSQLiteDatabase db) {
        db.execSQL("drop table if exists Message");
        db.execSQL("drop table if exists Message_Updates");
        db.execSQL("drop table if exists Message_Deletes");
        createMessageTable(context, db);
    }

    public static void resetAttachmentTable(SupportSQLiteDatabase db) {
        db.execSQL("drop table if exists Attachment");
        createAttachmentTable(db, "Attachment");
    }

    public static void resetMailboxTable(SupportSQLiteDatabase db) {
        db.execSQL("drop table if exists Mailbox");
        createMailboxTable(db);
    }

    public static void resetHostAuthTable(SupportSQLiteDatabase db) {
        db.execSQL("drop table if exists HostAuth");
        createHostAuthTable(db);
    }

    public static void resetAccountTable(SupportSQLiteDatabase db) {
        db.execSQL("drop table if exists Account");
        createAccountTable(db, "Account");
    }

    /** Drops the old tables that the reset ones do not cover and makes them again. */
    public static void resetLegacyData(SupportSQLiteDatabase db) {
        for (String table : new String[] {"Body", "Policy", "QuickResponse", "Credential",
                "MessageMove", "MessageStateChange"}) {
            db.execSQL("drop table if exists " + table);
        }
        createBodyTable(db);
        createPolicyTable(db);
        createQuickResponseTable(db);
        createCredentialsTable(db);
        createMessageMoveTable(db);
        createMessageStateChangeTable(db);
        createExtraTriggers(db);
    }

    public static void dropLegacyTriggers(SupportSQLiteDatabase db) {
        db.execSQL("drop trigger if exists mailbox_delete");
        db.execSQL("drop trigger if exists account_delete");
    }

    public static void dropLegacyObjects(SupportSQLiteDatabase db) {
        dropLegacyTriggers(db);
    }

    // Version steps that have nothing to change once the reset steps have run (see the class
    // comment).

    public static void upgradeFromVersion5ToVersion6(SupportSQLiteDatabase db) {
    }

    public static void upgradeFromVersion6ToVersion7(SupportSQLiteDatabase db) {
    }

    public static void upgradeFromVersion17ToVersion18(SupportSQLiteDatabase db) {
    }

    public static void convertPolicyFlagsToPolicyTable(SupportSQLiteDatabase db) {
    }

    public static void upgradeFromVersion20ToVersion21(SupportSQLiteDatabase db, Context context) {
    }

    public static void upgradeFromVersion21ToVersion22(SupportSQLiteDatabase db) {
    }

    public static void upgradeFromVersion22ToVersion23(SupportSQLiteDatabase db) {
    }

    public static void upgradeFromVersion24ToVersion25(SupportSQLiteDatabase db) {
    }

    public static void upgradeFromVersion25ToVersion26(SupportSQLiteDatabase db) {
    }

    public static void upgradeFromVersion39ToVersion40(SupportSQLiteDatabase db) {
    }

    public static void upgradeToVersion100(Context context, SupportSQLiteDatabase db) {
    }

    public static void upgradeFromVersion108ToVersion109(SupportSQLiteDatabase db,
            Context context) {
    }

    public static void upgradeFromVersion120ToVersion121(SupportSQLiteDatabase db) {
    }

    public static void upgradeFromVersion122ToVersion123(SupportSQLiteDatabase db) {
    }

    public static void upgradeFromVersion125ToVersion126(SupportSQLiteDatabase db) {
    }

    public static void upgradeFromVersion126ToVersion127(Context context,
            SupportSQLiteDatabase db) {
    }

    public static void upgradeFromVersion127ToVersion128(SupportSQLiteDatabase db) {
    }

    public static void upgradeMessageTypeValue(SupportSQLiteDatabase db, String tableName) {
    }

    public static void refreshMessageTable(SupportSQLiteDatabase db, String tableName) {
    }

    // Steps between the Room versions of this schema, which is the same at each of them.

    public static void migrateFrom1To2(SupportSQLiteDatabase db) {
    }

    public static void migrateFrom2To3(SupportSQLiteDatabase db) {
    }

    public static void migrateFrom3To4(SupportSQLiteDatabase db) {
    }

    public static void migrateFrom4To5(SupportSQLiteDatabase db) {
    }

    public static void migrateFrom5To6(SupportSQLiteDatabase db) {
    }

    public static void migrateFrom6To7(SupportSQLiteDatabase db) {
    }

    public static void migrateFrom7To8(SupportSQLiteDatabase db) {
    }

    public static void migrateFrom8To9(SupportSQLiteDatabase db) {
    }

    public static void migrateFrom9To10(SupportSQLiteDatabase db) {
    }

    public static void migrateFrom10To11(SupportSQLiteDatabase db) {
    }

    public static void migrateFrom11To12(SupportSQLiteDatabase db) {
    }

    public static void migrateFrom12To13(SupportSQLiteDatabase db) {
        // A table that the 1->5 step's reset made at the current schema has the column already.
        try {
            db.execSQL("alter table Mailbox add column " + Mailbox.GRAPH_LOAD_MORE_TOKEN + " text;");
        } catch (android.database.SQLException e) {
            com.android.email.utils.LogUtils.warn("DBHelper", "Mailbox already has %s", Mailbox.GRAPH_LOAD_MORE_TOKEN);
        }
        createPolicyItemTable(db);
        createEmailAddressCacheTable(db);
        createLDAPAccountTable(db);
        createVIPListView(db);
        createMessageSignatureView(db);
        createBlackListTable(db);
        createBlackListMessageTable(db);
        createFilterListTable(db);
        createFavoriteContactView(db);
        createContextualUsageInfoTable(db);
        // The WPS bank bills' columns of a message (its bill state, parse result and remind time);
        // a table that the old path's reset made at the current schema has them already.
        for (String table : new String[] {"Message", "Message_Updates", "Message_Deletes"}) {
            for (String column : new String[] {MessageColumns.BILL_FLAGS + " integer default 0",
                    MessageColumns.BILL_PARSE_RESULT + " text", MessageColumns.BILL_REMIND_TIME + " integer default 0"}) {
                try {
                    db.execSQL("alter table " + table + " add column " + column + ";");
                } catch (android.database.SQLException e) {
                    com.android.email.utils.LogUtils.warn("DBHelper", "%s already has %s", table, column);
                }
            }
        }
    }

    /**
     * The WPS build's direct opener of one of the app's database files by name (such as the
     * provider's own, DATABASE_NAME): the file is opened as it is, beside the provider's Room
     * helper, with no schema work of its own.
     */
    public static final class DatabaseHelper {
        private final String mPath;

        public DatabaseHelper(Context context, String name) {
            mPath = context.getDatabasePath(name).getPath();
        }

        public android.database.sqlite.SQLiteDatabase getWritableDatabase() {
            return android.database.sqlite.SQLiteDatabase.openDatabase(mPath, null,
                    android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        }

        public android.database.sqlite.SQLiteDatabase getReadableDatabase() {
            return android.database.sqlite.SQLiteDatabase.openDatabase(mPath, null,
                    android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
        }
    }

    /** Whether the database was upgraded from the Huawei EMUI 2.0 mail app's (the setup guide then tells once). */
    public static boolean getUpgradeFromEMUI20Flag(Context context) {
        return context.getSharedPreferences("DBHelper", Context.MODE_PRIVATE)
                .getBoolean("upgrade_from_emui20", false);
    }

    public static void setUpgradeFromEMUI20Flag(Context context, boolean upgraded) {
        context.getSharedPreferences("DBHelper", Context.MODE_PRIVATE).edit()
                .putBoolean("upgrade_from_emui20", upgraded).apply();
    }
}
