package com.android.email.ui.attachment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.ObservableArrayList;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.email.EmailApplication;
import com.android.email.R;
import com.android.email.drag.AttachmentsDragHelper;
import com.android.email.login.fragment.BaseFragment;
import com.android.email.oplusui.activity.BaseActivity;
import com.android.email.oplusui.utils.NavigationAnimUtil;
import com.android.email.oplusui.utils.NavigationBarUtil;
import com.android.email.oplusui.utils.StatusBarUtil;
import com.android.email.preferences.MailPrefs;
import com.android.email.preferences.SharePreferenceUtil;
import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.android.email.providers.AttachmentBean;
import com.android.email.providers.Folder;
import com.android.email.ui.ActionableTipBar;
import com.android.email.ui.ConversationListEmptyView;
import com.android.email.ui.ProgressLoadingView;
import com.android.email.ui.ToastBarOperation;
import com.android.email.ui.attachment.mvvm.BaseBindingAdapter;
import com.android.email.utils.AndroidVersion;
import com.android.email.utils.AttachmentUtils;
import com.android.email.utils.ConversationUtils;
import com.android.email.utils.ConversationViewUtils;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.ScreenUtils;
import com.android.email.utils.TaskBarWindowInsetsHelper;
import com.android.email.utils.Utils;
import com.android.email.utils.VibrateHelper;
import com.android.email.utils.ViewUtils;
import com.android.email.utils.dcs.DcsUtils;
import com.android.email.utils.helper.AttachmentHelper;
import com.android.email.utils.helper.ScrollableViewDividerHelper;
import com.android.email.utils.jsoup.OnItemSelectListener;
import com.android.email.view.EmailSearchViewAnimate;
import com.android.email.view.SearchViewBelowToolbarBehavior;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.AttachmentDownloadManager;
import com.android.emailcommon.utility.TextUtilities;
import com.garberex.appcompat.bottomnavigation.COUINavigationView;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.material.navigation.NavigationBarView;
import com.garberex.appcompat.poplist.COUIPopupListWindow;
import com.garberex.appcompat.poplist.PopupListItem;
import com.garberex.appcompat.searchview.COUISearchViewAnimate;
import com.garberex.appcompat.snackbar.COUISnackBar;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.garberex.responsiveui.config.UIConfig;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.anim.EffectiveAnimationView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

/**
 * 此面板用来显示附件管理中的列表和搜索框。
 */
