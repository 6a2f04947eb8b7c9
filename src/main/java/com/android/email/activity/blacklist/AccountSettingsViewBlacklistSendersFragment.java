/*
 * Shows the stored blocked-sender list in account settings, lets the user add or edit an entry
 * through an address dialog, and removes selected entries after a confirmation dialog. Rows come
 * from a content resolver query on BlackList.contentUri and become RowItem objects. getListItems
 * wraps them in an array, and setAdapterList unpacks that array into mGeneratedItem behind a
 * BlackListAdapter. Every write goes through BlacklistModule: AddressDialogFragmentPositive
 * classifies the input as an address or a domain, then inserts or updates it, while
 * SettingFragmentDialogPositive and onPerformDelete delete each id in mDeleteId. After each change
 * a LoadListTask reloads the list and the options menu is invalidated so onPrepareOptionsMenu
 * recomputes which actions show. mEditItem.id records which row the open dialog edits, or -1 for a
 * new entry, and it survives recreation through the saved instance state.
 */
package com.android.email.activity.blacklist;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Email;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.activity.setup.AccountSettingsXL;
import com.android.email.activity.setup.AddressDialogFragment;
import com.android.email.activity.setup.SettingFragmentDialog;
import com.android.email.activity.setup.SettingsListBaseFragment;
import com.android.email.blacklist.BlackListSenderInfo;
import com.android.email.blacklist.BlacklistModule;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.provider.BaseItem;
import com.android.emailcommon.provider.BlackList;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.AppLogging;
import com.android.emailcommon.utility.Utility;
import com.sec.android.touchwiz.widget.TwListView;

import java.util.ArrayList;
import java.util.List;

/**
 * List fragment that receives results from both the address input dialog and the delete
 * confirmation dialog through their Callback interfaces.
 */
