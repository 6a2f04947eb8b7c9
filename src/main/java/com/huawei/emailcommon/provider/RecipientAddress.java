/*
 * Gives static access to a content provider table of recipient addresses, each with a last-use
 * timestamp, and trims that table. getCount and getOldestTimestamp read the table's size and
 * oldest timestamp. clearSomeAddressesOverTimestamp deletes rows from a given timestamp up to the
 * timestamp of the 1501st newest row, using getTimestampByPosition to find that bound. Every query
 * and delete goes through the Context's ContentResolver; the reads return -1 instead of throwing
 * when there is no usable row or the call fails, and the deletes return -1 when the call fails.
 */
package com.huawei.emailcommon.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import java.util.Arrays;

/**
 * a class offering ways of recording the address.
 */
public class RecipientAddress {
    //uri
    public static final Uri CONTENT_URI = Uri.parse("content://com.android.email.address_provider");
    /**
     * Each URI below is the provider base with a path appended. The path selects the provider
     * operation, such as a filter, an insert or update, or one of three clean-up deletes.
     */
    public static final Uri ADDRESS_CONTENT_URI = Uri.parse(CONTENT_URI + "/RecipientAddress");
    public static final Uri RCIPIENT_ADDRESS_CONTENT_URI =
            Uri.parse(CONTENT_URI + "/recipient_address");
    public static final Uri INSERT_OR_UPDATE_CONTENT_URI =
            Uri.parse(CONTENT_URI + "/inserted_or_updated_address");
    public static final Uri ADDRESS_FITER_CONTENT_URI =
            Uri.parse(CONTENT_URI + "/recipient_address_filter");
    public static final Uri UPDATE_ADDRESS_WITH_OFFICE_CONTENT_URI =
            Uri.parse(CONTENT_URI + "/update_recipient_address_with_office");
    public static final Uri INSERT_ADDRESS_WITH_OFFICE_CONTENT_URI =
            Uri.parse(CONTENT_URI + "/insert_recipient_address_with_office");
    static public final Uri ADDRESS_CLEAN_BY_TIMAPSTAMP_CONTENT_URI =
            Uri.parse(CONTENT_URI + "/recipient_address_clean_by_timestamp");
    static public final Uri ADDRESS_CLEAN_BY_COUNT_CONTENT_URI =
            Uri.parse(CONTENT_URI + "/recipient_address_clean_by_count");
    static public final Uri ADDRESS_CLEAN_ALL_CONTENT_URI =
            Uri.parse(CONTENT_URI + "/all");

    /**
     * Columns of  addresses.
     */
    public interface RecipientAddressColumns {
    }

    /**
     * Projection for count
     */
    final static String[] COUNT_PROJECTION = new String[] { "count(*)" };
    /**
     * Projection for ID
     */
    final static String[] ID_PROJECTION = new String[] { "_id" };

    /**
     * Returns fresh copies so callers can change the arrays without altering the shared static
     * ones.
     */
    public static synchronized String[] getCountProjection() {
        return Arrays.copyOf(COUNT_PROJECTION, COUNT_PROJECTION.length);
    }

    public static synchronized String[] getIdProjection() {
        return Arrays.copyOf(ID_PROJECTION, ID_PROJECTION.length);
    }

