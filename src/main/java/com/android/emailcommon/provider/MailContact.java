package com.android.emailcommon.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.emailcommon.mail.Address;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MailContact holds instances that represent a used email address and related data.
 */
public class MailContact extends EmailContent implements MailContactColumns {

    public static final Uri contentUri = Uri.parse(CONTENT_URI + "/mail_contact");

    public static final Uri notifyUri = Uri.parse(CONTENT_NOTIFIER_URI + "/mail_contact");

    public static final String[] projection = { "_id",
            "address",
            "displayName",
            "addressLowercase",
            "accountKey",
            "sendFrequence",
            "lastSendTime",
            "pinYin",
            "flagVip",
            "pinYinFirstLetter",
            "firstLetterNumber",
            "recipientKey" };

    // Columns
    public String address;
    public String displayName;
    public String addressLowercase;
    public long accountKey;
    /**
     * Number of times this contact has been used as recipient.
     */
    public int sendFrequence;
    /**
     * The time this contact has been used as recipient in recent.
     */
    public long lastSendTime;
    public String pinYin;
    /**
     * This contact appears in the VIP list of the account.
     */
    public boolean flagVip;
    public String pinYinFirstLetter;
    public int firstLetterNumber;
    public long recipientKey;

    public static int maxRecentCount = 30;
    private static Pattern chinesePattern = Pattern.compile("([\u4e00-\u9fa5]+)");

    public MailContact(){
        mBaseUri = contentUri;
    }

    /**
     * Marks the contact for removal. This has no effect on the local database.
     */
    public boolean pendingRemoval = false;

