/*
 * Runs the mail-list search bar as a search action mode. onCreate stores the activity, controller
 * and list fragment and inflates the anchor view, and expendSearchBar starts the mode on the list
 * fragment. Each edit in the search input goes through afterTextChanged to the controller's
 * onSearchRequired, with a filter type taken from the selected tab. The current query is shared
 * through the static AbstractActivityController.searchParam. Ending the mode restores the drawer,
 * pull-to-refresh, keyboard and list views, then onDestroy clears the query and resets the scope.
 * onCreate must run before the mode starts, because every callback reads the fields it sets.
 */
package com.velberia.mail.maillist.controller;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.mail.ui.AbstractActivityController;
import com.velberia.mail.ui.ControllableActivity;
import com.velberia.mail.ui.ConversationListFragment;
import com.velberia.mail.ui.ConversationListView;
import com.velberia.mail.ui.MailSearchTab;

import miui.view.SearchActionMode;

public class SearchBarController implements MailSearchTab.OnTabSelectionChanged,
        SearchActionMode.Callback, TextWatcher, TextView.OnEditorActionListener {

    public static final int SEARCH_PARAM_TO = 0;//只搜索收件人
    public static final int SEARCH_PARAM_FROM = 1;//只搜索发件人
    public static final int SEARCH_PARAM_SUBJECT = 2;//只搜索主题
    public static final int SEARCH_PARAM_ALL = 3;//搜索范围：收件人、发件人、主题、正文

    private ControllableActivity mActivity;
    private AbstractActivityController mController;
    private ConversationListFragment mListFragment;
    private MailSearchTab mMailSearchTab;
    private View mSearchWidgetAnchorView;

    /**
     * The scope starts as SEARCH_PARAM_ALL and onDestroy sets it back, so each new search session
     * begins unrestricted.
     */
    private int mSearchParam = SEARCH_PARAM_ALL;

    private SearchActionMode mActionMode;
    private EditText mSearchInput;
    /**
     * Set true in onCreateActionMode and false in onDestroy; isExpand reports this value.
     */
    private boolean isModeActive = false;
    /**
     * Used only to post the list view's layout-param update out of the current call.
     */
    private Handler mHandler = new Handler();

    public void onCreate(ControllableActivity activity, AbstractActivityController controller) {
        mActivity = activity;
        mController = controller;
        // Inflated with no parent; onCreateActionMode hands it to the action mode as its anchor.
        mSearchWidgetAnchorView = LayoutInflater.from(activity.getActivityContext()).inflate(miui.R.layout.search_stub, null);
        mListFragment = controller.getConversationListFragment();
    }

    /**
     * Runs each time the mode is created: it finds the tab in the activity, shows the saved
     * mSearchParam as selected and registers this class for tab changes.
     */
    private void onCallBack4MailSearchTab() {
        mMailSearchTab = (MailSearchTab) mActivity.findViewById(R.id.mail_search_tab);
        mMailSearchTab.setSelect(mSearchParam);
        mMailSearchTab.setTabSelectionListener(this);
    }

    public void expendSearchBar() {
        startActionMode();
    }

    private void startActionMode() {
        if (mListFragment != null) {
            // The framework then calls onCreateActionMode on this callback. Nothing happens if
            // onCreate gave no fragment.
            mListFragment.startActionMode(this);
        }
    }

    public void collapseSearchBar() {

    }

    /**
     * Also called from onDestroyActionMode. The shared query is cleared only when a controller is
     * present.
     */
    public void onDestroy() {
        isModeActive = false;
        if (mMailSearchTab != null) {
            mMailSearchTab.onDestory();
        }
        if (mController != null) {
            clearSearchState();
        }
        mSearchParam = SEARCH_PARAM_ALL;
    }

    public boolean isExpand() {
        return isModeActive;
    }

    /**
     * Does nothing when there is no query. Otherwise it nulls the shared query first, then stops
     * the cursor's running search and forces a refresh so the list reloads unfiltered. With no
     * cursor, only the query is cleared.
     */
    private void clearSearchState() {
        if (AbstractActivityController.searchParam != null) {
            AbstractActivityController.searchParam = null;
            //当搜索结束时，需要stop搜索任务，然后，还要进行强制调用，控制器的重新加载方法
            if (mController.getConversationListCursor() != null){
                mController.getConversationListCursor().stopSearchTask();
                mController.enterForceRefresh();
                mController.getConversationListCursor().refresh();
            }

        }
    }

    /**
     * Any exception from the call chain, such as a null fragment or list view, is caught and
     * printed, so toggling pull-to-refresh cannot abort mode setup or teardown.
     */
    private void enableListPullRefresh(boolean move) {
        try {
            mController
                    .getConversationListFragment()
                    .getConversationListView()
                    .enablePullToRefresh(move);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showConversation() {
        hideOrShowSoftInput(true);
    }

    /**
     * Needs mSearchInput from onCreateActionMode; hiding uses that view's window token.
     */
    public void hideOrShowSoftInput(boolean hide) {
        InputMethodManager imm =
                (InputMethodManager) mActivity.getActivityContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        if (hide) {
            imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            imm.showSoftInput(mSearchInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void requestFocus() {
        mSearchInput.requestFocus();
    }

    @Override
    public void onTabSelectionChanged(int select, boolean click) {
        // Runs the current query again with the new scope. For example, picking
        // SEARCH_PARAM_SUBJECT with query "abc" calls onSearchRequired("abc", "subject"). With no
        // query, the selection is only stored for the next text change.
        mSearchParam = select;
        String filter = AbstractActivityController.searchParam;

        if (!TextUtils.isEmpty(filter)) {
            mController.onSearchRequired(filter, searchParamToFilterType(mSearchParam));
        }
    }

    /**
     * SEARCH_PARAM_ALL and any unknown value map to null, and that null is passed on as the filter
     * type.
     */
    private String searchParamToFilterType(int from) {
        switch (from) {
            case SEARCH_PARAM_FROM:
                return "from";
            case SEARCH_PARAM_SUBJECT:
                return "subject";
            case SEARCH_PARAM_TO:
                return "to";
            default:
                return null;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // The cast assumes the list fragment starts a SearchActionMode for this callback.
        mActionMode = (SearchActionMode) actionMode;
        mActionMode.setAnchorView(mSearchWidgetAnchorView);
        mActionMode.setAnimateView(mListFragment.getRootView());
        mActionMode.setResultView(mListFragment.getRootView());
        mSearchInput = mActionMode.getSearchInput();

        onCallBack4MailSearchTab();
        mController.enableMenuDrawer(false);
        enableListPullRefresh(false);
        isModeActive = true;
        hideOrShowSoftInput(false);//软键盘
        hideConversationSearchView();//搜索的view
        hideEnterComposeView();//写邮件的view
        mSearchInput.addTextChangedListener(this);
        mSearchInput.setOnEditorActionListener(this);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        initSearchBarViewLayout();
        // Returning false tells the framework that neither the menu nor the mode was changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        mController.enableMenuDrawer(true);
        // Uses the controller's current fragment, which may not be the one stored in onCreate.
        ConversationListFragment listFragment = mController.getConversationListFragment();
        if (listFragment != null) {
            listFragment.showSearchHeader(false);
            forceInvalidateListView(listFragment);
        }
        enableListPullRefresh(true);
        hideOrShowSoftInput(true);//软键盘
        if (mListFragment != null) {
            showConversationSearchView();
            showEnterComposeView();
        }
        onDestroy();
    }

    /**
     * 重置列表的topMargin并强制重新布局
     */
    private void forceInvalidateListView(ConversationListFragment fragment) {
        final ConversationListView listView = fragment.getConversationListView();
        if (listView != null && listView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            final LinearLayout.LayoutParams lps =
                    (LinearLayout.LayoutParams) listView.getLayoutParams();
            // The existing params object is edited in place, and setLayoutParams is posted so the
            // list runs a new layout with topMargin 0.
            lps.topMargin = 0;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listView.setLayoutParams(lps);
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        String s0 = s.toString();
        // Text made only of whitespace counts as cleared, so "   " ends the search instead of
        // querying.
        if (s0.trim().length() == 0) {
            if (mController.getConversationListCursor() != null) {
                clearSearchState();
            }
        } else {
            // When the shared query is empty, the first non-blank input forces a refresh and
            // scrolls the list to the top before searching.
            if (TextUtils.isEmpty(AbstractActivityController.searchParam)) {
                mController.enterForceRefresh();
                mController.scrollListViewToPosition(0, false);
            }
            mController.onSearchRequired(s0, searchParamToFilterType(mSearchParam));
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Consumes every editor action, so the keyboard's action key does nothing more; searching
        // already follows each text change.
        return true;
    }

    private void initSearchBarViewLayout() {
        // The background and hint are applied only when the input's direct parent is a
        // FrameLayout.
        if (mSearchInput != null && mSearchInput.getParent() instanceof FrameLayout) {
            Utility.setSearchBarViewBackground(mActivity.getActivityContext().getResources(), mSearchInput);//背景
            mSearchInput.setHint(R.string.search_bar_text);            //hint
        }
    }

    private void hideConversationSearchView() {
        mListFragment.setEmptySearchBarGone();
    }

    private void showConversationSearchView() {
        mListFragment.setEmptySearchBarVisible();
    }

    private void hideEnterComposeView() {
        mListFragment.setEnterComposeViewGone();
    }

    private void showEnterComposeView() {
        mListFragment.setEnterComposeViewVisible();
    }
}
