/*
 * Backs the message pager with a fixed buffer of 1024 slots and creates one message detail
 * fragment per slot on demand. Until onLoadFinished marks it ready, the middle slot shows the
 * controller's current message and every other slot gets id -2; once ready, each new slot asks the
 * controller which message its position maps to. resetOnLoad clears the flag again, and the active
 * page is the pager's primary item.
 */
package com.android.email.activity;

import android.app.Fragment;
import android.app.FragmentManager;

import com.android.email.UIControllerCallback;

public class MessageViewPagerAdapter extends SavelessFragmentStatePagerAdapter {

    private MessagePagerController mController;
    private UIControllerCallback mCallback;
    public int mSize;
    /**
     * With slots 0 to 1023 and a start at 512, about 500 swipes fit either way before the
     * controller recentres.
     */
    public static final int MAX_BUFFER_SIZE = 1024;
    public static final int INITIAL_STARTING_POSITION = MAX_BUFFER_SIZE / 2;

    private boolean mReadyToLoad;

    public MessageViewPagerAdapter(FragmentManager fm, MessagePagerController controller,
            UIControllerCallback callback) {
        super(fm);
        mSize = MAX_BUFFER_SIZE;
        mController = controller;
        mCallback = callback;
    }


    /**
     * Returns the fragment in a given position.
     *
     * @param position pager position
     * @return the fragment at that position, or null if there is none
     */
    public MessageDetailsFragment getFragmentAt(int position) {
        // Null for negative positions and for positions past the end of the fragment list.
        return mFragments.size() > position && position >= 0 ? (MessageDetailsFragment) mFragments
                .get(position) : null;
    }

    @Override
    public Fragment getItem(int position) {

        // Before the adapter is ready, only the middle slot keeps the controller's current id.
        long messageId = mController.getMessageId();
        if (mReadyToLoad) {
            messageId = mController.getMessageAtPosition(position);
        } else if (position != INITIAL_STARTING_POSITION) {
            messageId=-2;
        }
        // The first page made at the starting slot expands the message the pager was opened
        // with. Other slots start with nothing expanded (-1). None gets a full-text set.
        long expandedMessageId = position == INITIAL_STARTING_POSITION
                ? mController.takeStartingExpandedMessageId() : -1;
        return createNewFragment(messageId, expandedMessageId, null, false);
    }

    @Override
    public int getCount() {
        return mSize;
    }

    /**
     * Marks the adapter as ready, so new items are created for the messages at their positions.
     */
    public void onLoadFinished() {
        mReadyToLoad = true;
    }

    public void reloadWithMessage(long nextMessage,
            long expandedMessageId, long[] fullTextSetIds,
            boolean forceReload) {
        reloadFragmentWithMessage(getActiveFragment(), nextMessage, expandedMessageId,
                fullTextSetIds, forceReload);
    }

    public void reloadFragmentWithMessage(MessageDetailsFragment fragment, long nextMessage,
            long expandedMessageId, long[] fullTextSetIds, boolean forceReload) {
        if (fragment != null) {
            fragment.reloadFragmentWithMessage(nextMessage, expandedMessageId,
                    fullTextSetIds, forceReload);
        }
    }

    public void onDestroy() {
        // After this, getItem and createNewFragment can no longer reach the controller.
        mController = null;
        mCallback = null;
    }

    public MessageDetailsFragment createNewFragment(long nextMessage,
            long expandedMessageId,
            long[] fullTextSetIds,
            boolean forceReload) {
        MessageDetailsFragment newFragment = MessageDetailsFragment.newInstance(
                mController.getActivity(), nextMessage,
                expandedMessageId,
                fullTextSetIds, forceReload);
        return newFragment;
    }


    public long getMessageIdOfItem(int nextItem) {
        MessageDetailsFragment fragment = getFragmentAt(nextItem);
        // -1 when no fragment exists at that slot.
        return fragment != null ? fragment.getController().getMessageId() : -1;
    }

    public MessageDetailsFragment getActiveFragment() {
        return (MessageDetailsFragment) mCurrentPrimaryItem;
    }

    public boolean isLoadFinished() {
        return mReadyToLoad;
    }

    public void resetOnLoad() {
        mReadyToLoad = false;
    }
}
