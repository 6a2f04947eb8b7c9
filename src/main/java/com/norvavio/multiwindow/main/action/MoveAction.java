/*
 * Moves target conversations to one destination by writing rawFolders with the destination id to
 * each grouped uri, optionally together with caller-supplied columns. WritableAction batches the
 * updates.
 */
package com.norvavio.multiwindow.main.action;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import com.android.emailcommon.provider.Mailbox;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MoveAction extends WritableAction {

    /**
     * Destination id, taken from either a Folder's id or a Mailbox's mId.
     */
    private long folderId;

    private ContentValues extraValues;

    public MoveAction(Collection<Conversation> targets, Folder targetFolder) {
        super(targets);
        // targetFolder must be non-null because it is dereferenced here. The three-argument
        // constructor relies on this one as well.
        folderId = targetFolder.id;
    }

    public MoveAction(Collection<Conversation> targets, Mailbox mailbox) {
        super(targets);
        folderId = mailbox.mId;
    }

    public MoveAction(Collection<Conversation> targets, Folder targetFolder,
                      ContentValues extraValues) {
        this(targets, targetFolder);
        this.extraValues = extraValues;
    }

    @Override
    protected ArrayList<ContentProviderOperation> assembleCpo(List<Uri> uris) {
        ArrayList<ContentProviderOperation> cpos   = new ArrayList<>();
        // The caller's own ContentValues instance is used, so rawFolders is put into it and stays
        // there after this call. All operations share that one instance.
        ContentValues                       values = extraValues == null ? new ContentValues() :
                extraValues;
        values.put("rawFolders", folderId);
        for (Uri uri : uris) {
            cpos.add(ContentProviderOperation.newUpdate(uri).withValues(values).build());
        }
        return cpos;
    }

}
