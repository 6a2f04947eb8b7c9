package com.android.email;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.email.login.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The other builds' Email is not the manifest's application: its statics answer from the program's
 * application, and it is in the background exactly while none of the program's screens is started.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailStaticsTest {
    @Test
    public void answersFromTheProgramsApplication() {
        assertSame(EmailApplication.getInstance(), Email.getAppContext());
        assertTrue(Email.getInstance().isInBackground());

        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertFalse(Email.getInstance().isInBackground());

        welcome.pause().stop();
        assertTrue(Email.getInstance().isInBackground());
    }
}
