/*
 * Runs the single-pane mail screen. It swaps the conversation list, a conversation and a wait
 * fragment in the content pane according to the current view mode, and decides what up and back
 * presses do in each mode. Fragment changes are committed and executed at once, so lookups made
 * right afterwards see the result. List visibility, transaction ids and the mask flag live in
 * fields that onSaveInstanceState writes and onRestoreInstanceState reads back. onCreate wires the
 * drawer, layout helper, empty-state listener, attachment observer and a local close-drawer
 * receiver; onResume re-subscribes the observer and onDestroy removes them again.
 */
package com.android.email.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.VisibleForTesting;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.email.ConversationListContext;
import com.android.email.EmailApplication;
import com.android.email.R;
import com.android.email.contact.ContactEditActivity;
import com.android.email.contact.MainContactListActivity;
import com.android.email.event.AttachmentEvent;
import com.android.email.oplusui.utils.NavigationBarUtil;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.utils.ClickEventUtils;
import com.android.email.utils.ConversationFilterUtil;
import com.android.email.utils.EmailDrawerHelper;
import com.android.email.utils.FolderUri;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.ScreenUtils;
import com.android.email.utils.helper.MailLayoutHelper;
import com.android.email.view.EmailDrawerView;
import com.android.emailcommon.utility.LiveDataBus;
import com.garberex.appcompat.animation.COUIAnimationListenerAdapter;
import com.garberex.appcompat.contextutil.COUIContextUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * Most of the state below is written by onSaveInstanceState and read back under the same keys in
 * onRestoreInstanceState, except the layout ratio, which onCreate restores.
 */
public final class OnePaneController extends AbstractActivityController {
    private CloseDrawerBroadcastReceiver mCloseDrawerReceiver;
    private Observer<AttachmentEvent> mObserver;
    private MailLayoutHelper mLayoutHelper;
    private View mMaskView;
    private TextView mEmptyTipsView;
    /**
     * Set to true by transitionBackToConversationList and showConversationList, and to false by
     * onConversationSelected. isConversationListVisible reports it.
     */
    private boolean mConversationListVisible = false;
    /**
     * Records the last state requested from setMaskVisible, which compares against it to skip
     * repeated calls.
     */
    private boolean mIsMaskShow;
    /**
     * Holds the commit id of the last non-inbox list added. It is -1 when the inbox list was added
     * or nothing has been added yet, and is only saved and printed in appendDebugState.
     */
    private int mConversationListTransId = -1;
    private int mConversationTransId = -1;
    /**
     * Starts true, goes back to true on every account switch, and is cleared once
     * showConversationList has run.
     */
    private boolean mConversationListNeverShown = true;
    private MailActivity.FragmentStateListener mFragmentStateListener;
    private int mCurrentWaitFgtIndex = 0;
    /**
     * Main-looper handler used only to post the delayed return to the list. onDestroy removes its
     * callback and then sets it to null.
     */
    private Handler mRHandler = new Handler(Looper.getMainLooper());
    /**
     * onExpand is sent to these callbacks by notifyExpandCallbacks and onCollapse by setExpand.
     * The list is cleared in onDestroy.
     */
    private final ArrayList<ExpandChangedCallback> mExpandChangedCallbacks = new ArrayList<>();
    /**
     * Records whether the small empty icon is currently set, so updateEmptyIcon swaps the drawable
     * only when the width crosses the threshold.
     */
    private boolean mEmptyIconChangedSmall = false;
    /**
     * Built once so the same instance can be added to two views and later removed from the drawer.
     */
    private final View.OnLayoutChangeListener mLayoutChangeListener;
    /**
     * Kept as a field so onDestroy can cancel exactly this runnable on the handler and on the list
     * fragment.
     */
    private final Runnable mShowConversationListRunnable;

    public OnePaneController(MailActivity activity, ViewMode viewMode) {
        super(activity, viewMode);
        // The same listener goes on the drawer view and on the empty container, and
        // onEmptyContainerLayoutChanged filters by view id.
        mLayoutChangeListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onEmptyContainerLayoutChanged(view, left, top, right, bottom,
                        oldLeft, oldTop, oldRight, oldBottom);
        // Running it performs the full list transition, including any folder reload when coming
        // from a search result conversation.
        mShowConversationListRunnable = () -> transitionBackToConversationList();
    }

    @Override
    @LayoutRes
    public int getLayoutResId() {
        return R.layout.one_pane_activity;
    }

    @Override
    public boolean isMultiPane() {
        return false;
    }

