package com.android.emailcommon.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of recipients that were written to together (the Meizu compose screen's suggestions): the
 * ids of their mail contacts, how often and when last the group was used.
 */
public class RecipientRelation extends EmailContent {

    public static final Uri contentUri = Uri.parse(CONTENT_URI + "/recipient_relation");

    public static final String[] projection = {"_id", "contact_ids", "account_key", "frequence",
            "last_time"};

    public List<Long> contactIds = new ArrayList<>();
    public long accountKey;
    public int sendFrequence;
    public long lastSendTime;
    /** The group's contacts, once bound to the loaded contacts. */
    public ArrayList<MailContact> contacts = new ArrayList<>();

    public RecipientRelation() {
        mBaseUri = contentUri;
    }

    /** The saved group of exactly these contacts, or null. */
    public static RecipientRelation findByContactIds(Context context, List<Long> contactIds) {
        String ids = TextUtils.join(",", contactIds);
        try (Cursor c = context.getContentResolver().query(contentUri, projection,
                "contact_ids=?", new String[] {ids}, null)) {
            if (c != null && c.moveToFirst()) {
                RecipientRelation relation = new RecipientRelation();
                relation.restore(c);
                return relation;
            }
        }
        return null;
    }

    /** Finds the group's contacts among those given; false when one of them is not there. */
    public boolean bindContacts(List<MailContact> loaded) {
        contacts.clear();
        for (long id : contactIds) {
            MailContact found = null;
            for (MailContact contact : loaded) {
                if (contact.mId == id) {
                    found = contact;
                    break;
                }
            }
            if (found == null) {
                contacts.clear();
                return false;
            }
            contacts.add(found);
        }
        return true;
    }

    /** Whether the group is exactly these recipients (by address, in any order). */
    public boolean matchesRecipients(ArrayList<com.meizu.commonwidget.RecipientBaseAdapter.Recipient> recipients) {
        if (recipients.size() != contacts.size()) {
            return false;
        }
        for (com.meizu.commonwidget.RecipientBaseAdapter.Recipient recipient : recipients) {
            boolean found = false;
            for (MailContact contact : contacts) {
                if (contact.address != null && contact.address.equalsIgnoreCase(recipient.email)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /** Deletes the groups with these ids. */
    public static void deleteByIds(Context context, ArrayList<Long> ids) {
        for (long id : ids) {
            delete(context, contentUri, id);
        }
    }

    public boolean containsContact(MailContact contact) {
        return contactIds.contains(contact.mId);
    }

    @Override
    public void restore(Cursor cursor) {
        mBaseUri = contentUri;
        mId = cursor.getLong(0);
        contactIds = new ArrayList<>();
        String ids = cursor.getString(1);
        if (!TextUtils.isEmpty(ids)) {
            for (String id : ids.split(",")) {
                contactIds.add(Long.parseLong(id));
            }
        }
        accountKey = cursor.getLong(2);
        sendFrequence = cursor.getInt(3);
        lastSendTime = cursor.getLong(4);
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("contact_ids", TextUtils.join(",", contactIds));
        values.put("account_key", accountKey);
        values.put("frequence", sendFrequence);
        values.put("last_time", lastSendTime);
        return values;
    }
}
