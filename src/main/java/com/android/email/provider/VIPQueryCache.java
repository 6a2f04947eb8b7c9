/*
 * Caches the VIP sender addresses and a SQL selection that matches messages from them. Both are
 * loaded lazily on the first getter call and rebuilt on a background task when the contacts
 * listener reports a change. Each load replaces the shared static map and the query string
 * together under the instance lock. The static lookups read the map without locking and return
 * false while it is empty.
 */
package com.android.email.provider;

import android.content.Context;
import android.database.DatabaseUtils;

import com.amazon.pim.contacts.VIPContacts;
import com.amazon.pim.utils.AddressWrapper;
import com.android.common.contacts.ContactsListener;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.util.HashMap;
import java.util.Set;

public class VIPQueryCache implements ContactsListener {
    private static final String TAG = VIPQueryCache.class.getSimpleName();

    private static final boolean DEBUG = false;

    // Maximum number of arguments in a single SQL IN clause
    private final static int NUM_MAX_IN_ARGS = 999;

    // Singleton access
    private static final VIPQueryCache sInstance = new VIPQueryCache();
    /**
     * Static and volatile so that the static lookups see the reference most recently assigned by
     * refreshCachedQuery.
     */
    private static volatile HashMap<String, AddressWrapper> mEmailAddrMap = new HashMap<String, AddressWrapper>();
    /**
     * Stays null when no VIP addresses exist; hasVIPContacts relies on that.
     */
    private String mVIPSelectionQuery = null;
    private boolean mIsCacheLoaded = false;
    private volatile boolean mIsRefreshing = false;

    public static final VIPQueryCache getInstance() {
        return sInstance;
    }

    /**
     * Loads only on the first call; after that it returns the cached string, which may be null.
     */
    public synchronized String getVipSelectionQuery(Context context) {
        if (!mIsCacheLoaded) {
            refreshCachedQuery(context);
            mIsCacheLoaded = true;
        }
        return mVIPSelectionQuery;
    }

    synchronized void refreshCachedQuery(Context context) {
        mEmailAddrMap = VIPContacts.loadVIPEmailAddresses(context);
        mVIPSelectionQuery = buildSafeVIPSelection(mEmailAddrMap);
    }

    public synchronized HashMap<String, AddressWrapper> getVIPEmailAddressesSync(Context context) {
        /*
         * Make sure the cache was loaded at least once prior to returning this
         */
        if (!mIsCacheLoaded) {
            refreshCachedQuery(context);
            mIsCacheLoaded = true;
        }
        return mEmailAddrMap;
    }

    /**
     * Generate a SQL where statement selecting all VIP messages
     *
     * @param emailMap of all VIP email address
     * @return SQL selection statement
     */
    private static String buildSafeVIPSelection(HashMap<String, AddressWrapper> emailMap) {
        StringBuilder sb = new StringBuilder();

        final int vipCount = emailMap.size();

        Set<String> emailList = emailMap.keySet();

        int counter = 0;
        for (String email : emailList) {
            // Opens a new IN group every 999 addresses. With 1000 addresses, counter 998 adds no
            // comma because 999 % 999 == 0. Counter 999 then appends ") OR senderEmail IN (" and,
            // being last, closes with ")".
            if (counter % NUM_MAX_IN_ARGS == 0) {
                if (counter > 0) {
                    sb.append(") OR ");
                }
                sb.append("senderEmail").append(" IN (");
            }

            sb.append(DatabaseUtils.sqlEscapeString(email));
            if (counter == vipCount - 1) {
                sb.append(")");
            } else if ((counter + 1) % NUM_MAX_IN_ARGS != 0) {
                sb.append(",");
            }
            counter++;
        }

        // An empty map yields null rather than an empty clause.
        return sb.length() > 0 ? sb.toString() : null;
    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    public boolean hasVIPContacts() {
        return this.mVIPSelectionQuery != null;
    }

    @Override
    public void onChanged(final Context context) {
        // Schedules a refresh only when none is marked running. refreshCachedQuery holds the
        // instance lock, so the getters wait until it finishes.
        if (!isRefreshing()) {
            EmailAsyncTask.runAsyncParallel(new Runnable() {
                @Override
                public void run() {
                    mIsRefreshing = true;
                    refreshCachedQuery(context);
                    mIsRefreshing = false;
                }
            });
        }
    }

    public static boolean isVIPConversation(AddressWrapper[] addrList) {
        if (mEmailAddrMap.isEmpty() || addrList == null || addrList.length == 0) {
            return false;
        }

        for (AddressWrapper address : addrList) {
            if (isVIPMessage(address.getAddress())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVIPMessage(String email) {
        // Lowercases the address before the lookup; a null address or an empty map gives false.
        return !mEmailAddrMap.isEmpty() && email != null ? mEmailAddrMap.containsKey(email
                .toLowerCase()) : false;
    }
}
