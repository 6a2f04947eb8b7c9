/*
 * Maps one row of the contact table to a mutable Java object and back, and holds the table names,
 * column names, projections and cursor indexes used to query it and its related tables. Reads go
 * through ContentResolver queries on ContactProvider.CONTENT_URI with CONTACT_PROJECTION, and
 * restore() copies each column by fixed position into the public fields. Writes go through
 * toContentValues(): save() inserts a new row and takes the new id from the returned URI, while
 * update() and updateBlackList() change an existing row selected by that id. mId is shared state:
 * it is NOT_SAVED until save() or restore() sets it, and it decides whether inserting or updating
 * is allowed. The nested interfaces only name tables, columns and cursor positions; CrowdData and
 * AdvertisementMap give different names to the same generic crowdsourcing columns.
 */
package com.velberia.email.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.velberia.log.utils.LogUtils;

public class ContactContent {

    /**
     * Sentinel id for an object that has no database row yet. isSaved() compares against it,
     * save() accepts only objects that still hold it, and update() accepts only objects that no
     * longer do.
     */
    public static final int NOT_SAVED = -1;

    /**
     * Row id. The no-argument constructor sets it to NOT_SAVED, restore() copies it from the
     * cursor, and save() sets it from the insert result.
     */
    public long mId;
    public String mName;
    public String mEmail;
    public int mBlacklist, mWritelist, mWeight, mColor;
    public String mNickname, mPinyin, mFirstPinyin, mMyEmail;
    /**
     * Built on the first getUri() call from the mId at that moment, then returned from the cache
     * on every later call.
     */
    private Uri mUri;
    public boolean isEnable;
    /**
     * restore() always resets this to 0 and does not read the lasttime column, and
     * toContentValues() does not write it.
     */
    public long mLastTime;
    public long mTimestamp;
    /**
     * restore() always resets this to false, although the selected column is in the projection,
     * and toContentValues() never writes it.
     */
    public boolean isSelected;
    public boolean mUnread2Top, mPop;
    /**
     * restore() reads this from the cursor, but toContentValues() does not write it back.
     */
    public boolean mDirty;
    public long mLastTimestamp;          // mark unread position

    public static interface ContactColumns {
        public static final String TABLE_NAME = "contact_table";//表名
        public static final String OLDID = "id";//老的索引id
        public static final String ID = "_id";//主键
        public static final String NAME = "name";//姓名
        public static final String EMAIL_ADDRESS = "email";//邮箱地址
        public static final String BLIST = "blacklist";//黑名单
        public static final String WLIST = "writelist";//白名单
        public static final String WEIGHT = "weight";//权重
        public static final String NICK_NAME = "nickname";//昵称
        public static final String PY = "pinyin"; //邮箱名拼音
        public static final String FPY = "fristpinyin"; //邮箱名第一个字母的拼音
        public static final String ENABLE = "isenable"; //邮箱名是否有效
        public static final String MY_EMAIL = "myemail"; //我的email
        public static final String USE_LAST_TIME = "lasttime"; //最后使用时间
        public static final String TIMESTAMP = "timeStamp";//时间戳
        public static final String ISSELECT = "selected";//选择
        public static final String COLOR = "color";//颜色
        public static final String UNREAD_TO_TOP = "unread2top"; //是否在主邮箱显示
        public static final String POP = "pop";
        public static final String DIRTY = "dirty";
        public static final String LAST_TIMESTAMP = "lastTimestamp"; // Mark unread position

