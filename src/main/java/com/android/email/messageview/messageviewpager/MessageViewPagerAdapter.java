/*
 * Supplies message view fragments to a ViewPager from the imitation cursor that the
 * ActivityController owns, and listens to that pager's page changes. getCount gives one page in
 * singleton mode, without a controller or in single open mode, a frozen count while stop-listening
 * is set, and otherwise the cursor's count. getItemPosition maps fragments back to pages by
 * message id. Selecting a page pushes its value to the controller. Reaching the idle scroll state
 * posts a delayed handler message that loads the current page and then its neighbours. setPager
 * and setActivityController must be called before pages are useful, because without a controller
 * every page falls back to the default value.
 */
package com.android.email.messageview.messageviewpager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.view.ViewGroup;

import com.android.email.Email;
import com.android.email.activity.MessageListXL;
import com.android.email.activity.UIHandler;
import com.android.email.activity.messagelist.ConversationData;
import com.android.email.activity.messagelist.FolderWatcher;
import com.android.email.messageview.MessageViewFragment;
import com.android.email.messageview.MessageViewFragmentBase;
import com.android.email.util.EmailFeature;

import java.util.ArrayList;

public class MessageViewPagerAdapter extends FragmentStatePagerAdapter2
        implements ViewPager.OnPageChangeListener {

    /**
     * Count that getCount reports while mStopListeningMode is set, in place of the cursor's live
     * count.
     */
    private int mLastKnownCount;
    private ActivityController mController;
    private MessageViewPager mPager;
    /**
     * Last position onPageSelected handled; starting at -1 makes the first selection count as a
     * new page.
     */
    private int mPrevPosition = -1;
    /**
     * Set by onPageSelected when the page really changed; the handler's onPageChange consumes and
     * clears it.
     */
    private boolean mNewPageSelected = false;
    /**
     * True when conversation view mode is on and the message was opened from the widget or the
     * indicator bar; getCount then stays at 1.
     */
    private boolean mIsSingleMode = false;
    private boolean mSingletonMode = false;
    private MessageViewValue mInitialMessageViewValue;
    private MessageViewPagerController mPagerController;
    private boolean mInDataSetChange = false;
    private boolean mStopListeningMode = false;
    /**
     * Last value looked up by getMessageViewPosition(MessageViewValue); getItem shows it when the
     * folder option or single mode pins the pager to one message.
     */
    private MessageViewValue tempValue = null;
    /**
     * Stays -1 until the pager reports its first scroll state; before that, onPageSelected does
     * not push values to the controller.
     */
    private int mCurrentScrollState = -1;
    private InnerHandler mHandler = new InnerHandler();

    public MessageViewPagerAdapter(FolderWatcher folderWatcher, FragmentManager fragmentManager,
            MessageViewValue initialMessageViewValue,
            MessageViewPagerController pagerController) {
        super(fragmentManager, false);
        mInitialMessageViewValue = initialMessageViewValue;
        mPagerController = pagerController;
        // The initial value must not be null here, because its open mode decides single mode.
        mIsSingleMode = EmailFeature.isConversationViewMode()
                && (mInitialMessageViewValue.mMessageOpenMode == UIHandler.SELECT_MESSAGE_ON_WIDGET
                || (mInitialMessageViewValue.mMessageOpenMode
                        == UIHandler.SELECT_MESSAGE_ON_INDICATORBAR));
    }

    /**
     * Puts the pager into/out of a mode where paging is impossible (when singletonMode == true).
     * A change of the mode notifies the data set change.
     */
    public void setSingletonMode(boolean singletonMode) {
        // Only a real change of mode rebuilds the pages, so repeated calls with the same flag cost
        // nothing.
        if (mSingletonMode != singletonMode) {
            mSingletonMode = singletonMode;
            notifyDataSetChanged();
        }
    }

    /**
     * If singletonMode is set or there is no cursor, then paging is completely disabled.
     */
    public boolean isPagingDisabled(MessageViewPagerImitationCursor cursor) {
        return mSingletonMode || cursor == null;
    }

    private MessageViewPagerImitationCursor getCursor() {
        final MessageViewPagerImitationCursor cursor;
        if (mController == null) {
            // This is expected on the tail of a teardown of the parent conversation view, but if
            // we receive messages outside of that, something is amiss.
            if (EmailFeature.DEBUG_NEWPAGER) {
                Email.logi2("DEBUG_NEWPAGER", "[MVP] Pager adapter has a null controller."
                        + " If the conversation view is going away, this is fine.  Otherwise,"
                        + " the state is inconsistent");
            }
            cursor = null;
        } else {
            cursor = mController.getMessageViewPagerImitationCursor();
        }
        return cursor;
    }

    @Override
    public Fragment getItem(int position) {
        final MessageViewValue value;
        final MessageViewPagerImitationCursor cursor = getCursor();

        // Every requested position gets the default value, and the value's position is forced to 0
        // to match the single page.
        if (isPagingDisabled(cursor)) {
            if (position != 0) {
                // defensive, this isn't expected
                if (EmailFeature.DEBUG_NEWPAGER) {
                    Email.logw2("DEBUG_NEWPAGER",
                            "[MVP] pager cursor is null and position is non-zero: %d", position);
                }
            }
            value = getDefaultMessageViewValue();
            value.mPosition = 0;
        } else if (getCursor()  != null && (getCursor().folderOptionCheck() || mIsSingleMode)) {
            if (tempValue == null) {
                value = cursor.getMessageViewValue(mInitialMessageViewValue.mPosition);
            } else {
                value = tempValue;
            }
        } else {
            // A failed seek yields no fragment for that position.
            if (!cursor.moveToPosition(position)) {
                Email.loge2("DEBUG_NEWPAGER",
                        "[MVP] unable to seek to ConversationCursor pos=%d (%s)", position, cursor);
                return null;
            }

            value = cursor.getMessageViewValue(position);
            value.mPosition = position;
        }
        final MessageViewFragment messageViewFragment = getMessageViewFragment(value);

        if (messageViewFragment != null && mPager != null) {
            // Gives the new fragment the pager's callback and folder watcher, so it reports to the
            // same places as the pager.
            messageViewFragment.setCallback(mPager.getCallback(), mPager.getFolderWatcher());
        }

        if (EmailFeature.DEBUG_NEWPAGER) {
            Email.logd2("DEBUG_NEWPAGER",
                    "[MVP] IN PagerAdapter.getItem, frag=%s value=%s this=%s", messageViewFragment,
                    value, this);
        }

        return messageViewFragment;
    }

    private MessageViewFragment getMessageViewFragment(MessageViewValue value) {
        MessageViewFragment fragment = null;
        // A null initial value or a null page value produces no fragment; isCreateOpen is true
        // only when the message ids compare equal.
        if (mInitialMessageViewValue != null && value != null) {
            // The fragment of the initially opened message is created as open
            final boolean isCreateOpen =
                    (mInitialMessageViewValue.mMessageId.compareTo(value.mMessageId) == 0);
            if (EmailFeature.DEBUG_MESSAGE_OPEN_TIME_CHECK) {
                EmailFeature.debugTime("DEBUG_MESSAGE_OPEN_TIME_CHECK",
                        "MessageViewPagerAdapter::getMessageViewFragment(mInitialMessageViewValue["
                        + mInitialMessageViewValue + "] v[" + value + "] createOpen["
                        + isCreateOpen + "]) - start");
            }
            fragment = MessageViewFragment.newInstance(value, isCreateOpen);
        }

        if (fragment != null) {
            fragment.setBottomActionBarControlListener(
                    new MessageViewFragmentBase.BottomActionBarControlListener() {
                        @Override
                        public void onBottomActionBarControl(Fragment f) {
                            // Only the fragment the user currently sees may change the bottom
                            // action bar, so offscreen neighbours loading in the background leave
                            // it alone.
                            if (mPagerController != null && f != null
                                    && ((MessageViewFragment) f).isUserVisible()) {
                                mPagerController.setEnableBottomActionBarButton(
                                        (MessageViewFragment) f);
                            }
                        }
                    });

            fragment.setAutoFitChangeListener(new MessageViewFragmentBase.AutoFitChangeListener(){
                @Override
                public void onAutoFitChange() {
                    if (mPagerController != null) {
                        mPagerController.onAutofitChange();
                    }
                }
            });
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Starts at 1 so singleton and single-mode cases fall through with one page.
        int count = 1;
        if (mStopListeningMode) {
            if (EmailFeature.DEBUG_NEWPAGER) {
                final MessageViewPagerImitationCursor cursor = getCursor();
                if (EmailFeature.DEBUG_NEWPAGER) {
                    Email.logd2("DEBUG_NEWPAGER",
                            "[MVP] getCount stopListeningMode, returning lastKnownCount=%d. " +
                            "cursor=%s real count=%s",
                            mLastKnownCount, cursor, (cursor != null ? cursor.getCount() : "N/A"));
                }
            }
            count = mLastKnownCount;
        } else {
            final MessageViewPagerImitationCursor cursor = getCursor();
            if (isPagingDisabled(cursor)) {
                if (EmailFeature.DEBUG_NEWPAGER) {
                    Email.logd2("DEBUG_NEWPAGER",
                            "[MVP] getCount, returning 1 (effective singleton). cursor=%s", cursor);
                }
            } else if (!mIsSingleMode) {
                // Single mode keeps the count at 1 even when the cursor holds many messages.
                count = cursor.getCount();
            }
        }
        return count;
    }

    @Override
    public int getItemPosition(Object object) {
        // A null object maps to page 0. Otherwise the fragment's parent id is looked up in the
        // cursor, and POSITION_NONE comes back when it is gone, which tells the pager to drop that
        // page.
        int pos = 0;
        if (object != null) {
            if (!(object instanceof MessageViewFragment)) {
                if (EmailFeature.DEBUG_NEWPAGER) {
                    Email.logw2("DEBUG_NEWPAGER",
                            "[MVP] getItemPosition received unexpected item: %s", object);
                }
            }
            final MessageViewFragment frag = (MessageViewFragment) object;
            pos = getMessageViewPosition(frag.getParentId());
        }
        return pos;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        MessageViewFragment frag = (MessageViewFragment) object;
        if (frag != null) {
            // With the folder option set, both navigation arrows are disabled. Otherwise previous
            // is enabled past the first page and next before the last one; for example, with 5
            // pages at position 4 only previous is enabled.
            if (getCursor() != null && getCursor().folderOptionCheck()) {
                mPagerController.setNavigationMenu(frag, false, false);
            } else {
                mPagerController.setNavigationMenu(frag, position > 0, position < getCount() - 1);
            }

            if (mPager != null) {
                // The primary fragment copies the pager's fragment-in, split and action mode
                // flags, so a page that becomes primary picks up state the pager recorded while
                // another page was shown.
                if (mPager.getFragmentIn()) {
                    frag.onFragmentIn();
                } else {
                    frag.onFragmentOut();
                }
                frag.onSplitChanged(mPager.getIsSplitMode());
                frag.onActionModeOpen(mPager.isActionModeOpen());
            }
        } else {
            Email.loge2("DEBUG_NEWPAGER",
                    "[MVP] IN PagerAdapter.setPrimaryItem is null, pos=%d, frag=%s",
                    position, object);
        }

        if (EmailFeature.DEBUG_NEWPAGER) {
            Email.logd2("DEBUG_NEWPAGER",
                    "[MVP] IN PagerAdapter.setPrimaryItem, pos=%d, frag=%s",
                    position, object);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        // append some interesting state
        sb.setLength(sb.length()-1); // remove the trailing '}'
        sb.append(" detachedMode=");
        sb.append(" singletonMode=");
        sb.append(mSingletonMode);
        sb.append(" mController=");
        sb.append(mController);
        sb.append(" mPager=");
        sb.append(mPager);
        sb.append(" mStopListening=");
        sb.append(mStopListeningMode);
        sb.append(" mLastKnownCount=");
        sb.append(mLastKnownCount);
        sb.append(" cursor=");
        sb.append(getCursor());
        sb.append("}");
        return sb.toString();
    }

    @Override
    public void notifyDataSetChanged() {
        // When the folder option or single mode pins the pager to one message, nothing is rebuilt.
        if ((getCursor() != null && getCursor().folderOptionCheck())
                || (mInitialMessageViewValue != null && mIsSingleMode)) {
            // nothing to do when the folder option is set or in single mode
        } else {
            // A message deleted on the conversation view is handled by moving the current fragment
            // to the next conversation message instead of rebuilding the pages. If the UI handler,
            // folder watcher, list fragment or thread list is missing, nothing changes and the
            // deleted flag stays set.
            if (getCursor() != null
                    && getCursor().getDeletedMessageOnConversationView()) {
                MessageListXL messageListXLActivity = null;
                if (mCurrentPrimaryItem != null) {
                    // mCurrentPrimaryItem comes from the superclass; its activity is expected to
                    // be a MessageListXL, which leads to the UI handler and folder watcher.
                    messageListXLActivity = (MessageListXL) mCurrentPrimaryItem.getActivity();
                }
                UIHandler uiHandler = null;
                if (messageListXLActivity != null) {
                    uiHandler = messageListXLActivity.getUIHandler();
                }
                FolderWatcher folderWatcher = null;
                if (uiHandler != null) {
                    folderWatcher = uiHandler.getFolderWatcher();
                }
                ArrayList<ConversationData> as = null;
                // The thread list is fetched and the next message selected only with the new
                // conversation view in conversation mode, and only when the cursor reports a next
                // id other than -1.
                if (EmailFeature.IsUseNewConversationView()
                        && EmailFeature.isConversationViewMode()
                        && getCursor() != null
                        && getCursor().nextMessageIdforConversation() != -1) {
                    if (uiHandler != null) {
                        as = uiHandler.getMailThreadMessagePackList(getCursor()
                                .nextMessageIdforConversation());
                    }
                    if (folderWatcher != null) {
                        folderWatcher.selectMessage(
                                getCursor().nextMessageIdforConversation());
                    }
                }
                if (uiHandler != null && folderWatcher != null
                        && uiHandler.getMessageListFragment() != null
                        && as != null && getCursor() != null) {
                    // The replacement value combines the next message id, the watcher's mailbox,
                    // that id's position in the message list and its thread list.
                    MessageViewValue value = new MessageViewValue(
                            getCursor().nextMessageIdforConversation(),
                            folderWatcher.getMailboxId(),
                            uiHandler.getMessageListFragment()
                                    .getCursorPosition(getCursor().nextMessageIdforConversation()),
                            as);
                    uiHandler.getMessageListFragment().refreshList();
                    final MessageViewFragment messageViewFragment =
                        (MessageViewFragment) getFragmentAt(mPager.getCurrentItem());
                    if (messageViewFragment != null) {
                        // Resets the fragment's next conversation id to -1, the same value the
                        // cursor uses for none, now that it has been used.
                        messageViewFragment.mNextMessageIdforConversation = -1;
                    }
                    ((MessageViewFragment) mCurrentPrimaryItem).onMessageviewValueUpdated(value);
                    // Clearing the flag lets the next notification take the normal rebuild path.
                    getCursor().setDeletedMessageOnConversationView(false);
                }
            } else {
                super.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void setItemVisible(Fragment item, boolean visible) {
        super.setItemVisible(item, visible);
        final MessageViewFragment fragment = (MessageViewFragment)item;
        if (fragment != null) {
            // The extra visibility hint mirrors what the superclass was told, and the bottom bar
            // is then refreshed for that fragment.
            fragment.setExtraUserVisibleHint(visible);
        }
        if (mPagerController != null) {
            mPagerController.setEnableBottomActionBarButton((MessageViewFragment)item);
        }
    }

    /**
     * The controller's current value wins; the initial value is used when there is no controller
     * or it has no current value yet.
     */
    private MessageViewValue getDefaultMessageViewValue() {
        final MessageViewValue value;
        if (mController != null) {
            value = mController.getCurrentMessageViewValue();
        } else {
            value = null;
        }

        return value == null ? mInitialMessageViewValue : value;
    }

    public void setIsSingleMode(MessageViewValue messageViewValue) {
        // Only a different open mode replaces the initial value. If the new mode is single, the
        // notification that follows returns at once, because single mode makes
        // notifyDataSetChanged skip rebuilding.
        if (messageViewValue.mMessageOpenMode != mInitialMessageViewValue.mMessageOpenMode) {
            mInitialMessageViewValue = messageViewValue;
            mIsSingleMode = EmailFeature.isConversationViewMode()
                    && (messageViewValue.mMessageOpenMode == UIHandler.SELECT_MESSAGE_ON_WIDGET
                    || messageViewValue.mMessageOpenMode
                            == UIHandler.SELECT_MESSAGE_ON_INDICATORBAR);
            notifyDataSetChanged();
        }
    }

    public int getMessageViewPosition(MessageViewValue value) {
        int pos = POSITION_NONE;

        if (value != null) {
            final MessageViewPagerImitationCursor cursor = getCursor();

            // With paging disabled only the default value can be found, and it is at page 0; any
            // other value gives POSITION_NONE.
            if (isPagingDisabled(cursor)) {
                final MessageViewValue def = getDefaultMessageViewValue();
                if (!value.equals(def)) {
                    // we are in a singleton mode and this value is not the default one,
                    // so it can't be found
                    if (EmailFeature.DEBUG_NEWPAGER) {
                        Email.logd2("DEBUG_NEWPAGER", "[MVP] " +
                                "unable to find conversation in singleton mode. value=%s def=%s"
                                , value, def);
                    }
                } else {
                    if (EmailFeature.DEBUG_NEWPAGER) {
                        Email.logd2("DEBUG_NEWPAGER", "[MVP] " +
                                "in CPA.getMessageViewPosition returning 0, value=%s this=%s"
                                , value, this);
                    }
                    pos = 0;
                }
            } else {
                final int newPos = cursor.getMessageViewPosition(value.mMessageId);
                // The value is recorded before the result is checked, so getItem in pinned mode
                // shows it even when the id is not in the cursor; a negative newPos leaves
                // POSITION_NONE.
                tempValue = value;
                if (newPos >= 0) {
                    if (EmailFeature.DEBUG_NEWPAGER) {
                        Email.logd2("DEBUG_NEWPAGER",
                                "[MVP] pager adapter found repositioned value=%s at pos=%d",
                                value, newPos);
                    }
                    pos = newPos;
                } else {
                    Email.loge2("DEBUG_NEWPAGER",
                            "[MVP] in CPA.getMessageViewPosition (normal), value=%s pos=%s this=%s",
                            value, pos, this);
                }
                if (EmailFeature.DEBUG_NEWPAGER) {
                    Email.logd2("DEBUG_NEWPAGER",
                            "[MVP] in CPA.getMessageViewPosition (normal), value=%s pos=%s this=%s",
                            value, pos, this);
                }
            }
        }
        return pos;
    }

    public int getMessageViewPosition(long messageId) {
        int pos = POSITION_NONE;

        // Negative ids and a missing cursor both give POSITION_NONE without a lookup.
        if (messageId >= 0) {
            // if the message exists in our cursor return that position
            final MessageViewPagerImitationCursor cursor = getCursor();
            if (cursor != null) {
                final int newPos = cursor.getMessageViewPosition(messageId);
                if (newPos >= 0) {
                    if (EmailFeature.DEBUG_NEWPAGER) {
                        Email.logd2("DEBUG_NEWPAGER",
                                "[MVP] pager adapter found repositioned messageId=%s at pos=%d",
                                messageId, newPos);
                    }
                    pos = newPos;
                }
                if (EmailFeature.DEBUG_NEWPAGER) {
                    Email.logd2("DEBUG_NEWPAGER", "[MVP] " +
                            "in CPA.getMessageViewPosition (normal), messageId=%s pos=%s this=%s"
                            , messageId, pos, this);
                }
            }
        }
        return pos;
    }

    public void setPager(MessageViewPager pager) {
        // Unhooks the old pager so it no longer drives this adapter. clear() then drops any page
        // load still pending from that pager.
        if (mPager != null) {
            mPager.setOnPageChangeListener(null);
        }

        mPager = pager;

        if (mPager != null) {
            mPager.setOnPageChangeListener(this);
        }

        clear();
    }

    public void setActivityController(ActivityController controller) {
        // The first controller is taken silently because the pages have not been built from
        // another one yet; later swaps rebuild the pages unless stop-listening is set.
        final boolean initialControllerSync = mController == null;
        mController = controller;

        if (mController != null && !mStopListeningMode && !initialControllerSync) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onBeforePageSelected(int position) {
        MessageViewFragment f = (MessageViewFragment) getFragmentAt(position);
        if (f != null) {
            f.unregisterAssistantMenu();
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mController == null) {
            return;
        }
        final MessageViewPagerImitationCursor cursor = getCursor();
        // A missing cursor or failed seek returns before the controller update and before the
        // assistant menu is registered.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return;
        }
        try {
            // mNewPageSelected is set only when the position differs from the last one handled, so
            // a swipe that settles back on the same page does not reload neighbours.
            if (mCurrentScrollState != -1) {
                final MessageViewValue value = cursor.getMessageViewValue(position);
                if (mPrevPosition != position) {
                    mNewPageSelected = true;
                    mPrevPosition = position;
                }
                // This also selects the message in the folder watcher through the controller.
                mController.setCurrentMessageViewValue(value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        MessageViewFragment f = (MessageViewFragment) getFragmentAt(position);
        if (f != null) {
            f.registerAssistantMenu();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mCurrentScrollState = state;
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // Each idle state replaces a pending load with one delayed by
                // HANDLER_DELAY_TIMEOUT, so quick swipes load only the page the pager finally
                // rests on.
                mHandler.setPageChange(HANDLER_DELAY_TIMEOUT);
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
            case ViewPager.SCROLL_STATE_SETTLING:
            default:
                break;
        }
    }

    private static final int MSG_LOAD_MESSAGE = 1;
    private static final long HANDLER_DELAY_TIMEOUT = 200;

    private class InnerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            final boolean timeOut;
            switch (msg.what) {
                case MSG_LOAD_MESSAGE:
                    // arg1 is 1 for a forced load from onPageChange() and 0 for the delayed idle
                    // message.
                    timeOut = msg.arg1 == 1 ? true : false;
                    onPageChange(timeOut);
                    break;
            }
        }

        private void onPageChange(boolean timeOut) {
            // The delayed idle message leaves timeOut false, so it loads only when
            // mNewPageSelected is set. For example, after a swipe to a new page, the load runs 200
            // ms after idle and then clears the flag.
            if ((timeOut || mNewPageSelected) && mPager != null) {
                final MessageViewFragment f = (MessageViewFragment) getFragmentAt(
                        mPager.getCurrentItem());
                final MessageViewFragment prev = (MessageViewFragment) getFragmentAt(
                        mPager.getCurrentItem() - 1);
                final MessageViewFragment next = (MessageViewFragment) getFragmentAt(
                        mPager.getCurrentItem() + 1);
                if (f != null) {
                    // If the current page's content view already exists, the neighbours load at
                    // once. Otherwise the current page loads first and the neighbours wait for its
                    // finish callback, which removes itself so it fires once; either neighbour may
                    // be absent.
                    if (f.isCreateContentsView()) {
                        if (prev != null) {
                            prev.onLoadMessage();
                        }
                        if (next != null) {
                            next.onLoadMessage();
                        }
                    } else {
                        // load the neighbours once the current page has finished loading
                        f.setPageFinishedListener(new MessageViewFragmentBase.PageFinishedListener() {
                            @Override
                            public void onPageFinishedListener() {
                                if (prev != null) {
                                    prev.onLoadMessage();
                                }
                                if (next != null) {
                                    next.onLoadMessage();
                                }
                                f.setPageFinishedListener(null);
                            }
                        });
                        f.onLoadMessage();
                    }
                }
                mNewPageSelected = false;
            }
        }

        public void setPageChange(boolean timeOut) {
            // Removing pending messages first keeps at most one load queued.
            mHandler.removeMessages(MSG_LOAD_MESSAGE);
            Message msg = Message.obtain(this, MSG_LOAD_MESSAGE);
            msg.arg1 = timeOut ? 1 : 0;
            sendMessage(msg);
        }

        public void setPageChange(long delayMillis) {
            mHandler.removeMessages(MSG_LOAD_MESSAGE);
            Message msg = Message.obtain(this, MSG_LOAD_MESSAGE);
            // The delayed message keeps arg1 at 0, so whether it loads depends on
            // mNewPageSelected.
            sendMessageDelayed(msg, delayMillis);
        }

        public void clear() {
            mHandler.removeMessages(MSG_LOAD_MESSAGE);
        }
    }

    public void onPageChange() {
        if (mHandler != null) {
            // Forces a load of the current page and its neighbours even when no new page was
            // selected; the message is queued without delay.
            mHandler.setPageChange(true);
        }
    }

    public void clear() {
        // Drops a pending page-load message so it cannot run against a pager that has been
        // replaced.
        mHandler.clear();
    }
}
