package com.velberia.mail.photomanager;

import com.velberia.emailcommon.mail.AdvertisementAddressInfor;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The known senders of advertising and business mail (the contact database's crowdsourcing
 * rows), by their lower-case address, held in memory.
 */
public class AdvertisementAddressLoader {
    private static final ConcurrentHashMap<String, AdvertisementAddressInfor> sCache =
            new ConcurrentHashMap<>();

    public static ConcurrentHashMap<String, AdvertisementAddressInfor> getADLoadCache() {
        return sCache;
    }

    /** Whether the address is a known advertising sender. */
    public static boolean isAD(String address) {
        return address != null && sCache.containsKey(address.toLowerCase(Locale.ROOT));
    }

    /** The picture address of a known advertising sender (lower-case address), or null. */
    public static String getADPhotoFromCache(String address) {
        AdvertisementAddressInfor info = address == null ? null : sCache.get(address);
        return info == null ? null : info.mImg;
    }

    /** Fills the cache from the contact database's crowdsourcing rows (the form AdvertisementAddressInfor stores). */
    public static void initAdvertisementAddressLoader() {
        android.content.Context context = com.android.email.EmailApplication.getContext();
        try (android.database.sqlite.SQLiteDatabase db =
                        new com.velberia.email.provider.ContactDBHelper(context).getReadableDatabase();
                android.database.Cursor c = db
                .query("crowdsourcing", new String[] {"source_type_id", "data1", "data2", "data3", "data4", "data6",
                        "data8"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getString(1) == null) {
                    continue;
                }
                AdvertisementAddressInfor info = new AdvertisementAddressInfor();
                info.mType = c.getInt(0);
                info.mEmail = c.getString(1).toLowerCase(Locale.ROOT);
                info.mGroupId = (int) parseNumber(c.getString(2));
                info.mImg = c.getString(3);
                info.mTimeStamp = parseNumber(c.getString(4));
                info.mCategory = (int) parseNumber(c.getString(5));
                info.mDisplayId = c.getInt(6);
                sCache.put(info.mEmail, info);
            }
        }
    }

    /** Puts the crowd data bundled with the app (res/raw/crowd_sourcing_contacts.xml) into the crowdsourcing rows it lacks. */
    public static void copyAdData(android.content.Context context) {
        java.util.HashMap<String, com.velberia.email.provider.CrowdSourcingObject> bundled =
                com.velberia.email.data.CrowdSourcingFromXml.getInstance(context).parse();
        if (bundled == null || bundled.isEmpty()) {
            return;
        }
        android.database.sqlite.SQLiteDatabase db =
                new com.velberia.email.provider.ContactDBHelper(context).getWritableDatabase();
        for (com.velberia.email.provider.CrowdSourcingObject object : bundled.values()) {
            try (android.database.Cursor c = db.query("crowdsourcing", new String[] {"_id"}, "data1=?",
                    new String[] {object.getData1()}, null, null, null)) {
                if (c.moveToFirst()) {
                    continue;
                }
            }
            android.content.ContentValues values = new android.content.ContentValues();
            values.put("source_type_id", object.getSourceTypeId());
            values.put("data1", object.getData1());
            values.put("data2", object.getData2());
            db.insert("crowdsourcing", null, values);
        }
        db.close();
    }

    private static long parseNumber(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
