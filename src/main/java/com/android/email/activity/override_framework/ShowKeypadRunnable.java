/*
 * Runnable that shows the soft keyboard for searchView, which must be set before run is called.
 */
package com.android.email.activity.override_framework;

class ShowKeypadRunnable implements Runnable {
    CommonSearchView searchView;
    @Override
    public void run() {
        searchView.handleKeypad(true);

    }
}
