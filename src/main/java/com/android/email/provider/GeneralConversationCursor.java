package com.android.email.provider;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.util.LongSparseArray;

import com.android.email.providers.Folder;

/**
 * The conversation rows of a list (UIProvider.CONVERSATION_PROJECTION), carrying the folders of
 * their account by id.
 */
public class GeneralConversationCursor extends CursorWrapper {
    private LongSparseArray<Folder> folders;

    public GeneralConversationCursor(Cursor cursor) {
        super(cursor);
    }

    /** The account's folders by id; null when they are not known. */
    public void setFolders(LongSparseArray<Folder> folders) {
        this.folders = folders;
    }
}
