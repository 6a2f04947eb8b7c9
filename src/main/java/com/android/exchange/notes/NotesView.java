/*
 * Shows one note at a time inside a NotesViewFragment and lets the user step to newer or older
 * notes of the same mailbox, edit the note, or delete it after confirmation. The note, mailbox and
 * account ids arrive as intent extras set by actionView. Once the options menu exists, a
 * LoadNotesListTask queries the mailbox's non-deleted notes off the main thread. Its cursor is
 * kept in mNotesListCursor, watched by a ContentObserver that reloads it on change, and positioned
 * on the current note so the newer and older menu items can be enabled or disabled. Deleting first
 * moves the view to a neighboring note and then marks the note in the provider.
 */
package com.android.exchange.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import com.android.email.Controller;
import com.android.email.R;
import com.android.emailcommon.provider.NoteController;

/**
 * This activity displays the view screen for Note in view mode. It hosts a
 * {@link NotesViewFragment} that will contain the main contents in this screen.
 */

public class NotesView extends Activity {

    /**
     * Extra keys written by actionView and read back in onCreate; both sides must use the same
     * strings.
     */
    private static final String EXTRA_NOTE_ID = "NotesView.note_id";

    private static final String EXTRA_MAILBOX_ID = "NotesView.mailbox_id";

    private static final String EXTRA_ACCOUNT_ID = "NotesView.account_id";

    private NotesViewFragment mNotesViewFragment = null;

    private long mNoteId = -1;

    private long mMailboxId = -1;

    private long mAccountId = -1;

    /**
     * Note list of the mailbox, where column 0 of each row is read as a note id. It is null until
     * the first load finishes and again after closeNotesListCursor.
     */
    private Cursor mNotesListCursor = null;

    private ContentObserver mNotesListObsever;

    /**
     * Non-null only while a list load is running; the observer reads it to skip changes that
     * arrive during a load.
     */
    private LoadNotesListTask mLoadNotesListTask = null;

    private Controller mController;

    private Handler mHandler;

    private MenuItem mNewer;

    private MenuItem mOlder;

    /**
     * Opens a note's details for viewing.
     *
     * @param fromActivity The activity from which this method is called. It is
     *            also used to launch the new activity
     * @param noteId The ID of the note that must be displayed
     * @param mailboxID The ID of the mailbox in which this note is located.
     * @param accountId The ID of the account the note belongs to.
     */
    public static void actionView(Activity fromActivity, long noteId, long mailboxID, long accountId) {

        Intent intent = new Intent(fromActivity, NotesView.class);
        intent.putExtra(EXTRA_NOTE_ID, noteId);
        intent.putExtra(EXTRA_MAILBOX_ID, mailboxID);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        fromActivity.startActivity(intent);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_view);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        mNotesViewFragment = (NotesViewFragment)getFragmentManager().findFragmentById(
                R.id.note_view_fragment);

