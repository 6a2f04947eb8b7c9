package com.android.email.ui;

import android.database.DataSetObserver;

import com.android.email.providers.Folder;

/**
 * An interface that exposes information about the current folder state.
 */
public interface FolderController {
    /**
     * @param observer the observer to register
     */
    void registerObserver2(DataSetObserver observer);

    /**
     * @param observer the observer to unregister
     */
    void unregisterObserver2(DataSetObserver observer);

    /**
     * Both getFolder and getCurrentFolder are declared here; this interface does not define how
     * they differ.
     */
    Folder getFolder();

    void refresh();

    Folder getCurrentFolder();
}
