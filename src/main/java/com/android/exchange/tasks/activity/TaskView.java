/*
 * Displays one task in a fragment and lets the user step through, edit, complete or delete tasks
 * from a list loaded for one mailbox. Intent extras give the account, mailbox, starting task, an
 * optional SQL filter and a sort order; onCreate reads them and wires the fragment, which reports
 * back through the TaskOperatorInterface callbacks. The task list is queried off the UI thread by
 * LoadTaskListTask once the options menu is built. The resulting cursor is kept in mTaskListCursor
 * and watched by a ContentObserver, so any change re-runs the query and repositions to mTaskId.
 * Navigation and deletion move that cursor and re-show the fragment.
 */
package com.android.exchange.tasks.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.email.activity.setup.AccountSettings;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Task;
import com.android.emailcommon.utility.Utility;

/**
 * Task view activity
 *
 */
public class TaskView extends Activity implements TaskOperatorInterface {
    private static final String EXTRA_ACCOUNT_ID = "TaskView.account_id";
    private static final String EXTRA_MAILBOX_ID = "TaskView.mailbox_id";
    private static final String EXTRA_TASK_ID = "TaskView.task_id";
    private static final String EXTRA_FILTER = "TaskView.filter";
    private static final String EXTRA_SORT = "TaskView.sort";

    /**
     * Found in the layout during onCreate; every menu action and callback goes through it, so
     * nothing here may run before onCreate.
     */
    private TaskViewFragment mTaskViewFragment = null;
    private long mAccountId = -1;
    /**
     * Id of the task on screen; navigation and deletion overwrite it, and each reload repositions
     * the cursor to it.
     */
    private long mTaskId = -1;
    private long mMailBoxID = -1;
    /**
     * Non-null only while a query is in flight; the observer checks it so changes never start a
     * second concurrent load.
     */
    private LoadTaskListTask mLoadTaskListTask = null;

    private ContentObserver mCursorObserver;
    /**
     * One row per task (ID_PROJECTION) in the current sort order; its position marks which task is
     * shown, and it is owned and closed here.
     */
    private Cursor mTaskListCursor;
    private String mFilter = null;
    private String mSort = null;

    private TaskViewHandler mHandler;

    private MenuItem mDiscard;
    private MenuItem mEdit;
    private MenuItem mOlder;
    private MenuItem mNewer;
    private MenuItem mMarkCompleted;
    private MenuItem mMarkIncompleted;

    /**
     * Create an intent which can be used to view a specific task (using the tasks provider)
     */
    public static Intent createIntent(Context context, long accountId, long mailboxId, long taskId) {
        // Typing null as String picks putExtra(String, String); a bare null literal would be
        // ambiguous. With both extras null, the list query adds no filter and sorts by "dueDate
        // DESC".
        String nullString = null;
        Intent i = new Intent(context, TaskView.class);
        i.putExtra(EXTRA_ACCOUNT_ID, accountId);
        i.putExtra(EXTRA_MAILBOX_ID, mailboxId);
        i.putExtra(EXTRA_TASK_ID, taskId);
        i.putExtra(EXTRA_FILTER, nullString);
        i.putExtra(EXTRA_SORT, nullString);
        return i;
    }

    /**
     * Starts the activity using the specified SORT and filter parameters.
     * {@link #createIntent(Context, long, long, long)} can be used to create an intent that is the
     * same except for the SORT and filter parameters.
     *
     * @param fromActivity The source activity.
     * @param accountId The account of the task to view
     * @param mailboxId The mailbox of the task to view
     * @param taskId The task to view
     * @param sort The sort order to apply to task list
     * @param filter The filter string to apply with a SQL "where" to filter task list
     */
    public static void actionView(Activity fromActivity, long accountId, long mailboxId,
            long taskId, String sort, String filter) {
        Intent i = new Intent(fromActivity, TaskView.class);
        i.putExtra(EXTRA_ACCOUNT_ID, accountId);
        i.putExtra(EXTRA_MAILBOX_ID, mailboxId);
        i.putExtra(EXTRA_TASK_ID, taskId);
        i.putExtra(EXTRA_FILTER, filter);
        i.putExtra(EXTRA_SORT, sort);
        fromActivity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Email.DEBUG) {
            Log.d("Email", "TaskView onCreate");
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_view);

