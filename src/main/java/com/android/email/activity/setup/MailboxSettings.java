package com.android.email.activity.setup;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.email.R;
import com.android.emailcommon.provider.Mailbox;

/**
 * The sync settings of one mailbox (the folder list of an account's sync settings opens it): how often the mailbox is
 * checked, one of the account's check frequencies, stored as the mailbox's sync interval. Written from its callers.
 */
public class MailboxSettings extends Activity {
    private static final String EXTRA_MAILBOX_ID = "MAILBOX_ID";

    /** Opens the settings of the mailbox. */
    public static void start(Activity parent, long mailboxId) {
        parent.startActivity(new Intent(parent, MailboxSettings.class).putExtra(EXTRA_MAILBOX_ID, mailboxId));
    }

    /** The check frequencies of an account's sync lists: with push for an Exchange account, as its settings offer. */
    public static void setupCheckFrequencyPreferenceOptions(android.content.Context context,
            android.preference.ListPreference preference, com.android.emailcommon.provider.Account account) {
        boolean push = account != null && account.isEasAccount(context);
        preference.setEntries(push ? R.array.account_settings_check_frequency_entries_push
                : R.array.account_settings_check_frequency_entries);
        preference.setEntryValues(push ? R.array.account_settings_check_frequency_values_push
                : R.array.account_settings_check_frequency_values);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final long mailboxId = getIntent().getLongExtra(EXTRA_MAILBOX_ID, -1);
        final Mailbox mailbox = Mailbox.restoreMailboxWithId(this, mailboxId);
        if (mailbox == null) {
            finish();
            return;
        }
        setTitle(mailbox.mDisplayName);
        final String[] values = getResources().getStringArray(R.array.account_settings_check_frequency_values);
        final ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.account_settings_check_frequency_entries)));
        for (int i = 0; i < values.length; i++) {
            if (Integer.parseInt(values[i]) == mailbox.mSyncInterval) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            ContentValues cv = new ContentValues();
            cv.put(Mailbox.SYNC_INTERVAL, Integer.parseInt(values[position]));
            getContentResolver().update(ContentUris.withAppendedId(Mailbox.CONTENT_URI, mailboxId), cv, null, null);
            finish();
        });
        setContentView(list);
    }
}
