package com.velberia.mail.ui;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import com.android.email.providers.FolderWatcher;
import com.android.email.utils.VeiledAddressMatcher;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.android.email.ConversationListContext;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.providers.UIProvider;
import com.android.email.ui.ToastBarOperation;
import com.android.email.ui.WaitFragment;
import com.norvavio.mail.ui.UiSession;

/**
 * The controller of the WPS mail screen (its MailActivity), which the one-pane and two-pane
 * controllers extend. Written from its callers (OnePaneController, TwoPaneController, the list's
 * search bar and footer controllers and rows): it holds the screen's account, folder, list context
 * and conversation, loads the account's inbox through the activity's loaders, moves between the
 * view modes, opens and closes the drawer, and keeps its state across a restart. What differs
 * between one and two panes (which fragments show where, back and up) is left to the subclasses.
 */
public abstract class AbstractActivityController implements ViewMode.ModeChangeListener, AccountController,
        com.android.email.ui.FolderController, ConversationUpdater {
    protected static final String LOG_TAG = "AbstractActivityController";

    /** The text of the running search, null when none runs (the search bar and the list's footer read it). */
    public static String searchParam;
    /** Whether the running search is the first of its text, handed to the remote search. */
    public static boolean isInit;
    /** How many rows the remote and the local search bring at most. */
    public static int remoteSearchCount;
    public static int localSearchCount;

    static final String TAG_WAIT = "wait-fragment";
    private static final int LOADER_ACCOUNT_INBOX = 100;
    private static final String SAVED_ACCOUNT = "saved-account";
    private static final String SAVED_FOLDER = "saved-folder";
    private static final String SAVED_LIST_CONTEXT = "saved-list-context";
    private static final String SAVED_CONVERSATION = "saved-conversation";
    private static final String SAVED_VIEW_MODE = "saved-view-mode";
    private static final String SAVED_SESSION = "saved-session";
    /** The intent extras that name the account and folder to show. */
    public static final String EXTRA_ACCOUNT = "account";
    public static final String EXTRA_FOLDER = "folder";
    public static final String EXTRA_CONVERSATION = "conversationUri";

    protected final ControllableActivity mActivity;
    protected final Context mContext;
    protected final ViewMode mViewMode;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected DrawerLayout mDrawerContainer;
    protected View mDrawerPullout;
    protected MailActionBarView mActionBarView;

    protected Account mAccount;
    protected Folder mFolder;
    /** The account's inbox once it is known, so going home needs no new query. */
    protected Folder mInbox;
    /** The folder chosen in the drawer's folder tree. */
    protected Folder mHierarchyFolder;
    protected ConversationListContext mConvListContext;
    /** The rows of the list shown, as its fragment loaded them. */
    protected Cursor mConversationListCursor;
    protected Conversation mCurrentConversation;
    /** The conversation to show when the screen comes back (the one-pane controller keeps it). */
    protected Conversation conversationsaved;
    /** Whether the list was opened from a contact's page, to show that contact's mails. */
    protected boolean mIsContactEdit;
    protected UiSession mSessionType = UiSession.DEFAULTSESSION;
    /** Set when the list must be shown beside the conversation (two panes, landscape). */
    protected boolean mConversationListToShow;
    private WaitFragment mWaitFragment;
    private boolean mConversationVisible;
    private boolean mListCursorVisible;
    /** The mode before the current one, and the current one, as the listener heard them. */
    private int mLastMode = ViewMode.UNKNOWN;
    private int mCurrentMode = ViewMode.UNKNOWN;

    protected AbstractActivityController(ControllableActivity activity, ViewMode viewMode) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mViewMode = viewMode;
        mViewMode.addListener(this);
    }

    /**
     * Reads what the intent (or the saved state) asks to show: a conversation, a folder or an
     * account. Without an account the screen waits for one. False tells the activity to finish.
     */
    public boolean onCreate(Bundle savedState) {
        final Intent intent = mActivity.getIntent();
        if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
            mSessionType = UiSession.SEARCHSESSION;
        }
        if (savedState != null) {
            onRestoreInstanceState(savedState);
            return true;
        }
        final Account account = intent == null ? null : intent.getParcelableExtra(EXTRA_ACCOUNT);
        if (account == null) {
            showWaitForInitialization();
            return true;
        }
        final Folder folder = intent.getParcelableExtra(EXTRA_FOLDER);
        final Conversation conversation = intent.getParcelableExtra(EXTRA_CONVERSATION);
        mAccount = account;
        if (folder != null) {
            onFolderChanged(folder, true, false, conversation == null);
        } else {
            loadAccountInbox();
        }
        if (conversation != null) {
            showConversation(conversation, false);
        }
        return true;
    }

    public void onRestoreInstanceState(Bundle savedState) {
        if (savedState == null) {
            return;
        }
        mAccount = savedState.getParcelable(SAVED_ACCOUNT);
        mFolder = savedState.getParcelable(SAVED_FOLDER);
        final Bundle listContext = savedState.getBundle(SAVED_LIST_CONTEXT);
        if (listContext != null) {
            mConvListContext = ConversationListContext.fromBundle(listContext);
        }
        mCurrentConversation = savedState.getParcelable(SAVED_CONVERSATION);
        final String session = savedState.getString(SAVED_SESSION);
        if (session != null) {
            mSessionType = UiSession.valueOf(session);
        }
        final int mode = savedState.getInt(SAVED_VIEW_MODE, ViewMode.UNKNOWN);
        if (mode != ViewMode.UNKNOWN) {
            mViewMode.enterMode(mode);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(SAVED_ACCOUNT, mAccount);
        outState.putParcelable(SAVED_FOLDER, mFolder);
        if (mConvListContext != null) {
            outState.putBundle(SAVED_LIST_CONTEXT, mConvListContext.toBundle());
        }
        outState.putParcelable(SAVED_CONVERSATION, mCurrentConversation);
        outState.putString(SAVED_SESSION, mSessionType.name());
        outState.putInt(SAVED_VIEW_MODE, mViewMode.getMode());
    }

    public ViewMode getViewMode() {
        return mViewMode;
    }

    public Account getAccount() {
        return mAccount;
    }

    // The screen's account and folder, as the list rows and filters ask them (AccountController, FolderController):
    // observers are told when the account, the folder or the list change, and when the drawer has closed.
    private final DataSetObservable mAccountObservable = new DataSetObservable();
    private final DataSetObservable mFolderObservable = new DataSetObservable();
    private final DataSetObservable mListObservable = new DataSetObservable();
    private final DataSetObservable mDrawerClosedObservable = new DataSetObservable();
    private FolderWatcher mFolderWatcher;

    public void registerAccountObserver(DataSetObserver observer) {
        mAccountObservable.registerObserver(observer);
    }

    public void unregisterAccountObserver(DataSetObserver observer) {
        mAccountObservable.unregisterObserver(observer);
    }

    /** The screen shows one account at a time. */
    public Account[] getAccounts() {
        return mAccount == null ? new Account[0] : new Account[] {mAccount};
    }

    public void setAccount(Account account) {
        changeAccount(account);
    }

    /** No veiled addresses in this build. */
    public VeiledAddressMatcher getVeiledAddressMatcher() {
        return null;
    }

    public void registerFolderObserver(DataSetObserver observer) {
        mFolderObservable.registerObserver(observer);
    }

    public void unregisterFolderObserver(DataSetObserver observer) {
        mFolderObservable.unregisterObserver(observer);
    }

    public void registerObserver2(DataSetObserver observer) {
        registerFolderObserver(observer);
    }

    public void unregisterObserver2(DataSetObserver observer) {
        unregisterFolderObserver(observer);
    }

    /** The account's protocol is not kept on the WPS screen. */
    public String getProtocol() {
        return null;
    }

    public void setFolderWatcher(FolderWatcher folderWatcher) {
        mFolderWatcher = folderWatcher;
    }

    public void registerListObserver(DataSetObserver observer) {
        mListObservable.registerObserver(observer);
    }

    public void unregisterListObserver(DataSetObserver observer) {
        mListObservable.unregisterObserver(observer);
    }

    public void registerDrawerClosedObserver(DataSetObserver observer) {
        mDrawerClosedObservable.registerObserver(observer);
    }

    public void unregisterDrawerClosedObserver(DataSetObserver observer) {
        mDrawerClosedObservable.unregisterObserver(observer);
    }

    /** Another account or folder to show (unless unchanged when checkForChanges). */
    public void notifyFolderChanged(boolean checkForChanges, Account account, Folder folder) {
        if (account != null) {
            changeAccount(account);
        }
        if (folder != null) {
            onFolderChanged(folder, !checkForChanges);
        }
    }

    /** The folder's list is read again. */
    public void refresh() {
        onFolderChanged(mFolder, true);
    }

    public Folder getCurrentFolder() {
        return mFolder;
    }

    public Folder getFolder() {
        return mFolder;
    }

    /** Shows another account: its inbox is looked up again. */
    public void changeAccount(final Account account) {
        if (account == null || (mAccount != null && account.uri != null
                && account.uri.equals(mAccount.uri))) {
            return;
        }
        mAccount = account;
        mAccountObservable.notifyChanged();
        mInbox = null;
        mFolder = null;
        mHierarchyFolder = null;
        loadAccountInbox();
    }

    /** The drawer's account list chose an account. */
    public void onSelectedAccount(final Account account) {
        changeAccount(account);
    }

    /**
     * Looks the account's inbox up among its folders and shows it; an account whose folders are not
     * there yet keeps the screen waiting.
     */
    protected void loadAccountInbox() {
        if (mAccount == null || mAccount.folderListUri == null) {
            showWaitForInitialization();
            return;
        }
        final LoaderManager lm = mActivity.getLoaderManagerX();
        lm.restartLoader(LOADER_ACCOUNT_INBOX, Bundle.EMPTY, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new CursorLoader(mContext, mAccount.folderListUri,
                        UIProvider.FOLDERS_PROJECTION, null, null, null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                Folder inbox = null;
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        final Folder folder = new Folder(cursor);
                        if (folder.isInbox()) {
                            inbox = folder;
                            break;
                        }
                    } while (cursor.moveToNext());
                }
                mActivity.getLoaderManagerX().destroyLoader(LOADER_ACCOUNT_INBOX);
                if (inbox == null) {
                    showWaitForInitialization();
                    return;
                }
                mInbox = inbox;
                if (mViewMode.isWaitingForSync()) {
                    hideWaitForInitialization();
                }
                onFolderChanged(inbox, false, false, !ViewMode.isConversationMode(mViewMode.getMode()));
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });
    }

    protected void onFolderChanged(Folder folder, boolean force) {
        onFolderChanged(folder, force, false, true);
    }

    /**
     * Shows the folder's list. A folder already shown is shown again only when forced; fromSearch
     * keeps the search's list context; showList false only records the folder (a conversation is
     * about to be shown over it).
     */
    protected void onFolderChanged(Folder folder, boolean force, boolean fromSearch, boolean showList) {
        if (folder == null) {
            return;
        }
        final boolean same = mFolder != null && mFolder.folderUri != null
                && mFolder.folderUri.equals(folder.folderUri);
        if (same && !force) {
            return;
        }
        mFolder = folder;
        mFolderObservable.notifyChanged();
        if (folder.isInbox()) {
            mInbox = folder;
        }
        if (!fromSearch || mConvListContext == null) {
            mConvListContext = ConversationListContext.of(mAccount, folder);
        }
        if (!showList) {
            return;
        }
        final int mode = mViewMode.getMode();
        if (mode == ViewMode.UNKNOWN || mode == ViewMode.WAITING_FOR_ACCOUNT_INITIALIZATION
                || ViewMode.isConversationMode(mode) || mode == ViewMode.CHAT) {
            mViewMode.enterConversationListMode();
        }
        showConversationList(mConvListContext);
    }

    public void onFolderSelected(Folder folder) {
        onFolderChanged(folder, false, false, true);
        if (mDrawerContainer != null && isDrawerOpen()) {
            toggleDrawerState();
        }
    }

    protected void setHierarchyFolder(Folder folder) {
        mHierarchyFolder = folder;
    }

    /** Leaves a sub-folder of the drawer's tree for the account's inbox. */
    protected void navigateUpFolderHierarchy() {
        mHierarchyFolder = null;
        if (mInbox != null) {
            onFolderChanged(mInbox, false);
        } else {
            loadAccountInbox();
        }
    }

    /** Opens the drawer when it is closed and closes it when it is open. */
    protected void toggleDrawerState() {
        if (mDrawerContainer == null || mDrawerPullout == null || !isDrawerEnabled()) {
            return;
        }
        if (isDrawerOpen()) {
            mDrawerContainer.closeDrawer(mDrawerPullout);
            mDrawerClosedObservable.notifyChanged();
        } else {
            mDrawerContainer.openDrawer(mDrawerPullout);
        }
    }

    /** Lets the drawer be pulled out, or closes and locks it (while a search bar is open). */
    public void enableMenuDrawer(boolean enable) {
        if (mDrawerContainer == null) {
            return;
        }
        mDrawerContainer.setDrawerLockMode(enable ? DrawerLayout.LOCK_MODE_UNLOCKED
                : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    protected abstract boolean isDrawerOpen();

    public abstract boolean isDrawerEnabled();

    public abstract int getFolderListViewChoiceMode();

    protected abstract boolean isConversationListVisible();

    public abstract void showConversationList(ConversationListContext listContext);

    protected abstract boolean showChatView(Bundle data);

    public abstract boolean handleBackPress();

    public abstract boolean handleUpPress();

    public abstract boolean doesActionChangeConversationListVisibility(int action);

    public abstract void launchFragment(Fragment fragment, int flags);

    public abstract void onUndoAvailable(ToastBarOperation op);

    public abstract boolean shouldShowFirstConversation();

    public abstract void onError(Folder folder, boolean essential);

    protected abstract void hideOrRepositionToastBar(boolean animated);

    public abstract void resetActionBarIcon();

    /** The drawer is locked shut while a conversation or the chat view is shown. */
    @Override
    public void onViewModeChanged(int newMode) {
        if (mDrawerContainer != null) {
            final boolean list = !ViewMode.isConversationMode(newMode) && newMode != ViewMode.CHAT;
            mDrawerContainer.setDrawerLockMode(list && isDrawerEnabled()
                    ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        mLastMode = mCurrentMode;
        mCurrentMode = newMode;
    }

    /**
     * A list slides in from the right when the screen comes back to it from a conversation or the
     * chat view.
     */
    protected boolean shouldSlideRight(int mode) {
        final boolean toList = !ViewMode.isConversationMode(mode) && mode != ViewMode.CHAT;
        return toList && (ViewMode.isConversationMode(mLastMode) || mLastMode == ViewMode.CHAT);
    }

    public void setCurrentConversation(Conversation conversation) {
        mCurrentConversation = conversation;
    }

    public Conversation getCurrentConversation() {
        return mCurrentConversation;
    }

    /** The list's row was tapped. */
    public void onConversationSelected(Conversation conversation) {
        showConversation(conversation, true);
    }

    protected void showConversation(Conversation conversation) {
        showConversation(conversation, true);
    }

    /** Makes the conversation the current one; the subclasses show it. */
    protected void showConversation(Conversation conversation, boolean animate) {
        if (conversation != null) {
            setCurrentConversation(conversation);
        }
    }

    /** Shows a chat view for the data's conversation (its "conversationUri"). */
    public boolean showChat(Bundle data) {
        return showChatView(data);
    }

    /** The screen waits for the account's first sync. */
    public void showWaitForInitialization() {
        mViewMode.enterWaitingForInitializationMode();
        mWaitFragment = WaitFragment.newInstance(mAccount, true);
    }

    protected void hideWaitForInitialization() {
        mWaitFragment = null;
    }

    /** The wait fragment shown, or the one about to be. */
    protected WaitFragment getWaitFragment() {
        final Fragment shown = mActivity.getSupportFragmentManager().findFragmentByTag(TAG_WAIT);
        if (shown instanceof WaitFragment) {
            mWaitFragment = (WaitFragment) shown;
        }
        return mWaitFragment;
    }

    public void onConversationVisibilityChanged(boolean visible) {
        mConversationVisible = visible;
    }

    public void onConversationListVisibilityChanged(boolean visible) {
        informCursorVisiblity(visible);
    }

    public boolean isConversationVisible() {
        return mConversationVisible;
    }

    /** Records whether the list's rows are seen; a list coming back into sight is shown again. */
    protected void informCursorVisiblity(boolean visible) {
        final boolean cameBack = visible && !mListCursorVisible;
        mListCursorVisible = visible;
        if (cameBack) {
            final ConversationListFragment list = getConversationListFragment();
            if (list != null) {
                list.refresh();
            }
        }
    }

    /** The list fragment shown in any pane, or null. */
    public ConversationListFragment getConversationListFragment() {
        final FragmentManager fm = mActivity.getSupportFragmentManager();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment instanceof ConversationListFragment && fragment.isAdded()) {
                return (ConversationListFragment) fragment;
            }
        }
        return null;
    }

    /** The list loaded its rows. */
    public void onConversationListCursorChanged(Cursor cursor) {
        mConversationListCursor = cursor;
        mListObservable.notifyChanged();
    }

    /** Loads the list's rows again. */
    public void enterForceRefresh() {
        final ConversationListFragment list = getConversationListFragment();
        if (list != null) {
            list.refresh();
        }
    }

    public void scrollListViewToPosition(int position, boolean smooth) {
        final ConversationListFragment list = getConversationListFragment();
        if (list != null && list.mListView != null) {
            if (smooth) {
                list.mListView.smoothScrollToPosition(position);
            } else {
                list.mListView.setSelection(position);
            }
        }
    }

    /**
     * Lists the current folder's conversations that match the query; an empty query goes back to
     * the folder's whole list.
     */
    public void onSearchRequired(String query, int filterType) {
        searchParam = query;
        if (mFolder == null) {
            return;
        }
        if (query == null || query.isEmpty()) {
            mConvListContext = ConversationListContext.of(mAccount, mFolder);
            mViewMode.enterConversationListMode();
        } else {
            mConvListContext = ConversationListContext.withQuery(mAccount, mFolder, query);
            mViewMode.enterSearchResultsListMode();
        }
        showConversationList(mConvListContext);
    }

    /** Leaves the search results for the folder's list. */
    public void exitSearchMode() {
        searchParam = null;
        if (mViewMode.getMode() == ViewMode.SEARCH_RESULTS_LIST) {
            mViewMode.enterConversationListMode();
            onFolderChanged(mFolder, true);
        }
    }

    /** A search opened with a conversation goes straight to it. */
    protected boolean shouldEnterSearchConvMode() {
        return mCurrentConversation != null;
    }

    protected boolean isFromAttachmentList() {
        return mSessionType == UiSession.ATTACHMENTSESSION;
    }

    protected boolean isFromCalendarIntent() {
        return mSessionType == UiSession.CALENDARSESSION;
    }

    /** Back: a list in selection mode leaves it first, else the subclass decides. */
    public boolean onBackPressed() {
        final ConversationListFragment list = getConversationListFragment();
        if (list != null && list.isInCabMode()) {
            list.exitCabMode();
            return true;
        }
        return handleBackPress();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** The rows' swipe actions: each message of the conversations gets the column's value, then the list reloads. */
    @Override
    public void updateConversation(java.util.Collection<Conversation> conversations, String column,
            boolean value) {
        final android.content.ContentValues values = new android.content.ContentValues(1);
        values.put(column, value ? 1 : 0);
        for (Conversation conversation : conversations) {
            for (android.net.Uri uri : conversation.getMessageUris()) {
                mContext.getContentResolver().update(uri, values, null, null);
            }
        }
        enterForceRefresh();
    }

    @Override
    public com.android.email.ui.DestructiveAction getDeferredAction(int actionId,
            java.util.Collection<Conversation> target, boolean isBatch) {
        final java.util.ArrayList<Conversation> conversations = new java.util.ArrayList<>(target);
        return new com.android.email.ui.DestructiveAction() {
            private boolean mCompleted;

            @Override
            public void performAction() {
                if (mCompleted) {
                    return;
                }
                mCompleted = true;
                final java.util.ArrayList<android.content.ContentProviderOperation> deletes =
                        new java.util.ArrayList<>();
                for (Conversation conversation : conversations) {
                    for (android.net.Uri uri : conversation.getMessageUris()) {
                        deletes.add(android.content.ContentProviderOperation.newDelete(uri).build());
                    }
                }
                try {
                    mContext.getContentResolver().applyBatch(
                            com.android.emailcommon.provider.EmailContent.AUTHORITY, deletes);
                } catch (android.os.RemoteException | android.content.OperationApplicationException e) {
                    com.android.emailcommon.utility.LogUtils.warnAlways(LOG_TAG, "delete failed: " + e.getMessage());
                }
                enterForceRefresh();
            }

            @Override
            public void setViewModeFlags(int flags) {
            }

            @Override
            public void executeForCount(int dataSetChange) {
            }

            @Override
            public void execute() {
                performAction();
            }
        };
    }

    @Override
    public void delete(int actionId, java.util.Collection<Conversation> conversations,
            com.android.email.ui.DestructiveAction action, boolean isBatch) {
        if (action != null) {
            action.performAction();
        }
    }

    @Override
    public String toString() {
        return new StringBuilder(getClass().getSimpleName()).append("{account=")
                .append(mAccount == null ? null : mAccount.getEmailAddress())
                .append(" folder=").append(mFolder == null ? null : mFolder.name)
                .append(" mode=").append(mViewMode.getMode()).toString();
    }
}