    /**
     * Returns the row count from a count(*) query, or -1 when the cursor is null or the query
     * throws. The cursor is closed in every case.
     */
    public static int getCount(Context context) {
        // Find the number of address in Recipient Address table
        Cursor cursor = null;
        int count = -1;
        long startTime = System.currentTimeMillis();
        try {
            cursor = context.getContentResolver().query(
                    RecipientAddress.RCIPIENT_ADDRESS_CONTENT_URI, COUNT_PROJECTION,
                    null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } catch (SQLException e) {
            LogUtils.w("RecipientAddress", "getCount->e:" + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.w("RecipientAddress", "getCount->e:" + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        long consumingTime = System.currentTimeMillis() - startTime;
        LogUtils.d("RecipientAddress", "getCount->consuming:" + consumingTime +"->-startupperformance-");
        return count;
    }

    /*
     OldestTimestamp,Oldest Address:minTimestamp
     */
    public static long getOldestTimestamp(Context context) {
        // Find the timestamp of oldest adddress from Recipient Address table
        Cursor cursor = null;
        // The minimum is read as a string, so an empty table, where it is SQL NULL, shows up as an
        // empty value and yields -1. A value that does not parse as a long is caught below and
        // also yields -1.
        String projection = "min(lastUseTimestamp)";
        String minTimestampStr = "";
        try {
            cursor = context.getContentResolver()
                    .query(RecipientAddress.RCIPIENT_ADDRESS_CONTENT_URI, new String[] { projection },
                            null, null, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                minTimestampStr = cursor.getString(0);
            }
            if (TextUtils.isEmpty(minTimestampStr)) {
                return -1;
            } else {
                return Long.parseLong(minTimestampStr);
            }
        } catch (SQLException e) {
            LogUtils.w("RecipientAddress", "getCount->e:" + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.w("RecipientAddress", "getCount->e:" + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Used with a newest-first sort, so a zero-based position counts rows from the most recently
     * used address.
     */
    final static String[] TIMESTAMP_PROJECTION = new String[]{"lastUseTimestamp"};

    /**
     * Returns -1 when the position is at or beyond the row count, so position 1500 needs at least
     * 1501 rows.
     */
    private static long getTimestampByPosition(Context context, int position) {
        // Find the timestamp at the given position, newest first
        Cursor cursor = null;
        String position1TimestampStr = "";
        try {
            cursor = context.getContentResolver()
                    .query(RecipientAddress.RCIPIENT_ADDRESS_CONTENT_URI, TIMESTAMP_PROJECTION,
                            null, null, "lastUseTimestamp desc ");
            if ((cursor != null) && (position < cursor.getCount())) {
                cursor.moveToPosition(position); // Move the cursor.
                position1TimestampStr = cursor.getString(0);
            }
            if (TextUtils.isEmpty(position1TimestampStr)) {
                return -1;
            } else {
                return Long.parseLong(position1TimestampStr);
            }
        } catch (SQLException e) {
            LogUtils.w("RecipientAddress", "getCount->e:" + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.w("RecipientAddress", "getCount->e:" + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    public static int clearSomeAddressesOverTimestamp(Context context, long minTimestamp) {
        // Delete addresses between the oldest one and the one at position 1500
        long maxTimestamp = getTimestampByPosition(context, 1500);
        if (minTimestamp >= maxTimestamp) {
            return -1;
        }
        int count = -1;
        try {
            LogUtils.d("RecipientAddress", "clearSomeAddressesOverTimestamp->delete");
            // Both bounds are inclusive. With minTimestamp 1000 and the 1501st newest row stamped
            // 5000, every row stamped from 1000 to 5000 is deleted, including that row and any row
            // tied with it, and only rows newer than 5000 are kept. Returns the provider's delete
            // count, or -1 if the call throws.
            count = context.getContentResolver().delete(
                    RecipientAddress.ADDRESS_CLEAN_BY_TIMAPSTAMP_CONTENT_URI,
                    "lastUseTimestamp>= ? AND lastUseTimestamp <= ?",
                    new String[]{String.valueOf(minTimestamp), String.valueOf(maxTimestamp)});
        } catch (SQLException e) {
            LogUtils.w("RecipientAddress", "getCount->e:" + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.w("RecipientAddress", "getCount->e:" + e.getMessage(), e);
        }
        return count;
    }

    /**
     * Sends an unfiltered delete to the clean-by-count URI and leaves the choice of rows to the
     * provider. Returns its count, or -1 if the call throws.
     */
    public static int clearAddresses(Context context) {
        int count = -1;
        try {
            LogUtils.d("RecipientAddress", "clearAddresses->delete");
            count = context.getContentResolver().delete(
                    RecipientAddress.ADDRESS_CLEAN_BY_COUNT_CONTENT_URI, null, null);
        } catch (SQLException e) {
            LogUtils.w("RecipientAddress", "getCount->e:" + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.w("RecipientAddress", "getCount->e:" + e.getMessage(), e);
        }
        return count;
    }
}
