/*
 * Builds filtered copies of a folder cursor for a folder selector that lists only folders mail can
 * be added to. filterFolders walks every row of the input, drops rows excluded by type or by base
 * URI, keeps only rows flagged inbox or default, and copies them into a new cursor with the
 * UIProvider.COLUMNS columns. getAddableFolders calls it with no exclusions.
 */
package com.android.email.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;
import com.android.email.utils.FolderUri;
import com.android.email.utils.MatrixCursorWithCachedColumns;

import java.util.Iterator;
import java.util.Set;

/**
 * A folder selector adapter for folders that mail can be added to.
 */
public class AddableFolderSelectorAdapter extends FolderSelectorAdapter {
    /**
     * Hands all arguments unchanged to FolderSelectorAdapter.
     */
    public AddableFolderSelectorAdapter(Context context, Cursor cursor, Set<String> searchResultId, int startChunkSize) {
        super(context, cursor, searchResultId, startChunkSize);
    }

    /**
     * Returns a new version of the input cursor that holds only the folders mail can be
     * added to.
     * @param folders A cursor containing all folders
     * @return a cursor with only the addable folders
     */
    public static Cursor getAddableFolders(Cursor folders) {
        // With excludedUris null the URI check is skipped, so invertUriMatch has no effect here
        // and only the inbox-or-default rule filters rows.
        return filterFolders(folders, null, null, true);
    }

    /**
     * invertUriMatch turns excludedUris into an allow list: with the set {A} and inversion on, a
     * folder whose base URI is A gets inSet true, flipped to false, and is kept, while every other
     * URI is dropped. An empty input yields an empty cursor with the same columns.
     */
    public static Cursor filterFolders(Cursor folders, Set<Integer> excludedTypes, Set<String> excludedUris,
                                boolean invertUriMatch) {
        final String[] cols = UIProvider.COLUMNS;
        final int length = cols.length;
        final MatrixCursor retCursor = new MatrixCursorWithCachedColumns(cols);
        final Object[] vals = new Object[length];

        if (folders.moveToFirst()) {
            do {

                // Column 15 holds the folder flags; the indices here assume the input rows follow
                // UIProvider.COLUMNS order.
                final int flags = folders.getInt(15);

                // Check the type of the folder (combined).
                boolean excluded = false;
                // A folder is excluded as soon as Folder.hasFlag holds for any one type in the
                // set; a null set skips this check.
                if (excludedTypes != null) {
                    Iterator<Integer> iterator = excludedTypes.iterator();
                    while (iterator.hasNext()) {
                        if (Folder.hasFlag(flags, iterator.next().intValue())) {
                            excluded = true;
                            break;
                        }
                    }
                }
                // Check the uri
                if (!excluded && excludedUris != null) {
                    // URIs are compared by their base form as a string, so the set must hold base
                    // URIs for a match.
                    FolderUri folderUri = new FolderUri(Uri.parse(folders.getString(2)));
                    Uri normalizedUri = folderUri.getBaseUri();
                    boolean inSet = excludedUris.contains(normalizedUri.toString());
                    if (invertUriMatch) {
                        inSet = !inSet;
                    }
                    excluded = excluded || inSet;
                }

                // Even a folder not excluded is kept only when its flags mark it inbox or default.
                if (!excluded && (Folder.hasFlag(flags, Folder.TYPE_INBOX) ||
                        Folder.hasFlag(flags, Folder.TYPE_DEFAULT))) {
                    // This folder is OK, add it

                    // Build a row
                    vals[0] = folders.getLong(0);
                    vals[1] = folders.getString(1);
                    vals[2] = folders.getString(2);
                    vals[3] = folders.getString(3);
                    vals[4] = folders.getInt(4);
                    vals[5] = folders.getInt(5);
                    vals[6] = folders.getInt(6);
                    vals[7] = folders.getString(7);
                    vals[8] = folders.getString(8);
                    vals[9] = folders.getInt(9);
                    vals[10] = folders.getInt(10);
                    vals[11] = folders.getInt(11);
                    vals[12] = folders.getString(12);
                    vals[13] = folders.getInt(13);
                    vals[14] = folders.getInt(14);
                    vals[15] = flags;
                    vals[16] = folders.getInt(16);
                    vals[17] = folders.getInt(17);
                    vals[18] = folders.getString(18);
                    vals[19] = folders.getString(19);
                    vals[20] = folders.getString(20);
                    vals[21] = folders.getString(21);
                    vals[22] = folders.getLong(22);
                    vals[23] = folders.getString(23);
                    vals[24] = folders.getLong(24);
                    // One buffer is reused for each row; slots 0 to 24 are all rewritten before
                    // each addRow.
                    retCursor.addRow(vals);
                }

            } while (folders.moveToNext());
        }
        return retCursor;
    }
}
