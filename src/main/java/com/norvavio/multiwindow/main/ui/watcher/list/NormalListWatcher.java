/*
 * Shows the view model's main conversation list with a load-more footer. Loading more is triggered
 * by tapping the footer or by the list coming to rest with the footer visible and no further
 * downward scroll; either path submits a RefreshAction for the list's folder, or shows a toast
 * while that folder is syncing. The click selector is created lazily and rebuilt after unwatch.
 * The scroll listener is added in onCreateProvider and removed in unwatch before the base class
 * clears the RecyclerView.
 */
package com.norvavio.multiwindow.main.ui.watcher.list;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.mutiadapter.MutiAdapter;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.velberia.mail.ui.recycler.item.LoadMoreItem;
import com.norvavio.multiwindow.main.action.RefreshAction;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.main.ui.list.loadmore.FooterFilter;
import com.norvavio.multiwindow.main.ui.list.loadmore.LoadMoreViewProvider;
import com.norvavio.multiwindow.main.ui.selector.ConversationSelector;
import com.norvavio.multiwindow.main.ui.selector.ItemSelector;

import java.util.List;

public class NormalListWatcher extends ListWatcher {

    private static final String TAG = "NormalListWatcher";

    public NormalListWatcher(LifecycleStoreOwner owner) {
        super(owner);
    }

    @Override
    protected LiveData<List<Conversation>> getDataSet() {
        return mListViewMode.list();
    }

    @Override
    protected void onCreateProvider() {
        // The base providers register first; mRecyclerView is already set because watch runs
        // attach before onCreateProvider.
        super.onCreateProvider();
        LoadMoreViewProvider provider = new LoadMoreViewProvider(mOwner);
        provider.setOnClickDeliver((o, i) -> loadMore());
        mAdapter.registerProviders(provider);
        mAdapter.registerFilters(new FooterFilter(mOwner));
        mAdapter.registerProviders();
        mRecyclerView.addOnScrollListener(mOnScrollListener);
    }

    @Override
    protected void dataSetChanged(List<Conversation> dataSet) {
        super.dataSetChanged(dataSet);
    }

    @Override
    protected ItemSelector<Conversation> getItemSelector() {
        // Created on first use; unwatch nulls it, so the next access picks up the current
        // MailOperation.
        if (mItemSelector == null) {
            mItemSelector = new ConversationSelector(mOwner, 0, getMailOperation());
        }
        return mItemSelector;
    }

    private void loadMore() {
        Folder folder = getListFolder();
        // A null folder or a sync in progress gives a toast instead of a refresh.
        if (folder != null && !folder.isSyncInProgress()) {
            RefreshAction refreshAction = new RefreshAction(getListFolder(), true);
            getMailOperation().submitAction(refreshAction);
        } else {
            LogUtils.d("EmailSyncOperation", "Load more ignored reason: syncing currently");
            Utility.showToast(R.string.refreshing);
        }
    }

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            int position;

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // Checked only when scrolling stops. Example: last visible row is the
                    // LoadMoreItem and canScrollVertically(1) is false, so loadMore runs; if the
                    // list can still move down, nothing happens.
                    position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();

                    if (recyclerView.getAdapter() instanceof MutiAdapter &&
                            ((MutiAdapter) recyclerView.getAdapter()).getItem(position) instanceof LoadMoreItem) {
                        if (!recyclerView.canScrollVertically(1)) {
                            loadMore();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void unwatch() {
        // Must run before super.unwatch, which sets mRecyclerView to null.
        mRecyclerView.removeOnScrollListener(mOnScrollListener);
        super.unwatch();
    }
}
