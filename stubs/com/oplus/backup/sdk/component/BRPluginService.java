// Stand-in for the OPLUS backup SDK's BRPluginService (served by no registry): the service the backup host binds to
// reach the app's plug-ins. The host program (a device program, not part of this build) binds it, asks its binder for
// the backup or the restore plug-in, which the service's manifest meta-data names, and drives that plug-in.
package com.oplus.backup.sdk.component;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.plugin.BRPlugin;

public class BRPluginService extends Service {
    /** The meta-data names under which the manifest names the plug-in classes. */
    public static final String BACKUP_PLUGIN = "backup_plugin";
    public static final String RESTORE_PLUGIN = "restore_plugin";

    private final IBinder binder = new PluginBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** What the host holds once bound. */
    public class PluginBinder extends Binder {
        /** Makes the plug-in named under type and hands it this app's context and the host's handler and config. */
        public BRPlugin createPlugin(String type, BRPluginHandler handler, BREngineConfig config)
                throws PackageManager.NameNotFoundException, ReflectiveOperationException {
            String name = getPackageManager().getServiceInfo(
                    new ComponentName(BRPluginService.this, BRPluginService.this.getClass()),
                    PackageManager.GET_META_DATA).metaData.getString(type);
            BRPlugin plugin = (BRPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
            plugin.onCreate(BRPluginService.this, handler, config);
            return plugin;
        }
    }
}
