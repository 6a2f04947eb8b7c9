/*
 * Lets the user pick messages from a message list, either to attach as .eml files or to attach as
 * messages, and returns the chosen ids to the calling activity as its result. Callers start it
 * with one of the two static launchers; onCreate then reads the extras, loads a
 * MessageListFragment in attach-list mode and preselects any ids passed in. The fragment reports
 * selection changes through the Callback methods, which switch the OK button on and off. The Other
 * dialog swaps between the account's inbox and the combined view by reloading the fragment. OK
 * either returns the selection at once or first shows a confirmation listing derived .eml names.
 */
package com.android.email.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.email.Email;
import com.android.email.EmailSky;
import com.android.email.MessageListContext;
import com.android.email.R;
import com.android.email.activity.dialog.EmailCommonDialog;
import com.android.emailcommon.logger.LL;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageAttachList extends androidx.fragment.app.FragmentActivity implements View.OnClickListener,
		MessageListFragment.Callback {
	// GUI Controls
	private Button mOkayButton;
	private Button mCancelButton;
	private Button mOtherButton;

	private long mAccountId;
	private int mAccountMode; // 0 : inbox of this account
	// 1 : combined view
	private int mEnterMode; // 0 : Attach .eml file(s)
	// 1 : Attach message(s)

	private ArrayList<String> mSelectIdList = new ArrayList<String>();
	/**
	 * Derived .eml names listed by the confirmation dialog; refilled on each OK press in .eml
	 * mode.
	 */
	private ArrayList<String> mFileName = new ArrayList<String>();
	/**
	 * Copy of the ids passed in at start, returned unchanged under the previous-ids extra.
	 */
	private ArrayList<String> mPreviousIdList = new ArrayList<String>();

	private static final String BUNDLE_KEY_SELECT = "com.android.email.MessageAttachList.checkedItems";
	private static final String BUNDLE_KEY_MODE = "com.android.email.MessageAttachList.mode";

	private FragmentManager mFragmentManager = null;
	private MessageListFragment mMessageListFragment = null;

	/**
	 * Character class matching angle brackets, question mark, slashes, pipe, colon, asterisk,
	 * quote marks and backslash; each match in a subject is replaced by an underscore to form an
	 * .eml file name.
	 */
	private static final Pattern pattern = Pattern.compile("['<'|'>'|'?'|'/'|'|'|':'|'*'|'\"'|'\\\\']"); // .eml
	private boolean isEasSyncDaumOrNaverAccount = false;
	/**
	 * The one EmailCommonDialog this activity holds; a showing one is dismissed before either
	 * dialog id builds a replacement.
	 */
	private EmailCommonDialog dialog = null;

	/**
	 * Opens the message-attach mode (enter extra 1) with no preselection; the caller's mode
	 * becomes the request code, so the account mode in onCreate defaults to the inbox view.
	 */
	public static void actionMessageAttachList(Activity activity, long accountId, int mode) {
		Intent i = new Intent(activity, MessageAttachList.class);
		i.putExtra("com.android.email.MessageAttachList.account_id", accountId);
		i.putExtra("com.android.email.MessageAttachList.enter", 1);
		activity.startActivityForResult(i, mode);
	}

	/**
	 * Opens the .eml mode (enter extra absent, so it defaults to 0) with ids to preselect; mode is
	 * passed as the account-mode extra and the request code is fixed at 114.
	 */
	public static void actionMessageAttachList(Activity activity, long accountId, ArrayList<String> mail_id, int mode) {
		Intent i = new Intent(activity, MessageAttachList.class);
		i.putExtra("com.android.email.MessageAttachList.account_id", accountId);
		i.putExtra("com.android.email.MessageAttachList.mail_ids", mail_id);
		i.putExtra("com.android.email.MessageAttachList.mode", mode);
		activity.startActivityForResult(i, 114);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hides the list's normal menu group, since this screen only picks messages.
		menu.setGroupVisible(R.id.msg_list_menu_group_normal_messagelist, false);
		return true;
	}

	/**
	 * Enter mode 0 gets the .eml title and icon; any other value gets the message-attach ones.
	 */
	private void settingActionBar(int enter) {
		getActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		if (enter == 0) {
			getActionBar().setTitle(R.string.attach_message_list_title);
			getActionBar().setIcon(R.drawable.message_attach_list_0000);
		} else {
			getActionBar().setTitle(R.string.msg_att_select_mail_title);
			getActionBar().setIcon(R.drawable.ic_menu_ev_attach_file_holo_light);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(EmailSky.getSKYTheme());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_attach_list);

		mEnterMode = getIntent().getIntExtra("com.android.email.MessageAttachList.enter", 0);
		settingActionBar(mEnterMode);

		mOkayButton = (Button) findViewById(R.id.okay_button);
		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mOtherButton = (Button) findViewById(R.id.other_button);

		mOkayButton.setOnClickListener(this);
		mOkayButton.setEnabled(false);

		mCancelButton.setOnClickListener(this);
		mOtherButton.setOnClickListener(this);
		mOtherButton.setVisibility(View.VISIBLE);
		mOtherButton.setText(R.string.other);

		mAccountId = getIntent().getLongExtra("com.android.email.MessageAttachList.account_id", -1L);
		mAccountMode = getIntent().getIntExtra(
				"com.android.email.MessageAttachList.mode", 0);

		// Accounts for which this check is true are forced into the combined view, and radio item
		// 0 of the Other dialog is later disabled for them; other accounts need an inbox, or the
		// activity ends with a toast.
		isEasSyncDaumOrNaverAccount = Account.isEasSyncDaumOrNaver(
				getApplicationContext(), mAccountId);
		if (isEasSyncDaumOrNaverAccount) {
			mAccountMode = 1;
		} else {
			long mailboxId = Mailbox.findMailboxOfType(MessageAttachList.this,
					mAccountId, Mailbox.TYPE_INBOX);
			if (mailboxId == -1) {
				// A logger flag chooses between the themed toast helper and a plain Toast.
				if (LL.VEGA_SUPPORT_TOAST_THEHE) {
					UiUtilities.showToast(getApplicationContext(), R.string.no_inbox);
				} else {
					Toast.makeText(this, R.string.no_inbox, Toast.LENGTH_SHORT)
							.show();
				}
				finish();
				return;
			}
		}
		ArrayList<String> tmpSelectList = getIntent().getStringArrayListExtra(
				"com.android.email.MessageAttachList.mail_ids");

		// for Add attach mode
		if (tmpSelectList != null && tmpSelectList.size() > 0) {
			// Clones the incoming ids so the previous-ids result keeps the starting selection
			// while mSelectIdList changes.
			mPreviousIdList = (ArrayList<String> ) tmpSelectList.clone();
			mSelectIdList.addAll(tmpSelectList);
		}

		mFragmentManager = getSupportFragmentManager();
		// The fragment must exist before the background task below polls it.
		loadMessageListFragment();
		if (mSelectIdList != null) {
			// Preselection runs off the main thread because it must wait until the fragment has
			// loaded its data.
			EmailAsyncTask.runAsyncParallel(new Runnable() {

				@Override
				public void run() {
					int countRestrict = 0;
					// Wait for the list to load, giving up after about 3 seconds
					while (!mMessageListFragment.hasDataLoaded()) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							if (Email.DEBUG) {
								e.printStackTrace();
							}
						}
						// Checks after each 100 ms sleep; the count passes 30 on the 32nd check,
						// so it gives up after about 3.2 seconds and leaves nothing preselected.
						if (30 < countRestrict++) {
							return;
						}
					}
					mMessageListFragment.setSelectedSet(mSelectIdList);
				}
			});
		}

		File file = new File(getCacheDir().getAbsolutePath() + "/eml");
		if (!file.exists()) {
			file.mkdir();
			// Makes the eml directory executable for all users, not only the owner.
			file.setExecutable(true, false);
		}

		// Deletes cached .eml files whose last change is older than ten days before now; for
		// example, a file last changed eleven days ago is removed, one changed nine days ago is
		// kept.
		EmailAsyncTask.runAsyncSerial(new Runnable() {
			@Override
			public void run() {
				File files[] = new File(getCacheDir().getAbsolutePath() + "/eml").listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.DATE, -10);

						File file = new File(dir.getAbsolutePath() + "/" + name);
						if(file.lastModified() < cal.getTimeInMillis()) {
							return true;
						} else {
							return false;
						}
					}
				});

				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
			}
		});

		String displayLanguage = getResources().getConfiguration().locale.getDisplayLanguage();
		// The three buttons get 14sp text only when the locale's display language is English.
		if (displayLanguage.equals("English")) {
			setConfirmationButtonSize(14);
		}
	}

	private void setConfirmationButtonSize(int buttonSize) {
		mOkayButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonSize);
		mCancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonSize);
		mOtherButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonSize);
	}

	/**
	 * Mode 0 lists the account's inbox; any other mode lists the combined view. Attach-list mode
	 * is set on the new fragment before it is added.
	 */
	private void loadMessageListFragment() {
		Fragment fragment;
		if (mAccountMode == 0) {
			long mailboxId = Mailbox.findMailboxOfType(MessageAttachList.this,
					mAccountId, Mailbox.TYPE_INBOX);
			fragment = MessageListFragment
					.newInstance(MessageListContext.forAttachEml(mAccountId,
							mailboxId));
		} else {
			fragment = MessageListFragment
					.newInstance(MessageListContext.forAttachEml(
							Account.ACCOUNT_ID_COMBINED_VIEW,
							-2L));
		}
		((MessageListFragment) fragment).setAttachListMode(true);

		FragmentTransaction ft = mFragmentManager.beginTransaction();
		if (mMessageListFragment != null) {
			ft.remove(mMessageListFragment);
		}
		ft = mFragmentManager.beginTransaction();
		ft.replace(R.id.message_attach_list, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.commitAllowingStateLoss();
		// Runs the replace at once so the fragment is attached when this returns, then the field
		// and callback point at the new fragment.
		mFragmentManager.executePendingTransactions();

		mMessageListFragment = (MessageListFragment) fragment;
		mMessageListFragment.setCallback(this);

	}

	@Override
	public void onMessageOpen(long messageId, long messageMailboxId,
			long listMailboxId, int type) {
		// Do nothing.

	}

	@Override
	public void onMailboxNotFound(boolean userVisible) {
		// Do nothing.

	}

	@Override
	public void onAdvancingOpAccepted(Set<Long> affectedMessages) {
		// Do nothing

	}

	@Override
	public void onDragEnded() {
		// Do nothing

	}

	@Override
	public void onScrollStateChanged(int scrollState) {
		// Do nothing
	}

	@Override
	public void onSelectedListItemOpen(boolean isMessageAvailable) {
		// Do nothing
	}

	@Override
	public void onNoSearchResult() {
		// Do nothing
	}

	@Override
	public void onUpdateSelectMode(int count, int flag) {
		// Enabled exactly when count is above zero; the flag argument is not used.
		mOkayButton.setEnabled((count > 0) ? true : false);
	}

	@Override
	public void onExitSelectMode() {
		mOkayButton.setEnabled(false);
	}

    @Override
    protected void onResume() {
        super.onResume();

		// Registers the voice controller on resume and unregisters it on pause, so it stays
		// registered only while this activity is in the foreground.
		if (Email.VEGA_FUNCTION_LOCAL_VOICE) {
			LocalVoiceController.getInstance().register(null, this);
		}
	}

    @Override
    protected void onPause() {
        super.onPause();

		if (Email.VEGA_FUNCTION_LOCAL_VOICE) {
			LocalVoiceController.getInstance().unRegister();
		}
	}

	@Override
	public void finish() {
		// Turns attach-list mode off on the fragment before the activity closes.
		if (mMessageListFragment != null) {
			mMessageListFragment.setAttachListMode(false);
		}
		super.finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		// Rebuilds both the fragment's selected set and mSelectIdList from the saved long array,
		// so the two agree after recreation; the enter mode comes back from the same bundle.
		Set<Long> checkedset = mMessageListFragment.getSelectedSet();
		checkedset.clear();
		mSelectIdList.clear();

		long[] checkedItems = inState.getLongArray(BUNDLE_KEY_SELECT);
		for (long item : checkedItems) {
			checkedset.add(item);
			mSelectIdList.add(String.valueOf(item));
		}
		MessageListItemCoordinates.resetCaches();
		mEnterMode = inState.getInt(BUNDLE_KEY_MODE);
		super.onRestoreInstanceState(inState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Copies the fragment's selected ids into a long array, the form onRestoreInstanceState
		// reads back.
		Set<Long> checkedset = mMessageListFragment.getSelectedSet();
		long[] checkedarray = new long[checkedset.size()];
		int i = 0;
		for (Long checked : checkedset) {
			checkedarray[i++] = checked;
		}
		outState.putLongArray(BUNDLE_KEY_SELECT, checkedarray);
		outState.putInt(BUNDLE_KEY_MODE, mEnterMode);
		super.onSaveInstanceState(outState);
	}

    public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		// Dialog 101 is a single-choice list whose checked item is the current account mode; the
		// item array depends on the enter mode.
		case 101:
			if (this.dialog != null && this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			this.dialog = new EmailCommonDialog(this, 4);
			this.dialog.setSoundEffectOnShowEnabled(false);
			this.dialog.setTitle(R.string.other);

			int modes = R.array.message_attach_mode;
			if (mEnterMode == 1) {
				modes = R.array.message_compose_mode;
			}

			this.dialog.setSingleChoiceItems(modes, mAccountMode,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();
							// Picking a different item switches the mode, drops the current
							// selection and reloads the list; picking the current item only closes
							// the dialog.
							if (mAccountMode != item) {
								mAccountMode = item;
								mSelectIdList.clear();
								loadMessageListFragment();
							}
						}
					});
			if (isEasSyncDaumOrNaverAccount) {
				this.dialog.setDisableRadioItems(0);
			}
			dialog = this.dialog;
			break;
		// Dialog 102 lists each name in mFileName between the two overwriting strings, then asks
		// whether to continue; OK returns the selection and closes the activity, Cancel only
		// closes the dialog.
		case 102:
			if (this.dialog != null && this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			// Confirmation Dialog
			StringBuilder message = new StringBuilder();
			if (mFileName != null) {
				for (String filename:mFileName) {
					message.append(getResources().getString(
							R.string.message_attach_eml_overwriting_first));
					message.append(filename);
					message.append(getResources().getString(
							R.string.message_attach_eml_overwriting_second));
					message.append("\n");
				}
				message.append("\n");
			}
			message.append(getResources().getString(
					R.string.message_attach_eml_overwriting_continue));

			this.dialog = new EmailCommonDialog(this);
			this.dialog.setTitle(R.string.file_already_exists);
			this.dialog.setMessage(message.toString());
			this.dialog.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
				@Override
					public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					sendSelectedSet();
					finish();
				}
			});
			this.dialog.setNegativeButton(R.string.cancel_action, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = this.dialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okay_button:
			Set<Long> selectedSet = mMessageListFragment.getSelectedSet();
			// .eml mode requires one to five selected messages; a toast reports an empty or
			// too-large selection and nothing is returned. Message mode has no such limit.
			if (mEnterMode == 0) {
				if (selectedSet.size() == 0) {
					if (LL.VEGA_SUPPORT_TOAST_THEHE) {
						UiUtilities.showToast(getApplicationContext(), R.string.message_not_selected);
					} else {
						Toast.makeText(getApplicationContext(), R.string.message_not_selected, Toast.LENGTH_SHORT).show();
					}
					return;
				} else if (selectedSet.size() > 5) {
					if (LL.VEGA_SUPPORT_TOAST_THEHE) {
						UiUtilities.showToast(getApplicationContext(), R.string.too_many_attach);
					} else {
						Toast.makeText(getApplicationContext(), R.string.too_many_attach, Toast.LENGTH_SHORT).show();
					}
					return;
				}
			}
			mSelectIdList.clear();
			for (long message : selectedSet) {
				mSelectIdList.add(Long.toString(message));
			}

			if (mEnterMode == 1) {
				sendSelectedList();
			} else {
				mFileName.clear();
				// Names come only from messages not fully downloaded; when there are none the
				// selection is returned at once, otherwise the confirmation is shown.
				mFileName = (ArrayList<String>) getEMLFileNames(mSelectIdList)
						.clone();
				if (mFileName.isEmpty()) {
					sendSelectedList();
				} else {
					// Removing dialog 102 first makes onCreateDialog rebuild it with the current
					// names instead of reusing the cached one.
					removeDialog(102);
					showDialog(102);
				}
			}
			break;
		case R.id.cancel_button:
			finish();
			break;
		case R.id.other_button:
			showDialog(101);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the result first, then closes the activity so the caller receives it.
	 */
	private void sendSelectedList() {
		sendSelectedSet();
		finish();
	}

	/**
	 * message id => Attached EML file name
	 *
	 * @param idList A list of Message IDs
	 * @return A list of EML file names
	 */
	private ArrayList<String> getEMLFileNames(ArrayList<String> idList) {
		ArrayList<String> fileName = new ArrayList<String>();

		for (String id : idList) {
			EmailContent.Message message = EmailContent.Message.restoreMessageWithId(getApplicationContext(),
					Long.parseLong(id));

			try {
				// Only messages whose load flag is not complete get a name; for example, the
				// subject "Re: a/b" becomes "Re_ a_b.eml". An empty subject uses the no-subject
				// string, and subjects are cut to their first 60 characters.
				if (message.mFlagLoaded != EmailContent.Message.FLAG_LOADED_COMPLETE) { // not downloaded
					String subject = TextUtils.isEmpty(message.mSubject) ?
							getString(R.string.select_mail_no_sub) :
							message.mSubject.trim();
					if (60 < subject.length()) {
						subject = subject.substring(0, 60);
					}
					Matcher match = pattern.matcher(subject);
					String emlFileName = match.replaceAll("_") + ".eml";
					fileName.add(emlFileName);
				}
			} catch(Exception e) {
				if (Email.DEBUG) {
					e.printStackTrace();
				}
			}
		}
		return fileName;
	}

	/**
	 * Returns the current ids, the starting ids, the account mode and an is_email flag of true,
	 * with RESULT_OK.
	 */
	private void sendSelectedSet() {
		Intent i = new Intent();
		i.putExtra("com.android.email.MessageAttachList.mail_ids", mSelectIdList);
		i.putExtra("com.android.email.MessageAttachList.mail_pre_ids", mPreviousIdList);
		i.putExtra("com.android.email.MessageAttachList.mode", mAccountMode);
		i.putExtra("com.android.email.MessageAttachList.is_email", true);
		setResult(RESULT_OK, i);
	}

	@Override
	public void onSearchViewRequest(boolean hasNoSearchResult) {
		// Do nothing
	}

	@Override
	public void onListItemSelected() {
	}
	// What the program's list (the Meizu MessageListFragment) tells its host: a pick list opens nothing, and its
	// selection mode drives the OK button.

	@Override
	public void onMessageOpened(long messageId, long mailboxId, long threadListMailboxId, int threadListMailboxType,
			long[] messageIds) {
	}

	@Override
	public void onLoadStateChanged(boolean loadAll) {
	}

	@Override
	public void onMessagesDeleted(long[] deleted) {
	}

	@Override
	public void onRefreshing(boolean refreshing) {
	}

	@Override
	public void onSelectionFinished() {
		// Leaving selection mode disables OK, the same as onExitSelectMode.
		onExitSelectMode();
	}

	@Override
	public void onSelectionStarted() {
		// On entering selection mode, the OK button follows the fragment's current selected count.
		onUpdateSelectMode(mMessageListFragment.getSelectedCount(), 0);
	}

	@Override
	public void onMailboxSelected(long mailboxId, long accountId, boolean settingMode) {
	}

	@Override
	public void onMessagesRemoving(Set<Long> remove) {
	}

	@Override
	public void onScrollChanged(int state) {
	}
}