        /**
         * Column order must match the INDEX_* constants below, because restore() reads by
         * position. Inserting or moving a column here shifts every later index and makes restore()
         * read the wrong fields.
         */
        public static final String[] CONTACT_PROJECTION = new String[]{
                ID,
                NAME,
                EMAIL_ADDRESS,
                BLIST,
                WLIST,
                WEIGHT,
                NICK_NAME,
                PY,
                FPY,
                ENABLE,
                MY_EMAIL,
                USE_LAST_TIME,
                TIMESTAMP,
                ISSELECT,
                COLOR,
                UNREAD_TO_TOP,
                POP,
                DIRTY,
                LAST_TIMESTAMP
        };
        /**
         * Holds the same 19 columns in the same order, so restore() works on its cursors too. It
         * adds the SQLite aggregate group_concat(_id) at position 19 (INDEX_ID_GROUPS), which
         * joins the ids of the grouped rows with commas. restore() ignores that column.
         */
        public static final String[] CONTACT_GROUP_PROJECTION = new String[]{
                ID,
                NAME,
                EMAIL_ADDRESS,
                BLIST,
                WLIST,
                WEIGHT,
                NICK_NAME,
                PY,
                FPY,
                ENABLE,
                MY_EMAIL,
                USE_LAST_TIME,
                TIMESTAMP,
                ISSELECT,
                COLOR,
                UNREAD_TO_TOP,
                POP,
                DIRTY,
                LAST_TIMESTAMP,
                "group_concat(_id)"
        };
        /**
         * Cursor positions of the columns in CONTACT_PROJECTION, from 0 to 18.
         */
        public static final int INDEX_ID = 0;
        public static final int INDEX_NAME = 1;
        public static final int INDEX_EMAIL_ADDRESS = 2;
        public static final int INDEX_BLIST = 3;
        public static final int INDEX_WLIST = 4;
        public static final int INDEX_WEIGHT = 5;
        public static final int INDEX_NICK_NAME = 6;
        public static final int INDEX_PY = 7;
        public static final int INDEX_FPY = 8;
        public static final int INDEX_ENABLE = 9;
        public static final int INDEX_MY_EMAIL = 10;
        public static final int INDEX_USE_LAST_TIME = 11;
        public static final int INDEX_TIMESTAMP = 12;
        public static final int INDEX_ISSELECT = 13;
        public static final int INDEX_COLOR = 14;
        public static final int INDEX_UNREAD_TO_TOP = 15;
        public static final int INDEX_POP = 16;
        public static final int INDEX_DIRTY = 17;
        public static final int INDEX_LAST_TIMESTAMP = 18;
        /**
         * Valid only for cursors built with CONTACT_GROUP_PROJECTION. A CONTACT_PROJECTION cursor
         * has no column 19.
         */
        public static final int INDEX_ID_GROUPS = 19;
    }

    /**
     * Only the table and column names of the nickname table. No code in this class reads or writes
     * that table.
     */
    public interface NickNameMap {
        public static final String TABLE_NAME = "nick_table";
        public static final String ACCOUNT_KEY = "key";
        public static final String EMAIL = "email";
        public static final String LEN = "len";
    }


    /**
     * Every other field keeps its Java default (null, 0 or false). mEmail and mMyEmail must be set
     * before toContentValues() or save(), because both strings are lowercased there.
     */
    public ContactContent() {
        mId = NOT_SAVED;
    }

    /**
     * The cursor must already sit on a row laid out like CONTACT_PROJECTION (or
     * CONTACT_GROUP_PROJECTION).
     */
    public ContactContent(Cursor cursor) {
        restore(cursor);
    }

