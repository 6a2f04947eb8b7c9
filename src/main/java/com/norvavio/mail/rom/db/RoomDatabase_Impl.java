/*
 * Builds and opens the app's local SQLite store through Room: one schema of nine tables for
 * contacts, server certificates, conversation flags, PDF attachments and their page images,
 * signatures, conversation card data, message sync failures and a public block list, plus one
 * lazily created DAO per table. The framework calls createOpenHelper, whose delegate creates,
 * drops, migrates and validates the schema and records the database handle when the file opens.
 * createInvalidationTracker lists the same nine table names so changes to them can be observed.
 * Every DAO getter is built the first time it is called and then reused, with one lock on this
 * database object shared by all of them.
 */
package com.norvavio.mail.rom.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.norvavio.mail.rom.db.cardinfo.ConversationCardInfoDao;
import com.norvavio.mail.rom.db.cert.ServerCertDao;
import com.norvavio.mail.rom.db.contact.BContactDao;
import com.norvavio.mail.rom.db.contact.PublicBContactDao;
import com.norvavio.mail.rom.db.contact.SConversationDao;
import com.norvavio.mail.rom.db.message.MessageSyncFailDao;
import com.norvavio.mail.rom.db.pdf.PdfEntityDao;
import com.norvavio.mail.rom.db.pdf.PdfImageDao;
import com.norvavio.mail.rom.db.pdf.SignatureEntityDao;

import cardinfo.ConversationCardInfoDaoImpl;
import cert.ServerCertDaoImpl;
import contact.BContactDaoImpl;
import contact.PublicBContactDaoImpl;
import contact.SConversationDaoImpl;
import message.MessageSyncFailDaoImpl;
import pdf.PdfEntityDaoImpl;
import pdf.PdfImageDaoImpl;
import pdf.SignatureEntityDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Supplies the concrete schema and DAO instances for RoomDatabase; instances are meant to come
 * from Room's database builder, which calls the two create methods below before any DAO is used.
 */
@SuppressWarnings("unchecked")
public final class RoomDatabase_Impl extends RoomDatabase {
  /**
   * Each DAO field starts null and is filled once by its getter. volatile lets the unsynchronized
   * first read in a getter see a fully built DAO that another thread published inside the lock.
   */
  private volatile BContactDao _bContactDao;
  
  private volatile ServerCertDao _serverCertDao;
  
  private volatile SConversationDao _sConversationDao;
  
  private volatile PdfEntityDao _pdfEntityDao;
  
  private volatile PdfImageDao _pdfImageDao;
  
  private volatile SignatureEntityDao _signatureEntityDao;
  
  private volatile ConversationCardInfoDao _conversationCardInfoDao;
  
  private volatile MessageSyncFailDao _messageSyncFailDao;
  
  private volatile PublicBContactDao _publicBContactDao;
  
