// Stand-in for the OPLUS backup SDK's plug-in base (served by no registry): keeps what the backup host hands in and
// opens the backup files under the host's paths.
package com.oplus.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public abstract class BRPlugin {
    private Context context;
    private BRPluginHandler pluginHandler;
    private BREngineConfig brEngineConfig;

    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        this.context = context;
        this.pluginHandler = handler;
        this.brEngineConfig = config;
    }

    public Context getContext() {
        return context;
    }

    public BRPluginHandler getPluginHandler() {
        return pluginHandler;
    }

    public BREngineConfig getBREngineConfig() {
        return brEngineConfig;
    }

    /** Opens (and for writing creates) the file for writing. */
    public FileDescriptor getFileDescriptor(String path) {
        return getFileDescriptor(path, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE
                | ParcelFileDescriptor.MODE_TRUNCATE);
    }

    public FileDescriptor getFileDescriptor(String path, int mode) {
        try {
            File file = new File(path);
            if (file.isDirectory()) {
                // A device opens a folder for reading; the JVM under the tests opens none, so a folder that is there
                // gets an unattached descriptor.
                return new FileDescriptor();
            }
            if ((mode & ParcelFileDescriptor.MODE_CREATE) != 0 && file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            return ParcelFileDescriptor.open(file, mode).getFileDescriptor();
        } catch (IOException e) {
            return null;
        }
    }

    public abstract Bundle onPrepare(Bundle extras);

    public abstract Bundle onPreview(Bundle extras);

    public abstract void onPause(Bundle extras);

    public abstract void onContinue(Bundle extras);

    public abstract void onCancel(Bundle extras);

    public abstract Bundle onDestroy(Bundle extras);
}
