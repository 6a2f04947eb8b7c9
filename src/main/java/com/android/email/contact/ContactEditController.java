/*
 * Drives the contact edit screen's conversation list and its navigation into a single
 * conversation. loadConversations starts or restarts loader 1 with the account and mFolder. The
 * loader callbacks then build a ConversationCursorLoader, pass the finished cursor to the fragment
 * through bindCursor and notify the conversation-list observers. showConversation enters
 * conversation mode and watches the conversation's URI with an observer that re-notifies the
 * folder URI. It then navigates to the conversation pager with the account, savedFolder and
 * conversation. A back press leaves conversation mode, and a change to a list mode navigates up;
 * without an account and mFolder no loading happens.
 */
package com.android.email.contact;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.android.email.DebugUtils;
import com.android.email.EmailConnectivityManager;
import com.android.email.R;
import com.android.email.browse.ConversationCursor;
import com.android.email.event.KeyEventController;
import com.android.email.event.KeyEventObservable;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.ui.BaseActivityController;
import com.android.email.ui.ColorSearchController;
import com.android.email.ui.ControllableActivity;
import com.android.email.ui.ConversationCursorLoader;
import com.android.email.ui.ConversationListFragment;
import com.android.email.ui.ViewMode;
import com.android.email.utils.DrawIdler;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;

import java.lang.ref.WeakReference;

/**
 * Controller used to manage the interactions on the contact edit.
 */
public class ContactEditController extends BaseActivityController {
    private static final String TAG = "ContactEditController";

    /**
     * Key under which savedFolder goes into the instance-state bundle; it is only written while a
     * conversation is showing.
     */
    private static final String SAVED_MESSAGE_FOLDER = "saved-message-folder";//联系人对应的文件夹

    /**
     * Receives the cursor, list refreshes and connectivity changes, and is registered as a cursor
     * listener; cleared in onDestroy after it is removed from the cursor.
     */
    @VisibleForTesting
    ContactEditFragment fragment;

    @VisibleForTesting
    NavController navController;

    /**
     * Kept apart from mFolder: this folder is the one passed to the conversation page, persisted
     * across recreation and returned by getFolder.
     */
    @VisibleForTesting
    Folder savedFolder;

    @VisibleForTesting
    ContentResolver resolver;

    /**
     * Every key-down reaching onKeyDown is forwarded here, and the same object is exposed as the
     * KeyEventController.
     */
    private final KeyEventObservable keyEventObservable = new KeyEventObservable();//键盘事件监听

    /**
     * Attached to the window's decor view in the constructor; its idle listener is cleared when
     * the loader resets and on destroy.
     */
    private final DrawIdler drawIdler = new DrawIdler();

    /**
     * Reports to this controller, which forwards lost and restored connectivity to the fragment;
     * unregistered in onDestroy.
     */
    private final EmailConnectivityManager connectivityManager;

    /**
     * One instance serves both initLoader and restartLoader, so every load of loader 1 ends in
     * bindCursor.
     */
    private class ConversationListLoaderCallbacks implements LoaderManager.LoaderCallbacks<ConversationCursor> {
        //加载结束，刷新数据
        @Override
        public void onLoadFinished(@NonNull Loader<ConversationCursor> loader, ConversationCursor data) {
            // A result that arrives once the activity is finishing is dropped, so neither the
            // fragment nor the list observers see it. A null result is still bound below, which
            // hands null to the fragment and leaves getCursor returning null.
            if (mActivity.isFinishing()) {
                LogUtils.debug(TAG, "onLoadFinished activity is finishing");
                return;
            }
            if (DebugUtils.verboseLogging) {
                if (data == null) {
                    LogUtils.debug(TAG, "onLoadFinished data is null");
                } else {
                    LogUtils.debug(TAG, "onLoadFinished data.getCount(): %d", data.getCount());
                }
            }

            //加载数据
            bindCursor(data);

            //更新会话变化
            mConversationListObservable.notifyChanged();
        }

