/*
 * Shows LogMan's in-memory log in a scrolling text view, with a preference fragment above it that
 * controls file logging, whether the log is shown, and the level, module and tag filters. Other
 * activities pass volume keys to handleVolumeKey, which counts a key sequence in the static
 * pressCount and opens this screen when the sequence completes; TimerHandler clears the count when
 * a step times out or breaks the sequence. The activity loads the full log on resume. The fragment
 * is LogMan's listener between onStart and onStop: it appends new entries and refreshes the module
 * and tag choices on the UI thread.
 */
package com.android.email.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.email.EmailUseful;
import com.android.email.R;
import com.android.emailcommon.utility.LogMan;
import com.meizu.common.preference.SwitchPreference;

import org.joor.Reflect;

/**
 * LogMan activity.
 */
public class LogManActivity extends EmailUseful.ParentNormalActivity  {

    /**
     * Shared by every caller of handleVolumeKey. Only message what 0 is ever posted, so
     * removeMessages(0) cancels a pending timeout before each key decides whether to advance or
     * reset.
     */
    private static TimerHandler timerHandler = new TimerHandler();
    /**
     * Number of correct steps so far, from 0 to 3. It is static so the sequence can span
     * activities, and only TimerHandler sets it back to 0, when it handles a message.
     */
    private static volatile int pressCount;
    /**
     * Both views are found in onCreate and are also written by LogManFragment through
     * getActivity(), so they must be set before the fragment's callbacks run.
     */
    private TextView logView = null;
    private ScrollView logScroll = null;

    // The key sequence up, down, down, up (each within 1 s of the previous) opens the log viewer
    public static boolean handleVolumeKey(Activity activity, int keyCode) {
        // Both volume keys are consumed (true) whatever the state; any other key returns false and
        // leaves pressCount alone. Trace: UP at 0 gives 1, DOWN gives 2, DOWN gives 3, and UP at 3
        // posts an immediate reset and opens the log screen. A wrong key, such as UP at 1 or DOWN
        // at 0, posts an immediate reset instead of a timeout.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Cancels the pending 1 s timeout so it cannot clear the count between this check
                // and the new message posted below.
                timerHandler.removeMessages(0);
                if (pressCount == 3) {
                    // The reset is posted, not done inline, so pressCount becomes 0 only when the
                    // handler runs the message, after openLogMan has returned.
                    timerHandler.sendEmptyMessage(0);
                    openLogMan(activity);
                } else if (pressCount == 0) {
                    pressCount++;
                    // Each correct step re-arms a 1000 ms timeout. If the next key comes later
                    // than that, pressCount falls back to 0 and the sequence must restart with UP.
                    timerHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    timerHandler.sendEmptyMessage(0);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                timerHandler.removeMessages(0);
                // DOWN is valid only as the second or third step; at 0 or 3 it breaks the
                // sequence.
                if (pressCount == 1 || pressCount == 2) {
                    pressCount++;
                    timerHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    timerHandler.sendEmptyMessage(0);
                }
                return true;
        }
        return false;
    }

