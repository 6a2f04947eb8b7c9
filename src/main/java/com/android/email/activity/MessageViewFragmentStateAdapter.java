package com.android.email.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.ViewGroup;

import com.android.email.view.MessageViewPager;
import com.android.emailcommon.provider.EmailContent;

import java.util.ArrayList;

/**
 * StatePagerAdapter class for storing and retrieving MessageViewFragments. Designed for alternate for loading
 * multiple fragments in Pager View. This class maintains 3 fragments and these hold data of 3 surrounding messages.
 * Whenever horizontal swipe occurs, it makes another view current, i.e. previous becomes new current and current
 * becomes new next. In that case all fragments shift to maintain their order and new current and previous
 * fragments are loaded with new set of message ids.
 *
 */
public class MessageViewFragmentStateAdapter  extends LoopFragmentStatePagerAdapter {
    //starting buffer size of pager
    public static final int MAX_BUFFER_SIZE = 1024;
    //starting position for current fragment
    public static final int INITIAL_STARTING_POSITION = 512;

    /**
     * Holds the fragments; the three indices below are a permutation of 0, 1 and 2 into this list.
     */
    public ArrayList<MessageViewFragment> mListOfMessages;
    public int mCurrentFragment;
    public int mPreviousFragment;
    public int mNextFragment;
    public MessageViewFragment mActiveFragment;
    public int mSize;
    private ViewPager mViewPager;

    public MessageViewFragmentStateAdapter(FragmentManager fm,ViewPager pager) {
        super(fm);
        mListOfMessages = new ArrayList<MessageViewFragment>();
        mCurrentFragment = 0;
        // Initial rotation is current 0, next 1, previous 2; resetView restores exactly this.
        mPreviousFragment = 2;
        mNextFragment = 1;
        // The pager count is fixed, and the current item starts mid-buffer so the user can swipe
        // both ways.
        mSize = MAX_BUFFER_SIZE;
        mViewPager = pager;
    }

    /**
     * getting the total number of fragments in the buffer
     * @return total number
     */
    @Override
    public int getCount() {
        return mSize;
    }


    @Override
    public Fragment getItem(int position) {
        // Maps the pager position onto the three slots relative to the pager's current item:
        // current item 512 gives position 511 → diff 0 (previous), 512 → 1 (current), 513 → 2
        // (next). Positions outside that window get null.
        int diff = position - mViewPager.getCurrentItem() + 1;
        if(diff >= MAX_FRAGMENT_SIZE || diff < 0){
            return null;
        }
        int frag = 0;
        Fragment rcfragment = null;
        if(diff == 1){
            frag = mCurrentFragment;
        }else if(diff == 0){
            frag = mPreviousFragment;
        }else{
            frag = mNextFragment;
        }
        // A slot index beyond the list means that fragment has not been added yet, so null is
        // returned.
        if(frag <= mListOfMessages.size()-1){
            rcfragment = mListOfMessages.get(frag);
        }
        return rcfragment;
    }

    /**
     * Shifts Previous Message Fragment to current and
     * Current Message Fragment to next
     */
    public void shiftPrevious() {
        // Only the indices rotate; the fragments stay where they are. Example: current 0, previous
        // 2, next 1 becomes current 2, previous 1, next 0. shiftNext undoes it.
        int cache = mCurrentFragment;
        mCurrentFragment = mPreviousFragment;
        mPreviousFragment = mNextFragment;
        mNextFragment = cache;
    }

    /**
     * Shifts Next Message Fragment to current and
     * Current Message Fragment to previous
     */
    public void shiftNext() {
        // Example: current 0, next 1, previous 2 becomes current 1, next 2, previous 0.
        int cache = mCurrentFragment;
        mCurrentFragment = mNextFragment;
        mNextFragment = mPreviousFragment;
        mPreviousFragment = cache;
    }

