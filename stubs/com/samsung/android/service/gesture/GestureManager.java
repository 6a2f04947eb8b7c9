package com.samsung.android.service.gesture;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Samsung's air gesture service (hand motions over the sensor), a device service this
 * host does not have: the connection never comes up, so its listener hears neither a connection
 * nor gestures; registered listeners are kept by provider.
 */
public class GestureManager {
    /** Told when the gesture service connects and disconnects. */
    public interface ServiceConnectionListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }

    private final Map<String, GestureListener> mListeners = new HashMap<String, GestureListener>();

    public GestureManager(Context context, ServiceConnectionListener connectionListener) {
    }

    public void registerListener(GestureListener listener, String provider) {
        mListeners.put(provider, listener);
    }

    public void registerListener(GestureListener listener, String provider, String type) {
        mListeners.put(provider, listener);
    }

    public void unregisterListener(GestureListener listener, String provider) {
        mListeners.remove(provider);
    }
}
