/*
 * Feeds a ViewPager with one conversation detail fragment per cursor row. Each row becomes a
 * Conversation, and the fragment type is chosen from two account capability flags read once in the
 * constructor. getItem and onPageSelected both call getConversation, which moves the inherited
 * cursor, and then createFragment. A null from either step means no page, or no visibility update.
 * The args bundle is built once from the account and passed to every fragment this adapter
 * creates.
 */
package com.android.email.browse;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.email.preferences.MailPrefs;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.ui.AbstractConversationViewFragment;
import com.android.email.ui.ActivityController;
import com.android.email.ui.AggConversationViewFragment;
import com.android.email.utils.LogUtils;

/**
 * 邮件详情viewpager的适配器
 *
 */

public class AggregationConversationPagerAdapter extends FragmentStateCursorPagerAdapter<Cursor> implements ViewPager.OnPageChangeListener {

    private final Account account;
    private boolean useAggregatedView;
    private boolean usePreferredView;
    private final Bundle args;
    private final ActivityController activityController;

    public AggregationConversationPagerAdapter(FragmentManager fm, Account account, ActivityController activityController) {
        super(fm, false);
        this.args = AbstractConversationViewFragment.createArguments(account);
        this.account = account;
        // Both flags are fixed for the adapter's lifetime, so a later capability change on the
        // account is not seen here.
        this.useAggregatedView = account.supportsCapability(128);
        this.usePreferredView = account.supportsCapability(16777216);
        this.activityController = activityController;



    }

    @Override
    protected void onCursorChanged() {

    }

    @Override
    public int getStartPosition() {
        return 0;
    }

    @Override
    public Fragment getItem(int position) {
        //根据位置获取数据，然后用下面方法创建合适的fragment视图
        Conversation conversation = getConversation(position);
        LogUtils.debug("AggregationConversationPagerAdapter", "ACP .  getItem   position==%d", position);
        // A closed cursor or an out-of-range position gives no conversation, and therefore no
        // fragment.
        if (conversation == null) {
            return null;
        }

        return createFragment(conversation);
    }

    private AbstractConversationViewFragment createFragment(Conversation conversation) {
        if (useAggregatedView) {
            return AggConversationViewFragment.newInstance(conversation, args);
        }
        // With only the preferred-view capability, the MailPrefs conversation mode must be 1 or
        // less. For example, mode 2 falls through to null.
        if (usePreferredView && 1 >= MailPrefs.getInstance().getConversationMode()) {
            return AggConversationViewFragment.newInstance(conversation, args);
        }

        // Callers get null when neither branch applies.
        return null;
    }

    /**
     * 获取对应position的邮件话题
     *
     * @param position,0基数
     * @return 游标不可用或无此位置时返回null
     */
    public Conversation getConversation(int position) {

        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        if (!cursor.moveToPosition(position)) {
            return null;
        }
        // MatrixCursor rows use their own Conversation constructor. In both cases the page
        // position is copied onto the conversation.
        final Conversation conv = cursor instanceof MatrixCursor
                ? new Conversation((MatrixCursor) cursor)
                : new Conversation(cursor);
        conv.position = position;
        return conv;
    }

    @Override
    public boolean isSinglePageMode() {
        return false;
    }

    @Override
    public void setFragmentVisible(Fragment f, boolean isViewMode) {
        super.setFragmentVisible(f, isViewMode);
        // The cast assumes every page fragment is an AbstractConversationViewFragment. That is the
        // only type createFragment returns.
        AbstractConversationViewFragment fragment = (AbstractConversationViewFragment) f;
        fragment.setUserVisibleHint(isViewMode);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        //当新的页面选中，比如初始化的页面选中，要即时的更新fragment的视图，调用下面方法更新
        if (activityController == null) {
            // Without a controller, selecting a page updates nothing.
            return;
        }
        LogUtils.debug("AggregationConversationPagerAdapter", "ACP .  onPageSelected   position==%d", position);

        Conversation conversation = getConversation(position);
        if (conversation == null) {
            return;
        }

        AbstractConversationViewFragment fragment = createFragment(conversation);
        if (fragment != null) {
            fragment.setUserVisibleHint(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
