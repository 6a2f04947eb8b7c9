/*
 * Loads one note by id on a background task and renders its subject, body and last-modified date,
 * and the host calls showNoteDetail(long) to switch notes. mNoteId remembers the requested id so
 * repeated requests for the same note are skipped, and each new load cancels the previous one.
 * Bodies whose format string equals "1" are escaped and run through Utility's URL, email and phone
 * passes before being wrapped in HTML, while other bodies load into the WebView as given. After
 * onEdit opens the edit screen, onResume reloads the same note.
 */
package com.android.exchange.notes;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.mail.internet.EmailHtmlUtil;
import com.android.emailcommon.provider.Note;
import com.android.emailcommon.provider.NoteController;
import com.android.emailcommon.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * A fragment for displaying views of Notes. This fragment must be used as a
 * part of an Activity
 */
public class NotesViewFragment extends Fragment {

    /** Pattern to remove http/mailto links enclosed in angle brackets */
    private static final Pattern HTTP_EMAIL_FILTER = Pattern.compile("<http://[^>]*>|<mailto:[^>]*>",
            Pattern.CASE_INSENSITIVE);

    /** The view displaying the Note header */
    private TextView mHeaderView;

    /** The view displaying the Note body */
    private WebView mBodyView;

    /** The view displaying the last-modified date of the Note */
    private TextView mDateView;

    /** The current displayed Note */
    private Note mNote;

    /**
     * Taken in onCreate; LoadNoteTask uses it as the context for the provider query.
     */
    private Activity mActivity;

    private View mView;

    private long mNoteId = -1;

    private LoadNoteTask mLoadNoteTask = null;

    /**
     * Set by onEdit and consumed by onResume, which forces a reload of the unchanged id.
     */
    private boolean mEdit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mActivity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.notes_view_fragment, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views come from mView, inflated in onCreateView, and must be bound before any loaded
        // note is rendered.
        this.mHeaderView = (TextView)mView.findViewById(R.id.note_subject);
        this.mDateView = (TextView)mView.findViewById(R.id.note_date);
        this.mBodyView = (WebView)mView.findViewById(R.id.note_body);

        WebSettings webSetting = this.mBodyView.getSettings();
        webSetting.setDisplayZoomControls(false);
        // Network loads are blocked, so the rendered body fetches nothing remote. Pinch and
        // built-in zoom are enabled while the on-screen zoom buttons stay hidden.
        webSetting.setBlockNetworkLoads(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mEdit) {
            // A forced reload is needed because mNoteId already equals the id, so the public
            // overload would skip the request.
            showNoteDetail(mNoteId, true);
            mEdit = false;
        }
    }

    @Override
    public void onDestroy() {
        // The pending load is cancelled before the WebView it would render into is destroyed.
        cancelTask();
        synchronized (this) {
            if (this.mBodyView != null) {
                this.mBodyView.destroy();
            }
        }
        super.onDestroy();
    }

    public void onEdit() {
        if (this.mNote != null) {
            NotesEdit.actionEditNote(this.mActivity, this.mNoteId);
        }
        // The flag is set even when no note has loaded yet, so resuming then also reloads.
        mEdit = true;
    }

    /**
     * Displays the Note whose ID is passed in parameter, if necessary.
     * @param noteId The ID of the Note to display.
     */
    public void showNoteDetail(final long noteId) {
        showNoteDetail(noteId, false);
    }

    private void showNoteDetail(final long noteId, boolean forceReload) {
        // Example: with note 5 shown, showNoteDetail(5) does nothing, while showNoteDetail(7)
        // cancels any pending load and starts one for 7.
        if (this.mNoteId != noteId || forceReload) {
            this.mNoteId = noteId;
            // Cancel any running task, then load the note
            cancelTask();
            mLoadNoteTask = new LoadNoteTask(noteId);
            mLoadNoteTask.execute();
        }
    }

    private void cancelTask() {
        Utility.cancelTaskAndInterrupt(mLoadNoteTask);
        mLoadNoteTask = null;
    }

    /**
     * Displays the detail of a Note in the View.
     */
    private void showNoteDetail(final Note Note) {

        // A null or empty subject leaves the header's previous text unchanged.
        if (Note.mSubject != null && Note.mSubject.length() > 0) {
            this.mHeaderView.setText(Note.mSubject);
        }

        // Fill in the body
        if (Note.mBody != null && Note.mBody.length() > 0) {
            // Only a format string of "1" takes the escaping path; any other value, including
            // null, loads the body as raw HTML.
            if (Note.mBodyFormat != null && Note.mBodyFormat.equalsIgnoreCase("1")) {
                final ArrayList<Integer> links = new ArrayList<Integer>();
                final ArrayList<Comparable> units = new ArrayList<Comparable>();

                // Plain text bodies are wrapped in <body style='word-break:break-all'>
                // and </body></html> so that long words break by char
                String body = Note.mBody;

                StringBuffer buff = new StringBuffer(
                        "<html><body style='word-break:break-all'>");
                String tempText = null;
                if (body != null) {
                    // Filter http: and mailto: links
                    tempText = EmailHtmlUtil.escapeCharacterToDisplay(HTTP_EMAIL_FILTER.matcher(body)
                            .replaceAll(""));
                    // The bracketed http and mailto links are already removed before escaping.
                    // buff, which already holds the opening tags, is passed to the URL pass and
                    // read back, then the email and phone passes share the links list and fill
                    // units, which rebuildBodyText applies.
                    Utility.reloadUiFromBodyProcessUrl(tempText, buff, links);
                    tempText = buff.toString();
                    Utility.reloadUiFromBodyProcessEmail(tempText, links, units);
                    Utility.reloadUiFromBodyProcessPhoneNumber(tempText, links, units);
                    tempText = Utility.rebuildBodyText(tempText, units);
                }
                tempText = tempText + "</body></html>";
                this.mBodyView.loadDataWithBaseURL("email://", tempText, "text/html", "utf-8", null);
            } else {
                this.mBodyView.loadDataWithBaseURL("email://", Note.mBody, "text/html", "utf-8",
                        null);
            }
        }
        else {
            // With no body, the escaped subject fills the WebView instead; with no subject either,
            // null is loaded.
            String subject = Note.mSubject != null
                    ? EmailHtmlUtil.escapeCharacterToDisplay(Note.mSubject) : null;
            this.mBodyView.loadDataWithBaseURL("email://", subject, "text/html", "utf-8",
                    null);
        }

        // Show the date
        Date date = new Date(Note.mLastModifiedDate);
        // mLastModifiedDate is taken as milliseconds since the epoch and shown as day/month/year
        // with 24-hour time in the default time zone.
        SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
         this.mDateView.setText(dateformat.format(date));
    }

    private class LoadNoteTask extends AsyncTask<Void, Void, Note> {
        /**
         * Copied at construction so the task fetches the id it was started for, even if the
         * fragment's mNoteId changes later.
         */
        private long mNoteId;

        public LoadNoteTask(long noteId) {
            this.mNoteId = noteId;
        }

        @Override
        protected Note doInBackground(Void... params) {
            return NoteController.getNote(mActivity, this.mNoteId);
        }

        @Override
        protected void onPostExecute(Note Note) {

            // A null result leaves the previous note on screen. mNote is set before rendering so
            // onEdit can act on it.
            if (Note != null) {
                mNote = Note;
                showNoteDetail(Note);
            }
        }
    }
}
