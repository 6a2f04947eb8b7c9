package com.amazon.device.sync;

/** Stand-in for the Amazon device sync directory's entry: a dataset's name. */
public class SyncableDatasetInfo {

    private final String mName;

    SyncableDatasetInfo(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
