/*
 * Connects a message view pager, its adapter of message detail fragments and an activity-level
 * controller, and turns swipes, menu items, key presses and bus events into actions on the page
 * currently shown. The pager has a fixed buffer of slots. A slot is mapped to an absolute list
 * position from mRealPosition and the pager's current item, and the activity controller is asked
 * which message sits there; each message's conversation hash is cached for later moves. When a
 * selection reaches either end of the buffer, the pager jumps back to the middle slot. Reloads are
 * posted to the main thread, and only the latest pending one runs. Callers run initController
 * before using the pager, initOnPageChangeListener before selections should count, and cleanUp at
 * the end to unregister the service callback and the bus subscription.
 */
package com.android.email.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper.Components;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper.Events;
import com.amazon.pim.metrics.EmailMetricsLoggingHelper.Source;
import com.android.email.AttachmentInfo;
import com.android.email.Email;
import com.android.email.R;
import com.android.email.activity.MessageOrderManager.MessageOrderIdHolder;
import com.android.email.events.MessagesEvent;
import com.android.email.service.ServiceController;
import com.android.email.util.MessageUtils;
import com.android.email.view.MessageViewPager;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.EmailServiceCallback;
import com.android.emailcommon.service.EmailServiceStatus;
import com.android.emailcommon.utility.Utility;
import com.google.common.eventbus.Subscribe;

import java.util.Set;

/**
 * MessagePagerController manages the ViewPager and it's adapter. It is in charge of creating
 * fragments for the pager and navigating through messages.
 */

public class MessagePagerController{

    private final Activity mActivity;

    /**
     * Cleared by cleanUp; onResume and onMessagesChanged skip their work when it is null.
     */
    private UIControllerBase mActivityController;


    /**
     * Assigned in initController, so every method that reads the pager's current item needs that
     * call first.
     */
    MessageViewPager mViewPager;

    private MessageViewPagerAdapter mAdapter;

    /**
     * Id of the message being shown; getPreviousMessageId, getNextMessageId and
     * getMessageAtPosition also return it when a neighbour lookup gives -1 or -2.
     */
    private long mCurrentMessageId;
    /** Expanded in the starting message's page, which takes it once; -1 for none. */
    private long mStartingExpandedMessageId = -1;
    private static final String TAG = MessagePagerController.class.getSimpleName();

    private final MessageViewPagerOnPageChangeListener mOnPageListener;

    /**
     * Indeterminate, cancelable progress shown when printing starts; hidden in onPause and
     * dismissed in cleanUp.
     */
    ProgressDialog mPrintDialog;
    //Handler to post Load Callbacks on UI thread
    private Handler mHandler = new Handler();

    /**
     * Host callbacks for the respond and overflow menus and for toggling menu items; nulled in
     * cleanUp.
     */
    MessageViewPagerUICallback mMessageUICallback;
    /** The total number of messages that we can pager through. Could be different from
     * the number in our cursor.
     */
    private int mRealTotal = -1;
    /** The current position in the list of messages that we have pagered through to.
     * Could be different from our pager position
     */
    private int mRealPosition = -1;

    /**
     * Ids passed unchanged to every reload run by ReloadWithMessageRunnable; only initController
     * sets them.
     */
    private long mFullTextSet[];

    /**
     * The reload still queued on the main handler, kept so a newer request can cancel it.
     */
    private ReloadWithMessageRunnable mReloadMessageRunnable;

    /**
     * Starts at the adapter's middle slot (1024 / 2 = 512) and returns there whenever a selection
     * hits an edge.
     */
    private int mCurrentPagerPosition = 512;

    /**
     * Set by a ComposeStarted event; onResume then force-refreshes the current page once and
     * clears it.
     */
    private boolean mReloadAfterDrafts;

