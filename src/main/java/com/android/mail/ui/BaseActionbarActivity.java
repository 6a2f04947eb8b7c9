/*
 * Base activity that paints the status bar with the window background colour and applies the
 * full-screen check when created.
 */
package com.android.mail.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.android.email.utils.Utils;

public class BaseActionbarActivity extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getColor(R.color.window_bg));
        // The check runs again on configuration changes and on multi-window changes, because
        // either can change whether the window should be full screen.
        Utils.setActivityFullScreenIfNeeded(this);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Utils.setActivityFullScreenIfNeeded(this);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Utils.setActivityFullScreenIfNeeded(this);
    }
}
