/*
 * Opens one shared Room database in the file email_room.db, holding nine entity tables at schema
 * version 8, and exposes one DAO per entity. getInstance builds it once with a chain of seven
 * migrations, each raising the version by one. A file at any version from 1 to 7 is therefore
 * walked step by step up to 8. The same first call creates the static DatabaseCache that getCache
 * and getExecutors return. Several DAOs can also be reached through short alias methods that
 * forward to the abstract getters.
 */
package com.norvavio.mail.rom.db;

import android.content.Context;

import androidx.room.migration.Migration;

import cache.DatabaseCache;

import androidx.room.Database;
import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.norvavio.mail.rom.db.cardinfo.ConversationCardInfo;
import com.norvavio.mail.rom.db.cardinfo.ConversationCardInfoDao;
import com.norvavio.mail.rom.db.cert.ServerCert;
import com.norvavio.mail.rom.db.cert.ServerCertDao;
import com.norvavio.mail.rom.db.contact.BContact;
import com.norvavio.mail.rom.db.contact.BContactDao;
import com.norvavio.mail.rom.db.contact.PublicBContact;
import com.norvavio.mail.rom.db.contact.PublicBContactDao;
import com.norvavio.mail.rom.db.contact.SConversation;
import com.norvavio.mail.rom.db.contact.SConversationDao;
import com.norvavio.mail.rom.db.message.MessageSyncFail;
import com.norvavio.mail.rom.db.message.MessageSyncFailDao;
import com.norvavio.mail.rom.db.pdf.PdfEntity;
import com.norvavio.mail.rom.db.pdf.PdfEntityDao;
import com.norvavio.mail.rom.db.pdf.PdfImage;
import com.norvavio.mail.rom.db.pdf.PdfImageDao;
import com.norvavio.mail.rom.db.pdf.SignatureEntity;
import com.norvavio.mail.rom.db.pdf.SignatureEntityDao;

@Database(entities = {BContact.class, PublicBContact.class, SConversation.class, ServerCert.class, SignatureEntity.class, PdfEntity.class, PdfImage.class, ConversationCardInfo.class, MessageSyncFail.class}, version = 8)
public abstract class RoomDatabase extends androidx.room.RoomDatabase {

    private static RoomDatabase instance;
    // Created together with instance in getInstance, so getCache and getExecutors return null
    // until that first call has run.
    private static DatabaseCache cache;

    public abstract BContactDao getBContactDao();

    public abstract PublicBContactDao getPublicBContactDao();

    public abstract SConversationDao getSConversationDao();

    public abstract ServerCertDao getServerCertDao();

    public abstract PdfEntityDao getPdfEntityDao();

    public abstract PdfImageDao getPdfImageDao();
    public abstract SignatureEntityDao getSignatureEntityDao();

    public abstract ConversationCardInfoDao getConversationCardInfoDao();

    public abstract MessageSyncFailDao getMessageSyncFailDao();

    // The callers name the DAOs in these forms too.
    public BContactDao bContact() {
        return getBContactDao();
    }

    // contactDao and bContact both forward to getBContactDao and so return whatever DAO Room
    // supplies there. The same holds for each pair of aliases below.
    public BContactDao contactDao() {
        return getBContactDao();
    }

    public PublicBContactDao publicBContactDao() {
        return getPublicBContactDao();
    }

    public PublicBContactDao publicContactDao() {
        return getPublicBContactDao();
    }

    public ServerCertDao serverCertDao() {
        return getServerCertDao();
    }

    public PdfEntityDao pdfEntityDao() {
        return getPdfEntityDao();
    }

    public PdfImageDao pdfImageDao() {
        return getPdfImageDao();
    }

    public SignatureEntityDao signatureEntityDao() {
        return getSignatureEntityDao();
    }

    public ConversationCardInfoDao cardInfoDao() {
        return getConversationCardInfoDao();
    }

    public MessageSyncFailDao messageSyncFailDao() {
        return getMessageSyncFailDao();
    }

    public DatabaseCache getCache() {
        return cache;
    }

    // Returns the same DatabaseCache as getCache; there is no separate executor object.
    public DatabaseCache getExecutors() {
        return cache;
    }

