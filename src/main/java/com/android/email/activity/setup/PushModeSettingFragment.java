/*
 * Edits an account's push schedule: whether push is turned off on weekends and outside a work
 * window, and that window's start and end times. onCreateView reloads the account from the id in
 * its arguments, wires the checkboxes and buttons to this fragment, and fills them from the
 * account. The time buttons open a picker whose result goes to the shared TimeSetListener, which
 * updates the chosen Calendar and its label. Done copies the widgets back into the account, passes
 * them to Account.update and asks SetWorkdayService to reschedule. Both Done and Cancel then go
 * back.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.android.email.R;
import com.android.email.service.SetWorkdayService;
import com.android.emailcommon.provider.Account;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/*
 * 主要用来实现推送邮件模式的设置
 */
public class PushModeSettingFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    /**
     * Key for the Account parcel read back in onCreateView, where only its id is used.
     */
    private static final String BUNDLE_KEY_ACCOUNT 
        = "PushModeSettingFragment.account";    

	private CheckBox mPushmode_weekend;
	private CheckBox mPushmode_weekday;
	private Button mStartTime;
	private Button mEndTime;
	private Button mSaveButton;
    protected Context mContext;
    protected Activity mActivity;
    private Account mAccount;
    /**
     * Both calendars start on the same current date, so comparing their millis in
     * adjustBoundedDate compares only the chosen times.
     */
    Calendar mStartCal = Calendar.getInstance();
    Calendar mEndCal = Calendar.getInstance();
    /**
     * A single listener serves both pickers. onSetStartTime and onSetEndTime retarget it before
     * each dialog, so it writes to whichever Calendar and button were set last.
     */
    TimeSetListener mTimeSetListener = new TimeSetListener();
    /**
     * The 24-hour "HH:mm" text is what the labels show and what onSaveSetting stores, which
     * matches the split on ':' in InitPushModeSetting.
     */
    SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");
    
    public static synchronized Bundle getArgs(Account account){
        final Bundle args = new Bundle();
        args.putParcelable(BUNDLE_KEY_ACCOUNT, account);
        return args;    	
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mActivity = activity;
    }
    
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel:
			mActivity.onBackPressed();
			break;
		case R.id.done:
			// Saving runs before going back, while the views still exist.
			onSaveSetting( );
			mActivity.onBackPressed();
			break;
		case R.id.start_time:
			onSetStartTime();			
			break;	
		case R.id.end_time:
			onSetEndTime();			
			break;					
		default:
			break;	
		}
	}

	private void onSetStartTime(){
    	mTimeSetListener.mLabelView = mStartTime;
    	mTimeSetListener.mDateTime = mStartCal;
    	// Opens at the current start time in 24-hour mode.
    	new TimePickerDialog(mContext, 
    			 mTimeSetListener, 
    			 mStartCal.get(Calendar.HOUR_OF_DAY), 
    			 mStartCal.get(Calendar.MINUTE),
    			 true).show();

	}
	
	private void onSetEndTime(){
		mTimeSetListener.mLabelView = mEndTime;
    	mTimeSetListener.mDateTime = mEndCal;
    	new TimePickerDialog(mContext, 
    			             mTimeSetListener, 
    			             mEndCal.get(Calendar.HOUR_OF_DAY), 
    			             mEndCal.get(Calendar.MINUTE),
    			             true).show();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    // The argument is used only for its id; a fresh copy is loaded so the screen shows the
	    // stored values.
	    mAccount = getArguments().getParcelable(BUNDLE_KEY_ACCOUNT);
	    mAccount = Account.restoreAccountWithId(getActivity(), mAccount.mId);	    
        final int layoutId = R.layout.push_mode_settings_fragment;
        final View view  = inflater.inflate(layoutId, container, false);
    	mPushmode_weekend = (CheckBox)view.findViewById(R.id.pushmode_weekend);
    	mPushmode_weekday = (CheckBox)view.findViewById(R.id.pushmode_weekday);
    	mStartTime = (Button)view.findViewById(R.id.start_time);
    	mEndTime = (Button)view.findViewById(R.id.end_time);
    	mStartTime.setOnClickListener(this);
    	mEndTime.setOnClickListener(this);
    	mPushmode_weekend.setOnCheckedChangeListener( this);
        mPushmode_weekday.setOnCheckedChangeListener( this);
    	
        mSaveButton = (Button)view.findViewById(R.id.done);
        mSaveButton.setOnClickListener( this);
        
        view.findViewById(R.id.cancel).setOnClickListener( this);
        
        // Must run after the views are found and the listeners are set. Its setChecked calls can
        // fire onCheckedChanged, which only toggles the time buttons.
        InitPushModeSetting();
        
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
    
    private class TimeSetListener
    implements TimePickerDialog.OnTimeSetListener {
    	public Button mLabelView = null;
    	public Calendar mDateTime = null;
		public void onTimeSet(TimePicker view, int hourOfDay, 
			int minute) {
			// Only hour and minute change. The shared date stays the same, so the start/end
			// comparison remains valid.
			mDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			mDateTime.set(Calendar.MINUTE, minute);
			mLabelView.setText(
			   mTimeFormat.format(mDateTime.getTime()));
            // Runs after either picker, so an end time earlier than the start is pulled up to the
            // start.
            adjustBoundedDate();
		}
	}
    

    private void adjustBoundedDate() {

        // For example, with start 09:00 and end picked as 08:30, the end becomes 09:00 and its
        // label is rewritten.
        if ( mEndCal.getTimeInMillis() <
            mStartCal.getTimeInMillis()) {
            mEndCal.setTime(mStartCal.getTime());
            mEndTime.setText(mTimeFormat.format(
                mEndCal.getTime()));
        }
    }

	private void InitPushModeSetting(){
		if(mAccount != null){ 
			mPushmode_weekend.setChecked(mAccount.mDeactivatedWeekend);
			// This checkbox governs whether the time buttons are enabled, and onSetweekday syncs
			// them right away.
			mPushmode_weekday.setChecked(mAccount.mDeactivatedNonnworkingtimes);			
			onSetweekday();
			// Stored times are parsed as "H:M" text; for example, "08:30" gives hour 8 and minute
			// 30.
			int starthour = Integer.valueOf(mAccount.mStartWorkTime.split(":")[0]);
			int startmin = Integer.valueOf(mAccount.mStartWorkTime.split(":")[1]);	
			int endhour = Integer.valueOf(mAccount.mEndWorkTime.split(":")[0]);
			int endmin = Integer.valueOf(mAccount.mEndWorkTime.split(":")[1]);	
			mStartCal.set(Calendar.HOUR_OF_DAY, starthour);
			mStartCal.set(Calendar.MINUTE, startmin);
			mEndCal.set(Calendar.HOUR_OF_DAY, endhour);
			mEndCal.set(Calendar.MINUTE, endmin);		
			mStartTime.setText(mTimeFormat.format(mStartCal.getTime()));	
			mEndTime.setText(mTimeFormat.format(mEndCal.getTime()));	
			
		}
    }

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		switch(v.getId()){
			// Only the work-time checkbox affects other widgets; the weekend box is read at save
			// time.
			case R.id.pushmode_weekday:
				onSetweekday();
				break;
			default:
				break;				
		}		
	}
    private void onSetweekday(){
    	mStartTime.setEnabled(mPushmode_weekday.isChecked());
    	mEndTime.setEnabled(mPushmode_weekday.isChecked());
    }
    
    private void onSaveSetting(){   
    	if(mAccount != null){
    		mAccount.mDeactivatedWeekend = mPushmode_weekend.isChecked();
    		mAccount.mDeactivatedNonnworkingtimes = mPushmode_weekday.isChecked();
    		// Saves the button labels, which hold the "HH:mm" text written by the picker or by the
    		// initial load.
    		mAccount.mStartWorkTime = (String)mStartTime.getText();
    		mAccount.mEndWorkTime = (String)mEndTime.getText();
    		// The same values set on the in-memory fields are passed as column values, so the
    		// stored row and this Account object agree.
    		ContentValues cv = new ContentValues();
    		cv.put("deactivatedweekend", mAccount.mDeactivatedWeekend);
    		cv.put("deactivatedNonnworkingtimes", mAccount.mDeactivatedNonnworkingtimes);
    		cv.put("workstarttime", mAccount.mStartWorkTime);
    		cv.put("workendtime", mAccount.mEndWorkTime);
    		mAccount.update(mContext, cv);
    		// Runs after the update, so rescheduling sees the new settings.
    		SetWorkdayService.actionReschedule(getActivity());    		
    	}		    	
    }
}
