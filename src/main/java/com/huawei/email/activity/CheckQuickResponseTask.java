/*
 * Decides off the UI thread whether quick responses should be offered, by counting the rows the
 * given provider URI returns, and hands the answer back on the UI thread. The callback doubles as
 * the source of a Context: a Fragment supplies its activity, a Context supplies itself, and any
 * other callback type yields false without querying. Any exception during the query is logged and
 * also yields false.
 */
package com.huawei.email.activity;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.QuickResponse;

public class CheckQuickResponseTask extends AsyncTask<Void, Void, Boolean> {

    public interface Callback {
        void onEnableQuickResponses(Boolean enable);
    }

    private final Uri mQuickResponseUri;

    /**
     * Held as Object so it can be tested for Fragment or Context; the constructor only accepts
     * Callback implementations, which keeps the cast in onPostExecute valid.
     */
    private final Object mCallback;

    /**
     * Constructor.
     * @param callback {@link Callback} class to receive the quick response enablement.
     * @param quickResponseUri Uri of the provider of quick responses.
     */
    public <T extends Callback> CheckQuickResponseTask(T callback, Uri quickResponseUri) {
        mCallback = callback;
        mQuickResponseUri = quickResponseUri;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (mCallback != null) {
            int count = 0;
            Cursor cursor = null;
            try {
                Context context = null;
                if (mCallback instanceof Fragment) {
                    context = ((Fragment) mCallback).getActivity();
                } else if (mCallback instanceof Context) {
                    context = (Context) mCallback;
                } else {
                    return false;
                }

                // To check if this user has quick responses, load the supplied content uri and
                // check the number of records.
                cursor = context.getContentResolver().query(mQuickResponseUri,
                        QuickResponse.ID_PROJECTION, null, null, null);
                // Only the row count matters, which is why the query asks for the ID projection
                // alone; one or more rows enables quick responses.
                count = cursor.getCount();
            } catch (Exception e) {
                LogUtils.w("QuickResponseChecker", "doInBackground->", e);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return count > 0;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // Runs on the UI thread, so the callback receives true, or false for a null callback type,
        // query failure or zero rows.
        if (mCallback != null) {
            ((Callback) mCallback).onEnableQuickResponses(result);
        }
    }
}
