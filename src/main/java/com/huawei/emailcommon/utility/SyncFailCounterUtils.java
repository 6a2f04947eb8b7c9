/*
 * Tracks per-mailbox sync failure counts in the "MailboxSyncFailCounter" preferences, one int per
 * key of the form "mailbox_id_<id>". counter() is the entry point: a success clears the mailbox's
 * entry, a failure starts or advances a count, and reaching MAX_COUNT clears it again. Callers can
 * list all entries with getAllSyncFailItems and turn each key back into an id with getMailboxId.
 * The List overload of removeIfNeeded clears several mailboxes in one commit. Writes use commit(),
 * so they are synchronous.
 */
package com.huawei.emailcommon.utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.baseutils.LogUtils;

import java.util.List;
import java.util.Map;

public class SyncFailCounterUtils {

    private static final String TAG = "SyncFailCounterUtils-calendarissue";

    private static final String PREFS_NAME = "MailboxSyncFailCounter";

    /**
     * Must match the literal in constructKey, or getMailboxId cannot parse stored keys back into
     * ids.
     */
    private static final String PREFS_KEY_PREFIX = "mailbox_id_";

    /**
     * A count is stored only while it stays below this value, so stored entries range from 1 to 4.
     */
    private static final int MAX_COUNT = 5;

    /**
     * Returns every stored key with its count, or null when the context is null.
     */
    public static Map<String, ?> getAllSyncFailItems(Context context) {
        Map<String, ?> keyValues = null;
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if (prefs != null) {
                keyValues = prefs.getAll();
            }
        }
        return keyValues;
    }

    /**
     * Example trace: a first failure with isInit true stores 1, and later failures with isInit
     * false store 2, 3 and 4. The next failure makes 5, which reaches MAX_COUNT and deletes the
     * entry. After that, non-init failures do nothing until another init failure restarts the
     * count at 1. Any call with isException false deletes the entry at once.
     */
    public static void counter(Context context, long mailboxId, boolean isInit,
            boolean isException) {
        int counter = getCounterFromPrefs(context, mailboxId);
        LogUtils.i(TAG, "counter-> mailboxId:" + mailboxId + ";isInit:" + isInit
                + "; isException:" + isException + ";counter:" + counter);
        if (!isException) {
            LogUtils.d(TAG, "counter->!isException.  remove.");
            removeIfNeeded(context, mailboxId);
            return;
        }
        // A failure outside an init sync only advances an existing count; it never creates one.
        if (!isInit && counter == 0) {
            LogUtils.d(TAG, "counter->!isInit && counter==0, do nothing.");
            return;
        }
        counter++;
        LogUtils.d(TAG, "counter->counter increase, counter:" + counter);
        if (counter >= MAX_COUNT) {
            LogUtils.d(TAG, "counter->reach max counter,remove.");
            removeIfNeeded(context, mailboxId);
            return;
        }
        updateCounter(context, mailboxId, counter);
    }

    /**
     * Checks contains() first so that an absent key causes no write; the commit result is only
     * logged.
     */
    private static void removeIfNeeded(Context context, long mailboxId) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String key = constructKey(mailboxId);
        boolean removeRtn = false;
        if (prefs != null && prefs.contains(key)) {
            removeRtn = prefs.edit().remove(key).commit();
            LogUtils.d(TAG, "removeIfNeeded->key:" + key + " ; removeRtn:" + removeRtn);
        } else {
            LogUtils.d(TAG, "removeIfNeeded-->key:" + key + " ; no exist, do nothing.");
        }
    }

    /**
     * Batches every removal into one editor and commits only if at least one key was present, so a
     * list of ids that are all absent writes nothing.
     */
    public static void removeIfNeeded(Context context, List<Long> mailboxIds) {
        if (context == null) {
            return;
        }
        if (mailboxIds == null || mailboxIds.size() == 0) {
            LogUtils.d(TAG, "removeIfNeeded->mailboxIds is null or empty, return directly.");
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int size = mailboxIds.size();
        boolean isChanged = false;
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < size; i++) {
            long id = mailboxIds.get(i);
            final String key = constructKey(id);
            if (prefs.contains(key)) {
                editor.remove(key);
                LogUtils.d(TAG, "removeIfNeeded->key:" + key);
                isChanged = true;
            } else {
                LogUtils.d(TAG, "removeIfNeeded-->key:" + key + " ; no exist, do nothing.");
            }
        }
        if (isChanged) {
            boolean commitRtn = editor.commit();
            LogUtils.d(TAG, "removeIfNeeded->commitRtn:" + commitRtn);
        }
    }

    /**
     * A missing key or a null context both give 0, which counter() treats as "no failures
     * recorded".
     */
    private static int getCounterFromPrefs(Context context, long mailboxId) {
        int counter = 0;
        if (context == null) {
            return counter;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String key = constructKey(mailboxId);
        if (prefs != null) {
            counter = prefs.getInt(key, 0);
        }
        LogUtils.d(TAG, "getCounterFromPrefs-key:" + key + " ; counter:" + counter);
        return counter;
    }

    private static void updateCounter(Context context, long mailboxId, int counter) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String key = constructKey(mailboxId);
        boolean updateRtn = prefs.edit().putInt(key, counter).commit();
        LogUtils.d(TAG, "updateCounter-->key:" + key + " ; counter:" + counter + " ;updateRtn:"
                + updateRtn);
    }

    /**
     * Example: id 42 gives "mailbox_id_42".
     */
    private static String constructKey(long id) {
        String key = String.format("mailbox_id_%d", id);
        return key;
    }

    /**
     * Parses the text after the first occurrence of the prefix, so "mailbox_id_42" gives 42. A
     * null key, a key without the prefix, or a non-numeric remainder such as "mailbox_id_x" gives
     * -1.
     */
    public static long getMailboxId(String key) {
        long id = -1;
        if (key == null) {
            LogUtils.w(TAG, "getMailboxId->key is null, return -1;");
            return id;
        }
        int index = key.indexOf(PREFS_KEY_PREFIX);
        if (index < 0) {
            LogUtils.w(TAG, "getMailboxId->can't find " + PREFS_KEY_PREFIX + " ,return -1;");
            return id;
        }
        String idStr = key.substring(index + PREFS_KEY_PREFIX.length());
        try {
            id = Long.parseLong(idStr);
        } catch (NumberFormatException e) {
            LogUtils.w(TAG, "getMailboxId->convert to long fail ,return -1; ex:", e);
        }
        return id;
    }
}
