package com.velberia.email.activity.setup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.email.R;
import com.norvavio.mail.appcompat.app.WpsDialogFragment;

import miuix.appcompat.app.WpsAlertDialog;

/**
 * A dialog asking the user to enter a correct account address.
 */
public class ValidateAccountInputDialogFragment extends WpsDialogFragment {
	public static final String TAG = "ValidateAccountInputDialogFragment";
	/**
	 * The listener lives only in this field, not in the arguments. After the fragment is recreated
	 * it is null, and the button just dismisses.
	 */
	private DialogInterface.OnClickListener mListener;
	public void addListener(DialogInterface.OnClickListener listener) {
		this.mListener = listener;
	}

	public static ValidateAccountInputDialogFragment newInstance(final DialogInterface.OnClickListener listener) {
		final ValidateAccountInputDialogFragment fragment = new ValidateAccountInputDialogFragment();
		fragment.addListener(listener);
		final Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Context context = getActivity();
		final WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(context)
				.setMessage(context.getString(R.string.account_setup_correct_address_tips))
				.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface noteDialog, int which) {
						// Dismisses first, then notifies with a null dialog and which = 0.
						dismissAllowingStateLoss();
						if (mListener != null) {
							mListener.onClick(null, 0);
						}
					}
				});
		return builder.create();
	}



	/**
	 * Helper method to be called from an Activity to show this dialog, and manage the lifecycle of it. The only visible
	 * side-effect of call here is a call to
	 * {@link FragmentManager#beginTransaction()}.
	 *
	 * @param manager
	 *            FragmentManager to interact with the Fragment system
	 * @param tag
	 *            a tag to use for overall management/tracking of the dialog
	 */
	public void showDialogFragment(final FragmentManager manager, final String tag) {
		final FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, tag);
		// Allows state loss so showing after onSaveInstanceState does not throw; the dialog may
		// then be missing after a restore.
		ft.commitAllowingStateLoss();
	}

}
