package com.xiaomi.mirror;

import android.os.Bundle;

/** Stand-in (see MiuiRelaySdk): what the app is told of the relay; the relay that is not there tells nothing. */
public interface AppCallback {
    void onRelayEnable();

    void onRelayDataUpdate(Bundle bundle);

    void onRelayDisable();
}
