/*
 * Runs a non-forced update check on a background thread, then hands the result to BaseChecker on
 * the main thread.
 */
package com.meizu.update.check;

import android.os.AsyncTask;

import com.meizu.update.UpdateInfo;

class BlockUiChecker$3 extends AsyncTask<Void, Void, UpdateInfo> {
    BlockUiChecker blockUiChecker;

    @Override // android.os.AsyncTask
    protected UpdateInfo doInBackground(Void... params) {
        return this.blockUiChecker.checker.checkUpdate(false);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(UpdateInfo updateInfo) {
        // If the activity is null, finishing or destroyed, the result is dropped without
        // dismissing the dialog or notifying anyone, so nothing touches a finished activity.
        if (this.blockUiChecker.activity != null && !this.blockUiChecker.activity.isFinishing() && !this.blockUiChecker.activity.isDestroyed()) {
            this.blockUiChecker.dismissProgressDialog();
            if (updateInfo != null) {
                this.blockUiChecker.checker.handleCheckResult(updateInfo);
            } else {
                this.blockUiChecker.checker.handleCheckFailed();
            }
        }
    }
}
