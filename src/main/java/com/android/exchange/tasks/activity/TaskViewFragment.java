/*
 * Shows one task's details inside a fragment. showTaskDetail starts a background load of the task
 * by id, and when it finishes the fragment keeps the task in mTask, fills the date, importance,
 * sensitivity, category and flag rows, and renders the body in a WebView. The complete, edit and
 * delete buttons change the task through TaskController, ask the Controller to sync the task's
 * folder and tell an optional TaskOperatorInterface listener. Views are looked up in
 * onActivityCreated and the finished load writes to them, so a load must complete after that
 * point; onResume reloads the same task after an edit.
 */
package com.android.exchange.tasks.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.R;
import com.android.email.RefreshManager;
import com.android.email.activity.UiUtilities;
import com.android.email.mail.internet.EmailHtmlUtil;
import com.android.emailcommon.provider.Task;
import com.android.emailcommon.provider.TaskController;
import com.android.emailcommon.utility.LogHelper;
import com.android.emailcommon.utility.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class TaskViewFragment extends Fragment implements View.OnClickListener {

	/**
	 * Dialog id shared by onDelete, onCreateDialog and the cancel button's dismissDialog call.
	 */
	private final static int TASKVIEW_DIALOG_REMOVE_TASK = 0;

	private static final Pattern HTTP_EMAIL_FILTER = Pattern.compile(
			"<http://[^>]*>|<mailto:[^>]*>",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Set through setAccountInfo; stays -1 until then.
	 */
	private long mAccountId = -1;
	private Activity mActivity;
	private RefreshManager mRefreshManager;
	private ScrollView mScrollView;
	private LinearLayout mContentLayout;

	private Task mTask = null;
	/**
	 * Id of the task shown or being loaded, -1 until the first showTaskDetail call, so any real id
	 * starts a load; it also picks which notification is cancelled.
	 */
	private long mTaskId = -1;
	
	private TaskViewHandler mHandler;
	/**
	 * Current background load, or null after cancelTask.
	 */
	LoadTaskTask mLoadTaskTask = null;

	private long mMailBoxID = -1;
	
	private WebView mBodyView = null;

	private Button mCompleteButtom = null;

	private Button mEditButtom = null;

	private Button mDeleteButtom = null;
	
	private View mMyView = null;
	
	private Controller mController = null;

	/**
	 * Optional callbacks; null means nobody is told. With no mOPManager, deleting an account's
	 * last task finishes the activity.
	 */
	TaskOperatorInterface mTaskOperator = null;
	OperatorManagerInterface mOPManager = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (Email.DEBUG) {
            Log.d("Email", "TaskViewFragment onCreate");
        }
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		// Kept for refreshTaskToServer, which asks it to sync the task's folder.
		mController = Controller.getInstance(mActivity.getApplication());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState){
		// The root is kept because every later view lookup goes through it; attachToRoot is false
		// because the fragment framework adds the view itself.
		mMyView = inflater.inflate(R.layout.task_view_fragment, container, false);
		
		return mMyView;
	}
	
    private void clearNotification(Context context) {
        final NotificationManager nm =
            (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Task notifications use a fixed base id plus the task id
        nm.cancel(1342177280 + (int) mTaskId);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (Email.DEBUG) {
            Log.d("Email", "TaskListFragment onActivityCreated");
        }
		super.onActivityCreated(savedInstanceState);

		mBodyView = (WebView) mMyView.findViewById(R.id.task_content);
		mBodyView.setVerticalScrollBarEnabled(false);
		// Stops the body HTML from fetching anything over the network while keeping zoom.
		mBodyView.getSettings().setBlockNetworkLoads(true);
		mBodyView.getSettings().setSupportZoom(true);
		mCompleteButtom = (Button) mMyView.findViewById(R.id.btn_completed);
		mEditButtom = (Button) mMyView.findViewById(R.id.btn_edit);
		mDeleteButtom = (Button) mMyView.findViewById(R.id.btn_delete);

		mScrollView = (ScrollView)mMyView.findViewById(R.id.scroll_view_content);
		mContentLayout = (LinearLayout)mMyView.findViewById(R.id.task_view_content_layout);
        mCompleteButtom.setOnClickListener(TaskViewFragment.this);
        mEditButtom.setOnClickListener(TaskViewFragment.this);
        mDeleteButtom.setOnClickListener(TaskViewFragment.this);
        // In a single-pane layout all three action buttons are hidden.
        if(!UiUtilities.useTwoPane(mActivity)) {
        	mCompleteButtom.setVisibility(View.GONE);
        	mEditButtom.setVisibility(View.GONE);
        	mDeleteButtom.setVisibility(View.GONE);
        }
	}
	
	public void setOperatorManager(OperatorManagerInterface op){
		mOPManager = op;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Cancelling first means a cancelled AsyncTask runs onCancelled instead of onPostExecute,
		// so no result is written into the WebView destroyed next.
		cancelTask();
		synchronized (this) {
			if(mBodyView != null){
				mBodyView.destroy();
			}
			
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// mEdit is set by onEdit; the id has not changed, so the reload must be forced to pick up
		// changes made in the compose screen.
		if(mEdit){
			showTaskDetail(mTaskId, true);
			mEdit = false;
		}
	}

	public void setAccountInfo(final long accountId){
		mAccountId = accountId;
	}
	
	public void showTaskDetail(final long taskId){
		showTaskDetail(taskId,false);
	}
	private void showTaskDetail(final long taskId,boolean force){
        // Same id without force does nothing: calling showTaskDetail(5) twice loads once, while
        // the post-edit reload passes force to get past this check.
        if ((taskId != mTaskId) || force) {
        	// Stops a load for the previous id so its result cannot overwrite the task about to be
        	// loaded.
        	cancelTask();

        	mTaskId = taskId;
        	if(mLoadTaskTask==null || mLoadTaskTask.getStatus() == AsyncTask.Status.FINISHED){
        		mLoadTaskTask = new LoadTaskTask(taskId);
        		mLoadTaskTask.execute();
        	}
            // Cancels the status-bar notification belonging to the newly chosen task id.
            clearNotification(mActivity);
        }
	}

	public void setTaskOperator(TaskOperatorInterface op){
		mTaskOperator = op;
	}
	
	/**
	 * Only MSG_PROGRESS is handled: a non-zero arg1 shows the activity's indeterminate progress
	 * indicator, zero hides it.
	 */
	private class TaskViewHandler extends Handler {
		private static final int MSG_PROGRESS = 1;
		private static final int MSG_NETWORK_ERROR = 6;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				mActivity.setProgressBarIndeterminateVisibility(msg.arg1 != 0);
				break;
			default:
				super.handleMessage(msg);
			}
		}

	}
	
	/**
	 * Stops any running load and drops the reference so the next showTaskDetail can start a fresh
	 * one.
	 */
	private void cancelTask(){
		Utility.cancelTaskAndInterrupt(mLoadTaskTask);
		mLoadTaskTask = null;
	}

	
	/**
	 * The body has bracketed links stripped and is escaped for display, then goes to Utility
	 * helpers along with the open html buffer; these helpers share SizeList and sortList, and
	 * rebuildBodyText yields the final text, which is closed here with body and html tags.
	 */
	private void ShowTaskBodyInfo(){
		if(mTask.mBody != null){
			ArrayList<Integer> SizeList= new ArrayList<Integer>();
			ArrayList<Comparable> sortList= new ArrayList();	
			String textAfter = mTask.mBody;
			StringBuffer html = new StringBuffer("<html><body style='word-break:break-all'>");
            if (textAfter != null) {                          
            	Utility.reloadUiFromBodyProcessUrl(
						EmailHtmlUtil.escapeCharacterToDisplay(HTTP_EMAIL_FILTER
								.matcher(textAfter).replaceAll("")), html,
						SizeList);                           
				textAfter = html.toString();
                Utility.reloadUiFromBodyProcessEmail(textAfter,SizeList,sortList);
                Utility.reloadUiFromBodyProcessPhoneNumber(textAfter,SizeList,sortList);
                textAfter = Utility.rebuildBodyText(textAfter, sortList);
            }
			textAfter = textAfter + "</body></html>";
			
			mBodyView.loadDataWithBaseURL("email://", textAfter,
					"text/html", "utf-8", null);

		}
	}
	
	/**
	 * Each optional row is shown only when its value is set; a date counts as set when it lies
	 * after the epoch (new Date(0)), so a date of 1970-01-01 00:00 UTC or earlier hides its row.
	 */
	private void ShowTaskInfo(){
		Date currentDate = new Date(0);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		SimpleDateFormat sdf_start = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		View itemv = mMyView.findViewById(R.id.start_container);
		// A start date after the epoch shows the row with the date formatted for the device's
		// locale by DateUtils.
		if(mTask.mStartDate.compareTo(currentDate)>0){
			itemv.setVisibility(View.VISIBLE);
    		TextView tv = (TextView)mMyView.findViewById(R.id.start);
    		tv.setText(sdf.format(mTask.mStartDate));
    		String sdate = DateUtils.formatDateTime(mActivity,
    	   			 mTask.mStartDate.getTime(), 
    	   			DateUtils.FORMAT_SHOW_DATE);
			tv.setText(sdate);
		}
		else{
			itemv.setVisibility(View.GONE);
		}
		
		itemv = mMyView.findViewById(R.id.end_container);
		if(mTask.mDueDate.compareTo(currentDate)>0){
			itemv.setVisibility(View.VISIBLE);
    		TextView tv = (TextView)mMyView.findViewById(R.id.end);
    		String sdate = DateUtils.formatDateTime(mActivity,
    	   			 mTask.mDueDate.getTime(), 
    	   			DateUtils.FORMAT_SHOW_DATE);
			tv.setText(sdate);
		}
		else{
			itemv.setVisibility(View.GONE);
		}
	
    	itemv = mMyView.findViewById(R.id.completed_container);
		// The completed row needs both the complete flag and a completion date after the epoch.
		if(mTask.mIsComplete && mTask.mCompletedDate.compareTo(currentDate)>0){
			itemv.setVisibility(View.VISIBLE);

    		TextView tv = (TextView)mActivity.findViewById(R.id.completed_at);
    		String sdate = DateUtils.formatDateTime(mActivity,
    	   			mTask.mCompletedDate.getTime(), 
    	   			DateUtils.FORMAT_SHOW_DATE);
			tv.setText(sdate);
		}
		else{
			itemv.setVisibility(View.GONE);
		}
		
		itemv = mMyView.findViewById(R.id.reminder_container);
		// The reminder row appears only for unfinished tasks with a reminder turned on and a time
		// after the epoch; it shows the date, a space, then the time.
		if(mTask.mReminderStatus && !mTask.mIsComplete
				&& mTask.mReminderAt.compareTo(currentDate)>0){
			itemv.setVisibility(View.VISIBLE);

    		TextView tv = (TextView)mActivity.findViewById(R.id.reminder_at);
    		String stime = DateUtils.formatDateTime(mActivity,
    			mTask.mReminderAt.getTime(), 
    			DateUtils.FORMAT_SHOW_TIME);
    		String sdate = DateUtils.formatDateTime(mActivity,
    	   			mTask.mReminderAt.getTime(), 
    	   			DateUtils.FORMAT_SHOW_DATE);
	
			tv.setText(sdate + " " + stime);
			
		}
		else{
			itemv.setVisibility(View.GONE);
		}		//importance
		
		itemv = mMyView.findViewById(R.id.importance_container);
		// Importance 1 hides the row; 2 shows the high label and 0 the low label, while any other
		// value shows the row without setting its text.
		if(mTask.mImportance!=1){
			itemv.setVisibility(View.VISIBLE);
    		TextView tv = (TextView)mActivity.findViewById(R.id.importance);
    		
    		if(mTask.mImportance == 2)
    			tv.setText(getString(R.string.high));
    		else if(mTask.mImportance == 0)
    			tv.setText(getString(R.string.low));
		}
		else{
			itemv.setVisibility(View.GONE);
		}
		
		itemv = mMyView.findViewById(R.id.sensitivity_container);
		// Sensitivity 0 hides the row; 1, 2 and 3 map to the personal, private and confidential
		// labels.
		if(mTask.mSensitivity!=0){
			itemv.setVisibility(View.VISIBLE);
    		TextView tv = (TextView)mActivity.findViewById(R.id.sensitivity);
    		if(mTask.mSensitivity == 3){
    			tv.setText(getString(R.string.task_sensitivity_confidential));
    			
    		}
    		else if(mTask.mSensitivity == 1){
    			tv.setText(getString(R.string.task_sensitivity_personal));
    		}
    		else if(mTask.mSensitivity == 2){
    			tv.setText(getString(R.string.task_sensitivity_private));
    		}
		}
		else{
			itemv.setVisibility(View.GONE);
		}
		
		itemv = mMyView.findViewById(R.id.category_container);
		// Category ids are stored separated by "~" and shown comma-separated, so "a~b" is
		// displayed as "a,b".
		if(mTask.mCatIDs != null && mTask.mCatIDs.length()>0){
			itemv.setVisibility(View.VISIBLE);
    		TextView tv = (TextView)mMyView.findViewById(R.id.category);
    		tv.setText(mTask.mCatIDs.replace("~",","));
		}
		else {
			itemv.setVisibility(View.GONE);
		}
		
		View v = mMyView.findViewById(R.id.completed);
		if(mTask.mIsComplete){
			v.setVisibility(View.VISIBLE);
		}
		else{
			v.setVisibility(View.GONE);	
		}
	
        // The reminder flag, like the reminder row, is hidden once the task is complete.
        v = mMyView.findViewById(R.id.reminder);
		if(mTask.mReminderStatus && !mTask.mIsComplete){
			v.setVisibility(View.VISIBLE);
		}
		else{
			v.setVisibility(View.GONE);	
		}
		

		// A recurrence type of -1 means no repeat, which hides the repeat flag.
		v = mMyView.findViewById(R.id.repeat);
		if(mTask.mRecurrenceType != -1){
			v.setVisibility(View.VISIBLE);
		}
		else{
			v.setVisibility(View.GONE);	
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_completed:
			setTaskCompleted();
			break;
		case R.id.btn_edit:
			onEdit();
			break;
		case R.id.btn_delete:
			onDelete();
			break;
		default:
			break;
		}
	}
	/**
	 * Only asks for confirmation; the delete itself runs in onDelete(long, long) from the dialog's
	 * positive button.
	 */
	public void onDelete(){
		mActivity.showDialog(TASKVIEW_DIALOG_REMOVE_TASK);
	}
	
	public Dialog onCreateDialog(int id){
		Dialog dialog = null;
		switch(id){
		case TASKVIEW_DIALOG_REMOVE_TASK:
			dialog = createDeleteEmailDialog();
			break;
		default:
			break;
		}
		return dialog;
	}
	 private Dialog createDeleteEmailDialog() {
	        Dialog dialog = new AlertDialog.Builder(mActivity)
	                .setIcon(android.R.drawable.ic_dialog_alert)
	                .setTitle(R.string.account_delete_dlg_task)
	                .setMessage(getString(R.string.account_delete_dlg_instructions_task))
	                .setPositiveButton(
	                	R.string.okay_action, new DialogInterface.OnClickListener() {
	                		public void onClick(DialogInterface dialog, int whichButton) {
	                			// mTask is read when the button is clicked, so the task deleted is
	                			// the one shown at that moment.
	                			onDelete(mTask.mId,mTask.mAccountID);
	                		}
	                }).setNegativeButton(R.string.cancel_action,
	                	new DialogInterface.OnClickListener() {
	                		public void onClick(DialogInterface dialog, int whichButton) {
	                			mActivity.dismissDialog(TASKVIEW_DIALOG_REMOVE_TASK);
	                		}
	                }).create();
	        return dialog;
	    }
	 
	/**
	 * Tells the listener, marks the task with operation code 2, requests a folder sync and shows a
	 * one-item toast. If the account then has no tasks, the activity finishes or mOPManager shows
	 * its left pane. Any exception is logged, and the remaining steps are skipped.
	 */
	private void onDelete(long taskID,long accountId) {
		try {
			if(mTaskOperator!=null){
				mTaskOperator.taskDelete(taskID);
			}
			
			TaskController.setTaskOperation(mActivity, taskID, 2);
			
			refreshTaskToServer();

            Toast.makeText(mActivity, getResources().getQuantityString(
                    R.plurals.task_deleted_toast, 1), Toast.LENGTH_SHORT).show();
            int accountTaskCount = TaskController.getCurrentAccountTaskCount(mActivity, mTask.mAccountID);

            if (accountTaskCount == 0) {
            	if(mOPManager == null)
            		mActivity.finish();
            	else
            		mOPManager.showLeft();
            } 
		} catch (Exception e) {
			LogHelper.d("Email","del failed!" + e.getMessage(), e);
		}
	}

	/**
	 * mEdit is set even when no task is loaded, so the next onResume forces a reload of mTaskId.
	 */
	public void onEdit(){
		if(mTask!=null){
			TaskCompose.actionView(mActivity,mTask.mId);
		}
		mEdit = true;
	}

	private boolean mEdit = false;
	/**
	 * Toggles completion. The new state is written through TaskController and a sync is requested,
	 * then the local copy is flipped and stamped with the current time so the views can update
	 * without a reload. The button shows the opposite action: an incomplete task's button reads
	 * completed.
	 */
	public void setTaskCompleted(){

		if (mTask != null) {
			TaskController.setTaskCompleted(mActivity, mTask.mId,!mTask.mIsComplete);
			
			refreshTaskToServer();
			mTask.mIsComplete = !mTask.mIsComplete;
			mTask.mCompletedDate = new Date();
			if(mTask.mIsComplete==false){
				mCompleteButtom.setText(R.string.completed);
			}
			else{
				mCompleteButtom.setText(R.string.incompleted);
			}

			// Same epoch test as ShowTaskInfo; a task just marked incomplete hides the completed
			// row even though its date was just set.
			final Date currentDate = new Date(0);
			
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
    		
    	
        	View itemv = mMyView.findViewById(R.id.completed_container);
    
    		if(mTask.mIsComplete && mTask.mCompletedDate.compareTo(currentDate)>0){
    			itemv.setVisibility(View.VISIBLE);

        		final TextView tv = (TextView)mMyView.findViewById(R.id.completed_at);
        		String sdate = DateUtils.formatDateTime(mActivity,
        	   			mTask.mCompletedDate.getTime(), 
        	   			DateUtils.FORMAT_SHOW_DATE);
    			tv.setText(sdate);
    		}
    		else{
    			itemv.setVisibility(View.GONE);
    		}


    		View v = mMyView.findViewById(R.id.completed);
			if(mTask.mIsComplete){
				v.setVisibility(View.VISIBLE);
			}
			else{
				v.setVisibility(View.GONE);	
			}
		
			// The listener gets the new state after the views change.
			if(mTaskOperator != null){
				mTaskOperator.taskCompletedChanged(mTask.mIsComplete);
			}
		}
	}

 	private void refreshTaskToServer() {
		// A folder id below zero means the task has no folder to sync, so no update is requested.
		if (mTask != null && mTask.mFolderID>=0) {
			mController.updateMailbox(mTask.mAccountID, mTask.mFolderID, true);
		}
	}
    
	/**
	 * Loads one task off the UI thread and applies it on the UI thread. The id is copied in the
	 * constructor, so later changes to the fragment's mTaskId do not change which task this load
	 * fetches.
	 */
	private class LoadTaskTask extends AsyncTask<Void, Void, Task> {

		private long mTaskId;
		
		public LoadTaskTask(long taksID){
			mTaskId = taksID;
		}
		@Override
		protected Task doInBackground(Void... params) {
			return TaskController.getTask(mActivity, mTaskId);
		}
		@Override
		protected void onPostExecute(Task data){
			// A null result leaves the previous mTask and all views unchanged.
			if(data !=null){
				mTask = data;
				if(mTask.mIsComplete==false){
					mCompleteButtom.setText(R.string.completed);
				}
				else{
					mCompleteButtom.setText(R.string.incompleted);
				}

				ShowTaskInfo();
				ShowTaskBodyInfo();
				// The listener gets the completion state first, then the whole task.
				if(mTaskOperator != null){
					mTaskOperator.taskCompletedChanged(mTask.mIsComplete);
					mTaskOperator.taskDetail(data);
				}
			}
		}
	}	  

}
