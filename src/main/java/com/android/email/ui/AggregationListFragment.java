/*
 * Shows every message of one conversation group as a scrollable list with a floating bottom
 * toolbar, and switches into a multi-select edit mode that swaps that toolbar for a selection bar.
 * Loading runs from onConversationUpdated through UIHandler to loadContent, which asks the view
 * model for messages. The view model's LiveData result reaches onLoadFinished, and bindMessages
 * then fills the adapter and asks the aggregation controller to open the matching message's
 * detail. The editMode flag is shared by the toolbar menu, the adapter and both bottom bars. It is
 * flipped only by toggleEditMode, entered through enterEditMode and left through handleBackPress.
 * In sent, draft and filtered views, message ids are cached and sent with detail requests, and
 * local read, star, move and delete actions edit the adapter's list directly. Layout listeners set
 * the list's top padding from the app bar height and choose the bottom bar background by whether
 * the list can still scroll.
 */
package com.android.email.ui;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.email.R;
import com.android.email.browse.AggregationConversationViewAdapter;
import com.android.email.browse.ConversationAccountController;
import com.android.email.browse.ConversationMessage;
import com.android.email.browse.MessageCursor;
import com.android.email.browse.ReadEmailBottomColorNavigationView;
import com.android.email.browse.SelectedConversationsNavigationView;
import com.android.email.contact.ContactEditActivity;
import com.android.email.content.ObjectCursor;
import com.android.email.oplusui.utils.NavigationBarUtil;
import com.android.email.providers.Account;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.providers.MailAppProvider;
import com.android.email.ui.aggregation.AggregationListResult;
import com.android.email.ui.aggregation.AggregationListViewModel;
import com.android.email.utils.ClickEventUtils;
import com.android.email.utils.ConversationFilterUtil;
import com.android.email.utils.Converter;
import com.android.email.utils.LogUtils;
import com.android.email.utils.NavigationMenuExtensions;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.ScreenUtils;
import com.android.email.utils.TaskBarWindowInsetsHelper;
import com.android.email.utils.Utils;
import com.android.email.utils.dcs.DcsUtils;
import com.android.email.view.kk.AbstractConversationWebViewClient;
import com.android.emailcommon.provider.EmailContent;
import com.garberex.appcompat.bottomfloatingtoolbar.COUIBottomFloatingToolbar;
import com.garberex.appcompat.bottomfloatingtoolbar.COUIBottomFloatingToolbarItemView;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.responsiveui.config.UIConfig;
import com.google.android.material.appbar.AppBarLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 邮件聚合列表Fragment，展示指定会话下的所有邮件，支持分页加载和编辑模式
 */
