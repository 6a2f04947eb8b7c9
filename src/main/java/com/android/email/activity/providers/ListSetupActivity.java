package com.android.email.activity.providers;

import android.app.ListActivity;
import android.os.Bundle;

import com.android.email.activity.setup.SetupData;

/**
 * Sub-class of {@link ListActivity} that can be easily used for setup activities.
 *
 * Currently, it simply provides a hook to save and restore the setup data.
 */
public class ListSetupActivity extends ListActivity {
    private static final boolean DEBUG_SETUP_FLOWS = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // SetupData is restored before super.onCreate, so subclasses that call super first and
        // then read SetupData see the saved flow state.
        SetupData.restore(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The setup data goes into the same bundle that onCreate later restores from.
        SetupData.save(outState);
    }
}
