/*
 * Migrates an older email database and its preference files into the current layout, with
 * migrateDatabase running every step in a fixed order. Most table steps build a temp table, copy
 * columns with INSERT ... SELECT, drop the old table and rename the temp one, so each copy must
 * finish before its drop. Bodies and contacts are read from separate database files, and bodies
 * and outbox html are also rewritten on disk through EmailProvider. HostAuth passwords are
 * re-encrypted using the key pair read from the rsakey table, then triggers and indexes are
 * recreated. A SQLException stops the remaining database steps, but preference migration, search
 * keyword import and deletion of old preference files still run.
 */
package com.android.email.provider;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.android.email.Preferences;
import com.android.email.compose.attachment.AttachmentHelper;
import com.android.email.compose.editor.model.DraftEditorBlock;
import com.android.email.compose.editor.model.ImageVm;
import com.android.email.contact.Contact;
import com.android.email.login.utils.RSAUtils;
import com.android.email.preferences.AccountPreferences;
import com.android.email.preferences.MailPrefs;
import com.android.email.preferences.VersionedPrefs;
import com.android.email.providers.SearchRecentSuggestionsProvider;
import com.android.email.signature.SignatureUtils;
import com.android.email.signature.SimpleSignature;
import com.android.email.threadpool.ThreadPool;
import com.android.email.utils.EmailLinkify;
import com.android.email.utils.LogUtils;
import com.android.email.utils.RegexUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.ConfigProvider;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * All members are static and no instance state is kept; the only caller-visible order is the one
 * fixed in migrateDatabase.
 */
public class MigrationManager {

    private static final String TAG = "MigrationManager";

    public static final String[] contactColumns = {"_id", "contact_name", "contact_mail", "is_vip", "sort_letters"};

    // table contact_table column.
    public static final String[] contactTableColumns = {"_id", "name", "email", "blacklist", "writelist", "weight",
            "nickname", "pinyin", "fristpinyin", "isenable", "myemail", "lasttime", "timeStamp", "selected", "color",
            "unread2top", "pop", "dirty", "lastTimestamp"};

    // table vipcontact column.
    public static final String[] vipContactColumns = {"_id", "address", "account_id", "flag", "fpy", "name",
            "serverId"};

    /**
     * Projection for the old signature table; migrateSignatures reads it by position (1 accountId,
     * 8 logo, 11 type, 13 html, 15 safety), so reordering this array changes which values land in
     * which new column.
     */
    public static final String[] signatureColumns = {"_id", "accountId", "name", "company", "title", "email",
            "address", "background", "logo", "phone", "flag", "type", "html", "slogan", "enable", "safety",
            "accountEmail"};

