package com.norvavio.mail.rom.db.contact;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.norvavio.mail.rom.db.mode.Contact;

@Entity(tableName = BContact.TABLE_NAME)
public class BContact implements Contact {

    public static final String TABLE_NAME = "BContact";
    public static final String COLUMN_ID = "_id";

    @PrimaryKey
    @ColumnInfo(name = COLUMN_ID)
    public long uid;
    public String mName;
    public String mEmail;
    public String mPinyin;
    public String mFirstPinyin;
    public String myemail;
    public boolean upload;
    public boolean whitelist;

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
}
