/*
 * Shows a folder picker dialog and applies folder operations when a folder is chosen. onCreate
 * starts a cursor loader over the account's folder list. When the load finishes, the shared
 * section adapter is rebuilt from a system-folder section and a hierarchical section of addable
 * user folders, each added only when it is not empty, and is set on the dialog's list. Tapping a
 * folder row applies two operations, the current folder with false and the picked folder with
 * true, to mTarget and then dismisses the dialog.
 */
package com.android.email.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.email.R;
import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;
import com.android.email.utils.Utils;

import java.util.ArrayList;

/**
 * A dialog that displays a list of folders that can be selected.
 */
public class SingleFolderSelectionDialog extends FolderSelectionDialog {
    @Override
    protected void onFolderSelected(int position) {
        Object item = mAdapter.getItem(position);
        // Items that are not FolderRow instances, including the null given for a position past the
        // end, do nothing and leave the dialog open.
        if (item instanceof FolderSelectorAdapter.FolderRow) {
            Folder folder = ((FolderSelectorAdapter.FolderRow) item).getFolder();
            ArrayList<FolderOperation> operations = new ArrayList<FolderOperation>();
            operations.add(new FolderOperation(mFolder, false));
            operations.add(new FolderOperation(folder, true));
            getConversationUpdater().applyFolderOperations(operations, mTarget,
                    mIsBatch, true, true);
            dismiss();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Intentionally empty
    }
    /**
     * Create the dialog fragment
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle queryArgs = new Bundle(1);
        // The full folder list URI is preferred; the plain folder list URI is used when the full
        // one is empty.
        queryArgs.putParcelable(
                "folderQueryUri",
                        !Utils.isEmpty(mAccount.fullFolderListUri) ?
                                mAccount.fullFolderListUri :
                                mAccount.folderListUri);

        // The loader is given the application context, which outlives the activity.
        final Context context = requireActivity().getApplicationContext();

        // With loader id 0, initLoader reconnects to an existing loader for this fragment instead
        // of creating a new one.
        getLoaderManager().initLoader(0, queryArgs,
                new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                final FragmentActivity activity = getActivity();
                // A result can arrive after the fragment has detached or after the dialog is gone;
                // both cases are skipped.
                if (data == null || activity == null) {
                    return;
                }
                // prepare the dialog box for content
                final AlertDialog dialog = (AlertDialog) getDialog();
                if (dialog == null) {
                    return;
                }

                // The list is unbound while mAdapter's sections are swapped and rebound at the
                // end, so ListView reads the new counts and view type count on setAdapter.
                dialog.getListView().setAdapter(null);
                dialog.getListView().setDivider(null);

                mAdapter.clearAdapters();

                final FolderSelectorAdapter systemFolders = new SystemFolderSelectorAdapter(
                        activity, data,
                        R.layout.single_folders_view,
                        mFolder);
                if (systemFolders.getCount() > 0) {
                    mAdapter.addAdapter(systemFolders);
                }

                // Strip non-addable folders
                Cursor addableCursor = AddableFolderSelectorAdapter.getAddableFolders(data);
                final FolderSelectorAdapter allUserMailboxes =
                        new UserFolderHierarchicalFolderSelectorAdapter(
                        activity, addableCursor, R.layout.single_folders_view,
                        mFolder);
                // Only the filtered cursor is closed here; data stays open because the
                // CursorLoader manages it.
                addableCursor.close();
                if (allUserMailboxes.getCount() > 0) {
                    mAdapter.addAdapter(allUserMailboxes);
                }

                dialog.getListView().setAdapter(mAdapter);
            }

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                final Uri folderQueryUri = (Uri) args.getParcelable(
                       "folderQueryUri");
                return new CursorLoader(context, folderQueryUri, UIProvider.FOLDERS_PROJECTION, null,
                        null, null);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
                // When the loader's cursor is reset, the sections built from it are dropped.
                mAdapter.clearAdapters();
            }
        });
    }
}