public class AttachmentManagerFragment extends BaseFragment implements
        EmailSearchViewAnimate.OnAnimationListener,
        NavigationBarView.OnItemSelectedListener,
        AttachmentManagerRecyclerAdapter.AttachmentOperateListener {
    private static final String TAG = "AttachmentManagerFragment";
    private static final int attachmentListId = 1; // 表示附件管理中列表的loaderId用于标识唯一的Loader实例，与 LoaderManager 进行绑定
    private static final int searchResultListId = 2; // 表示附件搜索结果的loaderId
    /**
     * Bundle keys written by onSaveInstanceState and read back by onRestoreInstanceState; the
     * restore flag key holds inSearchMode, and bindViews also reads it and KEY_VIEW_MODE so the
     * search view is configured before its listeners are attached.
     */
    private static final String KEY_ATTACHMENT_ACCOUNT = "attachment_account_key";
    private static final String KEY_ATTACHMENT_FOLDER = "attachment_folder_key";
    private static final String KEY_ATTACHMENT_SORT_TYPE = "attachment_sort_type_key";
    private static final String KEY_ATTACHMENT_RESTORE_FLAG = "attachment_restore_flag_key";
    private static final String KEY_ATTACHMENT_QUERY_TEXT_CLEARED = "attachment_query_text_cleared_key";
    private static final String KEY_ATTACHMENT_HAS_SEARCHED = "attachment_has_searched";
    private static final String KEY_VIEW_MODE = "view_mode";
    /**
     * 附件下载失败时显示toast的消息。
     */
    private static final int MSG_SHOW_DOWNLOAD_FAILED_TOAST = 10;
    /**
     * 搜索框距顶部的间距。
     */
    private static final int searchViewMarginTop = ResourcesUtils.getDimensionPixelOffset(
            R.dimen.color_searchview_margin_top);
    /**
     * Reused output buffer for getLocationInWindow in isTouchInListArea; index 1 receives the y
     * coordinate in window pixels.
     */
    private final int[] location = new int[2];
    /**
     * One callback object serves both loader ids, so onCreateLoader and onLoadFinished branch on
     * the loader id to choose the query and the adapter that receives the rows.
     */
    private final AttachmentLoaderCallbacks loaderCallbacks
            = new AttachmentLoaderCallbacks();
    /**
     * 宿主AttachmentManagerActivity。
     */
    @VisibleForTesting
    AttachmentManagerActivity activity;

    // 宿主Activity分发的触摸事件监听
    private final BaseActivity.FragmentTouchListener touchListener = this::onFragmentTouch;
    /**
     * Kept in a field so that onDestroy can remove the same listener instance that setupListeners
     * added.
     */
    private final COUISearchViewAnimate.OnStateChangeListener searchStateListener =
            this::onSearchStateChanged;
    @VisibleForTesting
    AttachmentManagerActivityController controller;
    @VisibleForTesting
    AttachmentManagerRecyclerAdapter adapter;
    @VisibleForTesting
    AttachmentManagerRecyclerAdapter searchAdapter;
    private COUIToolbar toolbar;
    @VisibleForTesting
    EmailSearchViewAnimate searchAnimate;
    @VisibleForTesting
    COUIRecyclerView searchResultRecyclerView;
    @VisibleForTesting
    COUIRecyclerView recyclerView;
    @VisibleForTesting
    Menu menu;
    /**
     * Chooses the sort order, and for TYPE also the projection, whenever a loader is created;
     * saved and restored across recreation and reset to RECENTLY_OPENED if the restored value is
     * null.
     */
    @VisibleForTesting
    SortType sortType = SortType.RECENTLY_OPENED;
    /**
     * Set only by onSearchStateChanged and restored from saved state; reloadAttachments,
     * restartDownloadMonitor and handleActionIntent use it to decide whether the search loader or
     * the list loader is refreshed.
     */
    @VisibleForTesting
    boolean inSearchMode = false;
    /**
     * When false, a finished load with no pending download (and, for the list, no pending
     * deletion) destroys its loader instead of updating the UI; only onMonitorTimeout sets it
     * false, and resetMonitorState(true) sets it back.
     */
    @VisibleForTesting
    boolean monitorActive = true;
    /**
     * Main-thread handler carrying hideLoadingRunnable, monitorResetRunnable, deferred loader
     * starts and adapter refreshes; onDestroy removes all its callbacks and then sets it to null.
     */
    @VisibleForTesting
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Restored from saved state and forwarded to searchAnimate by setViewMode; a value of 2 makes
     * each finished load schedule the monitor to stop, and a value of 1 suppresses the
     * download-failed toast.
     */
    @VisibleForTesting
    int viewMode = 0;
    @VisibleForTesting
    Runnable monitorResetRunnable = this::onMonitorTimeout;
    /**
     * True when the search box is empty; onLayoutReady starts the list loader only when the screen
     * is not in search mode or this flag is set.
     */
    @VisibleForTesting
    boolean queryTextCleared = false;
    /**
     * 是否执行过搜索关键字。
     */
    @VisibleForTesting
    boolean hasSearched = false;
    /**
     * At most one toast is tracked: every path that shows a new one cancels the previous one
     * first, and slideToMail and onDestroy cancel it too.
     */
    @VisibleForTesting
    Toast toast;
    @VisibleForTesting
    protected Account account;
    /**
     * 搜索的关键字。
     */
    private String searchText;
    /**
     * Its gravity is switched between CENTER_VERTICAL while searching and BOTTOM otherwise, and
     * onSearchStateChanged writes it back to the coordinator layout after each change.
     */
    private CoordinatorLayout.LayoutParams coordinatorLayoutParams;
    private ConversationListEmptyView emptyView;
    private CoordinatorLayout coordinatorLayout;
    private COUINavigationView navigationView;
    private COUIPopupListWindow popupListWindow;
    private AppBarLayout appBarLayout;
    private LoaderManager loaderManager;
    private SearchViewBelowToolbarBehavior searchBehavior;
    private View rootView;
    private ViewGroup resultContainer;
    private ViewGroup searchNoDataView;
    private ViewGroup searchNoDataContent;
    private EffectiveAnimationView searchNoResultView;
    private View placeholderView;
    private View backgroundMask;
    private ProgressLoadingView loadingView;
    /**
     * The next three heights are measured in updateContainerPadding the first time it runs;
     * placeholderHeight also serves as the y threshold in isTouchInListArea.
     */
    private int toolbarHeight;
    private int searchBarHeight;
    private int placeholderHeight;
    /**
     * 处理附件下载失败的提示消息
     */
    private AttachmentOperateHandler operateHandler;
    @VisibleForTesting
    protected Folder folder;

    private COUISnackBar snackBar;

    /**
     * 列表是否正在拖动，如果正在拖动，Loader的监听结果将不生效。
     */
    private boolean dragging;

    /**
     * This task and the timer below are created by a long press that starts with nothing selected,
     * and are canceled when the finger lifts, when a drag starts or in onDestroy.
     */
    private TimerTask longPressTask;

    private Timer longPressTimer;
    /**
     * Posted 200 ms after bindViews; onLoadFinished and prepareSearch remove it, so the progress
     * indicator appears only if the first query has not returned by then, and onLoadFinished hides
     * it again.
     */
    private final Runnable hideLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            loadingView.showLoading();
        }
    };

    // 长按是否可能拖拽
    private boolean longPressEnabled;

    /**
     * 上一次执行搜索的时间戳。
     */
    private long lastSearchTime = System.currentTimeMillis();
    /**
     * 附件管理中附件列表是否是首次加载数据。
     */
    private boolean firstLoad = true;
    /**
     * 搜索框上的请求已经发起，但是未返回结果。
     */
    private boolean pendingSearchRefresh = false;

    /**
     * 标记当前列表排序方式是否切换。
     */
    private boolean sortChanged = false;

    /**
     * 标记是否需要将监听到的列表数据更新到UI上
     */
    private boolean needRefreshList = true;

    /**
     * Set false while in select mode or after a long press and true when select mode ends; other
     * code reads it through isItemClickEnabled.
     */
    private boolean itemClickEnabled = true;

    public AttachmentManagerFragment() {
    }

    /**
     * Wrapped as the back-callback runnable on API 33 and later; the boolean that onBackPressed
     * returns is not used here.
     */
    private void handleBackPressed() {
        onBackPressed();
    }

    /**
     * Posted by onUIConfigChanged; it returns early until initSearchViews has created both
     * adapters, then rebinds every row of both lists after the list style is updated.
     */
    private void refreshAdapters() {
        if (adapter == null || searchAdapter == null) {
            return;
        }

        updateViewTypeMenu();
        adapter.updateListStyle();
        adapter.notifyDataSetChanged();
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * "AttachmentManagerFragment"类的静态工厂方法。
     * @param args The arguments to pass to the fragment.
     * @return The fragment for the attachment manager list view.
     */
    public static AttachmentManagerFragment newInstance(Bundle args) {
        // The bundle is read by readArguments in onCreate under the keys "account" and "folder".
        AttachmentManagerFragment fragment = new AttachmentManagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 处理取消按钮的点击事件。
     *
     * @param v 取消按钮。
     */
    private void handleEditCancel(View v) {
        // Installed as the toolbar navigation click by updateEditModeToolbar while the list is in
        // select mode.
        adapter.exitSelectMode();
    }

    private void onBackNavigationClick(View v) {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 当在搜索框上没有得到搜索结果时，显示一个提示无搜索结果的界面。
     *
     * @param needAnimation 是否需要播放动画
     */
    private void showNoResultPanel(TextView noResultView, boolean needAnimation) {
        // Runs 50 ms after showSearchNoResultPanel makes the panel visible, so the layout helper
        // positions the image and text before the optional animation plays.
        ConversationViewUtils.layoutEmptyView(searchNoDataView, searchNoDataContent, searchNoResultView, noResultView);
        if (needAnimation) {
            LogUtils.info(TAG, "showNoResultPanel needAnimation");
            searchNoResultView.playAnimation();
        }
    }

    /**
     * 撤销按钮的回调函数。
     *
     * @param v 撤销按钮。
     */
    private void onUndoClick(View v) {
        // Builds the same weak-reference listener the tip bar uses, so pressing undo reaches
        // refreshConversation only while the fragment is still alive.
        ActionableTipBar.ActionClickedListener actionListener = createTipActionListener(this);
        actionListener.onActionClicked(v.getContext());
    }

    private class AttachmentLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * 根据loader id创建附件列表或搜索结果的CursorLoader。
         */
        @Override
        public Loader onCreateLoader(int id, @Nullable Bundle args) {
            // Without an account no loader is created: the method logs and returns null.
            if (account == null) {
                LogUtils.warn(TAG, "onCreateLoader acc is null");
                return null;
            }
            String accountKey = account.getAccountId();
            // searchText is captured each time a loader is created, so the LIKE selection and the
            // highlight both use the box text of that moment; searchAgainIfTextChanged later
            // compares it with the box to detect a stale result.
            searchText = searchAnimate.getSearchView()
                    .getQuery().toString();
            // An account id equal to the literal "Account Id" is passed to the selection helpers
            // as a null key.
            if (TextUtils.equals(accountKey, "Account Id")) {
                accountKey = null;
            }

            String selection = null;
            if (id == attachmentListId) {
                selection = AttachmentUtils.getListSelection(accountKey);
            } else {
                // The search text is escaped for a SQL LIKE pattern before it is built into the
                // selection.
                selection = AttachmentUtils.getSearchSelection(accountKey, TextUtilities.escapeForLike(searchText));
            }
            String sortOrder = AttachmentUtils.getSortOrder(sortType);
            String[] projection = AttachmentManagerColumns.DEFAULT_PROJECTION;
            // TYPE sorting swaps in FILENAME_PROJECTION; every other sort type queries with
            // DEFAULT_PROJECTION.
            if (sortType == SortType.TYPE) {
                projection = AttachmentManagerColumns.FILENAME_PROJECTION;
            }

            if (id == searchResultListId) {
                searchAdapter.setHighlightText(searchText);
            }
            return new CursorLoader(activity, EmailContent.Attachment.CONTENT_URI, projection, selection,
                    null, sortOrder);
        }

        /**
         * 这个接口返回时执行的动作。
         *
         * @param loader 加载器的回调。
         * @param data 查询返回的数据。
         */
        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
            // A result delivered after the fragment is detached destroys both loaders and is
            // dropped, so no view is touched.
            if (isDetached()) {
                //如果fragment已经detach，则销毁Loader
                destroyLoaders();
                return;
            }
            // Any result, even one that is dropped below, cancels the pending loading indicator
            // and hides it.
            handler.removeCallbacks(hideLoadingRunnable);
            loadingView.hideLoading();
            if (loader.getId() == attachmentListId) {
                // Once monitoring has timed out and the adapter is neither downloading nor
                // deleting, the list loader is destroyed and its data ignored, so later provider
                // changes no longer reload the list until some path calls initLoader again.
                if (!monitorActive && !adapter.hasDownloadingIds()
                        && !adapter.isDeleting()) {
                    loaderManager.destroyLoader(attachmentListId);
                    LogUtils.info(TAG, "Attachment management data monitoring has been removed!");
                    return;
                }
                // While a drag is in progress the result is dropped but the loader stays alive, so
                // the next provider change delivers fresh data.
                if (dragging) {
                    LogUtils.info(TAG, "Give up refresh attachment list by dragging.");
                    return;
                }
            } else if (loader.getId() == searchResultListId) {
                // The search loader is torn down on the same timeout, checking only for pending
                // downloads because deletions are tracked on the main adapter.
                if (!monitorActive && !searchAdapter.hasDownloadingIds()) {
                    loaderManager.destroyLoader(searchResultListId);
                    LogUtils.info(TAG, "Search attachment data monitoring has been removed!");
                    return;
                }
                if (dragging) {
                    LogUtils.info(TAG, "Give up refresh attachment search list by dragging.");
                    return;
                }
            }

            // With viewMode 2 every delivered result restarts the one-second countdown that turns
            // monitoring off.
            if (viewMode == 2) {
                // 1秒后停止数据监听
                resetMonitorState(false);
            }

            if (data != null && !adapter.hasDownloadingIds() && !searchAdapter.hasDownloadingIds()) {
                LogUtils.info(TAG, "onLoadFinished(), Cursor.count:%d", data.getCount());
            }
           // Each row becomes an AttachmentBean and null beans are skipped, so a cursor with rows
           // can still yield an empty list, which the apply methods treat as no data.
           if (data != null && data.moveToFirst()) {
                ObservableArrayList<AttachmentBean> newList =
                        new ObservableArrayList<>();
                do {
                    AttachmentBean newAttachment = AttachmentUtils.createAttachmentBean(data, EmailApplication.getInstance());
                    if (newAttachment != null) {
                        newList.add(newAttachment);
                    }
                } while (data.moveToNext());
                if (loader.getId() == attachmentListId) {
                    applyAttachmentList(newList);
                } else if (loader.getId() == searchResultListId){
                    // hasSearched becomes true only when the search returned at least one
                    // attachment; prepareSearch uses it to decide whether the background mask is
                    // shown.
                    hasSearched = !newList.isEmpty();
                    applySearchResults(newList);
                }
            } else if (loader.getId() == attachmentListId) {
               adapter.clearItems();
               recyclerView.setVisibility(View.GONE);
               if (emptyView == null || emptyView.getVisibility() != View.VISIBLE) {
                   setEmptyViewVisibility(View.VISIBLE);
               }
           } else if (loader.getId() == searchResultListId) {
               // An empty search result is applied only while the search view is still in search
               // mode; it clears pendingSearchRefresh so typing can start the next query, shows
               // the no-result panel with animation, and then checks whether the box changed
               // meanwhile.
               if (searchAnimate != null && searchAnimate.isInSearchMode()) {
                   pendingSearchRefresh = false;
                   recyclerView.setVisibility(View.GONE);
                   searchAdapter.clearItems();
                   backgroundMask.setVisibility(View.GONE);
                   resultContainer.setVisibility(View.VISIBLE);
                   setEmptyViewVisibility(View.GONE);
                   showSearchNoResultPanel(true);
                   searchAgainIfTextChanged();
                }
            }
        }

        /**
         * 当前加载器的回调重置。
         *
         * @param loader 加载器。
         */
        @Override
        public void onLoaderReset(@NonNull Loader loader) {
            // 未使用的抽象类方法。
        }
    }

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it alive; a
     * message that arrives after the fragment is collected is ignored, and only
     * MSG_SHOW_DOWNLOAD_FAILED_TOAST replaces the current toast with the download-failed text.
     */
    private static class AttachmentOperateHandler extends Handler {
        WeakReference<AttachmentManagerFragment> fragmentRef;

        public AttachmentOperateHandler(AttachmentManagerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }

            int what = msg.what;
            if (what == MSG_SHOW_DOWNLOAD_FAILED_TOAST) {
                if (fragmentRef.get().toast != null) {
                    fragmentRef.get().toast.cancel();
                }
                fragmentRef.get().toast = TextUtilities.showToast(ResourcesUtils.getString(R.string.att_download_failed_title));
            } else {
                LogUtils.info(TAG, "The parameters you passed are no longer in the processing range!");
            }

        }
    }

    /**
     * Reads the values passed through newInstance; when saved state exists, onRestoreInstanceState
     * runs right after in onCreate and overwrites account and folder.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            account = args.getParcelable("account");
            folder = args.getParcelable("folder");
        }
    }

    /**
     * Toggles the popup: it shows anchored to the toolbar item with the given id, or dismisses it
     * if already showing; with no fragment view it only logs.
     */
    private void showPopupAt(int anchorViewId) {
        View menuIcon = getView();
        if (menuIcon == null) {
            LogUtils.warn(TAG, "context  is null");
            return;
        }
        View view = menuIcon.findViewById(anchorViewId);
        if (!popupListWindow.isShowing()){
            popupListWindow.show(view);
        } else {
            popupListWindow.dismiss();
        }
    }

    /**
     * 处理未搜索时，查询返回的附件列表结果。
     * @param newList 每个新查询的附件列表。
     */
    private void applyAttachmentList(ObservableArrayList<AttachmentBean> newList) {
        // While a deletion is in progress a non-empty result goes to the adapter's deletion
        // handling and nothing else here runs, including the visibility updates below.
        if (adapter.isDeleting() && !newList.isEmpty()) {
            adapter.onAttachmentsDeleted(newList);
            return;
        }
        // 根据数据集是否为空设置列表和空视图的可见性
        recyclerView.setVisibility(newList.isEmpty() ? View.GONE : View.VISIBLE);
        setEmptyViewVisibility(newList.isEmpty() ? View.VISIBLE : View.GONE);

        // When downloads are in progress, the sort is unchanged and the adapter reports the same
        // query and size, only download progress is rebound; otherwise the item list is replaced.
        if (adapter.hasDownloadingIds() && !sortChanged && adapter.isQueryUnchanged(searchText, newList.size())) {
            adapter.refreshDownloadProgress(newList);
        } else {
            // firstLoad is shared with applySearchResults, so only the first result delivered to
            // either list collects downloading ids and updates those without a running download
            // task.
            if (firstLoad) {
                firstLoad = false;
                adapter.collectDownloadingIds(newList);
                updateDownloadingAttachments(adapter.getDownloadingIds());
                LogUtils.info(TAG, "downloading count："+adapter.getDownloadingCount());
            }
            // When needRefreshList is false the items are kept as they are, but sortChanged is
            // still cleared, so a later result takes the progress-only path if downloads are
            // pending.
            if (needRefreshList) {
                adapter.setItems2(newList);
            }
            sortChanged = false;
        }
    }

    /**
     * Used as the search view's touch listener; returning true consumes the touch. It returns true
     * when the top of the recycler's child at index 1 lies above placeholderHeight, for example a
     * top of 250 against a threshold of 300, and false when that child is lower or absent.
     */
    private boolean isTouchInListArea(View v, MotionEvent event) {
        boolean isTouchInList = true;
        if (recyclerView.getChildAt(1) != null) {
            recyclerView.getChildAt(1).getLocationInWindow(location);
            if (location[1] >= placeholderHeight) {
                isTouchInList = false;
            }
            return isTouchInList;
        }
        return false;
    }

    /**
     * 更新Toolbar中全选菜单项的标题。
     * 1. 当为全选状态，则标题修改为"取消全选"；
     * 2. 当为非全选状态，则标题修改为"全选"。
     *
     * @param isAllSelected 是否已全选。
     */
    private void updateSelectAllTitle(boolean isAllSelected) {
        // Reads the toolbar's current menu into a local variable, leaving the menu field
        // unchanged.
        Menu menu = toolbar.getMenu();
        if (menu == null) {
            return;
        }
        MenuItem selectAllItem = menu.findItem(R.id.attachment_manager_select_all);
        if (selectAllItem == null) {
            return;
        }
        if (!isAllSelected) {
            selectAllItem.setTitle(getResources().getString(R.string.str_select_all));
        } else {
            selectAllItem.setTitle(getResources().getString(R.string.str_select_none));
        }
    }

    /**
     * In edit mode the title shows the selected count, for example three items give the plural
     * string formatted with 3, or the select-item prompt at zero, and the subtitle is cleared;
     * otherwise the screen title, the sort subtitle and the controller's navigation listener are
     * restored, so controller must already be set.
     */
    private void updateToolbarTitle(boolean isEditingModeUpdate) {
        if (isEditingModeUpdate) {
            int selectedSize = adapter.getSelectedCount();
            String selectText = selectedSize > 0
                    ? ResourcesUtils.getQuantityStringWithArgs(
                            R.plurals.num_selected_new, selectedSize, selectedSize)
                    : ResourcesUtils.getString(R.string.select_item);
            toolbar.setTitle(selectText);
            toolbar.setSubtitle("");
        }else {
            toolbar.setTitle(R.string.attachment_mgr_name);
            toolbar.setSubtitle(
                    AttachmentUtils.getSortTypeTitle(ResourcesUtils.getApplicationContext(), sortType));
            //恢复返回键的样式
            toolbar.setNavigationIcon(com.oplus.sauaar.R.drawable.coui_back_arrow);
            toolbar.setNavigationOnClickListener(controller.getNavigationClickListener());
        }
        toolbar.setOverflowIcon(ResourcesUtils.getDrawable(R.drawable.ic_attachment_view_details));
        toolbar.setTitleTextSize(18);
        // The search bar padding depends on the toolbar's navigation button, so it is adjusted 50
        // ms later after the toolbar lays out again.
        postUpdateToolbarPadding();
    }

    /**
     * Enables or disables the bottom bar items and tints their icons with the disabled color when
     * nothing is selected; setGroupEnabled receives the loop index as the group id.
     */
    private void updateMenuIcons() {
        Menu menu = navigationView.getMenu();
        Context context = getContext();
        int iconTintColor = adapter.isSelectionEmpty() ? COUIContextUtil.getAttrColor(
                context, com.oplus.sauaar.R.attr.couiColorDisabledNeutral)
                : ResourcesUtils.getColor(R.color.common_menu_icon_color);
        for (int i = 0; i < menu.size(); i++) {
            menu.setGroupEnabled(i, !adapter.isSelectionEmpty());
            menu.getItem(i).getIcon().setTint(iconTintColor);
        }
    }

    /**
     * 执行撤销操作。
     */
    private void refreshConversation() {
        // Needs both an account and pending undo information; it schedules the undo through the
        // account's undo URI.
        if (account == null || account.undoInfo == null) {
            return;
        }

        ConversationUtils.scheduleUndo(account.buildUndoUri());
    }

    /**
     * Rebuilds the insets with the system-bar insets as system window insets and refits the
     * navigation bar according to whether the bottom navigation view is visible before passing
     * them on.
     */
    private WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        WindowInsetsCompat insetsWithSystemBars = new WindowInsetsCompat.Builder(windowInsets)
                .setSystemWindowInsets(insets).build();
        if (null != navigationView) {
            NavigationBarUtil.fitNavigationBarWindow(activity, navigationView.getVisibility() != View.VISIBLE);
        }

        return ViewCompat.onApplyWindowInsets(view, insetsWithSystemBars);
    }

    /**
     * Creates both adapters; the search adapter is attached to its list here, while the main
     * adapter is attached later by updateContainerPadding, once the header height can be measured.
     */
    private void initSearchViews() {
        LinearLayoutManager layoutManager;

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        searchBehavior = (SearchViewBelowToolbarBehavior)  layoutParams.getBehavior();
        // 初始化列表头部的占位视图
        placeholderView = new View(getContext());
        placeholderView.setVisibility(View.INVISIBLE);

        // Change animations on the search list are turned off and their duration set to zero, so
        // progress rebinds replace rows without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = searchResultRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            itemAnimator.setChangeDuration(0L);
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        layoutManager = new LinearLayoutManager(getContext());
        searchResultRecyclerView.setLayoutManager(layoutManager);
        searchResultRecyclerView.setOverScrollEnable(false);

        searchAdapter = new AttachmentManagerRecyclerAdapter(getContext(), account);
        searchAdapter.setHasStableIds(true);

        searchResultRecyclerView.setAdapter(searchAdapter);

        searchAnimate.setOnTouchListener(this::isTouchInListArea);

        // 初始化主适配器
        ViewCompat.setNestedScrollingEnabled(recyclerView, true);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new AttachmentManagerRecyclerAdapter(getContext(), account);

        View statusBarView = StatusBarUtil.createDefaultStatusBarView(getContext());
        // A status-bar-sized view is inserted as the first child of the app bar layout.
        appBarLayout.addView(statusBarView, 0, statusBarView.getLayoutParams());

        // 设置在搜索框动画中需要用到的视图
        searchAnimate.setupAnimationsFull(toolbar, recyclerView, appBarLayout, backgroundMask, searchBehavior);

        // Deferred with post so the toolbar and search view have measured heights when
        // onLayoutReady computes the header and starts the list loader.
        appBarLayout.post(this::onLayoutReady);
    }

    /**
     * 刷新emptyView文本。
     */
    private void refreshEmptyView() {
        // Re-runs showEmptyView only while the empty view is visible, replaying its layout and
        // animation after a resume or configuration change.
        if (emptyView == null || emptyView.getVisibility() != View.VISIBLE) {
            return;
        }
        setEmptyViewVisibility(View.VISIBLE);
    }

    /**
     * Order matters: views are found first, loaderManager is obtained before initSearchViews posts
     * onLayoutReady, and setupListeners needs the adapters that initSearchViews creates.
     */
    private void bindViews(Bundle savedInstanceState, View view) {
        if (savedInstanceState != null) {
            inSearchMode = savedInstanceState.getBoolean(KEY_ATTACHMENT_RESTORE_FLAG);
            viewMode = savedInstanceState.getInt(KEY_VIEW_MODE);
        }
        appBarLayout = view.findViewById(R.id.appbar_layout_attachment_manager);
        toolbar = view.findViewById(R.id.toolbar);
        ViewStub loadingStub = rootView.findViewById(R.id.loading_view_stub);
        loadingView = (ProgressLoadingView) loadingStub.inflate();
        loadingView.setGravity(Gravity.CENTER);
        backgroundMask = view.findViewById(R.id.background_mask_attachment_manager);
        searchAnimate = view.findViewById(R.id.searchView);
        searchAnimate.setViewMode(viewMode);
        searchAnimate.setInSearchMode(inSearchMode);
        searchAnimate.getSearchView().findViewById(R.id.search_src_text)
                .setVerticalScrollBarEnabled(false);
        recyclerView = view.findViewById(R.id.recycler_view);
        navigationView = view.findViewById(R.id.navigation_view_attachment_manager);
        searchResultRecyclerView = view.findViewById(R.id.recyclerview_search_result_panel);
        View searchResultDivider = view.findViewById(R.id.divider_search_result_panel);
        ScrollableViewDividerHelper.attachScrollListener(searchResultRecyclerView, searchResultDivider);
        resultContainer = view.findViewById(R.id.result_container_search_result_panel);
        coordinatorLayout = view.findViewById(R.id.coordinator_layout_attachment_manager);
        coordinatorLayoutParams = (CoordinatorLayout.LayoutParams) coordinatorLayout.getLayoutParams();
        recyclerView.setVerticalFadingEdgeEnabled(false);
        handler.postDelayed(hideLoadingRunnable, 200);
        loaderManager = LoaderManager.getInstance(this);
        initSearchViews();
        setupListeners();
        TaskBarWindowInsetsHelper.setupTaskBarInsets(requireActivity(), recyclerView, this::onUiRefresh,this::onTaskBarChanged);
        TaskBarWindowInsetsHelper.setupTaskBarInsets(requireActivity(), searchResultRecyclerView, null, null);
    }

    private void onTaskBarChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 清空Toolbar菜单选项。
     */
    private void clearToolbarMenu() {
        // Stores the cleared toolbar menu in the field, so updateViewTypeMenu and
        // onCreateOptionsMenu work on the same object.
        menu = toolbar.getMenu();
        menu.clear();
    }

    /**
     * 在搜索框动画开始之后，搜索框完成显现之前，做的一些准备操作。
     */
    private void prepareSearch() {
        // Called when the search state becomes 1; it stops the loading indicator and the
        // behavior's listening, and registers this fragment for the animation end, which
        // onAnimationFinished unregisters.
        DcsUtils.trackEvent("Search", "search_attachment", null);

        handler.removeCallbacks(hideLoadingRunnable);
        loadingView.hideLoading();
        searchBehavior.updateListening(false);

        // 注册搜索动画的监听
        searchAnimate.addAnimationListener(this);
        // 根据是否执行过搜索  显示或隐藏背景遮罩
        backgroundMask.setVisibility(hasSearched ? View.GONE : View.VISIBLE);
        hasSearched = false;
        // queryTextCleared is derived from the text captured by the last onCreateLoader, so an
        // empty previous query counts as cleared.
        queryTextCleared = TextUtils.isEmpty(searchText);

        clearToolbarMenu();
        toolbar.setNavigationOnClickListener(null);
    }

    /**
     * 退出搜索界面时做清理工作。
     *
     * @param wasSearch 退出前是否处于搜索模式。
     */
    private void onSearchExited(boolean wasSearch) {
        // Called after onSearchStateChanged has set inSearchMode to false, so the background mask
        // ends hidden and the normal toolbar menu is restored.
        queryTextCleared = true;
        hasSearched = false;
        hideSearchNoResultPanel();
        if (searchNoDataView != null && searchNoDataView.getVisibility() == View.VISIBLE && !wasSearch) {
            backgroundMask.setVisibility(View.GONE);
        } else if (!inSearchMode){
            backgroundMask.setVisibility(View.GONE);
        }
        resetToolbarMenu();
    }

    /**
     * 重置Toolbar菜单选项。
     */
    private void resetToolbarMenu() {
        // Restores the title and subtitle first, then rebuilds the normal menu and applies the
        // large-screen visibility of the view-type item.
        updateToolbarTitle(false);
        menu = toolbar.getMenu();
        menu.clear();
        toolbar.inflateMenu(R.menu.attachment_manager_menu);
        updateViewTypeMenu();
    }

    /**
     * 停止并清空Loader。
     */
    private void destroyLoaders() {
        // loaderManager is null when no view was ever created, in which case nothing is destroyed.
        if (loaderManager == null) {
            return;
        }
        loaderManager.destroyLoader(attachmentListId);
        loaderManager.destroyLoader(searchResultListId);
    }

    /**
     * 根据编辑模式。
     * 添加展示删除、取消功能按钮Menu到当前的Toolbar布局中。
     * 设置导航按钮的图标和点击事件。
     *
     * @param editMode 列表编辑模式。
     */
    private void updateEditModeToolbar(boolean editMode) {
        // Both branches clear the menu and reset the centered-title style before inflating the
        // menu for the new mode, so items from the previous mode never remain.
        toolbar.getMenu().clear();
        toolbar.setIsTitleCenterStyle(false);
        if (editMode) {
            searchAnimate.setClickable(false);
            toolbar.setIsTitleCenterStyle(true);
            toolbar.setNavigationIcon(null);
            toolbar.inflateMenu(R.menu.attachment_manager_edit_mode_menu);
            toolbar.setNavigationOnClickListener(this::handleEditCancel);
        } else {
            searchAnimate.setClickable(true);
            toolbar.inflateMenu(R.menu.attachment_manager_menu);
            toolbar.setNavigationIcon(R.drawable.common_icon_back);
            toolbar.setNavigationOnClickListener(this::onBackNavigationClick);
        }
        updateToolbarTitle(editMode);
    }

    /**
     * 设置附件列表空视图的可见性。
     */
    private void setEmptyViewVisibility(int visibility) {
        showEmptyView(visibility, true);
    }

    /**
     * 设置附件列表空视图的可见性。
     *
     * @param needAnimation 是否需要附带动画。
     */
    private void showEmptyView(int visibility, boolean needAnimation) {
        // The stub is inflated once and reused; the image and text are set only when it becomes
        // visible with animation, and the layout offset is the app bar's measured height, or 0 if
        // absent, applied after 50 ms.
        if (emptyView == null) {
            ViewStub emptyLayoutViewStub = rootView.findViewById(R.id.list_no_data_view_stub);
            emptyView = (ConversationListEmptyView) emptyLayoutViewStub.inflate();
        }
        LogUtils.info(TAG, "showEmptyViewVisibility and visibility: %d",visibility);
        emptyView.setVisibility(visibility);
        if (visibility == View.VISIBLE && needAnimation) {
            emptyView.showEmptyView(false, R.drawable.ic_empty_attachment,
                    R.string.no_attachment, 0);
            View root = appBarLayout;
            int topPadding = root == null ? 0 : root.getMeasuredHeight();
            emptyView.postLayout(false, topPadding, 50L);
        }
    }

    /**
     * 撤销提示的点击回调。
     * @param fragment AttachmentManagerFragment。
     */
    private static void onTipActionClicked(WeakReference fragment, Context context) {
        // Static with a weak reference so a pending undo action cannot keep the fragment alive;
        // once the fragment is collected it does nothing, and the context argument is not used.
        if (fragment.get() != null) {
            ((AttachmentManagerFragment) fragment.get()).refreshConversation();
        }
    }

    /**
     * 根据Toolbar与返回按钮的起始内边距设置搜索框的水平内边距。
     */
    private void adjustSearchBarPadding() {
        // Sets the search view's horizontal padding to the toolbar's start padding plus the
        // navigation button's start padding, for example 16 plus 8 giving 24 pixels, and does
        // nothing if either view is missing.
        if (toolbar == null) {
            return;
        }
        View navButtonView = toolbar.findViewById(R.id.navigation_buttonv);
        if (searchAnimate == null || navButtonView == null) {
            return;
        }

        int toolbarPaddingStart = toolbar.getPaddingStart();
        int backViewPaddingStart = navButtonView.getPaddingStart();
        ViewUtils.setHorizontalPadding(searchAnimate,
                toolbarPaddingStart + backViewPaddingStart);
        LogUtils.info(TAG, "toolbarPaddingStart:%d backViewPaddingStart:%d",
                toolbarPaddingStart, backViewPaddingStart);
    }

    /**
     * 搜索框状态变化时切换列表和搜索界面。
     *
     * @param fromState 开始状态。
     * @param toState 结束状态。
     */
    private void onSearchStateChanged(int fromState, int toState) {
        // State 1 enters search and state 0 leaves it; any other state only reapplies the layout
        // params. Entering copies the downloading ids to the search adapter, and leaving moves
        // them back and clears them there, so progress tracking follows the visible list.
        boolean wasSearch = inSearchMode;
        boolean entering = (toState == 1);
        if (entering) {
            if (Build.VERSION.SDK_INT >= 33) {
                registerBackCallback(true);
            }
            inSearchMode = true;
            resetMonitorState(true);
            coordinatorLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            if (adapter.hasDownloadingIds()) {
                searchAdapter.restoreDownloadingIds(adapter.getDownloadingIds());
            }
            prepareSearch();
        } else if (toState == 0) {
            // On exit the back callback is disabled only when the list is not in select mode,
            // since select mode also uses the back gesture.
            if (Build.VERSION.SDK_INT >= 33 && !isEditMode()) {
                registerBackCallback(false);
            }
            inSearchMode = false;
            resetMonitorState(true);
            coordinatorLayoutParams.gravity = Gravity.BOTTOM;
            if (resultContainer != null) {
                resultContainer.setVisibility(View.GONE);
                // After leaving search, the main list or its empty view is shown based on the
                // adapter's item count, with no empty-view animation.
                if (adapter.getItemCount() == 0) {
                    showEmptyView(View.VISIBLE, false);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    setEmptyViewVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }

            adapter.restoreDownloadingIds(searchAdapter.getDownloadingIds());
            searchAdapter.clearDownloadingIds();
            onSearchExited(wasSearch);
        }
        coordinatorLayout.setLayoutParams(coordinatorLayoutParams);
    }

    /**
     * 触摸时处理SnackBar的消失。
     *
     * @param event MotionEvent。
     * @return 事件是否已被处理。
     */
    protected boolean handleSnackBarTouch(MotionEvent event) {
        // Called for ACTION_DOWN from the host activity; a touch outside the snack bar dismisses
        // it, forgets it and consumes the event.
        if (ViewUtils.dismissSnackBarOnOutsideTouch(snackBar, event)) {
            snackBar = null;
            return true;
        }
        return false;
    }

    /**
     * 搜索页面初始化完成后，开始查询数据请求，并更新列表Size。
     */
    private void onLayoutReady() {
        // Sizes the list header, then starts the list loader unless the screen was restored into
        // search mode with a non-empty query, in which case nothing is started here.
        updateContainerPadding();
        if (!inSearchMode || queryTextCleared) {
            loaderManager.initLoader(attachmentListId, null, loaderCallbacks);
        }
    }

    /**
     * 设置列表视图的新增部分对应的padding的值。
     */
    private void updateContainerPadding() {
        // The first call measures the toolbar and search heights, builds the placeholder header
        // and attaches the adapter; later calls reuse the stored heights and only resize it. For
        // example a status bar of 24, toolbar of 56, search bar of 48 and margin of 8 give a
        // header of 136 pixels.
        if (adapter == null) {
            LogUtils.info(TAG, "setPaddingForContainer adapter is null");
            return;
        }
        int statusbarHeight = StatusBarUtil.computeStatusBarHeight(getContext(), true);
        if (adapter.getHeaderView() == null) {
            toolbarHeight = toolbar.getHeight();
            searchBarHeight = searchAnimate.getHeight();

            resultContainer.setPadding(0, toolbarHeight + statusbarHeight, 0, 0);

            placeholderHeight = statusbarHeight + toolbarHeight + searchBarHeight + searchViewMarginTop;
            placeholderView.setLayoutParams(
                    new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, placeholderHeight));
            adapter.setHeaderView(placeholderView);
            recyclerView.setAdapter(adapter);
        } else {
            resultContainer.setPadding(0, toolbarHeight + statusbarHeight, 0, 0);

            placeholderHeight = statusbarHeight + toolbarHeight + searchBarHeight
                    + searchViewMarginTop;
            ViewGroup.LayoutParams layoutParams = placeholderView.getLayoutParams();
            layoutParams.height = placeholderHeight;
            placeholderView.setLayoutParams(layoutParams);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 重新获取附件数据。
     */
    public void reloadAttachments() {
        // Public refresh entry: monitoring is re-armed, and in search mode pendingSearchRefresh is
        // set so the next search result replaces the list instead of only updating progress.
        resetMonitorState(true);
        if (inSearchMode) {
            pendingSearchRefresh = true;
            restartLoaderDelayed(searchResultListId);
        } else {
            restartLoaderDelayed(attachmentListId);
        }
    }

    /**
     * Opens the mail for the item at the given position in whichever list is visible, the main
     * list taking precedence; for search results the box loses focus first.
     */
    public void slideToMail(int position) {
        DcsUtils.trackEvent("Attachment", "att_slide_to_mail", null);
        resetMonitorState(true);
        if (recyclerView.getVisibility() == View.VISIBLE) {
            controller.loadConversationForAttachment(adapter.getItem(position));
        } else if (searchResultRecyclerView.getVisibility() == View.VISIBLE) {
            searchAnimate.clearFocus();
            controller.loadConversationForAttachment(searchAdapter.getItem(position));
        }
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * 重新启动附件查询Loader。
     *
     * @param id 加载器的Id。
     */
    private void restartLoaderDelayed(int id) {
        // A running loader restarts at once; otherwise it is started through the handler, after
        // 1000 ms when the adapter exists but its header is not yet attached, and with no delay in
        // every other case.
        Loader<Cursor> loader = loaderManager.getLoader(id);
        if (loader != null && loader.isStarted()) {
            loaderManager.restartLoader(id, null, loaderCallbacks);
        } else {
            long timeDelta = adapter != null && adapter.getHeaderView() == null ? 1000L : 0L;
            handler.postDelayed(() -> {
                initAttachmentLoader(id);
            }, timeDelta);
        }
    }

    /**
     * 初始化加载器Loader。
     *
     * @param id 加载器的Id。
     */
    private void initAttachmentLoader(int id) {
        loaderManager.initLoader(id, null, loaderCallbacks);
    }

    /**
     * 停止数据监听。
     */
    private void onMonitorTimeout() {
        // Runs one second after resetMonitorState(false) unless re-arming removes it first.
        monitorActive = false;
    }

    /**
     * Requires both adapters; each list gets its own click handling, while selection, query text
     * and state changes all route back into this fragment.
     */
    private void setupListeners() {
        navigationView.setOnItemSelectedListener(this);

        adapter.setOperateListener(this);
        searchAdapter.setOperateListener(this);

        adapter.setOnItemClickListener(new BaseBindingAdapter.SimpleItemClickListener() {
            @Override
            public void onStateButtonClick(View view, int position) {
                handleItemClick(view, position, true);
            }

            private void handleItemClick(View view, int position, boolean isNeedResetAnimation) {
                // Main-list clicks are ignored while searching; in select mode a click toggles the
                // item instead of opening it.
                if (searchAnimate.isInSearchMode()) {
                    LogUtils.info(TAG, "execClick is return is in search mode");
                    return;
                }

                if (adapter.getSelectMode()) {
                    adapter.toggleItem(position);
                    updateMenuIcons();
                } else {
                    adapter.onItemClick(isNeedResetAnimation, view, position);
                }
            }
            // Lifting or canceling the touch before the 400 ms timer fires cancels the pending
            // drag; it returns false so the view still handles the event.
            private boolean onItemTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    longPressTask.cancel();
                    longPressTimer.cancel();
                    LogUtils.info(TAG, "OnTouch timerTask cancel");
                }
                return false;
            }

            @Override
            public boolean onItemLongClick(View clickedView, int position) {
                // longPressEnabled is true only when nothing was selected before this press: then
                // the drag waits 400 ms on the timer and vibrates, while a press that adds to an
                // existing selection starts the drag at once without vibration.
                longPressEnabled = adapter.getSelectedCount() <= 0;

                itemClickEnabled = false;
                adapter.enterSelectMode(position);
                updateMenuIcons();
                if (adapter.getSelectMode()) {
                    adapter.selectItem(position);
                    if (longPressEnabled) {
                        longPressTimer = new Timer();
                        longPressTask = new TimerTask() {
                            @Override
                            public void run() {
                                // TimerTask runs on the timer's thread, so the drag is posted back
                                // onto the pressed view's thread by startDragWhenLaidOut.
                                startDragWhenLaidOut(clickedView, true, longPressTask, longPressTimer);
                            }
                        };

                        longPressTimer.schedule(longPressTask, 400);
                        clickedView.setOnTouchListener((v, event) -> onItemTouch(v, event));
                    }else {
                        startDragWhenLaidOut(clickedView, false, null, null);
                    }
                }

                return false;
            }

            @Override
            public void onItemClick(View view, int position) {
                handleItemClick(view, position, false);
            }
        });

        searchAdapter.setOnItemClickListener(new BaseBindingAdapter.SimpleItemClickListener() {
            @Override
            public void onStateButtonClick(View view, int position) {
                handleItemClick(view, position, true);
            }

            private void handleItemClick(View view, int position, boolean isNeedResetAnimation) {
                // Search-result clicks clear focus first and run 50 ms later through the view, and
                // they are handled in every mode.
                if (searchAnimate.isInSearchMode()) {
                    searchAnimate.clearFocus();
                }
                // 延迟执行列表项的点击
                view.postDelayed(() -> executeItemClick(isNeedResetAnimation, view, position), 50);
            }

            private void executeItemClick(boolean isNeedResetAnimation, View view, int position) {
                searchAdapter.onItemClick(isNeedResetAnimation, view, position);
            }

            @Override
            public void onItemClick(View view, int position) {
                handleItemClick(view, position, false);
            }
        });

        ViewCompat.setOnApplyWindowInsetsListener(rootView, this::applyWindowInsets);

        adapter.setSelectListener(new OnItemSelectListener() {
            @Override
            public void onItemSelected(boolean isEditing) {
                updateEditModeToolbar(isEditing);
                // Entering select mode shows the bottom bar, lifts the list by its height, and
                // disables the search text and search view so no search can start while items are
                // selected; leaving reverses each step.
                if (isEditing) {
                    if (Build.VERSION.SDK_INT >= 33) {
                        registerBackCallback(true);
                    }
                    NavigationAnimUtil.animateShowNavigation(
                            AttachmentManagerFragment.this, navigationView);
                    ViewUtils.setBottomMargin(recyclerView,
                            ResourcesUtils.getDimensionPixelSize(
                                    R.dimen.color_bottom_tool_navigation_height));
                    searchAnimate.getSearchView().findViewById(R.id.search_src_text).setFocusable(false);
                    searchAnimate.getSearchView().findViewById(R.id.search_src_text).setFocusableInTouchMode(false);

                    searchAnimate.getSearchView().findViewById(R.id.search_src_text).setEnabled(false);
                    searchAnimate.getSearchView().findViewById(R.id.search_src_text).setClickable(false);
                    searchAnimate.getSearchView().findViewById(R.id.search_src_text).clearFocus();
                    searchAnimate.setEnabled(false);
                    itemClickEnabled = false;
                }else {
                    if (Build.VERSION.SDK_INT >= 33) {
                        // On leaving select mode the back callback stays enabled only if the
                        // search view is still in search mode.
                        registerBackCallback(searchAnimate != null && searchAnimate.isInSearchMode());
                    }
                    itemClickEnabled = true;
                    NavigationAnimUtil.animateHideNavigation(
                            AttachmentManagerFragment.this, navigationView);
                    ViewUtils.setBottomMargin(recyclerView, 0);
                    searchAnimate.getSearchView().findViewById(R.id.search_src_text).setFocusable(true);
                    searchAnimate.getSearchView().findViewById(R.id.search_src_text).setFocusableInTouchMode(true);

                    searchAnimate.getSearchView().findViewById(R.id.search_src_text).setEnabled(true);
                    searchAnimate.getSearchView().findViewById(R.id.search_src_text).setClickable(true);
                    searchAnimate.setEnabled(true);
                }
            }

            @Override
            public void onItemUnselected(boolean isAllSelected) {
                updateToolbarTitle(true);
                updateSelectAllTitle(isAllSelected);
            }
        });

        searchAnimate.addOnStateChangeListener(searchStateListener);
        searchAnimate.getSearchView()
                .setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Do nothing.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Text changes reported while the search view is in its
                        // background-entering phase are ignored and reported as handled.
                        if (searchAnimate.isBackgroundEntering()) {
                            LogUtils.info(TAG, "onQueryText change: %s while exiting search state", newText);
                            return true;
                        }
                        cancelNoResultAnimation();
                        // A non-empty query is dropped while the previous search is still pending;
                        // searchAgainIfTextChanged picks up the newest text when that result
                        // arrives. Otherwise the list loader is stopped, the search loader is
                        // started and the request is marked pending.
                        if (!TextUtils.isEmpty(newText)) {
                            // 上一次搜索尚未返回结果时，忽略本次输入
                           long interval = System.currentTimeMillis() - lastSearchTime;
                            if (pendingSearchRefresh) {
                                LogUtils.info(TAG, "Search frequency is too high, time interval is %d ms,", interval);
                                return true;
                            }
                            queryTextCleared = false;
                            refreshAttachmentLoaders();
                            pendingSearchRefresh = true;
                            resetMonitorState(true);
                            lastSearchTime = System.currentTimeMillis();
                        } else {
                            // Clearing the box marks the query cleared and resets the search
                            // screen through resetSearchState.
                            queryTextCleared = true;
                            resetSearchState();
                        }
                        return true;
                    }
                });

        // Both registrations are undone in onDestroyView.
        registerUiConfigListener();
        addZoomWindowObserver();
    }

    /**
     * Only ACTION_DOWN can dismiss the snack bar; every other action returns false.
     */
    private boolean onFragmentTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return handleSnackBarTouch(event);
        }
        return false;
    }

    /**
     * 删除附件前开启附件列表的监听。
     */
    @Override
    public void monitorBeforeDelete() {
        // Makes sure the list loader is running before a deletion, so the provider change it
        // causes is delivered and applyAttachmentList can pass it to the adapter's deletion
        // handling.
        Loader<Cursor> loader = loaderManager.getLoader(attachmentListId);
        if (loader == null || !loader.isStarted()) {
            LogUtils.info(TAG, "Turn on monitoring before deleting");
            loaderManager.initLoader(attachmentListId, null, loaderCallbacks);
        }
    }

    /**
     * 重新开启下载的监听。
     */
    @Override
    public void restartDownloadMonitor() {
        // Re-arms monitoring and starts the loader for the current mode only if it is not already
        // running; a running loader keeps its current query.
        resetMonitorState(true);
        if (inSearchMode) {
            Loader<Cursor> loader = loaderManager.getLoader(searchResultListId);
            if (loader != null && loader.isStarted()) {
                return;
            }
            LogUtils.info(TAG, "Search mode download monitor restart");
            loaderManager.initLoader(searchResultListId, null, loaderCallbacks);
        } else {
            Loader<Cursor> loader = loaderManager.getLoader(attachmentListId);
            if (loader != null && loader.isStarted()) {
                return;
            }
            LogUtils.info(TAG, "List management mode download monitor restart");
            loaderManager.initLoader(attachmentListId, null, loaderCallbacks);
        }
    }

    /**
     * 附件被删除之后回调。
     */
    @Override
    public void onAttachmentsDeleted() {
        // Re-arms monitoring and restarts the list loader if it was torn down, so the list
        // reflects the deletion.
        resetMonitorState(true);
        Loader<Cursor> loader = loaderManager.getLoader(attachmentListId);
        if (loader == null || !loader.isStarted()) {
            LogUtils.info(TAG, "Turn on monitoring after deleting attachments.");
            loaderManager.initLoader(attachmentListId, null, loaderCallbacks);
        }
    }

    /**
     * 在附件下载失败后，toast提示下载失败。
     */
    @Override
    public void onDownloadFailed() {
        // Posts the toast through operateHandler rather than showing it here; with viewMode 1 no
        // toast is shown.
        LogUtils.info(TAG, "handlerFailedToast mViewMode: %d", viewMode);
        if (viewMode != 1) {
            operateHandler.obtainMessage(MSG_SHOW_DOWNLOAD_FAILED_TOAST).sendToTarget();
        }
    }

    /**
     * 根据底部导航栏的可见性更新导航栏适配。
     */
    @Override
    public void onUiRefresh() {
        // Applies the fragment navigation-bar fit only below API 35, treating a missing or hidden
        // bottom navigation view as hidden.
        if (!AndroidVersion.isAtLeast(35)) {
            NavigationBarUtil.applyFragmentNavigationBarFit(this,
                    navigationView == null || navigationView.getVisibility() != View.VISIBLE);
        }
    }

    @Override
    public void onZoomWindowChanged() {
        LogUtils.info(TAG, "updateOnZoomWindowHide");
        // Re-evaluates whether the view-type menu item should be visible.
        updateViewTypeMenu();
    }

    public void doNothing() {
    }

    /**
     * 在邮件被移动或删除后，提示对应的信息并刷新列表。
     *
     * @param intent 在邮件被移动后，会发送这种类型的intent
     */
    public void handleActionIntent(Intent intent) {
        // A non-empty "action-key" extra is shown as is when it equals the deleted-mail string,
        // and otherwise formatted into the moved-to-folder message; the list reload runs whether
        // or not the extra is present.
        if (intent == null) { return; }

        String destFolder = intent.getStringExtra("action-key");
        if (!TextUtils.isEmpty(destFolder)) {
            String deleted = getResources().getString(R.string.mail_was_deleted);
            if (toast != null) {
                toast.cancel();
            }
            if (!TextUtils.equals(destFolder,deleted)) {
                destFolder = ResourcesUtils.getStringWithArgs(R.string.conversation_folder_moved, destFolder);
            } else {
                destFolder = deleted;
            }
            toast = TextUtilities.showToast(destFolder);
        }
        resetMonitorState(true);
        if (inSearchMode) {
            pendingSearchRefresh = true;
            restartLoaderDelayed(searchResultListId);
        } else {
            restartLoaderDelayed(attachmentListId);
        }
    }

    @VisibleForTesting
    void sendSelectedAttachments() {
        // Opens a compose screen with the selected attachments when the adapter returns a list,
        // then always leaves select mode.
        ArrayList<Attachment> selectedAttachmentList = adapter.getForwardAttachments();
        if (selectedAttachmentList != null) {
            AttachmentHelper.composeWithAttachments(getContext(), account, selectedAttachmentList);
        }
        adapter.exitSelectMode();
    }

    /**
     * 附件被查看后，按最近打开重新排序。
     */
    @Override
    public void onAttachmentViewed() {
        // Switching to RECENTLY_OPENED re-queries the list so the viewed attachment moves into
        // place.
        setSortType(SortType.RECENTLY_OPENED);
        LogUtils.info(TAG, "attachmentViewed");
    }

    /**
     * sortChanged makes the next list result replace all items instead of only updating progress;
     * only the list loader is restarted, and the search loader uses the new sort the next time it
     * is created.
     */
    public void setSortType(SortType sortType) {
        this.sortType = sortType;
        resetMonitorState(true);
        sortChanged = true;
        toolbar.setSubtitle(AttachmentUtils.getSortTypeTitle(ResourcesUtils.getApplicationContext(), this.sortType));
        Loader loader = loaderManager.getLoader(AttachmentManagerFragment.attachmentListId);
        if (loader != null && loader.isStarted()) {
            loaderManager.restartLoader(AttachmentManagerFragment.attachmentListId,
                    null,
                    loaderCallbacks);
        } else {
            loaderManager.initLoader(AttachmentManagerFragment.attachmentListId,
                    null,
                    loaderCallbacks);
        }
    }

    @Override
    public void onAnimationFinished() {
        // At the end of the exit animation, when the no-result panel is not showing and search
        // mode is off, the search loader is dropped and the list loader started or reused; the
        // listener is then removed so later animations do not call back.
        if (searchNoDataView == null || searchNoDataView.getVisibility() != View.VISIBLE) {
            LogUtils.info(TAG, "onExitAnimationEnd isRestoreFlag: %b", inSearchMode);
            if (!inSearchMode) {
                loaderManager.destroyLoader(AttachmentManagerFragment.searchResultListId);
                loaderManager.initLoader(AttachmentManagerFragment.attachmentListId,
                        null,
                        loaderCallbacks);
            }
        }
        searchAnimate.removeAnimationListener(this);
        refreshEmptyView();
    }

    /**
     * 设置数据监听的状态。
     * @param status true 立即开启监听，false 1秒后停止监听
     */
    @VisibleForTesting
    void resetMonitorState(boolean status) {
        // The pending timeout is always removed first, so true cancels a scheduled stop and false
        // restarts the countdown: false at 0 s and again at 0.5 s stops monitoring at 1.5 s.
        handler.removeCallbacks(monitorResetRunnable);
        if (status) {
            monitorActive = true;
        } else {
            handler.postDelayed(monitorResetRunnable, 1000);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Refreshes whichever placeholder is visible and the view-type item, closes the adapter's
        // popup on screens that are not large, and rebinds all rows.
        super.onConfigurationChanged(newConfig);
        refreshEmptyView();
        refreshNoResultPanel();
        updateViewTypeMenu();
        if (!ScreenUtils.isLargeScreen(getContext())) {
            adapter.dismissPopupWindow();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // operateHandler is created here, before any view exists, so download failures can be
        // posted once the adapters report them.
        super.onCreate(savedInstanceState);
        readArguments();
        operateHandler = new AttachmentOperateHandler(this);
        onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Ignores the supplied menu and inflates into the toolbar's own menu, keeping a reference
        // to it in the field for updateViewTypeMenu.
        this.menu = toolbar.getMenu();
        this.menu.clear();
        toolbar.inflateMenu(R.menu.attachment_manager_menu);
        updateViewTypeMenu();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a host activity no view is built; otherwise bindViews wires the views before the
        // touch listener and back callback are registered.
        if (getActivity() == null ) {
            return null;
        }
        rootView = inflater.inflate(
                R.layout.attachment_manager_fragment,
                container,
                false);
        bindViews(savedInstanceState, rootView);
        if (getActivity() instanceof AttachmentManagerActivity) {
            ((AttachmentManagerActivity) getActivity()).registerFragmentTouchListener(touchListener);
        }

        if (Build.VERSION.SDK_INT >= 33) {
            initBackCallbackFromRunnable(this::handleBackPressed);
        }

        if (Build.VERSION.SDK_INT >= 33) {
            // The back callback starts enabled when the view opens in search mode or in select
            // mode.
            registerBackCallback(searchAnimate != null && searchAnimate.isInSearchMode() || isEditMode());
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops every loader and animation, detaches both adapters from their lists and listeners,
        // clears all pending handler work including delayed loader starts and the monitor timeout,
        // then cancels any long-press timer.
        super.onDestroy();
        if (toast != null) {
            toast.cancel();
        }
        destroyLoaders();
        cancelNoResultAnimation();

        adapter.setOperateListener(null);
        adapter.setSelectListener(null);
        adapter.clearAttachments();
        recyclerView.setAdapter(null);
        adapter = null;

        searchAdapter.setOperateListener(null);
        searchAdapter.setSelectListener(null);
        searchAdapter.clearAttachments();
        searchResultRecyclerView.setAdapter(null);
        searchAdapter = null;

        operateHandler.removeCallbacksAndMessages(null);
        operateHandler = null;

        handler.removeCallbacksAndMessages(null);
        handler = null;

        if (searchAnimate != null) {
            searchAnimate.removeAnimationListener(this);
            searchAnimate.clearAnimation();
            searchAnimate.getSearchView()
                    .setOnQueryTextListener(null);
            searchAnimate.removeOnStateChangeListener(searchStateListener);
            searchAnimate.setOnTouchListener(null);
            searchAnimate.cancelAnimations();
        }

        AttachmentHelper.clearAttachmentCache();

        if (longPressTask != null) {
            longPressTask.cancel();
            longPressTask = null;
        }

        if (longPressTimer != null) {
            longPressTimer.cancel();
            longPressTimer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes any pending monitor timeout and undoes the registrations made in setupListeners
        // and onCreateView.
        resetMonitorState(true);
        unregisterUiConfigListener();
        removeZoomWindowObserver();

        if (getActivity() instanceof AttachmentManagerActivity) {
            ((AttachmentManagerActivity) getActivity()).unRegisterFragmentTouchListener(touchListener);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Bottom bar actions apply to the current selection; the delete dialog is anchored to the
        // delete item's view, and false is returned in every case.
        switch (item.getItemId()) {
            case R.id.navigation_delete:
                adapter.showDeleteDialog(
                        rootView.findViewById(R.id.navigation_delete));
                break;
            case R.id.navigation_send:
                sendSelectedAttachments();
                break;
            case R.id.navigation_share:
                adapter.shareSelected();
                break;
            default:
        }
        return false;
    }

    /**
     * Inflates the panel once and fixes its image alpha to 1 in day mode; the image stays
     * invisible until showNoResultPanel lays it out 50 ms later.
     */
    private void showSearchNoResultPanel(boolean needAnimation) {
        if (searchNoDataView == null) {
            ViewStub emptyLayoutViewStub = rootView.findViewById(R.id.search_no_data_view_stub);
            searchNoDataView = (ViewGroup) emptyLayoutViewStub.inflate();
            searchNoDataContent = searchNoDataView.findViewById(R.id.empty_view_content);
            searchNoResultView = searchNoDataView.findViewById(R.id.iv_search_no_result);
            if (!ResourcesUtils.isNightMode()) {
                searchNoResultView.setAlpha(1.0F);
            }
        }

        searchNoResultView.setVisibility(View.INVISIBLE);
        searchNoDataView.setVisibility(View.VISIBLE);
        searchNoResultView.setImageResource(R.drawable.ic_search_empty_view);

        TextView searchNoResult = searchNoDataView.findViewById(R.id.tv_search_no_result);
        searchNoDataView.postDelayed(() -> showNoResultPanel(searchNoResult, needAnimation), 50);
    }

    private void hideSearchNoResultPanel() {
        if (searchNoDataView != null) {
            searchNoDataView.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新正在显示的无搜索结果界面。
     */
    private void refreshNoResultPanel() {
        // Re-lays out the no-result panel without animation, but only while it is visible.
        LogUtils.info(TAG, "updateNoResultPanel");
        if (searchNoDataView != null && searchNoDataView.getVisibility() == View.VISIBLE) {
            showSearchNoResultPanel(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Select-all toggles the whole selection and then refreshes the bottom bar icons; unknown
        // items are only logged.
        switch (item.getItemId()) {
            case R.id.attachment_manager_menu_sort_details:
                showSortPopup();
                break;
            case R.id.attachment_manager_cancel:
                adapter.exitSelectMode();
                break;
            case R.id.attachment_manager_select_all:
                adapter.toggleSelectAll();
                updateMenuIcons();
                break;
            case R.id.attachment_manager_menu_view_type:
                showViewTypePopup();
                break;
            default:
                LogUtils.info(TAG, "Selected menu item:%s", item.getTitle());
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Positions follow the item order built in showSortPopup: 0 recently opened, 1 type, 2 sender,
     * 3 date, each tracked as position plus one.
     */
    private void onSortItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (popupListWindow.isShowing()){
            popupListWindow.dismiss();
        }
        switch (position) {
            case 0:
                DcsUtils.trackIntEvent("Attachment", "att_click_sort", 1);
                // Choosing the default order while opened attachments wait to be recorded saves
                // their open times; the list is queried again once they are saved.
                if (adapter.hasBrowseTimes() || searchAdapter.hasBrowseTimes()) {
                    adapter.saveBrowseTime(false);
                    searchAdapter.saveBrowseTime(false);
                } else {
                    setSortType(SortType.RECENTLY_OPENED);
                }
                break;
            case 1:
                DcsUtils.trackIntEvent("Attachment", "att_click_sort", 2);
                setSortType(SortType.TYPE);
                break;
            case 2:
                DcsUtils.trackIntEvent("Attachment", "att_click_sort", 3);
                setSortType(SortType.SENDER);
                break;
            case 3:
                DcsUtils.trackIntEvent("Attachment", "att_click_sort", 4);
                setSortType(SortType.DATE);
                break;
            default:
        }
    }

    /**
     * Position 0 stores view type 1 and position 1 stores view type 2, matching the order of
     * showViewTypePopup's items.
     */
    private void onViewTypeItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (popupListWindow.isShowing()){
            popupListWindow.dismiss();
        }
        switch (position) {
            case 0:
                MailPrefs.get().setAttachmentViewType(1);
                updateViewTypeMenu();
                DcsUtils.trackIntEvent("Attachment", "att_open_mode", 1);
                break;
            case 1:
                MailPrefs.get().setAttachmentViewType(2);
                updateViewTypeMenu();
                DcsUtils.trackIntEvent("Attachment", "att_open_mode", 2);
                break;
            default:
        }
    }

    /**
     * With nothing to save, the adapter's dialog gets a dismiss listener and no drag starts;
     * otherwise the drag starts from the pressed view and the long-press task and timer are
     * canceled.
     */
    private void startDrag(boolean needVibrate, View clickedView, TimerTask timerTask, Timer timer) {
        List<Attachment> attachmentList = adapter.getSaveAttachments();
        if (attachmentList == null || attachmentList.isEmpty()) {
            Dialog dialog = adapter.getAlertDialog();
            if (dialog != null) {
                dialog.setOnDismissListener(this::onDialogDismissed);
            }
        } else {
            if (needVibrate) {
                VibrateHelper.startLongClickVibrate(activity, null);
            }
            AttachmentsDragHelper.INSTANCE.startDragAttachmentList(requireActivity(), attachmentList, clickedView);
            if (timerTask != null) {
                timerTask.cancel();
            }
            if (timer != null) {
                timer.cancel();
            }
        }
    }

    private void onDialogDismissed(DialogInterface dialog) {
        adapter.dismissDialog();
    }

    /**
     * Posts the drag onto the view's message queue, so the timer thread never touches views
     * directly.
     */
    private void startDragWhenLaidOut(View clickedView, boolean needVibrate, TimerTask longPressTimerTask, Timer longPressTimer) {
        clickedView.post(
                () -> startDrag(needVibrate, clickedView, longPressTimerTask, longPressTimer));
    }

    /**
     * Builds a new popup each time, with the stored preference deciding which of the two items is
     * checked.
     */
    private void showViewTypePopup(){
        popupListWindow = new COUIPopupListWindow(getContext());
        List<PopupListItem> items = new ArrayList<>();
        int viewType = MailPrefs.get().getAttachmentViewType();
        boolean fullScreen= viewType == 1;
        boolean zoomWindow= viewType == 2;
        items.add(new PopupListItem(null, ResourcesUtils.getString(R.string.view_attachments_in_full_screen), true,
                fullScreen, true));
        items.add(new PopupListItem(null, ResourcesUtils.getString(R.string.view_attachments_in_zoom_window), true,
                zoomWindow, true));
        popupListWindow.setItemList(items);
        popupListWindow.setDismissTouchOutside(true);
        popupListWindow.setOnItemClickListener(this::onViewTypeItemClick);
        popupListWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        showPopupAt(R.id.attachment_manager_menu_view_type);
    }

    /**
     * The item order here must stay in step with the positions handled by onSortItemClick; the
     * item matching the current sortType is checked.
     */
    public void showSortPopup(){
        popupListWindow = new COUIPopupListWindow(getContext());
        List<PopupListItem> items = new ArrayList<>();
        PopupListItem item;
        items.add(item = new PopupListItem(null, ResourcesUtils.getString(R.string.menu_att_mgr_order_default), true,
                sortType == SortType.RECENTLY_OPENED, true));
        items.add(item = new PopupListItem(null, ResourcesUtils.getString(R.string.att_mgr_title_order_mime), true,
                sortType == SortType.TYPE, true));
        items.add(item = new PopupListItem(null, ResourcesUtils.getString(R.string.att_mgr_title_order_sender), true,
                sortType == SortType.SENDER, true));
        items.add(item = new PopupListItem(null, ResourcesUtils.getString(R.string.att_mgr_title_order_rev_date), true,
                sortType == SortType.DATE, true));
        popupListWindow.setItemList(items);
        popupListWindow.setDismissTouchOutside(true);
        popupListWindow.setOnItemClickListener(this::onSortItemClick);
        popupListWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        showPopupAt(R.id.attachment_manager_menu_sort_details);
    }

    /**
     * Stops a running list loader so it does not reload under the results, then restarts the
     * search loader if it is running, or starts it.
     */
    private void refreshAttachmentLoaders() {
        if (loaderManager.getLoader(attachmentListId) != null
                && loaderManager.getLoader(attachmentListId).isStarted()) {
            LogUtils.info(TAG, "Destroy loader(id:%d) for attachment list.", attachmentListId);
            loaderManager.destroyLoader(attachmentListId);
        }
        if (loaderManager.getLoader(searchResultListId) != null
                && loaderManager.getLoader(searchResultListId).isStarted()) {
            loaderManager.restartLoader(searchResultListId, null, loaderCallbacks);
        } else {
            loaderManager.initLoader(searchResultListId, null, loaderCallbacks);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @VisibleForTesting
    void onRestoreInstanceState(Bundle savedInstanceState) {
        // Called from both onCreate and onViewCreated; it does nothing without saved state, and a
        // missing sort type falls back to RECENTLY_OPENED.
        if (savedInstanceState == null) {
            return;
        }

        account = savedInstanceState.getParcelable(KEY_ATTACHMENT_ACCOUNT);
        folder = savedInstanceState.getParcelable(KEY_ATTACHMENT_FOLDER);
        sortType = (SortType) savedInstanceState.getSerializable(KEY_ATTACHMENT_SORT_TYPE);
        if (sortType == null) {
            sortType = SortType.RECENTLY_OPENED;
        }
        inSearchMode = savedInstanceState.getBoolean(KEY_ATTACHMENT_RESTORE_FLAG);
        queryTextCleared = savedInstanceState.getBoolean(KEY_ATTACHMENT_QUERY_TEXT_CLEARED);
        hasSearched = savedInstanceState.getBoolean(KEY_ATTACHMENT_HAS_SEARCHED);
        viewMode = savedInstanceState.getInt(KEY_VIEW_MODE);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshEmptyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Writes every field that onRestoreInstanceState reads, under the same keys.
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_ATTACHMENT_ACCOUNT, account);
        outState.putParcelable(KEY_ATTACHMENT_FOLDER, folder);
        outState.putSerializable(KEY_ATTACHMENT_SORT_TYPE, sortType);
        outState.putBoolean(KEY_ATTACHMENT_RESTORE_FLAG, inSearchMode);
        outState.putBoolean(KEY_ATTACHMENT_QUERY_TEXT_CLEARED, queryTextCleared);
        outState.putBoolean(KEY_ATTACHMENT_HAS_SEARCHED, hasSearched);
        outState.putInt(KEY_VIEW_MODE, viewMode);
    }

    @Override
    public void onUIConfigChanged(@NotNull UIConfig uiConfig, int i) {
        // The adapter refresh is posted so it runs after the new configuration is applied, and the
        // search bar padding is adjusted 50 ms later.
        super.onUIConfigChanged(uiConfig, i);

        handler.post(this::refreshAdapters);
        postUpdateToolbarPadding();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires an AttachmentManagerActivity with a controller; otherwise it logs and returns
        // before the toolbar becomes the action bar.
        final FragmentActivity currentActivity = getActivity();
        if (!(currentActivity instanceof AttachmentManagerActivity)) {
            LogUtils.error(TAG, "expects only a AttachmentManagerActivity to create it. Cannot proceed.");
            return;
        }
        activity = (AttachmentManagerActivity) currentActivity;
        if (activity.getActivityController() == null) {
            LogUtils.error(TAG, "Please bind an ActivityController first.");
            return;
        }

        controller = (AttachmentManagerActivityController) activity.getActivityController();
        activity.setSupportActionBar(toolbar);
        setHasOptionsMenu(true);
        onRestoreInstanceState(savedInstanceState);
        // Runs after controller is assigned because the non-edit title path installs the
        // controller's navigation listener.
        updateToolbarTitle(false);
    }

    /**
     * 根据屏幕大小显示或隐藏附件查看方式的菜单项。
     */
    @Override
    public void updateViewTypeMenu() {
        // Skipped in select mode or before any menu exists; otherwise the view-type item is
        // visible only on large screens.
        AttachmentManagerRecyclerAdapter tempAdapter = adapter;
        if (tempAdapter != null && tempAdapter.getSelectMode() || menu == null) {
            return;
        }
        boolean largeScreen = ScreenUtils.isLargeScreen(getContext());
        MenuItem item = menu.findItem(R.id.attachment_manager_menu_view_type);
        if (item != null) {
            item.setVisible(largeScreen);
        }
    }

    private void cancelNoResultAnimation() {
        if (searchNoResultView != null) {
            searchNoResultView.cancelAnimation();
        }
    }

    /**
     * Returns true when back leaves select mode; otherwise the result is whatever exitSearch
     * reports, or false when there is no search view.
     */
    public boolean onBackPressed() {
        AttachmentManagerRecyclerAdapter tempAdapter = adapter;
        if (tempAdapter != null
                && tempAdapter.getSelectMode()) {
            adapter.exitSelectMode();
            return true;
        }
        return searchAnimate != null && searchAnimate.exitSearch();
    }

    public boolean isItemClickEnabled() {
        return itemClickEnabled;
    }

    public boolean isEditMode() {
        return adapter != null && adapter.getSelectMode();
    }

    /**
     * Also forwards the mode to the search view once it exists; setViewMode can run before
     * bindViews, which then applies the saved value.
     */
    public void setViewMode(int mode) {
        LogUtils.info(TAG, "change setViewMode newMode: %d",mode);
        viewMode = mode;
        if (searchAnimate != null) {
            searchAnimate.setViewMode(mode);
        }
    }

    /**
     * Returns true whenever the adapter's dialog is showing, but leaves it open while a deletion
     * is in progress.
     */
    public boolean dismissShowingDialog(){
        if (adapter != null) {
            AlertDialog dialog = adapter.getAlertDialog();
            if (dialog != null && dialog.isShowing()){
                if (!adapter.isDeleting()) {
                    dialog.dismiss();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The lambda captures only a weak reference, so the listener can outlive the fragment without
     * keeping it alive.
     */
    protected final ActionableTipBar.ActionClickedListener createTipActionListener(AttachmentManagerFragment fragment) {
        WeakReference wr = new WeakReference(fragment);
        return (context) -> AttachmentManagerFragment.onTipActionClicked(wr, context);
    }

    public void showToastBar(ToastBarOperation op) {
        // For a delete operation with no retained delete tip, only the flag is reset and nothing
        // is shown; otherwise a snack bar with undo is shown for 2000 ms and the flag is reset.
        boolean delete = op.getActionId() == R.id.delete;
        boolean hasRetainedMailDeletetips = SharePreferenceUtil.getInstance().hasDeleteTip();
        if (delete
                && !hasRetainedMailDeletetips) { //删除邮件
            SharePreferenceUtil.getInstance().setHasDeleteTip(false);
            return;
        }
        final String humanifiedMessage = Utils.formatMessage(op.getDescription());
        final int toastBottom = ResourcesUtils.getDimensionPixelOffset(
                R.dimen.snack_bar_padding_bottom);
        snackBar = COUISnackBar.make(rootView, humanifiedMessage, 2000, toastBottom);
        snackBar.setOnAction(R.string.swipe_guide_undo, this::onUndoClick);
        snackBar.show();
        SharePreferenceUtil.getInstance().setHasDeleteTip(false);
    }

    /**
     * 在请求搜索框展示的时候，进入搜索状态。
     */
    public void prepareSearchEnter() {
        // Does nothing when already searching; otherwise it animates the search view into state 1,
        // which calls onSearchStateChanged.
        if (searchAnimate.isInSearchMode()) {
            return;
        }
        searchAnimate.changeStateWithAnimation(1);
        searchAnimate.openSoftInput(false);
    }

    /**
     * If the box changed while a search ran, its result is stale. An empty box resets the search
     * screen, and any other text starts another search with the new keyword.
     */
    private void searchAgainIfTextChanged() {
        String curSearchStr = searchAnimate.getSearchView().getQuery().toString();
        // For example, a result loaded for "rep" while the box now holds "repo" restarts the
        // search loader, and a box cleared meanwhile resets the search screen.
        if (!TextUtils.equals(searchText, curSearchStr)) {
            LogUtils.info(TAG, "The search results returned are inconsistent with " +
                    "the current search bar display! current search:%s, now search:%s", searchText, curSearchStr);
            // 搜索框已被清空时重置搜索界面，否则按新的关键字重新搜索
            if (TextUtils.isEmpty(curSearchStr)) {
                resetSearchState();
            } else {
                resetMonitorState(true);
                restartLoaderDelayed(searchResultListId);
            }
        }
    }

    /**
     * 重置搜索界面。
     */
    private void resetSearchState() {
        // Does nothing outside search mode; the list loader is started again when either adapter
        // is empty, the search loader is dropped, and the mask returns over the list.
        if (inSearchMode) {
            searchAdapter.clearItems();
            recyclerView.setVisibility(View.VISIBLE);
            if (adapter.getItemCount() == 0 || searchAdapter.getItemCount() == 0) {
                resetMonitorState(true);
                loaderManager.initLoader(attachmentListId, null, loaderCallbacks);
            }
            loaderManager.destroyLoader(searchResultListId);
            hasSearched = false;
            backgroundMask.setVisibility(View.VISIBLE);
            resultContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 处理搜索时，查询返回的附件列表结果。
     *
     * @param newList 每个新查询的附件列表。
     */
    private void applySearchResults(ObservableArrayList<AttachmentBean> newList) {
        // The whole list is replaced when a search is pending or the adapter reports a different
        // query or size; otherwise only progress is updated. Pending downloads get a progress
        // rebind even after a full replace.
        if (pendingSearchRefresh || !searchAdapter.isQueryUnchanged(searchText, newList.size())) {
            recyclerView.setVisibility(View.GONE);
            backgroundMask.setVisibility(View.GONE);
            resultContainer.setVisibility(View.VISIBLE);
            hideSearchNoResultPanel();
            searchResultRecyclerView.setVisibility(View.VISIBLE);
            pendingSearchRefresh = false;
            LogUtils.info(TAG, "The results returned by each search refresh the entire list once");
            if (firstLoad) {
                firstLoad = false;
                searchAdapter.collectDownloadingIds(newList);
                updateDownloadingAttachments(searchAdapter.getDownloadingIds());
                LogUtils.info(TAG, "search downloading count:%d", searchAdapter.getDownloadingCount());
            }
            if (needRefreshList){
                searchAdapter.setItems2(newList);
            }

            searchAgainIfTextChanged();
        }

        if (searchAdapter.hasDownloadingIds()){
            searchAdapter.refreshDownloadProgress(newList);
        }
    }

    /**
     * Collects ids that have no task in AttachmentDownloadManager and passes them to
     * AttachmentHelper with state 1; null or empty input does nothing.
     */
    private void updateDownloadingAttachments(HashSet<Long> inList) {
        if (inList != null && !inList.isEmpty()) {
            List<Long> needUpdateList = new ArrayList<>();
            for (Long attachmentId : inList) {
                long id = attachmentId;
                if (!AttachmentDownloadManager.getInstance().hasFutureTask(id)) {
                    needUpdateList.add(id);
                }
            }

            if (needUpdateList.size() > 0) {
                LogUtils.info(TAG, "update not in download attachments:%s", needUpdateList.toString());
                AttachmentHelper.updateAttachmentsState(needUpdateList, 1);
            } else {
                LogUtils.info(TAG, "Nothing in downloading attachments!");
            }
        }
    }

    /**
     * While true, onLoadFinished drops results from both loaders without destroying them.
     */
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    /**
     * 设置是否需要将监听到的列表数据刷新到UI上。
     */
    @Override
    public void setNeedRefreshList(boolean needRefreshList) {
        // While false, the apply methods keep the current items but still update visibility and
        // download progress.
        LogUtils.info(TAG, "setNeedRefreshList isNeedRefreshList: %b", needRefreshList);
        this.needRefreshList = needRefreshList;
    }

    /**
     * Deferred 50 ms so the toolbar has laid out its navigation button before
     * adjustSearchBarPadding reads its padding.
     */
    private void postUpdateToolbarPadding() {
        // 延时等待Toolbar布局完成后再调整
        if (toolbar != null) {
            toolbar.postDelayed(this::adjustSearchBarPadding, 50);
        }
    }
}
