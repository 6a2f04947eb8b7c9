/*
 * Room entity for a contact entry tied to an owning account address. The unique index on email and
 * myemail lets the same address appear once per account rather than once overall. It implements
 * Contact through plain getters: getId and getUid both return the _id key, and getEmailAddress,
 * getAddress and getEmail all return the same email field.
 */
package com.norvavio.mail.rom.db.contact;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.norvavio.mail.rom.db.mode.Contact;

@Entity(tableName = BContact.TABLE_NAME,
        indices = {@Index(value = {"email", "myemail"}, unique = true), @Index(value = {BContact.COLUMN_ID})})
public class BContact implements Contact {

    public static final String TABLE_NAME = "BContact";
    public static final String COLUMN_ID = "_id";

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = COLUMN_ID)
    public long uid;
    @ColumnInfo(name = "name")
    public String mName;
    @ColumnInfo(name = "email")
    public String mEmail;
    @ColumnInfo(name = "pinyin")
    public String mPinyin;
    @ColumnInfo(name = "f_pinyin")
    public String mFirstPinyin;
    // myemail and upload carry no @ColumnInfo, so their field names are used as column names.
    public String myemail;
    public boolean upload;
    // The SQL default of 0 means rows written without this column read back as not whitelisted.
    @ColumnInfo(defaultValue = "0")
    public boolean whitelist;

    @Override
    public long getId() {
        return uid;
    }

    @Override
    public String getEmailAddress() {
        return mEmail;
    }

    @Override
    public String getAddress() {
        return mEmail;
    }

    public String getAccount() {
        return myemail;
    }

    @Override
    public long getUid() {
        return uid;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    @Override
    public String getPY() {
        return mPinyin;
    }

    @Override
    public String getAccountEmail() {
        return myemail;
    }

    @Override
    public boolean isUpload() {
        return upload;
    }

    public boolean isWhitelist() {
        return whitelist;
    }

    /** A whitelisted entry is excluded from the blocked list (the WPS application's name). */
    public boolean isExcluded() {
        return whitelist;
    }
}