        // Process arguments
        Intent intent = getIntent();
        // Any missing extra falls back to -1.
        mNoteId = intent.getLongExtra(EXTRA_NOTE_ID, -1);
        mMailboxId = intent.getLongExtra(EXTRA_MAILBOX_ID, -1);
        mAccountId = intent.getLongExtra(EXTRA_ACCOUNT_ID, -1);
        mController = Controller.getInstance(getApplication());
        mHandler = new Handler();
        // Only builds the observer; it is registered later, on each new cursor adopted in
        // onPostExecute.
        initCursorObsever();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.notes_view_option, menu);
        mNewer = menu.findItem(R.id.newer_note);
        mOlder = menu.findItem(R.id.older_note);
        // The list load starts here rather than in onCreate because repositionNotesListCursor ends
        // in updateNavigationArrows, which calls setEnabled on mNewer and mOlder, and those are
        // only set once the menu is inflated.
        this.mNotesViewFragment.showNoteDetail(this.mNoteId);
        // Get the NotesListCursor for this mailbox
        if (mNotesListCursor == null) {
            refreshNotesListCursor();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes the task deliver its result to onCancelled, which closes any cursor it
        // produced, instead of onPostExecute adopting it.
        if (mLoadNotesListTask != null) {
            mLoadNotesListTask.cancel(true);
            mLoadNotesListTask = null;
        }
        closeNotesListCursor();
        super.onDestroy();
    }

    private void initCursorObsever() {
        // Built on mHandler, created on the main thread in onCreate, so onChange runs on the main
        // thread alongside the cursor fields it reads.
        mNotesListObsever = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                // Ignore changes while we're loading.
                if (mLoadNotesListTask == null && mNotesListCursor != null) {
                    refreshNotesListCursor();
                }
            }
        };
    }

    private void refreshNotesListCursor() {
        // The task is stored so the observer and onDestroy can tell that a load is in progress.
        mLoadNotesListTask = new LoadNotesListTask();
        mLoadNotesListTask.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Handled items return true; any other item goes to the superclass and its result is
        // returned.
        switch (item.getItemId()) {
            case R.id.edit:
                onEdit();
                break;
            case R.id.older_note:
                onOlder();
                break;
            case R.id.newer_note:
                onNewer();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.delete:
                showDeleteConfirmDialog();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void onEdit() {
        mNotesViewFragment.onEdit();
    }

    private void onNewer() {
        // Moving toward row 0 counts as newer. The isFirst check stops at the top row, and the
        // moveToPrevious result is checked before the id is read.
        if (mNotesListCursor != null && !mNotesListCursor.isFirst()) {
            if (mNotesListCursor.moveToPrevious()) {
                mNoteId = mNotesListCursor.getLong(0);
                mNotesViewFragment.showNoteDetail(mNoteId);
                updateNavigationArrows(mNotesListCursor);
            }
        }
    }

    private void onOlder() {
        // Mirrors onNewer: moving toward the last row counts as older.
        if (mNotesListCursor != null && !mNotesListCursor.isLast()) {
            if (mNotesListCursor.moveToNext()) {
                mNoteId = mNotesListCursor.getLong(0);
                mNotesViewFragment.showNoteDetail(mNoteId);
                updateNavigationArrows(mNotesListCursor);
            }
        }
    }

    private void onDelete() {
        // The id is read before deleteNoteOnUi, which may move mNoteId to a neighbor. Example:
        // with rows holding ids 10, 11 and 12 and note 11 shown, the cursor moves to 12 and
        // mNoteId becomes 12, yet 11 is the note that gets marked.
        long noteId = this.mNoteId;
        deleteNoteOnUi();
        // Operation 2 marks the note as deleted
        NoteController.setNoteOperation(this, noteId, 2);
        // Called after the note is marked, with the account and mailbox ids taken from the intent.
        mController.updateMailbox(mAccountId, mMailboxId, true);
    }

    private void deleteNoteOnUi() {
        if (mNotesListCursor == null) {
            return;
        }
        // Prefers the older neighbor and falls back to the newer one. With a single row neither
        // move happens and the deleted note stays shown until a reloaded list lacks its id, at
        // which point repositionNotesListCursor finishes the activity.
        if (!mNotesListCursor.isLast()) {
            onOlder();
        } else if (!mNotesListCursor.isFirst()) {
            onNewer();
        }
    }

    private void showDeleteConfirmDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.account_delete_dlg_task)
                .setMessage(getString(R.string.account_delete_dlg_instructions_Notes))
                .setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only the positive button deletes; the negative one just dismisses the
                        // dialog.
                        onDelete();
                    }
                })
                .setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    private void closeNotesListCursor() {
        // The observer is unregistered before the close, and the field is nulled so
        // onCreateOptionsMenu and the observer treat the list as absent.
        if (mNotesListCursor != null) {
            // Stop listening for changes to mailbox
            mNotesListCursor.unregisterContentObserver(mNotesListObsever);
            // Close existing cursor
            mNotesListCursor.close();
            mNotesListCursor = null;
        }
    }

    /**
     * Position -1 is before the first row, so the loop checks every row starting from the first.
     * If no row holds mNoteId, the loop leaves the cursor after the last row and the activity
     * finishes.
     */
    private void repositionNotesListCursor() {
        // Move the cursor to the row of the current note
        mNotesListCursor.moveToPosition(-1);
        while (mNotesListCursor.moveToNext()) {
            if (mNotesListCursor.getLong(0) == this.mNoteId) {
                break;
            }
        }
        if (mNotesListCursor.isAfterLast()) {
            finish();
        }
        // Update the UI
        updateNavigationArrows(mNotesListCursor);
    }

    private void updateNavigationArrows(Cursor cursor) {
        if (null == cursor) {
            return;
        }
        boolean nextEnabled = false;
        boolean previousEnabled = false;
        // Both items stay disabled when the cursor is off its rows, as after a failed search in
        // repositionNotesListCursor. Example: with three rows, position 0 gives newer disabled and
        // older enabled, and position 2 gives the reverse.
        if (cursor != null && !cursor.isAfterLast() && !cursor.isBeforeFirst()) {
            nextEnabled = !cursor.isFirst();
            previousEnabled = !cursor.isLast();
        }
        // mNewer and mOlder must already be set here; a null cursor returns before this point.
        mNewer.setEnabled(nextEnabled);
        mOlder.setEnabled(previousEnabled);
    }

    /**
     * Asynchronous task for load the list of Notes from the database
     */
    private class LoadNotesListTask extends AsyncTask<Void, Void, Cursor> {
        public LoadNotesListTask() {
        }

        @Override
        protected void onCancelled(Cursor cursor) {
            if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        protected Cursor doInBackground(Void... params) {
            // Queries the notes of mMailboxId with no extra selection or arguments.
            return NoteController.getNonDeletedNotes(NotesView.this, mMailboxId, null,
                    null);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            // Cleared first so the observer resumes reacting to changes even when the result is
            // null.
            mLoadNotesListTask = null;
            // A null result keeps any previous cursor in place.
            if (cursor == null)
                return;
            // The old cursor is closed only once an open replacement is in hand.
            if (!cursor.isClosed()) {
                // Close and clean up the old Cursor
                closeNotesListCursor();

                mNotesListCursor = cursor;
                // Start managing this cursor for certain events
                mNotesListCursor.registerContentObserver(mNotesListObsever);

                // Reposition cursor and update UI
                repositionNotesListCursor();
            }
        }
    }

}
