/*
 * Keeps a process-wide set of lowercased VIP email addresses and turns it into an SQL filter
 * fragment on fromList. getVipFilter reloads the set when the refresh flag is set, clears the flag
 * and builds the fragment; setNeedRefresh marks the set stale. The set is loaded either by a raw
 * query on the VipMember table or through the content provider URI. Readers and writers of the set
 * and flag lock on mLocked. getVipAddressesFromDB returns a separate fresh set and leaves the
 * cache alone.
 */
package com.huawei.emailcommon.providers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import java.util.HashSet;
import java.util.Locale;

/***
 * Description: For query the vip memebers cache
 *
 */
public class VipMemberCache {
    private static final Uri CONTENT_URI = Uri.parse("content://com.android.email.provider/vipmember");
    private static final String[] EMAIL_ADDRESS_PROJECTION = new String[] {
        "emailAddress"
    };
    /**
     * Rebuilt in place by getAllVipAddresses and read by getSelection and isContained, all under
     * mLocked.
     */
    private static HashSet<String> sAddressList = new HashSet<String>();
    private static Object mLocked = new Object();

    /**
     * Starts true so that the first getVipFilter call loads the set.
     */
    private static boolean mIsRefreshNeeded = true;

    /**
     * Needs refresh or not the cache
     * @param refresh
     * true means refresh the cache
     * false means not refresh the cache
     */
    public static void setNeedRefresh(boolean refresh) {
        synchronized (mLocked) {
            setRefreshNeeded(refresh);
        }
    }

    private static void setRefreshNeeded(boolean refresh) {
        mIsRefreshNeeded = refresh;
    }

    private static synchronized boolean isNeedToRefresh() {
        return mIsRefreshNeeded;
    }

    public static String getVipFilter(SQLiteDatabase db) {
        synchronized (mLocked) {
            if (isNeedToRefresh()) {
                LogUtils.d("VipMemberCache", "getVipFilter->isNeedToRefresh");
                getAllVipAddresses(db);
            }
            // Cleared even when loading failed or found no rows, so no reload happens until
            // setNeedRefresh(true) is called.
            setRefreshNeeded(false);
            return getSelection();
        }
    }

    public static String getVipFilter(Context context) {
        synchronized (mLocked) {
            if (isNeedToRefresh()) {
                LogUtils.d("VipMemberCache", "getVipFilter->isNeedToRefresh");
                getAllVipAddresses(context);
            }
            setRefreshNeeded(false);
            return getSelection();
        }
    }

    // Matches a fromList that equals a VIP address or starts with one followed by the \2 separator
    private static String getSelection() {
        StringBuilder selection = new StringBuilder(" AND ( ");
        for (String addr : sAddressList) {
            // Doubling single quotes keeps the address inside the SQL string literal, for example
            // o'neil becomes o''neil.
            String escaped = addr.replace("'", "''");
            // Backslash, % and _ are escaped with the declared ESCAPE character, so LIKE matches
            // them literally and not as wildcards.
            String likeEscaped = escaped.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
            selection.append("lower(fromList)");
            selection.append(" LIKE '").append(likeEscaped).append('\2').append("%' ESCAPE '\\'");
            selection.append(" OR ").append("lower(fromList)");
            selection.append(" = '").append(escaped).append("'").append(" OR ");
        }
        selection.append(" NULL )");
        return selection.toString();
    }

    private static HashSet<String> getAllVipAddresses(SQLiteDatabase db) {
        // Clearing first drops addresses no longer in the table. If the query throws partway, the
        // set keeps only the rows read so far.
        sAddressList.clear();
        Cursor cursorVip = null;
        try {
            cursorVip = db.rawQuery(" SELECT emailAddress FROM VipMember", null);
            // A null or empty cursor returns the cleared set, and the finally block still closes
            // the cursor.
            if (null == cursorVip || 0 == cursorVip.getCount()) {
                return sAddressList;
            }
            LogUtils.d("VipMemberCache", "getAllVipAddresses->has vip address");
            for (cursorVip.moveToFirst(); !cursorVip.isAfterLast(); cursorVip.moveToNext()) {
                // Lowercasing with Locale.US matches the lower(fromList) comparison and the
                // lowercasing in isContained.
                sAddressList.add(cursorVip.getString(
                        cursorVip.getColumnIndex("emailAddress"))
                        .toLowerCase(Locale.US));
            }
        } catch (RuntimeException re) {
            LogUtils.e("VipMemberCache", "getAllVipAddresses->ex:", re);
        } finally {
            if (null != cursorVip) {
                cursorVip.close();
            }
        }
        return sAddressList;
    }

    private static HashSet<String> getAllVipAddresses(Context context) {
        sAddressList.clear();
        Cursor cursorVip = null;
        try {
            // Same load as the database overload, but it queries the provider for the emailAddress
            // column only.
            cursorVip = context.getContentResolver().query(CONTENT_URI,
                    EMAIL_ADDRESS_PROJECTION, null, null, null);
            if (null == cursorVip || 0 == cursorVip.getCount()) {
                return sAddressList;
            }
            LogUtils.d("VipMemberCache", "getAllVipAddresses->has vip address");
            for (cursorVip.moveToFirst(); !cursorVip.isAfterLast(); cursorVip.moveToNext()) {
                sAddressList.add(cursorVip.getString(
                        cursorVip.getColumnIndex("emailAddress"))
                        .toLowerCase(Locale.US));
            }
        } catch (RuntimeException re) {
            LogUtils.e("VipMemberCache", "getAllVipAddresses->ex:", re);
        } finally {
            if (null != cursorVip) {
                cursorVip.close();
            }
        }
        return sAddressList;
    }

    /**
     * Returns 1 or 0 instead of a boolean, and 0 for null or empty input. It reads the cache as it
     * stands without triggering a refresh, so it sees an empty set until getVipFilter has loaded
     * it.
     */
    public static int isContained(String email) {
        if (TextUtils.isEmpty(email)) {
            LogUtils.w("VipMemberCache", "isContainted-> error from");
            return 0;
        }
        synchronized (mLocked) {
            return sAddressList.contains(email.toLowerCase(Locale.US)) ? 1 : 0;
        }
    }

    public static HashSet<String> getVipAddressesFromDB(final Context context) {
        Cursor cursorVip = null;
        // A new set is made on each call, and sAddressList, the refresh flag and the lock are not
        // touched.
        HashSet<String> addressList = new HashSet<String>();
        try {
            cursorVip = context.getContentResolver().query(CONTENT_URI,
                    EMAIL_ADDRESS_PROJECTION, null, null, null);
            if (null == cursorVip || 0 == cursorVip.getCount()) {
                return addressList;
            }
            LogUtils.d("VipMemberCache", "getVipAddressesFromDB->has vip address");
            for (cursorVip.moveToFirst(); !cursorVip.isAfterLast(); cursorVip.moveToNext()) {
                addressList.add(cursorVip.getString(
                        cursorVip.getColumnIndex("emailAddress"))
                        .toLowerCase(Locale.US));
            }
        } catch (RuntimeException re) {
            LogUtils.e("VipMemberCache", "getVipAddressesFromDB->ex:", re);
        } finally {
            if (null != cursorVip) {
                cursorVip.close();
            }
        }
        return addressList;
    }
}
