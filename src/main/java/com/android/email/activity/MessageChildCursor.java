package com.android.email.activity;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;

public class MessageChildCursor {

    /**
     * This wrapper appends additional information about the group to the child cursor. Because of
     * bookkeeping, the child cursor also needs to know where it is located in the data structure of
     * the adapter.
     */
    public static class MessageChildCursorWrapper extends CursorWrapper {
        int mGroupPosition;

        int mLoadTag;

        public MessageChildCursorWrapper(final Cursor cursor, int groupPosition, int loadTag) {
            super(cursor);
            mGroupPosition = groupPosition;
            mLoadTag = loadTag;
        }
    }

    /**
     * This is the CursorLoader that loads the child cursor for the message group. It need to know
     * the group position so that it can append that information to the child. It also needs to
     * indicate that the child should never report a content change since once the query has been
     * filled, the data is already loaded into memory.
     */
    public static class MessageChildCursorLoader extends CursorLoader {
        int mGroupPosition;

        int mLoadTag;

        public MessageChildCursorLoader(final Context context, final Uri uri,
                final String[] projection, final String selection, final String[] selectionArgs,
                final String sortOrder, int groupPosition, int loadTag) {
            super(context, uri, projection, selection, selectionArgs, sortOrder);
            mGroupPosition = groupPosition;
            mLoadTag = loadTag;
        }

        @Override
        public final Cursor loadInBackground() {
            return new MessageChildCursorWrapper(super.loadInBackground(), this.mGroupPosition,
                    mLoadTag);
        }

        @Override
        public void onContentChanged() {
            // Do nothing for the child loader.
        }
    }
}
