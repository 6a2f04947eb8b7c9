package com.android.email.messageview.messageviewpager;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;

import com.android.email.activity.messagelist.FolderWatcher;
import com.android.email.messageview.MessageViewFragment;

/**
 * Holds UI state flags that the adapter copies onto a fragment each time it becomes the primary
 * page. Changing a flag here does not reach the current page until the next setPrimaryItem.
 */
public class MessageViewPager extends ViewPager {
    private MessageViewFragment.Callback mMessageViewFragmentCallback;
    private FolderWatcher mFolderWatcher;
    private boolean mFragmentIn = false;
    private boolean mIsSplitMode = false;
    private boolean mIsActionMode = false;

    public MessageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageViewPager(Context context) {
        this(context, null);
    }

    /**
     * The adapter passes this callback and watcher to every fragment it creates, so set them
     * before pages are built or those fragments receive nulls.
     */
    public void setCallback(MessageViewFragment.Callback messageViewFragmentCallback,
            FolderWatcher folderWatcher) {
        mMessageViewFragmentCallback = messageViewFragmentCallback;
        mFolderWatcher = folderWatcher;
    }

    public MessageViewFragment.Callback getCallback() {
        return mMessageViewFragmentCallback;
    }

    public FolderWatcher getFolderWatcher() {
        return mFolderWatcher;
    }

    public void onFragmentIn() {
        mFragmentIn = true;
    }

    public void onFragmentOut() {
        mFragmentIn = false;
    }

    public boolean getFragmentIn() {
        return mFragmentIn;
    }

    public void onSplitChanged(boolean value) {
        mIsSplitMode = value;
    }

    public boolean getIsSplitMode() {
        return mIsSplitMode;
    }

    public void onActionModeOpen(boolean value) {
        mIsActionMode = value;
    }

    public boolean isActionModeOpen() {
        return mIsActionMode;
    }

    /**
     * Moves to the page on the left with a smooth scroll; false on the first page. The duration is
     * Samsung's scroll time: AndroidX's pager times its smooth scroll itself.
     */
    public boolean pageLeft(int duration) {
        if (getCurrentItem() <= 0) {
            return false;
        }
        setCurrentItem(getCurrentItem() - 1, true);
        return true;
    }

    /** Moves to the page on the right with a smooth scroll; false on the last page. */
    public boolean pageRight(int duration) {
        if (getAdapter() == null || getCurrentItem() >= getAdapter().getCount() - 1) {
            return false;
        }
        setCurrentItem(getCurrentItem() + 1, true);
        return true;
    }

    /** Stops a page change in progress: the pager settles on its current page at once. */
    public void abortScroll() {
        if (isFakeDragging()) {
            endFakeDrag();
        }
        setCurrentItem(getCurrentItem(), false);
    }
}
