package com.android.email.activity.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import flyme.support.v7.app.AppCompatActivity;

/** The Meizu privacy settings screen: it shows {@link PolicySettingsFragment}. Written from its caller. */
public class PolicySettingsActivity extends AppCompatActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, PolicySettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new PolicySettingsFragment()).commit();
        }
    }
}
