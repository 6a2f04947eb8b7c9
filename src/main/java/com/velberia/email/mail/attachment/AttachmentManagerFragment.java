/*
 * Lists an account's attachments, with search, sorting and multi-select for delete, forward and
 * share. The view model holds the sort command and the search filter. loadAttachmentList queries
 * with both whenever the filter changes or a new sort is picked. showAttachments then sorts the
 * result if needed and submits it to an AsyncListDiffer that drives the adapter. The selected
 * positions and selected attachment ids are shared state, read by the adapter, the toggle methods,
 * the title and the action-mode menu. The back callback is switched on by a non-empty filter or by
 * entering selection mode, and switched off by an empty filter or by leaving selection mode, so
 * handleBack clears search first, then selection, then leaves the screen.
 */
package com.velberia.email.mail.attachment;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.LiveData;
import androidx.navigation.NavOptions;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import attachmenthelper.AttachmentSorter;
import attachmenthelper.SwipeItemHolder;

import com.android.email.R;
import com.email.sdk.api.Account2;
import com.email.sdk.api.Attachment;
import com.email.sdk.api.AttachmentBean;
import com.email.sdk.api.Folder2;
import com.email.sdk.mail.attachment.utils.AttachmentUtils;
import com.email.sdk.provider.EmailContent;
import com.email.sdk.provider.EmailProvider;
import com.velberia.email.mail.attachment.utils.UIAttachmentUtils;
import com.velberia.mail.browse.AttachmentActionHandler;
import com.velberia.mail.utils.ActionBarUtils;
import com.norvavio.mail.appcompat.app.WpsProgressBar;
import com.norvavio.multiwindow.compose.ComposeDirectionsBuilder;
import com.norvavio.multiwindow.arch.livedatawrapper.LiveDataWrapper;
import com.norvavio.multiwindow.utils.NavigationUtils;
import com.norvavio.multiwindow.detailcontent.viewmodel.AttachmentManagerViewModel;
import com.norvavio.multiwindow.detailcontent.viewmodel.ChatViewModel;
import com.norvavio.multiwindow.ui.BaseFragment;

import logging.Logger2;
import permission.PermissionUtils;
import fragmentchecks.FragmentChecks;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.WpsAlertDialog;
import miuix.internal.util.ViewUtils;
import miuix.view.EditActionMode;
import miuix.view.SearchActionMode;


/**
 * Runs in the left navigation pane. When isPadOrJ18() is true it also drives the right pane,
 * showing attachmentDetailFragment or resetting to welcomeFragment.
 */
public class AttachmentManagerFragment extends BaseFragment {

    RecyclerView recyclerView;
    ActionBar actionBar;
    FrameLayout searchContainer;
    TextView searchInput;
    LinearLayout emptyViewGroup;
    ImageView startIconView;

    /** 是否处于选择模式 */
    private boolean selectionMode;
    /**
     * Non-null while the search bar is open. It is set from startActionMode in onSearchClicked and
     * cleared by the listener's onDestroyActionMode.
     */
    private ActionMode searchActionMode;
    private AttachmentManagerAdapter adapter;
    /**
     * Raw-typed differ that computes list diffs off the main thread and posts the resulting item
     * updates to the adapter.
     */
    private AsyncListDiffer differ;

    /**
     * One-shot flag, set before a reload caused by a sort change or by clearing the search.
     * showAttachments passes it to the adapter and resets it, so only the next delivered list sees
     * true.
     */
    private boolean autoNotify;
    private AttachmentActionHandler attachmentActionHandler;

    // 账户 id
    private long accountId;

    /**
     * Built with this fragment. It handles normal row clicks and also receives the long-pressed
     * row after selection mode starts.
     */
    private SwipeItemHolder itemClickHandler;
    private AttachmentManagerViewModel viewModel;
    private ChatViewModel chatViewModel;
    /**
     * The LiveData of the latest query. It is replaced on every loadAttachmentList call.
     */
    private LiveDataWrapper<List<AttachmentBean>> attachmentListLiveData;

    private AttachmentSearchActionModeCallback searchActionModeCallback;
    /**
     * Set in SelectionActionModeCallback.onCreateActionMode and cleared in its
     * onDestroyActionMode. enterSelectionMode checks it so a second selection action mode is not
     * started.
     */
    private ActionMode editActionMode;

