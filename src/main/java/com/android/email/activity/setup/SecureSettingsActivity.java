/*
 * Hosts SecurityPreferenceFragment for one account. getIntentForSecure puts the account id in the
 * "account" extra, and on first creation onCreate passes that id to the fragment under the same
 * key.
 */
package com.android.email.activity.setup;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.MenuItem;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.mail.ui.BaseHwToolbarActivity;

public class SecureSettingsActivity extends BaseHwToolbarActivity {

    static public Intent getIntentForSecure(Context context, long accountId) {
        Intent intent = new Intent(context, SecureSettingsActivity.class);
        intent.putExtra("account", accountId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.secure_settings);
        initHwToolbar();

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so adding it again would create a duplicate.
        if (savedInstanceState == null) {
            try {
                long accountId = getIntent().getLongExtra("account", -1);
                // -1 is the default for a missing extra, and the activity then finishes without a
                // fragment.
                if (accountId == -1) {
                    LogUtils.e("SecureSettingsActivity", "accountid is invalid, return.");
                    finish();
                    return;
                }
                Fragment setupFragment = new SecurityPreferenceFragment();
                Bundle args = new Bundle();
                args.putLong("account", accountId);
                setupFragment.setArguments(args);
                getFragmentManager().beginTransaction().add(R.id.setting_fragment_container,
                        setupFragment).commit();
                setTitle(R.string.secure_screen_title);
            } catch (BadParcelableException e) {
                LogUtils.e("SecureSettingsActivity",
                    "onCreate->getLongExtra, BadParcelableException " + e.toString());
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets RESULT_OK with no data; the caller receives it when this activity finishes.
     */
    public void needSetResult() {
        setResult(RESULT_OK);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
