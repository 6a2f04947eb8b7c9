package com.android.email.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import com.android.email.R;
import com.android.email.preferences.MailPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

/**
 * The manifest's receivers, sent the broadcasts their filters take, and the service that reads new
 * mail aloud.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversAndSpeechTest {

    /** After a boot the services of the remote protocols (here an installed Exchange one) start again. */
    @Test
    public void bootRestartsTheRemoteProtocolsServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName exchange = new ComponentName(app.getPackageName(), "ExchangeService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(exchange);
        shadowOf(app.getPackageManager()).addIntentFilterForService(exchange,
                new IntentFilter("com.android.email.EXCHANGE_INTENT"));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        Intent started = null;
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end
                && started == null; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            started = started != null ? started : shadowOf(app).getNextStartedService();
        }
        assertEquals("com.android.email.EXCHANGE_INTENT", started.getAction());
    }

    /** After an update the settings are migrated and their version is kept. */
    @Test
    public void updateMigratesTheSettingsAndKeepsTheirVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = MailPrefs.getInstance().getSharedPreferences();
        prefs.edit().remove("prefs-version").commit();

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end
                && !prefs.contains("prefs-version"); Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, prefs.getInt("prefs-version", 0));
    }

    /** The carrier's setup values are kept in the preference files the setup reads. */
    @Test
    public void setupReceiversKeepTheValuesTheyAreSent() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent().setClass(app, EmailAccountSetupReceiver.class)
                .putExtra("TYPE", "STRING").putExtra("KEY", "signature").putExtra("VALUE", "Sent by Ann"));
        app.sendBroadcast(new Intent().setClass(app, SharedPreferenceReceiver.class)
                .putExtra("TYPE", "BOOLEAN").putExtra("KEY", "sync_calendar").putExtra("VALUE", false));
        app.sendBroadcast(new Intent().setClass(app, SharedPreferenceReceiver.class)
                .putExtra("TYPE", "INT").putExtra("KEY", "peak_days").putExtra("VALUE", 3));
        ShadowLooper.idleMainLooper();

        assertEquals("Sent by Ann", app.getSharedPreferences("CSCDATA_EmailAccountSetting",
                Context.MODE_PRIVATE).getString("signature", null));
        SharedPreferences eas = app.getSharedPreferences("CSCDATA_EmailEAS", Context.MODE_PRIVATE);
        assertFalse(eas.getBoolean("sync_calendar", true));
        assertEquals(3, eas.getInt("peak_days", 0));
    }

    /** In driving mode with mail read aloud, a new message's sender and subject are spoken. */
    @Test
    public void newMessageIsReadAloudInDrivingMode() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putInt(app.getContentResolver(), "driving_mode_on", 1);
        Settings.System.putInt(app.getContentResolver(), "driving_mode_email_notification", 1);
        Intent intent = new Intent(app, TextToSpeechService.class)
                .putExtra("TTS_TEXT", new String[] {"Ann", "Lunch"}).putExtra("TTS_MODE", 4);
        Robolectric.buildService(TextToSpeechService.class, intent).create().startCommand(0, 1);

        // The engine comes up, bound to the device's engine.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ReflectionHelpers.setField(tts, "mCurrentEngine", "com.example.tts");
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        assertEquals(app.getString(R.string.tts_notification_new_title, "Ann")
                + app.getString(R.string.tts_notification_new_subject, "Lunch"),
                shadowOf(tts).getLastSpokenText());
    }
}
