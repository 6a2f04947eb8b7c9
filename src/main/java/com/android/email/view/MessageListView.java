package com.android.email.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.MessageListItem;
import com.android.email.util.UiUtilities;
import com.android.email.widget.InteractiveListView;
import com.android.email.widget.ListViewPullInteraction;
import com.android.emailcommon.service.SyncWindow;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A view that encapsulates the entire MessageList portion of a screen. This view encompasses a
 * ListView, a "progress bar" that is shown while messages are being loaded, and a footer view
 * that is shown at the bottom of the screen. This view calls on the {@link MessageListFooterView}
 * to do most of the work on the footer view.
 */
@SuppressWarnings("deprecation")
public class MessageListView extends RelativeLayout {
    /**
     * Delay in milliseconds before setLoading shows the spinner. A load that finishes sooner never
     * shows it.
     */
    private static final long DEFERRED_PROGRESS_TIME = 150;

    private View mListPanel;
    private InteractiveListView mListView;
    private EmptyListView mEmptyView;
    private MessageListFooterView mFooter;
    private int mQuickScrollToPositionOffset;
    private View mProgressView;
    private ViewGroup mWarningContainer;
    private Runnable mDeferredProgressTask;
    private View mListContainerView;

    // mFooterLoadMessagesRes is used to set "Load More Messages" or "Load N" for the footer.
    // It may be changed when Sync Window changes.
    private int mFooterLoadMessagesRes = R.string.message_list_load_more_messages_action;
    private Integer mFooterSubtitleRes; // Optional text below "Load More Messages"

    // Cached strings for "Search on Server/Local"
    private String mSearchOnLocalDesc;
    private String mSearchOnServerDesc;
    private OnFooterClickListener mOnFooterClickListener;
    private OnHeaderClickListener mOnHeaderClickListener;
    private FooterMode mFooterMode;

    // Cached strings
    private String mEmptyLoadAllText;
    private String mEmptyIncreasePrefix;
    private String mEmptySyncWindowDescriptionText;
    private String[] mEmptyIncreaseWindows;
    private String[] mEmptyWindowDurations;
    private boolean mSearchViewOnMessageList;
    private boolean mSearchHeaderViewAdded;

    /** Sub-view to be used as a header in list view for interacting with search views. */
    private SearchHeaderDummyView mSearchHeaderDummyView;

    /**
     * None removes the footer view from the list; every other mode keeps it attached.
     */
    public enum FooterMode {
        None,
        MoreMessagesFromLocal,
        MoreMessages,
        SearchOnServer,
        SearchInProgress,
        NoServerResults,
        LoadingMessages
    }

    public interface OnFooterClickListener {
        public void onFooterClick(FooterMode footerMode);
    }

    public interface OnHeaderClickListener {

        /**
         * Called when the header is clicked.
         * @param headerView is the view itself.
         */
        public void onHeaderClick(View headerView);
    }

