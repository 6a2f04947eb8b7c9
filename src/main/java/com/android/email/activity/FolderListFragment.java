/*
 * A list fragment that shows one account's mail folders, opens a folder on tap, and runs folder
 * create, rename and delete through the shared Controller, using numbered dialogs on the hosting
 * activity. onCreate reads the account id, loads the account and registers a messaging listener
 * and a result callback with the controller. When a folder listing finishes, a background task
 * queries the mailbox provider, rebuilds a flat list and a list of top-level groups, and passes
 * them to the adapter if one is set. Folder changes show dialog 5 and set a running flag; the
 * result callback then shows a toast, removes dialog 5 and, for "eas" accounts, queries again.
 * orgFolderList, mCurrentPosition and mRootfolder are saved in the instance state and restored in
 * onActivityCreated.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.email.Controller;
import com.android.email.ControllerResultUiThreadWrapper;
import com.android.email.Email;
import com.android.email.FolderProperties;
import com.android.email.MessagingExceptionStrings;
import com.android.email.MessagingListener;
import com.android.email.R;
import com.android.email.activity.dialog.EmailCommonDialog;
import com.android.emailcommon.logger.LL;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;

import java.util.ArrayList;

public class FolderListFragment extends ListFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener  {

    /**
     * Per instance; onCreate sets it from this fragment's arguments.
     */
    private Long mAccountId = 0L;
    /**
     * Static, so every instance of this fragment shares it; onDestroy dismisses it if it is still
     * showing.
     */
    private static EmailCommonDialog folderDialog = null;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onActivityCreated; both sides
     * must use the same key.
     */
    private static String BUNDLE_ORG_LIST = "folderlistfragment.orglist";
    private static String BUNDLE_CURRENT_POSITION 
                        = "folderlistfragment.currentposition";
    private static String BUNDLE_BOOLEAN_ROOT_FOLDER 
                        = "folderlistfragment.rootfolder";

    public static ArrayList<FolderList> mChildFolder
                        = new ArrayList<FolderList>();

    private static final String[] MAILBOX_PROJECTION = new String[] {
        "_id", "accountKey",
        "serverId", "type",
        "displayName", "parentKey"
    };

    /**
     * Column order matters: FolderListUpdate reads by index, so 1 is _id through the
     * org_mailbox_id alias, 2 displayName, 3 type, 4 parentKey, 6 serverId and 7 flags.
     */
    private static final String[] MAILBOX_LIST_PROJECTION_DISPLAY_NAME 
                        = new String[] {
        "_id",                        "_id AS org_mailbox_id",
        "displayName",
        "type",
        "parentKey",
        "accountKey",
        "serverId", "flags"
    };

    public Account mAccount;

    private boolean makeGmailFolder = false;

    private BannerController mErrorBanner;
    private long mLastErrorAccountId;

    /**
     * Index into orgFolderList, set by a long press or by onAddNewFolder; -1 means no current
     * folder.
     */
    private int mCurrentPosition;

    private boolean mRootfolder;
  private QueryFolderDBAsyncTasks queryFolderDBAsyncTasks;

    /**
     * mFolderNameList holds the flat query result, and mGroupFolderList holds one entry for each
     * top-level folder; both are rebuilt on the UI thread in onPostExecute.
     */
    public ArrayList<FolderList> mFolderNameList
                        = new ArrayList<FolderList>();
    public ArrayList<FolderInfo> mGroupFolderList    
                        = new ArrayList<FolderInfo>();
    public ArrayList<FolderInfo> orgFolderList
                        = new ArrayList<FolderInfo>();

    /**
     * True from the moment a change request is sent until handleChangeFolderResult has handled its
     * result; results that arrive while it is false are ignored.
     */
    private boolean mFolderChangeRunning = false;
    /**
     * Tracks updateMailboxListCallback: true only while a list update is reporting progress below
     * 100 without an error.
     */
    private boolean updateMailboxListRunning = false;
    private Controller mFolderController;
    private Controller.Result mFolderControllerResult;
    private FolderListAdapter mFolderListAdapter = null;

    /**
     * Chooses which options showFolderhandlingDialog handles; the default of 3 allows open plus
     * dialogs 2, 3 and 4.
     */
    int mCheckStatus = 3;

    private TextView mAccountNameView;
    private TextView mAccountAddressView;
    private ImageView mAddFolderView;

    private MessagingListener messagingListener = new MyMessagingListener();
    private Activity mActivity = null;
    /**
     * Application context taken in onAttach; onCreate uses it, which works because onAttach runs
     * first in the fragment lifecycle.
     */
    private Context mContext = null;

    // Callback
    Callback mListener = null;

    /**
     * Lets the host react to a tap on a folder that can be opened, with the account id and that
     * folder's id.
     */
    public static interface Callback {
        public void onFolderSelected(long accountId, long folderId);
    }
    public void setCallback(Callback listener) {
        mListener = listener;
    }
 
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The layout must contain account_name, address and add_button, because the lookups below
        // read them directly.
        View result = inflater.inflate(R.layout.account_folder_list, null);

        mAccountNameView = (TextView) UiUtilities.getView(
                result, R.id.account_name);
        mAccountAddressView = (TextView) UiUtilities.getView(
                result, R.id.address);

        mAddFolderView = (ImageView) UiUtilities.getView(result, R.id.add_button);

        // Does nothing for the combined view, where mAccount stays null.
        updateAccountView();

        mAddFolderView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onAddNewFolder();
            }
        });
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments mAccountId keeps its initial 0.
        Bundle b = getArguments();
        if (b != null) {
            mAccountId = b.getLong("accountId");
        }
        
        mFolderController = Controller.getInstance(mContext);
        // The listener and the result callback registered here are removed in onDestroy, so the
        // controller stops calling into this fragment after it is destroyed.
        mFolderController.addMessagingControllderListener(messagingListener);
        // The wrapper posts results through a Handler created here on the thread running onCreate,
        // so FolderControllerResult can touch views and fields directly.
        mFolderControllerResult = new ControllerResultUiThreadWrapper
                <FolderControllerResult>(new Handler(), new FolderControllerResult());
        mFolderController.addResultCallback(mFolderControllerResult);
        setAccountInfo();
        com.android.email.util.UiUtilities.installFragment(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setOnItemClickListener(this);
        getListView().setOnItemLongClickListener(this);
        // On a first start nothing is restored, and orgFolderList keeps its empty initial list.
        if (savedInstanceState != null) {
            orgFolderList = savedInstanceState.getParcelableArrayList(BUNDLE_ORG_LIST);
            mCurrentPosition = savedInstanceState.getInt(BUNDLE_CURRENT_POSITION);
            mRootfolder = savedInstanceState.getBoolean(BUNDLE_BOOLEAN_ROOT_FOLDER);
        }
    }

 
    /**
     * Both conditions are needed before indexing orgFolderList with mCurrentPosition; -1 means
     * nothing is selected.
     */
    private boolean currentFolderInfoIsNotNull() {
        return (orgFolderList != null && mCurrentPosition != -1);
    }
 
    private void setAccountInfo() {
        // For the combined view no single account is loaded, so mAccount stays null, getProtocol
        // returns null and updateAccountView returns early.
        if(mAccountId != Account.ACCOUNT_ID_COMBINED_VIEW) {
            mAccount = Account.restoreAccountWithId(mContext, mAccountId);
            mAccount.mHostAuthRecv = HostAuth.restoreHostAuthWithId(
                                        mContext, mAccount.mHostAuthKeyRecv);
        }
    }

    public long getAccountId() {
        return (mAccountId != -1)
                    ? mAccountId : -1;
    }

    /**
     * Returns -1 when there is no current folder, and otherwise the folderID at mCurrentPosition.
     */
    public long getMailboxId() {
        return currentFolderInfoIsNotNull()
                ? orgFolderList.get(mCurrentPosition).folderID : -1;
    }

    public String getProtocol() {
        return (mAccount != null && mAccount.mHostAuthRecv != null)
                ? mAccount.mHostAuthRecv.mProtocol : null;
    }

    public FolderInfo getCurrentFolderInfo() {
        return currentFolderInfoIsNotNull()
                ? orgFolderList.get(mCurrentPosition) : null;
    }
    
    public boolean getFolderChangeRunning() {
        return mFolderChangeRunning;
    }
    
    public boolean getUpdateMailboxListRunning() {
        return updateMailboxListRunning;
    }
    
    public void setCheckStatus(int checkStatus) {
        mCheckStatus = checkStatus;
    }

    public void setRootFolder(boolean rootFolder) {
        mRootfolder = rootFolder;
    }
    
    public boolean getRootfolder() {
        return mRootfolder;
    }    

    /**
     * Points at the last row, so the add dialog works against it; with an empty list the position
     * becomes -1 and getCurrentFolderInfo returns null.
     */
    public void onAddNewFolder() {
        mRootfolder = true;
        mCurrentPosition = orgFolderList.size() - 1;
        // Removing before showing makes the activity build dialog 2 again instead of reusing a
        // cached instance; the other removeDialog/showDialog pairs follow the same pattern.
        mActivity.removeDialog(2);
        mActivity.showDialog(2);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);          
        outState.putParcelableArrayList(BUNDLE_ORG_LIST, orgFolderList);
        outState.putInt(BUNDLE_CURRENT_POSITION, mCurrentPosition);
        outState.putBoolean(BUNDLE_BOOLEAN_ROOT_FOLDER, mRootfolder);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows whose folderID is -1 or notOpenFlag 0 cannot be opened, and nothing happens
        // without a listener.
        if (orgFolderList.get(position).folderID != -1
                && orgFolderList.get(position).notOpenFlag != 0 && mListener != null) {
            mListener.onFolderSelected(mAccountId,
                    orgFolderList.get(position).folderID);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because folderDialog is static, an instance being destroyed can dismiss a dialog that
        // another instance showed.
        if (folderDialog != null) {
            if (folderDialog.isShowing())
                folderDialog.dismiss();
        }

        if (mFolderController != null) {
            mFolderController.removeMessagingControllderListener(messagingListener);
            mFolderController.removeResultCallback(mFolderControllerResult);
            // Clearing the reference stops a second onDestroy from unregistering again.
            mFolderController = null;
        }
        com.android.email.util.UiUtilities.uninstallFragment(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
      // When the set of accounts has changed, the flow restarts at Welcome and this activity
      // closes, so the list never shows a stale account.
      if (Email.getNotifyUiAccountsChanged()) {
        Welcome.actionStart(mActivity);
        mActivity.finish();
      }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The stored position is what showFolderhandlingDialog and the rename and delete dialogs
        // work on.
        mCurrentPosition = position;
        mActivity.removeDialog(1);
        mActivity.showDialog(1);
        // Returning true reports the long press as consumed.
        return true;
    }

    /**
     * Change modes passed to changeFolder are 1 create, 2 rename and 3 delete;
     * handleChangeFolderResult reads the same numbers to pick its message. The flag is set after
     * the request so the result callback will act on it.
     */
    public void FolderChangeCreate(long accountId, long mailboxId, String newName) {
        mActivity.removeDialog(5);
        mActivity.showDialog(5);
        mFolderController.changeFolder(
                1,
                accountId, mailboxId, null, newName, mFolderControllerResult);
        mFolderChangeRunning = true;
    }

    /**
     * Like FolderChangeCreate, but it also passes the parent name in the slot that rename and
     * delete use for the old name.
     */
    public void easFolderChangeCreate(long accountId, long mailboxId, String parentName, String newName) {
        mActivity.removeDialog(5);
        mActivity.showDialog(5);
        mFolderController.changeFolder(
                1,
                accountId, mailboxId, parentName, newName, mFolderControllerResult);
        mFolderChangeRunning = true;
    }

    public void FolderChangeRename(long accountId, long mailboxId, String oldName, String newName) {
        mActivity.removeDialog(5);
        mActivity.showDialog(5);
        mFolderController.changeFolder(
                2,
                accountId, mailboxId, oldName, newName, mFolderControllerResult);
        mFolderChangeRunning = true;
    }

    /**
     * Delete passes null as the new name; mode 3 selects the delete failure message.
     */
    public void FolderChangeDelete(long accountId, long mailboxId, String oldName) {
        mActivity.removeDialog(5);
        mActivity.showDialog(5);
        mFolderController.changeFolder(
                3,
                accountId, mailboxId, oldName, null, mFolderControllerResult);
        mFolderChangeRunning = true;
    }
	
    private void dismissErrorMessage() {
        mErrorBanner.dismiss();
    }
	
    /**
     * Runs on the background thread from QueryFolderDBAsyncTasks and returns visible folders of
     * the account with type below 64. On any exception it logs and returns the rows collected so
     * far, which may be none, and the cursor is closed in every case.
     */
    public ArrayList<FolderList> FolderListUpdate(long accountId) {
        final ArrayList<FolderList> newFolderList = new ArrayList<FolderList>();
        Cursor localFolderCursor = null;

        try {
            // Sorts by type rank and then by name: types 0, 5, 4, 3 and 7 get ranks 0 to 4, and
            // every other type gets 10. For example, types 12, 3, 0 and 5 come out in the order 0,
            // 5, 3, 12.
            final String orderBy = "CASE type WHEN 0 THEN 0 WHEN 5 THEN 1 WHEN 4 THEN 2"
                    + " WHEN 3 THEN 3 WHEN 7 THEN 4 ELSE 10 END, displayName";

            localFolderCursor = mContext.getContentResolver().query(Mailbox.CONTENT_URI,
                 MAILBOX_LIST_PROJECTION_DISPLAY_NAME,
                 "accountKey=? AND type<64 AND flagVisible=1",
                 new String[] {
                    Long.toString(accountId)
                },
                 orderBy);

            while (localFolderCursor.moveToNext()) {
                // Column 1 is the _id alias, so this is the row's own mailbox id.
                final long mailboxId = localFolderCursor.getLong(1);
                int type = localFolderCursor.getInt(3);
                String dbFolderName = localFolderCursor.getString(2);
                if (dbFolderName == null || dbFolderName.equals("")) {
                    // Fall back to the server id when there is no display name
                    dbFolderName = localFolderCursor.getString(6);
                }

                // FolderProperties gets the type and id as well as the database name, so the label
                // shown can differ from the stored name.
                final String mailbox_name = FolderProperties.getInstance(mContext)
                    .getDisplayNameOrDefault(type, mailboxId, dbFolderName);

                long parentKey = localFolderCursor.getLong(4);
                int flags = localFolderCursor.getInt(7);

                FolderList tempFolderList = new FolderList(mailbox_name, mailboxId, parentKey, flags);
                newFolderList.add(tempFolderList);
            }
            for (int i = 0;i < newFolderList.size();i++) {
            }

        } catch (final Exception e) {
            Log.e("FolderListFragment", "Folder list query failed", e);
        } finally {
            if (localFolderCursor != null)
                localFolderCursor.close();
        }
        return newFolderList;
    }
   
    /**
     * Dialog 5 is always removed here, but the list refresh only happens when an adapter has been
     * set.
     */
    private void update() {
        mActivity.removeDialog(5);
        if(mFolderListAdapter != null) {
            mFolderListAdapter.update(mGroupFolderList, orgFolderList);
            mFolderListAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * The outer switch on mCheckStatus decides which option indexes are handled, and the inner
     * switch maps an option to an action. Option 0 opens the long-pressed folder in statuses 1 to
     * 4, but only if it has a real id and notOpenFlag is not 0. Options 1, 2 and 3 show dialogs 2,
     * 3 and 4. For example, status 2 handles options 0 to 2, while status 5 maps option 0 to
     * dialog 2. Any other status or option does nothing.
     */
    public void showFolderhandlingDialog(int option) {

        switch(mCheckStatus) {
            case 1: {
                switch (option) {
                    case 0:
                        if (orgFolderList.get(mCurrentPosition).folderID 
                                != -1 && orgFolderList.get(mCurrentPosition).notOpenFlag != 0) {
                            Intent intent = new Intent(mActivity, EmailActivity.class);
                            startActivity(EmailActivity.createOpenMailboxIntent(
                                mActivity, mAccountId, orgFolderList.get(mCurrentPosition).folderID));
                        }
                        break;
                    case 1:
                        mActivity.removeDialog(2);
                        mActivity.showDialog(2);
                        break;
                }
            } break;
            case 2: {
                switch (option) {
                    case 0:
                        if (orgFolderList.get(mCurrentPosition).folderID 
                                != -1 && orgFolderList.get(mCurrentPosition).notOpenFlag != 0) {
                            Intent intent = new Intent(mActivity, EmailActivity.class);
                            startActivity(EmailActivity.createOpenMailboxIntent(
                                mActivity, mAccountId, orgFolderList.get(mCurrentPosition).folderID));
                        }
                        break;
                    case 1:
                        mActivity.removeDialog(2);
                        mActivity.showDialog(2);
                        break;
                    case 2:
                        mActivity.removeDialog(3);
                        mActivity.showDialog(3);
                        break;
                }
            } break;
            case 3: {
                switch(option) {
                    case 0:
                        if (orgFolderList.get(mCurrentPosition).folderID 
                                != -1 && orgFolderList.get(mCurrentPosition).notOpenFlag != 0) {
                            Intent intent = new Intent(mActivity, EmailActivity.class);
                            startActivity(EmailActivity.createOpenMailboxIntent(
                                mActivity, mAccountId, orgFolderList.get(mCurrentPosition).folderID));
                        }
                        break;
                    case 1:
                        mActivity.removeDialog(2);
                        mActivity.showDialog(2);
                        break;
                    case 2:
                        mActivity.removeDialog(3);
                        mActivity.showDialog(3);
                        break;
                    case 3:
                        mActivity.removeDialog(4);
                        mActivity.showDialog(4);
                        break;
                }
            } break;
            case 4: {
                switch(option) {
                    case 0:
                        if (orgFolderList.get(mCurrentPosition).folderID 
                                != -1 && orgFolderList.get(mCurrentPosition).notOpenFlag != 0) {
                            Intent intent = new Intent(mActivity, EmailActivity.class);
                            startActivity(EmailActivity.createOpenMailboxIntent(
                                mActivity, mAccountId, orgFolderList.get(mCurrentPosition).folderID));
                        }
                        break;
                }
            } break;
            case 5: {
                switch(option) {
                case 0:
                    mActivity.removeDialog(2);
                    mActivity.showDialog(2);
                    break;
                }
            } break;
        } 
   }
   
    /**
     * Returns early when there is no account, and each view is checked because this can run before
     * onCreateView has found them.
     */
    public void updateAccountView() {
        if (mAccount == null) {
            return;
        }
        if (mAccountNameView != null) {
            mAccountNameView.setText(mAccount.mDisplayName);
        }
        if (mAccountAddressView != null) {
            mAccountAddressView.setText(mAccount.mEmailAddress);
        }        
    }

    class MyMessagingListener extends MessagingListener {
        @Override
        public void listFoldersFinished(long accountId) {
          super.listFoldersFinished(accountId);
          
          // Only one query task is live at a time: the old task is flagged so its result is
          // dropped, and a fresh task reads the provider again.
          if (queryFolderDBAsyncTasks != null) {
				queryFolderDBAsyncTasks.doCancel();
          }
          queryFolderDBAsyncTasks = new QueryFolderDBAsyncTasks();
		  queryFolderDBAsyncTasks.execute();
		  
        }
        
        @Override
        public void changeFolderFinished(int changeMode, long accountId) {
            super.changeFolderFinished(changeMode, accountId);
			// Drops any pending query result; for "eas" accounts handleChangeFolderResult starts a
			// new query after the change.
			if (queryFolderDBAsyncTasks != null) {
				queryFolderDBAsyncTasks.doCancel();
			}
        }
    }
  
	/**
	 * Cancelling is done by the isCancel flag rather than by AsyncTask.cancel, so a flagged task
	 * still runs its query but its result is thrown away. The task takes no parameters and reads
	 * mAccountId directly.
	 */
	public class QueryFolderDBAsyncTasks extends	AsyncTask<Long, Void, ArrayList<FolderList>> {
		private boolean isCancel = false;
		protected void onPreExecute() {
            super.onPreExecute();
		}
		public void doCancel() {
              isCancel = true;
		}
		protected void onPostExecute(ArrayList<FolderList> fList) {
            super.onPostExecute(fList);
			// doInBackground returns null only when isCancel is already true, and the flag never
			// goes back to false, so this check also prevents iterating a null list.
			if (!isCancel) {
                mFolderNameList.clear();
				for(final FolderList folderList : fList) {
					mFolderNameList.add(folderList);
                }
                mGroupFolderList.clear();
                // Only top-level folders start a group
                for(final FolderList folderList : mFolderNameList) {
                    // A parent key of 0 or -1 marks a top-level folder; each one becomes a group
                    // at level 0 and receives the full flat list.
                    if(folderList.parentFolderId == 0L
                              || folderList.parentFolderId == -1L) {
                        mGroupFolderList.add(new FolderInfo(folderList, 0,
                                    mFolderNameList, mContext));
                    }
                }
				update();
			}
		}

		@Override
		protected ArrayList<FolderList> doInBackground(Long... params) {
			ArrayList<FolderList> fList = null;
			fList = FolderListUpdate(mAccountId);
			// Checked after the query, so a task cancelled while querying returns null instead of
			// a stale list.
			if(isCancel) {
              fList = null;
			}
			return fList;
		}
	}
	class FolderControllerResult extends Controller.Result {
        @Override
        public void sendMailCallback(MessagingException result,
                long accountId, long messageId, int progress) {
            handleError(result, accountId, progress);
        }
        @Override
        public void serviceCheckMailCallback(MessagingException result, long accountId,
                long mailboxId, int progress, long tag) {
            handleError(result, accountId, progress);
        }
        @Override
        public void updateMailboxCallback(MessagingException result, long accountId,
                long mailboxId, int progress, int numNewMessages,
                ArrayList<Long> addedMessages) {
           handleError(result, accountId, progress);
        }
        @Override
        public void updateMailboxListCallback(MessagingException result,
                long accountId, int progress) {
            
            // Worked values: progress 0 with no error sets true, progress 100 sets false, and an
            // error at 40 also sets false.
            if(progress != 100 && result == null) {
              updateMailboxListRunning = true;
            } else {
              updateMailboxListRunning = false;
            }
        }
        
        @Override
        public void changeMailboxCallback(MessagingException result, 
                                int mode, long accountId, int progress) {
            // An error counts as failure at any progress; without an error only progress 100
            // counts as success, and progress in between is ignored.
            if(result != null) {
                handleChangeFolderResult(mode, false);
            } else if(progress == 100) {
                handleChangeFolderResult(mode, true);
            } 
        }
        private void handleError(MessagingException result, long accountId, int progress) {
			// Results for account id -1 are ignored. A success with progress above 0 clears the
			// banner only when the banner is showing an error for that same account.
			if (accountId != -1) {
                if (result == null) {
					if (progress > 0 && mLastErrorAccountId == accountId) {
						dismissErrorMessage();
					}
                }  else {
					Account account = Account.restoreAccountWithId(
							mContext, accountId);
					if (account != null) {
						String message = 
								MessagingExceptionStrings.getErrorString(mContext,
										result);
						if (!TextUtils.isEmpty(account.mDisplayName)) {
							// The account name is added after three spaces, for example "Message
							// text   (Work)".
							message += "   (" + account.mDisplayName + ")";
						}
						if (mErrorBanner != null) {
							// The account is recorded only when the banner reports that it was
							// shown, so a later success for that account can clear it.
							if (mErrorBanner.show(message)) {
								mLastErrorAccountId = accountId;
							}
						}
					}
                }
            }
        }
        private void handleChangeFolderResult(int mode, boolean success) {
            // Only requests that this fragment started are handled.
            if(!mFolderChangeRunning) return;
            int messageID = 0;
            
            // Every success mode uses the create-success string, while failures get a separate
            // string for each mode.
            if(success) {
                switch(mode) {
                    case 1: {
                        messageID = R.string.folder_create_success;
                    }break;
                    case 2: {
                        messageID = R.string.folder_create_success;
                    }break;
                    case 3: {
                        messageID = R.string.folder_create_success;
                    }break;
                }
            } else {
                switch(mode) {
                    case 1: {
                        messageID = R.string.folder_create_failed;
                    }break;
                    case 2: {
                        messageID = R.string.folder_create_failed_rename;
                    }break;
                    case 3: {
                        messageID = R.string.folder_create_failed_delete;
                    }break;
                }
            }
            if (LL.VEGA_SUPPORT_TOAST_THEHE) {
                UiUtilities.showToast(mContext, getString(messageID));
            } else {
                Toast.makeText(mContext, getString(messageID), Toast.LENGTH_SHORT).show();
            }
            mActivity.removeDialog(5);
			// The pending query is flagged first, so an older result cannot replace the list after
			// the change.
			if (queryFolderDBAsyncTasks != null) {
				queryFolderDBAsyncTasks.doCancel();
			}
            // Only "eas" accounts query again here; for other protocols the list is refreshed when
            // a later listFoldersFinished starts the query.
            if(mAccount.mHostAuthRecv.mProtocol.equals("eas")) {
				queryFolderDBAsyncTasks = new QueryFolderDBAsyncTasks();
				queryFolderDBAsyncTasks.execute();
			}
            // Cleared last, so a repeated callback for the same change returns early at the check
            // above.
            mFolderChangeRunning = false;
        }
    }
}
