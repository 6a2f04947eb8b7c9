/*
 * A settings screen with two conversation switches, kept in step with the app's Preferences
 * object. onCreate loads the preference XML into the "AndroidMail.Main" file, and onCreateView
 * looks up the two switches. onResume copies the current values onto them and registers this
 * fragment as their listener. onPreferenceChange writes each toggle back to Preferences and logs a
 * metrics counter carrying 1 or 0. retrieveViews must run before loadSettings, which the lifecycle
 * ensures because onCreateView precedes onResume.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.platform.SoftkeyBarUtility;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.util.SetupUtils;

import java.util.HashMap;

public class MessagePreferencesFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener {

    private static final String PREFERENCE_KEY_SHOW_CONVERSATION = "show_conversation";
    private static final String PREFERENCE_KEY_INCLUDE_SENT_AND_DRAFTS
             = "conversation_include_sent_and_drafts";
    private Preferences mPreferences;
    private TwoStatePreference mShowConversation;
    private TwoStatePreference mConversationIncludeSentAndDrafts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name is set before the XML is added, so the switches read and store their
        // values there rather than in the default file.
        getPreferenceManager().setSharedPreferencesName("AndroidMail.Main");
        addPreferencesFromResource(R.xml.message_preferences);
        // Counts each creation of this screen.
        EmailMetricsLoggingHelper.incrementCounter(EmailMetricsLoggingHelper.Components.EMAIL_SETTINGS,
                EmailMetricsLoggingHelper.Events.MESSAGE_SETTINGS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.settings, container, false);
        // The cast assumes the host is a ListActivity; any other host throws ClassCastException
        // here.
        ListActivity activity = (ListActivity) getActivity();
        SoftkeyBarUtility.getInstance().setBackOnly(activity);
        activity.getListView().setItemsCanFocus(true);
        // findPreference works here because onCreate has already added the preferences.
        retrieveViews();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        SetupUtils.createHeaderActionBar(activity,
                getString(R.string.general_preferences_message_settings_screen));
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final String key = preference.getKey();
        // Returning true lets the switch store its new value; an unknown key returns false and the
        // change is rejected.
        boolean changed = true;
        final HashMap<String, Integer> subCounters = new HashMap<String, Integer>(1);
        if (PREFERENCE_KEY_SHOW_CONVERSATION.equals(key)) {
            mPreferences.setConversationViewPreference((Boolean) newValue);
            // Turning a switch on logs VALUE=1 and turning it off logs 0, e.g. enabling
            // show_conversation logs 1.
            subCounters.put(EmailMetricsLoggingHelper.SubCounters.VALUE.getString(),
                    ((Boolean) newValue ? 1 : 0));
            EmailMetricsLoggingHelper.incrementCounters(EmailMetricsLoggingHelper.Components.EMAIL_SETTINGS,
                    EmailMetricsLoggingHelper.Events.SHOW_CONVERSATION, subCounters);
        } else if (PREFERENCE_KEY_INCLUDE_SENT_AND_DRAFTS.equals(key)) {
            mPreferences.setConversationIncludeSentDrafts((Boolean) newValue);
            subCounters.put(EmailMetricsLoggingHelper.SubCounters.VALUE.getString(),
                    ((Boolean) newValue ? 1 : 0));
            EmailMetricsLoggingHelper.incrementCounters(EmailMetricsLoggingHelper.Components.EMAIL_SETTINGS,
                    EmailMetricsLoggingHelper.Events.CONVERSATION_INCLUDE_SENT_DRAFTS, subCounters);
        } else {
            changed = false;
        }
        return changed;
    }

    private void loadSettings() {
        // Values are reread on each resume so changes made elsewhere show up. setChecked does not
        // go through the change listener, so loading them triggers no writes or metrics.
        mPreferences = Preferences.getPreferences(getActivity());
        mShowConversation.setChecked(mPreferences.isConversationView());
        mShowConversation.setOnPreferenceChangeListener(this);
        mConversationIncludeSentAndDrafts.setChecked(mPreferences
                .shouldConversationIncludeSentDrafts());
        mConversationIncludeSentAndDrafts.setOnPreferenceChangeListener(this);
    }

    private void retrieveViews() {
        mShowConversation = (TwoStatePreference) findPreference(PREFERENCE_KEY_SHOW_CONVERSATION);
        mConversationIncludeSentAndDrafts = (TwoStatePreference) findPreference(
                PREFERENCE_KEY_INCLUDE_SENT_AND_DRAFTS);
    }

    @Override
    public void onResume() {
        loadSettings();
        super.onResume();
    }
}
