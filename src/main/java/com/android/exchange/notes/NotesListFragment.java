/*
 * Lists the notes of one mailbox, newest first, and handles opening and bulk deletion. The host
 * must set the account and mailbox ids before the view is created, because LoadNotesTask reads
 * them in the background and looks up the account's mailbox of type 68 when none was set. Tapping
 * a row opens NotesView. Checking rows through the adapter callback starts, updates or ends a
 * contextual action mode. Delete asks for confirmation, marks each checked note as operation 2 in
 * the background, then clears the selection and asks the Controller to sync with true as the last
 * argument.
 */
package com.android.exchange.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.email.Controller;
import com.android.email.R;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Note;
import com.android.emailcommon.provider.NoteController;
import com.android.emailcommon.utility.LogHelper;
import com.android.emailcommon.utility.Utility;

import java.util.HashSet;
import java.util.Set;

public class NotesListFragment extends ListFragment implements
        AdapterView.OnItemClickListener {

    private NotesListAdapter mListAdapter;

    private ListView mListView;

    /**
     * Both ids stay -1 until the host sets them; refreshTOServer skips the sync while either one
     * is still -1.
     */
    private long mAccountId = -1;

    private long mMailBoxId = -1;

    Activity mActivity;

    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode, so it is non-null only while
     * the action mode is on screen.
     */
    private ActionMode mSelectionMode;

    /**
     * Kept so finishSelectionMode can mark a close as not made by the user.
     */
    private SelectionModeCallback mLastSelectionModeCallback;

    private ProgressDialog mProgressDialog = null;

    private DeleteMultiNotesTask mDeleteMultiNotesTask;

    private Controller mController;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Takes the note id from the row view, not from position or id.
        NotesListItem item = (NotesListItem) view;
        NotesView.actionView(getActivity(), item.mNoteId, mMailBoxId, mAccountId);
    }

    public void setAccountID(long accountId) {
        mAccountId = accountId;
    }

    public void setMailBoxID(long mailBoxId) {
        mMailBoxId = mailBoxId;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mController = Controller.getInstance(mActivity.getApplication());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Starts with no cursor; LoadNotesTask supplies one later. The adapter's callback drives
        // the action mode.
        mListAdapter = new NotesListAdapter(mActivity, null, true);
        mListAdapter.setCallback(new ContentChangeCallback());
        setListAdapter(mListAdapter);
        return inflater.inflate(R.layout.notes_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView = getListView();
        mListView.setOnItemClickListener(this);
        // Runs the query only after the list view exists, because onPostExecute swaps the cursor
        // into the adapter.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        registerForContextMenu(mListView);
        new LoadNotesTask().execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // changeCursor also closes the current cursor.
        mListAdapter.changeCursor(null);
        // Closes any delete progress dialog so it does not outlive the view.
        dismissProgressDialog();
    }

    private class LoadNotesTask extends AsyncTask<Void, Void, Cursor> {

        @Override
        protected Cursor doInBackground(Void... params) {
            // A negative mailbox id is replaced in the background by the account's mailbox of type
            // 68, and the result is kept for later syncs.
            if (mMailBoxId < 0) {
                mMailBoxId = Mailbox.findMailboxOfType(mActivity, mAccountId,
                        68);
            }
            String selection = buildSelection();
            String sortOrder = "LastModifiedDate DESC";
            Cursor c = mActivity.getContentResolver().query(Note.CONTENT_URI,
                    Note.CONTENT_PROJECTION, selection, null, sortOrder);
            return c;
        }

        @Override
        protected void onPostExecute(Cursor result) {
            // changeCursor closes any previous cursor.
            mListAdapter.changeCursor(result);
            try {
                // A failure to show the list is only logged, so the new cursor stays in place.
                setListShown(true);
            } catch (Exception e) {
                LogHelper.d("Email", "LoadNotesTask.onPostExecute", e);
            }
        }

        private String buildSelection() {
            // For mailbox 5 this gives "operation<>2 and folderID = 5", which hides the notes that
            // onMulDelete marked.
            String selection = new String("operation<>2"
                    + " and folderID = " + mMailBoxId);
            return selection;
        }
    }

    private void createProgressDialog() {
        // Reuses a dialog that is still open; a new one is built only after dismissProgressDialog
        // has cleared the field.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showDeleteConfirmDialog() {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.account_delete_dlg_task)
                .setMessage(
                        getString(R.string.account_delete_dlg_instructions_Notes))
                .setPositiveButton(R.string.okay_action,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                onMulDelete();
                            }
                        }).setNegativeButton(R.string.cancel_action,

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();

    }

    private void onMulDelete() {
        mDeleteMultiNotesTask = new DeleteMultiNotesTask();
        // Passes a copy of the checked ids, so clearing the selection later does not change the
        // set the task is walking through.
        mDeleteMultiNotesTask.execute(new HashSet<Long>(mListAdapter.getSelectedSet()));
        createProgressDialog();
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // Back hides the dialog and cancels the task if it has not finished. Any notes
                // already marked stay marked, and onPostExecute does not run for a cancelled task.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissProgressDialog();
                    if (mDeleteMultiNotesTask != null
                            && mDeleteMultiNotesTask.getStatus() != AsyncTask.Status.FINISHED) {
                        Utility.cancelTaskAndInterrupt(mDeleteMultiNotesTask);
                        mDeleteMultiNotesTask = null;
                    }
                }
                // Returns false so the back key is still handled normally.
                return false;
            }
        });
        mProgressDialog.show();
    }

    private class DeleteMultiNotesTask extends
            AsyncTask<Set<Long>, Void, Void> {

        @Override
        protected Void doInBackground(Set<Long>... params) {

            for (Long id : params[0]) {
                // Marks each note with operation 2 instead of removing its row; the sync that
                // follows acts on the mark.
                NoteController.setNoteOperation(mActivity, id, 2);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread once every id is marked.
            onDeselectAll();
            dismissProgressDialog();
            refreshTOServer();
        }
    }

    private void refreshTOServer() {
        // Needs both ids. The mailbox id may have been filled in by LoadNotesTask.
        if (mMailBoxId != -1 && mAccountId != -1) {
            mController.updateMailbox(mAccountId, mMailBoxId, true);
        } else {
            Log.d("Email-Notes", "NotesListFragment refreshTOServer failed");
        }
    }

    private class ContentChangeCallback implements
            NotesListAdapter.Callback {
        @Override
        public void onAdapterSelectedChanged(int count) {
            // Zero checked rows ends the action mode. The first checked row starts it, and later
            // changes only refresh its title.
            if (count == 0) {
                finishSelectionMode();
            } else {
                if (isInSelectionMode()) {
                    updateSelectionMode();
                } else {
                    mLastSelectionModeCallback = new SelectionModeCallback();
                    mActivity.startActionMode(mLastSelectionModeCallback);
                }
            }
        }
    }

    private boolean isInSelectionMode() {
        return mSelectionMode != null;
    }

    private void updateSelectionMode() {
        mSelectionMode.invalidate();
    }

    private void finishSelectionMode() {
        if (isInSelectionMode()) {
            // Marks the close as programmatic, so onDestroyActionMode does not clear the selection
            // a second time.
            mLastSelectionModeCallback.mClosedByUser = false;
            mSelectionMode.finish();
        }
    }

    private class SelectionModeCallback implements ActionMode.Callback {
        boolean mClosedByUser = true;

        @Override
        public boolean onCreateActionMode(ActionMode mode,
                android.view.Menu menu) {
            mSelectionMode = mode;
            getActivity().getMenuInflater().inflate(
                    R.menu.notes_list_seletion_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Update the title with the selection count
            final int count = getSelectCount();
            // Shows the live count from the adapter's set, using the plural form that fits it.
            mSelectionMode.setTitle(getActivity().getResources()
                    .getQuantityString(R.plurals.task_view_selected_task_count,
                            count, count));
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
            case R.id.delete:
                showDeleteConfirmDialog();
                break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mSelectionMode = null;
            // Closing the mode by hand clears every check; a programmatic close leaves the
            // selection to its caller.
            if (mClosedByUser) {
                onDeselectAll();
            }
        }
    }

    private int getSelectCount() {
        return mListAdapter.getSelectedSet().size();
    }

    public void onDeselectAll() {
        // Does nothing when the set is already empty, which also stops repeated calls through
        // finishSelectionMode.
        if (mListAdapter == null || mListAdapter.getSelectedSet().size() == 0)
            return;
        mListAdapter.getSelectedSet().clear();
        // Forces each row to rebind, so its check icon is read again from the now-empty set.
        getListView().invalidateViews();
        try {
            finishSelectionMode();
        } catch (Exception ex) {
            LogHelper.e("Email", ex.getMessage(), ex);
        }
    }

}