    /**
     * Message id to conversation hash, filled as neighbours and positions are looked up and read
     * whenever the activity controller is moved to a message.
     */
    private LongSparseArray<String> mMessageConversationHashCache = new LongSparseArray<>();
    /**
     * Listener for view pager transitions.
     */
    class MessageViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Stays false until init is called, so selections made while the pager is being set up are
         * ignored.
         */
        private boolean initialized = false;

        /**
         * Set just before the pager is moved here rather than by the user, so the selection that
         * move causes is not handled as a swipe.
         */
        private boolean mIgnoreNextRequest;

        private MessageViewPagerOnPageChangeListener() {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            return;
        }

        /**
         * Treats a selection as the user landing on a new message: it reads the id of the fragment
         * at that slot, moves the activity controller there with the cached conversation hash and
         * counts the open as a swipe.
         */
        @Override
        public void onPageSelected(int index) {
            // Setup the fragment for the new page.
            if (!initialized || mIgnoreNextRequest) {
                mIgnoreNextRequest = false;
                return;
            }
            long messageId = getFragmentId(index);
            mCurrentPagerPosition = index;
            mActivityController.moveTo(messageId, mMessageConversationHashCache.get(messageId));
            EmailMetricsLoggingHelper.incrementCounters(Components.EMAIL_APP,
                    Events.MESSAGE_OPENED, Source.SWIPE);
            // With 1024 slots, selecting index 0 or 1023 moves the pager to slot 512 without
            // animation and clears the adapter's ready flag, so pages created around the new slot
            // wait until loading is marked finished again.
            if (mCurrentPagerPosition == 0 || mCurrentPagerPosition == mAdapter.getCount() - 1) {
                // Jump back to the middle of the buffer without reacting to the resulting selection
                mCurrentPagerPosition = MessageViewPagerAdapter.INITIAL_STARTING_POSITION;
                mAdapter.resetOnLoad();
                mIgnoreNextRequest = true;
                mViewPager.setCurrentItem(mCurrentPagerPosition, false);
            }
            // Clearing the flag again keeps a later user swipe from being dropped when the jump
            // produced no callback.
            mIgnoreNextRequest = false;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        public void init() {
            this.initialized = true;
        }
    }


    /**
     * Subscribes to the event bus and registers the service callback, both undone by cleanUp; the
     * adapter is built on the host's child fragment manager.
     */
    public MessagePagerController(Activity activity, MessageViewPagerUICallback callback,
            UIControllerBase controller, long messageId) {
        mMessageUICallback = callback;
        mActivityController = controller;
        mActivity = activity;
        Email.subscribeEvent(this);
        mOnPageListener = new MessageViewPagerOnPageChangeListener();
        mAdapter = new MessageViewPagerAdapter(callback.getChildFragmentManager(),
                MessagePagerController.this, mActivityController);
        mPrintDialog = new ProgressDialog(mActivity);
        mPrintDialog.setTitle(R.string.print_title);
        mPrintDialog.setMessage(mActivity.getString(R.string.print_message));
        mPrintDialog.setCancelable(true);
        mPrintDialog.setIndeterminate(true);
        ServiceController.addCallback(mServiceCallback);
    }

    public MessageViewPagerAdapter getAdapter() {
        return mAdapter;
    }


    public boolean isTextBeingSelected() {
        return getActiveFragment() != null ? getActiveFragment().isTextBeingSelected() : false;
    }

    public void notifyAvatarChange() {
        Email.postEvent(MessagesEvent.create(TAG, MessagesEvent.Type.ContactAvatarChanged));
    }

    /**
     * Must run before the pager is used: it sets the pager, the starting message, the message to
     * expand once in the first page and the full-text ids passed on every reload.
     */
    public void initController(MessageViewPager viewPager, long messageId, long expandedMessageId,
            long[] fulTextSetIds) {
        mCurrentMessageId = messageId;
        mStartingExpandedMessageId = expandedMessageId;
        mViewPager = viewPager;
        mFullTextSet = fulTextSetIds;
    }

