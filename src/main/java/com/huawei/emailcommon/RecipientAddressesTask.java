/*
 * A background thread that turns the Bundle given to its constructor into rows for the recipient
 * address provider. If either office flag is set, it builds rows from the parcelable "galData"
 * list and bulk-inserts them to the office update URI, the office insert URI, or both. Otherwise
 * it parses the from, to, cc and bcc header strings and bulk-inserts the result to the
 * insert-or-update URI. Every row gets a name, which falls back to the part of the address before
 * "@", and all rows in a batch share one timestamp.
 */
package com.huawei.emailcommon;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.huawei.emailcommon.provider.RecipientAddress;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Stores recipient addresses, with their names and offices, in the recipient address table.
 */
public class RecipientAddressesTask extends Thread {
    /**
     * context
     */
    private Context mContext;
    
    /**
     * extra data
     */
    private Bundle mExtras;

    /**
     * 
     * @param context
     *            context
     * @param extras
     *            extra data
     */
    public RecipientAddressesTask(Context context, Bundle extras) {
        // The application context is kept so the running thread holds no reference to the caller's
        // context; a null context throws here.
        mContext = context.getApplicationContext();
        mExtras = extras;
    }

    @Override
    public void run() {
        if (mExtras == null) {
            return;
        }
        // getBoolean returns false for a missing key. If both flags are set, the same rows go
        // first to the update URI and then to the insert URI.
        boolean isUpdateRecipientAddressOffice = mExtras
                .getBoolean("isUpdateRecipientAddressOffice");
        boolean isInsertNewRecipientAddressOffice = mExtras
                .getBoolean("isInsertNewRecipientAddressOffice");

        if (isUpdateRecipientAddressOffice || isInsertNewRecipientAddressOffice) {
            try {
                ArrayList<RecipientAddressEntity> galData = mExtras
                        .getParcelableArrayList("galData");
                if (null == galData) {
                    LogUtils.w("RecipientAddressesTask",
                            "RecipientAddressesTask--->mExtras.getParcelableArrayList(GAL_DATA) == null");
                    return;
                }
                // An empty list still produces a zero-length array, which is passed to bulkInsert
                // unchanged.
                int addressCount = galData.size();

                ContentValues[] cv = new ContentValues[addressCount];
                
                int index = 0;
                // The time is read once, so every row in this batch has the same lastUseTimestamp.
                long timeStampNow = System.currentTimeMillis();
                for (int ii = 0; ii < addressCount; ii++) {
                    ContentValues values = new ContentValues();
                    RecipientAddressEntity entity = galData.get(ii);
                    String address = entity.getAddress();
                    String dispalyName = entity.getDisplayName();
                    String office = entity.getOffice();
                    // With an empty display name, the name comes from the address prefix, so "x@y"
                    // is stored with name "x".
                    if (TextUtils.isEmpty(dispalyName)) {
                        values.put("name",
                                getAddressPrefix(address));
                    } else {
                        values.put("name",
                                entity.getDisplayName());
                    }
                    values.put("address", address);
                    values.put("lastUseTimestamp",
                            timeStampNow);
                    values.put("office", office);
                    cv[index++] = values;

                }
                if (isUpdateRecipientAddressOffice) {
                    LogUtils.i("RecipientAddressesTask",
                            "RecipientAddressesTask--->begin to update office ");
                    mContext.getContentResolver()
                            .bulkInsert(RecipientAddress.UPDATE_ADDRESS_WITH_OFFICE_CONTENT_URI, cv);
                }
                if (isInsertNewRecipientAddressOffice) {
                    LogUtils.i("RecipientAddressesTask",
                            "RecipientAddressesTask--->begin to  insert office");
                    mContext.getContentResolver()
                            .bulkInsert(RecipientAddress.INSERT_ADDRESS_WITH_OFFICE_CONTENT_URI, cv);
                }
                // Returning here keeps the header-based path below from running after an office
                // batch has been sent.
                return;
            } catch (ArrayIndexOutOfBoundsException e) {
                // After this exception nothing is returned, so execution falls through to the
                // header-based path using the same extras.
                LogUtils.w("RecipientAddressesTask",
                        "RecipientAddressesTask--->ArrayIndexOutOfBoundsException!");
            }
        }

        // Header path: the addresses come from the header strings, and these rows carry no office
        // column.
        ArrayList<Address> addresses = new ArrayList<Address>();
        makeAddresses(addresses);
        int addressCount = addresses.size();
        if (addressCount == 0) {
            LogUtils.d("RecipientAddressesTask", "doInBackground->has no address!");
            return;
        }
        ContentValues[] cv = new ContentValues[addressCount];
        int index = 0;
        long timeStampNow = System.currentTimeMillis();
        for (int ii = 0; ii < addressCount; ii++) {
            ContentValues values = new ContentValues();
            String address = addresses.get(ii).getAddress();
            String dispalyName = addresses.get(ii).getPersonal();
            if (!TextUtils.isEmpty(dispalyName)) {
                values.put("name", dispalyName);
            } else {
                values.put("name", getAddressPrefix(address));
            }
            values.put("address", address);
            values.put("lastUseTimestamp", timeStampNow);
            cv[index++] = values;

        }
        mContext.getContentResolver().bulkInsert(
                RecipientAddress.INSERT_OR_UPDATE_CONTENT_URI, cv);
    }

