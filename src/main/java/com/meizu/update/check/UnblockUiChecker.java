/*
 * Runs a BaseChecker update check on a new thread for each call, so the caller never blocks. A
 * non-null UpdateInfo is routed to handleCheckResult, and null to handleCheckFailed.
 */
package com.meizu.update.check;

import android.content.Context;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;

public class UnblockUiChecker {
    private BaseChecker checker;

    public UnblockUiChecker(Context context, CheckListener listener, long checkIntervalInMs) {
        this.checker = new BaseChecker(context, listener, checkIntervalInMs);
    }

    public void startCheck(boolean params) {
        // handleCheckResult and handleCheckFailed run on this background thread, not the main
        // thread. Overlapping startCheck calls each start their own check.
        final boolean force = params;
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                UpdateInfo info = UnblockUiChecker.this.checker.checkUpdate(force);
                if (info != null) {
                    UnblockUiChecker.this.checker.handleCheckResult(info);
                } else {
                    UnblockUiChecker.this.checker.handleCheckFailed();
                }
            }
        }).start();
    }
}