        final ActionBar bar = getActionBar();
        bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
	    if (Utility.testTargetCopy("P893A20")) {
            bar.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.header_convo_view_sender_bg_holo));
        }
        // Missing extras fall back to -1 ids and null filter and sort.
        Intent i = getIntent();
        mAccountId = i.getLongExtra(EXTRA_ACCOUNT_ID, -1);
        mTaskId = i.getLongExtra(EXTRA_TASK_ID, -1);
        mMailBoxID = i.getLongExtra(EXTRA_MAILBOX_ID, -1);
        mFilter = i.getStringExtra(EXTRA_FILTER);
        mSort = i.getStringExtra(EXTRA_SORT);
        FragmentManager fragmentManager = getFragmentManager();
        mTaskViewFragment = (TaskViewFragment) fragmentManager
                .findFragmentById(R.id.task_view_fragment);
        mTaskViewFragment.setAccountInfo(mAccountId);
        mTaskViewFragment.setTaskOperator(this);
        // The handler must exist before initCursorObserver, which passes it to the ContentObserver
        // so onChange is delivered on this UI thread.
        mHandler = new TaskViewHandler();
        initCursorObserver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.task_view_option, menu);

        mMarkCompleted = menu.findItem(R.id.complete);
        mMarkIncompleted = menu.findItem(R.id.incompleted);
        mEdit = menu.findItem(R.id.edit);
        mDiscard = menu.findItem(R.id.discard);

        // The list is loaded here rather than in onCreate, and only when no cursor exists yet, so
        // rebuilding the menu does not query again.
        mTaskViewFragment.showTaskDetail(mTaskId);
        if (mTaskListCursor == null) {
            mLoadTaskListTask = new LoadTaskListTask(mMailBoxID);
            mLoadTaskListTask.execute();
        }
        return true;
    }

    /**
     * Each binding forwards a click on the item's action view to onOptionsItemSelected; the items
     * are only set once onCreateOptionsMenu has run, so this must not be called earlier.
     */
    public void onActionMemuExtent(Menu menu) {

        UiUtilities.bindActionMenuItem(this, mMarkCompleted, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(mMarkCompleted);
            }
        }, R.string.completed, R.drawable.ic_menu_mark_completed_holo_light);
        UiUtilities.bindActionMenuItem(this, mMarkIncompleted, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(mMarkIncompleted);
            }
        }, R.string.incompleted, R.drawable.ic_menu_mark_imcompleted_holo_light);

        UiUtilities.bindActionMenuItem(this, mEdit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(mEdit);
            }
        }, R.string.edit_action, R.drawable.ic_menu_edit_holo_light);
        UiUtilities.bindActionMenuItem(this, mDiscard, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(mDiscard);
            }
        }, R.string.discard_action, R.drawable.ic_menu_trash_holo_light);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The load is cancelled before the cursor is closed, so onPostExecute cannot install a new
        // cursor afterwards; a cursor returned after cancelling is closed in onCancelled.
        cancelAllTasks();
        closeTaskListCursor();
    }

    private void cancelAllTasks() {
        Utility.cancelTaskAndInterrupt(mLoadTaskListTask);
        mLoadTaskListTask = null;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // The fragment gets first chance to build the dialog, and the activity's default is used
        // only when it returns null.
        Dialog dlg = mTaskViewFragment.onCreateDialog(id);
        if (dlg == null) {
            dlg = super.onCreateDialog(id);
        }
        return dlg;
    }

    @Override
    public void taskCompletedChanged(boolean isCompleted) {
        // Exactly one of the two mark items stays visible, showing the opposite of the current
        // state; the null checks cover callbacks that arrive before the menu exists.
        if (isCompleted) {
            if (mMarkIncompleted != null) {
                mMarkIncompleted.setVisible(true);
            }
            if (mMarkCompleted != null) {
                mMarkCompleted.setVisible(false);
            }
        } else {
            if (mMarkIncompleted != null) {
                mMarkIncompleted.setVisible(false);
            }
            if (mMarkCompleted != null) {
                mMarkCompleted.setVisible(true);
            }
        }
    }

    @Override
    public void taskDetail(Task task) {
        if (task != null) {
            setTitle(task.mSubject);
        }
    }

    @Override
    public void taskEditCompleted(long taskId) {
        // This re-shows the task in mTaskId, not the taskId argument.
        mTaskViewFragment.showTaskDetail(mTaskId);
    }

    @Override
    public void taskDelete(long taskId) {
        // After a delete the view moves to the next row, or to the previous one at the end.
        // Example: with five rows at position 4, isLast is true, so it moves to 3. With a single
        // row neither branch runs and the deleted task's view stays.
        if (mTaskListCursor != null && !mTaskListCursor.isLast() && mTaskListCursor.moveToNext()) {
            mTaskId = mTaskListCursor.getLong(EmailContent.ID_PROJECTION_COLUMN);
            mTaskViewFragment.showTaskDetail(mTaskId);
            updateNavigationArrows(mTaskListCursor);
        } else if (mTaskListCursor != null && !mTaskListCursor.isFirst()
                && mTaskListCursor.moveToPrevious()) {
            mTaskId = mTaskListCursor.getLong(EmailContent.ID_PROJECTION_COLUMN);
            mTaskViewFragment.showTaskDetail(mTaskId);
            updateNavigationArrows(mTaskListCursor);
        }
    }

    private void onAccountSettings() {
        com.android.email.activity.setup.AccountSettings.actionSettings(this,
                mAccountId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.account_settings:
                onAccountSettings();
                break;
            case R.id.discard:
                mTaskViewFragment.onDelete();
                break;
            case R.id.edit:
                mTaskViewFragment.onEdit();
                break;
            // Both the complete and incompleted items call the same fragment method.
            case R.id.complete:
                mTaskViewFragment.setTaskCompleted();
                break;
            case R.id.incompleted:
                mTaskViewFragment.setTaskCompleted();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void onOlder() {
        // Older means the next row in sort order; at the last row or with no cursor loaded,
        // nothing happens.
        if (mTaskListCursor != null && !mTaskListCursor.isLast() && mTaskListCursor.moveToNext()) {
            mTaskId = mTaskListCursor.getLong(EmailContent.ID_PROJECTION_COLUMN);
            mTaskViewFragment.showTaskDetail(mTaskId);
            updateNavigationArrows(mTaskListCursor);
        }
    }

    private void onNewer() {
        if (mTaskListCursor != null && !mTaskListCursor.isFirst() && mTaskListCursor.moveToPrevious()) {
            mTaskId = mTaskListCursor.getLong(EmailContent.ID_PROJECTION_COLUMN);
            mTaskViewFragment.showTaskDetail(mTaskId);
            updateNavigationArrows(mTaskListCursor);
        }
    }

    private void initCursorObserver() {
        // A reload starts only when a cursor is already installed and no load is running;
        // otherwise the change is dropped because a pending load will return fresh data anyway.
        mCursorObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                if (mLoadTaskListTask == null && mTaskListCursor != null) {
                    mLoadTaskListTask = new LoadTaskListTask(
                            mMailBoxID);
                    mLoadTaskListTask.execute();
                }
            }
        };
    }

    private void closeTaskListCursor() {
        if (mTaskListCursor != null) {
            // The observer is detached before closing so the old cursor can no longer trigger
            // reloads.
            mTaskListCursor.unregisterContentObserver(mCursorObserver);
            mTaskListCursor.close();
            mTaskListCursor = null;
        }
    }

    private void repositionMessageListCursor() {
        if (Email.DEBUG) {
            Email.log("TaskView: reposition to id=" + mTaskId);
        }

        // Reposition to the desired task ID
        mTaskListCursor.moveToPosition(-1);
        while (mTaskListCursor.moveToNext()) {
            if (mTaskListCursor.getLong(EmailContent.ID_PROJECTION_COLUMN) == mTaskId) {
                break;
            }
        }
        if (mTaskListCursor.isAfterLast()) {
            // The desired task is somehow gone!
            finish();
        }
        updateNavigationArrows(mTaskListCursor);
    }

    private void updateNavigationArrows(Cursor cursor) {
        if (cursor == null || cursor.isAfterLast() || cursor.isBeforeFirst()) {
        } else {
            boolean atFirst = cursor.isFirst();
            boolean atLast = cursor.isLast();

            if (!atFirst) {
            }

            if (!atLast) {
            }
        }
    }

    private class LoadTaskListTask extends AsyncTask<Void, Void, Cursor> {
        private long mLocalMailboxId;

        public LoadTaskListTask(long mailboxId) {
            mLocalMailboxId = mailboxId;

        }

        @Override
        protected Cursor doInBackground(Void... params) {
            // The selection limits rows to the given mailbox. A caller's filter is ANDed on in its
            // own parentheses, e.g. "(sel) and (completed=0 )", so an OR inside either part cannot
            // widen the other.
            String selection = TaskUtility
                    .buildMailboxIdSelection(getContentResolver(), mLocalMailboxId);
            if (mSort == null) {
                // The default is written back to mSort, so later reloads from the observer reuse
                // it.
                mSort = "dueDate DESC";
            }
            if (mFilter != null) {
                selection = "(" + selection + ") and (" + mFilter + " )";
            }
            Cursor c = getContentResolver().query(Task.CONTENT_URI, EmailContent.ID_PROJECTION,
                    selection, null, mSort);
            return c;
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            // Cleared first so the observer can start another load once this one has delivered.
            mLoadTaskListTask = null;
            if (cursor != null) {
                // A closed cursor is discarded, keeping the old list. Otherwise the old cursor is
                // closed and unregistered, the new one watched, and the position restored to
                // mTaskId.
                if (!cursor.isClosed()) {
                    closeTaskListCursor();
                    mTaskListCursor = cursor;
                    mTaskListCursor.registerContentObserver(mCursorObserver);
                    repositionMessageListCursor();
                }

            }
        }

        @Override
        protected void onCancelled(Cursor cursor) {
            // Results of a cancelled query are never installed, so the cursor is closed here to
            // avoid leaking it.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Handler for UI-thread operations (when called from other threads) within this activity.
     */
    private class TaskViewHandler extends Handler {
        private static final int MSG_PROGRESS = 1;
        private static final int MSG_NETWORK_ERROR = 6;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    // A non-zero arg1 shows the indeterminate progress indicator and zero hides
                    // it.
                    setProgressBarIndeterminateVisibility(msg.arg1 != 0);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
}