public class AggregationListFragment extends AbstractConversationViewFragment implements
        AggregationConversationViewAdapter.ItemClickListener,
        COUIBottomFloatingToolbar.ItemClickCallback,
        MenuItem.OnMenuItemClickListener, View.OnClickListener,
        SplitScreenHelpersCallback, ExpandChangedCallback, ConversationAccountController {

    private static final String LOG_TAG = "AggregationListFragment";

    // UI分发Handler，用于异步加载聚合数据
    @VisibleForTesting
    protected UIHandler uiHandler = null;
    // 邮件列表展示适配器
    @VisibleForTesting
    protected AggregationConversationViewAdapter messageAdapter;
    // 聚合列表ViewModel，负责数据加载
    @VisibleForTesting
    protected AggregationListViewModel viewModel;
    /**
     * True between the first 50-message request and the next loadContent call; that call clears it
     * and decides whether to fetch the remainder as a paging load.
     */
    @VisibleForTesting
    protected boolean pagingLoadPending;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Kept in a field so onDestroyView can remove the exact instance that attachScrollListener
     * added.
     */
    private RecyclerView.OnScrollListener scrollListener; // 滚动监听器，用于联动分隔线样式
    /**
     * Makes only the first loadContent call request 50 messages; it is cleared there, so every
     * later request asks for all messages with -1.
     */
    @VisibleForTesting
    protected boolean firstLoad = true;
    private CoordinatorLayout rootLayout;
    private ConversationViewProgressController progressController;
    private MenuItem editMenuItem;
    private MenuItem selectAllMenuItem;
    /**
     * While true, the toolbar shows the selection menu, the selection bar replaces the bottom
     * toolbar, and item taps toggle selection instead of opening a detail.
     */
    private boolean editMode;
    private ReadEmailBottomColorNavigationView bottomNavigationView;
    private FrameLayout navigationContainer;
    /**
     * Mirrors the view model's loading LiveData; while it is true, loadContent reschedules itself
     * one second later instead of starting an overlapping query.
     */
    private boolean loading;
    /**
     * Filled from conversation.threadId in onViewCreated and passed with every detail request, so
     * it holds the thread id of the group.
     */
    private long conversationId;
    /**
     * Messages dropped from the adapter by a local delete action, kept so mergeCachedMessages can
     * put them back in date order.
     */
    private List<ConversationMessage> removedMessages;
    private AbstractConversationViewFragment.FragmentStateRunnable stateRunnable;
    /**
     * True when every message not held by another split-screen pane is checked; it drives the
     * select-all menu title and whether a reload reselects everything.
     */
    private boolean allSelected;
    // 编辑模式下的多选导航栏
    @VisibleForTesting
    protected SelectedConversationsNavigationView selectionNavigationView;
    /**
     * First message of the most recently bound list; it feeds the bottom toolbar's navigation data
     * and makes onItemViewClick ignore taps until data has arrived.
     */
    private ConversationMessage selectedMessage;
    /**
     * A detail to open once the next non-empty load finishes; set by setPendingConversation and
     * cleared in onLoadFinished together with pendingMessageIds.
     */
    private Conversation pendingConversation;
    private long[] pendingMessageIds;
    /**
     * Latest loaded list in a sent, draft or filtered view, outbox excluded; its ids become the
     * target set whenever applySelection gets no explicit ids.
     */
    private List<ConversationMessage> cachedMessages = new ArrayList<>();
    private AggregationController aggregationController;
    private String toolbarTitle;
    private ActivityController activityController;
    /**
     * AppBar布局监听器，监听布局变化并动态调整页面内容间距
     */
    private final ViewTreeObserver.OnGlobalLayoutListener appBarLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A height of zero means the app bar has not been measured yet, so the
                    // listener stays registered and tries again on the next layout pass.
                    int height = appBarLayout != null ? appBarLayout.getMeasuredHeight() : 0;
                    if (height <= 0) {
                        LogUtils.debug(LOG_TAG,
                                "Get invalid appbar layout height, waiting next time.");
                        return;
                    }
                    // 记录当前appBar高度
                    int appBarHeight = height;
                    // Removing itself applies the padding once per registration;
                    // onConfigurationChanged registers it again so a changed app bar height is
                    // picked up.
                    try {
                        appBarLayout.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(appBarLayoutListener);
                    } catch (Exception e) {
                        LogUtils.debug(LOG_TAG, "remove global layout listener error, %s.",
                                e.getMessage());
                        return;
                    }
                    // 将RecyclerView的top padding设置为appBar高度
                    recyclerView.post(
                            () -> applyTopPadding(appBarHeight));
                    adjustLayout(recyclerView);
                }

                private void applyTopPadding(final int topPadding) {
                    final int paddingLeft = recyclerView.getPaddingLeft();
                    final int paddingRight = recyclerView.getPaddingRight();
                    final int paddingBottom = recyclerView.getPaddingBottom();
                    recyclerView.setPadding(paddingLeft, topPadding, paddingRight, paddingBottom);
                }
            };
    private boolean layoutPending = false;
    /**
     * Posted 150 ms after each bind; it registers a one-shot layout listener that rechecks the
     * bottom bar background after the list's next layout. The immediate check below runs only
     * until such a layout has happened once, because layoutPending is never set back to false.
     */
    private final Runnable delayedLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (recyclerView != null) {
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (recyclerView != null) {
                                    recyclerView.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                }
                                layoutPending = true;
                                updateToolbarBackground();
                            }
                        });
                if (!layoutPending) {
                    updateToolbarBackground();
                }
            }
        }
    };
    /**
     * Re-lays out both bottom bars; it is posted 10 ms late after visibility or inset changes, and
     * onDestroyView cancels it on the bottom bar.
     */
    private final Runnable requestLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (bottomNavigationView != null) {
                bottomNavigationView.requestLayout();
            }
            if (selectionNavigationView != null) {
                selectionNavigationView.requestLayout();
            }
        }
    };


    /**
     * 为RecyclerView添加滚动监听，联动分隔线的样式
     */
    private void attachScrollListener(View dividerToolbar) {
        // Runs from a post on the app bar queued by setupViews; the height and offset read here
        // stay captured in the listener for as long as that listener lives.
        int appBarMeasuredHeight = appBarLayout.getMeasuredHeight();
        // 获取分隔线最大偏移量
        int maxOffset =
                ResourcesUtils.getDimensionPixelSize(R.dimen.divider_width_change_offset);
        AppBarLayout.LayoutParams layoutParams =
                (AppBarLayout.LayoutParams) dividerToolbar.getLayoutParams();
        RecyclerView.OnScrollListener scrollListener = createScrollListener(dividerToolbar,
                layoutParams, appBarMeasuredHeight, maxOffset);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * 设置导航栏隐藏；
     */
    private void setNavigationBarHidden() {
        // The same fit call that onCreate makes; it is used as one of the task bar inset
        // callbacks.
        NavigationBarUtil.applyFragmentNavigationBarFit(this, true, true);
    }

    // 延迟请求底部导航栏重新布局
    private void requestBottomLayout() {
        if (bottomNavigationView != null) {
            // Posting the shared runnable rather than calling requestLayout directly lets
            // onDestroyView cancel it with removeCallbacks.
            bottomNavigationView.postDelayed(requestLayoutRunnable, 10);
        }
    }

    /**
     * 设置加载状态标志
     *
     * @param value 是否正在加载
     */
    private void setLoading(Boolean value) {
        // Only the flag is stored; loadContent reads it to defer new requests while a query is
        // running.
        loading = value;
        LogUtils.debug(LOG_TAG, "mLoading=%b", loading);
    }


    /**
     * 按邮件发送时间降序排列
     */
    private static int compareByDateDesc(ConversationMessage lhs, ConversationMessage rhs) {
        // Sorts newer messages first: a message at 1000 ms compares before one at 500 ms, and
        // equal timestamps compare as 0.
        return lhs.dateMillis > rhs.dateMillis ? -1 : (lhs.dateMillis < rhs.dateMillis ? 1 : 0);
    }

    /**
     * 创建AggregationListFragment实例
     */
    public static AggregationListFragment newInstance(Bundle bundle,
            Conversation conv) {
        // Copies the caller's bundle so adding the conversation under the "conversation" key
        // leaves the original bundle unchanged.
        Bundle args = new Bundle(bundle);
        args.putParcelable("conversation", conv);
        AggregationListFragment fragment = new AggregationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 根据编辑模式动态切换页面元素显示状态
     */
    private void updateViewVisibility() {
        // The bottom toolbar container and the selection bar are never shown together; edit mode
        // shows only the selection bar.
        navigationContainer.setVisibility(editMode ? View.GONE : View.VISIBLE);
        selectionNavigationView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        if (editMode) {
            selectionNavigationView.refreshMenu();
        }
        bottomNavigationView.postDelayed(requestLayoutRunnable, 10);
    }

    /**
     * 更新toolbar中选择全部按钮的显示文本
     *
     * @param selectAll true 当前为选择全部状态，按钮显示"取消选择"；
     *                  false 当前为未选择全部状态，按钮显示"选择全部"；
     */
    private void refreshSelectAllTitle(boolean selectAll) {
        // Reads the item from the toolbar's current menu on each call, so it returns without a
        // change while the selection menu is not inflated.
        Menu menu = toolbar.getMenu();
        if (menu == null) {
            LogUtils.debug(LOG_TAG, "refreshMenuContent menu is null");
            return;
        }
        MenuItem selectAllMenuItem = menu.findItem(R.id.select_all);
        if (selectAllMenuItem == null) {
            LogUtils.debug(LOG_TAG, "refreshMenuContent menuItem is null");
            return;
        }
        selectAllMenuItem.setTitle(
                selectAll ? getResources().getString(R.string.str_select_none)
                        : getResources().getString(R.string.str_select_all));
    }

    /**
     * 全选所有可选的邮件，跳过被其他分屏占用的邮件
     */
    private void selectAllMessages() {
        // Rebuilds the checked set from scratch: it clears it, then checks each message not open
        // in another split-screen helper. With three messages and one of them open elsewhere, two
        // are checked and allSelected ends false, so the menu keeps offering "select all".
        selectionNavigationView.clearChecked();
        List<ConversationMessage> arrays = messageAdapter.getMessages();
        int size = arrays.size();
        boolean notChecked = false;
        for (int i = 0; i < size; i++) {
            ConversationMessage msg = arrays.get(i);
            if (ConversationViewManager
                    .isOtherHelperActive(String.valueOf(msg.id), null)) {
                notChecked = true;
                continue;
            }
            setConversationSelected(msg, true);
        }
        // 根据是否有邮件未能选中，设置全选标志
        allSelected = !notChecked;
        // 刷新列表UI
        messageAdapter.selectAll();
        messageAdapter.notifyDataSetChanged();
        refreshSelectAllMenu();
        // 更新标题和底部导航
        updateTitle();
        selectionNavigationView.refreshMenu();
    }

    /**
     * 切换全选/取消全选，根据当前全选状态切换
     */
    private void toggleSelectAll() {
        if (messageAdapter == null) {
            return;
        }
        // When everything is already selected, the same menu action clears all selections instead
        // of selecting again.
        if (allSelected) {
            exitSelectionMode(false);
            updateTitle();
        } else {
            selectAllMessages();
        }
    }

    /**
     * 退出选择模式，清除邮件选中状态，刷新底部栏状态
     */
    private void exitSelectionMode(boolean isActionDetach) {
        // Clears the adapter marks and the selection bar's checked set but does not leave edit
        // mode; handleBackPress pairs it with toggleEditMode for that. isActionDetach is passed on
        // to the selection bar's menu state update.
        allSelected = false;
        if (messageAdapter != null) {
            messageAdapter.clearSelection();
            messageAdapter.notifyDataSetChanged();
        }
        refreshSelectAllMenu();
        selectionNavigationView.clearChecked();
        selectionNavigationView.updateMenuState(isActionDetach);
    }

    /**
     * 加载选择模式菜单
     */
    private void inflateSelectionMenu() {
        // Replaces the whole toolbar menu; onPrepareOptionsMenu calls this on every menu
        // preparation in edit mode, so the selection items are rebuilt after any menu
        // invalidation.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_toolbar_selecion_mode);
        Menu topMenu = toolbar.getMenu();
        selectAllMenuItem = topMenu.findItem(R.id.select_all);
        refreshSelectAllMenu();
        topMenu.findItem(R.id.cancel_select).setOnMenuItemClickListener(this);
        selectAllMenuItem.setOnMenuItemClickListener(this);
        toolbar.setIsTitleCenterStyle(true);
        toolbar.setForegroundGravity(Gravity.CENTER_VERTICAL);
        // In selection mode the toolbar has no back arrow; leaving goes through the cancel item or
        // the back press.
        toolbar.setNavigationIcon(null);
    }

    private void updateBottomNavigation(ReadEmailBottomColorNavigationView bottomView,
            List<ConversationMessage> messages) {

    }

    /**
     * 构建Conversation并更新选中状态
     */
    private void setConversationSelected(ConversationMessage msg, boolean selected) {
        // The selection bar works on Conversation objects, so a light one is built from the
        // message's id, uri, read and starred flags. Passing true always checks the message;
        // passing false toggles it, so a second tap on the same row unchecks it.
        Conversation.Builder isSelect = new Conversation.Builder()
                .setId(msg.id)
                .setUri(msg.uri)
                .setRead(msg.read)
                .setStarred(msg.starred);
        Conversation buildConv = isSelect.build();
        if (selected) {
            // 标记会话为选中状态
            selectionNavigationView.checkConversation(buildConv);
        } else {
            // 切换会话的选中/取消选中状态
            selectionNavigationView.toggleConversation(buildConv);
        }
    }

    private void refreshSelectAllMenu() {
        refreshSelectAllTitle(allSelected);
    }

    /**
     * 绑定邮件列表数据，设置适配器并处理初始选中项
     *
     * @param messages 邮件列表
     */
    private void bindMessages(List<ConversationMessage> messages) {
        // The list must not be empty; onLoadFinished only calls this for a non-empty list. Its
        // first element becomes selectedMessage and the controller's conversation id.
        selectedMessage = messages.get(0);
        aggregationController.setConversationId(selectedMessage.id);
        navigationContainer.setVisibility(View.VISIBLE);
        bottomNavigationView.updateNavigationData(getAccount(), selectedMessage);
        // 更新底部导航栏展示
        bottomNavigationView.setCurrentFolder(folder, true);
        NavigationBarUtil.applyFragmentNavigationBarFit(this, false, true);

        // 注册所有邮件的屏幕分割监听器
        registerMessageListeners(messages);

        progressController.hide();
        // The adapter is created on the first bind and reused afterwards; the list is given the
        // adapter again only if it currently holds a different one.
        if (messageAdapter == null) {
            messageAdapter = new AggregationConversationViewAdapter(
                    getActivityContext(), getLoaderManager(),
                    activity.getAccountController(), aggregationController,
                    this, messages, activity.getContactLoaderCallbacks(), editMode);
            messageAdapter.setItemClickListener(this);
            recyclerView.setAdapter(messageAdapter);
        } else {
            messageAdapter.setMessages(messages);
            if (recyclerView.getAdapter() != messageAdapter) {
                recyclerView.setAdapter(messageAdapter);
            }
        }
        // 展示与当前会话对应的邮件详情
        for (ConversationMessage message : messages) {
            if (conversation.id == message.id) {
                applySelection(message.uri, null);
                break;
            }
        }
        //延迟更新列表
        if (recyclerView != null) {
            // Repeats the background check after the new rows have been laid out, since the
            // immediate call below still sees the list's layout from before this bind.
            recyclerView.postDelayed(delayedLayoutRunnable, 150);
        }
        updateToolbarBackground();
    }

    /**
     * 注册所有邮件的屏幕分割回调监听器（含非选中邮件）
     */
    private void registerMessageListeners(List<ConversationMessage> messages) {
        for (ConversationMessage msg : messages) {
            ConversationViewManager
                    .addSplitScreenHelpersCallback(String.valueOf(msg.id), this);
        }
    }

    /**
     * 更新Toolbar标题，根据选中数量显示不同文案
     * 无选中：显示"选择项目"；有选中：显示"已选中X封邮件"
     */
    private void updateTitle() {
        // With three selected messages the title is the plural text formatted with 3; with none,
        // or with no adapter, it is the plain "select item" text.
        int size = messageAdapter == null ? 0 : messageAdapter.getSelectedCount();
        // 根据选中数量更新Toolbar标题文案
        if (size >= 1) {
            toolbar.setTitle(
                    ResourcesUtils.getQuantityStringWithArgs(R.plurals.num_selected, size, size));
        } else {
            toolbar.setTitle(R.string.select_item);
        }
    }

    /**
     * 初始化视图组件，配置RecyclerView、AppBarLayout、Toolbar、底部导航栏等
     */
    private void setupViews() {
        recyclerView = rootLayout.findViewById(R.id.rlv_conversation);
        // With nested scrolling off, the list does not pass its scrolls to the coordinator layout;
        // the divider under the toolbar follows the scroll listener instead.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        layoutManager = new LinearLayoutManager(getActivityContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacesItemDecoration());
        // 禁用RecyclerView的ItemAnimator的change动画
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator)
                    .setSupportsChangeAnimations(false);
        }

        // 监听AppBarLayout布局，以设置列表的顶部间距
        appBarLayout = rootLayout.findViewById(R.id.app_bar_layout);
        // Registers the padding listener; it removes itself after its first call that sees a
        // measured app bar.
        appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(appBarLayoutListener);
        View dividerToolbar = rootLayout.findViewById(R.id.divider_toolbar);
        appBarLayout.post(() -> {
            attachScrollListener(dividerToolbar);
        });
        toolbar = rootLayout.findViewById(R.id.common_toolbar);
        bottomNavigationView = rootLayout.findViewById(R.id.navigation_tool);
        navigationContainer = rootLayout.findViewById(R.id.fl_navigation_tool);
        bottomNavigationView.registerItemClick(this);
        bottomNavigationView.setConversationViewHeaderCallbacks(this);
        bottomNavigationView.setViewClickListener(this);
        selectionNavigationView = rootLayout.findViewById(R.id.selection_navigation_tool);
        // 设置全面屏手势底边距监听
        TaskBarWindowInsetsHelper.setupTaskBarInsets(requireActivity(), recyclerView, () -> {
            setNavigationBarHidden();
        }, () -> {
            requestBottomLayout();
        });
    }


    /**
     * 初始化ViewModel及LiveData观察者
     */
    private void setupViewModel() {
        // The view model is scoped to the fragment, so it and its last result outlive a view
        // rebuild; the observers are bound to the view lifecycle, so a new view receives the
        // latest result in onLoadFinished again.
        viewModel = new ViewModelProvider(this).get(AggregationListViewModel.class);
        viewModel.getLoading().observe(getViewLifecycleOwner(), this::setLoading);
        viewModel.getResult().observe(getViewLifecycleOwner(), this::onLoadFinished);
    }


    @Override
    public void onItemLongClick(View convertView,
            ConversationMessage conversationMessage, int position) {
        // The mode is captured before enterEditMode flips it, so only the long press that starts
        // edit mode selects the pressed message. A message in use by another pane still starts
        // edit mode but stays unselected.
        boolean activeEditMode = !editMode;
        // 从导航模式切换到编辑模式的交互
        enterEditMode();
        // 检查消息对应的会话是否被其他Fragment占用
        if (ConversationViewManager.isConversationInUse(String.valueOf(conversationMessage.id))) {
            return;
        }
        if (activeEditMode) {
            setConversationSelected(conversationMessage, false);
        }
        // With a single message, selecting it is already a full selection, so the menu switches to
        // "select none" at once.
        if (getMessageCount() == 1) {
            // 仅一封邮件，自动标记为全选
            allSelected = true;
            refreshSelectAllMenu();
        }
    }

    /**
     * 进入编辑多选模式
     */
    private void enterEditMode() {
        // Returns early in edit mode, so repeated long presses do not clear the current selection.
        if (editMode) {
            return;
        }
        selectionNavigationView.clearChecked();
        inflateSelectionMenu();
        toggleEditMode();
    }

    /**
     * 切换编辑模式，更新按钮显示/隐藏状态
     */
    private void toggleEditMode() {
        editMode = !editMode;
        // The controller is told to keep the detail open for as long as edit mode lasts.
        aggregationController.setKeepDetailOpen(editMode);
        // 设置选择所有菜单是否可见
        if (selectAllMenuItem != null) {
            selectAllMenuItem.setVisible(editMode);
        }
        if (editMenuItem != null) {
            // 设置编辑模式是否可见
            editMenuItem.setVisible(!editMode);
        }
        if (messageAdapter != null) {
            // 更新适配器的编辑模式
            messageAdapter.setEditMode(editMode);
            messageAdapter.notifyDataSetChanged();
        }
        updateViewVisibility();
    }


    private RecyclerView.OnScrollListener createScrollListener(View dividerToolbar,
            AppBarLayout.LayoutParams layoutParams,
            int appBarLayoutHeight, int maxOffset) {
        // The listener is built once per view and cached in the field. Later calls return the same
        // instance, so the divider, layout params, app bar height and offset captured on the first
        // call stay in use. onDestroyView removes this same instance and clears the field.
        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    float alpha;
                    // dy is the change of this scroll step, not the total offset. With a 150 px
                    // app bar, a step of -20 hides the divider and indents it 150 px on both
                    // sides, and a step of 200 shows it at full width with no margins.
                    if (dy <= 0) {
                        alpha = 0f;
                        layoutParams.setMargins(appBarLayoutHeight, 0, appBarLayoutHeight, 0);
                    } else if (dy >= appBarLayoutHeight) {
                        alpha = 1f;
                        layoutParams.setMargins(0, 0, 0, 0);
                    } else {
                        alpha = 1f;
                        layoutParams.setMargins((int) (maxOffset * 0f),
                                layoutParams.topMargin, (int) (maxOffset * 0f),
                                layoutParams.bottomMargin);
                    }
                    dividerToolbar.setAlpha(alpha);
                    dividerToolbar.setLayoutParams(layoutParams);
                }
            };
        }
        return scrollListener;
    }

    private void updateToolbarBackground() {
        if (recyclerView != null) {
            // canScrollVertically(1) is true while content remains below the visible area; only
            // then does the toolbar container get the gradient drawable, otherwise its background
            // is removed.
            final boolean isScrollable = recyclerView.canScrollVertically(1);
            if (isScrollable) {
                LogUtils.debug(LOG_TAG, "content exceeds one screen");
                if (navigationContainer != null) {
                    navigationContainer.setBackgroundResource(R.drawable.bg_gradient_floating_toolbar);
                }
            } else {
                LogUtils.debug(LOG_TAG, "the content does not exceed one screen");
                if (navigationContainer != null) {
                    navigationContainer.setBackground(null);
                }
            }
        }
    }

    @Override
    public void onSenderClick(String name, String address) {
        if (conversation != null) {
            // The account is looked up from the conversation's account uri, not taken from the
            // fragment's account field.
            Account account = MailAppProvider.getAccountFromAccountUri(conversation.accountUri);
            ContactEditActivity.openContactDetails(getActivityContext(), account, name, address);
        }
    }

    @Override
    protected void printConversation() {
        LogUtils.debug(LOG_TAG, "printConversation: ");
    }

    /**
     * 加载会话聚合数据
     */
    @SuppressLint("getLastPathSegmentRisk")
    protected void loadContent() {
        // Needs an account, folder, conversation and conversation uri; if any is missing it
        // returns without scheduling a retry, so only a later update can trigger loading again.
        if (account == null || folder == null || conversation == null) {
            LogUtils.debug(LOG_TAG,
                    "loadContent failed owe to account is null: %b, or folder is null: %b or conv is null: %b",
                    account == null, folder == null, conversation == null);
            return;
        }
        Uri uri = getConversationUri();
        if (uri == null) {
            LogUtils.debug(LOG_TAG, "loadContent failed and uri is null");
            return;
        }
        // Dropping queued triggers first leaves at most one pending call; while a load runs, the
        // call is retried one second later so queries never overlap.
        uiHandler.removeMessages(1);
        if (loading) {
            uiHandler.sendEmptyMessageDelayed(1, 1 * 1000);
            return;
        }
        // Paging runs in two steps. The first call asks for 50 messages and sets
        // pagingLoadPending. The next call sends request -1 with isPaging true to load the rest,
        // unless the adapter holds fewer than 50 items: the first page held everything, and the
        // call is a reload of the changed group. Every later call sends request -1 with isPaging
        // false.
        int request = -1;
        // 首次加载只请求第一页，并标记后续需要补充加载
        boolean isPaging = false;
        if (firstLoad) {
            pagingLoadPending = true;
            firstLoad = false;
            request = 50;
        } else if (pagingLoadPending) {
            pagingLoadPending = false;
            // With 50 rows bound the follow-up is a paging load, with 12 rows it is not, and a
            // null adapter, meaning the first page has not been bound yet, also counts as paging.
            isPaging = messageAdapter == null || messageAdapter.getItemCount() >= 50;
        }
        // The query key is null outside sent, draft and filtered views; the inbox flag and the
        // last path segment of the account uri are sent with the request.
        viewModel.loadConversationMessages(uri, request, getConversationQueryKey(), isPaging,
                folder.isInbox(), conversation.accountUri.getLastPathSegment());
    }

    @Override
    public void onExpand() {
        adjustLayout(recyclerView);
    }

    public void onLoadFinished(AggregationListResult result) {
        List<ConversationMessage> list = result == null ? null : result.getMessageList();
        LogUtils.debug(LOG_TAG, "onLoadFinished  count=%d", list == null ? -1 : list.size());
        // Results that arrive after the fragment is detached are dropped; a null or empty list
        // makes the controller clear its selected conversation instead.
        if (!isAdded()) {
            return;
        }
        if (list != null && !list.isEmpty()) {
            // On tablet UI in an inbox, the group is kept only if a message's mailbox maps to a
            // type equal to the current folder's type; an empty type map counts as a match.
            // Otherwise nothing is bound and the controller leaves the group.
            if (result.getFolderTypes() != null && folder != null && folder.isInbox()) {
                if (ScreenUtils.isTabletUiEnabled(getContext())) {
                    Map<?, ?> folderTypes = result.getFolderTypes();
                    boolean isInbox = false;
                    if (!folderTypes.isEmpty()) {
                        for (ConversationMessage message : list) {
                            Integer type = (Integer) folderTypes.get(message.mailbox);
                            if (type != null && type == folder.type) {
                                isInbox = true;
                                break;
                            }
                        }
                    } else {
                        isInbox = true;
                    }
                    if (!isInbox) {
                        //没有相同的folder id 需要回到列表页
                        LogUtils.debug(LOG_TAG, "no message in inbox folder, back to conversation list mode");
                        aggregationController.clearSelectedConversation();
                        return;
                    }
                }
            }
            // 绑定数据到Adapter，展示聚合邮件列表
            bindMessages(list);
            // A reload reselects all messages only when select-all was already on and the result
            // reports a first all-messages query.
            if (allSelected && result.getFirstAllQuery()) {
                selectAllMessages();
            }
            // 已发送、草稿、发件箱文件夹：计算未读/星标状态并更新会话状态
            if (folder != null
                    && (folder.isOutbox() || folder.isDraft()
                    || folder.isSent()
                    || shouldUseFilter())) {
                // readStars[0] is true when any message is unread and readStars[1] when any is
                // starred; both go to the controller with the message count. Outbox lists update
                // the status but are not cached.
                boolean[] readStars = computeReadStarFlags(list);
                if (!folder.isOutbox()) {
                    cachedMessages = list;
                }
                aggregationController.updateConversationStatus(readStars[0], readStars[1],
                        list.size());
            }
            // A pending selection from setPendingConversation is applied first, then the
            // controller's detailConversation; each is cleared after use, so it opens only once.
            if (pendingConversation != null) {
                applySelection(pendingConversation.uri, pendingMessageIds);
                pendingMessageIds = null;
                pendingConversation = null;
            }
            Conversation detail = aggregationController.detailConversation;
            if (detail != null) {
                applySelection(detail.uri, null);
                aggregationController.detailConversation = null;
            }
            updateBottomNavigation(bottomNavigationView, list);
        } else {
            aggregationController.clearSelectedConversation();
        }

    }

    /**
     * Adds locally deleted messages back into the adapter's own list, sorts it newest first and
     * redraws it; removedMessages is emptied, so a second call adds nothing.
     */
    public void mergeCachedMessages() {
        if (removedMessages != null && !removedMessages.isEmpty()) {
            List<ConversationMessage> messages = messageAdapter.getMessages();
            messages.addAll(removedMessages);
            removedMessages.clear();
            messages.sort(
                    (lhs, rhs) -> compareByDateDesc(lhs, rhs));
            messageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean shouldShowPrintInOverflow() {
        LogUtils.debug(LOG_TAG, "shouldShowPrintInOverflow: ");
        return false;
    }

    /**
     * Each id is matched by comparing string forms in a linear scan of the adapter list; ids not
     * found are skipped, and matches are removed through the adapter's removeItem.
     */
    public void removeMessagesByIds(HashSet<Long> messagesIds) {
        if (messageAdapter == null || messagesIds == null || messagesIds.isEmpty()) {
            return;
        }

        for (long msgId : messagesIds) {
            int removePosition = -1;
            for (int index = 0; index < messageAdapter.getMessages().size(); index++) {
                ConversationMessage message = messageAdapter.getMessages().get(index);
                if (TextUtils.equals(Converter.toStringValue(msgId),
                        Converter.toStringValue(message.id))) {
                    removePosition = index;
                    break;
                }
            }
            if (removePosition != -1) {
                messageAdapter.removeItem(removePosition);
            }
        }
    }

    /**
     * Creates the handler on first use; clearing queued triggers before sending a new one folds a
     * burst of updates into a single loadContent call.
     */
    public void onConversationUpdated() {
        LogUtils.debug(LOG_TAG, "onConversationUpdated ");
        if (uiHandler == null) {
            uiHandler = new UIHandler(this);
        } else {
            uiHandler.removeMessages(1);
        }
        uiHandler.sendEmptyMessage(1);
    }

    @Override
    protected boolean isModeValid(int mode) {
        // Valid only for a supported mode while the controller is in aggregation mode and not
        // showing a single conversation detail.
        return ViewMode.isSupportedMode(mode) && aggregationController.isAggregationMode()
                && !aggregationController.isConversationDetailMode();
    }

    @Override
    boolean supportsMessageTransforms() {
        LogUtils.debug(LOG_TAG, "supportsMessageTransforms: ");
        return false;
    }

    public int getMessageCount() {
        return messageAdapter == null ? 0 : messageAdapter.getItemCount();
    }

    @Override
    public void onItemClick(View convertView, ConversationMessage data,
            int position) {
        if (editMode) {
            // In edit mode the all-selected flag and title are computed from the adapter's counts
            // before the selection bar toggle below; with 4 of 4 selected, allSelected becomes
            // true.
            allSelected = messageAdapter.getSelectedCount() == messageAdapter.getItemCount();
            refreshSelectAllMenu();
            updateTitle();
            setConversationSelected(data, false);
        } else {
            // Outside edit mode a tap opens the detail with no explicit ids, so sent, draft and
            // filtered views fall back to every cached id.
            applySelection(data.uri, null);
        }
    }

    /**
     * Held until the next load that has data; onViewCreated also hides the aggregation view while
     * a pending conversation is set.
     */
    public void setPendingConversation(Conversation conv, long[] messagesIds) {
        pendingConversation = conv;
        pendingMessageIds = messagesIds;
    }

    /**
     * Consumes the back press in edit mode by restoring the action bar, clearing the selection and
     * leaving edit mode; outside edit mode it returns false so the caller handles the press.
     */
    public boolean handleBackPress() {
        if (editMode) {
            // 重新设置ActionBar并刷新菜单
            updateActionBar();
            // 从编辑模式恢复到导航模式
            exitSelectionMode(true);
            toggleEditMode();
            return true;
        }
        return false;
    }

    @Override
    public int getConversationFlags() {
        // The base flag depends on the folder kind and the added flag on the filter setting: a
        // sent folder with filter one gives 17 | 0x10 = 17, and an inbox without it gives 1 | 4 =
        // 5.
        int flag = (folder.isSent() || folder.isDraft())
                ? 17
                : 1;

        return ConversationFilterUtil.isFilterOne() ? flag | 0x10 :
                flag | 4;
    }

    public void applySelection(Uri conversationUri, long[] messagesIds) {
        // In sent, draft or filtered views the request carries a set of message ids, either the
        // given ids or every cached id when none are given, with duplicates collapsed; elsewhere
        // only the uri is sent.
        if (folder != null && (folder.isDraft() || folder.isSent() || shouldUseFilter())) {
            HashSet<Long> targetIds = new HashSet();
            if (messagesIds == null) {
                for (int i = 0, totalSize = cachedMessages.size(); i < totalSize; i++) {
                    targetIds.add(cachedMessages.get(i).id);
                }
            } else {
                for (long id : messagesIds) {
                    targetIds.add(id);
                }
            }
            aggregationController.requestAggregationDetail(conversationId,
                    conversationUri, targetIds);
        } else {
            aggregationController.requestConversationDetail(conversationId, conversationUri);
        }
    }

    /**
     * Edits the local list only in sent, draft or filtered views. Read and star set the flag to
     * markAll on each checked message, move drops it, and delete drops it and keeps it in
     * removedMessages. Iterator.remove is used so the list can shrink during the loop; other
     * action ids change nothing but still redraw the list.
     */
    public void applyNavigationAction(int actionId, HashSet<Long> checkedMessageIds, boolean markAll) {
        if (folder == null) {
            return;
        }
        if (!folder.isDraft() && !folder.isSent() && !shouldUseFilter()) {
            return;
        }
        Iterator<ConversationMessage> iterator = messageAdapter.getMessages().iterator();
        while (iterator.hasNext()) {
            ConversationMessage message = iterator.next();
            if (checkedMessageIds.contains(message.id)) {
                if (actionId == R.id.navigation_read) {
                    message.read = markAll;
                } else if (actionId == R.id.navigation_star) {
                    message.starred = markAll;
                } else if (actionId == R.id.navigation_move) {
                    iterator.remove();
                } else if (actionId == R.id.navigation_delete) {
                    iterator.remove();
                    if (removedMessages == null) {
                        removedMessages = new ArrayList();
                    }
                    removedMessages.add(message);
                }
            }
        }
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Wraps one id in a set so a single message goes through the same path as a multi-selection.
     */
    public void applyNavigationActionToOne(long messageId, int actionId, boolean markAll) {
        HashSet<Long> messageIds = new HashSet<>();
        messageIds.add(messageId);
        applyNavigationAction(actionId, messageIds, markAll);
    }

    @Override
    public Uri buildMessageListUri(Conversation conversation) {
        // Returns null when the account, folder or conversation is missing. The path is the
        // conversation id, and the query carries the account key, the folder uri's last segment
        // and the thread id as subjectId; includeSent=1 is added only when the folder reports
        // capability 2 and no filter applies.
        if (account == null || folder == null || conversation == null) {
            return null;
        }
        Uri.Builder builder = EmailContent.MESSAGE_LIST_URI
                .buildUpon()
                .appendPath(Converter.toStringValue(conversation.id))
                .appendQueryParameter("accountKey",
                        Converter.toStringValue(account.getId()))
                .appendQueryParameter("folderId", folder.uri.getLastPathSegment())
                .appendQueryParameter("subjectId",
                        Converter.toStringValue(conversation.threadId));
        if (folder.supportsCapability(2) && !shouldUseFilter()) {
            builder.appendQueryParameter("includeSent", "1");
        }
        Uri uri = builder.build();
        LogUtils.debug(LOG_TAG, "getMessageListUri: uri=" + uri);
        return uri;
    }

    @Override
    public void onCollapse() {
    }

    @Override
    public void onSplitScreenEvent(@NonNull String conversationId, int event) {
        // Any split-screen event for any registered message redraws every row, since rows reflect
        // which messages other panes hold.
        if (messageAdapter != null && messageAdapter.getMessages() != null) {
            messageAdapter.notifyDataSetChanged();
            updateBottomNavigation(bottomNavigationView, messageAdapter.getMessages());
        }
    }


    @Override
    protected void handleForward() {
    }

    @Override
    protected void handleReply() {
        LogUtils.debug(LOG_TAG, "handleReply: ");
    }

    @Override
    protected void handleReplyAll() {
        LogUtils.debug(LOG_TAG, "handleReplyAll: ");
    }


    @Override
    protected void onMessageCursorLoaded(
            Loader<ObjectCursor<ConversationMessage>> cursorLoader, MessageCursor newSet,
            MessageCursor oldSet) {
    }

    @Override
    protected void markConversationRead(boolean starred) {
        // The parameter named starred selects the path. True batch-marks the conversation read
        // through the controller, but skips a pending conversation whose cursor is missing or
        // loaded. False goes through the activity's conversation updater with getConversationFlags
        // and stops if the updater reports failure. Both successful paths end in
        // notifyReadStateChanged.
        if (starred) {
            MessageCursor messageCursor = getMessageCursor();
            if (conversation.isPending()
                    && (getMessageCursor() == null
                    || messageCursor.isLoaded())) {
                return;
            }
            aggregationController.batchMarkRead(1,
                    Arrays.asList(conversation), true);
        } else {
            if (activity == null) {
                LogUtils.warn(LOG_TAG, "give up mark read by illegal activity.");
                return;
            }
            if (!activity.getConversationUpdater().markConversation(conversation, getConversationFlags())) {
                return;
            }
        }
        notifyReadStateChanged();
    }

    public void dismissEditMode() {
        handleBackPress();
    }

    @Override
    protected void onActionMenuClosed() {
    }

    @Override
    protected void onLoaderEvent(int actionId, Bundle data) {
        // Action 3 resets the load state and shows the progress view according to isLoading,
        // action 9 reloads the messages, and every other action is ignored.
        switch (actionId) {
            case 3:
                clearLoadState();
                progressController.showLoading(isLoading());
                break;
            case 9:
                loadContent();
                break;
        }
    }

    protected boolean shouldUseFilter() {
        return ConversationFilterUtil.isFilterOne();
    }

    public View findSelectionViewById(int resId) {
        return selectionNavigationView == null ? null : selectionNavigationView.findViewById(resId);
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Stops scanning once both an unread and a starred message have been seen. For read+starred
     * followed by unread, the result is {true, true} after the second message; an empty list gives
     * {false, false}.
     */
    public boolean[] computeReadStarFlags(List<ConversationMessage> messages) {
        boolean[] result = new boolean[]{false, false};
        boolean unreadFound = false;
        boolean starFound = false;
        int msgSize = messages.size();
        for (int i = 0; i < msgSize; i++) {
            ConversationMessage msg = messages.get(i);
            if (!msg.read) {
                result[0] = true;
                unreadFound = true;
            }

            if (msg.starred) {
                result[1] = true;
                starFound = true;
            }
            if (starFound && unreadFound) {
                break;
            }
        }
        return result;
    }

    /**
     * 已发送、草稿或过滤模式下返回当前会话的查询键，否则返回null
     */
    public String getConversationQueryKey() {
        if (folder == null) {
            return null;
        }
        if (!folder.isSent() && !folder.isDraft() && !shouldUseFilter()) {
            return null;
        }
        return conversation != null ? conversation.queryKey : null;
    }

    /**
     * 返回缓存邮件的id数组
     */
    public long[] getCachedMessageIds() {
        // Ids keep the order of cachedMessages; the array is empty until a sent, draft or filtered
        // load has cached a list.
        long[] ids = new long[cachedMessages.size()];
        for (int i = 0, size = cachedMessages.size(); i < size; i++) {
            ids[i] = cachedMessages.get(i).id;
        }
        return ids;
    }

    @Override
    public void onMoveClicked(View anchor) {
        performNavigationAction(R.id.navigation_moving, anchor);
    }

    @Override
    public void onDeleteClicked() {
        DcsUtils.trackEvent("Folder", "subject_delete", null);
        performNavigationAction(R.id.navigation_delete, null);
    }

    @Override
    public void onUserVisibleHintChanged() {
        LogUtils.debug(LOG_TAG, "onUserVisibleHintChanged: ");
    }

    @Override
    protected boolean performNavigationAction(int id, View anchor) {
        // Delete and move from the bottom toolbar act on the whole group: every message is checked
        // in the selection bar, and then the bar dispatches the matching action. The method
        // returns true for every id.
        if (R.id.navigation_delete == id || R.id.navigation_moving == id) {
            selectionNavigationView.clearChecked();
            List<ConversationMessage> messages = messageAdapter.getMessages();
            for (int i = 0, size = messages.size(); i < size; i++) {
                setConversationSelected(messages.get(i), true);
            }
            if (R.id.navigation_delete == id) {
                selectionNavigationView.dispatchNavigationAction(null,
                        com.android.email.R.id.navigation_delete);
            }
            if (R.id.navigation_moving == id) {
                selectionNavigationView.dispatchNavigationAction(null, com.android.email.R.id.navigation_move);
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only records a tracking event for the send icon; no other click is handled here.
        if (R.id.iv_send == id) {
            DcsUtils.trackEvent("Folder", "subject_replay", null);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new configuration can change the app bar height, so the one-shot padding listener is
        // registered again.
        appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(appBarLayoutListener);
    }

    /**
     * 初始化WebViewClient、Toolbar标题，并设置导航栏样式
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The account may not be known yet; the web view client then receives -1 as its account
        // key.
        webViewClient = new AbstractConversationWebViewClient(account != null ? account.accountKey() : -1);
        if (conversation != null) {
            toolbarTitle =
                    Utils.getSubjectTitle(ResourcesUtils.getApplicationContext(),
                            conversation.subject);
        }
        NavigationBarUtil.applyFragmentNavigationBarFit(this, true, true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The base menu is skipped in edit mode; onPrepareOptionsMenu inflates the selection menu
        // instead.
        if (editMode) {
            return;
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * 加载布局文件
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View rootView =
                inflater.inflate(R.layout.list_conversation_fragment, container, false);
        rootLayout = (CoordinatorLayout) rootView;
        progressController =
                new ConversationViewProgressController(this, getHandler());
        progressController.bindViews(rootView);
        // setupViews finds every view through rootLayout, so it must run after rootLayout is
        // assigned just above.
        setupViews();
        initConversationView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Removes every listener, callback and posted runnable tied to this view and empties the
        // message caches. scrollListener is nulled so the next view gets a fresh listener built
        // around its own divider and app bar height.
        super.onDestroyView();
        if (appBarLayout != null) {
            appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
                    appBarLayoutListener);
        }
        if (recyclerView != null && scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        scrollListener = null;
        ConversationViewManager.removeSplitScreenHelpersCallback(this);
        if (messageAdapter != null) {
            messageAdapter.clear();
        }
        if (progressController != null) {
            progressController.release();
            progressController = null;
        }
        if (recyclerView != null) {
            recyclerView.removeCallbacks(delayedLayoutRunnable);
        }
        if (selectionNavigationView != null) {
            selectionNavigationView.clearChecked();
        }
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(null);
        }
        if (bottomNavigationView != null) {
            bottomNavigationView.setViewClickListener(null);
            bottomNavigationView.removeCallbacks(requestLayoutRunnable);
            bottomNavigationView.unRegisterItemClick();
            bottomNavigationView.setConversationViewHeaderCallbacks(null);
        }
        if (stateRunnable != null) {
            getHandler().removeCallbacks(stateRunnable);
        }
        if (cachedMessages != null) {
            cachedMessages.clear();
        }
        if (removedMessages != null) {
            removedMessages.clear();
        }
        if (activityController != null) {
            activityController.removeExpandChangedCallback(this);
        }
        detachRecyclerView(recyclerView);
        clearConversationState();
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {
        adjustDrawerLayout(recyclerView);
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        adjustDrawerLayout(recyclerView);
    }


    @Override
    public void onItemViewClick(COUIBottomFloatingToolbarItemView item) {
        // Ignored before the first bind and for rapid repeat clicks; the navigation data is
        // refreshed with the current account and selected message before the view handles the
        // item.
        if (selectedMessage == null) {
            LogUtils.debug(LOG_TAG, "onItemViewClick return");
            return;
        }
        if (ClickEventUtils.isRapidClick()) {
            return;
        }
        if (bottomNavigationView.getVisibility() == View.VISIBLE) {
            // 用当前账户和邮件更新导航数据
            ReadEmailBottomColorNavigationView.NavigationData navigationData =
                    bottomNavigationView.getNavigationData()
                            .setAccount(getAccount())
                            .setMessage2(selectedMessage);
            bottomNavigationView.setNavigationData(navigationData);
            if (R.id.navigation_forward == item.getId()) {
                // Trigger DcsFolder
                DcsUtils.DcsFolder.setPending(true);
            }
            if (R.id.navigation_deleting == item.getId()) {
                LogUtils.debug(LOG_TAG, "onNavigationItemSelected delete");
            }
            bottomNavigationView.handleItemClick(item);
        }
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        int id = item.getItemId();
        // Returns true only for the two selection-menu items, so any other item is passed on.
        if (id == R.id.select_all) {
            toggleSelectAll();
        } else if (id == R.id.cancel_select) {
            handleBackPress();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every item still reaches the base class after the edit, select-all and cancel cases are
        // handled.
        if (id == R.id.aggregation_edit) {
            enterEditMode();
        } else if (id == R.id.select_all) {
            toggleSelectAll();
        } else if (id == R.id.cancel_select) {
            handleBackPress();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // In edit mode the selection menu is rebuilt and the normal menu setup below is skipped.
        if (editMode) {
            inflateSelectionMenu();
            LogUtils.debug(LOG_TAG, "onPrepareOptionsMenu, isEditMode");
            return;
        }
        super.onPrepareOptionsMenu(menu);
        if (activity == null || activity.isFinishing()) {
            LogUtils.debug(LOG_TAG, "onPrepareOptionsMenu activity is null");
            return;
        }
        if (!isModeValid(activity.getViewMode().getMode())) {
            return;
        }
        Menu navigationMenu = toolbar.getMenu();
        // Hides the per-message actions and shows only the edit item, then restores the subject
        // title, neutral title color and back arrow, with no arrow on tablet UI.
        Utils.setMenuItemVisibility(navigationMenu, R.id.come_bark, false);
        Utils.setMenuItemVisibility(navigationMenu, R.id.move_to, false);
        Utils.setMenuItemVisibility(navigationMenu, R.id.share, false);
        Utils.setMenuItemVisibility(navigationMenu, R.id.mark_as_unread, false);
        Utils.setMenuItemVisibility(navigationMenu, R.id.remind_later, false);
        Utils.setMenuItemVisibility(navigationMenu, R.id.layout_star, false);
        Utils.setMenuItemVisibility(navigationMenu, R.id.aggregation_edit, true);
        Utils.setMenuItemVisibility(navigationMenu, R.id.show_original, false);
        Utils.setMenuItemVisibility(navigationMenu, R.id.print_all, false);
        editMenuItem = navigationMenu.findItem(R.id.aggregation_edit);
        toolbar.setTitle(toolbarTitle);
        toolbar.setSubtitle("");
        toolbar.setTitleTextColor(COUIContextUtil
                .getAttrColor(activity.getHostContext(), com.oplus.sauaar.R.attr.couiColorPrimaryNeutral));
        toolbar.setIsTitleCenterStyle(false);
        Drawable navigationIcon =
                ScreenUtils.isTabletUiEnabled(activity.getHostContext()) ? null : ContextCompat.getDrawable(
                        activity.getHostContext(), com.oplus.sauaar.R.drawable.coui_back_arrow);
        toolbar.setNavigationIcon(navigationIcon);
        toolbar.setNavigationOnClickListener(activityController.getNavigationClickListener());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Nothing is set up when the activity is gone or finishing, so no view model, controllers
        // or loading exist for such a view.
        if (activity == null || activity.isFinishing()) {
            LogUtils.debug(LOG_TAG, "activity is null or finishing");
            return;
        }

        setupViewModel();
        activityController = this.activity.getActivityController();
        aggregationController = activity.getAggregationController();
        if (pendingConversation != null) {
            aggregationController.getAggregationView().setVisibility(View.GONE);
        }
        if (rootLayout instanceof ConversationViewLayout) {
            ConversationViewLayout layout = (ConversationViewLayout) rootLayout;
            layout.setAggregationController(aggregationController);
        }
        // The state runnable is created once per fragment and reused for later views;
        // onDestroyView removes it from the handler.
        if (this.stateRunnable == null) {
            stateRunnable = new AbstractConversationViewFragment.FragmentStateRunnable(3, this);
        }
        getHandler().post(stateRunnable);
        // The group's messages load once the view is made.
        onConversationUpdated();
        // conversation must be non-null here, since its thread id is read without a check.
        conversationId = conversation.threadId;
        selectionNavigationView
                .initialize(conversationId, account, activity.getAggregationController(), folder);
        Folder currentFolder = activityController.getCurrentFolder();
        // Moving is hidden in the selection bar and disabled in the bottom toolbar for the listed
        // account case, for POP3, and for trash, spam, sent, draft and outbox folders.
        if ((activityController.getAccount() != null && TextUtils
                .equals("Account Id", activityController
                        .getAccount().getEmailAddress())) ||
                aggregationController.isPop3() ||
                (currentFolder != null && (currentFolder.isTrash()
                        || currentFolder.isSpam()
                        || currentFolder.isSent()
                        || currentFolder.isDraft()
                        || currentFolder.isOutbox()))) {
            NavigationMenuExtensions.hideMenuItems(selectionNavigationView.getMenu(),
                    R.id.navigation_move);
            bottomNavigationView.moveItem.setEnabled(false);
        }
        bottomNavigationView.refreshItemsAsync();
        // Registered here and removed in onDestroyView, so expand callbacks reach only a live
        // view.
        activityController.addExpandChangedCallback(this);
    }

    /**
     * 更新Activity的ActionBar
     */
    public void updateActionBar() {
        // Setting the toolbar again and invalidating the menu runs onPrepareOptionsMenu, which
        // restores the normal menu after edit mode.
        if (activity != null) {
            activity.getAppCompatActivity().setSupportActionBar(toolbar);
            activity.supportInvalidateOptionsMenu();
        }
    }

    @Override
    public void onUIConfigChanged(@NotNull UIConfig uiConfig, int info) {
        super.onUIConfigChanged(uiConfig, info);
        updateActionBar();
        adjustLayout(recyclerView);
    }

    @Override
    public void onConversationOpened(Conversation conversation) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bottomNavigationView != null) {
            bottomNavigationView.refreshItemsAsync();
        }
    }

    /**
     * Adds the same top gap above every row, the first included; the gap is read once from
     * resources when the decoration is created.
     */
    static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int lineSpacing;

        public SpacesItemDecoration() {
            this.lineSpacing =
                    ResourcesUtils.getDimensionPixelSize(R.dimen.conv_mode_item_line_spacing);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                @NonNull RecyclerView parent,
                @NonNull RecyclerView.State state) {
            // 为列表项之间添加自定义间距
            outRect.top = lineSpacing;
        }
    }

    /**
     * Holds the fragment through a weak reference so a queued message does not keep it alive;
     * message 1 is the only one acted on and calls loadContent on the handler's thread.
     */
    static class UIHandler extends Handler {
        WeakReference<AggregationListFragment> fragmentRef;

        public UIHandler(AggregationListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(android.os.Message message) {
            AggregationListFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            final int msgWhat = message.what;
            switch (msgWhat) {
                case 1:
                    fragment.loadContent();
                    break;
                default:
                    break;
            }
        }
    }
}
