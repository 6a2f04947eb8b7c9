// Stand-in for the device id fetcher of the Meizu statistics SDK (served by no registry), for its offline emitter
// RemoteEmitterWorker: the id comes from the statistics server, which is not there, so there is none and the worker
// sends nothing.
package com.meizu.statsapp.v3.lib.plugin.sdk;

import android.content.Context;

public class UmidFetcher {
    private static UmidFetcher instance;

    public static synchronized UmidFetcher getInstance(Context context) {
        if (instance == null) {
            instance = new UmidFetcher();
        }
        return instance;
    }

    public String fetchUmid() {
        return getUmid();
    }

    public String getUmid() {
        return null;
    }
}
