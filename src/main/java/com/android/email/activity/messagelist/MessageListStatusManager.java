/*
 * Keeps a small set of per-list display settings in static state keyed by an integer id, so every
 * caller in the process shares it. activeStatus picks the record, creating it if needed, and all
 * the getters and setters then read or write that active record. At most five records are kept,
 * and the first one created is dropped when a sixth arrives. If the active id has no record,
 * because it was never activated or was evicted, the calls fall back to one shared placeholder
 * record and log an error. The date and time formats are global and do not change with the active
 * id.
 */
package com.android.email.activity.messagelist;

import com.android.email.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MessageListStatusManager {

    public static int FRAGMENT_IS = (0); 

    /**
     * Starts at 0 with an empty map, so calls made before activeStatus go to the placeholder
     * record.
     */
    private static int sActiveId = 0; // id of the active list status
    /**
     * Ids in creation order. Index 0 is the next one evicted; re-activating an existing id does
     * not move it.
     */
    private static ArrayList<Integer> sStatusIds = new ArrayList<Integer>();
    private static HashMap<Integer, Status> sStatusMap = new HashMap<Integer, Status>();
    /**
     * Shared fallback record. Writes made while the active id has no record land here and are seen
     * by every later fallback read.
     */
    private static Status sDummy = new Status();
    private static DateFormat sDateFormat;
    private static DateFormat sTimeFormat;

    /**
     * Example: with ids 1..5 stored, adding 6 removes id 1 from both the list and the map, leaving
     * 2..6. If 1 was active, later calls hit the placeholder record.
     */
    private static Status addNewStatus(int newid) {
        // keep at most five statuses, dropping the oldest one
        if (sStatusIds.size() > 4) {
            int oldid = sStatusIds.get(0);
            sStatusMap.remove(oldid);
            sStatusIds.remove(0);
        }
        Status s = new Status();
        sStatusMap.put(newid, s);
        sStatusIds.add((Integer)newid);
        return s;
    }

    /**
     * Returns the placeholder record rather than null, so the null checks in the accessors below
     * always see a record.
     */
    private static Status currentStatus() {
        Status s = null;
        if (!sStatusMap.containsKey(sActiveId)) {
            Log.e("ListStatusManager", "This list status is not activated");
            s = sDummy;
        } else {
            s = sStatusMap.get(sActiveId);
        }
        return s;
    }

    /**
     * Creates a record only for an unseen id, so activating a known id keeps its stored settings.
     */
    public static void activeStatus(int id) {
        if (!sStatusIds.contains(id)) addNewStatus(id);
        sActiveId = id;
    }

    private static class Status {
        int mFontSize = 0;
        int mTopLineMode = 0;
        /**
         * Stored by reference from setAccountIds, so later changes the caller makes to that list
         * show through getAccountIds.
         */
        ArrayList<Long> mAccountIds;
        int mAccountSize = 0;
        boolean mRtlEnabled = false;
        boolean mRtlHighlighting = false;
        boolean mNeedSearchToast = false;
        IAC2List mIAC = null;
    }

    public static void setFontSize(int size) {
        if ( currentStatus() != null) {
            currentStatus().mFontSize = size;
        }
    }

    public static int getFontSize(){
        return (currentStatus() == null) ? 0 : currentStatus().mFontSize;
    }

    public static void setTopLineMode( int topline) {
        if ( currentStatus()!= null) {
            currentStatus().mTopLineMode = topline;
        }
    }

    public static int getTopLineMode() {
        return (currentStatus() == null) ? 0 : currentStatus().mTopLineMode;
    }
    public static void setRtlEnabled( boolean rtlMode) {
        if ( currentStatus() != null) {
            currentStatus().mRtlEnabled = rtlMode;
        }
    }

    public static boolean isRtlEnabled() {
        return (currentStatus() == null) ? false : currentStatus().mRtlEnabled;
    }

    public static void setRtlHighlighting( boolean isRtl) {
        if ( currentStatus() != null) {
            currentStatus().mRtlHighlighting = isRtl;
        }
    }
    public static void setAccountIds(ArrayList<Long> account) {
        if ( currentStatus() != null) {
            currentStatus().mAccountIds = account;
        }
    }
    public static void setAccountSize(int size) {
        if ( currentStatus() != null) {
            currentStatus().mAccountSize = size;
        }
    }
    public static void setSearchToastFlag(boolean bool) {
        if ( currentStatus() != null) {
            currentStatus().mNeedSearchToast = bool;
        }
    }
    public static boolean needSearchToast() {
        return (currentStatus() == null) ? false : currentStatus().mNeedSearchToast;
    }
    public static ArrayList<Long> getAccountIds() {
        return (currentStatus() == null) ? null : currentStatus().mAccountIds;
    }
    public static int getAccountSize() {
        return (currentStatus() == null) ? 0 : currentStatus().mAccountSize;
    }
    /**
     * Format objects are shared by all statuses and are null until set.
     */
    public static void setDateFormatDate( DateFormat d) {
        sDateFormat = d;
    }
    public static DateFormat getDateFormatDate() { return sDateFormat; }

    public static void setDateFormatTime( DateFormat d) {
        sTimeFormat = d;
    }
    public static DateFormat getDateFormatTime() { return sTimeFormat; }

    public interface IAC2List {
    }
}
