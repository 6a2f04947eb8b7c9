/*
 * Keeps the message sort type chosen for each folder type and saves those choices in a private
 * shared-preferences file. A singleton instance remembers the last sort and folder type applied,
 * so changeSortMode can tell callers whether anything changed. The static cache maps unified
 * folder types to sort types. It is filled from preferences on the first getSortTypeByFolderType
 * call and written back as two parallel comma-separated strings after each change. Folder type 0
 * is first resolved to a concrete type through the folder URI, and clearSortTypePref wipes both
 * the stored strings and the in-memory state.
 */
package com.android.mail.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.Folder;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SortCursorManager {

    /**
     * Maps unified folder type to sort type. It is null until the first getSortTypeByFolderType
     * call loads it, and clearSortTypePref sets it back to null so the next read reloads from
     * preferences.
     */
    private static HashMap<Integer, Integer> mSortCache = null;

    private static SortCursorManager mSortCursorManager = null;

    /**
     * Last sort type applied through changeSortMode; -1 until the first change or after
     * clearSortTypePref.
     */
    private int mCurrentSortType;

    /**
     * Unified folder type that went with mCurrentSortType on the last change.
     */
    private int mCurrentFolderType;

    /**
     * Sort types that getPrioritySortTypes appends after the list used for ordinary folders.
     */
    private final static int[] PRIORITY_SORT_TYPE = new int[] {
            11, 12
    };

    private SortCursorManager() {
        mCurrentSortType = -1;
        mCurrentFolderType = -1;
    }

    /**
     * Creates the single shared instance on first use; synchronized so two threads calling at the
     * same time cannot both create one.
     */
    public static synchronized SortCursorManager getInstance() {
        if (mSortCursorManager == null) {
            mSortCursorManager = new SortCursorManager();
        }
        return mSortCursorManager;
    }

    /**
     * Returns true and records the new pair only when the sort type or the unified folder type
     * differs from the previous call. Because both fields start at -1, the first call reports a
     * change unless both values are -1. Preferences are rewritten only if the new sort type also
     * differs from the one cached for that folder type.
     */
    public boolean changeSortMode(Context context, int sortType, int folderType, Uri baseUri) {
        int unifiedFolderType = getUnifiedFolderType(folderType, baseUri);
        if (mCurrentSortType == sortType && mCurrentFolderType == unifiedFolderType) {
            LogUtils.d("SortCursorManager", "changeSortMode->sort type has no change, nothing need to be done");
            return false;
        }
        LogUtils.d("SortCursorManager", "changeSortMode->sort type changed from " +
                mCurrentSortType + " to " + sortType + ", folder type is " + unifiedFolderType);
        mCurrentSortType = sortType;
        mCurrentFolderType = unifiedFolderType;
        setSortTypeByMailboxType(context, unifiedFolderType, sortType);
        return true;
    }

    // save the sortType
    private static void setSortTypePref(Context context) {
        // Serializes the whole cache rather than only the changed entry, so the stored strings
        // describe every cached folder type.
        String[] mailboxTypeAndSortTypeString = getMailboxTypeAndSortTypeToString(mSortCache);
        if (mailboxTypeAndSortTypeString != null) {
            updateSortPref(mailboxTypeAndSortTypeString, context);
        }
    }

    /**
     * Rebuilds the cache from the two stored strings, pairing entries by index. For example,
     * "2,5," and "1,3," give 2→1 and 5→3, because split drops the empty item after the trailing
     * comma. A missing sort string or a length mismatch leaves the cache empty and logs a warning.
     * mSortCache must already exist when this runs.
     */
    private static void restoreSortCacheFromPref(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("message_sort_type_preference", Context.MODE_PRIVATE);
        String mailboxTypesStr = sharedPreferences.getString("mailbox_types", "");
        if (!TextUtils.isEmpty(mailboxTypesStr)) {
            String sortTypesStr = sharedPreferences.getString("sort_types", "");
            String[] mailboxTypes = mailboxTypesStr.split(",");
            String[] sortTypes = sortTypesStr.split(",");
            if (!TextUtils.isEmpty(sortTypesStr) && mailboxTypes.length == sortTypes.length) {
                for (int i = 0, len = mailboxTypes.length; i < len; i++) {
                    mSortCache.put(Integer.parseInt(mailboxTypes[i]), Integer.parseInt(sortTypes[i]));
                }
            } else {
                LogUtils.w("SortCursorManager","mailboxTypes is not null but sortTypes is null or their length are not the same!" );
            }
        }
    }

    /**
     * Returns the sort type cached for the unified folder type, or 0 when none is stored. The
     * first call creates the cache and loads it from preferences, and it is synchronized so that
     * load happens once.
     */
    public static synchronized int getSortTypeByFolderType(Context context,  int folderType, Uri baseUri) {
        if (mSortCache == null) {
            mSortCache = new HashMap<Integer, Integer>();
            restoreSortCacheFromPref(context);
        }
        int unifiedFolderType = getUnifiedFolderType(folderType, baseUri);
        Integer sortType = mSortCache.get(unifiedFolderType);
        if (sortType == null) {
            sortType = 0;
        }
        return sortType;
    }

    /**
     * Goes through getSortTypeByFolderType first because that call creates mSortCache if needed,
     * so the put below never sees null. The URI is null because the caller has already unified
     * mailboxType.
     */
    private static void setSortTypeByMailboxType(Context context, int mailboxType, int sortType) {
        //Save the value only when the sort type is different
        if (sortType != getSortTypeByFolderType(context, mailboxType, null)) {
            mSortCache.put(mailboxType, sortType);
            setSortTypePref(context);
        }
    }

    /**
     * Drafts and sent share one fixed list and outbox gets only 0 and 1. Every other folder gets
     * its base list with PRIORITY_SORT_TYPE appended.
     */
    public static int[] getValidateTypesByMailboxType(int folderType, Uri baseUri) {
        int unifiedFolderType = getUnifiedFolderType(folderType, baseUri);
        int[] sortTypes;
        switch (unifiedFolderType) {
            case Folder.TYPE_DRAFT:
            case Folder.TYPE_SENT:
                sortTypes = new int[]{0, 1, 4, 5, 7, 8, 9, 10};
                break;
            case Folder.TYPE_OUTBOX:
                sortTypes = new int[]{0, 1};
                break;
            default:
                sortTypes = getPrioritySortTypes(new int[]{0, 1, 2, 3, 6, 7, 8, 9, 10});
        }
        return sortTypes;
    }

    /**
     * Returns a new array holding the input followed by PRIORITY_SORT_TYPE. For example, the
     * nine-element default list becomes {0, 1, 2, 3, 6, 7, 8, 9, 10, 11, 12}.
     */
    private static int[] getPrioritySortTypes(int[] sortTypes) {
        int[] prioritySortTypes = new int[sortTypes.length + PRIORITY_SORT_TYPE.length];
        System.arraycopy(sortTypes, 0, prioritySortTypes, 0, sortTypes.length);
        System.arraycopy(PRIORITY_SORT_TYPE, 0, prioritySortTypes, sortTypes.length, PRIORITY_SORT_TYPE.length);
        return prioritySortTypes;
    }

    /**
     * Puts a comma after every item, including the last, so [2, 5] gives "2,5,". A null collection
     * gives an empty string.
     */
    private static String splitCollectionsToString(Collection<?> c) {
        if (c == null) {
            return "";
        }
        StringBuilder mailboxTypes = new StringBuilder();
        for (Object mailboxType : c) {
            mailboxTypes.append(String.valueOf(mailboxType)).append(",");
        }
        return mailboxTypes.toString();
    }

    /**
     * Index 0 holds the folder-type string and index 1 the sort-type string, in the layout
     * getMailboxTypeAndSortTypeToString produces. Mode 0 is Context.MODE_PRIVATE, and commit
     * blocks until the write finishes.
     */
    public static void updateSortPref(String[] mailboxTypeAndSortType, Context context) {
        if (mailboxTypeAndSortType == null || context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("message_sort_type_preference",
                0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("mailbox_types", mailboxTypeAndSortType[0]);
        editor.putString("sort_types", mailboxTypeAndSortType[1]);
        editor.commit();
    }

    /**
     * Position i in both strings belongs to the same entry, because the key and value views of one
     * unmodified HashMap iterate in the same order. A null or empty map gives two empty strings,
     * not null.
     */
    public static String[] getMailboxTypeAndSortTypeToString(HashMap<Integer, Integer> sortCache) {
        String[] mailboxTypeAndSortTypeStr = new String[]{ "", ""};
        if (sortCache != null && sortCache.size() > 0) {
            Set<Integer> mailboxTypes = sortCache.keySet();
            Collection<Integer> sortTypes = sortCache.values();
            mailboxTypeAndSortTypeStr[0] = splitCollectionsToString(mailboxTypes);
            mailboxTypeAndSortTypeStr[1] = splitCollectionsToString(sortTypes);
        }
        return mailboxTypeAndSortTypeStr;
    }

    /**
     * Only folder type 0 is rewritten. With a URI, the second path segment is parsed as a mailbox
     * id; for example, segments [x, "42"] use id 42, which is mapped to a virtual mailbox type and
     * then to a folder type flag. Without a URI the result is 1, and any other type passes through
     * unchanged.
     */
    public static int getUnifiedFolderType (int folderType, Uri baseUri) {
        int unifiedFolderType = folderType;
        if (folderType == 0) {
            if (baseUri != null) {
                List<String> paths = baseUri.getPathSegments();
                String strId = paths.get(1);
                long id = Long.parseLong(strId);
                int emailMailboxType = HwUtils.getVirtualMailboxType(id);
                unifiedFolderType = EmailProvider.getFolderTypeFlag(emailMailboxType);
            } else {
                unifiedFolderType = 1;
            }
        }
        return unifiedFolderType;
    }

    /**
     * Empties the stored strings and drops the cache, so the next read reloads the now-empty
     * preferences and returns 0 for every folder. It also resets the remembered sort type, so the
     * next changeSortMode counts as a change for any sort type other than -1. A failed commit is
     * only logged.
     */
    public static void clearSortTypePref(Context context) {
        SharedPreferences sortPref = context.getSharedPreferences("message_sort_type_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sortPref.edit();
        editor.clear();
        if (mSortCache != null) {
            mSortCache.clear();
            mSortCache = null;
        }
        if (mSortCursorManager != null) {
            mSortCursorManager.mCurrentSortType = -1;
        }
        if (!editor.commit()) {
            LogUtils.w("SortCursorManager", "Failed to write state to shared prefs");
        }
    }
}
