// Stand-in for the constants of the Meizu statistics SDK (served by no registry), for its offline emitter
// RemoteEmitterWorker: there is no statistics server here, so the base address names this machine and the requester
// posts nowhere.
package com.meizu.statsapp.v3.lib.plugin.constants;

public class UxipConstants {
    public static final String BASE_URL = "http://localhost/";
}
