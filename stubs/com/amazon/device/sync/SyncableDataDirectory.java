package com.amazon.device.sync;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the Amazon device sync directory: the datasets of a data store's namespace, as
 * last fetched.
 */
public class SyncableDataDirectory implements Iterable<SyncableDatasetInfo> {

    private final SyncableDataStore mStore;
    private final List<SyncableDatasetInfo> mDatasets = new ArrayList<>();

    SyncableDataDirectory(SyncableDataStore store) {
        mStore = store;
    }

    /** Reads the namespace's datasets. */
    public void fetch() {
        mDatasets.clear();
        for (String name : mStore.directoryPreferences().getAll().keySet()) {
            mDatasets.add(new SyncableDatasetInfo(name));
        }
    }

    @Override
    public Iterator<SyncableDatasetInfo> iterator() {
        return mDatasets.iterator();
    }

    /** The directory is written as datasets are created; nothing waits to be written. */
    public void flush() {
    }

    public void close() {
        mDatasets.clear();
    }
}