    /**
     * Mutates the holder the activity controller returns: an id of -1 (no neighbour) becomes the
     * current message id, otherwise the neighbour's conversation hash is cached under its id.
     */
    public MessageOrderIdHolder getPreviousMessageId() {
        MessageOrderIdHolder messageOrderIdHolder = mActivityController.getPreviousMessageId();
        if (messageOrderIdHolder.mMessageId == -1) {
            messageOrderIdHolder.mMessageId = mCurrentMessageId;
        } else {
            mMessageConversationHashCache.put(messageOrderIdHolder.mMessageId,
                    messageOrderIdHolder.mConversationHash);
        }
        return messageOrderIdHolder;
    }

    /**
     * Same rules as getPreviousMessageId, applied to the other neighbour.
     */
    public MessageOrderIdHolder getNextMessageId() {
        MessageOrderIdHolder messageOrderIdHolder = mActivityController.getNextMessageId();
        if (messageOrderIdHolder.mMessageId == -1) {
            messageOrderIdHolder.mMessageId = mCurrentMessageId;
        } else {
            mMessageConversationHashCache.put(messageOrderIdHolder.mMessageId,
                    messageOrderIdHolder.mConversationHash);
        }
        return messageOrderIdHolder;
    }

    /**
     * Goes through the active fragment's controller, so a page must be primary.
     */
    public AttachmentInfo findAttachmentInfo(long attachmentId) {
        return mAdapter.getActiveFragment().getController().findAttachmentInfo(attachmentId);
    }

    public long getMessageId() {
        return mCurrentMessageId;
    }

    /**
     * One-shot: if initController set 42, the first call returns 42 and every later call returns
     * -1 until initController runs again.
     */
    public long takeStartingExpandedMessageId() {
        long expandedMessageId = mStartingExpandedMessageId;
        mStartingExpandedMessageId = -1;
        return expandedMessageId;
    }

    public void reloadWithMessage(long nextMessage, long expandedMessageId) {
        reloadWithMessage(nextMessage, expandedMessageId, false);
    }

    /**
     * Records the new id at once so getMessageId reflects it before the reload runs, cancels any
     * reload still queued and posts a new one, so rapid calls collapse into the last; the posted
     * reload always forces.
     */
    public synchronized void reloadWithMessage(long nextMessage,
            long expandedMessageId,
            boolean forceReload) {
        mCurrentMessageId = nextMessage;
        if (mReloadMessageRunnable != null) {
            Utility.getMainHandler().removeCallbacks(mReloadMessageRunnable);
        }
        mReloadMessageRunnable = new ReloadWithMessageRunnable(nextMessage, expandedMessageId);
        Utility.getMainHandler().post(mReloadMessageRunnable);
    }

    /**
     * Runs on the main thread: it sets the current id, clears the adapter's ready flag and reloads
     * the active page with the stored expanded id and the full-text ids.
     */
    private class ReloadWithMessageRunnable implements Runnable {

        private long mMessageId;
        private long mExpandedMessageId;

        public ReloadWithMessageRunnable(long messageId, long expandedMessageId) {
            mMessageId = messageId;
            mExpandedMessageId = expandedMessageId;
        }

        @Override
        public void run() {
            // Does nothing after cleanUp has nulled the adapter.
            if(mAdapter!=null) {
                mCurrentMessageId = mMessageId;
                mAdapter.resetOnLoad();
                mAdapter.reloadWithMessage(mMessageId, mExpandedMessageId, mFullTextSet, true);
            }
        }

    }

    /**
     * getFragmentAt returns null for positions outside the fragment list, and those are skipped.
     */
    private void refreshFragment(int position, long id, boolean forceRefresh) {
        MessageDetailsFragment fragment = mAdapter.getFragmentAt(position);
        if (fragment != null) {
            fragment.reloadFragmentWithMessage(id, forceRefresh);
        }
    }

