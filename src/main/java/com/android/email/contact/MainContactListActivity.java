/*
 * Shows an account's contacts as an alphabetic list with an index bar and a search field, in one
 * of two modes: browsing, where tapping a contact opens its details, or selection, where the
 * chosen contacts are returned to the caller. onCreate reads the intent and finds the views, then
 * setupListeners wires the search view. Once the app bar has laid out, setupAdapterCallbacks loads
 * contacts through ContactViewModel, checking READ_CONTACTS first in selection mode. The LiveData
 * observer fills the adapter, trims the selection to contacts that still exist, and rebuilds the
 * index keys. Search state changes switch between the full list and a result panel, and the
 * selection, search state and counts are saved and restored when the activity is recreated.
 */
package com.android.email.contact;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowInsets;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.email.activity.SelfSplitScreenActivity;
import com.android.email.event.ShortcutHandler;
import com.android.email.event.ShortcutManager;
import com.android.email.oplusui.utils.NavigationBarUtil;
import com.android.email.oplusui.utils.StatusBarUtil;
import com.android.email.permissions.EmailPermissions;
import com.android.email.providers.Account;
import com.android.email.ui.ProgressLoadingView;
import com.android.email.utils.AndroidVersion;
import com.android.email.utils.ConversationViewUtils;
import com.android.email.utils.IntentExtends;
import com.android.email.utils.KeyBoardNavigationUtils;
import com.android.email.utils.KeyboardUtils;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.email.utils.TaskBarWindowInsetsHelper;
import com.android.email.utils.ViewUtils;
import com.android.email.utils.dcs.DcsUtils;
import com.android.email.utils.helper.ScrollableViewDividerHelper;
import com.android.email.utils.helper.ToolbarEdtHelper;
import com.android.email.view.EmailSearchViewAnimate;
import com.android.email.view.SearchViewBelowToolbarBehavior;
import com.garberex.appcompat.bottomnavigation.COUINavigationView;
import com.garberex.appcompat.contextutil.COUIContextUtil;
import com.garberex.appcompat.list.COUIListView;
import com.garberex.appcompat.searchview.COUISearchViewAnimate;
import com.garberex.appcompat.statusbar.COUIStatusBarResponseUtil;
import com.garberex.appcompat.toolbar.COUIToolbar;
import com.garberex.appcompat.touchsearchview.COUITouchSearchView;
import com.google.android.material.appbar.AppBarLayout;
import com.oplus.anim.EffectiveAnimationView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the search view state listener, the permission callbacks, the index bar key listener,
 * status bar taps and keyboard shortcuts, so each of these calls into this activity directly.
 */
public class MainContactListActivity extends SelfSplitScreenActivity implements COUISearchViewAnimate.OnStateChangeListener, EmailPermissions.PermissionCallbacks, COUITouchSearchView.TouchSearchActionListener, COUIStatusBarResponseUtil.StatusBarClickListener, ShortcutHandler {
    private static final String ACTION_KEY = "action-key";
    /**
     * One key with three uses: the intent extra that holds the preselected contacts, the
     * saved-state key for the selection, and the result extra for the final selection.
     */
    private static final String SAVE_CONTACT_LIST = "contactList";
    private static final String SAVE_CURRENT_ACCOUNT_KEY = "save_current_account_key";
    private static final String SAVE_CURRENT_QUERY_STATE = "save_current_query_state";
    /**
     * Key for matchedList, used both in saved state and in the result intent.
     */
    private static final String SAVE_MATCHED_LIST = "matched_list";
    private static final String TAG = "MainContactListActivity";
    /**
     * Read once when the class loads, then added into the placeholder header height in
     * updateListPadding.
     */
    private static final int searchViewMarginTop = ResourcesUtils.getDimensionPixelSize(com.android.email.R.dimen.color_searchview_margin_top);
    private Account account;
    private View backgroundMask;
    /**
     * Number shown in the toolbar title outside VIP selection. It is set by buildDisplayContacts,
     * onContactsChanged and onStateChange, and restored from saved state.
     */
    private int contactSelectCount = 0;
    @VisibleForTesting
    ContactsAdapter contactsAdapter;
    private LiveData<List<Contact>> contactLiveData;
    private AppBarLayout appBarLayout;
    private ContactSearchAdapter searchAdapter;
    private Menu menu;
    private COUINavigationView selectNavigationView;
    private View mainPanel;
    private View containerView;
    private ProgressLoadingView loadingView;
    private EmailSearchViewAnimate searchViewAnimate;
    private SearchViewBelowToolbarBehavior searchViewBehavior;
    private COUIToolbar toolbar;
    private View placeholderView;
    private ViewGroup resultContainer;
    private COUIListView resultListView;
    private EffectiveAnimationView noResultAnimView;
    private ViewGroup emptyViewContent;
    private TextView searchSizeText;
    private ViewGroup noResultPanel;
    private COUITouchSearchView touchSearchView;
    /**
     * Set true when search ends and false when it begins. While it is true, query text changes are
     * not treated as a search.
     */
    private boolean queryTextCleared;
    private LinearLayoutManager linearLayoutManager;
    private COUIRecyclerView recyclerView;
    /**
     * Started by status bar taps to scroll the list back to the top.
     */
    private SmoothScrollToTopTask smoothScrollTask;
    private View statusBarView;
    /**
     * Measured once in the first updateListPadding call and reused in later calls, together with
     * toolbarHeight.
     */
    private int searchViewHeight;
    /**
     * Selected count minus the adapter's VIP count. Shown in the title during VIP selection.
     */
    private int vipSelectCount = 0;
    private int toolbarHeight;
    private ShortcutManager shortcutManager;
    @VisibleForTesting
    boolean isSelectMode = false;
    @VisibleForTesting
    boolean isVipSelect = false;
    @VisibleForTesting
    boolean hasContactPermission = false;
    @VisibleForTesting
    List<DisplayContact> searchResults = new ArrayList<>();
    @VisibleForTesting
    boolean isRestoreState = false;
    @VisibleForTesting
    String searchKeyword = "";
    private List<Contact> contacts = new ArrayList<>();
    /**
     * True when the last search found results. Saved and restored with the instance state.
     */
    private Boolean queryState = Boolean.FALSE;

    /**
     * Scratch list that buildDisplayContacts rebuilds from scratch on every call.
     */
    private List<DisplayContact> displayContacts = new ArrayList<>();

    @VisibleForTesting
    ArrayList<DisplayContact> selectedContacts = new ArrayList<>();

