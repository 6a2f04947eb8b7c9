/*
 * Lets the user pick an automatic empty-trash interval and shows how many blacklist entries there
 * are. On creation the interval is read from the "com.android.email_preferences" store and shown
 * in the list preference. A chosen value goes through saveAutoEmptyTrash, which writes the
 * interval and a matching deadline in milliseconds. The blacklist count is queried on a background
 * task and written into another preference's summary, both at creation and on each resume. The
 * list view's padding is adjusted once the activity exists and again on configuration changes.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.android.email.R;
import com.android.emailcommon.provider.BlackList;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.UsageStatsManager;
import com.android.emailcommon.utility.Utility;

import org.joor.Reflect;

public class AccountAutoDeleteSettingsFragment extends PreferenceFragment {
    private Preference customBlacklistPreference;
    private Activity activity;
    private ListPreference frequencyPreference;
    private SharedPreferences preferences;

    /**
     * Runs the count off the main thread and sets the summary in onSuccess. Because onCreate and
     * onResume both call this, the first display runs the query twice.
     */
    private void updateBlacklistSummary() {
        new EmailAsyncTask<Void, Void, Integer>(null) {
            @Override
            protected Integer doInBackground(Void... voidArr) {
                // Counts only BlackList rows whose type column equals 1; the formatted summary
                // shows this number.
                return EmailContent.count(activity, BlackList.contentUri, "type=1", null);
            }

            @Override
            protected void onSuccess(Integer num) {
                // A null count leaves whatever summary was already shown.
                if (num == null) {
                    return;
                }
                customBlacklistPreference
                        .setSummary(String.format(activity.getString(R.string.account_autodelete_customlist_number), String.valueOf(num)));
            }
        }.executeParallel(new Void[0]);
    }

    private void saveAutoEmptyTrash(String interval) {
        // Writes only when the value changed. A missing key reads as "-1", so choosing "-1" first
        // time writes nothing at all.
        if (!preferences.getString("auto_empty_trash", "-1").equals(interval)) {
            preferences.edit().putString("auto_empty_trash", interval).commit();
            // The interval is committed before parsing, so a non-numeric value is stored and then
            // throws NumberFormatException here.
            int intervalDays = Integer.parseInt(interval);
            if (intervalDays < 0) {
                preferences.edit().putString("empty_trash_time", "-1").commit();
                return;
            }
            // The cast to long comes before multiplying, so 30 days (2,592,000,000 ms) does not
            // overflow int. A value of "7" gives now + 604,800,000.
            preferences.edit().putString("empty_trash_time", String.valueOf(System.currentTimeMillis() + (((long) intervalDays) * 24 * 60 * 60 * 1000))).commit();
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // The list view is fetched by reflection, and its padding is set before
        // super.onActivityCreated runs.
        ListView listView = (ListView) Reflect.on(this).call("getListView").get();
        int dimensionPixelOffset = getResources().getDimensionPixelOffset(R.dimen.mz_smartbar_height);
        // The bottom padding is the existing bottom padding plus the smart bar height.
        listView.setPadding(getResources().getDimensionPixelSize(R.dimen.mz_list_item_padding_left), getResources().getDimensionPixelSize(R.dimen.normal_list_padding_top), getResources().getDimensionPixelSize(R.dimen.mz_list_item_padding_right), listView.getPaddingBottom() + dimensionPixelOffset);
        // Passes the new top padding as the over-scroll offset through a reflective call on the
        // list view.
        Reflect.on(listView).call("setDelayTopOverScrollOffset", listView.getPaddingTop());
        super.onActivityCreated(bundle);
    }

    public void onConfigurationChanged(Configuration configuration) {
        ListView listView = (ListView) Reflect.on(this).call("getListView").get();
        // Here the bottom padding becomes just the smart bar height, replacing any earlier bottom
        // padding rather than adding to it.
        listView.setPadding(listView.getPaddingLeft(), listView.getPaddingTop(), listView.getPaddingRight(), getResources().getDimensionPixelOffset(R.dimen.mz_smartbar_height));
        super.onConfigurationChanged(configuration);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity = getActivity();
        addPreferencesFromResource(R.xml.account_autodelete_settings);
        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("manager_category");
        preferences = activity.getSharedPreferences("com.android.email_preferences", Context.MODE_PRIVATE);
        frequencyPreference = (ListPreference) findPreference("empty_trash_frequency");
        customBlacklistPreference = findPreference("custom_blacklist");
        // The stored interval defaults to "-1" and is shown as the selected entry and its summary.
        String interval = preferences.getString("auto_empty_trash", "-1");
        frequencyPreference.setValue(interval);
        frequencyPreference.setSummary(frequencyPreference.getEntry());
        frequencyPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = newValue.toString();
                frequencyPreference.setValue(value);
                frequencyPreference.setSummary(frequencyPreference.getEntry());
                saveAutoEmptyTrash(value);
                // Returning false keeps the framework from applying the change itself; the value
                // and summary are set above, and storage happens through saveAutoEmptyTrash.
                return false;
            }
        });
        updateBlacklistSummary();
    }

    public void onDetach() {
        super.onDetach();
        Utility.detachFragment(this);
    }

    public void onResume() {
        super.onResume();
        updateBlacklistSummary();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with pageEnd in onStop under the same page name.
        UsageStatsManager.getInstance().pageStart("AccountAutoDeleteSettingsFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        UsageStatsManager.getInstance().pageEnd("AccountAutoDeleteSettingsFragment");
    }
}
