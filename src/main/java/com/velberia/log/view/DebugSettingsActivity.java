/*
 * Hosts the debug-mode settings screen. onCreate inflates the layout, sets up and titles the
 * action bar, and puts a DebugSettingsFragment into the debug_content container. start can launch
 * the screen from any context. Activity results are passed on to every fragment the support
 * fragment manager holds.
 */
package com.velberia.log.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import miuix.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.velberia.mail.utils.ActionBarUtils;
import com.norvavio.mail.appcompat.app.AppCompatActivity;

import java.util.List;

public class DebugSettingsActivity extends AppCompatActivity {
    private void setupActionBar() {
        final ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            ActionBarUtils.configure(actionBar);
            actionBar.setTitle(getResources().getString(R.string.debug_mode_settings));
        }
    }

    private void setupFragment() {
        // replace swaps out whatever fragment already sits in the container, so the container ends
        // up holding only this fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.debug_content, new DebugSettingsFragment()).commit();
    }

    /**
     * Starts this activity.
     */
    public static void start(final Context context) {
        final Intent intent = new Intent(context, DebugSettingsActivity.class);
        // NEW_TASK lets a context that is not an activity, such as an application context, start
        // this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final List<Fragment> fragments = getSupportFragmentManager().getFragments();

        // The fragments hosted here get the results of the activities they launched.
        for (final Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_settings);
        // This runs after setContentView, because the debug_content container exists only once the
        // layout is set.
        setupActionBar();
        setupFragment();
    }
}
