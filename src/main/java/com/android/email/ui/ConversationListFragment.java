/*
 * Drives the mail list screen: it binds the activity's conversation cursor to a recycler adapter
 * and switches the screen between the list, a loading spinner, an empty view and a security-hold
 * view as the cursor, folder, network and view mode change. onCreateView builds the view and
 * onViewCreated wires the host ControllableActivity, its controllers and the observers; cursor,
 * folder, account and outbox observers then feed onConversationListStatusUpdated and
 * onFolderUpdated, while delayed runnables on a Handler time the loading spinner. The same class
 * runs selection (CAB) mode with its bottom navigation actions, the tip bar and the cards above
 * the list, pull-to-refresh, swipe-to-delete with undo, and VIP contact adding. emptyContentType
 * records which special view was wanted, so showEmptyOrErrorView can bring it back after a mode,
 * animation or configuration change.
 */
package com.android.email.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.PathInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewTreeLifecycleOwner;
import androidx.lifecycle.ViewTreeViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.ConversationListContext;
import com.android.email.EmailApplication;
import com.android.email.R;
import com.android.email.activity.setup.AccountSecurity;
import com.android.email.browse.ConversationCursor;
import com.android.email.browse.ConversationItemView;
import com.android.email.browse.SlideConversationItemView;
import com.android.email.browse.SyncErrorDialogFragment;
import com.android.email.browse.ToggleableItem;
import com.android.email.compose.ComposeActivity;
import com.android.email.contact.Contact;
import com.android.email.contact.DisplayContact;
import com.android.email.contact.MainContactListActivity;
import com.android.email.oplusui.activity.AccountSyncSettingAct;
import com.android.email.oplusui.behavior.HeadScaleSearchBhv;
import com.android.email.oplusui.utils.NavigationAnimUtil;
import com.android.email.oplusui.utils.NavigationBarUtil;
import com.android.email.oplusui.utils.StatusBarUtil;
import com.android.email.oplusui.views.refresh.BounceCallBack;
import com.android.email.oplusui.views.refresh.BounceHandler;
import com.android.email.oplusui.views.refresh.BounceLayout;
import com.android.email.oplusui.views.refresh.DefaultRotatingHeader;
import com.android.email.oplusui.views.refresh.EventForwardingHelper;
import com.android.email.permissions.EmailPermissions;
import com.android.email.preferences.AccountPreferences;
import com.android.email.preferences.MailPrefs;
import com.android.email.preferences.SharePreferenceUtil;
import com.android.email.provider.EmailDatabase;
import com.android.email.provider.EmailProvider;
import com.android.email.providers.Account;
import com.android.email.providers.AccountObserver;
import com.android.email.providers.Conversation;
import com.android.email.providers.Folder;
import com.android.email.providers.FolderObserver;
import com.android.email.providers.MailAppProvider;
import com.android.email.providers.UIProvider;
import com.android.email.service.EmailServiceUtils;
import com.android.email.threadpool.ThreadPool;
import com.android.email.utils.AndroidVersion;
import com.android.email.utils.ClickEventUtils;
import com.android.email.utils.ConversationFilterUtil;
import com.android.email.utils.ConversationFilterUtilKt;
import com.android.email.utils.EmailDrawerHelper;
import com.android.email.utils.IntentExtends;
import com.android.email.utils.LogUtils;
import com.android.email.utils.NetworkUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.Rfc822Validator;
import com.android.email.utils.ScreenUtils;
import com.android.email.utils.StorageLowState;
import com.android.email.utils.TaskBarWindowInsetsHelper;
import com.android.email.utils.ToolbarUtils;
import com.android.email.utils.Utils;
import com.android.email.utils.ViewUtils;
import com.android.email.utils.dcs.DcsUtils;
import com.android.email.utils.helper.AppBarHelper;
import com.android.email.utils.helper.DialogHelper;
import com.android.email.utils.helper.EmailDialogDeleteHelper;
import com.android.email.utils.helper.InputEditTextBottomSheetDialogHelp;
import com.android.email.view.EmailSearchViewAnimate;
import com.android.email.widget.EmailAlertDialogBuilder;
import com.android.email.widget.slide.SlideItemView;
import com.android.email.widget.slide.SlideRecyclerView;
import com.android.emailcommon.provider.EmailContent;
import com.garberex.appcompat.bottomnavigation.COUINavigationView;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.floatingactionbutton.COUIFloatingButton;
import com.garberex.appcompat.material.bottomnavigation.BottomNavigationView;
import com.garberex.appcompat.material.navigation.NavigationBarView;
import com.garberex.appcompat.poplist.COUIPopupListWindow;
import com.garberex.appcompat.poplist.PopupListItem;
import com.garberex.appcompat.scrollbar.COUIScrollBar;
import com.garberex.appcompat.snackbar.COUISnackBar;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.google.android.material.appbar.AppBarLayout;
import com.google.common.collect.Lists;
import com.oplus.questionnaire.QuestionnaireApi;
import com.oplus.questionnaire.ui.QuestionnaireView;
import com.oplus.questionnaire.utils.IgnoreChecker;
import com.oplus.questionnaire.utils.PreferencesUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.Unit;

/**
 * Fragment for one folder's conversation list. It registers itself as the listener for its rows,
 * view-mode changes, the bounce (pull-to-refresh) layout, the bottom navigation, list swipes and
 * the floating compose button, so all those callbacks land in this class and share the fields
 * below.
 */