    public static void openLogMan(Activity activity) {
        activity.startActivity(new Intent(activity, LogManActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Pops an entry from the support back stack when there is one; otherwise Back finishes the
        // activity as usual.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_man);

        logView = (TextView)findViewById(R.id.logs);
        logScroll = (ScrollView)findViewById(R.id.logs_scroll);

        // Runs only on first creation. After recreation the fragment manager restores the existing
        // LogManFragment, and adding another one would stack two copies over the content.
        if (savedInstanceState == null)
        {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new LogManFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Up button takes the same path as Back.
        if (android.R.id.home == item.getItemId()) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the complete log each time the screen returns, because entries logged while the
        // fragment was stopped were not delivered through onLog, then scrolls to the newest line.
        logView.setText(LogMan.getLog());
        logScroll.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Preference screen that edits LogMan settings and receives LogMan callbacks. The preferences
     * are looked up by key, so the keys used here must match R.xml.log_man_preferences.
     */
    public static class LogManFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener,
            LogMan.LoggingListener, LogMan.ModsTagsListener {

        /**
         * Cached by initPreferences and used by the callbacks. The casts there throw if the XML
         * declares a different preference type for a key.
         */
        private SwitchPreference loggingToFile;
        private SwitchPreference displayLog;
        private ListPreference filterLevel;
        private ListPreference filterMod;
        private ListPreference filterTag;

        @Override
        public void onLog(final String info) {
            // LogMan may call from another thread, so the append and the scroll are moved to the
            // UI thread. getActivity() is read inside the runnable when it runs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((LogManActivity)getActivity()).logView.append(info);
                    ((LogManActivity)getActivity()).logScroll.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }

        @Override
        public void onTagsChanged() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // update content
                    CharSequence[] tags = LogMan.getTags(LogMan.getFilterMod());
                    filterTag.setEntries(tags);
                    filterTag.setEntryValues(tags);
                }
            });
        }

        @Override
        public void onModsChanged() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // update content
                    CharSequence[] mods = LogMan.getMods();
                    filterMod.setEntries(mods);
                    filterMod.setEntryValues(mods);
                }
            });
        }

        public void fitListToSystemWindows() {
            // getListView is called by name through jOOR reflection, so a rename or removal of
            // that method shows up only at run time, as an exception from this call.
            ListView listView = Reflect.on(this).call("getListView").get();
            listView.setFitsSystemWindows(true);
        }

        /**
         * Must run after addPreferencesFromResource, because findPreference returns null for keys
         * not yet inflated. Must also run before refreshPreferences, which uses these fields.
         */
        public void initPreferences() {
            loggingToFile = (SwitchPreference)findPreference("logging_to_file");
            displayLog = (SwitchPreference)findPreference("display_log");
            filterLevel = (ListPreference)findPreference("filter_level");
            filterMod = (ListPreference)findPreference("filter_mod");
            filterTag = (ListPreference)findPreference("filter_tag");

            // Listen for value changes
            loggingToFile.setOnPreferenceChangeListener(this);
            displayLog.setOnPreferenceChangeListener(this);
            filterLevel.setOnPreferenceChangeListener(this);
            filterMod.setOnPreferenceChangeListener(this);
            filterTag.setOnPreferenceChangeListener(this);
        }

        /**
         * Copies LogMan's state into the widgets. Entries are set before setValue so getEntry can
         * map the value to its label for the summary, and the tag list is built from the module
         * just read. If a stored value is not among the entries, getEntry returns null and the
         * summary is set to null.
         */
        public void refreshPreferences() {
            // Set current values
            loggingToFile.setChecked(LogMan.isLoggingToFile());
            displayLog.setChecked(LogMan.isDisplayLog());

            filterLevel.setValue(LogMan.getFilterLevel());
            filterLevel.setSummary(filterLevel.getEntry());

            CharSequence[] mods = LogMan.getMods();
            filterMod.setEntries(mods);
            filterMod.setEntryValues(mods);
            String mod = LogMan.getFilterMod();
            filterMod.setValue(mod);
            filterMod.setSummary(filterMod.getEntry());

            CharSequence[] tags = LogMan.getTags(mod);
            filterTag.setEntries(tags);
            filterTag.setEntryValues(tags);
            filterTag.setValue(LogMan.getFilterTag());
            filterTag.setSummary(filterTag.getEntry());

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // let the list view fit the system windows
            fitListToSystemWindows();
            super.onActivityCreated(savedInstanceState);
            // The activity's views are set by now, so the saved display setting is applied here.
            ((LogManActivity)getActivity()).logView.setVisibility(
                    LogMan.isDisplayLog() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Inflates the preferences, then binds fields and listeners, then fills in current
            // values. initPreferences must come before refreshPreferences.
            addPreferencesFromResource(R.xml.log_man_preferences);
            initPreferences();
            refreshPreferences();
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key;

            // handle LOGGING_TO_FILE
            key = "logging_to_file";
            if (key.equals(preference.getKey())) {
                LogMan.log("Debug", "LogManActivity", "onPreferenceChange()..LOGGING_TO_FILE");
                SwitchPreference pref = (SwitchPreference) preference;
                boolean val = (Boolean)newValue;
                pref.setChecked(val);
                // Turning file logging off calls LogMan.stopLoggingToFile; turning it on only
                // updates the switch here.
                if (val == false) {
                    LogMan.stopLoggingToFile();
                }
                return true;
            }

            // handle DISPLAY_LOG
            key = "display_log";
            if (key.equals(preference.getKey())) {
                LogMan.log("Debug", "LogManActivity", "onPreferenceChange()..DISPLAY_LOG");
                SwitchPreference pref = (SwitchPreference) preference;
                boolean val = (Boolean)newValue;
                pref.setChecked(val);
                ((LogManActivity)getActivity()).logView.setVisibility(val ? View.VISIBLE : View.GONE);
                return true;
            }

            // handle FILTER_LEVEL
            key = "filter_level";
            if (key.equals(preference.getKey())) {
                LogMan.log("Debug", "LogManActivity", "onPreferenceChange()..FILTER_LEVEL");
                ListPreference pref = (ListPreference) preference;
                String val = String.valueOf(newValue);
                pref.setValue(val);
                pref.setSummary(pref.getEntry());
                ((LogManActivity)getActivity()).logView.setText(LogMan.getLog());
                ((LogManActivity)getActivity()).logScroll.fullScroll(ScrollView.FOCUS_DOWN);
                return true;
            }

            // handle FILTER_MOD
            key = "filter_mod";
            if (key.equals(preference.getKey())) {
                LogMan.log("Debug", "LogManActivity", "onPreferenceChange()..FILTER_MOD");
                ListPreference pref = (ListPreference) preference;
                String val = String.valueOf(newValue);
                pref.setValue(val);
                pref.setSummary(pref.getEntry());
                // update tags when module was changed
                CharSequence[] tags = LogMan.getTags(val);
                if (tags != null) {
                    filterTag.setEntries(tags);
                    filterTag.setEntryValues(tags);
                    String t = filterTag.getValue();
                    boolean isTagInList = false;
                    for (CharSequence tag : tags) {
                        if (tag.equals(t)) {
                            isTagInList = true;
                            break;
                        }
                    }
                    if (!isTagInList) {
                        t = "";
                    }
                    filterTag.setValue(t);
                    // The raw value is used as the summary; it matches the entry text because
                    // entries and values are the same array.
                    filterTag.setSummary(t);
                }
                ((LogManActivity)getActivity()).logView.setText(LogMan.getLog());
                ((LogManActivity)getActivity()).logScroll.fullScroll(ScrollView.FOCUS_DOWN);
                return true;
            }

            // handle FILTER_TAG
            key = "filter_tag";
            if (key.equals(preference.getKey())) {
                LogMan.log("Debug", "LogManActivity", "onPreferenceChange()..FILTER_TAG");
                ListPreference pref = (ListPreference) preference;
                String val = String.valueOf(newValue);
                pref.setValue(val);
                pref.setSummary(pref.getEntry());
                ((LogManActivity)getActivity()).logView.setText(LogMan.getLog());
                ((LogManActivity)getActivity()).logScroll.fullScroll(ScrollView.FOCUS_DOWN);
                return true;
            }
            return false;
        }
        @Override
        public void onStart() {
            super.onStart();
            // LogMan can call into this fragment only while it is started, since both listeners
            // are cleared again in onStop. The activity's onResume then catches up on anything
            // logged in between.
            LogMan.setLoggingListener(this);
            LogMan.setModsTagsListener(this);
        }
        @Override
        public void onStop() {
            super.onStop();
            LogMan.setLoggingListener(null);
            LogMan.setModsTagsListener(null);
        }

    }

    /**
     * Any message resets the sequence. Callers post what 0 either delayed by 1000 ms as a timeout,
     * or immediately on a wrong key or a completed sequence.
     */
    static class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            pressCount = 0;
        }
    }
}
