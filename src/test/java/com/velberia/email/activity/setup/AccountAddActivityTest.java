package com.velberia.email.activity.setup;

import static com.android.email.ui.ScreenTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.android.email.R;
import com.android.email.activity.setup.AccountSetupBasics;
import com.velberia.email.retrofit.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The WPS build's add-account screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountAddActivityTest {

    /** The screen opens with its provider tiles, and the "other" tile starts the basic setup. */
    @Test
    public void otherTileStartsTheBasicSetup() {
        ActivityController<AccountAddActivity> screen = Robolectric.buildActivity(AccountAddActivity.class);
        // the AppCompat theme its manifest entry would give
        screen.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        AccountAddActivity activity = screen.setup().get();
        // the network state that the system's network callback reports
        NetworkUtils.NETWORK_TYPE = NetworkUtils.NETWORK_STATE_AVAILABLE_WIFI;
        try {
            tap(activity.findViewById(R.id.click_others));
        } finally {
            NetworkUtils.NETWORK_TYPE = NetworkUtils.NETWORK_STATE_UNAVAILABLE;
        }

        assertEquals(AccountSetupBasics.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
