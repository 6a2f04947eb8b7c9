/*
 * Shows one mailbox's messages, or one search's results, as a swipeable, multi-select list
 * fragment. It loads rows through a LoaderManager loader, pulls new mail from the server through
 * RefreshManager and Controller, and reports opens, deletions, selection and refresh state to a
 * host Callback. Each onLoadFinished copies the loaded MessageListData into fields (account,
 * mailbox, messageIds, hasMore, canSearchMore, loadRange), and the footer, empty-state,
 * pull-to-refresh and selection code then read those fields. Setup runs in lifecycle order:
 * onCreate builds the adapter and registers the broadcast receiver, onActivityCreated creates
 * ListHandler, wires the list and starts the loader, onResume registers the refresh and controller
 * listeners, and onPause and onDestroy remove them again. UI updates coming from callbacks are
 * mostly posted through ListHandler, which holds the fragment weakly and ignores its message codes
 * once the view is gone.
 */
package com.android.email.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.email.AvatarLoader;
import com.android.email.ContactAvatarManager;
import com.android.email.Controller;
import com.android.email.ControllerResultUiThreadWrapper;
import com.android.email.Email;
import com.android.email.EmailBlackListAction;
import com.android.email.EmailUseful;
import com.android.email.IAppBarLayout;
import com.android.email.LauncherMenuUtil;
import com.android.email.MessageCardListContext;
import com.android.email.MessageListContext;
import com.android.email.MzUtility;
import com.android.email.NotificationController;
import com.android.email.R;
import com.android.email.RefreshManager;
import com.android.email.activity.setup.AccountSecurity;
import com.android.email.service.ResendJobService;
import com.android.email.utility.PermissionUtils;
import com.android.email.view.CustomMzPAGEmptyLayout;
import com.android.email.view.EmailLinearLayoutManager;
import com.android.email.view.MessageListItemView;
import com.android.email.view.SwipeableListView;
import com.android.emailcommon.Logging;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.SearchParams;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.UsageStatsManager;
import com.android.emailcommon.utility.Utility;
import com.google.common.annotations.VisibleForTesting;
import com.meizu.common.app.LoadingDialog;
import com.meizu.common.scrollbarview.MzScrollBarView;
import com.meizu.common.scrollbarview.MzScrollBarViewHelper;
import com.meizu.forcetouch.PeekAndPop.PeekAndPopHelper;
import com.meizu.forcetouch.PeekAndPop.PeekAndPopUtil;
import com.meizu.ptrpullrefreshlayout.Listener.OnPullRefreshListener;
import com.meizu.ptrpullrefreshlayout.Listener.ScrollOffsetListener;
import com.meizu.ptrpullrefreshlayout.PtrPullRefreshLayout;

