package com.heytap.addon.splitscreen;

import android.os.Bundle;

/**
 * Hears split-screen state changes.
 */
public interface OplusSplitScreenObserver {
    void onStateChanged(String event, Bundle extras);
}
