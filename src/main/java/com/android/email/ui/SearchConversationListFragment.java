package com.android.email.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DiffUtil;
import androidx.viewpager.widget.ViewPager;

import com.android.email.browse.ConversationItemView;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.utils.LogUtils;

/**
 * One page of the search results: the conversations of one search type (the page position) that
 * match the query, read page by page from {@link ConversationDataSource}.
 */
public class SearchConversationListFragment extends Fragment implements
        ViewPager.OnPageChangeListener, ConversationItemView.ConversationItemClickListener {
    private static final String TAG = "Email-Search";
    private static final String ARG_QUERY = "query";
    private static final String ARG_POSITION = "position";
    private static final String ARG_SERVER_SEARCH = "supportServerSearch";
    private static final int PAGE_SIZE = 20;

    private static final DiffUtil.ItemCallback<Conversation> DIFF =
            new DiffUtil.ItemCallback<Conversation>() {
        @Override
        public boolean areItemsTheSame(@NonNull Conversation a, @NonNull Conversation b) {
            return a.id == b.id;
        }

        @Override
        public boolean areContentsTheSame(@NonNull Conversation a, @NonNull Conversation b) {
            return a.equals(b) && a.read == b.read && a.starred == b.starred;
        }
    };

    private String mQuery;
    private int mPosition;
    private boolean mServerSearch;
    private ControllableActivity mActivity;
    private SwipeableRecyclerView mListView;
    private ConversationPagedListAdapter mAdapter;
    private LiveData<PagedList<Conversation>> mResults;
    private int mSelectedPosition = -1;

    public static SearchConversationListFragment newInstance(String query, int position,
            boolean supportServerSearch) {
        final SearchConversationListFragment fragment = new SearchConversationListFragment();
        final Bundle args = new Bundle(3);
        args.putString(ARG_QUERY, query);
        args.putInt(ARG_POSITION, position);
        args.putBoolean(ARG_SERVER_SEARCH, supportServerSearch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = requireArguments();
        mQuery = args.getString(ARG_QUERY);
        mPosition = args.getInt(ARG_POSITION);
        mServerSearch = args.getBoolean(ARG_SERVER_SEARCH);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (ControllableActivity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mListView = new SwipeableRecyclerView(requireContext());
        mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mListView.setCheckedSet(new ConversationCheckedSet());
        mAdapter = new ConversationPagedListAdapter(requireContext(), this,
                new ControllableActivityProxy(mActivity), mListView, mListView.getCheckedSet(),
                mPosition, DIFF);
        mAdapter.setItemClickListener(this);
        mListView.setAdapter(mAdapter);
        return mListView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadInitialPage();
    }

    /** The arguments of the data source: the query, the search type and where to search. */
    private Bundle buildSearchArguments() {
        final Bundle args = new Bundle();
        final AccountController accounts = mActivity.getAccountController();
        final Account account = accounts == null ? null : accounts.getAccount();
        final Folder folder = mActivity.getFolder();
        args.putString("query", mQuery);
        args.putInt("queryType", mPosition);
        args.putString("accountId", account == null ? null : account.getAccountId());
        args.putParcelable("searchFolder", folder);
        args.putParcelable("currentFolder", folder);
        args.putInt("initLoadSize", PAGE_SIZE);
        args.putBoolean("supportServerSearch", mServerSearch);
        return args;
    }

    /** Searches again from the first page. */
    public void loadInitialPage() {
        if (mAdapter == null || !isAdded()) {
            return;
        }
        if (mResults != null) {
            mResults.removeObservers(getViewLifecycleOwner());
        }
        final PagedList.Config config = new PagedList.Config.Builder()
                .setPageSize(PAGE_SIZE).setInitialLoadSizeHint(PAGE_SIZE)
                .setEnablePlaceholders(false).build();
        mResults = new LivePagedListBuilder<>(new ConversationDataSourceFactory(requireContext(),
                buildSearchArguments()), config).build();
        mResults.observe(getViewLifecycleOwner(), list -> {
            mAdapter.submitList(list);
            // Nothing found in all of the mail: the search shows its no-result panel.
            final ViewMode viewMode = mActivity.getViewMode();
            if (mPosition == 0 && list.isEmpty() && ViewMode.isSearchResultsListMode(viewMode.getMode())) {
                viewMode.enterSearchNoResult();
            }
        });
    }

    public String getSearchQuery() {
        return mQuery;
    }

    /** Keeps the query for the next search, without searching. */
    public void updateQueryText(String query) {
        mQuery = query;
    }

    /** The query changed: searches again. */
    public void onQueryTextChanged(String query) {
        LogUtils.debug(TAG, "onQueryTextChanged position=%d", mPosition);
        mQuery = query;
        loadInitialPage();
    }

    public void updateConversationRead(Conversation conversation, boolean read) {
        conversation.read = read;
        refreshAdapter();
    }

    public void updateConversationStarred(Conversation conversation, boolean starred) {
        conversation.starred = starred;
        refreshAdapter();
    }

    /** The conversation was removed: the results are read again. */
    public void syncConversationState(Conversation conversation) {
        loadInitialPage();
    }

    public void refreshAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void scrollToTop() {
        if (mListView != null) {
            mListView.scrollToPosition(0);
        }
    }

    /** Shows the list, or nothing when the search found nothing. */
    public void updateNoResultPanel() {
        if (mListView != null && mAdapter != null) {
            mListView.setVisibility(mAdapter.getItemCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        if (mAdapter != null) {
            mAdapter.setSelectedPosition(position);
        }
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * A tapped result opens as a tapped row of the list does. From the results the controller
     * enters the search's reading mode (a draft opens in compose instead), and the search shows
     * the result in its reading pager over these results; Back gives the results back.
     */
    @Override
    public void onItemClick(View view, int position) {
        final Conversation conversation = mAdapter.getConversationAtPosition(position);
        mActivity.getConversationListCallbacks().openConversation(conversation);
        if (mActivity.getViewMode().getMode() == ViewMode.SEARCH_RESULTS_CONVERSATION) {
            final ColorSearchController search =
                    mActivity.getActivityController().getConversationListFragment().getSearchController();
            search.submitConversations(mPosition, mResults.getValue());
            search.restoreConversationView(conversation, position, false);
        }
    }

    /** As the listener's own default: a long press on a result does nothing. */
    @Override
    public void onItemLongClick(View view, int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position == mPosition && isResumed()) {
            loadInitialPage();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
