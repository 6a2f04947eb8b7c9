/*
 * Popup activity that hosts the account slide view. It sets the layout, hides the popup title bar,
 * hands the view this activity and asks it to load accounts, then cleans it up on destroy. In
 * night mode it clears the light status bar appearance at creation and after each configuration
 * change.
 */
package com.android.email.activity;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowInsetsController;

import com.android.email.R;

import flyme.support.v7.app.LitePopupActivity;

public class AccountSelectionActivity extends LitePopupActivity {

    AccountSelectionSlideView slideView;

    private void clearLightStatusBar() {
        // Below Android R, the appearance is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().getInsetsController().setSystemBarsAppearance(
                    0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        }
    }

    private void fitStatusBarWithUiMode() {
        // Only the night bits are compared, so day mode never touches the status bar.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES)
            clearLightStatusBar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fitStatusBarWithUiMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fitStatusBarWithUiMode();
        setContentView(R.layout.activity_account_selection);

        getLitePopup().hideTitleBar();
        getSupportActionBar().setDisplayShowControlTitleBar(false);
        slideView = findViewById(R.id.account_slide_view);
        slideView.setContext(this);
        slideView.loadAccounts();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy while the view is still attached.
        slideView.cleanup();
        super.onDestroy();
    }
}
