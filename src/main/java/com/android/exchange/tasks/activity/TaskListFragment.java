/*
 * Shows the tasks of one task mailbox as a filtered, sorted list and lets the user open, step
 * through, select, complete or delete them. LoadTasksTask queries the task provider on a
 * background thread using the current filter and sort indices, then hands the cursor to
 * TaskListAdapter; refresh starts a new load when either index changes. Row clicks and
 * next/previous navigation report the chosen task to the OperatorManagerInterface given to
 * setOperatorManager, which must be set before those paths and the first load's completion run.
 * Selection changes from the adapter drive a contextual action mode whose items start
 * CompleteTaskTask or, after a confirmation dialog, DeleteTaskTask. Both tasks finish by clearing
 * the selection, hiding the shared progress dialog and asking the Controller to sync the task
 * mailbox.
 */
package com.android.exchange.tasks.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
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
import android.widget.Toast;

import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Task;
import com.android.emailcommon.provider.TaskController;
import com.android.emailcommon.utility.LogHelper;
import com.android.emailcommon.utility.MemoryLow;
import com.android.emailcommon.utility.StorageUtilities;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements OnItemClickListener itself so onActivityCreated can register the fragment as the
 * list's click handler.
 */
public class TaskListFragment extends ListFragment implements AdapterView.OnItemClickListener {
    private static final int DIALOG_REMOVE_TASK = 0;
    private static final int DIALOG_REMOVE_TASK_MULTI = 2;
    /**
     * Order clauses chosen by mSortIndex and passed unchanged to the provider query as its sort
     * order, so mSortIndex must stay within 0..5.
     */
    public static final String[] SORT_OPTIONS = new String[] {
    	"dueDate DESC",
    	"startDate DESC",
    	"subject DESC",
    	"startDate ASC",
    	"subject ASC",
    	"dueDate ASC"
    };
    
    /**
     * WHERE fragments chosen by mFilterIndex and ANDed with the mailbox selection; index 0 is an
     * always-true clause, so nothing is filtered out. Valid indices are 0..3.
     */
    public static final String[] FILTER_OPTIONS  = new String[] {
    	" 1=1 ",
    	"importance=2",   //HIGH
    	"isComplete= 1",    //COMPLETED
    	"isComplete= 0"   //UNCOMPLETED
    };
    
    /**
     * Column order matters: testMultiple reads index 0 as the task id and index 6 as isComplete,
     * so inserting a column before them shifts both reads.
     */
    static final String[] TASK_PROJECTION = new String[] {
        "Task._id",
        "folderID",
        "accountId",
        "subject",
        "startDate",
        "dueDate",
        "isComplete",
        "importance",
        "primaryCategory",
        "reminderStatus",
        "recurrenceType"
    };
    private Activity mActivity;    
    private ListView mListView;
    /**
     * Public so callers can read the current choice; assigning them directly does not reload the
     * list, only refresh does.
     */
    public int mSortIndex = 0;
    public int mFilterIndex = 0;
    
    /**
     * Stays -1 until setAccountInfo runs; LoadTasksTask looks up the task mailbox of this account
     * when mMailboxId is negative.
     */
    private long mAccountId = -1;
    private int mTaskCount = 0;
    /**
     * Negative means not yet resolved. The load's background thread fills it in, and
     * refreshTaskToServer syncs every mailbox of the task type while it is still negative.
     */
    private long mMailboxId = -1;
    
    /**
     * Non-null exactly while the contextual action mode is open; set in onCreateActionMode and
     * cleared in onDestroyActionMode.
     */
    private ActionMode mSelectionMode;
    private SelectionModeCallback mLastSelectionModeCallback;
    private TaskListAdapter mListAdapter;
    private LoadTasksTask mLoadTaskTask;
    private ProgressDialog mProgressDialog;

    private String mQueryString;
    OperatorManagerInterface mOPManager = null;
	private Controller mController = null;
	
