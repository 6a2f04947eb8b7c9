package com.android.email.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.email.ConversationListContext;
import com.android.email.R;
import com.android.email.browse.ConversationCursor;
import com.android.email.compose.ComposeActivity;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.Message;
import com.android.email.providers.UIProvider;
import com.android.email.sync.ColdStartSync;
import com.android.email.utils.AccountUtils;
import com.android.email.utils.ConversationFilterUtil;
import com.android.email.utils.ConversationFilterUtilKt;
import com.android.email.utils.LogUtils;
import com.android.email.view.EmailDrawerView;
import com.android.emailcommon.provider.Mailbox;

/**
 * The mail screen's controller: it finds the account (the "account" extra or the last one),
 * shows its inbox's conversation list, loads the list's cursor, opens a conversation in the
 * reading pane over the list, and returns to the list. {@link OnePaneController} lays these out in
 * one pane.
 */
public abstract class AbstractActivityController extends BaseActivityController {
    private static final String TAG = "AAC";
    static final int LOADER_CONVERSATION_LIST = 4;
    static final int LOADER_ACCOUNT_INBOX = 5;
    static final int LOADER_ACCOUNTS = 6;
    static final String TAG_CONVERSATION_LIST = "tag-conversation-list";
    static final String TAG_CONVERSATION_PAGER = "tag-conversation-pager";
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_CONVERSATION = "conversation";
    private static final String EXTRA_BACK_CLASS = "back-specify-key";
    private static final String EXTRA_FROM_CONTACT_LIST = "from_contact_list";
    private static final String SAVED_LIST_CONTEXT = "saved-list-context";

    /** The mail screen; the same activity as the base's, as a MailActivity. */
    protected final MailActivity mActivity;
    protected EmailDrawerView mDrawerView;
    protected View mPullOutView;
    protected ToastBarOperation mUndoOp;
    protected Folder mLastFolder;
    protected Folder mParentFolder;
    protected ConversationListContext mConversationListContext;
    protected boolean mExpanded;
    protected final ConversationPane mConversationPane = new ConversationPane();
    protected final ConversationController mConversationController = new ConversationController();
    private DrawerController mDrawerController;
    private Class<?> mReturnActivityClass;
    private boolean mFolderSelectMode;
    private boolean mEditMode;
    private boolean mSearchMode;
    private boolean mReadState;
    private boolean mListEnabled = true;
    private boolean mFolderVisible = true;
    private Folder mTargetFolder;
    private Conversation mPendingConversation;
    /** A filter chosen in the list's filter row loads the list again. */
    private final ConversationFilterUtil.OnFilterChangedListener mFilterListener =
            filter -> applyFilter();

    protected AbstractActivityController(MailActivity activity, ViewMode viewMode) {
        super(activity, viewMode);
        mActivity = activity;
    }

    /** True when the fragment is added and has its view. */
    public static boolean isValidFragment(Fragment fragment) {
        return fragment != null && fragment.isAdded() && fragment.getView() != null;
    }

    @LayoutRes
    public abstract int getLayoutResId();

    @Override
    public int getLayoutId() {
        return getLayoutResId();
    }

    public abstract boolean isMultiPane();

    /** Shows the list of the current context in mode 1. */
    public abstract void showConversationListIfNeeded();

    /** Adds the conversation list of the context to the content pane. */
    public abstract void showConversationList(ConversationListContext listContext);

    @Override
    public ConversationListContext getCurrentListContext() {
        return mConversationListContext;
    }

    public abstract boolean handleBackPress();

    public abstract boolean handleUpPress();

