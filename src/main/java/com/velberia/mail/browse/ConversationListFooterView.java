/*
 * Footer row for a conversation list that shows one of several rows: a loading row, a load-more
 * row, a load-from-remote row, or a padding row used in contextual action mode. Clicks on the
 * load-more and remote rows go to a controller built with this view, and each click also records
 * an analytics event. Every visibility method relies on child views looked up in onFinishInflate,
 * so none may run before inflation has finished.
 */
package com.velberia.mail.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.mail.maillist.controller.ConversationListFooterViewController;
import com.android.email.providers.Folder;
import com.norvavio.mail.appcompat.app.WpsProgressBar;

/**
 * A view to be placed at the bottom of a ConversationList. It is used to
 * display a progress indicator during loading, a "load more" button or a
 * "load from remote" button.
 */
public final class ConversationListFooterView extends LinearLayout implements View.OnClickListener {

    /**
     * Created when the field is initialised, so it is never null inside this class, although
     * setFooterViewVisible still checks it.
     */
    private ConversationListFooterViewController mController = new ConversationListFooterViewController(this);

    private View mLoading;

    private View mLoadMore;

    private TextView mLoadFromRemoteText;

    private ImageView loadmoreArrow;

    private WpsProgressBar mSeartProgressBar;

    private View mLoadFromRemote;

    private TextView loadingInfoText;

    private FooterViewClickListener mSearchClickListener;

    private FooterViewClickListener mClickListener;

    private View cabModeFooter;

    /**
     * Both fields are static, so every footer instance in the process reads and writes the same
     * values.
     */
    public static boolean mSearchFinish = true;

    public static int mSearchTotalCount = 0;

    public ConversationListFooterView(Context c, AttributeSet a) {
        super(c, a);
    }

    public ConversationListFooterViewController getFooterViewController() {
        return mController;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mLoading = findViewById(R.id.loading);
        cabModeFooter = findViewById(R.id.cab_mode_footer);

        mLoadMore = findViewById(R.id.load_more);

        loadingInfoText = (TextView) findViewById(R.id.loading_info_text);

        // Only the load-more and remote rows get this view as their click listener, so the loading
        // and padding rows ignore taps.
        mLoadMore.setOnClickListener(this);

        mLoadFromRemote = findViewById(R.id.load_from_remote);
        mLoadFromRemote.setOnClickListener(this);
        mLoadFromRemoteText = (TextView) findViewById(R.id.load_from_remote_txt);
        mSeartProgressBar = (WpsProgressBar) findViewById(R.id.load_from_remote_progressbar);
        loadmoreArrow = (ImageView) findViewById(R.id.loadmore_arrow);
    }

    public interface FooterViewClickListener {
        public void onFooterViewLoadMoreClick(final Folder folder);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked child's id; a click from any other view does nothing.
        int id = view.getId();
        if (id == R.id.load_more) {
            mController.onLoadMoreClick(view);
            KingsoftAgent.onEventHappened("WPSMAIL_IL2E");
        } else if (id == R.id.load_from_remote) {
            mController.onSearchFromRemoteClick(view);
            KingsoftAgent.onEventHappened("WPSMAIL_IL17");
        }
    }

    public void hideAllView() {
        setFooterViewVisible(false, false, false, false);
    }

    public void showLoading() {
        // Sets the label before the row is shown, so it never briefly shows older text; the row
        // may still stay hidden if the sync image is visible.
        setLoadingInforText(R.string.refreshing);
        setFooterViewVisible(true, false, false, false);
    }

    public void showLoadMore() {
        setFooterViewVisible(false, true, false, false);
    }

    /**
     * Passing false hides every row, the same result as hideAllView.
     */
    public void showLoadFromRemote(boolean showButton) {
        setFooterViewVisible(false, false, showButton, false);
    }

    /**
     * Changes only the padding row, and the next setFooterViewVisible call overwrites it through
     * its padding flag.
     */
    public void showCabModePaddingView(boolean show) {
        cabModeFooter.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Every call sets all four rows, so any row whose flag is false is hidden; for example,
     * showLoadMore passes (false, true, false, false) and so also hides a padding row shown
     * earlier.
     */
    public void setFooterViewVisible(boolean loading_visible, boolean more_visible,
            boolean remote_visible, boolean padding_visible) {

        // Short-circuit evaluation stops at the first null, so a missing list controller just
        // skips the check and the loading flag stays as passed.
        if (mController != null && mController.mConversationListController != null &&
                mController.mConversationListController.getSyncImgVisiblity()) {
            // 同步图标可见时不显示加载中
            loading_visible = false;
        }
        mLoading.setVisibility(loading_visible ? View.VISIBLE : View.GONE);
        mLoadMore.setVisibility(more_visible ? View.VISIBLE : View.GONE);
        mLoadFromRemote.setVisibility(remote_visible ? View.VISIBLE : View.GONE);
        cabModeFooter.setVisibility(padding_visible ? View.VISIBLE : View.GONE);
    }

    public void setLoadingInforText(int resID) {
        loadingInfoText.setText(resID);
    }

    public void setTxtRemoteSearching() {
        mLoadFromRemoteText.setText(R.string.loading_from_remote);
        mSeartProgressBar.setVisibility(View.VISIBLE);
        loadmoreArrow.setVisibility(View.GONE);
        // Disables this footer view itself while the remote search runs; setTxtRemoteSearch
        // restores the label, arrow and enabled state.
        setEnabled(false);
    }

    public void setTxtRemoteSearch() {
        mLoadFromRemoteText.setText(R.string.load_from_remote);
        mSeartProgressBar.setVisibility(View.GONE);
        loadmoreArrow.setVisibility(View.VISIBLE);
        setEnabled(true);
    }

    /**
     * Clicks only when the row is visible; performClick goes through onClick, so both the
     * controller call and the analytics event happen.
     */
    public void loadMore() {
        if (mLoadMore.getVisibility() == View.VISIBLE) {
            mLoadMore.performClick();
        }
    }
}
