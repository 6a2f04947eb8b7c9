/*
 * Shows a confirmation dialog about displaying pictures and reports the user's choice through
 * EmailBigDataReport. newInstance stores the context and ConfirmCallback in static fields that
 * every instance shares, and onCreateDialog and the positive button read them later. The positive
 * button runs the callback and then reports state 0; the negative button cancels the dialog, which
 * reaches onCancel and reports -2. show refuses a second display while this instance's dialog is
 * still up.
 */
package com.android.mail.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.huawei.emailcommon.report.EmailBigDataReport;

/**
 * Asks the user to confirm displaying pictures.
 */
public class DisplayPicConfirmDialog extends DialogFragment {

	/**
	 * Static, so a later newInstance call replaces the callback for any dialog still on screen.
	 */
	private static ConfirmCallback mCallBack;
	
	private boolean mIsDialogShowing = false;
	
	private static Context mContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Use this instead of the constructor, since only this sets mContext and mCallBack.
	 */
	public static DisplayPicConfirmDialog newInstance(Context context, ConfirmCallback callBack) {
		mContext = context;
		mCallBack = callBack;
		DisplayPicConfirmDialog dialogFragment = new DisplayPicConfirmDialog();
		return dialogFragment;
	}

	/**
	 * Public and static so a caller can get the builder without the fragment; its positive button
	 * still relies on the mCallBack set by newInstance.
	 */
	public static AlertDialog.Builder generalBuilder(Context context) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.display_pic_confirm_dialog_0117);
		builder.setMessage(R.string.display_pic_confirm_dialog_0109);
		builder.setPositiveButton(R.string.display_pic_confirm_dialog_00ba, new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	if (mCallBack != null) {
            		mCallBack.onPostConfirmCallback();
            	}
            	EmailBigDataReport.reportData(
            			1023,
            			"{STATE:%d}",
            			0);
            }
        }).setNegativeButton(R.string.exchange_messge_util_00bc, new Dialog.OnClickListener() {

		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	// Cancelling rather than dismissing makes the fragment's onCancel run and
		            	// report the decline.
		            	dialog.cancel();
		            }
		        });
		return builder;
	}

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to the host activity when no context was stored.
        return generalBuilder(mContext != null ? mContext : getActivity()).create();
    }
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		EmailBigDataReport.reportData(
    			1023,
    			"{STATE:%d}",
    			-2);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Prevents stacked dialogs from the same instance; onDismiss clears the flag once the
		// dialog closes.
		if(!mIsDialogShowing) {
			mIsDialogShowing = true;
			super.show(manager, tag);
		} else {
			LogUtils.w("DisplayPicConfirmDialog",
							"dialog is showing");
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		mIsDialogShowing = false;
	}
	
	public interface ConfirmCallback {

		void onPostConfirmCallback();
		
	}

}
