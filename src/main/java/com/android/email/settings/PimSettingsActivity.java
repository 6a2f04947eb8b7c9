/*
 * Shows the settings screen for the PIM apps, listing accounts from DisplayAccount.getAll under
 * one category with link rows for setting account colors and adding an account. onCreate reads
 * whether it was opened from system settings, gets the demo mode helper and the color picker flag,
 * and logs an open metric. addRows then builds the list, disabling the add link and every account
 * row while in demo mode.
 */
package com.android.email.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.amazon.pim.calendar.AmazonCalendarUtils;
import com.amazon.pim.metrics.PimMetricsLoggingHelper;
import com.amazon.pim.platform.DemoModeHelper;
import com.amazon.pim.platform.api.DemoModeInterface;
import com.android.email.R;
import com.android.email.activity.setup.AccountSetupActivity;

import java.util.List;

/**
 * Settings activity for the PIM apps.
 */
public class PimSettingsActivity extends AccountListActivity {

    private static final String ACTION = "com.amazon.intent.action.PIMSettings";

    private boolean mIsFromSystem;
    private boolean mShouldShowColorPicker;
    private DemoModeInterface mDemoMode;

    /**
     * The extra key here must match the one read in onCreate.
     */
    public static final Intent createPimSettingsIntent(boolean isFromSystem) {
        return new Intent(ACTION).putExtra("AccountSettings.FromSystemSettings", isFromSystem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.string.pim_settings_title);

        // Defaults to true when the extra is missing, as for any launch not made through
        // createPimSettingsIntent.
        mIsFromSystem =
                getIntent().getBooleanExtra("AccountSettings.FromSystemSettings", true);

        mDemoMode = DemoModeHelper.getInstance(this);

        PimMetricsLoggingHelper.incrementCounter(
                PimMetricsLoggingHelper.Components.PIM_SETTINGS,
                PimMetricsLoggingHelper.Events.OPENED_PIM_SETTINGS);

        // Check if the color picker should be shown
        mShouldShowColorPicker = getResources().getBoolean(R.bool.show_color_picker);
    }

    @Override
    protected void createPreferenceScreen() {
        addPreferencesFromResource(R.xml.pim_settings_preferences);
    }

    @Override
    protected void addRows(AccountListBuilder builder) {
        // Null calendars leave every account without calendars, since only account rows are added
        // here.
        List<DisplayAccount> accounts = DisplayAccount.getAll(this, null);

        builder.addCategoryRow(getString(R.string.pim_account_title));

        // The color link shows only when the resource flag is on and there is at least one account
        // or a calendar account exists.
        boolean shouldShowPickAccountLink = !accounts.isEmpty() ||
                AmazonCalendarUtils.doesAccountExist(this);
        if (mShouldShowColorPicker && shouldShowPickAccountLink){
            String title = getString(R.string.pim_set_account_color_action);
            Intent intent = new Intent(this, AccountColorActivity.class);
            builder.addLinkRow(title, true, intent);
        }

        String title = getString(R.string.pim_add_account_action);
        Preference.OnPreferenceClickListener listener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                // Starts account setup and finishes this activity, returning true to mark the
                // click handled.
                AccountSetupActivity.actionNewAccount(PimSettingsActivity.this, mIsFromSystem);
                finish();
                return true;
            }
        };
        builder.addLinkRow(title, !mDemoMode.isDemo(), listener);

        for (DisplayAccount account : accounts) {
            // Rows get no click listener; each carries the settings intent built by
            // DisplayAccount.
            account.addAccountRow(builder, !mDemoMode.isDemo(), null);
        }
    }
}
