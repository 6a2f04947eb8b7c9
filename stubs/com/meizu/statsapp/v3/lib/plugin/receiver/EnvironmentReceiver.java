// Stand-in for the environment receiver of the Meizu statistics SDK (served by no registry), for its offline emitter
// RemoteEmitterWorker: only its listener, told of a change by name (network connected, power), which nothing here
// sends.
package com.meizu.statsapp.v3.lib.plugin.receiver;

public class EnvironmentReceiver {
    public interface IEnvListener {
        void onEnvironmentChanged(String changeName);
    }
}
