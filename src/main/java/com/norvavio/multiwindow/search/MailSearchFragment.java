/*
 * Drives mail search: typed text is debounced for one second before it becomes a search query,
 * result lists emitted by the view model are shown through a list adapter, and scrolling to the
 * end of the list asks the server for more. Keyword, search type, offset and results are kept in
 * SearchFragmentViewModel, while the activity view model supplies the current account and folder.
 * A history list of past keywords lies over the content while the search box is empty, and
 * choosing an entry feeds it back through the same debounced path as typing.
 */
package com.norvavio.multiwindow.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.email.sdk.api.Folder2;
import com.email.sdk.api.Message3;
import com.email.sdk.api.MailQueries;
import com.email.sdk.provider.Mailbox;
import com.velberia.email.retrofit.NetworkUtils;
import com.velberia.mail.ui.MailSearchTab;
import com.norvavio.multiwindow.detailcontent.viewmodel.ChatViewModel;
import com.norvavio.multiwindow.ui.BaseFragment;
import searchmodel.SearchFragmentViewModel;
import com.norvavio.multiwindow.utils.KeyboardUtil;
import viewmodel.AppViewModel;
import com.android.emailcommon.utility.Utility;

import java.util.List;

public class MailSearchFragment extends BaseFragment implements TextView.OnEditorActionListener,
        SearchAdapter.SearchRemoteCallBack {

    MailSearchTab searchTab;
    ListView suggestionList;
    LinearLayout noMailView;
    ListView resultList;
    View searchTabLayout;
    EditText searchEdit;
    TextView cancelView;

    private SearchRunnable searchRunnable;
    private SearchAdapter resultAdapter;
    protected Account2 account;
    private long mailboxId = -1;
    private ListViewAdapter historyAdapter;
    private TextWatcher textWatcher;
    private String keyword;
    private boolean shouldRequestFocus = true;
    protected LiveData searchResults;
    private boolean isNewSearch;
    private long accountId;
    private MutableLiveData resultLiveDataSource;
    private MutableLiveData loadMoreSource;
    public static String lastRequestTag;
    protected AppViewModel activityViewModel;
    protected ChatViewModel chatViewModel;
    private SearchFragmentViewModel fragmentViewModel;

    /**
     * Runs each time the current account emits; stores it both here and in the view model, and
     * flags EAS accounts by comparing the protocol with "eas".
     */
    private void applyAccount(Account2 account) {
        fragmentViewModel.setAccount(account);
        this.account = account;
        fragmentViewModel.setEasAccount("eas".equals(account.getProtocol()));
    }

    private void onTabSelected(int index, boolean show) {
        applySearchType(index);
    }

    /**
     * Any tab change restarts paging at offset 0. Indexes 0 to 3 map to all, to, from and subject,
     * and anything else falls back to all; getSearchTypeIndex is the inverse mapping.
     */
    private void applySearchType(int index) {
        if (fragmentViewModel != null) {
            fragmentViewModel.setOffset(0);
        }
        switch (index) {
            case 0:
                fragmentViewModel.setSearchType("all");
                break;
            case 1:
                fragmentViewModel.setSearchType("to");
                break;
            case 2:
                fragmentViewModel.setSearchType("from");
                break;
            case 3:
                fragmentViewModel.setSearchType("subject");
                break;
            default:
                fragmentViewModel.setSearchType("all");
                break;
        }
    }

    /**
     * Clearing the view-model keyword also means performSearch will no longer treat the same
     * keyword, typed again, as a duplicate.
     */
    private void resetResults(boolean visibility) {
        setResultsVisible(visibility);
        fragmentViewModel.setKeyword(null);
    }

    private void saveHistoryItem(String text) {
        if (historyAdapter != null) {
            historyAdapter.addData(text);
        }
    }

    /**
     * Runs on every emission of the result LiveData. The keyword is re-read from the edit box, so
     * results that arrive after the box was emptied only show the no-mail view.
     */
    private void onSearchResults(List objects) {
        keyword = searchEdit.getText().toString();
        fragmentViewModel.setInputText(keyword);
        if (TextUtils.isEmpty(keyword)) {
            setResultsVisible(false);
            return;
        }
        // The mailbox of type 8 is looked up once and then cached in mailboxId; -1 means it has
        // not been looked up yet.
        if (mailboxId == -1) {
            mailboxId = Mailbox.Companion.findMailboxOfType(account.getId(), 8);
        }
        setResultsVisible(true);
        fragmentViewModel.setResults(objects);
        // The first result set builds the adapter; later sets reuse it, passing in the current
        // results, extras and keyword.
        if (resultAdapter == null) {
            setupResultAdapter();
        } else {
            resultAdapter.setItems(fragmentViewModel.getResults(),fragmentViewModel.getResultExtras());
            resultAdapter.setKeyword(keyword);
        }
    }

    private void hideKeyboard() {
        KeyboardUtil.hideSoftInput(searchEdit);
    }

    private void setupResultAdapter() {
        // The adapter takes the keyword, protocol, account id and search-ended flag only when it
        // is built; later result sets refresh just its items and keyword.
        resultAdapter = new SearchAdapter(getActivity(), keyword, fragmentViewModel.getResults(), account.getProtocol(), fragmentViewModel.getResultExtras(), account.getId(), fragmentViewModel.isSearchEnded());
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener((parent, view, position, id) -> onResultClicked(parent, view, position, id));
        // Registers this fragment so the adapter can call searchRemote.
        resultAdapter.setCallBack(this);
    }

    private void initViews(View root) {
        activityViewModel = getActivityViewModel(AppViewModel.class);
        chatViewModel = getActivityViewModel(ChatViewModel.class);
        fragmentViewModel = getFragmentViewModel(SearchFragmentViewModel.class);
        // Each emitted current account replaces the one that queries and the adapter use.
        activityViewModel.getCurrentAccount().observe(getViewLifecycleOwner(), account -> applyAccount(account));

        searchTab = root.findViewById(R.id.mail_search_tab);
        searchTab.setSelect(getSearchTypeIndex());
        searchTab.setTabSelectionListener((index, show) -> onTabSelected(index, show));
        resultLiveDataSource = fragmentViewModel.getSearchSource();
        loadMoreSource = fragmentViewModel.getLoadMoreSource();
        // accountId takes the current folder's id here and is passed to both query builders; with
        // no current folder it stays 0.
        Folder2 folder = activityViewModel.getCurrentFolder().getValue();
        if (folder != null) {
            accountId = folder.getId();
        }
        // When the view model holds saved state, shouldRequestFocus is cleared, so neither
        // getActionBarView nor onFocusChanged brings up the keyboard.
        if (fragmentViewModel.getSavedState() != null) {
            shouldRequestFocus = false;
        }
        searchResults = fragmentViewModel.getResultLiveData();
        searchResults.observe(getViewLifecycleOwner(), list -> onSearchResults((List) list));

        noMailView = root.findViewById(R.id.no_mail);
        resultList = root.findViewById(R.id.search_mail_result_list);
        resultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A touch or fling scroll hides the soft keyboard; the idle state leaves it alone.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    KeyboardUtil.hideSoftInput(getActivity());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reaching the end of the list in state 4 requests more results from the server.
                if (resultAdapter != null && resultAdapter.getFilterType() == 4 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    MailSearchFragment.this.searchRemote();
                }
            }
        });
        RelativeLayout contentLayout = root.findViewById(R.id.mail_search_content_rl);
        // The history list is created in code and added over the content, aligned to the top and
        // filling it, so it covers the results while it is visible.
        suggestionList = new ListView(requireActivity());
        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int index, long id) {
                // Choosing an entry fills the box and puts the cursor at the end; that text change
                // starts the debounced search just as typing does, and the entry is passed to
                // history again.
                String name = (String) historyAdapter.getItem(index);
                searchEdit.setText(name);
                searchEdit.setSelection(name.length());

                saveHistoryItem(name);

                hideKeyboard();
            }
        });
        historyAdapter = new ListViewAdapter(requireActivity());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        suggestionList.setBackgroundResource(R.color.color_white);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentLayout.addView(suggestionList, layoutParams);
        suggestionList.setAdapter(historyAdapter);

        // When the view model already holds results but no adapter exists, as after onDestroyView,
        // the saved keyword and account are restored and the adapter is built at once instead of
        // waiting for a new emission.
        if (resultAdapter == null && fragmentViewModel.getResults() != null) {
            keyword = fragmentViewModel.getSavedKeyword();
            setResultsVisible(true);
            account = fragmentViewModel.getSavedAccount();
            setupResultAdapter();
        }
        searchTabLayout = root.findViewById(R.id.fl_search_tab);
        updateAccessibility();
    }

    private void onFocusChanged(View view, boolean hasFocus) {
        // The keyboard opens only when the box gains focus and shouldRequestFocus is still set.
        if (hasFocus && shouldRequestFocus) {
            KeyboardUtil.showSoftInput(view);
        }
    }

    private void onCancelClicked(View view) {
        hideKeyboard();
        onBackPressed();
    }

    private void onResultClicked(AdapterView parent, View view, int position, long id) {
        if (resultAdapter != null) {
            resultAdapter.onItemClick(position, view);
        }
    }

    public void performSearch(String keyword) {
        // Rejects null, text that is blank after trimming, and a keyword equal to the view model's
        // current one; typing "abc", pausing, then adding and deleting a letter yields "abc" again
        // and runs nothing.
        if (keyword == null || keyword.equals(fragmentViewModel.getKeyword()) || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        this.keyword = keyword;
        fragmentViewModel.setKeyword(keyword);
        fragmentViewModel.setOffset(0);
        // isNewSearch is passed to the next load-more query and cleared after it.
        isNewSearch = true;
        if (TextUtils.isEmpty(this.keyword)) {
            fragmentViewModel.clearResults();
            setResultsVisible(false);
        } else {
            // The search starts by posting a query built from the account URI, keyword, search
            // type and accountId to the view model's search source.
            resultLiveDataSource.setValue(MailQueries.Companion.createSearchQuery(account.getUri(), keyword, fragmentViewModel.getSearchType(), accountId));
        }
    }

    public void setResultsVisible(boolean visible) {
        if (visible) {
            resultList.setVisibility(View.VISIBLE);
            noMailView.setVisibility(View.GONE);
        } else {
            resultList.setVisibility(View.GONE);
            noMailView.setVisibility(View.VISIBLE);
        }
    }

    protected void updateAccessibility() {
        if (searchTabLayout == null) {
            return;
        }
        // The tab row and all its children are hidden from accessibility only while the history
        // list is visible and has entries; otherwise the system decides.
        if (suggestionList == null || suggestionList.getVisibility() != View.VISIBLE
                || historyAdapter == null || historyAdapter.getCount() <= 0) {
            searchTabLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        } else {
            searchTabLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    @Override
    protected View getActionBarView() {
        // Inflated with no parent, so the root's layout params from XML are not applied.
        RelativeLayout customBar = (RelativeLayout) LayoutInflater.from(requireActivity()).inflate(R.layout.search_action_bar, null);
        searchEdit = customBar.findViewById(R.id.edit);
        searchEdit.setOnEditorActionListener(this);
        cancelView = customBar.findViewById(R.id.tv_cancel);
        if (shouldRequestFocus) {
            searchEdit.requestFocus();
        }
        searchEdit.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));
        textWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Emptying the box hides results, clears the view-model keyword and scrolls
                // history to the top; scheduleSearch is still called so that any pending search is
                // cancelled.
                if (TextUtils.isEmpty(editable.toString())) {
                    resetResults(false);
                    suggestionList.smoothScrollToPosition(0);
                }
                scheduleSearch(editable);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The history list is shown only while the box is empty.
                if (TextUtils.isEmpty(s.toString())) {
                    suggestionList.setVisibility(View.VISIBLE);
                } else {
                    suggestionList.setVisibility(View.GONE);
                }
                updateAccessibility();
            }
        };
        searchEdit.addTextChangedListener(textWatcher);
        cancelView.setOnClickListener(v -> onCancelClicked(v));
        return customBar;
    }

    @Override
    public void searchRemote() {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            // With no network the adapter switches to filter type 64 and no request is made.
            resultAdapter.setFilterType(64);
            return;
        }
        if (searchResults == null) {
            return;
        }
        // With 10 results loaded, the query gets offset 9 and the timestamp of item 8, the second
        // to last; with fewer than 2 it gets offset 0 and the current time. lastRequestTag is
        // stored statically as the tag of the newest request.
        int size = searchResults.getValue() == null ? 0 : ((List) searchResults.getValue()).size();
        lastRequestTag = String.valueOf(System.currentTimeMillis());
        loadMoreSource.setValue(MailQueries.Companion.createLoadMoreQuery(account.getId(), accountId, keyword, size >= 2 ? size - 1 : 0, lastRequestTag, isNewSearch, fragmentViewModel.getSearchType(), size < 2 ? String.valueOf(System.currentTimeMillis()) : String.valueOf(((Message3) ((List) searchResults.getValue()).get(size - 2)).getTimestamp())));
        fragmentViewModel.onLoadMore();
        // After this request the load state and the adapter's filter type both become 8.
        this.isNewSearch = false;
        fragmentViewModel.setLoadState(8);
        resultAdapter.setFilterType(8);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter lets initViews rebuild it against the new list when the view is
        // created again.
        resultAdapter = null;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search action only saves the trimmed keyword to history and hides the keyboard,
        // because the search itself comes from the text watcher's debounce. Returning true
        // consumes every editor action, including those other than search.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String keyword = searchEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                saveHistoryItem(keyword);

                hideKeyboard();
            }
        }
        return true;
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mail_search_fragment, container, false);

        initViews(root);
        return root;
    }

    @Override
    protected void releaseView() {
        // Detaches every listener set in getActionBarView and initViews.
        if (searchEdit != null) {
            searchEdit.setOnFocusChangeListener(null);
            if (textWatcher != null) {
                searchEdit.removeTextChangedListener(textWatcher);
            }
        }
        if (suggestionList != null) {
            suggestionList.setOnItemClickListener(null);
        }
        if (resultList != null) {
            resultList.setOnScrollListener(null);
            resultList.setOnItemClickListener(null);
        }
        if (searchTab != null) {
            searchTab.setTabSelectionListener(null);
        }
        if (cancelView != null) {
            cancelView.setOnClickListener(null);
        }
        // Cancelling the pending runnable keeps a delayed performSearch from running after the
        // views are released.
        if (searchRunnable != null) {
            Utility.getMainHandler().removeCallbacks(searchRunnable);
        }
        super.releaseView();
    }

    public void scheduleSearch(Editable text) {
        // Each change cancels the pending search first, so only text left unchanged for 1000 ms is
        // searched: typing "a", "ab", "abc" quickly runs one search, for "abc". The single reused
        // runnable holds the Editable rather than a string copy, so it reads the text as it stands
        // when it runs.
        Utility.getMainHandler().removeCallbacks(searchRunnable);
        if (text == null) {
            return;
        }
        if (text.toString().length() > 0) {
            if (searchRunnable == null) {
                searchRunnable = new SearchRunnable();
            }
            searchRunnable.setText(text);
            Utility.getMainHandler().postDelayed(searchRunnable, 1000);
        }
    }

    /**
     * Maps the view model's search type back to a tab position so that initViews can select the
     * stored type; an unknown type selects tab 0.
     */
    public int getSearchTypeIndex() {
        int index;
        String type = fragmentViewModel.getSearchType();
        switch (type) {
            case "all":
                index = 0;
                break;
            case "to":
                index = 1;
                break;
            case "from":
                index = 2;
                break;
            case "subject":
                index = 3;
                break;
            default:
                index = 0;
                break;
        }
        return index;
    }

    private class SearchRunnable implements Runnable {

        private Editable text;

        SearchRunnable() {
        }

        public void setText(Editable text) {
            this.text = text;
        }

        @Override
        public void run() {
            // Runs through the main handler, so it can set LiveData values and touch views
            // directly.
            performSearch(text.toString());
        }
    }
}
