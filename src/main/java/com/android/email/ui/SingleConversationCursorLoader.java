/*
 * Loads a ConversationCursor for one conversation URI on a background thread. The cursor is built
 * once in the constructor and reused. loadInBackground loads it only on the first call, and after
 * a reset the next start reloads it. Each start forces a load and resumes the cursor, while a stop
 * cancels the pending load and pauses the cursor.
 */
package com.android.email.ui;

import android.app.Activity;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;

import com.android.email.browse.ConversationCursor;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.android.email.utils.LogUtils;

import java.util.ArrayList;

public class SingleConversationCursorLoader extends AsyncTaskLoader<ConversationCursor> {

    private static final ArrayList<SingleConversationCursorLoader> instances =
            new ArrayList<SingleConversationCursorLoader>();

    private final ConversationCursor conversationCursor;
    private final Uri uri;
    private final String folderId;
    private boolean cursorLoaded = false;
    private boolean resetPending = false;
    private boolean resetDone = false;
    private boolean restartPending = false;

    /**
     * Constructs a SingleConversationCursorLoader for a single conversation
     *  @param activity  the hosting activity.
     * @param uri       the URI to query
     * @param account   the current account
     * @param folder    the current folder
     * @param messageOnly   flag whose negation is handed to the cursor
     */
    public SingleConversationCursorLoader(Activity activity, Uri uri, Account account, Folder folder,
                                          boolean messageOnly) {
        super(activity);
        this.uri = uri;
        // The folder id is handed to the cursor as its decimal string.
        folderId = String.valueOf(folder.getId());
        conversationCursor = new ConversationCursor(activity,
                uri,
                !messageOnly,
                folderId,
                folder,
                account,
                false);
        LogUtils.debug("SingleConversationCursorLoader", "create loader Uri is " + uri);
        reloadCursor();
    }

    private void reloadCursor() {
    }

    public void onDataChanged() {
    }

    @Override
    public ConversationCursor loadInBackground() {
        // The flag keeps repeated forced loads from loading again; later calls return the same
        // cursor instance.
        if(!cursorLoaded) {
            conversationCursor.load();
            cursorLoaded = true;
        }
        return conversationCursor;
    }

    @Override
    public void onReset() {
        if(!resetDone){
            // cursorLoaded stays true after a release, so loadInBackground would skip the load;
            // resetPending makes the next onStartLoading reload the cursor directly.
            conversationCursor.release();
            resetPending = true;
        }
    }

    @Override
    protected void onStartLoading() {
        if (resetPending) {
            resetPending = false;
            conversationCursor.load();
            reloadCursor();
        } else if (restartPending) {
            restartPending = false;
        }

        // A background load is forced on every start, even when the cursor is already loaded.
        forceLoad();
        conversationCursor.resume();
    }

    @Override
    protected void onStopLoading() {
        // Tell the loader to stop
        cancelLoad();
        conversationCursor.pause();
    }
}
