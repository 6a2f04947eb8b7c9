package com.android.email;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.HashMap;

/**
 * The contacts' names of mail addresses, looked up in the device's contacts and kept for later
 * look-ups (the Samsung builds show recipients by these names).
 */
public class ContactInfoCache {

    private static ContactInfoCache sInstance;

    private final Context mContext;
    private final HashMap<String, CacheEntry> mCache = new HashMap<>();

    /** A contact's name for an address; null when no contact has the address. */
    public static class CacheEntry {
        public final String name;

        CacheEntry(String name) {
            this.name = name;
        }
    }

    public ContactInfoCache(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new ContactInfoCache(context);
        }
    }

    /** The cache made by init, or null before it. */
    public static synchronized ContactInfoCache getInstance() {
        return sInstance;
    }

    /**
     * The contact of the address: from the cache when asked to use it, else from the contacts
     * (the result is kept). Without a contact the entry holds the given name, or none.
     */
    public synchronized CacheEntry getContactInfoForEmailAddress(String address, String name,
            boolean useCache) {
        if (address == null) {
            return null;
        }
        String key = address.toLowerCase(java.util.Locale.ROOT);
        if (useCache && mCache.containsKey(key)) {
            return mCache.get(key);
        }
        String contactName = lookUpName(address);
        CacheEntry entry = new CacheEntry(contactName != null ? contactName : name);
        mCache.put(key, entry);
        return entry;
    }

    private String lookUpName(String address) {
        Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                Uri.encode(address));
        try (Cursor c = mContext.getContentResolver().query(uri,
                new String[] {ContactsContract.Contacts.DISPLAY_NAME}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            // No contacts provider to ask (or no permission to read it): no name.
            return null;
        }
    }
}