    @Override
    public boolean isConversationListVisible() {
        return mConversationListVisible;
    }
    /**
     * In the conversation list mode, shows the conversation list on tablet layouts
     * and removes the content pane fragment otherwise.
     */
    @Override
    public void showConversationListIfNeeded() {
        // Nothing happens unless the view mode is 1, and any other mode leaves the content pane as
        // it is.
        if (mViewMode.getMode() != 1) {
            return;
        }
        // With the tablet UI, the list fragment is added or re-shown and the side bar is hidden.
        // Otherwise whatever fragment sits in the content pane is removed.
        if(ScreenUtils.isTabletUiEnabled(mContext)){
            if (mConversationListContext != null) {
                ConversationListFragment convList = getConversationListFragment();
                if (convList == null) {
                    // When no list fragment exists yet, one is built from the current list
                    // context. A null context adds nothing.
                    addFragment(ConversationListFragment.newInstance(mConversationListContext),
                            "tag-conversation-list", R.id.content_pane);
                } else {
                    showFragment(convList);
                }
            }
            setSideBarVisible(false);
        }else{
            // Without the tablet UI, the content pane is cleared rather than filled.
            final FragmentManager fragmenManager = mActivity.getSupportFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmenManager.beginTransaction();
            Fragment fragment = fragmenManager.findFragmentById(R.id.content_pane);
            if(fragment != null && fragment.isAdded()) {
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commit();
                // The removal runs immediately, so a later lookup by container id finds the pane
                // empty.
                fragmenManager.executePendingTransactions();
            }
        }
    }

    @VisibleForTesting
    int addFragment(Fragment fragment, String fragmentTag, int containerId) {
        // Replaces any fragment already under the tag with the new one in a single transaction, so
        // only one fragment per tag stays attached.
        final FragmentManager fm = mActivity.getSupportFragmentManager();
        final FragmentTransaction transaction = fm.beginTransaction();
        // The fragment takes the place of the one under its tag, so one list shows and answers.
        final Fragment shown = fm.findFragmentByTag(fragmentTag);
        if (shown != null) {
            transaction.remove(shown);
        }
        transaction.add(containerId, fragment, fragmentTag);
        // commit returns the transaction id, which showConversationList stores for non-inbox
        // lists. Executing pending transactions attaches the fragment before this method returns.
        int transactionId = transaction.commit();
        fm.executePendingTransactions();
        return transactionId;
    }
    /**
     * Returns to the activity set to return to, if there is one, otherwise goes back to
     * the conversation list.
     */
    @VisibleForTesting
    void backToConversationList() {
        // Any exception from starting the activity or from the transition is logged and swallowed,
        // so a back press cannot throw from here.
        try {
            if (getReturnActivityClass() != null) {
                returnToActivity(getReturnActivityClass(), null);
            } else {
                LogUtils.debug("OnePaneController", "backToConversationList");
                transitionBackToConversationList();
            }
        } catch (Exception e) {
            LogUtils.error("OnePaneController", "Exception happen when execute backToConversationListOrSpecifyActivity"
                    + " and message: %s", e.getMessage());
        }
    }

    /**
     * Returns to the given activity, or to the conversation list when coming back from
     * the contact editor with a back stack entry.
     *
     * @param activity - class of activity to return to
     * @param param - value passed to the activity as the "action-key" extra.
     */
    private void returnToActivity(@NotNull Class activity, String param) {
        // Coming back from the contact editor: folder-select mode retargets the contact list
        // activity, and a back stack entry makes this screen show its own list without starting
        // anything.
        if(activity.equals(ContactEditActivity.class)){
            if (isFolderSelectMode()) {
                activity = MainContactListActivity.class;
            } else if (hasBackStackEntry()) {
                setReadState(false);
                transitionBackToConversationList();
                LogUtils.debug("OnePaneController", "step 7: back to MailActivity");
                setEditMode(false);
                setSearchMode(false);
                setTargetFolder(null);
                setPendingConversation(null);
                return;
            }
        }
        // The list transition runs 40 ms after this call on the main looper, after startActivity
        // has been issued. onDestroy cancels it if it is still pending.
        mRHandler.postDelayed(mShowConversationListRunnable, 40);
        Intent intent = new Intent(mActivity.getHostContext(), activity);
        // REORDER_TO_FRONT brings an existing instance of the target forward in the task instead
        // of creating another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // param is null when called from backToConversationList and holds the deleted-message text
        // when called from onMessageDeleted.
        intent.putExtra("action-key", param);
        LogUtils.debug("OnePaneController", "step 7: back to " + activity.getSimpleName());
        mActivity.startActivity(intent);
        // Both exit paths clear edit mode, search mode, the target folder and the pending
        // conversation in the same order.
        setEditMode(false);
        setSearchMode(false);
        setTargetFolder(null);
        setPendingConversation(null);
    }

