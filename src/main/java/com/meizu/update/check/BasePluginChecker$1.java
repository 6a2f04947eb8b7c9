package com.meizu.update.check;

import com.meizu.update.util.PluginUpdateInfo;

import java.util.List;

/**
 * Runs a plugin check and reports the outcome: any non-null list, even an empty one, goes to
 * notifyCheckResult, and null goes to notifyCheckError.
 */
class BasePluginChecker$1 implements Runnable {
    BasePluginChecker checker;

    @Override // java.lang.Runnable
    public void run() {
        List<PluginUpdateInfo> result = this.checker.checkPluginUpdate();
        if (result != null) {
            this.checker.notifyCheckResult(result);
        } else {
            this.checker.notifyCheckError();
        }
    }
}
