package com.android.email.util;

import android.app.Activity;
import android.view.View;

import com.amazon.pim.platform.api.ActionBarInterface;
import com.amazon.pim.platform.widget.PlatHeaderActionBar;
import com.android.email.R;

public class SetupUtils {

    /**
     * Create an ActionBar.
     *
     * @param activity Activity which contains the ActionBar.
     * @param title Title text.
     * @return ActionBarInterface
     */
    public static ActionBarInterface createHeaderActionBar(final Activity activity, final String
            title)
    {
        // With no listener, the home button falls back to the activity's back handling.
        return createHeaderActionBar(activity, title, null);
    }

    /**
     * Create an ActionBar.
     *
     * @param activity Activity to return back to on home button click.
     * @param title Title text.
     * @param listener Click listener to activity specific action.
     * @return ActionBarInterface
     */
    public static ActionBarInterface createHeaderActionBar(final Activity activity, final String
            title, final View.OnClickListener listener) {
        // The stub and pane ids must exist in the activity's layout for the header to be inflated.
        final ActionBarInterface headerActionBar = PlatHeaderActionBar.create(activity, R
                .id.header_pane_stub, R.id.header_pane, R.style.Widget_HeaderBar_Settings);

        // Set back click listener
        headerActionBar.setHomeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A supplied listener fully replaces back navigation; it must close or navigate
                // away itself if that is wanted.
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    activity.onBackPressed();
                }

            }
        });
        headerActionBar.updateTitle(title, null);
        // Show the home button as up
        headerActionBar.setDisplayOptions(4);

        return headerActionBar;
    }
}