    /**
     * Transition the controller back to a conversations list mode.
     */
    private void transitionBackToConversationList() {
        // The mode is read before enterConversationListMode or showFolder can change it.
        final int previousMode = mViewMode.getMode();
        if (mActivity.isTwoPane()) {
            mActivity.setSearchEnabled(false);
        }
        mConversationListVisible = true;
        // From any mode other than SEARCH_RESULTS_CONVERSATION, the list mode is entered and the
        // existing list fragment is re-shown. From a search result conversation, the folder is
        // reloaded instead.
        if (previousMode != ViewMode.SEARCH_RESULTS_CONVERSATION) {
            LogUtils.debug("OnePaneController", "enterConversationListMode transitionBackToConversationListMode");
            mViewMode.enterConversationListMode();
            resetConversationList();
        } else {
            LogUtils.debug("OnePaneController", "transitionBackToConversationListMode mode: %d", previousMode);
            // Falls back to mLastFolder when no current folder is set.
            Folder folderToShow = mFolder;
            if (mFolder == null) {
                folderToShow = (mLastFolder);
            }
            // Point the folder uri at the parent folder's mailbox key
            if (folderToShow.isSyncable() && mParentFolder != null) {
                // For example, if the parent uri ends in /12 and the folder uri has mailbox_Key=5,
                // the text becomes mailbox_Key=12. With no key present, mailbox_Key=12 is appended
                // as a new query parameter.
                String oldMailboxKey = folderToShow.uri.getQueryParameter("mailbox_Key");
                String newMailboxKey = mParentFolder.uri.getLastPathSegment();
                LogUtils.debug("OnePaneController", "transitionBackToConversationListMode "
                                + "oldMailboxKey: %s, newMailboxKey: %s",
                        oldMailboxKey, newMailboxKey);
                if (TextUtils.isEmpty(oldMailboxKey)) {
                    folderToShow.uri = folderToShow.uri.buildUpon().appendQueryParameter(
                            "mailbox_Key", newMailboxKey).build();
                } else {
                    folderToShow.uri = Uri.parse(folderToShow.uri.toString().replace(
                            "mailbox_Key=" + oldMailboxKey, "mailbox_Key=" + newMailboxKey));
                }
            }
            boolean refresh = true;
            showFolder(folderToShow, refresh, true, true);
        }
        // Both branches end in the same list state: the list is disabled, folders are visible, and
        // the side bar shows only with the tablet UI.
        setListEnabled(false);
        setFolderVisible(true);
        setSideBarVisible(ScreenUtils.isTabletUiEnabled(mContext));
        // The filter is re-applied only when the view mode is a filter mode and filtering is
        // enabled globally.
        if (mViewMode.isFilterMode() && ConversationFilterUtil.isFilterEnabled()) {
            applyFilter();
        }
    }

    private void showCurrentFolderConversations() {
        // Shows the inbox directly when the last folder is the account inbox. A missing or
        // non-inbox last folder shows the folder list instead.
        if (mLastFolder != null && isAccountInbox(mLastFolder.folderUri, mAccount)) {
            showFolder(mLastFolder, false, true, true);
        } else {
            showFolderList(true);
        }
    }

    @Override
    public void onViewModeChanged(int oldMode, int newMode) {
        // The base class handles the mode change first, and the one-pane adjustments below follow.
        super.onViewModeChanged(oldMode, newMode);
        // On entering a folder mode, two-pane clears the shown conversation, while single pane
        // makes the conversation controller interactive again.
        if (ViewMode.isFolderMode(newMode)) {
            if (isTwoPaneMode()) {
                mConversationPane.clearConversation();
            } else {
                mConversationController.setInteractive(true);
            }
        }
        if (ViewMode.isConversationMode(newMode)) {
            setFolderVisible(false);
        }
        // if not in search mode, reset our saved search target.
        if (!ViewMode.isSearchMode(newMode)) {
            setPendingConversation(null);
        }
        // The side bar visibility is recomputed on every mode change and shows only with the
        // tablet UI in a narrow mode.
        setSideBarVisible(ScreenUtils.isTabletUiEnabled(mContext)
                && ViewMode.isNarrowMode(newMode)
        );
    }

    /**
     * Add a listener for expand state changes.
     *
     * @param expandChangedCallback The interface of expand state change callback.
     */
    @Override
    public void addExpandChangedCallback(ExpandChangedCallback expandChangedCallback) {
        // Duplicates are kept, so a callback added twice is notified twice. Removal drops one
        // occurrence at a time.
        mExpandChangedCallbacks.add(expandChangedCallback);
    }

    @Override
    public void removeExpandChangedCallback(ExpandChangedCallback expandChangedCallback) {
        mExpandChangedCallbacks.remove(expandChangedCallback);
    }

    /**
     * Re-attaches mObserver to the attachment channel with observeForever when the channel reports
     * no active observers or no observers at all. It is called on each onResume and stays attached
     * until onDestroy removes it.
     */
    public void subscribeAttachmentEvents() {
        if (!LiveDataBus.getInstance().getLiveData("download_attachment",
                AttachmentEvent.class).hasActiveObservers() || !LiveDataBus.getInstance().getLiveData(
                "download_attachment", AttachmentEvent.class).hasObservers()) {
            LiveDataBus.getInstance().getLiveData("download_attachment",
                    AttachmentEvent.class).observeForever(mObserver);
            LogUtils.debug("OnePaneController", "LiveDataBus receive has no active observers, will observe again!");
        }
    }

