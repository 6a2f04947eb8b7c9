/*
 * Creates and migrates the local SQLite database of contacts, nickname keys and address entries in
 * crowdsourcing. onCreate builds the three tables, then the indexes and a join view over contacts
 * and nicknames. onUpgrade runs versioned steps in order, each guarded by oldVersion. The version
 * 5 step rebuilds the contact table, fills in pinyin and recalculates timestamps. Later steps
 * delete address rows and evict the same keys from AdvertisementAddressLoader's shared cache, so
 * the database and that cache agree.
 */
package com.velberia.email.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velberia.emailcommon.mail.AdvertisementAddressInfor;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.photomanager.AdvertisementAddressLoader;
import com.velberia.mail.utils.HanZiToPinYin;

import java.util.concurrent.ConcurrentHashMap;

public class ContactDBHelper extends SQLiteOpenHelper
{

    private static final String TAG = "ContactDBHelper";

    private static final String DB_NAME = "Contact.db";

    /**
     * Every upgrade block in onUpgrade targets a version at or below this value, so raising it
     * needs a matching oldVersion block.
     */
    private static final int DB_VERSION = 10;


    /**
     * Kept only for the version 5 upgrade step, which passes it to
     * ContactReCalculateLastTimestamp.
     */
    private Context mContext;


    /**
     * Contacts are stored per owning account in myemail; the unique(email,myemail) replace rule
     * makes a second insert of the same pair delete the old row and keep the new one.
     */
    static String createaccountsql = "create table IF NOT EXISTS contact_table ("
            + "_id integer primary key autoincrement, "
            + "name text, "
            + "email text not null, "
            + "blacklist integer default 0, "
            + "writelist integer default 1, "
            + "weight REAL default 1.0, "
            + "nickname text, "
            + "pinyin text ,"
            + "fristpinyin text , "
            + "isenable integer default 1, " // 该记录是否有效,0无效，1有效
            + "myemail text, "
            + "lasttime text ,"
            + "timeStamp integer ,"
            + "selected text, "
            + "color integer default 0, " // 联系人的颜色
            + "unread2top integer default 0, "
            + "pop integer default 0, "
            + "dirty integer, "
            + "lastTimestamp integer ,"
            + "unique(email,myemail) on conflict replace);";

    /**
     * Each row links a lookup key and its len to an email; the view joins this table to contacts
     * on email.
     */
    static String createnicknamesql = "create table IF NOT EXISTS nick_table ("
            + "key text not null , " + "len integer ," + "email text not null);";