    public MessageListView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.message_list_container, this);

        mListPanel = UiUtilities.getView(this, R.id.list_panel);
        mListView = UiUtilities.getView(this, android.R.id.list);
        mEmptyView = UiUtilities.getView(this, android.R.id.empty);
        mListView.setEmptyView(mEmptyView);
        mProgressView = findViewById(R.id.progressContainer);
        mListContainerView = findViewById(R.id.listContainer);
        Resources resources = context.getResources();
        mQuickScrollToPositionOffset = resources.getInteger(R.integer.quick_scroll_to_position);

        int footerHeight = resources.getDimensionPixelSize(
                R.dimen.message_list_item_height_normal);
        mFooter = new MessageListFooterView(context);
        // AbsListView.LayoutParams is used because the footer lives inside the ListView. Its
        // height matches one normal message row.
        mFooter.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, footerHeight));

        mSearchOnServerDesc = resources.getString(R.string.tte_search_on_server);
        mSearchOnLocalDesc = resources.getString(R.string.tte_search_on_local);

        // Attach a listener to the footer that simply passes along the callback
        mFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnFooterClickListener != null) {
                    // Reports the mode current at click time, not the one at listener creation.
                    mOnFooterClickListener.onFooterClick(mFooterMode);
                }
            }
        });

        mDeferredProgressTask = new Runnable() {
            @Override
            public void run() {
                mProgressView.setVisibility(VISIBLE);
            }
        };

        // Cache this value. It's not supposed to be updated from anywhere at run time.
        mSearchViewOnMessageList = resources.getBoolean(R.bool.search_view_on_message_list);

        mSearchHeaderDummyView = new SearchHeaderDummyView(context);
        mSearchHeaderDummyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mOnHeaderClickListener != null) {
                    mOnHeaderClickListener.onHeaderClick(mSearchHeaderDummyView);
                }
            }
        });

        // mFooterMode starts null, so this call is never skipped as a repeat, and the footer
        // starts out detached and hidden.
        setFooterMode(FooterMode.None);
    }

    /**
     * Setup into the right shape to display the content.
     */
    public void setupListView() {
        // Items don't take focus themselves
        mListView.setItemsCanFocus(false);
        // Enable single selection
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setHeaderDividersEnabled(false);
        setSearchHeaderViewVisible(true);
    }

    public void setOnFooterClickListener(OnFooterClickListener listener) {
        mOnFooterClickListener = listener;
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    /**
     * TODO Turn this into a public label method and get rid of this direct accessor.
     */
    @Deprecated
    public ListView getListView() {
        return mListView;
    }
    /**
     * Flick the list quickly up to the top.  If we're far enough down, we'll first jump partway
     * and then finish the action with an animated flick.
     */
    public void quickScrollToTop() {
        // Jumping first bounds the animated distance. With an offset of 10 and the first visible
        // row at 200, the list jumps to row 10 and animates only those 10 rows.
        if (mListView.getFirstVisiblePosition() > mQuickScrollToPositionOffset) {
            mListView.setSelection(mQuickScrollToPositionOffset);
        }
        mListView.smoothScrollToPosition(0);
    }

    /**
     * Update the information displayed in the list footer.
     * If the mode has changed, the footer will be updated.
     */
    public void setFooterMode(FooterMode footerMode) {
        // A repeated mode returns without redrawing. Code that changes footer texts must call
        // updateFooter itself, as setSyncWindow does.
        if (footerMode == mFooterMode) {
            // Already set
            return;
        }

        mFooterMode = footerMode;
        updateFooter(footerMode);
    }

    /**
     * Attaching or detaching comes first, and each mode then sets every part itself. The content
     * description is cleared so modes without one don't keep a stale description.
     */
    private void updateFooter(FooterMode footerMode) {
        // Default is visible, and each mode can do it's own thing
        setFooterVisible(footerMode != FooterMode.None);

        // Clear any info, including the CD; It will be set below if necessary
        mFooter.setFooterContentDescription(null);

        switch (footerMode) {
            case None:
                mFooter.setProgressVisible(false);
                mFooter.setTitleVisible(false);
                mFooter.setSubtitleVisible(false);
                mFooter.setAccountChipVisible(false);
                break;

            case MoreMessagesFromLocal:
            case MoreMessages:
                mFooter.setProgressVisible(false);
                mFooter.setTitleVisible(true);
                mFooter.setAccountChipVisible(true);
                mFooter.setTitleResource(mFooterLoadMessagesRes);
                // Purposely hide the sub-title in local mode.
                if (footerMode != FooterMode.MoreMessagesFromLocal && mFooterSubtitleRes != null) {
                    mFooter.setSubtitleVisible(true);
                    mFooter.setSubtitleResource(mFooterSubtitleRes);
                } else {
                    mFooter.setSubtitleVisible(false);
                }
                break;

            case SearchOnServer:
                mFooter.setProgressVisible(false);
                mFooter.setTitleVisible(true);
                mFooter.setTitleResource(R.string.search_on_server);
                mFooter.setSubtitleVisible(false);
                mFooter.setAccountChipVisible(false);
                mFooter.setFooterContentDescription(mSearchOnServerDesc);
                break;

            case NoServerResults:
                mFooter.setProgressVisible(false);
                mFooter.setTitleVisible(true);
                mFooter.setTitleResource(R.string.search_on_local);
                mFooter.setSubtitleVisible(false);
                mFooter.setAccountChipVisible(false);
                mFooter.setFooterContentDescription(mSearchOnLocalDesc);
                break;

            case SearchInProgress:
                mFooter.setProgressVisible(true);
                mFooter.setTitleVisible(true);
                mFooter.setTitleResource(R.string.status_loading_messages_on_server);
                mFooter.setSubtitleVisible(false);
                mFooter.setAccountChipVisible(false);
                break;

            case LoadingMessages:
                mFooter.setProgressVisible(false);
                mFooter.setTitleVisible(true);
                mFooter.setTitleResource(R.string.status_loading_messages);
                mFooter.setSubtitleVisible(false);
                mFooter.setAccountChipVisible(true);
        }

        updateFooterBackground(footerMode);
    }

    private void updateFooterBackground(FooterMode footerMode) {
        // Only these modes get the selector background and zero padding. The others lose the
        // background, and their padding is left as it was.
        switch (footerMode) {
            case None:
            case MoreMessages:
            case LoadingMessages:
                mFooter.setBackgroundResource(R.drawable.list_item_selector);
                mFooter.setPadding(0, 0, 0, 0);
                break;
            default:
                mFooter.setBackgroundResource(0);
                break;
        }
    }

    /**
     * Get the resource for "Load More Messages" or "Load N".
     * @param syncWindow The numeric code representing the current sync window ("next" if set)
     */
    private int getMoreMessagesTitleRes(int syncWindow) {
        // A null from SyncWindow falls back to the generic "load more messages" text.
        Integer res = SyncWindow.getLoadMoreMessagesPrimaryRes(syncWindow);
        if (res == null) {
            return R.string.message_list_load_more_messages_action;
        }
        return res.intValue();
    }

    /**
     * Show or hide the footer (both the content and extra space below)
     */
    private void setFooterVisible(boolean visible) {
        if (visible) {
            // The count check keeps repeated calls from adding the footer twice; nothing is added
            // while any footer view is present.
            if (mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(mFooter);
            }
        } else {
            // Removing a footer that is not attached is allowed; ListView just reports false.
            mListView.removeFooterView(mFooter);
        }
    }

    /**
     * Set the sync window numbers, which will update footer and message view.
     * @param mailboxExtraWindow sync window for this account / mailbox
     * @param accountLookbackWindow sync window/lookback for this account ("next" if set)
     */
    public void setSyncWindow(int mailboxExtraWindow, int accountLookbackWindow) {
        // First set up fields for Footer

        // Get the current "next" account lookback, to be used in the footer
        mFooterSubtitleRes = SyncWindow.getLoadMoreMessagesSecondaryRes(accountLookbackWindow);

        // Footer is special, as the displayed resource doesn't come directly from the sync window.
        mFooterLoadMessagesRes = getMoreMessagesTitleRes(accountLookbackWindow);

        // Then set up fields in MessageViewEmpty

        String syncWindowString = getEmptyMailboxLoadMoreString(accountLookbackWindow);
        String syncWindowDescriptionString = getEmptyMailboxSyncWindowDescription(mailboxExtraWindow);
        mEmptyView.setLoadMoreLinkText(syncWindowString);
        mEmptyView.setSyncWindowDescription(syncWindowDescriptionString);

        // Bypasses setFooterMode's same-mode check so the new texts appear in the current mode.
        updateFooter(mFooterMode);
    }

    /**
     * @return An appropriate string for message view empty indicating how far back the email is
     * being synced, or null (which will cause the view to be hidden)
     */
    private String getEmptyMailboxSyncWindowDescription(int syncWindow) {
        String syncWindowDescriptionString = null;
        // Valid codes are 1 to 6, and code n uses duration entry n-1; for example, 3 uses index 2,
        // so the array needs 6 entries. Any other code gives null. Strings are cached on the first
        // in-range call.
        if ((syncWindow < 1) || (syncWindow > 6)) {
            // Return the default value of null, hiding the view
        } else {
            Resources res = getResources();

            // Fully qualified string
            if (mEmptySyncWindowDescriptionText == null) {
                mEmptySyncWindowDescriptionText = res.getString(
                        R.string.empty_list_sync_window_description);
            }

            // One of the strings for the duration (1 day or more)
            if (mEmptyWindowDurations == null) {
                mEmptyWindowDurations =
                        getResources().getStringArray(R.array.empty_list_sync_window_strings);
            }

            // Merge the duration into the description
            syncWindowDescriptionString = String.format(mEmptySyncWindowDescriptionText,
                    mEmptyWindowDurations[syncWindow - 1]);
        }
        return syncWindowDescriptionString;
    }

    /**
     * @return An appropriate string for message view empty indicating the next sync window to be used
     * or null (which will cause the view to be hidden)
     */
    private String getEmptyMailboxLoadMoreString(int nextSyncWindow) {
        String strOut = null;
        // Valid codes are 2 to 6. Code 6 gives the "load all" text. Codes 2 to 5 use entry n-2 of
        // empty_list_increase_windows, e.g. 2 uses index 0, so the array needs 4 entries. Any
        // other code gives null.
        if ( (nextSyncWindow < 2) || (nextSyncWindow > 6) ) {
            // If the next sync window is out of range for this action, return the default of null
        } else {
            Resources res = getResources();

            if (nextSyncWindow == 6) {
                // Handle the case of "showing all messages"
                if (mEmptyLoadAllText == null) {
                    mEmptyLoadAllText = res.getString(R.string.empty_list_load_more_messages_all);
                }
                // no args here, so no formatting needed
                strOut = mEmptyLoadAllText;
            } else {
                // Handle the dynamic cases of "show N days"

                // Get the prefix
                if (mEmptyIncreasePrefix == null) {
                    mEmptyIncreasePrefix = res.getString(R.string.increase_days_to_sync);
                }

                // Get the list of "contents" for this prefix
                if (mEmptyIncreaseWindows == null) {
                    mEmptyIncreaseWindows = res.getStringArray(R.array.empty_list_increase_windows);
                }

                // Merge the window into the prefix
                strOut = String.format(mEmptyIncreasePrefix, mEmptyIncreaseWindows[nextSyncWindow - 2]);
            }
        }
        return strOut;
    }

    public void setAccountColor(int accountColor) {
        mFooter.setAccountChipColor(accountColor);
    }

    public void onOrientationChanged() {
        // Re-apply the footer background for the new orientation.
        updateFooterBackground(mFooterMode);
    }

    public EmptyListView getEmptyView() {
        return mEmptyView;
    }

    public void setLoading(boolean loading) {
        // Only the spinner is deferred; the list container hides at once. Ending the load removes
        // every pending post, so a load shorter than the delay never shows the spinner.
        if (loading) {
            // Defer the progress spinner in case we load quickly
            Utility.getMainHandler().postDelayed(mDeferredProgressTask,
                    DEFERRED_PROGRESS_TIME);
            mListContainerView.setVisibility(View.GONE);
        } else {
            Utility.getMainHandler().removeCallbacks(mDeferredProgressTask);
            mProgressView.setVisibility(View.GONE);
            mListContainerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show a warning for the slow connection.
     */
    public void showTimeoutWarning() {
        // Each call inflates and adds a new container, and dismissTimeoutWarning hides only the
        // one from the latest call, so pair each call with a dismiss.
        mWarningContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                R.layout.message_list_warning, this, false);
        TextView title = UiUtilities.getView(mWarningContainer, R.id.message_title);
        TextView message = UiUtilities.getView(mWarningContainer, R.id.message_warning);
        title.setText(R.string.search_slow_warning_title);
        message.setText(R.string.search_slow_warning_message);
        addView(mWarningContainer);
        mListPanel.setVisibility(View.GONE);
    }

    /**
     * Dismiss a warning for the slow connection.
     */
    public void dismissTimeoutWarning() {
        UiUtilities.setVisibilitySafe(mWarningContainer, View.GONE);
        mListPanel.setVisibility(View.VISIBLE);
    }

    /**
     * @return All visible list items, which can be filtered with a selection set.
     */
    public List<MessageListItem> getVisibleViews(Set<Long> selectionSet) {
        ListView lv = mListView;
        int first = lv.getFirstVisiblePosition();
        // The count is capped at the attached children. For example, first 10 and last 19 give 10,
        // but with 8 children the count becomes 8. Child i is adapter position first+i.
        // Non-message rows such as headers and footers are skipped, and a null set means no
        // filter.
        int cnt = lv.getLastVisiblePosition() - first + 1;
        if (cnt > lv.getChildCount()) {
            cnt = lv.getChildCount();
        }
        List<MessageListItem> views = new ArrayList<MessageListItem>();
        for (int i = 0; i < cnt; i++) {
            View view = mListView.unwrapView(lv.getChildAt(i));
            if (view instanceof MessageListItem) {
                MessageListItem item = (MessageListItem) view;
                if (selectionSet == null || selectionSet.contains(lv.getItemIdAtPosition(first + i))) {
                    views.add(item);
                }
            }
        }
        return views;
    }

    /**
     * @return Adapter positions of visible list items, which can be filtered with a selection set.
     */
    public List<Integer> getVisiblePositions(Set<Long> selectionSet) {
        ListView lv = mListView;
        int first = lv.getFirstVisiblePosition();
        // Same capped walk as getVisibleViews, but this one filters by the item's message id and
        // returns adapter positions first+i.
        int cnt = lv.getLastVisiblePosition() - first + 1;
        if (cnt > lv.getChildCount()) {
            cnt = lv.getChildCount();
        }
        List<Integer> views = new ArrayList<Integer>();
        for (int i = 0; i < cnt; i++) {
            View view = mListView.unwrapView(lv.getChildAt(i));
            if (view instanceof MessageListItem) {
                MessageListItem item = (MessageListItem) view;
                if (selectionSet == null || selectionSet.contains(item.getMessageId())) {
                    views.add(lv.getFirstVisiblePosition() + i);
                }
            }
        }
        return views;
    }

    /**
     * Sets the visibility and interactability of the sub-view that acts as the search view header.
     * Clicks on it are passed to {@link MessageListView#mOnHeaderClickListener}.
     * Note: if there is no search view on the message list, only the pull interaction is updated
     *
     * @param shown Sets the header element enabled and visible, or disabled and invisible.
     */
    public void setSearchHeaderViewVisible(boolean shown) {
        // The pull interaction follows the argument on every call. The header is touched only when
        // the search view is on the list, and the flag makes repeated calls add or remove it once.
        mListView.setInteractionState(ListViewPullInteraction.class, shown);
        if (mSearchViewOnMessageList) {
            if (shown) {
                if (!mSearchHeaderViewAdded) {
                    // Marked selectable so clicks on the header reach the click listener set in
                    // init.
                    mListView.addHeaderView(mSearchHeaderDummyView, null, true);
                    mSearchHeaderViewAdded = true;
                }
            } else {
                if (mSearchHeaderViewAdded) {
                    mListView.removeHeaderView(mSearchHeaderDummyView);
                    mSearchHeaderViewAdded = false;
                }
            }
        }
    }
}
