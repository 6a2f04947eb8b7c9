/*
 * Lets the user pick S/MIME options for a message being composed: encryption at index 0 and
 * signing at index 1. They appear in a multi-choice dialog whose labels come from a resource array
 * and whose starting checks come from the arguments. Each tap rereads the account policy and two
 * flags from a secure content provider. An option that either of them requires is snapped back to
 * checked. OK hands the edited state array to the listener set by setOnCallback, and any dismissal
 * resets the compose screen's shown-dialog marker. The listener is not stored in the arguments, so
 * it has to be set on each instance.
 */
package com.android.email.activity.compose;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.email.Log;
import com.android.email.R;
import com.android.email.SecurityPolicy;
import com.android.email.activity.MessageCompose;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.service.PolicySet;
import com.android.emailcommon.utility.Utility;

public class ComposeSecurityDialog extends DialogFragment {

	private OnSecurityOptionItemSelected mCallback;
	/**
	 * Set in onAttach and used as the context for the provider queries in the click listener.
	 */
	protected Context mContext;
	long mMessageId;
    CharSequence[] mWindowEntries;
    boolean[] mWindowValues;

    /**
     * Keeps only the latest listener; with none set, OK only dismisses.
     */
    public void setOnCallback(final OnSecurityOptionItemSelected callback) {
		if (mCallback != null) {
			mCallback = null;
		}

		mCallback = callback;
	}

	public interface OnSecurityOptionItemSelected {
		public void onPositiveButtonClicked(boolean[] values);
	}

    /**
     * Create a new instance of ComposeSecurityDialog with the given entries,
     * checked states and message id as arguments.
     */
    public static ComposeSecurityDialog newInstance(CharSequence[] windowEntries, boolean[] windowValues, long messageId) {
    	ComposeSecurityDialog f = new ComposeSecurityDialog();

        Bundle args = new Bundle();
        args.putCharSequenceArray("windowEntries", windowEntries);
        args.putBooleanArray("windowValues", windowValues);
        args.putLong("messageId", messageId);
        f.setArguments(args);
        return f;
    }

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mWindowEntries = getResources().getTextArray(R.array.message_compose_security_options_entries);
		// Taps write into this array at index 0 or 1, and the same reference is what the listener
		// receives on OK.
		mWindowValues = getArguments().getBooleanArray("windowValues");
		// Passed both as the selection argument for the provider queries and as the key for
		// getAccountPolicy.
		mMessageId = getArguments().getLong("messageId");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.account_settings_smime)
        .setMultiChoiceItems(mWindowEntries, mWindowValues, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Options enforced by the device policy provider cannot be unchecked
                boolean bEdmRequireEncryptedSMIMEMessages = false;
                boolean bEdmRequireSignedSMIMEMessages = false;

                // If a query throws, its flag stays false, so it cannot force that option on.
                try {
                    String[] selectionArgs = { String.valueOf(mMessageId) };

                    bEdmRequireSignedSMIMEMessages = Utility.getBooleanFromSecContentProvider(mContext, Utility.getExchangePolicy(), selectionArgs, "getRequiredSignedMIMEMessages", false);
                    bEdmRequireEncryptedSMIMEMessages = Utility.getBooleanFromSecContentProvider(mContext, Utility.getExchangePolicy(), selectionArgs, "getRequiredEncryptedMIMEMessages", false);
                    if (bEdmRequireSignedSMIMEMessages)
                        Log.d("ComposeSecurityDialog >>", "bEdmRequireSignedSMIMEMessages : " + bEdmRequireSignedSMIMEMessages);
                    if (bEdmRequireEncryptedSMIMEMessages)
                        Log.d("ComposeSecurityDialog >>", "bEdmRequireEncryptedSMIMEMessages : " + bEdmRequireEncryptedSMIMEMessages);
                } catch (Exception e) {
                    e.printStackTrace();
                }

				final PolicySet ps = SecurityPolicy.getInstance(getActivity()).getAccountPolicy(mMessageId);

				// Only rows 0 and 1 are handled here.
				switch(which) {
				case 0: // rbEncryptedMessage
					// && binds tighter than ||, so the box is forced on when the account policy
					// requires it or when the provider flag is set. Example: unchecking encryption
					// under such a rule arrives with isChecked false, yet slot 0 stays true and
					// the row is rechecked.
					if(ps != null && ps.mRequireEncryptedSMIMEMessages || bEdmRequireEncryptedSMIMEMessages) {
						mWindowValues[0] = true;
						((AlertDialog) dialog).getListView().setItemChecked(which, true);
					}
					else
						mWindowValues[0] = isChecked;
					break;
				case 1:	// rbSignedMessage
					if(ps != null && ps.mRequireSignedSMIMEMessages || bEdmRequireSignedSMIMEMessages) {
						mWindowValues[1] = true;
						((AlertDialog) dialog).getListView().setItemChecked(which, true);
					}
					else
						mWindowValues[1] = isChecked;
					break;
				}
			}
        });
        builder.setPositiveButton(getResources().getString(R.string.okay_action).toString().toUpperCase(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mCallback != null) {
					mCallback.onPositiveButtonClicked(mWindowValues);
				}
				dialog.dismiss();
			}
		});
        builder.setNegativeButton(getResources().getString(R.string.cancel_action).toString().toUpperCase(),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    	// Runs for both OK and Cancel, since both call dismiss, and for the easy-mode dismissal in
    	// onResume.
    	MessageCompose.mIsShownDialog = MessageCompose.DIALOG.TYPE_NONE;
    	super.onDismiss(dialog);
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mContext = activity;
	}

	@Override
	public void onResume() {
        // In easy home mode the dialog closes each time the fragment resumes, before the
        // framework's own resume work.
        boolean mIsEasyMode = EmailFeature.isEasyHomeMode(getActivity());
        if (mIsEasyMode)
    		dismiss();

    	super.onResume();
	}
}