    /**
     * Re-encrypts the stored host auth passwords with the key store alias and replaces logins
     * that are no mail address with the address of the owning account.
     */
    public static void migrateHostAuthPasswords(
            final HashMap<String, String> keyPairMap,
            final SupportSQLiteDatabase db) {
        /*RSAKey table is empty then return*/
        if (keyPairMap.isEmpty()) {
            LogUtils.info(TAG, " rsaKey table is empty,need to migrate!");
            // With no key pair, passwords are left as they are and the rsakey table is not
            // cleared.
            return;
        }
        /*get the public key  */
        final String publicKey = keyPairMap.get("public");
        /* read all password in hostAuth.*/
        QueryData query = new QueryData("HostAuth", false, HostAuth.CONTENT_PROJECTION);
        // Reads every HostAuth row; positions 0, 5 and 6 of HostAuth.CONTENT_PROJECTION are read
        // below as the row id, the login and the stored password.
        final Cursor hostAuthCursor = db.query(DatabaseUtils.createQuery(query));
        if (null == hostAuthCursor) {
            LogUtils.info(TAG, " hostAuth table is empty!");
            return;
        }
        /*generate new keyPair*/
        RSAUtils.createKeyPair("EmailPasswordUsedAlias", false);
        // All three maps are keyed by HostAuth _id: stored password, re-encrypted password, and
        // the login that should be replaced.
        final Map<Integer, String> passwords = new HashMap<>();
        final Map<Integer, String> encryptPwd = new HashMap<>();
        final Map<Integer, String> attachAddress = new HashMap<>();
        int id = -1;
        try {
            while (hostAuthCursor.moveToNext()) {
                id = hostAuthCursor.getInt(0);
                /*get encrypted password*/
                final String rawPassword = hostAuthCursor.getString(6);
                passwords.put(id, rawPassword);
                final String address = hostAuthCursor.getString(5);
                // Only non-empty logins that RegexUtils does not accept as a mail address are
                // queued; a bare user name is queued, a full mail address is kept.
                if (!TextUtils.isEmpty(address) && !RegexUtils.isEmail(address)) {
                    attachAddress.put(id, address);
                }
            }
        } finally {
            // Closed in finally so an exception while reading still releases the cursor.
            hostAuthCursor.close();
        }
        final Iterator it = passwords.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>) it.next();
            String password = entry.getValue();
            id = entry.getKey();
            // Rows with an empty password get no update at all, so a queued login for such a row
            // is never written either, since the update loop walks encryptPwd only.
            if (TextUtils.isEmpty(password)) {
                continue;
            }
            LogUtils.info(TAG,
                    " get the encryptPwd with hostAuth id is %d", id);
            // Decrypts with the public key from the rsakey table and encrypts again under the key
            // store alias; createKeyPair above must have run first so the alias exists.
            String decrypted = RSAUtils.publicKeyDecryptByRSA(password, publicKey);
            String reCrypt = RSAUtils.encryptByKeyStore(decrypted, "EmailPasswordUsedAlias");
            LogUtils.info(TAG, "good job,we have encrypt the pwd with safe mode.");
            encryptPwd.put(id, reCrypt);
        }
        // If no password was re-encrypted the method returns here, before the rsakey rows are
        // deleted and before keyPairMap is cleared.
        if (encryptPwd.isEmpty()) return;
        // The Account table is read only when some login needs replacing.
        if (!attachAddress.isEmpty()) {
            final QueryData accountQuery = new QueryData(
                    "Account", false, Account.CONTENT_PROJECTION);
            final Cursor accountCursor = db.query(DatabaseUtils.createQuery(accountQuery));
            // With no account rows, every queued login replacement is dropped and only passwords
            // are updated.
            if (accountCursor == null || !accountCursor.moveToFirst()) {
                attachAddress.clear();
                if (accountCursor != null) accountCursor.close();
            } else {
                try {
                    do {
                        final String email
                                = accountCursor.getString(2);
                        // Positions 6 and 7 of Account.CONTENT_PROJECTION are read as the receive
                        // and send HostAuth ids.
                        final int incomeId = accountCursor.getInt(6);
                        final int outgoingId = accountCursor.getInt(7);
                        // Map.replace changes only keys already present, so an account's email
                        // reaches only HostAuth ids queued above; with queue {12: "user1"} and an
                        // account with ids 12 and 13, the map becomes {12: email} and 13 is not
                        // added. Queued ids that no account references keep the old login text,
                        // which the update below writes back unchanged.
                        attachAddress.replace(incomeId, email);
                        attachAddress.replace(outgoingId, email);
                    } while (accountCursor.moveToNext());
                } finally {
                    accountCursor.close();
                }
            }
        }
        // One ContentValues is reused for all rows and cleared after each update, so a login set
        // for one row does not leak into the next.
        final ContentValues values = new ContentValues();
        final Set<Map.Entry<Integer, String>> pwdEntrySet = encryptPwd.entrySet();
        for (Map.Entry<Integer, String> encryptEntry : pwdEntrySet) {
            values.put("password", encryptEntry.getValue());
            /*load host_auth account from table account if it is null.*/
            final String account = attachAddress.get(encryptEntry.getKey());
            if (!TextUtils.isEmpty(account)) {
                values.put("login", account);
                LogUtils.info(TAG, "update Login for " + encryptEntry.getKey());
            }
            // Updates by _id; the id comes from the map key, so each HostAuth row is updated at
            // most once.
            db.update("HostAuth",
                    SQLiteDatabase.CONFLICT_REPLACE, values,
                    "_id = ?",
                    new String[]{Integer.toString(encryptEntry.getKey())});
            values.clear();
        }
        /* clear all the data in rsaKey table.*/
        db.delete("rsakey", null, null);
        // Clears the caller's map as well, so after a full run the map passed in is empty.
        keyPairMap.clear();
        passwords.clear();
        encryptPwd.clear();
    }

    private static void migrateSearchKeywords(Context context) {
        // The old value is one string holding a quoted, comma-separated list in brackets; it is
        // parsed by hand rather than with a JSON reader.
        String oldSearchValue = Preferences.getPreferences(context).getSharedPreferences().getString("keyword", null);
        if (TextUtils.isEmpty(oldSearchValue)) return;
        // Example: ["a","b c"] loses its brackets, the split on "," (with quotes) gives `"a` and
        // `b c"`, and trimming and quote removal give a and b c.
        oldSearchValue = oldSearchValue.replace("[", "").replace("]", "");
        String[] oldSearchValues = oldSearchValue.split("\",\"");
        List<String> reverseKeywords = new ArrayList<>();
        for (String keyword : oldSearchValues) {
            if (!TextUtils.isEmpty(keyword)) {
                // Trim happens before quote removal, so spaces inside the quotes are kept while
                // the outer quotes are removed.
                keyword = keyword.trim().replace("\"", "");
                if (!TextUtils.isEmpty(keyword)) reverseKeywords.add(keyword);
            }
        }
        // Nothing is written to the suggestions provider when every entry was empty.
        if (reverseKeywords.isEmpty()) return;
        SearchRecentSuggestionsProvider suggestionsProvider
                = new SearchRecentSuggestionsProvider(context);
        // Saves from the last list entry to the first, so the first entry of the old list is the
        // last query saved.
        for (int i = reverseKeywords.size() - 1; i >= 0; i--) {
            suggestionsProvider.saveRecentQuery(reverseKeywords.get(i));
        }
        // Flushes once after all saves rather than after each keyword.
        suggestionsProvider.flush();
    }

    private static void finishPreferenceMigration() {
    }

    public static void upgradeReserved(final SupportSQLiteDatabase db) {
    }

    public static void migrateMessageTable(
            final Context context, final SupportSQLiteDatabase db) {
        // Column text after _id, syncServerId and syncServerTimeStamp, which
        // createTempMessageTable prepends; the trailing ");" closes the create statement it
        // builds.
        final String temp_table = "temp_message_table";
        // The same column text is built again in migrateMessageDeletesTable and
        // migrateMessageUpdatesTable, so a column change has to be made in all three.
        StringBuilder message = new StringBuilder();
        message.append("displayName text, timeStamp integer, subject text, ");
        message.append("flagRead integer, flagLoaded integer, flagFavorite integer, ");
        message.append("flagAttachment integer, ");
        message.append("flags integer, clientId integer, messageId text, mailboxKey integer, ");
        message.append("accountKey integer, ");
        /*display from address list*/
        message.append("fromList text, ");
        message.append("toList text, ccList text, bccList text, ");
        /*replyTo address list.*/
        message.append("replyToList text, ");
        message.append("meetingInfo text, ");
        message.append("snippet text, protocolSearchInfo text, ");
        message.append("threadTopic text, syncData text, flagSeen integer, ");
        message.append("mainMailboxKey integer, flagEvent integer, subjectIdentifies integer, ");
        message.append("messageType integer default -1, ");
        message.append("inlinePic text ");
        message.append(");");

        // For this name createTempMessageTable makes _id an autoincrement primary key, unlike the
        // deletes and updates tables.
        createTempMessageTable(message.toString(), db, temp_table);
        /*first step,insert date to temp_message_table.*/

        final String updateExtraData = "INSERT INTO temp_message_table (_id,syncServerId,syncServerTimeStamp,displayName,timeStamp,subject,flagRead,flagLoaded,flagFavorite,flagAttachment,flags,clientId,messageId,mailboxKey,accountKey,fromList,toList,ccList,bccList,replyToList,meetingInfo,snippet,protocolSearchInfo,threadTopic,flagSeen,mainMailboxKey )"
                + " SELECT _id,syncServerId,syncServerTimeStamp,displayName,timeStamp,subject,flagRead,flagLoaded,flagFavorite,flagAttachment,flags,clientId,messageId,mailboxKey,accountKey,fromList,toList,ccList,bccList,replyToList,meetingInfo,snippet,protocolSearchInfo,threadTopic,flagSeen,mainMailboxKey FROM Message";
        // Copies 26 columns; syncData, flagEvent, subjectIdentifies and inlinePic start as null
        // and messageType takes its default -1 until the updates below and later steps set them.
        // If this insert throws, the old table is not dropped.
        db.execSQL(updateExtraData);

        /*then delete the old message table*/
        db.execSQL("DROP TABLE Message");

        /*last, rename the temp_message_table to message table*/
        final String reName = "ALTER TABLE " + temp_table + " RENAME TO Message";
        // After the rename the UPDATE statements below run against the new Message table; the
        // flagEvent and mailbox-type updates read meetingInfo values copied above.
        db.execSQL(reName);

        /*messages with meeting info are marked as events*/
        db.execSQL("UPDATE Message SET flagEvent = 1  WHERE meetingInfo != ''");
        /*clear the message id and meeting info of messages in mailboxes of type 3 and 4*/
        db.execSQL("UPDATE Message SET messageId = '' , meetingInfo = '' WHERE mailboxKey IN (SELECT _id FROM Mailbox WHERE type = 3 OR type = 4)");
        //flagLoaded 5 becomes 2
        db.execSQL("UPDATE Message SET flagLoaded = 2  WHERE flagLoaded =5 ");
        LogUtils.info(TAG, " finish migrateMessageData!");
    }

    public static void migrateMessageDeletesTable(final SupportSQLiteDatabase db) {
        // For this name createTempMessageTable uses "integer unique" for _id instead of an
        // autoincrement primary key.
        final String temp_message_delete_table = "temp_message_delete_table";
        StringBuilder message = new StringBuilder();
        message.append("displayName text, timeStamp integer, subject text, ");
        message.append("flagRead integer, flagLoaded integer, flagFavorite integer, ");
        message.append("flagAttachment integer, ");
        message.append("flags integer, clientId integer, messageId text, mailboxKey integer, ");
        message.append("accountKey integer, ");
        /*display from address list*/
        message.append("fromList text, ");
        message.append("toList text, ccList text, bccList text, ");
        /*replyTo address list.*/
        message.append("replyToList text, ");
        message.append("meetingInfo text, ");
        message.append("snippet text, protocolSearchInfo text, ");
        message.append("threadTopic text, syncData text, flagSeen integer, ");
        message.append("mainMailboxKey integer, flagEvent integer, subjectIdentifies integer, ");
        message.append("messageType integer default -1, ");
        message.append("inlinePic text ");
        message.append(");");

        // Same column layout as the Message temp table, built from an identical string.
        createTempMessageTable(message.toString(), db, temp_message_delete_table);
        /*first step,insert date to temp_message_delete_table.*/

        final String updateExtraData = "INSERT INTO temp_message_delete_table (_id,syncServerId,syncServerTimeStamp,displayName,timeStamp,subject,flagRead,flagLoaded,flagFavorite,flagAttachment,flags,clientId,messageId,mailboxKey,accountKey,fromList,toList,ccList,bccList,replyToList,meetingInfo,snippet,protocolSearchInfo,threadTopic,flagSeen,mainMailboxKey )"
                + " SELECT _id,syncServerId,syncServerTimeStamp,displayName,timeStamp,subject,flagRead,flagLoaded,flagFavorite,flagAttachment,flags,clientId,messageId,mailboxKey,accountKey,fromList,toList,ccList,bccList,replyToList,meetingInfo,snippet,protocolSearchInfo,threadTopic,flagSeen,mainMailboxKey FROM Message_Deletes";
        // Copies the same 26 columns as the Message migration; the uncopied columns stay null
        // except messageType, which defaults to -1.
        db.execSQL(updateExtraData);

        /*then delete the old message deletes table*/
        db.execSQL("DROP TABLE Message_Deletes");

        /*last, rename the temp_message_delete_table to message deletes table*/
        final String reName = "ALTER TABLE " + temp_message_delete_table + " RENAME TO Message_Deletes";
        // No data updates follow for this table, unlike Message.
        db.execSQL(reName);

        LogUtils.info(TAG, " finish migrateMessageData!");
    }

    public static void reservedStepG() {
    }

    public static void reservedStepH() {
    }

    public static void migrateMessageUpdatesTable(final SupportSQLiteDatabase db) {
        // Created with a unique _id, not an autoincrement primary key, by the name-based switch in
        // createTempMessageTable.
        final String temp_message_update_table = "temp_message_update_table";
        StringBuilder message = new StringBuilder();
        message.append("displayName text, timeStamp integer, subject text, ");
        message.append("flagRead integer, flagLoaded integer, flagFavorite integer, ");
        message.append("flagAttachment integer, ");
        message.append("flags integer, clientId integer, messageId text, mailboxKey integer, ");
        message.append("accountKey integer, ");
        /*display from address list*/
        message.append("fromList text, ");
        message.append("toList text, ccList text, bccList text, ");
        /*replyTo address list.*/
        message.append("replyToList text, ");
        message.append("meetingInfo text, ");
        message.append("snippet text, protocolSearchInfo text, ");
        message.append("threadTopic text, syncData text, flagSeen integer, ");
        message.append("mainMailboxKey integer, flagEvent integer, subjectIdentifies integer, ");
        message.append("messageType integer default -1, ");
        message.append("inlinePic text ");
        message.append(");");

        // The table name must match a case in createTempMessageTable exactly, otherwise no table
        // is created and the insert below fails.
        createTempMessageTable(message.toString(), db, temp_message_update_table);
        /*first step,insert date to temp_message_update_table.*/

        final String updateExtraData = "INSERT INTO temp_message_update_table (_id,syncServerId,syncServerTimeStamp,displayName,timeStamp,subject,flagRead,flagLoaded,flagFavorite,flagAttachment,flags,clientId,messageId,mailboxKey,accountKey,fromList,toList,ccList,bccList,replyToList,meetingInfo,snippet,protocolSearchInfo,threadTopic,flagSeen,mainMailboxKey )"
                + " SELECT _id,syncServerId,syncServerTimeStamp,displayName,timeStamp,subject,flagRead,flagLoaded,flagFavorite,flagAttachment,flags,clientId,messageId,mailboxKey,accountKey,fromList,toList,ccList,bccList,replyToList,meetingInfo,snippet,protocolSearchInfo,threadTopic,flagSeen,mainMailboxKey FROM Message_Updates";
        // Copies the same 26 columns as the other two message migrations.
        db.execSQL(updateExtraData);

        /*then delete the old message updates table*/
        db.execSQL("DROP TABLE Message_Updates");

        /*last, rename the temp_message_update_table to message updates table*/
        final String reName = "ALTER TABLE " + temp_message_update_table + " RENAME TO Message_Updates";
        db.execSQL(reName);

        LogUtils.info(TAG, " finish migrateMessageData!");
    }

    public static void reservedStepJ(final SupportSQLiteDatabase db) {
    }

    public static void reservedStepK() {
    }

    /**
     * read all rsakey from db.
     * @param db current sqLiteDatabase.
     * @return map contains all rsa key
     */
    public static HashMap<String, String> readRsaKeys(final SupportSQLiteDatabase db) {
        /*read all rsakey*/
        final QueryData rsakeyQuery = new QueryData(
                "rsakey", false, EmailContent.Key.CONTENT_PROJECTION);
        final Cursor rsakeyCursor = db.query(DatabaseUtils.createQuery(rsakeyQuery));
        // Sized for a public and a private key; more rows simply grow the map.
        HashMap<String, String> keyMap = new HashMap<>(2);
        try {
            while (rsakeyCursor != null && rsakeyCursor.moveToNext()) {
                // Column 2 becomes the map key and column 1 the value; migrateHostAuthPasswords
                // looks up the key "public". A repeated name keeps the last row read.
                String key = rsakeyCursor.getString(1);
                keyMap.put(rsakeyCursor.getString(2), key);
            }
        } finally {
            if (rsakeyCursor != null) rsakeyCursor.close();
        }

        if (!keyMap.isEmpty()) {
            LogUtils.info(TAG, "migrateRsaData -> find the PublicKey and PrivateKey! ");
        }
        // Returns an empty map when the table has no rows or the cursor is null, which makes
        // migrateHostAuthPasswords return at once.
        return keyMap;
    }

    public static void migrateSignatures(final Context context,
                                         final SupportSQLiteDatabase db) {
        final String temp_signature_table = "temp_signature_table";
        // The temp table must exist before the loop, because each old row is inserted into it as
        // it is read.
        createSignatureTable(db, temp_signature_table);

        final QueryData query = new QueryData(
                "signature", false, signatureColumns);
        // try-with-resources closes the cursor after all rows and outbox messages are handled.
        try (Cursor cursor = db.query(DatabaseUtils.createQuery(query))) {

            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();

                // Positions follow signatureColumns: title is stored as office, logo as avatar,
                // type as style and safety as information_security; position 10 (flag) and 14
                // (enable) are not read.
                int accountId = cursor.getInt(1);
                String name = cursor.getString(2);
                String company = cursor.getString(3);
                String title = cursor.getString(4);
                String mail = cursor.getString(5);
                String address = cursor.getString(6);
                String background = cursor.getString(7);
                String avatar = cursor.getString(8);
                String tel = cursor.getString(9);
                String style = cursor.getString(11);
                String html = cursor.getString(13);
                String flag = cursor.getString(15);

                try {
                    // Normalizes both strings through Integer.parseInt, so "03" becomes "3"; a
                    // null or non-numeric value in either one resets both background and style to
                    // "0", which also skips the card step below.
                    background = String.format(Locale.US, "%d", Integer.parseInt(background));
                    style = String.format(Locale.US, "%d", Integer.parseInt(style));
                } catch (NumberFormatException e) {
                    LogUtils.warn(TAG, "Number format error %s", e.getMessage());
                    background = "0";
                    style = "0";
                }
                // Maps old field names onto the new column names created by createSignatureTable.
                values.put("account_id", accountId);
                values.put("name", name);
                values.put("company", company);
                values.put("office", title);
                values.put("email", mail);
                values.put("address", address);
                values.put("background", background);
                values.put("avatar", avatar);
                values.put("phone", tel);
                values.put("style", style);
                values.put("signature", html);
                values.put("information_security", flag);

                // Every old row is inserted, including several rows for the same account;
                // duplicates are removed after the rename.
                db.insert(temp_signature_table,
                        SQLiteDatabase.CONFLICT_REPLACE, values);

                // A style of "0", including one forced by a parse failure, leaves outbox message
                // bodies untouched for this row.
                if ("0".equals(style)) {
                    // style 0 adds no card to the outbox messages
                    continue;
                }

                // Style and background are parsed again from the already normalized strings, and
                // only the text "1" counts as a true flag.
                final SimpleSignature signature = new SimpleSignature(
                        null,
                        accountId,
                        name,
                        avatar,
                        mail,
                        tel,
                        company,
                        title,
                        address,
                        Integer.parseInt(style),
                        Integer.parseInt(background),
                        html,
                        "1".equals(flag));
                String htmlSignature;
                // The card html is built once per signature row and appended to every matching
                // outbox message body.
                htmlSignature = SignatureUtils.buildCardHtml(context, signature);
                // Selects this account's messages in mailboxes of type 4, which the log calls the
                // outbox; accountId is an int, so the concatenated value is a plain number.
                String inboxSql = "SELECT m._id FROM Message m, Mailbox b WHERE m.mailboxKey = b._id AND m.accountKey= "
                        + accountId + " AND b.type=4";
                try (Cursor outBoxCursor = db.query(inboxSql)) {
                    if (outBoxCursor != null && outBoxCursor.getCount() > 0) {
                        while (outBoxCursor.moveToNext()) {
                            AssetFileDescriptor descriptor = null;
                            try {
                                long messageId = outBoxCursor.getLong(0);
                                LogUtils.info(TAG, "outbox get message id %s", messageId);
                                // Opens the message's html body file read only; length -1 makes
                                // the descriptor cover the file to its end.
                                descriptor = new AssetFileDescriptor(
                                        ParcelFileDescriptor.open(EmailProvider.getBodyFile(context, messageId,
                                                "html"),
                                                Utilities.parseFileMode("r")), 0L, -1L);
                                // Reads the whole file into a string using the platform default
                                // charset.
                                String contentBody = IOUtils.toString(descriptor.createInputStream());
                                LogUtils.debug(TAG, "outbox get message html = %s ",
                                        contentBody);
                                final ContentValues updateValues = new ContentValues();
                                // Appends five line breaks and then the card after the existing
                                // body, and the new html is written back through updateBodyFiles.
                                // Several signature rows for one account append several cards.
                                updateValues.put("htmlContent",
                                        contentBody + "<br /><br /><br /><br /><br />"
                                                + htmlSignature);
                                EmailProvider.updateBodyFiles(context, messageId, updateValues);
                            } catch (IOException e) {
                                LogUtils.warn(TAG, "migrateSignatureData error %s", e.getMessage());
                            } finally {
                                // The descriptor is closed even when reading failed; a close
                                // failure is logged only.
                                if (descriptor != null) {
                                    try {
                                        descriptor.close();
                                    } catch (IOException e) {
                                        LogUtils.warn(TAG, "close AssetFileDescriptor error %s", e.getMessage());
                                    }
                                }
                            }
                        }
                    } else {
                        LogUtils.info(TAG, "outbox has no data");
                    }
                }
            }
        }
        // The old table is dropped only after every row has been copied and every outbox body
        // updated.
        db.execSQL("DROP TABLE signature");
        db.execSQL("ALTER TABLE " + temp_signature_table
                + " RENAME TO signature");
        // Keeps only the highest _id per account_id; rows 4 and 9 for account 2 leave only row 9,
        // the last old row inserted for that account.
        db.execSQL("DELETE FROM signature WHERE _id NOT IN (SELECT MAX(_id) FROM signature GROUP BY account_id)");
        // Must run after the dedupe above, since a unique index cannot be built while an
        // account_id appears twice; SQLite matches `Signature` to signature regardless of case.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Signature_account_id`"
                + " ON `Signature` (`account_id`)");
        LogUtils.info(TAG, " finish migrateSignatureData!");
    }


    private static void putPreferenceValue(
            final String key, final Object value, final SharedPreferences newPreference) {
        // Dispatches on the runtime type of the value; a value of any other type, or null, is
        // skipped without writing anything. Each put is applied on its own editor.
        if (value instanceof Integer) {
            newPreference.edit().putInt(key, (Integer) value).apply();
            LogUtils.warn(TAG, "key is %s,value is %s. value type is Int", key, value);
        } else if (value instanceof Long) {
            newPreference.edit().putLong(key, (Long) value).apply();
            LogUtils.warn(TAG, "key is %s,value is %s. value type is Long", key, value);
        } else if (value instanceof Float) {
            newPreference.edit().putFloat(key, (Float) value).apply();
            LogUtils.warn(TAG, "key is %s,value is %s. value type is Float", key, value);
        } else if (value instanceof Boolean) {
            newPreference.edit().putBoolean(key, (Boolean) value).apply();
            LogUtils.warn(TAG, "key is %s,value is %s. value type is Boolean", key, value);
        } else if (value instanceof String) {
            newPreference.edit().putString(key, (String) value).apply();
            LogUtils.warn(TAG, "key is %s,value is %s. value type is String", key, value);
        } else if (value instanceof Set) {
            //noinspection unchecked
            newPreference.edit().putStringSet(key, (Set<String>) value).apply();
            LogUtils.warn(TAG, "key is %s,value is %s. value type is Set<String>", key, value);
        }
    }

    private static void copyPreferences(SharedPreferences oldPreference,
                                        SharedPreferences newPreference) {
        // getAll returns every key of the old file; null or empty maps end the copy with nothing
        // written.
        Map<String, ?> oldPreferenceMap = oldPreference.getAll();
        if (oldPreferenceMap == null) {
            return;
        }
        Set<String> oldPreferenceKeys = oldPreferenceMap.keySet();
        if (oldPreferenceKeys == null || oldPreferenceKeys.isEmpty()) {
            return;
        }
        // Keys already in the new preferences with the same name are overwritten; keys found only
        // in the new file are left as they are.
        for (String key : oldPreferenceKeys) {
            final Object value = oldPreferenceMap.get(key);
            putPreferenceValue(key, value, newPreference);
        }
    }

    /*recreates the config database file, then upgrades the message type values.*/
    private static void upgradeMessageTypes(final SupportSQLiteDatabase db) {
        File dbFile = new File(ConfigProvider.Companion.getDatabasePath());
        // An existing config database file is deleted first; if that deletion fails the method
        // stops and the message type values are not upgraded.
        if (dbFile.exists() && !dbFile.delete()) {
            LogUtils.warn(TAG,"db file cannot be deleted.");
            return;
        }
        // Copies a fresh config database from the app assets into the same path; if no file exists
        // afterward the upgrade is skipped.
        ConfigProvider.Companion.copyDatabaseFromAssets();
        if (!dbFile.exists()) {
            LogUtils.warn(TAG,"db file does not exist");
            return;
        }
        LogUtils.debug(TAG,"DBHelper.upgradeMessageTypeValue");
        // The same upgrade runs on all three message tables so they keep matching values.
        DBHelper.upgradeMessageTypeValue(db, "Message");
        DBHelper.upgradeMessageTypeValue(db, "Message_Deletes");
        DBHelper.upgradeMessageTypeValue(db, "Message_Updates");
    }

    /**
     * splits the html body of a draft or outbox message with inline images into editor blocks
     * and stores the blocks and the rebuilt html in the Body table.
     * @param context to store files.
     * @param db current sqLiteDatabase.
     * @param messageId Message id.
     * @param values the values to store in Body Table.
     */
    private static void writeBodyFiles2(final Context context,
                                        final SupportSQLiteDatabase db,
                                        final long messageId,
                                        final ContentValues values) {
        // Bodies without html are written to files unchanged and no blocks are built.
        String originHtml = values.getAsString("htmlContent");
        if (TextUtils.isEmpty(originHtml)) {
            EmailProvider.updateBodyFiles(context, messageId, values);
            return;
        }
        //query drafts' attachments
        final StringBuilder queryBuilder = new StringBuilder();
        // Finds attachments of this message with uiState 3 when the message sits in a mailbox of
        // type 3 or 4; the message id is a long, so the concatenation yields a plain number.
        queryBuilder.append("SELECT a._id, a.contentId, a.contentUri");
        queryBuilder.append(" FROM Message m, Attachment a, Mailbox b");
        queryBuilder.append(" WHERE m.mailboxKey = b._id");
        queryBuilder.append(" AND m._id= a.messageKey");
        queryBuilder.append(" AND m._id= ").append(messageId);
        queryBuilder.append(" AND (b.type=3 OR b.type=4)");
        queryBuilder.append(" AND a.uiState= 3");
        String query = queryBuilder.toString();

        // Keyed by contentUri, which is matched against the file URIs found in the html; two
        // attachments with the same URI keep only the last one.
        ArrayMap<String, EmailContent.Attachment> mapAttachment = new ArrayMap<>();
        try (Cursor cursor = db.query(query)) {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    EmailContent.Attachment inlineAttachment = new EmailContent.Attachment();
                    inlineAttachment.mId = cursor.getLong(0);
                    inlineAttachment.mContentId = cursor.getString(1);
                    final String contentUri = cursor.getString(2);
                    inlineAttachment.mContentUri = contentUri;
                    mapAttachment.put(contentUri, inlineAttachment);
                }
            } else {
                // With no matching attachment the html is kept as it is and written to the body
                // files only; the Body row is not rewritten.
                EmailProvider.updateBodyFiles(context, messageId, values);
                LogUtils.info(TAG, "writeBodyFiles(), no inline image in draft mail body.");
                return;
            }
        }

        ArrayList<String> originElements = new ArrayList<>();
        Document document = Jsoup.parse(originHtml);
        // Walks only the direct child nodes of div elements that carry a dir attribute; text or
        // images outside such divs, or nested deeper inside them, do not reach the rebuilt html.
        Elements divElements = document.select("div[dir]");
        LogUtils.info(TAG, "writeBodyFiles(), originHtml elementCount:%d.",
                divElements != null ? divElements.size() : 0);

        if (divElements != null) {
            for (Element divElement : divElements) {
                int count = divElement.childNodeSize();
                for (int i = 0; i < count; i++) {
                    Node node = divElement.childNode(i);
                    // Text nodes that are blank after trimming are skipped; kept text is added
                    // untrimmed.
                    if (node instanceof TextNode) {
                        String data = ((TextNode) node).text();
                        if (data != null && !"".equals(data.trim())) {
                            originElements.add(data);
                        }
                    } else {
                        // For element nodes, a non-empty src is kept, and for an <a> element its
                        // href is also added, even when empty.
                        String src = node.attr("src");
                        if (src != null && !"".equals(src)) {
                            originElements.add(src);
                        }
                        // An <a> element's href goes into the list as plain text and is turned
                        // back into a link later by EmailLinkify in buildHtmlBody.
                        if ("a".equalsIgnoreCase(node.nodeName())) {
                            String href = node.attr("href");
                            originElements.add(href);
                        }
                    }
                }
            }
        }

        final List<DraftEditorBlock> blockList = new ArrayList<>();
        StringBuilder textContent = new StringBuilder();
        for (String str : originElements) {
            if (str.startsWith("file://")) {
                if (!TextUtils.isEmpty(textContent.toString())) {
                    blockList.add(createDraftBlock("normal_text",
                            textContent.toString(), null));
                    textContent = new StringBuilder();
                }
                final String path = str.replace("file://", "");
                // Text collected before an unknown file URI has already been flushed as its own
                // block; the unknown URI itself is dropped.
                if (!mapAttachment.containsKey(str)) {
                    LogUtils.info(TAG, "writeBodyFiles(), illegal element, give up it.", str);
                    continue;
                }
                // Reuses the stored content id; when it is empty a temp file name becomes the id
                // and is written to the Attachment row so the html and the row agree.
                String cid = mapAttachment.get(str) != null ? mapAttachment.get(str).mContentId : null;
                if (TextUtils.isEmpty(cid)) {
                    cid = AttachmentHelper.buildTempFileName();
                    final String updateSql = "UPDATE Attachment SET contentId = '" + cid + "' WHERE _id = "
                            + mapAttachment.get(str).mId;
                    db.execSQL(updateSql);
                    LogUtils.info(TAG, "writeBodyFiles(), cid is null, generate cid:%s.", cid);
                }
                // The image block holds the local path and the cid that buildHtmlBody writes as
                // "cid:" into the img src.
                blockList.add(createDraftBlock("inline_image", null,
                        new ImageVm(path, cid)));
            } else {
                textContent.append(str).append("\n");
            }
        }
        // Flushes text that followed the last image, or all text when there were no images.
        if (!TextUtils.isEmpty(textContent.toString())) {
            blockList.add(createDraftBlock("normal_text",
                    textContent.toString(), null));
        }

        // textContent becomes the Gson JSON of the block list, and htmlContent is rebuilt from the
        // same blocks, so both describe the same content.
        String textContentUpdate = (new Gson()).toJson(blockList);
        String htmlContentUpdate = buildHtmlBody(blockList);
        values.put("htmlContent", htmlContentUpdate);
        values.put("textContent", textContentUpdate);

        // Rewrites the Body row matched by messageKey, then writes the same values to the body
        // files.
        db.update("Body",
                SQLiteDatabase.CONFLICT_REPLACE, values,
                "messageKey=?",
                new String[] {Long.toString(messageId)});
        EmailProvider.updateBodyFiles(context, messageId, values);
    }

    /**
     * creates the triggers and the message indexes after the migration.
     * @param context to get database
     * @param db database
     */
    public static void createTriggers(
            final Context context, final SupportSQLiteDatabase db) {
        // Deleting an account removes its mailboxes, both HostAuth rows and its policy before the
        // account row goes.
        db.execSQL("create trigger account_delete before delete on Account begin delete from Mailbox where " +
                "accountKey=old._id; delete from HostAuth where _id=old.hostAuthKeyRecv; delete " +
                "from HostAuth where _id=old.hostAuthKeySend; delete from Policy where " +
                "_id=old.policyKey; end");

        db.execSQL("create trigger message_delete before delete on Message begin delete from Attachment " +
                " where messageKey=old._id; end");

        // The four unread triggers keep Mailbox.unreadCount in step: inserts and deletes of unread
        // messages add or subtract 1, and moving an unread message subtracts from the old mailbox
        // and adds to the new one.
        db.execSQL("create trigger unread_message_insert before insert on Message when NEW.flagRead=0 begin update Mailbox set unreadCount=unreadCount+1 " +
                " where _id=NEW.mailboxKey; end");
        db.execSQL("create trigger unread_message_delete before delete on Message when OLD.flagRead=0 begin update Mailbox set unreadCount=unreadCount-1 " +
                " where _id=OLD.mailboxKey; end");
        db.execSQL("create trigger unread_message_move before update of mailboxKey on Message when OLD.flagRead=0 begin update Mailbox set unreadCount=unreadCount-1 " +
                " where _id=OLD.mailboxKey; update Mailbox set unreadCount=unreadCount+1 where " +
                "_id=NEW.mailboxKey; end");
        // When flagRead changes from 0 the count drops by 1, and when it changes to 0 it rises by
        // 1; the update is applied to the old mailboxKey.
        db.execSQL("create trigger unread_message_read before update of flagRead on Message when OLD.flagRead!=NEW.flagRead begin update Mailbox set unreadCount=unreadCount+ " +
                "case OLD.flagRead when 0 then -1 else 1 end " +
                " where _id=OLD.mailboxKey; end");

        DBHelper.createMailboxTriggers(db);

        DBHelper.createAttachmentTriggers(db);

        DBHelper.createMessageTriggers(db);

        // Created after migrateEventTable, so it targets the rebuilt Event table with its
        // lowercase messagekey column.
        db.execSQL("create trigger message_event_delete before delete on Message begin delete from Event " +
                " where messagekey=old._id; end");

        // Indexes are created on the rebuilt Message table, after all message columns are in
        // place.
        createMessageIndexes(db);
        // Runs after the HostAuth row is deleted, so the count excludes that row and the
        // Credential goes only when no other HostAuth still points to it.
        db.execSQL("create trigger host_auth_delete after delete on HostAuth begin" +
                " delete from Credential" +
                " where _id=old.credentialKey" +
                " and (select count(*) from HostAuth where credentialKey=old.credentialKey)=0;" +
                " end");
    }

    /**
     * creates an account table with the old column layout.
     *@param db sqLiteDatabase.
     * @param tableName tableName.
     */
    private static void createAccountTable(final SupportSQLiteDatabase db,
                                           final String tableName) {
        // Copy target for migrateAccountTable; emailAddress compares without case, and
        // maxAttachmentSize, pingDuration and preference are not filled by that copy.
        final StringBuilder message = new StringBuilder();
        message.append("create table " + tableName + " (");
        message.append("_id integer primary key autoincrement, ");
        message.append("displayName text, ");
        message.append("emailAddress text  COLLATE NOCASE, ");
        message.append("syncKey text, ");
        message.append("syncLookback integer, ");
        message.append("syncInterval text, ");
        message.append("hostAuthKeyRecv integer, ");
        message.append("hostAuthKeySend integer, ");
        message.append("flags integer, ");
        message.append("isDefault integer, ");
        message.append("compatibilityUuid text, ");
        message.append("senderName text, ");
        message.append("ringtoneUri text, ");
        message.append("protocolVersion text, ");
        message.append("newMessageCount integer, ");
        message.append("securityFlags integer, ");
        message.append("securitySyncKey text, ");
        message.append("signature text, ");
        message.append("policyKey integer, ");
        message.append("maxAttachmentSize integer, ");
        message.append("pingDuration integer,");
        message.append("preference integer");
        message.append(");");

        db.execSQL(message.toString());
    }

    /**
     * creates the contact table.
     *
     * @param db        current sqlitedatabase.
     * @param tableName table name.
     */
    private static void createContactTable(final SupportSQLiteDatabase db,
                                           final String tableName) {
        // Created directly under the final name by migrateContacts; is_vip must be non-null on
        // every insert.
        StringBuilder contact_message = new StringBuilder();
        contact_message.append("create table " + tableName + " (");
        contact_message.append("_id integer primary key autoincrement not null, ");
        contact_message.append(
                "contact_name text, ");
        contact_message.append(
                "contact_mail text, ");
        contact_message.append(
                "my_email text , ");
        contact_message.append("is_vip" + " integer not null, ");
        contact_message.append("sort_letters" + " text ");
        contact_message.append(");");

        db.execSQL(contact_message.toString());
    }

    private static void createEventTable(final SupportSQLiteDatabase db,
                                         final String tableName) {
        StringBuilder message = new StringBuilder();
        // Uses "if not exists", unlike the other create helpers, then adds a messagekey index that
        // stays with the table through the later rename.
        message.append("create table if not exists " + tableName + " (");
        message.append("_id integer primary key autoincrement, ");
        message.append("uid text, ");
        message.append("dtstamp integer, ");
        message.append("dtstart integer, ");
        message.append("dtend integer, ");
        message.append("messagekey integer, ");
        message.append("allDay integer, ");
        message.append("eventLocation text, ");
        message.append("description text, ");
        message.append("title text, ");
        message.append("eventStatus integer,");
        message.append("reminder integer ");
        message.append(");");
        db.execSQL(message.toString());
        db.execSQL(DBHelper.createIndex(tableName, "messagekey"));
    }

    private static void createMessageIndexes(final SupportSQLiteDatabase db) {
        final String tableName = "Message";
        final String[] indexColumns
                = new String[] {
                "timeStamp",
                "flagRead",
                "flagLoaded",
                "mailboxKey",
                "syncServerId"
        };
        // The bound 5 is the array length written out, so adding an index column needs both the
        // array and the bound changed.
        for (int i = 0; i < 5; i++) {
            db.execSQL(DBHelper.createIndex(tableName, indexColumns[i]));
        }
    }

    /**
     * creates one of the temporary message tables.
     * @param message message column info to create.
     * @param db current database.
     * @param tableName temp table name.
     */
    private static void createTempMessageTable(final String message,
                                               final SupportSQLiteDatabase db,
                                               final String tableName) {
        // Two versions of the statement are built; uniqueMessage gives _id a unique constraint,
        // while messageBuilder gives an autoincrement primary key, and only one is executed.
        final StringBuilder uniqueMessage = new StringBuilder();
        uniqueMessage.append(" (");
        uniqueMessage.append("_id").append(" integer unique, ");
        uniqueMessage.append("syncServerId").append(" text, ");
        uniqueMessage.append("syncServerTimeStamp").append(" integer, ");
        uniqueMessage.append(message);

        final StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("create table ").append(tableName)
                .append(" (");
        messageBuilder.append("_id").append(" integer primary key autoincrement, ");
        messageBuilder.append("syncServerId").append(" text, ");
        messageBuilder.append("syncServerTimeStamp").append(" integer, ");
        messageBuilder.append(message);

        // Chooses by exact table name; any other name reaches default and creates nothing.
        switch (tableName)
        {
            case "temp_message_table":
                db.execSQL(messageBuilder.toString());
                break;

            case "temp_message_update_table":
                db.execSQL("create table if not exists " + tableName + uniqueMessage);
                break;

            case "temp_message_delete_table":
                db.execSQL("create table if not exists  " + tableName + uniqueMessage);
                break;

            default:
                break;
        }
    }

    private static void createSignatureTable(final SupportSQLiteDatabase db,
                                             final String tableName) {
        StringBuilder message = new StringBuilder();
        // Every column except _id and account_id is declared not null, matching the values
        // migrateSignatures supplies.
        message.append("create table " + tableName + " (");
        message.append("_id").append(" integer primary key autoincrement, ");
        message.append("account_id").append(" integer, ");
        message.append("name").append(" text not null, ");
        message.append("avatar").append(" text not null, ");
        message.append("email").append(" text not null, ");
        message.append("phone").append(" text not null, ");
        message.append("company").append(" text not null, ");
        message.append("office").append(" text not null, ");
        message.append("address").append(" text not null, ");
        message.append("style").append(" integer not null, ");
        message.append("background").append(" integer not null, ");
        message.append("signature").append(" text not null, ");
        message.append("information_security").append(" integer not null");

        message.append(");");

        db.execSQL(message.toString());
    }

    /**
     * Group 1 is the numeric account id; a file named Account-12.xml yields key 12.
     */
    private static Pattern accountFilePattern = Pattern.compile("Account-([0-9]+).xml");
    /**
     * Group 1 is the text containing one @ between "Account-" and ".xml".
     */
    private static Pattern accountEmailFilePattern = Pattern.compile("Account-([^@]+@[^@]+).xml");
    /**
     * Group 1 is the numeric folder id from a Folder-<digits>.xml name.
     */
    private static Pattern folderFilePattern = Pattern.compile("Folder-([0-9]+).xml");
    /**
     * Two groups: the part with one @ and the text after the next dash before ".xml".
     */
    private static Pattern folderEmailFilePattern = Pattern.compile("Folder-([^@]+@[^@]+)-([^@]+).xml");

    /**
     * when the file name matches the pattern, puts the first group of the match as key and
     * the file path as value into the map.
     * @param fileMap map to store the actual file location and key/value towards
     * @param pattern pattern to be used
     * @param fileName name of the file
     * @param filePath path of the file
     */
    private static void putMatchedFile(final Map<String, String> fileMap,
                                       final Pattern pattern,
                                       final String fileName,
                                       final String filePath) {
        // Empty names or paths are ignored and the map is unchanged.
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(filePath)) {
            return;
        }
        final Matcher matcher = pattern.matcher(fileName);
        // find() matches anywhere in the name, so the pattern need not cover the whole file name.
        if (matcher.find()) {
            matcher.group(0);
            // Group 1 becomes the key; a later file with the same group value replaces the earlier
            // path.
            fileMap.put(matcher.group(1), filePath);
            LogUtils.info(TAG, "wow!found the suitable file,name is %s.",
                    matcher.group(1));
        } else {
            LogUtils.info(TAG, "the file name %s is not decoded.", fileName);
        }
    }

    private static boolean deleteOldFile(final String path) {
        LogUtils.info(TAG,"deleteFile: path is %s",  path);
        // An empty path, a missing file or a directory leads to false.
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            try {
                file.delete();
                LogUtils.info(TAG," delete the older file %s success!",path);
                return true;
            } catch (Exception e) {
                LogUtils.info(TAG, "exception happen when delete file %s.", path);
            }
        }
        return false;
    }

    /**
     * drop all triggers.
     * @param db current sQLiteDatabase.
     */
    public static void dropTriggers(final SupportSQLiteDatabase db) {
        // Uses DROP TRIGGER without IF EXISTS, so a trigger missing from the old database raises a
        // SQLException that migrateDatabase catches, skipping every later database step.
        db.execSQL("drop trigger MessageStateChange_delete_account");
        db.execSQL("drop trigger account_delete");
        db.execSQL("drop trigger MessageMove_delete_account");
        db.execSQL("drop trigger event_attachment_event_trigger");
        db.execSQL("drop trigger event_alarm_trigger");
        db.execSQL("drop trigger event_attendee_trigger");
        db.execSQL("drop trigger event_timezone_trigger");
        db.execSQL("drop trigger mailbox_delete");
        db.execSQL("drop trigger message_delete");
        db.execSQL("drop trigger unread_message_insert");
        db.execSQL("drop trigger message_event_attachment_trigger");
        db.execSQL("drop trigger message_count_message_move");
        db.execSQL("drop trigger MessageMove_delete_message");
        db.execSQL("drop trigger message_count_message_delete");
        db.execSQL("drop trigger message_delete_duplicates_on_insert");
        db.execSQL("drop trigger MessageStateChange_delete_message");
        db.execSQL("drop trigger unread_message_delete");
        db.execSQL("drop trigger unread_message_read");
        db.execSQL("drop trigger message_count_message_insert");
        db.execSQL("drop trigger unread_message_move");
        db.execSQL("drop trigger host_auth_delete");

        // Legacy triggers and objects handled by DBHelper are removed after the named ones.
        DBHelper.dropLegacyTriggers(db);
        DBHelper.dropLegacyObjects(db);
    }

    /**
     * delete the old preference files e.g.com.android.email_preferences.xml and Information.xml from
     * device.
     * @param context Context will be used
     */
    private static void deleteOldPreferenceFiles(final Context context) {
        // Builds the shared_prefs path from the package name; this must run after
        // migratePreferences, because email_map_sp.xml and sharepreference_util.xml read there are
        // among the files deleted here.
        final String path = "/data/data/" + context.getPackageName() + "/shared_prefs/";
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) {
            return;
        }

        File[] files = file.listFiles();
        // An empty or unreadable directory listing ends the method with nothing deleted.
        if (files == null || files.length <= 0) {
            LogUtils.info(TAG, path + " is empty!");
            return;
        }

        for (File listFile : files) {
            final String name = listFile.getName();
            // Five exact file names are deleted; the switch has no default, so other names fall
            // through to the check below.
            switch (name) {
                case "com.android.email_preferences.xml":
                case "Information.xml":
                case "GrayRelease.xml":
                case "email_map_sp.xml":
                case "sharepreference_util.xml":
                    try {
                        listFile.delete();
                        LogUtils.info(TAG, "file %s deleted.", name);
                    } catch (Exception e) {
                        LogUtils.info(TAG, "exception happen when delete file %s.", name);
                    }
                    break;
            }
            // Any file whose name contains this text is also deleted, whether or not it matched a
            // case above.
            if (name.contains("SUPPORT_IDEL.xml")) {
                listFile.delete();
                LogUtils.info(TAG, "file %s deleted.", name);
            }
        }
    }

    /**
     * drop all calendar table.
     * @param db current sQLiteDatabase.
     */
    public static void dropCalendarTables(final SupportSQLiteDatabase db) {
        // Must run after migrateEventTable, whose reminder update reads the Alarm table.
        db.execSQL("DROP TABLE Alarm");
        db.execSQL("DROP TABLE Attendee");
        db.execSQL("DROP TABLE EventAttachment");
        db.execSQL("DROP TABLE observance");
        db.execSQL("DROP TABLE timezone");
    }

    private static DraftEditorBlock createDraftBlock(final String type, final String content,
                                     final ImageVm imageVm){
        // Text blocks carry a null image and image blocks a null text, as passed by
        // writeBodyFiles2.
        DraftEditorBlock block = new DraftEditorBlock();
        block.setType(type);
        block.setText(content);
        block.setImage(imageVm);
        return block;
    }

    private static String buildHtmlBody(final List<DraftEditorBlock> blockList){
        // Walks blocks in order; an empty or null list leaves only the outer <p></p> added below.
        StringBuilder htmlBuilder = new StringBuilder();
        if (null != blockList && blockList.size() > 0) {
            for (DraftEditorBlock block : blockList) {
                String type = block.getType();
                // Text is linkified and wrapped in <p>; text blocks with empty text add nothing.
                if ("normal_text".equals(type)) {
                    String text = block.getText();
                    if (!TextUtils.isEmpty(text)) {
                        text = EmailLinkify.linkify(text);
                        htmlBuilder.append("<p>").append(text).append("</p>");
                    }
                } else if ("inline_image".equals(type)) {
                    ImageVm imageVm = block.getImage();
                    if (null != imageVm) {
                        String cid = imageVm.getCid();
                        // Image blocks become an img with a cid: source followed by <br>; [text
                        // "Hi", image "c1"] gives <p><p>Hi</p><img src="cid:c1" /><br></p> once
                        // the outer tags are added.
                        htmlBuilder.append(String.format("<img src=\"%s\" /><br>",
                                "cid:" + cid));
                        LogUtils.info(TAG, "writeBodyFiles(), update inline image, set cid:%s", cid);
                    }
                }
            }
        }
        // The whole result is wrapped in one more <p> pair around the per-block tags.
        htmlBuilder.insert(0, "<p>");
        htmlBuilder.append("</p>");
        return htmlBuilder.toString();
    }

    private static Map<String, String> readPreferenceMap(Context context, SharedPreferences sharedPreferences) {
        // Returns the stored entries turned around: each stored value becomes a key and its stored
        // key becomes the value; an empty or null preference file gives an empty map.
        final Map<String, String> accountMap = new HashMap<>();
        if (sharedPreferences != null) {
            Map<String, ?> accountMapAll = sharedPreferences.getAll();
            if(accountMapAll != null && accountMapAll.size() >= 1) {
                Set<String> mapKeys = accountMapAll.keySet();
                if(mapKeys != null && !mapKeys.isEmpty()){
                    final Iterator<String> iterator = mapKeys.iterator();
                    while (iterator.hasNext()) {
                        final String key = iterator.next();
                        // Every stored value is cast to String, so a non-string entry throws
                        // ClassCastException.
                        final String value = (String) accountMapAll.get(key);
                        // Two keys with the same stored value leave only the key iterated last.
                        accountMap.put(value, key);
                        LogUtils.info(TAG, "getStoredMapFromPreference-->value is %s and key is %s!", key, value);
                    }
                    mapKeys.clear();
                }
                accountMapAll.clear();
            }

        }
        return accountMap;
    }

    private static Object saveContacts(List contacts, ThreadPool.JobContext jobContext) {
        // Runs on a ThreadPool thread and writes through the contact DAO of the EmailDatabase
        // singleton, not through the SupportSQLiteDatabase used by the migration; null is the job
        // result.
        final EmailDatabase db = EmailDatabase.Companion.getInstance();
        db.getContactDao().insertContacts(contacts);
        return null;
    }

    /**
     * copies the account table into the old column layout.
     * @param db SQLiteDatabase of current
     */
    public static void migrateAccountTable(final SupportSQLiteDatabase db) {
        // Creates the target with 22 columns; the copy below fills 19 of them.
        createAccountTable(db, "temp_account_table");
        /*first step,insert date to temp_account_table.*/

        final String updateExtraData = "INSERT INTO temp_account_table ( _id,displayName,emailAddress,syncKey,syncLookback,syncInterval,hostAuthKeyRecv,hostAuthKeySend,flags,isDefault,compatibilityUuid,senderName,ringtoneUri,protocolVersion,newMessageCount,securityFlags,securitySyncKey,signature,policyKey ) " +
                " SELECT  _id,displayName,emailAddress,syncKey,syncLookback,syncInterval,hostAuthKeyRecv,hostAuthKeySend,flags,isDefault,compatibilityUuid,senderName,ringtoneUri,protocolVersion,newMessageCount,securityFlags,securitySyncKey,signature,policyKey FROM Account";
        // If this copy throws, the old Account table is kept because the drop below is not
        // reached.
        db.execSQL(updateExtraData);

        /*syncLookback 7 becomes 8.*/
        final String updateSyncLookbackDays = "UPDATE temp_account_table SET syncLookback = 8  WHERE syncLookback = 7 ";
        // Changed on the temp table before the drop, so the old table never sees the new value.
        db.execSQL(updateSyncLookbackDays);

        /*then delete the old account table*/
        db.execSQL("DROP TABLE Account");

        /*last, rename the temp_account_table to account table*/
        final String reName = "ALTER TABLE temp_account_table RENAME TO Account";
        // After the rename, createTriggers recreates account_delete on the new Account table.
        db.execSQL(reName);
        LogUtils.info(TAG, " finish migrateAccountData!");
    }

    private static void migrateAccountPreferences(final Context context) {
        // Reads email_map_sp turned around, so a lookup by account id returns the key under which
        // that id was stored.
        SharedPreferences oldMap = context.getSharedPreferences("email_map_sp", Context.MODE_PRIVATE);
        Map<String, String> oldKeyMap = readPreferenceMap(context, oldMap);
        Map<String, String> accountMap = new HashMap<>();
        // Scans shared_prefs for Account-<digits>.xml files; each match maps the account id to the
        // file path.
        final String path = "/data/data/" + context.getPackageName() + "/shared_prefs/";
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File listFile : files) {
                    final String absolutePath = listFile.getAbsolutePath();
                    final String name = listFile.getName();
                    LogUtils.warn(TAG, "get absolutePath is %s and name is %s",
                            absolutePath, name);
                    // Only accountFilePattern is applied here.
                    putMatchedFile(accountMap, accountFilePattern, name, absolutePath);
                }
            }
        }
        // Handles one account per matched file.
        Iterator iter = accountMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> accEntry = (Map.Entry<String, String>) iter.next();
            String accountId = accEntry.getKey();
            // The new preferences are opened under the stored key mapped from the account id,
            // while the old ones are opened under the id itself.
            AccountPreferences newPreferences = AccountPreferences.get(context, oldKeyMap.get(accountId));
            VersionedPrefs accountPreferences = AccountPreferences.get(context, accountId);
            // Copies every old entry into the new preferences, then deletes the old file and
            // removes the cached instance for the old id; the copy has to come first since the
            // delete removes the source.
            copyPreferences(accountPreferences.getSharedPreferences(), newPreferences.getSharedPreferences());
            deleteOldFile(path + accountPreferences.getPreferencesName() + ".xml");
            // Without this, AccountPreferences.get for the old id would keep handing back the
            // instance whose file was deleted.
            AccountPreferences.removeInstance(accountId);

            // This check runs after the copy, so a value coming from the old file is moved to
            // setBccMyself too.
            boolean copy = newPreferences.getSharedPreferences().contains("always-bcc-to-myself");
            LogUtils.info(TAG, "Old \"confirm before sending\" option is %s", copy);
            if (copy) {
                // Moves the old value into setBccMyself and removes the old key, so a second run
                // finds nothing to move.
                boolean bccMyself = newPreferences.getSharedPreferences().getBoolean("always-bcc-to-myself", false);
                newPreferences.getEditor().remove("always-bcc-to-myself").apply();
                newPreferences.setBccMyself(bccMyself);
            }

            // Old values map to a load mode: 1 or 2 become 0 and 4 becomes 1; any other value sets
            // no mode, but the old key is still removed.
            if (newPreferences.getSharedPreferences().contains("body-load-type")) {
                int mLoadingFullTextUnderOldMobileNetwork =
                        newPreferences.getSharedPreferences().getInt("body-load-type", 4);
                LogUtils.info(TAG,
                        "Load full text tags under the old mobile network is %s",
                        mLoadingFullTextUnderOldMobileNetwork);
                switch (mLoadingFullTextUnderOldMobileNetwork) {
                    case 1:
                    case 2:
                        newPreferences.setLoadMode(0);
                        break;
                    case 4:
                        newPreferences.setLoadMode(1);
                        break;
                }
                newPreferences.getEditor().remove("body-load-type").apply();
            }
        }
        oldKeyMap.clear();
        accountMap.clear();
    }

    /**
     * migrates the tables of the old database and then the preferences.
     * @param db SQLiteDatabase of current
     * @param context the context
     */
    public static void migrateDatabase(final Context context,
                                       final SupportSQLiteDatabase db) {
        try {
            // Order matters: triggers are dropped before tables are rebuilt; bodies run before
            // attachments, so writeBodyFiles2 reads the old Attachment table; signatures run after
            // messages, because they read Message and Mailbox.
            dropTriggers(db);
            migrateAccountTable(db);
            migrateBodyTable(context, db);
            migrateAttachmentTable(db);
            migrateMessageTable(context,db);
            migrateSignatures(context, db);
            migrateEventTable(db);
            migrateContacts(context, db);
            migrateMessageDeletesTable(db);
            migrateMessageUpdatesTable(db);
            migrateCredentialTable(db);

            // rsakey rows must be read before migrateHostAuthPasswords, which deletes them after a
            // successful re-encryption.
            HashMap<String, String> rsaKeys = readRsaKeys(db);
            migrateHostAuthPasswords(rsaKeys, db);
            upgradeReserved(db);
            reservedStepJ(db);
            reservedStepG();
            reservedStepH();
            reservedStepK();

            // Runs after the event migration has read the Alarm table for reminders.
            dropCalendarTables(db);

            // Triggers and Message indexes are created only after every table has been rebuilt, so
            // copies and drops above fire no triggers.
            createTriggers(context, db);

            DBHelper.refreshMessageTable(db, "Message");
            DBHelper.refreshMessageTable(db, "Message_Deletes");
            DBHelper.refreshMessageTable(db, "Message_Updates");
            // Runs after the three refreshMessageTable calls so the message type values are
            // upgraded on the refreshed tables.
            upgradeMessageTypes(db);

        } catch (SQLException e) {
            // Only SQLException is caught; the failing step and all later database steps are
            // skipped, and any other exception type ends the whole method before preferences are
            // migrated.
            LogUtils.warn(TAG, "exception happen when migrate database and message: %s", e.getMessage());
        }

        // Preference steps run even after a database failure; deleteOldPreferenceFiles comes last
        // because the earlier two read the files it removes.
        migratePreferences(context);
        migrateSearchKeywords(context);
        deleteOldPreferenceFiles(context);
    }

    private static void migratePreferences(final Context context){
        final MailPrefs mailPrefs = MailPrefs.get();
        SharedPreferences oldMailPreferences = mailPrefs.getSharedPreferences();
        // The guide flag is copied only when the old key exists, then the old key is removed.
        if (oldMailPreferences.contains("GUIDE_HAS_SHOW_key")) {
            mailPrefs.setGuideShown(oldMailPreferences.getBoolean("GUIDE_HAS_SHOW_key", false));
            mailPrefs.getEditor().remove("GUIDE_HAS_SHOW_key");
            mailPrefs.getEditor().apply();
        }
        // Empties the cached set held by MailPrefs when one is present.
        Set<String> cachedSet = mailPrefs.getCachedSet();
        if (null != cachedSet) {
            cachedSet.clear();
        }
        final SharedPreferences oldPreferences = Preferences.getPreferences(context).getSharedPreferences();
        SharedPreferences.Editor oldEditor = oldPreferences.edit();
        // topic_merge, confirm_delete and confirm_send are copied only when present, so absent
        // keys leave the MailPrefs defaults in place.
        if (oldPreferences.contains("topic_merge")) {
            boolean aggregationMode = oldPreferences.getBoolean("topic_merge", true);
            mailPrefs.setTopicMergeEnabled(aggregationMode);
            LogUtils.info(TAG, "Old AggregationMode value is %s ", aggregationMode);
        }
        if (oldPreferences.contains("confirm_delete")) {
            mailPrefs.setConfirmDelete(
                    oldPreferences.getBoolean("confirm_delete", false));
        }
        if (oldPreferences.contains("confirm_send")) {
            boolean mConfirmBeforeSending = oldPreferences.getBoolean("confirm_send", false);
            mailPrefs.setSendConfirmEnabled(mConfirmBeforeSending);
            LogUtils.info(TAG, "Old ConfirmSend value is %s ",
                    mConfirmBeforeSending);
        }
        oldPreferences.getBoolean("ad_merge", true);
        oldPreferences.getBoolean("local-search", false);
        oldPreferences.getBoolean("head_icon_switch", false);

        // All old keys are removed through one editor, applied once below, whether or not they
        // were present.
        oldEditor.remove("topic_merge").remove("ad_merge");
        oldEditor.remove("confirm_delete");
        oldEditor.remove("confirm_send");
        oldEditor.remove("local-search");
        oldEditor.remove("head_icon_switch");
        oldEditor.apply();

        // The old contact permission state is copied only when READ_CONTACTS has a stored entry.
        SharedPreferences oldUtilPreferences = context.getSharedPreferences("sharepreference_util", Context.MODE_PRIVATE);
        if (oldUtilPreferences.contains(Manifest.permission.READ_CONTACTS)) {
            boolean hasReadContactPermission = oldUtilPreferences.getBoolean(Manifest.permission.READ_CONTACTS, false);
            oldUtilPreferences.getBoolean(Manifest.permission.WRITE_CONTACTS, false);
            oldUtilPreferences.getBoolean(Manifest.permission.READ_CALENDAR, false);
            oldUtilPreferences.getBoolean(Manifest.permission.WRITE_CALENDAR, false);
            mailPrefs.setReadContactsGranted(hasReadContactPermission);
        }

        // Account preferences are migrated last, after the global settings above.
        migrateAccountPreferences(context);

        finishPreferenceMigration();
    }

    public static void migrateAttachmentTable(final SupportSQLiteDatabase db) {
        final String tempTable = "temp_attachment_table";
        // DBHelper builds the new attachment layout under the temp name.
        DBHelper.createAttachmentTable(db, tempTable);
        /*first step,insert date to temp_Attachment_table.*/

        final String updateExtraData = "INSERT INTO temp_attachment_table ( _id,fileName,mimeType,size,contentId,contentUri,messageKey,location,encoding,content,flags,content_bytes,accountKey,uiState,uiDestination,uiDownloadedSize,cachedFile )" +
                " SELECT  _id,fileName,mimeType,size,contentId,contentUri,messageKey,location,encoding,content,flags,content_bytes,accountKey,uiState,uiDestination,uiDownloadedSize,cachedFile FROM Attachment";
        // Copies 17 columns; a failure here leaves the old table in place since the drop is not
        // reached.
        db.execSQL(updateExtraData);

        /*then delete the old attachment table*/
        db.execSQL("DROP TABLE Attachment");

        /*last, rename the temp_attachment_table to attachment table*/
        final String reName = "ALTER TABLE " + tempTable + " RENAME TO Attachment";
        // After the rename the cleanup statements below run in order: orphaned rows with
        // accountKey 0 and flags 1 go first, then attachments in type 3 mailboxes whose uiState is
        // not 3, then the pop3 location and uiState 1 updates. writeBodyFiles2 has already used
        // the uiState 3 rows, which this cleanup keeps.
        db.execSQL(reName);

        /*the attachment which do not belong to any account is not available.*/
        db.execSQL("DELETE FROM Attachment WHERE accountKey = 0  AND flags = 1");

        /*delete the attachments of messages in mailboxes of type 3 whose uiState is not 3.*/
        db.execSQL("DELETE FROM Attachment WHERE _id in (SELECT a._id FROM Message m, Attachment a, Mailbox b WHERE m.mailboxKey = b._id AND m._id= a.messageKey AND b.type=3 AND a.uiState <> 3)");

        /*attachments of pop3 accounts with uiState 0 lose their location.*/
        db.execSQL("UPDATE Attachment SET location = null  WHERE accountKey IN (SELECT a._id FROM Account a, HostAuth h WHERE a.hostAuthKeyRecv = h._id AND h.protocol= 'pop3') AND uiState = 0");

        /*attachments with uiState 1 lose their content uri and get destination 0.*/
        db.execSQL("UPDATE Attachment SET contentUri = null, uiDestination = 0  WHERE uiState = 1");
        LogUtils.info(TAG, " finish migrateAttachmentData!");
    }

    /**
     * copies the bodies of the old body database into the Body table.
     * @param db SQLiteDatabase of current
     * @param context to get databases.
     */
    public static void migrateBodyTable(final Context context,
                                        final SupportSQLiteDatabase db) {
        // The Body table is created even when no old body database exists.
        DBHelper.createBodyTable(db);
        /*first step,insert date to temp_Body_table.*/

        final File dbFile = context.getDatabasePath("EmailProviderBody.db");
        // Rows are copied only when EmailProviderBody.db is present; the delete call at the end
        // runs either way.
        if (dbFile.exists()) {
            final SQLiteDatabase oldDb = context.openOrCreateDatabase("EmailProviderBody.db",
                    Context.MODE_PRIVATE, null);
            // Reads every row of the old Body table using Body.CONTENT_PROJECTION positions 1 to
            // 8.
            final Cursor cursor = oldDb.query("Body", EmailContent.Body.CONTENT_PROJECTION,
                    null, null, null, null, null);
            try {
                // All inserts and cid updates made by writeBodyFiles2 share one transaction on db;
                // body files written to disk are not part of it and stay written if the
                // transaction rolls back.
                db.beginTransaction();
                while (cursor.moveToNext()) {
                    ContentValues tmpValues = new ContentValues();
                    // sourceMessageKey is read as a string while messageKey and quotedTextStartPos
                    // are read as ints.
                    tmpValues.put("messageKey", cursor.getInt(1));
                    tmpValues.put("htmlContent", cursor.getString(2));
                    tmpValues.put("textContent", cursor.getString(3));
                    tmpValues.put("htmlReply", cursor.getString(4));
                    tmpValues.put("textReply", cursor.getString(5));
                    tmpValues.put("sourceMessageKey", cursor.getString(6));
                    tmpValues.put("introText", cursor.getString(7));
                    tmpValues.put("quotedTextStartPos", cursor.getInt(8));
                    // A failed insert is ignored, and the body files for that message are still
                    // rewritten below.
                    try {
                        db.insert("Body", SQLiteDatabase.CONFLICT_REPLACE, tmpValues);
                    } catch (Exception e) {
                        // a failed insert does not stop the migration
                    }
                    // messageKey was stored as an Integer, which getAsLong converts to a long.
                    final long messageId = tmpValues.getAsLong("messageKey");
                    // Old body files are deleted before writeBodyFiles2 writes new ones for the
                    // same message.
                    EmailProvider.deleteBodyFiles(context, messageId);
                    writeBodyFiles2(context, db, messageId, tmpValues);
                    LogUtils.info(TAG, " migrateBodyData for message " + messageId);
                }
                // Marked successful only when every row was handled; an exception skips this and
                // endTransaction rolls back all Body and Attachment changes.
                db.setTransactionSuccessful();
            } finally {
                // The transaction ends before the cursor and the old database are closed.
                db.endTransaction();
                cursor.close();
                oldDb.close();
            }
        }
        // Removes the old body database whether or not it existed or was copied.
        context.deleteDatabase("EmailProviderBody.db");
        LogUtils.info(TAG, " finish migrateBodyData!");
    }

    public static void migrateContacts(final Context context,
                                       final SupportSQLiteDatabase db){

        // The new contact table is created under its final name, not as a temp table, because it
        // is filled from Contact.db rather than from an existing table.
        final String tempContactTable = "contact";
        createContactTable(db, tempContactTable);
        // Contacts are unique per contact_mail and my_email pair; SQLite matches `Contact` to the
        // table named contact regardless of case.
        final String uniqueIndexContactSql = "CREATE UNIQUE INDEX IF NOT EXISTS `index_Contact_contact_mail_my_email`"
                + " ON `Contact` (`contact_mail`,`my_email`)";
        db.execSQL(uniqueIndexContactSql);

        final String deleteContacts = "create trigger contact_delete before delete on Account begin delete " +
                "from contact " + " where my_email=old.emailAddress; end";
        // Deleting an account removes the contacts whose my_email equals the account's
        // emailAddress.
        db.execSQL(deleteContacts);
        final File dbFile = context.getDatabasePath("Contact.db");
        // Without Contact.db the method returns after creating the table, index and trigger, with
        // nothing to copy.
        if (!dbFile.exists()) {
            return;
        }

        final SQLiteDatabase oldDb = context.openOrCreateDatabase("Contact.db", Context.MODE_PRIVATE, null);
        final Cursor cursor = oldDb.query("contact_table", contactTableColumns, null, null, null, null, null);
        final Cursor vipCursor = oldDb.query("vipcontact", vipContactColumns, null, null, null, null, null);
        try {
            List<Contact> contactList = new ArrayList<>();
            List<Contact> vipContacts = new ArrayList<>();

            // VIP rows become contacts with is_vip 1, an address lowercased with the default
            // locale, and the fixed text "Account Id" as the last constructor argument.
            while (vipCursor.moveToNext()) {
                final String name = vipCursor.getString(5);
                final String email = vipCursor.getString(1).toLowerCase(Locale.getDefault());
                final int isVIP = 1;
                final Contact contactVo = new Contact(name, email, isVIP, "Account Id");
                vipContacts.add(contactVo);
            }
            /*migrate Contact Table*/
            while (cursor.moveToNext()) {
                // Regular contacts take position 1 as name, 2 as the lowercased address and 10
                // (myemail) as the last constructor argument.
                final String name = cursor.getString(1);
                final String email = cursor.getString(2).toLowerCase(Locale.getDefault());
                final int isVIP = 0;
                final String accountId = cursor.getString(10);
                final Contact contactVo = new Contact(name, email, isVIP, accountId);
                // Equality follows Contact.equals; a regular row that matches a VIP entry gets
                // frequency 1 while keeping is_vip 0, and that VIP entry is removed so it is not
                // added twice.
                if (vipContacts.contains(contactVo)) {
                    contactVo.setFrequency(1);
                    vipContacts.remove(contactVo);
                }
                contactList.add(contactVo);
            }

            // VIP entries left without a matching regular row are added with is_vip 1.
            if (vipContacts.size() > 0) {
                contactList.addAll(vipContacts);
            }

            // Inserting happens on a pool thread and can finish after this method returns;
            // contactList is complete before submission and is not changed afterward.
            ThreadPool.getInstance().submit(jc -> saveContacts(contactList, jc), "MigrationManager-migrateContactsData", true);

        } catch (SQLException e) {
            LogUtils.info(TAG, " exception happen when  migrateContactsData!");
        } finally {
            // Both cursors and the old database are closed even when reading fails.
            cursor.close();
            vipCursor.close();
            oldDb.close();
        }

        // Runs after the contacts are in memory, so deleting the file does not affect the queued
        // insert.
        context.deleteDatabase("Contact.db");
        LogUtils.info(TAG, " finish migrateContactsData!");
    }

    /**
     * copies the credential table into a new table with the same columns.
     * @param db SQLiteDatabase of current
     */
    public static void migrateCredentialTable(final SupportSQLiteDatabase db) {
        final String tempCredentialTable = "temp_credential_table";
        StringBuilder message = new StringBuilder();
        // Recreates the same five columns the copy below reads from Credential.
        message.append("create table " + tempCredentialTable + " (");
        message.append("_id").append(" integer primary key autoincrement, ");
        message.append("provider").append(" text,");
        message.append("accessToken").append(" text,");
        message.append("refreshToken").append(" text,");
        message.append("expiration").append(" integer");

        message.append(");");
        db.execSQL(message.toString());
        /*first step,insert date to temp_credential_table.*/

        final String updateExtraData = "INSERT INTO temp_credential_table (_id,provider,accessToken,refreshToken,expiration )"
                + " SELECT _id,provider,accessToken,refreshToken,expiration FROM Credential";
        // Copies all five columns; the drop below runs only if this copy succeeds.
        db.execSQL(updateExtraData);

        /*then delete the old credential table*/
        db.execSQL("DROP TABLE Credential");

        /*last, rename the temp_credential_table to credential table*/
        final String reName = "ALTER TABLE " + tempCredentialTable + " RENAME TO Credential";
        // After the rename, host_auth_delete created in createTriggers deletes from this table.
        db.execSQL(reName);

        LogUtils.info(TAG, " finish migrateCredentialData!");
    }

    /**
     * copies the event table into the new layout and derives the reminder from the alarms.
     * @param db SQLiteDatabase of current
     */
    public static void migrateEventTable(final SupportSQLiteDatabase db) {
    final String tempEventTable = "temp_event_table";
        // Uses "if not exists" plus a messagekey index, which moves with the table on rename.
        createEventTable(db, tempEventTable);
        /*first step,insert date to temp_event_table.*/
        final String updateExtraData = "INSERT INTO temp_event_table (_id,uid,dtstamp,dtstart,dtend,messagekey,eventLocation,title,eventStatus,allDay )"
                + " SELECT _id,sync_data2 as uid,dtstamp,dtstart,dtend,messagekey,eventLocation,title,16 as eventStatus,allDay"
                + " FROM Event";

        // Copies sync_data2 as uid and sets eventStatus to 16 for every row; description and
        // reminder start null.
        db.execSQL(updateExtraData);

        /*then delete the old event table*/
        db.execSQL("DROP TABLE Event");

        /*last, rename the temp_event_table to event table*/
        final String reName = "ALTER TABLE " + tempEventTable + " RENAME TO Event";
        // The reminder update that follows reads Alarm by eventKey and maps its trigger duration
        // to minutes (-PT1H gives 60, -P1D gives 1440, unknown triggers give 15); an event without
        // an Alarm row gets null, and with several alarms the subquery takes the first row
        // returned.
        db.execSQL(reName);

        /*last , we update the reminder of Event. eg. "reminder": 15. it means reminder the user 15 minutes ahead*/
        db.execSQL("UPDATE Event SET reminder = (SELECT CASE Alarm.'trigger' WHEN '-PT5M' THEN 5  WHEN '-PT15M' THEN 15  WHEN '-PT30M' THEN 30 WHEN '-PT1H' THEN 60  WHEN '-P1D' THEN 1440  WHEN '-P1W' THEN 10080 ELSE 15 END  FROM Alarm WHERE Alarm.eventKey=Event._id)");

        LogUtils.info(TAG, " finish migrateEventData!");
    }
}
