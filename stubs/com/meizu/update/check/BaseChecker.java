// Stand-in for the Meizu update SDK (com.meizu.update, served by no registry): one update check of the app. The update server
// is not there: each check is recorded and finds no update.
package com.meizu.update.check;

import android.content.Context;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;

public class BaseChecker {
    private final Context context;
    private final CheckListener listener;
    private volatile boolean cancelled;

    public BaseChecker(Context context, CheckListener listener, long checkIntervalInMs) {
        this.context = context;
        this.listener = listener;
    }

    public UpdateInfo checkUpdate(boolean force) {
        CheckInterval.markLastCheckTime(context);
        return new UpdateInfo();
    }

    public void handleCheckResult(UpdateInfo info) {
        if (listener != null && !cancelled) {
            listener.onCheckEnd(0, info);
        }
    }

    public void handleCheckFailed() {
        if (listener != null && !cancelled) {
            listener.onCheckEnd(2, null);
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
