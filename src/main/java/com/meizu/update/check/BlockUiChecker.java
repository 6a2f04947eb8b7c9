/*
 * Holds the shared state for a check that blocks the UI behind a progress dialog. The activity,
 * BaseChecker, running task, listener and last UpdateInfo are read and written by the result
 * listener, cancel handler and task classes in this package.
 */
package com.meizu.update.check;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.meizu.update.UpdateInfo;
import com.meizu.update.component.UpdateEndListener;

public class BlockUiChecker {
    Activity activity;
    BaseChecker checker;
    private AsyncTask<Void, Void, UpdateInfo> checkTask;
    UpdateEndListener listener;
    UpdateInfo info;
    private ProgressDialog progressDialog;

    final void cancelCheck() {
        if (this.checkTask != null) {
            this.checkTask.cancel(true);
        }
    }

    final void dismissProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * info stays null unless a successful check has stored it.
     */
    final void notifyResult(int resultCode) {
        if (this.listener != null) {
            this.listener.onUpdateEnd(resultCode, info);
        }
    }
}
