package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.android.email.R;

import flyme.support.v7.app.AppCompatActivity;

/**
 * The Meizu settings' topic classification screen: its switch ("topic_classification" in the default preferences,
 * on by default) is what the message list reads to group mail by subject. Written from its caller.
 */
public class TopicModeSettingsActivity extends AppCompatActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TopicModeSettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new TopicModePreferences()).commit();
        }
    }

    /** The screen's switch. */
    public static class TopicModePreferences extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.topic_mode_preferences);
        }
    }
}
