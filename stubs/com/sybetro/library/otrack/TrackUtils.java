/*
 * Stand-in for the SLP SDK's OTrack statistics module (com.sybetro.library.otrack.TrackUtils), which is not served by
 * any registry. It sends nothing: the client id is a random id kept in the app's preferences, and init only remembers
 * the context.
 */
package com.sybetro.library.otrack;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class TrackUtils {
    public static final TrackUtils INSTANCE = new TrackUtils();

    private static volatile Context context;

    private TrackUtils() {
    }

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public synchronized String getClientId(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("slp_otrack", Context.MODE_PRIVATE);
        String id = prefs.getString("client_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("client_id", id).apply();
        }
        return id;
    }
}