    private void refreshPreviousFragment(long id, boolean forceRefresh) {
        refreshFragment(mViewPager.getCurrentItem() - 1, id, forceRefresh);
    }

    private void refreshCurrentFragment(boolean forceRefresh) {
        refreshFragment(mViewPager.getCurrentItem(), mCurrentMessageId, forceRefresh);
    }

    private void refreshNextFragment(long id, boolean forceRefresh) {
        refreshFragment(mViewPager.getCurrentItem() + 1, id, forceRefresh);
    }

    /**
     * Since we keep track of a few more positions than we actually have cursor data for,
     * the ids for a few of those positions are blank by default. This method will refresh them
     * if necessary. It will skip the fragment it actually doesn't want to get because if that one
     * is still null when we finish scrolling it's because we don't have data for it.
     */
    private void checkAndRefreshSurroundingFragments() {
        long nextId = getNextMessageId().mMessageId;
        long prevId = getPreviousMessageId().mMessageId;
        long fragmentNextId = getNextFragmentId();
        long fragmentPrevId = getPreviousFragmentId();
        // The id from getNextMessageId belongs in the slot left of the current one and the id from
        // getPreviousMessageId in the slot right of it; each slot is reloaded only when it shows
        // another id. For example, next id 7 with the left slot showing -1 forces a reload of 7
        // there.
        if (nextId != -1L && nextId != fragmentPrevId) {
            refreshPreviousFragment(nextId, true);
        }
        if (prevId != -1L && prevId != fragmentNextId) {
            refreshNextFragment(prevId, true);
        }
    }

    /**
     * -1 when the slot has no fragment.
     */
    private long getFragmentId(int position) {
        MessageDetailsFragment fragment = mAdapter.getFragmentAt(position);
        return fragment != null ? fragment.getController().getMessageId() : -1;
    }

    private long getPreviousFragmentId() {
        return getFragmentId(mViewPager.getCurrentItem() - 1);
    }

    private long getNextFragmentId() {
        return getFragmentId(mViewPager.getCurrentItem() + 1);
    }

    /**
     * Null when the adapter has no primary page.
     */
    public MessagesController getActiveFragmentController() {
        MessageDetailsFragment fragment = mAdapter.getActiveFragment();
        return fragment != null ? fragment.getController() : null;
    }

    private MessageDetailsConversationAdapter getActiveFragmentAdapter() {
        MessageDetailsFragment fragment = mAdapter.getActiveFragment();
        return fragment != null ? fragment.getAdapter() : null;
    }

    /**
     * Responds to a menufItem selection from the menu and redirects it to the fragment's
     * controller
     *
     * @param itemId itemId of the menu selection
     * @return was the click handled
     */
    public boolean handleOptionItemSelected(final int itemId) {
        boolean handled = true;
        final MessagesController controller = getActiveFragmentController();
        //If the controller is null, return true. Often if we run into problems getting the
        //controller, it means the action has been handled underneath and taken care of.
        if (controller == null) {
            return handled;
        }
        // Unknown ids return false so the host can handle them; known ids report handled even when
        // the action changes nothing.
        switch (itemId) {
            case R.id.reply:
                controller.reply();
                break;
            case R.id.forward:
                controller.forward();
                break;
            case R.id.delete:
                controller.delete();
                break;
            case R.id.respond:
                mMessageUICallback.showRespondMenu();
                break;
            case R.id.move:
                controller.moveAll(false);
                break;
            // Each read/unread and flag/unflag action toggles the opposite menu item after
            // changing the state.
            case R.id.unread:
                setReadStatus(false);
                mMessageUICallback.toggleMenuItem(R.id.read);
                break;
            case R.id.read:
                setReadStatus(true);
                mMessageUICallback.toggleMenuItem(R.id.unread);
                break;
            // The dialog is shown before printing starts and is hidden in onPause.
            case R.id.print:
                mPrintDialog.show();
                mAdapter.getActiveFragment().getController().print();
                break;
            case R.id.label:
                controller.moveAll(true);
                break;
            case R.id.archive:
                controller.archive();
                break;
            case R.id.flag_message:
                setFlagged(true);
                mMessageUICallback.toggleMenuItem(R.id.unflag_message);
                break;
            case R.id.unflag_message:
                setFlagged(false);
                mMessageUICallback.toggleMenuItem(R.id.flag_message);
                break;
            case R.id.delete_all:
            case R.id.delete_all_overflow:
                controller.deleteAll();
                break;
            case R.id.reply_all:
                controller.replyAll();
                break;
            case R.id.new_message:
                // Starts a new message for the activity controller's actual account instead of
                // going through the page's controller.
                MessageCompose.startNewMessage(mActivity, mActivityController.getActualAccountId());
                break;
            default:
                return false;
        }
        return handled;
    }

