/*
 * Hosts a pager of message detail pages and keeps the toolbar and action bar menu in step with the
 * message on screen. onCreate builds a MessagePagerController from the argument message id.
 * onActivityCreated hands it the pager and posts SetAdapterTask to the main looper, which sets the
 * adapter once the activity is still alive. Between onResume and onPause the fragment is
 * subscribed to events. A loaded or all-collapsed event starts a background task that builds a
 * MenuHolder; getVisibleMenuItems then filters the shared toolbar item list, and the result goes
 * to the toolbar manager or the menu controller. A respond popup tracks its visibility so it
 * survives action bar invalidation.
 */
package com.android.email.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.platform.SoftkeyBarUtility;
import com.amazon.pim.platform.api.ToolBarInterface;
import com.amazon.pim.platform.widget.PlatPopupMenu;
import com.amazon.pim.utils.HTMLPrintHelper;
import com.android.email.Email;
import com.android.email.R;
import com.android.email.events.MessageLoadedEvent;
import com.android.email.events.MessagesEvent;
import com.android.email.events.ToolbarEvent;
import com.android.email.util.UiUtilities;
import com.android.email.view.MessageViewPager;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MessageViewPagerFragment extends Fragment
        implements MessageViewPagerUICallback, MenuItem.OnMenuItemClickListener,
        ActionBarController.InvalidateMenuListener, PopupMenu.OnDismissListener,
        PopupMenu.OnMenuItemClickListener {

    /**
     * Created in onCreate and set to null in onDestroy; getController throws while it is null, so
     * callers outside that window fail fast.
     */
    private MessagePagerController mController;
    private static final String TAG = MessageViewPagerFragment.class.getSimpleName();

    /**
     * Bundle keys shared by the creation arguments and the saved instance state.
     */
    private static String MESSAGE_ID = "message_id";
    private static String WAIT_FOR_ANIMATION = "wait_for_animation";
    private static String MESSAGE_EXPANDED_ID = "message_expanded_id";

    MessageViewPager mViewPager;

    private ProgressBar mProgressSpinner;

    private EmailActivity mActivity;

    private MenuController mMenuController;

    /**
     * The shared static list from getAllToolbarItems: every candidate toolbar id, in resource
     * order, before filtering.
     */
    private List<Integer> mMenuItemList;

    /**
     * Built once per process from the resources of the first context that asks, then reused by
     * every instance.
     */
    private static List<Integer> sMenuItems;

    /**
     * Ids currently shown. It is rebuilt in place by getVisibleMenuItems and edited in place by
     * toggleMenuItem, then set to null in onDestroyView.
     */
    private List<Integer> mItemsToShow = new ArrayList<Integer>();

    private ToolBarInterface mToolBarManager;

    private SetAdapterTask mSetAdapterTask;

    private ActionBarController mActionBarController;

    private PlatPopupMenu mRespondMenu;

    /**
     * True from showRespondMenu until onDismiss, except across an invalidation, where
     * onPreInvalidateMenu restores it so the popup is reopened.
     */
    private boolean mRespondMenuVisible;

    /**
     * Taken from the last MenuHolder; it controls the reply_all entry and is passed on for key
     * handling.
     */
    private boolean mHasMultipleRecepients;

    private HTMLPrintHelper mPrintHelper;

    private boolean mPrintSupported;

    public MessagePagerController getController() {
        if (mController == null) {
            throw new IllegalStateException("The MessageViewController is null");
        }
        return mController;
    }

    /**
     * An expanded id of -1 means no message is to be expanded.
     */
    public static MessageViewPagerFragment newInstance(long messageId, boolean waitForAnimation) {
        return newInstance(messageId, -1, waitForAnimation);
    }

    public static MessageViewPagerFragment newInstance(
            long messageId, long messageExpandedId, boolean waitForAnimation) {
        MessageViewPagerFragment f = new MessageViewPagerFragment();
        Bundle args = new Bundle();
        args.putLong(MESSAGE_ID, messageId);
        args.putLong(MESSAGE_EXPANDED_ID, messageExpandedId);
        args.putBoolean(WAIT_FOR_ANIMATION, waitForAnimation);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host must be an EmailActivity, or the cast throws.
        mActivity = (EmailActivity)getActivity();
        // The controller starts with the argument id; onActivityCreated may later hand
        // initController a different id from saved state.
        mController = new MessagePagerController(mActivity, this, mActivity.getUIController(),
                getArguments().getLong(MESSAGE_ID));

        // Hide the "messages selected" title view if it is showing
        View dummyView = getActivity().findViewById(R.id.title_messages_selected);
        if (dummyView != null && dummyView.getVisibility() == View.VISIBLE) {
            dummyView.setVisibility(View.GONE);
        }

        // printing initializations
        mPrintHelper = HTMLPrintHelper.getInstance();
        // Checked once per fragment; the print item is filtered on this value.
        mPrintSupported = mPrintHelper.isPrintingSupported();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_fragment_view_pager, container, false);
        UIControllerBase activityController = mActivity.getUIController();
        mActionBarController = activityController.getActionBarController();
        mActionBarController.setInvalidateMenuListener(this);
        mMenuItemList = getAllToolbarItems(mActivity);
        // The menu controller is built over the full candidate list; show later picks the subset
        // to display.
        mMenuController = mActionBarController.createMenuController(mMenuItemList, this);
        mToolBarManager = activityController.getToolbarManager();
        mProgressSpinner = (ProgressBar) view.findViewById(R.id.view_pager_loading_progress);
        // The spinner starts hidden.
        UiUtilities.setVisibilitySafe(mProgressSpinner, View.GONE);
        mViewPager = (MessageViewPager) view.findViewById(R.id.view_pager);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        long[] fullText = new long[0];
        long messageId = getArguments().getLong(MESSAGE_ID);
        long messageExpandedId = getArguments().getLong(MESSAGE_EXPANDED_ID);
        // A message id and expanded id saved at rotation or process restore override the ones
        // passed in the arguments. The expanded id is saved only with an active page, else -1.
        if (savedInstanceState != null) {
            messageId = savedInstanceState.getLong(MESSAGE_ID);
            messageExpandedId = savedInstanceState.getLong(MESSAGE_EXPANDED_ID, -1);
        }

        // The controller must get the pager before its page-change listener is fetched and
        // attached below.
        mController.initController(mViewPager, messageId, messageExpandedId, fullText);
        mViewPager.setParent(this);
        mViewPager.setOnPageChangeListener(mController.getOnPageChangeListener());
        UiUtilities.installFragment(this);
        // The task must exist before resetAdapter posts it.
        mSetAdapterTask = new SetAdapterTask();

        resetAdapter();
    }

    public void resetAdapter() {
        // The adapter is set from a Runnable posted to the main looper queue
        Logging.log(TAG, "post SetAdapterTask");
        // Deferring the adapter to a posted Runnable lets the current lifecycle callback finish;
        // onDestroyView removes a task still pending, and run drops it if the activity is
        // destroyed.
        Utility.getMainHandler().post(mSetAdapterTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        Email.subscribeEvent(this);
        if (mController != null) {
            mController.onResume();
        }
        // On the first resume mItemsToShow is still empty; it fills when a load event's task
        // completes.
        mMenuController.show(mItemsToShow);
        mActionBarController.invalidateMenu();
        mActionBarController.refreshHomeButtonDisplay();
    }

    @Override
    public void onStop() {
        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", this + " onStop");
        }
        super.onStop();
    }


    /**
     * Save instance state
     */
    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);

        // Saves the current page's message id and, only when an active page has a controller, its
        // expanded id; onActivityCreated reads them back.
        if (b != null && mController != null) {
            b.putLong(MESSAGE_ID, mController.getMessageId());
            b.putBoolean(WAIT_FOR_ANIMATION, false);
            MessageDetailsFragment fragment = mController.getActiveFragment();
            if (fragment != null) {
                MessagesController controller =  fragment.getController();
                if (controller != null) {
                    b.putLong(MESSAGE_EXPANDED_ID, controller.getExpandedMessageId());
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", this + " onDestroy");
        }

        // cleanUp runs before the field is cleared, because nothing can reach the controller
        // afterwards.
        mController.cleanUp();
        mSetAdapterTask = null;
        mController = null;
        mMenuItemList = null;
        mToolBarManager = null;
        // Returns the softkey bar to its default for the activity.
        SoftkeyBarUtility.getInstance().setDefault(getActivity());
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (Logging.DEBUG_LIFECYCLE) {
            Log.d("Email", this + " onDestroy");
        }

        // Removing the pending SetAdapterTask keeps it from running against the pager that is
        // released below.
        Utility.getMainHandler().removeCallbacks(mSetAdapterTask);
        UiUtilities.uninstallFragment(this);
        mActivity.getUIController().refreshActionBarMenuItems();
        mActionBarController.destroyMenuController(this);
        mMenuController = null;
        // getVisibleMenuItems recreates this list if it is null.
        mItemsToShow = null;
        mViewPager.cleanUp();
        mViewPager = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        mController.onPause();
        Email.unsubscribeEvent(this);
        // Hides every item while paused; onResume shows mItemsToShow again.
        mMenuController.hideAll();
        mActivity.getUIController().refreshActionBarMenuItems();

        super.onPause();
    }

    @Subscribe
    public void onMessageLoadedEvent(MessageLoadedEvent event) {
        // The adapter and the active page must exist here; the expanded id and message count are
        // read now and passed to the background task.
        final MessagesController controller = mController.getAdapter().getActiveFragment()
                .mController;

        new UpdateActionBarItemsAsyncTask(controller.getExpandedMessageId(),
                controller.getNumberOfMessages()).execute();
    }

    @Subscribe
    public void onMessageCollapsedEvent(MessagesEvent event) {
        // Only the all-collapsed event matters, since collapsing changes which delete, respond and
        // print items apply.
        switch (event.mType) {
            case AllMessagesCollapsed:
                final MessagesController controller = mController.getAdapter()
                        .getActiveFragment().mController;

                new UpdateActionBarItemsAsyncTask(controller.getExpandedMessageId(),
                        controller.getNumberOfMessages()).execute();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onToolbarEvent(ToolbarEvent event) {
        Menu menu = mToolBarManager.getMenu();
        switch (event.mType) {
            case onCreated:
                // When the toolbar is created, its menu is filled through the fragment's own
                // options-menu callbacks, with no inflater.
                onCreateOptionsMenu(menu, null);
                onPrepareOptionsMenu(menu);
                break;
            case onToolbarItemClicked:
                // Toolbar clicks go to the same controller path as menu item clicks.
                mController.handleOptionItemSelected(event.mSelectedToolbarItemId);
                break;
            default:
                break;

        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return mController.handleOptionItemSelected(item.getItemId());
    }


    /**
     * Dismiss the pop-up menu before the action bar is invalidated, keeping it
     * marked as visible so it is shown again afterwards.
     */
    @Override
    public void onPreInvalidateMenu() {
        // dismiss reports to onDismiss, which clears the flag, so the flag is set back to true to
        // make onPostInvalidateMenu reopen the popup.
        if (mRespondMenu != null &&  mRespondMenuVisible) {
            mRespondMenu.dismiss();
            mRespondMenuVisible = true;
        }
    }

    /**
     * Show the pop-up menu as the action bar may have been invalidated
     */
    @Override
    public void onPostInvalidateMenu() {
        if (mRespondMenu != null && mRespondMenuVisible) {
            showRespondMenu();
        }
    }

    /**
     * Called when the pop-up menu is dismissed.
     */
    @Override
    public void onDismiss(PopupMenu menu) {
        mRespondMenuVisible = false;
    }

    /**
     * The respond menu is a popup that has two options: reply or reply all.
     */
    @Override
    public void showRespondMenu() {
        // The popup is anchored to the respond toolbar view; without that view nothing is shown
        // and the flag is left unchanged.
        final View copyAnchor = UiUtilities.getViewOrNull(mActivity, R.id.respond);
        if (copyAnchor != null) {
            // A new popup is built on each call, so a reopened popup picks up the current
            // recipient state.
            mRespondMenu = new PlatPopupMenu(mActivity, copyAnchor);
            mRespondMenu.inflate(R.menu.message_details_respond_option);
            MenuItem item = mRespondMenu.getMenu().findItem(R.id.reply_all);
            if (item != null) {
                item.setVisible(mHasMultipleRecepients);
            }
            mRespondMenu.setOnMenuItemClickListener(this);
            mRespondMenu.setOnDismissListener(this);
            mRespondMenu.show();
            mRespondMenuVisible = true;
        }
    }

    /**
     * Requires an active page, since its collapsed state feeds the filter.
     */
    public void updateMenuItems(Activity activity, MessagePagerController.MenuHolder holder, int messageCount) {
        if (mController != null) {
            final MessageDetailsFragment mFragment = mController.getAdapter()
                    .getActiveFragment();
            final boolean isAllConversationsCollapsed = mFragment.isAllConversationsCollapsed();
            // getVisibleMenuItems fills and returns mItemsToShow itself, so this keeps the same
            // list unless it was null.
            mItemsToShow = getVisibleMenuItems(holder, messageCount, isAllConversationsCollapsed);
            mHasMultipleRecepients = holder.isMultipleRecipients;

            // With no toolbar manager nothing is shown; a manager that lacks toolbar support falls
            // back to the menu controller.
            if (mToolBarManager != null) {
                if (mToolBarManager.isSupported()) {
                    mToolBarManager.showItems(mItemsToShow);
                    // animate toolbar space changes
                    mToolBarManager.animate(true);
                } else {
                    mMenuController.show(mItemsToShow);
                }
            }
        }
    }

    /**
     * Function dynamically calculates which menu items to display
     * @param holder: multiple message list flags
     * @return the list of menu item ids to show
     */
    private List<Integer> getVisibleMenuItems(MessagePagerController.MenuHolder holder, int messageCount,
            boolean isAllconversationsCollapsed) {

        // Each candidate starts as shown, and ids with no case stay shown. Example: 3 messages,
        // all collapsed, with a server id gives delete_all but not delete, delete_all_overflow,
        // respond or print. One expanded message gives delete and respond, and neither delete_all
        // variant.
        if (mItemsToShow == null){
            mItemsToShow = new ArrayList<Integer>();
        }
        mItemsToShow.clear();
        for(Integer item: mMenuItemList) {
            boolean addToItemToShow = true;
            switch(item) {
                case R.id.delete_all:
                    addToItemToShow = addToItemToShow && (messageCount > 1)
                            && isAllconversationsCollapsed && holder.hasServerId;
                    break;
                case R.id.delete:
                    addToItemToShow = addToItemToShow &&
                            (!isAllconversationsCollapsed || messageCount == 1)
                            && holder.hasServerId;
                    break;
                case R.id.respond:
                    addToItemToShow = addToItemToShow && holder.supportsRespond
                            && !isAllconversationsCollapsed ;
                    break;
                case R.id.move:
                    addToItemToShow = addToItemToShow && holder.supportsMove
                            && holder.hasServerId;
                    break;
                case R.id.unread:
                    addToItemToShow = addToItemToShow && holder.supportsReadAndFlag
                            && holder.read && holder.hasServerId;
                    break;
                case R.id.read:
                    addToItemToShow = addToItemToShow && holder.supportsReadAndFlag
                            && !holder.read && holder.hasServerId;
                    break;
                case R.id.print:
                    addToItemToShow = addToItemToShow && mPrintSupported
                            && !isAllconversationsCollapsed;
                    break;
                case R.id.label:
                    addToItemToShow = addToItemToShow && holder.supportsLabels
                            && holder.hasServerId;
                    break;
                case R.id.archive:
                    addToItemToShow = addToItemToShow && holder.enablesArchive
                            && holder.hasServerId;
                    break;
                case R.id.delete_all_overflow:
                    addToItemToShow = addToItemToShow && (messageCount > 1)
                            && !isAllconversationsCollapsed && holder.hasServerId;
                    break;
                case R.id.flag_message:
                    addToItemToShow = addToItemToShow && holder.supportsReadAndFlag
                            && !holder.starred && holder.hasServerId;
                    break;
                case R.id.unflag_message:
                    addToItemToShow = addToItemToShow && holder.supportsReadAndFlag
                            && holder.starred && holder.hasServerId;
                    break;
                case R.id.reply_all:
                    // Unlike the other cases, this one replaces the starting value instead of
                    // combining with it.
                    addToItemToShow = holder.isMultipleRecipients;
                    break;
            }
            if(addToItemToShow) {
                mItemsToShow.add(item);
            }
        }
        return mItemsToShow;
    }

    /**
     * Shows the given id and hides its opposite. Added ids go to the end of the list, so the order
     * can differ from the resource order until the next rebuild.
     */
    public void toggleMenuItem(int id) {
        switch (id){
            case R.id.read: {
                updateMenuItemList(R.id.read, true);
                updateMenuItemList(R.id.unread, false);
                break;
            }
            case R.id.unread: {
                updateMenuItemList(R.id.unread, true);
                updateMenuItemList(R.id.read, false);
                break;
            }
            case R.id.flag_message: {
                updateMenuItemList(R.id.flag_message, true);
                updateMenuItemList(R.id.unflag_message, false);
                break;
            }
            case R.id.unflag_message:{
                updateMenuItemList(R.id.unflag_message, true);
                updateMenuItemList(R.id.flag_message, false);
                break;
            }
        }

        // Shows the edited list through whichever surface is in use.
        if (mToolBarManager != null && mToolBarManager.isSupported() ){
            mToolBarManager.showItems(mItemsToShow);
        } else {
            mMenuController.show(mItemsToShow);
        }
    }

    private void updateMenuItemList(Integer id, boolean add) {
        if (add){
            if (!mItemsToShow.contains(id)) {
                mItemsToShow.add(id);
            }
        } else {
            // An Integer argument selects List.remove(Object), so the id value is removed, not an
            // index.
            Integer idToRemove = id;
            mItemsToShow.remove(idToRemove);
        }
    }
    /**
     * Loaded lazily and cached in the static field.
     */
    private static List<Integer> getAllToolbarItems(Context context) {
        if (sMenuItems == null) {
            sMenuItems = MessageMenuItemsFactory.newMenuItems(context.getResources(),
                R.array.message_view_toolbar_items_to_show
            );
        }
        return sMenuItems;
    }

    @Override
    public void showOverflowMenu() {
        mActionBarController.showOverflowMenu();
    }

    /**
     * Runs on the main looper after resetAdapter; it needs a live activity and an adapter from the
     * controller.
     */
    private class SetAdapterTask implements Runnable {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            if (mActivity != null && !mActivity.isDestroyed()) {
                SavelessFragmentStatePagerAdapter adapter = mController.getAdapter();
                if (adapter != null) {
                    Logging.log(TAG, "SetAdapterTask: Successfully set adapter");
                    mViewPager.setAdapter(adapter);
                    // Jumps to the controller's position without animation, and only then installs
                    // the controller's page-change handling.
                    mViewPager.setCurrentItem(mController.getCurrentPagerPosition(), false);
                    mController.initOnPageChangeListener();
                } else {
                    Logging.log(TAG, "SetAdapterTask: adapter is destroyed or not created");
                }
            } else {
                Logging.log(TAG, "set adapter task on destroyed activity. drop task");
            }
        }
    }

    /**
     * Loads the message, account and mailbox off the main thread, then updates the menu items on
     * it.
     */
    private class UpdateActionBarItemsAsyncTask
            extends AsyncTask<Long, Void, MessagePagerController.MenuHolder>  {

        /** The expanded messageId. */
        private final long mMessageId;

        /** Count of messages displayed. */
        private final int mMessageCount;

        /**
         * Constructor.
         * @param messageId expanded messageId
         * @param messageCount number of messages displayed
         */
        public UpdateActionBarItemsAsyncTask(long messageId, int messageCount) {
            mMessageId = messageId;
            mMessageCount = messageCount;
        }

        /**
         * A finishing or missing activity means the result should be dropped.
         */
        private boolean isStillActive(Activity activity) {
            return (activity != null) && !activity.isFinishing();
        }

        @Override
        protected MessagePagerController.MenuHolder doInBackground(Long... params) {
            if (!isStillActive(mActivity)) {
                return null;
            }
            // If the message, account or mailbox is missing, the task returns null and
            // onPostExecute does nothing.
            EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(mActivity, mMessageId);
            if (msg == null) {
                Logging.error("Email",
                        "Could not retrive Message : " + mMessageId);
                return null;
            }
            Account account = Account.restoreAccountWithId(mActivity, msg.mAccountKey);
            Mailbox mailbox = Mailbox.restoreMailboxWithId(mActivity, msg.mMailboxKey);
            if (account == null || mailbox == null) {
                Logging.error("Email", "Could not retrieve "
                        + (mailbox == null ? "Mailbox" : "Account"));
                return null;
            }

            // Status stays null when there is no active page or page controller.
            MessagesController.MessageStatus status = null;
            // A local copy guards against onDestroy setting the field to null while this runs off
            // the main thread.
            final MessagePagerController pagerController = mController;
            if (pagerController != null) {
                MessageDetailsFragment mFragment = pagerController.getActiveFragment();
                if (mFragment != null && mFragment.getController() != null) {
                    status = mFragment.getController().getMessageStatus(mMessageId);
                }
            }
            return new MessagePagerController.MenuHolder(mActivity, account, msg, mailbox.mType, status);
        }

        @Override
        protected void onPostExecute(MessagePagerController.MenuHolder holder) {
            // The activity is checked again, because it may have started finishing while the
            // background work ran.
            if (holder == null || !isStillActive(mActivity)) {
                return;
            }

            updateMenuItems(mActivity, holder, mMessageCount);
            // Invalidating the menu makes the action bar redraw with the new items.
            mActionBarController.invalidateMenu();
        }
    }

    public boolean handleKeyEvent(KeyEvent event) {
        // Passes the recipient state so key handling matches the reply_all visibility.
        return mController.handleKeyEvent(event, mHasMultipleRecepients);
    }
}
