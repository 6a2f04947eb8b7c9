package com.android.email.ui;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The folders offered to move or add mail to.
 */
@RunWith(RobolectricTestRunner.class)
public class AddableFolderSelectorAdapterTest {

    @Test
    public void anAddableFolderKeepsItsNotificationIcon() {
        Folder inbox = new Folder(1, "1", Uri.parse("content://ui/folder/1"), "Inbox", 0, false, 0,
                null, null, 0, 3, 10, null, 0, 0, Folder.TYPE_INBOX, 11, 17, null, null, null,
                "Inbox", null, 0L, null, 0L, 1L, false);
        MatrixCursor folders = new MatrixCursor(UIProvider.FOLDERS_PROJECTION);
        folders.addRow(inbox.toRow());

        Cursor addable = AddableFolderSelectorAdapter.getAddableFolders(folders);

        assertEquals(1, addable.getCount());
        addable.moveToFirst();
        assertEquals(17, new Folder(addable).notificationIconResId);
    }
}
