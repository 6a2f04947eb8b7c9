package com.velberia.mail.ui;

import android.content.Context;

import com.email.sdk.api.Account2;
import com.email.sdk.api.Folder2;
import com.email.sdk.customUtil.sdk.Uri2;
import com.email.sdk.provider.EmailProvider;
import com.email.sdk.provider.Projection;
import com.squareup.sqldelight.db.SqlCursor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import logging.Logger2;

/**
 * The move dialog: one list of the account's folders that mail can be moved to (all but the current folder, the
 * drafts and the outbox); a tap picks one.
 */
public class SimpleFolderSelectionDialog extends FolderSelectionDialog {

    /** Where the dialog was opened, for the log of a pick. */
    private final String tag;

    public SimpleFolderSelectionDialog(Context context, Account2 account, Collection folders,
            boolean singleSelection, Folder2 folder, String tag) {
        super(context, account, folders, singleSelection, folder);
        this.tag = tag;
    }

    /** Runs on the loader's thread, before the dialog is made from the builder. */
    @Override
    protected void loadFolderData(Context context) {
        List<Folder2> targets = new ArrayList<>();
        SqlCursor cursor = EmailProvider.Companion.getInstance().query(
                Uri2.Companion.parse("content://com.email.sdk.provider/uifolders/" + account.getId()),
                Projection.INSTANCE.folderProjection(), null, null, null);
        if (cursor != null) {
            try {
                while (cursor.next()) {
                    Folder2 target = new Folder2(cursor);
                    if (!target.isDrafts() && !target.isOutbox()
                            && (folder == null || target.getId() != folder.getId())) {
                        targets.add(target);
                    }
                }
            } finally {
                try {
                    cursor.close();
                } catch (IOException e) {
                    // nothing more to read
                }
            }
        }
        adapter.setFolders(targets);
        builder.setItems(adapter.getNames(), this);
    }

    @Override
    protected void onFolderPicked(int position) {
        Logger2.log(TAG, "Folder %d picked in the move dialog of %s", position, tag);
    }
}
