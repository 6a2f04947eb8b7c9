/*
 * Runnable that dismisses its dialog at once, skipping the minimum-time check.
 */
package com.android.email;

class MinTimeProgressDialog$1 implements java.lang.Runnable {

    MinTimeProgressDialog dialog;

    @Override
    public void run()
    {
        MinTimeProgressDialog.dismissNow(dialog);
    }
}