    // ---------------------------------------------------------------------------------------
    // Account and inbox

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        mDrawerController = new DrawerController(mDrawerView);
        ConversationFilterUtil.addListener(mFilterListener);
        // The drawer's pull-out holds the folder list.
        final FragmentManager fm = mActivity.getSupportFragmentManager();
        if (mActivity.findViewById(R.id.drawer_fragment) != null
                && fm.findFragmentById(R.id.drawer_fragment) == null) {
            fm.beginTransaction().add(R.id.drawer_fragment, new FolderListFragment()).commitNow();
        }
        final Intent intent = mActivity.getIntent();
        if (savedState != null && savedState.containsKey(SAVED_LIST_CONTEXT)) {
            if (intent != null) {
                mReturnActivityClass = (Class<?>) intent.getSerializableExtra(EXTRA_BACK_CLASS);
                mFolderSelectMode = intent.getBooleanExtra(EXTRA_FROM_CONTACT_LIST, false);
            }
            mViewMode.handleRestore(savedState);
            mConversationListContext = ConversationListContext.fromBundle(
                    savedState.getBundle(SAVED_LIST_CONTEXT));
            mAccount = mConversationListContext.account;
            setFolder(mConversationListContext.folder);
            startConversationListLoader();
            return;
        }
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            mReturnActivityClass = (Class<?>) intent.getSerializableExtra(EXTRA_BACK_CLASS);
            mFolderSelectMode = intent.getBooleanExtra(EXTRA_FROM_CONTACT_LIST, false);
            mPendingConversation = intent.getParcelableExtra(EXTRA_CONVERSATION);
        }
        final Account account = intent == null ? null : intent.getParcelableExtra(EXTRA_ACCOUNT);
        if (account != null) {
            onAccountSwitched(account, false);
        } else {
            LoaderManager.getInstance(mActivity).restartLoader(LOADER_ACCOUNT_INBOX, null,
                    mAccountInboxCallbacks);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        if (mPendingConversation != null && mAccount != null && mFolder != null) {
            onConversationSelected(mPendingConversation, false);
            mPendingConversation = null;
        }
    }

    @Override
    public void onDestroy() {
        ConversationFilterUtil.removeListener(mFilterListener);
        super.onDestroy();
    }

    /** The accounts are read again: one may have been added or deleted meanwhile. */
    @Override
    public void onResume() {
        super.onResume();
        LoaderManager.getInstance(mActivity).restartLoader(LOADER_ACCOUNTS, null,
                mAccountsCallbacks);
    }

    /**
     * All accounts (the combined one among them when there are several), as they change: the
     * drawer lists their folders, and when the current account is gone the screen shows another.
     */
    private final LoaderManager.LoaderCallbacks<Cursor> mAccountsCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {
        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
            return new CursorLoader(mActivity, MailAppProvider.getAccountsUri(),
                    UIProvider.ACCOUNTS_PROJECTION, null, null, null);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
            mAccounts = readAccounts(cursor);
            if (mAccount == null || mAccounts.length == 0) {
                return;
            }
            for (Account account : mAccounts) {
                if (account.id == mAccount.id) {
                    final FolderListFragment folderList = getFolderListFragment();
                    if (folderList != null) {
                        folderList.selectAccount(mAccount, "0");
                    }
                    return;
                }
            }
            onAccountSwitched(FolderListUtils.resolveDefaultAccount(mAccounts[0], mAccounts),
                    true);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        }
    };

    private static Account[] readAccounts(Cursor cursor) {
        final Account[] accounts = new Account[cursor == null ? 0 : cursor.getCount()];
        for (int i = 0; i < accounts.length && cursor.moveToPosition(i); i++) {
            accounts[i] = Account.builder().buildFrom(cursor);
        }
        return accounts;
    }

    /** Shows the account's inbox, once its folder is read. */
    public void onAccountSwitched(Account account, boolean refreshExpand) {
        setAccount(account);
        LoaderManager.getInstance(mActivity).restartLoader(LOADER_ACCOUNT_INBOX, null,
                mAccountInboxCallbacks);
    }

    /** The account (the last one when none is given) with its inbox, read off the main thread. */
    private static final class AccountInbox {
        final Account account;
        final Folder inbox;

        AccountInbox(Account account, Folder inbox) {
            this.account = account;
            this.inbox = inbox;
        }
    }

    private static AccountInbox loadAccountInbox(android.content.Context context, Account given) {
        Account account = given;
        if (account == null) {
            try (Cursor cursor = context.getContentResolver().query(
                    MailAppProvider.getAccountsUri(), UIProvider.ACCOUNTS_PROJECTION, null, null,
                    null)) {
                // The last account, or with several the combined one.
                final Account[] accounts = readAccounts(cursor);
                if (accounts.length > 0) {
                    account = FolderListUtils.resolveDefaultAccount(accounts[accounts.length - 1],
                            accounts);
                }
            }
        }
        if (account == null) {
            return null;
        }
        // The account row names its inbox by uri only: the folder's own row holds the rest.
        Folder inbox = null;
        try (Cursor cursor = context.getContentResolver().query(account.mailbox != null
                ? account.mailbox.uri : account.folderListUri,
                UIProvider.FOLDERS_PROJECTION, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                final Folder folder = new Folder(cursor);
                if (folder.isInbox()) {
                    inbox = folder;
                    break;
                }
            }
        }
        return new AccountInbox(account, inbox);
    }

    private final LoaderManager.LoaderCallbacks<AccountInbox> mAccountInboxCallbacks =
            new LoaderManager.LoaderCallbacks<AccountInbox>() {
        @NonNull
        @Override
        public Loader<AccountInbox> onCreateLoader(int id, @Nullable Bundle args) {
            final Account given = mAccount;
            return new AsyncTaskLoader<AccountInbox>(mActivity) {
                private boolean mLoaded;

                /** Once: back from compose or settings, the account and folder chosen stay. */
                @Override
                protected void onStartLoading() {
                    if (!mLoaded) {
                        mLoaded = true;
                        forceLoad();
                    }
                }

                @Override
                public AccountInbox loadInBackground() {
                    return loadAccountInbox(getContext(), given);
                }
            };
        }

        @Override
        public void onLoadFinished(@NonNull Loader<AccountInbox> loader, AccountInbox data) {
            if (data == null) {
                LogUtils.warn(TAG, "no account to show");
                return;
            }
            if (data.inbox != null) {
                // The inbox as its row holds it: the account row names none when it was listed
                // before the first sync made the inbox, and back compares folders with it.
                data.account.mailbox = data.inbox;
            }
            setAccount(data.account);
            if (data.inbox != null) {
                showFolder(data.inbox, false, true, true);
            }
            if (data.inbox != null && data.inbox.isSyncable()) {
                // The inbox syncs once the screen comes up, unless it did a short while ago.
                ColdStartSync.Companion.getInstance().checkSync(data.inbox,
                        data.inbox.lastMessageTimestamp, data.account.protocol,
                        AccountUtils.parseDomain(data.account.emailAddress),
                        data.account.syncInterval);
            } else {
                LogUtils.warn(TAG, "account %s has no inbox", data.account);
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<AccountInbox> loader) {
        }
    };

    // ---------------------------------------------------------------------------------------
    // Folders and the conversation list

    /**
     * Shows the folder's conversation list.
     *
     * @param refresh load the list again even when the folder is shown already
     * @param isInitial the first folder shown for the account
     * @param showList add the list fragment (else only the cursor is loaded)
     */
    public void showFolder(Folder folder, boolean refresh, boolean isInitial, boolean showList) {
        if (folder == null) {
            return;
        }
        final boolean changed = mFolder == null || !folder.equals(mFolder);
        mLastFolder = mFolder != null ? mFolder : folder;
        onFolderChanged(folder, isInitial, refresh, false);
        mConversationListContext = ConversationListContext.of(mAccount, folder);
        if (changed || refresh) {
            startConversationListLoader();
        }
        // A folder opened that has never synced asks for its first sync, as a pull does; the
        // inbox shown first asks through ColdStartSync.
        if (changed && !isInitial && folder.lastMessageTimestamp == 0 && folder.isSyncable()
                && !folder.isSyncInProgress()) {
            refresh();
        }
        // Taken first: the list's mode change clears the pending conversation.
        final Conversation pending = mPendingConversation;
        mPendingConversation = null;
        if (showList) {
            showConversationList(mConversationListContext);
        }
        if (pending != null) {
            onConversationSelected(pending, false);
        }
    }

    private void startConversationListLoader() {
        if (mAccount == null || mFolder == null) {
            return;
        }
        LoaderManager.getInstance(mActivity).restartLoader(LOADER_CONVERSATION_LIST, null,
                mListCursorCallbacks);
    }

    private final LoaderManager.LoaderCallbacks<ConversationCursor> mListCursorCallbacks =
            new LoaderManager.LoaderCallbacks<ConversationCursor>() {
        @NonNull
        @Override
        public Loader<ConversationCursor> onCreateLoader(int id, @Nullable Bundle args) {
            // The filter row's choice applies to the folders that show the row.
            return new ConversationCursorLoader(mActivity, mAccount, mFolder, null,
                    ConversationListContext.hasQuery(mConversationListContext), false,
                    ConversationFilterUtilKt.isFilterableFolder(mFolder)
                            ? ConversationFilterUtil.Companion.getInstance().getFilterType() : -1);
        }

        @Override
        public void onLoadFinished(@NonNull Loader<ConversationCursor> loader,
                ConversationCursor data) {
            if (mActivity.isFinishing()) {
                return;
            }
            setConversationListCursor(data);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<ConversationCursor> loader) {
            setConversationListCursor(null);
        }
    };

    /** Shows the list of all folders: the drawer. */
    public void showFolderList(boolean animate) {
        if (mDrawerView != null) {
            mDrawerController.open();
        }
    }

    public void navigateToFolderList() {
        showFolderList(true);
    }

    /** Goes to the parent folder, or to the inbox. */
    public void navigateUp() {
        if (mParentFolder != null) {
            showFolder(mParentFolder, true, false, true);
        } else if (mAccount != null && mAccount.mailbox != null) {
            showFolder(mAccount.mailbox, true, false, true);
        }
    }

    /** The folder was chosen (in the drawer): its list shows. */
    public void onFolderSelected(Folder folder) {
        showFolder(folder, true, false, true);
    }

    @Override
    public void selectFolder(Folder folder) {
        onFolderSelected(folder);
    }

    public void setTargetFolder(Folder folder) {
        mTargetFolder = folder;
    }

    public Folder getTargetFolder() {
        return mTargetFolder;
    }

    /** The filter applies to this folder's list. */
    public void updateFilterFolder(Folder folder) {
        mTargetFolder = folder;
    }

    /** Loads the list again with the filter on. */
    public void applyFilter() {
        startConversationListLoader();
    }

    public void setListEnabled(boolean enabled) {
        mListEnabled = enabled;
    }

    public boolean isListEnabled() {
        return mListEnabled;
    }

    /** The list fragment shows its rows: the list takes touches again. */
    public void onListShown() {
        setListEnabled(true);
    }

    /** A delete can be undone only in an account that gives an undo uri. */
    public boolean canUndoDelete() {
        Account account = getCurrentAccount();
        return account != null && account.undoUri != null;
    }

    public void setFolderVisible(boolean visible) {
        mFolderVisible = visible;
    }

    public void setSideBarVisible(boolean visible) {
        if (mDrawerView != null) {
            mDrawerView.setDrawerIconVisible(visible);
        }
    }

    protected void resetListState() {
        mCheckedSet.clear();
    }

    protected void refreshListState() {
        refreshActionBar();
    }

    public void resetAppBarLayout() {
    }

    protected void restoreFolderView() {
        refreshActionBar();
    }

    protected WaitFragment createWaitFragment() {
        return mAccount == null ? null : WaitFragment.newInstance(mAccount, true);
    }

    protected void restoreWaitFragment() {
    }

    /** The layout helper keeps no layout beyond this screen's life. */
    void releaseLayoutHelper() {
    }

    public void refreshLayout() {
        applyViewMode(mViewMode.getMode());
    }

    /** Lays the panes out for the mode. */
    protected void applyViewMode(int mode) {
        final View content = mActivity.findViewById(R.id.content_pane);
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
    }

    protected void expandPanels() {
    }

    protected void collapsePanels() {
    }

    protected void expandContent() {
    }

    public void setExpand(boolean expand) {
        mExpanded = expand;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public boolean canExpandDrawer() {
        return false;
    }

    public boolean isEmailDrawerEnabled() {
        return mDrawerView != null;
    }

    public void notifyExpandCallbacks() {
    }

    public void onDrawerStateReset() {
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event, boolean isCtrlPressed) {
        return false;
    }

    public boolean supportsSwipeNavigation() {
        return false;
    }

    protected void appendDebugState(StringBuilder sb) {
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" mode=").append(mViewMode.getModeString()).append(" folder=").append(mFolder);
        appendDebugState(sb);
        return sb.toString();
    }

    @Override
    public DrawerController getDrawerController() {
        return mDrawerController;
    }

    public boolean isTwoPaneMode() {
        return false;
    }

    @Override
    public void setSearchMode(boolean enabled) {
        mSearchMode = enabled;
    }

    @Override
    public boolean isInSearch() {
        return mSearchMode || ViewMode.isSearchMode(mViewMode.getMode());
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public boolean isFolderSelectMode() {
        return mFolderSelectMode;
    }

    public void setReadState(boolean read) {
        mReadState = read;
    }

    public void setPendingConversation(Conversation conversation) {
        mPendingConversation = conversation;
    }

    /** The activity that back returns to, given by the "back-specify-key" extra. */
    public Class<?> getReturnActivityClass() {
        return mReturnActivityClass;
    }

    protected boolean hasBackStackEntry() {
        return mActivity.getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    // ---------------------------------------------------------------------------------------
    // Conversations

    @Override
    public void onConversationSelected(Conversation conversation) {
        onConversationSelected(conversation, false);
    }

    @Override
    public void openConversation(Conversation conversation) {
        // A draft opens in the compose screen with its fields, not in the reading screen.
        if (conversation != null && conversation.mailboxType == Mailbox.TYPE_DRAFTS) {
            try (Cursor cursor = mActivity.getContentResolver().query(conversation.uri,
                    UIProvider.MESSAGE_PROJECTION, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    ComposeActivity.editDraft(mActivity, mAccount, new Message(cursor));
                }
            }
            return;
        }
        onConversationSelected(conversation, false);
    }

    /** Opens the conversation, or returns to the list for null. */
    protected void onConversationSelected(Conversation conversation, boolean inLoaderCallbacks) {
        setCurrentConversation(conversation);
        if (conversation != null && !conversation.isRead()) {
            markConversation(conversation, 0);
        }
    }

    @Override
    protected void showConversation(Conversation conversation, boolean animate) {
        onConversationSelected(conversation, false);
    }

    /** The shown conversation was swiped away from the list: none is current now. */
    public void clearCurrentConversation() {
        setCurrentConversation(null);
    }

    /** Closes what opened over the list (the selection). */
    protected void dismissConversationUi() {
        exitCabMode();
    }

    /**
     * Closes an open overlay; true when one was open. The drawer open over the list is one: it
     * closes as its own back key handling closes it, unless it is locked.
     */
    protected boolean dismissOverlay(View overlay) {
        if (isDrawerOpen() && mDrawerView.getDrawerLockMode(Gravity.LEFT)
                == DrawerLayout.LOCK_MODE_UNLOCKED) {
            mDrawerController.close();
            return true;
        }
        return false;
    }

    protected boolean isConversationPagerVisible() {
        return isValidFragment(mActivity.getSupportFragmentManager()
                .findFragmentByTag(TAG_CONVERSATION_PAGER));
    }

    /** An action on conversations ended (0 a delete, 11 a move). */
    public void onActionComplete(int action) {
    }

    protected boolean hasPendingUndo() {
        return mUndoOp != null;
    }

    @Override
    public void showUndoBar(ToastBarOperation op) {
        super.showUndoBar(op);
        mUndoOp = op;
        onActionComplete(op.getAction() == R.id.delete ? 0 : 11);
    }

    /** The opened conversation was deleted. */
    public void onMessageDeleted() {
    }

    @Override
    public void onViewModeChanged(int oldMode, int newMode) {
        super.onViewModeChanged(oldMode, newMode);
        if (ViewMode.isConversationMode(oldMode) && !ViewMode.isConversationMode(newMode)) {
            mConversationPane.clearConversation();
        }
    }

    @Override
    public boolean onBackPressed() {
        // While the list selects, back ends the selection as the tool bar's cancel does.
        final ConversationListFragment list = getConversationListFragment();
        if (list != null && list.isCabMode()) {
            mCheckedSet.clearSet(true);
            return true;
        }
        return handleBackPress();
    }

    @Override
    public boolean onUpPressed() {
        return handleUpPress();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mConversationListContext != null) {
            outState.putBundle(SAVED_LIST_CONTEXT, mConversationListContext.toBundle());
        }
    }

    /** The reading pane: the conversation pager over the list. */
    protected class ConversationPane {
        /** Removes the shown conversation. */
        public void clearConversation() {
            final FragmentManager fm = mActivity.getSupportFragmentManager();
            final Fragment pager = fm.findFragmentByTag(TAG_CONVERSATION_PAGER);
            if (pager != null && !fm.isStateSaved()) {
                fm.beginTransaction().remove(pager).commitNow();
            }
            setCurrentConversation(null);
        }

        public void resetConversation() {
            clearConversation();
        }

        public void showConversation(Conversation conversation) {
            mConversationController.openConversation(mAccount, mFolder, conversation, true, null);
        }

        public void refreshConversation() {
        }

        /** A conversation shows beside the list (two panes) and takes the back press. */
        public boolean hasVisibleConversation() {
            return isTwoPaneMode() && isConversationPagerVisible();
        }
    }

    /** Opens conversations in the reading pane. */
    protected class ConversationController {
        private boolean mInteractive = true;

        public void setInteractive(boolean interactive) {
            mInteractive = interactive;
        }

        public boolean isInteractive() {
            return mInteractive;
        }

        public void openConversation(Account account, Folder folder, Conversation conversation,
                boolean animate, Bundle args) {
            if (conversation == null) {
                return;
            }
            setCurrentConversation(conversation);
            final FragmentManager fm = mActivity.getSupportFragmentManager();
            final Fragment old = fm.findFragmentByTag(TAG_CONVERSATION_PAGER);
            final androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
            if (old != null) {
                transaction.remove(old);
            }
            transaction.add(R.id.content_pane,
                    ConversationPagerFragment.newInstance(account, folder, conversation),
                    TAG_CONVERSATION_PAGER);
            transaction.commitNow();
        }
    }

    /*
     * The Huawei list row's swipe actions (mail/ui/EmailSwipeLayout): the pad's secure page, the
     * screen's context, a delete confirmed where the settings ask for it, a move to a picked folder.
     */

    /** The Huawei secure conversation page the screen shows, or null (the program's pages are others). */
    public com.android.mail.ui.SecureConversationViewFragment getCurrentSecureConversationViewFragmentForPad() {
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.android.mail.ui.SecureConversationViewFragment
                    && fragment.isVisible()) {
                return (com.android.mail.ui.SecureConversationViewFragment) fragment;
            }
        }
        return null;
    }

    /** The screen's activity, as a context. */
    public android.content.Context getActivityContext() {
        return mActivity.getActivityContext();
    }

    /**
     * Deletes the conversations, as the list's delete does; the user confirms first where the
     * settings ask for it (MailPrefs' confirm delete).
     */
    public void confirmAndDelete(final java.util.Collection<Conversation> conversations) {
        if (conversations == null || conversations.isEmpty()) {
            return;
        }
        final Runnable delete = () -> delete(R.id.delete, conversations,
                getDestructiveAction(R.id.delete, conversations, false, null), false);
        if (!com.android.email.preferences.MailPrefs.get(mContext).isConfirmDelete()) {
            delete.run();
            return;
        }
        int messageCount = 0;
        for (Conversation conversation : conversations) {
            messageCount += conversation.getMessageCount();
        }
        Folder folder = getFolder();
        com.android.email.utils.helper.EmailDialogDeleteHelper.INSTANCE.createDeleteEmailDialog(
                getActivityContext(), folder != null && folder.isPermanentDelete(), false,
                messageCount, (dialog, which) -> delete.run());
    }

    /**
     * Moves the conversations out of the current folder into one the user picks from the
     * account's folders (the list's folder chooser, shown as a list dialog); the activity's
     * conversation updater makes the move.
     */
    public void moveConversationsToFolder(Account account, Folder currentFolder,
            java.util.Collection<Conversation> conversations, android.content.Context context,
            ConversationUpdater updater, boolean batchOperation, boolean ignoreErrors) {
        if (conversations == null || !(context instanceof androidx.activity.ComponentActivity)) {
            return;
        }
        final FolderSelectionManager[] manager = new FolderSelectionManager[1];
        manager[0] = new FolderSelectionManager(account, conversations, batchOperation, currentFolder,
                ignoreErrors, (items, folders) -> {
                    CharSequence[] names = new CharSequence[folders.size()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = folders.get(i).name;
                    }
                    new android.app.AlertDialog.Builder(context)
                            .setItems(names, (dialog, which) ->
                                    manager[0].moveConversationsToFolder(folders.get(which)))
                            .show();
                }, 0);
        manager[0].show((androidx.activity.ComponentActivity) context);
    }

    /*
     * The Huawei search box above the list (huawei/mail/ui/SearchTypeView).
     */

    /** The search box took the focus: the screen's search view opens. */
    public void searchViewFocusChange(boolean hasFocus) {
        ColorSearchController searchController = getColorSearchController();
        if (hasFocus && searchController != null) {
            searchController.activateSearchView();
        }
    }

    /**
     * Shows or hides the search's status: the program's search panels follow the view mode
     * (ColorSearchController), so there is no other status view to change.
     */
    public void setSearchStatusViewVisibility(boolean visible) {
    }

    /** The hint of the search box. */
    public String getSearchHint() {
        return mContext.getString(R.string.search_hint);
    }

    /** Whether the list gives way to the conversation (one pane at a time). */
    public boolean isListCollapsible() {
        return !isTwoPaneMode();
    }

    /** The starred folder's conversation, its star taken off, is left for the list. */
    @Override
    public void backToListAfterRemoveStarIfNeeded() {
        Folder folder = getFolder();
        Conversation conversation = getCurrentConversation();
        if (folder != null && folder.isStarred() && conversation != null && !conversation.starred
                && isConversationMode()) {
            onBackPressed();
        }
    }

    /*
     * The Huawei list's read/unread sort tip (mail/ui/ConversationReadUnReadSortTipView).
     */

    /**
     * The tip's sort-type chooser: the folder's sort types (SortCursorManager), each named by its
     * entry of R.array.conversation_sort_types; the one picked is kept for the folder's type.
     */
    public void createSortTypeChooseDialog() {
        final Folder folder = getFolder();
        if (folder == null) {
            return;
        }
        final android.content.Context context = getActivityContext();
        final android.net.Uri folderUri = folder.folderUri == null ? null : folder.folderUri.uri;
        final int[] sortTypes = com.android.mail.utils.SortCursorManager.getValidateTypesByMailboxType(
                folder.type, folderUri);
        final int current = com.android.mail.utils.SortCursorManager.getSortTypeByFolderType(context,
                folder.type, folderUri);
        final String[] sortNames = context.getResources().getStringArray(R.array.conversation_sort_types);
        final CharSequence[] names = new CharSequence[sortTypes.length];
        int checked = -1;
        for (int i = 0; i < sortTypes.length; i++) {
            names[i] = sortNames[sortTypes[i]];
            if (sortTypes[i] == current) {
                checked = i;
            }
        }
        new android.app.AlertDialog.Builder(context)
                .setTitle(R.string.dialog_sorting_title)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    com.android.mail.utils.SortCursorManager.getInstance().changeSortMode(context,
                            sortTypes[which], folder.type, folderUri);
                    dialog.dismiss();
                })
                .show();
    }
}