    @VisibleForTesting
    void onApplyComplete(int action) {
        // Only actions 0 and 11 can show the undo snack bar. Others are logged and ignored.
        if (action != 0 && action != 11) {
            LogUtils.debug("OnePaneController", "apply complete, action %d miss match", action);
            return;
        }
        // Requires both a stored undo operation and a pending undo.
        if (mUndoOp == null || !hasPendingUndo()) {
            LogUtils.debug("OnePaneController", "apply complete, mUndoOp is null = %b",
                    (mUndoOp == null));
            return;
        }
        ConversationListFragment fragment = getConversationListFragment();
        // Without a list fragment the activity shows its own undo bar, and mUndoOp is kept.
        if (fragment == null) {
            mActivity.showUndoBar(mUndoOp);
            LogUtils.debug("OnePaneController", "show undo snack bar error while not found conv list fragment.");
            return;
        }
        int currentMode = mViewMode.getMode();
        // In any mode other than these four, the method returns and keeps mUndoOp, so a later
        // completion can still show it.
        if (currentMode != ViewMode.CONVERSATION && currentMode != ViewMode.CONVERSATION_LIST
        && currentMode != ViewMode.SEARCH_RESULTS_LIST && currentMode
                != ViewMode.SEARCH_RESULTS_CONVERSATION) {
            return;
        }
        fragment.showUndoSnackBar(mUndoOp, action);
        // Cleared after showing so the same operation is not offered twice.
        mUndoOp = null;
    }

    @Override
    public void notifyExpandCallbacks() {
        // Callbacks are called while the list is being iterated, so onExpand must not add or
        // remove callbacks.
        Iterator<ExpandChangedCallback> itExpChangCb = mExpandChangedCallbacks.iterator();
        while (itExpChangCb.hasNext()) {
            itExpChangCb.next().onExpand();
        }
    }

