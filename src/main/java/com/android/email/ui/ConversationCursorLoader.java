/*
 * Loads one folder's ConversationCursor through a support-library AsyncTaskLoader. The loader owns
 * a single cursor for its whole life. That cursor is built from the folder's conversation-list URI
 * plus aggregation and identifier parameters and an optional filterType. loadInBackground loads it
 * on first use and afterwards returns the same object. Starting and stopping map onto the cursor's
 * resume and pause, and a reset releases the cursor and marks it for reload on the next start.
 */
package com.android.email.ui;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.VisibleForTesting;
import androidx.loader.content.AsyncTaskLoader;

import com.android.email.browse.ConversationCursor;
import com.android.email.providers.Account;
import com.android.email.providers.Folder;
import com.android.email.utils.Converter;

import java.util.ArrayList;

public class ConversationCursorLoader extends AsyncTaskLoader<ConversationCursor> {
    private final ConversationCursor cursor;
    private final String folderKey;
    private final Uri uri;
    /**
     * Set by onReset after releasing the cursor; the next onStartLoading reloads it and clears the
     * flag.
     */
    private boolean needsReload = false;
    // true once the cursor has been loaded in the background
    private boolean dataLoaded = false;
    private static final ArrayList<ConversationCursorLoader> instances =
            new ArrayList<ConversationCursorLoader>();
    /**
     * Stays false here, so every reset releases the cursor.
     */
    private boolean keepCursorOnReset = false;

    private boolean startPending = false;

    private void initState() {
    }

    public ConversationCursorLoader(Activity activity, Account account,
                                    Folder currentFolder, boolean searchMode, boolean searchUnreadFilter) {
        // Uses no parent folder and convType -1, which leaves out filterType.
        this(activity, account, currentFolder, null, searchMode, searchUnreadFilter, -1);
    }

    public ConversationCursorLoader(Activity activity, Account account, Folder currentFolder,
                                    Folder parentFolder, boolean searchMode, boolean searchUnreadFilter, int convType) {
        this(activity, account, currentFolder, parentFolder, searchMode, searchUnreadFilter,
                convType, false, -1);
    }

    public ConversationCursorLoader(Activity activity, Account account, Folder currentFolder,
                                    Folder parentFolder, boolean searchMode, boolean searchUnreadFilter, int convType, boolean isConversationUri, long conversationHashCode) {
        super(activity);
        Uri.Builder builder = buildQueryUri(currentFolder, isConversationUri, conversationHashCode);
        // A convType of -1 means no filter; any other value is appended as filterType.
        if (convType != -1) {
            this.uri = builder.appendQueryParameter("filterType",
                    Converter.toStringValue(convType)).build();
        } else {
            this.uri = builder.build();
        }
        folderKey = currentFolder.getKey();
        cursor = new ConversationCursor(activity, uri, !searchMode, folderKey, currentFolder, parentFolder,
                account, searchUnreadFilter);
        initState();
    }

    @VisibleForTesting
    static Uri.Builder buildQueryUri(
            Folder currentFolder, boolean isConversationUri, long conversationHashCode) {
        // Adds filter_aggregation and filter_identifier to the folder's list URI. The shorter
        // constructors pass false and -1 for these.
        return currentFolder.conversationListUri.buildUpon()
                .appendQueryParameter(
                        "filter_aggregation", Converter.toStringValue(isConversationUri))
                .appendQueryParameter(
                        "filter_identifier", Converter.toStringValue(conversationHashCode));
    }

    @Override
    public ConversationCursor loadInBackground() {
        // The cursor is loaded only once here. Later background loads return it without querying
        // again.
        if (!dataLoaded) {
            cursor.load();
            dataLoaded = true;
        }
        return cursor;
    }

    @Override
    public void onReset() {
        if (!keepCursorOnReset) {
            cursor.release();
            needsReload = true;
        }
    }

    @Override
    protected void onStartLoading() {
        // After a reset, the cursor is reloaded here on the calling thread, because
        // loadInBackground skips loading once dataLoaded is set.
        if (needsReload) {
            needsReload = false;
            cursor.load();
            initState();
        } else if (startPending) {
            startPending = false;
        }
        // forceLoad runs on every start, so the cursor is delivered again before it resumes.
        forceLoad();
        cursor.resume();
    }

    @Override
    protected void onStopLoading() {
        // Cancels a pending background load and pauses the cursor, which is kept for the next
        // start.
        cancelLoad();
        cursor.pause();
    }

}
