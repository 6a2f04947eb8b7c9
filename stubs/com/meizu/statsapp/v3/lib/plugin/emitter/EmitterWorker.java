// Stand-in for the emitter base of the Meizu statistics SDK (served by no registry), for its offline emitter
// RemoteEmitterWorker: it holds the context its workers use.
package com.meizu.statsapp.v3.lib.plugin.emitter;

import android.content.Context;

public class EmitterWorker {
    protected Context context;

    public EmitterWorker(Context context) {
        this.context = context;
    }
}