    /**
     * Responds to a key event from the message view by redirecting it to the appropriate method
     *
     * @param event the key event
     * @param hasMultipleRecipients whether reply all applies to the current message
     * @return was the key event handled
     */
    public boolean handleKeyEvent(KeyEvent event, boolean hasMultipleRecipients) {
        // Maps keyboard shortcuts onto handleOptionItemSelected: forward-delete deletes; Ctrl with
        // R, F, U, Q or P replies, forwards, marks unread, marks read or prints; Ctrl+Shift with
        // R, G or S replies all, flags or moves; Menu opens the overflow. Any other combination
        // returns false.
        boolean handled = true;
        boolean cntrlShiftPressed = (event.getModifiers() & KeyEvent.META_CTRL_ON) != 0
                && (event.getModifiers() & KeyEvent.META_SHIFT_ON) != 0;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_FORWARD_DEL:
                return handleOptionItemSelected(R.id.delete);
            case KeyEvent.KEYCODE_R:
                // Ctrl+Shift+R is checked before plain Ctrl, so with a single recipient it returns
                // false instead of falling back to reply.
                if (cntrlShiftPressed) {
                    if (hasMultipleRecipients) {
                        return handleOptionItemSelected(R.id.reply_all);
                    }
                } else if (event.isCtrlPressed()) {
                    return handleOptionItemSelected(R.id.reply);
                }
                break;
            case KeyEvent.KEYCODE_F:
                if (event.isCtrlPressed()) {
                    return handleOptionItemSelected(R.id.forward);
                }
                break;
            case KeyEvent.KEYCODE_U:
                if (event.isCtrlPressed()) {
                    return handleOptionItemSelected(R.id.unread);
                }
                break;
            case KeyEvent.KEYCODE_Q:
                if (event.isCtrlPressed()) {
                    return handleOptionItemSelected(R.id.read);
                }
                break;
            case KeyEvent.KEYCODE_P:
                if (event.isCtrlPressed()) {
                    return handleOptionItemSelected(R.id.print);
                }
                break;
            case KeyEvent.KEYCODE_G:
                if (cntrlShiftPressed) {
                    return handleOptionItemSelected(R.id.flag_message);
                }
                break;
            case KeyEvent.KEYCODE_S:
                if (cntrlShiftPressed) {
                    return handleOptionItemSelected(R.id.move);
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                mMessageUICallback.showOverflowMenu();
                return handled;
            default:
                return false;
        }
        return false;
    }

    /**
     * The metric is counted before the controller is looked up, and an active page is required.
     */
    private void setReadStatus(boolean read) {
        EmailMetricsLoggingHelper.incrementCounters(Components.EMAIL_MESSAGE_DETAILS,
                Events.MESSAGE_READ_UNREAD);
        MessagesController controller = mAdapter.getActiveFragment().getController();
        if (controller != null) {
            controller.setRead(read);
        }
    }