	CompleteTaskTask mCompleteTaskTask = null;
	DeleteTaskTask mDeleteTask = null;

	/**
	 * Value from the operator manager's getListViewtop after each load, forwarded to the adapter.
	 */
	private int mListTop = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (Email.DEBUG)
			Log.d("Email", "TaskNavigateFragment onCreate");

		super.onCreate(savedInstanceState);

		mActivity = getActivity();
		mController = Controller.getInstance(mActivity.getApplication());

		// Only warns; the fragment is still created and loads its list.
		if(StorageUtilities.isMemoryLow(StorageUtilities.getPath(mActivity))) {

			showMemoryLowDialog();
		}
	}

	private void showMemoryLowDialog() {
		
		MemoryLow memoryLowFra =
			MemoryLow.newInstance(this, mActivity.getString(R.string.store_low_content), mActivity.getString(R.string.free_memory), mActivity.getString(R.string.store_low_title), mActivity.getString(R.string.okay_action));
		
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Adding to the back stack lets Back remove the warning fragment.
		ft.addToBackStack(null);
		memoryLowFra.show(ft, "MomoryLowFragment");
	}
	
	@Override
	public void onDestroy() {
		if (Email.DEBUG)
			Log.d("Email", "TaskListFragment onDestroy");
		// Only the complete and delete tasks are cancelled here; a running LoadTasksTask is
		// cancelled in onDestroyView.
		Utility.cancelTaskAndInterrupt(mCompleteTaskTask);
		Utility.cancelTaskAndInterrupt(mDeleteTask);
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Cancelling here stops a load whose onPostExecute would otherwise touch the destroyed
		// list view; changeCursor(null) then makes the adapter release and close its cursor.
		Utility.cancelTaskAndInterrupt(mLoadTaskTask);
		mLoadTaskTask = null;
		if (mListAdapter != null) {
			mListAdapter.changeCursor(null);
		}
		super.onDestroyView();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    mListAdapter = new TaskListAdapter(mActivity);
		setListAdapter(mListAdapter);
		
		// The callback routes adapter events (content changes, selection changes, list requests)
		// back into this fragment and the operator manager.
		mListAdapter.setCallBack(new ContentChangedCallback());
		
		View rootView = inflater.inflate(R.layout.task_list_fragment, container, false);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (Email.DEBUG)
			Log.d("Email", "TaskListFragment onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		
		mListView = getListView();
		
		mListView.setOnItemClickListener(this);
		// Single choice mode is what makes getCheckedItemPosition meaningful for moveToNewer,
		// MoveToOlder and onContentChanged.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		registerForContextMenu(mListView);
		
		// The first load uses whatever account id is set by then, so setAccountInfo must run
		// before the activity is created to take effect.
		mLoadTaskTask = new LoadTasksTask(mMailboxId, mAccountId, mQueryString);
		mLoadTaskTask.execute();
	}
	
	public void setAccountInfo(long accountKey)
	{
		mAccountId = accountKey;
	}
	
	public long getMailBoxId(){
		return mMailboxId;
	}

	private void createProgressDialog() {
		// Reuses an existing dialog; dismissProgressDialog nulls the field, so the next operation
		// builds a fresh one.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mActivity);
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
	
	public void setOperatorManager(OperatorManagerInterface Activity)
	{
		mOPManager = Activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each row view is expected to be a TaskListItem carrying its task id.
		TaskListItem taskItem = (TaskListItem)view;
		mOPManager.showTaskView(taskItem.mTaskId);
		mOPManager.showTaskViewNewAcivity(taskItem.mTaskId, mMailboxId);
		// Position and total count tell the operator manager where in the list the opened task
		// sits.
		int count = mListAdapter.getCursor().getCount();
		mOPManager.setMessageListContentChanged(position, count);
	}
	
	public void refresh(int index, int sortIndex) {
		
		// Nothing happens when both indices are unchanged. If a load is still running, the new
		// indices are stored but no load is started; the running task reads them only when it
		// builds its query.
		if((mFilterIndex != index) || (mSortIndex != sortIndex))
		{
			mFilterIndex = index;
			mSortIndex = sortIndex;
			if(mLoadTaskTask == null || mLoadTaskTask.getStatus() == AsyncTask.Status.FINISHED)
			{
				// The adapter's cursor is detached, then closed; any exception, such as a null
				// cursor before the first load, is ignored.
				try {
					Cursor cursor = mListAdapter.getCursor();
					mListAdapter.changeCursor(null);
					cursor.close();
				} catch (Exception e) {
				}
				mLoadTaskTask = new LoadTasksTask(mMailboxId, mAccountId, mQueryString);
				mLoadTaskTask.execute();
			}
		}
	}
	
    public void updateSelectionMode(TaskListItem itemView, boolean newSelected,
            int selectCount) {
        final int numSelected = selectCount;
        // selectCount is the adapter's count after the change: zero closes the mode, a nonzero
        // count with the mode open refreshes its title and items through onPrepareActionMode, and
        // otherwise a new mode is started.
        if (numSelected == 0) {
        	finishSelectionMode();
        } else if (isInSelectionMode() == true) {
            updateSelectionModeView();
        } else {
            // A new callback per mode means mClosedByUser starts out true each time.
            mLastSelectionModeCallback = new SelectionModeCallback();
            getActivity().startActionMode(mLastSelectionModeCallback);
        }
    }

    private void updateSelectionModeView() {
    	mSelectionMode.invalidate();
    }

    private void finishSelectionMode(){
        if (isInSelectionMode()) {
            // Marks the close as programmatic, so onDestroyActionMode does not run onDeselectAll
            // again.
            mLastSelectionModeCallback.mClosedByUser = false;
            mSelectionMode.finish();
        }
    }
    
    public boolean isInSelectionMode()
    {
    	return mSelectionMode != null;
    }
    
    public int getSelectedCount()
    {
    	return mListAdapter.getSelectedSet().size();
    }
    
    public void onDeselectAll() {
        // Returns early when there is no adapter or nothing is selected, so closing an empty
        // action mode does no extra work.
        if (mListAdapter == null) {
            return;
        }
        else if (mListAdapter.getSelectedSet().size() == 0)
            return;
        mListAdapter.getSelectedSet().clear();
        getListView().invalidateViews();
        try {
			if (isInSelectionMode()) {
				finishSelectionMode();
			}
        } catch (Exception ex) {
        	LogHelper.e("Email", ex.getMessage(), ex);
        }
        
	}
    
    /**
     * Unlike onDeselectAll this always clears and redraws, because the background tasks call it
     * after they have already emptied the set.
     */
    public void onDeselectAllDismiss(){
        mListAdapter.getSelectedSet().clear();
        getListView().invalidateViews();
        try {
			if (isInSelectionMode()) {
				finishSelectionMode();
			}
        } catch (Exception ex) {
        	LogHelper.e("Email", ex.getMessage(), ex);
        }
        
	}

    /**
     * Returns whether the set of selected tasks contains any task that is not completed.
     */
    public boolean doesSelectionContainCompletedMessage() {
        // Column 6 of TASK_PROJECTION is isComplete, and false makes testMultiple look for the
        // value 0.
        return testMultiple(mListAdapter.getSelectedSet(), 6, false);
    }
	
	public Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Only the multi-delete id builds a dialog; any other id yields null.
        switch (id) {
	        case DIALOG_REMOVE_TASK_MULTI:
	        	dialog = createDeleteMultiEmailDialog();
	            break;
	        default:
	            dialog=null;
        }
        return dialog;
    }
	
	private Dialog createDeleteMultiEmailDialog() {
        return new AlertDialog.Builder(mActivity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.account_delete_dlg_task)
                .setMessage(getString(R.string.account_delete_dlg_instructions_task))
                .setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Passes the adapter's own selected set, which DeleteTaskTask clears when
                        // it finishes.
                        onMultiDelete(mListAdapter.getSelectedSet());
                    }
                })
                .setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mActivity.dismissDialog(DIALOG_REMOVE_TASK_MULTI);
                    }
                })
                .create();
    }
	
	 /**
	  * Scans the whole adapter cursor and returns true at the first row whose id is in selected
	  * and whose columnIndex value is 1 when compareTo is true, or 0 when false. Example: selected
	  * {5} and row 5 has isComplete 0, so (selected, 6, false) returns true. A null or closed
	  * cursor yields false.
	  */
	 private boolean testMultiple(Set<Long> selected, int columnIndex, boolean compareTo) {
		  Cursor c =  mListAdapter.getCursor();
		  if (c == null || c.isClosed()) {
			  return false;
		  }
		     // Rewinds before the scan because the adapter may have left the cursor on any row.
		     c.moveToPosition(-1);
		     while (c.moveToNext()) {
		    	 long id = c.getInt(0);
		    	 if (selected.contains(id) &&
		                (c.getInt(columnIndex) == (compareTo ? 1 : 0))) {
		                return true;
		            }
		     }
		     return false;
    }
	 
	 public void moveToNewer() {
		 try
		 {
			// Newer is one row up: with row 3 checked this selects row 2. With nothing checked the
			// position becomes -2, and any exception that follows is caught and logged.
			int position = mListView.getCheckedItemPosition() - 1;
			selectTaskItem(position);
		 }
		 catch(Exception ex)
		 {
			 LogHelper.e("Email", ex.getMessage(), ex);
		 }
	 }

	 public void MoveToOlder() {
		 try
		 {
			// Older is one row down, so with row 3 checked this selects row 4.
			int position = mListView.getCheckedItemPosition() + 1;
			selectTaskItem(position);
		 }
		 catch(Exception ex)
		 {
			 LogHelper.e("Email", ex.getMessage(), ex);
		 }
	 }

	private void selectTaskItem(int position) {
		mListView.setItemChecked(position,true);
		Utility.listViewSmoothScrollToPosition(getActivity(), mListView, position);
		int count = mListAdapter.getCursor().getCount();
		mOPManager.setMessageListContentChanged(position, count);
		// Only a positive id opens the task view, so a position without a task leaves the view as
		// it was.
		long taskid = mListAdapter.getTaskId(position);
		if(taskid > 0)
			mOPManager.showTaskView(taskid);
	 }
	 
	 public void requeryList() {
		 mListAdapter.doRequery();
	 }

	 private void onMultiDelete(Set<Long> selectedSet) {
		 // The task is started before the progress dialog is shown; Back on the dialog hides it
		 // and cancels the task if it has not finished.
		 mDeleteTask = new DeleteTaskTask();
		 mDeleteTask.execute(selectedSet);
		 createProgressDialog();
		 mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			 @Override
			 public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				 if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
					 dismissProgressDialog();
					 if (mDeleteTask != null && mDeleteTask.getStatus() != AsyncTask.Status.FINISHED) {
						 Utility.cancelTaskAndInterrupt(mDeleteTask);
						 mDeleteTask = null;
					 }
				 }
				 // Returning false leaves the key unconsumed, so the dialog's default Back
				 // handling still runs.
				 return false;
			 }
		 });
		 mProgressDialog.setMessage(getString(R.string.account_delete_dlg_Email)+"......");
		 mProgressDialog.show();
	 }
	 
	 private class LoadTasksTask extends AsyncTask<Void, Void, Cursor> {

		 /**
		  * Copied at construction, so later changes to the fragment's ids do not affect a started
		  * load; mFilterIndex and mSortIndex, in contrast, are read live in doInBackground.
		  */
		 private long mailboxKey;
		 private long accountKey;
		 private String query = null;
		 
		 public LoadTasksTask(long _mailboxKey, long _accountKey, String _query) {

			 mailboxKey = _mailboxKey;
			 accountKey = _accountKey;
			 query = _query;
		 }

		 @Override
		 protected Cursor doInBackground(Void... params) {
			 
			 // A negative key means the mailbox is not resolved yet; the id found is stored in
			 // mMailboxId, which later loads and syncs then use.
			 if(mailboxKey < 0)
			 {
				 // 67 is the task mailbox type
				 mailboxKey = Mailbox.findMailboxOfType(mActivity, accountKey, Mailbox.TYPE_TASKS);
				 mMailboxId = mailboxKey;
			 }
			 
			 Cursor c = null;
			 
			 // Only without a query string is a cursor built; otherwise null is returned and
			 // onPostExecute leaves the list as it is.
			 if(query == null)
			 {
				 String selection = TaskUtility.buildMailboxIdSelection(mActivity.getContentResolver(), mailboxKey);
				 // Example: with filter index 1, mailbox selection S becomes (S) and (importance=2
				 // ).
				 selection = "(" + selection + ") and (" + FILTER_OPTIONS[mFilterIndex] + " )";
				 c =
					 mActivity.getContentResolver().query(Task.CONTENT_URI, TASK_PROJECTION, selection, 
							 null, SORT_OPTIONS[mSortIndex]);
				 LogHelper.d("Email", "Query selection "+selection);
			 }
			 
			 return c;
		 }

		 @Override
		 protected void onCancelled(Cursor cursor) {
			 // A cancelled task's cursor never reaches the adapter, so it is closed here.
			 if (cursor != null && !cursor.isClosed()) {
				 cursor.close();
			 }
		 }

		 @Override
		 protected void onPostExecute(Cursor cursor) {
			 if (cursor == null || cursor.isClosed()) {
				 return;
			 }
			 mTaskCount = cursor.getCount();
			 // The adapter takes over the cursor; changeCursor closes any previous one.
			 mListAdapter.changeCursor(cursor);
			 
			 // setListShown can throw once the view is gone; that is logged instead of propagated.
			 try{
				 setListShown(true);
			 }
			 catch(Exception ex)
			 {
				 LogHelper.d("Email", ex.getMessage());
				 ex.printStackTrace();
			 }
			 
			 // Measured after the cursor is installed, then passed to the adapter.
			 mListTop = mOPManager.getListViewtop(getView());
			 mListAdapter.setListViewTop(mListTop);
		 }
	 }
	 
	 private class DeleteTaskTask extends AsyncTask<Set<Long>, Void, Integer> {
		HashSet<Long> cloneSet = null;
		Set<Long> selectedSet = null;

		@Override
		protected Integer doInBackground(Set<Long>... selectedSet) {
		  // The copy keeps the count for the toast, because selectedSet, the adapter's live set,
		  // is cleared in onPostExecute. Example: three selected tasks give a toast quantity of 3.
		  cloneSet = new HashSet<Long>(selectedSet[0]);
		  this.selectedSet = selectedSet[0];
		  for(Long taskID : selectedSet[0])
		  {
			  // operation 2 marks the task as deleted
			  TaskController.setTaskOperation(mActivity, taskID, 2);
		  }
		  
		  return null;
		}
		  
		@Override
		protected void onPostExecute(Integer i) {
			Toast.makeText(mActivity, getResources().getQuantityString(R.plurals.task_deleted_toast, cloneSet.size()),
					Toast.LENGTH_SHORT).show();
			if (selectedSet != null)
				selectedSet.clear();
			// Clears the selection, closes the action mode, hides the progress dialog and then
			// asks for a server sync so the deletions are sent.
			onDeselectAllDismiss();
			dismissProgressDialog();
			refreshTaskToServer();
		}
	 }
	 
	 private void refreshTaskToServer(){
		 
		 // With a resolved mailbox only that mailbox is synced, under its own account key; if it
		 // no longer exists nothing is requested.
		 if(mMailboxId >= 0){
			Mailbox mailbox = Mailbox.restoreMailboxWithId(mActivity, mMailboxId);
			if(mailbox != null){
				mController.updateMailbox(mailbox.mAccountKey, mMailboxId, true);
			}
		 }
		 else{
			 
			 // Without a resolved mailbox, every mailbox of type 67 is synced, each under its own
			 // account.
			 ArrayList<Mailbox> mailboxs = 
					 Mailbox.getMailboxsOfType(mActivity, 67);
			 
			 for(Mailbox boxitem:mailboxs){
				 mController.updateMailbox(boxitem.mAccountKey, boxitem.mId, true);
			 }
		 }
	 }

	 private class CompleteTaskTask extends AsyncTask<Set<Long>, Void, Integer> {

		Set<Long> selectedSet = null;
		/**
		 * Target state written to each task; onMultiComplete sets it before execute.
		 */
		public boolean mCompletedStatus = true;
		
		@Override
		protected Integer doInBackground(Set<Long>... selectedSet) {

		  this.selectedSet = selectedSet[0];
		  for(Long taskID : selectedSet[0])
		  {
			  boolean isCompleted = 
					  TaskController.getTaskCompleteStatus(mActivity, taskID);
			  // Tasks already in the target state are skipped, so only tasks that change are
			  // written.
			  if(isCompleted != mCompletedStatus){
				  TaskController.setTaskCompleted(mActivity, taskID, mCompletedStatus);
			  }
		  }
		  
		  return null;
		}

		@Override
		protected void onPostExecute(Integer i) {
			if (selectedSet != null)
				selectedSet.clear();
			onDeselectAllDismiss();
			dismissProgressDialog();
			
			refreshTaskToServer();
		}
	 }
	 
		/**
	     * Handles the actions on the selected tasks.
	     */
	    private class SelectionModeCallback implements ActionMode.Callback {
	    	
	    	private MenuItem mMarkCompleted;
	        private MenuItem mMarkIncompleted;
	        
	        /**
	         * True unless finishSelectionMode closed the mode; decides whether onDestroyActionMode
	         * clears the selection.
	         */
	        boolean mClosedByUser = true;

	        @Override
	        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
	            // Stored so isInSelectionMode and updateSelectionModeView can reach the mode.
	            mSelectionMode = mode;
	            getActivity().getMenuInflater().inflate(R.menu.task_list_selection_mode, menu);
	            mMarkCompleted = menu.findItem(R.id.mark_completed);
	            mMarkIncompleted = menu.findItem(R.id.mark_imcompleted);
	            return true;
	        }
	        
	        /**
	         * Binds custom views to the mark-completed, mark-incomplete and delete items, each
	         * forwarding its click to onActionItemClicked as if the menu item itself were picked.
	         */
	        public void onActionMemuExtent(ActionMode mode, Menu menu) 
	        {
		        UiUtilities.bindActionMenuItem(mActivity, mMarkCompleted, 
					new View.OnClickListener()
					{
		        		@Override
		        		public void onClick(View v) {
		        			onActionItemClicked(mode, mMarkCompleted);
		        		}
	        		},R.string.completed, R.drawable.ic_menu_mark_completed_holo_light);
		        
		        UiUtilities.bindActionMenuItem(mActivity, mMarkIncompleted, 
						new View.OnClickListener()
						{
			        		@Override
			        		public void onClick(View v) {
			        			onActionItemClicked(mode, mMarkIncompleted);
			        		}
		        		},R.string.incompleted, R.drawable.ic_menu_mark_imcompleted_holo_light);
		        
		        MenuItem DeleteMenu = menu.findItem(R.id.delete);
		        UiUtilities.bindActionMenuItem(mActivity, DeleteMenu, 
						new View.OnClickListener()
						{
			        		@Override
			        		public void onClick(View v) {
			        			onActionItemClicked(mode, DeleteMenu);
			        		}
		        		},R.string.delete_action, R.drawable.ic_menu_trash_holo_light);
	        }

	        @Override
	        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
	            final int num = getSelectedCount();
	            mSelectionMode.setTitle(getActivity().getResources().getQuantityString(
	                    R.plurals.task_view_selected_task_count,
	                    num, num));
	            // Shows Mark completed when any selected task is incomplete, and Mark incomplete
	            // only when every selected task is complete. Example: one of two selected tasks
	            // has isComplete 0, so only Mark completed is visible.
	            boolean incompletedExists = doesSelectionContainCompletedMessage();

	            mMarkCompleted.setVisible(incompletedExists);
	            mMarkIncompleted.setVisible(!incompletedExists);
	            return true;
	        }

	        @Override
	        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
	            switch (item.getItemId()) {
	                case R.id.delete:
	                	// Delete only asks for confirmation here; the deletion starts from the
	                	// dialog's OK button.
	                	mActivity.showDialog(DIALOG_REMOVE_TASK_MULTI);
	                    break;
	                case R.id.mark_imcompleted:
	                	onMultiComplete(mListAdapter.getSelectedSet(), false);
	                    break;
	                case R.id.mark_completed:
	                    onMultiComplete(mListAdapter.getSelectedSet(), true);
	                    break;
	                default:
	                    break;
	            }
	            // Returning true for every item, including unknown ones, marks the click as
	            // handled.
	            return true;
	        }

	        private void onMultiComplete(Set<Long> selectedSet, boolean completed) {
	        	mCompleteTaskTask = new CompleteTaskTask();
	        	// Must be set before execute, since doInBackground reads it.
	        	mCompleteTaskTask.mCompletedStatus = completed;
	        	mCompleteTaskTask.execute(selectedSet);
	        	createProgressDialog();
				mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			        @Override
			        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
				        		dismissProgressDialog();
				        		if (mCompleteTaskTask != null && mCompleteTaskTask.getStatus() != AsyncTask.Status.FINISHED ) {
									Utility.cancelTaskAndInterrupt(mCompleteTaskTask);
									mCompleteTaskTask = null;
								}
			            }
			            return false;
			        }
			    });
				mProgressDialog.setMessage(getString(R.string.update)+"......");
				mProgressDialog.show();
			}

	        @Override
	        public void onDestroyActionMode(ActionMode mode) {
	            // Cleared first so isInSelectionMode is false while onDeselectAll runs, and it
	            // does not try to finish this mode again.
	            mSelectionMode = null;
	            if (mClosedByUser) {
	            	onDeselectAll();
	            }
	        }
	    }
	    
		private class ContentChangedCallback implements TaskListAdapter.Callback {
				
				@Override
				public void onContentChanged() {
					// Acts only when the operator manager reports that the right-hand pane is
					// showing.
					if(mOPManager.isShowRight()) {
						int position = mListView.getCheckedItemPosition();
						int count = mListAdapter.getCursor().getCount();
						mOPManager.setMessageListContentChanged(position, count);
						if(position >= 0){
							long taskid = mListAdapter.getTaskId(position);
							if(taskid > 0)
								mOPManager.showTaskView(taskid);
							else{
								// When the checked row has no task and its position equals the
								// count, it lies one past the last row, so the check moves to the
								// last row. Example: count 4 and position 4 give row 3, which is
								// checked and shown.
								if((count > 0) && (position == count)){
									mListView.setItemChecked(position - 1,true);
									long taskidnew = mListAdapter.getTaskId(position - 1);
									if(taskidnew > 0)
										mOPManager.showTaskView(taskidnew);
								}
							}
						}
					}
				}
				
				@Override
				public void requestList() {
					mOPManager.requestList();
				}

				@Override
				public void onAdapterSelectedChanged(TaskListItem itemView,
						boolean newSelected, int selectCount) {
					// Adapter selection changes drive the action mode through updateSelectionMode.
					updateSelectionMode(itemView, newSelected, selectCount);
				}
		 }
	 
}