    private static final Migration migration1To2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Creates SConversation with an auto-increment key and three NOT NULL integer columns
            // that default to 0. IF NOT EXISTS keeps a rerun from failing, and the unique index
            // below allows at most one row per messageKey.
            database.execSQL("CREATE TABLE IF NOT EXISTS SConversation (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,messageKey INTEGER NOT NULL,'spam' INTEGER NOT NULL default 0,'ignore' INTEGER NOT NULL default 0,'accountKey' INTEGER NOT NULL default 0)");
            database.execSQL("create UNIQUE INDEX IF NOT EXISTS index_SConversation_messageKey ON SConversation ( messageKey )");
        }
    };

    private static final Migration migration2To3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite accepts a new NOT NULL column only with a non-null default, so every existing
            // BContact row gets upload = 0.
            database.execSQL("alter table  BContact add column upload INTEGER NOT NULL default 0");
        }
    };

    private static final Migration migration3To4 = new Migration(3, 4) {

        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Adds three independent tables. Their order does not matter, since none of the
            // statements references another table.
            createPdfEntityTable(database);
            createPdfImageTable(database);
            createSignatureEntityTable(database);
        }

        private void createPdfEntityTable(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS PdfEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,url TEXT ,attachmentName TEXT ,'attachmentKey' INTEGER NOT NULL,'accountKey' INTEGER NOT NULL,'timeStamp' INTEGER NOT NULL)");
        }

        private void createPdfImageTable(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS PdfImage (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,url TEXT,'attachmentKey' INTEGER NOT NULL,'pdfEntityKey' INTEGER NOT NULL,'position' INTEGER NOT NULL,'timeStamp' INTEGER NOT NULL)");
        }
        private void createSignatureEntityTable(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS signatureEntity (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,url TEXT,'accountKey' INTEGER NOT NULL,'timeStamp' INTEGER NOT NULL)");
        }
    };

    private static final Migration migration4To5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Adds ConversationCardInfo keyed by _id, with messageKey and accountKey required and
            // cardInfo TEXT allowed to be null.
            database.execSQL("CREATE TABLE IF NOT EXISTS ConversationCardInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,messageKey INTEGER NOT NULL,'accountKey' INTEGER NOT NULL ,'cardInfo' TEXT)");
        }
    };

    private static final Migration migration5To6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Each MessageSyncFail row pairs a serverId with an account and a count; every column
            // except serverId is NOT NULL.
            database.execSQL("CREATE TABLE IF NOT EXISTS MessageSyncFail (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,serverId TEXT,'accountKey' INTEGER NOT NULL ,'count' INTEGER NOT NULL)");
        }
    };

    private static final Migration migration6To7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing contacts get whitelist = 0, the same way upload is filled in migration2To3.
            database.execSQL("alter table BContact add column 'whitelist' INTEGER NOT NULL default 0 ");
            // This step also creates public_blacklist_contact, which has only an id and an email
            // column.
            database.execSQL("CREATE TABLE IF NOT EXISTS public_blacklist_contact (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,email TEXT)");
        }
    };
    private static final Migration migration7To8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // saveUrl is nullable with no default, so rows that existed before version 8 read it
            // as NULL.
            database.execSQL("alter table PdfEntity add column 'saveUrl' TEXT ");
        }
    };
    // Synchronized so that concurrent first calls build only one database and one cache. Later
    // calls return the stored instance and ignore the Context passed in.
    public static synchronized RoomDatabase getInstance(Context c) {
        if (instance == null) {
            // Uses the application context so that the static instance does not keep an Activity
            // alive.
            instance = Room.databaseBuilder(c.getApplicationContext(), RoomDatabase.class, "email_room.db")
                    .addMigrations(migration1To2)
                    .addMigrations(migration2To3)
                    .addMigrations(migration3To4)
                    .addMigrations(migration4To5)
                    .addMigrations(migration5To6)
                    .addMigrations(migration6To7)
                    .addMigrations(migration7To8)
                    .build();
            cache = new DatabaseCache();
            // Write-ahead logging is turned off before any DAO use opens the file.
            instance.getOpenHelper().setWriteAheadLoggingEnabled(false);
        }
        return instance;
    }
}
