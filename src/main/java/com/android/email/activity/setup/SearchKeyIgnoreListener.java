/*
 * A dialog key listener that logs presses of the Search key and returns false for every key, so
 * the default handling still runs.
 */
package com.android.email.activity.setup;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.android.email.EmailLog;

class SearchKeyIgnoreListener implements DialogInterface.OnKeyListener {

    @Override
    public boolean onKey(DialogInterface info, int keycode, KeyEvent keyevent) {
        if (keycode == KeyEvent.KEYCODE_SEARCH) {
            EmailLog.d("AccountSetupWizard", "Ignore the Search Key request");
        }
        return false;
    }
}
