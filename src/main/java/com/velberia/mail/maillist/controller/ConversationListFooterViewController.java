/*
 * Decides whether the conversation list footer is shown and in which state (load more, loading,
 * search from remote, hidden), and starts the fetches its buttons request. A caller runs
 * displayFooterView with the latest cursor and folder, and that call stores both so the click
 * handlers and a delayed timeout can redraw the footer later. A load-more click sets a pending
 * flag that keeps the footer on loading until a redraw sees a sync or twenty seconds pass, then
 * hands the folder to the registered listener. The search-from-remote click asks the list
 * fragment's cursor for a remote search, and its callbacks switch the footer text.
 */
package com.velberia.mail.maillist.controller;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.android.email.R;
import com.velberia.email.retrofit.NetworkUtils;
import com.velberia.emailcommon.utility.Utility;
import com.android.email.browse.ConversationCursor;
import com.velberia.mail.browse.ConversationListFooterView;
import com.android.email.providers.Folder;
import com.velberia.mail.ui.AbstractActivityController;
import com.velberia.mail.ui.ConversationListFragment;
import com.velberia.mail.ui.ViewMode;

public class ConversationListFooterViewController {
    /**
     * True between a load-more click and either the next redraw that sees a running sync or the
     * timeout; while true the footer shows loading instead of the load-more button.
     */
    private boolean mSearchMoreFlag = false;
    private Folder mFolder;
    private ConversationListFooterView mFooterView;
    private ConversationCursor mCursor;

    public ConversationListFragment mConversationListController;
    private FooterViewClickListener mClickListener;

    public void setConversationListController(ConversationListFragment conversationListController) {
        mConversationListController = conversationListController;
    }

    public ConversationListFooterViewController(ConversationListFooterView conversationListFooterView) {
        mFooterView = conversationListFooterView;
    }

    public void hideFooterView() {
        mFooterView.hideAllView();
    }

    /**
     * Folds view mode and folder type into showLoadMore, so draft and outbox folders also get no
     * footer. The folder is stored here for the other overload and the click handlers; a null
     * folder leaves showLoadMore as decided by mode alone.
     */
    public boolean displayFooterView(ConversationCursor cursor, boolean isRemoteSearch,
                                     boolean isLocalSearch, int mode, Folder folder,
                                     boolean suspendRequested) {
        //已过滤广告页面，线程
        // View modes 4, 5, 10 and 11 never show the footer
        boolean showLoadMore = mode != ViewMode.CONTACT_LIST && mode != 11 && mode != 4 && mode != 10 && !ViewMode.isAdOrCircularListMode(mode);
        mFolder = folder;
        if (mFolder != null) {
            showLoadMore = showLoadMore && !mFolder.isDraft() && !mFolder.isOutbox();
        }
        return displayFooterView(cursor, isRemoteSearch, isLocalSearch, showLoadMore, suspendRequested);
    }

    public boolean displayFooterView(ConversationCursor cursor, boolean isRemoteSearch,
                                     boolean isLocalSearch, boolean showLoadMore,
                                     boolean suspendRequested) {
        if (!showLoadMore) {
            hideFooterView();
            return false;
        }
        //远程搜索
        if (isRemoteSearch) {
            if (isLocalSearch) {//本地搜索
                // In a search that is both remote and local, the search-from-remote button stays
                // until the cursor reaches REMOTE_FINISH and holds at least the sum of the remote
                // and local result counts.
                if (cursor.mSearchState != ConversationCursor.SearchState.REMOTE_FINISH ||
                        cursor.getCount() < AbstractActivityController.remoteSearchCount + AbstractActivityController.localSearchCount) {
                    mFooterView.showLoadFromRemote(true);
                    return true;
                } else {
                    hideFooterView();
                    return false;
                }
            } else {
                hideFooterView();
                return false;
            }
        } else {
            if (isLocalSearch) {
                hideFooterView();
                return false;
            }
            int cursor_message_count = 0;
            if (cursor == null || mFolder == null) {
                hideFooterView();
                return false;
            }
            mCursor = cursor;
            try {
                // If the extras are missing or the read throws, cursor_message_count stays 0, so a
                // folder with a load-more URI and a positive total still shows load more.
                Bundle extras = cursor.getExtras();
                cursor_message_count = extras.getInt("cursor_message_count");
            } catch (Exception e) {
            }
            final Uri loadmoreUri = mFolder.loadMoreUri;
            // A running sync wins over a pending click: the footer shows loading and the flag is
            // cleared, so the timeout later finds nothing to reset.
            if ((mFolder.isSyncInProgress()) && !suspendRequested) {
                mFooterView.showLoading();
                if (mSearchMoreFlag) {
                    mSearchMoreFlag = false;
                }
            } else {
                // Example: 50 messages in the cursor against a totalCount of 120 shows load more;
                // at 120 the footer hides.
                if (mSearchMoreFlag) {
                    mFooterView.showLoading();
                } else {
                    // This hides the footer when there is nothing more to load.
                    if (loadmoreUri == null || cursor_message_count >= mFolder.totalCount) {
                        hideFooterView();
                        return false;
                    }
                    mFooterView.showLoadMore();
                }
            }
            return true;
        }
    }

