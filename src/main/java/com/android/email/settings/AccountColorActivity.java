/*
 * Shows a list of accounts and their calendars so the user can give each one a color, and saves
 * the pick. A loader fetches the calendars through an entity manager. When it finishes, the list
 * is stored and the inherited update pass calls addRows, which turns accounts and calendars into
 * rows. Clicking a row asks its account for a picker controller. showDialog keeps that controller
 * in mController and opens the color dialog from it, and the dialog's callbacks onSelect and onSet
 * report back to that same controller.
 */
package com.android.email.settings;

import android.app.LoaderManager;
import android.content.Loader;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;

import com.amazon.pim.calendar.CalendarLoader;
import com.amazon.pim.calendar.data.access.ProviderEntityManager;
import com.amazon.pim.calendar.data.contract.EntityManager;
import com.amazon.pim.calendar.model.Calendar;
import com.android.email.R;

import java.util.List;

public class AccountColorActivity
        extends AccountListActivity
        implements LoaderManager.LoaderCallbacks<List<Calendar>>, ColorPickerDialog.OnColorChangeListener {

    /**
     * Tag the dialog fragment is added under, so getDialog can find it again later.
     */
    private static final String PICKER_TAG = "picker";
    private static final int LOADER_ID = 0;

    /**
     * Passed to the loader in onCreateLoader, so it must be set before initLoader runs.
     */
    private EntityManager mEntityManager;
    /**
     * Null until the first load finishes, and addRows can already run before then from the base
     * class's onResume.
     */
    private List<Calendar> mCalendars;
    private List<DisplayAccount> mAccounts;
    /**
     * Controller of the last dialog opened. It is null after the activity is recreated, so a
     * restored dialog has nothing to be rebuilt from.
     */
    private ColorPickerController mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base overload calls super.onCreate, sets the layout and header, and creates the row
        // builder and cache observer.
        onCreate(savedInstanceState, R.string.pim_set_account_color_action);
        mEntityManager = new ProviderEntityManager(this);

        LoaderManager lm = getLoaderManager();
        // A loader that already exists under this id is kept rather than created again.
        if ((Loader) lm.getLoader(LOADER_ID) == null) {
            lm.initLoader(LOADER_ID, null, this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forces a fresh calendar query on every resume; the base onResume has already run update
        // with the previous list.
        getLoaderManager().restartLoader(LOADER_ID, null, this);

        // Rebuilds an open dialog from mController. If mController is null, showDialog does
        // nothing and the dialog is simply dismissed.
        ColorPickerDialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
            showDialog(mController);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a resumed activity rebuilds the dialog here; otherwise onResume will do it.
        if (isResumed()) {
            ColorPickerDialog dialog = getDialog();
            if (dialog != null) {
                dialog.dismiss();
                showDialog(mController);
            }
        }
    }

    @Override
    protected void createPreferenceScreen() {
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
    }

    @Override
    protected void addRows(AccountListBuilder builder) {
        // Runs on every update, so the accounts are rebuilt from the latest calendar list each
        // time.
        mAccounts = DisplayAccount.getAll(this, mCalendars);
        for (DisplayAccount account : mAccounts) {
            // Each account adds a category row, its own row, then one row per non-default
            // calendar; this order fixes the uids the builder compares.
            account.addCategoryRow(builder);
            account.addAccountRow(builder, true, new OnAccountClickListener(account));
            List<Calendar> calendars = account.getCalendars();
            if (calendars != null) {
                for (Calendar calendar : calendars) {
                    // The default calendar gets no row of its own.
                    if (!calendar.mIsDefault) {
                        account.addCalendarRow(builder, calendar,
                                new OnCalendarClickListener(account, calendar));
                    }
                }
            }
        }

        // Each calendar whose account type matches this string, ignoring case, also gets a wrapper
        // account with its own category and calendar row.
        if (mCalendars != null) {
            for (Calendar calendar : mCalendars) {
                if ("com.amazon.account.whispersync".equalsIgnoreCase(calendar.mAccountType)) {
                    DisplayAccount account = DisplayAccount.createWrapperAccount(calendar);
                    account.addCategoryRow(builder);
                    account.addCalendarRow(builder, calendar,
                            new OnCalendarClickListener(account, calendar));
                }
            }
        }
    }

    @Override
    public Loader<List<Calendar>> onCreateLoader(int id, Bundle args) {
        return new CalendarLoader(this, mEntityManager);
    }

    @Override
    public void onLoadFinished(Loader<List<Calendar>> loader, List<Calendar> calendars) {
        // update then decides whether to rebuild the rows or refresh them in place.
        mCalendars = calendars;
        update();
    }

    @Override
    public void onLoaderReset(Loader<List<Calendar>> loader) {
    }

    @Override
    public void onSelect(int color) {
        // Only records the pick; nothing is written until onSet.
        mController.setColor(color);
    }

    @Override
    public void onSet() {
        mController.save();
    }

    private void showDialog(ColorPickerController controller) {
        // A null controller is ignored and the previous mController stays.
        if (controller != null) {
            mController = controller;
            mController.createDialog(this).show(getFragmentManager(), PICKER_TAG);
        }
    }

    private ColorPickerDialog getDialog() {
        return (ColorPickerDialog) getFragmentManager().findFragmentByTag(PICKER_TAG);
    }

    private class OnAccountClickListener implements Preference.OnPreferenceClickListener {
        private DisplayAccount mAccount;

        public OnAccountClickListener(DisplayAccount account) {
            mAccount = account;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            showDialog(mAccount.createAccountController(AccountColorActivity.this));
            return true;
        }
    }

    private class OnCalendarClickListener implements Preference.OnPreferenceClickListener {
        private DisplayAccount mAccount;
        private Calendar mCalendar;

        public OnCalendarClickListener(DisplayAccount account, Calendar calendar) {
            mAccount = account;
            mCalendar = calendar;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            showDialog(mAccount.createCalendarController(AccountColorActivity.this, mCalendar));
            return true;
        }
    }
}
