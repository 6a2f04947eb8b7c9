package com.norvavio.mail.rom.db.contact;

/**
 * Row holder for public_blacklist_contact; only uid and email are kept.
 */
public class PublicBContact {

    public static final String TABLE_NAME = "public_blacklist_contact";

    public long uid;

    public String mEmail;

    public String getEmail() {
        return mEmail;
    }
}
