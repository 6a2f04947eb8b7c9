package com.velberia.email.activity.setup;

import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.android.email.R;
import com.android.emailcommon.provider.Mailbox;

/**
 * The sync settings of one mailbox, which the WPS folder list MailboxSynSettings opens: how often
 * it is checked (push offered for an Exchange account) and, for Exchange, how far back its mail is
 * synced; each stored in the mailbox's row when changed.
 */
public class MailboxSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
    private static final String ARG_MAILBOX_ID = "MailboxId";
    private static final String ARG_IS_EXCHANGE = "AccountIsExchange";

    private long mMailboxId;

    public static Bundle getArguments(long mailboxId, boolean isExchange) {
        Bundle args = new Bundle();
        args.putLong(ARG_MAILBOX_ID, mailboxId);
        args.putBoolean(ARG_IS_EXCHANGE, isExchange);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMailboxId = getArguments().getLong(ARG_MAILBOX_ID, -1);
        boolean isExchange = getArguments().getBoolean(ARG_IS_EXCHANGE);
        Mailbox mailbox = Mailbox.restoreMailboxWithId(getActivity(), mMailboxId);
        if (mailbox == null) {
            getActivity().onBackPressed();
            return;
        }
        getActivity().setTitle(mailbox.mDisplayName);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        screen.addPreference(newList(Mailbox.SYNC_INTERVAL, R.string.account_settings_mail_check_frequency_label,
                isExchange ? R.array.account_settings_check_frequency_entries_push
                        : R.array.account_settings_check_frequency_entries,
                isExchange ? R.array.account_settings_check_frequency_values_push
                        : R.array.account_settings_check_frequency_values, mailbox.mSyncInterval));
        if (isExchange) {
            screen.addPreference(newList(Mailbox.SYNC_LOOKBACK, R.string.account_setup_options_mail_window_label,
                    R.array.account_settings_mail_window_entries_eas, R.array.account_settings_mail_window_values_eas,
                    mailbox.mSyncLookback));
        }
        setPreferenceScreen(screen);
    }

    private ListPreference newList(String column, int title, int entries, int values, int current) {
        ListPreference list = new ListPreference(getActivity());
        list.setKey(column);
        list.setPersistent(false);
        list.setTitle(title);
        list.setDialogTitle(title);
        list.setEntries(entries);
        list.setEntryValues(values);
        list.setValue(String.valueOf(current));
        list.setSummary(list.getEntry());
        list.setOnPreferenceChangeListener(this);
        return list;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ListPreference list = (ListPreference) preference;
        ContentValues cv = new ContentValues();
        cv.put(list.getKey(), Integer.parseInt((String) newValue));
        getActivity().getContentResolver().update(
                ContentUris.withAppendedId(Mailbox.CONTENT_URI, mMailboxId), cv, null, null);
        list.setValue((String) newValue);
        list.setSummary(list.getEntry());
        return true;
    }
}
