package com.android.email.activity.setup;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The S/MIME options panel opened without an account closes instead of failing on resume. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsSecurityOptionsFragmentTest {

    @Test
    public void panelWithoutAccountClosesWhenResumed() {
        ActivityController<AccountSettings> controller =
                Robolectric.buildActivity(AccountSettings.class).setup();
        Activity activity = controller.get();
        AccountSettingsSecurityOptionsFragment panel = new AccountSettingsSecurityOptionsFragment();
        panel.setArguments(new Bundle());

        activity.getFragmentManager().beginTransaction().add(panel, "security").commit();
        activity.getFragmentManager().executePendingTransactions();

        assertTrue(activity.isFinishing());
        controller.destroy();
    }
}
