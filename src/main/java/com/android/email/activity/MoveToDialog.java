/*
 * Shows a dialog in which the user picks a destination mailbox from a foldable tree of accounts
 * and their folders, then hands the choice to the target fragment through onActivityResult. A
 * newInstance method packs the options into the fragment arguments, and onCreate reads them back.
 * onCreateDialog shows a progress view and starts GenListItemTask, which queries mailboxes off the
 * main thread, filters them and builds a TreeBuilder. onPostExecute installs that tree in
 * MailboxTreeViewAdapter. The static getters read the chosen ids, name and extra bundle back out
 * of the result Intent. Call setDisabledMailboxIds and setHiddenMailboxIds before the list is
 * built, or they have no effect on it.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.Controller;
import com.android.email.EmailLog;
import com.android.email.FolderProperties;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.activity.treeview.TreeAdapter;
import com.android.email.activity.treeview.TreeBuilder;
import com.android.email.activity.treeview.TreeView;
import com.android.email.activity.widgetwrapper.EmailListView;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MoveToDialog extends DialogFragment implements EmailListView.OnItemClickListener  {

	/**
	 * Static, so it is shared by every instance: the most recent newInstance call decides whether
	 * the next dialog created shows a Cancel button.
	 */
	private static boolean mCancelVisible;
	/**
	 * Pixels of indent per folder level, loaded in initializeResource; for example, 20 px at level
	 * 3 gives 40 px of padding.
	 */
	private static int intentFact;
	/**
	 * Taken from the arguments; it scopes the query when not showing all accounts and decides
	 * which account root starts foldable.
	 */
	private long mCurrentAccountId;
	private long mCurrentMailboxId;  				// Mailbox the mail is currently in; shown disabled

	/**
	 * Counts the account root nodes added by getTree; folding account rows and showing their arrow
	 * icon only happen when it is above 1.
	 */
	private int availableAccount = 0;
	private boolean mShowAllAccount = false;
	private long[] mDisabledMailboxIds = null;
	private long[] mHiddenMailboxIds = null;

	private static Integer sTextMailboxColor;
	private static Integer sTextMailboxDisableColor;
	private GenListItemTask mGenListItemTask ;
	private HashMap<Long, Account> mAccountHash = new HashMap<Long, Account>();

	private Drawable mMailboxfolderplus;
	private Drawable mMailboxfolderminus;
	private TreeView mTreeView = null;
	private View mProgressContainer = null;
	private Bundle mExtraData;
	private String mCurrentParentId;
	Dialog mCurrentDialog = null;


	/**
	 * Same as newInstance, but every visible account's mailboxes are listed, not just the current
	 * account's.
	 */
	public static MoveToDialog newInstanceAllAccount(Fragment target, long currentAccountId, int requestCode, Bundle extraData, boolean cancelVisible) {
		return newInstance(target, currentAccountId, true, requestCode, extraData, cancelVisible);
	}

	public static MoveToDialog newInstance(Fragment target, long currentAccountId, int requestCode, Bundle extraData, boolean cancelVisible) {
		return newInstance(target, currentAccountId, false, requestCode, extraData, cancelVisible);
	}

	/**
	 * Only the arguments Bundle and the target fragment survive re-creation; the cancel flag is
	 * kept in a static field instead.
	 */
	public static MoveToDialog newInstance(Fragment target, long currentAccountId, boolean showAllAccount, int requestCode, Bundle extraData, boolean cancelVisible) {
		MoveToDialog dialog = new MoveToDialog();
		mCancelVisible =  cancelVisible;


		Bundle args = new Bundle();
		args.putBoolean("show_all_account", showAllAccount);
		args.putLong("current_account_id", currentAccountId);
		if(extraData != null)
			args.putBundle("extra_data", extraData);
		if (target != null) {
			dialog.setTargetFragment(target, requestCode);
		}
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * Writes both the field and the arguments, so the ids still reach onCreate if the fragment is
	 * re-created.
	 */
	public void setDisabledMailboxIds(long[] selectedMailboxIds) {
		mDisabledMailboxIds = selectedMailboxIds;
		if (getArguments() != null)
			getArguments().putLongArray("disabled_mailbox_ids", selectedMailboxIds);
	}

	/**
	 * Mailboxes whose ids are listed here are skipped by addNode, so neither they nor their
	 * subfolders appear in the tree.
	 */
	public void setHiddenMailboxIds(long[] hiddenMailboxIds) {
		mHiddenMailboxIds = hiddenMailboxIds;
		if (getArguments() != null)
			getArguments().putLongArray("hidden_mailbox_ids", hiddenMailboxIds);
	}

	/**
	 * Needs an attached activity, which is why it runs from onCreate; setStyle here comes before
	 * onCreateDialog builds the dialog.
	 */
	private void initializeResource() {
		intentFact = getActivity().getResources().getDimensionPixelSize(R.dimen.mailbox_dialog_mailbox_hierarchy_left_margin_factor);
		setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault);
		mMailboxfolderplus = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.folder_plus);
		mMailboxfolderminus = getActivity().getApplicationContext().getResources().getDrawable(R.drawable.folder_minus);
		sTextMailboxColor = getResources().getColor(R.color.mailbox_list_mailbox_name_color_white_theme);
		sTextMailboxDisableColor = getResources().getColor(R.color.mailbox_list_mailbox_name_disable_color_white_theme);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads back what newInstance stored; -1 stands for a missing account id.
		mCurrentAccountId = getArguments().getLong("current_account_id", -1);
		mShowAllAccount = getArguments().getBoolean("show_all_account", false);
		mExtraData = getArguments().getBundle("extra_data");
		if (getArguments().containsKey("disabled_mailbox_ids"))
			mDisabledMailboxIds = getArguments().getLongArray("disabled_mailbox_ids");
		if (getArguments().containsKey("hidden_mailbox_ids"))
			mHiddenMailboxIds = getArguments().getLongArray("hidden_mailbox_ids");
		// hierarchy_level is only read when extra data was supplied; getTree and bindView use it
		// when the request code is 12.
		if(mExtraData != null)
			mCurrentParentId = mExtraData.getString("hierarchy_level");
		initializeResource();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancelling with interrupt stops a running query; getTree also stops early once
		// getActivity() returns null.
		if(mGenListItemTask != null)
			mGenListItemTask.cancel(true);

		mTreeView.setAdapter(null);
		mTreeView = null;
	}

	/**
	 * Rebuilt on each tree build so account roots show each account's current display name; if
	 * there are no accounts, the map stays empty.
	 */
	private void buildAccountsTable(Activity activity) {
		Account[] accounts = Account.restoreAccounts(activity, null);
		mAccountHash.clear();
		if (accounts == null) {
			EmailLog.e("Email", "Account list is empty - maybe no accounts configured yet!");
		} else {
			for (Account a : accounts) {
				mAccountHash.put(a.mId, a);
			}
		}
	}

	/**
	 * For either value of message, types 4, 8 and 9 return false and every other type returns
	 * true.
	 */
	private boolean isMailboxTypeAllowedToMove(int type, boolean message) {
		if (message) {
			switch (type) {
				case 4:
				case 8:
				case 9:
					return false;
				default:
					return true;
			}
		} else {
			switch (type) {
				case 4:
				case 8:
				case 9:
					return false;
				default:
					return true;
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		Activity activity = getActivity();
		//build the ui of dialog.
		LayoutInflater li = activity.getLayoutInflater();
		// The layout holds both a progress container and the tree; only one of them is visible at
		// a time.
		View baseLayout = li.inflate(R.layout.horizontal_scroll_tree_view, null);
		mProgressContainer = baseLayout.findViewById(R.id.progressContainer);
		mTreeView = (TreeView)baseLayout.findViewById(R.id.treeview);
		mTreeView.setOnItemClickListener(this);
		EmailLog.d("Email", "MoveToDialog onCreateDialog start");
		AlertDialog.Builder moveDialogbuilder = new AlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.create_folder_title));
		moveDialogbuilder.setView(baseLayout);
		// A new task on each call to onCreateDialog; onDestroy keeps only this latest one to
		// cancel.
		mGenListItemTask = new GenListItemTask(getActivity());

		// The tree stays hidden behind the progress view until onPostExecute fills it.
		if(mProgressContainer != null)
		{
			mProgressContainer.setVisibility(View.VISIBLE);
			mTreeView.setVisibility(View.GONE);
		}
		mGenListItemTask.execute();

		if(mCancelVisible){
			moveDialogbuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			});
		}
		EmailLog.d("Email", "MoveToDialog  onCreateDialog end");

		// show() both creates and displays the dialog; the same instance is returned, and
		// onPostExecute checks that it is still showing before touching the views.
		mCurrentDialog = moveDialogbuilder.show();
		if (mCurrentDialog != null) {
			mCurrentDialog.setCanceledOnTouchOutside(true);
		} // Create the AlertDialog object and return it

		return mCurrentDialog;
	}

	/**
	 * Rows come from MailboxTreeViewAdapter, so each item is a MailboxItem; account rows carry
	 * mailboxId -3.
	 */
	public void onItemClick(EmailListView parent, View v, int position, long id) {
		MailboxTreeViewAdapter adapter = (MailboxTreeViewAdapter) parent.getAdapter();
		MailboxItem mi = (MailboxItem) adapter.getItem(position);

		// With this feature on and more than one account, tapping an account row only folds or
		// unfolds it and returns no result.
		if(EmailFeature.isChinesePremiumFolder(getActivity().getApplicationContext())){
			if (mi != null && mi.mailboxId == -3 && availableAccount > 1) {
				Log.d("QINGHUA", "onItemClick(), It's for account folder.");
				adapter.handleFoldingOperationByPosition(position);
				return;
			}
		}
		// An enabled account row can still be returned here, with mailboxId -3; it is enabled only
		// when the request code is 12 and hierarchy_level is non-empty.
		if (mi != null && !mi.disabled) {
			Fragment dialogTargetFragment = getTargetFragment();
			Intent i = new Intent();
			i.putExtra("selected_mailbox_id", mi.mailboxId);
			i.putExtra("selected_mailbox_name", mi.displayName);
			i.putExtra("selected_account_id", mi.accountId);
			i.putExtra("extra_data", mExtraData);
			// The result goes straight to the target fragment with RESULT_FIRST_USER, so a target
			// fragment must have been set in newInstance.
			dialogTargetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_FIRST_USER, i);
			dismiss();
		}
	}

	/**
	 * Returns -1 when the Intent has no selected mailbox id; getAccountId below uses the same
	 * default.
	 */
	public static long getMailboxId(Intent intent) {
		return intent.getLongExtra("selected_mailbox_id", -1);
	}

	public static long getAccountId(Intent intent) {
		return intent.getLongExtra("selected_account_id", -1);
	}

	public static String getMailboxName(Intent intent) {
		return intent.getStringExtra("selected_mailbox_name");
	}

	public static Bundle getExtraData(Intent intent) {
		return intent.getBundleExtra("extra_data");
	}

	/**
	 * Runs the mailbox query and tree build on a worker thread and returns null when there is no
	 * cursor or the activity has gone.
	 */
	private class GenListItemTask extends AsyncTask<Void, Void, TreeBuilder> {
		final Context mContext;

		public GenListItemTask(Context activityContext) {
			mContext = activityContext;
		}
		private final String[] PROJECTION = new String[] {
				"_id", "type", "displayName",
				"accountKey", "flagNoSelect", "serverId", "parentServerId", "delimiter"
		};

		/**
		 * These indexes must match the order of the columns in PROJECTION.
		 */
		private int COLUMN_ID = 0;
		private int COLUMN_TYPE = 1;
		private int COLUMN_DISPLAY_NAME = 2;
		private int COLUMN_ACCOUNT_KEY = 3;
		private int COLUMN_FLAG_NO_SELECTED = 4;
		private int COLUMN_SERVER_ID = 5;
		private int COLUMN_PARENT_SERVER_ID = 6;
		private int COLUMN_DELEMITER = 7;

		/**
		 * Qualifies a server id with its account, so that the same folder path in two accounts
		 * gives two tree keys; for example, "INBOX" in account 5 becomes "INBOX:5".
		 */
		private String genKey(String serverId, long accountId) {
			return serverId+":"+ accountId;
		}

		/**
		 * Returns -1 for hidden mailboxes without adding them; when a hidden list is set, the
		 * value must be a MailboxItem because of the cast.
		 */
		private int addNode(TreeBuilder tree, String parent, String key, Object value, boolean foldable)
		{
			if (mHiddenMailboxIds != null && mHiddenMailboxIds.length > 0) {
				for (long id : mHiddenMailboxIds) {
					MailboxItem mi = (MailboxItem)value;
					if( id == mi.mailboxId)
						return -1;
				}
			}
			return tree.addNode(parent, key, value, foldable);
		}

		/**
		 * Keeps the last path segment, so "Inbox/Work/Reports" with delimiter '/' becomes
		 * "Reports"; a name without the delimiter is returned unchanged, and null becomes "".
		 */
		private String getRealName(String displayName, String delimiter) {
			String tempName = displayName;
			if (tempName == null) {
				tempName = "";
			}
			// quote() makes the delimiter match literally, so characters such as '.' are not read
			// as regex operators.
			delimiter = java.util.regex.Pattern.quote(delimiter);
			String[] nameArray = tempName.split(delimiter);
			if (nameArray.length > 1) {
				tempName = nameArray[(nameArray.length - 1)];
			}

			return tempName;
		}

		private TreeBuilder getTree(Cursor c)
		{
			if (c == null) {
				return null;
			}

			TreeBuilder tree = new TreeBuilder();

			// Casts the task's context to Activity, so the task must be given an Activity.
			buildAccountsTable((Activity) mContext);

			ArrayList<MailboxItem> allItems = new ArrayList<MailboxItem>();
			ArrayList<MailboxItem> allRootItems = new ArrayList<MailboxItem>();

			int rc = c.getCount();
			for (int i = 0; i < rc; i++) {

				// Checked on every row, so a dismissed dialog stops the build and onPostExecute
				// receives null.
				if(getActivity() == null) {
					// The dialog has been dismissed.
					return null;
				}
				c.moveToPosition(i);
				long id = c.getLong(COLUMN_ID);
				int type = c.getInt(COLUMN_TYPE);
				// A display name from FolderProperties wins; only when it returns null is the
				// stored name cut down to its last path segment.
				String displayName = FolderProperties.getInstance(mContext).getDisplayNameOrDefault(type, id, null);
				int delimiterChar = c.getInt(COLUMN_DELEMITER);
				String delimiter = Character.toString((char) delimiterChar);
				if(displayName==null){
					displayName = getRealName(c.getString(COLUMN_DISPLAY_NAME), delimiter);
				}
				long accountId = c.getLong(COLUMN_ACCOUNT_KEY);
				int flagNoSelect = c.getInt(COLUMN_FLAG_NO_SELECTED);
				String serverId = c.getString(COLUMN_SERVER_ID);
				String parentServerId = c.getString(COLUMN_PARENT_SERVER_ID);

				if (!isMailboxTypeAllowedToMove(type, true))
					continue;

				// Rows that are never selectable: the flag is 1, the row is the current mailbox,
				// or the type is sent or drafts.
				boolean flagDisabled = flagNoSelect == 1 || (mCurrentMailboxId == id) || (type == Mailbox.TYPE_SENT)||(type == Mailbox.TYPE_DRAFTS);

				// A first disabled id of -2 disables the inbox.
				if(type==Mailbox.TYPE_INBOX && mDisabledMailboxIds!=null && mDisabledMailboxIds.length>0 && mDisabledMailboxIds[0]==-2L){
					flagDisabled = true;
				}

				if (mDisabledMailboxIds != null && mDisabledMailboxIds.length > 0) {

					for (long disableId : mDisabledMailboxIds) {
						if (disableId == id) {
							flagDisabled = true;
							break;
						}
					}
				}

				// Rows from other accounts only appear when all accounts are queried; they are
				// then dropped by the Controller checks below.
				if (accountId != mCurrentAccountId) {

					if (Controller.isSeven(mCurrentAccountId)
						|| Controller.isSnc(mCurrentAccountId)	) {

						// Seven and SNC accounts only list their own mailboxes.
						continue;
					} else {
						if(Controller.isExchange(accountId)
								||Controller.isSeven(accountId)
								||Controller.isSnc(accountId)
								||Controller.isPop(accountId)
								){
							continue;
						}
					}
				}

				// Rows without a parent become the first level under their account, and the rest
				// wait in allItems for their parent to be placed.
				if (TextUtils.isEmpty(parentServerId)) {
					allRootItems.add(new MailboxItem(accountId, displayName, id, type, flagDisabled, serverId, parentServerId));
				} else {
					allItems.add(new MailboxItem(accountId, displayName, id, type, flagDisabled, serverId, parentServerId));
				}
			}

			for (Iterator<MailboxItem> iter = allRootItems.iterator(); iter.hasNext();) {
				MailboxItem mi = iter.next();
				String root = null;
				long accountId = mi.accountId;
				Account a = mAccountHash.get(accountId);

				if (a != null){
					root = a.getDisplayName();
				}

				// One account node per display name; it is created the first time one of that
				// account's root folders is seen.
				if (tree.get(root) == null) {

					boolean isDisableAccount = true;

					// Account rows are disabled unless the request code is 12 and hierarchy_level
					// is non-empty.
					if (getTargetRequestCode() == 12 ) {
						if ( (mCurrentParentId != null) && (!"".equals(mCurrentParentId)) ) {
							isDisableAccount = false;
						}
					}
					// -3 as both id and type marks an account row; isFoldingEvent, bindView and
					// onItemClick test for it.
					MailboxItem accountItem = new MailboxItem(accountId, root, -3, -3, isDisableAccount, null, null);
					// The current account's node is foldable and the others are not.
					addNode(tree, null, root, accountItem, accountId == mCurrentAccountId);
					availableAccount++;
				}

				String parent = root;

				// Root folders are keyed by server id, or by mailbox id when there is none, so
				// every root gets a key.
				if (mi.serverId != null) {
					addNode(tree, parent, genKey(mi.serverId, accountId), mi, false);
				} else {
					addNode(tree, parent, genKey(String.valueOf(mi.mailboxId), accountId), mi, false);
				}
			}

			ArrayList<MailboxItem> tempItems;
			// Places children in passes: a folder whose parent node is not in the tree yet, or
			// that is hidden, is not added and waits for a later pass. For example, a grandchild
			// listed before its parent is placed on the second pass.
			while (allItems.size() > 0) {
				tempItems = new ArrayList<MailboxItem>();
				for (Iterator<MailboxItem> iter = allItems.iterator(); iter.hasNext();) {
					MailboxItem mi = iter.next();
					long accountId = mi.accountId;
					String parent = genKey(mi.parentServerId, accountId);
					int result = addNode(tree, parent, genKey(mi.serverId, accountId), mi, false);
					if (result != -1 ) {
						tempItems.add(mi);
					}
				}

				// A pass that adds nothing means the remaining parents will never appear, so those
				// items are logged by name and left out of the tree.
				if (tempItems.size() == 0) {
					Log.w("MoveToDialog", "gather mailboxitem has error. remaind size : " + String.valueOf(allItems.size()));
					StringBuilder sb = new StringBuilder();
					for (Iterator<MailboxItem> iter = allItems.iterator(); iter.hasNext();) {
						MailboxItem ei = iter.next();
						sb.append(ei.displayName).append(", ");
					}
					Log.w("MoveToDialog", " remained : " + sb.toString());
					break;
				} else {
					allItems.removeAll(tempItems);
					tempItems.clear();
				}
			}
			return tree;
		}


		@Override
		protected TreeBuilder doInBackground(Void... v) {
			TreeBuilder treeBuilder = null;
			Cursor c = null;
			try {
				// Both queries keep visible mailboxes with type below 64 and not 8. They sort
				// types 0, 3, 4, 9, 5, 6 and 7 first in that order, then all other types, then by
				// parent server id, then by name ignoring case.
				if (mShowAllAccount) {
					c = mContext.getContentResolver().query(Mailbox.CONTENT_URI,
													PROJECTION,
													"type<64 AND type!=8 AND flagVisible=1",
													null,
													"CASE type" +
													" WHEN 0 THEN 0" +
													" WHEN 3 THEN 1" +
													" WHEN 4 THEN 2" +
													" WHEN 9 THEN 3" +
													" WHEN 5 THEN 4" +
													" WHEN 6 THEN 5" +
													" WHEN 7 THEN 6" +
													" ELSE 10 " +
													"END " +
													",parentServerId" +
													" , displayName COLLATE NOCASE");
				} else {
					c = mContext.getContentResolver().query(Mailbox.CONTENT_URI,
													PROJECTION,
													"accountKey=? AND type<64 AND type!=8 AND flagVisible=1",
													new String[] { String.valueOf(mCurrentAccountId) },
													"CASE type" +
													" WHEN 0 THEN 0" +
													" WHEN 3 THEN 1" +
													" WHEN 4 THEN 2" +
													" WHEN 9 THEN 3" +
													" WHEN 5 THEN 4" +
													" WHEN 6 THEN 5" +
													" WHEN 7 THEN 6" +
													" ELSE 10 " +
													"END " +
													",parentServerId" +
													" , displayName COLLATE NOCASE");
				}

				// serializeData is called here, off the main thread, before the tree is handed to
				// the adapter.
				treeBuilder = getTree(c);
				if(treeBuilder !=null)
					treeBuilder.serializeData();
			}
			 finally {
				// The cursor is closed even if getTree stops early or throws.
				if (c != null && !c.isClosed()) {
					c.close();
				}
			}
			return treeBuilder;

		}

		@Override
		protected void onPostExecute(TreeBuilder treeBuilder) {
			// Nothing is applied if the dialog was dismissed or the task was cancelled; the
			// progress view then stays as it is.
			if (mCurrentDialog != null && mCurrentDialog.isShowing()){
				if(treeBuilder != null && !isCancelled()) { // treeBuilder is null when the activity is gone
					MailboxTreeViewAdapter tva = new MailboxTreeViewAdapter(getActivity());
					tva.swapTree(treeBuilder);
					mTreeView.setAdapter(tva);
					mProgressContainer.setVisibility(View.GONE);
					mTreeView.setVisibility(View.VISIBLE);
				}
			}

		}

	}


	/**
	 * Binds MailboxItem nodes to rows of mailbox_selector_dialog_item and decides which rows fold
	 * and which can be clicked.
	 */
	public class MailboxTreeViewAdapter extends TreeAdapter {

		public MailboxTreeViewAdapter(Context context) {
			super(context, R.layout.mailbox_selector_dialog_item, R.id.folder_level_layout);
		}

		@Override
		public View newView(Context context, Object o, ViewGroup parent) {
			// Each row's child views are looked up once and kept as the view's tag; bindView reads
			// them back from the tag.
			View v = super.newView(context, o, parent);
			ViewWrapper wrapper = new ViewWrapper(v);
			v.setTag(wrapper);
			return v;
		}

		@Override
		public boolean isFoldingEvent(MotionEvent event, View view, int position) {
			MailboxItem item  = (MailboxItem) getItem(position);
			// Account rows fold only when there is more than one account; a null item never folds,
			// and folder rows follow the base adapter.
			if (null != item && item.mailboxType == -3) {
				return availableAccount > 1;
			} else {
				if(item ==null){
					return false;
				}
				return super.isFoldingEvent(event, view, position);
			}
		}

		@Override
		public boolean isEnabled(int position) {
			MailboxItem item = (MailboxItem) getItem(position);
			return (item!=null && !item.disabled);
		}


		@Override
		public void bindView(int position, Context context, View view, Object o, int level, boolean isExpanded, int childCount) {
			MailboxItem item = (MailboxItem) o;
			ViewWrapper wrapper = (ViewWrapper) view.getTag();
			if (item != null) {
				if (item.mailboxId == -3) {
					wrapper.getTargetAccountView().setVisibility(View.VISIBLE);
					wrapper.getTargetMailboxView().setVisibility(View.GONE);
					String accountName = item.displayName;
					// With request code 12 the account row is labelled with the root-folder string
					// in place of the account name and greyed when disabled.
					if (getTargetRequestCode() == 12 ) {
						accountName = context.getString(R.string.mailbox_list_root);
						if(item.disabled){
							wrapper.getTargetAccountTextView().setTextColor(sTextMailboxDisableColor);
						} else {
							wrapper.getTargetAccountTextView().setTextColor(sTextMailboxColor);
						}

					} else {
						wrapper.getTargetAccountTextView().setTextColor(sTextMailboxColor);
					}
					wrapper.getTargetAccountTextView().setText(accountName);

					if (availableAccount > 1) {
						wrapper.getTargetAccountImageView().setVisibility(View.VISIBLE);
						if (isExpanded) {
							wrapper.getTargetAccountImageView().setImageResource(R.drawable.email_folder_icon_up);
						} else {
							wrapper.getTargetAccountImageView().setImageResource(R.drawable.email_folder_icon_down);
						}
					} else {
						wrapper.getTargetAccountImageView().setVisibility(View.GONE);
					}
				} else {
					wrapper.getTargetAccountView().setVisibility(View.GONE);
					wrapper.getTargetAccountImageView().setVisibility(View.GONE);

					wrapper.getTargetMailboxView().setVisibility(View.VISIBLE);
					wrapper.getTargetMailboxTextView().setText(item.displayName);
					// The indent grows by intentFact for each level below the first and goes on
					// the start side: left in left-to-right languages, right in right-to-left
					// ones.
					if(!EmailFeature.isRTLLanguage()) {
						wrapper.getTargetMailboxView().setPadding(intentFact*(level-1), 0, 0, 0);
					}else {
						wrapper.getTargetMailboxView().setPadding(0, 0, intentFact*(level-1), 0);
					}
					wrapper.getTargetMailboxTextView().setEnabled(!item.disabled);
					if(item.disabled){
						wrapper.getTargetMailboxTextView().setTextColor(sTextMailboxDisableColor);
					} else {
						wrapper.getTargetMailboxTextView().setTextColor(sTextMailboxColor);
					}

					// The plus or minus icon follows the expanded state, but it is shown only for
					// folders with children; INVISIBLE keeps its space so that names stay aligned.
					wrapper.getFolderHierarchyIconView().setImageDrawable(isExpanded ? mMailboxfolderminus : mMailboxfolderplus);
					if(childCount > 0 ) {
						wrapper.getFolderHierarchyIconView().setVisibility(View.VISIBLE);
					} else {
						wrapper.getFolderHierarchyIconView().setVisibility(View.INVISIBLE);
					}

					wrapper.getTargetMailboxImageView().setImageDrawable(FolderProperties.getInstance(context).getIcon(item.mailboxType, item.mailboxId, 0));
				}
			}

		}

		@Override
		public void afterView(View view, int expectedWidth, int expectedHeight) {
		}

		@Override
		public int getDataLength(Object data) {
			String name = ((MailboxItem) data).displayName;
			return name == null ? 0 : name.length();
		}

	}

	/**
	 * Caches a row's child views and makes their typefaces plain; each getter looks its view up
	 * again if the cached one is null.
	 */
	static class ViewWrapper{
		View bview;
		View targetAccount;
		View targetMailbox;
		TextView targetAccountName;
		TextView targetMailboxName;
		ImageView targetAccountIcon;
		ImageView targetMailboxIcon;
		ImageView folderHierarchyIcon;

		ViewWrapper(View view) {
			bview = view;
			targetAccount = bview .findViewById(R.id.target_account);
			targetMailbox = bview.findViewById(R.id.target_mailbox);
			targetAccountName = (TextView) bview.findViewById(R.id.target_account_name);
			targetAccountName.setTypeface(targetAccountName.getTypeface(), Typeface.NORMAL);
			targetMailboxName = (TextView) bview.findViewById(R.id.target_mailbox_name);
			targetMailboxName.setTypeface(targetMailboxName.getTypeface(), Typeface.NORMAL);
			targetAccountIcon = (ImageView) bview.findViewById(R.id.target_account_icon);
			targetMailboxIcon = (ImageView) bview.findViewById(R.id.target_mailbox_icon);
			folderHierarchyIcon = (ImageView) bview.findViewById(R.id.folder_HierarchyIcon);
		}

		View getTargetAccountView() {
			if (targetAccount == null) {
				targetAccount = bview.findViewById(R.id.target_account);
			}
			return targetAccount;
		}

		View getTargetMailboxView() {
			if (targetMailbox == null) {
				targetMailbox = bview.findViewById(R.id.target_mailbox);
			}
			return targetMailbox;
		}

		TextView getTargetAccountTextView() {
			if (targetAccountName == null) {
				targetAccountName = (TextView) bview.findViewById(R.id.target_account_name);
				targetAccountName.setTypeface(targetAccountName.getTypeface(), Typeface.NORMAL);
			}
			return targetAccountName;
		}

		TextView getTargetMailboxTextView() {
			if (targetMailboxName == null) {
				targetMailboxName = (TextView) bview.findViewById(R.id.target_mailbox_name);
				targetMailboxName.setTypeface(targetMailboxName.getTypeface(), Typeface.NORMAL);
			}
			return targetMailboxName;
		}

		ImageView getTargetAccountImageView() {
			if (targetAccountIcon == null) {
				targetAccountIcon = (ImageView) bview.findViewById(R.id.target_account_icon);
			}
			return targetAccountIcon;
		}

		ImageView getTargetMailboxImageView() {
			if (targetMailboxIcon == null) {
				targetMailboxIcon = (ImageView) bview.findViewById(R.id.target_mailbox_icon);
			}
			return targetMailboxIcon;
		}

		ImageView getFolderHierarchyIconView() {
			if (folderHierarchyIcon == null) {
				folderHierarchyIcon = (ImageView) bview.findViewById(R.id.folder_HierarchyIcon);
			}
			return folderHierarchyIcon;
		}

	}

	/**
	 * A row of the tree: a mailbox, or an account header whose mailboxId and mailboxType are both
	 * -3. serverId and parentServerId link a folder to its parent's key.
	 */
	private static class MailboxItem {
		long accountId;
		long mailboxId;
		String displayName;
		int mailboxType;
		boolean disabled;
		String serverId;
		String parentServerId;

		MailboxItem(long accountId, String displayName, long mailboxId, int mailboxType, boolean disabled, String serverId, String parentServerId) {
			this.mailboxId = mailboxId;
			this.accountId = accountId;
			this.displayName = displayName;
			this.mailboxType = mailboxType;
			this.disabled = disabled;
			this.serverId = serverId;
			this.parentServerId = parentServerId;
		}
	}

	static class DummyItemData {
		Paint account_paint = null;
		Paint mailbox_paint = null;
		int account_margin = 0;
		int mailbox_margin = 0;
		int minimum_width = 0;
		int total_width = 0;
	}
}
