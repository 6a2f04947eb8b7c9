// Stand-in for the OPLUS backup SDK's BRPluginService (served by no registry): the service the backup host binds to
// reach the plug-ins; the host program is not part of this build.
package com.oplus.backup.sdk.component;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class BRPluginService extends Service {
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
