/*
 * Drives a mail screen whose conversation list, chat view and wait screen all take turns in the
 * conversation_list_pane, each swapped in by a replace transaction; other fragments are stacked in
 * the miscellaneous_pane. onCreate must run first: it inflates the layout, stores the
 * TwoPaneLayout in mLayout, which several methods use without a null check, and registers that
 * layout as a view-mode listener. Most decisions are made from the current ViewMode and the
 * session type. Back and up presses either return to the previous mode or finish the activity. The
 * id of the last back-stack transaction for a miscellaneous fragment is kept across saved state,
 * so that a later mode change can pop that fragment.
 */
package com.velberia.mail.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.email.R;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.android.email.ConversationListContext;
import com.velberia.mail.chat.ChatViewFragment;
import com.android.email.providers.Conversation;
import com.android.email.ui.ToastBarOperation;
import com.android.email.ui.WaitFragment;
import com.android.email.providers.Folder;
import com.velberia.mail.utils.Utils;
import com.norvavio.mail.ui.UiSession;

/**
 * A ListController that manages the views for a fixed two-pane
 * interface.
 *
 */
public final class TwoPaneController extends AbstractActivityController {

    /**
     * Set in onCreate from R.id.two_pane_activity and null before that; later methods assume
     * onCreate has already returned true.
     */
    private TwoPaneLayout mLayout;

    /**
     * Holds the last conversation passed to showConversation; in this class it is only written to
     * the log.
     */
    private Conversation mConversationToShow;

    /**
     * Bundle key for a flag recording whether a miscellaneous fragment was on the back stack when
     * state was saved.
     */
    private static final String SAVED_MISCELLANEOUS_VIEW =
            "saved-miscellaneous-view";
    /**
     * Saved-state key for the transaction id of miscellaneous fragments.
     */
    private static final String SAVED_MISCELLANEOUS_VIEW_TRANSACTION_ID =
            "saved-miscellaneous-view-transaction-id";
    /**
     * When true, the next onViewModeChanged keeps the restored miscellaneous fragment instead of
     * popping it, then clears the flag, so only the first mode change after a restore is skipped.
     */
    private boolean mSavedMiscellaneousView = false;
    /**
     * Transaction id for miscellaneous fragments.
     */
    private int mMiscellaneousViewTransactionId = -1;

    public TwoPaneController(MailActivity activity, ViewMode viewMode) {
        super(activity, viewMode);
    }

    /**
     * For a search intent the view mode is switched before rendering, because
     * renderConversationList builds the fragment from the current mode and tags it with that
     * mode's string.
     */
    private void initializeConversationListFragment() {
        final Intent activityIntent = mActivity.getIntent();
        if (Intent.ACTION_SEARCH.equals(activityIntent.getAction())) {
            if (shouldEnterSearchConvMode()) {
                mViewMode.enterSearchResultsConversationMode();
            } else {
                mViewMode.enterSearchResultsListMode();
            }
        }
        renderConversationList();
    }

    private void renderConversationList() {

        // Guard against a controller whose activity has gone; nothing is rendered.
        if (mActivity == null) {
            return;
        }

        final FragmentManager fm = mActivity.getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // Always builds a fresh fragment that replaces whatever is in the pane, and tags it with
        // the mode string so it can later be found by tag.
        fragmentTransaction.replace(R.id.conversation_list_pane,
                ConversationListFragment.newInstance(mConvListContext, mViewMode.getMode(),mIsContactEdit),
                mViewMode.getModeString());

        // Allowing state loss lets this run after the activity has saved its state; the change is
        // then not kept if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    protected boolean isConversationListVisible() {
        return !mLayout.isConversationListCollapsed();
    }

    @Override
    public void showConversationList(ConversationListContext listContext) {

        // The fragment is built from the mConvListContext field; the listContext argument is not
        // read here.
        initializeConversationListFragment();
    }


    @Override
    protected boolean showChatView(Bundle bundle) {
        if (mActivity == null) {
            return false;
        }
        // Chat mode is entered before getModeString is read, so the fragment tag is the chat-mode
        // string, which handleBackPress later uses to find this fragment.
        ChatViewFragment cf = ChatViewFragment.newInstance(bundle);
        mViewMode.enterChatMode();
        final FragmentManager fm = mActivity.getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.replace(R.id.conversation_list_pane, cf, mViewMode.getModeString());
        fragmentTransaction.commitAllowingStateLoss();
        ChatViewFragment chatViewFragment = cf;

        // The "conversationUri" entry is cast to Conversation, so a caller must store a
        // Conversation parcelable under that key or leave it out.
        Parcelable conv = bundle.getParcelable("conversationUri");
        if (conv != null && mActionBarView != null) {
            mActionBarView.setCurrentConversation((Conversation) conv);
        }
        return true;
    }


