// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): the usage events of its update dialogs.
// Nothing is sent: the last events stay in memory.
package com.meizu.update.usage;

import android.content.Context;

import java.util.ArrayDeque;
import java.util.Deque;

public class UpdateUsageCollector {

    public enum UpdateAction {
        UpdateDisplay_Alert, UpdateAlert_Yes, UpdateAlert_No, WifiDisplay_Alert, WifiAlert_Yes, WifiAlert_No,
        Download_Del
    }

    private static final int KEPT = 20;
    private static final UpdateUsageCollector INSTANCE = new UpdateUsageCollector();

    private final Deque<String> mEvents = new ArrayDeque<>();

    public static UpdateUsageCollector getInstance(Context context) {
        return INSTANCE;
    }

    public void recordAction(UpdateAction action, String versionName) {
        record(action + " " + versionName);
    }

    public void recordAction(UpdateAction action, String versionName, String appVersion) {
        record(action + " " + versionName + " " + appVersion);
    }

    public void recordDisplayAction(UpdateAction action, String versionName, String appVersion, boolean silent) {
        record(action + " " + versionName + " " + appVersion + (silent ? " silent" : ""));
    }

    private synchronized void record(String event) {
        if (mEvents.size() == KEPT) {
            mEvents.removeFirst();
        }
        mEvents.addLast(event);
    }
}
