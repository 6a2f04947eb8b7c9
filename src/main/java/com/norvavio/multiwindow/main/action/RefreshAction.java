/*
 * Asks the provider to refresh or load more for a folder by querying its refreshUri or
 * loadMoreUri. The query itself is the request. Only a null folder or a null uri produces an
 * error.
 */
package com.norvavio.multiwindow.main.action;

import android.database.Cursor;
import android.net.Uri;

import com.android.email.providers.Folder;

public class RefreshAction extends AbsAction {

    private Folder  folder;
    private boolean loadMore;

    public RefreshAction(Folder folder, boolean loadMore) {
        this.folder = folder;
        this.loadMore = loadMore;
    }

    @Override
    public ActionResponse perform() {
        if (folder == null) {
            return new ActionResponse(this, ActionResponse.CODE_ERROR, "perform Folder null");
        }
        // loadMore chooses the uri. For example, true queries loadMoreUri and false queries
        // refreshUri.
        Uri uri = loadMore ? folder.loadMoreUri : folder.refreshUri;
        if (uri == null) {
            return new ActionResponse(this, ActionResponse.CODE_ERROR, "perform uri null");
        }
        // No rows are read. The cursor is closed at once, and a null cursor still counts as
        // success.
        Cursor cursor = getResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.close();
        }
        return new ActionResponse(this, ActionResponse.CODE_SUCCESS, "OK");
    }

}
