/*
 * Lets one thread wait for another by id. The caller registers an id with add, then block waits up
 * to 45000 ms until open releases it and stores a count, which getNewMessage then returns. remove
 * discards the entry. Every call on an id that was never added is a no-op; block returns at once,
 * and getNewMessage returns 0.
 */
package com.android.email.service;

import android.os.ConditionVariable;

import java.util.HashMap;

public class AdapterBlockManager {
    private static HashMap<Long, DataPair> maps = new HashMap<Long, DataPair>();
    public static void add(long id) {
        // Re-adding an existing id replaces its entry with a closed condition and a count of 0.
        maps.put(id, new DataPair(new ConditionVariable(), 0));
    }

    public static void block(long id) {
        if (maps.containsKey(id)) {
            DataPair dp = maps.get(id);
            if (dp != null) {
                // Returns when opened or after the timeout; if open already ran, the condition
                // stays open, so this returns at once.
                dp.mCV.block(45000);
            }
        }
    }

    public static void open(long id, int delCount) {
        if (maps.containsKey(id)) {
            DataPair dp = maps.get(id);
            if (dp != null) {
                dp.mCV.open();
                dp.mNewMessage = delCount;
            }
        }
    }

    public static int getNewMessage(long id) {
        if (maps.containsKey(id)) {
            DataPair dp = maps.get(id);
            if (dp != null) {
                return dp.mNewMessage;
            }
        }
        return 0;
    }

    public static void remove(long id) {
        if (maps.containsKey(id)) {
            maps.remove(id);
        }
    }

    private static class DataPair {
        ConditionVariable mCV;
        int mNewMessage;

        private DataPair(ConditionVariable cv, int msgCount) {
            mCV = cv;
            mNewMessage = msgCount;
        }
    }
}
