/*
 * Adds folder-aware drop handling and a drag acceptance check to FolderItemView.DropHandler, plus
 * a getter for a Context.
 */
package com.norvavio.multiwindow.main.ui.sidebar;

import android.content.Context;
import android.view.DragEvent;

import com.android.email.providers.Folder;
import com.android.email.ui.FolderItemView;

public interface IDrawerCallback extends FolderItemView.DropHandler {
    void handleDrop(DragEvent event, Folder folder);
    boolean supportsDrag(DragEvent event, Folder folder);
    Context getActivityContext();
}
