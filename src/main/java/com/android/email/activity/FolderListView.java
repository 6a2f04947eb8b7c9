/*
 * Lists one account's mailboxes and lets the user open, create, rename and delete folders through
 * a chain of dialogs. onCreate restores the account and its receive HostAuth, registers a
 * messaging listener and a UI-thread-wrapped result callback with the Controller, and starts
 * QueryFolderDBAsyncTasks, which reads visible mailboxes off the main thread through
 * FolderListUpdate and then builds top-level FolderInfo groups for the adapter. A long press
 * stores mCurrentPosition and opens dialog 1, whose item set depends on protocol, mailbox type and
 * child folders and is recorded in mCheckStatus. showFolderhandlingDialog maps the chosen index to
 * dialog 2 (create), 3 (rename) or 4 (delete), and each of these calls Controller.changeFolder
 * with mode 1, 2 or 3 behind progress dialog 5. changeMailboxCallback ends the operation, and the
 * next completed list load shows the queued toast and removes dialog 5.
 */
package com.android.email.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;

/**
 * The activity acts as click and long-click listener for its own list, and every dialog it builds
 * is a managed dialog created in onCreateDialog by integer id.
 */
public class FolderListView extends ListActivity  implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Static, so it is shared by every instance of this activity; set from the "accountId" extra,
     * with -1 when the extra is missing.
     */
    private static Long mAccountId = 0L;
    /**
     * Static handle to the dialog built most recently; each dialog case dismisses it first if it
     * is still showing, and mWatcher and onConfigurationChanged act on whatever it holds.
     */
    private static EmailCommonDialog folderDialog = null;
    /**
     * Application context set in onCreate; FolderListUpdate uses it from the background thread of
     * the list load.
     */
    static Context mContext;
    public static ArrayList<FolderList> mChildFolder = new ArrayList<FolderList>();
    private static final String[] MAILBOX_PROJECTION = new String[] { "_id",
        "accountKey", "serverId", "type", 
        "displayName", "parentKey"};
    /**
     * FolderListUpdate reads this projection by index: 1 is the aliased copy of _id, 2
     * displayName, 3 type, 4 parentKey, 6 serverId (the fallback name) and 7 flags, which becomes
     * the row's notOpenFlag.
     */
    private static final String[] MAILBOX_LIST_PROJECTION_DISPLAY_NAME = {
        "_id", 
        "_id AS org_mailbox_id", 
        "displayName",
        "type", 
        "parentKey", 
        "accountKey", 
        "serverId", 
        "flags"};
    
    /**
     * Index into orgFolderList that dialogs 1 to 4 act on; a long press sets it to the pressed row
     * and the add menu sets it to the last row.
     */
    private int mCurrentPosition;
    /**
     * True only when creation starts from the add menu; dialog 2 then uses the maker title, EAS
     * creation passes a null parent server id, and other protocols send the typed name without a
     * parent path.
     */
    private boolean mRootfolder;
    private Controller mFolderController;
    private Controller.Result mFolderControllerResult;
    private BannerController mErrorBanner;
    /**
     * Account whose error the banner last showed, so that a later success for the same account
     * clears it.
     */
    private long mLastErrorAccountId;
    /**
     * The current list load; replacing it always follows doCancel on the old one, so a superseded
     * load's result is dropped in its onPostExecute.
     */
    private QueryFolderDBAsyncTasks queryFolderDBAsyncTasks;
    private boolean makeGmailFolder = false;
    /**
     * Copy of the rows from the last completed load, used as the source for building the groups.
     */
    private ArrayList<FolderList> mFolderNameList = new ArrayList<FolderList>();
    /**
     * FolderInfo groups built only from rows whose parentFolderId is 0 or -1.
     */
    private ArrayList<FolderInfo> mGroupFolderList = new ArrayList<FolderInfo>();
    /**
     * The list given to the adapter at construction and on each update; the click and dialog
     * handlers index it by list position.
     */
    private ArrayList<FolderInfo> orgFolderList = new ArrayList<FolderInfo>();
    /**
     * Set after each changeFolder call and cleared in handleChangeFolderResult; while true, dialog
     * 1 shows a toast instead of the menu and change results are acted on.
     */
    private boolean mFolderChangeRunning = false;
    /**
     * True while updateMailboxListCallback reports progress below 100 with no error; dialog 1
     * refuses to open during that time.
     */
    private boolean updateMailboxListRunning = false;
    private Account mAccount = null;
    private FolderListAdapter mFolderListAdapter = null;
    /**
     * Records which item list dialog 1 built: 1 open and create, 2 open, create and rename, 3 all
     * four including delete, 4 open only, 5 create only; showFolderhandlingDialog decodes the
     * chosen index with it.
     */
    int mCheckStatus = 3;
    private MessagingListener messagingListener = new MyMessagingListener();
    /**
     * String resource queued for the next completed list load to show; 0 means nothing is queued.
     */
    private int toastMessageId = 0;
    public Intent mIntent; 
    
    /**
     * Registration happens before the account is restored, and the list load is started only while
     * orgFolderList is still empty. The adapter is created once, on the same list that later loads
     * refill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.folder_list_view);
        mIntent = getIntent();
        if (mIntent == null) {
            finish();
        } else {
            // With no extra the id is -1, and the account lookup below uses that value.
            mAccountId = mIntent.getLongExtra("accountId", -1L);
            mContext = getApplicationContext();
        }
        getListView().setOnItemClickListener(this);
        getListView().setOnItemLongClickListener(this);
        
        mFolderController = Controller.getInstance(this);
        mFolderController.addMessagingControllderListener(messagingListener);
        // The wrapper is given a Handler made on the thread running onCreate, so controller
        // results reach FolderControllerResult on that thread and can touch views and dialogs.
        mFolderControllerResult = new ControllerResultUiThreadWrapper<FolderControllerResult>(
                new Handler(), new FolderControllerResult());
        mFolderController.addResultCallback(mFolderControllerResult);
        mAccount = Account.restoreAccountWithId(this, mAccountId);
        // The receive HostAuth is loaded here because the dialogs, the options menu and
        // handleChangeFolderResult all branch on mHostAuthRecv.mProtocol.
        mAccount.mHostAuthRecv = HostAuth.restoreHostAuthWithId(this, mAccount.mHostAuthKeyRecv);

        ActionBar actionBar = getActionBar();
        if(actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(mAccount.getDisplayName());
        actionBar.setIcon(UiUtilities.getAccountImageIcon(mContext, mAccount));
        
        // Cancels any earlier load by flag before starting a new one, so at most one load's result
        // reaches the list.
        if (orgFolderList != null && orgFolderList.size() == 0) {
            if (queryFolderDBAsyncTasks != null) {
                queryFolderDBAsyncTasks.doCancel();
            }
            queryFolderDBAsyncTasks = new QueryFolderDBAsyncTasks();
            queryFolderDBAsyncTasks.execute();
        }
        if (mFolderListAdapter == null) {
            mFolderListAdapter = new FolderListAdapter(this, R.layout.group_folder_list, orgFolderList, false);
            setListAdapter(mFolderListAdapter);
        }
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Opens the tapped mailbox in EmailActivity through createOpenMailboxIntent; the row's
     * folderID serves as the mailbox id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows with folder id -1 or notOpenFlag 0 do not open.
        if (orgFolderList.get(position).folderID == -1 || orgFolderList.get(position).notOpenFlag == 0) {
            return;
        }
        Intent intent = new Intent(this, EmailActivity.class);
        startActivity(EmailActivity.createOpenMailboxIntent(this, mAccountId, orgFolderList.get(position).folderID));
    }

    /**
     * Unregisters both controller callbacks so results that arrive later do not reach this
     * finished activity, then interrupts any running list load.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (folderDialog != null && folderDialog.isShowing()) {
            folderDialog.dismiss();
        }
        if (mFolderController != null) {
            mFolderController.removeMessagingControllderListener(messagingListener);
            mFolderController.removeResultCallback(mFolderControllerResult);
            mFolderController = null;
        }
        mFolderListAdapter = null;
        setListAdapter(null);
        Utility.cancelTaskAndInterrupt(queryFolderDBAsyncTasks);
        queryFolderDBAsyncTasks = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // When the account set has changed, the activity restarts at Welcome and finishes instead
        // of showing a list that may be out of date.
        if (Email.getNotifyUiAccountsChanged()) {
            Welcome.actionStart(this);
            finish();
            return;
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    
    /**
     * Activity caches managed dialogs by id, so dialog 1 is removed first to make onCreateDialog
     * rebuild its items for the newly pressed row; returning true consumes the press, so no click
     * follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
            long id) {
        mCurrentPosition = position;
        removeDialog(1);    //옵션 다이어로그를 삭제후 다시 메뉴창을 생성
        showDialog(1);
        return true;
    }
    
    /**
     * Mode 1 is creation; for non-EAS accounts folder_name already holds the full server path and
     * the old name is null.
     */
    public void FolderChangeCreate(long account_id, long parent_id, String folder_name) {
        removeDialog(5);
        showDialog(5);  // 프로그레스바를 추가한 후 다이어로그를 출력
        mFolderController.changeFolder(1, account_id, parent_id, null, folder_name, mFolderControllerResult);
        mFolderChangeRunning = true;
    }
    
    /**
     * EAS creation passes the parent's server id (null for a root folder) together with the bare
     * new name.
     */
    public void easFolderChangeCreate(long account_id, long parent_serverId, String parentFolderId, String folder_name) {
        removeDialog(5);
        showDialog(5);
        mFolderController.changeFolder(1, account_id, parent_serverId, parentFolderId, folder_name, mFolderControllerResult);
        mFolderChangeRunning = true;
    }
    
    /**
     * Mode 2 is rename; the old server id and the complete new path are both sent.
     */
    public void FolderChangeRename(long account_id, long parent_id, String old_Folder_name, String folder_name) {
        removeDialog(5);
        showDialog(5);
        mFolderController.changeFolder(2, account_id, parent_id, old_Folder_name, folder_name, mFolderControllerResult);
        mFolderChangeRunning = true;
    }
    
    /**
     * Mode 3 is delete; the folder's server id goes in the old-name slot and the new name is null.
     */
    public void FolderChangeDelete(long account_id, long parent_id, String folder_name) {
        removeDialog(5);
        showDialog(5);
        mFolderController.changeFolder(3, account_id, parent_id, folder_name, null, mFolderControllerResult);
        mFolderChangeRunning = true;
    }
    
    /**
     * Returns null while no folders are loaded, so showDialog shows nothing then. Cases that
     * decline to build a dialog break out to super.onCreateDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        if (orgFolderList.size() == 0) {
            return null;
        }
        String[] items;
        switch (id) {
        case 1:
            if (folderDialog != null && folderDialog.isShowing()) {
                folderDialog.dismiss();
            }
            // The menu is refused while a folder change or a mailbox list update is running; a
            // toast is shown and no dialog is built.
            if (mFolderChangeRunning) {
                if (LL.VEGA_SUPPORT_TOAST_THEHE)
                    UiUtilities.showToast(getApplicationContext(), getString(R.string.foldreChangeNow) );
                else
                    Toast.makeText(this, getString(R.string.foldreChangeNow), Toast.LENGTH_SHORT).show();
            } else if (updateMailboxListRunning) {
                if (LL.VEGA_SUPPORT_TOAST_THEHE)    
                    UiUtilities.showToast(getApplicationContext(), getString(R.string.foldreUpdateNow) );
                else
                    Toast.makeText(this, getString(R.string.foldreUpdateNow), Toast.LENGTH_SHORT).show();
            } else {
                long mailboxId = orgFolderList.get(mCurrentPosition).folderID;
                // Rows with id -1 get no menu at all.
                if (mailboxId == -1) {
                    break;
                } 
                else {
                    // Only non-POP accounts get per-folder management; POP rows fall to the
                    // open-only list.
                    if (mAccount.mHostAuthRecv.mProtocol.equals("pop3") == false &&
                            mAccount.mHostAuthRecv.mProtocol.equals("pop") == false) {
                        // A display name found in local_folder_name_list forces type 6 on this
                        // in-memory Mailbox, and that type alone decides the switch below; nothing
                        // is written back here.
                        Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
                        String[] array_str = mContext.getResources().getStringArray(
                                R.array.local_folder_name_list);
                        for (int i = 0; i < array_str.length; i++) {
                            if (array_str[i].equals(mailbox.mDisplayName)) {
                                mailbox.mType = 6;  //유저가 보관함으로 설정한 경우 보관함 처리
                            }
                        }
                        // Mailboxes of the listed system types can be opened and given subfolders,
                        // but cannot be renamed or deleted.
                        switch (mailbox.mType) {
                        case Mailbox.TYPE_INBOX:
                        case Mailbox.TYPE_DRAFTS:
                        case Mailbox.TYPE_OUTBOX:
                        case Mailbox.TYPE_SENT:
                        case Mailbox.TYPE_TRASH:
                        case Mailbox.TYPE_JUNK:
                            items = new String[]{getString(R.string.open_action), getString(R.string.select_to_make)};
                            mCheckStatus = 1;
                            break;
                        default:
                            String accountName = mAccount.mEmailAddress;
                            // folderID is already known not to be -1 here, so this branch catches
                            // rows whose notOpenFlag is 0: they cannot be opened and only offer
                            // subfolder creation.
                            if (orgFolderList.get(mCurrentPosition).folderID != -1
                                    && orgFolderList.get(mCurrentPosition).notOpenFlag == 0) {
                                items = new String[]{ getString(R.string.select_to_make)};
                                mCheckStatus = 5;
                            } else if (accountName.contains("naver.com")
                                    && orgFolderList.get(mCurrentPosition).childFolderList.size() > 0) {
                                items = new String[]{getString(R.string.open_action), getString(R.string.select_to_make)};
                                mCheckStatus = 1;
                            } else if (orgFolderList.get(mCurrentPosition).childFolderList.size() > 0) {
                                items = new String[]{getString(R.string.open_action), getString(R.string.select_to_make),
                                        getString(R.string.select_to_delete)};
                                mCheckStatus = 2;
                            } else {
                                items = new String[]{getString(R.string.open_action), getString(R.string.select_to_make)
                                        , getString(R.string.select_to_delete), getString(R.string.select_to_create)};
                                mCheckStatus = 3;
                            }
                            break;
                        }

                    } else {
                       items = new String[]{getString(R.string.open_action)};
                       mCheckStatus = 4;
                    }
                }
                
                folderDialog = new EmailCommonDialog(this, 2);
                folderDialog.setSoundEffectOnShowEnabled(false);
                folderDialog.setTitle(R.string.folder_title);
                // Item 0 starts selected; a tap dismisses this menu before the next dialog opens.
                folderDialog.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // In every list of two or more items, index 1 is subfolder creation, and
                        // in the status 5 list it is index 0, so the root flag left by the add
                        // menu is cleared here.
                        if (which == 1 || mCheckStatus == 5) {
                            mRootfolder = false;
                        }
                        showFolderhandlingDialog(which);
                    }
                    
                });
                folderDialog.setNegativeButton(R.string.cancel_action, null);
                return folderDialog;
            }
            break;
            
        // Dialog 2 asks for a new folder name; the save button builds the request from the row at
        // mCurrentPosition.
        case 2:
            if (folderDialog != null && folderDialog.isShowing()) {
                folderDialog.dismiss();
            }
            folderDialog = new EmailCommonDialog(this, 1);
            folderDialog.setSoundEffectOnShowEnabled(false);
            
            if (mRootfolder) {
                folderDialog.setTitle(R.string.maker_action);
            } else {
                folderDialog.setTitle(R.string.select_to_make);
            }
            folderDialog.setEditText(getString(R.string.select_new_folder_name),"");
            folderDialog.setEditCtrl(20, true);
            
            // mWatcher enables or disables the dialog's button as the text changes.
            folderDialog.addTextChangedListener(mWatcher);
            
            folderDialog.setPositiveButton(R.string.select_to_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // For root creation mCurrentPosition is the last row, so this mailboxId is
                    // that row's id, and it is still passed as the parent id.
                    long mailboxId = orgFolderList.get(mCurrentPosition).folderID;
                    String serverId = Mailbox.getServerId(mContext, mailboxId);
                    String folder_name = ((EmailCommonDialog)dialog).getEditText();
                    // The name is trimmed before the check, so input made only of spaces is
                    // rejected with name_error_toast.
                    folder_name = folder_name.trim();
                    if (folder_name != null && folder_name.length() != 0) {
                        if (mAccount.mHostAuthRecv.mProtocol.equals("eas")) {
                            if (mRootfolder) {
                                serverId = null;
                            }
                            easFolderChangeCreate(mAccountId, mailboxId, serverId, folder_name);
                        } else {
                            if (!mRootfolder) {
                                // Non-EAS paths join with "/": parent server id "Work" and name
                                // "Reports" give "Work/Reports".
                                folder_name = serverId + "/" + folder_name;
                            }
                            FolderChangeCreate(mAccountId, mailboxId, folder_name);
                        }
                      } else {
                           if (LL.VEGA_SUPPORT_TOAST_THEHE)
                               UiUtilities.showToast(getApplicationContext(), getString(R.string.name_error_toast) );
                           else
                               Toast.makeText(FolderListView.this, getString(R.string.name_error_toast), Toast.LENGTH_SHORT).show();
                      }
                }
                
            });

            folderDialog.setNegativeButton(R.string.cancel_action, null);
            
            return folderDialog;
            
        // Dialog 3 renames: the field starts with the display name, while mailboxName holds the
        // server id used as the old name.
        case 3:
            if (folderDialog != null && folderDialog.isShowing()) {
                folderDialog.dismiss();
            }
            long mailboxId = orgFolderList.get(mCurrentPosition).folderID;
            String mailboxName = Mailbox.getServerId(this, mailboxId);
            String folderName = Mailbox.getDisplayName(this, mailboxId);
            
            folderDialog = new EmailCommonDialog(this, 1);
            folderDialog.setSoundEffectOnShowEnabled(false);
            folderDialog.setTitle(R.string.select_to_delete);
            folderDialog.setEditText(getString(R.string.select_rename),folderName);
            
            folderDialog.setEditCtrl(20, true);
            folderDialog.addTextChangedListener(mWatcher);
            
            
            folderDialog.setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String renameName = ((EmailCommonDialog)dialog).getEditText();
                    // An empty name, or one equal to the current server id, is rejected with a
                    // toast and no request is sent.
                    if (renameName == null || renameName.length() == 0 || renameName.equals(mailboxName)) {
                        if (LL.VEGA_SUPPORT_TOAST_THEHE)    
                            UiUtilities.showToast(getApplicationContext(), getString(R.string.name_error_change_toast) );
                        else
                            Toast.makeText(FolderListView.this, getString(R.string.name_error_change_toast), Toast.LENGTH_SHORT).show();
                    } else {
                        // Keeps the parent path up to and including the last "/": "Work/Reports"
                        // renamed to "Summary" has the slash at index 4, prefix "Work/", result
                        // "Work/Summary"; "Inbox" has index -1, the prefix is empty, and the
                        // result is the new name alone.
                        String serverDeviderID = Mailbox.getServerId(FolderListView.this, mailboxId);
                        int pathDeviderIDX = serverDeviderID.lastIndexOf("/");
                        serverDeviderID = serverDeviderID.substring(0, pathDeviderIDX + 1);
                        if (pathDeviderIDX > 0)
                            serverDeviderID += renameName;
                        else
                            serverDeviderID = renameName;
                        FolderChangeRename(mAccountId, mailboxId, mailboxName, serverDeviderID);
                    }
                }
                
            });
            folderDialog.setNegativeButton(R.string.cancel_action, null);
            return folderDialog;

        // Dialog 4 confirms deletion; the server id is read again when Yes is pressed, from the
        // row at mCurrentPosition.
        case 4:
            if (folderDialog != null && folderDialog.isShowing()) {
                folderDialog.dismiss();
            }
            folderDialog = new EmailCommonDialog(this, 0);
            folderDialog.setTitle(R.string.select_to_create);
            folderDialog.setMessage(getString(R.string.are_you_sure_remove));
            folderDialog.setPositiveButton(R.string.yes_action, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    long mailboxId = orgFolderList.get(mCurrentPosition).folderID;
                    String mailboxName = Mailbox.getServerId(FolderListView.this, mailboxId);
                    FolderChangeDelete(mAccountId, mailboxId, mailboxName);
                }
                
            });
            folderDialog.setNegativeButton(R.string.cancel_action, null);
            return folderDialog;
        // Dialog 5 is the progress dialog shown during a folder change; it cannot be closed by
        // touching outside and is removed by onPostExecute or by the failure path of
        // handleChangeFolderResult.
        case 5:
            if (folderDialog != null && folderDialog.isShowing()) {
                folderDialog.dismiss();
            }
            folderDialog = new EmailCommonDialog(this, 7);
            folderDialog.setSoundEffectOnShowEnabled(false);
            folderDialog.setTitle(R.string.folder_title);
            folderDialog.setMessage(getString(R.string.resource_id));
            folderDialog.setCanceledOnTouchOutside(false);
            return folderDialog;
        default:
            break;
    }
    // Unknown ids and the cases that declined to build a dialog reach the framework default.
    return super.onCreateDialog(id, args); 
    }

    private TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            // Button 0 of the current folderDialog is enabled only while the trimmed text is
            // non-empty, so a blank name cannot be submitted with it.
            folderDialog.getButton(0).setEnabled(s.toString().trim().length() > 0);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private void dismissErrorMessage() {
        mErrorBanner.dismiss();
    }
    
    /**
     * POP and POP3 accounts get no folder menu, so they cannot create root folders.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (mAccount.mHostAuthRecv.mProtocol.equals("pop3") || mAccount.mHostAuthRecv.mProtocol.equals("pop")) {
            return true;
        } else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.folder_list_menu, menu);
        }
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
        // The action bar's home button acts like the back key.
        case android.R.id.home:
            this.onBackPressed();
            break;
        case R.id.add:      // 최상위 폴더 생성
            mRootfolder = true;
            // With an empty list this sets -1, but onCreateDialog then returns null, so no create
            // dialog appears for an index it cannot use.
            mCurrentPosition = orgFolderList.size() -1;
            removeDialog(2);    //옵션 다이어로그를 삭제후 다시 메뉴창을 생성
            showDialog(2);
            break;
        default:
            consumed = super.onOptionsItemSelected(item);
            break;
        }
        return consumed;
    }

    /**
     * Runs on the load's background thread. It reads this account's visible mailboxes with type
     * below 64; types 0, 5, 4, 3 and 7 come first in that order, then every other type, each group
     * sorted by displayName. Any exception returns the rows gathered so far, and the cursor is
     * always closed.
     */
    public ArrayList<FolderList> FolderListUpdate() {
        ArrayList<FolderList> newFolderList = new ArrayList<FolderList>();
        Cursor localFolderCursor = null;
        
        try {
            localFolderCursor = mContext.getContentResolver().query(Mailbox.CONTENT_URI, MAILBOX_LIST_PROJECTION_DISPLAY_NAME,
                    "accountKey=? AND type<64 AND flagVisible=1"
                    , new String[] { Long.toString(mAccountId)},
                    "CASE type "
                    + "WHEN 0 THEN 0 "
                    + "WHEN 5 THEN 1 "
                    + "WHEN 4 THEN 2 "
                    + "WHEN 3 THEN 3 "
                    + "WHEN 7 THEN 4 "
                    + "ELSE 10 END, "
                    + "displayName");
            
            while(localFolderCursor.moveToNext()) {
                long mbox = localFolderCursor.getLong(1);
                int mtype = localFolderCursor.getInt(3);
                String mdname = localFolderCursor.getString(2);
                // A null or empty display name falls back to the server id in column 6.
                if (mdname == null || mdname.equals("")) {
                    mdname = localFolderCursor.getString(6);
                }
                // FolderProperties may replace the name with a default for the mailbox type and
                // id.
                String mailbox_name = FolderProperties.getInstance(mContext).getDisplayNameOrDefault(mtype, mbox, mdname);
                long mParentFolderID = localFolderCursor.getLong(4);
                int mNotOpenFlag = localFolderCursor.getInt(7);
                
                FolderList tempFolderList = new FolderList(mailbox_name, mbox, mParentFolderID, mNotOpenFlag);
                newFolderList.add(tempFolderList);
            }
            for (int i = 0; i < newFolderList.size(); i++) {
            }
        } catch (Exception ex) {
            return newFolderList;
        } finally {
            if (localFolderCursor != null) {
                localFolderCursor.close();
            }
        }
        return newFolderList;
    }
 
    /**
     * Does nothing once onDestroy has cleared the adapter, so a late load result cannot touch a
     * finished list.
     */
    private void update() {
        if (mFolderListAdapter != null) {
            mFolderListAdapter.update(mGroupFolderList, orgFolderList);
            mFolderListAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Decodes an index from dialog 1 using mCheckStatus. In statuses 1 to 4, index 0 opens the
     * folder, guarded as in onItemClick; index 1 opens dialog 2 (create), 2 opens dialog 3
     * (rename) and 3 opens dialog 4 (delete). In status 5, index 0 is create.
     */
    private void showFolderhandlingDialog(int position) {
        switch (mCheckStatus) {
        
        case 3:
            switch (position) {
            case 0:
                if (orgFolderList.get(mCurrentPosition).folderID == -1 || orgFolderList.get(mCurrentPosition).notOpenFlag == 0) {    // 선택 가능한 폴더만 연다
                    break;
                }
                Intent intent = new Intent(this, EmailActivity.class);
                startActivity(EmailActivity.createOpenMailboxIntent(this, mAccountId, orgFolderList.get(mCurrentPosition).folderID));
                break;
            case 1:
                removeDialog(2);    //옵션 다이어로그를 삭제후 다시 메뉴창을 생성
                showDialog(2);
                break;
                
            case 2:
                removeDialog(3);
                showDialog(3);
                break;
                
            case 3:
                removeDialog(4);    //옵션 다이어로그를 삭제후 다시 메뉴창을 생성
                showDialog(4);
                break;
            }
            break;
            
        case 1:
            switch (position) {
            case 0:
                if (orgFolderList.get(mCurrentPosition).folderID == -1 || orgFolderList.get(mCurrentPosition).notOpenFlag == 0) {
                    break;
                }
                Intent intent = new Intent(this, EmailActivity.class);
                startActivity(EmailActivity.createOpenMailboxIntent(this, mAccountId, orgFolderList.get(mCurrentPosition).folderID));
                break;
            case 1:
                removeDialog(2);    //옵션 다이어로그를 삭제후 다시 메뉴창을 생성
                showDialog(2);
                break;
            }
            break;
        case 2:
            switch (position) {
            case 0:
                if (orgFolderList.get(mCurrentPosition).folderID == -1 || orgFolderList.get(mCurrentPosition).notOpenFlag == 0) {
                    break;
                }
                Intent intent = new Intent(this, EmailActivity.class);
                startActivity(EmailActivity.createOpenMailboxIntent(this, mAccountId, orgFolderList.get(mCurrentPosition).folderID));
                break;
            case 1:
                removeDialog(2);    //옵션 다이어로그를 삭제후 다시 메뉴창을 생성
                showDialog(2);
                break;
                
            case 2:
                removeDialog(3);
                showDialog(3);
                break;
            }
            break;
            
        case 4:
            switch (position) {
            case 0:
                if (orgFolderList.get(mCurrentPosition).folderID == -1 || orgFolderList.get(mCurrentPosition).notOpenFlag == 0) {
                    break;
                }
                Intent intent = new Intent(this, EmailActivity.class);
                startActivity(EmailActivity.createOpenMailboxIntent(this, mAccountId, orgFolderList.get(mCurrentPosition).folderID));
                break;
            }
            break;
        
            
        // Status 5 lists only the create item, so index 0 leads to dialog 2.
        case 5:
            switch (position) {
                case 0:
                removeDialog(2);    //옵션 다이어로그를 삭제후 다시 메뉴창을 생성
                showDialog(2);
                break;
            }
            break;
        }
      
    } 
    
    
    /**
     * A dialog still showing is hidden and shown again so that it is displayed again under the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (folderDialog != null) {
            if (folderDialog.isShowing()) {
                folderDialog.hide();
                folderDialog.show();
            }
        }
    }
    
    /**
     * listFoldersFinished replaces the current load with a fresh one. changeFolderFinished only
     * cancels, so after a change the reload comes from handleChangeFolderResult for EAS accounts
     * or from a later folder listing.
     */
    class MyMessagingListener extends MessagingListener {
        @Override
        public void listFoldersFinished(long accountId) {
            super.listFoldersFinished(accountId);
            if (queryFolderDBAsyncTasks != null) {
                queryFolderDBAsyncTasks.doCancel();
            }
            queryFolderDBAsyncTasks = new QueryFolderDBAsyncTasks();
            queryFolderDBAsyncTasks.execute();
        }

        @Override
        public void changeFolderFinished(int changeModeId, long accountId) {
            super.changeFolderFinished(changeModeId, accountId);
            if (queryFolderDBAsyncTasks != null) {
                queryFolderDBAsyncTasks.doCancel();
            }
        }

    }
    
    /**
     * doCancel only sets a flag and does not stop the thread: doInBackground returns null if the
     * flag is already set when the query ends, and onPostExecute skips all work when it is set, so
     * the null list is never iterated.
     */
    public class QueryFolderDBAsyncTasks extends AsyncTask<Void, Void, ArrayList<FolderList>> {
        private boolean isCancel = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        public void doCancel() {
            isCancel = true;
        }
        @Override
        protected void onPostExecute(ArrayList<FolderList> fList) {
            super.onPostExecute(fList);
            // Only a load that was not cancelled refreshes the groups, shows the queued toast and
            // removes progress dialog 5, so a completed change stays behind its progress dialog
            // until a later load finishes.
            if (!isCancel) {
                mFolderNameList.clear();
                FolderList tempFolderList;
                for (FolderList folderList : fList) {
                    tempFolderList = folderList;
                    mFolderNameList.add(tempFolderList);
                }
    
                // group folder item setting
                mGroupFolderList.clear();
                for (FolderList folderList : mFolderNameList) {
                    if (folderList.parentFolderId == 0 || folderList.parentFolderId == -1) {
                        // Only top-level rows become groups, created at level 0 with the full row
                        // list, so FolderInfo can find their descendants.
                        mGroupFolderList.add(new FolderInfo(folderList, 0, mFolderNameList, mContext));
                    }
                }
                // update (show list)
                update();
                
                //change folder message set
                if (toastMessageId != 0) {
                    Toast.makeText(FolderListView.this, getString(toastMessageId), Toast.LENGTH_SHORT).show();
                    toastMessageId = 0;
                }
                
                removeDialog(5);        //change folder (progress Dialog)
            }
        }
    
        @Override
        protected ArrayList<FolderList> doInBackground(Void... params) {
            ArrayList<FolderList> fList = FolderListUpdate();
            if (isCancel)
                fList = null;
            return fList;
        }
    }
    
    /**
     * Receives controller results on the UI thread through the wrapper made in onCreate. Send,
     * check and update-mailbox results go to handleError, mailbox-list progress drives
     * updateMailboxListRunning, and folder-change results go to handleChangeFolderResult.
     */
    private class FolderControllerResult extends Controller.Result {
        @Override
        public void sendMailCallback(MessagingException result, long accountId, long messageId, int progress) {
            handleError(result, accountId, progress);
        }

        @Override
        public void serviceCheckMailCallback(MessagingException result, long accountId, long mailboxId, int progress, long tag) {
            handleError(result, accountId, progress);
        }

        @Override
        public void updateMailboxCallback(MessagingException result, long accountId, long mailboxId, int progress, int numNewMessages, ArrayList<Long> smartPushNewMailList) {
            handleError(result, accountId, progress);
        }

        @Override
        public void updateMailboxListCallback(MessagingException result, long accountId, int progress) {
            // An error also ends the running state, so a failed list update does not keep dialog 1
            // blocked.
            if (progress == 100 || result != null) {
                updateMailboxListRunning = false;
            } else {
                updateMailboxListRunning = true;
            }   
        }

        @Override
        public void changeMailboxCallback(MessagingException result, int changeModeId, long accountId, int progress) {
            // An error counts as failure at any progress; without one, only progress 100 counts as
            // success, and intermediate progress is ignored.
            if (result != null) {
                handleChangeFolderResult(changeModeId, false);
            } else if (progress == 100) {
                handleChangeFolderResult(changeModeId, true);
            }
        }
        
        /**
         * Shows or clears the error banner for a controller callback.
         */
        private void handleError(final MessagingException result, final long accountId, final int progress) {
            // Results with account id -1 are not shown.
            if (accountId == -1) {
                return;
            }
            if (result == null) {
                // Clear the last remembered error
                if (progress > 0) {
                    // A success clears the banner only if the last error shown was for this same
                    // account, so it cannot clear another account's error.
                    if (mLastErrorAccountId == accountId) {
                        dismissErrorMessage();
                    }
                }
            } else {
                // Alert user
                final Account account = Account.restoreAccountWithId(FolderListView.this, accountId);
                if (account != null) {
                    String message = MessagingExceptionStrings.getErrorString(
                            FolderListView.this, result);
                    if (!TextUtils.isEmpty(account.mDisplayName)) {
                        // The account's display name is appended so the user can tell which
                        // account failed.
                        message += "   (" + account.mDisplayName + ")"; //show the exception with account name
                    }
                    if (mErrorBanner != null &&
                            mErrorBanner.show(message)) {
                        // The account is recorded only when the banner actually showed the
                        // message.
                        mLastErrorAccountId = accountId;
                    }
                }
            }
        }
        
        /**
         * Acts only while a change started here is running. It first cancels any pending load so
         * that a load begun before the change cannot apply old rows.
         */
        private void handleChangeFolderResult(final int changeModeId, boolean success) {
            if (mFolderChangeRunning) {
                if (queryFolderDBAsyncTasks != null) {
                    queryFolderDBAsyncTasks.doCancel();
                }
                if (success) {
                    switch (changeModeId) {
                    // All three modes queue the same success text, which the next completed load
                    // shows.
                    case 1:
                        toastMessageId = R.string.accountChangeSuccess;
                        break;
                    case 2:
                        toastMessageId = R.string.accountChangeSuccess;
                        break;
                    case 3:
                        toastMessageId = R.string.accountChangeSuccess;
                        break;
                    }
                    
                    // Only EAS accounts start a reload here; other protocols wait for a later
                    // load, and dialog 5 stays until then.
                    if (mAccount.mHostAuthRecv.mProtocol.equals("eas")) {
                        queryFolderDBAsyncTasks = new QueryFolderDBAsyncTasks();
                        queryFolderDBAsyncTasks.execute();
                    }
                    
                } else {
                    // On failure the toast is mode-specific and shown at once, and dialog 5 is
                    // removed here, because no load is pending to remove it.
                    switch (changeModeId) {
                    case 1:
                        toastMessageId = R.string.name_error_toast;
                        break;
                    case 2:
                        toastMessageId = R.string.name_error_change_toast;
                        break;
                    case 3:
                        toastMessageId = R.string.name_delete_error_toast;
                        break;
                    }
 
                    if (LL.VEGA_SUPPORT_TOAST_THEHE)    
                        UiUtilities.showToast(getApplicationContext(), getString(toastMessageId) );
                    else
                        Toast.makeText(FolderListView.this, getString(toastMessageId), Toast.LENGTH_SHORT).show();
                    removeDialog(5);    //change folder (progress Dialog)
                    toastMessageId = 0;
                }
                // Cleared for success and failure alike, so dialog 1 becomes usable again.
                mFolderChangeRunning = false;
            }
        }
    }
}
