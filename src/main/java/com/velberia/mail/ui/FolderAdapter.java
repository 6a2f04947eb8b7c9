package com.velberia.mail.ui;

import com.email.sdk.api.Folder2;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the folder selection dialog, in the order the dialog lists them: the row at a position is the
 * FolderItem of the folder named there.
 */
public class FolderAdapter {

    private final List<FolderList.FolderItem> items = new ArrayList<>();

    public void setFolders(List<Folder2> folders) {
        items.clear();
        for (Folder2 folder : folders) {
            items.add(new FolderList.FolderItem(folder));
        }
    }

    public int getCount() {
        return items.size();
    }

    /** The row's FolderItem; null for a position that holds none. */
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** The rows' folder names, as the dialog shows them. */
    public CharSequence[] getNames() {
        CharSequence[] names = new CharSequence[items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = items.get(i).getFolder().getName();
        }
        return names;
    }
}
