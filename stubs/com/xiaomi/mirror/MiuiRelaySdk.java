package com.xiaomi.mirror;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for MIUI's relay (handing the open app on to a nearby device of the user), a device service this program
 * can't have: on this device the relay is not supported, so it is never enabled, keeps no callback and relays no data.
 */
public class MiuiRelaySdk {

    private static final MiuiRelaySdk INSTANCE = new MiuiRelaySdk();

    public static MiuiRelaySdk getInstance() {
        return INSTANCE;
    }

    /** Whether the device supports the relay: it does not. */
    public boolean initialize(Application application) {
        return false;
    }

    public void registerAppCallback(AppCallback callback) {
    }

    public void unRegisterAppCallback(Context context) {
    }

    /** Nothing is relayed. */
    public boolean syncRelayData(int dataType, Bundle data) {
        return false;
    }

    public void showRelayData(int dataType, Bundle data) {
    }

    public void cancelRelayData(int dataType) {
    }

    public boolean isRelayEnable() {
        return false;
    }
}