  /**
   * Wraps Room's schema logic in a RoomOpenHelper callback and hands it to the configured SQLite
   * helper factory. The two hash strings passed after the delegate are compared with what
   * room_master_table stores when an existing file is opened, and the delegate's version 8 is the
   * schema version that decides whether migrations run.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(8) declares schema version 8. Opening a file at a lower version makes Room run
    // migrations from the configuration and then call onValidateSchema; a new file goes through
    // createAllTables and onCreate instead.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // whitelist is NOT NULL with DEFAULT 0, so inserts that leave it out store 0.
        // onValidateSchema expects the same default as the string "0".
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BContact` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `email` TEXT, `pinyin` TEXT, `f_pinyin` TEXT, `myemail` TEXT, `upload` INTEGER NOT NULL, `whitelist` INTEGER NOT NULL DEFAULT 0)");
        // Unique over the pair (email, myemail): the same email may appear once per myemail value,
        // and a second insert of an identical pair breaks the constraint unless the DAO names a
        // conflict strategy.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_BContact_email_myemail` ON `BContact` (`email`, `myemail`)");
        // A plain index on the primary key column; onValidateSchema expects it by this exact name,
        // so dropping or renaming it makes validation fail.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_BContact__id` ON `BContact` (`_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ServerCert` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` TEXT, `accountKey` INTEGER NOT NULL, `cert` BLOB, `trust` INTEGER NOT NULL)");
        // uid is unique, so at most one stored certificate row per uid value; several rows with
        // NULL uid are still allowed by SQLite.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ServerCert_uid` ON `ServerCert` (`uid`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_ServerCert__id` ON `ServerCert` (`_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SConversation` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `messageKey` INTEGER NOT NULL, `spam` INTEGER NOT NULL, `ignore` INTEGER NOT NULL, `accountKey` INTEGER NOT NULL)");
        // Unique messageKey allows only one spam/ignore row per message key.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_SConversation_messageKey` ON `SConversation` (`messageKey`)");
        // No indexes on PdfEntity or the tables after it, matching the empty index sets their
        // validation builds.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PdfEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `saveUrl` TEXT, `attachmentName` TEXT, `attachmentKey` INTEGER NOT NULL, `accountKey` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PdfImage` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `attachmentKey` INTEGER NOT NULL, `pdfEntityKey` INTEGER NOT NULL, `position` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `signatureEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `accountKey` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ConversationCardInfo` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `messageKey` INTEGER NOT NULL, `accountKey` INTEGER NOT NULL, `cardInfo` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MessageSyncFail` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `serverId` TEXT, `accountKey` INTEGER NOT NULL, `count` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `public_blacklist_contact` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `email` TEXT)");
        // room_master_table holds the identity hash that Room reads back on later opens to check
        // the file matches this schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id with INSERT OR REPLACE keeps the table at a single row, overwriting the
        // hash on each call.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '61b591cde4fcdfdb383851a4d4d1801f')");
      }

      // Drops the nine entity tables, used for destructive migration. room_master_table is left in
      // place; Room rewrites its hash when createAllTables runs again afterwards.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `BContact`");
        _db.execSQL("DROP TABLE IF EXISTS `ServerCert`");
        _db.execSQL("DROP TABLE IF EXISTS `SConversation`");
        _db.execSQL("DROP TABLE IF EXISTS `PdfEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `PdfImage`");
        _db.execSQL("DROP TABLE IF EXISTS `signatureEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `ConversationCardInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `MessageSyncFail`");
        _db.execSQL("DROP TABLE IF EXISTS `public_blacklist_contact`");
        // mCallbacks is null when no callbacks were added to the builder, so every callback loop
        // checks for null first.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Callbacks are told only after every table is gone, so they see the empty file.
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file and forwards the event to each registered
      // callback in registration order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase must be set before the invalidation tracker and the callbacks run, because both
      // may issue queries through this database object.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // Prepares change tracking on the open connection before any user callback can write to
        // the tables.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Removes any FTS sync triggers before migrations alter tables, so a migration does not trip
      // over triggers tied to old table shapes.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing to rebuild after migration: createInvalidationTracker declares no shadow tables
      // whose triggers would need restoring.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Rebuilds the expected shape of each table and compares it with TableInfo.read from the
      // live file, table by table in creation order. The first mismatch returns false with a
      // message holding both shapes, and later tables are not checked; only when all nine match is
      // the result true.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsBContact = new HashMap<String, TableInfo.Column>(8);
        // Column arguments are name, type affinity, not-null, primary key position (1 for the
        // single key column, 0 otherwise), default value and origin. For _id that reads: INTEGER,
        // NOT NULL, first key column, no default.
        _columnsBContact.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBContact.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBContact.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBContact.put("pinyin", new TableInfo.Column("pinyin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBContact.put("f_pinyin", new TableInfo.Column("f_pinyin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBContact.put("myemail", new TableInfo.Column("myemail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBContact.put("upload", new TableInfo.Column("upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default "0" must match the DEFAULT 0 clause text in the CREATE statement, or the
        // comparison fails even when all columns exist.
        _columnsBContact.put("whitelist", new TableInfo.Column("whitelist", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // Empty sets still take part in the equals check: a foreign key added to the file but not
        // here also counts as a mismatch.
        final HashSet<TableInfo.ForeignKey> _foreignKeysBContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBContact = new HashSet<TableInfo.Index>(2);
        // Index entries must repeat name, uniqueness and column order exactly; (email, myemail) in
        // the reverse order would not match.
        _indicesBContact.add(new TableInfo.Index("index_BContact_email_myemail", true, Arrays.asList("email","myemail")));
        _indicesBContact.add(new TableInfo.Index("index_BContact__id", false, Arrays.asList("_id")));
        final TableInfo _infoBContact = new TableInfo("BContact", _columnsBContact, _foreignKeysBContact, _indicesBContact);
        // Reads columns, foreign keys and indexes of the named table from the open file; a missing
        // table yields an info with no columns, which then differs from the expected one.
        final TableInfo _existingBContact = TableInfo.read(_db, "BContact");
        if (! _infoBContact.equals(_existingBContact)) {
          // The message names the table and its entity class, then prints expected and found
          // shapes so a failed migration can be traced to the exact column or index.
          return new RoomOpenHelper.ValidationResult(false, "BContact(com.norvavio.mail.rom.db.contact.BContact).\n"
                  + " Expected:\n" + _infoBContact + "\n"
                  + " Found:\n" + _existingBContact);
        }
        // ServerCert expects five columns: cert is a nullable BLOB, while accountKey and trust
        // must be non-null integers.
        final HashMap<String, TableInfo.Column> _columnsServerCert = new HashMap<String, TableInfo.Column>(5);
        _columnsServerCert.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerCert.put("uid", new TableInfo.Column("uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerCert.put("accountKey", new TableInfo.Column("accountKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerCert.put("cert", new TableInfo.Column("cert", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsServerCert.put("trust", new TableInfo.Column("trust", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServerCert = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServerCert = new HashSet<TableInfo.Index>(2);
        // Expected unique uid index and the plain _id index, in line with the CREATE statements
        // above.
        _indicesServerCert.add(new TableInfo.Index("index_ServerCert_uid", true, Arrays.asList("uid")));
        _indicesServerCert.add(new TableInfo.Index("index_ServerCert__id", false, Arrays.asList("_id")));
        final TableInfo _infoServerCert = new TableInfo("ServerCert", _columnsServerCert, _foreignKeysServerCert, _indicesServerCert);
        final TableInfo _existingServerCert = TableInfo.read(_db, "ServerCert");
        if (! _infoServerCert.equals(_existingServerCert)) {
          return new RoomOpenHelper.ValidationResult(false, "ServerCert(com.norvavio.mail.rom.db.cert.ServerCert).\n"
                  + " Expected:\n" + _infoServerCert + "\n"
                  + " Found:\n" + _existingServerCert);
        }
        // SConversation expects every column non-null except none: all five are NOT NULL integers,
        // with only a unique index on messageKey.
        final HashMap<String, TableInfo.Column> _columnsSConversation = new HashMap<String, TableInfo.Column>(5);
        _columnsSConversation.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSConversation.put("messageKey", new TableInfo.Column("messageKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSConversation.put("spam", new TableInfo.Column("spam", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSConversation.put("ignore", new TableInfo.Column("ignore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSConversation.put("accountKey", new TableInfo.Column("accountKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSConversation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSConversation = new HashSet<TableInfo.Index>(1);
        _indicesSConversation.add(new TableInfo.Index("index_SConversation_messageKey", true, Arrays.asList("messageKey")));
        final TableInfo _infoSConversation = new TableInfo("SConversation", _columnsSConversation, _foreignKeysSConversation, _indicesSConversation);
        final TableInfo _existingSConversation = TableInfo.read(_db, "SConversation");
        if (! _infoSConversation.equals(_existingSConversation)) {
          return new RoomOpenHelper.ValidationResult(false, "SConversation(com.norvavio.mail.rom.db.contact.SConversation).\n"
                  + " Expected:\n" + _infoSConversation + "\n"
                  + " Found:\n" + _existingSConversation);
        }
        // PdfEntity expects three nullable text columns and three non-null integers, and no
        // indexes at all.
        final HashMap<String, TableInfo.Column> _columnsPdfEntity = new HashMap<String, TableInfo.Column>(7);
        _columnsPdfEntity.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfEntity.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfEntity.put("saveUrl", new TableInfo.Column("saveUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfEntity.put("attachmentName", new TableInfo.Column("attachmentName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfEntity.put("attachmentKey", new TableInfo.Column("attachmentKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfEntity.put("accountKey", new TableInfo.Column("accountKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfEntity.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPdfEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPdfEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPdfEntity = new TableInfo("PdfEntity", _columnsPdfEntity, _foreignKeysPdfEntity, _indicesPdfEntity);
        final TableInfo _existingPdfEntity = TableInfo.read(_db, "PdfEntity");
        if (! _infoPdfEntity.equals(_existingPdfEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "PdfEntity(com.norvavio.mail.rom.db.pdf.PdfEntity).\n"
                  + " Expected:\n" + _infoPdfEntity + "\n"
                  + " Found:\n" + _existingPdfEntity);
        }
        // PdfImage links rows by the integer pdfEntityKey and orders them by position, but the
        // schema declares no foreign key, so nothing in the database ties it to PdfEntity rows.
        final HashMap<String, TableInfo.Column> _columnsPdfImage = new HashMap<String, TableInfo.Column>(6);
        _columnsPdfImage.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfImage.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfImage.put("attachmentKey", new TableInfo.Column("attachmentKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfImage.put("pdfEntityKey", new TableInfo.Column("pdfEntityKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfImage.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPdfImage.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPdfImage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPdfImage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPdfImage = new TableInfo("PdfImage", _columnsPdfImage, _foreignKeysPdfImage, _indicesPdfImage);
        final TableInfo _existingPdfImage = TableInfo.read(_db, "PdfImage");
        if (! _infoPdfImage.equals(_existingPdfImage)) {
          return new RoomOpenHelper.ValidationResult(false, "PdfImage(com.norvavio.mail.rom.db.pdf.PdfImage).\n"
                  + " Expected:\n" + _infoPdfImage + "\n"
                  + " Found:\n" + _existingPdfImage);
        }
        // The table name here is lowercase signatureEntity, and the lookup below must use that
        // same spelling.
        final HashMap<String, TableInfo.Column> _columnsSignatureEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsSignatureEntity.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignatureEntity.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignatureEntity.put("accountKey", new TableInfo.Column("accountKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSignatureEntity.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSignatureEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSignatureEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSignatureEntity = new TableInfo("signatureEntity", _columnsSignatureEntity, _foreignKeysSignatureEntity, _indicesSignatureEntity);
        final TableInfo _existingSignatureEntity = TableInfo.read(_db, "signatureEntity");
        if (! _infoSignatureEntity.equals(_existingSignatureEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "signatureEntity(com.norvavio.mail.rom.db.pdf.SignatureEntity).\n"
                  + " Expected:\n" + _infoSignatureEntity + "\n"
                  + " Found:\n" + _existingSignatureEntity);
        }
        // ConversationCardInfo stores cardInfo as nullable text next to two non-null keys, with no
        // uniqueness on messageKey unlike SConversation.
        final HashMap<String, TableInfo.Column> _columnsConversationCardInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsConversationCardInfo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversationCardInfo.put("messageKey", new TableInfo.Column("messageKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversationCardInfo.put("accountKey", new TableInfo.Column("accountKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConversationCardInfo.put("cardInfo", new TableInfo.Column("cardInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConversationCardInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConversationCardInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConversationCardInfo = new TableInfo("ConversationCardInfo", _columnsConversationCardInfo, _foreignKeysConversationCardInfo, _indicesConversationCardInfo);
        final TableInfo _existingConversationCardInfo = TableInfo.read(_db, "ConversationCardInfo");
        if (! _infoConversationCardInfo.equals(_existingConversationCardInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "ConversationCardInfo(com.norvavio.mail.rom.db.cardinfo.ConversationCardInfo).\n"
                  + " Expected:\n" + _infoConversationCardInfo + "\n"
                  + " Found:\n" + _existingConversationCardInfo);
        }
        // MessageSyncFail keeps a non-null integer count per row; serverId is nullable text with
        // no unique index, so duplicate serverId rows are allowed.
        final HashMap<String, TableInfo.Column> _columnsMessageSyncFail = new HashMap<String, TableInfo.Column>(4);
        _columnsMessageSyncFail.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageSyncFail.put("serverId", new TableInfo.Column("serverId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageSyncFail.put("accountKey", new TableInfo.Column("accountKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessageSyncFail.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessageSyncFail = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessageSyncFail = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessageSyncFail = new TableInfo("MessageSyncFail", _columnsMessageSyncFail, _foreignKeysMessageSyncFail, _indicesMessageSyncFail);
        final TableInfo _existingMessageSyncFail = TableInfo.read(_db, "MessageSyncFail");
        if (! _infoMessageSyncFail.equals(_existingMessageSyncFail)) {
          return new RoomOpenHelper.ValidationResult(false, "MessageSyncFail(com.norvavio.mail.rom.db.message.MessageSyncFail).\n"
                  + " Expected:\n" + _infoMessageSyncFail + "\n"
                  + " Found:\n" + _existingMessageSyncFail);
        }
        // The block list table has only an id and a nullable email with no index, so the same
        // email can be stored more than once.
        final HashMap<String, TableInfo.Column> _columnsPublicBlacklistContact = new HashMap<String, TableInfo.Column>(2);
        _columnsPublicBlacklistContact.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPublicBlacklistContact.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPublicBlacklistContact = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPublicBlacklistContact = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPublicBlacklistContact = new TableInfo("public_blacklist_contact", _columnsPublicBlacklistContact, _foreignKeysPublicBlacklistContact, _indicesPublicBlacklistContact);
        final TableInfo _existingPublicBlacklistContact = TableInfo.read(_db, "public_blacklist_contact");
        if (! _infoPublicBlacklistContact.equals(_existingPublicBlacklistContact)) {
          return new RoomOpenHelper.ValidationResult(false, "public_blacklist_contact(com.norvavio.mail.rom.db.contact.PublicBContact).\n"
                  + " Expected:\n" + _infoPublicBlacklistContact + "\n"
                  + " Found:\n" + _existingPublicBlacklistContact);
        }
        // Reached only when all nine tables matched; a null message marks success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "61b591cde4fcdfdb383851a4d4d1801f", "3f42f7ed7c9376f6fb1d521df4506040");
    // Binds the database file name and the Room callback into the configuration the helper factory
    // needs.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder configuration, so the actual SQLite backend is chosen
    // there and not in this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Gives Room the table names to watch for writes so observers can be told when those tables
   * change.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names must match the CREATE statements exactly, including lowercase signatureEntity
    // and public_blacklist_contact, or change tracking for that table cannot be set up.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BContact","ServerCert","SConversation","PdfEntity","PdfImage","signatureEntity","ConversationCardInfo","MessageSyncFail","public_blacklist_contact");
  }

  /**
   * Fast path returns the cached DAO without locking. Otherwise it locks this database object,
   * checks again so two racing threads build only one instance, and returns the field from inside
   * the lock. Each getter below follows the same steps with its own field.
   */
  @Override
  public BContactDao getBContactDao() {
    if (_bContactDao != null) {
      return _bContactDao;
    } else {
      synchronized(this) {
        if(_bContactDao == null) {
          _bContactDao = new BContactDaoImpl(this);
        }
        return _bContactDao;
      }
    }
  }