    private void setFlagged(boolean flag) {
        EmailMetricsLoggingHelper.incrementCounters(Components.EMAIL_MESSAGE_DETAILS,
                Events.MESSAGE_FLAG);
        MessagesController controller = mAdapter.getActiveFragment().getController();
        if (controller != null) {
            controller.setFlagged(flag);
        }
    }

    /**
     * Instance initializers run in declaration order, so mHandler already exists when this
     * callback is built with it and the constructor can register it. Each status update is logged
     * and posted on the bus as a loading-progress event carrying the message id and status code,
     * without the progress value.
     */
    private final EmailServiceCallback mServiceCallback =
            new EmailServiceCallback(mHandler) {
                @Override
                public void loadFullMessageStatus(long messageId, int statusCode, int progress) {
                    Logging.log(TAG, ">> loadFullMessageStatus [MessageViewFragmentBase] ",
                            messageId, " ", EmailServiceStatus.toString(statusCode));
                    final MessagesEvent.EventData result = new MessagesEvent.EventData(
                            messageId, statusCode);

                    Email.postEvent(MessagesEvent.create(TAG,
                            MessagesEvent.Type.MessageLoadingProgressUpdated, null,
                            result));
                }
            };

    /**
     * A compose started while this view was active makes the current page reload when the user
     * returns.
     */
    public void onResume() {
        if (mReloadAfterDrafts) {
            mReloadAfterDrafts = false;
            refreshCurrentFragment(true);
        }
        if(mActivityController != null) {
            mActivityController.onMessageViewResume();
        }
    }

    public boolean isActiveFragment(MessageDetailsFragmentBase messageDetailsFragment) {
        return messageDetailsFragment == mAdapter.getActiveFragment();
    }

    public MessageDetailsFragment getActiveFragment() {
        return mAdapter != null ? mAdapter.getActiveFragment() : null;
    }

    public void onTouchIntercepted(MotionEvent ev) {
        if (mAdapter != null && mAdapter.getActiveFragment() != null) {
            mAdapter.getActiveFragment().onTouchIntercepted(ev);
        }
    }

    /**
     * Marks the adapter ready so new pages load their real messages, then puts the right ids in
     * the neighbouring slots.
     */
    public void onViewPagerScroll() {
        mAdapter.onLoadFinished();
        checkAndRefreshSurroundingFragments();
    }

    /**
     * Moves one page programmatically: direction 1 goes to the slot left of the current item and
     * back one list position, -1 goes right and forward. Example: current item 512, mRealPosition
     * 3, mRealTotal 10, direction -1 gives slot 513 and position 4, which is in range, so the
     * pager animates there and true is returned.
     */
    public boolean swipeTo(int direction) { //Increasing direction means scrolling left.

        boolean scroll = false;
        if (mAdapter != null) {
            checkAndRefreshSurroundingFragments();
            int nextItem = mViewPager.getCurrentItem() - direction;
            long consequentId = mAdapter.getMessageIdOfItem(nextItem);
            if (consequentId != mCurrentMessageId) { //We have a fragment for it, we can scroll
                int consequentPosition = mRealPosition - direction;
                // Until onMessagesChanged runs both values are -1, so no swipe passes this check.
                if (consequentPosition >= 0 && consequentPosition < mRealTotal) {
                    mRealPosition = consequentPosition; //We update our real position
                    mViewPager.setCurrentItem(nextItem, true);
                    scroll = true;
                }
            }
        }
        return scroll;
    }

    public void onPause() {
        if (mPrintDialog != null && mPrintDialog.isShowing()) {
            mPrintDialog.hide();
        }
    }

    public MessageViewPagerOnPageChangeListener getOnPageChangeListener() {
        return mOnPageListener;
    }

    public void initOnPageChangeListener() {
        mOnPageListener.init();
    }