    /** 选中的条目索引 */
    private Set selectedPositions = new HashSet();
    /** 选中的附件 id */
    private CopyOnWriteArrayList selectedAttachmentIds = new CopyOnWriteArrayList();

    TextView emptyTextView;
    /**进度条加载组件*/
    WpsProgressBar loadingProgressBar;
    ImageView noAttachmentImageView;
    /** 处理返回键事件 */

    private final OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            handleBack();
        }
    };

    /*
     * ------------------------------------ View operation code start
     * ----------------------------------------
     */
    private final AttachmentSearchActionModeCallback.SearchActionModeListener searchActionModeListener =
            new AttachmentSearchActionModeCallback.SearchActionModeListener() {
        // Lets the action mode own the search container and animate the list. Turning off
        // long-press stops selection mode from starting while the search bar is open.
        @Override
        public boolean onSearchActionModeCreated(SearchActionMode actionMode, Menu menu) {
            actionMode.setSearchView(searchContainer);
            actionMode.setAnimatedView(recyclerView);
            // 设置搜索框的提示文字
            actionMode.getSearchEditText().setContentDescription(getString(R.string.attachment_list_search_hint));
            recyclerView.setLongClickable(false);
            return false;
        }

        @Override
        public void onSearchSubmitted(String query) {
            applySearch(query);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (recyclerView != null) {
                recyclerView.setLongClickable(true);
            }

            if (searchContainer != null) {
                searchContainer.setVisibility(View.VISIBLE);
            }

            // 搜索结果为空时显示提示
            if (emptyViewGroup != null && adapter != null && adapter.getItemCount() == 0) {
                emptyViewGroup.setVisibility(View.VISIBLE);
            }

            searchActionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // 当搜索框显示的时候，隐藏不必要的控件，比如：搜索按钮、空数据提示
            searchContainer.setVisibility(View.GONE);
            emptyViewGroup.setVisibility(View.GONE);
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.Theme_AttachmentManagerFragment);
        initViewModel();
        itemClickHandler = new SwipeItemHolder(this);
        searchActionModeCallback = new AttachmentSearchActionModeCallback(searchActionModeListener);
    }

    /**
     * 初始化 ViewModel
     */
    private void initViewModel() {
        viewModel = getFragmentViewModel(AttachmentManagerViewModel.class);
        chatViewModel = getActivityViewModel(ChatViewModel.class);
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attachment_manager, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Skipped when state is being restored. Inside openDefaultDetail a view-model flag also
        // stops it from running twice for the same view model.
        if (savedInstanceState == null) {
            openDefaultDetail();
        }

        initActionBar();

        observeViewModel();

        // getArguments() is assumed non-null. accountId must be set before initAdapter and
        // loadAttachmentList read it.
        Bundle args = getArguments();
        accountId = args.getLong("account",-1);
        attachmentActionHandler = new AttachmentActionHandler(getActivity(), null);

        // The adapter must exist before the differ that wraps it. Both must exist before
        // loadAttachmentList, whose observer calls showAttachments and uses them.
        initAdapter();
        initDiffer();
        loadAttachmentList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.setSwipeItemClickListener(null);
        adapter.setItemClickListener(null);
        viewModel.updateAllPreviewTime("AttachmentManagerFragmentonDestroy");

        if (editActionMode != null) {
            editActionMode.finish();
            editActionMode = null;
        }

        if (searchActionMode != null) {
            searchActionMode.finish();
            searchActionMode = null;
        }
    }

    @Override
    public void startIconClick(View v) {
        handleBack();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);

        if (searchActionMode != null) {
            searchActionMode.finish();
        }
    }

    /*
     * ------------------------------------ View operation code end ----------------------------------------
     */

    /*
     * ------------------------------------ Initialize view start ------------------------------------------
     */

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }

    /**
     * 初始化视图
     *
     * @param view 根视图
     */
    private void initViews(View view) {
        // 设置 RecyclerView 的布局管理器
        initRecyclerView(view);
        initSearchView(view);
        emptyTextView = view.findViewById(R.id.att_mgr_empty_view);
        loadingProgressBar = view.findViewById(R.id.att_mgr_loading);
        noAttachmentImageView = view.findViewById(R.id.att_mgr_no_attachment);
        // 加载状态
        setLoadingState(true);
    }

    /**
     * 初始化 ActionBar
     */
    private void initActionBar() {
        actionBar = getActionBar();

        if (actionBar == null) {
            return;
        }

        ActionBarUtils.setupActionBar(actionBar);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        setStartIcon(R.drawable.ic_action_back, getString(R.string.back));
        // Kept so updateSelectionTitle and handleBack can update the start icon.
        startIconView = (ImageView) mActionBarView.getStartView();
        // 设置 sort
        setEndIcon(R.drawable.ic_sort_selector, getString(R.string.sort_attachment));
    }

    /**
     * 初始化条目适配器
     */
    private void initAdapter() {
        adapter = new AttachmentManagerAdapter(this, selectedPositions);
        adapter.setAccountId(accountId);
        adapter.setSwipeItemClickListener(new AttachmentManagerAdapter.AttachmentSwipeItemClickListener() {
            @Override
            public void onAttachmentOpen(Bundle folder, int messageId) {
                // The bundle must carry a Folder2 under "folder". The chat view model is updated
                // before navigating so the detail screen can read the conversation and message.
                if (folder != null) {
                    NavOptions.Builder options = NavigationUtils.getNavOptions();
                    options.setLaunchSingleTop(true);
                    Folder2 folder2  = folder.getParcelable("folder");
                    chatViewModel.updateChatConversationData(folder2.getConversationListUri(), messageId);

                    // In split screen, attachment detail is pushed first and conversation detail
                    // on top of it. Both navigations are single-top.
                    if (FragmentChecks.isSplitScreen()) {
                        getRightNavController().navigate(R.id.attachmentDetailFragment, null, options.build());
                    }
                    getRightNavController().navigate(R.id.secureConversationDetailFragment, folder, options.build());
                }
            }

            @Override
            public void onDownloadToggle(boolean openAttachment, int uiAttachmentId) {
                if (isPadOrJ18()) {
                    showAttachmentDetail(uiAttachmentId);
                } else {
                    openAttachment(uiAttachmentId, openAttachment);
                }
            }

            @Override
            public void onAttachmentDeleted(long attachmentId) {
                // Wraps the single id in a list so the batch delete call can be reused.
                List<Long> attachmentIds = new ArrayList<>();
                attachmentIds.add(attachmentId);
                viewModel.deleteAttachments(attachmentActionHandler, attachmentIds);
            }
        });
        recyclerView.setAdapter(adapter);
        new AttachmentItemTouchHelper(adapter).attachToRecyclerView(recyclerView);
        // 条目点击事件
        adapter.setItemClickListener(itemClickHandler);
        // Long presses go to onItemLongClick, which enters selection mode.
        adapter.setItemLongClickListener((parent, view, position, id) -> {
            return onItemLongClick(parent, view, position, id);
        });
    }

    /**
     * 初始化差分适配器
     */
    private void initDiffer() {
        DiffUtil.ItemCallback<AttachmentBean> diffConfig = new DiffUtil.ItemCallback<AttachmentBean>() {
            @Override
            public boolean areContentsTheSame(AttachmentBean oldItem, AttachmentBean newItem) {
                // 这里是 oldItem 的 Data 和 newItem 的 Data 是否相等
                return oldItem.equals(newItem);
            }

            @Override
            public boolean areItemsTheSame(AttachmentBean oldItem, AttachmentBean newItem) {
                return oldItem.getId() == newItem.getId();
            }
        };
        differ = new AsyncListDiffer(adapter,diffConfig);
        // The adapter is also a list listener, so it is told whenever a submitted list becomes
        // current.
        differ.addListListener(adapter);
    }

    /**
     * 设置 recyclerview 的属性，如：layoutmanager
     *
     * @param view 根视图
     */
    private void initRecyclerView(View view) {

        recyclerView = view.findViewById(R.id.att_mgr_activity_listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Turning off padding clipping lets rows scroll through the list's padding area instead of
        // being cut at it.
        recyclerView.setClipToPadding(false);
        emptyViewGroup = view.findViewById(R.id.empty_view_group);
    }

    /**
     * 监听 viewmodel 中的数据变化事件
     */
    private void observeViewModel() {
        // Every change of the search filter reloads the list. The back callback is registered with
        // the view lifecycle owner, so it is removed along with the view.
        viewModel.getSearchFilterKeyLiveData().observe(getLifecycleStoreOwner(), filter -> onSearchFilterChanged((String) filter));
        getActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);
    }

    /**
     * 初始化搜索框
     */
    private void initSearchView(View view) {
        searchContainer = view.findViewById(R.id.search_container);
        // The input acts as a tap target. It is kept to one line with end ellipsis, and tapping it
        // calls onSearchClicked.
        searchInput = searchContainer.findViewById(android.R.id.input);
        // 设置文字颜色
        searchInput.setTextColor(searchInput.getResources().getColor(R.color.list_switch_color, null));
        searchInput.setHint(R.string.attachment_list_search_hint);
        searchInput.setMaxLines(1);
        searchInput.setSingleLine(true);
        searchInput.setEllipsize(TextUtils.TruncateAt.END);
        searchInput.setVisibility(View.VISIBLE);
        searchInput.setOnClickListener(this::onSearchClicked);
    }

    /*
     * ------------------------------------ Initialize view end ------------------------------------
     */

    /*
     * ----------------------------------- Event response code start --------------------------------------
     */

    /**
     * 搜索按钮点击事件
     *
     * @param view AppCompatTextView
     */
    private void onSearchClicked(View view) {
        // In selection mode the tap leaves selection instead of opening search. Otherwise the
        // returned mode is stored so other methods can finish it.
        if (isSelectionMode()) {
            exitSelectionMode();
        } else {
            searchActionMode = startActionMode(searchActionModeCallback);
        }
    }

    /**
     * 条目长按事件
     *
     * @param parent   AdapterView
     * @param view     当前触发长按的视图
     * @param position 当前触发长按的条目索引
     * @param id       当前触发长按条目的 id
     * @return true 表示消费了事件
     */
    private boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // Selection mode is turned on before the same press is forwarded to the click handler, so
        // the long-pressed row is handled with selection mode already active.
        enterSelectionMode();
        itemClickHandler.onItemClick(parent, view, position, id);
        return true;
    }

    /**
     * 打开默认的右侧详情
     */
    private void openDefaultDetail() {
        // 仅在第一次加载时生效
        if (isPadOrJ18() && !viewModel.isIsOpenDefaultDetailFragment()) {
            // Pops the right graph up to nav_right inclusive, then shows attachment detail with no
            // arguments.
            NavOptions navOptions = NavigationUtils.getNavOptions()
                    .setPopUpTo(R.id.nav_right, true)
                    .setLaunchSingleTop(true)
                    .build();
            getRightNavController().navigate(R.id.attachmentDetailFragment, null, navOptions);
            viewModel.setIsOpenDefaultDetailFragment(true);
        }
    }

    /*
     * ----------------------------------- Event response code end --------------------------------------
     */

    /*
     * ----------------------------------- Action code start --------------------------------------------
     */

    /**
     * 切换加载状态
     *
     * @param show 是否显示加载中
     */
    private void setLoadingState(boolean show) {
        // The empty text and image are the inverse of the progress bar. For example, show=false on
        // a phone shows the text and image and hides the bar. On pad/J18 the image always stays
        // hidden.
        emptyTextView.setVisibility(show ? View.GONE : View.VISIBLE);
        noAttachmentImageView.setVisibility(show ? View.GONE : View.VISIBLE);
        loadingProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        loadingProgressBar.setIndeterminate(show);
        if(isPadOrJ18()){
            noAttachmentImageView.setVisibility(View.GONE);
        }
    }

    /**
     * 取消下载文件
     *
     * @param id id
     */
    public void cancelAttachment(long id) {
        // Delegates to the action handler created in onViewCreated.
        attachmentActionHandler.cancelAttachment(id);
    }

    /**
     * 删除附件
     */
    public void deleteAttachments() {
       // Deletes every id currently in selectedAttachmentIds. The list is passed directly, not a
       // copy.
       viewModel.deleteAttachments(attachmentActionHandler, selectedAttachmentIds);
    }

    /**
     * 打开附件
     */
    public void openAttachmentFile(Attachment attachment, boolean openInternal) {
        // true views the attachment, false downloads it.
        if (openInternal) {
            UIAttachmentUtils.INSTANCE.viewAttachment(getContext(), attachment);
        } else {
            UIAttachmentUtils.INSTANCE.downloadAttachment(getContext(), attachment);
        }
    }

    /**
     * 根据附件 id 打开附件
     */
    private void openAttachment(int uiAttachmentId, boolean openInternal) {
        // Reloads the stored attachment row by id. A missing row makes this a no-op. Otherwise the
        // row is converted to a UI attachment before opening.
        EmailContent.Attachment2 att = EmailContent.Attachment2.Companion.restoreWithId(uiAttachmentId);
        if (att == null) {
            return;
        }
        openAttachmentFile(AttachmentUtils.INSTANCE.toUiAttachment(att), openInternal);
    }

    /**
     * 应用搜索条件
     *
     * @param filter 搜索值
     */
    public void applySearch(String filter) {
        // Closes the search bar and sets the title to "search result" with the query as subtitle.
        // The view-model filter update then fires the observer set in observeViewModel, which
        // reloads the list.
        if (searchActionMode != null) {
            searchActionMode.finish();
        }

        setTitle(getString(R.string.search_result));
        actionBar.setSubtitle(filter);
        viewModel.updateSearchFilterKey(filter);
    }

    /** 进入选择模式 */
    private void enterSelectionMode() {
        if (selectionMode) {
            return;
        }

        selectionMode = true;
        selectedAttachmentIds.clear();
        selectedPositions.clear();
        searchInput.setEnabled(false);
        adapter.setCabMode(1);
        adapter.notifyDataSetChanged();

        if (editActionMode == null) {
            startActionMode(new SelectionActionModeCallback());
        }

        backPressedCallback.setEnabled(true);
    }

    /** 退出选择模式 */
    private void exitSelectionMode() {
        if (!selectionMode) {
            return;
        }

        // selectionMode becomes false before the edit mode is finished. So when finish() runs
        // SelectionActionModeCallback.onDestroyActionMode, its selectionMode check fails and
        // exitSelectionMode is not entered again.
        selectionMode = false;
        searchInput.setEnabled(true);
        selectedPositions.clear();
        adapter.setCabMode(0);
        adapter.notifyDataSetChanged();

        if (editActionMode != null) {
            editActionMode.finish();
        }

        backPressedCallback.setEnabled(false);
    }

    /**
     * 是否处于选择模式
     *
     * @return true 表示已进入选择模式
     */
    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * 切换条目选择状态
     *
     * @param position   条目索引
     * @param attachment Attachment
     */
    public void toggleItemSelection(int position, long attachment) {
        if (!selectedPositions.contains(position)) {
            selectedPositions.add(position);
            selectedAttachmentIds.add(attachment);
        } else {
            selectedPositions.remove(position);
            selectedAttachmentIds.remove(attachment);
        }

        adapter.notifyItemChanged(position);
        updateSelectionTitle();
    }


    /**
     * 显示附件详情
     * @param uiAttachmentId 附件 id
     *
     */
    public void showAttachmentDetail(long uiAttachmentId) {
        Bundle bundle = new Bundle();
        bundle.putLong("attachmentId", uiAttachmentId);
        NavOptions navOptions = NavigationUtils.getNavOptions()
                .setPopUpTo(R.id.nav_right, true)
                .setLaunchSingleTop(true)
                .build();
        getRightNavController().navigate(R.id.attachmentDetailFragment, bundle, navOptions);
    }

    /**
     * The chosen row index from the sort dialog is used directly as the sort command.
     * setSortCommand ignores it if it equals the current one.
     */
    public class SortDialogClickListener implements DialogInterface.OnClickListener {
        public SortDialogClickListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
            AttachmentManagerFragment.this.setSortCommand(which);
            dialog.dismiss();
        }
    }

    private class SelectionActionModeCallback implements ActionMode.Callback {
        private SelectionActionModeCallback() {
        }

        /**
         * button1 is the cancel button added in onCreateActionMode, and button2 is the select-all
         * toggle set in updateSelectionTitle. Every click returns true.
         */
        public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case MENU_DELETE:
                    deleteSelectedAttachments();
                    break;
                case MENU_FORWARD:
                    forwardSelectedAttachments();
                    break;
                case MENU_SHARE:
                    shareSelectedAttachments();
                    break;
                case android.R.id.button1:
                    exitSelectionMode();
                    break;
                case android.R.id.button2:
                    toggleSelectAll();
                    break;
            }
            return true;
        }

        /**
         * If a mode is already stored, it returns without adding the menu again. The cast needs
         * the platform to supply an EditActionMode.
         */
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            if (editActionMode != null) {
                return true;
            }

            editActionMode = mode;
            menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, getString(R.string.delete)).setIcon(R.drawable.menu_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(Menu.NONE, MENU_FORWARD, Menu.NONE, getString(R.string.forward)).setIcon(R.drawable.ic_attachment_forward).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, getString(R.string.sharing)).setIcon(R.drawable.ic_attachment_share).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            ((EditActionMode) editActionMode).setButton(android.R.id.button1, getString(R.string.cancel), null, R.drawable.ic_close_normal);
            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {
            // The field is cleared first, so the editActionMode check in exitSelectionMode does
            // not call finish() again.
            editActionMode = null;

            if (selectionMode) {
                exitSelectionMode();
            }
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }
    }


    /**
     * Date order (0) uses the list as the query returned it, since that query was asked for newest
     * first. Other commands sort by a column, and unknown values fall back to "recvTime". For
     * example, command 2 sorts by "fileName". After submitting, the empty group shows only for
     * zero rows, the loading state ends, and the selection title is refreshed.
     */
    private void showAttachments(List<AttachmentBean> bean){
        int sortOrder = viewModel.getCurrentSortCmd();
        if (sortOrder != SORT_BY_DATE) {
            AttachmentSorter as;
            String sortColumn;
            switch (sortOrder){
                case SORT_BY_TYPE:
                    sortColumn = "mimeType";
                    break;
                case SORT_BY_NAME:
                    sortColumn = "fileName";
                    break;
                case SORT_BY_SENDER:
                    sortColumn = "senderAddress";
                    break;
                default:
                    sortColumn = "recvTime";
                    break;
            }
            as = new AttachmentSorter(bean, sortColumn);
            bean = as.sort();
        }
        adapter.setAutoNotify(autoNotify);
        // Reset right after use, so later data pushes from the same LiveData do not reuse the
        // flag.
        autoNotify = false;
        differ.submitList(bean);
        emptyViewGroup.setVisibility(bean.size() > 0 ? View.GONE : View.VISIBLE);
        // 设置搜索框标题

        UIAttachmentUtils.INSTANCE.updateActionBarTitle(actionBar, sortOrder, viewModel.getSearchFilterKey());
        // 关闭加载状态
        setLoadingState(false);
        updateSelectionTitle();
    }

    /**
     * 搜索过滤条件改变时触发
     *
     * @param filter 过滤条件
     */
    private void onSearchFilterChanged(String filter) {
       // The argument is ignored. loadAttachmentList reads the filter from the view model itself.
       loadAttachmentList();
    }

    private void loadAttachmentList(){
        int sortCommand = viewModel.getCurrentSortCmd();
        String filterString = viewModel.getSearchFilterKey();
        // An empty filter disables back handling. A non-empty one enables it, so back clears the
        // search, and sets the search title and the "no matched attachment" empty text.
        boolean isMessage = TextUtils.isEmpty(filterString);
        if(isMessage){
            backPressedCallback.setEnabled(false);
        }else{
            backPressedCallback.setEnabled(true);
            // 设置搜索框标题
            UIAttachmentUtils.INSTANCE.updateActionBarTitle(actionBar, sortCommand, filterString);
            emptyTextView.setText(R.string.no_matched_attachment);
        }
        // Only SORT_BY_DATE asks the query for newest first. Other orders are re-sorted in
        // showAttachments.
        boolean newestFirst = sortCommand == 0;
        if(attachmentListLiveData != null){
            attachmentListLiveData.removeObservers(this);
        }

        // Each call starts a fresh query for the current account, filter and direction, and
        // observes it with showAttachments.
        attachmentListLiveData = viewModel.queryAttachmentList(accountId, filterString, newestFirst);
        attachmentListLiveData.observe(getLifecycleStoreOwner(),this::showAttachments);
    }

    private void setSortCommand(int which) {
        int sortCmd = viewModel.getCurrentSortCmd();
        // Picking the current order does nothing. Otherwise it shows loading, sets autoNotify for
        // the next delivery, saves the order and reloads.
        if (sortCmd != which) {
            autoNotify = true;
            setLoadingState(true);
            viewModel.setCurrentSortCmd(which);
            loadAttachmentList();
        }
    }

    /**
     * 全选或取消全选
     */
    private void toggleSelectAll() {
        // Selects all unless every row is already selected. For example, with 5 rows and 2
        // selected, all 5 rows and their adapter ids are added. With 5 of 5 selected, both
        // collections end up empty.
        int count = adapter.getItemCount();
        int selectCount = selectedAttachmentIds.size();
        boolean isSelectAll = count != selectCount;
        selectedPositions.clear();
        selectedAttachmentIds.clear();
        if (isSelectAll) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                selectedPositions.add(i);
                selectedAttachmentIds.add(adapter.getItemId(i));
            }
        }
        adapter.notifyDataSetChanged();
        updateSelectionTitle();
    }

    /** 删除选中的附件 */
    private void deleteSelectedAttachments() {
        // Selection mode ends whether or not anything was deleted.
        if (selectedAttachmentIds.isEmpty()) {
            ToastUtils.showToastRes(R.string.select_no_file);
        } else {
            deleteAttachments();
        }
        exitSelectionMode();
    }

    /** 转发选中的附件 */
    private void forwardSelectedAttachments() {
        // forwardAttachments shows the empty-selection toast itself. Selection mode ends either
        // way.
        forwardAttachments(selectedAttachmentIds);
        exitSelectionMode();
    }

    /** 分享选中的附件 */
    private void shareSelectedAttachments() {
        // Rows that no longer exist are skipped. The first selected attachment that has no content
        // URI, is not STATE_SAVED, lacks storage permission or has a missing file stops the share
        // with a toast, and selection mode stays on. For example, with 3 selected and the second
        // not downloaded, nothing is shared.
        if (selectedAttachmentIds.isEmpty()) {
            ToastUtils.showToastRes(R.string.select_no_file);
            exitSelectionMode();
            return;
        }

        ArrayList uriList = new ArrayList();
        Iterator iterator = selectedAttachmentIds.iterator();

        while (iterator.hasNext()) {
            long attachmentId = ((Long) iterator.next()).longValue();
            EmailContent.Attachment2 att = EmailContent.Attachment2.Companion.restoreWithId(attachmentId);
            if (att == null) {
                continue;
            }
            String uri = att.getContentUri();
            if (uri == null) {
                ToastUtils.showToastRes(R.string.download_before_sharing2);
                return;
            }

            // 只有已下载的附件才能分享
            if (att.getUiState() == com.android.email.providers.Attachment.STATE_SAVED) {
                if (!PermissionUtils.hasPermission(getActivity(), PermissionUtils.getStoragePermission())) {
                    ToastUtils.showToastRes(R.string.att_download_failed_permission_denied);
                    return;
                }
                if (!AttachmentUtils.INSTANCE.attachmentExists(uri)) {
                    ToastUtils.showToastRes(R.string.file_not_found_redownload);
                    return;
                }

                uriList.add(uri);
            } else {
                ToastUtils.showToastRes(R.string.download_before_sharing);
                return;
            }
        }

        exitSelectionMode();
        ActionBarUtils.shareFiles(requireActivity(), uriList);
    }

    /**
     * Each id becomes a "uiattachment" provider URI. The compose screen opens with the account
     * from getAccount(), not the one from accountId.
     */
    private void forwardAttachments(CopyOnWriteArrayList list) {
        if (list == null || list.size() == 0) {
            Logger2.warn("AttachmentManager","no attachment!");
            ToastUtils.showToastRes(R.string.select_no_file);
            return;
        }

        ArrayList uriList = new ArrayList();
        Iterator iterator = list.iterator();

        while (iterator.hasNext()) {
            long attachmentId = ((Long) iterator.next()).longValue();
            uriList.add(android.net.Uri.parse(EmailProvider.Companion.buildUri("uiattachment", String.valueOf(attachmentId))));
        }

        Account2 account = getAccount();
        getActivityNavController().navigate(ComposeDirectionsBuilder.forward().setAccount(account).setAttachments(uriList).buildMailDirections(), NavigationUtils.getNavOptions().build());
    }

    /**
     * 获取账户
     *
     * @return Account
     */
    public Account2 getAccount() {
        Account2 account = UIAttachmentUtils.INSTANCE.getDefaultAccount();
        return account;
    }

    @Override
    public void endIconClick(View v) {
        // requireActivity() would throw if the fragment were detached, so the dialog is skipped
        // then. The dialog preselects the current sort.
        if (!isAdded()) return;

        // 显示排序方式对话框
        new WpsAlertDialog.Builder(requireActivity())
                .setTitle(R.string.sort_attachment)
                .setSingleChoiceItems(getResources().getStringArray(R.array.menu_att_mgr_sort_string_array),
                        viewModel.getCurrentSortCmd(), new SortDialogClickListener())
                .show();
    }

    @Override
    public int getActionBarBackgroundDrawableResID() {
        return R.drawable.action_bar_bg_surface;
    }

    @Override
    public void onContentInsetChanged(Rect insets) {
        // Passes the top inset for the root view and the bottom inset for the list to ViewUtils.
        // Each is skipped when its view does not exist yet.
        super.onContentInsetChanged(insets);
        if (getView() != null) {
            ViewUtils.l(getView(), insets.top);
        }
        if (recyclerView != null) {
            ViewUtils.k(recyclerView, insets.bottom);
        }
    }

    /**
     *  更新标题数据
     */
    private void updateSelectionTitle() {
        // In selection mode it shows the plural count and flips button2. For example, 4 of 4
        // selected shows "select none" with ic_select_all. Outside selection mode the start icon
        // is labelled "back" while searching and the slide-menu text otherwise.
        if (isSelectionMode()) {
            if (editActionMode != null) {
                editActionMode.setTitle(getResources().getQuantityString(R.plurals.num_selected, selectedAttachmentIds.size(), selectedAttachmentIds.size()));
                boolean selectAll = adapter.getItemCount() == selectedAttachmentIds.size();
                ((EditActionMode) editActionMode).setButton(android.R.id.button2, getString(selectAll ? R.string.str_select_none : R.string.str_select_all), null,
                        selectAll ? R.drawable.ic_select_all : R.drawable.ic_select_all_normal);
            }
        } else {
            boolean searching = !TextUtils.isEmpty(viewModel.getSearchFilterKey());
            startIconView.setContentDescription(startIconView.getResources().getString(searching ? R.string.back : R.string.mi_slide_menu));
        }
    }

    /**
     * 处理返回操作
     */
    private void handleBack() {
        // 处于搜索模式时，按返回键先清除搜索内容
        if (!TextUtils.isEmpty(viewModel.getSearchFilterKey())) {
            // Clearing the filter goes through the filter observer and reloads the full list with
            // autoNotify set.
            autoNotify = true;
            // 清除输入内容
            viewModel.updateSearchFilterKey("");
            return;
        }

        // 退出选择模式
        if (isSelectionMode()) {
            exitSelectionMode();
            return;
        }

        // Only reached with no search and no selection. It pops the left stack, and on pad/J18
        // also resets the right pane to welcomeFragment.
        ActionBarUtils.bindStartIcon(startIconView);
        getLeftNavController().popBackStack();
        if(isPadOrJ18()){
            NavOptions navOptions = NavigationUtils.getNavOptions()
                    .setPopUpTo(R.id.nav_right, true)
                    .build();
            getRightNavController().navigate(R.id.welcomeFragment, null, navOptions);
        }
    }

    @Override
    protected void focusFirstAccessibilityView() {
        // Applies the start-view accessibility setup after the base class picks the first focused
        // view.
        super.focusFirstAccessibilityView();
        setStartViewAccessibility();
    }

    /**
     * Custom menu ids. They must not clash with android.R.id.button1 and button2, which share the
     * same switch.
     */
    private static final int MENU_DELETE = 256;
    private static final int MENU_FORWARD = 257;
    private static final int MENU_SHARE = 258;
    /** 四种排序方式 */
    private static final int SORT_BY_DATE = 0;
    /**
     * These values are the commands stored in the view model. 0 also means newest first in
     * loadAttachmentList.
     */
    private static final int SORT_BY_TYPE = 1;
    private static final int SORT_BY_NAME = 2;
    private static final int SORT_BY_SENDER = 3;

    /**
     * 记录附件预览时间
     * @param attId 附件 id
     */
    public void recordPreviewTime(long attId) {
        // Times are collected in the view model, which onDestroyView later asks to update all
        // preview times.
        viewModel.addAttachmentPreviewTime(attId);
    }
}
