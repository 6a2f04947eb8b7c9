/*
 * Lets the user edit an existing task or create a new one on a single screen, and writes it back
 * through TaskController. actionView opens it for a task id and actionViewFromMailbox for a new
 * task in a folder. initTask loads or builds mTask, initTaskInfo copies it into the widgets, and
 * onSaveTask copies the widget values back before saving or updating and asking the Controller to
 * sync the folder. Start, due and reminder times live in three Calendar fields that the shared
 * picker listeners change in place. Recurrence is edited on TaskComposeRecurrence, which returns a
 * replacement Task parcel.
 */
package com.android.exchange.tasks.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.android.email.Controller;
import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.email.activity.setup.SpinnerOption;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Task;
import com.android.emailcommon.provider.TaskController;
import com.android.emailcommon.utility.Utility;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TaskCompose extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

	/**
	 * Intent extras carry the task id and the mailbox id. A value of -1 marks the one not in use,
	 * since initTask only acts on ids above zero.
	 */
	private static final String EXTRA_TASK_ID = "com.android.exchange.TaskCompose_task_id";
	//set info from TaskComposeRecurrence
	private static final int SET_RECURRENCE_INFO = 1;
	private static final String EXTRA_MAILBOX_ID = "com.android.exchange.TaskCompose_mailbox_id";
	private EditText mSubjectView = null;
	private Spinner mPriorityView = null;
	private Spinner mStatusView = null;
	private CheckBox mBoundedView = null;
	private Button mStartView = null;
	private Button mDueView = null;
	private Spinner mSensitivityView = null;
	private Button mRecurrenceView = null;
	private CheckBox mReminderView = null;
	private Button mReminderDateView = null;
	private Button mReminderTimeView = null;
	private EditText mBodyView = null;
	private EditText mCategoryView = null;
	/**
	 * The task being edited. It stays null when neither id resolves, and onSaveTask then closes
	 * without writing anything.
	 */
	private Task mTask = null;
    private Mailbox mMailbox = null;
	private long mTaskID = -1;
	private long mMailboxID = -1;
	SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * Working copies of the three timestamps. The picker listeners write into these objects
	 * directly, and onSaveTask reads start and due only when the bounded checkbox is on.
	 */
	Calendar mStartDate = Calendar.getInstance();
	Calendar mDueDate = Calendar.getInstance();
	Calendar mReminderDate = Calendar.getInstance();
	/**
	 * One listener instance of each kind is shared by every picker, and each launch point
	 * retargets its fields before showing a dialog.
	 */
	DateListener mDateListener = new DateListener();
	TimeSetListener mTimeSetListener = new TimeSetListener();
    private final Controller mController;
	
	/**
	 * Writes a picked date into whichever Calendar and label were assigned last, keeping that
	 * calendar's time of day.
	 */
	private class DateListener implements DatePickerDialog.OnDateSetListener
	{
		public Button mLabelView = null;
		public Calendar mDateTime = null;

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mDateTime.set(Calendar.YEAR, year);
			mDateTime.set(Calendar.MONTH, monthOfYear);
			mDateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			mLabelView.setText(DateFormat.format("E, MMM dd, yyyy", mDateTime));
			// Runs after every date pick, reminder dates included, so a start date moved past the
			// due date drags the due date along.
			adjustBoundedDate();
		}
		
	}
	
	/**
	 * Used only for the reminder time. It sets hour and minute on mReminderDate and shows them as
	 * HH:mm.
	 */
	private class TimeSetListener implements TimePickerDialog.OnTimeSetListener
	{
		public Button mLabelView = null;
		public Calendar mDateTime = null;

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mDateTime.set(Calendar.MINUTE, minute);
			mLabelView.setText(mTimeFormat.format(mDateTime.getTime()));
		}
		
	}
	
	/**
	 * Routes the button clicks registered in onCreate. The start button's handler is onStartData.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_date:
			onStartData();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.btn_save:
			onSaveTask();
			break;
		case R.id.due_date:
			onDueDate();
			break;
		case R.id.recurrence:
			onRecurrence();
			break;
		case R.id.reminder_date:
			onReminderDate();
			break;
		case R.id.reminder_time:
			onReminderTime();
			break;
		default:
			break;
		}
	}

	/**
	 * Both checkboxes only toggle whether their date buttons are enabled. What gets stored is
	 * decided at save time.
	 */
	@Override
	public void onCheckedChanged(CompoundButton v, boolean value) {
		switch (v.getId()) {
		case R.id.bounded:
			onBoundedCheckedChanged(value);
			break;
		case R.id.reminder:
			onReminderCheckedChanged(value);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the screen for an existing task. The mailbox extra of -1 means no new task can be
	 * built if the load fails.
	 */
	public static void actionView(Context context, long taskID) {
        Intent i = new Intent(context, TaskCompose.class);
		i.putExtra(EXTRA_TASK_ID, taskID);
		i.putExtra(EXTRA_MAILBOX_ID, -1L);
        context.startActivity(i);
	}

	/**
	 * Opens the screen for a new task filed in the given mailbox.
	 */
	public static void actionViewFromMailbox(Context context, long mailboxID){
        Intent i = new Intent(context, TaskCompose.class);
		i.putExtra(EXTRA_TASK_ID, -1L);
		i.putExtra(EXTRA_MAILBOX_ID, mailboxID);
        context.startActivity(i);
		
	}

	public TaskCompose() {
		super();
		mController = Controller.getInstance(getApplication());
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
    	setContentView(R.layout.task_compose);
    	setTitle(R.string.task_compose_title);
    	getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_HOME_AS_UP, android.app.ActionBar.DISPLAY_HOME_AS_UP);
    	// When Utility.testTargetCopy matches, the action bar gets a different background
    	// drawable.
    	if(Utility.testTargetCopy("P893A20")){
    		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header_convo_view_sender_bg_holo));
    	}
    	
    	mSubjectView = (EditText)findViewById(R.id.subject);
    	mPriorityView = (Spinner)findViewById(R.id.priority);
    	mStatusView = (Spinner)findViewById(R.id.status);
    	mBoundedView = (CheckBox)findViewById(R.id.bounded);
    	mStartView = (Button)findViewById(R.id.start_date);
    	mDueView = (Button)findViewById(R.id.due_date);
    	mSensitivityView = (Spinner)findViewById(R.id.sensitivity);
    	mRecurrenceView = (Button)findViewById(R.id.recurrence);
    	mReminderView = (CheckBox)findViewById(R.id.reminder);
    	mReminderDateView = (Button)findViewById(R.id.reminder_date);
    	mReminderTimeView = (Button)findViewById(R.id.reminder_time);
    	mBodyView = (EditText)findViewById(R.id.body);
    	mCategoryView = (EditText)findViewById(R.id.category);
    	
    	initPriorityView();
    	initStatusView();
    	initSensitivityView();
    	mBoundedView.setOnCheckedChangeListener(this);
    	mReminderView.setOnCheckedChangeListener(this);
    	Date today = new Date();
    	// The reminder, start and due buttons start disabled and show today's date. Their
    	// checkboxes enable them.
    	mReminderDateView.setEnabled(false);
    	mReminderTimeView.setEnabled(false);
    	Format formatDate = new SimpleDateFormat("E, MMM dd, yyyy");
    	mReminderDateView.setText(formatDate.format(today));
    	mReminderTimeView.setText("08:00");
    	mStartView.setEnabled(false);
        mStartView.setText(formatDate.format(today));
    	mDueView.setEnabled(false);
    	mDueView.setText(formatDate.format(today));
    	// Start and due default to midnight today and the reminder to 08:00 today, matching the
    	// labels set above.
    	mStartDate.set(Calendar.HOUR_OF_DAY, 0);
    	mStartDate.set(Calendar.MINUTE, 0);
    	mStartDate.set(Calendar.SECOND, 0);
    	mStartDate.set(Calendar.MILLISECOND, 0);
    	mDueDate.set(Calendar.HOUR_OF_DAY, 0);
    	mDueDate.set(Calendar.MINUTE, 0);
    	mDueDate.set(Calendar.SECOND, 0);
    	mDueDate.set(Calendar.MILLISECOND, 0);
    	mReminderDate.set(Calendar.HOUR_OF_DAY, 8);
    	mReminderDate.set(Calendar.MINUTE, 0);
    	mReminderDate.set(Calendar.SECOND, 0);
    	mReminderDate.set(Calendar.MILLISECOND, 0);
    	
    	mStartView.setOnClickListener(this);
    	mDueView.setOnClickListener(this);
    	mReminderDateView.setOnClickListener(this);
    	mReminderTimeView.setOnClickListener(this);
    	mRecurrenceView.setOnClickListener(this);
    	findViewById(R.id.btn_save).setOnClickListener(this);
    	findViewById(R.id.btn_cancel).setOnClickListener(this);
		// On a single pane the bottom Save and Cancel bar is hidden, leaving the options menu's
		// save and discard items.
		if(!UiUtilities.useTwoPane(this)){
			findViewById(R.id.btn_contain).setVisibility(View.GONE);
			findViewById(R.id.btn_save).setVisibility(View.GONE);
			findViewById(R.id.btn_cancel).setVisibility(View.GONE);
		}
    	// Runs last so that the setChecked calls in initTaskInfo reach the listeners registered
    	// above and enable the matching date buttons.
    	initTask();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	getMenuInflater().inflate(R.menu.task_compose_option, menu);
        return true;
    }
    
    /**
     * Home, back and discard all leave without saving. Only the save item writes the task.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case android.R.id.home:
	            onBackPressed();
	            return true;
            case R.id.save:
            	onSaveTask();
            	return true;
            case R.id.discard:
            	finish();
            	return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results without data go straight to the superclass.
		if(data == null){
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if(requestCode == SET_RECURRENCE_INFO ){
			// The recurrence screen returns a whole Task that replaces mTask. Subject, dates and
			// the other fields are re-read from the widgets at save time, so edits made on this
			// screen survive.
			mTask = (Task) data.getParcelableExtra("com.android.exchange.TaskCompose_task");
			initTaskInfoRecurrentType();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * A positive task id loads that task. If the load fails or no task id was given, a positive
	 * mailbox id yields a blank Task tied to that folder and its account.
	 */
	private void initTask()
	{
		Intent intent = getIntent();
		mTaskID = intent.getLongExtra(EXTRA_TASK_ID, -1);
		mMailboxID = intent.getLongExtra(EXTRA_MAILBOX_ID, -1);
		if(mTaskID > 0)
		{
			mTask = TaskController.getTask(this, mTaskID);
			if(mTask!=null){
				initTaskInfo();
			}else if(mMailboxID >0)
			{
				mMailbox = Mailbox.restoreMailboxWithId(this, mMailboxID);
				if(mMailbox!=null)
				{
					mTask = new Task();
					mTask.mFolderID = mMailbox.mId;
					mTask.mAccountID = mMailbox.mAccountKey;
				}
			}
		}else if(mMailboxID > 0)
		{
			mMailbox = Mailbox.restoreMailboxWithId(this, mMailboxID);
			if(mMailbox!=null)
			{
				mTask = new Task();
				mTask.mFolderID = mMailbox.mId;
				mTask.mAccountID = mMailbox.mAccountKey;
			}
		}
	}
	
	/**
	 * Copies mTask into the widgets. Dates not after the epoch mean no bounds, which is how
	 * onSaveTask stores an unbounded task, so the checkbox state round-trips.
	 */
	private void initTaskInfo()
	{
		Date minDate = new Date(0);
		mBodyView.setText(mTask.mBody);
		mSubjectView.setText(mTask.mSubject);
		SpinnerOption.setSpinnerOptionValue(mPriorityView, mTask.mImportance);
		// Status is set only for complete tasks. Otherwise the default 0 from initStatusView
		// stays.
		if(mTask.mIsComplete)
		{
			SpinnerOption.setSpinnerOptionValue(mStatusView, 1);
		}
		
		// Either date after the epoch marks the task bounded. Each non-null date is then copied
		// into its Calendar and label.
		if((mTask.mStartDate != null && mTask.mStartDate.compareTo(minDate)>0) ||(mTask.mDueDate !=null && mTask.mDueDate.compareTo(minDate)>0))
		{
			mBoundedView.setChecked(true);
			if(mTask.mStartDate != null){
				mStartDate.setTime(mTask.mStartDate);
				Format formatterStart = new SimpleDateFormat("E, MMM dd, yyyy");
				mStartView.setText(formatterStart.format(mTask.mStartDate));
			}
			if(mTask.mDueDate != null){
				mDueDate.setTime(mTask.mDueDate);
				Format formatterDue = new SimpleDateFormat("E, MMM dd, yyyy");
				mDueView.setText(formatterDue.format(mTask.mDueDate));
			}
		}else
		{
			mBoundedView.setChecked(false);
		}
		SpinnerOption.setSpinnerOptionValue(mSensitivityView, mTask.mSensitivity);
		// The stored reminder time is read only when the reminder flag is on. Otherwise the
		// 08:00-today default stays.
		if(mTask.mReminderStatus)
		{
			mReminderDate.setTime(mTask.mReminderAt);
			mReminderView.setChecked(true);
			Format formatter = new SimpleDateFormat("E, MMM dd, yyyy");
			mReminderDateView.setText(formatter.format(mTask.mReminderAt));
			mReminderTimeView.setText(mTimeFormat.format(mTask.mReminderAt));
		}
		initTaskInfoRecurrentType();
	}
	
	/**
	 * Shows categories with commas in place of the stored tildes and names the recurrence kind: 0
	 * day, 1 week, 2 or 3 month, 5 or 6 year, and any other value once.
	 */
	private void initTaskInfoRecurrentType()
	{
		if(mTask.mCatIDs!=null){
			mCategoryView.setText(mTask.mCatIDs.replace("~", ","));
		}
		if(mTask.mRecurrenceType==0){
			mRecurrenceView.setText(R.string.task_recurrence_type_day);
		}else if(mTask.mRecurrenceType==1){
			mRecurrenceView.setText(R.string.task_recurrence_type_week);
		}else if(mTask.mRecurrenceType==2){
			mRecurrenceView.setText(R.string.task_recurrence_type_month);
		}else if(mTask.mRecurrenceType==3){
			mRecurrenceView.setText(R.string.task_recurrence_type_month);
		}else if(mTask.mRecurrenceType == 5){
			mRecurrenceView.setText(R.string.task_recurrence_type_year);
		}else if(mTask.mRecurrenceType == 6){
			mRecurrenceView.setText(R.string.task_recurrence_type_year);
		}else{
			mRecurrenceView.setText(R.string.task_recurrence_type_once);
		}
	}
	
	/**
	 * Copies every widget into mTask, writes it, requests a folder sync and closes the screen.
	 */
	private void onSaveTask()
	{
		if(mTask == null){
			this.finish();
			return;
		}
		Date minDate = new Date(0);
		
		mTask.mSubject = mSubjectView.getText().toString();
		SpinnerOption option = (SpinnerOption)mPriorityView.getSelectedItem();
		// Option values are array indexes, so the stored importance, status and sensitivity are
		// positions in their resource arrays.
		mTask.mImportance = Integer.parseInt(option.value.toString());
		SpinnerOption statusOption = (SpinnerOption)mStatusView.getSelectedItem();
		int impleteInt = Integer.parseInt(statusOption.value.toString());
		// Status 1 means complete, and on each such save the completion date is set to now.
		if(impleteInt==1)
		{
			mTask.mIsComplete = true;
			mTask.mCompletedDate = new Date();
		}else
		{
			mTask.mIsComplete = false;
		}
		
		// Unbounded tasks store Date(0) for both dates, which initTaskInfo reads back as
		// unbounded.
		if(mBoundedView.isChecked())
		{
			mTask.mStartDate = mStartDate.getTime();
			mTask.mDueDate = mDueDate.getTime();
		}else
		{
			mTask.mStartDate = minDate;
			mTask.mDueDate = minDate;
		}
		SpinnerOption sensitivityOption = (SpinnerOption)mSensitivityView.getSelectedItem();
		mTask.mSensitivity = Integer.parseInt(sensitivityOption.value.toString());
		
		// Both branches store the reminder calendar's time. Only the flag records whether it
		// applies.
		if(mReminderView.isChecked())
		{
			mTask.mReminderStatus = true;
			mTask.mReminderAt = mReminderDate.getTime();
		}else
		{
			mTask.mReminderStatus = false;
			mTask.mReminderAt = mReminderDate.getTime();
		}
		
		mTask.mBody = mBodyView.getText().toString();
		mTask.mCatIDs = mCategoryView.getText().toString();
		if(mTask.mCatIDs != null){
			// The first comma-separated entry becomes the primary category and separators are
			// stored as tildes. For example, work,home gives primary work and is stored as
			// work~home.
			String[] Cats = mTask.mCatIDs.split(",");
			mTask.mPrimaryCategory = "";
			if(Cats.length>0)
			{
				mTask.mPrimaryCategory = Cats[0];
			}
			
			mTask.mCatIDs = mTask.mCatIDs.replace(",", "~");
		}
		
		// Tasks that are already saved are updated with operation 1, and new ones are saved with
		// operation 0.
		if(mTask.isSaved())
		{
			mTask.mOperation = 1;
			TaskController.updateTask(this, mTask);
		}else
		{
			mTask.mOperation = 0;
			TaskController.saveTask(this, mTask);
		}
		
		refreshTaskToServer();
		this.finish();
	}

	/**
	 * Asks the Controller to sync the task's folder for its account when the folder id is not
	 * negative.
	 */
	private void refreshTaskToServer()
	{
		if(mTask!=null && mTask.mFolderID >=0){
				//if we have a mailbox, refresh it
				mController.updateMailbox(mTask.mAccountID, mTask.mFolderID, false);
		}

	}

	/**
	 * Builds the priority spinner from the resource array, with each option's value being its
	 * index, and selects value 1.
	 */
	private void initPriorityView()
	{
		CharSequence[] priorityArray = getResources().getTextArray(R.array.task_priority_array);
    	SpinnerOption[] priorityItems = new SpinnerOption[priorityArray.length];
    	for (int i = 0; i < priorityArray.length; i++) {
    		priorityItems[i] = new SpinnerOption(i,priorityArray[i].toString());
    	}
    	ArrayAdapter<SpinnerOption> prioprityOptionsAdapter = 
    		new ArrayAdapter<SpinnerOption>(this, android.R.layout.simple_spinner_item, priorityItems);
    	prioprityOptionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	mPriorityView.setAdapter(prioprityOptionsAdapter);
    	SpinnerOption.setSpinnerOptionValue(mPriorityView, 1);
	}
	
	
	/**
	 * Same pattern as priority, defaulting to value 0, which onSaveTask treats as not complete.
	 */
	private void initStatusView()
	{
		CharSequence[] statusArray = getResources().getTextArray(R.array.complete_status_array);
    	SpinnerOption[] items = new SpinnerOption[statusArray.length];
    	for (int i = 0; i < statusArray.length; i++) {
    		items[i] = new SpinnerOption(i,statusArray[i].toString());
    	}
    	ArrayAdapter<SpinnerOption> optionsAdapter = 
    		new ArrayAdapter<SpinnerOption>(this, android.R.layout.simple_spinner_item, items);
    	optionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	mStatusView.setAdapter(optionsAdapter);
    	SpinnerOption.setSpinnerOptionValue(mStatusView, 0);
    }
	
	/**
	 * Same pattern again, defaulting to value 0.
	 */
	private void initSensitivityView()
	{
		CharSequence[] sensitivityArray = getResources().getTextArray(R.array.sensitivity_array);
    	SpinnerOption[] items = new SpinnerOption[sensitivityArray.length];
    	for (int i = 0; i < sensitivityArray.length; i++) {
    		items[i] = new SpinnerOption(i,sensitivityArray[i].toString());
    	}
    	ArrayAdapter<SpinnerOption> optionsAdapter = 
    		new ArrayAdapter<SpinnerOption>(this, android.R.layout.simple_spinner_item, items);
    	optionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	mSensitivityView.setAdapter(optionsAdapter);
    	SpinnerOption.setSpinnerOptionValue(mSensitivityView, 0);
    }
	
	private void onReminderCheckedChanged(boolean value)
	{
		if(value)
		{
			mReminderDateView.setEnabled(true);
			mReminderTimeView.setEnabled(true);
		}else
		{
			mReminderDateView.setEnabled(false);
			mReminderTimeView.setEnabled(false);
		}
	}
	
	private void onBoundedCheckedChanged(boolean value)
	{
		if(value)
		{
			mStartView.setEnabled(true);
			mDueView.setEnabled(true);
		}else
		{
			mStartView.setEnabled(false);
			mDueView.setEnabled(false);
		}
	}
	
	/**
	 * Points the shared date listener at the due calendar and label, then opens a picker seeded
	 * with the current due date.
	 */
	private void onDueDate()
	{
		
		mDateListener.mLabelView = mDueView;
		mDateListener.mDateTime = mDueDate;
		new DatePickerDialog(this, 
				mDateListener,
				mDueDate.get(java.util.Calendar.YEAR), 
				mDueDate.get(java.util.Calendar.MONTH), 
				mDueDate.get(java.util.Calendar.DAY_OF_MONTH)).show();
	}
	
	/**
	 * Same as onDueDate but for the start date. adjustBoundedDate then pushes the due date forward
	 * if needed.
	 */
	private void onStartData()
	{
		mDateListener.mLabelView = mStartView;
		mDateListener.mDateTime = mStartDate;
		new DatePickerDialog(this, 
				mDateListener,
				mStartDate.get(java.util.Calendar.YEAR), 
				mStartDate.get(java.util.Calendar.MONTH), 
				mStartDate.get(java.util.Calendar.DAY_OF_MONTH)).show();
	}
	
	/**
	 * Retargets the shared date listener at the reminder calendar, so the picked day replaces only
	 * its date and keeps the chosen hour and minute.
	 */
	private void onReminderDate()
	{
		mDateListener.mLabelView = mReminderDateView;
		mDateListener.mDateTime = mReminderDate;
		new DatePickerDialog(this, 
				mDateListener,
				mReminderDate.get(java.util.Calendar.YEAR), 
				mReminderDate.get(java.util.Calendar.MONTH), 
				mReminderDate.get(java.util.Calendar.DAY_OF_MONTH)).show();
	}
	
	/**
	 * Opens a 24-hour time picker that writes into mReminderDate and keeps its date.
	 */
	private void onReminderTime()
	{
		mTimeSetListener.mLabelView = mReminderTimeView;
		mTimeSetListener.mDateTime = mReminderDate;
		new TimePickerDialog(this, 
				mTimeSetListener, 
				mReminderDate.get(java.util.Calendar.HOUR_OF_DAY), 
				mReminderDate.get(java.util.Calendar.MINUTE), true).show();
	}
	
	/**
	 * Keeps the due date no earlier than the start date. With start on the 10th and due on the
	 * 5th, due becomes the 10th and its label is redrawn; a due date equal to or later than start
	 * is left alone.
	 */
	private void adjustBoundedDate()
	{
		if(mStartDate.getTimeInMillis() > mDueDate.getTimeInMillis())
		{
			mDueDate.setTime(mStartDate.getTime());
			mDueView.setText(DateFormat.format("E, MMM dd, yyyy", mDueDate));
		}
	}
	
	/**
	 * Hands the current mTask to TaskComposeRecurrence. Its reply arrives in onActivityResult
	 * under SET_RECURRENCE_INFO.
	 */
	private void onRecurrence()
	{
		Intent oInt = new Intent();
		oInt.setClass(this, TaskComposeRecurrence.class);
		oInt.putExtra("com.android.exchange.TaskCompose_task", mTask);
		oInt.setAction("set_recurrence_info");
    	startActivityForResult(oInt, SET_RECURRENCE_INFO);
		
	}
	
	
	
}