    public void onLoadMoreClick(View source) {
        if (mFolder == null) {
            return;
        }
        // The network check comes before the flag is set, so an offline tap only shows a toast and
        // leaves the footer unchanged.
        if (!NetworkUtils.isNetworkAvailable()) {
            Utility.showToast(R.string.mail_header_network_not_available);
            return;
        }

        mSearchMoreFlag = true;
        if (mCursor != null) {
            // Redraws at once with showLoadMore forced true, so the footer turns to loading before
            // the listener starts the fetch.
            displayFooterView(mCursor, false, false, true, false);
        }

        // After 20000 ms on the main thread, a flag no sync has cleared is reset and the footer
        // redrawn, which brings back load more or hides it.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 20 秒
                        if (mSearchMoreFlag) {
                            mSearchMoreFlag = false;
                            if (mCursor != null) {
                                displayFooterView(mCursor, false, false, true, false);
                            }
                        }
                    }
                },
                20000L);

        // setClickListener must have been called before a click reaches this line.
        mClickListener.onFooterViewLoadMoreClick(mFolder);
    }

    public void onSearchFromRemoteClick(View source) {
        if (mFolder != null) {
            onFooterViewLoadMoreClick(mFolder);
        }
    }

    public void setTxtRemoteSearching() {
        mFooterView.setTxtRemoteSearching();
    }

    public void setTxtRemoteSearch() {
        mFooterView.setTxtRemoteSearch();
    }

    public void onFooterViewLoadMoreClick(final Folder folder) {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        // Search text under 3 bytes in the platform default charset is refused with a toast; "ab"
        // is 2 bytes.
        if (AbstractActivityController.searchParam != null &&
                AbstractActivityController.searchParam.getBytes().length < 3) {
            Utility.showToast(R.string.search_txt_size_limit_prompt);
            return;
        }

        long accountId = -1;

        try {
            // The account id is the folder URI's second path segment; any failure to read or parse
            // it leaves -1.
            accountId = Long.parseLong(folder.folderUri.uri.getPathSegments().get(1));
        } catch (Exception e) {
        }
        if (folder != null && folder.loadMoreUri != null) {
            // Needs setConversationListController to have been called. The callbacks switch the
            // footer to its searching text before the search and back on cancel; the result itself
            // is ignored here.
            mConversationListController.getConversationListCursor().requireRemoteSearch(mConversationListController.getAccount().uri.getLastPathSegment(),
                    AbstractActivityController.searchParam, AbstractActivityController.isInit, accountId, new ConversationCursor.RemoteSearchCallBack() {
                        @Override
                        public void onPreRemoteSearch() {
                            setTxtRemoteSearching();
                        }

                        @Override
                        public void onCancelRemoteSearch() {
                            setTxtRemoteSearch();
                        }

                        @Override
                        public void onPostRemoteSearch(Cursor result) {
                        }
                    });
        }
    }

    public void setSearchFromRemoteFooterViewVisible() {
        mFooterView.setFooterViewVisible(false, false, true, false);
    }

    public void setClickListener(FooterViewClickListener clickListener) {
        mClickListener = clickListener;
    }

    /**
     * Implemented by the host to run the actual load-more fetch for the given folder.
     */
    public interface FooterViewClickListener {
        public void onFooterViewLoadMoreClick(Folder folder);
    }
}