@SuppressWarnings("unchecked")
public final class ConversationListFragment extends Fragment implements View.OnClickListener,
        ViewMode.ModeChangeListener, ConversationItemView.ConversationItemClickListener,
        BounceCallBack, NavigationBarView.OnItemSelectedListener, SwipeableRecyclerView.ListItemSwipedListener,
        SwipeableRecyclerView.SwipeListener, SwipeableRecyclerView.UserChangeListener,
        COUIFloatingButton.OnChangeListener {

    private static final String TAG = "ConversationListFragment";

    /**
     * Keys for onSaveInstanceState. onCreateView reads the titles back, and onViewCreated reads
     * the rest when a bundle is given.
     */
    protected static final String SAVED_CURRENT_VIEW_MODE = "saved-current-view-mode";
    protected static final String SAVED_FOLDER = "saved-folder";
    protected static final String SAVED_MAIN_TITLE = "mainTitle";
    protected static final String SAVED_SUB_TITLE = "subTitle";
    protected static final String IS_ACCOUNT_CHANGED = "isAccountChanged";
    protected static final String SAVED_EMPTY_CONTENT_TYPE = "emptyContentType";
    protected static final String SAVED_TOAST_BAR_OP = "saved-toast-bar-op";
    /**
     * Argument key under which newInstance stores the ConversationListContext bundle; onCreate
     * rebuilds the context from it.
     */
    protected static final String CONVERSATION_LIST = "conversation-list";
    /**
     * Language saved with the state. After a restore, a current language that differs makes
     * isFolderHasDefaultTitle true, so titles switch to localized folder names.
     */
    protected static final String LOCALE = "LocaleLanguage";
    /**
     * Extra that carries the VIP contact list to the contact picker and brings the chosen contacts
     * back to onActivityResult.
     */
    static final String EXTRA_SELECT = "contactList";

    /**
     * Flags carried by FragmentStateRunnable and dispatched in onFragmentStateRunnable: recheck
     * the loading state, try to hide the spinner, and stop waiting once the timeout has passed.
     */
    private static final int FLAG_REFRESH_LOADING_VIEW = 1;
    private static final int FLAG_HIDE_LOADING_VIEW = 2;
    private static final int FLAG_LOADING_TIMEOUT = 3;

    /**
     * Values of emptyContentType, telling showEmptyOrErrorView which special view to show again
     * when the cursor is empty.
     */
    public static final int NORMAL_EMPTY = 0;
    public static final int LOADING_VIEW = 1;
    public static final int SECURITY_HOLD_VIEW = 2;

    /**
     * Static, so every instance in the process shares it. Once a sync-settings tip has been shown,
     * showSyncSettingsTipBar skips further ones until an address missing from the stored history
     * resets it.
     */
    private static boolean hasShowSyncTips;
    /**
     * Toolbar items that changeMenu turns into the navigation icon when one of them is first in
     * the menu.
     */
    private static final List<Integer> toolbarMenuIds =
            Arrays.asList(R.id.come_bark, R.id.toggle_drawer);

    /**
     * Divider under the toolbar. Its alpha, not its visibility, shows or hides it; see
     * updateFabAlpha and onViewModeChanged.
     */
    @VisibleForTesting
    View toolbarDivider;
    /**
     * Created on the first configuration change and posted 50 ms after each one; onDestroyView
     * removes it from the app bar's queue.
     */
    private Runnable configChangeRunnable;
    @VisibleForTesting
    ActionableTipBar tipBar;
    /**
     * One runnable reused for every tip bar visibility change; scheduleTipBarRunnable updates its
     * stored state before posting it.
     */
    private HandleTipBarRunnable tipBarRunnable;
    /**
     * Account protocol given through setProtocol. With "pop3", Move is hidden outside trash, and
     * isPop3Mailbox treats trash and drafts as ready without a cursor.
     */
    @VisibleForTesting
    String protocol;
    /**
     * Posted on the app bar by scheduleRefresh; it sets the header height and then queues
     * refreshRunnable.
     */
    private Runnable headerRunnable;
    @VisibleForTesting
    AppBarHelper appBarHelper;
    /**
     * Posted when the search view's entry animation ends, to recompute the list header.
     */
    private Runnable searchAnimRunnable;
    @VisibleForTesting
    QuestionnaireView questionnaireView;
    /**
     * Posted on the app bar when the plain list mode returns, to recheck the empty or error view.
     */
    private Runnable viewModeRunnable;
    @VisibleForTesting
    NotificationPermissionView notificationPermissionView;
    @VisibleForTesting
    BounceLayout bounceLayout;
    /**
     * Tip text held back while allowAutoHideSyncTips is false; startCountDownHideSyncTips shows it
     * later.
     */
    private String pendingSyncSequence;
    /**
     * Host activity. onViewCreated sets it only when the host is a ControllableActivity; otherwise
     * it stays null, which is why many methods check it first.
     */
    private ControllableActivity activity;
    @VisibleForTesting
    COUIPopupListWindow folderPopupWindow;
    private ActivityController activityController;
    /**
     * Folder shown by this list. It comes from the list context in onCreate, from saved state in
     * onViewCreated, or from onFolderUpdated.
     */
    private Folder folder;
    /**
     * Language read from saved state; null on a fresh start. See isFolderHasDefaultTitle.
     */
    private String lastLocale;
    private ConversationListContext listContext;
    private int savedOffset;
    private ConversationListEmptyView emptyView;
    private ConversationViewLayout conversationViewLayout;
    private View securityHoldView;
    private TextView securityHoldText;
    private View securityHoldButton;
    private ProgressLoadingView loadingView;
    private FolderObserver folderObserver;
    private DataSetObserver cursorObserver;
    private DataSetObserver outFolderObserver;
    private AlertDialog addContactsDialog;
    /**
     * Selection shared with the activity. checkedSetObserver is attached only between onStart and
     * onStop.
     */
    private ConversationCheckedSet checkedSet;
    private ConversationUpdater conversationUpdater;
    private OutFolderController outFolderController;
    /**
     * Hash of the cursor last handed to the adapter, with 0 meaning none. updateCursorState
     * compares it to detect the same cursor object coming back.
     */
    private int lastCursorHash;
    private ColorSearchController searchController;
    private EmailSearchViewAnimate searchView;
    private AppBarLayout appBarLayout;
    private TextView titleText;
    private TextView displayNameText;
    private COUIToolbar toolbar;
    private InputEditTextBottomSheetDialogHelp addVipDialogHelper;
    private ActionableTipBarListener tipBarListener;
    @VisibleForTesting
    ConversationListCallbacks callbacks;
    private View floatingMask;
    @VisibleForTesting
    SwipeableRecyclerView listView;
    @VisibleForTesting
    Account account;
    /**
     * True while selection mode is active. Titles then show the selection count, swipe is off and
     * the bottom navigation is shown.
     */
    private boolean cabMode;
    @VisibleForTesting
    AnimatedRecyclerAdapter listAdapter;
    private Runnable refreshRunnable;
    private COUISnackBar undoSnackBar;
    private boolean syncAutomatically;
    /**
     * One of NORMAL_EMPTY, LOADING_VIEW or SECURITY_HOLD_VIEW. It is recorded even when the list
     * is not the active mode, so the wanted view can be shown later.
     */
    private int emptyContentType;
    private EmailDrawerHelper drawerHelper;
    @VisibleForTesting
    View rootView;
    /**
     * Set while an initial-load check or a load-more request is outstanding, so onFolderUpdated
     * does not post a second check. refreshLoadingState and hideLoadingAndShowContents clear it.
     */
    private boolean loadMorePending;
    @VisibleForTesting
    FolderSelectionManager moveMessageManager;
    /**
     * Set once the spinner may give way to contents: by the 200 ms hide check, the 15 s timeout, a
     * ready cursor report or onViewCreated. refreshLoadingState clears it.
     * onConversationListStatusUpdated shows contents only when this flag and cursor readiness are
     * both true.
     */
    private boolean loadingTimedOut;
    @VisibleForTesting
    COUINavigationView navigationView;
    private FrameLayout headerContainer;
    @VisibleForTesting
    COUIFloatingButton composeButton;
    private ConversationFilterView filterView;
    /**
     * Handler that times the three loading runnables; onDestroyView and hideLoadingAndShowContents
     * remove them.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Curve shared by the compose mask fade-in and fade-out.
     */
    private final PathInterpolator interpolator = new PathInterpolator(0.3F, 0.0F, 1.0F, 1.0F);
    /**
     * Holds this fragment through a WeakReference (AccountObs), so account changes reach
     * onAccountChanged only while the fragment is still reachable.
     */
    private final AccountObserver accountObserver = new AccountObs(this);
    private final ArrayList<DisplayContact> vipContacts = new ArrayList<>();
    /**
     * Tip bar height including spacing, in pixels. It is subtracted from the app bar height when
     * centring special views and is passed to the adapter with the header height.
     */
    private final int tipBarHeight = ResourcesUtils.getDimensionPixelOffset(R.dimen.common_tip_height_with_spacing);
    /**
     * Each runnable holds the fragment weakly and checks isAdded before running, so a late post
     * does nothing after the fragment is detached.
     */
    private final Runnable initialLoadRunnable = new FragmentStateRunnable(FLAG_REFRESH_LOADING_VIEW, this);
    private final Runnable hideLoadingRunnable = new FragmentStateRunnable(FLAG_HIDE_LOADING_VIEW, this);
    private final Runnable loadingTimeoutRunnable = new FragmentStateRunnable(FLAG_LOADING_TIMEOUT, this);
    /**
     * Posted 10 ms after the list's taskbar insets report a change (scheduleNavigationLayout) to
     * re-layout the bottom navigation.
     */
    private final Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            View navigation = navigationView;
            if (navigation != null) {
                navigation.requestLayout();
            }
        }
    };

    /**
     * Listener for changes to the selected set.
     */
    private final ConversationSetObserver checkedSetObserver = new ConversationSetObserver() {
        // Refreshes the select-all and selection titles, then sets the icon, title and attached
        // intent of the star and read items from the whole selection. onNavigationItemSelected
        // reads allRead and allStarred back from that intent. The loop stops once both flags are
        // false, since neither can become true again. Example: three selected, all read, one
        // unstarred gives allRead true and allStarred false, so the items offer "mark unread" and
        // "add star".
        @Override
        public void onSetChanged(ConversationCheckedSet set) {
            int cursorCount = listAdapter.getCursorCount();
            int selectedCount = set.size();
            LogUtils.debug(TAG, "Mail Select -- Change Nav mCheckedConversationSet.size():%d,\nList Whole Set:%d",
                    selectedCount, cursorCount);
            updateSelectAllTitle(cursorCount, selectedCount);
            updateSelectionTitle(set.size());
            COUINavigationView navigation = navigationView;
            if (navigation != null && !set.isEmpty()) {
                Menu menu = navigationView.getMenu();
                boolean allRead = true;
                boolean allStarred = true;
                for (Conversation conversation : checkedSet.getConversations()) {
                    if (!conversation.read) {
                        allRead = false;
                    }
                    if (!conversation.starred) {
                        allStarred = false;
                    }
                    if (!allRead && !allStarred) {
                        break;
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("allRead", allRead);
                intent.putExtra("allStarred", allStarred);
                MenuItem starItem = menu.findItem(R.id.navigation_star);
                starItem.setIntent(intent);
                // Clearing the tint first undoes the disabled tint that onSetEmpty puts on the
                // icon.
                starItem.getIcon().setTintList(null);
                starItem.setIcon(allStarred ? R.drawable.conversation_list_navigation_tool_icon_star_selector
                        : R.drawable.conversation_list_navigation_tool_icon_star_outline_selector);
                starItem.setTitle(allStarred ? R.string.remove_star : R.string.navigation_menu_add_star);

                MenuItem readItem = menu.findItem(R.id.navigation_read);
                readItem.setIntent(intent);
                readItem.getIcon().setTintList(null);
                readItem.setIcon(allRead ? R.drawable.conversation_list_navigation_tool_icon_unread_selector
                        : R.drawable.conversation_list_navigation_tool_icon_read_selector);
                readItem.setTitle(allRead ? R.string.mark_unread : R.string.mark_read);
                // Returning here skips the failure log below, which only runs with no navigation
                // bar or an empty selection.
                return;
            }
            LogUtils.debug(TAG, "Mail Select failed and mNavigationView is null = %b",
                    navigationView == null);
        }

        // Once the selection has at least one item, enables the first four menu groups and clears
        // the tint onSetEmpty applied to the first four items.
        @Override
        public void onSetPopulated(ConversationCheckedSet set) {
            if (navigationView != null && !set.isEmpty()) {
                Menu menu = navigationView.getMenu();
                for (int i = 0; i < 4; i++) {
                    menu.setGroupEnabled(i, true);
                    menu.getItem(i).getIcon().setTintList(null);
                }
            }
        }

        // With nothing selected, disables the first four groups and tints their icons with the
        // theme's disabled neutral color.
        @Override
        public void onSetEmpty() {
            NavigationBarView navigation = navigationView;
            if (navigation == null) {
                return;
            }
            Menu menu = navigation.getMenu();
            for (int i = 0; i < 4; i++) {
                menu.setGroupEnabled(i, false);
                menu.getItem(i).getIcon()
                        .setTint(COUIContextUtil.getAttrColor(activity.getActivityContext(),
                                com.oplus.sauaar.R.attr.couiColorDisabledNeutral));
            }
        }
    };

    /**
     * -1 until updateAppBarLayoutStatus first runs, so the first call never counts as a change in
     * data count.
     */
    @VisibleForTesting
    int lastItemCount = -1;
    /**
     * Last mode accepted by isListViewMode. onViewModeChanged and onCreateOptionsMenu leave it
     * unchanged for other modes, so it keeps the list-type mode while a conversation is open.
     */
    private int viewMode = 2;
    /**
     * Every mode reported to onViewModeChanged, list or not; the filter load-more check and
     * isDisplayingSpecialFolder read it to know whether the conversation pane is open.
     */
    private int folderViewMode = 2;
    /**
     * Set when compose opens with the mask shown; onResume fades the mask out and clears it.
     */
    private boolean transitionPending = false;
    /**
     * Screen density when the fragment was created. It is saved, and onViewCreated compares it
     * with the saved value to rescale the header height.
     */
    private int densityDpi = 0;
    private SearchControllerAnimationListener searchAnimationListener = null;
    private boolean allSelected = false;
    /**
     * While false, showSyncSettingsTipBar stores its text in pendingSyncSequence instead of
     * showing it.
     */
    private boolean allowAutoHideSyncTips = true;

    /**
     * Used by updateNavigationMenu for virtual and outbox folders.
     */
    private void hideNavigationItems(Menu menu) {
        menu.findItem(R.id.navigation_star).setVisible(false);
        menu.findItem(R.id.navigation_read).setVisible(false);
        menu.findItem(R.id.navigation_move).setVisible(false);
    }

    /**
     * If the header height is already set and the folder is virtual, the list and sync state are
     * restored at once. Otherwise onHeaderRefresh runs on the app bar's queue to fix the header
     * height first, and the restore follows 10 ms later on the list's queue. Both runnables are
     * created once and reused, so onDestroyView can remove them.
     */
    private void scheduleRefresh() {
        if (appBarHelper.isHeaderHeightSet()) {
            Folder folder = this.folder;
            if (folder != null && folder.isVirtual()) {
                restoreListAndSyncState();
                return;
            }
        }
        if (refreshRunnable == null) {
            refreshRunnable = this::onScheduledRefresh;
        }
        if (headerRunnable == null) {
            headerRunnable = this::onHeaderRefresh;
        }
        appBarLayout.post(headerRunnable);
    }

    private void refreshLoadingState(boolean cursorEmpty) {
        // The && binds tighter than ||: nothing more happens when the cursor is ready with rows,
        // or when offline, where onNetworkStateChanged shows contents instead.
        if (isCursorReadyToShow() && !cursorEmpty || !NetworkUtils.isNetworkConnected()) {
            LogUtils.debug(TAG, "CLF . in loadingView cursorEmpty: false");
        } else {
            LogUtils.debug(TAG, "CLF . in Let's try to reInit appBar when loading and cursorEmpty: %b", cursorEmpty);
            // Clearing loadingTimedOut holds contents back until onHideLoading, the timeout or the
            // cursor observer sets it again.
            resetAppBarLayout();
            loadingTimedOut = false;
            Folder folder = this.folder;
            // The outbox never shows the spinner; it goes straight to its contents.
            if (folder != null && folder.isOutbox()) {
                hideLoadingAndShowContents();
            } else {
                showLoadingView();
                updateEmptyState(ResourcesUtils.INSTANCE.isLandscape(requireContext()), 0);
            }
            // The 200 ms hide check is re-armed after removing any earlier one, and the 15 s
            // give-up timeout is posted.
            mainHandler.removeCallbacks(hideLoadingRunnable);
            mainHandler.postDelayed(hideLoadingRunnable, 200L);
            mainHandler.postDelayed(loadingTimeoutRunnable, 15000L);
        }
        // The pending initial-load check has now run, so onFolderUpdated may post another when
        // needed.
        loadMorePending = false;
    }

    /**
     * Show the list instead of the loading view or empty view as appropriate.
     */
    private void showList() {
        LogUtils.debug(TAG, "CLF . in showList");
        if (folder == null) {
            LogUtils.debug(TAG, "CLF . in showList mFolder is null");
            // Falls back to the folder from the argument's list context when no folder is set yet.
            folder = listContext.folder;
        }
        onFolderUpdated(folder);
        onConversationListStatusUpdated(isCursorReadyToShow());
        updateTitleByFolder();
        ActivityController controller = activityController;
        // Only the AbstractActivityController variant is told that the list has been shown.
        if (controller instanceof AbstractActivityController) {
            ((AbstractActivityController) controller).onListShown();
        }
    }

    /**
     * Covers the screen while compose opens. The mask comes from its ViewStub on first use, or by
     * id when the stub has already been inflated and so is gone from the tree. It fades from 0 to
     * 1 over 400 ms and is brought in front of its siblings.
     */
    private void showComposeMask() {
        if (floatingMask == null) {
            ViewStub viewStub = (ViewStub) activity.findViewById(R.id.mail_floating_button_activity_mask_stub);
            if (viewStub == null) {
                floatingMask = activity.findViewById(R.id.mail_floating_button_activity_mask);
            } else {
                floatingMask = viewStub.inflate();
            }
        }
        floatingMask.setVisibility(View.VISIBLE);
        floatingMask.setAlpha(0.0f);
        floatingMask.bringToFront();
        floatingMask.animate().setDuration(400L)
                .setInterpolator(interpolator)
                .alpha(1.0f)
                .start();
    }

    /**
     * Shows the list and hides the empty, loading and security-hold views. showBottomNav also
     * decides whether the pull-to-refresh layout and its header are shown; see
     * setBottomNavVisible.
     */
    private void showListView(boolean showBottomNav) {
        LogUtils.debug(TAG, "CLF . in showListView visible: %b", showBottomNav);
        notifyListShown(showBottomNav);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.hideLoading();
        }
        if (securityHoldView != null) {
            securityHoldView.setVisibility(View.GONE);
        }
        setListVisible(showBottomNav);
        LogUtils.debug(TAG, "CLF . in showListView adapter is null: %b, items count: %d",
                listView.getAdapter() == null,
                listAdapter == null ? -1 : listAdapter.getItemCount());
        // If the adapter was removed from the list, re-add it here.
        if (listView.getAdapter() == null) {
            listView.setAdapter(listAdapter);
        }
        // Nested scrolling starts only under the conditions checked in startListNestedScroll.
        startListNestedScroll();
        setBottomNavVisible(showBottomNav);
        Menu menu = toolbar.getMenu();
        Folder folder = getCurrentFolder();
        // In the inbox, read-all and edit are enabled again once the list is shown.
        if (folder != null && folder.isInbox() && menu != null) {
            updateMenuEnabledState(menu);
        }
        updateTitleByFolder();
    }

    /**
     * Gives the list's swipe handling the current account and folder. For a search folder, the
     * activity's folder is also passed as the last folder.
     */
    private void applyFolderToList() {
        setSwipeEnabled(true);
        listView.setCurrentAccount(account);
        listView.setCurrentFolder(folder);
        Folder folder = this.folder;
        if (folder != null && folder.isSearch()) {
            listView.setLastFolder(activity.getFolder());
        }
    }

    /**
     * Fades the mask from 1 to 0 over 270 ms; the view stays VISIBLE at alpha 0. Does nothing if
     * showComposeMask never created the mask.
     */
    private void hideComposeMask() {
        if (floatingMask == null) {
            return;
        }
        floatingMask.setVisibility(View.VISIBLE);
        floatingMask.setAlpha(1.0f);
        floatingMask.bringToFront();
        floatingMask.animate().setDuration(270L)
                .setInterpolator(interpolator)
                .alpha(0.0f)
                .start();
    }

    /**
     * The spinner never shows while the conversation filter is on. When the list is not the active
     * mode, only LOADING_VIEW is recorded for showEmptyOrErrorView to replay. The spinner is
     * inflated from its stub on first use, and the list, refresh layout, header container and
     * display name are hidden before it shows.
     */
    private void showLoadingView() {
        if (ConversationFilterUtil.isFilterEnabled()) {
            return;
        }
        if (!isViewActive()) {
            emptyContentType = LOADING_VIEW;
            LogUtils.debug(TAG, "showLoadingView -- not in CLF. return");
            return;
        }
        LogUtils.debug(TAG, "CLF .in showLoadingView");
        if (loadingView == null) {
            ViewStub loadingContainerStubView = (ViewStub) rootView.findViewById(R.id.loading_view_stub);
            loadingView = (ProgressLoadingView) loadingContainerStubView.inflate();
        }
        notifyListShown(false);
        setListVisible(false);
        setBottomNavVisible(false);
        setHeaderVisible(false);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        loadingView.showLoading();
        if (securityHoldView != null) {
            securityHoldView.setVisibility(View.GONE);
        }
        View content = loadingView.findViewById(R.id.loading_view_content);
        showSpecialView(LOADING_VIEW, loadingView, content);
    }

    /**
     * Returns a new instance of a ListFragment.
     */
    public static ConversationListFragment newInstance(ConversationListContext listContext) {
        final ConversationListFragment f = new ConversationListFragment();
        final Bundle args = new Bundle(1);
        // Only the context bundle goes into the arguments; onCreate rebuilds the context from it.
        args.putBundle(CONVERSATION_LIST, listContext.toBundle());
        f.setArguments(args);
        return f;
    }

    /**
     * Inflates the bottom bar from its stub on first use and makes this fragment its item
     * listener. Showing the bar hides the compose button and turns on the list's vertical fading
     * edge; hideNavigationBar reverses both.
     */
    private void showNavigationBar() {
        if (navigationView == null) {
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.navigation_tool_stub);
            navigationView = (COUINavigationView) viewStub.inflate();
            navigationView.setOnItemSelectedListener(this);
        }
        updateNavigationMenu();
        composeButton.setVisibility(View.GONE);
        NavigationAnimUtil.animateShowNavigation(this, navigationView);
        listAdapter.setNavigationVisible(true, listView);
        listView.setVerticalFadingEdgeEnabled(true);
    }

    /**
     * Inflated against the list for its layout params but not attached (false);
     * addQuestionnaireCard hands it to the adapter as a special row.
     */
    private void initQuestionnaireView() {
        questionnaireView = (QuestionnaireView) LayoutInflater.from(getContext())
                .inflate(R.layout.questionnaire_card_layout, listView, false);
        questionnaireView.setOnVisibilityChanged(this::onQuestionnaireVisibilityChanged);
    }

    /**
     * An auto-hide tip bar is passed the new account's address through hideIfTagChanged. Marking
     * the activity's account as changed makes the next restoreListAndSyncState show the account
     * sync tip. A null account is stored but updates nothing else.
     */
    private void onAccountChanged(Account newAccount) {
        ActionableTipBar bar = tipBar;
        if (bar != null && bar.isAutoHide() && newAccount != null) {
            LogUtils.debug(TAG, "onAccountChanged");
            tipBar.hideIfTagChanged(false, newAccount.getEmailAddress());
        }
        this.account = newAccount;
        setMailActivityAccountChanged(true);
        if (account != null) {
            ToolbarUtils.setCurrentAccount(activity, account);
            applyFolderToList();
            updateTitleByFolder();
        }
    }

    /**
     * Follows the pattern of showLoadingView: when the list is not the active mode, it only
     * records SECURITY_HOLD_VIEW. Otherwise it inflates the hold view on first use, wires the
     * button to onClick, hides the other views and centres its content through showSpecialView.
     */
    private void showSecurityHoldView() {
        if (!isViewActive()) {
            emptyContentType = SECURITY_HOLD_VIEW;
            LogUtils.debug(TAG, "showSecurityHoldView -- not in CLF. return");
            return;
        }
        if (securityHoldView == null) {
            securityHoldView = ((ViewStub) rootView.findViewById(R.id.security_hold_view_stub)).inflate();
        }
        securityHoldText = (TextView) rootView.findViewById(R.id.security_hold_text);
        securityHoldButton = rootView.findViewById(R.id.security_hold_button);
        securityHoldButton.setOnClickListener(this);
        notifyListShown(false);
        setListVisible(false);
        setBottomNavVisible(false);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.hideLoading();
        }
        updateSecurityHoldText();
        securityHoldView.setVisibility(View.VISIBLE);
        View content = securityHoldView.findViewById(R.id.security_content_view);
        showSpecialView(SECURITY_HOLD_VIEW, securityHoldView, content);
    }

    /**
     * Only a MailActivity tracks the flag; any other host reports false.
     */
    private boolean isAccountChanged() {
        if (activity != null && activity instanceof MailActivity) {
            return ((MailActivity) activity).isAccountChanged();
        }
        return false;
    }

    /**
     * Reuses a dialog fragment already registered under the tag, else creates a new one, and shows
     * it under that tag.
     */
    private void showSyncErrorDialog() {
        DialogFragment syncErrorDialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SyncErrorDialogFragment");
        if (syncErrorDialog == null) {
            syncErrorDialog = SyncErrorDialogFragment.newInstance();
        }
        syncErrorDialog.show(activity.getSupportFragmentManager(), "SyncErrorDialogFragment");
    }

    /**
     * With an activity set, the activity's current mode decides. Before onViewCreated sets it, a
     * visible fragment falls back to its stored viewMode, and a hidden one returns false.
     */
    private boolean isViewActive() {
        final ControllableActivity activity = this.activity;
        if (activity != null) {
            return activity.getViewMode().isListMode();
        }
        if (isVisible()) {
            return ViewMode.isConversationListType(viewMode);
        }
        return false;
    }

    /**
     * type carries the flags from getViewModeFlags. When the folder reports capability 4096, the
     * account for the move becomes the one behind the selection's shared account URI instead of
     * this fragment's account.
     */
    private void showFolderMoveDialog(int type) {
        final Folder folder = getCurrentFolder();
        if (folder == null) {
            return;
        }
        Account fragmentAccount = account;
        if (folder.supportsCapability(4096)) {
            // All conversations must be from the same account.
            Uri commonAccount = null;
            for (Conversation conversation : checkedSet.getConversations()) {
                if (commonAccount == null) {
                    commonAccount = conversation.accountUri;
                    continue;
                }
                if (!commonAccount.equals(conversation.accountUri)) {
                    Toast.makeText(getActivity(), R.string.cant_move_or_change_labels, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            fragmentAccount = MailAppProvider.getAccountFromAccountUri(commonAccount);
        }
        // Built afresh for each move with the current selection, account and flags.
        moveMessageManager = new FolderSelectionManager(fragmentAccount, checkedSet.getConversations(),
                true, folder, true, this::onFolderSelected, type);
        moveMessageManager.show(getActivity());
    }

    /**
     * A null cursor counts as empty.
     */
    private boolean isCursorEmpty(ConversationCursor cursor) {
        return cursor == null || cursor.getCount() < 1;
    }

    /**
     * Assigns the current cursor to the adapter and updates the state that depends on it.
     */
    private void updateCursorState() {
        if (callbacks != null && listAdapter != null) {
            ConversationCursor cursor = getConversationCursor();
            listAdapter.swapCursor(cursor);
            // When the same cursor object comes back (an unchanged hash that is not 0), a full
            // rebind is forced on top of the swap.
            final int newHashCode = cursor == null ? 0 : cursor.hashCode();
            if (lastCursorHash == newHashCode && lastCursorHash != 0) {
                listAdapter.notifyDataSetChanged();
            }
            lastCursorHash = newHashCode;
            if (cursor != null) {
                // Tells the cursor whether the list sits at its bottom; see isListAtBottom for
                // when that holds.
                cursor.setScrolledToBottom(isListAtBottom());
                int count = cursor.getCount();
                Folder folder = this.folder;
                if (folder != null && folder.isOutbox()) {
                    // The outbox subtitle shows the folder's total count, so that count follows
                    // the cursor's row count.
                    this.folder.totalCount = count;
                }
                // With the filter on in a special folder, overscroll is allowed only while there
                // are rows.
                if (ConversationFilterUtil.isFilterEnabled() && isDisplayingSpecialFolder()) {
                    listView.setOverScrollEnable(count > 0);
                }
                // Contents are marked as seen only while the fragment is resumed.
                if (count > 0 && isResumed()) {
                    cursor.markContentsSeen();
                }
                // An empty folder closes the landscape conversation pane outside search, and
                // leaves selection mode.
                if (count == 0) {
                    if (!ViewMode.isSearchMode(viewMode) && ResourcesUtils.INSTANCE.isLandscape(requireContext())) {
                        activityController.showConversationPane(null);
                    }
                    if (cabMode) {
                        conversationUpdater.exitCabMode();
                    }
                }
                // In the plain list mode with the filter on, load more is offered only when there
                // are rows.
                if (listAdapter != null && folderViewMode == ViewMode.CONVERSATION_LIST && ConversationFilterUtil.isFilterEnabled()) {
                    listAdapter.setLoadMoreEnabled(count > 0);
                }
            }
            updateMenuState();
        }
    }

    /**
     * Writes the contacts to the VIP table on the shared ThreadPool. A single add puts the
     * contact's email in the task name, so each single add gets its own name, while batches share
     * one. Empty input does nothing.
     */
    @SuppressLint("WrongConstant")
    private void addContacts(List<Contact> contacts) {
        if (contacts.isEmpty()) {
            return;
        }
        boolean isSingleAdd = contacts.size() == 1;
        String taskName = isSingleAdd ? "ConversationListFragment-contactAddVip" + contacts.get(0).getEmail()
                : "ConversationListFragment-contactAddVip";
        ThreadPool.getInstance().submit(jc -> batchAddVipContacts(contacts, jc), taskName, isSingleAdd);
    }

    /**
     * POP3 trash and drafts count as ready even without a ready cursor.
     */
    private boolean isCursorReadyToShow() {
        return ConversationCursor.isReady(getConversationCursor()) || isPop3Mailbox();
    }

    /**
     * Entry point for folder changes from showList and the folder observer; nothing happens
     * without an account. A cursor that is not ready gets one initial-load check posted for 200
     * ms, and loadMorePending blocks duplicates. The list, filter, tip bar, menus and error tip
     * then follow the new folder, and the refresh indicator stops if syncing has finished.
     */
    private void onFolderUpdated(Folder folder) {
        LogUtils.debug(TAG, "CLF in onFolderUpdated");
        if (account == null) {
            LogUtils.debug(TAG, "CLF in onFolderUpdated account is null");
            return;
        }
        if (!isCursorReadyToShow() && !loadMorePending) {
            mainHandler.postDelayed(initialLoadRunnable, 200L);
            loadMorePending = true;
        }
        this.folder = folder;
        applyFolderToList();
        if (this.folder == null) {
            LogUtils.debug(TAG, "CLF in onFolderUpdated folder is null");
            return;
        }
        updateFilterFolder();
        // Inside the outbox the general tip bar is hidden; checkOutboxError raises failed-send
        // tips only while another folder is shown.
        if (folder.isOutbox() && !folder.isErrorIgnored()) {
            LogUtils.debug(TAG, "CLF isOutbox mTipBar.hide");
            tipBar.hide(false, false);
        }
        afterFolderChanged();
        // The outbox never offers load more.
        if (this.folder.isOutbox()) {
            listAdapter.setLoadMoreEnabled(false);
        }
        listAdapter.setFolder(this.folder);
        if (!this.folder.isErrorIgnored() && !this.folder.isOutbox()) {
            showErrorToast(this.folder, false);
        }
        checkSyncStatus();
    }

    /**
     * True for starred, virtual, unread, sent, draft, VIP and outbox folders, and false with no
     * folder. updateNavigationMoveVisibility hides Move when this is true.
     */
    private boolean shouldShowNavigationMove() {
        final Folder folder = getCurrentFolder();
        if (folder == null) {
            return false;
        }
        return folder.isStarred() || folder.isVirtual() || folder.isUnread() || folder.isSent()
                || folder.isDraft() || folder.isVip() || folder.isOutbox();
    }

    /**
     * In selection mode a tap toggles the row; otherwise it opens the conversation. Adapter
     * positions include the special rows (cards, filter) above the conversations, so their offset
     * is subtracted: position 5 with an offset of 2 gives conversation position 3.
     */
    private void onListItemSelected(View itemView, int position) {
        if (itemView instanceof ToggleableItem) {
            if (getListAdapter().isSelectionMode()) {
                ((ToggleableItem) itemView).toggle();
            } else if (itemView instanceof ConversationItemView) {
                final Conversation conv = ((ConversationItemView) itemView).getConversation();
                if (conv == null) {
                    LogUtils.debug(TAG, "onListItemSelected conv is null");
                    return;
                }
                conv.position = position - getListAdapter().getSpecialOffset();
                viewConversation(conv);
            }
        }
    }

    /**
     * Opens the contact list in VIP selection mode for this account. The chosen contacts come back
     * to onActivityResult under request code 1001.
     */
    private void openContactPicker() {
        Intent intent = new Intent((Context) activity, MainContactListActivity.class);
        intent.putExtra(EXTRA_SELECT, vipContacts);
        intent.putExtra("isSelect", true);
        intent.putExtra("account", account);
        intent.putExtra("vip_select", true);
        startActivityForResult(intent, 1001);
    }

    /**
     * Runs when the outbox observer fires. Outside search, an outbox that is not the folder on
     * screen, holds messages and does not ignore errors raises its error tip, with the
     * connectivity check skipped.
     */
    private void checkOutboxError() {
        if (ViewMode.isSearchMode(viewMode)) {
            LogUtils.debug(TAG, "CLF.onOutFolderChanged(), isSearchTypeMode and not show error tip bar");
            return;
        }
        Folder outFolder = outFolderController.getOutFolder();
        if (outFolder != null) {
            Folder folder = this.folder;
            if (folder != null && !outFolder.persistentId.equals(folder.persistentId) && outFolder.isOutbox()
                    && outFolder.totalCount > 0 && !outFolder.isErrorIgnored()) {
                showErrorToast(outFolder, true);
            }
        }
    }

    /**
     * Empty or RFC 822-invalid input shows a toast and keeps the entry sheet open through
     * clearVipInput. Valid input closes the sheet and adds one contact whose name is the trimmed
     * text before the first @, whose address is lowercased in the default locale, and whose group
     * is the account key.
     */
    private void addContactByEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(EmailApplication.getInstance(), R.string.invalid_address, Toast.LENGTH_SHORT).show();
            clearVipInput();
            return;
        }
        if (!new Rfc822Validator(email).isValid(email)) {
            Toast.makeText(EmailApplication.getInstance(), R.string.invalid_address, Toast.LENGTH_SHORT).show();
            clearVipInput();
            return;
        }
        if (addVipDialogHelper != null) {
            addVipDialogHelper.dismiss();
        }
        String groupName = account.getAccountKey();
        String userName = email.split("\\@")[0].trim();
        Contact contact = new Contact(userName, email.toLowerCase(Locale.getDefault()), 1, groupName);
        List<Contact> entities = new ArrayList<>();
        entities.add(contact);
        addContacts(entities);
    }

    /**
     * An outbox that is neither syncing nor sending and does not ignore errors is treated as
     * holding failed sends.
     */
    private boolean isOutboxWithFailedSend(Folder folder) {
        return folder.isOutbox() && !folder.isErrorIgnored() && !folder.isSyncInProgress() && !folder.isSending();
    }

    /**
     * Dispatches the three handler runnables; any other flag does nothing, and extras are not
     * used.
     */
    private void onFragmentStateRunnable(int flag, Bundle extras) {
        LogUtils.debug(TAG, "FragmentStateRunnable --> onRunnablePost flag: %d", flag);
        if (flag == FLAG_REFRESH_LOADING_VIEW) {
            refreshLoadingState(false);
        } else if (flag == FLAG_HIDE_LOADING_VIEW) {
            onHideLoading();
        } else if (flag == FLAG_LOADING_TIMEOUT) {
            onLoadingTimeout();
        }
    }

    /**
     * Title updates are skipped in selection mode, where the title shows the count.
     * Pull-to-refresh and the menu state are updated only in CONVERSATION_LIST mode or when the
     * mode is null, and special folders get no pull-to-refresh.
     */
    private void afterFolderChanged() {
        LogUtils.debug(TAG, "CLF . in afterFolderChanged");
        if (activity != null) {
            if (!cabMode) {
                updateTitleByFolder();
            } else {
                LogUtils.debug(TAG, "afterFolderChanged isCabModeActivated");
            }
            ViewMode mode = activity.getViewMode();
            if (mode != null && ViewMode.CONVERSATION_LIST != mode.getMode()) {
                LogUtils.debug(TAG, "afterFolderChanged return");
                return;
            }
            bounceLayout.setEnabled(!isDisplayingSpecialFolder());
            updateMenuState();
        }
    }

    /**
     * True for a POP3 account in its trash or drafts, or for any POP3 account while no folder is
     * set.
     */
    private boolean isPop3Mailbox() {
        boolean isPop3 = !TextUtils.isEmpty(protocol) && "pop3".equals(protocol);
        if (isPop3 && folder != null) {
            isPop3 = folder.isTrash() || folder.isDraft();
        }
        return isPop3;
    }

    /**
     * The plain list, search result lists and the no-result search all count as list modes.
     */
    private boolean isListViewMode(int mode) {
        return ViewMode.isConversationListMode(mode) || ViewMode.isSearchResultsListMode(mode) || ViewMode.SEARCH_NO_RESULT == mode;
    }

    private boolean isVipFolder() {
        return folder != null && folder.isVip();
    }

    /**
     * Toggles the popup: a call while it is showing dismisses it. With useOffset, the popup is
     * shifted to the anchor's right edge minus a fixed dimension, and up by the anchor's height.
     */
    private void showFolderPopup(boolean useOffset, int buttonId) {
        View anchorView = requireView().findViewById(buttonId);
        if (!folderPopupWindow.isShowing()) {
            if (useOffset) {
                int xOffset = anchorView.getRight()
                        - ResourcesUtils.getDimensionPixelOffset(R.dimen.attachment_sort_menu_offset);
                folderPopupWindow.setOffset(xOffset, -anchorView.getHeight(), 0, 0);
            }
            folderPopupWindow.show(anchorView);
        } else {
            folderPopupWindow.dismiss();
        }
    }

    /**
     * Runs 15 s after the spinner appears when no hide check has found a ready cursor; contents
     * then replace the spinner whatever state the cursor is in.
     */
    private void onLoadingTimeout() {
        loadingTimedOut = true;
        hideLoadingAndShowContents();
        LogUtils.debug(TAG,
                "Show loading view time out,maybe cursor still not ready to return data!,need show empty view!");
    }

    /**
     * Runs on a pool thread: inserts the contacts through the database's contact DAO, then
     * notifies both the VIP and contact URIs so their observers reload. The job returns null, as
     * it has no result.
     */
    private static Object batchAddVipContacts(List contacts, ThreadPool.JobContext jc) {
        EmailDatabase.Companion.getInstance().getContactDao().insertContacts(contacts);
        ResourcesUtils.getContentResolver().notifyChange(EmailProvider.VIP_CONTACT_NOTIFIER_URI, null, 0);
        ResourcesUtils.getContentResolver().notifyChange(EmailProvider.CONTACT_NOTIFIER_URI, null, 0);
        return null;
    }

    /**
     * Needs the first visible row to be past 0, so a list that fits on one screen never counts as
     * being at its bottom; otherwise true once the list cannot scroll further down.
     */
    private boolean isListAtBottom() {
        if (listView.getFirstVisiblePosition() > 0 && !listView.canScrollVertically(1)) {
            return true;
        }
        return false;
    }

    /**
     * Needs an account with an undo URI; otherwise it only logs. The cursor replays the undo
     * through the account's built undo URI, the adapter is marked as undoing, search results
     * refresh, and type 11 also clears the DcsFolder flag and records a tracking event.
     */
    private void onUndo(int type) {
        Account account = this.account;
        if (account != null && account.undoUri != null) {
            if (activityController.getConversationListCursor() != null) {
                activityController.getConversationListCursor().undo(this.account.buildUndoUri());
            }
            if (listAdapter != null) {
                listAdapter.setUndoing(true);
            }
            if (activity.getViewMode().isSearchResultsMode()) {
                searchController.refreshSearchResultPanel();
            }
            if (type == 11) {
                if (DcsUtils.DcsFolder.getEnabled()) {
                    DcsUtils.DcsFolder.setEnabled(false);
                }
                DcsUtils.trackEvent("Folder", "recalled_swipe_delete", null);
            }
            return;
        }
        LogUtils.debug(TAG, "undo return");
    }

    /**
     * Stops the pull-to-refresh indicator unless the folder is still syncing; a null folder counts
     * as done.
     */
    private void checkSyncStatus() {
        Folder folder = this.folder;
        if (folder != null && folder.isSyncInProgress()) {
            LogUtils.debug(TAG, "CLF.checkSyncStatus still syncing");
        } else {
            LogUtils.debug(TAG, "CLF.checkSyncStatus done syncing");
            if (bounceLayout.isRefreshing()) {
                bounceLayout.setRefreshing(false);
            }
        }
    }

    /**
     * The navigation icon stands for a toolbar item, so a click is forwarded to the activity as
     * that item's selection.
     */
    private void onNavigationClick(MenuItem item, View view) {
        if (activity != null) {
            activity.onOptionsItemSelected(item);
        }
    }

    private void onVipEmailEntered(String email) {
        addContactByEmail(email);
    }

    /**
     * Conversation count passed on is rows minus special rows minus two: 12 items with 3 special
     * rows give 7.
     */
    private void updateEmptyVisibility(boolean landscape) {
        if (viewMode == ViewMode.CONVERSATION_LIST) {
            int size = listAdapter.getItemCount() - listAdapter.getSpecialCount() - 2;
            LogUtils.debug(TAG, "updateConversationEmptyVisibilityChanged itemCount: %s size: %s",
                    listAdapter.getItemCount(), size);
            updateEmptyState(landscape, size);
        }
    }

    private void clearVipDialogHelper() {
        addVipDialogHelper = null;
    }

    /**
     * Only in CONVERSATION_LIST mode; the caller's landscape flag is passed on as the show
     * argument.
     */
    private void updateEmptyState(boolean show, int listSize) {
        if (viewMode == ViewMode.CONVERSATION_LIST) {
            activityController.onConversationEmptyVisibilityChanged(show, listSize);
        }
    }

    /**
     * Bottom dialog listing the add options from resources; onContactOptionSelected handles
     * indexes 0 and 1. show() is called here, so the dialog returned is already visible.
     */
    private AlertDialog createAddContactsDialog() {
        return new EmailAlertDialogBuilder((Context) activity, com.oplus.sauaar.R.style.COUIAlertDialog_Bottom)
                .setItems(getResources().getTextArray(R.array.add_contacts_items), this::onContactOptionSelected)
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Option 0 opens the contact picker. Option 1 opens an email entry sheet that is created once
     * and reused until its cancel listener clears it; with no context, no sheet opens.
     */
    private void onContactOptionSelected(DialogInterface dialog, int which) {
        if (which == 0) {
            DcsUtils.trackIntEvent("Contact", "contact_add_vip", 1);
            openContactPicker();
        } else if (which == 1) {
            DcsUtils.trackIntEvent("Contact", "contact_add_vip", 2);
            if (addVipDialogHelper == null) {
                Context context = getContext();
                if (context == null) {
                    return;
                }
                addVipDialogHelper = new InputEditTextBottomSheetDialogHelp(context, false)
                        .setTitle2(ResourcesUtils.getString(R.string.add_vip))
                        .setSaveTextListener(this::onVipEmailEntered);
            }
            addVipDialogHelper.show();
            addVipDialogHelper.setCountEnabled(false);
            addVipDialogHelper.setCancelListener(this::clearVipDialogHelper);
        }
    }

    /**
     * When the list is not the active mode, only NORMAL_EMPTY is recorded. Otherwise a visible
     * empty view is laid out again under the app bar.
     */
    private void updateEmptyHolderView() {
        if (!isViewActive()) {
            emptyContentType = NORMAL_EMPTY;
            LogUtils.debug(TAG, "updateEmptyHolderView -- not in CLF, return");
            return;
        }
        LogUtils.debug(TAG, "updateEmptyHolderView mCurrentViewMode: %d", viewMode);
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            setEmptyHolderViewTop();
        }
    }

    /**
     * Closes the popup and moves the selection to folders.get(position). Does nothing when no move
     * manager exists.
     */
    private void onFolderMenuItemClick(ArrayList<Folder> folders, AdapterView<?> parent, View view,
                                       int position, long id) {
        if (folderPopupWindow.isShowing()) {
            folderPopupWindow.dismiss();
        }
        FolderSelectionManager manager = moveMessageManager;
        if (manager != null) {
            manager.moveConversationsToFolder(folders.get(position));
            DcsUtils.trackEvent("Folder", "folder_move_mail", null);
        }
    }

    /**
     * Re-lays out the plain empty view, or brings back the loading or security-hold view after a
     * configuration change.
     */
    private void refreshViewOnConfig() {
        if (emptyContentType == NORMAL_EMPTY) {
            updateEmptyHolderView();
        } else {
            showEmptyOrErrorView();
        }
    }

    /**
     * Applied by restoreListAndSyncState on the list's queue, after the saved state has been read.
     */
    private void restoreListState(Parcelable listState) {
        listView.getLayoutManager().onRestoreInstanceState(listState);
    }

    /**
     * While the search view's background is still entering, a one-shot listener waits for its
     * animation to end, removes itself and recomputes the list header on the app bar's queue.
     */
    private void scheduleSearchAnimListener() {
        EmailSearchViewAnimate animate = this.searchView;
        if (animate != null && animate.isBackgroundEntering()) {
            this.searchView.addAnimationListener(new EmailSearchViewAnimate.OnAnimationListener() {
                private void updateHeader() {
                    updateListHeader(tipBar.getVisibility(), tipBarHeight);
                }

                @Override
                public void onAnimationFinished() {
                    searchView.removeAnimationListener(this);
                    if (searchAnimRunnable == null) {
                        searchAnimRunnable = this::updateHeader;
                    }
                    appBarLayout.post(searchAnimRunnable);
                }
            });
        }
    }

    /**
     * Brings the compose button back, animates the bottom bar away and turns off the fading edge
     * that showNavigationBar turned on.
     */
    private void hideNavigationBar() {
        composeButton.setVisibility(View.VISIBLE);
        NavigationAnimUtil.animateHideNavigation(this, navigationView);
        listAdapter.setNavigationVisible(false, listView);
        listView.setVerticalFadingEdgeEnabled(false);
    }

    /**
     * Action of the auth-error tip bar. It needs both activity and account, ignores the context
     * argument, and runs its task on AsyncTask's shared thread pool executor.
     */
    private void startContactSync(Context context) {
        if (activity != null && account != null) {
            // Reads the account again and opens its login screen.
            new ConversationListFragment$10(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Called after a rejected address so the entry sheet stays up for another try.
     */
    private void clearVipInput() {
        if (addVipDialogHelper != null) {
            addVipDialogHelper.updateDialogShowing(appBarLayout);
        }
    }

    /**
     * Static and reached through a WeakReference, so a tip bar or snackbar that outlives the
     * fragment does nothing.
     */
    private static void onTipBarUndo(WeakReference<ConversationListFragment> ref, int type, Context context) {
        if (ref != null && ref.get() != null) {
            ref.get().onUndo(type);
        }
    }

    /**
     * Brings back the view recorded in emptyContentType, but only while a cursor exists and has no
     * rows; with rows or no cursor nothing happens.
     */
    private void showEmptyOrErrorView() {
        if (getConversationCursor() != null && getConversationCursor().getCount() <= 0) {
            switch (emptyContentType) {
                case NORMAL_EMPTY:
                    showEmptyView(false);
                    break;
                case LOADING_VIEW:
                    showLoadingView();
                    break;
                case SECURITY_HOLD_VIEW:
                    showSecurityHoldView();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs only while the helper reports no header height set. It sets the flag, sizes the header
     * for the current tip bar visibility, then waits for any search entry animation.
     */
    private void updateListHeaderHeight() {
        if (!appBarHelper.isHeaderHeightSet()) {
            LogUtils.debug(TAG, "updateListHeaderHeight");
            appBarHelper.setHeaderHeightSet(true);
            updateListHeader(tipBar.getVisibility(), tipBarHeight);
            scheduleSearchAnimListener();
        }
    }

    /**
     * Opens the system notification settings page for this app's package.
     */
    private void openNotificationSettings(View view) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.APP_PACKAGE", requireActivity().getPackageName());
        intent.putExtra("android.provider.extra.CHANNEL_ID", requireActivity().getApplicationInfo());
        startActivity(intent);
    }

    /**
     * The header behaviour keeps its own collapse state in the same bundle.
     */
    private void saveAppBarState(Bundle bundle) {
        HeadScaleSearchBhv behavior = (HeadScaleSearchBhv) ((CoordinatorLayout.LayoutParams)
                appBarLayout.getLayoutParams()).getBehavior();
        if (behavior != null) {
            behavior.saveInstanceState(bundle);
        }
    }

    /**
     * Ignore button of the permission card. It hides the card and stores the ignore preference,
     * which makes needShowNotificationPermission false from then on; the questionnaire card is
     * injected instead unless it is within its ignore period.
     */
    private void ignoreQuestionnaire(View view) {
        notificationPermissionView.setVisibility(View.GONE);
        PreferencesUtils.put(requireActivity(), "questionnaire_preferences", "ignore_permission", Boolean.TRUE);
        if (!IgnoreChecker.isInIgnorePeriod(getContext())) {
            QuestionnaireApi.injectQuestionnaire(new WeakReference<>(getActivity()), questionnaireView);
        }
    }

    /**
     * Runs once the header is set (see scheduleRefresh). The account sync tip shows after an
     * account change, or when automatic sync was switched since the last check; the contacts and
     * calendar tip is checked next. Saved scroll state for this folder is restored on the list's
     * queue and removed, so it applies only once.
     */
    private void restoreListAndSyncState() {
        tipBar.showIfUnconnected();
        if (isAccountChanged()) {
            setMailActivityAccountChanged(false);
            showAccountSyncTipBar(account);
        } else {
            boolean isSyncAuto = isAccountSyncEnabled();
            // syncAutomatically holds the last seen value, so the tip shows only on a switch, not
            // on every refresh.
            if (isSyncAuto != syncAutomatically) {
                showAccountSyncTipBar(account);
            }
            syncAutomatically = isSyncAuto;
        }
        checkSyncSettingsTip();
        if (folder != null) {
            String folderKey = getFolderKey();
            Parcelable listState = activity.getConversationListCallbacks().getSavedState(folderKey);
            if (listState != null && listView.getLayoutManager() != null) {
                listView.post(() -> restoreListState(listState));
            }
            activity.getConversationListCallbacks().removeSavedState(folderKey);
        }
    }

    /**
     * A card that goes away changes the list length, so the app bar is rechecked as a mode change.
     * Returns null for the Kotlin Unit callback.
     */
    private Unit onPermissionVisibilityChanged(Integer visibility) {
        if (visibility.intValue() == View.GONE) {
            updateAppBarLayoutStatus(true);
        }
        return null;
    }

    /**
     * Only a MailActivity keeps the flag; other hosts ignore it.
     */
    private void setMailActivityAccountChanged(boolean changed) {
        if (activity != null && activity instanceof MailActivity) {
            ((MailActivity) activity).setAccountChanged(changed);
        }
    }

    /**
     * Records the view type and centres its content after a post, which VIP folders delay by 50
     * ms. A null view or content is ignored and leaves the type unchanged.
     */
    private void showSpecialView(int viewType, View view, View contentView) {
        if (view != null && contentView != null) {
            emptyContentType = viewType;
            long delay = isVipFolder() ? 50L : 0L;
            view.postDelayed(() -> layoutSecurityView(view, contentView), delay);
        }
    }

    /**
     * Each chosen DisplayContact becomes a Contact with its name, email and photo URI, and all are
     * added in one batch.
     */
    private void addDisplayContacts(List<DisplayContact> contacts) {
        List<Contact> entities = new ArrayList<>();
        for (int i = 0; i < contacts.size(); i++) {
            DisplayContact contact = contacts.get(i);
            entities.add(new Contact(contact.getName(), contact.getEmail(), 1, contact.getPhotoUri()));
        }
        addContacts(entities);
    }

    /**
     * Same as onPermissionVisibilityChanged, for the questionnaire card.
     */
    private Unit onQuestionnaireVisibilityChanged(Integer visibility) {
        if (visibility.intValue() == View.GONE) {
            updateAppBarLayoutStatus(true);
        }
        return null;
    }

    /**
     * The helper reports the new height and header height back to updateHeaderHeight, which
     * applies them with the given tip bar height.
     */
    private void updateListHeader(int visibility, int tipBarHeight) {
        appBarHelper.updateHeaderHeight(visibility,
                (height, headerHeight) -> updateHeaderHeight(tipBarHeight, height, headerHeight));
    }

    /**
     * A missing or combined account counts as syncing automatically; otherwise the system's
     * automatic sync flag for the email authority decides.
     */
    private boolean isAccountSyncEnabled() {
        return account == null || account.isCombinedAccount()
                || ContentResolver.getSyncAutomatically(account.getAccountManagerAccount(), EmailContent.AUTHORITY);
    }

    /**
     * Runs 50 ms after a configuration change: rebinds every row, refreshes the search layout,
     * lets the header behaviour react to list scroll outside the four search modes, closes the
     * folder popup and re-pads the compose button.
     */
    private void refreshAfterConfigChange() {
        if (listAdapter != null) {
            listAdapter.refreshLayout();
            listAdapter.notifyDataSetChanged();
        }
        if (searchController != null) {
            searchController.refreshSearchResultLayout();
        }
        boolean searchMode = viewMode == ViewMode.SEARCH_SUGGESTIONS || viewMode == ViewMode.SEARCH_NO_RESULT || viewMode == ViewMode.SEARCH_RESULTS_LIST || viewMode == ViewMode.SEARCH_RESULTS_CONVERSATION;
        LogUtils.debug(TAG, "searchMode = " + searchMode);
        if (appBarLayout != null && !searchMode) {
            HeadScaleSearchBhv behavior = (HeadScaleSearchBhv) ((CoordinatorLayout.LayoutParams)
                    appBarLayout.getLayoutParams()).getBehavior();
            if (behavior != null) {
                behavior.onListScroll();
            }
        }
        dismissFolderPopup();
        ViewUtils.setFloatingButtonPaddingEnd(composeButton);
    }

    /**
     * Re-layout is delayed 10 ms; onDestroy removes any pending one.
     */
    private void scheduleNavigationLayout() {
        View navigation = navigationView;
        if (navigation != null) {
            navigation.postDelayed(layoutRunnable, 10L);
        }
    }

    /**
     * Fits the system navigation bar as though no bottom bar is present when the bar does not
     * exist or is not visible.
     */
    private void updateNavigationBarState() {
        View navigation = navigationView;
        NavigationBarUtil.applyFragmentNavigationBarFit(this, navigation == null || navigation.getVisibility() != View.VISIBLE);
    }

    /**
     * Positive answer of the delete dialog: offers undo first, then deletes the conversations
     * captured when the dialog opened with a batch action carrying the view-mode flags, and leaves
     * selection mode. dialog and which are not used.
     */
    private void confirmDelete(Collection<Conversation> conversations, DialogInterface dialog, int which) {
        // Stop any leftover scrolling before we delete a bunch of items
        listView.stopNestedScroll();
        onUndoAvailable();
        DestructiveAction action = conversationUpdater.getBatchAction(R.id.delete, null);
        action.setViewModeFlags(getViewModeFlags());
        conversationUpdater.delete(R.id.delete, conversations, action, true);
        conversationUpdater.exitCabMode();
        DcsUtils.trackEvent("Folder", "folder_slide_delete_mail", null);
    }

    /**
     * Shows or hides the account line under the title.
     */
    private void setHeaderVisible(boolean visible) {
        if (displayNameText != null) {
            displayNameText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Null when the host is not a ControllableActivity, including before the fragment is attached.
     */
    @Nullable
    private Folder getControllableFolder() {
        if (getActivity() instanceof ControllableActivity) {
            return ((ControllableActivity) getActivity()).getFolder();
        }
        return null;
    }

    private void resetToolbarStyle() {
        ToolbarUtils.setTitleAccessibility(toolbar, true);
    }

    /**
     * Marks the plain empty view as the wanted one and lays it out 50 ms later on the tip bar's
     * queue.
     */
    private void setEmptyHolderViewTop() {
        LogUtils.debug(TAG, "setEmptyHolderViewTop");
        emptyContentType = NORMAL_EMPTY;
        tipBar.postDelayed(this::layoutEmptyView, 50L);
    }

    /**
     * Tip action that does nothing, used for the internal-error tip of accounts that are not
     * local.
     */
    private ActionableTipBar.ActionClickedListener createDefaultTipListener() {
        return new ActionableTipBar.ActionClickedListener() {
            @Override
            public void onActionClicked(Context context) {
            }
        };
    }

    private void refreshEmptyContent() {
        showEmptyOrErrorView();
    }

    private static void setHasShowSyncTips(boolean hasShow) {
        hasShowSyncTips = hasShow;
    }

    private static void performDestructiveAction(DestructiveAction action) {
        action.performAction();
    }

    /**
     * Key for saved scroll state: the folder URI with its query removed, so the same folder
     * matches whatever query it was opened with. Null when there is no folder URI.
     */
    private String getFolderKey() {
        Folder folder = this.folder;
        if (folder != null && folder.folderUri != null) {
            return folder.folderUri.uri.buildUpon().clearQuery().build().toString();
        }
        return null;
    }

    /**
     * Places the pull-to-refresh header under the list header: topMargin = height - default header
     * height - list top margin - pull header padding. With height 400, default 150, margin 20 and
     * padding 10, topMargin is 220. The rotating header is created once, and a pull must travel
     * twice the default header height plus the padding (310 here) to count. Returns null for the
     * Kotlin Unit callback.
     */
    private Unit updateHeaderHeight(int tipBarHeight, Integer height, Integer headerHeight) {
        LogUtils.info(TAG, "setAndGetListAdapterHeight height: %d  mHeaderHeightSet: %b mHeaderHeight: %d",
                height, appBarHelper.isHeaderHeightSet(), headerHeight);
        listAdapter.setHeaderHeight(headerHeight, tipBarHeight);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headerContainer.getLayoutParams();
        int defaultHeaderHeight = AppBarHelper.defaultHeaderHeight;
        int marginTop = height - defaultHeaderHeight - AppBarHelper.listTopMargin;
        int pullRefreshHeadTopPadding = AppBarHelper.pullRefreshHeadTopPadding;
        layoutParams.topMargin = marginTop - pullRefreshHeadTopPadding;
        if (bounceLayout.getLoadingView() == null) {
            bounceLayout.setLoadingView(new DefaultRotatingHeader(activity.getActivityContext()), headerContainer);
        }
        bounceLayout.setMDragDistanceThreshold(defaultHeaderHeight * 2 + pullRefreshHeadTopPadding);
        return null;
    }

    /**
     * Missing items are skipped, since not every toolbar menu has them.
     */
    private void updateMenuEnabledState(@NonNull Menu menu) {
        MenuItem readAll = menu.findItem(R.id.read_all);
        MenuItem edit = menu.findItem(R.id.edit);
        if (readAll != null) {
            readAll.setEnabled(true);
        }
        if (edit != null) {
            edit.setEnabled(true);
        }
    }

    /**
     * Tip action that selects the current account in the folder list, when both exist.
     */
    private ActionableTipBar.ActionClickedListener createOpenFolderListener() {
        return new ActionableTipBar.ActionClickedListener() {
            @Override
            public void onActionClicked(Context context) {
                FolderListFragment folderList = activityController.getFolderListFragment();
                if (folderList != null && activityController.getCurrentAccount() != null) {
                    folderList.selectAccount(activityController.getCurrentAccount(), "3");
                }
            }
        };
    }

    /**
     * Only cancel and select-all are handled, by forwarding them to the activity; any other id
     * returns false.
     */
    private boolean onCabMenuSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.cancel_select && itemId != R.id.select_all) {
            return false;
        }
        if (activity != null) {
            activity.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Tip action for server errors; it only logs.
     */
    private ActionableTipBar.ActionClickedListener createServerErrorListener() {
        return new ActionableTipBar.ActionClickedListener() {
            @Override
            public void onActionClicked(Context context) {
                LogUtils.debug(TAG, "Server error tips click");
            }
        };
    }

    /**
     * Uses the app bar's measured height (0 without an app bar) as the top offset; VIP folders use
     * their own text layout.
     */
    private void layoutEmptyView() {
        int appBarHeight = appBarLayout == null ? 0 : appBarLayout.getMeasuredHeight();
        LogUtils.debug(TAG, "setEmptyHolderViewTop appBarHeight: %d", appBarHeight);
        if (isVipFolder()) {
            emptyView.setupVipEmptyText(appBarHeight);
        } else {
            emptyView.postLayout(false, appBarHeight, 0L);
        }
    }

    /**
     * When every cursor row is selected, the item flips to "select none" and allSelected is set,
     * which the delete dialog receives. 20 of 20 selected gives "select none"; 19 of 20 gives
     * "select all". Without the item nothing changes.
     */
    private void updateSelectAllTitle(int cursorCount, int selectedCount) {
        MenuItem item = toolbar.getMenu().findItem(R.id.select_all);
        if (item != null) {
            if (selectedCount == cursorCount) {
                allSelected = true;
                item.setTitle(R.string.str_select_none);
            } else {
                allSelected = false;
                item.setTitle(R.string.str_select_all);
            }
        }
    }

    /**
     * The context passed to the tip action is ignored by startContactSync.
     */
    @SuppressLint("StaticFieldLeak")
    private ActionableTipBar.ActionClickedListener createAuthErrorListener() {
        return this::startContactSync;
    }

    /**
     * Tip whose action opens the current account in the folder list.
     */
    private void showSyncTipBar(String message, boolean skipCheckConnectivity) {
        tipBar.show(createOpenFolderListener(), message, skipCheckConnectivity, true, null, 1);
    }

    /**
     * Lets the tip bar know the current mode.
     */
    private void setViewMode(int viewMode) {
        if (tipBar != null) {
            tipBar.setCurrentViewMode(viewMode);
        }
    }

    /**
     * Tip action that opens the sync error dialog.
     */
    private ActionableTipBar.ActionClickedListener createStorageErrorListener() {
        return new ActionableTipBar.ActionClickedListener() {
            @Override
            public void onActionClicked(Context context) {
                showSyncErrorDialog();
            }
        };
    }

    /**
     * Asks the bar to show its offline tip if unconnected.
     */
    private void dismissTipBar() {
        tipBar.showIfUnconnected();
    }

    /**
     * Skipped without a folder and in selection mode. The title is the folder name, or its
     * localized default when the language changed since save. Once the cursor is ready or has
     * rows, the subtitle adds a bracketed count: unread for ordinary folders, total for outbox and
     * virtual ones, and nothing for 0. Account "Work" with 3 unread gives "Work(3)". Search
     * folders show only the account name.
     */
    protected void updateTitleByFolder() {
        if (folder == null) {
            return;
        }
        if (cabMode) {
            return;
        }
        setHeaderVisible(true);
        boolean isFolderHasDefaultTitle = isFolderHasDefaultTitle();
        String title = isFolderHasDefaultTitle ? getFolderTitle() : folder.name;
        titleText.setText(title);
        toolbar.setTitle(title);
        if (account == null) {
            LogUtils.debug(TAG, "setTitleByFolder mAccount is null");
            return;
        }
        StringBuilder builder = new StringBuilder(account.getDisplayName());
        if (!isCursorReadyToShow() && (getConversationCursor() == null || getConversationCursor().getCount() <= 0)) {
            LogUtils.debug(TAG, "CLF. setTitleByFolder do not display :totalCount unreadCount");
        } else {
            if (isFolderHasDefaultTitle) {
                // After a language change the base of the subtitle becomes the localized
                // combined-view label instead of the account name.
                builder = new StringBuilder(
                        ResourcesUtils.getString(R.string.mailbox_list_account_selector_combined_view));
            }
            if (!folder.isOutbox() && !folder.isVirtual()) {
                if (folder.unreadCount > 0) {
                    builder.append("(");
                    builder.append(folder.unreadCount);
                    builder.append(")");
                }
            } else if (folder.totalCount > 0) {
                builder.append("(");
                builder.append(folder.totalCount);
                builder.append(")");
            }
        }
        String subTitle = builder.toString();
        LogUtils.debug(TAG, "CLF.setTitleByFolder mDisplayNameText.setText(subTitle) %s",
                LogUtils.anonymizeAccount(subTitle));
        if (folder.isSearch()) {
            displayNameText.setText(account.getDisplayName());
            toolbar.setSubtitle(account.getDisplayName());
        } else {
            displayNameText.setText(subTitle);
            toolbar.setSubtitle(subTitle);
        }
    }

    /**
     * lastLocale is set only from saved state, so a fresh fragment returns false.
     */
    private boolean isFolderHasDefaultTitle() {
        if (lastLocale != null) {
            String currentLocaleLanguage = Locale.getDefault().getLanguage();
            return !Objects.equals(lastLocale, currentLocaleLanguage);
        }
        return false;
    }

    /**
     * Creates a listener that opens the account sync settings.
     */
    private ActionableTipBar.ActionClickedListener createAccountSyncListener(Activity activity) {
        return new ActionableTipBar.ActionClickedListener() {
            @Override
            public void onActionClicked(Context context) {
                Intent intent = new Intent(activity, AccountSyncSettingAct.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("param_ui_account", account);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        };
    }

    /**
     * The message comes from the sync result. The attached ERROR operation is what
     * onSaveInstanceState keeps, so the error tip returns after a restore.
     */
    private void showErrorToastBar(ActionableTipBar.ActionClickedListener listener,
                                   int syncResult, boolean canRetry, Folder folder) {
        tipBar.show(listener, Utils.getSyncErrorString(EmailApplication.getInstance(), syncResult), canRetry, true,
                new ToastBarOperation(1, 0, ToastBarOperation.ERROR, false, folder), 1);
    }

    /**
     * In selection mode the title is the plural count, or the "select item" prompt when the shared
     * selection is empty; outside selection mode the folder title returns.
     */
    private void updateSelectionTitle(int selectCount) {
        if (cabMode) {
            if (checkedSet.size() == 0) {
                titleText.setText(R.string.select_item);
                toolbar.setTitle(R.string.select_item);
            } else {
                String subTitle = ResourcesUtils.getQuantityStringWithArgs(R.plurals.num_selected, selectCount, selectCount);
                titleText.setText(subTitle);
                toolbar.setTitle(subTitle);
            }
        } else {
            updateTitleByFolder();
        }
    }

    /**
     * Inbox, drafts, starred and VIP get localized names; any other type keeps the folder's own
     * name.
     */
    private String getFolderTitle() {
        Folder folder = this.folder;
        int localId;
        switch (folder.type) {
            case Folder.TYPE_INBOX:
                localId = R.string.mailbox_name_display_inbox;
                break;
            case Folder.TYPE_DRAFT:
                localId = R.string.mailbox_name_display_drafts;
                break;
            case Folder.TYPE_STARRED:
                localId = R.string.mailbox_name_display_starred;
                break;
            case Folder.TYPE_VIP:
                localId = R.string.mailbox_name_display_vip;
                break;
            default:
                localId = 0;
                break;
        }
        if (localId == 0) {
            return folder.name;
        }
        return ResourcesUtils.getString(localId);
    }

    private void onScheduledRefresh() {
        restoreListAndSyncState();
    }

    /**
     * Returns the callback's answer, or false when there are no callbacks; showEmptyView treats
     * false as the list being hidden.
     */
    private boolean notifyListShown(boolean show) {
        ConversationListCallbacks callbacks = this.callbacks;
        return callbacks != null && callbacks.onListVisibilityChanged(folder, show);
    }

    /**
     * Fixes the header height first, then queues the list and sync restore 10 ms later.
     */
    private void onHeaderRefresh() {
        updateListHeaderHeight();
        listView.postDelayed(refreshRunnable, 10L);
    }

    /**
     * Puts the account's display name into the security-hold message.
     */
    private void updateSecurityHoldText() {
        securityHoldText.setText(getString(R.string.security_hold_required_text, account.getDisplayName()));
    }

    /**
     * Shows the toolbar divider (alpha 1) only when the header behaviour reports the toolbar as
     * not normal; hides it otherwise.
     */
    private void updateFabAlpha() {
        if (appBarLayout == null) {
            return;
        }
        HeadScaleSearchBhv behavior = (HeadScaleSearchBhv) ((CoordinatorLayout.LayoutParams)
                appBarLayout.getLayoutParams()).getBehavior();
        if (behavior != null) {
            boolean isToolbarNormal = behavior.isToolbarNormal();
            toolbarDivider.setAlpha(isToolbarNormal ? 0.0F : 1.0F);
        }
    }

    /**
     * Callback from FolderSelectionManager with the popup rows and their target folders.
     */
    private void onFolderSelected(ArrayList<PopupListItem> popupListItems, ArrayList<Folder> folders) {
        showFolderPopupList(popupListItems, folders);
    }

    /**
     * A single runnable is reused, so two posts before it runs both apply the latest visibility.
     */
    private void scheduleTipBarRunnable(boolean visible) {
        if (tipBarRunnable == null) {
            tipBarRunnable = new HandleTipBarRunnable(visible);
        } else {
            tipBarRunnable.setVisibleState(visible);
        }
        appBarLayout.post(tipBarRunnable);
    }

    /**
     * The snackbar's undo runs through the same tip bar listener path as a tip bar undo.
     */
    private void onUndoClick(WeakReference<ConversationListFragment> ref, int type, View view) {
        createTipBarListener(ref, type).onActionClicked(view.getContext());
    }

    /**
     * True when a list-type mode is entered from a non-list one, or when switching between the
     * plain list and a search list. CONVERSATION to CONVERSATION_LIST passes the first test;
     * CONVERSATION_LIST to SEARCH_RESULTS_LIST passes the second. onViewModeChanged then re-sets
     * the toolbar as the action bar.
     */
    private boolean isViewModeChange(int oldMode, int newMode) {
        boolean changeToSearch = ViewMode.CONVERSATION_LIST == oldMode && (ViewMode.SEARCH_SUGGESTIONS == newMode || ViewMode.SEARCH_NO_RESULT == newMode || ViewMode.SEARCH_RESULTS_LIST == newMode);
        boolean changeToList = ViewMode.CONVERSATION_LIST == newMode && (ViewMode.SEARCH_SUGGESTIONS == oldMode || ViewMode.SEARCH_NO_RESULT == oldMode || ViewMode.SEARCH_RESULTS_LIST == oldMode);
        return isListViewMode(newMode) && !isListViewMode(oldMode) || changeToSearch || changeToList;
    }

    /**
     * Places the content 45% of the way down the area below the app bar, centred on its own
     * height. With a 2000 px view, a 400 px app bar and tip bar hidden, and 300 px content: (2000
     * - 400) * 0.45 - 150 = 570, so topMargin is 970. A visible tip bar takes its height off the
     * app bar height first.
     */
    private void layoutSecurityView(View securityView, View content) {
        int appBarHeight = appBarLayout == null ? 0 : appBarLayout.getMeasuredHeight();
        if (tipBar != null && tipBar.getVisibility() == View.VISIBLE) {
            appBarHeight -= tipBarHeight;
        }
        int marginTop = (int) ((securityView.getMeasuredHeight() - appBarHeight) * 0.45
                - content.getMeasuredHeight() / 2);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) content.getLayoutParams();
        layoutParams.topMargin = marginTop + appBarHeight;
        content.setLayoutParams(layoutParams);
    }

    /**
     * Any dialog still open is dismissed before a new one is created, and the layout is given the
     * current dialog.
     */
    private void showAddContactsDialog() {
        DialogHelper.dismissDialog(addContactsDialog);
        addContactsDialog = createAddContactsDialog();
        conversationViewLayout.setCurrentDialog(addContactsDialog);
    }

    /**
     * The 200 ms hide check lets contents replace the spinner. With a ready cursor it also cancels
     * the timeout and shows them now; otherwise the next ready report does.
     */
    private void onHideLoading() {
        loadingTimedOut = true;
        if (isCursorReadyToShow()) {
            LogUtils.debug(TAG, "mHideLoadingRunnable run!");
            mainHandler.removeCallbacks(loadingTimeoutRunnable);
            hideLoadingAndShowContents();
        }
    }

    /**
     * force applies the empty mode again even when the view is already showing, and VIP folders
     * are laid out again every time. Pull-to-refresh and its header are hidden in special folders
     * and offline, and the list is hidden unless the filter is on. Outside search the app bar is
     * reset first.
     */
    private void showEmptyView(boolean force) {
        if (!isViewActive()) {
            emptyContentType = NORMAL_EMPTY;
            LogUtils.debug(TAG, "showEmptyView -- not in CLF, return");
            return;
        }
        LogUtils.debug(TAG, "CLF . in showEmptyView");
        if (!ViewMode.isSearchMode(activity.getViewMode().getMode())) {
            resetAppBarLayout();
        }
        if (emptyView == null) {
            emptyView = (ConversationListEmptyView) ((ViewStub) rootView
                    .findViewById(R.id.conversation_list_empty_view_stub)).inflate();
            emptyView.setVisibility(View.GONE);
        }
        boolean refreshable = true;
        // notifyListShown returning false means the list counts as hidden for the empty mode.
        boolean listHidden = !notifyListShown(true);
        if (isDisplayingSpecialFolder() || !NetworkUtils.isNetworkConnected()) {
            refreshable = false;
        }
        if (force || emptyView.getVisibility() != View.VISIBLE || isVipFolder()) {
            if (!isVipFolder()) {
                emptyView.setEmptyMode(listHidden, refreshable, force);
            }
            emptyView.setVisibility(View.VISIBLE);
            // The listener is cleared first and then set again.
            emptyView.setOnSelectContactsListener(null);
            emptyView.setOnSelectContactsListener(this::showAddContactsDialog);
            setEmptyHolderViewTop();
        }
        setListVisible(false);
        setBottomNavVisible(refreshable);
        if (loadingView != null) {
            loadingView.hideLoading();
        }
        if (securityHoldView != null) {
            securityHoldView.setVisibility(View.GONE);
        }
        updateTitleByFolder();
    }

    /**
     * The Move item's visibility comes first from updateNavigationMoveVisibility. Trash hides star
     * and renames Move to recover; drafts hide read; virtual and outbox folders hide star, read
     * and Move. POP3 inbox and spam also hide Move.
     */
    private void updateNavigationMenu() {
        Menu menu = navigationView.getMenu();
        updateNavigationMoveVisibility();
        final Folder folder = getCurrentFolder();
        if (folder == null) {
            return;
        }
        if (folder.isTrash()) {
            menu.findItem(R.id.navigation_star).setVisible(false);
            menu.findItem(R.id.navigation_move).setTitle(ResourcesUtils.getString(R.string.menu_recovry_to));
        } else if (!folder.isVirtual() && !folder.isOutbox()) {
            if (folder.isDraft()) {
                menu.findItem(R.id.navigation_read).setVisible(false);
            }
        } else {
            hideNavigationItems(menu);
        }
        if ("pop3".equals(activityController.getProtocol()) && (folder.isInbox() || folder.isSpam())) {
            menu.findItem(R.id.navigation_move).setVisible(false);
            LogUtils.debugMessage(" pop3 & inbox isJunk mode hide navigation_move");
        }
    }

    /**
     * Every mode is stored in folderViewMode; only list-type modes update viewMode. The drawer
     * lock is recomputed, rows rebind when coming back from search, and with the filter on,
     * pull-to-refresh is turned off while a conversation is open and back on when the list
     * returns. Search modes hide the compose button, divider and tip bar and clear swipe state;
     * other non-list modes show the compose button. Selection mode keeps its own UI; the plain
     * list refreshes title, tips, header and empty content.
     */
    @Override
    public void onViewModeChanged(int oldMode, int newMode) {
        this.folderViewMode = newMode;
        ControllableActivity activity = this.activity;
        if (activity != null) {
            DrawerController drawerController = activity.getDrawerController();
            if (drawerController != null) {
                drawerController.setDrawerLockMode(
                        EmailDrawerHelper.computeDrawerMode(newMode, folder, activityController));
            }
        }
        if (this.listAdapter != null && ViewMode.isSearchMode(oldMode)
                && ViewMode.isConversationListType(newMode)) {
            this.listAdapter.notifyDataSetChanged();
        }
        if (isListViewMode(newMode)) {
            viewMode = newMode;
        }
        if (ConversationFilterUtil.isFilterEnabled()) {
            if (oldMode == ViewMode.CONVERSATION_LIST && newMode == ViewMode.CONVERSATION) {
                setPullToRefreshEnabled(false);
            } else if (oldMode == ViewMode.CONVERSATION && newMode == ViewMode.CONVERSATION_LIST) {
                setPullToRefreshEnabled(true);
            }
        }
        setViewMode(newMode);
        if (this.activity != null && isViewModeChange(oldMode, newMode)) {
            this.activity.getAppCompatActivity().setSupportActionBar(toolbar);
        }
        LogUtils.debug(TAG, "onViewModeChanged(oldMode:%s, newMode:%s, mCurrentViewMode:%s)",
                ViewMode.modeToString(oldMode), ViewMode.modeToString(newMode), ViewMode.modeToString(viewMode));
        if (newMode != ViewMode.CONVERSATION_LIST) {
            if (newMode != ViewMode.SEARCH_RESULTS_LIST && newMode != ViewMode.SEARCH_RESULTS_CONVERSATION && newMode != ViewMode.SEARCH_SUGGESTIONS && newMode != ViewMode.SEARCH_NO_RESULT) {
                composeButton.setVisibility(View.VISIBLE);
                updateFabAlpha();
            } else {
                composeButton.setVisibility(View.GONE);
                toolbarDivider.setAlpha(0.0F);
                if (tipBar != null) {
                    LogUtils.debug(TAG, "onViewModeChanged mTipBar.hide");
                    tipBar.hide(false, false);
                }
                AnimatedRecyclerAdapter adapter = this.listAdapter;
                if (adapter != null) {
                    adapter.clearSwipeState();
                }
            }
        } else if (cabMode) {
            LogUtils.debug(TAG, "onViewModeChanged is CabMode");
        } else {
            composeButton.setVisibility(View.VISIBLE);
            updateFabAlpha();
            updateTitleByFolder();
            updateEmptyVisibility(ResourcesUtils.INSTANCE.isLandscape(requireContext()));
            ActionableTipBar bar = tipBar;
            if (bar != null) {
                bar.showIfUnconnected();
            }
            // A header that is not yet set gets the same refresh as on resume.
            boolean headerHeightSet = appBarHelper.isHeaderHeightSet();
            LogUtils.debug(TAG, "onViewModeChanged mHeaderHeightSet: %b", headerHeightSet);
            if (!headerHeightSet) {
                scheduleRefresh();
            }
            // The empty or error view is rechecked on the app bar's queue, once the current pass
            // is done.
            if (appBarLayout != null) {
                if (viewModeRunnable == null) {
                    viewModeRunnable = this::refreshEmptyContent;
                }
                appBarLayout.post(viewModeRunnable);
            }
        }
    }

    /**
     * Request code 101 with a submit result hides the questionnaire card; any other result leaves
     * it.
     */
    public void onQuestionnaireResult(int requestCode, Intent intent) {
        if (requestCode == 101 && intent != null && questionnaireView != null) {
            boolean submitSuccess = intent.getBooleanExtra("key_submit_result", false);
            LogUtils.debug(TAG, "CLF get questionnaire submitSuccess = %b", submitSuccess);
            if (submitSuccess) {
                questionnaireView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A swipe with delete removes just that conversation through a destructive action using the
     * swipe flags. If the swiped conversation is the open one, it is cleared for type 1 without
     * delete, or for type 3.
     */
    @Override
    public void onListItemSwiped(@NonNull Conversation conversation, int type, boolean delete) {
        if (delete) {
            Collection<Conversation> target = java.util.Collections.singletonList(conversation);
            DestructiveAction action = activityController.getDestructiveAction(R.id.delete, target, false, null);
            action.setViewModeFlags(getSwipeFlags());
            conversationUpdater.delete(R.id.delete, target, action, false);
        }
        if (conversation.equals(activityController.getCurrentConversation()) && (1 == type && !delete || 3 == type)) {
            ActivityController controller = activityController;
            if (controller instanceof AbstractActivityController) {
                ((AbstractActivityController) controller).clearCurrentConversation();
            }
        }
    }

    /**
     * Hides the tip only when its visible text is one of the four sync-switch messages from
     * checkSyncSettingsTip, and only if it is an auto-hide tip (see hideAutoHideTipBar); any other
     * tip stays.
     */
    public void hideSyncSettingsTipBar() {
        View view = tipBar;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            CharSequence text = tipBar.getText();
            LogUtils.debug(TAG, "hideSyncSettingsTipBar desc: %s", text);
            if (TextUtils.equals(text,
                    ResourcesUtils.getString(R.string.toastbar_local_calendar_and_contacts_sync_switch_close))
                    || TextUtils.equals(text,
                    ResourcesUtils.getString(R.string.toastbar_local_contacts_sync_swtich_close_tablet))
                    || TextUtils.equals(text,
                    ResourcesUtils.getString(R.string.toastbar_local_contacts_sync_swtich_close))
                    || TextUtils.equals(text,
                    ResourcesUtils.getString(R.string.toastbar_local_calendar_sync_switch_close))) {
                LogUtils.debug(TAG, "hideSyncSettingsTipBar");
                hideAutoHideTipBar();
            }
        }
    }

    /**
     * Stops the pull-to-refresh indicator if it is running.
     */
    public void hideSyncStatusBar() {
        if (bounceLayout.isRefreshing()) {
            LogUtils.debug(TAG, "CLF.checkSyncStatus done syncing or timeout,hide SyncStatusBar.");
            bounceLayout.setRefreshing(false);
        }
    }

    /**
     * Inflated against the list but not attached. The positive button opens notification settings,
     * the negative one ignores the prompt, and hiding the card rechecks the app bar.
     */
    @VisibleForTesting
    public void initNotificationPermissionView() {
        notificationPermissionView = (NotificationPermissionView) LayoutInflater.from(getContext())
                .inflate(R.layout.notification_permission_card_layout, listView, false);
        notificationPermissionView.setStartIcon(ResourcesUtils.getDrawable(R.drawable.ic_notification_warning));
        notificationPermissionView.setTipsText(
                ResourcesUtils.getString(R.string.one_permission_notification_message));
        notificationPermissionView.setPositiveButton(ResourcesUtils.getString(R.string.settings_activity_title));
        notificationPermissionView.setNegativeButton(ResourcesUtils.getString(R.string.ignore));
        notificationPermissionView.setPositiveButtonListener(this::openNotificationSettings);
        notificationPermissionView.setNegativeButtonListener(this::ignoreQuestionnaire);
        notificationPermissionView.setOnVisibilityChanged(this::onPermissionVisibilityChanged);
    }

    @Override
    public int getSwipeFlags() {
        return getViewModeFlags();
    }

    /**
     * Rebinds the rows from the first to the last visible position: first 4 and last 9 give six
     * rows from 4.
     */
    public void refreshVisibleItems() {
        if (listAdapter != null && listView != null) {
            final int start = listView.getFirstVisiblePosition();
            final int end = listView.getLastVisiblePosition() + 1;
            listAdapter.notifyItemRangeChanged(start, end - start);
        }
    }

    /** Every row of the list is bound again (a changed display type or roaming state shows at once). */
    public void requestListRefresh() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The card yields to a visible tip bar.
     */
    @VisibleForTesting
    public void showNotificationPermissionTips() {
        LogUtils.debug(TAG, "showNotificationPermissionTips: %s", tipBar.getVisibility() == View.VISIBLE);
        if (tipBar.getVisibility() != View.VISIBLE) {
            notificationPermissionView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes this fragment's toolbar the action bar again and rebuilds the options menu.
     */
    public void resetSupportActionBar() {
        activity.getAppCompatActivity().setSupportActionBar(toolbar);
        activity.supportInvalidateOptionsMenu();
    }

    /**
     * Locks the drawer (mode 5), shows the selection count with no subtitle, turns swipe off,
     * shows the bottom bar, puts the adapter in selection state and disables the filter.
     */
    public void enterCabMode() {
        cabMode = true;
        if (activity instanceof MailActivity) {
            ((MailActivity) activity).onCabModeChanged();
        }
        activity.getDrawerController().setDrawerLockMode(5);
        updateSelectionTitle(checkedSet.size());
        toolbar.setSubtitle("");
        displayNameText.setVisibility(View.GONE);
        setSwipeEnabled(false);
        showNavigationBar();
        listAdapter.onCabModeEntered();
        listAdapter.notifyDataSetChanged();
        if (filterView != null) {
            filterView.setEnabled(false);
        }
    }

    /**
     * Scrolling counts as animating here.
     */
    public boolean isAnimating() {
        boolean animating = listView != null && listView.isScrolling();
        if (animating) {
            LogUtils.info(TAG, "CLF.isAnimating=true due to scrolling");
        }
        return animating;
    }

    /**
     * Reverses enterCabMode; a second call does nothing. The drawer mode is recomputed for the
     * controller. Without a folder it stops after restoring the title.
     */
    public void exitCabMode() {
        if (!cabMode) {
            LogUtils.debug(TAG, "Current is not in cab mode, no need exit cab mode.");
            return;
        }
        cabMode = false;
        if (activity instanceof MailActivity) {
            ((MailActivity) activity).onCabModeChanged();
        }
        activity.getDrawerController().setDrawerLockMode(
                EmailDrawerHelper.computeDrawerModeForController((BaseActivityController) activityController));
        if (account != null) {
            toolbar.setSubtitle(account.getDisplayName());
        }
        displayNameText.setVisibility(View.VISIBLE);
        updateTitleByFolder();
        if (folder == null) {
            return;
        }
        updateMenuState();
        setSwipeEnabled(true);
        updateAppBarLayoutStatus(true);
        hideNavigationBar();
        listAdapter.onCabModeExited();
        listAdapter.notifyDataSetChanged();
        if (filterView != null) {
            filterView.setEnabled(true);
        }
    }

    /**
     * Empty text or no account does nothing. While auto-hide is disallowed, the text is stored for
     * startCountDownHideSyncTips. Each address gets at most three shows, counted in MailPrefs, and
     * the address is appended to the comma-joined history each time. A count of 2 shows once more
     * and stores 3; at 3 nothing shows.
     */
    public void showSyncSettingsTipBar(CharSequence desc) {
        if (!TextUtils.isEmpty(desc) && account != null) {
            if (!allowAutoHideSyncTips) {
                pendingSyncSequence = desc.toString();
                return;
            }
            // Clearing the pending text means a later startCountDownHideSyncTips shows nothing
            // twice.
            pendingSyncSequence = "";
            String hideTipAccountHistory = MailPrefs.getInstance().getSyncTipsAccounts();
            // An address missing from the history resets the static guard, so that account gets
            // its tip.
            if (!hideTipAccountHistory.contains(account.getEmailAddress())) {
                LogUtils.debug(TAG, "showSyncSettingsTipBar setHasShowSyncTips(false)");
                setHasShowSyncTips(false);
            }
            if (hasShowSyncTips) {
                LogUtils.debug(TAG, "showSyncSettingsTipBar hasShowSyncTips = true");
                return;
            }
            setHasShowSyncTips(true);
            int currentShowTipsTimes = MailPrefs.getInstance().getSyncTipsShowTimes(account.getEmailAddress());
            LogUtils.debug(TAG, "showSyncSettingsTipBar currentShowTipsTimes = " + currentShowTipsTimes);
            if (currentShowTipsTimes >= 3) {
                return;
            }
            MailPrefs.getInstance().setSyncTipsAccounts(hideTipAccountHistory + "," + account.getEmailAddress());
            MailPrefs.getInstance().setSyncTipsShowTimes(currentShowTipsTimes + 1, account.getEmailAddress());
            tipBar.showWithTag(createAccountSyncListener(activity.getAppCompatActivity()), desc, true, true, null,
                    2, account.getEmailAddress());
        }
    }

    /**
     * The contacts and calendar sync chosen for the account whose switch on the device is off: the
     * tip names what is off, and its tap opens the account's sync page. With both on it goes.
     */
    private void checkSyncSettingsTip() {
        // Combined accounts are skipped.
        if (account == null || account.isCombinedAccount()) {
            return;
        }
        Context context = EmailApplication.getInstance();
        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(context,
                account.getProtocol(context));
        AccountPreferences prefs = AccountPreferences.forAccount(context, account);
        android.accounts.Account systemAccount = account.getAccountManagerAccount();
        // A side counts as off when the service supports it, the account wants it and the system's
        // automatic sync for that authority is off.
        boolean contactsOff = info != null && info.syncContacts && prefs.isSyncContacts()
                && !ContentResolver.getSyncAutomatically(systemAccount, ContactsContract.AUTHORITY);
        boolean calendarOff = info != null && info.syncCalendar && prefs.isSyncCalendar()
                && !ContentResolver.getSyncAutomatically(systemAccount, CalendarContract.AUTHORITY);
        int desc = 0;
        if (contactsOff && calendarOff) {
            desc = R.string.toastbar_local_calendar_and_contacts_sync_switch_close;
        } else if (contactsOff) {
            desc = ScreenUtils.isTabletUiEnabled(context)
                    ? R.string.toastbar_local_contacts_sync_swtich_close_tablet
                    : R.string.toastbar_local_contacts_sync_swtich_close;
        } else if (calendarOff) {
            desc = R.string.toastbar_local_calendar_sync_switch_close;
        }
        // With nothing off, a matching tip is hidden. A new tip shows only when the bar is not
        // already showing something.
        if (desc == 0) {
            hideSyncSettingsTipBar();
        } else if (tipBar.getVisibility() != View.VISIBLE) {
            showSyncSettingsTipBar(ResourcesUtils.getString(desc));
        }
    }

    public boolean isCabMode() {
        return cabMode;
    }

    /**
     * Connected: the offline tip hides and the loading state is rechecked. Disconnected: the
     * offline tip shows, cards visible during search are kept from showing again, and contents
     * replace any spinner. Either way the empty view is shown again if needed.
     */
    public void onNetworkStateChanged(NetworkInfo.State state) {
        if (tipBar != null) {
            if (state == NetworkInfo.State.CONNECTED) {
                tipBar.hideIfConnected();
                refreshLoadingState(isCursorEmpty(getConversationCursor()));
            } else if (state == NetworkInfo.State.DISCONNECTED) {
                tipBar.showIfUnconnected();
                SpecialCardView questionnaire = questionnaireView;
                if (questionnaire != null && questionnaire.isVisible() && ViewMode.isSearchMode(viewMode)) {
                    IgnoreChecker.setHideViewForCurrentLaunch(true);
                    questionnaireView.setCanShowView(false);
                }
                SpecialCardView permissionCard = notificationPermissionView;
                if (permissionCard != null && permissionCard.isVisible() && ViewMode.isSearchMode(viewMode)) {
                    notificationPermissionView.setCanShowView(false);
                }
                LogUtils.debug(TAG, "mHideLoadingRunnable run! mCanTakeDownLoadingView\uff1a" + loadingTimedOut);
                hideLoadingAndShowContents();
            }
        }
        resetEmptyContent();
    }

    /**
     * Starts the pull-to-refresh indicator if it is not already running.
     */
    protected void showSyncStatusBar() {
        if (!bounceLayout.isRefreshing()) {
            bounceLayout.setRefreshing(true);
        }
    }

    /**
     * The cursor is rebound first. When it is ready and the spinner may go, contents are shown,
     * and an empty cursor may request one load more. Otherwise an empty cursor with local rows
     * keeps the spinner and requeries local data, one with no local rows shows contents, and a
     * cursor with rows shows contents only when offline.
     */
    public void onConversationListStatusUpdated(boolean cursorReadyToShow) {
        updateCursorState();
        if (cursorReadyToShow && loadingTimedOut) {
            LogUtils.debug(TAG, "hideLoadingViewAndShowContents form onConversationListStatusUpdated");
            hideLoadingAndShowContents();
            final ConversationCursor cursor = getConversationCursor();
            if (cursor != null && cursor.getCount() < 1) {
                Folder folder = this.folder;
                final int lastSyncResult = folder == null ? 0 : UIProvider.getLastSyncResult(folder.lastSyncResult);
                int localTotalCount = cursor.getExtras().getInt("cursor_local_total_count");
                LogUtils.info(TAG, "onConversationListStatusUpdated lastSyncResult: " + lastSyncResult
                        + " localTotalCount: " + localTotalCount);
                // Sync result 7, or local rows behind an empty cursor, gives one load-more
                // request, unless this is a rapid repeat, the folder cannot load more, or the
                // protocol is POP3 or IMAP.
                if (lastSyncResult == 7 || localTotalCount > 0) {
                    if (ClickEventUtils.isRapidAction()) {
                        LogUtils.info(TAG, "onConversationListStatusUpdated isFastOperation and ignore it");
                        return;
                    }
                    LogUtils.debug(TAG, "judge if need loadMore as default Synclookbck no data.");
                    if (activity != null) {
                        Folder currentFolder = this.folder;
                        if (currentFolder != null && currentFolder.supportsLoadMore()
                                && !TextUtils.equals(activityController.getProtocol(), "pop3")
                                && !TextUtils.equals(activityController.getProtocol(), "imap")) {
                            activity.loadMore(this.folder);
                            loadMorePending = true;
                            LogUtils.debug(TAG,
                                    "hideLoadingViewAndShowContents ,give a chance to loadMore as no more data.");
                        }
                    }
                }
            }
        } else {
            ConversationCursor conversationCursor = getConversationCursor();
            LogUtils.debug(TAG, "onConversationListStatusUpdated --> cursor is null: %b",
                    conversationCursor == null);
            if (conversationCursor != null) {
                if (isCursorEmpty(conversationCursor)) {
                    // Local rows exist though the cursor shows none, so the spinner stays while
                    // local data is queried again.
                    if (conversationCursor.getLocalCount() > 0) {
                        LogUtils.debug(TAG,
                                "hideLoadingViewAndShowContents->cursor and local empty,just show empty view. localCount: %d",
                                conversationCursor.getLocalCount());
                        refreshLoadingState(true);
                        conversationCursor.requeryLocal();
                    } else {
                        LogUtils.debug(TAG,
                                "hideLoadingViewAndShowContents->localCount is 0,just show empty view. localCount: %d",
                                conversationCursor.getLocalCount());
                        hideLoadingAndShowContents();
                    }
                } else if (!NetworkUtils.isNetworkConnected(activity.getActivityContext())) {
                    LogUtils.debug(TAG, "hideLoadingViewAndShowContents->cursor empty,just show empty view.");
                    hideLoadingAndShowContents();
                }
            }
        }
    }

    /**
     * Only a real, non-combined account can get the sync-closed tip.
     */
    public void showAccountSyncTipBar(Account account) {
        if (account != null && !account.isCombinedAccount()) {
            if (tipBar != null) {
                tipBar.showIfSyncClosed(account);
            }
            return;
        }
        LogUtils.debug(TAG, "no need to show account sync tip bar, return");
    }

    /**
     * Applies only while the filter is active; setPullToRefreshEnabled still refuses special
     * folders.
     */
    public void restorePullToRefresh() {
        if (ConversationFilterUtil.isFilterActive()) {
            setPullToRefreshEnabled(true);
            listView.setOverScrollEnable(true);
        }
    }

    /**
     * A delete shows its undo only when the stored undo flag is set, and the flag is cleared after
     * each show. The action reaches the fragment through a WeakReference, so it does nothing once
     * the fragment is gone.
     */
    public void showUndoSnackBar(ToastBarOperation operation, int type) {
        boolean isDelete = operation.getAction() == R.id.delete;
        boolean undoFlag = SharePreferenceUtil.getInstance().getUndoFlag();
        if (isDelete && !undoFlag) {
            SharePreferenceUtil.getInstance().setUndoFlag(false);
            return;
        }
        WeakReference<ConversationListFragment> reference = new WeakReference<>(this);
        undoSnackBar = COUISnackBar.make(activity.findViewById(R.id.main_root_view),
                Utils.getUndoString(operation.getQuantity()), 2000,
                ResourcesUtils.getDimensionPixelOffset(R.dimen.snack_bar_padding_bottom));
        undoSnackBar.setOnAction(R.string.swipe_guide_undo, view -> onUndoClick(reference, type, view));
        undoSnackBar.show();
        SharePreferenceUtil.getInstance().setUndoFlag(false);
    }

    /**
     * Pull-to-refresh bounce is blocked while a row is being swiped.
     */
    @Override
    public void onSwipeStarted() {
        bounceLayout.setDisallowBounce(true);
    }

    /**
     * Only filterable folders get the filter row. A search folder also passes the activity's
     * folder as the last folder.
     */
    @VisibleForTesting
    protected void addFilterView(ArrayList<ConversationSpecialItemView> views) {
        if (ConversationFilterUtilKt.isFilterableFolder(getCurrentFolder())) {
            filterView = (ConversationFilterView) LayoutInflater.from((Context) activity)
                    .inflate(R.layout.conversation_list_filter_view, listView, false);
            Folder folder = this.folder;
            if (folder != null) {
                filterView.setFolder(folder);
                filterView.setLastFolder(this.folder.isSearch() ? getControllableFolder() : null);
            }
            views.add(filterView);
        }
    }

    /**
     * VIP, starred, unread, virtual and outbox folders; with the filter on and a large screen, any
     * folder while the conversation pane is open. Special folders get no pull-to-refresh, no
     * bounce after a swipe and no empty-view offset.
     */
    protected boolean isDisplayingSpecialFolder() {
        final Folder folder = getCurrentFolder();
        if (folder != null) {
            return folder.isVip() || folder.isStarred() || folder.isUnread() || folder.isVirtual()
                    || folder.isOutbox()
                    || ConversationFilterUtil.isFilterEnabled() && ScreenUtils.isLargeScreen(getContext()) && folderViewMode == ViewMode.CONVERSATION;
        }
        return false;
    }

    /**
     * When a row is slid open and the touch falls on the visible compose button, the row closes
     * and the touch is consumed; otherwise the touch goes to the list. Returns false without a
     * list or an open row.
     */
    public boolean dispatchSlideTouch(MotionEvent event) {
        SlideRecyclerView recyclerView = this.listView;
        if (recyclerView == null) {
            return false;
        }
        SlideItemView lastSlideItemView = recyclerView.getLastSlideItemView();
        if (lastSlideItemView == null) {
            return false;
        }
        View button = this.composeButton;
        if (button != null && button.getVisibility() == View.VISIBLE
                && ViewUtils.isPointInViewBounds(this.composeButton, (int) event.getX(), (int) event.getY())
                && lastSlideItemView.isOpen()) {
            lastSlideItemView.closeSlide();
            this.listView.setLastSlideItemView(null);
            return true;
        }
        return this.listView.dispatchSlideTouchEvent(event);
    }

    /**
     * Pull-to-refresh fired from the bounce layout: the folder refresh, the tracking event, the
     * adapter and the activity follow in turn.
     */
    @Override
    public void onRefreshTriggered() {
        // The header stays until the list, done syncing, reports back (checkSyncStatus).
        showSyncStatusBar();
        activity.getFolderController().refresh();
        DcsUtils.trackEvent("Folder", "folder_pull_to_refresh", null);
        getListAdapter().onRefresh();
        activity.onRefresh();
    }

    /**
     * Adds the permission card as the first special row when the permission is still needed.
     */
    @VisibleForTesting
    public void addNotificationCard(List<ConversationSpecialItemView> views) {
        if (needShowNotificationPermission()) {
            initNotificationPermissionView();
            views.add(notificationPermissionView);
        }
    }

    /**
     * Adds the questionnaire card unless it is within its ignore period.
     */
    @VisibleForTesting
    protected void addQuestionnaireCard(ArrayList<ConversationSpecialItemView> items) {
        if (!IgnoreChecker.isInIgnorePeriod(getContext())) {
            initQuestionnaireView();
            items.add(questionnaireView);
        }
    }

    @VisibleForTesting
    public boolean isScrolling() {
        return listView != null && listView.isScrolling();
    }

    /**
     * Turns auto-hide back on and shows any tip that was held back.
     */
    public void startCountDownHideSyncTips() {
        LogUtils.debug(TAG, "startCountDownHideSyncTips");
        allowAutoHideSyncTips = true;
        showSyncSettingsTipBar(pendingSyncSequence);
    }

    /**
     * Asks the list to spring back with the argument 2.
     */
    public void springBack() {
        if (listView != null) {
            listView.springBack(2);
        }
    }

    /**
     * The cards may show only while the tip bar is hidden; the permission card hides with the tip
     * bar and returns once it hides, when the cursor has rows. The header is offset by the tip bar
     * height and the container is re-laid out on the app bar's queue.
     */
    @VisibleForTesting
    public void onTipBarVisibilityChanged(boolean visible) {
        SpecialCardView questionnaire = questionnaireView;
        if (questionnaire != null) {
            if (visible && questionnaire.isVisible()) {
                IgnoreChecker.setHideViewForCurrentLaunch(true);
            }
            questionnaireView.setCanShowView(!visible);
        }
        if (notificationPermissionView != null && needShowNotificationPermission()) {
            notificationPermissionView.setCanShowView(!visible);
            if (visible) {
                notificationPermissionView.setVisibility(View.GONE);
            } else {
                ConversationCursor cursor = getConversationCursor();
                if (cursor != null && cursor.getCount() > 0) {
                    notificationPermissionView.setVisibility(View.VISIBLE);
                }
            }
        }
        appBarHelper.setTopOffset(tipBarHeight);
        AnimatedRecyclerAdapter adapter = this.listAdapter;
        adapter.setHeaderHeight(adapter.getHeaderMinHeight(), tipBarHeight);
        scheduleTipBarRunnable(visible);
    }

    public ColorSearchController getSearchController() {
        return searchController;
    }

    /**
     * When the first toolbar item is come_bark or toggle_drawer, it is hidden and moved to the
     * navigation icon: toggle_drawer clears the icon, anything else uses the item's icon and
     * forwards clicks to the activity. The item's title becomes the navigation content
     * description. An empty menu clears the icon and its listener.
     */
    public void changeMenu() {
        if (toolbar == null) {
            LogUtils.debug(TAG, "changeMenu-mToolbar is null, return.");
            return;
        }
        Menu menu = toolbar.getMenu();
        if (menu != null && menu.size() > 0) {
            MenuItem item = menu.getItem(0);
            LogUtils.debug(TAG, "changeMenu and item is null: %b", item == null);
            if (item != null && toolbarMenuIds.contains(item.getItemId())) {
                item.setVisible(false);
                if (item.getItemId() == R.id.toggle_drawer) {
                    toolbar.setNavigationIcon(null);
                } else {
                    toolbar.setIsTitleCenterStyle(false);
                    toolbar.setNavigationIcon(item.getIcon());
                    toolbar.setNavigationOnClickListener(view -> onNavigationClick(item, view));
                }
                CharSequence contentDescription = item.getTitle();
                if (!TextUtils.isEmpty(contentDescription)) {
                    toolbar.setNavigationContentDescription(contentDescription);
                }
            }
        } else {
            LogUtils.debug(TAG, "changeMenu and toolbarMenu is null: %b", menu == null);
            toolbar.setNavigationIcon(null);
            toolbar.setNavigationOnClickListener(null);
        }
    }

    /**
     * On API 33 and up, once notifications are allowed, the permission card hides and the
     * questionnaire card may take its place.
     */
    public void onNotificationPermissionGranted() {
        if (AndroidVersion.isAtLeast(33)
                && EmailPermissions.hasPermissions(requireActivity(), "android.permission.POST_NOTIFICATIONS")) {
            if (notificationPermissionView != null) {
                notificationPermissionView.setVisibility(View.GONE);
                if (!IgnoreChecker.isInIgnorePeriod(getContext())) {
                    QuestionnaireApi.injectQuestionnaire(new WeakReference<>(getActivity()), questionnaireView);
                }
            }
        }
    }

    /**
     * Points the filter row at the current folder and refreshes it.
     */
    public void updateFilterFolder() {
        if (filterView != null) {
            filterView.setFolder(folder);
            filterView.refresh();
        }
    }

    /**
     * Resets the app bar and scrolls to the top only when the number of rows changed since the
     * last call and they are shorter than the screen, judged by the height of the first fully
     * visible conversation row. Five 200 px rows in a 2000 px root view (1000 px) qualify; ten do
     * not. The count is stored on every call.
     */
    @VisibleForTesting
    void updateAppBarLayoutStatus(boolean modeChanged) {
        int itemCount = listAdapter.getItemCount() - 2;
        int lastItemCount = this.lastItemCount;
        boolean needResetAppbar = true;
        boolean dataCountChanged = lastItemCount != -1 && lastItemCount != itemCount;
        LinearLayoutManager layoutManager;
        View view;
        if (!dataCountChanged || (layoutManager = (LinearLayoutManager) listView.getLayoutManager()) == null
                || !((view = layoutManager.findViewByPosition(layoutManager.findFirstCompletelyVisibleItemPosition()))
                instanceof SlideConversationItemView)
                || view.getHeight() * itemCount >= rootView.getHeight()) {
            needResetAppbar = false;
        }
        LogUtils.info(TAG, "updateAppBarLayoutStatus modeChanged:%b, dataCountChanged:%b, needResetAppbar:%b",
                modeChanged, dataCountChanged, needResetAppbar);
        if ((modeChanged || dataCountChanged) && needResetAppbar) {
            resetAppBarLayout();
            listView.scrollToPosition(0);
        }
        this.lastItemCount = itemCount;
    }

    /**
     * showListView puts the adapter back if it is still cleared.
     */
    public void clearAdapter() {
        listView.setAdapter(null);
    }

    public void removeSearchViewCallbacks(Runnable runnable) {
        if (searchView != null) {
            searchView.removeCallbacks(runnable);
        }
    }

    /**
     * Clears the toolbar menu and rebuilds it through the activity.
     */
    public void clearToolbarMenu() {
        toolbar.getMenu().clear();
        resetSupportActionBar();
    }

    /**
     * Flags each conversation for local delete, then animates the rows out; the destructive action
     * runs when the animation completes. If the list cannot destroy the items, the action runs at
     * once. The adapter animates the same removal with the same callback.
     */
    public void requestDelete(int action, Collection<Conversation> conversations, DestructiveAction listener) {
        Iterator<Conversation> iterator = conversations.iterator();
        while (iterator.hasNext()) {
            iterator.next().localDeleteOnUpdate = true;
        }
        SwipeableRecyclerView.ListItemsRemovedListener onAnimateComplete = () -> performDestructiveAction(listener);
        if (!listView.destroyItems(conversations, onAnimateComplete)) {
            LogUtils.error(TAG, "ConversationListFragment.requestDelete: listView failed to destroy items.");
            listener.performAction();
        }
        listAdapter.removeItemsAnimated(conversations, onAnimateComplete);
    }

    public void notifyDataChanged() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the popup once and reuses it. Each call replaces the rows and the click mapping,
     * shows at most eight rows anchored to the Move button, and registers the popup with the
     * layout.
     */
    public void showFolderPopupList(ArrayList<PopupListItem> itemList, ArrayList<Folder> folders) {
        if (folderPopupWindow == null) {
            folderPopupWindow = new COUIPopupListWindow(getContext());
        }
        folderPopupWindow.setItemList(itemList);
        folderPopupWindow.setDismissTouchOutside(true);
        folderPopupWindow.setOnItemClickListener((parent, view, position, id) ->
                onFolderMenuItemClick(folders, parent, view, position, id));
        // The popup does not interact with the keyboard.
        folderPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        folderPopupWindow.setMaxShowItemCount(8);
        showFolderPopup(false, R.id.navigation_move);
        conversationViewLayout.setSelectionPopDialog(folderPopupWindow);
    }

    /**
     * Starts vertical nested scrolling only when the list is visible with items, the app bar is
     * not animating and the fragment is resumed.
     */
    @VisibleForTesting
    void startListNestedScroll() {
        final int count = listAdapter == null ? 0 : listAdapter.getItemCount();
        if (listView.getVisibility() == View.VISIBLE && count > 0 && !appBarHelper.isAnimating() && isResumed()) {
            LogUtils.debug(TAG, "listview start nested scroll");
            listView.startNestedScroll(2);
        }
    }

    /**
     * The undo bar shows only when the controller supports it and allows undoing a delete.
     */
    public void onUndoAvailable() {
        ActivityController controller = activityController;
        if (controller instanceof AbstractActivityController
                && ((AbstractActivityController) controller).canUndoDelete()) {
            activityController.showUndoBar(new ToastBarOperation(1, R.id.delete, ToastBarOperation.UNDO, false, folder));
        }
    }

    /**
     * Does nothing when the popup was never created or is closed.
     */
    @VisibleForTesting
    protected void dismissFolderPopup() {
        if (folderPopupWindow != null && folderPopupWindow.isShowing()) {
            folderPopupWindow.dismiss();
        }
    }

    /**
     * Turns nested scrolling back on for the list and resets the header behaviour to its expanded
     * state.
     */
    @VisibleForTesting
    void resetAppBarLayout() {
        ViewCompat.setNestedScrollingEnabled(listView, true);
        HeadScaleSearchBhv behavior = (HeadScaleSearchBhv) ((CoordinatorLayout.LayoutParams)
                appBarLayout.getLayoutParams()).getBehavior();
        if (behavior != null) {
            behavior.reset();
        }
    }

    /**
     * Shows the empty view again, forced, when it is already visible or a ready cursor has no
     * rows. Does nothing without a folder.
     */
    @VisibleForTesting
    public void resetEmptyContent() {
        if (folder == null) {
            LogUtils.info(TAG, "resetEmptyContent folder is null");
            return;
        }
        boolean isEmptyShowing = emptyView != null && emptyView.getVisibility() == View.VISIBLE;
        boolean hasNoData = isCursorReadyToShow() && getConversationCursor() != null
                && getConversationCursor().getCount() == 0;
        LogUtils.info(TAG, "resetEmptyContent showEmptyView isEmptyShowing: %b, hasNoData: %b",
                isEmptyShowing, hasNoData);
        if (isEmptyShowing || hasNoData) {
            showEmptyView(true);
        }
    }

    /**
     * Clears the snackbar reference once a touch outside has dismissed it.
     */
    public boolean hideUndoSnackBarOnTouch(MotionEvent ev) {
        if (ViewUtils.dismissSnackBarOnOutsideTouch(undoSnackBar, ev)) {
            undoSnackBar = null;
            return true;
        }
        return false;
    }

    /**
     * Show or disable swipe to refresh.
     */
    protected void setPullToRefreshEnabled(boolean refresh) {
        // Enabling is refused in special folders; disabling is always allowed and also stops a
        // running refresh.
        if (refresh && isDisplayingSpecialFolder()) {
            return;
        }
        if (listAdapter != null) {
            listAdapter.setLoadMoreEnabled(refresh);
        }
        if (bounceLayout != null) {
            if (!refresh) {
                bounceLayout.setRefreshing(false);
            }
            bounceLayout.setEnabled(refresh);
        }
    }

    /**
     * Move is hidden for POP3 outside trash, for an account whose key is "Account Id", and
     * whenever shouldShowNavigationMove is true.
     */
    @VisibleForTesting
    public void updateNavigationMoveVisibility() {
        if (navigationView == null) {
            return;
        }
        final Folder folder = getCurrentFolder();
        if (folder == null) {
            return;
        }
        boolean hideMove = false;
        if ("pop3".equals(protocol) && !folder.isTrash()) {
            hideMove = true;
        } else if ((account != null && "Account Id".equals(account.getAccountKey()))
                || shouldShowNavigationMove()) {
            hideMove = true;
        }
        navigationView.getMenu().findItem(R.id.navigation_move).setVisible(!hideMove);
    }

    /**
     * Swipe stays off in selection mode whatever is passed.
     */
    public void setSwipeEnabled(boolean enabled) {
        if (listView != null) {
            listView.enableSwipe(!cabMode && enabled);
        }
    }

    /**
     * Called from onPause. Saves the list's scroll state under the folder key, but only with a
     * folder URI, a cursor and a layout manager.
     */
    public void saveLastScrolledPosition() {
        Folder folder = this.folder;
        if (folder != null && folder.folderUri != null && listAdapter.getCursor() != null) {
            if (listView.getLayoutManager() == null) {
                LogUtils.debug(TAG, "saveLastScrolledPosition not save when layoutManager is null");
                return;
            }
            Parcelable parcelable = listView.getLayoutManager().onSaveInstanceState();
            activity.getConversationListCallbacks().putSavedState(getFolderKey(), parcelable);
            return;
        }
        LogUtils.debug(TAG, "saveLastScrolledPosition not save when in an empty list");
    }

    /**
     * Both arguments are ignored; the adapter's cursor is invalidated.
     */
    public void updateItemState(int type, boolean clearCounts) {
        if (listAdapter != null) {
            listAdapter.invalidateCursor();
        }
    }

    /**
     * The adapter item is its cursor moved to the row, so the conversation's position comes from
     * the cursor, not from the adapter position.
     */
    protected void viewConversation(final int position) {
        LogUtils.debug(TAG, "ConversationListFragment.viewConversation(%d)", position);
        final Object item = getListAdapter().getItem(position);
        if (item instanceof ConversationCursor) {
            final ConversationCursor cursor = (ConversationCursor) item;
            final Conversation conv = cursor.getConversation();
            conv.position = cursor.getPosition();
            viewConversation(conv);
        } else {
            LogUtils.error(TAG, "unable to open conv at cursor pos=%s item=%s getPositionOffset=%s",
                    position, item, getListAdapter().getSpecialOffset());
        }
    }

    /**
     * Controls the pull-to-refresh layout and its header container, which stay visible whenever
     * the filter is on.
     */
    protected void setBottomNavVisible(boolean visible) {
        boolean show = visible || ConversationFilterUtil.isFilterEnabled();
        bounceLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        headerContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * In aggregation mode, tapping a conversation with the same subject as the open one only
     * leaves aggregation; outside it, tapping the open conversation does nothing. Otherwise the
     * conversation opens through the callbacks, and single-message conversations are also tracked.
     */
    @VisibleForTesting
    protected void viewConversation(Conversation conv) {
        Folder folder = this.folder;
        if (folder != null && !folder.isSearch() && !this.folder.isOutbox()
                && EmailApplication.getInstance().isAggregationMode()
                && conv.isSameSubject(activityController.getCurrentConversation())) {
            if (activityController.isAggregating()) {
                activityController.exitAggregation();
            }
            LogUtils.debug(TAG, "viewConversation just return when conversation is same subject");
            return;
        }
        if (!EmailApplication.getInstance().isAggregationMode()
                && conv.equals(activityController.getCurrentConversation())) {
            LogUtils.debug(TAG, "viewConversation just return when conversation is same conversation");
            return;
        }
        if (conv.getMessageCount() == 1) {
            DcsUtils.trackEvent("Folder", "folder_see_mail_details", null);
        }
        callbacks.openConversation(conv);
    }

    public AnimatedRecyclerAdapter getListAdapter() {
        return listAdapter;
    }

    /** Drops a runnable still waiting on this fragment's main handler. */
    public void removeRunnable(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * Replaces the toolbar menu with the selection menu, centres the title and routes its clicks
     * through onCabMenuSelected.
     */
    public void setCabModeMenu() {
        LogUtils.debug(TAG, "setCabModeMenu");
        toolbar.getMenu().clear();
        toolbar.setIsTitleCenterStyle(true);
        toolbar.setNavigationIcon(null);
        toolbar.inflateMenu(R.menu.menu_toolbar_selecion_mode);
        toolbar.setOnMenuItemClickListener(this::onCabMenuSelected);
        changeMenu();
    }

    /**
     * Returns 0 for virtual, outbox and search folders. Otherwise the aggregation bit (1 or 0) is
     * combined with 0x12 when the filter is on or the folder is unread or starred, else with 2.
     * Aggregation on in a starred folder gives 0x13; aggregation off in an ordinary folder gives
     * 2.
     */
    public int getViewModeFlags() {
        if (!folder.isVirtual() && !folder.isOutbox() && !folder.isSearch()) {
            int aggregationFlag = EmailApplication.getInstance().isAggregationMode() ? 1 : 0;
            int modeFlag = aggregationFlag | 2;
            return modeFlag != 0 && (ConversationFilterUtil.isFilterEnabled() || folder.isUnread()
                    || folder.isStarred()) ? aggregationFlag | 0x12 : modeFlag;
        }
        return 0;
    }

    /**
     * The protocol changes Move's visibility, so it is rechecked at once.
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
        updateNavigationMoveVisibility();
    }

    /**
     * Long press toggles the row's checked state; when its conversation is the active one, the row
     * is also clicked.
     */
    @Override
    public void onItemLongClick(View itemView, int position) {
        if (itemView instanceof ConversationItemView) {
            final ConversationItemView conversationItemView = (ConversationItemView) itemView;
            conversationItemView.toggleCheckedState("long_press");
            if (ConversationViewManager.isConversationActive(conversationItemView.getConversation())) {
                conversationItemView.performClick();
            }
        }
    }

    /**
     * Null until onViewCreated has set the callbacks.
     */
    @VisibleForTesting
    public ConversationCursor getConversationCursor() {
        return callbacks != null ? callbacks.getCursor() : null;
    }

    /**
     * A search folder resolves to the activity's folder, so folder checks apply to the folder
     * searched from.
     */
    @VisibleForTesting
    protected Folder getCurrentFolder() {
        Folder folder = this.folder;
        if (folder == null) {
            return null;
        }
        return folder.isSearch() ? getControllableFolder() : this.folder;
    }

    /**
     * The empty view follows the pull offset, except in special folders.
     */
    @Override
    public void onOffsetChanged(float translationY) {
        if (isDisplayingSpecialFolder()) {
            return;
        }
        if (emptyView != null) {
            emptyView.setTranslationY(translationY);
        }
    }

    public SwipeableRecyclerView getListView() {
        return listView;
    }

    public void setIsAutoHideSyncTips(boolean isAutoHideSyncTip) {
        allowAutoHideSyncTips = isAutoHideSyncTip;
        LogUtils.debug(TAG, "setIsAutoHideSyncTips");
    }

    /**
     * The list stays visible whenever the filter is on.
     */
    protected void setListVisible(boolean visible) {
        listView.setVisibility(!visible && !ConversationFilterUtil.isFilterEnabled() ? View.GONE : View.VISIBLE);
    }

    /**
     * Request code 1001 is the contact picker from openContactPicker; its chosen contacts are
     * added as VIPs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1001) {
            ArrayList<DisplayContact> contacts = IntentExtends.readParcelableListExtra(intent, EXTRA_SELECT);
            if (contacts != null) {
                addDisplayContacts(contacts);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Only the security-hold button is handled; it opens the account's security screen.
     */
    @Override
    public void onClick(View view) {
        if (view == securityHoldButton) {
            AccountSecurity.startSecurityActivity(getActivity(), account.accountId);
        }
    }

    /**
     * Re-lays out the special views at once and queues the heavier refresh 50 ms later on the app
     * bar.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtils.debug(TAG, "onConfigurationChanged");
        refreshViewOnConfig();
        if (configChangeRunnable == null) {
            configChangeRunnable = this::refreshAfterConfigChange;
        }
        appBarLayout.postDelayed(configChangeRunnable, 50L);
    }

    /**
     * The arguments must carry the list context: account and folder are read from it
     * unconditionally. The density is recorded for the comparison in onViewCreated.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        final Bundle args = getArguments();
        if (args != null) {
            final Bundle contextBundle = args.getBundle(CONVERSATION_LIST);
            if (contextBundle != null) {
                listContext = ConversationListContext.fromBundle(contextBundle);
            }
        }
        ConversationListContext context = listContext;
        account = context.account;
        folder = context.folder;
        setRetainInstance(false);
        densityDpi = ResourcesUtils.getDensityDpi();
        LogUtils.debug(TAG, "CLF.onCreate(), mCurrentDensityDpi:%d", densityDpi);
    }

    /**
     * The mode is taken only when it is a list mode. The menu for folder, mode and selection state
     * is inflated into the toolbar's own menu, which is cleared first, not into the menu passed
     * in.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int mode = activity.getViewMode().getMode();
        viewMode = !isListViewMode(mode) ? viewMode : mode;
        Menu toolbarMenu = toolbar.getMenu();
        toolbarMenu.clear();
        inflater.inflate(ToolbarUtils.getMenuForViewMode(folder, viewMode, cabMode), toolbarMenu);
        updateMenuState();
        if (searchController != null) {
            searchController.onFolderChanged(folder);
        }
    }

    /**
     * Takes the root view from ConversationListViewManager and sets this fragment as its lifecycle
     * and view-model owner for child views. The titles come from saved state, else from the
     * toolbar and the account. The list starts hidden, and the first loading check is posted for
     * 200 ms.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = ConversationListViewManager.getInstance().acquireView(this);
        ViewTreeViewModelStoreOwner.set(rootView, this);
        ViewTreeLifecycleOwner.set(rootView, this);
        conversationViewLayout = (ConversationViewLayout) rootView.findViewById(R.id.between_chrome);
        listView = (SwipeableRecyclerView) rootView.findViewById(R.id.conversation_list_view);
        toolbarDivider = rootView.findViewById(R.id.mail_divider_toolbar);
        setSwipeEnabled(true);
        listView.setListItemSwipedListener(this);
        listView.setSwipeListener(this);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setUserChangeListener(this);
        listView.setPercentIndentEnabled(false);
        listView.getCOUIScrollDelegate().setOnCOUIScrollListener(new COUIScrollBar.OnCOUIScrollListener() {
            @Override
            public void onCOUIScrollEnd(View v, COUIScrollBar scrollBar) {
                bounceLayout.setDisallowBounce(false);
            }

            @Override
            public void onCOUIScrollStart(View v, COUIScrollBar scrollBar) {
                bounceLayout.setDisallowBounce(true);
            }

            @Override
            public void onCOUIScrolled(View v, COUIScrollBar scrollBar, int yRange, int scroll, float ratio) {
            }
        });
        StatusBarUtil.adjustViewToStatusBarHeight(getContext(), rootView.findViewById(R.id.v_space));
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.abl_toolbar_options);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        displayNameText = (TextView) rootView.findViewById(R.id.tv_display_name);
        searchView = (EmailSearchViewAnimate) rootView.findViewById(R.id.searchView);
        toolbar = (COUIToolbar) rootView.findViewById(R.id.mail_toolbar);
        tipBar = (ActionableTipBar) rootView.findViewById(R.id.tip_bar_common);
        tipBarListener = new ActionableTipBarListener(this);
        tipBar.addVisibilityListener(tipBarListener);

        CharSequence title = bundle != null ? bundle.getCharSequence(SAVED_MAIN_TITLE, "") : "";
        if (TextUtils.isEmpty(title)) {
            title = toolbar.getTitle();
        }
        titleText.setText(title);
        CharSequence subTitle = bundle != null ? bundle.getCharSequence(SAVED_SUB_TITLE, "") : "";
        if (TextUtils.isEmpty(subTitle)) {
            subTitle = account.getDisplayName();
        }
        displayNameText.setText(subTitle);
        ViewUtils.setConversationListTitleStyle(titleText);
        ViewUtils.setConversationListSubTitleStyle(displayNameText);
        ViewUtils.setConversationListTitleLayout((LinearLayout) rootView.findViewById(R.id.toolbar_title));

        appBarHelper = new AppBarHelper(getActivity(), appBarLayout);
        appBarHelper.restoreState(bundle);
        resetAppBarLayout();
        composeButton = (COUIFloatingButton) rootView.findViewById(R.id.floatButton);
        composeButton.getMainFloatingButton().setContentDescription(getString(R.string.compose));
        composeButton.setOnChangeListener(this);
        ViewUtils.setFloatingButtonPaddingEnd(composeButton);
        TaskBarWindowInsetsHelper.setupTaskBarInsets(requireActivity(), composeButton, null, null);
        TaskBarWindowInsetsHelper.setupTaskBarInsets(requireActivity(), listView,
                this::updateNavigationBarState, this::scheduleNavigationLayout);
        headerContainer = (FrameLayout) rootView.findViewById(R.id.fl_header_container);
        bounceLayout = (BounceLayout) rootView.findViewById(R.id.bl_container);
        bounceLayout.setScrollTarget(new BounceHandler(), listView);
        bounceLayout.setEventForwardingHelper(new EventForwardingHelper() {
            @Override
            public boolean dispatchEvent(float x, float y, float yUp, float xUp) {
                return true;
            }
        });
        bounceLayout.setBounceCallBack(this);
        int maxDragDistance = ResourcesUtils.getDimensionPixelOffset(R.dimen.pull_refresh_max_drag_distance);
        bounceLayout.setMMaxDragDistance(maxDragDistance);
        showListView(false);
        mainHandler.postDelayed(initialLoadRunnable, 200L);
        savedOffset = bundle != null ? bundle.getInt("currentOffset") : -1;
        return rootView;
    }

    /**
     * Dismisses any open add-contacts dialog or VIP entry sheet, and detaches the toolbar's
     * navigation listener and the search animation listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(null);
        }
        View navigation = navigationView;
        if (navigation != null) {
            navigation.removeCallbacks(layoutRunnable);
        }
        if (searchController != null) {
            searchController.onDestroy();
        }
        Dialog dialog = addContactsDialog;
        if (dialog != null && dialog.isShowing()) {
            addContactsDialog.dismiss();
        }
        if (addVipDialogHelper != null) {
            addVipDialogHelper.dismiss();
        }
        if (searchController != null && searchAnimationListener != null) {
            searchController.getSearchViewAnimate().removeAnimationListener(searchAnimationListener);
        }
    }

    /**
     * Undoes the wiring from onCreateView and onViewCreated: header behaviour, snackbar, list
     * listeners and adapter, posted runnables on app bar and handler, bounce layout, compose
     * button, and the folder, cursor, outbox and account observers. The view-mode listener is
     * removed before super.onDestroyView.
     */
    @Override
    public void onDestroyView() {
        ViewCompat.setNestedScrollingEnabled(listView, false);
        HeadScaleSearchBhv behavior = (HeadScaleSearchBhv) ((CoordinatorLayout.LayoutParams)
                appBarLayout.getLayoutParams()).getBehavior();
        if (behavior != null) {
            behavior.unbind();
        }
        if (undoSnackBar != null) {
            if (undoSnackBar.isShown()) {
                undoSnackBar.dismiss();
            }
            undoSnackBar.setOnAction("", null);
            undoSnackBar = null;
        }
        listAdapter.clearAnimationState();
        listView.setAdapter(null);
        listView.setListItemSwipedListener(null);
        listView.setSwipeListener(null);
        listView.clearOnScrollListeners();
        listView.setOnScrollChangeListener(null);
        listView.removeCallbacks(refreshRunnable);
        listView.setUserChangeListener(null);
        listView.clearFocus();
        appBarLayout.removeCallbacks(configChangeRunnable);
        appBarLayout.removeCallbacks(tipBarRunnable);
        appBarLayout.removeCallbacks(headerRunnable);
        appBarLayout.removeCallbacks(searchAnimRunnable);
        appBarLayout.removeCallbacks(viewModeRunnable);
        if (emptyView != null) {
            emptyView.setOnSelectContactsListener(null);
        }
        if (securityHoldButton != null) {
            securityHoldButton.setOnClickListener(null);
        }
        BottomNavigationView navigation = navigationView;
        if (navigation != null) {
            navigation.setOnNavigationItemSelectedListener(null);
        }
        if (bounceLayout != null) {
            bounceLayout.setScrollTarget(null, null);
            bounceLayout.setEventForwardingHelper(null);
            bounceLayout.setBounceCallBack(null);
            bounceLayout.removeCallbacks(null);
        }
        if (composeButton != null) {
            composeButton.clearAnimation();
            composeButton.setOnChangeListener(null);
            conversationViewLayout.removeView(composeButton);
            conversationViewLayout.release();
        }
        mainHandler.removeCallbacks(initialLoadRunnable);
        mainHandler.removeCallbacks(hideLoadingRunnable);
        mainHandler.removeCallbacks(loadingTimeoutRunnable);
        if (folderObserver != null) {
            folderObserver.unregisterAndDestroy();
            folderObserver = null;
        }
        if (cursorObserver != null) {
            conversationUpdater.unregisterConversationListObserver(cursorObserver);
            cursorObserver = null;
        }
        if (outFolderObserver != null) {
            outFolderController.unregisterObserver(outFolderObserver);
            outFolderObserver = null;
        }
        if (tipBar != null) {
            tipBar.onDetachedFromWindow();
            tipBar.removeVisibilityListener(tipBarListener);
        }
        tipBarListener = null;
        accountObserver.unregisterAndDestroy();
        getListAdapter().destroy();
        if (activity != null) {
            activity.getViewMode().removeListener(this);
        }
        if (drawerHelper != null) {
            drawerHelper.registerListener();
        }
        super.onDestroyView();
    }

    /**
     * Rapid taps are ignored only outside selection mode, so quick toggling of rows still works.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (!cabMode && ClickEventUtils.isRapidClick()) {
            LogUtils.debug(TAG, "onItemClick isFastClick");
            return;
        }
        onListItemSelected(view, position);
    }

    /**
     * Taps within 600 ms of the last are ignored. The mask is shown and transitionPending set so
     * onResume fades it out, and compose starts with the seamless button bundle when supported,
     * else a shared-element transition. Always returns false.
     */
    @Override
    public boolean onMainActionSelected() {
        if (ClickEventUtils.isRepeatedClick(600L)) {
            LogUtils.debug(TAG, "onMainActionSelected isFastClick");
            return false;
        }
        DcsUtils.trackEvent("Compose", "compose_create_new_mail", null);
        composeButton.animate().cancel();
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                composeButton.getMainFloatingButton(), "shared_element_end_root");
        showComposeMask();
        transitionPending = true;
        Bundle bundle = COUIFloatingButton.supportSeamlessAnimation()
                ? composeButton.getSeamlessViewBundle() : options.toBundle();
        ComposeActivity.compose(activity.getActivityContext(), account, true, bundle);
        return false;
    }

    /**
     * The selection is read before any action. Delete sums message counts for the confirmation
     * dialog. Read and star flip the state read back from the item's intent (true when the extra
     * is missing), then leave selection mode. Returning false keeps no item shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Collection<Conversation> conversations = checkedSet.getConversations();
        Intent intent = item.getIntent();
        switch (item.getItemId()) {
            case R.id.navigation_delete: {
                int messageCount = 0;
                for (Conversation conversation : checkedSet.getConversations()) {
                    messageCount += conversation.getMessageCount();
                }
                Folder folder = this.folder;
                boolean permanentDelete = folder != null && folder.isPermanentDelete();
                EmailDialogDeleteHelper.INSTANCE.createDeleteEmailDialog(getContext(), permanentDelete, allSelected,
                        messageCount, (dialog, which) -> confirmDelete(conversations, dialog, which));
                break;
            }
            case R.id.navigation_move:
                showFolderMoveDialog(getViewModeFlags());
                break;
            case R.id.navigation_read: {
                boolean allRead = IntentExtends.readBooleanExtra(intent, "allRead", true);
                conversationUpdater.markConversationsRead(getViewModeFlags(), conversations, !allRead, false);
                conversationUpdater.exitCabMode();
                if (allRead) {
                    DcsUtils.trackEvent("Folder", "folder_set_unread", null);
                }
                break;
            }
            case R.id.navigation_star: {
                boolean allStarred = IntentExtends.readBooleanExtra(intent, "allStarred", true);
                conversationUpdater.updateConversation(getViewModeFlags(), conversations, "starred", !allStarred);
                conversationUpdater.exitCabMode();
                if (!allStarred) {
                    DcsUtils.trackEvent("Folder", "folder_set_starred", null);
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Scroll state is saved on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveLastScrolledPosition();
    }

    /**
     * With the drawer open every toolbar item is hidden. Otherwise empty-state items are updated,
     * then selection mode rebuilds its menu and select-all title, while normal mode restores the
     * left-aligned title and navigation icon.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        Menu toolbarMenu = toolbar.getMenu();
        toolbarMenu.setQwertyMode(true);
        if (activityController.isDrawerOpen()) {
            int size = toolbarMenu.size();
            for (int i = 0; i < size; i++) {
                toolbarMenu.getItem(i).setVisible(false);
            }
            return;
        }
        ToolbarUtils.updateEmptyMenuItems(toolbarMenu, account, folder, viewMode, getConversationCursor());
        LogUtils.debug(TAG, "onPrepareOptionsMenu mIsCabMode: %b", cabMode);
        if (cabMode) {
            setCabModeMenu();
            if (listAdapter != null) {
                updateSelectAllTitle(listAdapter.getCursorCount(), activityController.getCheckedSet().size());
            }
        } else {
            toolbar.setIsTitleCenterStyle(false);
            changeMenu();
        }
    }

    /**
     * Fades a leftover compose mask, then shows the empty view or the list when the cursor is
     * ready, resumes the cursor, schedules the header and state refresh, and fits the system
     * navigation bar in list and search modes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (transitionPending) {
            hideComposeMask();
        }
        transitionPending = false;
        boolean cursorReadyToShow = isCursorReadyToShow();
        LogUtils.debug(TAG, "onResume --> isCursorReadyToShow: %b", cursorReadyToShow);
        if (cursorReadyToShow) {
            if (getConversationCursor() != null && getConversationCursor().getCount() <= 0) {
                showEmptyView(false);
            } else {
                showListView(true);
            }
        }
        ConversationCursor cursor = getConversationCursor();
        if (cursor != null) {
            cursor.resume();
        }
        scheduleRefresh();
        if (ViewMode.isConversationListType(viewMode) || ViewMode.isSearchMode(viewMode)) {
            boolean isToolDismiss = navigationView == null || navigationView.getVisibility() != View.VISIBLE;
            LogUtils.debug(TAG, "onResume isToolDismiss: %b mCurrentViewMode: %d", isToolDismiss, viewMode);
            NavigationBarUtil.applyFragmentNavigationBarFit(this, isToolDismiss);
        }
        updateEmptyHolderView();
    }

    /**
     * The tip bar's operation is saved only while it is visible; onViewCreated uses it to restore
     * an undo bar or an error tip.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (tipBar.getVisibility() == View.VISIBLE) {
            bundle.putParcelable(SAVED_TOAST_BAR_OP, tipBar.getOperation());
        }
        if (searchController != null) {
            searchController.onSaveInstanceState(bundle);
        }
        bundle.putInt(SAVED_CURRENT_VIEW_MODE, viewMode);
        bundle.putInt("densityDpi", densityDpi);
        bundle.putParcelable(SAVED_FOLDER, folder);
        bundle.putCharSequence(SAVED_MAIN_TITLE, titleText.getText());
        bundle.putCharSequence(SAVED_SUB_TITLE, displayNameText.getText());
        saveAppBarState(bundle);
        bundle.putBoolean(IS_ACCOUNT_CHANGED, isAccountChanged());
        bundle.putInt(SAVED_EMPTY_CONTENT_TYPE, emptyContentType);
        int headerHeight = listAdapter != null ? listAdapter.getHeaderMinHeight() : 0;
        appBarHelper.saveState(bundle, headerHeight);
        if (drawerHelper != null) {
            drawerHelper.saveState(bundle);
        }
        bundle.putString(LOCALE, Locale.getDefault().getLanguage());
    }

    /**
     * The selection observer is attached while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        checkedSet.addObserver(checkedSetObserver);
    }

    /**
     * The selection observer is detached while stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        checkedSet.removeObserver(checkedSetObserver);
    }

    @Override
    public void onToggleChanged(boolean isChecked) {
    }

    /**
     * The host must be a ControllableActivity; otherwise it logs and returns with activity still
     * null. The toolbar becomes the action bar, controllers and callbacks are taken from the
     * activity, saved state restores mode, folder and language, and a saved tip operation is
     * replayed. The adapter gets the permission, questionnaire and filter rows in that order.
     * Observers are registered for onDestroyView to remove, and a finishing activity stops before
     * the list is shown.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        loadMorePending = false;
        loadingTimedOut = true;
        FragmentActivity hostActivity = getActivity();
        if (!(hostActivity instanceof ControllableActivity)) {
            LogUtils.error(TAG,
                    "ConversationListFragment expects only a ControllableActivity tocreate it. Cannot proceed.");
            return;
        }
        this.activity = (ControllableActivity) hostActivity;
        activityController = this.activity.getActivityController();
        this.activity.getAppCompatActivity().setSupportActionBar(toolbar);
        setHasOptionsMenu(true);
        this.activity.getViewMode().addListener(this);
        drawerHelper = new EmailDrawerHelper(toolbar, (BaseActivityController) activityController, bundle);
        account = accountObserver.initialize(this.activity.getAccountController());
        ToolbarUtils.setCurrentAccount(this.activity, account);
        callbacks = this.activity.getConversationListCallbacks();
        final ConversationCursor cursor = getConversationCursor();
        checkedSet = this.activity.getCheckedConversations();
        listView.setCheckedSet(checkedSet);
        searchController = new ColorSearchController(this.activity, activityController, rootView);
        if (bundle != null) {
            searchController.onRestoreInstanceState(bundle);
            viewMode = bundle.getInt(SAVED_CURRENT_VIEW_MODE);
            if (ViewMode.isSearchMode(viewMode)) {
                LogUtils.debug(TAG, "CLF.onViewCreated(), isSearchTypeMode to hide floating button");
                composeButton.setVisibility(View.GONE);
                toolbarDivider.setAlpha(0.0F);
            }
            setMailActivityAccountChanged(bundle.getBoolean(IS_ACCOUNT_CHANGED, false));
            emptyContentType = bundle.getInt(SAVED_EMPTY_CONTENT_TYPE);
            folder = bundle.getParcelable(SAVED_FOLDER);
            lastLocale = bundle.getString(LOCALE);
        }
        searchAnimationListener = new SearchControllerAnimationListener();
        searchController.getSearchViewAnimate().addAnimationListener(searchAnimationListener);
        toolbar.setNavigationOnClickListener(activityController.getNavigationOnClickListener());
        toolbar.setTitleTextColor(0);
        toolbar.setSubtitleTextColor(0);
        toolbar.setTitle("");
        toolbar.setSubtitle("");
        toolbar.post(this::resetToolbarStyle);
        setViewMode(viewMode);
        syncAutomatically = isAccountSyncEnabled();
        if (bundle != null && bundle.containsKey(SAVED_TOAST_BAR_OP)) {
            final ToastBarOperation op = bundle.getParcelable(SAVED_TOAST_BAR_OP);
            if (op != null) {
                if (op.getType() == ToastBarOperation.UNDO) {
                    activityController.showUndoBar(op);
                } else if (op.getType() == ToastBarOperation.ERROR) {
                    final int mode = this.activity.getViewMode().getMode();
                    if (mode == ViewMode.CONVERSATION_LIST || mode == ViewMode.SEARCH_RESULTS_LIST) {
                        showErrorToast(folder, true);
                    }
                }
            }
        }

        ArrayList<ConversationSpecialItemView> views = Lists.newArrayList();
        addNotificationCard(views);
        addQuestionnaireCard(views);
        addFilterView(views);

        listAdapter = new AnimatedRecyclerAdapter((Context) this.activity, cursor, this.activity, listView, views);
        listAdapter.setConversationItemClickListener(this);
        // The footer's "load more" reaches the activity (ControllableActivity is its listener).
        listAdapter.setFooterClickListener(this.activity);
        listAdapter.setFolder(folder);

        // After a density change the saved header height is rescaled: 300 px saved at 480 dpi
        // becomes 200 px at 320 dpi. A 0 on either side skips it.
        int lastDensityDpi = bundle != null ? bundle.getInt("densityDpi") : 0;
        int headerHeight = appBarHelper.getHeaderHeight();
        LogUtils.debug(TAG, "CLF.onViewCreated(), lastDensityDpi:%d, mCurrentDensityDpi:%d, mHeaderHeight:%d",
                lastDensityDpi, densityDpi, headerHeight);
        if (lastDensityDpi != densityDpi && lastDensityDpi != 0 && densityDpi != 0) {
            appBarHelper.setHeaderHeight((int) (headerHeight * ((float) densityDpi / lastDensityDpi)));
            LogUtils.debug(TAG, "CLF.onViewCreated(), mHeaderHeight:%d", appBarHelper.getHeaderHeight());
        }
        listView.setAdapter(listAdapter);

        // Updates for a different folder are ignored; the same folder, or any folder while none is
        // set, goes to onFolderUpdated.
        folderObserver = new FolderObserver() {
            @Override
            public void onChanged(Folder newFolder) {
                LogUtils.info(TAG, "CLF . in mFolderObserver onChanged!");
                if (folder != null && !folder.equals(newFolder)) {
                    LogUtils.debug(TAG, "they are not the same folder");
                    return;
                }
                onFolderUpdated(newFolder);
                Menu menu = toolbar.getMenu();
                ToolbarUtils.updateEmptyMenuItems(menu, account, folder, 2, getConversationCursor());
            }
        };
        folderObserver.initialize(this.activity.getFolderController());

        cursorObserver = new ConversationCursorObserver();
        conversationUpdater = this.activity.getConversationUpdater();
        conversationUpdater.registerConversationListObserver(cursorObserver);

        outFolderObserver = new OutFolderObserver();
        outFolderController = this.activity.getOutFolderController();
        outFolderController.registerObserver(outFolderObserver);

        // Records the selection state when a drag starts, and rebinds the rows at idle if it
        // changed during the scroll. At idle, pending cursor updates are flushed and, when the
        // list sits at its bottom with load more enabled, more mail is requested.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private boolean wasSelectionMode;
            private int checkedCountAtStart = 0;
            private boolean scrolledSinceStart = false;

            private void checkLoadMore(int newState) {
                if (folder != null && folder.supportsLoadMore() && newState == RecyclerView.SCROLL_STATE_IDLE
                        && listAdapter.isLoadMoreEnabled()) {
                    boolean atBottom = isListAtBottom();
                    ConversationCursor conversationCursor = getConversationCursor();
                    if (conversationCursor != null) {
                        conversationCursor.setScrolledToBottom(atBottom);
                    }
                    if (atBottom) {
                        activity.loadMore(folder);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                listView.handleScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    checkedCountAtStart = checkedSet.size();
                    wasSelectionMode = listAdapter.isSelectionMode();
                    scrolledSinceStart = false;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE && scrolledSinceStart) {
                    // The adapter may have changed while scrolling.
                    listAdapter.notifyDataSetChanged();
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    ConversationCursor conversationCursor = getConversationCursor();
                    if (conversationCursor != null) {
                        conversationCursor.flushPendingUpdates();
                    }
                }
                checkLoadMore(newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!scrolledSinceStart && (checkedCountAtStart != checkedSet.size()
                        || wasSelectionMode != listAdapter.isSelectionMode())) {
                    scrolledSinceStart = true;
                }
            }
        });

        if (this.activity.isFinishing()) {
            return;
        }
        // Seeds the hash so the first updateCursorState sees the starting cursor as unchanged.
        lastCursorHash = cursor != null ? cursor.hashCode() : 0;
        if (cursor != null && cursor.isRefreshReady()) {
            cursor.flushPendingUpdates();
        }
        // The cast assumes a MailActivity when the permission is still needed; otherwise the
        // questionnaire may show instead.
        if (needShowNotificationPermission()) {
            ((MailActivity) this.activity).requestNotificationPermission();
        } else {
            FragmentActivity currentActivity = getActivity();
            QuestionnaireApi.injectQuestionnaire(new WeakReference<>(currentActivity), questionnaireView);
        }
        showList();
    }

    /**
     * After a swipe, bounce stays blocked only in special folders.
     */
    @Override
    public void onSwipeEnded() {
        bounceLayout.setDisallowBounce(isDisplayingSpecialFolder());
    }

    /**
     * The listener reaches the fragment through the WeakReference, so it does nothing once the
     * fragment is gone.
     */
    protected ActionableTipBar.ActionClickedListener createTipBarListener(
            WeakReference<ConversationListFragment> ref, int type) {
        return context -> onTipBarUndo(ref, type, context);
    }

    /**
     * True on API 33 and up when notifications are not allowed and the user has not chosen to
     * ignore the prompt.
     */
    @VisibleForTesting
    public boolean needShowNotificationPermission() {
        return AndroidVersion.isAtLeast(33)
                && !EmailPermissions.hasPermissions(requireActivity(), "android.permission.POST_NOTIFICATIONS")
                && !PreferencesUtils.getBoolean(requireActivity(), "questionnaire_preferences",
                "ignore_permission", false);
    }

    @Override
    public void onConversationsChanged(Collection<Conversation> conversations) {
    }

    /**
     * Only auto-hide tips are hidden; others stay.
     */
    public void hideAutoHideTipBar() {
        ActionableTipBar bar = tipBar;
        if (bar != null && bar.isAutoHide()) {
            LogUtils.debug(TAG, "hideAutoHideTipBar");
            tipBar.hide(false, false);
        }
    }

    /**
     * Acts only when the toolbar menu has resend_all. "Empty" means no conversation rows, which
     * disables read-all and edit. Inbox and spam show read-all; virtual folders and drafts hide
     * it; the outbox hides it and shows resend-all; VIP hides it, shows edit only with rows, and
     * shows the VIP contact item.
     */
    public void updateMenuState() {
        if (navigationView != null) {
            updateNavigationMenu();
        }
        if (folder != null && toolbar != null) {
            Menu menu = toolbar.getMenu();
            if (menu.findItem(R.id.resend_all) == null) {
                return;
            }
            boolean empty = listAdapter != null
                    && listAdapter.getItemCount() <= listAdapter.getSpecialCount() + 2;
            menu.findItem(R.id.read_all).setEnabled(!empty);
            menu.findItem(R.id.edit).setEnabled(!empty);
            if (folder.isInbox() || folder.isSpam()) {
                menu.findItem(R.id.read_all).setVisible(true);
            } else if (folder.isVirtual()) {
                menu.findItem(R.id.read_all).setVisible(false);
            } else if (folder.isOutbox()) {
                menu.findItem(R.id.read_all).setVisible(false);
                menu.findItem(R.id.resend_all).setVisible(true);
            } else if (folder.isDraft()) {
                menu.findItem(R.id.read_all).setVisible(false);
            } else if (folder.isVip()) {
                menu.findItem(R.id.read_all).setVisible(false);
                menu.findItem(R.id.edit).setVisible(!empty);
                menu.findItem(R.id.vip_contact).setVisible(true);
            }
        }
    }

    /**
     * Stops the refresh indicator if sync is done, updates the footer, and cancels the pending
     * initial-load check. A security hold shows the hold view; no conversation rows show the empty
     * view; otherwise the list shows and the app bar is rechecked. The header height is fixed
     * last.
     */
    @VisibleForTesting
    public void hideLoadingAndShowContents() {
        ConversationCursor cursor = getConversationCursor();
        checkSyncStatus();
        LogUtils.debug(TAG, "CLF.hideLoadingViewAndShowContents-->");
        listAdapter.notifyFooterIfCursorMatch(cursor, listView);
        loadMorePending = false;
        mainHandler.removeCallbacks(initialLoadRunnable);
        if (cursor != null) {
            LogUtils.debug(TAG,
                    "hideLoadingViewAndShowContents getConversationListCursor().getCount(): %d, mListAdapter.getItemCount(): %d, mListAdapter.getSpecialViewSize(): %d",
                    cursor.getCount(), listAdapter.getItemCount(), listAdapter.getSpecialCount());
        } else {
            LogUtils.debug(TAG, "hideLoadingViewAndShowContents cursor is null");
        }
        if (account.securityHold != 0) {
            showSecurityHoldView();
        } else if (listAdapter.getItemCount() <= listAdapter.getSpecialCount() + 2) {
            showEmptyView(false);
            updateEmptyState(ResourcesUtils.INSTANCE.isLandscape(requireContext()), 0);
        } else {
            showListView(true);
            updateAppBarLayoutStatus(false);
            updateEmptyVisibility(ResourcesUtils.INSTANCE.isLandscape(requireContext()));
        }
        updateListHeaderHeight();
    }

    /**
     * A failed-send outbox gets the send-failure tip. Otherwise the result picks the tip: a
     * connection error only refreshes the offline tip when offline and its code bits apply, an
     * auth error offers sign-in, a storage error shows only when storage is low, an internal error
     * shows only for accounts that are not local, and a server error logs on tap. Security and
     * unknown errors show nothing. Each tip is posted 50 ms later on the tip bar.
     */
    protected void showErrorToast(Folder folder, final boolean skipCheckConnectivity) {
        if (folder == null) {
            LogUtils.debug(TAG, "showErrorToast fail owe to folder is null");
            return;
        }
        final int syncResult = folder.lastSyncResult;
        LogUtils.debug(TAG, "show error toast for result %d, folder is %s", syncResult, folder.toString());
        if (isOutboxWithFailedSend(folder)) {
            String message = ResourcesUtils.getString(R.string.toast_bar_send_fail_remind);
            tipBar.postDelayed(() -> showSyncTipBar(message, skipCheckConnectivity), 50L);
            return;
        }
        int error = UIProvider.getLastSyncResult(syncResult);
        ActionableTipBar.ActionClickedListener listener;
        switch (error) {
            case 1: {
                final int errorCode = UIProvider.getConnectionErrorCode(syncResult);
                if (((errorCode & 1) != 0 || folder.syncWindow <= 0 && (errorCode & 4) == 0)
                        && !NetworkUtils.isNetworkConnected()) {
                    LogUtils.debug(TAG, "showErrorToast unconnected");
                    tipBar.postDelayed(this::dismissTipBar, 50L);
                    return;
                }
                LogUtils.debug(TAG, "showErrorToast connection error");
                return;
            }
            case 2:
                LogUtils.debug(TAG, "showErrorToast auth error");
                listener = createAuthErrorListener();
                break;
            case 3:
                LogUtils.debug(TAG, "showErrorToast security error");
                return;
            case 4: {
                boolean isStorageLow = StorageLowState.isStorageLow();
                LogUtils.debug(TAG, "showErrorToast storage error isStorageLow:%b", isStorageLow);
                if (!isStorageLow) {
                    return;
                }
                listener = createStorageErrorListener();
                break;
            }
            case 5: {
                Account account = this.account;
                if (account != null && !Utils.isLocalAccountType(account.type)) {
                    listener = createDefaultTipListener();
                    break;
                }
                LogUtils.debug(TAG, "showErrorToast internal error");
                return;
            }
            case 6:
                LogUtils.debug(TAG, "showErrorToast Server error");
                listener = createServerErrorListener();
                break;
            default:
                LogUtils.debug(TAG, "Else error: %d", error);
                return;
        }
        final ActionableTipBar.ActionClickedListener finalListener = listener;
        tipBar.postDelayed(() -> showErrorToastBar(finalListener, syncResult, skipCheckConnectivity, folder), 50L);
    }

    /**
     * Forwards account changes through a WeakReference, so the observer does not keep the fragment
     * alive.
     */
    static class AccountObs extends AccountObserver {
        WeakReference<ConversationListFragment> fragmentRef;

        public AccountObs(ConversationListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onChanged(Account account) {
            ConversationListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.onAccountChanged(account);
            }
        }
    }

    /**
     * Runs one loading step on the fragment if it is still reachable and added.
     */
    static class FragmentStateRunnable implements Runnable {
        final int flag;
        WeakReference<ConversationListFragment> fragmentRef;
        final Bundle extras;

        public FragmentStateRunnable(int flag, ConversationListFragment fragment) {
            this(flag, fragment, null);
        }

        @Override
        public void run() {
            ConversationListFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAdded()) {
                fragment.onFragmentStateRunnable(flag, extras);
            }
        }

        public FragmentStateRunnable(int flag, ConversationListFragment fragment, Bundle extras) {
            this.flag = flag;
            fragmentRef = new WeakReference<>(fragment);
            this.extras = extras;
        }
    }

    /**
     * Brings back the wanted special view once the search animation ends.
     */
    private class SearchControllerAnimationListener implements EmailSearchViewAnimate.OnAnimationListener {
        @Override
        public void onAnimationFinished() {
            showEmptyOrErrorView();
        }
    }

    /**
     * Listens for conversation cursor status messages and performs the
     * appropriate actions.
     */
    private class ConversationCursorObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            LogUtils.debug(TAG, "ConversationCursorObserver-->onChanged");
            // A ready cursor means the spinner may go at once, so the hide check and timeout are
            // cancelled before the update is handled.
            final boolean cursorReadyToShow = isCursorReadyToShow();
            if (cursorReadyToShow) {
                loadingTimedOut = true;
                mainHandler.removeCallbacks(hideLoadingRunnable);
                mainHandler.removeCallbacks(loadingTimeoutRunnable);
            }
            onConversationListStatusUpdated(cursorReadyToShow);
        }
    }

    /**
     * Listen for the outbox changing its loading status.
     */
    private class OutFolderObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            checkOutboxError();
        }
    }

    /**
     * Forwards tip bar visibility to onTipBarVisibilityChanged while the fragment is still
     * reachable.
     */
    static class ActionableTipBarListener implements ActionableTipBar.OnVisibilityChangeListener {
        WeakReference<ConversationListFragment> fragmentRef;

        public ActionableTipBarListener(ConversationListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            WeakReference<ConversationListFragment> reference = this.fragmentRef;
            if (reference != null) {
                ConversationListFragment fragment = reference.get();
                if (fragment != null) {
                    fragment.onTipBarVisibilityChanged(visible);
                }
            }
        }
    }

    /**
     * Sets the header container's top margin from the header height for the tip bar state: header
     * height minus default header height, list top margin and pull header padding. The header
     * behaviour is then told whether the empty or loading view is showing, with the new height.
     */
    private class HandleTipBarRunnable implements Runnable {
        private boolean visibleState = false;

        public HandleTipBarRunnable(boolean visibleState) {
            setVisibleState(visibleState);
        }

        public void setVisibleState(boolean visible) {
            this.visibleState = visible;
        }

        @Override
        public void run() {
            int listTopMargin = ResourcesUtils.getDimensionPixelOffset(R.dimen.list_to_ex_top_padding);
            int pullRefreshHeadTopPadding = ResourcesUtils.getDimensionPixelOffset(
                    R.dimen.pull_refresh_head_top_padding);
            int headHeight = listAdapter.applyHeaderHeight(visibleState);
            int marginTop = headHeight - ResourcesUtils.getDimensionPixelOffset(R.dimen.default_header_height)
                    - listTopMargin - pullRefreshHeadTopPadding;
            ((FrameLayout.LayoutParams) headerContainer.getLayoutParams()).topMargin = marginTop;
            headerContainer.requestLayout();
            HeadScaleSearchBhv headScaleSearchBhv = (HeadScaleSearchBhv) ((CoordinatorLayout.LayoutParams)
                    appBarLayout.getLayoutParams()).getBehavior();
            if (headScaleSearchBhv != null) {
                headScaleSearchBhv.changeHeight(emptyView != null && emptyView.getVisibility() == View.VISIBLE
                        || loadingView != null && loadingView.getVisibility() == View.VISIBLE, headHeight);
            }
        }
    }
}
