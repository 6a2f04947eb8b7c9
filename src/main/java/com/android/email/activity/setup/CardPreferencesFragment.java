/*
 * Shows one on/off switch per email account and saves each toggle as that account's card-disabled
 * flag. Each onResume starts loadSettings. It queries all accounts on a background thread, sorted
 * by display name, then rebuilds the preference screen on the UI thread with one SwitchPreference
 * per account. Each switch's key carries its account id, which onPreferenceChange reads back to
 * load that account and store the inverted switch value off the UI thread. Rows for accounts with
 * a positive mPolicyKey are forced off and disabled unless isPimEmailCardExchangeEnabled returns
 * true.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.platform.SoftkeyBarUtility;
import com.amazon.pim.utils.SettingsCacheHelper;
import com.android.email.R;
import com.android.email.util.SetupUtils;
import com.android.emailcommon.provider.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to manage the card integration preference of each account.
 * It is shown when the card settings entry of the general preferences is selected.
 */
public class CardPreferencesFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener
{
    /**
     * Prefix of every switch key, with the account id appended. For example, account 7 gets
     * "CARD_PRIVACY7", and onPreferenceChange strips these 12 characters to get 7 back.
     */
    private static final String CARD_PRIVACY = "CARD_PRIVACY";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Adds only the static XML items; loadSettings adds the per-account switches later and
        // clears the screen first.
        addPreferencesFromResource(R.xml.card_preferences);

        EmailMetricsLoggingHelper.incrementCounter(EmailMetricsLoggingHelper.Components.EMAIL_SETTINGS,
                EmailMetricsLoggingHelper.Events.CARD_SETTINGS);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.settings_card, container, false);

        // The host must be a ListActivity, or this cast throws. Letting items take focus allows
        // the switch widgets inside list rows to receive focus.
        final ListActivity activity = (ListActivity)getActivity();
        SoftkeyBarUtility.getInstance().setBackOnly(activity);
        activity.getListView().setItemsCanFocus(true);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Activity a = getActivity();
        SetupUtils.createHeaderActionBar(a, getString(R.string.general_preferences_card_settings_screen));
    }

    private void loadSettings()
    {
        // TODO Currently this activity doesn't observe account changes, consider implementing this some time.
        final Context appContext = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, List<Account>>()
        {
            @Override
            protected List<Account> doInBackground(Void... params)
            {
                // Runs on a worker thread and uses the application context captured above, so the
                // query does not touch the fragment's activity.
                final Cursor c = appContext.getContentResolver().query(Account.CONTENT_URI,
                        Account.CONTENT_PROJECTION, null, null, "displayName");
                final List<Account> accounts = new ArrayList<Account>();
                // A null cursor yields an empty list, which leaves the rebuilt screen with no
                // switches.
                if (c != null)
                {
                    try
                    {
                        while (c.moveToNext())
                        {
                            final Account account = new Account();
                            account.restore(c);
                            accounts.add(account);
                        }
                    }
                    finally
                    {
                        c.close();
                    }
                }
                return accounts;
            }

            @Override
            protected void onPostExecute(List<Account> accounts)
            {
                // The fragment may have been detached while the query ran; without this check the
                // preference screen and context below would not be usable.
                if (getActivity() == null)
                {
                    return;
                }
                final PreferenceScreen root = getPreferenceScreen();
                // Clearing first stops repeated resumes from adding a second copy of every switch.
                root.removeAll();
                final Context context = getActivity();
                for (Account account : accounts)
                {
                    final TwoStatePreference preference = new SwitchPreference(context);
                    preference.setTitle(account.getDisplayName());
                    preference.setSummary(account.getEmailAddress());
                    // The switch shows the inverse of the disabled flag, so a checked switch means
                    // the card is not disabled.
                    preference.setChecked(!account.isCardDisabled(context, false));
                    preference.setOnPreferenceChangeListener(CardPreferencesFragment.this);
                    preference.setKey(CARD_PRIVACY + Long.toString(account.mId));
                    // Accounts with a positive mPolicyKey are shown unchecked and greyed out, so
                    // they cannot be toggled, unless isPimEmailCardExchangeEnabled returns true.
                    if (account.mPolicyKey > 0 && !SettingsCacheHelper.getInstance().isPimEmailCardExchangeEnabled())
                    {
                        preference.setChecked(false);
                        preference.setEnabled(false);
                    }
                    root.addPreference(preference);
                }
            }
        }.execute();
    }

    @Override
    public void onResume()
    {
        // Reloading on every resume rebuilds the whole list, so account changes made elsewhere
        // show when this screen is shown again.
        loadSettings();
        super.onResume();
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue)
    {
        boolean found = false;
        if (preference instanceof TwoStatePreference)
        {
            found = true;
            final boolean checked = (Boolean)newValue;
            // Captured now because run executes later, when getActivity might already return null.
            final Context context = getActivity();
            // The key is CARD_PRIVACY followed by the account id
            final long id = Long.parseLong(preference.getKey().substring(CARD_PRIVACY.length()));
            // Loading and saving happen on the shared thread pool, keeping database work off the
            // UI thread. An account deleted in the meantime comes back null and is skipped.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    Account account = Account.restoreAccountWithId(context, id);
                    if (account != null)
                    {
                        // Unchecking the switch stores disabled = true, and checking it stores
                        // false.
                        account.setCardDisabled(context, !checked, false);
                    }
                }
            });
        }
        // True lets the switch keep its new state; any preference that is not a TwoStatePreference
        // gets false, which rejects the change.
        return found;
    }
}