    @VisibleForTesting
    ArrayList<DisplayContact> matchedList = new ArrayList<>();
    /**
     * Created on the thread that builds the activity, so posted runnables run on that thread's
     * looper.
     */
    private final Handler handler = new Handler();
    private final Runnable hideLoadingRunnable = this::hideLoadingIfEmpty;
    /**
     * Called for each new value of the contact LiveData while the activity is active.
     */
    private final Observer<List<Contact>> contactObserver = new Observer<List<Contact>>() {
        @Override
        public void onChanged(List<Contact> contactList) {
            // Data has arrived, so the pending loading check from loadContacts is cancelled and
            // the loading view is hidden.
            MainContactListActivity.this.handler.removeCallbacks(MainContactListActivity.this.hideLoadingRunnable);
            MainContactListActivity.this.loadingView.hideLoading();
            // Listening is paused while the list content changes, then turned back on at the end
            // unless search is open.
            MainContactListActivity.this.searchViewBehavior.updateListening(false);
            List<Contact> list = contactList;
            // A null or empty value becomes a new empty list, so the adapter and the loops below
            // always get a list.
            if (list == null || list.size() == 0) {
                LogUtils.debug(MainContactListActivity.TAG, "contact list is null");
                list = new ArrayList<>();
            }
            MainContactListActivity.this.contacts = list;
            MainContactListActivity.this.contactsAdapter.setContacts(MainContactListActivity.this.contacts);
            if (MainContactListActivity.this.isSelectMode) {
                List stillPresent = MainContactListActivity.this.buildDisplayContacts(MainContactListActivity.this.selectedContacts, list);
                MainContactListActivity.this.selectedContacts.clear();
                // The kept entries are the new DisplayContact objects built from the loaded
                // contacts, not the old selected ones.
                MainContactListActivity.this.selectedContacts = (ArrayList) stillPresent;
                MainContactListActivity.this.contactsAdapter.setSourceContacts(MainContactListActivity.this.selectedContacts, false);
                MainContactListActivity.this.updateTitle();
            }
            // In search mode an empty query keeps the dim mask shown, and a non-empty query
            // recomputes results against the new data.
            if (MainContactListActivity.this.searchViewAnimate != null && MainContactListActivity.this.searchViewAnimate.isInSearchMode()) {
                if (MainContactListActivity.this.searchKeyword.isEmpty()) {
                    MainContactListActivity.this.backgroundMask.setVisibility(View.VISIBLE);
                } else {
                    MainContactListActivity.this.showSearchResults(MainContactListActivity.this.searchKeyword, MainContactListActivity.this.contactsAdapter.getDisplayContacts());
                }
                MainContactListActivity.this.searchViewBehavior.updateListening(false);
            } else {
                MainContactListActivity.this.searchViewBehavior.updateListening(true);
            }
            // Keys are rebuilt only when the adapter reports section titles; otherwise the index
            // bar keeps its previous keys.
            ArrayList<COUITouchSearchView.IndexIndicationKey> indexKeys = new ArrayList<>();
            if (MainContactListActivity.this.contactsAdapter.getSectionTitles() != null) {
                String[] keyTexts;
                // The key set, and whether the first key counts as a character, depend on
                // selection mode.
                if (!MainContactListActivity.this.isSelectMode) {
                    keyTexts = ResourcesUtils.getStringArray(com.oplus.sauaar.R.array.normal_touchsearch_keys);
                    MainContactListActivity.this.touchSearchView.setFirstKeyIsCharacter(false);
                } else {
                    keyTexts = ResourcesUtils.getStringArray(com.oplus.sauaar.R.array.special_touchsearch_keys);
                    MainContactListActivity.this.touchSearchView.setFirstKeyIsCharacter(true);
                }
                for (String key : keyTexts) {
                    COUITouchSearchView.IndexIndicationKey indexIndicationKey = new COUITouchSearchView.IndexIndicationKey();
                    indexIndicationKey.keyText = key;
                    // "*" always has a value. Any other key has one only if the adapter has a
                    // section with that title, so a key "B" with no B section gets hasValue false.
                    if (key.equals("*")) {
                        indexIndicationKey.hasValue = true;
                    } else {
                        indexIndicationKey.hasValue = MainContactListActivity.this.contactsAdapter.getSectionTitles().contains(key);
                    }
                    indexKeys.add(indexIndicationKey);
                }
                MainContactListActivity.this.touchSearchView.setKeys(indexKeys, "#");
            }
        }
    };

    /**
     * Browsing toolbar: the menu is cleared, the title is left-aligned, and a back arrow calls
     * onBackPressed.
     */
    private void setupNavigationBack() {
        clearToolbarMenu();
        this.toolbar.setIsTitleCenterStyle(false);
        this.toolbar.setNavigationIcon(com.oplus.sauaar.R.drawable.coui_back_arrow);
        this.toolbar.setNavigationOnClickListener(view -> onNavigationBackClick(view));
    }

    /**
     * The stub is inflated on the first call and its views are cached for later calls. Layout and
     * the optional animation run 50 ms later on the panel's queue. removeLastMargin is passed on
     * as needAnimation: showSearchResults passes true and plays the animation,
     * refreshNoResultPanel passes false and only redoes the layout.
     */
    private void showNoResultPanel(final boolean removeLastMargin) {
        if (this.noResultPanel == null) {
            this.noResultPanel = (ViewGroup) ((ViewStub) findViewById(com.android.email.R.id.search_no_data_view_stub)).inflate();
            this.emptyViewContent = (ViewGroup) this.noResultPanel.findViewById(com.android.email.R.id.empty_view_content);
            EffectiveAnimationView effectiveAnimationView = (EffectiveAnimationView) this.noResultPanel.findViewById(com.android.email.R.id.iv_search_no_result);
            this.noResultAnimView = effectiveAnimationView;
            // Alpha is forced to 1 only outside night mode. In night mode the view keeps its
            // layout value.
            if (!ResourcesUtils.isNightMode()) {
                this.noResultAnimView.setAlpha(1.0f);
            }
        }
        this.noResultAnimView.setVisibility(View.VISIBLE);
        this.noResultPanel.setVisibility(View.VISIBLE);
        this.noResultAnimView.setImageResource(com.android.email.R.drawable.ic_search_empty_view);
        final TextView textView = (TextView) this.noResultPanel.findViewById(com.android.email.R.id.tv_search_no_result);
        this.noResultPanel.postDelayed(() -> showNoResultPanelView(textView, removeLastMargin), 50L);
    }

