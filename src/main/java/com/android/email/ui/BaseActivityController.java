package com.android.email.ui;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.email.R;
import com.android.email.browse.CabModeHelper;
import com.android.email.browse.ConversationCursor;
import com.android.email.browse.UndoCallback;
import com.android.email.event.KeyEventController;
import com.android.email.event.ShortcutHandler;
import com.android.email.event.ShortcutManager;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.providers.FolderWatcher;
import com.android.email.providers.UIProvider;
import com.android.email.service.EmailServiceUtils;
import com.android.email.service.utils.SendMessageHelper;
import com.android.email.utils.KeyBoardNavigationUtils;
import com.android.email.utils.LogUtils;
import com.android.email.utils.VeiledAddressMatcher;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The controller that every mail screen shares: it holds the screen's account, folder, conversation
 * list cursor and current conversation, tells observers when they change, and changes
 * conversations in the provider. {@link AbstractActivityController} adds the mail screen's panes;
 * lighter screens (the attachment manager, the contact editor, a conversation in its own window)
 * extend this class directly.
 */
public abstract class BaseActivityController implements ActivityController,
        EmptyFolderDialogFragment.EmptyFolderDialogFragmentListener {
    protected final ControllableActivity mActivity;
    /** Ctrl+F opens the list's search, through the screen's refresh as on the other screens. */
    private final ShortcutManager mShortcutManager = new ShortcutManager(new ShortcutHandler() {
        @Override
        public void onRefresh() {
            mActivity.onRefresh();
        }
    });
    public final Context mContext;
    protected final ViewMode mViewMode;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected final ContentResolver mResolver;
    protected Account mAccount;
    protected Account[] mAccounts = new Account[0];
    protected Folder mFolder;
    protected ConversationCursor mConversationListCursor;
    protected Conversation mCurrentConversation;
    protected Conversation mSavedConversation;
    protected ToastBarOperation mToastBarOperation;
    protected final ConversationCheckedSet mCheckedSet = new ConversationCheckedSet();
    /** Told when the rows of the conversation list change. */
    protected final DataSetObservable mConversationListObservable = new DataSetObservable();
    private final DataSetObservable mCursorObservable = new DataSetObservable();
    private final DataSetObservable mAccountObservable = new DataSetObservable();
    private final DataSetObservable mFolderObservable = new DataSetObservable();
    private final DataSetObservable mOutFolderObservable = new DataSetObservable();
    private final DataSetObservable mListObservable = new DataSetObservable();
    private final Map<String, Parcelable> mSavedListStates = new HashMap<>();
    private final ArrayList<ExpandChangedCallback> mExpandCallbacks = new ArrayList<>();
    private FolderWatcher mFolderWatcher;
    private AnimatedRecyclerAdapter mListAdapter;
    private DialogInterface.OnClickListener mConfirmListener;
    private boolean mSwipeEnabled = true;
    private boolean mCabMode;
    private CabModeHelper mCabModeHelper;
    private final MailStateReceiver mMailStateReceiver = new MailStateReceiver(this);
    private AggregationController mAggregationController;

    protected BaseActivityController(ControllableActivity activity, ViewMode viewMode) {
        mActivity = activity;
        mShortcutManager.addFShortcut();
        mContext = activity.getApplicationContext();
        mViewMode = viewMode;
        mResolver = activity.getContentResolver();
        mCheckedSet.addObserver(this);
    }

    /** The tag of the controller's log lines. */
    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    // ---------------------------------------------------------------------------------------
    // State

    @Override
    public ViewMode getViewMode() {
        return mViewMode;
    }

    @Override
    public Account getAccount() {
        return mAccount;
    }

    @Override
    public Account getCurrentAccount() {
        return mAccount;
    }

    /** All accounts, where the screen reads them (the mail screen); else only the current one. */
    @Override
    public Account[] getAccounts() {
        return mAccounts.length > 0 || mAccount == null ? mAccounts : new Account[] {mAccount};
    }

    @Override
    public void setAccount(Account account) {
        if (account == null) {
            return;
        }
        final boolean changed = mAccount == null || !account.uri.equals(mAccount.uri);
        mAccount = account;
        if (changed) {
            mAccountObservable.notifyChanged();
            // The drawer lists the account's folders.
            final FolderListFragment folderList = getFolderListFragment();
            if (folderList != null) {
                folderList.selectAccount(account, "0");
            }
        }
    }

    @Override
    public String getProtocol() {
        return null;
    }

    @Override
    public VeiledAddressMatcher getVeiledAddressMatcher() {
        return null;
    }

    @Override
    public Folder getFolder() {
        return mFolder;
    }

    @Override
    public Folder getCurrentFolder() {
        return mFolder;
    }

    @Override
    public Folder getOutFolder() {
        return null;
    }

    /** Makes the folder the current one, watches its row and tells the folder observers. */
    protected void setFolder(Folder folder) {
        mFolder = folder;
        mResolver.unregisterContentObserver(mFolderRowObserver);
        if (folder != null && folder.uri != null) {
            mResolver.registerContentObserver(folder.uri, false, mFolderRowObserver);
            // A folder that gathers mail (VIP, starred, unread, the combined inbox) has no row of
            // its own: its counts change with any mailbox's messages and with the VIP contacts.
            if (folder.isVirtual() || folder.isCombined()) {
                mResolver.registerContentObserver(EmailProvider.FOLDER_NOTIFIER_URI, true,
                        mFolderRowObserver);
                mResolver.registerContentObserver(EmailProvider.CONTACT_NOTIFIER_URI, false,
                        mFolderRowObserver);
            }
        }
        mFolderObservable.notifyChanged();
    }

    /**
     * The shown folder's row changed, as the provider tells of a mailbox's change (its counts, its
     * sync's state and result): the folder is read again and handed to the folder observers.
     */
    private final ContentObserver mFolderRowObserver = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            final Folder shown = mFolder;
            if (shown == null) {
                return;
            }
            new Thread(() -> {
                try (Cursor cursor = mResolver.query(shown.uri, UIProvider.FOLDERS_PROJECTION,
                        null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        final Folder folder = new Folder(cursor);
                        mHandler.post(() -> {
                            if (folder.equals(mFolder)) {
                                mFolder = folder;
                                mFolderObservable.notifyChanged();
                            }
                        });
                    }
                }
            }, "folderRow").start();
        }
    };

    @Override
    public void onFolderChanged() {
        mFolderObservable.notifyChanged();
    }

    /** The folder to show changed, on start (initial), on refresh or forced. */
    protected void onFolderChanged(Folder folder, boolean isInitial, boolean isRefresh,
            boolean isForced) {
        setFolder(folder);
    }

    @Override
    public void notifyFolderChanged(boolean checkForChanges, Account account, Folder folder) {
        if (account != null) {
            setAccount(account);
        }
        if (folder != null && (!checkForChanges || !folder.equals(mFolder))) {
            onFolderChanged(folder, false, false, false);
        }
    }

    /** The folder's refresh (a pull on its list): its sync is asked for through its refresh uri. */
    @Override
    public void refresh() {
        queryInBackground(mFolder == null ? null : mFolder.refreshUri, "refresh");
    }

    @Override
    public void refreshConversationList() {
        if (mConversationListCursor != null) {
            mConversationListCursor.refresh();
        }
    }

    /** A mail was sent (MailStateReceiver): the list reads its rows again. */
    public void onSendMailSuccess() {
        refreshConversationList();
    }

    public void onApplyCompleted(int action) {
        refreshConversationList();
    }

    /** The provider put back what the last delete took: the list shows it again. */
    public void onUndoCompleted() {
        refreshConversationList();
    }

    public void refreshCursor() {
        refreshConversationList();
    }

    /** A conversation changed: the search results drop their stale row. */
    public void updateSearchConversation(Conversation conversation) {
        if (getSearchController() != null) {
            getSearchController().updateConversationInResult(conversation);
        }
    }

    /** A conversation changed: the list reads it again, and the screen keeps the new one. */
    public void updateConversation(Conversation conversation) {
        if (conversation != null && conversation.equals(mCurrentConversation)) {
            setCurrentConversation(conversation);
        }
        refreshConversationList();
    }

    @Override
    public void refreshUi() {
        mActivity.supportInvalidateOptionsMenu();
    }

    /** The action bar shows the current mode, folder and selection again. */
    public void refreshActionBar() {
        mActivity.supportInvalidateOptionsMenu();
    }

    public Conversation currentConversation() {
        return mCurrentConversation;
    }

    @Override
    public Conversation getCurrentConversation() {
        return mCurrentConversation;
    }

    public void setCurrentConversation(Conversation conversation) {
        mCurrentConversation = conversation;
    }

    /** A key that tells this screen apart from other windows showing conversations. */
    public String viewKey() {
        return getLogTag() + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    /** The cursor loaded: shows the conversation that the screen was opened on. */
    protected void onConversationLoaded(Conversation conversation) {
        final Conversation toShow = conversation != null ? conversation : mSavedConversation;
        if (toShow != null && canShowConversation()) {
            showConversation(toShow, false);
        }
    }

    protected boolean canShowConversation() {
        return true;
    }

    /** Shows the conversation in the screen's reading pane. */
    protected void showConversation(Conversation conversation, boolean animate) {
        setCurrentConversation(conversation);
    }

    protected void showConversation(Conversation conversation) {
        showConversation(conversation, false);
    }

    /** Shows the conversation, opened from the list. */
    protected void displayConversation(Conversation conversation, boolean animate) {
        showConversation(conversation, animate);
    }

    protected void onConversationClosed() {
    }

    protected boolean isFromSearch() {
        return false;
    }

    protected boolean hasDetailPane() {
        return false;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected ConversationListFragment getListFragment() {
        return getConversationListFragment();
    }

    public ColorSearchController getSearchController() {
        return null;
    }

    public ColorSearchController getColorSearchController() {
        return getSearchController();
    }

    /** The group-by-subject screen's controller, made on first use. */
    public AggregationController getAggregationController() {
        if (mAggregationController == null) {
            mAggregationController = new AggregationController(mContext, this, mActivity);
        }
        return mAggregationController;
    }

    @Override
    public KeyEventController getKeyEventController() {
        return null;
    }

    @Override
    public ConversationListFragment getConversationListFragment() {
        final Fragment fragment = mActivity.getSupportFragmentManager()
                .findFragmentByTag("tag-conversation-list");
        return AbstractActivityController.isValidFragment(fragment)
                ? (ConversationListFragment) fragment : null;
    }

    @Override
    public FolderListFragment getFolderListFragment() {
        final Fragment fragment = mActivity.getSupportFragmentManager()
                .findFragmentById(R.id.drawer_fragment);
        return fragment instanceof FolderListFragment && fragment.isAdded()
                ? (FolderListFragment) fragment : null;
    }

    @Override
    public DrawerController getDrawerController() {
        return null;
    }

    @Override
    public boolean isDrawerOpen() {
        final DrawerController drawerController = getDrawerController();
        return drawerController != null && drawerController.isOpen();
    }

    @Override
    public boolean isConversationListVisible() {
        return ViewMode.isListMode(mViewMode.getMode());
    }

    @Override
    public boolean isConversationMode() {
        return mViewMode.isInConversationMode();
    }

    @Override
    public boolean isAccountChanging() {
        return false;
    }

    @Override
    public boolean isInSelectionMode() {
        return !mCheckedSet.isEmpty();
    }

    @Override
    public ConversationCheckedSet getCheckedSet() {
        return mCheckedSet;
    }

    public ConversationCheckedSet getCheckedConversations() {
        return mCheckedSet;
    }

    @Override
    public boolean hasSelection() {
        return !mCheckedSet.isEmpty();
    }

    @Override
    public boolean isAggregating() {
        return mAggregationController != null && mAggregationController.isAggregationMode();
    }

    @Override
    public void exitAggregation() {
        if (isAggregating()) {
            mAggregationController.hide();
        }
    }

    @Override
    public boolean isScrollDisabled() {
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // Observers

    @Override
    public void registerAccountObserver(DataSetObserver observer) {
        mAccountObservable.registerObserver(observer);
    }

    @Override
    public void unregisterAccountObserver(DataSetObserver observer) {
        safeUnregister(mAccountObservable, observer);
    }

    @Override
    public void registerFolderObserver(DataSetObserver observer) {
        mFolderObservable.registerObserver(observer);
    }

    @Override
    public void unregisterFolderObserver(DataSetObserver observer) {
        safeUnregister(mFolderObservable, observer);
    }

    @Override
    public void registerObserver2(DataSetObserver observer) {
        registerFolderObserver(observer);
    }

    @Override
    public void unregisterObserver2(DataSetObserver observer) {
        unregisterFolderObserver(observer);
    }

    @Override
    public void registerObserver(DataSetObserver observer) {
        mOutFolderObservable.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(DataSetObserver observer) {
        safeUnregister(mOutFolderObservable, observer);
    }

    @Override
    public void registerListObserver(DataSetObserver observer) {
        mListObservable.registerObserver(observer);
    }

    @Override
    public void unregisterListObserver(DataSetObserver observer) {
        safeUnregister(mListObservable, observer);
    }

    @Override
    public void registerCursorObserver(DataSetObserver observer) {
        mCursorObservable.registerObserver(observer);
    }

    @Override
    public void unregisterCursorObserver(DataSetObserver observer) {
        safeUnregister(mCursorObservable, observer);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        registerConversationListObserver(observer);
    }

    @Override
    public void registerConversationListObserver(DataSetObserver observer) {
        mConversationListObservable.registerObserver(observer);
    }

    @Override
    public void unregisterConversationListObserver(DataSetObserver observer) {
        safeUnregister(mConversationListObservable, observer);
    }

    private static void safeUnregister(DataSetObservable observable, DataSetObserver observer) {
        try {
            observable.unregisterObserver(observer);
        } catch (IllegalStateException e) {
            LogUtils.debug("BaseActivityController", "observer was not registered: %s",
                    e.getMessage());
        }
    }

    @Override
    public void setFolderWatcher(FolderWatcher folderWatcher) {
        mFolderWatcher = folderWatcher;
    }

    @Override
    public void addExpandChangedCallback(ExpandChangedCallback callback) {
        mExpandCallbacks.add(callback);
    }

    @Override
    public void removeExpandChangedCallback(ExpandChangedCallback callback) {
        mExpandCallbacks.remove(callback);
    }

    // ---------------------------------------------------------------------------------------
    // The conversation list cursor

    @Override
    public ConversationCursor getCursor() {
        return mConversationListCursor;
    }

    @Override
    public ConversationCursor getConversationListCursor() {
        return mConversationListCursor;
    }

    /** A new list cursor was loaded: listens to it and tells the list. */
    protected void setConversationListCursor(ConversationCursor cursor) {
        if (mConversationListCursor == cursor) {
            return;
        }
        if (mConversationListCursor != null) {
            mConversationListCursor.removeListener(this);
        }
        mConversationListCursor = cursor;
        if (cursor != null) {
            cursor.addListener(this);
            mCheckedSet.syncWithCursor(cursor);
        }
        mCursorObservable.notifyChanged();
        onCursorUpdated();
    }

    /** The list cursor was replaced. */
    protected void onCursorUpdated() {
        mConversationListObservable.notifyChanged();
    }

    @Override
    public void onRefreshRequired() {
        final ConversationCursor cursor = mConversationListCursor;
        if (cursor != null && cursor.isRefreshRequired()) {
            cursor.refresh();
        }
    }

    @Override
    public void onRefreshReady() {
        final ConversationCursor cursor = mConversationListCursor;
        if (cursor != null) {
            cursor.applyRefresh();
        }
    }

    @Override
    public void onDataSetChanged() {
        mConversationListObservable.notifyChanged();
        mCheckedSet.syncWithCursor(mConversationListCursor);
        // The open group's screen reads its messages again.
        if (isAggregating()) {
            mAggregationController.notifyDataSetChanged(true);
        }
    }

    /** Asks the provider for more of the folder's conversations, through its load-more uri. */
    public void loadMore(Folder folder) {
        queryInBackground(folder == null ? null : folder.loadMoreUri, "loadMore");
    }

    /** Queries the uri off the main thread for what the provider does on it (asks for a sync). */
    private void queryInBackground(android.net.Uri uri, String name) {
        if (uri == null) {
            return;
        }
        new Thread(() -> {
            try (android.database.Cursor cursor = mResolver.query(uri, null, null, null, null)) {
                LogUtils.debug(getLogTag(), "%s %s", name, cursor != null);
            }
        }, name).start();
    }

    /** The list's row animations ended: a refresh held back meanwhile is applied. */
    public void onAnimationsFinished() {
        if (mConversationListCursor != null) {
            mConversationListCursor.flushPendingUpdates();
        }
    }

    /** The content of the screen changed. */
    protected void onContentChanged() {
    }

    @Override
    public void onListChanged() {
        mListObservable.notifyChanged();
    }

    @Override
    public void invalidateList() {
        mConversationListObservable.notifyInvalidated();
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public boolean onListVisibilityChanged(Folder folder, boolean visible) {
        mListObservable.notifyChanged();
        return folder != null && folder.equals(mFolder);
    }

    @Override
    public void setListAdapter(AnimatedRecyclerAdapter adapter) {
        mListAdapter = adapter;
    }

    protected AnimatedRecyclerAdapter getListAdapter() {
        return mListAdapter;
    }

    public void onScrollStateChanged(int state) {
    }

    @Override
    public void putSavedState(String listStateKey, Parcelable state) {
        mSavedListStates.put(listStateKey, state);
    }

    @Override
    public Parcelable getSavedState(String listStateKey) {
        return mSavedListStates.get(listStateKey);
    }

    @Override
    public void removeSavedState(String key) {
        mSavedListStates.remove(key);
    }

    // ---------------------------------------------------------------------------------------
    // Conversations

    @Override
    public void openConversation(Conversation conversation) {
        onConversationSelected(conversation);
    }

    @Override
    public void onConversationSelected(Conversation conversation) {
        displayConversation(conversation, true);
    }

    @Override
    public void selectConversation(Conversation conversation, boolean visible, boolean isSelected) {
        if (isSelected) {
            mCheckedSet.put(conversation.id, conversation);
        } else {
            mCheckedSet.removeById(conversation.id);
        }
    }

    @Override
    public void removeConversation(Conversation conversation) {
        if (conversation != null) {
            mCheckedSet.removeById(conversation.id);
        }
    }

    @Override
    public boolean canSwitchFolder(Folder folder, boolean checkAuth) {
        return folder != null;
    }

    @Override
    public void markConversationRead(Conversation conversation, boolean read) {
        markConversationsRead(0, java.util.Collections.singletonList(conversation), read, true);
    }

    @Override
    public void setConversationFlagged(Conversation conversation, boolean flagged) {
        updateConversation(0, java.util.Collections.singletonList(conversation), "starred",
                flagged);
    }

    @Override
    public void deselectAll() {
        mCheckedSet.clear();
    }

    @Override
    public void onCabModeEntered() {
        mCabMode = true;
        if (getConversationListFragment() != null) {
            getConversationListFragment().enterCabMode();
        }
        refreshActionBar();
    }

    @Override
    public void onCabModeExited() {
        mCabMode = false;
        if (getConversationListFragment() != null) {
            getConversationListFragment().exitCabMode();
        }
        refreshActionBar();
    }

    @Override
    public void exitCabMode() {
        mCheckedSet.clear();
    }

    @Override
    public void onSetEmpty() {
        if (mCabMode) {
            // The helper also gives the tool bar back to the action bar, whose items the
            // selection menu's listener had taken over.
            getCabModeHelper().stopCabMode();
        }
    }

    /** Made on first use: it reads the activity's controller, which is this one. */
    private CabModeHelper getCabModeHelper() {
        if (mCabModeHelper == null) {
            mCabModeHelper = new CabModeHelper(mActivity);
        }
        return mCabModeHelper;
    }

    @Override
    public void onSetPopulated(ConversationCheckedSet set) {
        onCabModeEntered();
    }

    @Override
    public void onSetChanged(ConversationCheckedSet set) {
        refreshActionBar();
    }

    /** Writes the column of each conversation to the provider. */
    private void writeColumn(Collection<Conversation> conversations, String column,
            boolean value) {
        if (conversations == null) {
            return;
        }
        final ContentValues values = new ContentValues(1);
        values.put(column, value ? 1 : 0);
        for (Conversation conversation : conversations) {
            if (conversation == null) {
                continue;
            }
            for (Uri uri : conversation.getMessageUris()) {
                if (mConversationListCursor != null) {
                    mConversationListCursor.setConversationColumn(uri, column, value);
                } else {
                    mResolver.update(uri, values, null, null);
                }
            }
        }
    }

    @Override
    public void updateConversation(int viewModeFlags, Collection<Conversation> conversations,
            String column, boolean value) {
        writeColumn(conversations, column, value);
    }

    @Override
    public void updateConversations(int navId, Collection<Conversation> conversations,
            String column, boolean value) {
        writeColumn(conversations, column, value);
    }

    @Override
    public void markConversationsRead(int viewModeFlags, Collection<Conversation> conversations,
            boolean read, boolean viewed) {
        writeColumn(conversations, "read", read);
        if (viewed) {
            writeColumn(conversations, "seen", true);
        }
    }

    @Override
    public boolean markConversation(Conversation conversation, int viewModeFlags) {
        if (conversation == null || conversation.uri == null) {
            return false;
        }
        markConversationsRead(viewModeFlags, java.util.Collections.singletonList(conversation),
                true, true);
        return true;
    }

    @Override
    public void delete(int actionId, Collection<Conversation> conversations,
            DestructiveAction action, boolean isBatch) {
        if (action != null) {
            action.performAction();
        }
    }

    @Override
    public DestructiveAction getBatchAction(int actionId, UndoCallback undoCallback) {
        return getDestructiveAction(actionId, new ArrayList<>(mCheckedSet.getConversations()), true,
                undoCallback);
    }

    @Override
    public DestructiveAction getDestructiveAction(int actionId, Collection<Conversation> target,
            boolean isBatch, UndoCallback undoCallback) {
        return new ConversationAction(actionId, target, isBatch);
    }

    /** Performs the action (a delete) on the conversations once, and offers its undo. */
    private class ConversationAction implements DestructiveAction {
        private final int mActionId;
        private final Collection<Conversation> mTarget;
        private final boolean mBatch;
        private boolean mCompleted;
        private int mViewModeFlags;

        ConversationAction(int actionId, Collection<Conversation> target, boolean batch) {
            mActionId = actionId;
            mTarget = new ArrayList<>(target);
            mBatch = batch;
        }

        @Override
        public void setViewModeFlags(int flags) {
            mViewModeFlags = flags;
        }

        @Override
        public void executeForCount(int dataSetChange) {
            LogUtils.debug(getLogTag(), "action %d changes %d rows", mActionId, dataSetChange);
        }

        @Override
        public void execute() {
            performAction();
        }

        @Override
        public void performAction() {
            if (mCompleted) {
                return;
            }
            mCompleted = true;
            // One batch: the provider undoes the action's deletes together.
            ArrayList<ContentProviderOperation> deletes = new ArrayList<>();
            for (Conversation conversation : mTarget) {
                if (conversation != null) {
                    for (Uri uri : conversation.getMessageUris()) {
                        deletes.add(ContentProviderOperation.newDelete(uri).build());
                    }
                }
                mCheckedSet.removeById(conversation == null ? null : conversation.id);
            }
            applyDeletes(deletes);
            // The group's screen, which held its refreshes while it applied the delete, refreshes.
            if (isAggregating()) {
                mAggregationController.onApplyComplete(deletes.size());
            }
            if (mActionId == R.id.delete) {
                showUndoBar(new ToastBarOperation(mTarget.size(), mActionId, ToastBarOperation.UNDO,
                        mBatch, mFolder));
            }
            refreshConversationList();
        }
    }

    /** Deletes the messages of the operations in one batch, which the provider undoes together. */
    private void applyDeletes(ArrayList<ContentProviderOperation> deletes) {
        try {
            mResolver.applyBatch(EmailContent.AUTHORITY, deletes);
        } catch (RemoteException | OperationApplicationException e) {
            LogUtils.warn(getLogTag(), "delete failed: %s", e.getMessage());
        }
    }

    /**
     * Empties the folder: each of its messages is deleted as the list deletes one (its ui uri), so
     * that the account's next sync deletes it on the server.
     */
    @Override
    public void onEmptyFolderConfirmed() {
        if (mFolder == null) {
            return;
        }
        ArrayList<ContentProviderOperation> deletes = new ArrayList<>();
        try (Cursor cursor = mResolver.query(EmailContent.Message.CONTENT_URI,
                EmailContent.ID_PROJECTION, EmailContent.MessageColumns.MAILBOX_KEY + "=?",
                new String[] {Long.toString(mFolder.id)}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                deletes.add(ContentProviderOperation.newDelete(
                        EmailProvider.uiUri("uimessage", cursor.getLong(0))).build());
            }
        }
        applyDeletes(deletes);
        refreshConversationList();
    }

    /**
     * Sends the folder's account's outbox again: its sync is asked for as compose's send asks
     * for it, and sends each message the outbox holds.
     */
    private void resendOutbox() {
        Mailbox outbox = mFolder == null ? null : Mailbox.restoreMailboxWithId(mContext, mFolder.id);
        com.android.emailcommon.provider.Account account = outbox == null ? null
                : com.android.emailcommon.provider.Account.restoreAccountWithId(mContext,
                        outbox.mAccountKey);
        EmailServiceUtils.EmailServiceInfo info = account == null ? null
                : EmailServiceUtils.getServiceInfo(mContext, account.mId);
        if (info != null) {
            SendMessageHelper.INSTANCE.requestMailboxSync(
                    SendMessageHelper.INSTANCE.toAmAccount(account, info), outbox.mId);
        }
    }

    /** Moves the conversations: removed from the folders of the "remove" operations, added to the rest. */
    private void moveConversations(Collection<FolderOperation> operations,
            Collection<Conversation> conversations) {
        if (operations == null || conversations == null) {
            return;
        }
        Folder target = null;
        for (FolderOperation operation : operations) {
            if (operation.add) {
                target = operation.folder;
            }
        }
        if (target == null || target.uri == null) {
            return;
        }
        final ContentValues values = new ContentValues(1);
        values.put("mailboxKey", target.uri.getLastPathSegment());
        for (Conversation conversation : conversations) {
            if (conversation != null) {
                for (Uri uri : conversation.getMessageUris()) {
                    mResolver.update(uri, values, null, null);
                }
            }
        }
        refreshConversationList();
    }

    @Override
    public void applyFolderOperations(Collection<FolderOperation> operations,
            Collection<Conversation> conversations, boolean isBatch, boolean showUndo,
            boolean isMoveTo) {
        moveConversations(operations, conversations);
    }

    @Override
    public void applyFolderOperations(Collection<FolderOperation> operations,
            Collection<Conversation> conversations, boolean isBatch, boolean showUndo,
            boolean isMoveTo, int moveSource) {
        moveConversations(operations, conversations);
    }

    @Override
    public void assignFolder(Collection<FolderOperation> operations,
            Collection<Conversation> conversations, boolean isBatch, boolean showUndo,
            boolean ignoreErrors, int mode) {
        moveConversations(operations, conversations);
    }

    @Override
    public void finishFolderChange() {
        exitCabMode();
    }

    @Override
    public void finishFolderOperations() {
        exitCabMode();
    }

    @Override
    public DialogInterface.OnClickListener getConfirmListener() {
        return mConfirmListener;
    }

    protected void setConfirmListener(DialogInterface.OnClickListener listener) {
        mConfirmListener = listener;
    }

    /** Performs the action on the conversations (menu id actionId). */
    public void performAction(int actionId, Collection<Conversation> target,
            DestructiveAction action, boolean isBatch) {
        delete(actionId, target, action, isBatch);
    }

    @Override
    public void showUndoBar(ToastBarOperation op) {
        mToastBarOperation = op;
    }

    @Override
    public void onUndo(ToastBarOperation op) {
        if (mConversationListCursor != null && mAccount != null) {
            mConversationListCursor.undo(mAccount.buildUndoUri());
        }
    }

    // ---------------------------------------------------------------------------------------
    // Folders and selection callbacks

    @Override
    public void selectFolder(Folder folder) {
        onFolderChanged(folder, false, false, false);
    }

    @Override
    public void onFolderSelected() {
    }

    /** The list footer's "load more" (ConversationListFooterView) was tapped. */
    @Override
    public void onFolderClick(Folder folder) {
        loadMore(folder);
    }

    @Override
    public void onAttachmentShown(Attachment attachment) {
    }

    @Override
    public void onViewModeChanged(int oldMode, int newMode) {
        refreshActionBar();
    }

    @Override
    public void onConnectivityChanged(boolean isLargeScreen, int count) {
    }

    public void onConnectivityLost(NetworkInfo.State state, int type) {
    }

    public void onConnectivityRestored(NetworkInfo.State state, int type) {
        refreshConversationList();
    }

    @Override
    public void onConversationEmptyVisibilityChanged(boolean show, int listSize) {
    }

    @Override
    public void showConversationPane(Conversation conversation) {
        if (conversation != null) {
            showConversation(conversation, true);
        }
    }

    @Override
    public void onBackFromConversation() {
        onBackPressed();
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public boolean isSwipeEnabled() {
        return mSwipeEnabled;
    }

    /** The guide's step is not kept: nothing in the program shows the guide again. */
    @Override
    public void saveGuideState(int state) {
    }

    @Override
    public void onStateChanged(boolean enabled, int state) {
    }

    @Override
    public View.OnClickListener getNavigationClickListener() {
        return v -> onUpPressed();
    }

    @Override
    public View.OnClickListener getNavigationOnClickListener() {
        return getNavigationClickListener();
    }

    /** Up (the toolbar's navigation) was pressed; true when handled. */
    protected boolean handleUpPress() {
        return onBackPressed();
    }

    /** Back was pressed; true when handled. */
    protected boolean handleBackPress() {
        mActivity.finish();
        return true;
    }

    @Override
    public boolean onUpPressed() {
        return handleUpPress();
    }

    @Override
    public void onNavigateUp() {
        onUpPressed();
    }

    @Override
    public boolean onBackPressed() {
        return handleBackPress();
    }

    // ---------------------------------------------------------------------------------------
    // Lifecycle

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedState) {
        mViewMode.addListener(this);
        mMailStateReceiver.register();
    }

    @Override
    public void onPostCreate(Bundle savedState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        mViewMode.removeListener(this);
        mResolver.unregisterContentObserver(mFolderRowObserver);
        mMailStateReceiver.unregister();
        if (mConversationListCursor != null) {
            mConversationListCursor.removeListener(this);
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mAggregationController != null) {
            mAggregationController.release();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null) {
            return;
        }
        mViewMode.handleSaveInstanceState(outState);
        outState.putParcelable("saved-account", mAccount);
        outState.putParcelable("saved-folder", mFolder);
        outState.putParcelable("saved-conversation", mCurrentConversation);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle bundle) {
        return null;
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            return onUpPressed();
        }
        if (id == R.id.edit) {
            getCabModeHelper().startCabMode();
            return true;
        }
        if (id == R.id.cancel_select) {
            // Told to the observers even when empty, as after edit, so the selection mode ends.
            mCheckedSet.clearSet(true);
            return true;
        }
        if (id == R.id.select_all) {
            toggleSelectAll();
            return true;
        }
        if (id == R.id.search_conversation) {
            KeyBoardNavigationUtils.gotoEmailHomeSearch(mActivity.getAppCompatActivity());
            return true;
        }
        if (id == R.id.read_all) {
            markConversationsRead(0, listConversations(), true, false);
            return true;
        }
        if (id == R.id.resend_all) {
            resendOutbox();
            return true;
        }
        if ((id == R.id.empty_trash || id == R.id.empty_spam) && mFolder != null) {
            EmptyFolderDialogFragment dialog = EmptyFolderDialogFragment.newInstance(
                    mConversationListCursor == null ? 0 : mConversationListCursor.getCount(),
                    mFolder.type);
            dialog.setListener(this);
            dialog.show(mActivity.getSupportFragmentManager(), "empty-folder");
            return true;
        }
        return false;
    }

    /** The conversations of the list, as its cursor holds them now. */
    private ArrayList<Conversation> listConversations() {
        final ArrayList<Conversation> conversations = new ArrayList<>();
        final ConversationCursor cursor = mConversationListCursor;
        for (int i = 0; cursor != null && cursor.moveToPosition(i); i++) {
            conversations.add(cursor.getConversation());
        }
        return conversations;
    }

    /** Checks every conversation of the list; with all of them checked already, none. */
    private void toggleSelectAll() {
        final ArrayList<Conversation> conversations = listConversations();
        if (mCheckedSet.size() == conversations.size()) {
            mCheckedSet.clearSet(true);
            return;
        }
        for (Conversation conversation : conversations) {
            mCheckedSet.put(conversation.id, conversation);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mShortcutManager.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
    }
}
