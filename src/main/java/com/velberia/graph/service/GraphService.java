/*
 * Bound service that, on each bind, points its single binder at this service as the binder's
 * context and returns it to the client.
 */
package com.velberia.graph.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class GraphService extends Service {
    private final GraphServiceBinder mBinder = new GraphServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        mBinder.init(this);
        return mBinder;
    }

}
