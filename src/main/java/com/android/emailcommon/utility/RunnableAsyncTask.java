/*
 * Runs its runnable field on AsyncTask's background thread; set the field before executing.
 */
package com.android.emailcommon.utility;

import android.os.AsyncTask;

class RunnableAsyncTask extends AsyncTask<Void, Void, Void> {
    Runnable runnable;

    @Override
    protected Void doInBackground(Void... params) {
        this.runnable.run();
        return null;
    }
}
