/*
 * Applies the sort option picked in a dialog: stores the chosen index, reloads the attachment list
 * with it, saves it and closes the dialog.
 */
package com.android.email.activity;

import android.content.DialogInterface;

class AttachmentListFragment$5 implements DialogInterface.OnClickListener {

	AttachmentListFragment fragment;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.sortPosition = which;
		fragment.loaderManager.restartLoader(0, null, fragment.loaderCallbacks);
		fragment.saveSortPosition(fragment.accountId, fragment.sortPosition);
		dialog.dismiss();
	}
}
