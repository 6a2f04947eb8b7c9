/*
 * Drives a single-pane mail screen in which one content pane shows the conversation list, a
 * conversation, a chat view or a wait placeholder. These are swapped by replacing the fragment in
 * that pane, tagged with the current view mode string. The view mode object holds the central
 * state: the show and transition methods set it along with the visibility flags. Back and up
 * presses read the mode and the session type to decide whether to close the drawer, return to the
 * list or finish the activity. A few flags and the last list transaction id survive activity
 * recreation through the save and restore pair.
 */
package com.velberia.mail.ui;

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
import com.android.email.ConversationListContext;
import com.velberia.mail.chat.ChatViewFragment;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.ui.ToastBarOperation;
import com.android.email.providers.Folder;
import com.android.email.utils.FolderUri;
import com.norvavio.mail.ui.UiSession;

public final class OnePaneController extends AbstractActivityController {
    /**
     * True while the list is the content shown. showConversationList and
     * transitionBackToConversationListMode set it, showConversation clears it, and
     * isConversationListVisible reports it.
     */
    private boolean mConversationListVisible = false;
    /**
     * Holds the commit id from the last list replacement outside the inbox; showing an inbox list
     * resets it to INVALID_ID.
     */
    private int mLastConversationListTransactionId = INVALID_ID;
    private int mLastConversationTransactionId = INVALID_ID;
    private static final String CONVERSATION_LIST_TRANSACTION_KEY = "conversation-list-transaction";
    private static final String CONVERSATION_TRANSACTION_KEY = "conversation-transaction";
    private static final String CONVERSATION_LIST_VISIBLE_KEY = "conversation-list-visible";
    private static final String CONVERSATION_LIST_NEVER_SHOWN_KEY = "conversation-list-never-shown";
    /**
     * Starts true, is set back to true on every account change, and becomes false once a list has
     * been shown.
     */
    private boolean mConversationListNeverShown = true;

    private static final int INVALID_ID = -1;

