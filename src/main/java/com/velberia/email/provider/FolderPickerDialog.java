/*
 * Shows a single-choice folder list in an alert dialog and reports the chosen folder through a
 * FolderPickerCallback. The constructor queries folders from the given URI into one
 * FolderPickerSelectorAdapter, wrapped in a SeparatedFolderListAdapter. show() must run before any
 * taps: it routes row taps to update, which clears every row and records the tapped folder as the
 * only entry in mCheckedState. The OK button passes that folder, or null if none was chosen, to
 * select; cancelling calls cancel.
 */
package com.velberia.email.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.android.email.R;
import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;
import com.android.email.ui.FolderSelectorAdapter;
import com.android.email.ui.SeparatedFolderListAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import miuix.appcompat.app.WpsAlertDialog;

public class FolderPickerDialog implements DialogInterface.OnClickListener,
        DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {

	private final FolderPickerCallback mCallback;
	private final WpsAlertDialog mDialog;
	private final SeparatedFolderListAdapter mAdapter;
	/**
	 * Holds at most one entry, always mapped to true, because both update and the multi-choice
	 * onClick clear it before adding.
	 */
	private final HashMap<Folder, Boolean> mCheckedState;

	public FolderPickerDialog(Context context, Uri uri, FolderPickerCallback callback, String title,
			boolean isHaveNoneOption) {
		mCallback = callback;
		mCheckedState = new HashMap<Folder, Boolean>();
		WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setPositiveButton(R.string.ok, this);
		// Back and outside taps dismiss the dialog only when isHaveNoneOption is set, and then go
		// through onCancel to callback.cancel.
		builder.setCancelable(isHaveNoneOption);
		builder.setOnCancelListener(this);

		final ContentResolver resolver = context.getContentResolver();
		final Cursor folderCursor = resolver.query(uri, UIProvider.FOLDERS_PROJECTION, null, null, null);
		mAdapter = new SeparatedFolderListAdapter();
		if (folderCursor != null) {
			try {
				String[] mFolderSections = context.getResources().getStringArray(R.array.moveto_folder_sections);
				// Uses the third string of moveto_folder_sections for the section. The cursor is
				// closed in finally once the adapter is built; if the query returns null, no
				// adapter is attached and the list is empty.
				mAdapter.addAdapter(new FolderPickerSelectorAdapter(context, folderCursor, new HashSet<>(),
						R.layout.radiobutton_single_folders_view, mFolderSections[2]));

				builder.setAdapter(mAdapter, this);
			} finally {
				folderCursor.close();
			}
		}
		mDialog = builder.create();
	}

	public void show() {
		mDialog.show();
		// The list view is reached through the shown dialog, and this listener replaces any
		// earlier item-click listener on it, so row taps go to update.
		mDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Object item = mAdapter.getItem(position);
				// Section header rows are not FolderRow and are ignored.
				if (!(item instanceof FolderSelectorAdapter.FolderRow)) {
					return;
				}
				final FolderSelectorAdapter.FolderRow folderRow = (FolderSelectorAdapter.FolderRow) item;
				update(folderRow);
			}
		});

		Button button = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// OK stays unclickable until a folder is picked; update makes it clickable again.
		if (mCheckedState.size() == 0) {
			button.setClickable(false);
		}
	}

	/**
	 * Update the local cache of the state, and the list view.
	 */
	public void update(FolderSelectorAdapter.FolderRow row) {
		// Tapping the row that is already selected does nothing, so a choice cannot be cleared by
		// tapping it again.
		final boolean add = !row.isSelected();
		if (!add) {
			return;
		}

		// Clears the selected flag on every row so that only the tapped row shows as selected
		// after the refresh.
		for (int index = 0; index < mAdapter.getCount(); index++) {
			Object item = mAdapter.getItem(index);
			if (item instanceof FolderSelectorAdapter.FolderRow) {
				((FolderSelectorAdapter.FolderRow) item).setIsSelected(false);
			}
		}
		mCheckedState.clear();

		row.setIsSelected(add);
		mAdapter.notifyDataSetChanged();
		mCheckedState.put(row.getFolder(), add);

		Button button = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		button.setClickable(true);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// Takes the first entry marked true; with an empty map the callback receives null.
			Folder createdFolder = null;
			Iterator<Map.Entry<Folder, Boolean>> it = mCheckedState.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Folder, Boolean> entry = it.next();
				if (entry.getValue()) {
					createdFolder = entry.getKey();
					break;
				}
			}
			mCallback.select(createdFolder);
		} else { // clicking a label
			onClick(dialog, which, true);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// Replaces the recorded choice with the folder at position which, and clears the list
		// view's own checked state for that position.
		FolderSelectorAdapter.FolderRow toggleRow = (FolderSelectorAdapter.FolderRow) mAdapter.getItem(which);
		mCheckedState.clear();
		mCheckedState.put(toggleRow.getFolder(), true);
		mDialog.getListView().setItemChecked(which, false);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		mCallback.cancel();
	}

}