    /** The contact's name, as the contact lists show it. */
    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }

    /** The contact's pinyin, which the lists sort and index by. */
    public String getPinyin() {
        return mPinyin;
    }

    /** The account the contact came from ("PB" for the phone book). */
    public String getMyEmail() {
        return mMyEmail;
    }

    //用来标识联系人，缺点在于mId标识需要在数据库插入数据后才获得。
    public boolean isSaved() {
        // An object restored from the database counts as saved. So does one whose save() has
        // returned.
        return mId != NOT_SAVED;
    }

    //根据mId重新生成Uri
    public Uri getUri() {
        // Appends mId to the provider URI; for example, mId 42 gives CONTENT_URI followed by /42.
        if (mUri == null) {
            mUri = ContentUris.withAppendedId(ContactProvider.CONTENT_URI, mId);
            return mUri;
        }
        return mUri;
    }

    private String getWhere() {
        // The id is a number, so it is put straight into the clause (for example "_id=42") without
        // selection arguments.
        return ContactColumns.ID + "=" + mId;
    }

    //根据数据库查询的Cursor实例化ContactContent对象
    public void restore(Cursor cursor) {
        // Does not move the cursor, so the caller must position it first, as the static lookups do
        // with moveToFirst().
        mId = cursor.getLong(ContactColumns.INDEX_ID);
        mName = cursor.getString(ContactColumns.INDEX_NAME);
        mEmail = cursor.getString(ContactColumns.INDEX_EMAIL_ADDRESS);
        mBlacklist = cursor.getInt(ContactColumns.INDEX_BLIST);
        mWritelist = cursor.getInt(ContactColumns.INDEX_WLIST);
        mWeight = cursor.getInt(ContactColumns.INDEX_WEIGHT);
        mNickname = cursor.getString(ContactColumns.INDEX_NICK_NAME);
        mPinyin = cursor.getString(ContactColumns.INDEX_PY);
        mFirstPinyin = cursor.getString(ContactColumns.INDEX_FPY);
        // Flags are stored as integers, and only exactly 1 reads as true. Any other value, such as
        // 0 or 2, gives false.
        isEnable = cursor.getInt(ContactColumns.INDEX_ENABLE) == 1;
        mMyEmail = cursor.getString(ContactColumns.INDEX_MY_EMAIL);
        // These two values are reset rather than read from the row, so a restored object never
        // carries them over.
        mLastTime = 0;
        mTimestamp = cursor.getLong(ContactColumns.INDEX_TIMESTAMP);
        isSelected = false;
        mColor = cursor.getInt(ContactColumns.INDEX_COLOR);
        mUnread2Top = cursor.getInt(ContactColumns.INDEX_UNREAD_TO_TOP) == 1;
        mPop = cursor.getInt(ContactColumns.INDEX_POP) == 1;
        mDirty = cursor.getInt(ContactColumns.INDEX_DIRTY) == 1;
        mLastTimestamp = cursor.getLong(ContactColumns.INDEX_LAST_TIMESTAMP);
    }

    //得到ConnentValues对象
    public ContentValues toContentValues() {
        // Writes only eight columns: name, email, blacklist, myemail, timeStamp, unread2top, pop
        // and lastTimestamp. Whitelist, weight, nickname, pinyin, enable, color, dirty, selected
        // and lasttime are left out, so save() never supplies them.
        ContentValues values = new ContentValues();
        values.put(ContactColumns.NAME, mName);
        values.put(ContactColumns.EMAIL_ADDRESS, mEmail.toLowerCase());
        values.put(ContactColumns.BLIST, mBlacklist);
        values.put(ContactColumns.MY_EMAIL, mMyEmail.toLowerCase());
        values.put(ContactColumns.TIMESTAMP, mTimestamp);
        values.put(ContactColumns.UNREAD_TO_TOP, mUnread2Top? 1 : 0);
        values.put(ContactColumns.POP, mPop? 1 : 0);
        values.put(ContactColumns.LAST_TIMESTAMP, mLastTimestamp);
        return values;
    }

    //插入新的ContactContent到数据库中
    public Uri save(Context context) {
        // Guards against inserting the same object twice. A second save() on the same object
        // throws instead of creating a duplicate row.
        if (isSaved()) {
            throw new UnsupportedOperationException();
        }
        Uri res = context.getContentResolver().insert(ContactProvider.CONTENT_URI, toContentValues());
        // Takes the second path segment of the returned URI as the new id. For example, a returned
        // path of /contact/42 gives segments "contact" and "42", so mId becomes 42. A segment that
        // is not a number makes parseLong throw NumberFormatException.
        String insertId = res.getPathSegments().get(1);
        mId = Long.parseLong(insertId);

        return res;
    }

    //更新数据库中ConnentContent
    private int update(Context context, ContentValues values) {
        // A new object has no id to select by, so updating it throws rather than running a clause
        // like _id=-1.
        if (!isSaved()) {
            throw new UnsupportedOperationException();
        }
        // Returns the number of rows the provider reports as changed. The where clause matches at
        // most the one row with this id.
        return context.getContentResolver().update(ContactProvider.CONTENT_URI, values, getWhere(), null);
    }

    /**
     * Sends no database write when the value is unchanged. The field is set only after update()
     * returns, so if update() throws, the object keeps its old value.
     */
    public void updateBlackList(Context context, int blacklist) {
        if (blacklist != mBlacklist) {
            ContentValues values = new ContentValues(1);
            values.put(ContactColumns.BLIST, blacklist);
            update(context, values);
            mBlacklist = blacklist;
        }
    }

    /**
     * Returns null when no row has this id or when the query throws; the exception is logged, not
     * rethrown. The finally block closes the cursor on every path.
     */
    public static ContactContent restoreContactWithId(Context context, long id) {
        ContactContent content = null;
        Cursor c = null;
        try {
            final String selection = ContactColumns.ID + "=" + id;

            c = context.getContentResolver().query(ContactProvider.CONTENT_URI,
                    ContactColumns.CONTACT_PROJECTION,
                    selection, null, null);
            if ((c != null) && c.moveToFirst()) {
                content = new ContactContent();
                content.restore(c);
            }
        } catch (Exception e) {
            LogUtils.e("Email", "ContactContent.restoreContactWithId failed for Exception:" + e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return content;
    }

    /**
     * When myEmail is null or empty, the lookup matches on the contact address alone across all
     * accounts. A null email throws NullPointerException inside the try, which is caught and
     * logged, so the method returns null.
     */
    public static ContactContent restoreContactWithEmail(Context context,
                                                         String email,
                                                         String myEmail) {
        ContactContent content = null;
        Cursor c = null;
        try {
            // Placeholders are bound from the arguments, so addresses with quotes or other SQL
            // characters are compared literally.
            String selection = ContactColumns.EMAIL_ADDRESS + "=?";
            if (!TextUtils.isEmpty(myEmail)) {
                selection += " and " + ContactColumns.MY_EMAIL + "=?";
                c = context.getContentResolver().query(ContactProvider.CONTENT_URI,
                        ContactColumns.CONTACT_PROJECTION,
                        selection, new String[]{email.toLowerCase(), myEmail.toLowerCase()}, null);
            } else {
                c = context.getContentResolver().query(ContactProvider.CONTENT_URI,
                        ContactColumns.CONTACT_PROJECTION,
                        selection, new String[]{email.toLowerCase()}, null);
            }
            // Only the first matching row is restored; if several accounts hold the same address,
            // the rest are ignored.
            if ((c != null) && c.moveToFirst()) {
                content = new ContactContent();
                content.restore(c);
            }
        } catch (Exception e) {
            LogUtils.e("Email", "ContactContent.restoreContactWithId failed for Exception:" + e.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return content;
    }

    /**
     * The nonzero values are distinct single bits (1, 2 and 4), and NORMAL is 0.
     */
    public interface ContactValue {

        public static final int NORMAL = 0;

        public static final int BLACK_FROM = 1;

        public static final int BLACK_RECIPIENT = 2;

        public static final int VIP = 4;
    }

    /**
     * Gives the generic crowdsourcing columns names for rule data. Its INDEX_* constants (1 to 5)
     * match the positions in CROWDDATA_PROJECTION, where _id is at 0.
     */
    public interface CrowdData extends Crowdsourcing {

        public static final int INDEX_TYPE = 1;

        public static final int INDEX_DATA = 2;

        public static final int INDEX_RULE_TYPE = 3;

        public static final int INDEX_RULE = 4;

        public static final int INDEX_TIMESTAMP = 5;

        public static final String TYPE = Crowdsourcing.SOURCE_TYPE_ID;

        public static final String DATA = Crowdsourcing.DATA1;

        public static final String RULE_TYPE = Crowdsourcing.DATA2;

        public static final String RULE = Crowdsourcing.DATA3;

        public static final String TIMESTAMP = Crowdsourcing.DATA4;

        /**
         * Order must stay in step with the INDEX_* constants above. A cursor built from this
         * projection has 6 columns.
         */
        public static final String[] CROWDDATA_PROJECTION = new String[]{
                Crowdsourcing.ID,
                TYPE,
                DATA,
                RULE_TYPE,
                RULE,
                TIMESTAMP,
        };
    }

    /**
     * Defines one generic table whose data1 to data9 columns have no fixed meaning. CrowdData and
     * AdvertisementMap each give them their own names, so the same column, for example data3, is
     * RULE in one and IMG in the other.
     */
    public interface Crowdsourcing {

        public static final String TABLE_NAME = "crowdsourcing";                                //表名

        public static final String ID = "_id";                                                  //主键

        public static final String SOURCE_TYPE_ID = "source_type_id";                           //数据来源id

        public static final String DATA1 = "data1";                                             //对应html的rule_type

        public static final String DATA2 = "data2";                                             //对应html的Signature

        public static final String DATA3 = "data3";                                             //对应html的SHA1

        public static final String DATA4 = "data4";                                             //对应html的lastupdatetime

        public static final String DATA5 = "data5";                                             //对应html的weight

        public static final String DATA6 = "data6";                                             //对应html的category

        public static final String DATA7 = "data7";                                             //对应html的mark_count

        public static final String DATA8 = "data8";                                             //对应html的advertisement_display_type

        public static final String DATA9 = "data9";                                             //对应html的advertisement_receiver

        public static final int SOURCE_TYPE_ROBOT = 0;                                          //数据来源--机器

        public static final int SOURCE_TYPE_SIGNATURE = 1;                                      //数据来源--提取签名

        public static final int SOURCE_TYPE_AD = 2;                                             //数据来源--广告

        public static final int SOURCE_TYPE_CIRCULAR = 3;                       //数据来源--传阅

        public static final int SOURCE_TYPE_JUNK = 4;                                           //数据来源--弹出广告

        /**
         * Lists _id, source_type_id and data1 to data9 in order, so each INDEX_* constant below
         * equals its position here, from 0 to 10.
         */
        public static final String[] CROWDSOURCING_PROJECTCION = new String[]{Crowdsourcing.ID,
                Crowdsourcing.SOURCE_TYPE_ID,
                Crowdsourcing.DATA1,
                Crowdsourcing.DATA2,
                Crowdsourcing.DATA3,
                Crowdsourcing.DATA4,
                Crowdsourcing.DATA5,
                Crowdsourcing.DATA6,
                Crowdsourcing.DATA7,
                Crowdsourcing.DATA8,
                Crowdsourcing.DATA9};

        public static final int TYPE_SIGNATURE_SPECIAL = 1;                         //数据类型---签名特征

        /**
         * Positions within CROWDSOURCING_PROJECTCION only. CrowdData's shorter projection uses its
         * own INDEX_* values.
         */
        public static final int INDEX_ID = 0;

        public static final int INDEX_SOURCE_TYPE = 1;

        public static final int INDEX_DATA1 = 2;

        public static final int INDEX_DATA2 = 3;

        public static final int INDEX_DATA3 = 4;

        public static final int INDEX_DATA4 = 5;

        public static final int INDEX_DATA5 = 6;

        public static final int INDEX_DATA6 = 7;

        public static final int INDEX_DATA7 = 8;

        public static final int INDEX_DATA8 = 9;

        public static final int INDEX_DATA9 = 10;
    }

    /**
     * Gives advertisement names to source_type_id and data1 to data8, over the same columns
     * CrowdData uses for rule data. data9 gets no name here.
     */
    public interface AdvertisementMap extends Crowdsourcing {

        public static final String TYPE = Crowdsourcing.SOURCE_TYPE_ID;

        public static final String EMAIL = Crowdsourcing.DATA1;

        public static final String GROUPID = Crowdsourcing.DATA2;

        public static final String IMG = Crowdsourcing.DATA3;

        public static final String TIMESTAMP = Crowdsourcing.DATA4;

        public static final String WEIGHT = Crowdsourcing.DATA5;

        public static final String CATEGORY = Crowdsourcing.DATA6;

        public static final String MARKCOUNT = Crowdsourcing.DATA7;

        public static final String AD_DISPLAY_TYPE = Crowdsourcing.DATA8;
    }

}