    /**
     * Selection toolbar built from the edit menu; its cancel and save items are handled in
     * onToolbarMenuItemClick.
     */
    private void setupEditModeToolbar() {
        clearToolbarMenu();
        ToolbarEdtHelper.INSTANCE.setupToolbar(this, this.toolbar, true, com.android.email.R.menu.menu_edit_mode, ResourcesUtils.getString(com.android.email.R.string.contact_select), "");
    }

    /**
     * Lays the no-result panel out again only if it is currently showing. Called after
     * configuration changes and on resume.
     */
    private void refreshNoResultPanel() {
        View view = this.noResultPanel;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            LogUtils.debug(TAG, "updateNoResultPanel");
            showNoResultPanel(false);
        }
    }

    /**
     * The status bar view is removed before it is added back at index 0, because adding a view
     * that already has a parent throws. List padding is then computed after the app bar's next
     * layout pass.
     */
    private void setupBackgroundPanel() {
        this.appBarLayout.removeView(this.statusBarView);
        this.appBarLayout.addView(this.statusBarView, 0, this.statusBarView.getLayoutParams());
        this.appBarLayout.post(() -> updateListPaddingOnLayout());
    }

    /**
     * Marks the query as cleared so the text change fired while the search closes is not run as a
     * search, then hides the mask and any no-result panel.
     */
    private void exitSearchMode() {
        this.queryTextCleared = true;
        NavigationBarUtil.fitNavigationBarWindow(this, true);
        View noDataView = this.noResultPanel;
        if (noDataView != null && noDataView.getVisibility() == View.VISIBLE) {
            hideNoResultPanel();
            this.backgroundMask.setVisibility(View.GONE);
        } else {
            this.backgroundMask.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the toolbar title, icon and menu for search. The mask stays shown until a non-empty
     * query brings up results.
     */
    private void enterSearchMode() {
        DcsUtils.trackEvent("Search", "search_contact", null);
        this.queryTextCleared = false;
        this.searchViewBehavior.updateListening(false);
        clearToolbarMenu();
        this.toolbar.setTitle((CharSequence) null);
        this.toolbar.setNavigationIcon(null);
        this.toolbar.setNavigationOnClickListener(null);
        this.backgroundMask.setVisibility(View.VISIBLE);
    }

    private void stopNoResultAnimation() {
        EffectiveAnimationView effectiveAnimationView = this.noResultAnimView;
        if (effectiveAnimationView != null) {
            effectiveAnimationView.cancelAnimation();
        }
    }

    /**
     * Finishes without calling setResult, unlike finishWithSelection, so no selection is returned.
     */
    private void cancelSelection() {
        this.isSelectMode = false;
        this.isVipSelect = false;
        finish();
    }

    private boolean onRecyclerTouch(View v, MotionEvent event) {
        // A touch on the list closes the index popup, and returning false lets the list still
        // scroll.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchSearchView.closing();
            return false;
        }
        return false;
    }

    /**
     * Returns false in every case, so the index bar's own touch handling still runs.
     */
    private boolean onTouchSearchViewTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Dragging the index bar takes part in the list's nested scrolling.
            this.recyclerView.startNestedScroll(View.SCROLL_AXIS_VERTICAL);
            return false;
        }
        return false;
    }

    /**
     * A count title is shown only in selection mode when search is open or the toolbar menu has
     * items; otherwise the plain list title is shown. updateSelectionTitle itself does nothing
     * while search is open, so in that case the title is left unchanged.
     */
    private void updateTitle() {
        if (this.isSelectMode && (this.isRestoreState || this.menu.size() > 0)) {
            if (this.isVipSelect) {
                updateSelectionTitle(this.vipSelectCount);
            } else {
                updateSelectionTitle(this.contactSelectCount);
            }
        } else {
            this.toolbar.setTitle(com.android.email.R.string.contact_list);
        }
    }

    private void clearToolbarMenu() {
        this.toolbar.getMenu().clear();
    }

    private void loadContacts() {
        // Shows the loading view if the contacts have not arrived shortly after loading starts.
        this.handler.postDelayed(this.hideLoadingRunnable, 200L);
        // ViewModelProviders.of(this) returns the same view model across recreation. Observing
        // again with the same observer and owner does not add a second registration.
        ContactViewModel model = ViewModelProviders.of(this).get(ContactViewModel.class);
        model.loadContacts(this.account, this.isSelectMode, this.hasContactPermission);
        this.contactLiveData = model.getContactList();
        this.contactLiveData.observe(this, this.contactObserver);
    }

    // Keeps the selected contacts that still exist, matched by e-mail address.
    private List<DisplayContact> buildDisplayContacts(ArrayList<DisplayContact> selected, List<Contact> contactList) {
        // displayContacts is rebuilt from every loaded contact. A selected entry with a null
        // e-mail is dropped. If several contacts share an address, each one is added, so the
        // result can be longer than the selection.
        this.displayContacts.clear();
        for (Contact contact : contactList) {
            this.displayContacts.add(new DisplayContact(contact.getName(), contact.getEmail(), contact.getPhotoUri(), contact.getFrequency()));
        }
        ArrayList<DisplayContact> matched = new ArrayList<>();
        for (DisplayContact contact : selected) {
            String email = contact.getEmail();
            if (email == null) {
                continue;
            }
            for (DisplayContact displayContact : this.displayContacts) {
                if (email.equalsIgnoreCase(displayContact.getEmail())) {
                    matched.add(displayContact);
                }
            }
        }
        // Side effect: the selection count follows the number of matched entries.
        this.contactSelectCount = matched.size();
        return matched;
    }

    /**
     * In VIP selection, entries with a non-zero VIP flag are not counted, so 3 selected with 1 VIP
     * gives 2. Outside VIP selection every entry counts.
     */
    private int countSelectableContacts() {
        int count = 0;
        for (DisplayContact contact : this.selectedContacts) {
            if (this.isVipSelect && contact.getVipFlag() != 0) {
                continue;
            }
            count++;
        }
        return count;
    }

    private int getStatusBarHeight() {
        return StatusBarUtil.computeStatusBarHeight(this, true);
    }

    /**
     * Padding is updated 50 ms later so the toolbar's child views have been laid out; this is
     * skipped if the toolbar is not set yet.
     */
    private void scheduleToolbarPaddingUpdate() {
        View view = this.toolbar;
        if (view != null) {
            view.postDelayed(() -> updateToolbarPadding(), 50L);
        }
    }

    private void hideNoResultPanel() {
        View view = this.noResultPanel;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The order matters. statusBarView must exist before setupBackgroundPanel uses it.
     * setupBackgroundPanel posts the padding update before setupAdapterCallbacks is posted to the
     * same view, so the adapter is attached to the list before loading starts.
     */
    private void setupListeners() {
        this.statusBarView = StatusBarUtil.createDefaultStatusBarView(this);
        this.smoothScrollTask = new SmoothScrollToTopTask(this.recyclerView, 1000);
        this.recyclerView.setOnTouchListener((view, event) -> onRecyclerTouch(view, event));
        this.searchViewAnimate.addOnStateChangeListener(this);
        this.touchSearchView.setTouchSearchActionListener(this);
        this.touchSearchView.setOnTouchListener((view, event) -> onTouchSearchViewTouch(view, event));
        this.searchViewAnimate.getSearchView().setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                MainContactListActivity.this.stopNoResultAnimation();
                // A non-empty query while not cleared runs a search. An empty query, or text set
                // while search is closing, hides the confirm navigation view.
                if (!TextUtils.isEmpty(s) && !MainContactListActivity.this.queryTextCleared) {
                    MainContactListActivity.this.onSearchQueryChanged(s);
                } else {
                    LogUtils.debug(MainContactListActivity.TAG, "onQueryTextChange newText: %s isQueryTextCleared: %b", s, MainContactListActivity.this.queryTextCleared);
                    MainContactListActivity.this.selectNavigationView.setVisibility(View.GONE);
                    NavigationBarUtil.fitNavigationBarWindow(MainContactListActivity.this, true);
                    // Only while search is open: an empty query brings back the full list under
                    // the mask and reapplies the selection to the adapter.
                    if (MainContactListActivity.this.isRestoreState) {
                        MainContactListActivity.this.searchResults.clear();
                        MainContactListActivity.this.recyclerView.setVisibility(View.VISIBLE);
                        MainContactListActivity.this.touchSearchView.setVisibility(View.VISIBLE);
                        MainContactListActivity.this.backgroundMask.setVisibility(View.VISIBLE);
                        MainContactListActivity.this.resultContainer.setVisibility(View.GONE);
                        MainContactListActivity.this.queryState = Boolean.FALSE;
                        MainContactListActivity.this.contactsAdapter.setSourceContacts(MainContactListActivity.this.selectedContacts, true);
                    }
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submission to the SearchView's default handling; results
                // are driven by text changes instead.
                return false;
            }
        });
        setupBackgroundPanel();
        this.searchViewAnimate.setupAnimationsFull(this.toolbar, this.mainPanel, this.appBarLayout, this.backgroundMask, this.searchViewBehavior, true);
        // Posted so that it runs after the app bar has been laid out and after the padding update
        // posted by setupBackgroundPanel.
        this.appBarLayout.post(() -> setupAdapterCallbacks());
        this.resultListView.setOnItemClickListener((adapterView, view, i, l) -> onSearchResultClick(adapterView, view, i, l));
    }

    /**
     * Must exist before any key event, because onKeyDown calls it without a null check.
     */
    private void initShortcutManager() {
        this.shortcutManager = new ShortcutManager(this);
        this.shortcutManager.addFShortcut();
    }

    /**
     * Selection mode comes from the intent's "isSelect" extra and is overridden by saved state.
     * isVipSelect is read from the intent only in selection mode and then overridden by saved
     * state. The toolbar mode is set before the menu is captured, so in selection mode the menu
     * holds the edit items that updateTitle checks.
     */
    private void initViewsFromIntent(Bundle savedInstanceState) {
        this.toolbar = (COUIToolbar) findViewById(com.android.email.R.id.toolbar);
        Intent intent = getIntent();
        this.isSelectMode = IntentExtends.readBooleanExtra(intent, "isSelect", false);
        if (savedInstanceState != null) {
            this.isSelectMode = savedInstanceState.getBoolean("save_is_selection");
            this.isRestoreState = savedInstanceState.getBoolean("save_is_restore");
        }
        this.account = (Account) IntentExtends.readParcelableExtra(intent, "account");
        // The preselected contacts become both the working selection and the first contents of
        // matchedList.
        if (this.isSelectMode) {
            ArrayList list = IntentExtends.readParcelableListExtra(intent, SAVE_CONTACT_LIST);
            this.selectedContacts = list;
            this.matchedList.addAll(list);
            this.isVipSelect = IntentExtends.readBooleanExtra(intent, "vip_select", false);
            setupEditModeToolbar();
        } else {
            setupNavigationBack();
        }
        if (savedInstanceState != null) {
            this.isVipSelect = savedInstanceState.getBoolean("save_is_vip_selected");
        }
        this.menu = this.toolbar.getMenu();
        updateTitle();
        this.selectNavigationView = (COUINavigationView) findViewById(com.android.email.R.id.select_navigation);
        this.mainPanel = findViewById(com.android.email.R.id.main_panel);
        this.containerView = findViewById(com.android.email.R.id.container_view);
        TaskBarWindowInsetsHelper.setupTaskBarInsets(this, this.containerView, this::updateNavigationBarColor, null);
        this.toolbar.setOnMenuItemClickListener(item -> onToolbarMenuItemClick(item));
        this.appBarLayout = (AppBarLayout) findViewById(com.android.email.R.id.abl_toolbar_options);
        this.searchViewBehavior = (SearchViewBelowToolbarBehavior) ((CoordinatorLayout.LayoutParams) this.appBarLayout.getLayoutParams()).getBehavior();
        this.searchViewAnimate = (EmailSearchViewAnimate) findViewById(com.android.email.R.id.searchView);
        // A restored activity opens with search already in search state.
        this.searchViewAnimate.setInSearchMode(this.isRestoreState);
        this.touchSearchView = (COUITouchSearchView) findViewById(com.android.email.R.id.oppo_spell_bar);
        this.searchSizeText = (TextView) findViewById(com.android.email.R.id.tv_search_size);
        // searchKeyword is still empty here; updateData passes the current keyword later.
        this.searchAdapter = new ContactSearchAdapter(this, this.searchResults, this.searchKeyword, false, this.isSelectMode, this.isVipSelect);
        this.backgroundMask = findViewById(com.android.email.R.id.background_mask);
        // Invisible header given to contactsAdapter. updateListPadding sets its height so the
        // first row starts below the status bar, toolbar and search view.
        this.placeholderView = new View(this);
        this.placeholderView.setVisibility(View.INVISIBLE);
        this.resultContainer = (ViewGroup) findViewById(com.android.email.R.id.rl_result_container);
        ((ViewGroup) findViewById(com.android.email.R.id.rl_search_content)).setFitsSystemWindows(this.isSelectMode);
        this.resultListView = (COUIListView) findViewById(com.android.email.R.id.lv_result);
        View divider = findViewById(com.android.email.R.id.divider);
        ScrollableViewDividerHelper.attachScrollListener(this.resultListView, divider);
        this.resultListView.setAdapter(this.searchAdapter);
        this.recyclerView = (COUIRecyclerView) findViewById(com.android.email.R.id.recycler_view);
        this.loadingView = (ProgressLoadingView) ((ViewStub) findViewById(com.android.email.R.id.loading_view_stub)).inflate();
        this.loadingView.setGravity(Gravity.CENTER);
        this.linearLayoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.linearLayoutManager);
        this.contactsAdapter = new ContactsAdapter(this.placeholderView, this.contacts, this.selectedContacts, this.isSelectMode, this.isVipSelect);
        this.selectNavigationView.setOnNavigationItemSelectedListener(item -> onNavigationItemSelected(item));
        // On API level 35 and above, the main panel's bottom padding is set to the navigation bar
        // height from NavigationBarUtil instead of the inset values. The insets are returned
        // unchanged.
        if (AndroidVersion.isAtLeast(35)) {
            this.mainPanel.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                @NonNull
                public WindowInsets onApplyWindowInsets(@NonNull View view, @NonNull WindowInsets insets) {
                    int bottom = NavigationBarUtil.INSTANCE.getScreenNavigationBarHeight();
                    LogUtils.debug(MainContactListActivity.TAG, "onApplyWindowInsets bar :%s", Integer.valueOf(bottom));
                    MainContactListActivity.this.mainPanel.setPadding(0, 0, 0, bottom);
                    return insets;
                }
            });
        }
        scheduleToolbarPaddingUpdate();
    }

    /**
     * True only above 500: 500 selected contacts pass, 501 show the limit toast.
     */
    private boolean isSelectionLimitReached() {
        return this.selectedContacts.size() > 500;
    }

    /**
     * The search view's horizontal padding is the toolbar's start padding plus the start padding
     * of the cancel item if it exists, otherwise the title view, otherwise 0. For example, toolbar
     * 16 plus cancel 8 gives 24.
     */
    private void updateToolbarPadding() {
        if (this.toolbar != null) {
            View titleView = this.toolbar.findViewById(com.android.email.R.id.action_bar_title);
            View navigatorView = this.toolbar.findViewById(com.android.email.R.id.menu_edit_cancel);
            if (this.searchViewAnimate != null) {
                int backViewPaddingStart;
                if (titleView != null) {
                    backViewPaddingStart = titleView.getPaddingStart();
                } else {
                    backViewPaddingStart = 0;
                }
                if (navigatorView != null) {
                    backViewPaddingStart = navigatorView.getPaddingStart();
                }
                int toolbarPaddingStart = this.toolbar.getPaddingStart();
                ViewUtils.setHorizontalPadding(this.searchViewAnimate, toolbarPaddingStart + backViewPaddingStart);
                LogUtils.debug(TAG, "toolbarPaddingStart:%d backViewPaddingStart:%d", Integer.valueOf(toolbarPaddingStart), Integer.valueOf(backViewPaddingStart));
            }
        }
    }

    @VisibleForTesting
    void onSearchQueryChanged(String query) {
        // The keyword is always stored. Results are computed only while search is open; otherwise
        // the observer uses the keyword later.
        this.searchKeyword = query;
        if (this.isRestoreState) {
            showSearchResults(query, this.contactsAdapter.getDisplayContacts());
        }
    }

    /**
     * Called by the adapter's listener. The adapter's list becomes the selection, and the cast
     * requires an ArrayList. In VIP selection, 5 selected with 2 VIP in the adapter gives a VIP
     * count of 3.
     */
    private void onContactsChanged(List<DisplayContact> list) {
        this.selectedContacts = (ArrayList<DisplayContact>) list;
        if (this.isVipSelect) {
            this.vipSelectCount = this.selectedContacts.size() - this.contactsAdapter.getVipCount();
        }
        this.contactSelectCount = this.selectedContacts.size();
        updateTitle();
    }

    /**
     * Uses request code 1000, the same as openContactDetails, and onActivityResult handles both
     * the same way.
     */
    private void openVipContacts() {
        DcsUtils.trackEvent("Contact", "click_vip", null);
        Intent intent = new Intent(this, VipContactActivity.class);
        intent.putExtra("from_contact_list", true);
        intent.putExtra("account", this.account);
        startActivityForResult(intent, 1000);
    }

    /**
     * Called by the search adapter. It hides the keyboard, merges the result selection into
     * selectedContacts, and enables the confirm button only if at least one entry can still be
     * selected.
     */
    private void onSelectionChanged(List<DisplayContact> current, List<DisplayContact> selected) {
        KeyboardUtils.hideSoftInput(this.resultListView);
        updateSelectedContacts(this.selectedContacts, current, selected);
        setSelectNavigationEnabled(countSelectableContacts() > 0);
    }

    private void onContactItemClick(View view, DisplayContact contact) {
        if (!this.isSelectMode) {
            openContactDetails(contact.getName(), contact.getEmail(), contact.getPhotoUri());
        }
    }

    /**
     * In selection mode, loading waits for the READ_CONTACTS check; browsing loads at once.
     */
    private void setupAdapterCallbacks() {
        if (this.isSelectMode) {
            requestContactsPermission();
        } else {
            loadContacts();
        }
        this.contactsAdapter.setListener(list -> onContactsChanged(list));
        this.contactsAdapter.setVipClickListener(() -> openVipContacts());
        this.searchAdapter.setListener((contacts, selectedContacts) -> onSelectionChanged(contacts, selectedContacts));
        this.contactsAdapter.setItemClickListener((view, displayContact) -> onContactItemClick(view, displayContact));
    }

    /**
     * Enables or disables menu group 0. The first item's icon loses its tint when enabled and gets
     * the disabled neutral color when not. The menu must have at least one item.
     */
    private void setSelectNavigationEnabled(final boolean enabled) {
        Menu menu = this.selectNavigationView.getMenu();
        menu.setGroupEnabled(0, enabled);
        if (enabled) {
            menu.getItem(0).getIcon().setTintList(null);
        } else {
            menu.getItem(0).getIcon().setTint(COUIContextUtil.getAttrColor(this, com.oplus.sauaar.R.attr.couiColorDisabledNeutral));
        }
    }

    /**
     * Request code 1001. The outcome arrives in onPermissionsGranted or onPermissionsDenied.
     */
    private void requestContactsPermission() {
        if (EmailPermissions.hasPermissions(this, "android.permission.READ_CONTACTS")) {
            this.hasContactPermission = true;
            loadContacts();
        } else {
            this.hasContactPermission = false;
            this.mPermissionDispatcher.requestPermissions(1001, "android.permission.READ_CONTACTS");
        }
    }

    /**
     * Only the select item acts, finishing with the selection; both paths return false.
     */
    private boolean onNavigationItemSelected(final MenuItem item) {
        if (item.getItemId() == com.android.email.R.id.navigation_select) {
            finishWithSelection();
            return false;
        }
        return false;
    }

    /**
     * Stops any scrolling and pauses listening before acting. Cancel finishes without a result;
     * save checks the limit first. Both use the same closing transition.
     */
    private boolean onToolbarMenuItemClick(final MenuItem item) {
        this.recyclerView.stopScroll();
        this.searchViewBehavior.updateListening(false);
        switch (item.getItemId()) {
            case com.android.email.R.id.menu_edit_cancel:
                cancelSelection();
                overridePendingTransition(com.android.email.R.anim.compose_floating_button_no_animation, com.android.email.R.anim.compose_floating_button_out_animation);
                break;
            case com.android.email.R.id.menu_edit_save:
                if (isSelectionLimitReached()) {
                    // Returns true without finishing, so the user stays on the list.
                    Toast.makeText(this, getString(com.android.email.R.string.add_contacts_limit_message, Integer.valueOf(500)), Toast.LENGTH_SHORT).show();
                    return true;
                }
                finishWithSelection();
                overridePendingTransition(com.android.email.R.anim.compose_floating_button_no_animation, com.android.email.R.anim.compose_floating_button_out_animation);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The list position is used directly as an index into searchResults.
     */
    private void onSearchResultClick(AdapterView<?> adapterView, View view, int pos, long id) {
        onResultItemClick(pos);
    }

    private void onNavigationBackClick(View v) {
        onBackPressed();
    }

    /**
     * Runs 200 ms after loadContacts unless the observer removed it first, and shows the loading
     * view when the adapter holds at most two items.
     */
    private void hideLoadingIfEmpty() {
        if (this.contactsAdapter.getItemCount() <= 2) {
            this.loadingView.showLoading();
        }
    }

    /**
     * Picks up a permission granted while the activity was in the background, in selection mode
     * only. It runs once, because hasContactPermission is set before loading.
     */
    private void checkPermissionOnResume() {
        if (this.isSelectMode && !this.hasContactPermission && EmailPermissions.hasPermissions(this, "android.permission.READ_CONTACTS")) {
            this.hasContactPermission = true;
            loadContacts();
        }
    }

    /**
     * Runs after the 50 ms delay set in showNoResultPanel, once the panel can be laid out.
     */
    private void showNoResultPanelView(TextView textView, boolean needAnimation) {
        ConversationViewUtils.layoutEmptyView(this.noResultPanel, this.emptyViewContent, this.noResultAnimView, textView);
        if (needAnimation) {
            LogUtils.debug(TAG, "showNoResultPanel needAnimation");
            this.noResultAnimView.playAnimation();
        }
    }

    @VisibleForTesting
    void openContactDetails(String name, String email, String photoUri) {
        DcsUtils.trackEvent("Contact", "contact_to_details", null);
        Intent intent = new Intent(this, ContactEditActivity.class);
        intent.putExtra("contact_mail", email);
        intent.putExtra("contact_name", name);
        intent.putExtra("contact_account_key", photoUri);
        intent.putExtra("account", this.account);
        intent.putExtra("from_contact_list", true);
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EmailPermissions passes the outcome back to onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EmailPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(final int requestCode, @NonNull final List<String> perms) {
        if (requestCode == 1001) {
            this.hasContactPermission = true;
            loadContacts();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        LogUtils.info(TAG, "onPermissionsDenied %d", Integer.valueOf(requestCode));
        if (requestCode == 1001) {
            this.hasContactPermission = false;
            String permissionTitleMessage = ResourcesUtils.getString(com.android.email.R.string.request_contact_permission_dialog_title);
            String permissionMessage = ResourcesUtils.getString(com.android.email.R.string.request_contact_permission_dialog_message);
            this.mPermissionDispatcher.handlePermissionPermanentlyDenied("android.permission.READ_CONTACTS", permissionTitleMessage, permissionMessage, perms);
            loadContacts();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On return from details or VIP contacts, listening is turned back on only when the search
        // view is in state 0. The selection and permission flags are reset, and contacts are
        // reloaded only if the result says the VIP state changed.
        if (requestCode == 1000) {
            this.searchViewBehavior.updateListening(this.searchViewAnimate.getSearchState() == 0);
            this.isSelectMode = false;
            this.isVipSelect = false;
            this.hasContactPermission = false;
            if (data != null && data.getBooleanExtra("vip_state_changed", false)) {
                loadContacts();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @VisibleForTesting
    void onResultItemClick(int position) {
        try {
            if (!this.isSelectMode) {
                DisplayContact result = this.searchResults.get(position);
                openContactDetails(result.getName(), result.getEmail(), result.getPhotoUri());
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "doOnResultItemClick error: %s", e.getMessage());
        }
    }

    /**
     * Does nothing if search is already open. Otherwise it moves the search view to state 1, which
     * onStateChange treats as entering search.
     */
    public void expandSearchView() {
        if (this.searchViewAnimate.isInSearchMode()) {
            return;
        }
        this.searchViewAnimate.changeStateWithAnimation(1);
        this.searchViewAnimate.startAnimations(false);
    }

    @Override
    public void onBackPressed() {
        EmailSearchViewAnimate emailSearchViewAnimate = this.searchViewAnimate;
        if (emailSearchViewAnimate != null && emailSearchViewAnimate.exitSearch()) {
            LogUtils.debug(TAG, "onBackPressed dismiss searchView");
            return;
        }
        this.isSelectMode = false;
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        refreshNoResultPanel();

        // A resource integer of 0 means the index bar is shown for this configuration.
        int visibility = ResourcesUtils.getInteger(com.android.email.R.integer.touch_search_visibility);
        this.touchSearchView.setVisibility(visibility == 0 ? View.VISIBLE : View.GONE);

        scheduleToolbarPaddingUpdate();
    }

    @Override
    public void onStateChange(int oldState, int newState) {
        if (newState == 1) {
            this.isRestoreState = true;
            if (Build.VERSION.SDK_INT >= 33) {
                safelyregisterCallback(true);
            }
            enterSearchMode();
        } else if (newState == 0) {
            this.isRestoreState = false;
            if (Build.VERSION.SDK_INT >= 33) {
                safelyregisterCallback(false);
            }
            if (this.resultContainer != null) {
                this.resultContainer.setVisibility(View.GONE);
                this.recyclerView.setVisibility(View.VISIBLE);
                this.touchSearchView.setVisibility(View.VISIBLE);
                this.selectNavigationView.setVisibility(View.GONE);
                // Restores selection mode after a search: edit toolbar, adapter selection, VIP
                // positions and counts, then the title. Listening stays off while this runs.
                if (this.isSelectMode) {
                    this.searchViewBehavior.updateListening(false);
                    setupEditModeToolbar();
                    this.contactsAdapter.setSourceContacts(this.selectedContacts, true);
                    if (this.isVipSelect) {
                        this.vipSelectCount = this.selectedContacts.size() - this.contactsAdapter.getVipCount();
                        this.contactsAdapter.restoreSelectedPositions(this.selectedContacts);
                    }
                    this.contactSelectCount = this.selectedContacts.size();
                    updateTitle();
                    this.searchViewBehavior.updateListening(true);
                } else {
                    setupNavigationBack();
                    updateTitle();
                }
                this.queryState = Boolean.FALSE;
            }

            // Runs even when resultContainer is null.
            exitSearchMode();
        }
    }

    @Override
    public void onStatusBarClicked() {
        // Only scrolls once both the list and the scroll task exist.
        if (this.recyclerView != null && this.smoothScrollTask != null) {
            this.smoothScrollTask.start();
        }
    }

    @VisibleForTesting
    void collectMatchingContacts(String searchTerm, List<DisplayContact> displayContactList) {
        for (int i = 0; i < displayContactList.size(); i++) {
            DisplayContact contact = displayContactList.get(i);
            if (contact.getType() == ContactsAdapter.ITEM_TYPE.ITEM_TYPE_CONTACT.ordinal() && (contact.getName().contains(searchTerm) || contact.getEmail().contains(searchTerm))) {
                this.searchResults.add(contact);
            }
        }
    }

    @VisibleForTesting
    void showSearchResults(String searchTerm, List<DisplayContact> displayContactList) {
        this.searchResults.clear();
        collectMatchingContacts(searchTerm, displayContactList);
        this.recyclerView.setVisibility(View.GONE);
        this.backgroundMask.setVisibility(View.GONE);
        this.touchSearchView.setVisibility(View.GONE);
        this.resultContainer.setVisibility(View.VISIBLE);
        if (this.searchResults.isEmpty()) {
            this.queryState = false;
            this.resultListView.setVisibility(View.GONE);
            showNoResultPanel(true);
            this.searchSizeText.setVisibility(View.GONE);
            this.selectNavigationView.setVisibility(View.GONE);
            NavigationBarUtil.fitNavigationBarWindow(this, true);
            return;
        }
        hideNoResultPanel();
        this.resultListView.setVisibility(View.VISIBLE);
        this.searchSizeText.setVisibility(View.VISIBLE);
        int size = this.searchResults.size();
        this.searchSizeText.setText(getResources().getQuantityString(com.android.email.R.plurals.contact_search_result, size, size));
        this.queryState = true;
        this.searchAdapter.updateData(this.searchResults, this.searchKeyword, this.selectedContacts);
        // In selection mode the confirm navigation view is shown, contacts already selected in the
        // main list are disabled in the results, and the button is enabled only if something can
        // be selected.
        if (this.isSelectMode) {
            this.selectNavigationView.setVisibility(View.VISIBLE);
            NavigationBarUtil.fitNavigationBarWindow(this, false);
            this.searchAdapter.setDisabledContacts(this.contactsAdapter.getSelectedContacts());
            setSelectNavigationEnabled(countSelectableContacts() > 0);
            return;
        }
        this.selectNavigationView.setVisibility(View.GONE);
        NavigationBarUtil.fitNavigationBarWindow(this, true);
    }

    @Override
    protected void updateNavigationBarColor() {
        NavigationBarUtil.fitNavigationBarWindow(this, !this.isSelectMode || this.selectNavigationView.getVisibility() != View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.android.email.R.layout.contact_main_list_layout);
        initViewsFromIntent(savedInstanceState);
        setupListeners();
        StatusBarUtil.setTransparentStatusBar(this);
        ViewCompat.setNestedScrollingEnabled(this.recyclerView, true);

        if (Build.VERSION.SDK_INT >= 33) {
            boolean isSearching = this.searchViewAnimate != null && this.searchViewAnimate.isInSearchMode();
            safelyregisterCallback(isSearching);
        }
        initShortcutManager();
    }

    @Override
    protected void onDestroy() {
        if (this.shortcutManager != null) {
            this.shortcutManager.clearAll();
        }
        if (this.contactLiveData != null) {
            this.contactLiveData.removeObserver(this.contactObserver);
            if (this.contactLiveData.getValue() != null) {
                this.contactLiveData.getValue().clear();
            }
            this.contactLiveData = null;
        }
        stopNoResultAnimation();
        if (this.searchViewAnimate != null) {
            this.searchViewAnimate.clearAnimation();
            this.searchViewAnimate.removeOnStateChangeListener(this);
            this.searchViewAnimate.getSearchView().setOnQueryTextListener(null);
            this.searchViewAnimate.cancelAnimations();
        }

        if (this.recyclerView != null) {
            this.recyclerView.stopScroll();
        }

        if (this.touchSearchView != null) {
            this.touchSearchView.setTouchSearchActionListener(null);
        }

        if (this.searchAdapter != null) {
            this.searchAdapter.reset();
        }

        if (this.contactsAdapter != null) {
            this.contactsAdapter.reset();
        }

        if (this.searchResults != null) {
            this.searchResults.clear();
        }

        if (this.selectedContacts != null) {
            this.selectedContacts.clear();
        }

        if (this.contacts != null) {
            this.contacts.clear();
        }

        if (this.displayContacts != null) {
            this.displayContacts.clear();
        }

        if (this.matchedList != null) {
            this.matchedList.clear();
        }

        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

        ContactRepository.getInstance().cancelLoading();
        super.onDestroy();
    }

    @Override
    public void onKey(CharSequence key) {
        // "*" scrolls to the top. Any other key scrolls to its section position minus 1 in
        // selection mode or minus 2 otherwise, so a section at position 10 while browsing scrolls
        // to 8.
        LogUtils.debug(TAG, "onKey key:" + ((Object) key));
        if (key.equals("*")) {
            this.linearLayoutManager.scrollToPositionWithOffset(0, 0);
        } else {
            this.linearLayoutManager.scrollToPositionWithOffset(this.contactsAdapter.getPositionForTitle(String.valueOf(key)) - (this.isSelectMode ? 1 : 2), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return this.shortcutManager.dispatchKeyEvent(event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLongKey(CharSequence key) {
    }

    @Override
    public void onNameClick(CharSequence name) {
        Toast.makeText(this, name, Toast.LENGTH_SHORT).show();
        this.touchSearchView.closing();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        overridePendingTransition(0, 0);
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        DcsUtils.trackEvent("Contact", "contact_to_details", null);
        Intent detailsIntent = new Intent(this, ContactEditActivity.class);
        // An existing details screen is brought forward instead of stacked again.
        detailsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        detailsIntent.putExtra(ACTION_KEY, IntentExtends.readStringExtra(intent, ACTION_KEY));
        startActivity(detailsIntent);
    }

    @Override
    public void onRefresh() {
        KeyBoardNavigationUtils.navigateForegroundActivity();
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.account = (Account) savedInstanceState.getParcelable(SAVE_CURRENT_ACCOUNT_KEY);
        this.queryState = savedInstanceState.getBoolean(SAVE_CURRENT_QUERY_STATE);
        ArrayList<DisplayContact> savedSelection = savedInstanceState.getParcelableArrayList(SAVE_CONTACT_LIST);
        this.selectedContacts = savedSelection;
        if (this.isSelectMode && savedSelection != null) {
            int vipCount = savedInstanceState.getInt("save_current_vip_select_size", 0);
            this.vipSelectCount = this.selectedContacts.size() - vipCount;
            this.contactSelectCount = savedInstanceState.getInt("save_current_contact_select_size", 0);
        }
        ArrayList<DisplayContact> savedMatches = savedInstanceState.getParcelableArrayList(SAVE_MATCHED_LIST);
        if (savedMatches != null && !savedMatches.isEmpty()) {
            this.matchedList.addAll(savedMatches);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.appBarLayout.post(() -> checkPermissionOnResume());
        refreshNoResultPanel();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.account != null) {
            outState.putParcelable(SAVE_CURRENT_ACCOUNT_KEY, this.account);
            outState.putBoolean(SAVE_CURRENT_QUERY_STATE, this.queryState.booleanValue());
            outState.putBoolean("save_is_restore", this.isRestoreState);
            outState.putBoolean("save_is_selection", this.isSelectMode);
            outState.putBoolean("save_is_vip_selected", this.isVipSelect);
            if (this.isSelectMode) {
                ArrayList<DisplayContact> list = new ArrayList<>();
                if (this.selectedContacts != null) {
                    list.addAll(this.selectedContacts);
                }
                outState.putParcelableArrayList(SAVE_CONTACT_LIST, list);
                outState.putInt("save_current_vip_select_size", this.contactsAdapter != null ? this.contactsAdapter.getVipCount() : 0);
                outState.putInt("save_current_contact_select_size", this.contactSelectCount);
            }
            if (!this.matchedList.isEmpty()) {
                outState.putParcelableArrayList(SAVE_MATCHED_LIST, new ArrayList<>(this.matchedList));
            }
        }
    }

    @VisibleForTesting
    void finishWithSelection() {
        Intent result = new Intent();
        result.putParcelableArrayListExtra(SAVE_CONTACT_LIST, this.selectedContacts);
        result.putParcelableArrayListExtra(SAVE_MATCHED_LIST, this.matchedList);
        this.isSelectMode = false;
        this.isVipSelect = false;
        // The caller gets both the selection and the matched list.
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Removes every shown result that is in the current selection, then appends the results that
     * are now selected. For example, current [A,B,C], shown [B,D] and selected [D] give [A,C,D].
     * Entries are compared with equals, and remove deletes only the first match.
     */
    private void updateSelectedContacts(ArrayList<DisplayContact> currentSelected, List<DisplayContact> sourceContacts, List<DisplayContact> selectedContacts) {
        List<DisplayContact> itemDisplayContact = sourceContacts;
        List<DisplayContact> itemSelectedContact = selectedContacts;
        for (int i = 0; i < itemDisplayContact.size(); i++) {
            DisplayContact contact = itemDisplayContact.get(i);
            if (currentSelected.contains(contact)) {
                currentSelected.remove(contact);
            }
        }
        if (itemSelectedContact.size() > 0) {
            currentSelected.addAll(itemSelectedContact);
        }
    }

    /**
     * Posted from setupBackgroundPanel so that it runs after the app bar's layout pass.
     */
    private void updateListPaddingOnLayout() {
        updateListPadding();
    }

    /**
     * On the first call the header has no layout params: the toolbar and search heights are
     * measured, the header is sized, and the adapter is attached to the list. Later calls reuse
     * the stored heights and refresh the adapter. For example, 24 + 56 + 40 + 8 gives a 128 px
     * header.
     */
    private void updateListPadding() {
        int statusBarHeight = getStatusBarHeight();
        ViewGroup.LayoutParams layoutParams = this.placeholderView.getLayoutParams();
        if (layoutParams == null) {
            this.toolbarHeight = this.toolbar.getHeight();
            this.searchViewHeight = this.searchViewAnimate.getHeight();
            this.resultContainer.setPadding(0, this.toolbarHeight + statusBarHeight, 0, 0);
            int totalHeight = statusBarHeight + this.toolbarHeight + this.searchViewHeight + searchViewMarginTop;
            this.placeholderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight));
            this.recyclerView.setAdapter(this.contactsAdapter);
            return;
        }
        this.resultContainer.setPadding(0, this.toolbarHeight + statusBarHeight, 0, 0);
        layoutParams.height = statusBarHeight + this.toolbarHeight + this.searchViewHeight + searchViewMarginTop;
        this.placeholderView.setLayoutParams(layoutParams);
        this.contactsAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing while search is open. The second menu item is enabled only when count is above
     * 0. The title uses the plural count, or the select prompt when count is 0.
     */
    private void updateSelectionTitle(int count) {
        if (!this.isRestoreState) {
            if (this.menu.size() > 0) {
                MenuItem selectItem = this.menu.getItem(1);
                selectItem.setEnabled(count > 0);
            }
            String title = count > 0 ? getResources().getQuantityString(com.android.email.R.plurals.contact_selected_num, count, Integer.valueOf(count)) : getResources().getString(com.android.email.R.string.select_contact);
            this.toolbar.setTitle(title);
        }
    }
}
