// Stand-in for a package's emitter settings in the Meizu statistics SDK (served by no registry), for its offline
// emitter RemoteEmitterWorker: the package key and the flush rules, at the worker's own defaults until a config sets
// them.
package com.meizu.statsapp.v3.lib.plugin.emitter;

public class EmitterConfig {
    private String pkgKey;
    private boolean flushOnNetworkConnect;
    private boolean flushOnPowerChange;
    private int flushCacheLimit = 50;
    private long mobileTrafficLimit = 2097152L;

    public String getPkgKey() {
        return pkgKey;
    }

    public boolean isFlushOnNetworkConnect() {
        return flushOnNetworkConnect;
    }

    public boolean isFlushOnPowerChange() {
        return flushOnPowerChange;
    }

    public int getFlushCacheLimit() {
        return flushCacheLimit;
    }

    public long getMobileTrafficLimit() {
        return mobileTrafficLimit;
    }

    @Override
    public String toString() {
        return "EmitterConfig{pkgKey=" + pkgKey + ", flushOnNetworkConnect=" + flushOnNetworkConnect
                + ", flushOnPowerChange=" + flushOnPowerChange + ", flushCacheLimit=" + flushCacheLimit
                + ", mobileTrafficLimit=" + mobileTrafficLimit + "}";
    }
}