    public OnePaneController(MailActivity activity, ViewMode viewMode) {
        super(activity, viewMode);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // A null bundle means a fresh start, so the field defaults stay; super still runs first.
        if (savedState == null) {
            return;
        }
        mLastConversationListTransactionId = savedState
                .getInt(CONVERSATION_LIST_TRANSACTION_KEY, INVALID_ID);
        mLastConversationTransactionId = savedState.getInt(CONVERSATION_TRANSACTION_KEY, INVALID_ID);
        // getBoolean falls back to false when a key is absent, so a bundle without these keys
        // leaves mConversationListNeverShown false rather than its initial true.
        mConversationListVisible = savedState.getBoolean(CONVERSATION_LIST_VISIBLE_KEY);
        mConversationListNeverShown = savedState.getBoolean(CONVERSATION_LIST_NEVER_SHOWN_KEY);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CONVERSATION_LIST_TRANSACTION_KEY, mLastConversationListTransactionId);
        outState.putInt(CONVERSATION_TRANSACTION_KEY, mLastConversationTransactionId);
        outState.putBoolean(CONVERSATION_LIST_VISIBLE_KEY, mConversationListVisible);
        outState.putBoolean(CONVERSATION_LIST_NEVER_SHOWN_KEY, mConversationListNeverShown);
    }

    /**
     * True only when both arguments are non-null and the URI equals the account's default inbox.
     * It expects account.settings to be non-null, which inInbox checks before calling.
     */
    private static boolean isDefaultInbox(final FolderUri folderUri, final Account account) {
        return null != folderUri && null != account && folderUri.equals(account.settings.defaultInbox);
    }

    /**
     * Counts as the inbox only for a list context without a search query whose folder is the
     * account's default inbox; a null anywhere along the chain gives false.
     */
    private static boolean inInbox(final Account account, final ConversationListContext conversationListContext) {
        return account != null && conversationListContext != null && conversationListContext.folder != null && account.settings != null && !ConversationListContext.hasQuery(conversationListContext) && isDefaultInbox(conversationListContext.folder.folderUri, account);
    }

    @Override
    public void changeAccount(final Account account) {
        super.changeAccount(account);
        mConversationListNeverShown = true;
    }

    @Override
    public void onSelectedAccount(final Account account) {
        // Leaving conversation mode first clears the current conversation, so the account switch
        // starts from the list.
        if (mViewMode.isConversationMode()) {
            mViewMode.enterConversationListMode();
            setCurrentConversation(null);
        }
        changeAccount(account);
    }

    @Override
    public boolean onCreate(Bundle savedState) {
        // The layout must be set before findViewById can find the drawer container and pullout
        // that isDrawerOpen and handleBackPress rely on.
        mActivity.setContentView(R.layout.main_content);
        mDrawerContainer = (DrawerLayout) mActivity.findViewById(R.id.drawer_container);
        mDrawerPullout = mActivity.findViewById(R.id.drawer_pullout);
        mHandler.sendEmptyMessageDelayed(1, 500L);
        return super.onCreate(savedState);
    }

    @Override
    protected boolean isDrawerOpen() {
        // Without a drawer container the drawer is reported closed, so handleBackPress skips its
        // drawer branch.
        return (mDrawerContainer == null) ? false : mDrawerContainer.isDrawerOpen(mDrawerPullout);
    }

    @Override
    public int getFolderListViewChoiceMode() {
        return ListView.CHOICE_MODE_NONE;
    }

    @Override
    protected boolean isConversationListVisible() {
        return mConversationListVisible;
    }

    @Override
    public void onViewModeChanged(int newMode) {
        super.onViewModeChanged(newMode);
        // Any mode outside conversation mode drops the current conversation.
        if (!ViewMode.isConversationMode(newMode)) {
            setCurrentConversation(null);
        }
    }

    @Override
    public String toString() {
        return new StringBuilder(super.toString()).append(" lastConvListTransId=")
                .append(mLastConversationListTransactionId).append("}").toString();
    }

    @Override
    public void showConversationList(final ConversationListContext conversationListContext) {
        mConversationListVisible = true;
        // The mode string is also the fragment tag, so the lookup below finds whatever fragment
        // the current mode last put in the content pane.
        final String tag = mViewMode.getModeString();

        final FragmentManager fragmentManager = mActivity.getSupportFragmentManager();

        final Fragment f = fragmentManager.findFragmentByTag(mViewMode.getModeString());

        int mode = mViewMode.getMode();
        // An existing list fragment under this tag is reused as is; only the cached inbox folder
        // is updated, and only in list mode with an inbox context.
        if (f instanceof ConversationListFragment) {
            if (ViewMode.CONVERSATION_LIST == mode && inInbox(mAccount, conversationListContext)) {
                mInbox = conversationListContext.folder;
            }
        } else {
            final ConversationListFragment convList = ConversationListFragment.newInstance(
                    conversationListContext, mViewMode.getMode(),mIsContactEdit);
            boolean animate;
            // Animation is used only when an action bar exists and shouldSlideRight agrees for the
            // current mode.
            if (mActionBarView != null && shouldSlideRight(mViewMode.getMode())) {
                animate = true;
            } else {
                animate = false;
            }

            // A list outside the inbox keeps its commit id. For the inbox the id is reset to
            // INVALID_ID and the folder is cached in mInbox, which transitionToInbox can reuse
            // later.
            if (!inInbox(mAccount, conversationListContext)) {
                mLastConversationListTransactionId = replaceFragment(convList,
                        0, tag, R.id.content_pane, animate);
            } else {
                //Now we are in the Inbox.
                mInbox = conversationListContext.folder;
                replaceFragment(convList, 0, tag, R.id.content_pane, animate);
                mLastConversationListTransactionId = INVALID_ID;
            }
        }
        // Both visibility callbacks run on both paths, including when the existing fragment was
        // reused.
        onConversationVisibilityChanged(false);
        onConversationListVisibilityChanged(true);
        mConversationListNeverShown = false;
    }

    @Override
    protected void showConversation(Conversation conversationsaved, boolean parition) {
        super.showConversation(conversationsaved, parition);
        this.conversationsaved = conversationsaved;
        mConversationListVisible = false;

        // A null conversation with no list cursor returns right away, with only the super call
        // done and the list marked not visible.
        if (null == conversationsaved) {
            if (null == mConversationListCursor) {
                return;
            }
            // Fall back to the first conversation of the list
            if (mConversationListCursor.getCount() > 0) {
                // The cursor position is saved and restored so that reading the first row leaves
                // the cursor where it was.
                final int currentPos = mConversationListCursor.getPosition();
                mConversationListCursor.moveToFirst();
                this.conversationsaved = new Conversation(mConversationListCursor);
                mConversationListCursor.moveToPosition(currentPos);
                setCurrentConversation(this.conversationsaved);
            }
            // Example: with 3 rows and the cursor at position 2, row 0 becomes the current
            // conversation, the cursor goes back to 2, and the mode returns to the previous one.
            // With 0 rows and a previous mode other than 1, the activity finishes.
            if (mConversationListCursor.getCount() > 0 || mViewMode.getPreMode() == 1) { // 返回序列
                transitionBackToConversationListMode();
            } else { // 直接跳转过来的session
                mActivity.finish();
            }
        } else {
            // A list context with a search query selects the search-results conversation mode;
            // otherwise plain conversation mode is used.
            if (ConversationListContext.hasQuery(mConvListContext))
                mViewMode.enterSearchResultsConversationMode();
            else
                mViewMode.enterConversationMode();
            onConversationVisibilityChanged(true);
            onConversationListVisibilityChanged(false);
        }
    }

    @Override
    protected boolean showChatView(final Bundle data) {
        // Returns false without touching fragments when no data is given; otherwise it always
        // returns true.
        if (data == null) {
            return false;
        }
        final String tag = mViewMode.getModeString();
        final FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        ChatViewFragment fragment = ChatViewFragment.newInstance(data);
        transaction.replace(R.id.content_pane, fragment, tag);
        transaction.commitAllowingStateLoss();
        // Runs the commit synchronously, so the chat fragment is in place when this method
        // returns.
        fragmentManager.executePendingTransactions();
        Parcelable ob = data.getParcelable("conversationUri");
        if (mActionBarView != null && ob != null) {
            // The conversationUri entry is cast to Conversation, so when present it must hold a
            // Conversation parcelable.
            Conversation conversation = (Conversation) ob;
            mActionBarView.setCurrentConversation(conversation);
        }
        return true;
    }

    @Override
    public void showWaitForInitialization() {
        super.showWaitForInitialization();
        // Allow the fragment to be initialized as a placeholder.
        //如果还在等待初始化，显示默认的未选中状态页面
        replaceFragment(getWaitFragment(), FragmentTransaction.TRANSIT_FRAGMENT_OPEN,
                "wait-fragment", R.id.content_pane,
                mActionBarView != null && shouldSlideRight(mViewMode.getMode()));
    }

    @Override
    protected void hideWaitForInitialization() {
        // The inbox is selected before super hides the wait state.
        transitionToInbox();
        super.hideWaitForInitialization();
    }

    /**
     * Returns the commit id. commitAllowingStateLoss lets the replace go through even after state
     * has been saved, and executePendingTransactions applies it immediately.
     */
    private int replaceFragment(Fragment fragment, int transition, String tag, int viewId, boolean animate) {
        final FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.animator.fragment_slide_right_enter,
                    R.animator.fragment_slide_left_exit);
        }
        transaction.replace(viewId, fragment, tag);
        final int transactionId = transaction.commitAllowingStateLoss();
        try {
            fragmentManager.executePendingTransactions();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return transactionId;
    }

    @Override
    public boolean handleBackPress() {
        // The fragment found under the mode tag is used only by the chat branch below.
        String fragTag = mViewMode.getModeString();
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag(fragTag);

        // With the drawer open, back closes it. If the current folder is not the default inbox,
        // the folder hierarchy first moves up one level.
        if (mDrawerContainer != null && isDrawerOpen()) {
            // the back button press closes the open drawer
            if (mFolder != null && mAccount != null && mFolder.folderUri != null && mAccount.settings != null && !mFolder.folderUri.equals(mAccount.settings.defaultInbox)) {
                navigateUpFolderHierarchy();
            }

            toggleDrawerState();
            return true;
        }

        if (mViewMode.isChatMode()) {
            // In chat mode the fragment under the mode tag is cast to ChatViewFragment, and its
            // controller gets the first chance to consume the press.
            ChatViewFragment chatViewFragment = (ChatViewFragment) fragment;
            if (chatViewFragment != null && chatViewFragment.getController().handleBackPress()) {
                return true;
            }
        }
        // In list mode with a folder that is not an inbox, back toggles the drawer instead of
        // leaving.
        if (mViewMode.isConversationListMode() && mFolder != null && mAccount != null) {
            // Outside the inbox, back press toggles the drawer.
            if (!mFolder.isInbox()) {
                toggleDrawerState();
                return true;
            }
        }

        if (mViewMode.isConversationMode()) {
            KingsoftAgent.onEventHappened("WPSMAIL_CON_01");
            KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("body", "return"));
            // Conversations opened from a notification or widget go through handleUpPress, which
            // reloads the folder list. Any other non-default session finishes the activity and
            // resets the session type, and the default session returns to the list.
            if (mSessionType == UiSession.NOTIFICATION || mSessionType == UiSession.WIDGET) {
                handleUpPress();
            } else {
                if (mSessionType != UiSession.DEFAULTSESSION) {
                    mActivity.finish();
                    mSessionType = UiSession.DEFAULTSESSION;
                } else
                    transitionBackToConversationListMode();
            }
            return true;
        } else {
            // Every other mode finishes the activity; every branch of handleBackPress returns
            // true.
            mActivity.finish();
            return true;
        }
    }

    /**
     * Move the user to the default inbox for this account.
     */
    private void transitionToInbox() {
        // The cached mInbox is used only while it still matches the current account's default
        // inbox; otherwise the inbox is loaded for the account.
        if (mInbox != null && isDefaultInbox(mInbox.folderUri, mAccount)) {
            // We are going home to the inbox we know about, so let's use it instead of
            // database access
            onFolderChanged(mInbox, false);
        } else {
            loadAccountInbox();
        }
    }

    @Override
    public void onFolderSelected(Folder folder) {
        // The hierarchy folder is set before leaving conversation mode and before super handles
        // the selection.
        setHierarchyFolder(folder);
        if (mViewMode.isConversationMode()) {
            mViewMode.enterConversationListMode();
            setCurrentConversation(null);
        }
        super.onFolderSelected(folder);
    }

    @Override
    public boolean handleUpPress() {
        final int currentMode = mViewMode.getMode();
        // In list or waiting mode, up either ends the action bar's CAB mode through onBackPressed
        // or toggles the drawer.
        if (currentMode == ViewMode.CONVERSATION_LIST || currentMode == ViewMode.WAITING_FOR_ACCOUNT_INITIALIZATION) {
            if (currentMode == ViewMode.CONVERSATION_LIST && mActionBarView != null && mActionBarView.isInCabMode()) {
                onBackPressed();
            } else {
                toggleDrawerState();
            }
            return true;
        }
        // Modes 9 and 12 with the action bar in CAB mode also end that mode through onBackPressed.
        if ((currentMode == 9 || currentMode == 12) && mActionBarView != null && mActionBarView.isInCabMode()) {
            onBackPressed();
            return true;
        }
        if (mViewMode.isConversationMode()) {
            KingsoftAgent.onEventHappened("WPSMAIL_CON_01");
            KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("body", "return"));
            // Conversations reached from the attachment list or a calendar intent finish the
            // activity and reset the session type.
            if (isFromAttachmentList() || isFromCalendarIntent()) {
                mActivity.finish();
                mSessionType = UiSession.DEFAULTSESSION;
            } else {
                // Notification and widget sessions reset to the default session, enter list mode,
                // clear the conversation and reload the current folder through onFolderChanged.
                if (mSessionType == UiSession.NOTIFICATION || mSessionType == UiSession.WIDGET) {
                    mSessionType = UiSession.DEFAULTSESSION;
                    mViewMode.enterConversationListMode();
                    setCurrentConversation(null);
                    onFolderChanged(mFolder, true,false, true);
                } else {
                    transitionBackToConversationListMode();
                }

            }
            return true;
        }
        // Any other mode falls through to the back-press handling.
        return handleBackPress();
    }


    private void transitionBackToConversationListMode() {
        // Restores the previous mode recorded by the view mode rather than forcing list mode, then
        // marks the list visible and clears the conversation.
        mViewMode.setMode(mViewMode.getPreMode());
        mConversationListVisible = true;
        setCurrentConversation(null);
        onConversationVisibilityChanged(false);
        onConversationListVisibilityChanged(true);
    }

    @Override
    public boolean doesActionChangeConversationListVisibility(int action) {
        // The listed actions return false; any other action id returns true.
        switch (action) {
            case R.id.archive:
            case R.id.remove_folder:
            case R.id.delete:
            case R.id.discard_drafts:
            case R.id.mark_important:
            case R.id.mark_not_important:
            case R.id.mute:
            case R.id.report_spam:
            case R.id.mark_not_spam:
            case R.id.report_phishing:
            case R.id.refresh:
            case R.id.change_folders:
                return false;
        }
        return true;
    }

    @Override
    public void launchFragment(Fragment fragment, int flags) {
        // Launched fragments go into the content pane under the current mode's tag, so later
        // lookups by mode string find them.
        replaceFragment(fragment, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, mViewMode.getModeString(),
                R.id.content_pane, mActionBarView != null && shouldSlideRight(mViewMode.getMode()));
    }

    @Override
    public void onUndoAvailable(final ToastBarOperation op) {
        // Nothing is shown without an operation, or when the account does not report capability
        // 16384; mAccount must be non-null here.
        if (op == null || !mAccount.supportsCapability(16384)) {
            return;
        }

        final int mode = mViewMode.getMode();

        // The fragment returned here is not used.
        getConversationListFragment();
        // Only the listed mode values show the operation's description as a toast, and only when
        // it is non-empty; any other mode returns silently.
        switch (mode) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
                String description =
                        op.getDescription();
                if (!TextUtils.isEmpty(description)) {
                    Utility.showToast(description);
                }
                break;
            default:
                return;
        }

    }

    @Override
    public boolean isDrawerEnabled() {
        // The drawer is always enabled, and shouldShowFirstConversation always returns false in
        // this single-pane layout.
        return true;
    }

    @Override
    public boolean shouldShowFirstConversation() {
        return false;
    }

    @Override
    public void onError(Folder folder, boolean essential) {

    }

    @Override
    protected void hideOrRepositionToastBar(boolean swipe) {

    }

    @Override
    public void resetActionBarIcon() {

    }
}