  /**
   * Builds ServerCertDaoImpl once under the shared lock on this object.
   */
  @Override
  public ServerCertDao getServerCertDao() {
    if (_serverCertDao != null) {
      return _serverCertDao;
    } else {
      synchronized(this) {
        if(_serverCertDao == null) {
          _serverCertDao = new ServerCertDaoImpl(this);
        }
        return _serverCertDao;
      }
    }
  }

  /**
   * Builds SConversationDaoImpl once; later calls take the lock-free path.
   */
  @Override
  public SConversationDao getSConversationDao() {
    if (_sConversationDao != null) {
      return _sConversationDao;
    } else {
      synchronized(this) {
        if(_sConversationDao == null) {
          _sConversationDao = new SConversationDaoImpl(this);
        }
        return _sConversationDao;
      }
    }
  }

  /**
   * Builds PdfEntityDaoImpl once under the shared lock.
   */
  @Override
  public PdfEntityDao getPdfEntityDao() {
    if (_pdfEntityDao != null) {
      return _pdfEntityDao;
    } else {
      synchronized(this) {
        if(_pdfEntityDao == null) {
          _pdfEntityDao = new PdfEntityDaoImpl(this);
        }
        return _pdfEntityDao;
      }
    }
  }

  /**
   * Builds PdfImageDaoImpl once under the shared lock.
   */
  @Override
  public PdfImageDao getPdfImageDao() {
    if (_pdfImageDao != null) {
      return _pdfImageDao;
    } else {
      synchronized(this) {
        if(_pdfImageDao == null) {
          _pdfImageDao = new PdfImageDaoImpl(this);
        }
        return _pdfImageDao;
      }
    }
  }

