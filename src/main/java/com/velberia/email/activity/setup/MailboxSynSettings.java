/*
 * Shows an account's folders as an indented list of preferences, each of which opens a settings
 * fragment for that folder. onCreate reads the folders URI and an Exchange flag from the extras
 * that the static getIntent puts in, then starts a cursor loader. When the load finishes,
 * recalucateFolderList turns the rows into a tree and flattens it depth-first with addSubFolders,
 * and onBuildFolderHeaders makes one preference per folder. The loader is destroyed after its
 * first non-null result, so later changes to the folders do not rebuild the list.
 */
package com.velberia.email.activity.setup;

import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.MenuItem;

import com.android.email.R;
import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import miui.preference.PreferenceActivity;

public class MailboxSynSettings extends PreferenceActivity {
    private static final String EXTRA_FOLDERS_URI = "FOLDERS_URI";
    private static final String EXTRA_ACCOUNT_IS_EXCHANGE = "AccountIsExchange";
	private static final int FOLDERS_LOADER_ID = 0;
    private List<Folder>         mFolders;
	private Uri                  mFoldersUri;
    private boolean mAccountIsExchange = false;
    
    /**
     * Builds the launching intent. Its two extras are the values that onCreate reads back.
     */
    public static Intent getIntent(Context context, Uri foldersUri, boolean AccountIsExchange) {
        final Intent intent = new Intent(context, MailboxSynSettings.class);
        intent.putExtra(EXTRA_FOLDERS_URI, foldersUri);
        intent.putExtra(EXTRA_ACCOUNT_IS_EXCHANGE, AccountIsExchange);
        return intent;
    }
  
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mFoldersUri = (Uri) getIntent()
				.getParcelableExtra(EXTRA_FOLDERS_URI);
		// With no URI no loader starts, so mFolders stays null and no preference screen is ever
		// built, because onBuildFolderHeaders runs only from onLoadFinished.
		if (this.mFoldersUri != null) {
			getLoaderManager().initLoader(FOLDERS_LOADER_ID, null, new MailboxSettingsFolderLoaderCallbacks());
		}
		mAccountIsExchange = getIntent().getBooleanExtra(EXTRA_ACCOUNT_IS_EXCHANGE, false);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
        	actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        }
    }
	
	@SuppressWarnings("deprecation")
	public void onBuildFolderHeaders() {
		// Dropping the old screen and making a new one means a second build replaces the entries
		// instead of adding duplicates.
		this.setPreferenceScreen(null);
        if (getPreferenceScreen() == null) {
            setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
        }
        PreferenceScreen screen = getPreferenceScreen();
		if (this.mFolders != null && !this.mFolders.isEmpty()) {
			for (final Folder f : this.mFolders) {
				Preference preference = new Preference(this);
				String pref = "";
				// Four spaces for each level, so a folder at level 2 gets eight spaces before its
				// name.
				for (int i = 0; i < f.level; i++) {
					pref += "    ";
				}
				preference.setTitle(pref + f.name);
				preference
						.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(
									Preference preference) {
								// The folder id is captured per preference, while
								// mAccountIsExchange is read when the click happens.
								startWithFragment(
										MailboxSettingsFragment.class
												.getCanonicalName(),
										MailboxSettingsFragment.getArguments(
												f.id, mAccountIsExchange), null,
										0);
								return false;
							}
						});
				screen.addPreference(preference);
			}
		} else {
			// With a null or empty list, a single inbox-titled placeholder is shown, with no click
			// listener.
			Preference preference = new Preference(this);
			preference.setTitle(R.string.mailbox_name_display_inbox);
			screen.addPreference(preference);
		}
	}
    
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// Only MailboxSettingsFragment may be started through startWithFragment; any other
		// fragment name is rejected.
		return MailboxSettingsFragment.class.getCanonicalName().equals(fragmentName);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        final boolean handled;
        if (id == android.R.id.home) {
            onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Reads the cursor from its current position to the end, keyed by id cast to int. A later row
     * with the same id replaces the earlier one. subFolders is cleared because the loop below
     * fills it.
     */
    private List<Folder> recalucateFolderList(Cursor cursor) {			
		Map<Integer, Folder> foldermap = new HashMap<Integer, Folder>();
		while (cursor.moveToNext()) {
			Folder folder = new Folder(cursor);
			folder.subFolders.clear();
			foldermap.put(Integer.valueOf((int) folder.id), folder);
		}

		// 找到顶级folder
		List<Folder> localFolders = new ArrayList<Folder>();
		List<Folder> remoteFolders = new ArrayList<Folder>();
		Iterator<Map.Entry<Integer, Folder>> iterator = foldermap.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Folder> entry = iterator
					.next();
			Folder folder = entry.getValue();
			// A folder is a root when its parent URI is null or its string is empty. Because the
			// map has no fixed order, the inbox is always put at index 0. The sent folder goes to
			// index 1 if the inbox is already there, else to index 0, where a later inbox pushes
			// it to second. Roots that fit none of these branches are left out, together with
			// their children.
			if (folder.parent == null
					|| TextUtils.isEmpty(folder.parent.toString())) {
				folder.level = 0;
				// 置顶排序
				if (folder.isInbox()) {
					localFolders.add(0, folder);
				} else if (folder.isSent()) {
					if (localFolders.size() > 0 && localFolders.get(0).isInbox()) {
						localFolders.add(1, folder);
					} else {
						localFolders.add(0, folder);
					}
				} else if (!folder.supportsCapability(4096) && !folder.isDraft() && !folder.isOutbox() && folder.isProviderFolder()) { // 本地标签
					localFolders.add(folder);
				} else if (!folder.isProviderFolder()) { // 远端邮箱
					remoteFolders.add(folder);
				}
			} else {
				// 寻找其父folder
				String parentUri = folder.parent.getLastPathSegment();
				// The parent id is the last path segment of the parent URI. A segment that is not
				// a number makes Integer.valueOf throw NumberFormatException, and a parent missing
				// from the map leaves the child unlisted.
				Integer parentInt = Integer.valueOf(parentUri);
				Folder parentFolder = foldermap.get(parentInt);
				// 如果有父folder，则添加到父folder中
				if (parentFolder != null) {
					// The map is visited in no fixed order, so levels are set only once the tree
					// is complete, in addSubFolders.
					if (!parentFolder.subFolders.contains(folder)) {
						parentFolder.subFolders.add(folder);
					}
				}
			}
		}

		// Local roots come first, then remote roots, each followed right away by its descendants.
		List<Folder> allFolderList = new ArrayList<Folder>();
		Iterator<Folder> root = localFolders.iterator();
		while(root.hasNext()){
			Folder folder = root.next();
			allFolderList.add(folder);
			addSubFolders(allFolderList, folder);
		}
		
		root = remoteFolders.iterator();
		while(root.hasNext()){
			Folder folder = root.next();
			allFolderList.add(folder);
			addSubFolders(allFolderList, folder);
		}
		
		return allFolderList;
	}
	
	private void addSubFolders(List<Folder> destList, Folder parentFolder) {
		for (Folder folder : parentFolder.subFolders) {
			// Levels come from the parent's level: a root at 0 gives its children 1 and their
			// children 2.
			folder.level = parentFolder.level + 1;
			destList.add(folder);
			addSubFolders(destList, folder);
		}
	}
	
	/**
	 * <p>
	 * 用来处理FolderList之间的父子folder的层级关系。
	 * </p>
	 */
	private class MailboxSettingsFolderLoaderCallbacks implements
			android.app.LoaderManager.LoaderCallbacks<Cursor> {


		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			// Loads every folder row with no selection and no sort order, so all ordering is done
			// in recalucateFolderList.
			return new CursorLoader(MailboxSynSettings.this,
					mFoldersUri, UIProvider.FOLDERS_PROJECTION,
					null, null, null);
		}

        @Override
        public void onLoaderReset(final Loader<Cursor> loader) {
            // Do nothing
        }
        
        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
           // A null cursor keeps the previous list and screen as they are.
           if(cursor != null) {
               if (MailboxSynSettings.this.mFolders != null) MailboxSynSettings.this.mFolders.clear();
               MailboxSynSettings.this.mFolders = MailboxSynSettings.this.recalucateFolderList(cursor);
               MailboxSynSettings.this.onBuildFolderHeaders();
               getLoaderManager().destroyLoader(loader.getId());               
           }
        }
	}
}