    /**
     * position is a list index, not a pager position; exactly one fragment is told it is active.
     * An index outside the list throws.
     */
    public void setActiveFragment(int position) {
        mActiveFragment = mListOfMessages.get(position);
        final int size = mListOfMessages.size();
        for (int i = 0; i < size; i++) {
            mListOfMessages.get(i).onActiveFragmentChanged(i == position);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        if (object instanceof MessageViewFragmentBase) {
            ((MessageViewFragmentBase) object).mPositionInPager = position;
        }

        return object;
    }

    /**
     * Cancels the running tasks of all fragments in the buffer
     */
    public void cancelAllTasks(){
        for (MessageViewFragment fragment : mListOfMessages) {
            fragment.cancelAllTasks();
        }
    }

    public MessageViewFragment getFragmentAt(int pos){
        // Negative pos still throws; only indices past the end give null.
        return (mListOfMessages.size() > pos)?
                mListOfMessages.get(pos) : null;
    }
    /**
     *  reseting the indices of the buffer items.
     */
    public void resetView() {
        mCurrentFragment = 0;
        mPreviousFragment = 2;
        mNextFragment = 1;
    }

    /**
     * Removes the result callback from all fragments in the buffer.
     */
    public void removeResultController() {
        for (MessageViewFragment fragment : mListOfMessages) {
            fragment.removeResultCallback();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        MessageViewFragmentBase itemViewFragment = (MessageViewFragmentBase)object;
        int position;

        // POSITION_NONE makes the pager drop the fragment when its recorded pager position now
        // holds a different fragment, as after a rotation; -1 means no position recorded.
        if (itemViewFragment == null
                || (itemViewFragment.mPositionInPager != -1
                && getAdapterFragmentAt(itemViewFragment.mPositionInPager) != itemViewFragment))
            position = POSITION_NONE;
        else
            position = super.getItemPosition(object);

        return position;
    }


    /**
     * Sets callback for all fragments
     * @param callback
     */
    public void setCallback(MessageViewFragment.Callback callback) {
        for (MessageViewFragment fragment : mListOfMessages) {
            fragment.setCallback(callback);
        }
    }

    public int addFragment(Fragment f) {
        return addFragment(f, mListOfMessages.size());
    }

    public int addFragment(Fragment f, int index) {
        // index must lie in 0..size. Inserting shifts later entries, so the slot indices then
        // point at different fragments.
        mListOfMessages.add(index, ((MessageViewFragment)f));
        return index;
    }

    /**
     * These delegates require setActiveFragment to have run and onDestroy not to have; unlike
     * onUndoClicked there is no null check.
     */
    public long getMessageId() {
        return mActiveFragment.getMessageId();
    }
    public AttachmentViewTableHelper.MessageViewAttachmentInfo findAttachmentInfo(long attachmentId){
        return mActiveFragment.findAttachmentInfo(attachmentId);
    }

    public void onOpenAttachment(AttachmentViewTableHelper.MessageViewAttachmentInfo info) {
        mActiveFragment.onOpenAttachment(info);
    }

    public void onSaveAttachment(AttachmentViewTableHelper.MessageViewAttachmentInfo info) {
        mActiveFragment.onSaveAttachment(info);
    }

    public void onLoadAttachment(AttachmentViewTableHelper.MessageViewAttachmentInfo attachment) {
        mActiveFragment.onLoadAttachment(attachment);
    }

    public boolean isMessageOpen()
    {
        return mActiveFragment.isMessageOpen();
    }

    public final EmailContent.Message getMessage() {
        return mActiveFragment.getMessage();
    }

    public void reloadWithMessage(long currentId, long neighbourMessageId, boolean fetch) {
        mActiveFragment.clearHeaderAndReload(currentId, neighbourMessageId, fetch);
    }

    /**
     *  Prepare for the View to Destroy itself
     */
    public void onDestroy() {
        // Callbacks and tasks are detached before the list is cleared, since both loops reach
        // fragments only through the list.
        removeResultController();
        cancelAllTasks();
        mListOfMessages.clear();
        mActiveFragment = null;
    }

    public MessageViewFragment createNewFragment(long messageId) {
        // Create the new fragment
        return createNewFragment(messageId, -1L, null, false);
    }

    public MessageViewFragment createNewFragment(long messageId, long neighbourMessageId,
            long[] mailBoxIds, boolean fetch) {
        // Create the new fragment
        return MessageViewFragment.newInstance(
                messageId, neighbourMessageId,mailBoxIds, fetch);
    }
    /**
     *  Returns the message who can not load its content from DB
     *  during DB operation
     * @return
     */
    public MessageViewFragment getMessageNotExistCaller() {
        MessageViewFragment result = null;
        for (MessageViewFragment messageViewFragment : mListOfMessages) {
            // The loop stops at the first match, so later fragments are not checked.
            if (messageViewFragment.checkAndResetMessageExistingStatus()) {
                result = messageViewFragment;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the swipe direction if the given message is held by a neighbouring fragment, 0 otherwise.
     */
    public int swipeToSurrounding(long animInUnreadMessageId){
        // Neighbours are consulted only once all three slots exist; otherwise 0. An id of -1L
        // never matches.
        if (mListOfMessages.size() >= 3){
	        long nextMessageId = mListOfMessages.get(mNextFragment).getMessageId();
	        long prevMessageId = mListOfMessages.get(mPreviousFragment).getMessageId();
	
	        if (nextMessageId != -1L && nextMessageId == animInUnreadMessageId) {
	            // A message in the next slot means a left swipe; one in the previous slot means a
	            // right swipe.
	            return MessageViewPager.DIRECTION_LEFT;
	        } else if (prevMessageId != -1L && prevMessageId == animInUnreadMessageId) {
	            return MessageViewPager.DIRECTION_RIGHT;
	        }
        }
        return 0;
    }

    public void updateFragment(int pos, long messageId) {
        // -1L is ignored, so the slot keeps its existing id.
        if (messageId != -1L) {
            MessageViewFragment fragment = mListOfMessages.get(pos);
            fragment.setMessageId(messageId);
        }
    }

    public void updateMessageIds(long nextId,long prevId,long currentId) {
        // The current id is always written; neighbour ids are written only with three slots, the
        // next slot taking prevId and the previous slot nextId.
        updateMessageIds(currentId);
        if (mListOfMessages.size() >= 3){
            updateFragment(mNextFragment, prevId);
            updateFragment(mPreviousFragment, nextId);
        }
    }

    public void updateMessageIds(long currentId) {
        updateFragment(mCurrentFragment, currentId);
    }

    /**
     *  Forwards the undo of deleted messages to the active fragment
     * @param ids
     */
    public void onUndoClicked(long[] ids){
        if(null!=mActiveFragment){
            mActiveFragment.onUndoClick(ids);
        }
    }

    public void hideMessages(long[] ids){
        if(null!=mActiveFragment){
            mActiveFragment.hideMessages(ids);
        }
    }

    public long getMessageIdOfItem(int pos) {
        // Resolved against the pager's current item, so the same pos can give different ids after
        // a swipe; -1L when outside the window or not loaded.
        MessageViewFragment frag = (MessageViewFragment)getItem(pos);
        return (null != frag)? frag.getMessageId() : -1L;
    }

}
