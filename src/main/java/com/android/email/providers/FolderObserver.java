package com.android.email.providers;

import android.database.DataSetObserver;

import com.android.email.ui.FolderController;

/**
 * Watches the current folder of a FolderController and hands each change to onChanged.
 */
public abstract class FolderObserver extends DataSetObserver {

    private FolderController controller;

    /** Starts watching and returns the current folder. */
    public Folder initialize(FolderController controller) {
        if (controller == null) {
            return null;
        }
        this.controller = controller;
        controller.registerObserver2(this);
        return controller.getFolder();
    }

    @Override
    public final void onChanged() {
        if (controller != null) {
            onChanged(controller.getFolder());
        }
    }

    public abstract void onChanged(Folder newFolder);

    public void unregisterAndDestroy() {
        if (controller != null) {
            controller.unregisterObserver2(this);
            controller = null;
        }
    }
}