        @Override
        public Loader<ConversationCursor> onCreateLoader(int id, Bundle args) {
            // The arguments come from loadConversations; if either parcel is missing, no loader is
            // created and null is returned.
            Account account = args.getParcelable("account");
            Folder folder = args.getParcelable("folder");
            if (account == null || folder == null) return null;
            // Create the cursor
            Loader<ConversationCursor> loader = new ConversationCursorLoader(mActivity.getHostActivity(),
                    account, folder, true, false);
            return loader;
        }

        @Override
        public void onLoaderReset(@NonNull Loader<ConversationCursor> loader) {
            // Detaches the fragment and drops the cursor, so getCursor returns null and the
            // refresh and sync handlers skip it until the next load finishes.
            if (mConversationListCursor != null) {
                mConversationListCursor.removeListener(fragment);
                drawIdler.setIdleListener(null);
                mConversationListCursor = null;
            }
        }
    }

    /**
     * Holds the controller only through a WeakReference, so the registration with the content
     * resolver does not keep the controller reachable. Once the controller has been collected,
     * changes are ignored.
     */
    private static class MessageContentObserver extends ContentObserver {
        WeakReference<ContactEditController> controllerRef;

        public MessageContentObserver(ContactEditController controller, Handler handler) {
            super(handler);
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            ContactEditController controller = controllerRef.get();
            if (null != controller) {
                controller.notifyFolderChanged();
            }
        }
    }

    /**
     * 内容视图观察者执行方法
     */
    @SuppressLint("WrongConstant")
    private void notifyFolderChanged() {
        // Builds the folder notifier URI with mFolder's id appended, for example id 12 gives
        // FOLDER_NOTIFIER_URI/12, and notifies it. When mFolder is null nothing is sent.
        if (mFolder != null) {
            Uri uri = EmailProvider.FOLDER_NOTIFIER_URI.buildUpon().appendPath(Long.toString(mFolder.id)).build();
            ResourcesUtils.getContentResolver().notifyChange(uri, null, 0);
        }
    }

    /**
     * 观察会话内容的变化
     */
    private final MessageContentObserver contentObserver = new MessageContentObserver(this, new Handler(Looper.getMainLooper()));

    private final ConversationListLoaderCallbacks loaderCallbacks = new ConversationListLoaderCallbacks();

    /**
     * The resolver kept here is the one used to register and unregister the conversation observer.
     */
    public ContactEditController(ControllableActivity activity, ViewMode viewMode) {
        super(activity, viewMode);

        resolver = activity.getContentResolver();
        //接收绘制
        drawIdler.setAttachedView(activity.getWindow().getDecorView());

        connectivityManager = new EmailConnectivityManager(activity.getApplicationContext(), getClass().getSimpleName());
        connectivityManager.setListener(this);
    }


    /**
     * 设置文件夹数据
     */
    public void setFolder(Folder folder) {
        // mFolder is what loadConversations loads and what notifyFolderChanged announces; set it
        // before loading.
        this.mFolder = folder;
    }

    /**
     * 设置文件夹数据
     */
    public void setSavedFolder(Folder folder) {
        this.savedFolder = folder;
    }

    /**
     * Returns savedFolder, not the mFolder set through setFolder.
     */
    public Folder getFolder() {
        return savedFolder;
    }

    /**
     * Together with mFolder this must be non-null, or loadConversations returns without starting a
     * loader.
     */
    public void setAccount(Account account) {
        this.mAccount = account;
    }