    /**
     * Appends the parsed addresses in from, to, cc, bcc order and keeps duplicates. Headers that
     * are missing or empty are skipped.
     */
    private void makeAddresses(ArrayList<Address> addressList) {
        if (null == addressList) {
            return;
        }
        String fromAddressString = mExtras.getString("fromAddress");
        String toAddressesString = mExtras.getString("toAddresses");
        String ccAddressesString = mExtras.getString("ccAddresses");
        String bccAddressesString = mExtras.getString("bccAddresses");
        if (!TextUtils.isEmpty(fromAddressString)) {
            addressList.addAll(Arrays.asList(Address.fromHeader(fromAddressString)));
        }
        if (!TextUtils.isEmpty(toAddressesString)) {
            addressList.addAll(Arrays.asList(Address.fromHeader(toAddressesString)));
        }
        if (!TextUtils.isEmpty(ccAddressesString)) {
            addressList.addAll(Arrays.asList(Address.fromHeader(ccAddressesString)));
        }
        if (!TextUtils.isEmpty(bccAddressesString)) {
            addressList.addAll(Arrays.asList(Address.fromHeader(bccAddressesString)));
        }
    }

    private String getAddressPrefix(String address) {
        // The address must not be null. Without an "@" the result is an empty string, so the
        // stored name is empty.
        int atIndex = address.indexOf("@");
        if (-1 == atIndex) {
            return "";
        }
        return address.substring(0, atIndex);
    }
    
    /**
     * send recipient task 
     * @param context context
     * @param msg msg
     * @param folderType folder type
     */
    public static void creatRecipientTaskAndRunIfNeeded(Context context, EmailContent.Message msg,
            int folderType) {
        // folder type 0: store the sender; folder type 5: store the recipients
        if (folderType == Mailbox.TYPE_INBOX || Mailbox.TYPE_SENT == folderType) {
            // Only inbox and sent folders get a task. Inbox messages store the sender and sent
            // messages store the To recipients; cc and bcc are never put in the Bundle here.
            Bundle extras = new Bundle();
            if (folderType == Mailbox.TYPE_INBOX) {
                extras.putString("fromAddress", msg.mFrom);
            }
            if (Mailbox.TYPE_SENT == folderType) {
                extras.putString("toAddresses", msg.mTo);
            }
            RecipientAddressesTask task = new RecipientAddressesTask(context,
                    extras);
            // The task runs on its own thread and the caller does not wait for the insert to
            // finish.
            task.start();
        }
    }
}
