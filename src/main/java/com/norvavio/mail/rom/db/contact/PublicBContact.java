package com.norvavio.mail.rom.db.contact;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * Row holder for public_blacklist_contact; only uid and email are kept.
 */
@Entity(tableName = PublicBContact.TABLE_NAME)
public class PublicBContact {

    public static final String TABLE_NAME = "public_blacklist_contact";

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public long uid;

    @ColumnInfo(name = "email")
    public String mEmail;

    /** The domain of a public entry, where the server's list gives one (it gives addresses only). */
    @Ignore
    public String domain;

    public String getEmail() {
        return mEmail;
    }
}
