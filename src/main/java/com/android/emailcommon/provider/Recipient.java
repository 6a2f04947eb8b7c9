/*
 * Maps rows of the provider's recipient table to Recipient objects. Each row holds an address with
 * its display name, company, office, title, phone numbers and a sync time. restore and
 * toContentValues translate between cursor rows and fields, save inserts or updates through
 * contentUri, findStaleByEmail loads rows not synced since a given time, and isSameAs compares the
 * stored details.
 */
package com.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.emailcommon.provider.EmailContent.RecipientColumns;

import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;

public class Recipient extends EmailContent implements RecipientColumns {

    public static final Uri contentUri = Uri.parse(CONTENT_URI + "/recipient");

    public static final Uri notifyUri = Uri.parse(CONTENT_NOTIFIER_URI + "/recipient");

    /**
     * restore reads these columns by position, with _id at 0 through syncTime at 9, so order
     * changes must be mirrored there.
     */
    public static final String[] projection = { "_id",
            "emailAddress",
            "displayName",
            "company",
            "office",
            "title",
            "workPhone",
            "homePhone",
            "mobilePhone",
            "syncTime" };

    // Columns
    public String emailAddress;
    public String displayName;
    public String company;
    public String office;
    public String title;
    public String workPhone;
    public String homePhone;
    public String mobilePhone;
    public long syncTime;

    /**
     * Setting mBaseUri here lets save insert into the recipient table.
     */
    public Recipient() {
        mBaseUri = contentUri;
    }


    public static ArrayList<Recipient> findStaleByEmail(Context context, String suffix,
            long timestamp) {
        ArrayList<Recipient> contacts = new ArrayList<Recipient>();

        // Query the table and return matches
        String selection = "emailAddress LIKE ? AND syncTime < "
                + timestamp;
        Cursor cursor = context.getContentResolver().query(
                contentUri, Recipient.projection, selection, new String[] { "%" + suffix }, null);

        try {
            while (cursor.moveToNext()) {
                Recipient entry = new Recipient();
                entry.restore(cursor);
                contacts.add(entry);
            }
        } finally {
            cursor.close();
        }

        return contacts;
    }

    @Override
    public void restore(Cursor cursor) {
        mBaseUri = contentUri;
        mId = cursor.getLong(0);
        emailAddress = cursor.getString(1);
        displayName = cursor.getString(2);
        company = cursor.getString(3);
        office = cursor.getString(4);
        title = cursor.getString(5);
        workPhone = cursor.getString(6);
        homePhone = cursor.getString(7);
        mobilePhone = cursor.getString(8);
        syncTime = cursor.getLong(9);
    }

    /**
     * Inserts when the object is not yet saved and parses the new id from the second path segment
     * of the returned URI. Otherwise it updates the row at mBaseUri plus mId and returns that URI.
     */
    @Override
    public Uri save(Context context) {
        Uri uri;
        if (!isSaved()) {
            Uri res = context.getContentResolver().insert(mBaseUri, toContentValues());
            uri = res;
            mId = Long.parseLong(res.getPathSegments().get(1));
        } else {
            uri = ContentUris.withAppendedId(mBaseUri, mId);
            context.getContentResolver().update(uri, toContentValues(), null, null);
        }
        return uri;
    }

    /**
     * @see EmailContent#toContentValues()
     */
    @Override
    public ContentValues toContentValues() {
        // Leaves out _id, so the provider assigns it on insert and an update never moves a row.
        ContentValues values = new ContentValues();
        values.put("emailAddress", emailAddress);
        values.put("displayName", displayName);
        values.put("company", company);
        values.put("office", office);
        values.put("title", title);
        values.put("workPhone", workPhone);
        values.put("homePhone", homePhone);
        values.put("mobilePhone", mobilePhone);
        values.put("syncTime", syncTime);
        return values;
    }

    /**
     * Equal when both are the same object or when all eight text fields match through
     * Utility.areStringsEqual. syncTime and mId are ignored, so a re-synced copy with unchanged
     * details counts as the same.
     */
    public boolean isSameAs(Recipient recipient) {
        if (this == recipient) {
            return true;
        }
        return Utility.areStringsEqual(emailAddress, recipient.emailAddress) &&
                Utility.areStringsEqual(displayName, recipient.displayName) &&
                Utility.areStringsEqual(company, recipient.company) &&
                Utility.areStringsEqual(office, recipient.office) &&
                Utility.areStringsEqual(title, recipient.title) &&
                Utility.areStringsEqual(workPhone, recipient.workPhone) &&
                Utility.areStringsEqual(homePhone, recipient.homePhone) &&
                Utility.areStringsEqual(mobilePhone, recipient.mobilePhone);
    }
}