    public void setFragment(ContactEditFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 设置导航
     */
    public void setNavController(NavController navController) {
        this.navController = navController;
    }

    @Override
    public void onDataSetChanged() {
        super.onDataSetChanged();
        LogUtils.debug(TAG, "onDataSetChanged");
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Refreshes only when the cursor itself reports that a refresh is needed.
     */
    @Override
    public void onRefreshRequired() {
        super.onRefreshRequired();
        LogUtils.debug(TAG, "onRefreshRequired");
        if (mConversationListCursor != null && mConversationListCursor.isRefreshRequired()) {
            mConversationListCursor.refresh();
        }
    }

    /**
     * savedFolder is stored only in conversation mode and only when it is set. Otherwise the
     * bundle has no key, and restoreFolderState leaves savedFolder unchanged.
     */
    @VisibleForTesting
    void saveFolderState(Bundle outState) {
        // Need to store
        if (mViewMode.isShowingConversation() && savedFolder != null) {
            outState.putParcelable(SAVED_MESSAGE_FOLDER, savedFolder);
        }
    }

    @Override
    protected boolean handleBackPress() {
        return onBackPressed();
    }

    @Override
    public ColorSearchController getColorSearchController() {
        return null;
    }

    /**
     * Ignores folder change events; to load another folder call setFolder and then
     * loadConversations(false).
     */
    @Override
    public void onFolderChanged(Folder folder, boolean pokeSenders, boolean restartLoader, boolean isAnimating) {

    }

    @Override
    public ConversationListFragment getConversationListFragment() {
        return null;
    }

    /**
     * Null until the first load finishes, and again after a loader reset or onDestroy.
     */
    @Override
    public ConversationCursor getCursor() {
        return mConversationListCursor;
    }

    /**
     * Syncs the cursor when one is bound; with no cursor only the base class handles the event.
     */
    @Override
    public void onRefreshReady() {
        super.onRefreshReady();
        LogUtils.debug(TAG, "onRefreshReady");
        if (mConversationListCursor != null) {
            mConversationListCursor.sync();
        }
    }

    public void onConversationListClosed() {

    }

    /**
     * Forwards the resume only while the fragment is both set and visible.
     */
    public void onFragmentResumed() {
        if (fragment != null && fragment.isVisible()) {
            fragment.onControllerResumed();
        }
    }

    @Override
    public KeyEventController getKeyEventController() {
        return keyEventObservable;
    }

    /**
     * Unlike onFragmentResumed, this refreshes the list without checking visibility.
     */
    public void onResumeFragment() {
        if (fragment != null) {
            fragment.refreshList();
        }
    }

    @Override
    public boolean canShowConversation() {
        return true;
    }

    @Override
    protected void showConversation(Conversation conversation, boolean inLoaderCallbacks) {
        //更新当前会话
        setCurrentConversation(conversation);

        // The current conversation is updated before this check, so a null conversation is
        // recorded and then conversation mode is left.
        if (conversation == null) {
            LogUtils.error(TAG, "showConversation conversation is null");
            mViewMode.exitConversationMode();
            return;
        }

        // Returns before entering conversation mode or registering the observer, so nothing
        // changes except the current conversation.
        if (navController == null) {
            LogUtils.error(TAG, "showConversation mNavController is null");
            return;
        }
        mViewMode.enterConversationMode();
        // With notifyForDescendants false only the conversation URI itself triggers the observer,
        // which in turn notifies the folder URI.
        resolver.registerContentObserver(conversation.uri, false, contentObserver);
        Bundle bundle = new Bundle();
        bundle.putParcelable("account", mAccount);
        bundle.putParcelable("folder", savedFolder);
        bundle.putParcelable("conversation", conversation);

        // Navigation only starts from the contact edit destination, so a second call made while
        // the pager is already shown does not push it again.
        if (isOnContactEditDestination()) {
            //跳转至会话页面
            navController.navigate(R.id.to_conversation_pager_fragment, bundle);
        }
    }

    @Override
    public void onConnectivityLost(NetworkInfo.State state, int networkType) {
        super.onConnectivityLost(state, networkType);
        dispatchConnectivityToFragment(state, networkType);
    }

    /**
     * 派发网络状态给fragment
     */
    private void dispatchConnectivityToFragment(NetworkInfo.State state, int networkType) {
        if (fragment != null) {
            fragment.onConnectivityChanged(state, networkType);
        }
    }

    /**
     * Consumes the back press only in conversation mode, by leaving that mode; in any other mode
     * it returns false so the caller handles it.
     */
    @Override
    public boolean onBackPressed() {
        int mode = mViewMode.getMode();
        if (ViewMode.isConversationMode(mode)) {
            mViewMode.exitConversationMode();
            return true;
        }
        return false;
    }

    /**
     * Any change into a list mode pops the navigation stack once, taking the user back from the
     * conversation page.
     */
    @Override
    public void onViewModeChanged(int oldMode, int newMode) {
        if (ViewMode.isListMode(newMode)) {
            if (navController != null) {
                navController.navigateUp();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        restoreFolderState(savedState);
    }

    /**
     * The view mode is restored first; savedFolder is replaced only when the bundle carries the
     * key.
     */
    @VisibleForTesting
    void restoreFolderState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mViewMode.handleRestore(savedInstanceState);
            if (savedInstanceState.containsKey(SAVED_MESSAGE_FOLDER)) {
                savedFolder = savedInstanceState.getParcelable(SAVED_MESSAGE_FOLDER);
            }
        }
    }

    /**
     * The fragment is removed as a cursor listener before the field is nulled, because
     * removeListener needs that reference. Loader id 1 matches the id used by loadConversations.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        drawIdler.setIdleListener(null);
        resolver.unregisterContentObserver(contentObserver);
        if (mConversationListCursor != null) {
            mConversationListCursor.removeListener(fragment);
            mConversationListCursor = null;
        }
        fragment = null;
        LoaderManager.getInstance(mActivity.getHostActivity()).destroyLoader(1);

        if (connectivityManager != null) {
            connectivityManager.unregister();
            connectivityManager.setListener(null);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyEventObservable.onKeyDown(keyCode, event);
    }

    @Override
    public void onConnectivityRestored(NetworkInfo.State state, int networkType) {
        super.onConnectivityRestored(state, networkType);
        dispatchConnectivityToFragment(state, networkType);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveFolderState(outState);
    }

    /**
     * 当前导航节点是否是联系人编辑页
     */
    @VisibleForTesting
    public boolean isOnContactEditDestination() {
        if (navController == null) {
            LogUtils.debug(TAG, "mNavController is null, cancel navigate");
            return false;
        }
        NavDestination currentNode = navController.getCurrentDestination();
        if (currentNode == null) {
            LogUtils.debug(TAG, "currentNode is null, cancel navigate");
            return false;
        }
        boolean isOnContactEdit = currentNode.getId() == R.id.contact_edit_fragment;
        if (!isOnContactEdit) {
            LogUtils.debug(TAG, "currentNode cant find destination, cancel navigate");
        }
        return isOnContactEdit;
    }

    /**
     * 绑定数据
     */
    @VisibleForTesting
    void bindCursor(ConversationCursor cursor) {
        // The cursor is stored even when no fragment is set, but then no listeners are added.
        mConversationListCursor = cursor;
        if (fragment != null) {
            //设置cursor给fragment
            fragment.setCursor(mConversationListCursor);
            fragment.refreshList();

            // The fragment is always added as a listener for a non-null cursor. The activity's
            // conversation listener is added only when the cursor has at least one row.
            if (mConversationListCursor != null) {
                //初始化的时候需要设置数据
                mConversationListCursor.addListener(fragment);
                if (mConversationListCursor.getCount() != 0) {
                    mConversationListCursor.addListener(mActivity.getConversationListener());
                }
            }
        }
    }

    //加载数据
    public void loadConversations(boolean isInit) {
        // Loading is skipped until both an account and mFolder have been set.
        if (mAccount == null || mFolder == null) return;

        Bundle loaderArgs = new Bundle(2);
        loaderArgs.putParcelable("account", mAccount);
        loaderArgs.putParcelable("folder", mFolder);
        // With isInit true, an existing loader 1 is reused and the new arguments are ignored.
        // After setFolder changes the folder, call with false so restartLoader rebuilds the loader
        // with the new folder.
        if (isInit) {
            LoaderManager.getInstance(mActivity.getHostActivity()).initLoader(1, loaderArgs, loaderCallbacks);
        } else {
            LoaderManager.getInstance(mActivity.getHostActivity()).restartLoader(1, loaderArgs, loaderCallbacks);
        }
    }
}