    /**
     * Converts a pager slot to a list position relative to the current item: with mRealPosition 10
     * and current item 512, slot 513 asks for position 11 and slot 511 for position 9. A -2 answer
     * becomes the current message id, and any conversation hash returned is cached under the
     * resulting id.
     */
    public long getMessageAtPosition(int position) {
        // We get the absolute position from the relative one
        MessageOrderIdHolder messageQueryHolder = mActivityController.getMessageAtPosition(
                mRealPosition + position - mViewPager.getCurrentItem());
        if (messageQueryHolder.mMessageId == -2) {
            messageQueryHolder.mMessageId = mCurrentMessageId;
        }
        if (messageQueryHolder.mConversationHash != null) {
            mMessageConversationHashCache.put(messageQueryHolder.mMessageId,
                    messageQueryHolder.mConversationHash);
        }
        return messageQueryHolder.mMessageId;
    }

    /**
     * Records the list's current position and size and the cursor's message id. While the adapter
     * is not marked ready, it force-reloads the active page if that page shows another message and
     * then marks the adapter ready; the list selection always follows the current message.
     */
    public void onMessagesChanged(int realPosition, int realTotal) {
        if (mActivityController != null) {
            mRealPosition = realPosition;
            mRealTotal = realTotal;
            mCurrentMessageId = mActivityController.getCursorMessageId();
            if (!mAdapter.isLoadFinished()) {
                MessageDetailsFragment currentFragment = getActiveFragment();
                if (currentFragment != null) {
                    if (currentFragment.getController().getMessageId() != mCurrentMessageId) {
                        refreshCurrentFragment(true);
                    }
                }

                mAdapter.onLoadFinished();
            }
            mActivityController.selectMessageInList(mCurrentMessageId);
        }
    }

    public boolean isScrollingInFragment() {
        return mAdapter != null && mAdapter.getActiveFragment() != null ? mAdapter
                .getActiveFragment().isScrolling() : false;
    }

    /**
     * Both locks hold while the real values are still -1, because -1 <= 0 and -1 >= -2.
     */
    public boolean shouldLockLeft() {
        return mRealPosition <= 0;
    }

    public boolean shouldLockRight() {
        return mRealPosition >= mRealTotal - 1;
    }

    /**
     * Older is forward in the list (direction -1, the slot to the right); refused at the last
     * position.
     */
    public boolean swipeOlder() {
        return mRealPosition != mRealTotal - 1 ? swipeTo(-1) : false;
    }

    /**
     * Newer is back in the list (direction 1); refused at position 0.
     */
    public boolean swipeNewer() {
        return mRealPosition != 0 ? swipeTo(1) : false;
    }

    public int getCurrentPagerPosition() {
        return mCurrentPagerPosition;
    }

    /**
     * Releases what the constructor set up. onViewPagerScroll and other methods that use the
     * adapter or pager without a null check must not run afterwards.
     */
    public void cleanUp() {
        if (mPrintDialog != null) {
            mPrintDialog.dismiss();
        }
        ServiceController.removeCallback(mServiceCallback);
        mActivityController = null;
        mViewPager = null;
        mAdapter.onDestroy();
        mAdapter = null;
        mMessageUICallback = null;
        Email.unsubscribeEvent(this);
    }

    /**
     * Moves the activity controller first, using the cached conversation hash, then queues the
     * page reload.
     */
    public void moveToMessage(long currentMessageId, long messageStartingPoint) {
        mActivityController.moveTo(currentMessageId, mMessageConversationHashCache
                .get(currentMessageId));
        reloadWithMessage(currentMessageId, messageStartingPoint);
    }