import flyme.support.v7.app.AlertDialog;
import flyme.support.v7.app.AppCompatActivity;
import flyme.support.v7.app.ShowAtBottomAlertDialog;
import flyme.support.v7.widget.MultiChoiceView;
import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.PopupMenu;
import flyme.support.v7.widget.RecyclerViewItemAnimator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MessageListFragment extends Fragment implements View.OnClickListener, MzRecyclerView.OnItemClickListener,
        FilterMessageDialog.Callback, DeleteMessageDialog.Callback, SwipeableListView.OnSwipeListener,
        ComponentCallbacks2, IAppBarLayout {
    /** Set when a screen has changed the VIP senders (the Samsung priority sender screen). */
    public static boolean isVipChangedFlag;
    /**
     * Delay before scrollHandler's post-load pass runs; onLoadFinished removes any pending pass
     * and posts a new one on every load, so a burst of loads leads to a single pass.
     */
    private static int scrollDelayMillis = 200;
    /**
     * Used both as scrollHandler's message code and as the position that pass scrolls to, so the
     * pass always returns the list to its first row.
     */
    private static int scrollMessageWhat = 0;
    private SwipeableListView listView;
    private MessagesAdapter.MessagesLoader messagesLoader;
    private ActionMode actionMode;
    private MultiChoiceView multiChoiceView;
    /**
     * Never null: setCallback replaces a null argument with EmptyCallback.INSTANCE, so every
     * callback call in this class can be made without a null check.
     */
    private Callback callback = EmptyCallback.INSTANCE;
    private Context mContext;
    private Activity activity;
    private MessagesAdapter adapter;
    private MessagesAdapter.ViewHolder footerHolder;
    /**
     * Cached result of computeFooterState, so updateFooter can skip work when the state is
     * unchanged. releaseViews resets it to 0, and the empty-state decisions in onLoadFinished read
     * it.
     */
    private int footerState;
    private View footerView;
    private View footerContent;
    private TextView footerText;
    private TextView emptyHint;
    private CustomMzPAGEmptyLayout emptyLayout;
    private CustomMzPAGEmptyLayout vipEmptyLayout;
    private View contentEmptyView;
    /**
     * While true, a posted back press retries every 100 ms instead of running, and
     * invalidateActionMode leaves the action mode alone.
     */
    private boolean finishing = false;
    /**
     * Every MessageOpenTask registers here, so onPause can cancel all pending opens with one call.
     */
    private final EmailAsyncTask.Tracker taskTracker = new EmailAsyncTask.Tracker();
    private Controller controller;
    private Controller.Result controllerResult;
    private RefreshManager refreshManager;
    private AvatarLoader avatarLoader;
    private boolean attached;
    /**
     * True from onCreate until the first onLoadFinished. It gates the enter animation,
     * content-observer registration, header creation, the automatic refresh and the re-init of the
     * loader on resume.
     */
    private boolean initialLoad;
    /**
     * Set by tryInitialRefresh on its first real attempt. After that canAutoRefresh returns false,
     * so the automatic refresh happens at most once per fragment.
     */
    private boolean closeAnimated;
    /**
     * Set only by prepareExitAnimation; onCreateAnimator plays the close animation only when this
     * is set and the fragment is attached and leaving.
     */
    private boolean enableExitAnimation = false;
    /**
     * True when onActivityCreated found saved state. A restored list never refreshes
     * automatically, because canAutoRefresh checks this flag.
     */
    private boolean restored;

    private MzScrollBarView scrollBarView;
    /**
     * True between onCreateView and onDestroyView. ListHandler, updateFooter, reload and the
     * refresh stop paths check it before touching views.
     */
    private boolean viewCreated;
    private TextView loadAllButton;
    private SelectionModeCallback selectionCallback;
    private View rootView;
    private View headerView;
    private boolean swipeEnabled;
    /**
     * Last RecyclerView scroll state seen by scrollListener.
     */
    int scrollState;

    private ListHandler listHandler;
    private PtrPullRefreshLayout pullRefreshLayout;
    /**
     * Registered with RefreshManager in onResume and removed in onPause, so refresh events only
     * arrive while the fragment is resumed.
     */
    private final RefreshListener refreshListener = new RefreshListener();
    /**
     * Copied from each load. In search, a false value also turns canSearchMore off in
     * onLoadFinished.
     */
    private boolean searchMoreAvailable = false;
    private boolean hasMore;
    private Mailbox mailbox;
    /**
     * Copied from each load. A value of 5 is treated as the widest range: the footer offers the
     * load-all button only then, and maybeLoadMore fetches further ranges only while it is below
     * 5.
     */
    private int loadRange;

    private ContactAvatarManager contactAvatarManager;
    /**
     * Search-pager page this fragment belongs to, read from the searchTabPosition argument in
     * onCreate. It stays -1 outside search.
     */
    private int searchTabPosition = -1;

    /**
     * -999 means not yet computed. getMailboxType fills it on first use and keeps that value for
     * the fragment's life.
     */
    private int mailboxType = -999;
    private boolean isExchange;

    /**
     * Inbox id cache for getInboxId; -1 means it has not been looked up yet.
     */
    private long cachedMailboxId = -1;

    private Mailbox cachedMailbox;

    private boolean hasThreads;
    private int serverMessageCount;
    private long lastLoadedTime;
    private String accountType;
    private long[] messageIds;
    private Account account;

    private MessageListContext listContext;

    /**
     * Pull-to-refresh is enabled only while the host's app bar is fully expanded;
     * onAppBarStateChanged keeps this flag current.
     */
    private boolean appBarExpanded = true;

    private boolean scrolling;

    /**
     * No-op Callback used while no host is set, so callbacks can be invoked unconditionally, even
     * before setCallback or after it was passed null.
     */
    private static final class EmptyCallback implements Callback {

        public static final Callback INSTANCE = new EmptyCallback();

        @Override
        public void onMessageOpened(long id, long mailboxId, long mailboxType, int type, long[] messageIds) {
        }

        @Override
        public void onLoadStateChanged(boolean loadAll) {
        }

        @Override
        public void onMessagesDeleted(long[] deleted) {
        }

        @Override
        public void onRefreshing(boolean refreshing) {
        }

        @Override
        public void onSelectionFinished() {
        }

        @Override
        public void onSelectionStarted() {
        }

        @Override
        public void onMailboxSelected(long mailboxId, long messageId, boolean dealOpen) {
        }

        @Override
        public void onScrollChanged(int state) {
        }

        @Override
        public void onMessagesRemoving(Set<Long> remove) {
        }
    }

    /**
     * Host side of the list. The abstract methods are the ones this class calls; the default
     * methods let other hosts compile without implementing them.
     */
    public interface Callback {
        /**
         * messageIds is the list's loaded id array at the moment of the open, so the host can page
         * through the same order.
         */
        void onMessageOpened(long messageId, long mailboxId, long threadListMailboxId, int threadListMailboxType, long[] messageIds);

        void onLoadStateChanged(boolean loadAll);

        void onMessagesDeleted(long[] deleted);

        void onRefreshing(boolean refreshing);

        void onSelectionFinished();

        void onSelectionStarted();

        void onMailboxSelected(long mailboxId, long accountId, boolean settingMode);

        void onMessagesRemoving(Set<Long> remove);

        void onScrollChanged(int state);

        // What the reading screen's host (UIHandler) also hears from its list; this list's other hosts hear nothing.

        default void showMailboxList() {
        }

        default void messageUpdateDB(long messageId, boolean newFavorite) {
        }

        default void onRefreshFinished(Set<Long> allItem, int type) {
        }

        default void onDrawerLock(boolean isDeleteMode) {
        }

        default void onCurrentMessageGone(boolean backKey) {
        }

        default void onActionMode(boolean isActionMode) {
        }

        default void onOpenDrawer(boolean open) {
        }

        default void onToggleDrawer() {
        }

        default void onValidatingListMode(boolean openAccountDrawer) {
        }

        default void updatePaneInSearchMode(boolean searchOpen) {
        }

        // The Pantech pick list's (MessageAttachList) callbacks, which it overrides: this list calls none of them.

        default void onMessageOpen(long messageId, long messageMailboxId, long listMailboxId, int type) {
        }

        default void onMailboxNotFound(boolean userVisible) {
        }

        default void onAdvancingOpAccepted(Set<Long> affectedMessages) {
        }

        default void onDragEnded() {
        }

        default void onScrollStateChanged(int scrollState) {
        }

        default void onSelectedListItemOpen(boolean isMessageAvailable) {
        }

        default void onNoSearchResult() {
        }

        default void onUpdateSelectMode(int count, int flag) {
        }

        default void onExitSelectMode() {
        }

        default void onSearchViewRequest(boolean hasNoSearchResult) {
        }

        default void onListItemSelected() {
        }
    }

    /**
     * Main-thread handler that serialises UI work posted from loader, refresh, scroll and listener
     * callbacks. It is created in onActivityCreated and reaches the fragment through a
     * WeakReference, so pending messages do not keep a destroyed fragment alive. Where only the
     * latest request matters, a post method first removes a pending message with the same code.
     */
    private static class ListHandler extends Handler {

        /**
         * Message codes for handleMessage; their values only need to differ from one another.
         */
        public static final int MSG_INIT_LOADER = 5;
        public static final int MSG_CHANGE_FOOTER_TEXT = 3;
        public static final int MSG_INVALIDATE_ACTION_MODE = 4;
        private static final int MSG_BACK_PRESS = 2;
        private static final int MSG_FINISH_ACTION_MODE = 7;
        private static final int MSG_SHOW_EMPTY_STATE = 6;
        private static final int MSG_PULL_REFRESH_DONE = 10;
        private static final int MSG_SEARCH = 8;
        private static final int MSG_LOAD_PENDING = 9;
        private static final int MSG_AUTO_LOAD = 12;
        private static final int MSG_FOOTER_UPDATE = 14;
        private static final int MSG_REFRESH_CALLBACK = 13;
        /**
         * Weak, so the fragment can be collected while delayed messages are still queued; each
         * post method and handleMessage return early once it is cleared.
         */
        private final WeakReference<MessageListFragment> fragmentRef;

        private ListHandler(MessageListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        public void postBackPress() {
            if (fragmentRef.get() == null) {
                return;
            }
            sendEmptyMessage(MSG_BACK_PRESS);
        }

        /**
         * Debounced: a new request replaces the pending one, so the action mode ends 400 ms after
         * the last request, for example while search pages are swiped quickly.
         */
        public void postFinishActionMode() {
            if (fragmentRef.get() == null) {
                return;
            }
            removeMessages(MSG_FINISH_ACTION_MODE);
            sendEmptyMessageDelayed(MSG_FINISH_ACTION_MODE, 400);
        }

        public void postAutoLoad() {
            if (fragmentRef.get() == null) {
                return;
            }
            sendEmptyMessage(MSG_AUTO_LOAD);
        }

        /**
         * Reports refresh state to the host through MSG_REFRESH_CALLBACK. After the first load, a
         * stop report is delayed by 200 ms, while start reports and first-load reports go out at
         * once. Because a new post removes the pending one, a start arriving within 200 ms of a
         * stop cancels the stop report.
         */
        public void postRefresh(boolean uiRefresh) {
            MessageListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            removeMessages(MSG_REFRESH_CALLBACK);
            Message msg = Message.obtain(this, MSG_REFRESH_CALLBACK);
            msg.obj = uiRefresh;
            if (!uiRefresh && !fragment.initialLoad) {
                sendMessageDelayed(msg, 200);
            } else {
                sendMessage(msg);
            }
        }

        /**
         * The previous empty-state request is dropped, so only the newest state is shown.
         */
        public void postEmptyState(int state) {
            if (fragmentRef.get() == null) {
                return;
            }

            removeMessages(MSG_SHOW_EMPTY_STATE);
            Message msg = Message.obtain(this, MSG_SHOW_EMPTY_STATE);
            msg.arg1 = state;
            sendMessage(msg);
        }

        /**
         * Each call pushes the reload another 500 ms out, so several scroll stops in quick
         * succession lead to a single loader reload.
         */
        public void postLoadPending() {
            if (fragmentRef.get() == null) {
                return;
            }

            removeMessages(MSG_LOAD_PENDING);
            Message msg = Message.obtain(this, MSG_LOAD_PENDING);
            sendMessageDelayed(msg, 500);
        }

        /**
         * Debounces typing: each keystroke replaces the pending search, so a query only runs once
         * it has stayed unchanged for 500 ms.
         */
        public void postSearch(String query) {
            if (fragmentRef.get() == null) {
                return;
            }
            removeMessages(MSG_SEARCH);

            Message searchMsg = Message.obtain(this, MSG_SEARCH);
            searchMsg.obj = query;
            sendMessageDelayed(searchMsg, 500);
        }

        /**
         * Called when scrolling starts or the fragment is hidden. It stops the running load and
         * drops a queued reload; postLoadPending queues one again when scrolling settles.
         */
        public void cancelLoads() {
            MessageListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            if (fragment.messagesLoader != null) {
                fragment.messagesLoader.cancelLoad();
            }
            removeMessages(MSG_LOAD_PENDING);
        }

        @Override
        public void handleMessage(Message msg) {
            MessageListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Every case below touches views, so messages that arrive after onDestroyView are
            // dropped here.
            if (!fragment.isViewCreated()) {
                return;
            }
            switch (msg.what) {
                case MSG_BACK_PRESS:
                    // Retries every 100 ms until finishing is cleared, then ends any selection
                    // before passing the back press to the activity.
                    if (fragment.finishing) {
                        sendEmptyMessageDelayed(MSG_BACK_PRESS, 100);
                        return;
                    }
                    fragment.finishActionMode();
                    fragment.activity.onBackPressed();
                    break;

                case MSG_CHANGE_FOOTER_TEXT: {
                    // State 0 means no footer, so there is no text to update.
                    int state = fragment.footerState;
                    if (state == 0 || fragment.isHidden()) {
                        break;
                    }
                    // While rows are being paged in, a refresh runs or a server search page loads,
                    // the footer reads "loading" regardless of its state.
                    boolean loadingMore = fragment.canLoadMore() || fragment.refreshing || fragment.searchLoading;

                    // The load-all button replaces the footer text only when nothing is loading,
                    // every local page is shown, the server can give more and loadRange has
                    // reached 5. For example, loadRange 4 keeps the plain load-more footer.
                    boolean canLoadAll = !loadingMore && !fragment.hasMorePages() && fragment.canSearchMore
                            && fragment.loadRange == 5;
                    int resId;
                    if (loadingMore) {
                        resId = R.string.footer_loading_messages;
                    } else if (state == 1) {
                        resId = R.string.message_list_load_more_messages_action;
                    } else if (state == 3) {
                        resId = R.string.message_list_load_complete;
                    } else {
                        // computeFooterState produces only 0, 1 or 3, so this branch leaves the
                        // text as it is.
                        resId = -1;
                    }
                    if (resId != -1 && fragment.footerText != null) {
                        fragment.footerText.setText(fragment.getString(resId));
                    }
                    if (canLoadAll) {
                        fragment.footerContent.setVisibility(View.GONE);
                        fragment.loadAllButton.setVisibility(View.VISIBLE);
                    } else {
                        fragment.loadAllButton.setVisibility(View.GONE);
                        fragment.footerContent.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case MSG_INVALIDATE_ACTION_MODE:
                    fragment.invalidateActionMode();
                    break;
                case MSG_INIT_LOADER: {
                    fragment.initLoader();
                    break;
                }
                case MSG_SHOW_EMPTY_STATE:
                    // arg1 is MessageListData's empty state. 0 shows vipEmptyLayout, and any other
                    // value shows the mail empty view and stops nested scrolling; each uses the
                    // top padding that onAppBarBottomChanged computed.
                    if (msg.arg1 == 0) {
                        fragment.emptyLayout.setVisibility(View.GONE);
                        fragment.vipEmptyLayout.setVisibility(View.VISIBLE);
                        fragment.contentEmptyView.setPadding(0, fragment.vipEmptyHeight, 0, 0);
                    } else {
                        fragment.emptyLayout.setVisibility(View.VISIBLE);
                        fragment.vipEmptyLayout.setVisibility(View.GONE);
                        fragment.contentEmptyView.setPadding(0, fragment.mailEmptyHeight, 0, 0);
                        fragment.listView.setNestedScrollingEnabled(false);
                    }
                    break;
                case MSG_FINISH_ACTION_MODE:
                    fragment.finishActionMode();
                    break;
                // Starts a fresh search: it clears the rows and loaded ids, resets the page size
                // to 25 and swaps in a search context for the account's search mailbox. An empty
                // query only hides the empty view here; reloadWithContext then turns server search
                // off for it.
                case MSG_SEARCH: {
                    String query = (String) msg.obj;
                    if (query.length() == 0) {
                        fragment.emptyLayout.setVisibility(View.GONE);
                    }
                    fragment.ensureListContext();
                    fragment.adapter.setListData(null);
                    fragment.messageIds = null;
                    fragment.pageSize = 25;
                    long accountId = fragment.getAccountId();
                    long searchMailboxId = fragment.controller.getSearchMailbox(accountId).mId;
                    int searchType = fragment.getSearchParams().mSearchType;
                    SearchParams params = new SearchParams(-1L, query.trim(), searchType);
                    // Exchange searches also split the trimmed query on runs of whitespace, so
                    // "red  apple" gives the terms red and apple. reloadWithContext passes these
                    // terms to the adapter for highlighting.
                    if (fragment.isExchange) {
                        params.terms = params.mFilter.split("\\s+");
                    }
                    fragment.reloadWithContext(MessageListContext.forSearch(accountId, searchMailboxId, params), true);
                    break;
                }
                // Marks the loader's content as changed so it reloads; the loader may not exist
                // yet, hence the null check.
                case MSG_LOAD_PENDING:
                    if (fragment.messagesLoader != null) {
                        fragment.messagesLoader.onContentChanged();
                    }
                    break;
                // Stops the pull header and, 60 ms later, scrolls back to the first row. Pulling
                // stays enabled only while the server has more and no selection is open.
                case MSG_PULL_REFRESH_DONE:
                    postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    fragment.listView.smoothScrollToPosition(0);
                                }
                            }, 60);
                    fragment.pullRefreshLayout.stopRefresh();
                    fragment.pullRefreshLayout.setEnablePull(fragment.hasMore && !fragment.isSelectionActive());
                    break;
                // Offline requests are dropped. In search, searchLoading makes the footer show
                // loading until the server search settles.
                case MSG_AUTO_LOAD:
                    if (Utility.isNetworkAvailable()) {
                        if (fragment.isSearchMode()) {
                            fragment.searchLoading = true;
                        }
                        fragment.loadMore();
                    }
                    break;
                // msg.obj is the boolean boxed by postRefresh.
                case MSG_REFRESH_CALLBACK:
                    if (fragment.callback != null) {
                        boolean refreshing = (boolean) msg.obj;
                        fragment.callback.onRefreshing(refreshing);
                    }
                    break;
                case MSG_FOOTER_UPDATE:
                    fragment.updateFooter(true);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        public void postPullRefreshDone() {
            if (fragmentRef.get() == null) {
                return;
            }
            sendEmptyMessage(MSG_PULL_REFRESH_DONE);
        }

        /**
         * A pending text update is dropped first, so back-to-back calls recompute the footer text
         * once.
         */
        public void postFooterUpdate(boolean reset) {
            MessageListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            removeMessages(MSG_CHANGE_FOOTER_TEXT);
            if (fragment.isSearchMode() && !fragment.searchLoading) {
                sendEmptyMessage(MSG_CHANGE_FOOTER_TEXT);
                return;
            }
            sendEmptyMessage(MSG_CHANGE_FOOTER_TEXT);
        }

        /**
         * Delayed by 300 ms and not deduplicated. Repeats are harmless because initLoader reuses
         * the existing loader with the same id instead of starting another.
         */
        public void postInitLoader() {
            if (fragmentRef.get() == null) {
                return;
            }
            sendEmptyMessageDelayed(MSG_INIT_LOADER, 300);
        }
    }

    /**
     * Listens to RefreshManager for every mailbox while the fragment is resumed. It closes the
     * pull header and asks the loader to reload when this list's refreshing state actually
     * changes.
     */
    private class RefreshListener implements RefreshManager.Listener {
        @Override
        public void onRefreshStarted(long mailboxId, long refreshId, String msg) {
            // A started refresh closes the pull header through MSG_PULL_REFRESH_DONE.
            listHandler.postPullRefreshDone();
        }

        @Override
        public void onRefreshFinished(long mailboxId, long refreshId) {
            // checkRefreshState returns true when the combined state did not change, so update is
            // true only on a real change, and only then is the loader asked to reload.
            boolean update = !checkRefreshState();

            // The pull header is closed only once no refresh for this list is still running.
            if (!refreshing &&
                    pullRefreshLayout.getRefreshState()) {
                listHandler.postPullRefreshDone();
            }

            if (update && messagesLoader != null) {
                messagesLoader.onContentChanged();
            }
        }
    }

    /**
     * Re-reads whether a refresh or search is running and returns true when the combined
     * refreshing-or-searchLoading state is unchanged. In search, searchLoading survives only while
     * server search can go further: with searchLoading true, no search running and canSearchMore
     * false, the combined state goes from true to false and the method returns false. Outside
     * search, unread and starred lists ask about the inbox, which refreshMessages refreshes for
     * them, and the host is told the new state.
     */
    public boolean checkRefreshState() {
        boolean oldRefreshing = refreshing || searchLoading;
        boolean newRefreshing;
        if (isSearchMode()) {
            newRefreshing = refreshing = controller.isSearchRunning();
            searchLoading = (searchLoading || newRefreshing) && canSearchMore;
        } else {
            long id = getMailboxId();
            if (isUnreadMailbox() || isStarredMailbox()) {
                id = getInboxId(mContext);
            }
            newRefreshing = refreshing = refreshManager.isRefreshing(id);
            listHandler.postRefresh(newRefreshing);
        }
        return oldRefreshing == (refreshing || searchLoading);
    }

    private boolean isScreenShortcut() {
        return getArguments().getBoolean("screenShortCut", false);
    }

    public boolean isSearchMode() {
        return getListContext().isSearch();
    }

    public boolean hasServerMessages() {
        return serverMessageCount > 0;
    }

    public boolean isNotDisturbMailbox() {
        return 1 == getMailboxType();
    }

    public boolean isSentMailbox() {
        return 3 == getMailboxType();
    }

    /**
     * -3 here and -5 in isStarredMailbox are list ids with no mailbox row of their own; the
     * refresh and load-more code sends both through the account's inbox.
     */
    public boolean isUnreadMailbox() {
        return getMailboxId() == -3L;
    }

    public boolean isStarredMailbox() {
        return getMailboxId() == -5L;
    }

    public boolean isAllMailbox() {
        return getMailboxId() == -2L;
    }

    /**
     * Answers in three ways. For the one account id tested first, the list must be the -2 list. A
     * list with no server messages compares its mailbox id with the looked-up inbox id. Otherwise
     * the loaded mailbox must be of type 0, and before the first load this last case is false.
     */
    public boolean isInboxFor(Context context) {
        MessageListContext listContext = getListContext();
        if (listContext.accountId == 1152921504606846976L) {
            return listContext.getMailboxId() == -2L;
        }
        if (!hasServerMessages()) {
            long inboxId = getInboxId(context);
            return listContext.getMailboxId() == inboxId;
        }
        return mailbox != null && mailbox.mType == 0;
    }

    private boolean isViewCreated() {
        return viewCreated;
    }

    /**
     * Computed once: from the loaded mailbox if there is one, otherwise from the provider for the
     * context's mailbox id. The result is kept even if a later load brings a mailbox of a
     * different type.
     */
    public int getMailboxType() {
        if (mailboxType == -999) {
            if (mailbox != null) {
                mailboxType = mailbox.mType;
            } else {
                MessageListContext c = getListContext();
                mailboxType = Mailbox.getMailboxType(mContext, c.getMailboxId());
            }
        }
        return mailboxType;
    }

    /**
     * ensureListContext reads the context from the arguments on first use, so this works before
     * onCreateView.
     */
    public long getAccountId() {
        ensureListContext();
        return listContext.accountId;
    }

    public long getMailboxId() {
        ensureListContext();
        return listContext.getMailboxId();
    }

    /** The host's app bar ends at this offset: the empty state stands below it. */
    @Override
    public void setVerticalOffset(int offset) {
        if (emptyLayout != null) {
            emptyLayout.setPadding(emptyLayout.getPaddingLeft(), offset, emptyLayout.getPaddingRight(),
                    emptyLayout.getPaddingBottom());
        }
    }

    public MessageListContext getListContext() {
        ensureListContext();
        return listContext;
    }

    public boolean isSearchEnabled() {
        ensureListContext();
        return listContext.isSearchEnabled();
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Returns null outside search. The search-only paths that dereference the result run only
     * after isSearchMode has been checked.
     */
    public SearchParams getSearchParams() {
        if (isSearchMode()) {
            return getListContext().getSearchParams();
        }
        return null;
    }

    /**
     * Allows the automatic refresh only after the first load, since onLoadFinished clears
     * initialLoad before calling tryInitialRefresh, and only once, since closeAnimated blocks
     * later calls. Restored lists and contexts without search enabled never auto-refresh.
     */
    private boolean canAutoRefresh() {
        return isSearchEnabled() && !closeAnimated && !restored && !initialLoad;
    }

    /**
     * Only the -2 list, the unread list (-3) and real mailboxes (positive ids) clear the account's
     * notifications; other virtual lists leave them alone.
     */
    private void cancelNotifications() {
        final long accountId = getAccountId();
        final long mailboxId = getMailboxId();

        if (mailboxId == -2L
                || mailboxId == -3L
                || mailboxId > 0) {
            final NotificationController nc = NotificationController.getInstance(activity);
            nc.cancelForMailbox(accountId);
            NotificationController.clearForMailbox(activity, accountId);
        }
    }

    public static MessageListFragment newInstance(MessageListContext listContext) {
        return newShortcutInstance(listContext, false);
    }

    /**
     * The list context travels in the arguments and is read back lazily by ensureListContext.
     * screenShortCut makes initLoader also call onStart once the loader is set up.
     */
    public static MessageListFragment newShortcutInstance(MessageListContext listContext, boolean screenShortCut) {
        MessageListFragment renewed = new MessageListFragment();
        Bundle args = new Bundle();
        args.putParcelable("listContext", listContext);
        args.putBoolean("screenShortCut", screenShortCut);
        renewed.setArguments(args);
        return renewed;
    }

    /**
     * searchTabPosition ties this fragment to one page of the search pager; onCreate reads it back
     * only in search mode.
     */
    public static MessageListFragment newSearchInstance(MessageListContext listContext, int searchTabPosition) {
        MessageListFragment renewed = new MessageListFragment();
        Bundle args = new Bundle();
        args.putParcelable("listContext", listContext);
        args.putBoolean("forSearchFragment", true);
        args.putInt("searchTabPosition", searchTabPosition);
        renewed.setArguments(args);
        return renewed;
    }

    /**
     * Skipped while the app is in the background, so notifications that arrive then are left in
     * place.
     */
    private void clearNotifications() {
        if (Utility.isAppInBackground(activity)) {
            return;
        }
        cancelNotifications();
        NotificationController.getInstance(activity).cancelForAccount(getAccountId());
    }

    /**
     * The action bar's search field, found in onActivityCreated in search mode only; onDestroyView
     * detaches searchWatcher from it.
     */
    private EditText searchEdit;
    /**
     * Turns each committed edit of the search field into a debounced search and ends any
     * selection.
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // getComposingSpanStart returns -1 when no IME composition is in progress, so text
            // still being composed does not trigger a search until it is committed.
            int composingStart = BaseInputConnection.getComposingSpanStart(searchEdit.getEditableText());

            if (isSearchMode() && getActivity() != null &&
                    composingStart == -1) {
                listHandler.postSearch(s.toString());
                finishActionMode();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private MessageSearchPagerFragment searchPager;
    /**
     * Runs on every page change of the search pager. On this fragment's page it auto-loads from
     * the server when fewer than 5 results are loaded and more are available, and it shows an
     * empty view that was held back while another page was current. On other pages it hides its
     * empty view.
     */
    private MessageSearchPagerFragment.PageChangeListener pageListener = new MessageSearchPagerFragment.PageChangeListener() {
        @Override
        public void onPageChanged(int newPage) {
            currentPage = newPage;
            listHandler.postFinishActionMode();
            if (searchTabPosition == newPage && !searchLoading && searchMoreAvailable &&
                    canSearchMore && messageIds != null && messageIds.length < 5) {
                listHandler.postAutoLoad();
            }
            if (searchTabPosition == newPage) {
                if (emptyPending) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Handles broadcasts by posting to a new Handler on the receiving thread, so the work runs
     * after onReceive has returned.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    String action = intent.getAction();
                    if (action != null && action.equals("changeMessage")) {
                        // changeMessage carries one changed message and a flag: 0 for a read
                        // change, 1 for a star change. The unread and starred lists ignore it, as
                        // do broadcasts without a message or flag.
                        EmailContent.Message message = Utility.getChangedMessage(intent);
                        int type = intent.getIntExtra("flag", -1);

                        if (message == null || listView == null ||
                                getMailboxId() == -3L || getMailboxId() == -5L || type == -1) {
                            return;
                        }
                        // Finds the conversation group that holds the message, so the group's read
                        // or star counts can be updated before its row is redrawn.
                        MessageListData.MessageGroup group = null;
                        HashMap<Long, MessageListData.MessageGroup> messageGroupHashMap = adapter.getMessageGroups();
                        if (messageGroupHashMap != null) {
                            for (Long id : messageGroupHashMap.keySet()) {
                                MessageListData.MessageGroup g = messageGroupHashMap.get(id);
                                if (g != null && g.messageIds.contains(message.mId)) {
                                    group = g;
                                    break;
                                }
                            }
                        }
                        if (group != null) {
                            if (type == 0) {
                                group.setRead(message.mId, message.mFlagRead);
                            } else if (type == 1) {
                                group.setStarred(message.mId, message.mFlagFavorite);
                            }
                        }
                        // Updates at most one visible row in place, either the group row whose
                        // group matched or the plain row of that message. The loader reload below
                        // then brings the list data into line.
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            View child = listView.getChildAtExt(i);
                            if (child == null || !(child instanceof MessageListItemView)) {
                                continue;
                            }
                            MessageListItemView messageListItemView = (MessageListItemView) child;
                            if (messageListItemView.grouped) {
                                MessageListData.MessageGroup g = adapter.getMessageGroup(messageListItemView.messageId);
                                if (g != null && g == group) {
                                    messageListItemView.setUnreadIcon(group.isUnread(), group.getUnreadCount());
                                    messageListItemView.setStarVisible(group.isStarred());
                                    break;
                                }
                            } else {
                                if (messageListItemView.messageId == message.mId) {
                                    messageListItemView.setUnread(message.mFlagRead);
                                    messageListItemView.setStarVisible(message.mFlagFavorite);
                                    break;
                                }
                            }
                        }

                        // Reloads the list even when no visible row matched, so off-screen rows
                        // and groups pick up the change.
                        if (messagesLoader != null) {
                            messagesLoader.onContentChanged();
                        }
                    } else if (action != null && action.equals("threadTopicModeChange")) {
                        finishActionMode();
                    }
                }
            }.sendEmptyMessage(0);
        }
    };
    /**
     * Registered on the message content URI after the first load and unregistered in onDestroy.
     */
    private ForceLoadContentObserver contentObserver;
    private MessagesAdapter.ViewHolder bottomFillHolder;
    private View bottomFillView;

    /**
     * Only canSearchMore is saved; a missing key restores it as true.
     */
    @VisibleForTesting
    void restoreInstanceState(Bundle savedInstanceState) {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", this + " restoreInstanceState");
        }

        canSearchMore = savedInstanceState.getBoolean(STATE_LIST_CAN_SEARCH_MORE, true);
    }

    private static final int LOADER_ID_MESSAGE_LIST_DATA = 401;

    /**
     * Loader callbacks for the message list. onLoadFinished is where loaded data becomes this
     * fragment's state and where the footer, empty views, auto refresh and search continuation are
     * decided.
     */
    private final LoaderManager.LoaderCallbacks<MessageListData> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<MessageListData>() {
                @Override
                public void onLoaderReset(Loader<MessageListData> loader) {
                    if (Logging.DEBUG && Email.DEBUG) {
                        Log.d("Email", MessageListFragment.this + " onLoaderReset(messages)");
                    }
                    adapter.setListData(null);
                    account = null;
                    mailbox = null;
                    cachedMailbox = null;
                    serverMessageCount = 0;
                }

                @Override
                public void onLoadFinished(Loader<MessageListData> loader, MessageListData data) {
                    if (Logging.DEBUG && Email.DEBUG) {
                        Log.d("Email", MessageListFragment.this + " onLoadFinished(messages) mailboxId=" + getMailboxId());
                    }

                    if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                        loadingView.setVisibility(View.GONE);
                    }

                    if (mailboxNotFoundView.getVisibility() == View.VISIBLE) {
                        mailboxNotFoundView.setVisibility(View.GONE);
                    }

                    // Reset on every load; it is set again below when a search comes back empty
                    // while another tab is current.
                    emptyPending = false;

                    // A null result clears the rows but keeps the previous account, mailbox and
                    // flags.
                    if (data == null) {
                        adapter.setListData(data);
                        return;
                    }

                    adapter.setListData(data);
                    account = data.account;
                    mailbox = data.mailbox;
                    lastLoadedTime = data.getLoadTime();
                    hasThreads = data.hasThreads();
                    isExchange = data.exchange;
                    hasMore = data.hasMore;
                    searchMoreAvailable = data.searchMoreAvailable;
                    // In search, a load can only switch server search off: when the data reports
                    // nothing more available, canSearchMore drops to false; otherwise it keeps its
                    // value. Outside search it simply follows the data.
                    if (isSearchMode()) {
                        canSearchMore = searchMoreAvailable ? canSearchMore : false;
                    } else {
                        canSearchMore = data.canSearchMore;
                    }
                    serverMessageCount = data.serverMessageCount;
                    messageIds = data.messageIds;
                    loadRange = data.loadRange;

                    // A page-size change from adjustPageSize or a change in refreshing state
                    // forces the footer to redraw even if its state is the same.
                    boolean updateFooter = adjustPageSize(data);
                    if (initialLoad) {
                        ensureHeaderView();
                    }
                    // checkRefreshState returns true when nothing changed, hence the negation.
                    boolean updated = !checkRefreshState();
                    updateFooter(updateFooter | updated);
                    invalidateActionMode();
                    updatePullEnabled();

                    // An empty search load marks the end, which lets scrollHandler re-attach the
                    // footer.
                    if (isSearchMode() && data.getMessageCount() <= 0) {
                        reachedEnd = true;
                    }
                    // Restarts the delayed scroll pass, so it runs scrollDelayMillis after the
                    // latest load.
                    if (scrollHandler.hasMessages(scrollMessageWhat)) {
                        scrollHandler.removeMessages(scrollMessageWhat);
                    }
                    scrollHandler.sendEmptyMessageDelayed(scrollMessageWhat, scrollDelayMillis);
                    // Once a search settles (not refreshing, or nothing more to fetch), it keeps
                    // fetching from the server while this tab matches the search type, fewer than
                    // pageSize results are loaded and the network is up. For example, 10 results
                    // with a page size of 25 fetch again. Otherwise loading ends and the footer is
                    // recomputed.
                    if (isSearchMode() && (!refreshing || !canSearchMore || !searchMoreAvailable)) {
                        if (searchPager.getCurrentPage() == getSearchParams().mSearchType && searchMoreAvailable
                                && canSearchMore && messageIds.length < pageSize && Utility.isNetworkAvailable()) {
                            searchLoading = true;
                            loadMore();
                        } else {
                            searchLoading = false;
                            updateFooterState();
                        }
                    }

                    if (initialLoad) {
                        initialLoad = false;
                        showEnterAnimation();
                        // Registered only now, so changes are observed only once the loader has
                        // delivered its first data.
                        mContext.getContentResolver().registerContentObserver(EmailContent.Message.CONTENT_URI, true, contentObserver);
                        if (rootView != null) {
                            rootView.announceForAccessibility(MailboxController.INSTANCE.getMailboxTitle(getMailboxId()));
                        }
                    }

                    // When no automatic refresh was started, the empty views are decided here; a
                    // started refresh leaves them to the load that follows it.
                    if (!tryInitialRefresh()) {
                        if (getMailboxId() != -4L && data.getMessageCount() == 0) {
                            // An empty mailbox of type 1 or 2 is left with a back press; for type
                            // 2 a resend for the account is scheduled first.
                            if (mailbox != null && mailbox.mType == 1) {
                                listHandler.postBackPress();
                            } else if (mailbox != null && mailbox.mType == 2) {
                                ResendJobService.scheduleResend(mContext, getAccountId());
                                listHandler.postBackPress();
                            } else if (isSearchMode() && !searchLoading && !Utility.isEmpty(getSearchParams().mFilter) && footerState == 0) {
                                emptyPending = true;
                                if (searchTabPosition == currentPage) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                                listView.setNestedScrollingEnabled(false);
                            } else if (!isSearchMode() && (footerState == 0 || footerState == 3 || getMailboxId() == -2L)) {
                                if (!isSelectionActive()) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                                listView.setNestedScrollingEnabled(false);
                            }
                        } else {
                            // The -4 list has its own empty views chosen through showEmptyState;
                            // with rows, both of its empty views are hidden.
                            if (getMailboxId() == -4L) {
                                if (data.getMessageCount() == 0) {
                                    showEmptyState();
                                } else {
                                    emptyLayout.setVisibility(View.GONE);
                                    vipEmptyLayout.setVisibility(View.GONE);
                                }
                            } else if (emptyLayout.getVisibility() == View.VISIBLE) {
                                emptyLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Nested scrolling is turned back on once there are at least two rows; the
                    // empty branches above turn it off.
                    if (!isSearchMode() && data.getMessageCount() > 1) {
                        listView.setNestedScrollingEnabled(true);
                    }
                }

                // Creates the loader from the current list context, topic mode and page size, and
                // keeps it in messagesLoader so paging and reload calls can reach it.
                @Override
                public Loader<MessageListData> onCreateLoader(int id, Bundle args) {
                    MessageListContext listContext = getListContext();
                    if (Logging.DEBUG && Email.DEBUG) {
                        Log.d("Email", MessageListFragment.this + " onCreateLoader(messages) listContext=" + listContext);
                    }
                    messagesLoader = (MessagesAdapter.MessagesLoader) MessagesAdapter.createLoader(getActivity(), listContext, topicMode, pageSize);
                    return messagesLoader;
                }
            };

    /**
     * Dropped when there is no view. initLoader reuses an existing loader with this id instead of
     * starting over, so repeated calls are cheap. The screen-shortcut form also runs onStart here.
     */
    private void initLoader() {
        if (!isViewCreated()) {
            return;
        }
        final LoaderManager lm = getLoaderManager();
        lm.initLoader(LOADER_ID_MESSAGE_LIST_DATA, null, loaderCallbacks);

        if (isScreenShortcut()) {
            onStart();
        }
    }

    private boolean reachedEnd = false;
    /**
     * Runs after each load while no footer is attached yet, or after a search ran dry. It scrolls
     * to the top, then attaches and redraws the footer for a non-empty list, or forgets the footer
     * holder for an empty one.
     */
    private Handler scrollHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == scrollMessageWhat && (listView.getFooterViewsCount() == 0 || reachedEnd)) {
                listView.scrollToPosition(scrollMessageWhat);
                if (!adapter.isEmpty()) {
                    ensureFooterViews();
                    updateFooter(true);
                } else {
                    footerHolder = null;
                }
            }
        }
    };

    /**
     * Number of rows the list shows. It grows as pages arrive and is capped by adjustPageSize; a
     * new search resets it to 25.
     */
    private int pageSize = 25;

    /**
     * Passes pageSize + 25 to the loader's setMailboxId, which canLoadMore then compares with
     * pageSize. For example, pageSize 25 passes 50, and canLoadMore stays true until
     * adjustPageSize raises pageSize to 50. In search the footer also shows loading.
     */
    private void loadNextPage() {
        if (isSearchMode()) {
            searchLoading = true;
        }
        messagesLoader.setMailboxId(pageSize + 25);
        updateFooter(true);
        UsageStatsManager.getInstance().submitUsageIfEnabled("slide_load", accountType);
    }

    /**
     * Built once per fragment. The footer starts collapsed, and the bottom fill view, added
     * outside search only, shows unless a selection is open.
     */
    private void ensureFooterViews() {
        if (footerView != null) {
            return;
        }
        LayoutInflater inflater = getActivity().getLayoutInflater();
        footerView = inflater.inflate(R.layout.message_list_item_footer, listView, false);
        bottomFillView = inflater.inflate(R.layout.message_list_item_foot_fill, listView, false);
        loadAllButton = footerView.findViewById(R.id.button_text);
        loadAllButton.setOnClickListener(this);
        footerText = footerView.findViewById(R.id.footer_text);
        footerContent = footerView.findViewById(R.id.footer_content);
        footerHolder = new MessagesAdapter.ViewHolder(footerView);
        bottomFillHolder = new MessagesAdapter.ViewHolder(bottomFillView);

        // Footers are added only when the list has none, so a second holder is never stacked on
        // top of an existing one.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerHolder, false);
            setFooterVisible(footerView, false);

            if (!isSearchMode()) {
                listView.addFooterView(bottomFillHolder, false);
                setFooterVisible(bottomFillView, !isSelectionActive());
            }
        }
    }

    /**
     * Hides a view by collapsing it to zero height as well as making it INVISIBLE, so a hidden
     * footer takes no space. The footer's content is collapsed the same way. Showing either view
     * also hides the mail empty view.
     */
    private void setFooterVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int height = 0;
        if (view == footerView) {
            height = getResources().getDimensionPixelSize(R.dimen.message_list_footer_height);
            if (footerContent != null) {
                ViewGroup.LayoutParams footerLayoutParams = footerContent.getLayoutParams();
                footerLayoutParams.height = (visible) ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
                footerContent.setLayoutParams(footerLayoutParams);
            }
        } else if (view == bottomFillView) {
            height = getResources().getDimensionPixelSize(R.dimen.bottom_padding);
        }
        layoutParams.height = (visible) ? height : 0;
        view.setLayoutParams(layoutParams);
        if (visible) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the footer state and applies it. With animate false it does nothing when the
     * state is unchanged; with true it always reapplies. It needs the view and the footer holder,
     * so it does nothing before ensureFooterViews has run.
     */
    private void updateFooter(boolean animate) {
        if (!viewCreated || footerHolder == null) {
            return;
        }

        int state = computeFooterState();

        // updateMessageCount calls with false, so an unchanged count costs nothing.
        if (!animate && footerState == state) {
            return;
        }

        footerState = state;

        // During a selection, footer visibility is left to the action mode callbacks, which hide
        // it on entry and restore it on exit.
        if (!isSelectionActive()) {
            // The footer stays hidden while the pull header is refreshing.
            if (footerState != 0 && !pullRefreshLayout.getRefreshState()) {
                setFooterVisible(footerView, true);
            } else {
                setFooterVisible(footerView, false);
            }
        }

        updateFooterState();
    }

    // 0: no footer, 1: load more, 3: load complete
    private int computeFooterState() {
        // Starts from 1 (load more) and drops to 3 or 0 when nothing more can come. For example, a
        // mailbox whose server search is exhausted, with no refresh running and every page shown,
        // gives 3 if it has rows and 0 if it is empty.
        int state = 1;
        if (isSearchMode()) {
            if (Utility.isEmpty(getSearchParams().mFilter) ||
                    (!searchLoading && (!canSearchMore || !searchMoreAvailable) && !hasMorePages())) {
                state = adapter.isEmpty() ? 0 : 3;
            }
        } else {
            // Mailbox types 3 and 4 of a POP3 account get no footer at all.
            if (mailbox != null && (mailbox.mType == 3 || mailbox.mType == 4) && isPop3Account()) {
                return 0;
            }
            if (!canSearchMore && !refreshing && !hasMorePages()) {
                state = adapter.isEmpty() ? 0 : 3;
            }
        }

        // Offline, a footer survives only while local pages remain: state 1 or 3 with no network
        // and no more pages becomes 0.
        return state == 0 || hasMorePages() || Utility.isNetworkAvailable() ? state : 0;
    }

    /**
     * The footer shows loading text while any page, refresh or search load is running.
     */
    private void updateFooterState() {
        listHandler.postFooterUpdate(canLoadMore() || refreshing || searchLoading);
    }

    /**
     * Shows a loading dialog, copies and then clears the caller's set, ends the selection, and
     * undeletes each id in turn on a serial background task. When that finishes, the dialog is
     * dismissed and the loader is re-attached if the fragment is still added.
     */
    private void undeleteMessages(Set<Long> set) {
        Dialog pd = LoadingDialog.show(getActivity(), null,
                getString(R.string.message_list_recovering));
        final long[] m = Utility.toLongArray(set);
        set.clear();
        finishActionMode();
        new EmailAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(Void... opts) {
                for (long id : m) {
                    controller.undeleteMessage(id);
                }
                return null;
            }

            @Override
            protected void onSuccess(Void result) {
                if (pd != null) {
                    pd.dismiss();
                }
                if (isAdded()) {
                    getLoaderManager().initLoader(LOADER_ID_MESSAGE_LIST_DATA, null, loaderCallbacks);
                }
            }
        }.executeSerial();
    }

    /**
     * Called when scrolling settles on the last row. It does nothing during a selection or while a
     * requested page is still loading. Local pages come first. Otherwise, when online and the
     * server has more, it either joins a running refresh or fetches another range while loadRange
     * is below 5.
     */
    private void maybeLoadMore() {
        if (isSelectionActive()) {
            return;
        }
        if (canLoadMore()) {
            return;
        }
        clearNotifications();
        if (hasMorePages()) {
            loadNextPage();
            messagesLoader.onContentChanged();
        } else if (canSearchMore && Utility.isNetworkAvailable()) {
            if (refreshing) {
                loadNextPage();
                refreshMessages(true);
            } else if (loadRange < 5) {
                loadNextPage();
                loadMore();
            }
        }
    }

    /**
     * hasMore is forced to false for search, outbox and starred lists, and for a sent list showing
     * its empty view, so pulling stays off there until the next load sets hasMore again. Pulling
     * also needs no selection and an expanded app bar.
     */
    public void updatePullEnabled() {
        if (isSearchMode() || isOutbox() || isStarredMailbox()) {
            hasMore = false;
        }
        if (isSentMailbox() && emptyLayout.getVisibility() == View.VISIBLE) {
            hasMore = false;
        }
        if (pullRefreshLayout != null) {
            pullRefreshLayout.setEnablePull(hasMore &&
                    !isSelectionActive() && appBarExpanded
            );
        }
    }

    public boolean isOutbox() {
        return 2 == getMailboxType();
    }

    /**
     * Installs the item animator just before the next draw after the first load; until then
     * listView has none, because onActivityCreated sets it to null. The listener removes itself
     * after one pass.
     */
    private void showEnterAnimation() {
        listView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        SimpleItemAnimator itemAnimator = new RecyclerViewItemAnimator(listView);
                        itemAnimator.setSupportsChangeAnimations(false);
                        listView.setItemAnimator(itemAnimator);
                        listView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
    }

    /**
     * Deletes every stored message of the loaded account on a serial background task, then stops
     * the pull header if the view still exists. The account must already be loaded.
     */
    private void resetSyncState() {
        new EmailAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(Void... opts) {
                EmailContent.Message.deleteAllForAccount(mContext.getContentResolver(),
                        account.mId);
                return null;
            }

            @Override
            protected void onSuccess(Void result) {
                if (viewCreated) {
                    pullRefreshLayout.stopRefresh();
                }
            }
        }.executeSerial();
    }

    /**
     * True while the loader's getMailboxId value exceeds pageSize, which is the case after
     * loadNextPage until adjustPageSize catches up; false when there is no loader.
     */
    private boolean canLoadMore() {
        return messagesLoader != null ? pageSize < messagesLoader.getMailboxId() : false;
    }

    /**
     * True while the adapter holds more messages than are shown, for example 25 shown of 60
     * stored; false before the adapter exists.
     */
    private boolean hasMorePages() {
        return adapter != null ? pageSize < adapter.getTotalMessageCount() : false;
    }

    /**
     * Reads the account's receive settings; an account without saved receive settings is not
     * treated as POP3.
     */
    private boolean isPop3Account() {
        if (account != null && mContext != null) {
            HostAuth authRecv = account.getOrCreateHostAuthRecv(mContext);
            if (authRecv != null && authRecv.isSaved()) {
                return "pop3".equals(authRecv.mProtocol);
            }
        }
        return false;
    }

    /**
     * Fetches more mail from the server, and does nothing once canSearchMore is false. Search
     * continues the server search if more is available. Other lists load more for their mailbox
     * (the inbox for the unread and starred lists) and, for Exchange, record which range is being
     * loaded.
     */
    private void loadMore() {
        if (!canSearchMore) {
            return;
        }
        if (isSearchMode()) {
            if (searchMoreAvailable) {
                refreshManager.loadSearch(getAccountId(), getMailboxId(), getSearchParams());
            }
        } else {
            long mailboxId = getMailboxId();
            if (isUnreadMailbox() || isStarredMailbox()) {
                mailboxId = getInboxId(mContext);
            }
            String stat = "load more";
            if (isExchange) {
                if (loadRange == 2) {
                    stat = "load more one week";
                } else if (loadRange == 3) {
                    stat = "load more two weeks";
                } else if (loadRange == 4) {
                    stat = "load more one month";
                } else if (loadRange == 5) {
                    stat = "load more all";
                }
            }
            UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_more", stat);
            refreshManager.loadMore(getAccountId(), mailboxId);
        }
    }

    /**
     * Ends any selection (an exception there is only logged, so the rest of teardown still runs),
     * cancels a pending mailbox lookup, detaches the scroll listener outside search, clears the
     * footer state and hides the loading view.
     */
    private void releaseViews() {
        try {
            finishActionMode();
        } catch (Exception e) {
            Log.w("Email", e.toString());
        }
        MailboxFinder.cancel(getAccountId());
        if (!isSearchMode()) {
            UiUtilities.detachScrollListener(this);
        }
        footerState = 0;
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps pageSize between the rows loaded and 25 above the data's page limit, and returns
     * whether it changed. For example, pageSize 25 with 60 total rows becomes 60; with a page
     * limit of 25 that exceeds 50, so it becomes (50 / 25) × 25 = 50 and the loader and data are
     * given 50.
     */
    private boolean adjustPageSize(MessageListData messageListData) {
        boolean refresh = false;
        if (pageSize < messageListData.getTotalCount()) {
            pageSize = messageListData.getTotalCount();
            refresh = true;
        }

        // The division rounds the cap down to a multiple of 25; for example, a page limit of 30
        // gives a cap of 55, rounded to 50.
        if (pageSize > (messageListData.pageLimit + 25)) {
            int newPageLimit = messageListData.pageLimit + 25;
            pageSize = (newPageLimit / 25) * 25;
            messagesLoader.setMailboxId(pageSize);
            messageListData.setPageLimit(pageSize);
            refresh = true;
        }
        return refresh;
    }

    /**
     * Redraws the selection header and menu; skipped outside a selection or while finishing.
     */
    private void invalidateActionMode() {
        if (isSelectionActive() && !finishing) {
            actionMode.invalidate();
        }
    }

    public boolean isTopicFiltered() {
        MessageListContext listContext = getListContext();
        return listContext == null ? false : listContext.getTopic() != null;
    }

    /**
     * Search lists keep their avatars. Other lists drop the avatar cache at trim level 60 and
     * above.
     */
    @Override
    public void onTrimMemory(int level) {
        if (isSearchMode()) {
            return;
        }
        // Levels below 60 leave the cache alone.
        if (level >= 60) {
            if (avatarLoader != null) {
                avatarLoader.clearAll();
            }
        }
    }

    /**
     * Enables pulling only while the app bar is expanded; does nothing before the view exists.
     */
    public void onAppBarStateChanged(AppBarStateChangeListener.State state) {
        if (pullRefreshLayout == null) {
            return;
        }
        appBarExpanded = (AppBarStateChangeListener.State.EXPANDED == state);
        updatePullEnabled();
    }

    /**
     * Long-press peek on a row. onTouchPeek builds the preview and its menu, onPeekConfirmed and
     * onItemPeek act on the message kept in pendingMessage, and cancel tears the preview down.
     */
    private class MessageListPeekAndPopListener implements PeekAndPopHelper.PeekAndPopListener {
        EmailContent.Message pendingMessage;
        MessageListItemView pendingItem;

        @SuppressLint("RestrictedApi")
        @Override
        public boolean onTouchPeek(MotionEvent event, PeekAndPopHelper.PeekAndPopConfig config) {
            if (mailbox != null && (mailbox.mType == 2 || mailbox.mType == 1)) {
                return false;
            }
            View touchedView = PeekAndPopUtil.findTouchedView(listView, event);
            if (touchedView != null) {
                int[] location = new int[2];
                touchedView.getLocationOnScreen(location);
                config.confirmRect = new Rect(location[0], location[1], location[0] + touchedView.getWidth(), location[1] + touchedView.getHeight());
                config.peekBitmap = PeekAndPopUtil.viewToBitmap(touchedView);
            } else {
                return false;
            }

            if (touchedView instanceof MessageListItemView) {
                pendingItem = (MessageListItemView) touchedView;
            } else {
                return false;
            }

            MenuBuilder peekMenu = new MenuBuilder(mContext);
            getActivity().getMenuInflater().inflate(R.menu.message_list_fragment_force_touch_menu, peekMenu);

            MenuItem delete = peekMenu.findItem(R.id.delete);
            MenuItem undelete = peekMenu.findItem(R.id.undelete);
            MenuItem move = peekMenu.findItem(R.id.move_item);
            MenuItem mark = peekMenu.findItem(R.id.mark_item);
            MenuItem read = peekMenu.findItem(R.id.read);
            MenuItem unread = peekMenu.findItem(R.id.unread);
            MenuItem favor = peekMenu.findItem(R.id.favor);
            MenuItem unfavor = peekMenu.findItem(R.id.unfavor);
            MenuItem markTodo = peekMenu.findItem(R.id.mark_todo);
            MenuItem unmarkTodo = peekMenu.findItem(R.id.remove_todo);

            // Type 4 turns delete into delete-completely and offers undelete. Types other than 0,
            // 5 and 8 lose move and mark. Type 8 hides move when a checked row lies in the
            // account's type-8 mailbox.
            if (mailbox != null) {
                int type = mailbox.mType;
                if (type == 4) {
                    delete.setTitle(R.string.delete_completely_action);
                    undelete.setVisible(true);
                    move.setVisible(false);
                    mark.setVisible(false);
                } else if (type != 0 && type != 8 && type != 5) {
                    move.setVisible(false);
                    mark.setVisible(false);
                } else if (type == 8) {
                    move.setVisible(!hasDraftSelected(listView.getCheckedItemPositions()));
                }
            }

            // Re-read from the provider, so the menu reflects the message's current flags rather
            // than the row's cached ones.
            pendingMessage = EmailContent.Message.restoreMessageWithId(mContext, pendingItem.messageId);

            if (!pendingMessage.mFlagRead) {
                read.setVisible(true);
            } else {
                unread.setVisible(true);
            }

            if (!pendingMessage.mFlagFavorite) {
                favor.setVisible(true);
            } else {
                unfavor.setVisible(true);
            }

            if (!pendingMessage.flagTodo) {
                markTodo.setVisible(true);
            } else {
                unmarkTodo.setVisible(true);
            }

            // markToRead asks the peek to mark an unread message as read.
            config.peekMenu = peekMenu;
            config.markToRead = !pendingMessage.mFlagRead;
            config.pullRefreshView = getActivity().getLayoutInflater().inflate(R.layout.peek_pull_to_mark_layout, null);

            MessageViewPager.clearInstance();
            Intent i = new Intent(activity, MessageViewPager.class);
            i.putExtra("com.android.MessageViewPager.MessageId", pendingItem.messageId);
            i.putExtra("com.android.MessageViewPager.ListContext", listContext);
            i.putExtra("com.android.MessageViewPager.IdArray", messageIds);
            // The pager is started with request code 1, which onActivityResult does not handle.
            getActivity().startActivityForResult(i, 1);
            return true;
        }

        @Override
        public boolean onPeekRequested(View confirmView) {
            MessageViewPager vp = MessageViewPager.getInstance();
            if (vp != null) {
                vp.getIntent().putExtra("com.android.MessageViewPager.Preview", false);
                vp.setAnimated(true);
                vp.refreshPages();
            }
            return true;
        }

        @Override
        public void onPeekConfirmed() {
            if (pendingMessage != null) {
                controller.setMessageRead(pendingMessage.mId, !pendingMessage.mFlagRead, getMailboxId() == -3L);
            }
        }

        @Override
        public void cancel() {
            PeekAndPopHelper.startForceTouch();

            MessageViewPager vp = MessageViewPager.getInstance();
            if (vp != null) {
                vp.dismissPreview();
            }
        }

        @Override
        public void onItemPeek(AdapterView<?> parent, View view, int position, long id) {
            if (pendingMessage == null) {
                return;
            }
            final Set<Long> set = new LinkedHashSet<>();
            set.add(pendingMessage.mId);
            int itemId = (int) id;
            switch (itemId) {
                case R.id.delete: {
                    String[] texts = new String[1];
                    if (mailbox != null && mailbox.mType == 4) {
                        texts[0] = String.format(getString(R.string.delete_num_email_completely_action), 1);
                    } else {
                        texts[0] = String.format(getString(R.string.delete_num_email_action), 1);
                    }
                    ColorStateList[] colorItems = {getResources().getColorStateList(R.color.mz_alert_showat_bottom_red)};
                    new ShowAtBottomAlertDialog.Builder(getActivity()).setItems(texts,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_deleteall", String.valueOf(1));
                                        confirmDelete(set);
                                    }
                                }
                            }, true, colorItems).show();
                    break;
                }
                case R.id.favor:
                case R.id.unfavor: {
                    controller.setMessageStarred(pendingMessage.mId, itemId == R.id.favor,
                            getMailboxId() == -5L);
                    break;
                }
                case R.id.mark_todo:
                case R.id.remove_todo: {
                    Controller.setMessagesTodo(mContext, new long[]{pendingMessage.mId}, itemId == R.id.mark_todo,
                            getMailboxId() == -6L);
                    break;
                }
                case R.id.move_item: {
                    final long[] m = Utility.toLongArray(set);
                    startActivityForResult(MailboxChoiceActivity.newIntent(getActivity(),
                            m, getAccountId(), getMailboxId(), true), MAILBOX_SELECTION);
                    break;
                }
                case R.id.read:
                case R.id.unread: {
                    controller.setMessageRead(pendingMessage.mId, itemId == R.id.read,
                            getMailboxId() == -3L);
                    break;
                }
                case R.id.reply: {
                    MessageCompose.startReply(activity, pendingMessage.mId, false);
                    break;
                }
                case R.id.reply_all: {
                    MessageCompose.startReply(activity, pendingMessage.mId, true);
                    break;
                }
                case R.id.undelete: {
                    callback.onMessagesRemoving(set);
                    undeleteMessages(set);
                    break;
                }
                default:
                    break;
            }
        }
    }

    // Guards against double clicks within 500ms.
    private boolean getMailboxIdElapsed() {
        // Returns true when the previous call came under 500 ms ago, and every call resets the
        // clock. So taps at 0, 400 and 800 ms: the first passes, and the second and third are each
        // refused, being 400 ms after the one before.
        long current = System.currentTimeMillis();
        boolean elapsed = Math.abs(current - lastClickTime) < 500;
        lastClickTime = current;
        return elapsed;
    }

    private long lastClickTime;

    /**
     * Multi-choice mode for the list. It owns the selection header and menu, keeps swipe, pull and
     * footers off while active, and turns menu items on or off from the checked messages and the
     * mailbox type.
     */
    private class SelectionModeCallback implements MzRecyclerView.MultiChoiceModeListener {
        private TextView selectAllText = null;

        private MenuItem menuDelete;
        private MenuItem menuUndelete;
        private MenuItem menuMove, menuMark;

        /**
         * With nothing checked, every action is disabled, but the menu stays visible.
         */
        private void updateMenuEnabled(int selectionSize) {
            boolean enabled = selectionSize > 0;
            menuUndelete.setEnabled(enabled);
            menuDelete.setEnabled(enabled);
            menuMove.setEnabled(enabled);
            menuMark.setEnabled(enabled);
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                              boolean checked) {
            invalidateActionMode();
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            clearNotifications();
            final Set<Long> set = getSelectedMessageIds();
            if (set.isEmpty()) {
                return true;
            }
            switch (item.getItemId()) {
                case R.id.delete:
                    confirmDeleteSelected(set);
                    break;
                case R.id.undelete:
                    callback.onMessagesRemoving(set);
                    undeleteMessages(set);
                    break;
                case R.id.move_item:
                    UsageStatsManager.getInstance().submitUsageIfEnabled("multi_move", String.valueOf(1));
                    showMoveDialog();
                    break;
                case R.id.mark_item: {
                    UsageStatsManager.getInstance().submitUsageIfEnabled("multi_mark", String.valueOf(1));
                    showMarkMenu(set, getActivity().findViewById(menuMark.getItemId()));
                    break;
                }
                default:
                    break;
            }
            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            UsageStatsManager.getInstance().submitUsageIfEnabled("multi_selection", String.valueOf(1));
            callback.onSelectionStarted();
            if (pullRefreshLayout != null) {
                pullRefreshLayout.stopRefresh();
            }
            listView.setSwipeEnabled(false);
            multiChoiceView = new MultiChoiceView(getActivity());
            selectAllText = (TextView) multiChoiceView.getSelectAllView();
            multiChoiceView.setOnCloseItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mode.finish();
                }
            });
            multiChoiceView.setOnSelectAllItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Select-all toggles: when every message is checked, everything is unchecked
                    // instead, and on the older OS version this also ends the mode.
                    if (adapter.getMessageCount() == listView.getCheckedItemCount()) {
                        listView.unCheckedAll();
                        if (MzUtility.isFlymeOs4()) {
                            mode.finish();
                            return;
                        }
                    } else {
                        listView.checkedAll();
                    }
                    mode.invalidate();
                }
            });
            mode.setCustomView(multiChoiceView);
            getActivity().getMenuInflater().inflate(R.menu.message_list_fragment_cab_options, menu);

            if (!isSearchMode()) {
                setFooterVisible(bottomFillView, false);
            }
            actionMode = mode;
            sSelectionMode = true;
            menuUndelete = menu.findItem(R.id.undelete);
            menuMark = menu.findItem(R.id.mark_item);
            menuDelete = menu.findItem(R.id.delete);
            menuMove = menu.findItem(R.id.move_item);
            setFooterVisible(footerView, false);
            if (pullRefreshLayout != null) {
                pullRefreshLayout.setEnablePull(false);
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            callback.onSelectionFinished();
            MessageListFragment.this.actionMode = null;
            sSelectionMode = false;
            if (!isSearchMode() && !isNotDisturbMailbox() && !isOutbox()) {
                listView.setSwipeEnabled(true);
            }

            if (!isSearchMode()) {
                setFooterVisible(bottomFillView, true);
            }
            setFooterVisible(footerView, footerState != 0);
            if (pullRefreshLayout != null) {
                pullRefreshLayout.setEnablePull(hasMore && appBarExpanded);
            }
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, Menu menu) {
            if (multiChoiceView != null) {
                if (adapter.getMessageCount() == listView.getCheckedItemCount()) {
                    selectAllText.setText(R.string.select_all_not);
                } else {
                    selectAllText.setText(R.string.mz_action_bar_multi_choice_select_all);
                }
                int selectionSize = countSelectedMessages();

                updateMenuEnabled(selectionSize);

                String title = 0 == selectionSize ? getString(R.string.select_mail) :
                        getResources().getString(R.string.message_list_action_bar_multi_choice_title, selectionSize);

                multiChoiceView.setTitle(title);
            }
            // Each mailbox type below returns as soon as its menu is set, so the shared code after
            // the type checks runs only for types 0, 5, 7 and 8.
            if (mailbox != null) {
                int type = mailbox.mType;
                if (type != 0) {
                    if (type == 1) {
                        menuUndelete.setVisible(false);
                        menuMark.setVisible(false);
                        menuMove.setVisible(false);
                        return true;
                    }
                    if (type == 2) {
                        // In a type-2 mailbox that is refreshing, delete is disabled and the
                        // selection is ended, so messages that are being sent cannot be deleted.
                        boolean isRefreshing = refreshManager.isRefreshing(getMailboxId());
                        menuDelete.setEnabled(!isRefreshing);
                        menuMark.setVisible(false);
                        menuUndelete.setVisible(false);
                        menuMove.setVisible(false);
                        if (isRefreshing) {
                            finishActionMode();
                        }
                        return true;
                    }
                    if (type == 4) {
                        menuMark.setVisible(false);
                        menuUndelete.setVisible(true);
                        menuMove.setVisible(false);
                        menuDelete.setTitle(R.string.delete_completely_action);
                        return true;
                    }
                    if (type != 5 && type != 7 && type != 8) {
                        menuMark.setVisible(false);
                        menuUndelete.setVisible(false);
                        menuMove.setVisible(false);
                        return true;
                    }
                }
                // Type 8 also hides move when a checked row lies in the account's type-8 mailbox.
                menuUndelete.setVisible(false);
                if (mailbox.mType == 8) {
                    menuMove.setVisible(!hasDraftSelected(listView.getCheckedItemPositions()));
                }
            } else if (getMailboxId() == -5L || getMailboxId() == -3L
                    || getMailboxId() == -4L ||
                    getMailboxId() == -6L) {
                menuUndelete.setVisible(false);
            }
            return true;
        }
    }

    /**
     * Only search lists accept a new context. It resets canSearchMore, which turns off for an
     * empty filter, passes the search terms to the adapter for highlighting and re-attaches the
     * loader.
     */
    public void reloadWithContext(MessageListContext listContext, final boolean resetList) {
        if (!isSearchMode()) {
            return;
        }
        this.listContext = listContext;
        canSearchMore = true;
        if (adapter != null) {
            adapter.setHighlightTerms(getSearchParams().terms);
        }
        if (Utility.isEmpty(getSearchParams().mFilter)) {
            canSearchMore = false;
        }
        LoaderManager lm = getLoaderManager();
        lm.initLoader(LOADER_ID_MESSAGE_LIST_DATA, null, loaderCallbacks);
    }

    /**
     * Starts the one automatic refresh after the first load, when allowed, when the server has
     * more and when a mailbox other than type 2 is loaded. closeAnimated is set even when offline,
     * so an offline attempt is not retried. Returns true only when a refresh was actually started.
     */
    private boolean tryInitialRefresh() {
        if (!canAutoRefresh()) {
            return false;
        }
        if (!hasMore) {
            return false;
        }
        if (mailbox == null) {
            return false;
        }
        if (mailbox.mType != 2) {
            // Set before the network check, which is why canAutoRefresh never allows a second
            // attempt.
            closeAnimated = true;
            if (Utility.isNetworkAvailable()) {
                refreshMessages(false);
                return true;
            }
        }
        return false;
    }

    /**
     * True when any checked row is unread: hasReadState is asked for a row whose read flag is
     * false.
     */
    public boolean hasUnread(SparseBooleanArray checked) {
        final boolean markRead = false;
        return hasReadState(checked, markRead);
    }

    /**
     * Scans the checked positions, minus the header rows, for a loaded message whose read flag
     * equals markRead. In topic mode, a grouped row counts as read only when every member is read.
     * For example, a 3-member group with readCount 2 is unread, so hasUnread returns true.
     */
    private boolean hasReadState(SparseBooleanArray checked, final boolean markRead) {
        MessageListData listData = adapter.getListData();
        if (listData == null) {
            return false;
        }
        int size = checked.size();
        for (int i = 0; i < size; i++) {
            if (!checked.valueAt(i)) {
                continue;
            }
            // Checked positions include header rows; subtracting them gives the index into the
            // list data.
            int position = checked.keyAt(i) - listView.getHeaderViewsCount();

            if (position < listData.getMessageCount()) {
                EmailContent.Message c = listData.getMessage(position);
                if (c != null) {
                    long messageId = c.mId;
                    String subject = c.mSubject;
                    MessageListData.MessageGroup g = adapter.getMessageGroup(messageId);
                    // Grouped rows are judged by their group only in topic mode without a topic
                    // filter; otherwise the row's own message decides.
                    if (g != null && !isTopicFiltered() && topicMode) {
                        if (markRead == (g.readCount >= g.messageIds.size())) {
                            return true;
                        } else {
                            continue;
                        }
                    }
                    if (markRead == c.mFlagRead) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean hasUnstarred(SparseBooleanArray checked) {
        final boolean markStarred = false;
        return hasStarState(checked, markStarred);
    }

    /**
     * Same scan as hasReadState for the star flag: a group counts as starred only when starCount
     * reaches its size.
     */
    private boolean hasStarState(SparseBooleanArray checked, final boolean markStarred) {
        MessageListData listData = adapter.getListData();
        if (listData == null) {
            return false;
        }
        int size = checked.size();
        for (int i = 0; i < size; i++) {
            if (!checked.valueAt(i)) {
                continue;
            }
            int position = checked.keyAt(i) - listView.getHeaderViewsCount();
            if (position < listData.getMessageCount()) {
                EmailContent.Message c = listData.getMessage(position);
                if (c != null) {
                    long messageId = c.mId;
                    MessageListData.MessageGroup g = adapter.getMessageGroup(messageId);
                    if (g != null && !isTopicFiltered() && topicMode) {
                        if (markStarred == (g.starCount >= g.messageIds.size())) {
                            return true;
                        } else {
                            continue;
                        }
                    }
                    if (markStarred == c.mFlagFavorite) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean hasUntodo(SparseBooleanArray checked) {
        final boolean markTodo = false;
        return hasTodoState(checked, markTodo);
    }

    private boolean hasTodoState(SparseBooleanArray checked, final boolean markTodo) {
        MessageListData listData = adapter.getListData();
        if (listData == null) {
            return false;
        }
        int size = checked.size();
        for (int i = 0; i < size; i++) {
            if (!checked.valueAt(i)) {
                continue;
            }
            int position = checked.keyAt(i) - listView.getHeaderViewsCount();
            if (position < listData.getMessageCount()) {
                EmailContent.Message c = listData.getMessage(position);
                if (c != null) {
                    long messageId = c.mId;
                    MessageListData.MessageGroup g = adapter.getMessageGroup(messageId);
                    if (g != null && !isTopicFiltered() && topicMode) {
                        if (markTodo == g.allTodo()) {
                            return true;
                        } else {
                            continue;
                        }
                    }
                    if (markTodo == c.flagTodo) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks up the account's type-8 mailbox and reports whether any checked row is stored in it.
     * When no such mailbox exists, draftsBoxId stays -1 and no row matches. account must be
     * loaded.
     */
    public boolean hasDraftSelected(SparseBooleanArray checked) {
        MessageListData listData = adapter.getListData();
        if (listData == null) {
            return false;
        }
        long draftsBoxId = -1L;
        final Mailbox draftsBox = Mailbox.restoreMailboxOfType(mContext, account.mId, 8);
        if (draftsBox != null) {
            draftsBoxId = draftsBox.mId;
        }
        int size = checked.size();
        for (int i = 0; i < size; i++) {
            if (!checked.valueAt(i)) {
                continue;
            }
            int position = checked.keyAt(i) - listView.getHeaderViewsCount();
            if (position < listData.getMessageCount()) {
                EmailContent.Message c = listData.getMessage(position);
                if (c != null && draftsBoxId == c.mMailboxKey) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing until data has loaded; the empty-state value is posted so views change on the
     * handler.
     */
    public void showEmptyState() {
        if (adapter.getListData() != null) {
            listHandler.postEmptyState(adapter.getListData().getEmptyState());
        }
    }

    private void showMarkMenu(Set<Long> set, View menuMark) {
        boolean markRead = false;
        boolean markStarred = false;
        boolean markTodo = false;
        boolean hasWhiteListedSender = false;
        if (mailbox != null) {
            if (mailbox.mType == 0 || mailbox.mType == 5 || mailbox.mType == 8) {
                markRead = hasUnread(listView.getCheckedItemPositions());
                markStarred = hasUnstarred(listView.getCheckedItemPositions());
                markTodo = hasUntodo(listView.getCheckedItemPositions());
                hasWhiteListedSender = !hasWhiteListedSender(listView.getCheckedItemPositions());
            }
        } else if (getMailboxId() == -5L || getMailboxId() == -3L || getMailboxId() == -4L || getMailboxId() == -6L) {
            markRead = hasUnread(listView.getCheckedItemPositions());
            markStarred = hasUnstarred(listView.getCheckedItemPositions());
            hasWhiteListedSender = !hasWhiteListedSender(listView.getCheckedItemPositions());
            markTodo = hasUntodo(listView.getCheckedItemPositions());
        }

        // Read flags are inverted here: markRead true (some unread) offers read_action, which
        // marks them read.
        List<String> menu = new ArrayList<>();
        if (!markTodo) {
            menu.add(getString(R.string.remove_todo_action));
        } else {
            menu.add(getString(R.string.set_todo_action));
        }
        if (!markStarred) {
            menu.add(getString(R.string.remove_star_action));
        } else {
            menu.add(getString(R.string.set_star_action));
        }
        if (!markRead) {
            menu.add(getString(R.string.unread_action));
        } else {
            menu.add(getString(R.string.read_action));
        }
        if (hasWhiteListedSender) {
            menu.add(getString(R.string.filter_action));
        }

        PopupMenu popupMenu = new PopupMenu(getActivity(), menuMark);
        for (int i = 0; i < menu.size(); i++) {
            popupMenu.getMenu().add(0, 0, i, menu.get(i));
        }

        final boolean finalMarkTodo = markTodo;
        final boolean finalMarkStarred = markStarred;
        final boolean finalMarkRead = markRead;
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Switches on the item's order, which is its index in the menu list above.
                switch (item.getOrder()) {
                    case 0: {
                        if (!finalMarkTodo) {
                            UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_untodoall", String.valueOf(1));
                        } else {
                            UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_todoall", String.valueOf(1));
                        }
                        toggleTodo(set, finalMarkTodo);
                        finishActionMode();
                        break;
                    }
                    case 1: {
                        if (!finalMarkStarred) {
                            UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_unstarall", String.valueOf(1));
                        } else {
                            UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_starall", String.valueOf(1));
                        }
                        toggleStar(set, finalMarkStarred);
                        finishActionMode();
                        break;
                    }
                    case 2: {
                        if (!finalMarkRead) {
                            UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_unreadall", String.valueOf(1));
                        } else {
                            UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_readall", String.valueOf(1));
                        }
                        toggleRead(set, finalMarkRead);
                        finishActionMode();
                        break;
                    }
                    case 3: {
                        UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_filter", "topic_follow");
                        showFilterDialog(set);
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * The filter dialog answers through onFilterConfirmed.
     */
    private void showFilterDialog(Set<Long> set) {
        FilterMessageDialog.newInstance(Utility.toLongArray(set), this)
                .show(getActivity().getSupportFragmentManager(), "showFilterDialog");
    }

    /**
     * Reports whether any checked message, or any sender of a checked group in topic mode, has its
     * trimmed, lower-cased address in the stored white list. It returns false with no data, no
     * account or an empty stored list.
     */
    public boolean hasWhiteListedSender(SparseBooleanArray checked) {
        MessageListData listData = adapter.getListData();
        if (listData == null) {
            return false;
        }
        SharedPreferences p = activity.getSharedPreferences("com.android.email_preferences",
                Context.MODE_PRIVATE);
        // Copy: the set returned by SharedPreferences must not be modified.
        Set<String> whiteList = new HashSet<>(p.getStringSet("white_list",
                EmailContent.PreferenceData.DEFAULT_WHITE_LIST));
        if (account == null || whiteList.size() == 0) {
            return false;
        }
        // The account's own address is added, so mail from the account itself counts as listed.
        whiteList.add(account.getEmailAddress());
        int size = checked.size();
        for (int i = 0; i < size; i++) {
            if (!checked.valueAt(i)) {
                continue;
            }
            int position = checked.keyAt(i) - listView.getHeaderViewsCount();
            if (position < listData.getMessageCount()) {
                EmailContent.Message c = listData.getMessage(position);
                if (c != null) {
                    long messageId = c.mId;
                    MessageListData.MessageGroup g = adapter.getMessageGroup(messageId);
                    if (g != null && !isTopicFiltered() && topicMode) {
                        for (Address sender : g.senders) {
                            // Addresses are lower-cased before the lookup, so stored entries only
                            // match in lower case.
                            String fromAddress = sender.getAddress().trim().toLowerCase();
                            if (Utility.isEmpty(fromAddress) || !whiteList.contains(fromAddress)) {
                                continue;
                            }
                            return true;
                        }
                    } else {
                        Address from = Address.getFirstAddress(c.mFrom);
                        String fromAddress;
                        if (from != null) {
                            fromAddress = from.getAddress().trim().toLowerCase();
                        } else {
                            fromAddress = "";
                        }

                        if (!Utility.isEmpty(fromAddress) && whiteList.contains(fromAddress)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Handles search progress for this list's account and mailbox only. It records whether the
     * server can give more; progress 100 or an error ends the search, and an error also stops the
     * loading footer. It then calls initLoader.
     */
    private class ControllerResults extends Controller.Result {
        @Override
        public void onSyncFinished(
                MessagingException exception, long accountId, long mailboxId,
                String progressText, boolean loadingMore, int progress) {
            if (!isSearchMode() ||
                    accountId != getAccountId() ||
                    mailboxId != getMailboxId()) {
                return;
            }

            // loadingMore from the controller decides whether further server pages may be
            // requested.
            canSearchMore = loadingMore;
            if (exception != null || progress == 100) {
                controller.setSearchRunning(Boolean.FALSE);
                refreshing = false;
                searchLoading = exception == null ? searchLoading : false;
            }
            initLoader();
        }
    }

    private void applyTodo(final Set<Long> set, boolean mark, final MultiToggleHelper multiTodoHelper) {
        MessageListData listData = adapter.getListData();
        if (listData == null) {
            return;
        }
        final HashMap<Long, Boolean> messages = new HashMap<Long, Boolean>();

        for (int i = 0; i < listData.getMessageCount(); i++) {
            final EmailContent.Message c = listData.getMessage(i);
            final long messageId = c.mId;

            if (set.contains(messageId)) {
                MessageListData.MessageGroup g = adapter.getMessageGroup(messageId);
                if (g != null && !isTopicFiltered() && topicMode) {
                    boolean todo = g.allTodo();
                    for (Long id : g.messageIds) {
                        messages.put(id, todo);
                    }
                } else {
                    messages.put(messageId, multiTodoHelper.isFlagged(c));
                }

                // Only the row's lead message changes in memory; the other group members are
                // updated through the controller.
                c.flagTodo = mark;
                adapter.notifyItemChanged(listView.getHeaderViewsCount() + i);
            }
        }
        if (!messages.isEmpty()) {

            // Runs off the UI thread; messages was filled before this call and is only read here.
            EmailAsyncTask.runAsync(new Runnable() {
                @Override
                public void run() {
                    final HashMap<Long, Boolean> messagesToUpdate = new HashMap<Long, Boolean>();
                    for (long messageId : messages.keySet()) {
                        boolean origTodo = messages.get(messageId);
                        if (origTodo != mark) {
                            messagesToUpdate.put(messageId, mark);
                        }
                    }
                    long[] todos = new long[messagesToUpdate.size()];
                    {
                        int i = 0;
                        for (long id : messagesToUpdate.keySet()) {
                            todos[i++] = id;
                        }
                    }

                    multiTodoHelper.applyToIds(todos, mark, getMailboxId() == -6L);
                }
            });
        }
    }

    /**
     * Lets applyTodo, applyRead and applyStar share their scan: isFlagged reads a message's
     * current flag and applyToIds writes the new one for the given ids.
     */
    private interface MultiToggleHelper {
        boolean isFlagged(EmailContent.Message message);

        void applyToIds(long[] ids, boolean value, boolean inVirtualMailbox);
    }

    /**
     * The last argument tells the controller the change happens inside the -6 list.
     */
    private void toggleTodo(Set<Long> messageIds, boolean mark) {
        applyTodo(messageIds, mark, new MultiToggleHelper() {

            @Override
            public boolean isFlagged(EmailContent.Message message) {
                return message.flagTodo;
            }

            @Override
            public void applyToIds(long[] todos, boolean todo, boolean queryTodo) {
                Controller.setMessagesTodo(mContext, todos, todo, queryTodo);
            }
        });
    }

    /**
     * Same flow as applyTodo for the read flag; groups record allRead, and the unread list (-3) is
     * reported to the controller.
     */
    private void applyRead(final Set<Long> set, boolean mark,
                           final MultiToggleHelper multiFlagHelper) {
        MessageListData listData = adapter.getListData();
        if (listData == null) {
            return;
        }
        final HashMap<Long, Boolean> messages = new HashMap<Long, Boolean>();

        for (int i = 0; i < listData.getMessageCount(); i++) {
            final EmailContent.Message c = listData.getMessage(i);
            final long messageId = c.mId;

            if (set.contains(messageId)) {
                MessageListData.MessageGroup g = adapter.getMessageGroup(messageId);
                if (g != null && !isTopicFiltered() && topicMode) {
                    boolean allRead = g.allRead();
                    for (Long id : g.messageIds) {
                        messages.put(id, allRead);
                    }
                } else {
                    messages.put(messageId, multiFlagHelper.isFlagged(c));
                }

                c.mFlagRead = mark;
                adapter.notifyItemChanged(listView.getHeaderViewsCount() + i);
            }
        }
        if (!messages.isEmpty()) {

            EmailAsyncTask.runAsync(new Runnable() {
                @Override
                public void run() {
                    final HashMap<Long, Boolean> messagesToUpdate = new HashMap<Long, Boolean>();
                    for (long messageId : messages.keySet()) {
                        boolean origFlagState = messages.get(messageId);
                        if (origFlagState != mark) {
                            messagesToUpdate.put(messageId, mark);
                        }
                    }
                    long[] flags = new long[messagesToUpdate.size()];
                    {
                        int i = 0;
                        for (long id : messagesToUpdate.keySet()) {
                            flags[i++] = id;
                        }
                    }

                    multiFlagHelper.applyToIds(flags, mark, getMailboxId() == -3L);
                }
            });
        }
    }

    /**
     * Same flow for the star flag; groups record allStarred, and the starred list (-5) is reported
     * to the controller.
     */
    private void applyStar(final Set<Long> set, boolean mark,
                           final MultiToggleHelper multiFlagHelper) {
        MessageListData listData = adapter.getListData();
        if (listData == null) {
            return;
        }
        final HashMap<Long, Boolean> messages = new HashMap<Long, Boolean>();

        for (int i = 0; i < listData.getMessageCount(); i++) {
            final EmailContent.Message c = listData.getMessage(i);
            final long messageId = c.mId;

            if (set.contains(messageId)) {
                MessageListData.MessageGroup g = adapter.getMessageGroup(messageId);
                if (g != null && !isTopicFiltered() && topicMode) {
                    boolean allStarred = g.allStarred();
                    for (Long id : g.messageIds) {
                        messages.put(id, allStarred);
                    }
                } else {
                    messages.put(messageId, multiFlagHelper.isFlagged(c));
                }

                c.mFlagFavorite = mark;
                adapter.notifyItemChanged(listView.getHeaderViewsCount() + i);
            }
        }
        if (!messages.isEmpty()) {

            EmailAsyncTask.runAsync(new Runnable() {
                @Override
                public void run() {
                    final HashMap<Long, Boolean> messagesToUpdate = new HashMap<Long, Boolean>();
                    for (long messageId : messages.keySet()) {
                        boolean origFlagState = messages.get(messageId);
                        if (origFlagState != mark) {
                            messagesToUpdate.put(messageId, mark);
                        }
                    }
                    long[] flags = new long[messagesToUpdate.size()];
                    {
                        int i = 0;
                        for (long id : messagesToUpdate.keySet()) {
                            flags[i++] = id;
                        }
                    }

                    multiFlagHelper.applyToIds(flags, mark, getMailboxId() == -5L);
                }
            });
        }
    }

    /**
     * A single id uses the single-message controller call and more ids use the batch call.
     */
    private void toggleStar(Set<Long> messageIds, boolean mark) {
        applyStar(messageIds, mark, new MultiToggleHelper() {

            @Override
            public boolean isFlagged(EmailContent.Message message) {
                return message.mFlagFavorite;
            }

            @Override
            public void applyToIds(long[] ids, boolean starred, boolean inStarredMailbox) {
                // An empty id array, when nothing needed changing, goes to the batch call.
                if (ids.length == 1) {
                    controller.setMessageStarred(ids[0], starred, inStarredMailbox);
                } else {
                    controller.setMessagesStarred(ids, starred, inStarredMailbox);
                }
                listHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }

    /**
     * A single id uses the single-message controller call and more ids use the batch call.
     */
    private void toggleRead(Set<Long> messageIds, boolean mark) {
        applyRead(messageIds, mark, new MultiToggleHelper() {

            @Override
            public boolean isFlagged(EmailContent.Message message) {
                return message.mFlagRead;
            }

            @Override
            public void applyToIds(long[] ids, boolean read, boolean inUnreadMailbox) {
                if (ids.length == 1) {
                    controller.setMessageRead(ids[0], read, inUnreadMailbox);
                } else {
                    controller.setMessagesRead(ids, read, inUnreadMailbox);
                }
            }
        });
    }

    /**
     * Any change under the message content URI, including changes this app makes itself, asks the
     * loader to reload. Its Handler delivers onChange on the thread that created it, the main
     * thread in onCreate.
     */
    public final class ForceLoadContentObserver extends ContentObserver {
        public ForceLoadContentObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (messagesLoader != null) {
                messagesLoader.onContentChanged();
            }
        }
    }

    /**
     * Lets onAppBarBottomChanged measure the empty views only once.
     */
    private boolean scrollHandlerPending = true;

    /**
     * True while a server search page is being fetched; it keeps the footer in its loading state.
     */
    private boolean searchLoading = false;

    /**
     * Set when an empty search result arrived while another tab was current; pageListener shows
     * the empty view once this tab returns.
     */
    private boolean emptyPending;

    /**
     * True while RefreshManager or the server search is running for this list, as last read by
     * checkRefreshState or set by the controller callbacks.
     */
    private boolean refreshing = false;
    /**
     * Whether the server can give more; it is saved across restarts and starts false in onCreate.
     */
    private boolean canSearchMore;
    /**
     * Page last reported by the search pager; onLoadFinished shows an empty view only when it
     * matches searchTabPosition.
     */
    private int currentPage = 0;

    /**
     * Used when the list has no real mailbox yet (ids -1 and -2). MailboxFinder resolves the
     * account's mailbox and the host is asked to select it. A missing mailbox shows the not-found
     * view. A security requirement opens the security screen with request code 2, and an OK result
     * there runs this lookup again.
     */
    private void findMailbox() {
        final MailboxFinder.Callback callback = new MailboxFinder.Callback() {

            @Override
            public void onMailboxFound(long accountId, long mailboxId) {
                dismissLoading();
                MessageListFragment.this.callback.onMailboxSelected(accountId, mailboxId, false);
            }

            @Override
            public void onMailboxMissing(long accountId) {
                dismissLoading();
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
                if (mailboxNotFoundView.getVisibility() != View.VISIBLE) {
                    mailboxNotFoundView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSecurityRequired(long accountId) {
                dismissLoading();
                startActivityForResult(
                        AccountSecurity.createSecurityIntent(activity, accountId, false),
                        ACTIVITY_REQUEST_CHECK_SETTINGS_STATUS);
            }

            private void dismissLoading() {
            }

            @Override
            public void onFinderError() {
                dismissLoading();
                MessageListFragment.this.callback.onLoadStateChanged(initialLoad);
            }
        };
        MailboxFinder.find(activity, getAccountId(), callback);
    }

    private static final int ACTIVITY_REQUEST_CHECK_SETTINGS_STATUS = 2;

    /**
     * Outside search, the search bar is added to the host's app bar and tapping it opens the
     * search screen; in search, the host's app bar view is hidden or removed instead.
     */
    private void updateSearchHeader() {
        if (!isSearchMode()) {
            searchHeader.setVisibility(View.VISIBLE);
            searchHeader.findViewById(R.id.mc_search_edit).setOnClickListener(this);
            if (getActivity() instanceof EmailActivity) {
                EmailActivity emailActivity = (EmailActivity) getActivity();
                emailActivity.addViewToAppbarLayout(searchHeader);
                emailActivity.initAppBar();
                emailActivity.setAccountMenu(getMailboxId());
            } else if (getActivity() instanceof SecondEmailActivity) {
                ((SecondEmailActivity) getActivity()).addViewToAppbarLayout(searchHeader);
            }
        } else {
            // Which call applies depends on the hosting activity; other activities get neither.
            if (getActivity() instanceof EmailActivity) {
                ((EmailActivity) getActivity()).hideAppBarView();
            } else if (getActivity() instanceof SecondEmailActivity) {
                ((SecondEmailActivity) getActivity()).removeAppBarView();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", this + " onHiddenChanged hidden=" + hidden);
        }

        if (viewCreated) {
            if (hidden) {
                finishActionMode();
                if (listHandler != null) {
                    listHandler.cancelLoads();
                }
                listView.setVisibility(View.GONE);
                scrollBarView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                emptyLayout.setHidden(true);

            } else {
                emptyLayout.setHidden(false);
                updateSearchHeader();
                loadingView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                scrollBarView.setVisibility(View.VISIBLE);
                // Lists -1 and -2 load through findMailbox, so the loader is not re-attached for
                // them.
                if (listHandler != null && getMailboxId() != -1L && getMailboxId() != -2L) {
                    listHandler.postInitLoader();
                }
                // canScrollVertically(-1) is false at the very top, so atTop is true there.
                boolean atTop = !listView.canScrollVertically(-1);
                if (!isSearchMode() && !atTop) {
                    EmailUseful.updateAppBar(getActivity(), true);
                } else {
                    EmailUseful.updateAppBar(getActivity(), false);
                }
            }
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public void onItemSwiped(View view) {
        if (getListContext() != null && view instanceof MessageListItemView) {
            MessageListItemView itemView = (MessageListItemView) view;
            long messageId = itemView.messageId;
            long mailboxId = getMailboxId();
            boolean inVirtualMailbox = mailboxId == -5L || mailboxId == -3L;
            if (itemView.grouped) {
                MessageListData.MessageGroup g = adapter.getMessageGroup(messageId);
                if (g != null) {
                    long[] messageIds = new long[g.messageIds.size()];
                    int i = 0;
                    for (Long id : g.messageIds) {
                        messageIds[i++] = id;
                    }

                    // The starred and unread lists (-5, -3) are reported to the controller as
                    // virtual lists.
                    if ("flagFavorite".equals(itemView.getSwipeColumn())) {
                        controller.setMessagesStarred(messageIds, !itemView.starred, inVirtualMailbox);
                    } else if ("flagRead".equals(itemView.getSwipeColumn())) {
                        controller.setMessagesRead(messageIds, itemView.unread, inVirtualMailbox);
                    }
                }
                adapter.notifyDataSetChanged();
                return;
            }
            if ("flagFavorite".equals(itemView.getSwipeColumn())) {
                controller.setMessagesStarred(new long[]{messageId}, !itemView.starred, inVirtualMailbox);
            } else if ("flagRead".equals(itemView.getSwipeColumn())) {
                controller.setMessagesRead(new long[]{messageId}, itemView.unread, inVirtualMailbox);
            }
        }
    }

    /**
     * Counts messages, not rows: a grouped row adds its member count in topic mode. For example,
     * one checked 3-message group plus one plain row gives 4.
     */
    private int countSelectedMessages() {
        int count = 0;
        long[] ids = listView.getCheckedItemIds();
        for (int i = ids.length - 1; i >= 0; i--) {
            MessageListData.MessageGroup g = adapter.getMessageGroup(ids[i]);
            if (g != null && !isTopicFiltered() && topicMode) {
                count += g.messageIds.size();
            } else {
                count++;
            }
        }

        return count;
    }

    /**
     * Walks the checked ids from last to first; the LinkedHashSet keeps that order and drops
     * duplicates when groups share members.
     */
    private Set<Long> getSelectedMessageIds() {
        Set<Long> set = new LinkedHashSet<Long>();
        long[] ids = listView.getCheckedItemIds();

        for (int i = ids.length - 1; i >= 0; i--) {
            MessageListData.MessageGroup g = adapter.getMessageGroup(ids[i]);
            if (g != null && !isTopicFiltered() && topicMode) {
                set.addAll(g.messageIds);
            } else {
                set.add(ids[i]);
            }
        }

        return set;
    }

    /**
     * The chooser's OK result ends the selection in onActivityResult.
     */
    private void showMoveDialog() {
        Set<Long> selectedMessageIds = getSelectedMessageIds();
        long[] selectedIds = Utility.toLongArray(selectedMessageIds);
        startActivityForResult(
                MailboxChoiceActivity.newIntent(getActivity(), selectedIds, getAccountId(), getMailboxId(), true),
                MAILBOX_SELECTION);
    }

    /**
     * The dialog's count is the expanded message count, and type 4 uses the delete-completely
     * wording.
     */
    private void confirmDeleteSelected(Set<Long> set) {
        String[] texts = new String[1];
        int size = countSelectedMessages();
        if (mailbox != null && mailbox.mType == 4) {
            texts[0] = String.format(getString(R.string.delete_num_email_completely_action), size);
        } else {
            texts[0] = String.format(getString(R.string.delete_num_email_action), size);
        }
        ColorStateList[] colorItems = new ColorStateList[1];
        colorItems[0] = getResources().getColorStateList(R.color.mz_alert_showat_bottom_red);

        new ShowAtBottomAlertDialog.Builder(getActivity()).setItems(texts,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_deleteall", String.valueOf(1));
                            confirmDelete(set);
                        }
                    }
                },

                true, colorItems).show();
    }

    /**
     * Both branches end in deleteMessages; more than one message goes through onMessagesDeleted.
     */
    private void confirmDelete(Set<Long> set) {
        if (set.size() > 1) {
            onMessagesDeleted(set);
        } else {
            deleteMessages(set);
        }
    }

    @Override
    public void onMessagesDeleted(Set<Long> set) {
        deleteMessages(set);
    }

    /**
     * The host hears of the removal first, then the selection ends and the ids are deleted on a
     * serial background task. For type 2 the host also receives the deleted ids. The caller's set
     * is cleared, so it must not be reused.
     */
    private void deleteMessages(Set<Long> set) {
        callback.onMessagesRemoving(set);
        final long[] ids = Utility.toLongArray(set);
        set.clear();
        finishActionMode();
        if (ids.length > 0) {
            new EmailAsyncTask<Void, Void, Void>(null) {
                @Override
                protected Void doInBackground(Void... opts) {
                    controller.deleteMessages(ids);
                    return null;
                }

                @Override
                protected void onSuccess(Void result) {
                    if (mailbox != null && mailbox.mType == 2) {
                        callback.onMessagesDeleted(ids);
                    }
                    WaitProgressDialog.dismissInstance();
                    if (isAdded()) {
                        getLoaderManager().initLoader(LOADER_ID_MESSAGE_LIST_DATA, null, loaderCallbacks);
                    }
                }
            }.executeSerial();
        }
    }

    private View loadingView;
    private CustomMzPAGEmptyLayout mailboxNotFoundView;
    private View searchHeader;
    private static final int MAILBOX_SELECTION = 5;
    /**
     * Avatar loader callbacks: a cleared cache redraws the loaded list, and a loaded avatar is set
     * only on visible rows whose sender address equals the load name.
     */
    private AvatarLoader.PhotoLoaderCallBack mPhotoCallback = new AvatarLoader.PhotoLoaderCallBack() {
        @Override
        public void onCacheCleared() {
            if (adapter.getListData() != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onAvatarLoaded(String photoLoadName, Bitmap photoTemp) {
            BitmapDrawable d = new BitmapDrawable(mContext.getResources(), photoTemp);
            if (photoLoadName != null) {
                for (int i = 0, count = listView.getLayoutManager().getChildCount();
                     i < count; ++i) {
                    View child = listView.getChildAtExt(i);
                    if (child == null || !(child instanceof MessageListItemView)) {
                        continue;
                    }
                    MessageListItemView liv = (MessageListItemView) child;
                    if (photoLoadName.equals(liv.sender.getAddress())) {
                        liv.setAvatar(true, d);
                    }
                }
            }
        }
    };
    /**
     * Passed to the pull layout as its optional last-refresh time display setting.
     */
    private static final int MAX_PULL_TIME = 60;
    /**
     * Top paddings computed once in onAppBarBottomChanged and reused by MSG_SHOW_EMPTY_STATE.
     */
    private int vipEmptyHeight;
    private int mailEmptyHeight;

    private static final String STATE_LIST_CAN_SEARCH_MORE =
            "MessageListFragment.canSearchMore";

    /**
     * Read from the topic_classification preference, and always off for search, type-1 and outbox
     * lists. While set, groups count as their members and tapping a row opens a card list.
     */
    private boolean topicMode;

    /**
     * Looks up the clicked message's mailbox type off the UI thread, then opens the message. It is
     * tracked by taskTracker, so onPause cancels it.
     */
    private class MessageOpenTask extends EmailAsyncTask<Void, Void, Integer> {

        private final long mailboxId;
        private final long messageId;

        public MessageOpenTask(long mailboxId, long messageId) {
            super(taskTracker);
            this.mailboxId = mailboxId;
            this.messageId = messageId;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The lookup runs in the background; onSuccess maps nothing further.
            return mapMailboxType(Mailbox.getMailboxType(activity, mailboxId));
        }

        @Override
        protected void onSuccess(Integer mailboxTypeResult) {

            if (mailboxTypeResult == null) {
                return;
            }

            if (adapter.getListData() == null) {
                return;
            }

            // Search lists open the pager themselves with the list context and loaded ids; -1
            // means there is no message to open.
            if (isSearchMode()) {
                if (messageId != -1L) {
                    MessageViewPager.start(activity,
                            listContext, messageId, messageIds);
                }
                return;
            }
            callback.onMessageOpened(messageId, mailboxId,
                    getMailboxId(), mailboxTypeResult, messageIds);
        }
    }

    /**
     * Maps a mailbox type to the type passed on opens: 1 stays 1, 2 becomes 3, 4 becomes 2, and
     * every other type becomes 0.
     */
    private int mapMailboxType(int mailboxType) {
        switch (mailboxType) {
            case 1:
                return 1;
            case 2:
                return 3;
            case 4:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * A pull in the unread list deletes the account's stored messages through resetSyncState; any
     * other list refreshes and redraws its footer.
     */
    private OnPullRefreshListener pullRefreshListener = new OnPullRefreshListener() {
        @Override
        public void startGetData() {
            if (getView() != null) {
                UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_refresh", String.valueOf(1));
                if (isUnreadMailbox()) {
                    resetSyncState();
                } else {
                    refreshMessages(true);
                    updateFooter(true);
                }
            }
        }
    };

    /**
     * While the list moves, queued reloads and avatar loads pause. When it settles (state 0,
     * idle), a reload is queued, avatars resume and, after the first load, reaching the last row
     * loads more.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            listView.updateScrollState(recyclerView, newState);
            callback.onScrollChanged(newState);
            scrollState = newState;
            if (newState != 0) {
                if (newState == 1 || newState == 2) {
                    scrolling = true;
                    if (listHandler != null && avatarLoader != null) {
                        listHandler.cancelLoads();
                        reachedEnd = false;
                        avatarLoader.setPaused(true);
                    }
                }
            } else {
                if (listHandler != null && avatarLoader != null) {
                    listHandler.postLoadPending();
                    avatarLoader.setPaused(false);
                }
                if (!initialLoad && isLastItemVisible(listView)) {
                    maybeLoadMore();
                }
                scrolling = false;
            }
        }
    };

    /**
     * Label for usage statistics: virtual lists by name, real mailboxes of types 0 to 4 by display
     * name, everything else as Folders.
     */
    private String getStatMailboxName() {
        long mailboxId = getMailboxId();
        if (mailboxId == -5L) {
            return "Starred";
        } else if (mailboxId == -3L) {
            return "Unread";
        } else if (mailboxId == -4L) {
            return "VIP";
        } else if (mailboxId == -6L) {
            return "Todo Folder";
        }
        if (mailbox != null) {
            int type = mailbox.mType;
            if (type == 0 || type == 3 || type == 4 || type == 2 || type == 1) {
                return mailbox.mDisplayName;
            }
        }
        return "Folders";
    }

    /**
     * Created once, on the first load, as a disabled view of minimum height 1.
     */
    private void ensureHeaderView() {
        if (headerView == null) {
            headerView = new View(mContext);
            headerView.setEnabled(false);
            headerView.setMinimumHeight(1);
            new MessagesAdapter.ViewHolder(headerView);
        }
    }

    /**
     * Read from the arguments on first use; reloadWithContext replaces it with a new search
     * context.
     */
    private void ensureListContext() {
        if (listContext != null) {
            return;
        }
        listContext = (MessageListContext) getArguments().getParcelable("listContext");
    }

    /**
     * A message in the loaded mailbox, unless that mailbox is type 8, is reported to the host at
     * once. Any other message goes through MessageOpenTask, which looks up its mailbox type first.
     */
    private void openMessage(long mailboxId, long messageId) {
        if (mailbox != null && mailbox.mId == mailboxId && mailbox.mType != 8) {
            if (adapter.getListData() == null) {
                return;
            }
            callback.onMessageOpened(messageId, mailboxId, getMailboxId(), mapMailboxType(mailbox.mType), messageIds);
            return;
        }
        new MessageOpenTask(mailboxId, messageId).executeParallel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_REQUEST_CHECK_SETTINGS_STATUS) {
            if (resultCode == Activity.RESULT_OK) {
                findMailbox();
            }
        } else if (requestCode == 3 || requestCode == MAILBOX_SELECTION) {
            if (resultCode == Activity.RESULT_OK) {
                finishActionMode();
            }
        } else if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    extras.putLong("com.android.VipManagerActivity.AccountId", getAccountId());
                    VipManagerActivity.start(mContext, extras);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity attachedActivity) {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", this + " onAttach");
        }
        attached = true;
        super.onAttach(attachedActivity);
    }

    /**
     * For a real mailbox, RefreshManager refreshes only when the server has more and no refresh is
     * running; Exchange may start one anyway. With nothing more on the server the pull header just
     * stops. Lists -1 and -2 resolve their mailbox first.
     */
    public void refreshMessages(boolean userRequest) {
        if (getMailboxId() != -1L && getMailboxId() != -2L) {
            if (hasMore && (isExchange || !refreshing)) {
                long mailboxId = getMailboxId();
                long refreshMailboxId = isUnreadMailbox() || isStarredMailbox() ? getInboxId(mContext) : mailboxId;
                refreshManager.refreshMessageList(getAccountId(), refreshMailboxId, userRequest);
            } else if (!hasMore) {
                pullRefreshLayout.stopRefresh();
            }
        } else {
            findMailbox();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", this + " onCreate");
        }
        super.onCreate(savedInstanceState);
        searchMoreAvailable = false;
        activity = getActivity();
        // The application context is used for registrations, so they do not hold the activity.
        mContext = getActivity().getApplicationContext();
        MzUtility.init(mContext);
        setHasOptionsMenu(true);
        controller = Controller.getInstance();
        // The wrapper hands controller results to ControllerResults on the handler's thread, here
        // the main thread.
        controllerResult = new ControllerResultUiThreadWrapper<>(new Handler(), new ControllerResults());
        refreshManager = RefreshManager.getInstance();
        avatarLoader = new AvatarLoader(mContext, mPhotoCallback);
        String protocol = Account.getServiceType(mContext, getListContext().accountId);
        accountType = protocol;
        // With no service type found, isExchange keeps its default false until a load sets it.
        if (protocol != null) {
            isExchange = "eas".equals(protocol);
        }
        contactAvatarManager = new ContactAvatarManager(mContext, null);
        adapter = new MessagesAdapter(activity, isSearchMode());
        adapter.setAvatarLoader(avatarLoader);
        adapter.setAvatarManager(contactAvatarManager);
        initialLoad = true;
        canSearchMore = false;
        closeAnimated = false;
        IntentFilter filter = new IntentFilter();
        filter.addAction("changeMessage");
        filter.addAction("threadTopicModeChange");
        // API 33 added the flags overload. Flag value 4 is Context.RECEIVER_NOT_EXPORTED.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(changeReceiver, filter, 4);
        } else {
            mContext.registerReceiver(changeReceiver, filter);
        }
        contentObserver = new ForceLoadContentObserver();
        getResources().getDimensionPixelOffset(R.dimen.mz_smartbar_height);
        getResources().getDimensionPixelOffset(R.dimen.message_list_header_height);
        if (isSearchMode()) {
            searchTabPosition = getArguments().getInt("searchTabPosition", -1);
        }
    }

    /**
     * Safe to call at any time; it does nothing without an open selection.
     */
    public void finishActionMode() {
        if (isSelectionActive()) {
            actionMode.finish();
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Animator animator;
        if (attached && !enter && enableExitAnimation) {
            animator = AnimatorInflater.loadAnimator(getActivity(), R.animator.drawer_fragment_close_exit);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (activity != null) {
                        ((EmailActivity) activity).setAnimating(false);
                    }
                    // A fragment that ended hidden is moved back to x 0, so it is in place when it
                    // is shown again.
                    if (isAdded() && isHidden()) {
                        rootView.setX(0.0F);
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    if (activity != null) {
                        ((EmailActivity) activity).setAnimating(true);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            animator = null;
        }
        return animator;
    }

    /**
     * Null falls back to EmptyCallback, so callback stays non-null.
     */
    public void setCallback(Callback callback) {
        this.callback = callback == null ? EmptyCallback.INSTANCE : callback;
    }

    /** The reading screen's form: the list's callback; the folder watcher and action bar stay the screen's. */
    public void setCallback(Callback callback, com.android.email.activity.messagelist.FolderWatcher folderWatcher,
            com.android.email.activity.messagelist.ActionBarManager actionBarManager) {
        setCallback(callback);
    }

    /** Hands the callback each loaded message with its mailbox and position, then the selected one. */
    public void traceMessage(com.android.email.activity.messagelist.FolderWatcher.TraceMessageCallback callback) {
        long mailboxId = getMailboxId();
        for (int i = 0; messageIds != null && i < messageIds.length; i++) {
            callback.onTraceResult(messageIds[i], mailboxId, i, null);
        }
        callback.onTraceResult(selectedMessageId, mailboxId, getCursorPosition(selectedMessageId), null, 0);
    }

    /** Whether a refresh of the mailbox is in flight (the list's progress shows then). */
    public boolean isProgressActive(long mailboxId, View progressView) {
        return refreshManager != null && refreshManager.isRefreshing(mailboxId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    @RequiresApi(api = 30)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", this + " onCreateView");
        }
        View view = rootView = inflater.inflate(R.layout.message_list_fragment, null);
        viewCreated = true;
        pullRefreshLayout = (PtrPullRefreshLayout) UiUtilities.getView(view, R.id.pull_refresh_layout);
        pullRefreshLayout.setOptionalLastTimeDisplay(MAX_PULL_TIME, null);
        // The last-refresh time is stored per mailbox id, and only for real mailboxes.
        if (getMailboxId() >= 0L) {
            pullRefreshLayout.setLastRefreshTimeKey(String.valueOf(getMailboxId()));
        }
        listView = (SwipeableListView) UiUtilities.getView(rootView, R.id.recycler_view);
        scrollBarView = (MzScrollBarView) UiUtilities.getView(rootView, R.id.scrollbarview_default);
        loadingView = UiUtilities.getView(rootView, R.id.loading);
        emptyLayout = (CustomMzPAGEmptyLayout) UiUtilities.getView(rootView, R.id.list_empty);
        // Type-0 mailboxes and the -2 list show their empty view with no delay.
        if (getMailboxType() == 0 || getListContext() != null && getListContext().getMailboxId() == -2L) {
            emptyLayout.setDelayTime(0);
        }
        emptyHint = emptyLayout.getHintView();
        emptyHint.setText(getEmptyText());
        mailboxNotFoundView = (CustomMzPAGEmptyLayout) UiUtilities.getView(rootView, R.id.error_empty);
        mailboxNotFoundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                refreshMessages(true);
            }
        });
        searchHeader = inflater.inflate(R.layout.header_search_layout, container, false);
        EditText searchText = searchHeader.findViewById(R.id.mc_search_edit);
        searchText.setFocusable(false);
        searchText.setCursorVisible(false);
        updateSearchHeader();
        contentEmptyView = UiUtilities.getView(rootView, R.id.content_empty);
        if (getActivity() instanceof MessageSearchActivity && isSearchMode()) {
            WindowManager windowManager = (WindowManager) getActivity().getSystemService("window");
            emptyLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int measuredHeight = emptyLayout.getMeasuredHeight();
            // Places the search empty view so the free height is split 0.82 above to 1 below. For
            // example, a 2000 px window and a 360 px view give (1640 × 0.82) / 1.82 ≈ 738 px of
            // top padding.
            int showHeight = (int) ((windowManager.getCurrentWindowMetrics().getBounds().height() - measuredHeight) * 0.82 / 1.82);
            if (Email.DEBUG) {
                Log.d("Email", "current paddingTop = " + contentEmptyView.getPaddingTop() + ", showHeight = " + showHeight);
            }
            contentEmptyView.setPadding(0, showHeight, 0, 0);
        }
        // Only the -4 list inflates the VIP empty view; vipEmptyLayout stays null for other lists.
        if (getMailboxId() == -4L) {
            ((ViewStub) rootView.findViewById(R.id.stub_vip_empty_layout)).inflate();
            vipEmptyLayout = (CustomMzPAGEmptyLayout) UiUtilities.getView(rootView, R.id.vip_empty_layout);
            vipEmptyLayout.setButtonViewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (account != null) {
                        // Without contacts permission the button requests it with request code 101
                        // and stops; the pick itself uses request code 4.
                        if (!PermissionUtils.hasPermission("android.permission.READ_CONTACTS")) {
                            PermissionUtils.requestPermission(activity, "android.permission.READ_CONTACTS", 101,
                                    getString(R.string.permission_msg_contacts));
                            return;
                        }
                        Intent intent = new Intent("com.android.email.intent.action.CONTACT_MULTIPLE_PICK");
                        startActivityForResult(intent, 4);
                    }
                }
            });
        }
        // The app bar's lifted state follows whether the list starts scrolled.
        boolean atTop = !listView.canScrollVertically(-1);
        if (!isSearchMode() && !atTop) {
            EmailUseful.updateAppBar(getActivity(), true);
        } else {
            EmailUseful.updateAppBar(getActivity(), false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", this + " onDestroy");
        }
        mContext.unregisterReceiver(changeReceiver);
        mContext.getContentResolver().unregisterContentObserver(contentObserver);
        avatarLoader.destroy();
        contactAvatarManager.unregisterStyleObserver();
        getLoaderManager().destroyLoader(402);
        getLoaderManager().destroyLoader(LOADER_ID_MESSAGE_LIST_DATA);
        super.onDestroy();
    }

    /**
     * Virtual lists get their own wording; search and all other lists use the generic texts.
     */
    public String getEmptyText() {
        long mailboxId = getMailboxId();
        return getString(mailboxId == -6L ? R.string.no_todo_messages
                : mailboxId == -3L ? R.string.no_unread_messages
                : mailboxId == -5L ? R.string.no_starred_messages
                : isSearchMode() ? R.string.message_list_search_empty : R.string.message_list_no_messages);
    }

    /**
     * Looked up once per fragment; a result of -1 is not cached, so it is looked up again on the
     * next call.
     */
    public long getInboxId(Context context) {
        if (cachedMailboxId == -1L) {
            cachedMailboxId = Mailbox.findMailboxOfType(context, getAccountId(), Mailbox.TYPE_INBOX);
        }
        return cachedMailboxId;
    }

    @Override
    public void onDestroyView() {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", this + " onDestroyView");
        }
        viewCreated = false;
        if (isSearchMode()) {
            if (searchPager != null) {
                searchPager.removePageChangeListener(pageListener);
            }
            if (searchEdit != null) {
                searchEdit.removeTextChangedListener(searchWatcher);
            }
        }
        releaseViews();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", this + " onDetach");
        }
        attached = false;
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        clearNotifications();
        if (getMailboxIdElapsed()) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", this + " onPause");
        }
        taskTracker.cancellAllInterrupt();
        refreshManager.unregisterListener(refreshListener);
        controller.removeResultCallback(controllerResult);
        clearNotifications();
        if (listView != null) {
            listView.resetSwipe();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", this + " onResume");
        }
        super.onResume();
        clearNotifications();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!isSearchMode() && !isNotDisturbMailbox() && !isOutbox()) {
            topicMode = prefs.getBoolean("topic_classification", true);
        } else {
            topicMode = false;
        }
        refreshManager.registerListener(refreshListener);
        controller.addResultCallback(controllerResult);
        // listHandler is null until onActivityCreated has run.
        if (listHandler != null) {
            if (isHidden()) {
                listHandler.cancelLoads();
            } else if (!initialLoad && !isSearchMode()) {
                listHandler.postInitLoader();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", this + " onSaveInstanceState");
        }
        // The launcher menu remembers the account only when it is the default one.
        if (getAccountId() == Account.getDefaultAccountId(mContext)) {
            LauncherMenuUtil.getInstance().setLastAccountId(getAccountId());
        }
        outState.putBoolean(STATE_LIST_CAN_SEARCH_MORE, canSearchMore);
        super.onSaveInstanceState(outState);
    }

    // Centres the empty views in the space below the app bar, once.
    @Override
    @RequiresApi(api = 30)
    public void onAppBarBottomChanged(int appbarBottom) {
        // Runs once. The free height below the content is split 0.82 above to 1 below, minus the
        // app bar bottom. For example, a 2000 px window, a 400 px view and an app bar bottom of
        // 200 give 1600 × 0.82 / 1.82 ≈ 720.9 − 200 = 520 px of top padding.
        if (scrollHandlerPending && contentEmptyView != null && emptyLayout != null) {
            scrollHandlerPending = false;
            if (getActivity() instanceof EmailActivity || getActivity() instanceof SecondEmailActivity) {
                int height = ((WindowManager) getActivity().getSystemService("window")).getCurrentWindowMetrics().getBounds()
                        .height();
                if (vipEmptyLayout != null) {
                    vipEmptyLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    vipEmptyHeight = (int) ((height - vipEmptyLayout.getMeasuredHeight()) * 0.82 / 1.82 - appbarBottom);
                }
                emptyLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                mailEmptyHeight = (int) ((height - emptyLayout.getMeasuredHeight()) * 0.82 / 1.82 - appbarBottom);
                if (vipEmptyLayout != null && vipEmptyLayout.getVisibility() == View.VISIBLE) {
                    contentEmptyView.setPadding(0, vipEmptyHeight, 0, 0);
                    if (Email.DEBUG) {
                        Log.d("Email",
                                "current paddingTop = " + contentEmptyView.getPaddingTop() + ", vipEmptyHeight = " + vipEmptyHeight
                                + ", appbarBottom = " + appbarBottom);
                    }
                } else {
                    contentEmptyView.setPadding(0, mailEmptyHeight, 0, 0);
                    if (Email.DEBUG) {
                        Log.d("Email",
                                "current paddingTop = " + contentEmptyView.getPaddingTop() + ", mailEmptyHeight = " + mailEmptyHeight
                                + ", appbarBottom = " + appbarBottom);
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", this + " onStart");
        }
        super.onStart();
        if (searchPager == null) {
            UsageStatsManager.getInstance().pageStart("MessageListFragment");
        }
    }

    public boolean isSelectionActive() {
        return actionMode != null;
    }

    /** The list's first load has not come in yet (UIController keeps such a list over a switch). */
    public boolean isPending(Activity activity) {
        return messagesLoader == null || !messagesLoader.isLoadFinished();
    }

    /** The list shows its empty view (or the VIP list its own). */
    public boolean isEmptyShown() {
        return (emptyLayout != null && emptyLayout.getVisibility() == View.VISIBLE)
                || (vipEmptyLayout != null && vipEmptyLayout.getVisibility() == View.VISIBLE);
    }

    /** The controller shows another list in place of this one: a selection in progress ends. */
    public void onLeave() {
        finishActionMode();
    }

    public SwipeableListView getListView() {
        return listView;
    }

    /** Loads the list again (the account's settings were confirmed). */
    public void reload(boolean resetList) {
        if (viewCreated) {
            getLoaderManager().restartLoader(LOADER_ID_MESSAGE_LIST_DATA, null, loaderCallbacks);
        }
    }

    /** The back key: a selection in progress ends first. */
    public void onBackPressed() {
        finishActionMode();
    }

    /** The Meizu list opens messages in their own screens and keeps no message selected. */
    public long getSelectedMessageId() {
        return -1L;
    }

    @Override
    public void onStop() {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", this + " onStop");
        }
        super.onStop();
        if (searchPager == null) {
            UsageStatsManager.getInstance().pageEnd("MessageListFragment");
        }
    }

    @Override
    public void onFilterConfirmed(HashSet<String> addresses, Set<Long> ids) {
        callback.onMessagesRemoving(ids);
        finishActionMode();
        WaitProgressDialog.show(getString(R.string.message_list_autodeleting), false)
                .show(getActivity().getSupportFragmentManager(), "WaitProgressDialog");
        new EmailAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(Void... opts) {
                String[] list = addresses.toArray(new String[0]);
                EmailBlackListAction.addToBlackList(list, mContext);
                EmailBlackListAction.deleteMatchingMessages(mContext, controller, list);
                return null;
            }

            @Override
            protected void onSuccess(Void result) {
                WaitProgressDialog.dismissInstance();
            }
        }.executeSerial();
    }

    /**
     * True when the last visible position reaches the last message row, before the footers. For
     * example, 30 items with 2 footers: position 27 or higher counts.
     */
    public boolean isLastItemVisible(MzRecyclerView view) {
        return ((LinearLayoutManager) view.getLayoutManager()).findLastVisibleItemPosition()
                >= view.getCount() - view.getFooterViewsCount() - 1;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mc_search_edit) {
            UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_search", String.valueOf(1));
            // Looked up on a worker thread. It sets a copy of the list context's mailbox id to the
            // search mailbox before starting the search activity.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    // Writing the context into a Parcel and reading it back makes an independent
                    // copy, so changing its mailbox id leaves this list's context untouched.
                    Parcel parcel = Parcel.obtain();
                    parcel.writeParcelable(getListContext(), 0);
                    parcel.setDataPosition(0);
                    MessageListContext context = parcel.readParcelable(MessageListContext.class.getClassLoader());
                    parcel.recycle();
                    context.setMailboxId(Controller.getInstance().getSearchMailbox(context.accountId).mId);
                    bundle.putParcelable("list_context_arg", context);
                    MessageSearchActivity.start(activity, bundle);
                }
            }).start();
        } else if (view == loadAllButton) {
            // Confirming both advances the page size and asks the server for more.
            new AlertDialog.Builder(getActivity()).setTitle(R.string.message_list_load_all_messages_title)
                    .setMessage(R.string.message_list_load_all_messages_content)
                    .setNegativeButton(R.string.cancel_action, null)
                    .setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadNextPage();
                            loadMore();
                        }
                    }).show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position, long id) {
        if (getMailboxIdElapsed()) {
            return;
        }
        if (view instanceof MessageListItemView) {
            MessageListItemView itemView = (MessageListItemView) view;
            // Rows of a type-2 mailbox ignore taps while it is refreshing.
            if (mailbox != null && mailbox.mType == 2 && refreshManager.isRefreshing(getMailboxId())) {
                return;
            }
            UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_list", getStatMailboxName());
            // The card list needs the loaded account, so this branch relies on a completed load.
            if (topicMode) {
                MessageCardListContext context = new MessageCardListContext(getAccountId(), account.mDisplayName,
                        account.getProtocol(mContext), getMailboxId(), getMailboxType(), lastLoadedTime, itemView.label,
                        hasThreads);
                MessageCardListActivity.launch(activity, context);
            } else {
                openMessage(itemView.folderId, id);
            }
        }
    }

    /**
     * Arms the close animation used by onCreateAnimator; the result is always true.
     */
    public boolean prepareExitAnimation() {
        enableExitAnimation = true;
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (Logging.DEBUG && Email.DEBUG) {
            Log.d("Email", this + " onActivityCreated");
        }
        super.onActivityCreated(savedInstanceState);
        listHandler = new ListHandler(this);
        if (onActivityCreatedListner != null) {
            onActivityCreatedListner.OnActivityCreated();
        }
        refreshing = false;
        searchLoading = false;
        swipeEnabled = true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!isSearchMode() && !isNotDisturbMailbox() && !isOutbox()) {
            topicMode = prefs.getBoolean("topic_classification", true);
        } else {
            topicMode = false;
            swipeEnabled = false;
        }
        pullRefreshLayout.setPullGetDataListener(pullRefreshListener);
        pullRefreshLayout.setScrollOffsetListener(new ScrollOffsetListener() {
            @Override
            public void onScrollOffset(int offset) {
                // While pulling is enabled, long press and swipe work only with the list at offset
                // 0, so a pull in progress cannot start a selection or a swipe.
                if (pullRefreshLayout.isEnablePull()) {
                    listView.setLongClickable(offset == 0);
                    listView.setSwipeEnabled(swipeEnabled && offset == 0);
                }
            }
        });
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new EmailLinearLayoutManager(mContext));
        selectionCallback = new SelectionModeCallback();
        listView.setMultiChoiceModeListener(selectionCallback);
        // Choice mode 4 is the list's own multi-choice mode, paired with the listener set just
        // above.
        listView.setChoiceMode(4);
        listView.setEnableDragSelection(true);
        listView.setItemAnimator(null);
        listView.setOnItemClickListener(this);
        listView.addOnScrollListener(scrollListener);
        listView.setOnSwipeListener(this);
        listView.setSwipeEnabled(swipeEnabled);
        listView.setEnableHoldPress(true);
        adapter.setRecyclerView(listView);
        // The adapter is attached only on the first creation; later view re-creations keep the
        // existing one.
        if (initialLoad) {
            listView.setAdapter(adapter);
        }
        MzScrollBarViewHelper.bindRecyclerView(listView, scrollBarView);
        PeekAndPopHelper.PeekAndPopConfig config = new PeekAndPopHelper.PeekAndPopConfig();
        config.peekType = 2;
        PeekAndPopHelper.attach(listView, config, new MessageListPeekAndPopListener());
        // An empty adapter hides the empty view and may show the loading view until the first
        // load.
        if (adapter != null && adapter.isEmpty()) {
            emptyLayout.setVisibility(View.GONE);
            if (getListContext().showLoading()) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
        // restored blocks the automatic refresh for lists brought back from saved state.
        if (savedInstanceState != null) {
            restoreInstanceState(savedInstanceState);
            restored = true;
        } else {
            restored = false;
        }
        if (isSearchMode()) {
            searchEdit = (EditText) UiUtilities.getView(((AppCompatActivity) activity).getSupportActionBar().getCustomView(),
                    R.id.mc_search_edit);
            if (getParentFragment() instanceof MessageSearchPagerFragment) {
                searchPager = (MessageSearchPagerFragment) getParentFragment();
            }
            if (searchPager != null) {
                searchPager.addPageChangeListener(pageListener);
            }
            if (searchEdit != null) {
                searchEdit.addTextChangedListener(searchWatcher);
            }
        } else {
            UiUtilities.attachScrollListener(this);
        }
        // Lists -1 and -2 resolve their mailbox first, and the loader starts only on first
        // creation.
        if (getMailboxId() != -1L && getMailboxId() != -2L) {
            if (initialLoad) {
                initLoader();
            }
        } else {
            findMailbox();
        }
    }
    // The calls the reading screen's UIHandler, MessageListXL and message pager make on the list,
    // answered from this list's own state: its loaded ids, its selection, search, footer and refresh state.

    /** Told once the list's activity exists (the pager controller is created then). */
    public interface OnActivityCreatedListner {
        void OnActivityCreated();
    }

    private OnActivityCreatedListner onActivityCreatedListner;

    /** The message the reading screen shows from this list, -1 for none. */
    private long selectedMessageId = -1;

    /** This list has no priority-sender edit mode. */
    public boolean isInPrioritySenderEditMode = false;

    /**
     * Fires at once when the activity already exists (listHandler is created in
     * onActivityCreated), so a listener registered late still hears the event.
     */
    public void setOnActivityCreatedListner(OnActivityCreatedListner listener) {
        onActivityCreatedListner = listener;
        if (listener != null && getActivity() != null && listHandler != null) {
            listener.OnActivityCreated();
        }
    }

    /** The number of messages loaded in the list. */
    public int getMessageCount() {
        return adapter == null ? 0 : adapter.getMessageCount();
    }

    public boolean isFooterVisible() {
        return footerView != null && footerView.getVisibility() == View.VISIBLE;
    }

    public boolean isSearchOpen() {
        return isSearchMode();
    }

    public boolean isSearchForOn() {
        return isSearchOpen();
    }

    /** Whether the list shows the results of a typed search. */
    public boolean isInSearchResult() {
        return isSearchMode() && getSearchParams() != null && !Utility.isEmpty(getSearchParams().mFilter);
    }

    public boolean isInFilterView() {
        return isTopicFiltered();
    }

    /** The plain list: no search and no selection. */
    public boolean isDefaultViewMode() {
        return !isSearchMode() && !isSelectionActive();
    }

    public boolean isPSEditMode() {
        return isInPrioritySenderEditMode;
    }

    public boolean isConversationMode() {
        return hasThreads;
    }

    public boolean isSettingsMenuVisible() {
        return isDefaultViewMode();
    }

    /** Home goes back (not to the drawer) while a selection or a search is open. */
    public boolean isMessageHomeAsBack() {
        return isSelectionActive() || isSearchMode();
    }

    /** The list's position of the message, -1 when it is not loaded. */
    public int getCursorPosition(long messageId) {
        // Linear scan of the loaded ids; -1 when nothing is loaded or the id is absent.
        if (messageIds != null) {
            for (int i = 0; i < messageIds.length; i++) {
                if (messageIds[i] == messageId) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** The ids of the messages of the message's conversation (the message alone outside one). */
    public long[] getConversationIds(long messageId) {
        // A message outside any group returns itself alone; a group returns its members in the
        // group's order.
        MessageListData.MessageGroup group = adapter == null ? null : adapter.getMessageGroup(messageId);
        if (group == null) {
            return new long[] {messageId};
        }
        long[] ids = new long[group.messageIds.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = group.messageIds.get(i);
        }
        return ids;
    }

    public long getSelectedMessage() {
        return selectedMessageId;
    }

    public void setSelectedMessage(long messageId, int mode) {
        selectedMessageId = messageId;
    }

    /** The message after the selected one in the list, -1 at the end. */
    public long getNextMessageId() {
        // For example, with ids [10, 20, 30], selected 20 gives 30, and selected 30 gives -1.
        // Nothing loaded gives -1, because the position is then -1.
        int position = getCursorPosition(selectedMessageId);
        return position >= 0 && position + 1 < messageIds.length ? messageIds[position + 1] : -1;
    }

    /** The message before the selected one in the list, -1 at the start. */
    public long getPrevMessageId() {
        // For example, with ids [10, 20, 30], selected 20 gives 10, and selected 10 gives -1.
        int position = getCursorPosition(selectedMessageId);
        return position > 0 ? messageIds[position - 1] : -1;
    }

    /** Scrolls the list to the message when it is loaded. */
    public void moveScrollPosition(long messageId, int mode) {
        // Uses the id's index in the loaded ids as the list position; an unloaded id does not
        // scroll.
        int position = getCursorPosition(messageId);
        if (listView != null && position >= 0) {
            listView.scrollToPosition(position);
        }
    }

    public void onDeselectAll() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /** The back key ends a selection first; true when it was used. */
    public boolean onBackPress(boolean isSystemBackKey) {
        // Returns false without a selection, so the caller handles the key itself.
        if (actionMode != null) {
            actionMode.finish();
            return true;
        }
        return false;
    }

    public void onRefresh(boolean userRequest) {
        refreshMessages(userRequest);
    }

    /**
     * Refreshes only under canAutoRefresh's rules, that is, once and after the first load.
     */
    public void doAutoRefresh() {
        if (canAutoRefresh()) {
            refreshMessages(false);
        }
    }

    /** Loads the list again from the provider. */
    public void refreshList() {
        // forceLoad reloads at once, whether or not the loader saw a change.
        if (isAdded() && messagesLoader != null) {
            messagesLoader.forceLoad();
        }
    }

    public void openMailbox() {
        refreshList();
    }

    public void updateMessageCount() {
        updateFooter(false);
    }

    public void updateActionBar() {
        invalidateActionMode();
    }

    public void updateHeaderBottomActionBar() {
        invalidateActionMode();
    }

    /** The selection's bottom bar, null outside a selection. */
    public View getBottomActionBarView() {
        return actionMode == null ? null : multiChoiceView;
    }

    /** Whether the account's list is being refreshed for the first time. */
    public boolean isInitialRefreshingForFolder(long accountId) {
        // accountId is not checked: the answer is about this list, refreshing before any ids were
        // loaded.
        return refreshing && messageIds == null;
    }

    public void setListShownNoAnimation(boolean shown) {
        if (listView != null) {
            listView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** While disabled (the drawer is open) the list takes no touches. */
    public void disableTouchEvent(boolean disable) {
        if (listView != null) {
            listView.setEnabled(!disable);
        }
    }

    public void setImportantForAccessibility(boolean important) {
        if (rootView != null) {
            rootView.setImportantForAccessibility(important ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /** The drawer opened or closed over the list: the list takes touches only while it is closed. */
    public void drawerState(boolean open) {
        disableTouchEvent(open);
    }

    /** Types a search into the list's search field (an empty one for null). */
    public void openSearch(String query) {
        if (searchEdit != null) {
            searchEdit.setText(query == null ? "" : query);
            searchEdit.requestFocus();
        }
    }

    /** A sign-in failure ends the list's refresh. */
    public void setLoginFail() {
        refreshing = false;
        if (viewCreated) {
            pullRefreshLayout.stopRefresh();
        }
    }

    public void onFragmentIn() {
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    public void onBeforeFragmentIn() {
        checkRefreshState();
    }

    public void onFragmentOut() {
        onDeselectAll();
    }
    /** Whether the list is the unread folder (the pager then opens its messages as unread ones). */
    public boolean folderOptionCheck() {
        return isUnreadMailbox();
    }

    /** A message was deleted from the conversation view: the list loads again without it. */
    public void onDeleteForConversationView(long messageId) {
        // Forgets the selected message when that message was deleted, then reloads.
        if (messageId == selectedMessageId) {
            selectedMessageId = -1;
        }
        refreshList();
    }

    /** The server search moved on: the list's refresh state follows it. */
    public void onSearchOnServerStateChanged(MessagingException result, long mailboxId, int progress,
            String searchString, int numNewMessages) {
        // Only search lists whose handler exists follow the server search's state.
        if (isSearchMode() && listHandler != null) {
            checkRefreshState();
        }
    }
    /** Whether a list of the app has a selection open (the reading screen's key handling asks). */
    private static volatile boolean sSelectionMode;

    /** The Samsung list's key selection: a row was focused for selection, or selected by a long press of the OK key. */
    public static boolean sFocusedForSelect;
    public static boolean sLongPressedByOkKey;

    public static boolean isInSelectionMode() {
        return sSelectionMode;
    }

    /** The messages of the message's conversation as the reading screen's conversation view shows them. */
    public com.android.email.activity.messagelist.ConversationData[] getConversationPacks(long messageId) {
        // Reads each member from the provider; members that no longer exist are skipped.
        // Attachment and read flags become 1 or 0.
        long[] ids = getConversationIds(messageId);
        ArrayList<com.android.email.activity.messagelist.ConversationData> packs = new ArrayList<>();
        for (long id : ids) {
            EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, id);
            if (message == null) {
                continue;
            }
            Address from = Address.unpackFirst(message.mFrom);
            packs.add(new com.android.email.activity.messagelist.ConversationData(message.mId, message.mSubject,
                    message.mDisplayName, from == null ? null : from.getAddress(), message.mSnippet,
                    message.mTimeStamp, message.mFlagAttachment ? 1 : 0, message.mFlagRead ? 1 : 0));
        }
        return packs.toArray(new com.android.email.activity.messagelist.ConversationData[0]);
    }

    /** A search of every folder: a search of the all-mail list. */
    public boolean isAllFolderSearch() {
        return isSearchMode() && isAllMailbox();
    }

    /** The list's options menu is hidden while the message view fills the window. */
    public void changeOptionMenuState(boolean fullWindow) {
        setMenuVisibility(!fullWindow);
    }

    // What the reading screen sets on its own list and this list has not (its rows keep one font size, preview
    // length and check box; it has no easy mode, priority-sender bar, fast-scroll view, assistant menu or split
    // layout, and deletes at once, with nothing pending): these leave the list as it is.

    public void enableEasyMode(boolean enabled) {
    }

    public void setFullWindowState(boolean fullWindow) {
    }

    public void onSplitChanged(boolean split) {
    }

    public void setMessageListFontSize(int size) {
    }

    public void setPreviewLinstSize(int lines) {
    }

    public void setCheckboxHideFlag(boolean hide) {
    }

    public void setEasyButtonFocusable(boolean focusable) {
    }

    public void setPrioritySenderBtnFocusable(boolean focusable) {
    }

    public void updatePrioritySenderTutorialPopup() {
    }

    public void destroyFastScrollView() {
    }

    public void registerAssistantMenu() {
    }

    public void unregisterAssistantMenu() {
    }

    public void processPendingDeleting() {
    }

    /** The list keeps its date order: it has no other sort. */
    public void setSortType(int sortType) {
    }
    /** The sender of the message the reading screen shows (it sets it). */
    public String mTempFromAdd;

    /** The search's typed words, null outside a search. */
    public String getMessageQuery() {
        // The raw typed filter, not the split terms.
        SearchParams params = getSearchParams();
        return params == null ? null : params.mFilter;
    }

    /** The reading screen starred or unstarred the messages: kept as the list's own star is. */
    public void onSetMessageFavorite(long[] messageIds, boolean favorite, long accountId, boolean fromView) {
        // Passes whether this is the starred list, as the list's own star changes do.
        controller.setMessagesStarred(messageIds, favorite, isStarredMailbox());
    }

    /** The reading screen changed the messages' follow-up flag: the list loads again to show it. */
    public void onSetMessageFollowUpFlag(long[] messageIds, int flag, long accountId, boolean fromView) {
        refreshList();
    }

    /** Whether a changed message leaves this list (the starred and unread lists), so the reader moves on. */
    public boolean folderOptionCheckForAutoadvanced() {
        return isStarredMailbox() || isUnreadMailbox();
    }

    /** How many messages are checked (a group's members each, as the delete dialog counts them). */
    public int getSelectedCount() {
        return countSelectedMessages();
    }
    /** The Pantech MessageAttachList opens the list to pick messages to attach: the list shows them as always. */
    public void setAttachListMode(boolean on) {
    }

    /** Whether the list's messages have been loaded. */
    public boolean hasDataLoaded() {
        return messageIds != null;
    }

    /** The ids of the checked messages (a group's members each). */
    public Set<Long> getSelectedSet() {
        return getSelectedMessageIds();
    }

    /** Checks the messages of these ids that the list shows (callable from any thread: it runs on the list's). */
    public void setSelectedSet(final java.util.ArrayList<String> ids) {
        // Runs on the list's thread through post. Ids arrive as strings and are compared with each
        // adapter item id written as a string, so an id of 42 matches "42".
        listView.post(new Runnable() {
            @Override
            public void run() {
                for (int position = 0; position < adapter.getItemCount(); position++) {
                    if (ids.contains(String.valueOf(adapter.getItemId(position)))) {
                        listView.setItemChecked(position, true);
                    }
                }
            }
        });
    }
}
