/*
 * Shows a search bar above the message list. It wraps a SearchView, watches the focus of its inner
 * text field, and shows or hides itself based on the conversation cursor's row count and the
 * activity controller's view mode. Gaining focus, or a change of search type, is forwarded to the
 * controller and refreshes the list adapter. View-mode changes refresh the adapter on certain
 * transitions and then recompute visibility. The current search type lives in static fields shared
 * by every instance, is mirrored in SearchHelper, and is reset to 0 whenever the bar is shown.
 * setAdapter must be called before the field can gain focus or visibility is recomputed, since the
 * adapter is used without a null check.
 */
package com.huawei.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.android.baseutils.LogUtils;
import com.android.email.ui.AbstractActivityController;
import com.android.email.ui.ActivityController;
import com.android.email.ui.AnimatedRecyclerAdapter;
import com.android.email.ui.ControllableActivity;
import com.android.email.ui.MailActivity;
import com.android.email.ui.ViewMode;
import com.android.email.utils.Utils;
import com.huawei.emailcommon.report.EmailBigDataReport;
import com.huawei.mail.utils.SearchHelper;

public class SearchTypeView extends RelativeLayout implements ViewMode.ModeChangeListener,
        SearchHelper.Callbacks {
    private static final String TAG = "SearchTypeView";

    private SearchView mSearchWidget = null;

    /**
     * Static, so shared by every instance; 0 is the default type that setDefaultSearchType and
     * updateVisibility return to.
     */
    private static int sCurrentSearchType = 0;

    private static boolean sIsSearchTypeChanged = false;

    private ControllableActivity mActivity = null;

    /**
     * Set only by setActivity, for a MailActivity whose controller is an
     * AbstractActivityController; while it is null, several methods return early or fall back.
     */
    private AbstractActivityController mAAC = null;

    private boolean mIsTablet;

    private EditText mSearchEditText;

    private AnimatedRecyclerAdapter mAdapter;

    public SearchTypeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fixed at construction; on tablets the bar is also shown in conversation mode, and extra
        // view-mode transitions refresh the adapter.
        mIsTablet = Utils.useTabletUIforPad(context.getResources());
    }

    public SearchTypeView(Context context) {
        this(context, null);
    }

    public SearchTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initSearchViewType();
    }

    /**
     * Check whether to show the controls.
     *
     * @return isShow
     */
    private boolean checkWhetherToShow() {
        if (null == mAAC) {
            LogUtils.w(TAG, "checkWhetherToShow-> mAAC should NOT be null.");
            // Without a controller, the bar is shown whenever the adapter has any items.
            return mAdapter.getItemCount() > 0;
        }

        int conversationCursorCount = 0;

        if (mAdapter.getCursor() != null) {
            conversationCursorCount = mAdapter.getCursor().getCount();
        }

        // Example: the conversation list is visible with 5 rows, giving true; the list is visible
        // with 0 rows, giving false, and the tablet check below cannot turn that into true.
        boolean isShow = (this.mAAC.isConversationListVisible() || mAAC.isAggregating())
                && conversationCursorCount > 0;

        if (mIsTablet) {
            // On tablets the search bar is also shown in conversation mode.
            isShow = (isShow || this.mAAC.isConversationMode() && conversationCursorCount > 0);
        }

        LogUtils.d(TAG, "checkWhetherToShow->isShow:" + isShow + ";conversationCursorCount:"
                + conversationCursorCount);
        return isShow;
    }

    public void setAdapter(AnimatedRecyclerAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * Disable the search message view on top of the message list.
     */
    public void onCabModeEntered() {
        enableSearchTypeView(false);
    }

    /**
     * Enable the search message view on top of the message list.
     */
    public void onCabModeExited() {
        enableSearchTypeView(true);
        // Leaving CAB mode also drops focus from the field, so it is not left active after being
        // re-enabled.
        if (null != mSearchEditText && mSearchEditText.isFocused()) {
            mSearchEditText.clearFocus();
        }
    }

    /**
     * init the search view and set the listener of the focus change.
     */
    private void initSearchViewType() {
        SearchHelper.i(TAG, "initSearchViewType->start");
        initSearchType();
        // initSearchType runs first, so the type is reset to 0 and this view listens for type
        // changes before the field is wired up.
        mSearchWidget = (SearchView) SearchTypeView.this.findViewById(R.id.search_message_view);

        // The SearchView's own text field is looked up by its framework id name, so focus handling
        // and enabling apply to that field rather than to the widget.
        int searchMagIconResId = getResources().getIdentifier("android:id/search_src_text", null,
                null);

        mSearchEditText = (EditText) mSearchWidget.findViewById(searchMagIconResId);

        mSearchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SearchHelper.i(TAG, "onFocusChange->focus changed:" + hasFocus);
                // Focus changes are ignored while the bar would be hidden; entering the field is
                // reported as event 1012.
                if (checkWhetherToShow()) {
                    searchViewFocusChange(hasFocus);

                    if (hasFocus) {
                        EmailBigDataReport.reportData(1012, "{ENTER_SEARCH:%d}", 0);
                    }
                }

            }
        });

        // Long-press and text selection are turned off on the field.
        mSearchEditText.setLongClickable(false);

        mSearchEditText.setTextIsSelectable(false);
        SearchHelper.clearFocusOnSearchView(mSearchEditText);
        SearchHelper.i(TAG, "initSearchViewType->end");
    }

    /**
     * Enable the search message view.
     *
     * @param enable enable/disable the search view
     */
    private void enableSearchTypeView(boolean enable) {
        // Exceptions raised while toggling are logged rather than passed to the CAB mode callers.
        try {
            if (mSearchEditText != null) {
                mSearchEditText.setEnabled(enable);
                enableInnerElementsOfSearchView(mSearchEditText, enable);
            }
        } catch (Exception ex) {
            LogUtils.e(TAG, "enableSearchTypeView->ex:", ex);
        }
    }

    /**
     * @param searchView The view of search controls.
     * @param enabled enable or disable the whole search controls.
     */
    private void enableInnerElementsOfSearchView(EditText searchView, boolean enabled) {
        if (searchView == null) {
            LogUtils.w(TAG, "enableInnerElementsOfSearchView->searchView is null");
            return;
        }

        searchView.setEnabled(enabled);
    }

    private void searchViewFocusChange(boolean hasFocus) {
        SearchHelper.i(TAG, "searchViewFocusChange->isFoucs:" + hasFocus);
        if (mAAC == null) {
            return;
        }
        // Only gaining focus is forwarded; losing focus leaves the controller and the adapter
        // untouched.
        if (!hasFocus) {
            return;
        }
        mAAC.searchViewFocusChange(hasFocus);
        updateSearchTypeView();
    }

    private void initSearchType() {
        setDefaultSearchType();
        SearchHelper.addSearchTypeChangeListener(this);
    }

    public void setActivity(ControllableActivity activity) {
        mActivity = activity;
        // Only a MailActivity whose controller is an AbstractActivityController supplies mAAC and
        // registers this view for view-mode changes; for any other activity, mAAC keeps its
        // previous value and no mode listener is added.
        if (mActivity instanceof MailActivity) {
            ActivityController activityController = ((MailActivity) mActivity).getActivityController();
            if (activityController instanceof AbstractActivityController) {
                mAAC = (AbstractActivityController) activityController;
                mActivity.getViewMode().addListener(this);
            }
        }

    }

    public void setSearchHint(String hint) {
        if (null != mSearchEditText) {
            SearchHelper.i(TAG, "setSearchHint->hint:" + hint);
            mSearchEditText.setHint(hint);
        }

    }

    /**
     * Called when the search type changes; records the new type and refreshes the search view.
     */
    @Override
    public void onSearchTypeChange() {
        LogUtils.d(TAG, "onSearchTypeChange->start");
        int currentSearchType = SearchHelper.getSearchType();
        // This acts only when SearchHelper's type differs from the shared static one, so a
        // repeated notification with the same type does nothing. The focus path is called with
        // true so the controller and the adapter update as if the field had been entered; event
        // 1054 carries the new type.
        if (sCurrentSearchType != currentSearchType) {
            LogUtils.d(TAG, "onSearchTypeChange->changed!!");
            setCurrentSearchType(currentSearchType);
            setIsSearchTypeChanged(true);
            searchViewFocusChange(true);
            EmailBigDataReport.reportData(1054, "{SEARCH_TYPE:%d}", currentSearchType);
        }
    }

    public static void setIsSearchTypeChanged(boolean isChanged) {
        sIsSearchTypeChanged = isChanged;
    }

    public static void setCurrentSearchType(int type) {
        sCurrentSearchType = type;
    }

    public void updateSearchTypeView() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewModeChanged(int oldMode, int newMode) {
        if (mActivity == null || mAAC == null) {
            SearchHelper.i(TAG, "onViewModeChanged->mActivity or mAAC is null.");
            return;
        }

        final int mPreviousMode = oldMode;
        // Most checks below use the mode read back from the activity's ViewMode; the newMode
        // argument is used only in the search-results aggregation-group check.
        final int newMode1 = mActivity.getViewMode().getMode();
        LogUtils.i(TAG, "onViewModeChanged->previousMode:" + mPreviousMode + ";" +
                "newMode1: " + newMode1 + "; newMode:" + newMode);

        // Leaving search results for the conversation list or an aggregation group hides the
        // controller's search status view.
        if (ViewMode.isSearchResultsListMode(mPreviousMode) &&
                (ViewMode.isConversationListType(newMode1) || ViewMode.isAggregationGroupMode(newMode1)
                || ViewMode.isSearchResultsAggregationGroupMode(newMode))) {
            LogUtils.d(TAG, "onViewModeChanged->searchresultlist to conversation list ->" +
                    "setSearchStatusViewVisibility(false)");
            mAAC.setSearchStatusViewVisibility(false);
        }

        // Returning to the list from search results, suggestions or a conversation refreshes the
        // adapter; the next check also refreshes it when moving from the list into suggestions.
        if ((ViewMode.isSearchResultsListMode(mPreviousMode) ||
                ViewMode.isSuggestionMode(mPreviousMode) ||
                ViewMode.isConversationMode(mPreviousMode)
                ) &&
                (ViewMode.isConversationListType(newMode1) || ViewMode.isAggregationGroupMode(newMode1))) {
            LogUtils.d(TAG, "onViewModeChanged->searchresultlist(enter search, conversation) to conversation list ->");
            updateSearchTypeView();
        }

        if ((ViewMode.isConversationListType(mPreviousMode) || ViewMode.isAggregationGroupMode(mPreviousMode))
                && ViewMode.isSuggestionMode(newMode1)) {
            LogUtils.d(TAG, "onViewModeChanged->conversationlist to enter search ->");
            updateSearchTypeView();
        }

        // On tablets only, two more transitions refresh the adapter: list to conversation when the
        // list cannot collapse, and conversation to suggestions.
        if (mIsTablet) {
            if (!mAAC.isListCollapsible() && ViewMode.isConversationListType(mPreviousMode)
                    && ViewMode.isConversationMode(newMode1)) {
            LogUtils.d(TAG, "for pad->onViewModeChanged->conversationlist to conversation ->");
            updateSearchTypeView();
            } else if (mPreviousMode == ViewMode.CONVERSATION
                    && ViewMode.isSuggestionMode(newMode1)) {
                LogUtils.d(TAG, "for pad->onViewModeChanged->conversation to enterSearch ->");
                updateSearchTypeView();
            }
        }

        // Visibility is recomputed after every mode change that gets past the null guard.
        updateVisibility();
    }

    private void resetSearchTypeIfNeeded() {
        // Writes only when the type is not already 0, and then resets both the shared static and
        // SearchHelper.
        if (sCurrentSearchType != 0) {
            setCurrentSearchType(0);
            SearchHelper.setSearchType(0);
        }
    }

    public void setDefaultSearchType() {
        SearchHelper.setSearchType(0);
    }

    public void setSearchContainerHeight() {
        RelativeLayout searchContainer = (RelativeLayout) findViewById(R.id.search_container);
        ViewGroup.LayoutParams params = searchContainer.getLayoutParams();
        params.height = this.getResources().getDimensionPixelSize(
                R.dimen.search_mode_changer_height);
        searchContainer.setLayoutParams(params);
    }

    public void updateVisibility() {
        // When the bar is shown, its hint is refreshed from the controller and the search type is
        // reset to 0; when it is hidden, nothing else changes.
        if (checkWhetherToShow()) {
            setVisibility(View.VISIBLE);
            if (mAAC != null) {
                String searchHint = mAAC.getSearchHint();
                LogUtils.d(TAG, "updateVisibility->conversation list, set search hint ->searchHint:" + searchHint
                        + "; and reset search type.");
                setSearchHint(searchHint);
            }
            resetSearchTypeIfNeeded();
        } else {
            setVisibility(View.GONE);
        }
    }
}
