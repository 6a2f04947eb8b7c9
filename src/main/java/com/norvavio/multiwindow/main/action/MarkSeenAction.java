/*
 * Marks unseen messages as seen with a single direct ContentResolver update on the message table,
 * not a batch. The folder id decides the scope. A valid id of type 10 updates by account. An id
 * that is not valid updates by mailboxKey. Any other id updates nothing but still reports success.
 */
package com.norvavio.multiwindow.main.action;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.android.emailcommon.provider.EmailContent;
import com.email.sdk.provider.EmailProvider;
import com.android.email.providers.Folder;

public class MarkSeenAction extends AbsAction {

    private final Folder folder;

    public MarkSeenAction(Folder folder) {
        this.folder = folder;
    }

    @Override
    public ActionResponse perform() {
        if (folder == null) {
            return new ActionResponse(this, ActionResponse.CODE_ERROR, "Folder null");
        }
        final ContentResolver resolver = getResolver();
        final ContentValues   values   = new ContentValues(1);
        values.put("flagSeen", true);
        final Uri  uri      = EmailContent.Message.CONTENT_URI;
        final long folderId = folder.id;
        // Ids that are not account keys pass, as do account-key ids of type 9. Account keys of any
        // other type skip both updates.
        if (!EmailProvider.Companion.isAccountKey(folderId)
                || (EmailProvider.Companion.extractType(folderId) == 9)) {
            if (EmailProvider.Companion.isValidId(folderId)
                    && EmailProvider.Companion.extractType(folderId) == 10) {
                long accountId = EmailProvider.Companion.extractAccountId(folderId);
                // Only rows with flagSeen = 0 are written, scoped to the account id taken from the
                // folder id.
                resolver.update(uri, values, "flagSeen = 0 AND accountKey = ?",
                        new String[]{String.valueOf(accountId)});
            } else if (!EmailProvider.Companion.isValidId(folderId)) {
                // Here the raw folder id is used directly as the mailbox key.
                resolver.update(uri, values, "flagSeen = 0 AND mailboxKey = ?",
                        new String[]{String.valueOf(folderId)});
            }
        }
        // This is returned even when no branch ran or no row changed.
        return new ActionResponse(this, ActionResponse.CODE_SUCCESS, "OK");
    }

}