public class AccountSettingsViewBlacklistSendersFragment extends SettingsListBaseFragment
		implements View.OnClickListener, AddressDialogFragment.Callback,
		SettingFragmentDialog.Callback {

	public interface Callback {
	}

	private static class EmptyCallback implements Callback {
		public static final Callback INSTANCE = new EmptyCallback();
	}

	/**
	 * Defaults to a shared no-op instance, so the field is never null even though the interface
	 * declares no methods.
	 */
	private Callback mCallback = EmptyCallback.INSTANCE;
	/**
	 * Select-all row shown in selection mode; the delete-confirm, cancel, home and back paths hide
	 * it again.
	 */
	LinearLayout mSelectAll;
	CheckBox mSelectAllCheckbox;
	TextView mEmptyViewPopup;
	ImageView mNoMessagesIcon;

	private View mView;
	/**
	 * True while rows are being picked for deletion; the back, home, cancel and delete-confirm
	 * paths each reset it to false.
	 */
	private boolean mDeleteMode = false;
	/**
	 * Set only for the length of a delete loop; while true, onPrepareOptionsMenu hides the delete
	 * action and remove_spam_address does not open a second warning.
	 */
	private boolean mDonePressed = false;
	/**
	 * Scroll position captured in onPause and restored once by setAdapterList, which then puts
	 * both fields back to -1.
	 */
	private int mPrevPosition = -1;
	private int mSavedPrevTop = -1;
	private Configuration mConfiguration = null;
	/**
	 * An id of -1 means the address dialog adds a new entry; any other id is the row being edited
	 * and routes the result to updateBlacklist.
	 */
	public RowItem mEditItem = new RowItem();
	/**
	 * Backing list of the current adapter; it is reused and cleared on each load, and
	 * getTotalItemsCnt and setSelectAllItems read from it.
	 */
	private ArrayList<RowItem> mGeneratedItem = null;
	/**
	 * Both dialog references are kept after the dialogs close; their isResumed checks stop a
	 * second copy from opening while one is on screen.
	 */
	private AddressDialogFragment mAddressDialogFragment = null;
	private SettingFragmentDialog mSettingFragmentDialog = null;

	/**
	 * isDomain is 1 for a full address and 2 for a domain entry, whose address then carries a "*@"
	 * prefix. toString returns the address, which ArrayAdapter uses for default text.
	 */
	public static class RowItem extends BaseItem {
		public String address = null;
		public String name = null;
		public int isDomain = 0;

		@Override
		public String toString() {
			return address;
		}

	}

	/**
	 * Registers this fragment with the hosting settings activity when that activity is an
	 * AccountSettingsXL.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
		if (activity instanceof AccountSettingsXL) {
			((AccountSettingsXL) activity).onAttach(this);
		}
	}

	/**
	 * Returns true when the press was used to leave selection mode, reloading the list and
	 * restoring the title; otherwise it returns false and the caller handles the press.
	 */
	public boolean onBackPressed() {
		// listview selection mode
		if (mDeleteMode) {
			mDeleteMode = false;
			mSelectAll.setVisibility(View.GONE);
			new LoadListTask().executeParallel();
			getActivity().invalidateOptionsMenu();
			getActivity().getActionBar().setTitle(getString(R.string.account_settings_show_blacklist_senders_label));
			return true;
		}
		return false;
	}

	/**
	 * Saved only when an existing row is being edited; onCreate falls back to -1 when the key is
	 * absent.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only write EditItem if it's got a valid item
		if (mEditItem.id != -1L) {
			outState.putLong("EDIT_ITEM_ID", mEditItem.id);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (Email.DEBUG) {
			Log.d("Email", "AccountSettingsViewBlacklistSendersFragment onCreate");
		}

		// Reset before super.onCreate and before reading the bundle, so a fresh start always means
		// adding a new entry.
		mEditItem.id = -1L;
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			mEditItem.id = savedInstanceState.getLong("EDIT_ITEM_ID", -1L);
		}

		mDeleteMode = false;
		mConfiguration = getResources().getConfiguration();
		mListType = 1;
		setUndoMode(true);
		setEnableSelectAll(true);
		setRetainInstance(false);
		setHasOptionsMenu(true);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Records the first visible row and its pixel offset. For example, row 5 scrolled 12 px
		// above the top gives getTop() = -12, and setAdapterList later calls
		// setSelectionFromTop(5, -12).
		mPrevPosition = mListView.getFirstVisiblePosition();
		View v = mListView.getChildAt(0);
		mSavedPrevTop = (v == null) ? 0 : v.getTop();
	}

	private class ListViewHolder {
		TextView address;
		TextView name;
		CheckBox checkbox;
	}

	/**
	 * Inflates a new row for each call without reusing convertView, picking the checkbox layout
	 * while an action mode is active. The RowItem is stored as the view tag so the click listener
	 * can read it back.
	 */
	private class BlackListAdapter extends ArrayAdapter<RowItem> {
		private LayoutInflater mInflater;

		public BlackListAdapter(Context context, List<RowItem> objects) {
			super(context, 0, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListViewHolder holder = new ListViewHolder();
			RowItem header = getItem(position);
			View view = null;

			if (mActionMode != null) {
				view = mInflater.inflate(R.layout.blacklist_delete_row_item_white, parent, false);
			} else {
				view = mInflater.inflate(R.layout.blacklist_row_item_white, parent, false);
			}

			holder.address = (TextView) view.findViewById(R.id.email_address);
			holder.address.setText(header.address);
			holder.name = (TextView) view.findViewById(R.id.name);

			// Rows from this fragment's query always have a null name, because the projection
			// selects NULL AS userName. Such rows hide the name line and show the address alone at
			// the larger text size.
			if (null != header.name) {
				holder.name.setText(header.name);
				holder.name.setTextColor(Color.BLACK);
			} else {
				holder.name.setVisibility(View.GONE);
				holder.address.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimensionPixelSize(R.dimen.winset_multiline_list_main_textSize));
				holder.address.setTextColor(Color.BLACK);
			}

			if (mActionMode != null) {
				holder.checkbox = (CheckBox) view.findViewById(R.id.delete_icon);
				// The checkbox state is recomputed from mDeleteId on every bind, so the selection
				// survives scrolling and list reloads.
				if (mDeleteId.contains(header.id)) {
					holder.checkbox.setChecked(true);
				} else {
					holder.checkbox.setChecked(false);
				}
			}
			view.setTag(header);
			return view;
		}
	}

	@Override
	public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		int layoutId = R.layout.black_list;
		mView = inflater.inflate(layoutId, container, false);

		mEmptyViewPopup = (TextView) mView.findViewById(R.id.empty_view_popup);
		// The message embeds an img tag that ImageGetter resolves to the add icon, so the
		// empty-state text shows the add button inline.
		if (EmailFeature.isEnableEmptyViewPopup()) {
			mEmptyViewPopup.setText(Html.fromHtml(getString(R.string.empty_view_create_spam_address_message, "<img src=\"add\"/>"),
				new ImageGetter(), null));
		} else {
			mEmptyViewPopup.setVisibility(View.GONE);
		}
		mNoMessagesIcon = (ImageView) mView.findViewById(R.id.empty_view_image);

		if (mNoMessagesIcon != null) {
			if (EmailFeature.isAttExceptionDevice()) {
				mNoMessagesIcon.setImageResource(R.drawable.noitems_email_margin);
			} else {
				mNoMessagesIcon.setImageResource(R.drawable.noitems_email_margin_att);
			}
		}

		mSelectAll = (LinearLayout) mView.findViewById(R.id.select_all);
		mSelectAllCheckbox = (CheckBox) mView.findViewById(R.id.select_all_checkbox);
		// Toggles the select-all checkbox and then adds every row id to mDeleteId or removes every
		// row id from it, following the new checkbox state. It then refreshes the rows and the
		// menu.
		mSelectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectAllCheckbox.setChecked(!mSelectAllCheckbox.isChecked());
				ArrayAdapter<?> adapter = ((ArrayAdapter<?>) mListView.getAdapter());

				if (mListView != null && adapter != null) {
					int count = adapter.getCount();
					for (int posn = 0; posn < count; ++posn) {
						RowItem item = (RowItem) adapter.getItem(posn);
						if (item != null && mSelectAllCheckbox != null) {
							if (mSelectAllCheckbox.isChecked()) {
								mDeleteId.add(item.id);
							} else {
								mDeleteId.remove(item.id);
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
				getActivity().invalidateOptionsMenu();

			}
		});
		mListView = (TwListView) mView.findViewById(R.id.general_preferences_black_list);

		// The empty view is looked up in the list's parent rather than in mView.
		mEmptyView = (LinearLayout) ((ViewGroup) mListView.getParent()).findViewById(R.id.empty_view);

		return mView;
	}
	
	/**
	 * Supplies drawables for the img tags in the empty-view HTML; the source name "add" maps to
	 * the add icon.
	 */
	public class ImageGetter implements Html.ImageGetter {
		@Override
		public Drawable getDrawable(String source) {
			int id = 0;
			if (source.equals("add")) {
				id = R.drawable.spamaddress_no_item_ic_add;
			}

			Drawable d = getResources().getDrawable(id);
			// Html image spans draw a drawable within its bounds, so they are set to the intrinsic
			// size here.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			return d;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig != null) {
			mConfiguration = newConfig;
			super.onConfigurationChanged(newConfig);
			// Reads the popup width again after a configuration change, because a dimension
			// resource can differ per configuration.
			int maxPopupWidth = mContext.getResources().getDimensionPixelSize(R.dimen.no_data_text_popup_max_width);
			mEmptyViewPopup.setMaxWidth(maxPopupWidth);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.account_settings_quick_response_option_white, menu);

	}

	/**
	 * Makes visible only the add item and the delete item; on IS_DEVICE_T devices the delete item
	 * is select_mode. The delete item is disabled while the undo popup floats, and it is hidden
	 * when the provider has no rows, during a delete, or when the loaded list is empty.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		int mOrientation = getResources().getConfiguration().orientation;

		MenuItem doneBtn = menu.findItem(R.id.remove_spam_address);
		MenuItem cancelBtn = menu.findItem(R.id.cancel);

		int size = menu.size();
		for (int i = 0; i < size; i++) {
			if (menu.getItem(i).getItemId() == R.id.add_quick_response || (Utility.IS_DEVICE_T ? menu.getItem(i).getItemId() == R.id.select_mode : menu.getItem(i).getItemId() == R.id.delete_quick_response)) {
				menu.getItem(i).setVisible(true);
				int totalCnt = 0;
				// Queries the provider on every menu preparation to get the current row count; a
				// null result counts as zero.
				List<RowItem> blacklist = getBlacklistList(mContext);
				if (null == blacklist) {
					totalCnt = 0;
				} else {
					totalCnt = blacklist.size();
				}
				if (Utility.IS_DEVICE_T ? menu.getItem(i).getItemId() == R.id.select_mode : menu.getItem(i).getItemId() == R.id.delete_quick_response) {
					if (isFloatingUndoPopup()) {
						menu.getItem(i).setEnabled(false);
					} else {
						menu.getItem(i).setEnabled(true);
					}
					if (totalCnt == 0 || mDonePressed) {
						menu.getItem(i).setVisible(false);
					}
				}
				if ((getTotalItemsCnt() == 0) && (Utility.IS_DEVICE_T ? menu.getItem(i).getItemId() == R.id.select_mode : menu.getItem(i).getItemId() == R.id.delete_quick_response)) {
					menu.getItem(i).setVisible(false);
				}
			} else {
				menu.getItem(i).setVisible(false);
			}
		}
		// In portrait, done and cancel show as text-only actions that always appear; in landscape
		// they show icons and appear only when there is room.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			if (doneBtn != null) {
				doneBtn.setIcon(null);
				doneBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			if (cancelBtn != null) {
				cancelBtn.setIcon(null);
				cancelBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		} else {
			if (doneBtn != null) {
				doneBtn.setIcon(R.drawable.header_button_icon_done_selector_white);
				doneBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
			if (cancelBtn != null) {
				cancelBtn.setIcon(R.drawable.header_button_icon_cancel_selector_white);
				cancelBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
		}
	}

	/**
	 * Reports every item as handled by returning true, including items passed on to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home leaves selection mode when it is active, clearing the picks and reloading;
				// otherwise it behaves like the activity's back press.
				if (mDeleteMode) {
					mDeleteMode = false;
					mSelectAll.setVisibility(View.GONE);
					mDeleteId.clear();

					new LoadListTask().executeParallel();
					getActivity().invalidateOptionsMenu();
					getActivity().getActionBar().setTitle(getString(R.string.account_settings_show_blacklist_senders_label));
				} else {
					getActivity().onBackPressed();
				}
				break;
			case R.id.cancel:
				mDeleteMode = false;
				mSelectAll.setVisibility(View.GONE);
				mDeleteId.clear();

				new LoadListTask().executeParallel();
				getActivity().invalidateOptionsMenu();
				getActivity().getActionBar().setTitle(getString(R.string.account_settings_show_blacklist_senders_label));
				break;
			case R.id.select_mode:
				updateSelectionMode(false);
				break;
			case R.id.add_quick_response:
				if (!mDeleteMode) {
					try {
						// A pending undoable deletion is committed through onPerformDelete, and
						// its popup is dismissed, before the add dialog opens.
						if (isFloatingUndoPopup()) {
							onPerformDelete();
							mDialog.dismiss();
							mDialog = null;
						}
						createBlacklistDialog(null);
					} catch (ActivityNotFoundException e) {
					}
				}
				break;
			case R.id.delete_quick_response:
				// Starts selection mode with nothing picked.
				mDeleteId.clear();
				updateSelectionMode();
				break;
			case R.id.remove_spam_address:
				// Opens the confirmation only when at least one row is picked.
				if (!mDeleteId.isEmpty()) {
					if (!mDonePressed) {
						showDeleteWarning();
					}
				}
				break;
			default:
				super.onOptionsItemSelected(item);
				break;
		}
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Builds the confirmation with a count when more than one row is picked, for example
	 * "selected" text with 3 when three ids are in mDeleteId, and a single-item message otherwise.
	 * Nothing happens while the previous dialog is still resumed.
	 */
	private void showDeleteWarning() {
		if (mSettingFragmentDialog == null) {
			if (mDeleteId.size() > 1) {
				mSettingFragmentDialog = SettingFragmentDialog.newInstance(R.string.blacklist_delete_dialog_title,
						R.string.blacklist_delete_dialog_selected_text, mDeleteId.size(),
						R.string.blacklist_delete_dialog_title, R.string.cancel_action, this);
			} else {
				mSettingFragmentDialog = SettingFragmentDialog.newInstance(R.string.blacklist_delete_dialog_title,
						R.string.blacklist_delete_dialog_text, R.string.blacklist_delete_dialog_title,
						R.string.cancel_action, this);
			}
			mSettingFragmentDialog.show(getFragmentManager(), "SettingFragmentDialog");
		} else if (!mSettingFragmentDialog.isResumed()) {
			if (mDeleteId.size() > 1) {
				mSettingFragmentDialog = SettingFragmentDialog.newInstance(R.string.blacklist_delete_dialog_title,
						R.string.blacklist_delete_dialog_selected_text, mDeleteId.size(),
						R.string.blacklist_delete_dialog_title, R.string.cancel_action, this);
			} else {
				mSettingFragmentDialog = SettingFragmentDialog.newInstance(R.string.blacklist_delete_dialog_title,
						R.string.blacklist_delete_dialog_text,
						R.string.blacklist_delete_dialog_title, R.string.cancel_action, this);
			}
			mSettingFragmentDialog.show(getFragmentManager(), "SettingFragmentDialog");
		}
	}

	/**
	 * Opens the address dialog, empty for a new entry or pre-filled when editing. The dialog
	 * reference is never cleared, so isResumed decides whether a new dialog may be shown.
	 */
	private void createBlacklistDialog(RowItem item) {
		if (null == mAddressDialogFragment) {
			String preFillData = null;

			mEditItem.id = (item == null) ? -1L : item.id;

			if (item != null) {
				if (item.isDomain == 2) {
					// Domain rows are held as "*@" plus the domain, so the part after "@" is the
					// bare domain; for example, "*@example.com" pre-fills "example.com".
					preFillData = item.address.split("@")[1];
				} else {
					preFillData = item.address;
				}
			}
			mAddressDialogFragment = AddressDialogFragment.newInstance(
					R.string.enter_user_email, 2,
					R.string.okay_action, R.string.cancel_action, (item != null) ? preFillData : null, this);

			mAddressDialogFragment.show(getFragmentManager(), "AddressDialogFragment");
		} else if (!mAddressDialogFragment.isResumed()) {
			String preFillData = null;

			mEditItem.id = (item == null) ? -1L : item.id;

			if (item != null) {
				if (item.isDomain == 2) {
					preFillData = item.address.split("@")[1];
				} else {
					preFillData = item.address;
				}
			}
			mAddressDialogFragment = AddressDialogFragment.newInstance(
					R.string.enter_user_email, 2,
					R.string.okay_action, R.string.cancel_action, (item != null) ? preFillData : null, this);

			mAddressDialogFragment.show(getFragmentManager(), "AddressDialogFragment");
		}
	}

	/**
	 * Reads every blocked entry into RowItems. It returns null when the query returns no cursor
	 * and, on an exception, returns the rows read so far; the cursor is closed in every case.
	 */
	public List<RowItem> getBlacklistList(Context context) {
		List<RowItem> res_items = new ArrayList<AccountSettingsViewBlacklistSendersFragment.RowItem>();
		Cursor cursor = null;
		// The name column is the constant NULL, and isDomain is computed by SQL as 1 when type = 2
		// and 0 otherwise.
		final String[] ADDR_PROJECTION = {
				"_id",
				"NULL AS userName",
				"address AS emailAddress",
				"type = 2 AS isDomain"
		};

		final String DOMAIN_STR = "*@";
		cursor = context.getContentResolver().query(BlackList.contentUri,
				ADDR_PROJECTION, null, null, "userName");
		if (null == cursor) {
			Log.d("Utility", "getList : Cursor is null.");
			return null;
		} else {
			RowItem[] items = new RowItem[cursor.getCount()];
			cursor.moveToFirst();
			try {
				int cursorCnt = cursor.getCount();
				for (int i = 0; i < cursorCnt; i++) {
					items[i] = new RowItem();
					items[i].id = cursor.getInt(0);
					items[i].name = cursor.getString(1);
					// A computed value of 1 marks a domain row, which gets isDomain 2 and the "*@"
					// display prefix; any other value gives an address row.
					if (1 == cursor.getInt(3)) {
						items[i].isDomain = 2;
						items[i].address = DOMAIN_STR.concat(cursor.getString(2));
					} else {
						items[i].isDomain = 1;
						items[i].address = cursor.getString(2);
					}
					res_items.add(items[i]);

					cursor.moveToNext();

				}

				return res_items;
			} catch (Exception e) {
				e.printStackTrace();
				return res_items;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Returns true only when BlacklistModule reports the input as already blocked; a null input
	 * returns false.
	 */
	public boolean isDuplicateAddress(String address) {
		if (null == address) {
			return false;
		}

		BlackListSenderInfo itemSender = new BlackListSenderInfo(mContext, address, 0L, 0L);
		if (null == itemSender) {
			return false;
		}
		if (BlacklistModule.getInstance(mContext).isBlocked(itemSender)) {
			return true;
		}
		return false;
	}

	// For input type == 1: Input address
	// For input type == 2: Input domain
	public boolean addToBlacklist(String address, int inputType) {
		boolean ans = false;

		if ((address == null) || (address.length() == 0)) {
			return ans;
		} else {
			BlacklistModule blacklistModule = BlacklistModule.getInstance(mContext);
			ArrayList<BlackListSenderInfo> blackListedInfoList = new ArrayList<BlackListSenderInfo>();
			BlackListSenderInfo item = null;
			if (inputType == 1) {
				item = new BlackListSenderInfo(mContext, null, address, 0L, 0L, 0);
			} else if (inputType == 2) {
				item = new BlackListSenderInfo(mContext, null, address, 0L, 0L, 1);
			}
			blackListedInfoList.add(item);

			blacklistModule.insertAddresses(blackListedInfoList);
			ans = true;
		}
		return ans;

	}

	/**
	 * Works like addToBlacklist but passes the row id so the module updates that entry in place.
	 */
	public boolean updateBlacklist(int id, String address, int inputType) {
		boolean ans = false;
		if (address == null || address.length() == 0) {
			return ans;
		} else {
			BlacklistModule blacklistModule = BlacklistModule.getInstance(mContext);
			ArrayList<BlackListSenderInfo> blackListedInfoList = new ArrayList<BlackListSenderInfo>();
			BlackListSenderInfo item = null;
			if (inputType == 1) {
				// Input was address
				item = new BlackListSenderInfo(mContext, null, address, 0L, 0L, 0, id);

			} else if (inputType == 2) {
				// Input was domain
				item = new BlackListSenderInfo(mContext, null, address, 0L, 0L, 1, id);
			}
			blackListedInfoList.add(item);
			blacklistModule.updateEmailaddressDomaininfo(blackListedInfoList);
			ans = true;
		}
		return ans;
	}

	private static int getUserInputType(String input_data) {
		final int TYPE_INVALID = 0;
		final int TYPE_ADDRESS = 1;
		final int TYPE_DOMAIN = 2;

		int ans = TYPE_INVALID;
		int length = input_data.length();
		if (length >= 1) {
			if (input_data.charAt(0) == '@') {
				input_data = input_data.substring(1);
			}

			if (Utility.EMAIL_ADDRESS.matcher(input_data.trim()).matches()) {
				ans = TYPE_ADDRESS;
			} else if (Utility.DOMAIN_NAME.matcher(input_data.trim()).matches()) {
				ans = TYPE_DOMAIN;
			}
		}
		return ans;
	}

	/**
	 * Holds the type of the most recent dialog input; addToBlacklist and updateBlacklist read it.
	 */
	int inputType = 0;

	// AddressDialogFragment
	@Override
	public void AddressDialogFragmentPositive(String inputData) {
		String inputValue = inputData.trim();
		// The input is classified before its '@' is removed below, which works because
		// getUserInputType removes a leading '@' from its own copy.
		inputType = getUserInputType(inputValue);

		if (!inputValue.isEmpty() && inputValue.charAt(0) == '@') {
			inputValue = inputValue.substring(1);
		}

		// Already-blocked input is rejected with a toast. Otherwise it is added or updated,
		// depending on mEditItem, and the list and menu are refreshed.
		if (!isDuplicateAddress(inputValue)) {
			if (mEditItem == null || mEditItem.id == -1L) {
				addToBlacklist(inputValue, inputType);
			} else {
				updateBlacklist((int) mEditItem.id, inputValue, inputType);
			}
			AppLogging.insertLog(mContext, "com.android.email", "SPAM");
			new LoadListTask(true).executeParallel();
			((Activity) mContext).invalidateOptionsMenu();
		} else {
			Toast.makeText(mContext, getString(R.string.saveas_already_exists), Toast.LENGTH_SHORT).show();
		}
	}

	// AddressDialogFragment
	@Override
	public void AddressDialogFragmentNegative() {

	}

	// AddressDialogFragment
	@Override
	public void AddressDialogFragmentCancel() {

	}

	// AddressDialogFragment
	@Override
	public void AddressDialogFragmentDismiss() {

	}

	// SettingFragmentDialog
	@Override
	public void SettingFragmentDialogPositive() {

		// Deletes each picked id through BlacklistModule, then clears the selection, ends action
		// and selection mode, and reloads the list.
		mDonePressed = true;
		for (long deleteItem : mDeleteId) {
			BlacklistModule.getInstance(mContext).deleteBlackListSenderWithId(Long.toString(deleteItem));
		}
		mDeleteId.clear();
		mDonePressed = false;
		mDeleteMode = false;
		if (mActionMode != null) {
			mActionMode.finish();
		}
		// update blacklist address
		mSelectAll.setVisibility(View.GONE);
		new LoadListTask().executeParallel();
		getActivity().invalidateOptionsMenu();
		getActivity().getActionBar().setTitle(getString(R.string.account_settings_show_blacklist_senders_label));

	}

	// SettingFragmentDialog
	@Override
	public void SettingFragmentDialogNegative() {
		// Cancelling the confirmation keeps the current selection and selection mode.
		mDonePressed = false;

	}

	// SettingFragmentDialog
	@Override
	public void SettingFragmentDialogCancel() {
		mDonePressed = false;
	}

	/**
	 * Runs the same query as getBlacklistList and returns the row list as the single element of
	 * the result array, or null when there is no cursor.
	 */
	@Override
	public Object[] getListItems(boolean bListForUndo) {

		List<RowItem> res_items = new ArrayList<AccountSettingsViewBlacklistSendersFragment.RowItem>();
		Cursor cursor = null;
		final String[] ADDR_PROJECTION = {
				"_id",
				"NULL AS userName",
				"address AS emailAddress",
				"type = 2 AS isDomain"
		};

		final String DOMAIN_STR = "*@";
		cursor = mContext.getContentResolver().query(BlackList.contentUri,
				ADDR_PROJECTION, null, null, "userName");
		if (null == cursor) {
			Log.d("Utility", "getList : Cursor is null.");
			return null;
		} else {
			RowItem[] items = new RowItem[cursor.getCount()];
			cursor.moveToFirst();
			try {
				int cursorCnt = cursor.getCount();
				for (int i = 0; i < cursorCnt; i++) {
					items[i] = new RowItem();
					items[i].id = cursor.getInt(0);
					items[i].name = cursor.getString(1);
					if (1 == cursor.getInt(3)) {
						items[i].isDomain = 2;
						items[i].address = DOMAIN_STR.concat(cursor.getString(2));
					} else {
						items[i].isDomain = 1;
						items[i].address = cursor.getString(2);
					}
					res_items.add(items[i]);

					cursor.moveToNext();

				}
				Object[] resultList = new Object[]{
					res_items
				};
				return resultList;
			} catch (Exception e) {
				e.printStackTrace();
				return new Object[]{
					res_items
				};
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	@Override
	public void setAdapterList(Object[] result) {
		// Expects the array produced by getListItems, whose first element is the row list.
		List<RowItem> blacklistItem = (List<RowItem>) result[0];

		if (null != blacklistItem) {

			if (null == mGeneratedItem) {
				mGeneratedItem = new ArrayList<RowItem>();
			}
			// The rows are copied into the reused list, and a new adapter is installed on each
			// load.
			mGeneratedItem.clear();
			for (RowItem item : blacklistItem) {
				mGeneratedItem.add(item);
			}
			BlackListAdapter adapter = new BlackListAdapter(mContext, mGeneratedItem);
			mListView.setAdapter(adapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> l, View v, int position, long id) {
					RowItem item = (RowItem) v.getTag();

					// A tap changes the selection only while an action mode is active, adding or
					// removing the row's id and then refreshing the selection UI.
					if (null != mActionMode) {
						if (!mDeleteId.contains(item.id)) {
							mDeleteId.add(item.id);
						} else {
							mDeleteId.remove(item.id);
						}
						updateSelectionMode(false);
					}
				}
			});

			// The scroll position saved in onPause is applied once, then reset so later reloads do
			// not jump back to it.
			if (mPrevPosition > -1) {
				mListView.setSelectionFromTop(mPrevPosition, mSavedPrevTop);
				mPrevPosition = -1;
				mSavedPrevTop = -1;
			}
			((Activity) mContext).invalidateOptionsMenu();

		}
	}

	@Override
	public void onPerformDelete() {

		// Same deletion as the dialog's positive path, except the reload and the title and menu
		// updates are skipped when the fragment has no activity.
		mDonePressed = true;
		for (long deleteItem : mDeleteId) {
			BlacklistModule.getInstance(mContext).deleteBlackListSenderWithId(Long.toString(deleteItem));
		}
		mDeleteId.clear();
		mDonePressed = false;
		mDeleteMode = false;
		if (mActionMode != null) {
			mActionMode.finish();
		}
		// update blacklist address
		mSelectAll.setVisibility(View.GONE);
		if (getActivity() != null) {
			new LoadListTask().executeParallel();
			getActivity().invalidateOptionsMenu();
			getActivity().getActionBar().setTitle(getString(R.string.account_settings_show_blacklist_senders_label));
		}

	}

	@Override
	public int getTotalItemsCnt() {
		// Counts the rows of the last load, or 0 before any load.
		return mGeneratedItem == null ? 0 : mGeneratedItem.size();
	}

	@Override
	public void setSelectAllItems() {
		// Replaces the selection with every loaded row id; it needs setAdapterList to have run,
		// because mGeneratedItem is null before that.
		mDeleteId.clear();
		for (RowItem item : mGeneratedItem) {
			mDeleteId.add(item.id);
		}
	}

}
