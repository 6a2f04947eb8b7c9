/*
 * Supplies ViewPager2 pages, one SecureConversationViewFragment per conversation, and keeps the
 * pager on the same conversation when the list changes. Each page's item id is its conversation
 * id, and containsItem checks a set of those ids so FragmentStateAdapter can tell which existing
 * fragments still belong. setConversationList records the pager's current position and that
 * conversation's id and read state, swaps in the new list, and then updateMapData finds that
 * conversation again and moves the pager to it. If the conversation is gone, it pops the detail
 * fragment's back stack on phones or shows the welcome page on other platforms. reflectFragments
 * must run before getFragmentAt or a page change, because both read the base class's fragment
 * array that it obtains.
 */
package com.norvavio.multiwindow.detailcontent;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.email.sdk.api.Account2;
import com.email.sdk.api.Conversation;
import com.email.sdk.api.Folder2;
import com.norvavio.multiwindow.action.platform.PlatformType;

import androidx.collection.LongSparseArray;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import platform.PlatformDetector;

public class ConversationPagerAdapter extends FragmentStateAdapter {

    /**
     * The adapter keeps its own copy: updateConversations clears it and refills it from the
     * caller's list.
     */
    private List<Conversation> mConversations = new ArrayList<>();
    /**
     * Index of the current page, taken from the constructor and later from mPager in
     * setConversationList.
     */
    private int mPosition;
    private final Account2 mAccount;
    private final Folder2 mFolder;
    /**
     * Each id maps to itself, so the map acts only as an id set for containsItem; updateMapData
     * rebuilds it.
     */
    private HashMap<Long, Long> mConversationIdMap = new HashMap<>();
    private SecureConversationDetailFragment mDetailFragment;
    /**
     * Null until reflectFragments runs; getFragmentAt and the page callback read it without a
     * check.
     */
    private LongSparseArray<Fragment> mFragmentArray;
    private boolean mSingletonMode = false;
    private boolean mDetachedMode = false;
    private ViewPager2 mPager;
    /**
     * Id and read state of the conversation at mPosition, captured before a list swap so
     * updateMapData can find that conversation again.
     */
    private long mCurrentConversationId;
    private boolean mCurrentConversationRead;
    /**
     * Built once in the constructor and shared by every page fragment; it carries the current
     * conversation id from construction time.
     */
    private final Bundle mCommonFragmentArgs;

    /**
     * The list is copied first because updateCurrentConversationStatus indexes it with position,
     * and mDetailFragment is set before updateMapData, which may call it. The common args are
     * built last so they carry the id found by that step, and the enable flag is the inverse of
     * messageHeadClickDisabled.
     */
    public ConversationPagerAdapter(@NonNull final SecureConversationDetailFragment consumerFragment, Account2 account, Folder2 folder, int position, boolean messageHeadClickDisabled, List<Conversation> conversations) {
        super(consumerFragment);
        updateConversations(conversations);
        mPosition = position;
        mAccount = account;
        mFolder = folder;
        mDetailFragment = consumerFragment;

        updateCurrentConversationStatus();
        updateMapData();
        mCommonFragmentArgs = AbstractConversationViewFragment.makeBasicArgs(
                account, mFolder, !messageHeadClickDisabled, mCurrentConversationId);
    }

    /**
     * Each call creates a new fragment from the shared args plus the conversation at that
     * position.
     */
    private SecureConversationViewFragment getConversationViewFragment(int position) {
        return SecureConversationViewFragment.newInstance(
                mCommonFragmentArgs,
                mConversations.get(position)
        );
    }

    private void updateConversations(List<Conversation> newConversations) {
        mConversations.clear();
        if (newConversations != null) {
            mConversations.addAll(newConversations);
        }
        // The refresh runs on every swap, including in the constructor before any pager is
        // attached.
        notifyDataSetChanged();
    }

    private void updateCurrentConversationStatus() {
        // mPosition must be a valid index into the current list; if the entry is null, the
        // previous id and read state are kept.
        final Conversation currentConversation = mConversations.get(mPosition);
        if (currentConversation != null) {
            mCurrentConversationId = currentConversation.getId();
            mCurrentConversationRead = currentConversation.isRead();
        }
    }

