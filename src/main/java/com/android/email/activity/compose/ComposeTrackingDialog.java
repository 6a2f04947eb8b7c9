/*
 * Shows a multi-choice dialog of receipt-tracking options, taking both its labels and its checked
 * states from the fragment arguments. Taps on the first two rows are recorded in the state array,
 * and OK hands that array to the listener set by setOnCallback. Unlike the security dialog, no
 * option is locked on, and any dismissal resets the compose screen's shown-dialog marker.
 */
package com.android.email.activity.compose;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.android.email.R;
import com.android.email.activity.MessageCompose;

public class ComposeTrackingDialog extends DialogFragment {

	private OnTrackingOptionItemSelected mCallback;
    CharSequence[] mWindowEntries;
    boolean[] mWindowValues;

    /**
     * Keeps only the latest listener; with none set, OK only dismisses.
     */
    public void setOnCallback(final OnTrackingOptionItemSelected callback) {
		if (mCallback != null) {
			mCallback = null;
		}

		mCallback = callback;
	}

	public interface OnTrackingOptionItemSelected {
		public void onPositiveButtonClicked(boolean[] values);
	}

    /**
     * Create a new instance of ComposeTrackingDialog with the given entries
     * and checked states as arguments.
     */
    public static ComposeTrackingDialog newInstance(CharSequence[] windowEntries, boolean[] windowValues) {
    	ComposeTrackingDialog f = new ComposeTrackingDialog();

        Bundle args = new Bundle();
        args.putCharSequenceArray("windowEntries", windowEntries);
        args.putBooleanArray("windowValues", windowValues);
        f.setArguments(args);
        return f;
    }

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mWindowEntries = getArguments().getCharSequenceArray("windowEntries");
		// Taps write into this array, and the same reference is what the listener receives on OK.
		mWindowValues = getArguments().getBooleanArray("windowValues");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.account_settings_receipts)
        .setMultiChoiceItems(mWindowEntries, mWindowValues, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					// Only rows 0 and 1 are handled here.
					switch(which) {
					case 0:
						mWindowValues[0] = isChecked; break;
					case 1:
						mWindowValues[1] = isChecked; break;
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
        // The Cancel label comes straight from the resource id, so unlike OK it is not uppercased.
        builder.setNegativeButton(R.string.cancel_action,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    	// Runs after either button, since both dismiss.
    	MessageCompose.mIsShownDialog = MessageCompose.DIALOG.TYPE_NONE;
    	super.onDismiss(dialog);
    }
}
