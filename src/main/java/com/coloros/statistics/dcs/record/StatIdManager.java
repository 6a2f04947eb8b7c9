/*
 * Keeps one session id per app visit, persisted along with the last exit time through
 * PreferenceHandler, so a return within 30 seconds, even in a new process, reuses the stored id.
 * The lifecycle callbacks call initSession on foreground and recordExitTime on background, and
 * getSessionId falls back to initSession when no id is held yet.
 */
package com.coloros.statistics.dcs.record;

import android.content.Context;

import com.coloros.statistics.dcs.storage.PreferenceHandler;

import java.util.UUID;

public class StatIdManager {
    private static class Holder {
        private static final StatIdManager INSTANCE = new StatIdManager();
    }

    /**
     * 0 means not yet loaded; isSessionActive then reads the stored value.
     */
    private long exitTime = 0;
    private String sessionId = null;

    private StatIdManager() {
    }

    private String generateSessionId() {
        return UUID.randomUUID().toString();
    }

    private long readExitTime(Context context) {
        return PreferenceHandler.getLong(context, "AppExitTime", 0L);
    }

    private String readSessionId(Context context) {
        return PreferenceHandler.getString(context, "AppSessionId", "");
    }

    public static StatIdManager getInstance() {
        return Holder.INSTANCE;
    }

    // The previous session continues if the app comes back within 30 seconds of leaving.
    private boolean isSessionActive(Context context) {
        if (this.exitTime == 0) {
            this.exitTime = readExitTime(context);
        }
        // Example: exit at 100000 ms and return at 120000 gives 20000, so the stored id is reused;
        // returning at 130000 gives 30000, not below the limit, so a new id is made. A stored
        // default of 0 gives a huge gap and a new session.
        long currentTimeMillis = System.currentTimeMillis() - this.exitTime;
        return currentTimeMillis > 0 && currentTimeMillis < 30000;
    }

    private void saveExitTime(Context context, long exitTime) {
        PreferenceHandler.putLong(context, "AppExitTime", exitTime);
    }

    private void saveSessionId(Context context, String sessionId) {
        PreferenceHandler.putString(context, "AppSessionId", sessionId);
    }

    public String getSessionId(Context context) {
        if (this.sessionId == null) {
            initSession(context);
        }
        return this.sessionId;
    }

    public void recordExitTime(Context context) {
        this.exitTime = System.currentTimeMillis();
        saveExitTime(context, this.exitTime);
    }

    public void createSession(Context context) {
        // A fresh random UUID replaces the current id and is saved for later processes.
        this.sessionId = generateSessionId();
        saveSessionId(context, this.sessionId);
    }

    public void initSession(Context context) {
        if (!isSessionActive(context)) {
            createSession(context);
        } else {
            this.sessionId = readSessionId(context);
        }
    }
}
