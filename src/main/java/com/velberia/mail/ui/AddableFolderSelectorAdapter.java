/*
 * Builds a folder cursor for the selector by copying 25 columns of each kept row into a new cursor
 * with FOLDERS_PROJECTION columns. A row is dropped first if its type matches any excluded type,
 * and is then kept only if it matches type 1, 2, 32 or 64. An empty input gives an empty cursor.
 * The input cursor is left open, positioned past its last row.
 */
package com.velberia.mail.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;
import com.android.email.ui.FolderSelectorAdapter;
import com.android.email.utils.MatrixCursorWithCachedColumns;

import java.util.Set;

public class AddableFolderSelectorAdapter extends FolderSelectorAdapter {

    public AddableFolderSelectorAdapter(Context context, Cursor cursor,
            Set<String> selectedUris, int type, String account) {
        // The program's base takes no account: its rows are the cursor's folders.
        super(context, cursor, selectedUris, type);
    }

    /**
     * typesToExclude may be null, in which case nothing is excluded.
     */
    public static Cursor filterFolders(Cursor cursor, final Set<Integer> typesToExclude) {
        final int expectedProjectionSize = UIProvider.FOLDERS_PROJECTION.length;
        final MatrixCursor result = new MatrixCursorWithCachedColumns(
                UIProvider.FOLDERS_PROJECTION);
        // One array is refilled for every kept row; its length follows the projection, which must
        // have at least 25 columns for indexes 0 to 24.
        final Object[] row = new Object[expectedProjectionSize];
        if (cursor.moveToFirst()) {
            do {
                // Column 15 holds the type; it is read once, drives both tests and is written back
                // to row[15].
                final int folderType = cursor.getInt(15);

                if (null != typesToExclude) {
                    boolean skip = false;
                    for (int type : typesToExclude) {
                        if (Folder.isType(folderType, type)) {
                            skip = true;
                            break;
                        }
                    }
                    if (skip) {
                        continue;
                    }
                }
                // Exclusion runs first, so it wins: with typesToExclude = {2}, a row where
                // isType(type, 2) holds is dropped even though 2 is in this keep list.
                if (Folder.isType(folderType, 2)
                        || Folder.isType(folderType, 1)
                        || Folder.isType(folderType, 32)
                        || Folder.isType(folderType, 64)) {
                    /*FIXME: I'm expecting a 1 to 1 mapping between entries in the cursor and the
                     elements it contains, but this isn't guaranteed though. In case it isn't,
                     this will throw an exception.
                     */
                    row[0] = cursor.getLong(0);
                    row[1] = cursor.getString(1);
                    row[2] = cursor.getString(2);
                    row[3] = cursor.getString(3);
                    row[4] = cursor.getInt(4);
                    row[5] = cursor.getInt(5);
                    row[6] = cursor.getInt(6);
                    row[7] = cursor.getString(7);
                    row[8] = cursor.getString(8);
                    row[9] = cursor.getInt(9);
                    row[10] = cursor.getInt(10);
                    row[11] = cursor.getInt(11);
                    row[12] = cursor.getString(12);
                    row[13] = cursor.getInt(13);
                    row[14] = cursor.getInt(14);
                    row[15] = folderType;
                    row[16] = cursor.getInt(16);
                    row[17] = cursor.getInt(17);
                    row[18] = cursor.getString(18);
                    row[19] = cursor.getString(19);
                    row[20] = cursor.getString(20);
                    row[21] = cursor.getString(21);
                    row[22] = cursor.getLong(22);
                    row[23] = cursor.getString(23);
                    row[24] = cursor.getInt(24);
                    result.addRow(row);
                }
            } while (cursor.moveToNext());
        }
        // The result holds only copied values, so it stays usable after the input cursor is
        // closed.
        return result;

    }
}
