package com.velberia.email.provider;

import android.content.Context;
import android.database.Cursor;

import com.android.email.ui.FolderSelectorAdapter;

import java.util.Set;

/**
 * The folder picker's list of an account's folders, one row each in the given layout (a radio
 * button row), the folders of the given uris chosen at first. Written from FolderPickerDialog; the
 * section title it is given is not shown, as the program's folder list adapter shows none.
 */
public class FolderPickerSelectorAdapter extends FolderSelectorAdapter {

    public FolderPickerSelectorAdapter(Context context, Cursor folders, Set<String> initiallySelected,
            int layout, String header) {
        super(context, folders, initiallySelected, layout);
    }
}
