/*
 * Base for settings screens that list accounts as preference rows and keep those rows in step with
 * account and color changes. Subclasses supply the rows in addRows and an empty screen in
 * createPreferenceScreen. update collects the rows into a shared AccountListBuilder, then either
 * rebuilds the screen or refreshes it in place. The listeners that call update are registered in
 * onResume and removed in onPause, so changes only reach the rows while the activity is resumed.
 */
package com.android.email.settings;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;

import com.amazon.pim.platform.SoftkeyBarUtility;
import com.amazon.pim.utils.AccountManagerDelegate;
import com.android.email.R;
import com.android.email.ResourceHelper;
import com.android.email.util.SetupUtils;

import java.util.Observable;
import java.util.Observer;

public abstract class AccountListActivity
        extends PreferenceActivity
        implements OnAccountsUpdateListener {

    private Observer mCacheObserver;
    private AccountListBuilder mBuilder;

    protected abstract void createPreferenceScreen();

    protected abstract void addRows(AccountListBuilder builder);

    /**
     * Subclasses call this from onCreate in place of super.onCreate. It must run before onResume,
     * which uses mBuilder and mCacheObserver.
     */
    protected void onCreate(Bundle savedInstanceState, int headerString) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        SetupUtils.createHeaderActionBar(this, getString(headerString),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
        });

        SoftkeyBarUtility.getInstance().setBackOnly(this);

        mBuilder = new AccountListBuilder();
        // Any change to the color cache, whatever its data, refreshes the rows.
        mCacheObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                AccountListActivity.this.update();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        AccountManagerDelegate.get(this).addOnAccountsUpdatedListener(this, null, true);
        ResourceHelper.getInstance().getColorCache().addObserver(mCacheObserver);

        // Refreshes once on each resume so changes made while paused appear.
        update();
    }

    @Override
    protected void onPause() {
        ResourceHelper.getInstance().getColorCache().deleteObserver(mCacheObserver);
        AccountManagerDelegate.get(this).removeOnAccountsUpdatedListener(this);
        super.onPause();
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        update();
    }

    /**
     * addRows must fill the builder before rowsHaveChanged and build run, since build clears the
     * rows it collected.
     */
    protected void update() {
        addRows(mBuilder);
        // The rows count as changed when their count, order, type or uid differs. Only then is the
        // screen emptied and created again.
        if (mBuilder.rowsHaveChanged()) {
            // Remove the rows so we'll rebuild from scratch.
            PreferenceScreen root = getPreferenceScreen();
            if (root != null) {
                root.removeAll();
            }
            createPreferenceScreen();
            mBuilder.build(this, getPreferenceScreen(), false);
        } else {
            // Rows are the same, just update them.
            mBuilder.build(this, getPreferenceScreen(), true);
        }
    }
}
