/*
 * Runs a backup or restore job on the IntentService worker thread when asked by a wrapped
 * broadcast intent, and reports the outcome through toasts or follow-up actions.
 * startBackupActionResponseService stores the caller's context in a static field and starts this
 * service with the original intent as an extra. onHandleIntent unwraps that intent and reads
 * menu_index to choose the job. The job reports through onReport, onError and onProgress, which
 * use the stored context, so the static field must be set before a job runs.
 */
package com.android.email.dbbackup;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.android.email.R;
import com.android.email.dbbackup.backupUtil.job.Job;
import com.android.email.dbbackup.backupUtil.job.JobBackup;
import com.android.email.dbbackup.backupUtil.job.JobConstants;
import com.android.email.dbbackup.backupUtil.job.JobRestore;
import com.android.emailcommon.utility.Utility;

public class EmailBackupActionProcessorService extends IntentService implements Job.Callback, JobConstants {

	/**
	 * Shared by all instances. It is set only by startBackupActionResponseService and read by
	 * every callback.
	 */
	static Context mContext;
	
	public EmailBackupActionProcessorService() {
		super("com.android.email.action.backup");
	}
	
	public static void startBackupActionResponseService(Context context, Intent intent) {
		mContext = context;
		Intent i = new Intent(context, EmailBackupActionProcessorService.class);
        i.setAction("com.android.email.action.backup");
        // Carries the received broadcast unchanged, so onHandleIntent can read its action and
        // extras.
        i.putExtra(Intent.EXTRA_INTENT, intent);
        context.startService(i);
    }
	
	
	@Override
   protected void onHandleIntent(Intent intent) {
		Intent inIntent = null;
		String inAction = null;
		
       if ("com.android.email.action.backup".equals(intent.getAction())) {
       	inIntent = ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
       	inAction = inIntent.getAction();
       	
       	if ("com.android.email.action.backup".equals(inAction)) {
           	// An index of 0 runs a backup and 1 a restore from menu_path. A missing index gives
           	// -1, and nothing runs.
           	switch (inIntent.getIntExtra("menu_index", -1)) {			
       			case 0: // backup
       				Job oB = new JobBackup(this, 1);
					oB.setCallback(this);
					oB.doAction();
           			break;
       			case 1: // restore
       				String mTarget = inIntent.getStringExtra("menu_path");
       	            // A restore without a target path is skipped.
       	            if(mTarget != null){
       	            	
       	            	Job oR = new JobRestore(this, 1);
       					oR.setTarget(mTarget);
       	            	oR.setCallback(this);
       					oR.doAction();
       	            }
       				break;
       			default:
       				break;
           		}
           	}
       }
   }
	
	void closeWindow() {
    	Intent i = new Intent();
        i.setAction ( Intent.ACTION_MAIN );
        i.addCategory ( "android.intent.category.APP_EMAIL" );
        // NEW_TASK is needed when the stored context is not an Activity, as with a receiver's
        // context.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity ( i );
	}
	
	void restartMyProcess() {
		ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
    	am.forceStopPackage("com.android.email");
	}
	
	@Override
	public void onReport(int OpType, int OpResult) {
		// OpType 0 gets backup responses and OpType 1 restore responses. Result 0 shows a
		// completion toast, and result 13 triggers the follow-up action.
		if (OpType == 0) {
			switch(OpResult) {
				case 0:
					Utility.showToast(mContext, R.string.dbbackup_backup_done);
					break;
				case 13:
					closeWindow();
					break;
	            default:
	                break;
	        }
		}
		
		if (OpType == 1) {
			switch(OpResult) {
				case 0:
					Utility.showToast(mContext, R.string.dbbackup_restore_done);
					break;
				case 13:
					// Force-stops the whole email package after this restore result.
					restartMyProcess();
					break;
	            default:
	                break;
	        }
		}
	}

	@Override
	public void onError(int OpType, int errNo) {
		// Shows the same toast for every operation type and error number.
		Utility.showToast(mContext, R.string.dbbackup_backup_error);
		
	}

	@Override
	public void onProgress(int OpType, int Progress) {
		
	}
	
	public interface Callback {

	}
}