    private void updateMapData() {
        if (mConversations == null) {
            return;
        }
        // Every entry whose id matches sets position, so the last match wins, unless the current
        // conversation was read and the entry is unread; then the scan stops and later ids stay
        // out of the map. Example: current id 42, read, with list [10, 42 unread, 55] gives
        // position -1 and the set {10}. Current id 42, unread, with list [10, 42 read, 55] gives
        // position 1 and {10, 42, 55}.
        int position = -1;
        mConversationIdMap.clear();
        for (int i = 0; i < mConversations.size(); ++i) {
            final Conversation conversation = mConversations.get(i);
            if (conversation == null) {
                continue;
            }

            if (mCurrentConversationId == conversation.getId()) {
                if (!mCurrentConversationRead || conversation.isRead()) {
                    position = i;
                } else {
                    break;
                }
            }

            mConversationIdMap.put(conversation.getId(), conversation.getId());
        }
        // With no match, phones pop the detail fragment only while it is resumed, and other
        // platforms show the welcome page instead.
        if (position == -1) {
            if (PlatformDetector.getInstance().getPlatformType() == PlatformType.PHONE) {
                if (mDetailFragment.isResumed()) {
                    mDetailFragment.popBackStack();
                }
            } else {
                mDetailFragment.showWelcomeBlankPage();
            }
        } else if (mPager != null) {
            // smoothScroll false jumps straight to the found page, with no animation.
            mPager.setCurrentItem(position, false);
        }
        if (position != -1) {
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean containsItem(long itemId) {
        // FragmentStateAdapter uses this with stable ids to decide whether a kept fragment still
        // belongs to the data; fragments whose ids are missing from the set are removed.
        return mConversationIdMap.containsKey(itemId);
    }

    @Override
    public Fragment createFragment(int position) {
        return getConversationViewFragment(position);
    }

    public Conversation getConversation(int position) {
        return mConversations.get(position);
    }

    public Fragment getFragmentAt(int position) {
        // Looks the fragment up by item id (the conversation id), not by position, so it returns
        // null when no fragment exists for that id.
        return mFragmentArray.get(getItemId(position));
    }

    @Override
    public int getItemCount() {
        return mConversations.size();
    }

    @Override
    public long getItemId(int position) {
        // Null entries report -1, so all of them share one id.
        final Conversation conversation = mConversations.get(position);
        if (conversation != null) {
            return conversation.getId();
        }
        return -1;
    }

    public boolean isDetached() {
        return mDetachedMode;
    }

    public boolean matches(Account2 account, Folder2 folder) {
        // Returns false whenever this adapter has no account or no folder; otherwise the account
        // must be the same account and the folder must be equal.
        return (mAccount != null && mFolder != null && mAccount.isSameAccount(account) && mFolder.equals(folder));
    }

    /**
     * Reads the superclass's private mFragments field by reflection; if that fails, an empty array
     * is used, so getFragmentAt returns null and no visibility hints are set.
     */
    public void reflectFragments() {
        try {
            final Class sclz = this.getClass().getSuperclass();
            final Field f = sclz.getDeclaredField("mFragments");
            f.setAccessible(true);
            mFragmentArray = (LongSparseArray<Fragment>) f.get(this);
        } catch (Exception e) {
            e.printStackTrace();
            mFragmentArray = new LongSparseArray<>();
        }
    }

    public void setConversationList(final List<Conversation> newList) {
        // Requires setPager to have been called; the current page index is read before the swap so
        // the same conversation can be found in the new list.
        mPosition = mPager.getCurrentItem();
        updateCurrentConversationStatus();
        updateConversations(newList);
        updateMapData();
    }

    private final ViewPager2.OnPageChangeCallback mCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // Walks every fragment held by the base adapter, not only the visible one.
            for (int i = 0; i < mFragmentArray.size(); ++i) {
                final Fragment f = mFragmentArray.valueAt(i);
                if (f != null) {
                    // The hint is true only where mFragmentArray.keyAt(i) equals the selected page's
                    // item id, false for every other fragment.
                    f.setUserVisibleHint(mFragmentArray.keyAt(i) == getItemId(position));
                }
            }
        }
    };

    public void setPager(ViewPager2 pager) {
        // Unregistering from the previous pager keeps the callback on at most one pager; passing
        // null simply detaches it.
        if (mPager != null) {
            mPager.unregisterOnPageChangeCallback(mCallback);
        }
        mPager = pager;
        if (mPager != null) {
            mPager.registerOnPageChangeCallback(mCallback);
        }
    }

    public void setSingletonMode(boolean singletonEnabled) {
        // Only an actual change of mode triggers a data refresh.
        if (mSingletonMode != singletonEnabled) {
            mSingletonMode = singletonEnabled;
            notifyDataSetChanged();
        }
    }

    @Override
    public String toString() {
        final StringBuilder original = new StringBuilder(super.toString());
        // The last character of the base string is replaced by the mode fields and a closing
        // brace.
        original.setLength(original.length() - 1);
        original.append(" detachedMode=").append(mDetachedMode)
                .append(" singletonMode=").append(mSingletonMode).append("}");
        return original.toString();
    }
}