    @Override
    public boolean onCreate(Bundle savedState) {
        mActivity.setContentView(R.layout.two_pane_activity);
        mDrawerContainer = (DrawerLayout) mActivity.findViewById(R.id.drawer_container);

        mDrawerPullout = mDrawerContainer.findViewById(R.id.content_pane);
        mLayout = (TwoPaneLayout) mActivity.findViewById(R.id.two_pane_activity);
        // Without the layout the controller cannot work, so it returns false and super.onCreate is
        // never called.
        if (mLayout == null) {
            LogUtils.wtf(LOG_TAG, "mLayout is null!");
            return false;
        }

        final boolean searchMode =
                Intent.ACTION_SEARCH.equals(mActivity.getIntent().getAction());
        // Search mode is taken from the launching intent's action, just as
        // initializeConversationListFragment does.
        mLayout.setController(this, searchMode);
        mLayout.setDrawerLayout(mDrawerContainer);
        // Restores the miscellaneous-fragment state written by onSaveInstanceState; with no saved
        // state the defaults are false and -1.
        if (savedState != null) {
            mSavedMiscellaneousView =
                    savedState.getBoolean(SAVED_MISCELLANEOUS_VIEW, false);
            mMiscellaneousViewTransactionId = savedState.getInt(
                    SAVED_MISCELLANEOUS_VIEW_TRANSACTION_ID, -1);
        }

        // The layout follows view mode changes.
        mViewMode.addListener(mLayout);

        // The superclass runs last, after mLayout is set and already listening to mode changes.
        return super.onCreate(savedState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is derived from the id rather than stored separately: for example, id 3 saves
        // true, and id -1 saves false.
        outState.putBoolean(SAVED_MISCELLANEOUS_VIEW,
                mMiscellaneousViewTransactionId >= 0);
        outState.putInt(SAVED_MISCELLANEOUS_VIEW_TRANSACTION_ID,
                mMiscellaneousViewTransactionId);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // If the window gains focus while the conversation list is shown, we
        // should inform the cursor that it's visible.
        if (hasFocus && !mLayout.isConversationListCollapsed()) {
            informCursorVisiblity(true);
        }
    }


    @Override
    public void onFolderSelected(Folder folder) {

        // User is navigating to another folder. If we are in an instance where we want to close
        // conversation view, then we should do that.
        if (mViewMode.getMode() != ViewMode.CONVERSATION_LIST) {
            mViewMode.enterConversationListMode();
        }

        setHierarchyFolder(folder);
        super.onFolderSelected(folder);
    }

    @Override
    public void onViewModeChanged(int newMode) {

        // If the mode change was not caused by a back press (the user clicked on another folder
        // while a miscellaneous fragment is showing, for example), let's remove any miscellaneous
        // views that may be showing in the back stack.
        if (!mSavedMiscellaneousView &&
                mMiscellaneousViewTransactionId >= 0) {
            // Pops the miscellaneous entry and every entry above it. For example, after
            // launchFragment committed id 3, selecting a folder pops entry 3 and resets the id to
            // -1.
            mActivity.getSupportFragmentManager().popBackStackImmediate(
                    mMiscellaneousViewTransactionId,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
            mMiscellaneousViewTransactionId = -1;
        }
        // Cleared on every call, so a restored fragment is spared on the first mode change only.
        mSavedMiscellaneousView = false;

        // In landscape, entering mode 6 also shows the conversation list.
        final int orientation = mContext.getResources().getConfiguration().orientation;
        // The flag is set before the superclass handler runs for the new mode.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE
                && newMode == ViewMode.CONVERSATION) {
            mConversationListToShow = true;
        }

        super.onViewModeChanged(newMode);
        // Any mode other than waiting for initialization hides the wait screen.
        if (newMode != ViewMode.WAITING_FOR_ACCOUNT_INITIALIZATION) {
            // Called for every mode except waiting; hideWaitForInitialization returns early when
            // it finds no wait fragment.
            hideWaitForInitialization();
        }

    }

    @Override
    public void onConversationVisibilityChanged(boolean visible) {
        super.onConversationVisibilityChanged(visible);
    }

    @Override
    public void onConversationListVisibilityChanged(boolean visible) {
        super.onConversationListVisibilityChanged(visible);
    }


    @Override
    protected void hideOrRepositionToastBar(boolean animated) {
        // Do nothing.
    }

    @Override
    protected void showConversation(Conversation conversation, boolean animateAsNeeded) {
        super.showConversation(conversation, animateAsNeeded);

        if (mActivity == null) {
            return;
        }
        // A null conversation is treated as a back press after the superclass has already handled
        // it.
        if(conversation == null) {
            handleBackPress();
            return;
        }
        mConversationToShow = conversation;
        final int oldMode = mViewMode.getMode();
        LogUtils.i(LOG_TAG, "IN TPC.showConv, oldMode=%s conv=%s",
                oldMode, mConversationToShow);
        // A conversation opened from search results stays in the search variant of conversation
        // mode, so exitSearchMode and onUndoAvailable still see a search mode.
        if (oldMode == ViewMode.SEARCH_RESULTS_LIST || oldMode == ViewMode.SEARCH_RESULTS_CONVERSATION) {
            mViewMode.enterSearchResultsConversationMode();
        } else {
            mViewMode.enterConversationMode();
        }

        // While the layout has a mode change pending, visibility is not announced from here.
        if (!mLayout.isModeChangePending()) {
            onConversationVisibilityChanged(true);
        } else {
            LogUtils.i(LOG_TAG, "TPC.showConversation will wait for TPL.animationEnd to show!");
        }
    }

    @Override
    public void setCurrentConversation(Conversation conversation) {
        // Old and new ids are read before super replaces mCurrentConversation; null maps to -1, so
        // going from none to id 5 compares -1 with 5.
        final long oldConvId = mCurrentConversation == null ? -1 : mCurrentConversation.id;
        final long newConvId = conversation == null ? -1 : conversation.id;
        super.setCurrentConversation(conversation);

        final ConversationListFragment convList = getConversationListFragment();

        if (oldConvId < newConvId) {
            // Going deeper
        } else if (oldConvId == newConvId) {
            // Refreshing
        } else {
            // Going shallower
        }
    }

    @Override
    public void showWaitForInitialization() {
        super.showWaitForInitialization();
        final FragmentManager fm = mActivity.getSupportFragmentManager();

        final FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Tagged "wait-fragment" rather than with the mode string, so a later replace in the same
        // pane swaps it out.
        fragmentTransaction.replace(R.id.conversation_list_pane, getWaitFragment(), "wait-fragment");

        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void hideWaitForInitialization() {
        final WaitFragment waitFragment = getWaitFragment();
        if (waitFragment == null) {
            return;
        }
        final FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
        // The removal is queued before the superclass hides its own state.
        fragmentTransaction.remove(waitFragment);
        fragmentTransaction.commitAllowingStateLoss();
        super.hideWaitForInitialization();
        // If the mode still reports waiting for sync after hiding, the account inbox is loaded.
        if (mViewMode.isWaitingForSync()) {
            loadAccountInbox();
        }
    }

    @Override
    public boolean handleUpPress() {
        final int mode = mViewMode.getMode();
        // While the account initializes, up is consumed and nothing changes.
        if (mode == ViewMode.WAITING_FOR_ACCOUNT_INITIALIZATION) {
            return true;
        }
        if (mViewMode.isConversationMode()) {
            KingsoftAgent.onEventHappened("WPSMAIL_CON_01");
            KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("body","return"));
            // Opened from the attachment list or a calendar intent, up resets the session and
            // closes the activity instead of showing the list.
            if (isFromAttachmentList() || isFromCalendarIntent()){
                mSessionType = UiSession.DEFAULTSESSION;
                mActivity.finish();
                return true;
            }else if (mSessionType == UiSession.NOTIFICATION){

                // A notification session goes back to the mode before the conversation and reloads
                // the current folder.
                mViewMode.enterMode(mViewMode.getPreMode());
                mSessionType = UiSession.DEFAULTSESSION;
                onFolderChanged(mFolder, true, false, true);
                return true;
            }


        }
        // In the list, up only leaves contextual action mode, and only when both the action bar
        // and the list fragment are in it; the press is always consumed.
        if (mode == ViewMode.CONVERSATION_LIST) {
            // In the two pane view, pressing up should pop us out of CAB mode.
            if (mActionBarView != null && mActionBarView.isInCabMode()) {
                ConversationListFragment convList = getConversationListFragment();
                if (convList != null && convList.isInCabMode()) {
                    convList.exitCabMode();
                }
            }

            return true;
        } else {
            return handleBackPress();
        }

    }

    @Override
    public boolean handleBackPress() {
        // Looked up by the current mode's tag, which in chat mode matches the tag set in
        // showChatView.
        final Fragment chatViewFragment = mActivity.getSupportFragmentManager()
                .findFragmentByTag(mViewMode.getModeString());

        if (mViewMode.isConversationMode()) {
            KingsoftAgent.onEventHappened("WPSMAIL_CON_01");

            // Any non-default session, such as one opened from a notification, ends the activity
            // on back, after the session is reset.
            if (mSessionType != UiSession.DEFAULTSESSION){
                mSessionType = UiSession.DEFAULTSESSION;

                mActivity.finish();
                return true;
            }else {
                mViewMode.enterMode(mViewMode.getPreMode());

                return true;
            }
        } else if (mViewMode.isChatMode() && ((ChatViewFragment) chatViewFragment).getController()
                .handleBackPress()) {
            return true;
        }else {
                // Reached in any mode other than conversation, and also in chat mode when the chat
                // controller does not handle the press; back then closes the activity.
                mActivity.finish();
            return true;
        }
    }

    @Override
    public void exitSearchMode() {
        final int mode = mViewMode.getMode();
        // Search-result conversations finish the activity only when Utils.showTwoPaneSearchResults
        // is true for the application context; other modes are left as they are.
        if (mode == ViewMode.SEARCH_RESULTS_LIST || (mode == ViewMode.SEARCH_RESULTS_CONVERSATION
                && Utils.showTwoPaneSearchResults(mActivity.getApplicationContext()))) {
            mActivity.finish();
        }
    }

    @Override
    public void onUndoAvailable(ToastBarOperation undoOp) {
        final int mode = mViewMode.getMode();
        // Only these five modes show the undo text; in any other mode the operation is ignored
        // here.
        if (mode == ViewMode.CONVERSATION_LIST || mode == ViewMode.SEARCH_RESULTS_LIST
                || mode == ViewMode.CONVERSATION
                || mode == ViewMode.SEARCH_RESULTS_CONVERSATION
                || mode == 10) {
           final String description = undoOp.getDescription();
            // TextUtils.isEmpty is true for null as well as empty text, so no blank toast is
            // shown.
            if (!TextUtils.isEmpty(description)) {
                Utility.showToast(description);
            }
        }
    }

    @Override
    public boolean isDrawerEnabled() {
        return mLayout.isDrawerEnabled();
    }
    @Override
    public void launchFragment(Fragment fragment, int transactionId) {
        final FragmentManager fm = mActivity.getSupportFragmentManager();
        // If a fragment already carries the current mode's tag, nothing is added, so repeated
        // launches in one mode do not stack.
        if (null == fm.findFragmentByTag(mViewMode.getModeString())) {
            final FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.replace(R.id.miscellaneous_pane, fragment,mViewMode.getModeString());
            // Because addToBackStack was called, the commit returns a back-stack id of zero or
            // more; onViewModeChanged later pops it.
            mMiscellaneousViewTransactionId = fragmentTransaction.commitAllowingStateLoss();
            // Runs the transaction at once, so the fragment is attached before this method
            // returns.
            fm.executePendingTransactions();
        }
    }

    @Override
    protected boolean isDrawerOpen() {
        return true;
    }

    @Override
    public void resetActionBarIcon() {
        // no-op
    }

    @Override
    public void onError(Folder folder, boolean isRefresh) {
        // no-op
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout first recomputes for the new configuration, then replays the current mode so
        // that it lays itself out again.
        if (mLayout != null) {
            mLayout.onConfigurationChanged(mContext);
            mLayout.onViewModeChanged(getViewMode().getMode());
        }
    }

    @Override
    public boolean shouldShowFirstConversation() {
        // The first conversation is never shown automatically.
        return false;
    }

    /**
     * Some actions result in the conversation list visibility changing. The two-pane view is a
     * special case, where we don't want to really announce the conversation list visibility
     * changing. Bubble up the event to listeners only if the conversation list is not currently
     * shown.
     *
     * @return true if the specified action should prevent the conversation list visibility change
     * message from propagating
     */
    @Override
    public boolean doesActionChangeConversationListVisibility(int actionId) {
        // Only these four menu ids return true; every other id returns false.
        if (actionId == R.id.compose
                || actionId == R.id.help_info_menu_item
                || actionId == R.id.manage_folders_item
                || actionId == R.id.feedback_menu_item) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getFolderListViewChoiceMode() {
        // Single choice keeps exactly one folder row checked in the folder list.
        return ListView.CHOICE_MODE_SINGLE;
    }
}
