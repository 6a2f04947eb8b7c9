package com.android.email.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings the start and the screens route by: the consent that the welcome page asks for,
 * kept in the "UnifiedEmail" file; the swipe guide that plays until it has been shown; the sync
 * tip counted for each address. One test, as MailPrefs keeps the first application's preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class MailPrefsTest {

    @Test
    public void consentSwipeGuideAndSyncTipsKeepTheirRules() {
        MailPrefs prefs = MailPrefs.getInstance();
        assertFalse(prefs.isPolicyAgreed());
        assertTrue(prefs.isRestricted());

        prefs.setPolicyAgreed(true);
        prefs.setRestricted(false);
        SharedPreferences file = RuntimeEnvironment.getApplication()
                .getSharedPreferences(MailPrefs.PREFS_NAME, Context.MODE_PRIVATE);
        assertTrue(file.getBoolean("policy_agreed", false));
        assertFalse(file.getBoolean("privacy_policy_restricted", true));

        assertTrue(prefs.shouldAutoPlaySwipeGuide());
        prefs.setGuideShown(true);
        prefs.setGuideAnimating(true);
        assertFalse(prefs.shouldAutoPlaySwipeGuide());
        assertTrue(prefs.isSwipeGuideEnabled());
        prefs.setGuideAnimating(false);
        assertFalse(prefs.isSwipeGuideEnabled());

        prefs.setSyncTipsShowTimes(2, "a@example.com");
        assertEquals(2, prefs.getSyncTipsShowTimes("a@example.com"));
        assertEquals(0, prefs.getSyncTipsShowTimes("b@example.com"));
    }
}
