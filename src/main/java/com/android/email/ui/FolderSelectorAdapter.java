package com.android.email.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.providers.Folder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The folders that conversations can be moved to, one row each, from a folder cursor. Subclasses
 * say which folders belong in their group ({@link #isSystemFolder}) and which can be chosen
 * ({@link #isFolderSelectable}); the folder the conversations are in is left out.
 */
public class FolderSelectorAdapter extends BaseAdapter {
    /** A folder of the list, with whether it is checked. */
    public static class FolderRow implements Comparable<FolderRow> {
        private final Folder mFolder;
        private boolean mSelected;

        public FolderRow(Folder folder, boolean selected) {
            mFolder = folder;
            mSelected = selected;
        }

        public Folder getFolder() {
            return mFolder;
        }

        public boolean isSelected() {
            return mSelected;
        }

        public void setIsSelected(boolean selected) {
            mSelected = selected;
        }

        /** The name shown for the folder. */
        public String getPathName() {
            return mFolder.name;
        }

        @Override
        public int compareTo(FolderRow another) {
            return String.valueOf(getPathName()).compareToIgnoreCase(
                    String.valueOf(another.getPathName()));
        }
    }

    protected final List<FolderRow> mFolderRows = new ArrayList<>();
    protected final LayoutInflater mInflater;
    protected final int mLayout;
    private final Folder mExcludedFolder;
    private final Set<String> mInitiallySelected;

    /** The rows of the folders that the adapter shows, in their order. */
    public List<FolderRow> getFolderRows() {
        return mFolderRows;
    }

    public FolderSelectorAdapter(Context context, Cursor folders, int layout,
            Folder excludedFolder) {
        mInflater = LayoutInflater.from(context);
        mLayout = layout;
        mExcludedFolder = excludedFolder;
        mInitiallySelected = null;
        createFolderRows(folders);
    }

    /** Rows of the folders whose uris are in initiallySelected start checked. */
    public FolderSelectorAdapter(Context context, Cursor folders, Set<String> initiallySelected,
            int layout) {
        mInflater = LayoutInflater.from(context);
        mLayout = layout;
        mExcludedFolder = null;
        mInitiallySelected = initiallySelected;
        createFolderRows(folders);
    }

    private void createFolderRows(Cursor folders) {
        if (folders == null || !folders.moveToFirst()) {
            return;
        }
        do {
            final Folder folder = new Folder(folders);
            if (mExcludedFolder != null && folder.equals(mExcludedFolder)) {
                continue;
            }
            // A folder that gathers mail from other folders (starred, unread, combined) holds none.
            if (!isFolderSelectable(folder) || folder.isVirtual() || folder.isCombined()) {
                continue;
            }
            final boolean selected = mInitiallySelected != null && folder.folderUri != null
                    && mInitiallySelected.contains(folder.folderUri.toString());
            mFolderRows.add(new FolderRow(folder, selected));
        } while (folders.moveToNext());
        sortRows(mFolderRows);
    }

    /** Orders the rows: by name here. */
    protected void sortRows(List<FolderRow> rows) {
        Collections.sort(rows);
    }

    /** Whether the folder belongs in this adapter's group; all do here. */
    protected boolean isSystemFolder(final Folder folder) {
        return true;
    }

    /** Whether the folder can be chosen: the ones of this adapter's group. */
    protected boolean isFolderSelectable(Folder folder) {
        return isSystemFolder(folder);
    }

    @Override
    public int getCount() {
        return mFolderRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mFolderRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mFolderRows.get(position).getFolder().id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = convertView != null ? convertView
                : mInflater.inflate(mLayout, parent, false);
        final FolderRow row = mFolderRows.get(position);
        final TextView name = view.findViewById(R.id.folder_name);
        if (name != null) {
            name.setText(row.getPathName());
        }
        view.setActivated(row.isSelected());
        return view;
    }
}
