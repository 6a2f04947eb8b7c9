/*
 * Runs the two-pane email screen: the left pane holds a mailbox list or message list, and the
 * right pane holds either a message view fragment or a placeholder fragment, with a divider
 * between them. Fragment swaps go through showFragment. It detaches the list fragment it replaces
 * into mPreviousFragment, and the back key can then reattach that fragment through
 * shouldPopFromBackStack and popFromBackStack. Pane visibility and widths are set by
 * onResizeFragment: its negative action codes pick a pane layout, and its positive codes take a
 * new divider position from the caller. Most callers choose the code from getConfigurationChanged,
 * which reports portrait while the activity is in dual-window mode. Callbacks from the action bar,
 * message list, message view and web view all route into these helpers.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.android.email.Email;
import com.android.email.MessageListContext;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.utility.mLog;
import com.android.email.view.RigidWebView;
import com.android.emailcommon.Logging;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;

import java.util.Set;

/**
 * Implements RigidWebView.Callback so the message view's web view can call back into this
 * controller; registration happens in installMessageViewFragment and registerWebViewCallback.
 */
class UIControllerSkyPane
        extends UIControllerBase
        implements RigidWebView.Callback {
    /**
     * Set by onNoSearchResult and cleared by search submit, by back and by cancel. While it is
     * true, onActivityResume reopens search and the action bar callback reports search mode.
     * Because it is static, every instance in the process shares it.
     */
    private static boolean returnFromNoSearch = false;
    /**
     * Static mailbox popup. showMailboxListAtActionBar reuses it until the account, mailbox or
     * orientation changes or it holds no mailboxes; dismissMenu and an item click set it to null.
     */
    private static SkyListPopupWindowMailbox mMailboxList = null;
    /**
     * Captured in onPrepareOptionsMenu so that dismissMenu can close the options menu later.
     */
    private Menu mMenu;
    /**
     * Last orientation recorded by getConfigurationChanged or setConfigurationChanged;
     * setConfigurationChanged reads it to choose its layout branch.
     */
    private int mConfigurationValue = Configuration.ORIENTATION_PORTRAIT;
    /** Currently displayed "previous" fragment.  non-null iff installed. */
    private Fragment mPreviousFragment;
    /**
     * Static instance shared with MessageViewEmptyFragment.getInstance. It is synced with the
     * fragment manager by isMessageViewEmptyInstalled and cleared by
     * removeMessageViewEmptyFragment, so the next getInstance builds a fresh fragment.
     */
    private static MessageViewEmptyFragment mMessageViewEmptyFragment;
    private final int PORTRAIT = Configuration.ORIENTATION_PORTRAIT;
    private final int LANDSCAPE = Configuration.ORIENTATION_LANDSCAPE;
    /**
     * Set through onSelectedListItemOpen and consumed once by onMessageOpen, which then opens the
     * message as a draft instead of viewing it.
     */
    private boolean mListItemSelectedOpen = false;
    /**
     * Tag used to add, find and remove the placeholder fragment in the empty-view pane; the
     * placeholder is tracked only through this tag.
     */
    private String EMPTYVIEW_TAG = "empty_view";
    /**
     * Total width used when splitting the panes: the message view gets this value minus the
     * divider position. It stays 0 if the constructor had no activity.
     */
    private int LANDSCAPE_WIDTH;

    @Override
    public int getLayoutId() {
        return R.layout.message_list_account_pane;
    }

    public UIControllerSkyPane(EmailActivity activity) {
        super(activity);
        if (mActivity != null) {
            Display display = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Takes the longer display side so the value is the landscape width whatever the
            // orientation at construction; a 720 by 1280 display gives 1280 either way.
            LANDSCAPE_WIDTH = display.getWidth() > display.getHeight() ? display.getWidth() : display.getHeight();
        }
    }

    @Override
    public long getUIAccountId() {
        // Prefers the list context's account. Without a list context it falls back to the
        // installed mailbox list's account, and returns -1 when neither exists.
        return mListContext != null ? mListContext.mAccountId : (isMailboxListInstalled() ?
                getMailboxListFragment().getAccountId() : -1);
    }

    private long getMailboxId() {
        // Returns -1 when there is no list context, for example after openMailboxList has cleared
        // it.
        return mListContext != null ? mListContext.getMailboxId() : -1;
    }

    @Override
    public void onAccountSelected(long accountId) {
        // When user selects another account from the drop down, switch the account and
        // don't store the navigation history.
        switchAccount(accountId, true);
    }

    @Override
    public void onMailboxSelected(long accountId, long mailboxId, boolean nestedNavigation) {
        // Nested navigation inside the mailbox list is handled by that fragment itself, so only a
        // top-level selection opens the mailbox.
        if (!nestedNavigation) {
            openMailbox(accountId, mailboxId);
        }
    }

    @Override
    public void onParentMailboxChanged() {
        refreshActionBar();
    }

    /**
     * After messages were moved or deleted, advance the message view to the next
     * message that is not affected, following the auto-advance preference.
     */
    @Override
    public void onAdvancingOpAccepted(Set<Long> affectedMessages) {
        // With no message view there is no current message to advance from.
        if (!isMessageViewInstalled()) {
            return;
        }
        // With the right pane hidden, nothing is advanced; the focus is cleared so that a later
        // orientation change in setConfigurationChanged picks the first list item rather than a
        // removed message.
        if (!mActivity.isRightLayoutVisible()) {
            if (mListContext != null) {
                mListContext.setFocusedMessageId(-1L);
                mListContext.setFocusedMailboxId(-1L);
            }
            return;
        }
        final MessageOrderManager orderManager = getMessageOrderManager();
        final int autoAdvanceDir = Preferences.getPreferences(mActivity).getAutoAdvanceDirection();
        // A direction of 2, or no order manager, skips advancing. Direction 0 tries newer then
        // older, and 1 tries older then newer. Example with direction 0: if the current message
        // and its next newer one are both in the set but the one after is not, moveToNewer steps
        // twice and navigateToMessage opens that third message.
        if (autoAdvanceDir != 2 && orderManager != null) {
            switch (autoAdvanceDir) {
                case 0:
                    if (moveToNewer(orderManager, affectedMessages)
                            || moveToOlder(orderManager, affectedMessages)) {
                        navigateToMessage(orderManager.getCurrentMessageId());
                    }
                    break;
                case 1:
                    if (moveToOlder(orderManager, affectedMessages)
                            || moveToNewer(orderManager, affectedMessages)) {
                        navigateToMessage(orderManager.getCurrentMessageId());
                    }
                    break;
                default:
                    break;
            }
        } else if (affectedMessages.contains(getMessageId())) {
        }
    }

    /**
     * Moves towards newer messages until one outside {@code affectedMessages} is current.
     * @return false if there is no such message.
     */
    private boolean moveToNewer(MessageOrderManager orderManager, Set<Long> affectedMessages) {
        // Returns true at once when the current message is unaffected. If it hits the end of the
        // list it returns false, leaving the manager on the last message it reached, which is
        // where the fallback moveToOlder in onAdvancingOpAccepted starts.
        while (affectedMessages.contains(orderManager.getCurrentMessageId())) {
            if (!orderManager.moveToNewer()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves towards older messages until one outside {@code affectedMessages} is current.
     * @return false if there is no such message.
     */
    private boolean moveToOlder(MessageOrderManager orderManager, Set<Long> affectedMessages) {
        // Mirror of moveToNewer: stops on the first unaffected message, or returns false at the
        // oldest end with the manager left where it stopped.
        while (affectedMessages.contains(orderManager.getCurrentMessageId())) {
            if (!orderManager.moveToOlder()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDragEnded() {
    }

    @Override
    public void onForward() {
        // Forward, reply and reply-all all act on the message id of the installed message view.
        MessageCompose.actionForward(mActivity, getMessageId());
    }

    @Override
    public void onReply() {
        MessageCompose.actionReply(mActivity, getMessageId(), false);
    }

    @Override
    public void onReplyAll() {
        MessageCompose.actionReply(mActivity, getMessageId(), true);
    }

    @Override
    public void onAdvancingOpAcceptedForView(Set<Long> select) {
        // The message view's own advancing notification follows the same path as the list's.
        onAdvancingOpAccepted(select);
    }

    @Override
    public void onActivityViewReady() {
        super.onActivityViewReady();
    }

    @Override
    public void onActivityResume() {
        // When the last search found nothing, resuming reopens the search UI.
        if (returnFromNoSearch) {
            onSearchRequested();
        }
        // Restore the pane layout for the current orientation.
        if (mActivity.isLeftLayoutVisible() && mActivity.isRightLayoutVisible()) {
            if (getConfigurationChanged() == LANDSCAPE) {
                onResizeFragment(-1, 0, null, null);
            } else {
                onResizeFragment(-2, 0, null, null);
            }
        } else if (!mActivity.isLeftLayoutVisible()) {
            onResizeFragment(-3, 0, null, null);
        } else if (!mActivity.isRightLayoutVisible()) {
            if (getConfigurationChanged() == LANDSCAPE) {
                onResizeFragment(-1, 0, null, null);
            } else {
                onResizeFragment(-2, 0, null, null);
            }
        }
        // Shows the placeholder pane when there is no message view, so the right side never stays
        // blank.
        if (isMessageViewInstalled()) {
            mActivity.getEmptyViewPaneView().setVisibility(View.GONE);
            mActivity.getViewPaneView().setVisibility(View.VISIBLE);
        } else {
            mActivity.getEmptyViewPaneView().setVisibility(View.VISIBLE);
            mActivity.getViewPaneView().setVisibility(View.GONE);
        }
        // The superclass resume runs after the panes are laid out.
        super.onActivityResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putFragment stores a reference to the detached fragment so onRestoreInstanceState can
        // get the same instance back from the fragment manager.
        if (mPreviousFragment != null) {
            mFragmentManager.putFragment(outState, "UIControllerSkyPane.PREVIOUS_FRAGMENT", mPreviousFragment);
        }
        // Pane visibilities are saved as View visibility constants and written back unchanged on
        // restore.
        outState.putInt("left_view_visible", mActivity.getLeftLayout().getVisibility());
        outState.putInt("right_view_visible", mActivity.getRightLayout().getVisibility());
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        // Closes the mailbox popup and the options menu so neither is left showing while paused.
        dismissMenu();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the fragment saved under the same key in onSaveInstanceState.
        mPreviousFragment = mFragmentManager.getFragment(savedInstanceState, "UIControllerSkyPane.PREVIOUS_FRAGMENT");
        // A missing key defaults to 0, which is View.VISIBLE, so both panes show when nothing was
        // saved.
        mActivity.getLeftLayout().setVisibility(savedInstanceState.getInt("left_view_visible", 0));
        mActivity.getRightLayout().setVisibility(savedInstanceState.getInt("right_view_visible", 0));
    }

    /**
     * @return true if it handled the back press.
     */
    @Override
    public boolean onBackPressed(boolean isSystemBackKey) {
        if (Email.DEBUG) {
            mLog.d(Logging.LOG_TAG, this + " onBackPressed: " + isSystemBackKey);
        }
        // The action bar gets the first chance, for example to leave search or select mode;
        // leaving it also clears the no-result search flag and rebuilds the menu.
        if (mActionBarController.onBackPressed(isSystemBackKey)) {
            getMessageListFragment().removeSearchViewBackground();
            returnFromNoSearch = false;
            mActivity.invalidateOptionsMenu();
            return true;
        }
        // With a message list installed this branch always consumes the key. It either closes the
        // sort panel, brings the hidden list pane back, or finishes the activity, so the later
        // checks run only when no message list is installed.
        if (isMessageListInstalled()) {
            if (onBackPressedInSortPanel()) {
                // Back key if sort panel is visible dismiss sort panel.
                return true;
            }
            if (!mActivity.isLeftLayoutVisible()) {
                // Show left layout when back key is pressed.
                if (getConfigurationChanged() == LANDSCAPE) {
                    onResizeFragment(-1, 0, null, null);
                } else {
                    onResizeFragment(-2, 0, null, null);
                }
                // Force refresh action bar
                mActionBarController.refresh();
                mActivity.invalidateOptionsMenu();
                return true;
            } else {
                mActivity.finish();
                return true;
            }
        }
        // Lets the mailbox list step up out of a nested folder before any fragment is popped.
        if (isMailboxListInstalled() && getMailboxListFragment().navigateUp()) {
            return true;
        }
        if (shouldPopFromBackStack(isSystemBackKey)) {
            popFromBackStack();
            return true;
        }
        // A message view with no list behind it finishes the activity; with a list it reopens the
        // current mailbox using the list's query method.
        if (isMessageViewInstalled()) {
            if (!isMessageListInstalled())  {
                mActivity.finish();
                return true;
            } else {
                openMailbox(mListContext.mAccountId, mListContext.getMailboxId(),
                    mListContext.getQueryMethod());
                return true;
            }
        }
        return false;
    }

    @Override
    public void openInternal(MessageListContext listContext, long messageId) {
        if (Email.DEBUG) {
            mLog.i(Logging.LOG_TAG, this + " open " + listContext + " messageId=" + messageId);
        }
        // A message id of -1 means a list should be opened; any other id opens that message.
        if (messageId != -1L) {
            openMessage(messageId);
        } else {
            showFragment(MessageListFragment.newInstance(listContext));
        }
    }

    private Fragment getInstalledFragment() {
        // Checks in a fixed priority order, so when a message list and a message view are both
        // installed the list counts as the current fragment. For the placeholder it returns
        // getInstance, which creates an instance if the static field is null.
        return isMailboxListInstalled() ? getMailboxListFragment()
                : isMessageListInstalled() ? getMessageListFragment()
                        : isMessageViewInstalled() ? getMessageViewFragment() 
                                : isMessageViewEmptyInstalled() ? MessageViewEmptyFragment.getInstance() : null;
    }

    private boolean isInboxShown() {
        // True only when the installed list is the inbox list.
        return isMessageListInstalled() && getMessageListFragment().isInboxList();
    }

    private void openMailboxList(long accountId) {
        // The mailbox list has no list context, so it is cleared before the fragment is shown.
        setListContext(null);
        showFragment(MailboxListFragment.newInstance(accountId, -1L, false));
    }

    private void openMessage(long messageId) {
        // Focused mailbox and messageID
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mActivity, messageId);
        if (message != null) {
            mListContext.setFocusedMessageId(messageId);
            mListContext.setFocusedMailboxId(message.mMailboxKey);
        }
        showFragment(MessageViewFragment.newInstance(messageId, mListContext));
    }

    /**
     * Open or update the "current" fragment with a new non-message-view fragment.
     */
    private void showFragment(Fragment fragment) {
        // Builds one transaction that updates the back stack and installs the fragment, then
        // resizes the panes to suit the fragment's type.
        final FragmentTransaction ft = mFragmentManager.beginTransaction();
        final Fragment installed = getInstalledFragment();

        // Opening a message view while a message view or placeholder is current leaves
        // mPreviousFragment and the installed fragment alone.
        if ((installed instanceof MessageViewFragment || (installed instanceof MessageViewEmptyFragment))
                && fragment instanceof MessageViewFragment) {
            // If we're opening a MessageView, don't touch backstack.
        } else {
            // Only one previous fragment is kept; an older one is removed before the current one
            // takes its place.
            if (mPreviousFragment != null) {
                removeFragment(ft, mPreviousFragment);
                mPreviousFragment = null;
            }

            if (installed != null) {
                // Message views and placeholders are removed rather than detached, which keeps the
                // rule that a message view never becomes mPreviousFragment; shouldPopFromBackStack
                // and popFromBackStack throw if one does.
                if (installed instanceof MessageViewFragment || (installed instanceof MessageViewEmptyFragment)) {
                    // If we're currently showing a message view, then remove it.
                    ft.remove(installed);
                } else {
                    // Detach the current one.
                    mPreviousFragment = installed;
                    ft.detach(mPreviousFragment);
                }
            }
        }

        // Message view path: the right pane is shown, any existing view or placeholder is removed,
        // and the new view is added to the view pane.
        if (fragment instanceof MessageViewFragment){
            // True when no message list is installed yet, so the message view fills the screen.
            boolean fullViewMode = false;
            int width = 0;
            
            mActivity.getEmptyViewPaneView().setVisibility(View.GONE);
            mActivity.getViewPaneView().setVisibility(View.VISIBLE);            
            
            removeMessageViewEmptyFragment(ft);
            removeMessageViewFragment(ft);
            // With no list installed, a list for mListContext is put in the list container, and
            // fullViewMode makes the view fill the screen.
            if (!isMessageListInstalled()) {
                ft.replace(R.id.message_list_container, 
                            MessageListFragment.newInstance(mListContext));
                fullViewMode = true;
            }
 
            ft.add(mActivity.getViewPaneId(), fragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            commitFragmentTransaction(ft);
            width = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
            // In landscape with a list already present, the panes split at the stored divider and
            // the list takes the divider width. Otherwise, including portrait and dual window, -3
            // hides the list and the view gets the full display width.
            if(getConfigurationChanged() == LANDSCAPE){
                if (fullViewMode){                    
                    onResizeFragment(-3, 0, null, null);                    
                    ((MessageViewFragment) fragment).updateViewWidth(width);
                }else{
                    onResizeFragment(-1, 0, null, null);
                    getMessageListFragment().updateListWidth(UiUtilities.getDividerPos());
                }
            }else{                
                onResizeFragment(-3, 0, null, null);
                ((MessageViewFragment) fragment).updateViewWidth(width);
            }            
            mActionBarController.refresh();
        } else {			
			//Dual window
			if (!EmailActivity.isDualWindow()){
				// Non-landscape layouts get no change here. In landscape, a list replacing a
				// message view gets a new view for the same message id in the right pane;
				// otherwise the placeholder pane is shown. Then the panes split at the stored
				// divider.
				if (fragment instanceof MessageListFragment){
					if(getConfigurationChanged() == LANDSCAPE){
						if (installed instanceof MessageViewFragment) {
							mLog.e("UIControllerSkyPane", "### LET ME KNOW IF YOU HAVE SEEN THIS LOG ###");
							long prevMessageId = ((MessageViewFragment) installed).getMessageId();
							mActivity.getViewPaneView().setVisibility(View.VISIBLE);            
				            mActivity.getEmptyViewPaneView().setVisibility(View.GONE);
				            removeMessageViewEmptyFragment(ft);
				            ft.add(mActivity.getViewPaneId(), 
				                    MessageViewFragment.newInstance(prevMessageId, mListContext));  
				        }else{
				        	mActivity.getViewPaneView().setVisibility(View.GONE);            
				            mActivity.getEmptyViewPaneView().setVisibility(View.VISIBLE);
				        }
						onResizeFragment(-1, 0, null, null);
						((MessageListFragment) fragment).updateListWidth(UiUtilities.getDividerPos());
					}	
				}else{
					// Non-list fragments, such as the mailbox list, hide the right pane, the
					// divider and the placeholder pane.
					mActivity.getEmptyViewPaneView().setVisibility(View.GONE);
					mActivity.getDevideLineView().setVisibility(View.GONE);
					mActivity.autoChangeResizeImage(false, true);
                    mActivity.getRightLayout().setVisibility(View.GONE);
				}
			}
			// The new fragment takes the list container with the open transition.
			ft.replace(R.id.message_list_container, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			commitFragmentTransaction(ft);
			if (fragment instanceof MessageViewFragment) {
				int width = ((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
				((MessageViewFragment) fragment).updateViewWidth(width);
			}
        }
        
    }

    /**
     * @return true if the current fragment is expected to have a "previous" fragment.
     */
    private boolean shouldPopFromBackStack(boolean isSystemBackKey) {
        // Without a previous fragment there is nothing to pop.
        if (mPreviousFragment == null) {
            return false;
        }

        // Enforces the rule kept by showFragment that only list-type fragments are ever detached
        // into mPreviousFragment.
        if (mPreviousFragment instanceof MessageViewFragment) {
            // Message view should never be in backstack.
            throw new IllegalStateException("Message view should never be in backstack");
        }

        final Fragment current = getInstalledFragment();
        if (current == null) return false;
        // Never pop while the inbox list is shown.
        if (isInboxShown()) {
            return false;
        }

        // Special case - a previous MessageListFragment that is not the inbox list is not
        // restored from the MailboxListFragment or the MessageViewEmptyFragment.
        if (mPreviousFragment instanceof MessageListFragment) {
            if (((MessageListFragment) mPreviousFragment).isInboxList()
                    || (!(current instanceof MailboxListFragment) && !(current instanceof MessageViewEmptyFragment))) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    private void popFromBackStack() {
        // Safe to call without a previous fragment; it then does nothing.
        if (mPreviousFragment == null) {
            return;
        }

        final FragmentTransaction ft = mFragmentManager.beginTransaction();
        final Fragment installed = getInstalledFragment();
        // Landscape, with a message view current and a list waiting: the list is reattached, and a
        // new view for the same message is added to the right pane, so both panes show after the
        // pop.
        if (getConfigurationChanged() == LANDSCAPE && installed instanceof MessageViewFragment &&
                        mPreviousFragment instanceof MessageListFragment) {
            // The message id is read before the view is removed so the replacement view can reopen
            // the same message.
            long prevMessageId =
                ((MessageViewFragment) installed).getMessageId();
            ft.remove(installed);
            ft.attach(mPreviousFragment);
            mPreviousFragment = null;

            mActivity.getViewPaneView().setVisibility(View.VISIBLE);            
            mActivity.getEmptyViewPaneView().setVisibility(View.GONE);
            removeMessageViewEmptyFragment(ft);
            ft.add(mActivity.getViewPaneId(), 
                    MessageViewFragment.newInstance(prevMessageId, mListContext));

            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            commitFragmentTransaction(ft);
            onResizeFragment(-1, 0, null, null);

            // Show message view
            mActivity.getDevideLineView().setVisibility(View.VISIBLE);
            mActivity.getRightLayout().setVisibility(View.VISIBLE);

            mActivity.getEmptyViewPaneView().setVisibility(View.GONE);
            mActivity.getViewPaneView().setVisibility(View.VISIBLE);

            // Auto Change resize image when back from messageview
            mActivity.autoChangeResizeImage(true, true);
        } else {
            // General case: the current fragment is removed and the list context is restored from
            // the previous fragment, set to null for the mailbox list or copied from the message
            // list.
            removeFragment(ft, installed);

            if (mPreviousFragment instanceof MailboxListFragment) {
                setListContext(null);
            } else if (mPreviousFragment instanceof MessageListFragment) {
                setListContext(((MessageListFragment) mPreviousFragment).getListContext());
            } else {
                // Message view should never be in backstack.
                throw new IllegalStateException("Message view should never be in backstack");
            }

            // mPreviousFragment is cleared before commit so the reattached fragment is no longer
            // treated as waiting on the back stack.
            ft.attach(mPreviousFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            mPreviousFragment = null;
            commitFragmentTransaction(ft);
        }

    }

    private void showAllMailboxes() {
        // Does nothing while no account is selected.
        if (isAccountSelected()) {
            openMailboxList(getUIAccountId());
        }
    }

    @Override
    protected void installMailboxListFragment(MailboxListFragment fragment) {
        // The message order manager is stopped before the list or mailbox fragment is replaced.
        stopMessageOrderManager();
        super.installMailboxListFragment(fragment);
    }

    @Override
    protected void installMessageListFragment(MessageListFragment fragment) {
        stopMessageOrderManager();
        super.installMessageListFragment(fragment);
    }

    @Override
    protected void installMessageViewFragment(MessageViewFragment fragment) {
        super.installMessageViewFragment(fragment);

        // Highlights the opened message in the list when one is installed.
        if (isMessageListInstalled()) {
            getMessageListFragment().setSelectedMessage(fragment.getMessageId(), true);
        }
        // The web view callback is set only when the left pane is hidden, that is, when the
        // message view fills the screen.
        if (isMessageViewInstalled() && !mActivity.isLeftLayoutVisible()) {
            getMessageViewFragment().getRigidWebView().setCallback(this);
        }
    }

    @Override
    protected void actitonViewList() {
        // Hands the account, list context and current message id to MessageListAtViewer.
        MessageListAtViewer.actionHandleAccount(mActivity, getUIAccountId(), mListContext, getMessageId());
    }

    @Override
    protected ActionBarController createActionBarController(final Activity activity) {
        // The action bar reads state and reports user actions through the callback class below.
        return new ActionBarController(activity, activity.getLoaderManager(),
                activity.getActionBar(), new ActionBarControllerCallback());
    }

    /**
     * Bridges action bar queries and events to the controller: state queries read the installed
     * fragments, and actions are forwarded only when the needed fragment is present.
     */
    private class ActionBarControllerCallback implements ActionBarController.Callback {
        @Override
        public int getTitleMode() {
            // Default is 18. A mailbox list gives 1; a list and a view with the left pane hidden
            // give 4. A view with no list gives 5 in the view's search mode and 3 otherwise. A
            // list and a view with the left pane visible keep 18.
            int mode = 18;
            if (isMailboxListInstalled()) {
                mode = 1;
            } else if (isMessageListInstalled() && isMessageViewInstalled() ) {
                if (!mActivity.isLeftLayoutVisible()) {
                    mode = 4;
                }
            } else if ((!isMessageListInstalled() || isMessageViewInstalled())
                    && !isMessageListInstalled() && isMessageViewInstalled()) {
                if (getMessageViewFragment().isSearchViewMode()) {
                    mode = 5;
                } else {
                    mode = 3;
                }

            }
            return mode;
        }

        @Override
        public boolean shouldShowUp() {
            // The up arrow shows only for a full-screen message view with a list behind it.
            return !mActivity.isLeftLayoutVisible() && isMessageListInstalled() && isMessageViewInstalled();
        }

        @Override
        public long getUIAccountId() {
            return UIControllerSkyPane.this.getUIAccountId();
        }

        @Override
        public long getMailboxId() {
            return UIControllerSkyPane.this.getMailboxId();
        }

        @Override
        public void onMailboxSelected(long accountId, long mailboxId) {
            // A mailbox id of -1 opens the full mailbox list. Otherwise the mailbox opens, keeping
            // the current query method when there is a list context.
            if (mailboxId == -1) {
                UIControllerSkyPane.this.showAllMailboxes();
            } else if (mListContext == null) {
                UIControllerSkyPane.this.openMailbox(accountId, mailboxId);
            } else {
                UIControllerSkyPane.this.openMailbox(accountId, mailboxId,
                        mListContext.getQueryMethod());
            }
        }

        @Override
        public void onAccountSelected(long accountId) {
            UIControllerSkyPane.this.switchAccount(accountId, true);
        }

        @Override
        public void onNoAccountsFound() {
            // Open Welcome Activity
            Welcome.actionStart(mActivity);
            // Finish EmailActivity
            mActivity.finish();
        }

        @Override
        public String getSearchHint() {
            // No hint while no message list is installed.
            return !isMessageListInstalled() ? null : UIControllerSkyPane.this.getSearchHint();
        }

        @Override
        public void onSearchStarted() {
            if (isMessageListInstalled()) {
                UIControllerSkyPane.this.onSearchStarted();
            }
        }

        @Override
        public void onSearchSubmit(String queryTerm) {
            if (isMessageListInstalled()) {
                UIControllerSkyPane.this.onSearchSubmit(queryTerm);
                // A submitted search clears the flag set by a search that had no results.
                returnFromNoSearch = false;
            }
        }

        @Override
        public void onSearchExit() {
            UIControllerSkyPane.this.onSearchExit();
        }

        @Override
        public void onSelectStarted() {
            // Select-mode events reach the list only once it is ready.
            if (isMessageListReady()) {
                getMessageListFragment().setSelectModeInActionBar(true);
            }
        }

        @Override
        public void onSelectChanged(boolean check) {
            if (isMessageListReady()) {
                getMessageListFragment().changeAllItemsSelectInActionBar(check);
            }
        }

        @Override
        public void onSelectExit() {
            if (isMessageListReady()) {
                getMessageListFragment().setSelectModeInActionBar(false);
            }
        }

        @Override
        public void onViewListSelected() {
            actViewList();
        }

        @Override
        public void onMoveToNewerSelected() {
            moveToNewer();
        }

        @Override
        public void onMoveToOrderSelected() {
            moveToOlder();
        }

        @Override
        public MessageOrderManager getMessageOrder() {
            return getMessageOrderManager();
        }

        @Override
        public void onAccountDropDownVisibilityChangedToSkyListPopup(boolean isVisible) {
            // With the system-bar option menu flag on Email, the popup and message view are told
            // directly. Otherwise onMenuVisibilityChanged tells them and the action bar.
            if (Email.SKY_FUNC_USE_SYSTEM_BAR_OPTION_MENU) {
                if (mMailboxList != null) {
                    mMailboxList.setVisibleOptionMenuPanel(isVisible);
                }
                if (isMessageViewInstalled()) {
                    getMessageViewFragment().setVisibleOptionMenuPanel(isVisible);
                }
            } else {
                onMenuVisibilityChanged(isVisible);
            }
        }

        @Override
        public boolean isSearchMode() {
            // Reports search mode from the static flag set by onNoSearchResult.
            return returnFromNoSearch;
        }

        @Override
        public boolean isRefreshInstalledListInProgress() {
            return isRefreshInProgress();
        }

        @Override
        public boolean isPullToRefreshInstalledListInProgress() {
            return isPullToRefreshInProgress();
        }

        @Override
        public void onPerformCancelAction() {
            // Cancel leaves search the same way the back key does, then refreshes the action bar
            // and the menu.
            if (mActionBarController.onBackPressed(false)) {
                returnFromNoSearch = false;
            }
            mActionBarController.refresh();
            mActivity.invalidateOptionsMenu();
        }
    }

    @Override
    protected long getMailboxSettingsMailboxId() {
        // If message list is installed, open the settings for the mailbox.
        return isMessageListInstalled() ? getMessageListFragment().getMailboxId() :
            -1L;
    }


    @Override
    public boolean onPrepareOptionsMenu(MenuInflater inflater, Menu menu) {
        // The menu is kept after the superclass prepares it so dismissMenu can close it.
        super.onPrepareOptionsMenu(inflater,menu);
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
            // The two pane ids step to newer and older messages; select_accounts opens the account
            // list for the list context's account.
            case R.id.uicontroller_sky_pane_00a1:
                moveToNewer();
                break;
            case R.id.uicontroller_sky_pane_00a2:
                moveToOlder();
                break;
            case R.id.select_accounts:
                AccountFolderList.actionShowAccountsByMessageList(mActivity, mListContext.mAccountId);
                break;
                default :
                   return super.onOptionsItemSelected(item);
            }
        return true;
    }

    @Override
    protected boolean isRefreshEnabled() {
        // With no actual account selected this returns false. With an account but a list that is
        // not ready, it returns true. With a ready list, it returns true only when the list's
        // mailbox is known and its type is neither 4 nor 3.
        return ((!isMessageListReady() || !isActualAccountSelected() || 
                (getMessageListFragment().getMailbox()!=null && 
                getMessageListFragment().getMailbox().mType != 4 && 
                 getMessageListFragment().getMailbox().mType != 3)) ? isActualAccountSelected() :
                false);
    }

    @Override
    protected void onRefresh() {
        // Guards against refresh requests arriving while refresh is disabled.
        if (!isRefreshEnabled()) {
            // Shouldn't happen.
            return;
        }

        // With a list installed, that mailbox's messages are refreshed; otherwise the account's
        // mailbox list is.
        if (isMessageListInstalled()) {
            mRefreshManager.refreshMessageList(getActualAccountId(), getMailboxId(), true);
        } else {
            mRefreshManager.refreshMailboxList(getActualAccountId());
        }
    }
    @Override
    protected boolean isRefreshInProgress() {
        // Reports false while refresh is disabled; otherwise it asks the refresh manager about
        // whichever list onRefresh would refresh.
        return (!isRefreshEnabled()) ? false : (isMessageListInstalled() ?
                mRefreshManager.isMessageListRefreshing(getMailboxId())
                : mRefreshManager.isMailboxListRefreshing(getActualAccountId()));
    }
    protected boolean isPullToRefreshEnabled() {
        // Same test as isRefreshEnabled, but a ready list also has to be in the middle of its
        // pull-to-refresh.
        return ((!isMessageListReady() || !isActualAccountSelected() || 
                (getMessageListFragment().getMailbox()!=null && 
                getMessageListFragment().getMailbox().mType != 4 && 
                 getMessageListFragment().getMailbox().mType != 3 &&
                 getMessageListFragment().isPullToRefreshing())) ? isActualAccountSelected() :
                 false);
}
    protected boolean isPullToRefreshInProgress() {
        // Like isRefreshInProgress, but gated by isPullToRefreshEnabled.
        return (!isPullToRefreshEnabled()) ? false : (isMessageListInstalled() ?
                mRefreshManager.isMessageListRefreshing(getMailboxId())
                : mRefreshManager.isMailboxListRefreshing(getActualAccountId()));
}

    @Override
    protected void navigateToMessage(long messageId) {
        // If MessageList installed, MessageView to the message
        if (isMessageListInstalled() && isMessageViewInstalled()) {
            final FragmentTransaction ft = mFragmentManager.beginTransaction();
            // updateMessageView skips reloading when the id matches the shown message.
            updateMessageView(ft, messageId, mListContext);


            commitFragmentTransaction(ft);
            // Width of the view: with the left pane visible it is LANDSCAPE_WIDTH minus the
            // divider, for example 1280 - 480 = 800. In landscape dual window with the flag set it
            // is the dual-window width; otherwise it is the full display width.
            if (mActivity.isLeftLayoutVisible()) {
            	getMessageViewFragment().updateViewWidth(LANDSCAPE_WIDTH - UiUtilities.getDividerPos());
            } else if (Email.NOTUSE_FRAGMENT_IF_DUALWINDOW && 
            	        EmailActivity.isDualWindow() &&
						mActivity.getResources().getConfiguration().orientation == LANDSCAPE){
				getMessageViewFragment().updateViewWidth(mActivity.getDualWindowWidth());
			}else{
				getMessageViewFragment().updateViewWidth(((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
			}
            // The list highlight and the focused ids follow the new message so rotation and back
            // restore it.
            getMessageListFragment().setSelectedMessage(messageId, true);
            if (mListContext != null) {
                mListContext.setFocusedMessageId(messageId);
                mListContext.setFocusedMailboxId(mListContext.getMailboxId() );
            } else {
                mListContext.setFocusedMessageId(-1L);
                mListContext.setFocusedMailboxId(-1L);
            }
        }
    }

    @Override
    protected void updateNavigationArrows() {
        // Arrow state lives in the action bar, so a refresh redraws it.
        refreshActionBar();
    }

    /**
     * Replace the message view fragment with a new instance.  Used when opening a message view
     * or moving to a different message.
     *
     * Should only be called when isMessageViewInstalled().
     */
    private void updateMessageView(FragmentTransaction ft, long messageId,
            MessageListContext listContext) {
        if (Logging.DEBUG_LIFECYCLE) {
            mLog.d(Logging.LOG_TAG, this + " updateMessageView messageId=" + messageId);
        }
        // A real message id is required; -1 is rejected with IllegalArgumentException.
        if (messageId == -1L) {
            throw new IllegalArgumentException();
        }
        if (messageId == getMessageId()) {
            // Same message, don't reload.
            return;
        }

        // Both the old view and any placeholder are removed in the caller's transaction, and the
        // new view is added to the message view container; the caller commits.
        removeMessageViewFragment(ft);
        removeMessageViewEmptyFragment(ft);
        ft.add(R.id.message_view_container,
                MessageViewFragment.newInstance(messageId, listContext));
    }

    @Override
    protected void onMenuVisibilityChanged(boolean isVisible) {
        // Notify for menu visibility change to the underlying fragments
        if (mActionBarController != null) {
            mActionBarController.setVisibleOptionMenuPanel(isVisible);
        }

        if (mMailboxList != null) {
            mMailboxList.setVisibleOptionMenuPanel(isVisible);
        }

        if (isMessageViewInstalled()) {
            getMessageViewFragment().setVisibleOptionMenuPanel(isVisible);
        }
    }

    @Override
    public void onResizeFragment(int action, int dividerPos, LinearLayout leftLayout, RelativeLayout rightLayout) {
        // LANDSCAPE_WIDTH is the full width that the divider splits.
        int listWidth = LANDSCAPE_WIDTH;
        switch(action){
            // The left layout fills the parent and the list uses the default divider position as
            // its width.
            case -2:
                // Only the left (list) pane is shown.
                mActivity.getLeftLayout().setVisibility(View.VISIBLE);
                mActivity.getRightLayout().setVisibility(View.GONE);
                mActivity.getLeftLayout().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                if (isMessageListInstalled()){
                    getMessageListFragment().updateListWidth(UiUtilities.DEFAULT_DEVIDER_POS);
                }

                mActivity.autoChangeResizeImage();

                break;
            case -3:
                // Only the right (message view) pane is shown.
                mActivity.getLeftLayout().setVisibility(View.GONE);
                mActivity.getRightLayout().setVisibility(View.VISIBLE);
                
                if (isMessageViewInstalled()) {
                	// The view width is the dual-window width in landscape dual window with the
                	// flag set, and the display width otherwise.
                	if (Email.NOTUSE_FRAGMENT_IF_DUALWINDOW && 
                	        EmailActivity.isDualWindow() &&
    						mActivity.getResources().getConfiguration().orientation == LANDSCAPE){
    					getMessageViewFragment().updateViewWidth(mActivity.getDualWindowWidth());
    				}else{
						getMessageViewFragment().updateViewWidth(((WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth());
					}

				}
                mActivity.autoChangeResizeImage();
                // With only the placeholder on the right, open menus are dismissed.
                if (isMessageViewEmptyInstalled()) {
                    dismissMenu();
                }
                break;
            // Splits at the stored divider, ignoring the dividerPos argument. Example: with
            // LANDSCAPE_WIDTH 1280 and divider 480, the left layout and list get 480 and the view
            // gets 800.
            case -1:
                // Both panes are shown, split at the stored divider position.
                dividerPos = UiUtilities.getDividerPos();

                mActivity.getLeftLayout().setVisibility(View.VISIBLE);
                mActivity.getRightLayout().setVisibility(View.VISIBLE);
	            
    	            mActivity.getLeftLayout().setLayoutParams(new LinearLayout.LayoutParams(dividerPos, LinearLayout.LayoutParams.FILL_PARENT));
    	            if (isMessageListInstalled()){
    	                getMessageListFragment().updateListWidth(dividerPos);                
    	            }
    	            if (isMessageViewInstalled()) {
    	                getMessageViewFragment().updateViewWidth(listWidth - dividerPos);
    	            }

                mActivity.autoChangeResizeImage();
                break;
            // Action 1 in landscape stores the new divider and resizes only the message view; in
            // portrait it does nothing.
            case 1:
                if (getConfigurationChanged() == LANDSCAPE) {
                    UiUtilities.setDividerPos(dividerPos);
                    if (isMessageViewInstalled()) {
                        getMessageViewFragment().updateViewWidth(listWidth - dividerPos);
                    }
                }
                break;
            // Action 2 in landscape stores the divider and resizes the passed leftLayout, which
            // must not be null, along with the list. In portrait the list gets the full width.
            // Actions not listed do nothing.
            case 2:
                if (getConfigurationChanged() == LANDSCAPE) {
                    UiUtilities.setDividerPos(dividerPos);
	                leftLayout.setLayoutParams(new LinearLayout.LayoutParams(dividerPos, LinearLayout.LayoutParams.FILL_PARENT));
	                if (isMessageListInstalled()){
	                    getMessageListFragment().updateListWidth(dividerPos);
	                }
                } else {
                    if (isMessageListInstalled()) {
                        getMessageListFragment().updateListWidth(listWidth);
                    }
                }
                break;
        }

    }

    @Override
    public void onUpdateSelectMode(int selectCount, int totalCount) {
        if (isMessageListReady()) {
            // menuShown is true only on entering select mode, so the options menu is closed once
            // at that point, not on every selection count update.
            boolean menuShown = !mActionBarController.isInSelectMode();

            mActionBarController.enterSelectMode(selectCount, totalCount);
            mActivity.invalidateOptionsMenu();

            if (menuShown) {
                mActivity.closeOptionsMenu();
            }
        }
    }

    @Override
    public void onExitSelectMode() {
        if (isMessageListReady()) {
            mActionBarController.exitSelectMode();
            mActivity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onLoadMessageStarted() {
    }

    @Override
    public void onLoadMessageFinished() {
    }

    @Override
    public void onLoadMessageError(String errorMessage) {
    }

    @Override
    public boolean onUrlInMessageClicked(String url) {
        // The URL is resolved with the actual account id so account-specific handling can apply.
        return ActivityHelper.openUrlInMessage(mActivity, url, getActualAccountId());
    }

    @Override
    public void onCalendarLinkClicked(long epochEventStartTime) {
        ActivityHelper.openCalendar(mActivity, epochEventStartTime);
    }

    /**
     * Callback from MessageList click.
     */
    @Override
    public void onMessageOpen(long messageId, long messageMailboxId,
            long listMailboxId, int type) {
        // In non-landscape layouts, a type of 1 with the selected-item flag set opens the message
        // in the draft editor instead of viewing it, and resets the flag.
        if (getConfigurationChanged() != LANDSCAPE
                && type == 1 && mListItemSelectedOpen) {
            MessageCompose.actionEditDraft(mActivity, messageId);
            mListItemSelectedOpen = false;
        } else {
            final FragmentTransaction ft = mFragmentManager.beginTransaction();
            // A view is opened only when the list fragment exists, its adapter exists once it is
            // installed, the adapter is absent or non-empty, and the id is not -1; otherwise the
            // placeholder is shown.
            if (getMessageListFragment() != null
                    && (!isMessageListInstalled() || getMessageListFragment().getListAdapter() != null)
                    && (getMessageListFragment().getListAdapter() == null
                            || getMessageListFragment().getListAdapter().getCount() != 0) && messageId != -1) {
                mActivity.getEmptyViewPaneView().setVisibility(View.GONE);
                mActivity.getViewPaneView().setVisibility(View.VISIBLE);
                removeMessageViewEmptyFragment(ft);
                removeMessageViewFragment(ft);

                final Fragment fragment = MessageViewFragment.newInstance(messageId,
                        getMessageListFragment().getListContext());
                ft.add(mActivity.getViewPaneId(), fragment);
                commitFragmentTransaction(ft);
            } else {
                mActivity.getViewPaneView().setVisibility(View.GONE);
                mActivity.getEmptyViewPaneView().setVisibility(View.VISIBLE);
                removeMessageViewFragment(ft);
                addMessageViewEmptyInstalled(ft);
                commitFragmentTransaction(ft);
            }
            // Landscape with the list pane visible keeps the split; any other case shows only the
            // right pane.
            if(getConfigurationChanged() == LANDSCAPE && mActivity.isLeftLayoutVisible()){
                onResizeFragment(-1, 0, null, null);
            }else{
                onResizeFragment(-3, 0, null, null);
            }
            mActionBarController.refresh();
        }
    }

    @Override
    public void registerWebViewCallback() {
        // Lets the web view call back into this controller, for example for fling navigation.
        if (isMessageViewInstalled()) {
            getMessageViewFragment().getRigidWebView().setCallback(this);
        }
    }

    @Override
    public void unregisterWebViewCallback() {
        // Clears the callback so the web view no longer calls this controller.
        if (isMessageViewInstalled()) {
            getMessageViewFragment().getRigidWebView().setCallback(null);
        }
    }

    @Override
    public void onFlingNewerSelected() {
        MessageOrderManager messageOrderManager = getMessageOrderManager();
        // Moves only when the order manager exists and can move; otherwise a toast reports that
        // the end of the list was reached.
        if (messageOrderManager != null
                && messageOrderManager.canMoveToNewer()) {
            moveToNewer();
        } else {
            Utility.showToast(mActivity.getApplicationContext(),
                    R.string.message_view_newest_message_toast);
        }
    }

    @Override
    public void onFlingOrderSelected() {
        MessageOrderManager messageOrderManager = getMessageOrderManager();
        if (messageOrderManager != null
                && messageOrderManager.canMoveToOlder()) {
            moveToOlder();
        } else {
            Utility.showToast(mActivity.getApplicationContext(),
                    R.string.message_view_oldest_message_toast);
        }
    }

    @Override
    public void onListItemSelected() {
    	if(mActionBarController != null){ 
	        if(getConfigurationChanged() == LANDSCAPE) 
	        { 
	        	// In landscape, a list selection iconifies the search view and stores the returned
	        	// focus state in isSearchViewFocused.
	        	isSearchViewFocused = mActionBarController.setSearchviewIconfied(); 
	        }    
    	}
    }

    @Override
    public void onSelectedListItemOpen(boolean isSelectedListItemOpen) {
        mListItemSelectedOpen = isSelectedListItemOpen;
    }

    /**
     * Shows the mailbox list popup under the action bar.
     */
    @Override
    protected void showMailboxListAtActionBar() {
        // The popup needs the list's account, mailbox and loader manager, so it is skipped until
        // the list is ready and all of them are known.
        if (!isMessageListReady()) {
            return;
        }

        final Account msgListAccount = getMessageListFragment().getAccount();
        final Mailbox msgListMailbox = getMessageListFragment().getMailbox();
        final LoaderManager msgListLoaderMngr = getMessageListFragment().getLoaderManager();
        if (mActivity == null || msgListAccount == null || msgListMailbox == null) {
            return;
        }

        int orientation = getConfigurationChanged();

        // A cached popup is reused only while it matches the list's account, mailbox and
        // orientation and has mailboxes; otherwise a new popup is built, anchored to the action
        // bar's custom view.
        if (mMailboxList == null
                || mMailboxList.getAccountId() != msgListAccount.mId
                || mMailboxList.getMailboxId() != msgListMailbox.mId
                || mMailboxList.getOrientation() != orientation
                || mMailboxList.getMailboxCount() == 0) {

            mMailboxList = new SkyListPopupWindowMailbox(mActivity,
                                                        mActivity.getActionBar().getCustomView());
            mMailboxList.createAdapter(msgListLoaderMngr,
                                       msgListAccount.mId,
                                       msgListMailbox.mId, orientation, this);
            mMailboxList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A click dismisses and discards the popup, then opens the clicked mailbox
                    // with the current query method, unless it is the mailbox already shown.
                    if (mMailboxList != null) {
                        mMailboxList.dismiss();
                        mMailboxList = null;

		                // Switch mailbox
		                if (msgListAccount != null && msgListMailbox != null && id != msgListMailbox.mId) {
		                    openMailbox(msgListAccount.mId, id, mListContext.getQueryMethod());
		                }
                    }
                }
            });
            mMailboxList.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Closing the popup hides the message view's option menu panel again.
                    if (isMessageViewInstalled()) {
                        getMessageViewFragment().setVisibleOptionMenuPanel(false);
                    }
                }
            });
        }

        // Shows the popup only when it is not already showing, and first marks the message view's
        // option menu panel visible.
        if (mMailboxList != null && !mMailboxList.isShowing()) {
            if (isMessageViewInstalled()) {
                getMessageViewFragment().setVisibleOptionMenuPanel(true);
            }
            mMailboxList.show();
        }
    }

    protected int getConfigurationChanged() {
        // Dual-window mode always counts as portrait, so every LANDSCAPE test in this class fails
        // there. The result is also written to mConfigurationValue.
        int orientation = mActivity.getResources().getConfiguration().orientation;

        if (EmailActivity.isDualWindow()) {
            orientation = PORTRAIT;
        }

        mConfigurationValue = orientation;
        return orientation;
    }
    
    @Override
    protected void setConfigurationChanged(int orientation) {
	// A feature flag on Email also passes the orientation to RearTouchController.
	if(Email.VEGA_FUNCTION_REAR_TOUCH) {
	    RearTouchController.getInstance().setConfigurationChanged(orientation);
	}
	mConfigurationValue = orientation;

        // Popups and menus are closed on every orientation change, before any relayout.
        dismissMenu();

		//Dual window
		if (Email.NOTUSE_FRAGMENT_IF_DUALWINDOW && EmailActivity.isDualWindow()){
			if (mActivity.getRightLayout() != null
					&& mActivity.isRightLayoutVisible()
					&& getMessageViewFragment() != null){
				getMessageViewFragment().updateViewWidth(mActivity.getDualWindowWidth());
			}
		}else{
		
	        // In portrait with a list installed, the list-only layout is used when the list pane
	        // is visible, when the mailbox id is -5 or the mailbox type is 3, or when the list is
	        // empty; otherwise the layout is unchanged.
	        if (mConfigurationValue == Configuration.ORIENTATION_PORTRAIT) {
	            if (isMessageListInstalled()) {
	                if (mActivity.isLeftLayoutVisible()) {
	    		      onResizeFragment(-2, 0, null, null);
	                } else if ((getMailboxId() == -5L) || 
	                            (getMessageListFragment().getMailbox() != null && 
	                            getMessageListFragment().getMailbox().mType == 3)) {
	                    onResizeFragment(-2, 0, null, null);
	    
	                } else if (isMessageListReady() && getMessageListFragment().getListAdapter() != null) {
	                    if (getMessageListFragment().getListAdapter().getCount() == 0) {
	                        onResizeFragment(-2, 0, null, null);
	                    }
	    
	                }
	
	                // With the list visible in portrait, the context menu and the web view's
	                // selection mode are closed.
	                if (UIControllerSkyPane.this.isMessageViewInstalled() && mActivity.isLeftLayoutVisible()) {
	                    mActivity.closeContextMenu();
	                    getMessageViewFragment().finishWebViewSelectionMode();
	    
	                }
	            }
	        } else if (UIControllerSkyPane.this.isMessageViewInstalled()) {
	            if (mActivity.isLeftLayoutVisible()) {
	                boolean isNeedNewView = false;
	    
	                // The focus is reset if the view shows a different message, or if the list
	                // shows a different mailbox than the focused one.
	                if (getMessageViewFragment().getMessageId() != mListContext.getFocusedMessageId()) {
	                    mListContext.setFocusedMessageId(-1L);
	                }
	    
	                // focused mailbox and messageID
	                if (!isMessageListInstalled() || getMessageListFragment().getMailboxId() != mListContext.getFocusedMailboxId()) {
	                    mListContext.setFocusedMessageId(-1L);
	                }
	  
	                // With no focus, the first list item becomes focused when the list has items,
	                // and a new view is built for the focused id.
	                if (mListContext.getFocusedMessageId() == -1L) {
	                    if (isMessageListReady() && getMessageListFragment().getListAdapter() != null)
	                    {
	                        if (getMessageListFragment().getListAdapter().getCount() > 0) {
	                            mListContext.setFocusedMessageId(getMessageListFragment().getListAdapter().getItemId(0));
	                            mListContext.setFocusedMailboxId(getMessageListFragment().getMailboxId());
	                        }
	                    }
	                    isNeedNewView = true;
	                }
	                
	                if (isNeedNewView) {
	                    final Fragment mMessageView = MessageViewFragment.newInstance(mListContext.getFocusedMessageId(), mListContext);
	                    final FragmentTransaction ft = mFragmentManager.beginTransaction();
	    
	                    if (mMessageView != null) {
	                        mActivity.getViewPaneView().setVisibility(View.VISIBLE);
	                        mActivity.getEmptyViewPaneView().setVisibility(View.GONE);
	                        removeMessageViewEmptyFragment(ft);
	                        removeMessageViewFragment(ft);
	                      ft.add(mActivity.getViewPaneId(), mMessageView);
	                    } else {
	                        mActivity.getViewPaneView().setVisibility(View.GONE);
	                        mActivity.getEmptyViewPaneView().setVisibility(View.VISIBLE);
	                        removeMessageViewFragment(ft);
	                        addMessageViewEmptyInstalled(ft);
	                    }
	    
	                    commitFragmentTransaction(ft);
	    		}
	                // Landscape always ends in the split layout here, whether or not a new view
	                // was needed.
	                onResizeFragment(-1, 0, null, null);                
	            }
	        } else  if (isMessageViewEmptyInstalled()) {
	            if (mActivity.isLeftLayoutVisible()) {
	                // A placeholder switching to landscape is replaced by a view of the focused
	                // message, falling back to the first list item when nothing is focused.
	                if (mListContext.getFocusedMessageId() == -1L) {
	                    if (isMessageListReady() && getMessageListFragment().getListAdapter() != null)
	                    {
	                        if (getMessageListFragment().getListAdapter().getCount() > 0) {
	                            mListContext.setFocusedMessageId(getMessageListFragment().getListAdapter().getItemId(0));
	                            mListContext.setFocusedMailboxId(getMessageListFragment().getMailboxId());
	                        }
	                    }
	    
	                }
	    
	                final Fragment mMessageView = MessageViewFragment.newInstance(mListContext.getFocusedMessageId(), mListContext);
	    
	                if (mMessageView != null) {
	                    final FragmentTransaction ft = mFragmentManager.beginTransaction();
	    
	                    mActivity.getViewPaneView().setVisibility(View.VISIBLE);
	                    mActivity.getEmptyViewPaneView().setVisibility(View.GONE);
	                    removeMessageViewEmptyFragment(ft);
	                    removeMessageViewFragment(ft);
	                    ft.add(mActivity.getViewPaneId(), mMessageView);
	                    commitFragmentTransaction(ft);
	                }
	                onResizeFragment(-1, 0, null, null);                
	            }
	        } else {
	            // focused mailbox and messageID
	            if (!isMessageListInstalled()
	                    || getMessageListFragment().getMailboxId() != mListContext.getFocusedMailboxId()) {
	                mListContext.setFocusedMessageId(-1L);
	            }
	    
	            if (mListContext.getFocusedMessageId() == -1L) {
	                if (isMessageListReady() && getMessageListFragment().getListAdapter() != null)
	                {
	                    if (getMessageListFragment().getListAdapter().getCount() > 0) {
	                        mListContext.setFocusedMessageId(getMessageListFragment().getListAdapter().getItemId(0));
	                        mListContext.setFocusedMailboxId(getMessageListFragment().getMailboxId());
	                    }
	                }
	            }
	    
	            final Fragment mMessageView = MessageViewFragment.newInstance(mListContext.getFocusedMessageId(), mListContext);
	            final FragmentTransaction ft = mFragmentManager.beginTransaction();
	    
	            if (mMessageView != null) {
	                mActivity.getViewPaneView().setVisibility(View.VISIBLE);
	                mActivity.getEmptyViewPaneView().setVisibility(View.GONE);
	                removeMessageViewEmptyFragment(ft);
	                removeMessageViewFragment(ft);
	                ft.add(mActivity.getViewPaneId(), mMessageView);
	            } else {
	                mActivity.getViewPaneView().setVisibility(View.GONE);
	                mActivity.getEmptyViewPaneView().setVisibility(View.VISIBLE);
	                removeMessageViewEmptyFragment(ft);
	                removeMessageViewFragment(ft);
	                addMessageViewEmptyInstalled(ft);
	            }
	    
	            commitFragmentTransaction(ft);
	    	onResizeFragment(-1, 0, null, null);         
	        }
	    
	        if (isMessageViewInstalled()) {
	            // The view learns the new orientation and whether it is full screen, that is,
	            // whether the left pane is hidden.
	            getMessageViewFragment().setConfigurationChanged(
	                    mConfigurationValue, 
	                    !mActivity.isLeftLayoutVisible() ? true : false);
		}
		
		// The resize image, menu and action bar are refreshed last so they reflect the final
		// layout.
		mActivity.autoChangeResizeImage();
        mActivity.invalidateOptionsMenu();
		refreshActionBar();
        mActionBarController.refreshDropdownList();
		}
    }

    @Override
    protected void dismissMenu() {
        // Listeners are removed only from a showing popup, but the field is cleared in every case
        // so the next request builds a new popup.
        if (mMailboxList != null && mMailboxList.isShowing()) {
            mMailboxList.dismiss();
            mMailboxList.setOnItemClickListener(null);
            mMailboxList.setOnDismissListener(null);
        }
        mMailboxList = null;

	// The captured menu is closed and forgotten so it is not closed twice.
	if (mMenu != null) {
	    mMenu.close();
	    mMenu = null;
	}
    }

    protected FragmentTransaction removeMessageViewEmptyFragment(FragmentTransaction ft) {
        // Looks the placeholder up by tag and removes it in the caller's transaction. Clearing the
        // static field makes the next getInstance create a new fragment.
        Fragment empty_fragment = (Fragment) mFragmentManager.findFragmentByTag(EMPTYVIEW_TAG);
        if (empty_fragment != null) {
            removeFragment(ft, empty_fragment);
        }
        mMessageViewEmptyFragment = null;
        return ft;
    }

    protected final boolean isMessageViewEmptyInstalled() {
        // Syncs the static field with what the fragment manager holds under the tag.
        Fragment empty_fragment = (Fragment) mFragmentManager.findFragmentByTag(EMPTYVIEW_TAG);
        if (empty_fragment != null) {
            mMessageViewEmptyFragment = (MessageViewEmptyFragment) empty_fragment;
            return true;
        }
        mMessageViewEmptyFragment = null;
        return false;
    }

    protected final void addMessageViewEmptyInstalled(FragmentTransaction ft) {
        Fragment empty_fragment = (Fragment) mFragmentManager.findFragmentByTag(EMPTYVIEW_TAG);
        // Adds the placeholder only when none is registered under the tag, so repeated calls never
        // add a duplicate.
        if (empty_fragment == null) {
            mMessageViewEmptyFragment = MessageViewEmptyFragment.getInstance();
            ft.add(mActivity.getEmptyViewPaneId(), mMessageViewEmptyFragment, EMPTYVIEW_TAG);
        }
    }

    /**
     * Placeholder shown in the right pane when no message is open; it only inflates an empty
     * layout.
     */
    public static class MessageViewEmptyFragment extends Fragment {
        public static MessageViewEmptyFragment getInstance() {
            // Returns the shared static instance, creating one only when the field is null.
            if (mMessageViewEmptyFragment == null) {
                mMessageViewEmptyFragment = new MessageViewEmptyFragment();
            }

            return mMessageViewEmptyFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            // Returns no view when there is no container to attach to.
            if (container == null) {
                return null;
            }
            View v = null;
            // A feature flag on Email picks the custom empty layout instead of the default one.
            if (Email.VEGA_CUSTOM_EMPTY_LIST_FRAGMENT) {
                v = inflater.inflate(R.layout.custom_message_list_empty_fragment, container, false);
            } else {
                v = inflater.inflate(R.layout.message_list_empty_fragment, container, false);
            }
            return v;
        }
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
    }

    @Override
    public void onNoSearchResult() {
        // Recording the empty result makes the next resume reopen search.
        returnFromNoSearch = true;
    }

    @Override
    public void onSearchViewRequest(boolean request) {
        boolean isfocused = request;
        SearchView mSearch  = (SearchView) mActionBarController.getSearchView();
        // Expands the search view only when the request is true and the action bar's search view
        // exists and is visible.
        if (isfocused && mSearch != null && mActionBarController.visibleSearchView()) {
            mSearch.setIconified(false);
        }
    }

    @Override
    public void onFolderSelected(long accountId, long mailboxId) {
        // Switches only within the same account and only to a different mailbox, leaving select
        // mode if it was active.
        if (isMessageListInstalled()) {
            if (getMessageListFragment().getAccountId() == accountId) {
                if (getMessageListFragment().getMailboxId() != mailboxId) {
                    openMailbox(accountId, mailboxId);
                    if (mActionBarController.isInSelectMode()) {
                        mActionBarController.exitSelectMode();
                        mActivity.invalidateOptionsMenu();
                    }
                }
            }
        }

        // The sliding menu returns to the content view whether or not a mailbox was switched.
        mActivity.getSlidingMenu().showContent();
    }
}
