package com.velberia.email.upgrade;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.android.email.R;
import com.sun.net.httpserver.HttpServer;
import com.velberia.email.statistics.URLMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The WPS build's version check. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeControllerTest {

    private HttpServer server;

    @After
    public void tearDown() {
        System.clearProperty(URLMap.HOST_PROPERTY);
        if (server != null) {
            server.stop(0);
        }
    }

    /** An automatic check that the server answers with a new version offers that version. */
    @Test
    public void checkOffersTheServersNewVersion() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/upgrade/check", exchange -> {
            byte[] body = ("{\"size\":1572864,\"url\":\"http://localhost/wpsMail.apk\",\"mandatory\":0,"
                    + "\"releaseNote\":\"Fixes\",\"versionName\":\"9.9\",\"versionCode\":99}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(URLMap.HOST_PROPERTY, "http://localhost:" + server.getAddress().getPort());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new UpgradeController(activity).startCheck(true);
        DialogFragment offer = null;
        for (int i = 0; i < 200 && offer == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            offer = (DialogFragment) activity.getFragmentManager().findFragmentByTag("CheckResultDialogFragment");
        }

        TextView text = offer.getDialog().findViewById(R.id.now_version);
        assertTrue(text.getText().toString().contains("9.9"));
    }

    /** The offer of a new version stays on screen, with that version, when the screen turns. */
    @Test
    public void offerSurvivesRotation() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        UpgradeController.UpgradeInfo info = new UpgradeController.UpgradeInfo();
        info.url = "http://localhost/wpsMail.apk";
        info.versionName = "9.9";
        info.releaseNote = "Fixes";
        // As a successful check does: the offer is stored, then shown.
        info.write(screen.get().getSharedPreferences(UpgradeController.UPGRADE_PREFERENCES, Context.MODE_PRIVATE));
        new UpgradeController(screen.get()).handleUpgradeMessage(
                Message.obtain(null, UpgradeController.MESSAGE_CHECK_RESULT_OK, info));
        shadowOf(Looper.getMainLooper()).idle();

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment offer = (DialogFragment) screen.get().getFragmentManager()
                .findFragmentByTag("CheckResultDialogFragment");
        TextView text = offer.getDialog().findViewById(R.id.now_version);
        assertTrue(text.getText().toString().contains("9.9"));
    }
}