  /**
   * Builds SignatureEntityDaoImpl once under the shared lock.
   */
  @Override
  public SignatureEntityDao getSignatureEntityDao() {
    if (_signatureEntityDao != null) {
      return _signatureEntityDao;
    } else {
      synchronized(this) {
        if(_signatureEntityDao == null) {
          _signatureEntityDao = new SignatureEntityDaoImpl(this);
        }
        return _signatureEntityDao;
      }
    }
  }

  /**
   * Builds ConversationCardInfoDaoImpl once under the shared lock.
   */
  @Override
  public ConversationCardInfoDao getConversationCardInfoDao() {
    if (_conversationCardInfoDao != null) {
      return _conversationCardInfoDao;
    } else {
      synchronized(this) {
        if(_conversationCardInfoDao == null) {
          _conversationCardInfoDao = new ConversationCardInfoDaoImpl(this);
        }
        return _conversationCardInfoDao;
      }
    }
  }

  /**
   * Builds MessageSyncFailDaoImpl once under the shared lock.
   */
  @Override
  public MessageSyncFailDao getMessageSyncFailDao() {
    if (_messageSyncFailDao != null) {
      return _messageSyncFailDao;
    } else {
      synchronized(this) {
        if(_messageSyncFailDao == null) {
          _messageSyncFailDao = new MessageSyncFailDaoImpl(this);
        }
        return _messageSyncFailDao;
      }
    }
  }

  /**
   * Builds PublicBContactDaoImpl once, which works on the public_blacklist_contact table.
   */
  @Override
  public PublicBContactDao getPublicBContactDao() {
    if (_publicBContactDao != null) {
      return _publicBContactDao;
    } else {
      synchronized(this) {
        if(_publicBContactDao == null) {
          _publicBContactDao = new PublicBContactDaoImpl(this);
        }
        return _publicBContactDao;
      }
    }
  }

}
