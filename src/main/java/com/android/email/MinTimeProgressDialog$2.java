/*
 * Runnable that shows its dialog at once, unless a dismiss was requested before it ran.
 */
package com.android.email;

class MinTimeProgressDialog$2 implements java.lang.Runnable {

    MinTimeProgressDialog dialog;

    @Override
    public void run()
    {
        if (!MinTimeProgressDialog.isDismissRequested(dialog))
            MinTimeProgressDialog.showNow(dialog);
    }
}
