/*
 * Blocks the user while MDM policy requires accounts to be removed. onCreate shows a warning
 * dialog that cannot be cancelled and has a single OK button. onResume closes the activity when
 * POP3/IMAP is allowed and no account needs deleting. Pressing OK dismisses the dialog, queues
 * MdmDeleteDisabledAccountsTask for this activity and shows the progress bar. Releasing the back
 * key is swallowed, so the only way forward is through the dialog.
 */
package com.huawei.emailmdm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.mail.ui.BaseActionbarActivity;
import com.huawei.emailcommon.utility.HwUtility;

public class WarningToDeleteDisabledAccountActivity extends BaseActionbarActivity  implements DialogInterface.OnClickListener {
	/**
	 * Holds this activity so the anonymous show listener can read colours from it.
	 */
	private Activity mActivity;
	private Dialog mWarningToDeleteDialog = null;
	private ProgressBar mProgressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    LogUtils.d("HwEmailMDM->WarningToDeleteDisabledAccountActivity->", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warning_to_delete_disabled_account_activity);
        this.mActivity = this;
        // The dialog is shown before the progress bar is looked up. That is fine, because the OK
        // click that uses mProgressBar arrives later on the UI thread, after onCreate has
        // returned.
        mWarningToDeleteDialog = createDeleteWarningDialog();
        mWarningToDeleteDialog.show();
        
        mProgressBar = (ProgressBar)findViewById(R.id.progressbar_delete_disabled_account);
        mProgressBar.setVisibility(View.GONE);
	}

    @Override
	protected void onStart() {
        LogUtils.d("HwEmailMDM->WarningToDeleteDisabledAccountActivity->", "onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
        LogUtils.d("HwEmailMDM->WarningToDeleteDisabledAccountActivity->", "onResume");
        super.onResume();

        // hasAccountsToDelete skips combined accounts and returns true at the first account that
        // was not added by MDM and whose address has addition disabled. For example, with
        // POP3/IMAP allowed and one such manual account, the activity stays. With POP3/IMAP
        // disallowed, it stays whatever the accounts are.
        boolean isAllowPop3Imap = MdmPolicyManager.getInstance().isAllowPop3Imap();
        LogUtils.d("HwEmailMDM->WarningToDeleteDisabledAccountActivity->", "onResume->isAllowPop3Imap: "+isAllowPop3Imap);
        // if Pop3/Imap is allowed and no account has to be deleted, there's no need to show this activity
        if(isAllowPop3Imap && !MdmPolicyManager.getInstance().hasAccountsToDelete()) {
        	finish();
        } else {            
            LogUtils.d("HwEmailMDM->WarningToDeleteDisabledAccountActivity->", "onResume->WarningToDeleteDisabledAccountActivity is at current.");
        }   
	}

	@Override
	protected void onPause() {
        LogUtils.d("HwEmailMDM->WarningToDeleteDisabledAccountActivity->", "onPause");
		super.onPause();
	}

	@Override
	protected void onStop() {
        LogUtils.d("HwEmailMDM->WarningToDeleteDisabledAccountActivity->", "onStop");
		super.onStop();
	}

    @Override
    protected void onDestroy() {
        LogUtils.d("HwEmailMDM->WarningToDeleteDisabledAccountActivity->", "onDestroy");
        super.onDestroy();
        LogUtils.d("HwEmailMDM->WarningToDeleteDisabledAccountActivity->", "onDestroy->WarningToDeleteDisabledAccountActivity is at onDestroy");
                
        // Dismissing here releases the dialog window bound to this activity, so it does not
        // outlive it.
        if (mWarningToDeleteDialog != null) {
        	mWarningToDeleteDialog.dismiss();
        	mWarningToDeleteDialog = null;
        }
        
        if(mProgressBar != null) {
        	mProgressBar.setVisibility(View.GONE);
        	mProgressBar = null;
        }
    }

	public Dialog createDeleteWarningDialog() {
		// Not cancellable, so back or an outside touch cannot close the dialog; only the positive
		// button, handled by onClick, dismisses it.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.warning))
				.setMessage(getString(R.string.dialog_warning_text_do_delete))
				.setPositiveButton(getString(R.string.ok_action), this)
				.setCancelable(false)
				.create();
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
			    LogUtils.d("HwEmailMDM->WarningToDeleteDisabledAccountActivity->", "onShow");
				// The dialog's buttons exist only once it is shown, so the positive button's
				// colour is set here rather than in the builder.
				if(mActivity != null && dialog instanceof AlertDialog) {
	                LogUtils.d("HwEmailMDM->WarningToDeleteDisabledAccountActivity->", "onShow->set text red.");
                    int color = mActivity.getColor(R.color.alert_warning_title_text_color);
                    HwUtility.setDialogButtonColor((AlertDialog)dialog,  DialogInterface.BUTTON_POSITIVE, color);
				}
			}
		});
		
		 return dialog;
	}
    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogUtils.d("HwEmailMDM->WarningToDeleteDisabledAccountActivity->", "Dialog->onClick->start");
        dialog.dismiss();
        // The task gets this activity and the value 1. The progress bar stays visible until
        // onDestroy hides it.
        MdmDeleteDisabledAccountsTask deleteAccountTask = new MdmDeleteDisabledAccountsTask(mActivity, 1);
        deleteAccountTask.enqueueTask();
        mProgressBar.setVisibility(View.VISIBLE);
        LogUtils.d("HwEmailMDM->WarningToDeleteDisabledAccountActivity->", "Dialog->onClick->end");
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back handling fires on key release. Consuming the ACTION_UP keeps the activity open,
        // while the matching ACTION_DOWN still passes to super.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            
            LogUtils.i("HwEmailMDM->WarningToDeleteDisabledAccountActivity->", "dispatchKeyEvent->KEYCODE_BACK.");
            return true;
        }  
        
        return super.dispatchKeyEvent(event);
    }

}