    /**
     * Generic rows keyed by source_type_id; the seed data puts a full address in data1 for type 0
     * and a domain suffix for type 1.
     */
    static String createcrowdsourcing = "create table IF NOT EXISTS crowdsourcing (_id integer primary key autoincrement, source_type_id integer, data1 text, data2 text, data3 text, data4 text, data5 text, data6 text, data7 text, data8 text, data9 text );";

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created before createContactNickView, because the view selects from both
        // contact_table and nick_table.
        db.execSQL(createaccountsql);
        db.execSQL(createnicknamesql);
        db.execSQL(createcrowdsourcing);
        createContactIndex(db);
        createContactNickView(db);
    }

    private void createContactIndex(SQLiteDatabase db) {
        // Each index is dropped before it is created, so the method can run again during upgrade
        // without failing on an existing name.
        String index_email_myemail = "DROP INDEX IF EXISTS contact_email_myemail_index";
        db.execSQL(index_email_myemail);
        index_email_myemail = "CREATE INDEX contact_email_myemail_index ON contact_table (email,myemail);";
        db.execSQL(index_email_myemail);
        String myEmailIndex = "DROP INDEX IF EXISTS contact_myemail_index";
        db.execSQL(myEmailIndex);
        myEmailIndex = "CREATE INDEX contact_myemail_index ON contact_table (myemail);";
        db.execSQL(myEmailIndex);
    }

    private void createContactNickView(SQLiteDatabase db) {
        // An inner join, so a contact with no nick_table row is absent from the view, and a
        // contact with two nick rows appears twice.
        String createsql = "create view view_contact_nick as select _id,name,"
                + "contact_table.email,blacklist,writelist,weight,nickname,pinyin,fristpinyin,isenable,myemail,lasttime,timeStamp,selected,color,unread2top,pop,dirty,lastTimestamp,key,len"
                + " from contact_table join nick_table"
                + " on contact_table.email=nick_table.email";
        db.execSQL(createsql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The blocks are cumulative: a version 2 database runs every step from 3 through 10 in
        // order, while a version 9 database runs only the last block.
        if (newVersion > oldVersion) {
            if (oldVersion < 3) {
                db.execSQL("alter table contact_table add column timeStamp integer");
            }
        }
        if (oldVersion < 4) {
            // The table is created and seeded here; the version 6 step creates it again, and IF
            // NOT EXISTS makes that repeat harmless.
            db.execSQL(createcrowdsourcing);
            insertSampleDataForCrowd(db);
        }

        if (oldVersion < 5) {

            // Rebuild: rename, recreate, then copy with email, pinyin and myemail lowercased; the
            // old id column becomes _id, and the columns not listed get their defaults or null.
            db.execSQL("ALTER TABLE " + "contact_table" + " RENAME TO " + "old_contact_table");
            db.execSQL(createaccountsql);
            db.execSQL("insert into contact_table (_id, name, email, blacklist, writelist, weight, nickname, pinyin, fristpinyin, isenable, myemail, lasttime, timeStamp, selected) "
                            + " select id, name, LOWER(email), blacklist, writelist, weight, nickname, LOWER(pinyin), fristpinyin, isenable, LOWER(myemail), lasttime, timeStamp, selected from "
                            + "old_contact_table");
            db.execSQL("DROP TABLE " + "old_contact_table");
            // Every copied row has a non-null email because of the not null constraint, so every
            // row is flagged dirty.
            db.execSQL("update contact_table set dirty=1 where email" + " is not null");
            db.execSQL("drop table if exists map_table");
            // The view is dropped before nick emails are lowercased and then recreated, so that
            // its join still matches the lowercased contact emails.
            db.execSQL("DROP VIEW if exists " + "view_contact_nick");
            db.execSQL("update nick_table set email = lower(email)");
            createContactNickView(db);
            // Indexes are recreated because those on the renamed table were removed with it.
            createContactIndex(db);
            // Only rows whose pinyin is null or empty are filled.
            generatePinyin(db);
            // Relies on mContext, which the constructor sets before any upgrade runs.
            new ContactReCalculateLastTimestamp().reCalculate(mContext, db);
        }
        if (oldVersion < 6) {
            db.execSQL(createcrowdsourcing);

        }
        if (oldVersion < 7) {
            db.execSQL("update crowdsourcing set data4 = 0 where source_type_id = 2");

        }
        if (oldVersion < 8) {
            db.execSQL("update crowdsourcing set data3 = replace(data3, 'http://storage.example/mail-imgs', 'http://cdn.example' ) ");

        }
        if (oldVersion < 9) {
            // The matching cache entry is also removed, so the loader stops returning a row that
            // is no longer in the database.
            db.execSQL("delete  from crowdsourcing where  data1 = 'no_reply@email.apple.com' ");
            // 缓存同时清除
            ConcurrentHashMap<String, AdvertisementAddressInfor> advertisementAddressMap = AdvertisementAddressLoader.getADLoadCache();
            advertisementAddressMap.remove("no_reply@email.apple.com");
        }

        if (oldVersion < 10) {
            // The three deletes are committed together, and the cache entries are evicted after
            // that commit.
            db.beginTransaction();
            db.execSQL("delete  from crowdsourcing where  data1 = 'research@citics.com' ");
            db.execSQL("delete  from crowdsourcing where  data1 = 'yjbg@vip.xyzq.com.cn' ");
            db.execSQL("delete  from crowdsourcing where  data1 = 'research@guangfa.com.cn' ");
            db.setTransactionSuccessful();
            db.endTransaction();
            // 缓存同时清除
            ConcurrentHashMap<String, AdvertisementAddressInfor> advertisementAddressMap = AdvertisementAddressLoader.getADLoadCache();
            advertisementAddressMap.remove("research@citics.com");
            advertisementAddressMap.remove("yjbg@vip.xyzq.com.cn");
            advertisementAddressMap.remove("research@guangfa.com.cn");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs, leaving the schema unchanged; overriding it avoids the exception that
        // SQLiteOpenHelper's default downgrade throws.
        LogUtils.d(TAG, "Downgrade from v" + oldVersion + " to v" + newVersion);
    }

    private static void generatePinyin(SQLiteDatabase db) {
        // Returns _id and name for each contact that still lacks pinyin.
        Cursor c = db.query("contact_table", new String[]{
                        "_id",
                        "name",
                        "pinyin"
                },
                "pinyin IS NULL" + " OR " + "pinyin" + "=''", null, null, null, null);
        // With no matching rows, no transaction is opened; the cursor is closed in either case.
        if (c != null && c.getCount() > 0) {
            StringBuilder sb = new StringBuilder();
            db.beginTransaction();
            while (c.moveToNext()) {
                sb.append("update " + "contact_table");
                sb.append(" set ").append("pinyin").append("='");
                // The name is converted by HanZiToPinYin, then passed through
                // Utilities.preProcessSql before it is placed between the quotes of the UPDATE.
                sb.append(Utilities.preProcessSql(HanZiToPinYin.toPinYin(c.getString(1))));
                sb.append("' where ").append("_id").append("=").append(c.getInt(0));
                db.execSQL(sb.toString());
                // The builder is cleared so that it can be reused for the next row's statement.
                sb.setLength(0);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Seeds four type 0 sender addresses and one type 1 domain suffix with data2 set to 1.
     */
    private static void insertSampleDataForCrowd(SQLiteDatabase db) {
        db.execSQL("insert into crowdsourcing (source_type_id, data1) values (0, 'member@linkedin.com')");
        db.execSQL("insert into crowdsourcing (source_type_id, data1) values (0, 'invitations-no-reply@linkedin.com')");
        db.execSQL("insert into crowdsourcing (source_type_id, data1) values (0, 'digital-no-reply@amazon.com')");
        db.execSQL("insert into crowdsourcing (source_type_id, data1) values (0, 'resume@quickmail.51job.com')");
        // domain suffix
        db.execSQL("insert into crowdsourcing (source_type_id, data1, data2) values (1, 'vipshop.com', 1)");
    }

    private ContactDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    /**
     * Public entry point that fixes the file name and version; a null factory means the default
     * cursor factory.
     */
    public ContactDBHelper(final Context context) {
        this(context, DB_NAME, null, DB_VERSION);
    }

}