    /**
     * Receives messages events from the bus. ComposeStarted arms a refresh for the next onResume.
     * MessageExpanded counts only when its tag matches the active fragment's id and the message id
     * is neither -1 nor -2 and is unread in the controller's status; every other event type is
     * ignored.
     */
    @Subscribe
    public void onControllerEvent(MessagesEvent event) {
        MessagesController controller = null;

        MessageDetailsFragment activeFragment = getActiveFragment();
        if (activeFragment != null) {
            controller = activeFragment.getController();
        }
        switch (event.mType) {
            case ComposeStarted:
                mReloadAfterDrafts = true;
                break;
            case MessageExpanded:
                if(activeFragment != null && TextUtils.equals(event.mTag, activeFragment.mFragmentId)) {
                    long messageId = event.mData.mMessageId;
                    Boolean isMessageRead = controller != null
                            ? controller.getMessageStatus(messageId).mIsRead : null;
                    if (messageId != -2L
                            && messageId != -1L
                            && controller != null
                            && isMessageRead != null
                            && !isMessageRead) {
                        controller.messageExpanded(messageId);
                    }
                }
                break;


        }
    }

    /**
     * Snapshot of which message menu actions apply, computed once in the constructor from the
     * account, the message, the mailbox type and any status the controller has loaded.
     */
    public static class MenuHolder {

        final boolean isInbox;
        final boolean supportsMove;
        final boolean supportsLabels;
        final boolean supportsReadAndFlag;
        final boolean supportsRespond;
        final boolean isMultipleRecipients;
        final boolean hasServerId;


        final boolean read;
        final boolean starred;
        final boolean enablesArchive;



        public MenuHolder(Context context, Account account, EmailContent.Message msg, int mailboxType, MessagesController.MessageStatus loadedMessageStatus) {
            // A null account gives a null protocol and address and account id -1.
            final String serviceType = (account == null) ? null : account.getEmailProtocol(context);
            final String accountMailAddress = (account == null) ? null : account.mEmailAddress;
            final long accountId = (account == null) ? -1L : account.mId;
            boolean enablesArchive = false;

            boolean read = false;
            boolean starred = false;

            // -1: no mailbox type, 0: inbox, 4: outbox
            if (mailboxType != -1) {
                isInbox = mailboxType == Mailbox.TYPE_INBOX;
                supportsMove = Account.supportsMove(serviceType) && Mailbox.canHaveMessagesMoved(mailboxType);
                supportsLabels = supportsMove
                        && Account.supportsLabels(context, accountId);
                // Archive needs label support and an archivable mailbox; below, it also needs at
                // least one label on the message.
                enablesArchive = supportsLabels && Mailbox.isArchivable(mailboxType);
                supportsReadAndFlag = mailboxType != Mailbox.TYPE_OUTBOX;
                supportsRespond = mailboxType != Mailbox.TYPE_OUTBOX;
            } else {
                isInbox = false;
                supportsMove = false;
                supportsLabels = false;
                supportsReadAndFlag = false;
                supportsRespond = false;
            }
            boolean isMultipleRecipients = false;

            boolean hasServerId = false;
            if (msg != null) {
                starred = msg.mFlagFavorite;
                read = msg.mFlagRead;

                isMultipleRecipients = Utility.isMultipleRecipients(
                        accountMailAddress, msg);

                if (enablesArchive) {
                    Set<Long> labels = MessageUtils.getLabels(
                            context, accountId, msg.mLabels, msg.mMailboxKey);
                    // Without a message this check is skipped and archive keeps the value worked
                    // out from the mailbox alone.
                    if (labels.size() == 0) {
                        enablesArchive = false;
                    }
                }

                hasServerId = !TextUtils.isEmpty(msg.mServerId);
            }
            // A loaded status overrides a stored flag only where it was updated: a message stored
            // unread whose status has an updated read value of true yields read = true.
            read = loadedMessageStatus != null && loadedMessageStatus.isReadUpdated() ? loadedMessageStatus.mIsRead : read;
            starred = loadedMessageStatus != null && loadedMessageStatus.isFlaggedUpdated() ? loadedMessageStatus.mIsFlagged : starred;
            this.read = read;
            this.starred = starred;
            this.enablesArchive=enablesArchive;
            this.isMultipleRecipients = isMultipleRecipients;
            this.hasServerId=hasServerId;
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public UIControllerBase getActivityController() {
        return mActivityController;
    }
}
