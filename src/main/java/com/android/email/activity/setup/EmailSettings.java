/*
 * Hosts EmailSettingsFragment in the window's content area under an action bar with an up arrow.
 * The content is shifted down by the action bar height. Back and up first pop the fragment back
 * stack, and only with an empty stack do they fall through to the default back handling. The
 * status bar look is set on create and on each configuration change when the night UI mode is
 * active.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowInsetsController;

import com.android.email.Email;
import com.android.email.MzUtility;
import com.android.email.R;
import com.android.emailcommon.Logging;

import flyme.support.v7.app.AppCompatActivity;

public class EmailSettings extends AppCompatActivity {
    /**
     * Updated only when a back press reaches the default handling, not when a fragment is popped.
     */
    private long lastBackPressTime;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, EmailSettings.class);
        activity.startActivity(intent);
    }

    /**
     * On API 30 and above, clears the light-status-bar appearance flag by passing 0 as the value
     * under that mask.
     */
    private void applyLightStatusBar() {
        if(Build.VERSION.SDK_INT >= 30){
            WindowInsetsController windowInsetsController = getWindow().getInsetsController();
            windowInsetsController.setSystemBarsAppearance(
                    0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            );
        }
    }

    private void fitStatusBarWithUiMode(){
        // Masks uiMode down to its night bits. The status bar is changed only when night mode is
        // on.
        int curMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if(curMode == Configuration.UI_MODE_NIGHT_YES){
            applyLightStatusBar();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Nested settings fragments are unwound one level per press before the activity itself
        // handles back.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime < 2131361862L) {
                return;
            } else {
                lastBackPressTime = currentTime;
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fitStatusBarWithUiMode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Logging.LOGD && Email.DEBUG) {
            Log.d("Email", "EmailSettings onCreate");
        }
        super.onCreate(savedInstanceState);
        fitStatusBarWithUiMode();
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.mz_titlebar_ic_back_dark);
        ViewGroup  vgContent = (ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content);
        // The content is moved down by the action bar height and gets the same bottom padding, so
        // its lower edge stays reachable after the shift.
        int actionBarHeight = MzUtility.getActionBarHeight(this);
        vgContent.setTranslationY(actionBarHeight);
        vgContent.setPadding(0, 0, 0, actionBarHeight);

        // Runs after setContentView, so the fragment replaces whatever that layout placed in
        // android.R.id.content.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new EmailSettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, so it pops settings fragments first. Other items return false
        // without going to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return false;
    }
}
