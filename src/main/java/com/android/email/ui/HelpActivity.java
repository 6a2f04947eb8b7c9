/*
 * Sets up the help screen's action bar with up navigation, a fixed title, and a subtitle. The
 * subtitle is built from the app name and the installed package's version name, which it looks up
 * through the package manager. Without an action bar only the layout is set. If the package entry
 * is missing, it only logs and leaves the subtitle unset.
 */
package com.android.email.ui;

import android.app.ActionBar;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.email.R;
import com.android.email.oplusui.activity.BaseActivity;
import com.android.email.utils.LogUtils;

/**
 * Drive the help and about screen.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);

        ActionBar actionBar = getActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.help_and_info);
            PackageManager packageManager = getPackageManager();
            if (packageManager != null) {
                try {
                    // Flags of 0 ask for the basic package info only, which still carries
                    // versionName.
                    String versionName = packageManager.getPackageInfo(getPackageName(), 0).versionName;
                    actionBar.setSubtitle(getString(R.string.version, getString(R.string.app_name),
                            versionName));
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils.error("HelpActivity", "Unable to locate application version: %s", e.getMessage());
                }
            }
        }
    }
}
