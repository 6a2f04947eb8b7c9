package com.amazon.device.sync;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for the Amazon device sync (Whispersync) data store: an account's namespace of named
 * string-map datasets. The device's sync service, which would carry them to the account's cloud,
 * is not on this host: the datasets are kept on the device only (in shared preferences), and
 * synchronize sends nothing.
 */
public class SyncableDataStore {

    private final Context mContext;
    private final String mPrefix;

    private SyncableDataStore(Context context, String accountName, String namespace) {
        mContext = context.getApplicationContext();
        mPrefix = "syncable_" + accountName + "_" + namespace;
    }

    public static SyncableDataStore getInstance(Context context, String accountName,
            String namespace) {
        return new SyncableDataStore(context, accountName, namespace);
    }

    SharedPreferences directoryPreferences() {
        return mContext.getSharedPreferences(mPrefix, Context.MODE_PRIVATE);
    }

    /** The list of the namespace's datasets. */
    public SyncableDataDirectory openDirectory() {
        return new SyncableDataDirectory(this);
    }

    /**
     * The dataset of the name, listed in the directory from now on. The device's store reports a
     * dataset deleted meanwhile by its sync; this one, kept on the device only, never does.
     */
    public SyncableStringMap openOrCreateStringMap(String name) throws SyncableDeletedException {
        SharedPreferences directory = directoryPreferences();
        if (!directory.contains(name)) {
            directory.edit().putBoolean(name, true).apply();
        }
        return new SyncableStringMap(
                mContext.getSharedPreferences(mPrefix + "_" + name, Context.MODE_PRIVATE));
    }

    /**
     * Would exchange the datasets with the cloud; there is none here, so the datasets on the device are already
     * the synchronized ones: done, successfully.
     */
    public Future<Boolean> synchronize() {
        FutureTask<Boolean> done = new FutureTask<Boolean>(() -> Boolean.TRUE);
        done.run();
        return done;
    }
}
