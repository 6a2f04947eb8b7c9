/*
 * Pages through search-result conversations, building one conversation view fragment for each item
 * of the inherited paged list. Positions start at zero, with no offset, no hidden page and no
 * load-more, and no pager state is saved. As a page change listener it hands each newly selected
 * conversation, stamped with its page index, to the activity controller. releaseList drops the
 * controller and the account, after which selection events are ignored.
 */
package com.android.email.ui;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.MailAppProvider;
import com.android.email.utils.LogUtils;

public class SearchConversationPagerAdapter
        extends AbstractPagedListPagerAdapter<Conversation>
        implements ViewPager.OnPageChangeListener {
    private boolean accountFlag128;
    private boolean accountFlag16777216;
    private Account account;
    private ActivityController activityController;

    /**
     * The account must be non-null; its two capability flags are read once here.
     */
    public SearchConversationPagerAdapter(FragmentManager fm, Account account, ActivityController activityController) {
        super(fm, false);
        this.account = account;
        this.accountFlag128 = this.account.supportsCapability(128);
        this.accountFlag16777216 = this.account.supportsCapability(16777216);
        this.activityController = activityController;
    }

    private AbstractConversationViewFragment createConversationFragment(Conversation conversation) {
        // The fragment's account is resolved from the conversation's own account URI, not from the
        // account passed to this adapter.
        return AbstractConversationViewFragment.newInstance(conversation, AbstractConversationViewFragment.makeBasicArgs(MailAppProvider.getAccountFromAccountUri(conversation.accountUri)));
    }

    /** Search results show no hidden second page. */
    @Override
    public boolean isSecondItemHidden() {
        return false;
    }

    /** Pages open from the first result, so none before the clicked one is skipped. */
    @Override
    public int getClickedPosition() {
        return getPositionOffset();
    }

    @Override
    public int getPositionOffset() {
        return 0;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    public void setFragmentVisible(Fragment fragment, boolean isVisibleToUser) {
        super.setFragmentVisible(fragment, isVisibleToUser);
        // Assumes every page fragment is an AbstractConversationViewFragment, as createFragment
        // produces.
        AbstractConversationViewFragment conversationViewFragment = (AbstractConversationViewFragment) fragment;
        conversationViewFragment.onUserVisibleHintChanged();
    }

    @Override
    public Fragment createFragment(int position) {
        Conversation conversation = getItemAt(position);
        // No item at this position means no fragment is built.
        if (conversation == null) {
            return null;
        }
        // Writes the page index into the conversation object, matching what onPageSelected later
        // passes on.
        conversation.position = position;
        return createConversationFragment(conversation);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Null after releaseList, so selections are then ignored.
        if (activityController == null) {
            return;
        }
        Conversation conversation = getItemAt(position);
        if (conversation == null) {
            return;
        }
        conversation.position = position;
        activityController.setCurrentConversation(conversation);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null stores nothing, so pages are rebuilt from the list rather than restored.
        return null;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        if (!(object instanceof AbstractConversationViewFragment)) {
            LogUtils.warn("Email-Search", "getItemPosition received unexpected item: %s", new Object[]{object});
            // -2 is PagerAdapter.POSITION_NONE, which tells the ViewPager to remove that page.
            return -2;
        } else {
            return getConversationPosition(((AbstractConversationViewFragment) object).getConversation());
        }
    }

    @Override
    public void releaseList() {
        super.releaseList();
        activityController = null;
        account = null;
    }

    /**
     * Scans linearly with equals and returns the first match. It returns -2 (POSITION_NONE) when
     * the conversation is absent, so a conversation gone from the list has its page removed. The
     * argument must be non-null.
     */
    public int getConversationPosition(Conversation conversation) {
        int size = pagedList.size();
        for(int i=0; i<size; ++i) {
            if (conversation.equals(pagedList.get(i))) {
                return i;
            }
        }
        return -2;
    }
}