    public static void trimRecentContacts(Context context) {
        Uri recentUri = contentUri.buildUpon()
                .appendQueryParameter("group_by", "addressLowercase").build();
        Cursor c = context.getContentResolver().query(
                recentUri, new String[]{"addressLowercase", "lastSendTime"},
                "lastSendTime != 0 ", null, "lastSendTime DESC  ");
        try {
            if (c == null) {
                throw new ProviderUnavailableException();
            } else {
                int count = c.getCount();
                if (count <= MailContact.maxRecentCount) {
                    return;
                }
                StringBuffer deleteAddresses = new StringBuffer();
                deleteAddresses.append("(\'");
                for (int i = 0; i < count; i++) {
                    c.moveToNext();
                    if (i > (MailContact.maxRecentCount - 1)) {
                        String address = c.getString(0);
                        if (address != null) {
                            deleteAddresses.append(address.replace("'", "''"));
                            deleteAddresses.append("', '");
                        }
                    }
                }
                if (count > MailContact.maxRecentCount) {
                    int deleteTmpLength = deleteAddresses.length();
                    // Trim the trailing separator: quote, comma, blank space
                    deleteAddresses.delete(deleteTmpLength - 3, deleteTmpLength);
                    deleteAddresses.append(")");
                    if (deleteAddresses.length() > 3) {
                        // Update lastSendTime of the oldest to 0, simply taken as the deletion process
                        ContentValues values = new ContentValues();
                        values.put("lastSendTime", 0);
                        String selection = "addressLowercase IN " + deleteAddresses.toString();
                        context.getContentResolver().update(
                                contentUri, values, selection, null);
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Query for the MailContact by email address (case insensitive) and accountKey.
     * @param context The Context to load the resources from
     * @param accountKey The AccountKey for the query
     * @param address The email address for the query
     * @return The instance of MailContact, null if the contact not found
     */
    public static MailContact findByAccountAndAddress(final Context context, long accountKey, String address) {
        MailContact contact = null;
        Cursor cursor = context.getContentResolver().query(contentUri, projection,
                "accountKey =? AND addressLowercase =?  ", new String[]{Long.toString(accountKey), address.toLowerCase()}, null);
        try {
            if (cursor == null) {
                throw new ProviderUnavailableException();
            } else {
                if (cursor.moveToFirst()) {
                    contact = new MailContact();
                    contact.restore(cursor);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contact;
    }

    public static String[] getVipAddresses(Context context, long accountKey) {
        String[] vipAddresses = null;
        Cursor cursor = context.getContentResolver().query(contentUri,
                new String[]{"address"},
                "accountKey =? AND flagVip = 1 ", 
                new String[]{Long.toString(accountKey)},
                null);
        try {
            if (cursor == null) {
                throw new ProviderUnavailableException();
            } else {
                int count = cursor.getCount();
                vipAddresses = new String[count];
                for(int i = 0; i < count; i++) { 
                    cursor.moveToNext();
                    vipAddresses[i] = cursor.getString(0);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vipAddresses;
    }

    public static void updateFromRecipients(final Context context,
            final List<String> addressDisplayNames, long accountKey) {
        if (addressDisplayNames == null || addressDisplayNames.size() == 0) {
            return;
        }
        ArrayList<Long> idList = new ArrayList<Long>(addressDisplayNames.size());
        final long currentTimeMillis = System.currentTimeMillis();
        for (String addressDisplayName : addressDisplayNames) {
            String[] addressAndDisplayName = addressDisplayName.split(";");
            String address = addressAndDisplayName[0];
            if (address == null || address.length() == 0 || !address.contains("@")) {
                continue;
            }
            String displayName = addressAndDisplayName.length > 1
                    ? addressAndDisplayName[1].trim() : "";
            String lowerCaseAddress = address.toLowerCase();
            MailContact contact = null;
            contact = findByAccountAndAddress(context, accountKey, lowerCaseAddress);
            if (contact == null) {
                contact = new MailContact();
                contact.address = address;
                contact.displayName = displayName;
                contact.addressLowercase = lowerCaseAddress;
                contact.accountKey = accountKey;
                contact.pinYin = Utility.getPinYin(displayName);
                contact.flagVip = false;
                contact.sendFrequence = 1;
                contact.lastSendTime = currentTimeMillis;
                contact.pinYinFirstLetter = Utility.getPinYinFirstLetter(displayName);
                contact.firstLetterNumber = Utility.getFirstLetterNumber(contact.pinYin);
                contact.save(context);
            } else {
                contact.sendFrequence++;
                contact.lastSendTime = currentTimeMillis;
                contact.save(context);
            }
            idList.add(contact.mId);
        }

        if (idList.size() > 1) {
            RecipientRelation relation = RecipientRelation.findByContactIds(context,
                    idList);
            if (relation == null) {
                relation = new RecipientRelation();
                relation.contactIds = idList;
                relation.accountKey = accountKey;
            }
            relation.sendFrequence++;
            relation.lastSendTime = currentTimeMillis;
            relation.save(context);
        }
    }

    public static void updateFromMessage(final Context context, final Message message) {

        if (message == null || message.mAccountKey <= 0) {
            return;
        }
        long accountKey = message.mAccountKey;

        String to = message.mTo;
        String cc = message.mCc;
        String bcc = message.mBcc;
        String replyTo = message.mReplyTo;
        StringBuilder addresses = new StringBuilder();
        String[] addressList = new String[] { to, cc, bcc, replyTo };
        int len = addressList.length;

        for (int i = 0; i < len; i++) {
            String address = addressList[i];
            if (address == null || address.length() == 0) {
                continue;
            }
            if (addresses.length() != 0) {
                addresses.append('\u0001');
            }
            addresses.append(address);
        }
        Address[] mAddresses = Address.parse(addresses.toString());
        for (Address address : mAddresses) {
            if (address == null || address.getAddress() == null
                    || !address.getAddress().contains("@")) {
                continue;
            }
            int contactCount = count(
                    context.getApplicationContext(),
                    contentUri,
                    "accountKey =? AND addressLowercase =?  ",
                    new String[] { Long.toString(accountKey),
                            address.getAddress().toLowerCase() });
            if (contactCount == 0) {
                long lastSendTime = getLastSendTime(context, address.getAddress());
                MailContact contact = new MailContact();
                contact.address = address.getAddress();
                contact.displayName = address.getPersonal() == null
                        ? "" : address.getPersonal().trim();
                contact.addressLowercase = contact.address.toLowerCase();
                contact.accountKey = accountKey;
                contact.pinYin = Utility.getPinYin(contact.displayName);
                contact.flagVip = false;
                contact.lastSendTime = lastSendTime;
                contact.pinYinFirstLetter = Utility
                        .getPinYinFirstLetter(contact.displayName);
                contact.firstLetterNumber = Utility
                        .getFirstLetterNumber(contact.pinYin);
                contact.save(context);
            }
        }
    }

    private boolean containsChinese(String query) {
        Matcher matcher = chinesePattern.matcher(query);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    public static final long getLastSendTime(
            final Context context, final String address) {
        Cursor records = null;
        long lastRecentTime = 0;
        try {
            records = context.getContentResolver().query(
                    contentUri,
                    new String[] { "lastSendTime" },
                    "addressLowercase =? AND lastSendTime != 0 ",
                    new String[] { address.toLowerCase() }, "lastSendTime DESC  ");
            if (records == null) {
                throw new ProviderUnavailableException();
            } else {
                if (records.moveToFirst()) {
                    lastRecentTime = records.getLong(0);
                }
            }
        } finally {
            if (records != null) {
                records.close();
            }
        }
        return lastRecentTime;
    }

    public static ArrayList<MailContact> findByAddressSuffix(Context context, String suffix, long accountKey) {
        ArrayList<MailContact> mailContacts = new ArrayList<MailContact>();
        String selection = "accountKey = " + accountKey + " AND recipientKey=0 AND address LIKE ?";
        Cursor cursor = context.getContentResolver().query(
                contentUri, projection, selection, new String[] { "%" + suffix }, null);

        try {
            while (cursor.moveToNext()) {
                MailContact entry = new MailContact();
                entry.restore(cursor);
                // look for a recipient
                long recipientId = Utility.getFirstRowLong(context,
                        Recipient.contentUri, ID_PROJECTION, "emailAddress=?",
                        new String[] { entry.address }, null, 0, -1L);
                if (recipientId != -1L) {
                    // update relation between contact and recipient
                    entry.recipientKey = recipientId;
                    entry.save(context);
                } else {
                    mailContacts.add(entry);
                }
            }
        } finally {
            cursor.close();
        }

        return mailContacts;
    }

    @Override
    public void restore(Cursor cursor) {
        mBaseUri = contentUri;
        mId = cursor.getLong(0);
        address = cursor.getString(1);
        displayName = cursor.getString(2);
        addressLowercase = cursor.getString(3);
        accountKey = cursor.getLong(4);
        sendFrequence = cursor.getInt(5);
        lastSendTime = cursor.getLong(6);
        pinYin = cursor.getString(7);
        flagVip = cursor.getInt(8) == 1;
        pinYinFirstLetter = cursor.getString(9);
        firstLetterNumber = cursor.getInt(10);
        recipientKey= cursor.getLong(11);
    }

    @Override
    public synchronized Uri save(Context context) {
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

    public boolean containsAddressOf(ArrayList<MailContact> recipientList) {
        if (recipientList == null || recipientList.size() == 0) {
            return false;
        }
        for (MailContact entry : recipientList) {
            if (address.equalsIgnoreCase(entry.address)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @see EmailContent#toContentValues()
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("displayName", displayName);
        values.put("addressLowercase", addressLowercase);
        values.put("accountKey", accountKey);
        values.put("sendFrequence", sendFrequence);
        values.put("lastSendTime", lastSendTime);
        values.put("pinYin", pinYin);
        values.put("flagVip", flagVip);
        values.put("pinYinFirstLetter", pinYinFirstLetter);
        values.put("firstLetterNumber", firstLetterNumber);
        values.put("recipientKey", recipientKey);
        return values;
    }

    /** 
     * Count contacts marked as VIP. 
     **/
    public static int countVipAddresses(Context context, long accountKey) {
        int vipCount = count(context, contentUri, "accountKey =? AND flagVip = 1 ", 
                new String[] { Long.toString(accountKey) });
        return vipCount;
    }

    /**
     * Get escaped vip addresses of specified account from the same data set with {@link #getVipAddresses}.
     * @param context The context of the caller.
     * @param accountKey The id of account in which to search.
     * @return The addresses of account, null if there are none
     */
    public static String[] getEscapedVipAddresses(Context context, long accountKey) {
        String[] vipAddresses = MailContact.getVipAddresses(context, accountKey);
        if (vipAddresses == null || vipAddresses.length == 0) {
            return null;
        }
        for (int i = 0, size = vipAddresses.length; i < size; i++) {
            String vipAddrss = vipAddresses[i];
            if (vipAddrss != null) {
                // Escape quotes and end each address with a delimiter
                vipAddresses[i] = vipAddrss.replace("'", "''") + '\u0002';
            }
        }
        return vipAddresses;
    }

    public boolean matchesQuery(String query) {
        Pattern p = Pattern.compile(Pattern.quote(query) + ".*", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(address);
        if (m.find()) {
            return true;
        }
        m = p.matcher(displayName);
        if (m.find()) {
            return true;
        }

        return containsChinese(displayName)
                && p.matcher(Utility.getPinYin(displayName)).find();
    }

    public void markForRemoval() {
        pendingRemoval = true;
    }

}