    @Override
    protected void onConversationSelected(Conversation conversation, boolean inLoaderCallbacks) {
        // The base selection runs first, and the list is then marked hidden whatever branch
        // follows.
        super.onConversationSelected(conversation, inLoaderCallbacks);
        mConversationListVisible = false;
        // A null conversation means a return to the list rather than opening anything.
        if (conversation == null) {
            transitionBackToConversationList();
        } else if (EmailApplication.getInstance().isAggregationMode()
                && conversation.isSubjectAggregation()) {
            // A group of one subject opens the aggregation screen over the list.
            getAggregationController().setAggregationMode(true);
            getAggregationController().showConversation(conversation);
        } else {
            // Only raises the read state. Unread conversations leave it as it was.
            if (conversation.isRead()) {
                setReadState(true);
            }
            dismissConversationUi();
            // Mode 4 stops after dismissing the conversation UI, mode 3 enters search mode, and
            // every other mode enters conversation mode and opens the conversation.
            if (mViewMode.getMode() == 4) {
                return;
            }
            if (mViewMode.getMode() == 3) {
                mViewMode.enterSearchMode();
            } else {
                mViewMode.enterConversationMode();
                // An already visible pager is reset before the new conversation is shown or
                // opened.
                if (isConversationPagerVisible()) {
                    mConversationPane.resetConversation();
                }
                // Two-pane hands the conversation to the pane. Single pane clears the pane and
                // opens it through the conversation controller with the current account and
                // folder.
                if (isTwoPaneMode()) {
                    mConversationController.setInteractive(true);
                    mConversationPane.showConversation(conversation);
                } else {
                    mConversationPane.clearConversation();
                    mConversationController.openConversation(mAccount, mFolder, conversation, true, null);
                }
                setListEnabled(true);
                // Hiding the folder list after opening a conversation.
                setFolderVisible(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        // These lookups run before super.onCreate, so mDrawerView and mPullOutView are already set
        // while the base setup runs.
        mDrawerView = (EmailDrawerView) mActivity.findViewById(R.id.drawer_container);
        mDrawerView.setDrawerTitle(Gravity.START, mActivity.getResources().getString(R.string.drawer_title));
        // Layout changes of the drawer reach the shared listener too, but only the empty
        // container's id leads to an icon update.
        mDrawerView.addOnLayoutChangeListener(mLayoutChangeListener);
        String pullOutTAG = mActivity.getHostContext().getString(R.string.drawer_pullout_tag);
        mPullOutView = mDrawerView.findViewWithTag(pullOutTAG);
        if (mPullOutView != null) {
            mPullOutView.setBackgroundColor(
                    COUIContextUtil.getAttrColor(mActivity.getHostContext(), com.oplus.sauaar.R.attr.couiColorBackgroundWithCard));
        }
        super.onCreate(savedState);
        // Created after the base setup and before onResume, so subscribeAttachmentEvents always
        // has an observer to register.
        mObserver = msg -> onAttachmentEvent(msg);
        registerCloseDrawerReceiver();
        mLayoutHelper = new MailLayoutHelper(mActivity.getHostContext(), this);

        // Restore the layout ratio saved before the activity was recreated.
        if (savedState != null) {
            // The layout ratio is saved by onSaveInstanceState. getFloat yields 0 when the key is
            // absent.
            float oldLayoutRate = savedState.getFloat("save_old_rate");
            mLayoutHelper.setSlideRatio(oldLayoutRate);
        }
        // initLayout runs after the ratio is restored, so the restored ratio is used for the first
        // layout.
        mLayoutHelper.initLayout();
        View emptyContainer = (ConstraintLayout) mActivity.findViewById(R.id.conversation_empty_container);
        emptyContainer.addOnLayoutChangeListener(mLayoutChangeListener);
        mEmptyTipsView = (TextView) emptyContainer.findViewById(R.id.conversation_empty_tips);
    }

    private void onEmptyContainerLayoutChanged(View view, int left, int top,
                                                       int right, int bottom, int oldLeft,
                                                       int oldTop, int oldRight, int oldBottom) {
        // Only the width matters here. For example, left 0 and right 720 posts 720 to
        // updateEmptyIcon.
        if (view.getId() == R.id.conversation_empty_container) {
            int newWidth = right - left;
            postEmptyIconUpdate(newWidth);
        }
    }

    public boolean isDrawerTagShown() {
        // Returns false before onCreate has found the drawer view.
        return mDrawerView != null && mDrawerView.isTagViewVisible(mPullOutView);
    }

    @Override
    public boolean supportsSwipeNavigation() {
        return false;
    }

    @Override
    protected void appendDebugState(StringBuilder sb) {
        sb.append(" lastConvListTransId=").append(mConversationListTransId);
    }

    @Override
    public void onDestroy() {
        // After the base teardown, the view cache, attachment observer and expand callbacks are
        // released.
        super.onDestroy();
        LogUtils.debug("OnePaneController", "OnePaneController onDestroy");
        ConversationListViewManager.getInstance().clearViewCache();
        LiveDataBus.getInstance().getLiveData("download_attachment", AttachmentEvent.class)
                .removeObserver(mObserver);
        mExpandChangedCallbacks.clear();
        mObserver = null;
        mMaskView = null;
        // The delayed list runnable is removed both from the list fragment and from the handler,
        // so it cannot run after destroy.
        final ConversationListFragment convList = getConversationListFragment();
        if (convList != null) {
            convList.removeRunnable(mShowConversationListRunnable);
        }
        mRHandler.removeCallbacks(mShowConversationListRunnable);
        // Nulled only after its pending callback has been removed.
        mRHandler = null;
        mDrawerView.removeOnLayoutChangeListener(mLayoutChangeListener);
        unregisterCloseDrawerReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLayoutHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-subscribes on every resume in case the attachment channel lost its observer.
        subscribeAttachmentEvents();
    }

    @Override
    public void onActionComplete(int action) {
        super.onActionComplete(action);
        // Base handling runs first, then the undo snack bar check for the same action.
        onApplyComplete(action);
    }

    @Override
    public void onAccountSwitched(Account account, boolean refreshExpand) {
        super.onAccountSwitched(account, refreshExpand);
        // An account switch marks the list as never shown. The app bar is reset only when
        // refreshExpand is true.
        mConversationListNeverShown = true;
        if (refreshExpand) {
            resetAppBarLayout();
        }
    }

    @Override
    void releaseLayoutHelper() {
        // Invalidates the layout helper when there is one, then has a MailActivity restore its
        // folder view.
        if (mLayoutHelper != null) {
            mLayoutHelper.invalidateLayout();
        }
        if (mActivity instanceof MailActivity) {
            mActivity.restoreFolderView();
        }
    }

    @Override
    public boolean isEmailDrawerEnabled() {
        return true;
    }

    @Override
    public boolean canExpandDrawer() {
        // The drawer can expand only with the tablet UI, in a root mode and outside two-pane mode.
        return ScreenUtils.isTabletUiEnabled(mContext)
                && mViewMode.isRootMode()
                && !isTwoPaneMode();
    }

    @Override
    public void setExpand(boolean expand) {
        // mExpanded is stored before the tablet check, so an ignored expand on a phone is still
        // recorded.
        LogUtils.debug("OnePaneController", "setExpand expand: %b", expand);
        mExpanded = expand;
        boolean isTabletLayout = ScreenUtils.isTabletUiEnabled(mContext);
        // On a phone only expanding is refused, and a collapse still goes through the steps below.
        if (!isTabletLayout && expand) {
            LogUtils.debug("OnePaneController", "give up set expand, only tablet layout support.");
            return;
        }
        // Expanding uses drawer mode 6. Collapsing asks EmailDrawerHelper for the mode that fits
        // this controller.
        getDrawerController().setDrawerMode(
                expand ? 6
                        : EmailDrawerHelper.computeDrawerModeForController(this));
        if (mLayoutHelper != null) {
            mLayoutHelper.updateDragDivideVisibility(isTabletLayout);
            mLayoutHelper.invalidateLayoutForExpand();
        }
        applyViewMode(mViewMode.getMode());
        // Every registered callback gets onCollapse on each call that passes the check, whether
        // expanding or collapsing.
        for (ExpandChangedCallback expandChangedCallback : mExpandChangedCallbacks) {
            expandChangedCallback.onCollapse();
        }
        // Panel changes apply only with the tablet UI. The content also expands when the list is
        // expandable.
        if (!isTabletLayout) {
            return;
        } else if (expand) {
            expandPanels();
            if (mViewMode.isListExpandable()) {
                expandContent();
            }
        } else {
            collapsePanels();
        }
    }

    @Override
    public void onDrawerStateReset() {

    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event, boolean isCtrlPressed) {
        return false;
    }

    @Override
    public boolean handleUpPress() {
        LogUtils.debug("OnePaneController", "handleUpPress");
        // From the list or waiting modes, up opens the folder list at the root folder and
        // navigates up elsewhere. From conversation, filter and search modes, it either enables
        // search or acts like back. Other modes do nothing.
        final int mode = mViewMode.getMode();
        if (mode != ViewMode.CONVERSATION_LIST && mode != ViewMode.WAITING_FOR_ACCOUNT_INITIALIZATION) {
            if (mode == ViewMode.CONVERSATION || mode == ViewMode.FILTER_LIST || mode == ViewMode.SEARCH_SUGGESTIONS || mode == ViewMode.SEARCH_NO_RESULT
                    || mode == ViewMode.SEARCH_RESULTS_LIST || mode == ViewMode.SEARCH_RESULTS_CONVERSATION) {
                if (canExpandDrawer() && !mActivity.isTwoPane()) {
                    mActivity.setSearchEnabled(true);
                } else {
                    handleBackPress();
                }
            }
        } else if (Folder.isRootFolder(mFolder)) {
            navigateToFolderList();
        } else {
            navigateUp();
        }

        // Up is always reported as handled.
        return true;
    }

    @Override
    public boolean handleBackPress() {
        LogUtils.debug("OnePaneController", "handleBackPress");
        // Order matters: an open overlay is dismissed first, and a visible conversation consumes
        // the press before any mode handling.
        if (dismissOverlay(null)) {
            return true;
        }
        if (mConversationPane.hasVisibleConversation()) {
            return true;
        }
        final int mode = mViewMode.getMode();
        LogUtils.debug("OnePaneController", "handleBackPress mode: %d", mode);
        if (mode == ViewMode.SEARCH_SUGGESTIONS || mode == ViewMode.SEARCH_NO_RESULT || mode == ViewMode.SEARCH_RESULTS_LIST) {
            // Rapid repeated presses in search are consumed without leaving search.
            if (ClickEventUtils.isRapidClick()) {
                LogUtils.debug("OnePaneController", "handleBackPress search back is isFastClick");
                return true;
            }
            LogUtils.debug("OnePaneController", "enterConversationListMode handleBackPress:");
            mViewMode.enterConversationListMode();
        } else if (mode == ViewMode.SEARCH_RESULTS_CONVERSATION
            && !ScreenUtils.isTabletUiEnabled(mContext)) {
            // Without the tablet UI, a search result conversation returns to the previous mode and
            // its list. With the tablet UI, this case falls through to the later branches.
            mViewMode.exitToPreviousMode();
            resetConversationList();
            mActivity.setSearchEnabled(false);
        } else if (mViewMode.isDrawerMode()
                && !isShowingInbox(mAccount, mConversationListContext)) {
            // Outside the inbox in a drawer mode, a syncable folder with a known parent shows the
            // parent folder. Otherwise the press navigates up.
            boolean showParentFolderList = mFolder != null && mFolder.isSyncable();
            if (showParentFolderList) {
                // unlock the drawer
                mDrawerView.setDrawerLockMode(0);
            }
            if (showParentFolderList && mParentFolder != null) {
                getDrawerController().setDrawerMode(
                        EmailDrawerHelper.computeDrawerModeForController(this));
                showFolder(mParentFolder, true, true, false);
            } else {
                navigateUp();
            }
        } else if (!mViewMode.isRootMode() && !mViewMode.isSearchRootMode()) {
            // Outside root and search-root modes, back finishes this activity and the ones below
            // it with the same affinity. A failure returns false, so the press counts as
            // unhandled.
            try {
                mActivity.getHostContext().finishAffinity();
            } catch (Exception e) {
                LogUtils.error("OnePaneController", "handleBackPress finishAffinity error: %s",
                        e.getMessage());
                return false;
            }
        } else {
            // In root modes, back only disables search on a two-pane tablet and returns to the
            // list otherwise.
            if (mActivity.isTwoPane() && ScreenUtils.isTabletUiEnabled(mContext)) {
                mActivity.setSearchEnabled(false);
            } else {
                backToConversationList();
            }
        }

        return true;
    }

    private void registerCloseDrawerReceiver() {
        // A local broadcast reaches only receivers in this process. The receiver is registered in
        // onCreate and unregistered in onDestroy.
        mCloseDrawerReceiver = new CloseDrawerBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("action_close_drawer_when_login");
        LocalBroadcastManager.getInstance(EmailApplication.getInstance()).registerReceiver(
                mCloseDrawerReceiver, intentFilter);
    }

    private void unregisterCloseDrawerReceiver() {
        LocalBroadcastManager.getInstance(EmailApplication.getInstance())
                .unregisterReceiver(mCloseDrawerReceiver);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfg) {
        super.onConfigurationChanged(newConfg);
        // The base class applies the new configuration first, then the layout, view mode and
        // conversation are refreshed.
        refreshLayout();
    }

    @Override
    public void onFolderSelected(Folder folder) {
        // The filter folder is updated before the base class selects the folder.
        updateFilterFolder(folder);
        super.onFolderSelected(folder);
    }

    @Override
    protected void restoreWaitFragment() {
        // After the base restore, a new wait fragment replaces any fragment under the wait tag in
        // the content pane. A null wait fragment adds nothing.
        super.restoreWaitFragment();
        WaitFragment waitFragment = createWaitFragment();
        if (waitFragment != null) {
            addFragment(waitFragment, "wait-fragment-mail", R.id.content_pane);
        }
    }

    public void setFragmentStateListener(MailActivity.FragmentStateListener listener) {
        mFragmentStateListener = listener;
        // The listener is shared with the aggregation controller, so fragment changes from both
        // controllers reach it.
        getAggregationController().setFragmentStateListener(listener);
    }

    @Override
    public void onMessageDeleted() {
        // Acts only when a return activity is set, and passes the deleted-message text as the
        // action-key extra.
        if (getReturnActivityClass() != null) {
            LogUtils.debug("OnePaneController", "step 6: callback after delete message ");
            returnToActivity(getReturnActivityClass(), mContext.getResources().getString(R.string.mail_was_deleted));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The layout ratio is written only when the layout helper exists. onCreate reads it back
        // before initLayout.
        super.onSaveInstanceState(outState);
        outState.putInt("conversation-list-transaction",
                mConversationListTransId);
        outState.putInt("conversation-transaction", mConversationTransId);
        outState.putBoolean("conversation-list-visible", mConversationListVisible);
        outState.putBoolean("conversation-list-never-shown",
                mConversationListNeverShown);
        outState.putBoolean("save_mask_view_show_key", mIsMaskShow);
        if (mLayoutHelper != null) {
            outState.putFloat("save_old_rate", mLayoutHelper.getSlideRatio());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Missing ids default to -1, matching the field initialisers, and missing flags default to
        // false.
        mConversationListTransId = savedState.getInt("conversation-list-transaction", -1);
        mConversationTransId = savedState.getInt("conversation-transaction", -1);
        mConversationListVisible = savedState.getBoolean("conversation-list-visible");
        mConversationListNeverShown =
                savedState.getBoolean("conversation-list-never-shown");
        mIsMaskShow = savedState.getBoolean("save_mask_view_show_key");
        setMaskVisible(mIsMaskShow);
    }

    @Override
    public void refreshLayout() {
        // Also used on configuration changes: the helper's layout is invalidated before the mode
        // is re-applied and the conversation refreshed.
        if (mLayoutHelper != null) {
            mLayoutHelper.invalidateLayout();
        }
        applyViewMode(mViewMode.getMode());
        mConversationPane.refreshConversation();
    }

    @VisibleForTesting
    @Override
    public void showConversationList(ConversationListContext listContext) {
        LogUtils.debug("OnePaneController", "OPC show conversation list.");
        // In mode 4 this only returns to the previous mode and adds no fragment.
        if (mViewMode.getMode() == 4) {
            mViewMode.exitToPreviousMode();
            return;
        }
        LogUtils.debug("OnePaneController", "enterConversationListMode showConversationList:");
        mViewMode.enterConversationListMode();
        // The options menu is rebuilt for list mode before the fragment is added.
        mActivity.getHostContext().invalidateOptionsMenu();
        mConversationListVisible = true;
        final ConversationListFragment convList =
                ConversationListFragment.newInstance(listContext);
        // Non-inbox lists keep the commit id. The inbox list records its folder in mLastFolder,
        // which showCurrentFolderConversations later reads, and stores -1.
        if (!isShowingInbox(mAccount, listContext)) {
            mConversationListTransId = (addFragment(convList,
                    "tag-conversation-list", R.id.content_pane));
        } else {
            LogUtils.debug("OnePaneController", "OPC show conversation list for inbox.");
            mLastFolder = listContext.folder;
            addFragment(convList, "tag-conversation-list", R.id.content_pane);
            mConversationListTransId = -1;
        }
        // List state is reset before the enable and visibility changes and refreshed after them.
        resetListState();
        setListEnabled(false);
        setFolderVisible(true);
        mConversationListNeverShown = false;
        refreshListState();
        // The listener receives the fragment found after the add, not the instance built above.
        if (mFragmentStateListener != null) {
            ConversationListFragment cf = getConversationListFragment();
            mFragmentStateListener.onFragmentChanged("ConversationListFragment", cf);
        }
    }

    @VisibleForTesting
    void resetConversationList() {
        ConversationListFragment fragment = getConversationListFragment();
        if (fragment != null) {
            // Only the non-tablet layout re-shows the fragment. Tablet layouts only clear the
            // animation state.
            if(!ScreenUtils.isTabletUiEnabled(mContext)){
                showFragment(fragment);
            }
            fragment.getListAdapter().clearAnimationState();
        }
        if (mFragmentStateListener != null) {
            ConversationListFragment cf = getConversationListFragment();
            mFragmentStateListener.onFragmentChanged("ConversationListFragment", cf);
        }
    }

    private void showFragment(Fragment fragment) {
        final FragmentManager fragmenManager = mActivity.getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmenManager.beginTransaction();
        // commit can throw IllegalStateException once state has been saved. The show is then
        // logged and dropped.
        try {
            fragmentTransaction.show(fragment);
            fragmentTransaction.commit();
            fragmenManager.executePendingTransactions();
            // Only list fragments get the navigation bar fit, and only after the show has been
            // executed.
            if (fragment instanceof ConversationListFragment) {
                NavigationBarUtil.applyFragmentNavigationBarFit(fragment, true);
            }
        } catch (IllegalStateException e) {
            LogUtils.error("OnePaneController","showFragment IllegalStateException: %s", e.getMessage());
        }
    }

    @Override
    protected void restoreFolderView() {
        // The current folder's conversations are requested before the base restore runs.
        showCurrentFolderConversations();
        super.restoreFolderView();
    }

    private void onAttachmentEvent(AttachmentEvent msg) {
        // Only status 4 shows the mask. The stub is inflated once, and after that the inflated
        // view is found by its own id.
        if (msg.getStatus() == 4) {
            if (mMaskView == null) {
                ViewStub mask = (ViewStub) mActivity.findViewById(R.id.mail_mask_view_stub);
                if (mask == null) {
                    mMaskView = mActivity.findViewById(R.id.mail_mask_view);
                } else {
                    mMaskView = mask.inflate();
                }
            }
            setMaskVisible(true);
        }
    }

    public void setMaskVisible(boolean isShow) {
        // Nothing can change until an attachment event has created the mask.
        if (mMaskView == null) {
            return;
        }
        // Repeating the current state does nothing, which also keeps the hide animation from
        // restarting.
        if (isShow == mIsMaskShow) {
            LogUtils.debug("OnePaneController", " showAble == mIsShow, do not repeat settings\uff01");
            return;
        }
        // A null result means the mask is not yet attached to the drawer.
        View view = mDrawerView.findViewById(R.id.mail_mask_view);
        if (isShow) {
            mIsMaskShow = true;
            //view is not null,it is already added
            if (view == null) {
                // The mask is added to the drawer only the first time, and then its visibility is
                // toggled.
                mDrawerView.addView(mMaskView);
            }
            mMaskView.setVisibility(View.VISIBLE);
        } else {
            mIsMaskShow = false;
            // The flag turns false at once, but the mask fades from alpha 1 to 0 over 200 ms after
            // a 200 ms delay, 400 ms in total. It goes GONE and is detached only in
            // onAnimationEnd.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(200);
            alphaAnimation.setStartOffset(200);
            mMaskView.setAnimation(alphaAnimation);
            alphaAnimation.start();
            alphaAnimation.setAnimationListener(new COUIAnimationListenerAdapter() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mMaskView.setVisibility(View.GONE);
                    mMaskView.clearAnimation();
                    // Only a mask that was found in the drawer when hiding began is removed.
                    if (view != null) {
                        mDrawerView.removeView(view);
                    }
                }
            });
        }
    }

    private void updateEmptyIcon(int newWidth) {
        // For example, with threshold T and the large icon set, a width of at most T switches to
        // the small icon. A later width above T switches back, and widths on the same side leave
        // the drawable null and change nothing.
        Drawable drawable = null;
        if (newWidth <= ResourcesUtils.getDimensionPixelSize(
                R.dimen.mid_empty_width_with_icon) && !mEmptyIconChangedSmall) {
            drawable = ResourcesUtils.getDrawable(R.drawable.icon_empty_default_small);
            mEmptyIconChangedSmall = true;
        } else if (newWidth > ResourcesUtils.getDimensionPixelSize(
                R.dimen.mid_empty_width_with_icon) && mEmptyIconChangedSmall) {
            drawable = ResourcesUtils.getDrawable(R.drawable.icon_empty_default);
            mEmptyIconChangedSmall = false;
        }
        if (drawable != null) {
            // setCompoundDrawables draws nothing useful without bounds, so they are set to the
            // drawable's minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mEmptyTipsView.setCompoundDrawables(null, drawable, null, null);
        }
    }

    private class CloseDrawerBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or any other action is ignored.
            if (intent != null && TextUtils.equals(
                    "action_close_drawer_when_login", intent.getAction())) {
                // The drawer is closed at once and marked closed only when the pull-out tag is
                // visible on a large screen.
                if (mDrawerView.isTagViewVisible(mPullOutView)
                        && ScreenUtils.isLargeScreen(mContext)) {
                    mDrawerView.closeDrawerNow();
                    mDrawerView.setDrawerClosed(true);
                }
            }
        }
    }

    /**
     * Returns false when the account, the context, its folder or the account mailbox is null, or
     * when the context has a query. Otherwise it compares the folder uri with the account mailbox
     * uri.
     */
    @VisibleForTesting
    static boolean isShowingInbox (Account account, ConversationListContext context) {
        return !(account == null || context == null || context.folder == null || account.mailbox
                == null || ConversationListContext.hasQuery(context))
                && isAccountInbox(context.folder.folderUri, account);
    }

    private static boolean isAccountInbox(FolderUri folderUri, Account account) {
        // A null folder uri or null account gives false.
        return folderUri != null && account != null && folderUri.equals(account.mailbox.folderUri);
    }

    private void postEmptyIconUpdate(int newWidth) {
        // Posting defers the drawable swap until after the current layout pass, instead of
        // changing the view inside the layout callback.
        mEmptyTipsView.post(() -> updateEmptyIcon(newWidth));
    }
}
