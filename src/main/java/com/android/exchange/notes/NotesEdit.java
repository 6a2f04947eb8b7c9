/*
 * Lets the user write a new note or edit an existing one as a single block of text, then stores it
 * and asks for a mailbox sync. The two static launchers decide the path: a note id loads the
 * stored note on a background task and shows it, while a mailbox id (with an optional account id)
 * builds an empty Note. Saving turns the text into the subject and the body, marks the note as an
 * insert or an update, and writes it through NoteController. Pressing back with non-blank text
 * also saves.
 */
package com.android.exchange.notes;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.android.email.Controller;
import com.android.email.R;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Note;
import com.android.emailcommon.provider.NoteController;

import java.util.Date;
import java.util.regex.Pattern;

public class NotesEdit extends Activity {
    /**
     * The three ids stay -1 when their extra is absent; initNote treats only values above zero as
     * supplied.
     */
    private long mAccountId = -1;
    private long mMailboxId = -1;
    private long mNoteId = -1;
    /**
     * Stays null until LoadNoteTask finishes for an existing note, and onSave does nothing while
     * it is null.
     */
    private Note mNote = null;
    private EditText mNoteSubject;
    private static final String EXTRA_MAILBOX_ID = "NotesEdit.mailboxId";
    private static final String EXTRA_Note_ID = "NotesEdit.noteId";
    private static final String EXTRA_ACCOUNT_ID = "NotesEdit.accountId";

    private Controller mController;

    /**
     * Sends no note id, so initNote takes the new-note path.
     */
    public static void actionComposeNewNote(Activity fromActivity,
            long MailboxId, long accountId) {
        Intent intent = new Intent(fromActivity, NotesEdit.class);
        intent.putExtra(EXTRA_MAILBOX_ID, MailboxId);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        fromActivity.startActivity(intent);
    }

    /**
     * Sends only the note id; the folder and account come from the stored note.
     */
    public static void actionEditNote(Activity fromActivity, long noteId) {
        Intent intent = new Intent(fromActivity, NotesEdit.class);
        intent.putExtra(EXTRA_Note_ID, noteId);
        fromActivity.startActivity(intent);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_edit);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.notes_compose_title);
        mNoteSubject = (EditText) findViewById(R.id.subject_edit);
        mController = Controller.getInstance(getApplication());
        initNote();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.notes_edit_option, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        case R.id.cancel:
            onCancel();
            break;
        case R.id.save:
            onSave();
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    public void onBackPressed() {
        // Blank or whitespace-only text leaves the screen without saving; onSave also calls finish
        // before super.onBackPressed runs.
        if (mNoteSubject.getText() != null 
                && mNoteSubject.getText().toString().trim().length() > 0) {
            onSave();
            Toast.makeText(this, R.string.notes_created,
                    Toast.LENGTH_LONG).show();
        }
        super.onBackPressed();
    }

    private void initNote() {
        Intent intent = getIntent();
        mMailboxId = intent.getLongExtra(EXTRA_MAILBOX_ID, -1);
        mNoteId = intent.getLongExtra(EXTRA_Note_ID, -1);
        mAccountId = intent.getLongExtra(EXTRA_ACCOUNT_ID, -1);
        // A positive note id means edit; otherwise a fresh Note is prepared right away so onSave
        // has a target.
        if (mNoteId > 0) {
            new LoadNoteTask(mNoteId).execute();
        } else {
            mNote = new Note();
            // With no mailbox id, the new note keeps the default folder and account values from
            // its constructor.
            if (mMailboxId > 0) {
                mNote.mFolderId = mMailboxId;                
                if(mAccountId>0){
                    mNote.mAccountId = mAccountId;
                }else{
                    // With no account id given, the account is read from the stored mailbox row.
                    Mailbox mailbox = Mailbox.restoreMailboxWithId(this, mMailboxId);
                    mNote.mAccountId = mailbox.mAccountKey;
                }            
            }
        }
    }

    private void showOriginalNote(Note note) {
        // An empty body falls back to showing the subject.
        if ( note.mBody != null && note.mBody.length() > 0 ) {
            // Body format "1" is plain text, the same value onSave writes, so it is shown
            // unchanged.
            if(note.mBodyFormat != null && note.mBodyFormat.equalsIgnoreCase("1")){
                mNoteSubject.setText(note.mBody);
                mNoteSubject.setSelection(note.mBody.length());
            }else{                
                // Any other format is treated as HTML. The lazy match removes each comment on its
                // own, so text between two comments is kept; fromHtml then strips the tags.
                Pattern pattern = Pattern.compile("<!--[\\s\\S]*?-->");
                String bodyHtml = pattern.matcher(note.mBody).replaceAll("");
                String bodyText = Html.fromHtml(bodyHtml).toString();
                mNoteSubject.setText(bodyText);
                // Puts the cursor at the end of the text.
                mNoteSubject.setSelection(bodyText.length());
            }
        } else {
            mNoteSubject.setText(note.mSubject);
        }
    }

    private void onSave() {
        Date date = new Date();
        String body = mNoteSubject.getText().toString();
        // Blank text closes the editor without storing anything.
        if (body == null || body.trim().length() == 0) {
            finish();
            return;
        }
        if (mNote == null) {
            return;
        }

        // The first line becomes the subject and the whole text becomes the body. For "  \nmilk",
        // paras[0] is "  ", which is blank, so the no_subject string is used.
        String [] paras = body.split("\n");
        mNote.mSubject = paras[0];
        if (mNote.mSubject == null || mNote.mSubject.trim().length() == 0) {
            mNote.mSubject = getResources().getString(R.string.no_subject);
        }

        mNote.mLastModifiedDate = date.getTime();

        mNote.mMessageClass = "IPM.StickyNote";

        mNote.mBody = body;

        // Marks the body as plain text for showOriginalNote.
        mNote.mBodyFormat = "1";

        // Operation 1 marks an update and 0 an insert; NotesListFragment uses 2 for notes marked
        // deleted.
        if (mNote.isSaved()) {
            mNote.mOperation = 1;
            NoteController.updateNote(this, mNote);
        } else {
            mNote.mOperation = 0;
            NoteController.saveNote(this, mNote);
        }

        refreshTaskToServer();

        finish();
    }

    private void refreshTaskToServer() {
        // Only a folder id of zero or more triggers a sync, with false as the last argument.
        if (mNote != null && mNote.mFolderId >= 0) {
            mController.updateMailbox(mNote.mAccountId, mNote.mFolderId, false);
        }
    }

    private void onCancel() {
        finish();
    }

    /**
     * Reads the note off the UI thread; onPostExecute then stores it in mNote and fills the editor
     * on the UI thread.
     */
    private class LoadNoteTask extends AsyncTask<Void, Void, Note> {
        long noteId;

        public LoadNoteTask(long id) {
            noteId = id;
        }

        @Override
        protected Note doInBackground(Void... params) {
            Note note = NoteController.getNote(NotesEdit.this, mNoteId);
            return note;
        }

        @Override
        protected void onPostExecute(Note result) {
            mNote = result;
            showOriginalNote(mNote);
        }
    }
}
