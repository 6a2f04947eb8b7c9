/*
 * Drives the mail screen's search interface in response to view-mode changes, search-view state
 * changes, query text and the soft keyboard. The constructor registers with ViewMode and the
 * search view. After that, onViewModeChanged sends each old/new mode pair to a handler that shows
 * or hides the suggestions panel, result panel, no-result view and conversation pager. Typed text
 * is stored as currentQuery, and startDelayQuery posts it to the result panel on the main handler;
 * each new post cancels the previous one. The panels are inflated lazily from view stubs, and a
 * saved conversation, position and pager item survive instance-state save/restore and are replayed
 * once results arrive.
 */
package com.android.email.ui

import com.android.email.utils.showFragmentChained
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.VisibleForTesting
import androidx.appcompat.widget.SearchView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.paging.PagedList
import com.android.email.R
import com.android.email.browse.ConversationPager
import com.android.email.oplusui.behavior.HeadScaleSearchBhv
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.providers.Conversation
import com.android.email.providers.Folder
import com.android.email.utils.ClickEventUtils
import com.android.email.utils.KeyboardUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.ScreenUtils
import com.android.email.utils.SoftKeyboardManager
import com.android.email.utils.StringUtils
import com.android.email.utils.ViewUtils
import com.android.email.utils.dcs.DcsUtils
import com.android.email.view.EmailSearchViewAnimate
import com.garberex.appcompat.searchview.COUISearchViewAnimate
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.android.email.utils.showFragmentChained

/**
 * Listener registrations happen in three places: the ViewMode listener in the constructor, the
 * state-change and query-text listeners in initSearchView, and the keyboard listener in
 * inflateSearchComponent. onClickCancel is reached from the functional button's click listener set
 * in initAppBar.
 */
class ColorSearchController: ViewMode.ModeChangeListener, COUISearchViewAnimate.OnStateChangeListener, SearchView.OnQueryTextListener, SoftKeyboardManager.SoftKeyboardStateListener, COUISearchViewAnimate.OnCancelButtonClickListener {
    @VisibleForTesting
    private var activity: ControllableActivity
    @VisibleForTesting
    private var activityController: ActivityController
    @VisibleForTesting
    private var rootView: View
    private var viewMode: ViewMode
    /**
     * Delayed query runnables are posted here, and cancelDelayedQuery removes them from this same
     * handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Looked up once in the constructor; inflateSearchComponent inflates it only while
     * searchContainer is still null, so it is inflated at most once.
     */
    private val searchContainerStub: ViewStub
    /**
     * Found inside the inflated search container; ensureSearchResultPanel inflates it into
     * searchResultPanel.
     */
    private var searchResultStub: ViewStub? = null
    private var noResultStub: ViewStub? = null
    /**
     * Inflated from noResultStub on the first call to animToNoResult and reused afterwards.
     */
    private var noResultView: View? = null
    private var suggestionsPanel: SearchSuggestionsPanel? = null
    /**
     * Stays null until animToSearchResult calls ensureSearchResultPanel, so every earlier ?. call
     * on it does nothing.
     */
    private var searchResultPanel: SearchResultPanel? = null
    /**
     * Replaced on every submitConversations call and set to null by releasePagerAdapter.
     */
    private var searchPagerAdapter: SearchConversationPagerAdapter? = null
    /**
     * Recomputed on every attachQuery call before being passed to the result panel.
     */
    private var isNotPop3 = false
    private var searchContainer: View? = null
    /**
     * Only the most recently posted runnable is kept, so it is the only one cancelDelayedQuery can
     * remove.
     */
    private var delayedQueryRunnable: Runnable? = null
    /**
     * Last list given to submitConversations; restoreConversationView applies it to the adapter
     * once and then clears it.
     */
    private var pendingList: PagedList<Conversation>? = null
    private var keyboardManager: SoftKeyboardManager? = null
    private var suggestionController: SearchSuggestionController? = null
    /**
     * Set by onClickCancel and consumed by handleSearchViewMode, forcing the full exit path on the
     * next switch to CONVERSATION_LIST whatever the old mode was.
     */
    var pendingSearch = false
    private var currentQuery: String? = null
    /**
     * Local copy of the view mode, written by onViewModeChanged and applyViewModeWithoutAnim and
     * read by most handlers below.
     */
    private var currentViewMode = 0
    /**
     * Read from saved state; while it equals SEARCH_NO_RESULT, the next onQueryTextChange is
     * swallowed and the field is reset to 0.
     */
    private var savedViewMode = 0
    var savedConversation: Conversation? = null
    /**
     * -1 means no saved position; clearSavedPosition resets both this and the result panel's copy.
     */
    var savedPosition = -1
    private var savedPagerItem = -1
    /**
     * True only after onRestoreInstanceState finds a position, a conversation and
     * SEARCH_RESULTS_CONVERSATION; cleared at the end of restoreConversationPager.
     */
    var isRestoring = false
        private set

    /**
     * The listener is registered before initSearchView. applyViewModeWithoutAnim then syncs the
     * search-view state to the current mode directly, without going through the onViewModeChanged
     * handlers.
     */
    constructor(controllableActivity: ControllableActivity, activityController: ActivityController, rootView: View): super() {
        activity = controllableActivity
        this.activityController = activityController
        this.rootView = rootView
        viewMode = activity.viewMode
        viewMode.addModeChangeListener(this)
        searchContainerStub = rootView.findViewById<ViewStub>(R.id.search_container_view_stub)
        initSearchView()
        applyViewModeWithoutAnim(viewMode.currentMode)
    }

    /**
     * Each view getter looks its view up by id on every call instead of caching it.
     */
    fun getAppBarLayout(): AppBarLayout {
        return this.rootView.findViewById<AppBarLayout>(R.id.abl_toolbar_options)
    }

    /**
     * Returns null when the app bar's layout params are not CoordinatorLayout params or the
     * behavior is not HeadScaleSearchBhv, which is why every caller uses ?. on the result.
     */
    fun getHeadScaleBehavior(): HeadScaleSearchBhv? {
        return (getAppBarLayout().getLayoutParams() as? CoordinatorLayout.LayoutParams)?.getBehavior() as? HeadScaleSearchBhv
    }

    fun getSearchViewAnimate(): EmailSearchViewAnimate {
        return this.rootView.findViewById<EmailSearchViewAnimate>(R.id.searchView)
    }

    fun getConversationListParent(): FrameLayout {
        return this.rootView.findViewById<FrameLayout>(R.id.conversation_list_parent_frame)
    }

    fun getConversationPager(): ConversationPager {
        // Unlike the other getters, this searches the activity rather than rootView.
        return this.activity.findViewById<ConversationPager>(R.id.conversation_pager)
    }

    fun getToolbarTitle(): LinearLayout {
        return this.rootView.findViewById<LinearLayout>(R.id.toolbar_title)
    }

    fun getMailToolbar(): COUIToolbar {
        return this.rootView.findViewById<COUIToolbar>(R.id.mail_toolbar)
    }

    /**
     * isNotPop3 is reset to false first, so with no account the panel gets false. It becomes true
     * only when the account is not POP3 and the controller's protocol is not "pop3".
     */
    private fun attachQuery(query: String?) {
        this.isNotPop3 = false
        val account = activityController.account
        if (account != null) {
            this.isNotPop3 = !account.isPop3Account() && "pop3" != activityController.protocol
        }
        this.searchResultPanel?.attachComponent(query, isNotPop3)
    }

    private fun refreshNoResultPanel() {
        this.searchResultPanel?.hideFragments()
    }

    /**
     * Runs when the new mode is CONVERSATION. It acts only when coming from UNKNOWN, hiding the
     * search view and title and tinting the toolbar.
     */
    private fun handleInitialMode(oldMode: Int) {
        if (oldMode == ViewMode.UNKNOWN) {
            getSearchViewAnimate().setVisibility(View.GONE)
            getToolbarTitle().setVisibility(View.GONE)
            getHeadScaleBehavior()?.updateToolbarTint(true)
        }
    }

    /**
     * Runs when the new mode is SEARCH_SUGGESTIONS and branches on the old mode. From CONVERSATION
     * it closes aggregation mode and the pager first. From CONVERSATION_LIST it records a tracking
     * event. From the result or no-result modes it steps back to suggestions, hiding the pager
     * first when leaving a result conversation.
     */
    private fun handleConversationMode(oldMode: Int) {
        when (oldMode) {
            ViewMode.CONVERSATION -> {
                val aggregationController = this.activity.aggregationController
                if (aggregationController != null && aggregationController.isAggregationMode) {
                    aggregationController.hide()
                }
                hideConversationPager()
                animToSearchSuggestion(false)
            }
            ViewMode.CONVERSATION_LIST -> {
                DcsUtils.trackEvent("Search", "search_mail_item", null)
                animToSearchSuggestion(false)
            }
            ViewMode.SEARCH_RESULTS_LIST, ViewMode.SEARCH_NO_RESULT -> animBackToSearchSuggestion()
            ViewMode.SEARCH_RESULTS_CONVERSATION -> {
                hideConversationPager()
                animBackToSearchSuggestion()
            }
            else -> {}
        }
    }

    /**
     * Hides both result views before showing suggestions. The full-screen update reports a count
     * of 0, since no results are on screen.
     */
    private fun animBackToSearchSuggestion() {
        LogUtils.debug(TAG, "animBackToSearchSuggestion")
        this.searchResultPanel?.setVisibility(View.GONE)
        this.noResultView?.setVisibility(View.GONE)
        updateFullScreenState()
        showPanelWithAnimation(this.suggestionsPanel)
        this.suggestionController?.loadHistory()
    }

    /**
     * Runs when the new mode is SEARCH_RESULTS_CONVERSATION; the pager is shown only when coming
     * from SEARCH_RESULTS_LIST.
     */
    private fun handleSearchTypeMode(oldMode: Int) {
        updateSearchTypeTabEnabled()
        if (oldMode == ViewMode.SEARCH_RESULTS_LIST) {
            showConversationPager()
        }
    }

    /**
     * Runs when the new mode is SEARCH_RESULTS_LIST. Coming back from a result conversation hides
     * the pager, coming from suggestions or no-result animates the result panel in, and any other
     * old mode only refreshes the tab state.
     */
    private fun handleSearchResultTransition(oldMode: Int) {
        updateSearchTypeTabEnabled()
        if (oldMode != ViewMode.SEARCH_RESULTS_CONVERSATION) {
            if (oldMode == ViewMode.SEARCH_SUGGESTIONS || oldMode == ViewMode.SEARCH_NO_RESULT) {
                animToSearchResult()
                return
            }
            return
        }
        hideConversationPager()
    }

    /**
     * Passes the large-screen flag and a count of 0 to onConnectivityChanged; submitConversations
     * uses the same call with the real list size.
     */
    private fun updateFullScreenState() {
        this.activityController.onConnectivityChanged(ScreenUtils.isLargeScreen(activity.context), 0)
    }

    /**
     * Runs when the new mode is SEARCH_NO_RESULT; only the result list and suggestions modes lead
     * into the no-result view here.
     */
    private fun handleNoResultMode(oldMode: Int) {
        if (oldMode == ViewMode.SEARCH_RESULTS_LIST || oldMode == ViewMode.SEARCH_SUGGESTIONS) {
            animToNoResult()
        }
    }

    /**
     * Order matters here. The no-result panel is refreshed while the old mode is still current.
     * currentViewMode is then updated before the handlers, because they read it. Search components
     * are inflated before any handler touches the panels. The action bar is refreshed last for
     * every real change.
     */
    override fun onViewModeChanged(oldMode: Int, newMode: Int) {
        LogUtils.debug(TAG, "onViewModeChanged(newMode:" + ViewMode.modeName(newMode) + ", oldMode:" + ViewMode.modeName(oldMode) + ")")
        // A repeated mode returns before the action bar refresh.
        if (oldMode == newMode) {
            LogUtils.debug(TAG, "onViewModeChanged return")
            return
        }
        // Leaving a no-result mode for a search mode refreshes the result panel's fragments first.
        if (ViewMode.isSearchMode(newMode) && ViewMode.isNoResultMode(oldMode)) {
            LogUtils.debug(TAG, "onViewModeChanged refreshNoResultPanel")
            refreshNoResultPanel()
        }
        currentViewMode = newMode
        // When ViewMode classes the old mode as a browse mode, entering search inflates the
        // container and panels so the handler below finds them.
        if (ViewMode.isSearchMode(newMode) && ViewMode.isBrowseMode(oldMode)) {
            inflateSearchComponent()
        }
        // Any new mode not listed here gets only the action bar refresh.
        when(newMode) {
            ViewMode.CONVERSATION -> handleInitialMode(oldMode)
            ViewMode.CONVERSATION_LIST -> handleSearchViewMode(oldMode);
            ViewMode.SEARCH_RESULTS_LIST -> handleSearchResultTransition(oldMode);
            ViewMode.SEARCH_RESULTS_CONVERSATION -> handleSearchTypeMode(oldMode);
            ViewMode.SEARCH_SUGGESTIONS -> handleConversationMode(oldMode);
            ViewMode.SEARCH_NO_RESULT -> handleNoResultMode(oldMode);
        }

        (this.activity as? MailActivity)?.refreshActionBar()
    }

    /**
     * Does nothing until the result panel has been inflated.
     */
    fun setSelectedConversation(conversation: Conversation?, needAnimation: Boolean) {
        this.searchResultPanel?.refreshConversationState(conversation, needAnimation)
    }

    /**
     * The panel is ensured first because the later ?. calls would otherwise skip it. On large
     * screens the search view is re-shown alongside the results. attachQuery runs last so the
     * now-visible panel receives currentQuery.
     */
    @VisibleForTesting
    fun animToSearchResult() {
        LogUtils.debug(TAG, "animToSearchResult")
        ensureSearchResultPanel()

        if (ScreenUtils.isLargeScreen(this.activity.context)) {
            showPanelWithAnimation(getSearchViewAnimate())
        }

        this.suggestionsPanel?.setVisibility(View.GONE)
        this.noResultView?.setVisibility(View.GONE)

        showPanelWithAnimation(this.searchResultPanel)
        attachQuery(this.currentQuery)
    }

    /**
     * Reloads history and hides both result views, then shows the search container. The search
     * view's own animations start only when the head behavior reports a normal toolbar;
     * withoutAnimation is passed both to them and to the container fade.
     */
    @VisibleForTesting
    fun animToSearchSuggestion(withoutAnimation: Boolean) {
        LogUtils.debug(TAG, "animToSearchSuggestion")
        this.suggestionController?.loadHistory()
        this.searchResultPanel?.setVisibility(View.GONE)
        this.noResultView?.setVisibility(View.GONE)
        showPanelWithAnimation(this.searchContainer)
        // List scrolling stays disabled while searching; animToConversationListMode re-enables it
        // when the toolbar is not normal.
        this.getHeadScaleBehavior()?.setListScrollEnabled(false)

        val searchViewAnimate = getSearchViewAnimate()
        searchViewAnimate.setVisibility(View.VISIBLE)
        if (getHeadScaleBehavior()?.isToolbarNormal() == true) {
            searchViewAnimate.startAnimations(withoutAnimation)
        }

        fadeInSearchContainer(withoutAnimation)
        getToolbarTitle().setVisibility(View.GONE)
        getHeadScaleBehavior()?.updateToolbarTint(true)

        (this.activity as? MailActivity)?.refreshActionBar()
    }

    fun updateConversationInResult(conversation: Conversation?) {
        this.searchResultPanel?.removeConversation(conversation)
    }

    /**
     * Without animation the container is shown at once. Otherwise its alpha goes to 1 over 250 ms
     * and showSearchContainer runs when that ends, which also restores the alpha of 0 that
     * fadeOutSearchContainer leaves behind.
     */
    @VisibleForTesting
    fun fadeInSearchContainer(noAnimation: Boolean) {
        this.searchContainer?.let { view ->
            if (noAnimation) {
                showSearchContainer(view)
            } else {
                view.animate().alpha(1.0f).setDuration(250).withEndAction {
                    showSearchContainer(view)
                }.start()
            }
        }
    }

    /**
     * A null folder leaves the menu item unchanged. Otherwise the item is visible exactly when
     * isSearchConversationAllowed is true for the folder.
     */
    fun onFolderChanged(folder: Folder?) {
        LogUtils.debug(TAG, "onFolderChanged folder = $folder")
        folder?.let { nonNullFolder ->
            getMailToolbar().menu.findItem(R.id.search_conversation)?.let { item ->
                item.isVisible = this.isSearchConversationAllowed(nonNullFolder)
            }

        }
    }

    /**
     * Entering multi-window drops the suggestions panel's bottom margin. Leaving it changes
     * nothing here; the margin comes back on the next onKeyboardShown.
     */
    fun onMultiWindowModeChanged(inMultiWindowMode: Boolean) {
        if (inMultiWindowMode) {
            LogUtils.debug(TAG, "onMultiWindowModeChanged is InMultiWindowMode")
            this.suggestionsPanel?.let {
                ViewUtils.setBottomMargin(it, 0)
            }
        }
    }

    /**
     * Fades alpha to 0 over 250 ms and then sets GONE; the alpha stays 0 until
     * fadeInSearchContainer animates it back.
     */
    @VisibleForTesting
    fun fadeOutSearchContainer() {
        this.searchContainer?.let { view ->
            view.animate().alpha(0.0f).setDuration(250).withEndAction {
                view.setVisibility(View.GONE)
            }.start()
        }
    }

    /**
     * The position comes from the pager adapter, or -1 when no adapter exists. It is stored both
     * here and in the result panel before the panel restores its scroll position.
     */
    fun onSearchConversationViewSwitched(conversation: Conversation) {
        LogUtils.debug(TAG, "onSearchConversationViewSwitched")
        this.savedConversation = conversation
        val previousSearchConversationPage = this.searchPagerAdapter?.getConversationPosition(conversation) ?: -1
        this.savedPosition = previousSearchConversationPage
        this.searchResultPanel?.savedPosition = previousSearchConversationPage
        this.searchResultPanel?.restorePosition()
    }

    /**
     * An empty query is ignored, and a non-empty one is trimmed, so "  foo " becomes "foo".
     * Because submit is true, SearchView forwards the query to onQueryTextSubmit through the
     * listener set in initSearchView. Focus is then cleared so the keyboard can go away.
     */
    fun setSearchQuery(query: String) {
        if (!TextUtils.isEmpty(query)) {
            val trimmed = query.trim()
            val searchView = getSearchViewAnimate().getSearchView()
            searchView.setQuery(trimmed, true)
            searchView.clearFocus()
        }
    }

    /**
     * Switches the search view to state 1 only when no background animation is running in either
     * direction. Otherwise it just logs; there is no retry.
     */
    fun activateSearchView() {
        if (!getSearchViewAnimate().isBackgroundExiting() && !getSearchViewAnimate().isBackgroundEntering()) {
            getSearchViewAnimate().changeStateImmediately(1)
            return
        }
        LogUtils.debug(TAG, "search view is in animation, return")
    }

    fun dispatchSearchTouch(ev: MotionEvent?) {
        // Focus is cleared only in mode 3, and only when the
        // touch lands inside the result panel while the search view holds focus.
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN) {
            val searchResultPanel = this.searchResultPanel
            if (searchResultPanel != null) {
                if ((currentViewMode != ViewMode.SEARCH_RESULTS_LIST || !ViewUtils.isPointInViewBounds(searchResultPanel, ev.x.toInt(), ev.y.toInt(), false) || !getSearchViewAnimate().getSearchView().hasFocus())) {
                    return
                }
                getSearchViewAnimate().getSearchView().clearFocus()
            }
        }
    }

    /**
     * Only an end margin of 0 is replaced, so the first measured width wins. The change is posted
     * to run after the current layout pass.
     */
    @VisibleForTesting
    fun setSearchViewWidth(funcBtnWidth: Int) {
        val searchView = getSearchViewAnimate().getSearchView()
        if (ViewUtils.getEndMargin(searchView) == 0) {
            searchView.post {
                ViewUtils.setEndMargin(searchView, funcBtnWidth)
            }
        }
    }

    /**
     * Delegates to stopFragments; does nothing before the result panel is inflated.
     */
    fun refreshSearchResultPanel() {
        this.searchResultPanel?.stopFragments()
    }

    /**
     * Detaches the result panel's component; called when the query is cleared, on no-result and
     * when leaving search.
     */
    @VisibleForTesting
    fun clearSearchResultPanel() {
        this.searchResultPanel?.detachComponent()
    }

    /**
     * On small screens the search view and result panel are hidden so the pager stands alone; on
     * large screens they stay visible beside it.
     */
    @VisibleForTesting
    fun showConversationPager() {
        if (!ScreenUtils.isLargeScreen(this.activity.context)) {
            getSearchViewAnimate().setVisibility(View.GONE)
            this.searchResultPanel?.setVisibility(View.GONE)
        }

        getConversationPager().setVisibility(View.VISIBLE)
    }

    /**
     * Delegates to pauseFragments, as onBackNavigation also does.
     */
    fun resetSearchResultPanel() {
        this.searchResultPanel?.pauseFragments()
    }

    /**
     * The field is not cleared, so repeated calls just ask the handler to remove the same runnable
     * again.
     */
    @VisibleForTesting
    fun cancelDelayedQuery() {
        this.delayedQueryRunnable?.let {
            mainHandler.removeCallbacks(it)
        }
    }

    /**
     * Every ConversationViewFragment is removed in a single transaction, committed asynchronously.
     * Without a fragment manager nothing happens.
     */
    @VisibleForTesting
    fun removeConversationFragments() {
        this.activity.supportFragmentManager?.let { fragmentManager ->
            val fragmentTransaction = fragmentManager.beginTransaction()
            for (fragment in fragmentManager.getFragments()) {
                if (fragment !is ConversationViewFragment) continue
                fragmentTransaction.remove(fragment)
            }

            fragmentTransaction.commit()
        }
    }

    /**
     * The page listener and adapter are detached from the pager before the adapter's list is
     * released. The field is set to null even when it already was.
     */
    fun releasePagerAdapter() {
        this.searchPagerAdapter?.let {
            getConversationPager().removeOnPageChangeListener(it)
            getConversationPager().setAdapter(null)
            this.searchPagerAdapter?.releaseList()
        }
        this.searchPagerAdapter = null
    }

    fun clearSavedPosition() {
        this.searchResultPanel?.savedPosition = -1
        this.savedPosition = -1
    }

    /**
     * Hides the keyboard and drops stale conversation fragments, then shows the saved conversation
     * with restore set to true. isRestoring is still true during that call, so
     * restoreConversationView skips its scrolling guard and restores the panel position; the flag
     * is cleared only afterwards.
     */
    @VisibleForTesting
    fun restoreConversationPager() {
        KeyboardUtils.hideSoftInput(this.searchContainer)
        removeConversationFragments()
        restoreConversationView(this.savedConversation, this.savedPosition, true)
        isRestoring = false
    }

    /**
     * Replays the current search mode without animation after the search view becomes active
     * again. For example, in SEARCH_RESULTS_CONVERSATION it shows suggestions, then results, then
     * re-runs the query at once with restore set to true, so the saved position survives. Modes
     * outside these four do nothing.
     */
    fun animBackToSearch() {
        if (currentViewMode == ViewMode.SEARCH_RESULTS_LIST) {
            updateSearchTypeTabEnabled()
            animToSearchSuggestion(true)
            animToSearchResult()
        } else if (currentViewMode == ViewMode.SEARCH_RESULTS_CONVERSATION) {
            updateSearchTypeTabEnabled()
            animToSearchSuggestion(true)
            animToSearchResult()
            startDelayQuery(0, true)
        } else if (currentViewMode == ViewMode.SEARCH_SUGGESTIONS) {
            animToSearchSuggestion(true)
        } else if (currentViewMode == ViewMode.SEARCH_NO_RESULT) {
            animToSearchSuggestion(true)
            animToNoResult()
        }
    }

    /**
     * Only in search mode is the container's top padding set to the app bar's bottom; for example,
     * with a bottom of 200 and a padding of 0 it becomes 200. Any padding change lets
     * showPanelWithAnimation make the container visible.
     */
    fun updatePaddingForSearchContainer() {
        this.searchContainer?.let { container ->
            if (ViewMode.isSearchMode(currentViewMode)) {
                val toolbarTop = getAppBarLayout().bottom
                if (toolbarTop != container.paddingTop) {
                    LogUtils.debug(TAG, "setPaddingForSearchContainer cur top = $toolbarTop")
                    container.setPadding(container.paddingLeft, toolbarTop, container.paddingRight, container.paddingBottom)
                    return
                }

                LogUtils.debug(TAG, "setPaddingForSearchContainer no need to set padding, return")
            }
        }
    }

    /**
     * The suggestions panel is lifted by the keyboard's bottom value except in multi-window mode,
     * where the margin is 0. When the host activity is null, the check falls back to false and the
     * margin is applied.
     */
    override fun onKeyboardShown(bottom: Int) {
        val shouldSuggestionsPanelMoveToBottom = !(this.activity.activity?.isInMultiWindowMode ?: false)
        ViewUtils.setBottomMargin(this.suggestionsPanel, if(shouldSuggestionsPanelMoveToBottom) bottom else 0)
    }

    /**
     * The tab is disabled only in SEARCH_RESULTS_CONVERSATION on a non-large screen; in every
     * other case it is enabled.
     */
    fun updateSearchTypeTabEnabled() {
        rootView.findViewById<View>(R.id.tab_layout_search_type)?.let { tab ->
            tab.setEnabled((currentViewMode != ViewMode.SEARCH_RESULTS_CONVERSATION || ScreenUtils.isLargeScreen(activity.context)))
        }
    }

    /**
     * True when the folder is any one of these seven kinds; onFolderChanged uses the result as the
     * search menu item's visibility.
     */
    fun isSearchConversationAllowed(folder: Folder): Boolean {
        return (folder.isSpam || folder.isTrash || folder.isDraft || folder.isSent) || folder.isOutbox || folder.isScheduled || folder.isVirtual
    }

    override fun onKeyboardHidden() {
        ViewUtils.setBottomMargin(this.suggestionsPanel, 0)
    }

    /**
     * The container is made visible and the conversation list is hidden at once.
     */
    @VisibleForTesting
    fun showSearchContainer(view: View) {
        if (view.visibility != View.VISIBLE) {
            view.setVisibility(View.VISIBLE)
        }
        // Padding and suggestion visibility are applied 50 ms later, and the mode
        // is checked only when that delay ends, because it may have changed in the meantime.
        getConversationListParent().setVisibility(View.GONE)
        view.postDelayed({
            updatePaddingForSearchContainer()
            if (ViewMode.isSuggestionMode(currentViewMode)) {
                suggestionsPanel?.setVisibility(View.VISIBLE)
            }
        }, 50)
    }

    /**
     * Runs when the new mode is CONVERSATION_LIST. Leaving a search mode, or a pending cancel,
     * runs the full exit and consumes pendingSearch. Coming from CONVERSATION restores the title
     * and tint and sets up the app bar again. Other old modes change nothing.
     */
    @VisibleForTesting
    fun handleSearchViewMode(oldMode: Int) {
        if (oldMode == ViewMode.SEARCH_SUGGESTIONS || oldMode == ViewMode.SEARCH_RESULTS_LIST || oldMode == ViewMode.SEARCH_NO_RESULT || this.pendingSearch) {
            this.pendingSearch = false
            animToConversationListMode()
            return
        }

        if (oldMode == ViewMode.CONVERSATION) {
            getToolbarTitle().setVisibility(View.VISIBLE)
            getHeadScaleBehavior()?.updateToolbarTint(false)
            initAppBar()
        }
    }

    /**
     * Returns early when no result panel exists, or when it is scrolling outside a restore. The
     * result view pager's current item is recorded for onSaveInstanceState. The mode is restored
     * unless the screen is already in a result conversation, and a forced restore also shows the
     * pager. Any pending list goes into the adapter before the adapter is set on the pager.
     * Swiping is disabled and the controller's current conversation is set last.
     */
    fun restoreConversationView(conversation: Conversation?, position: Int, restore: Boolean) {
        val searchResultPanel = this.searchResultPanel
        if (searchResultPanel == null || searchResultPanel.isScrolling() && !isRestoring) {
            return
        }

        this.savedPagerItem = -1
        this.searchResultPanel?.searchResultViewPager?.let {
            this.savedPagerItem = it.currentItem
        }
        this.savedConversation = conversation
        this.savedPosition = position
        LogUtils.debug(TAG, "savedPagerCurItem=" + this.savedPagerItem + " position=" + position + " c=" + conversation + " restore=" + isRestoring)

        if (currentViewMode != ViewMode.SEARCH_RESULTS_CONVERSATION || restore) {
            this.viewMode.restoreMode()
            if (restore) {
                showConversationPager()
            }
        }

        this.pendingList?.let {
            searchPagerAdapter?.setPagedList(it)
        }

        this.pendingList = null
        getConversationPager().setAdapter(this.searchPagerAdapter)
        getConversationPager().setCurrentItem(position, false)
        getConversationPager().setVisibility(View.VISIBLE)
        // Page 0 is reported to the adapter directly, since moving to the page the pager already
        // shows need not fire a page-change callback.
        if (position == 0) {
            this.searchPagerAdapter?.onPageSelected(position)
        }
        this.searchResultPanel?.let {
            if (isRestoring) {
                it.restorePosition()
            }
        }

        this.activityController.setSwipeEnabled(false)
        this.activityController.currentConversation = conversation
    }

    /**
     * Makes the search-type tab visible; hideSearchTypeTab uses INVISIBLE, so the tab keeps its
     * space while hidden.
     */
    @VisibleForTesting
    fun showSearchTypeTab() {
        rootView.findViewById<View?>(R.id.tab_layout_search_type)?.setVisibility(View.VISIBLE)
    }

    /**
     * The query is captured when the runnable is posted, not when it runs. A null or blank query
     * clears the panel's query and hides the tab. Otherwise, saved positions are cleared unless
     * restoring, and the query is sent. For example, typing "ab" and then "abc" within 1000 ms
     * cancels the first post, so only "abc" reaches the panel. A delay of 0 still goes through the
     * handler.
     */
    @VisibleForTesting
    fun startDelayQuery(delayTime: Long, restore: Boolean = false) {
        LogUtils.debug(TAG, "startDelayQuery restore: $restore currentQuery: $currentQuery")
        cancelDelayedQuery()
        val query = this.currentQuery

        this.delayedQueryRunnable = Runnable {
            if (query == null || query.isBlank()) {
                this.searchResultPanel?.updateQuery(null)
                hideSearchTypeTab()
            } else {
                if (!restore) {
                    clearSavedPosition()
                }
                this.searchResultPanel?.updateQuery(query)
                showSearchTypeTab()
            }
        }

        this.mainHandler.postDelayed(this.delayedQueryRunnable!!, delayTime)
    }

    @VisibleForTesting
    fun hideSearchTypeTab() {
        rootView.findViewById<View?>(R.id.tab_layout_search_type)?.setVisibility(View.INVISIBLE)
    }

    /**
     * The full-screen update runs on every call, even when the container already exists. The
     * keyboard manager watches drawer_container. The suggestion controller is built on the
     * inflated suggestions panel, which must be present in the inflated layout.
     */
    @VisibleForTesting
    fun inflateSearchComponent() {
        updateFullScreenState()
        if (this.searchContainer != null) {
            LogUtils.debug(TAG, "inflateSearchComponent has initialized")
        } else {
            val inflateSearchContainer = this.searchContainerStub.inflate()
            this.suggestionsPanel = inflateSearchContainer.findViewById<SearchSuggestionsPanel>(R.id.search_suggestions_panel)
            this.searchResultStub = inflateSearchContainer.findViewById<ViewStub>(R.id.search_result_panel_view_stub)
            this.noResultStub = inflateSearchContainer.findViewById<ViewStub?>(R.id.search_no_result_panel_view_stub)
            this.searchContainer = inflateSearchContainer
            this.keyboardManager = SoftKeyboardManager(this.activity.findViewById<View>(R.id.drawer_container), true)
            this.keyboardManager?.addListener(this)
            this.suggestionController = SearchSuggestionController(this.suggestionsPanel!!, this)
        }
    }

    /**
     * Posted so the app bar has been laid out before animations are set up. Each call sets the
     * functional button's click to onClickCancel and adds a layout listener. That listener
     * reserves the button's width once it is above 0 and then removes itself.
     */
    @VisibleForTesting
    fun initAppBar() {
        getAppBarLayout().post {
            getSearchViewAnimate().setupAnimationsFull(getMailToolbar(), getConversationListParent(), getAppBarLayout(),
                    null, getHeadScaleBehavior(), false, getToolbarTitle())
            getSearchViewAnimate().getFunctionalButton().setOnClickListener {
                onClickCancel()
            }

            // Once the functional button is measured, reserve its width at the end of the search view.
            getSearchViewAnimate().getFunctionalButton().getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val measuredWidth = getSearchViewAnimate().getFunctionalButton().measuredWidth
                    if (measuredWidth > 0) {
                        setSearchViewWidth(measuredWidth)
                        getSearchViewAnimate().getFunctionalButton().viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            })
        }
    }

    fun refreshSearchResultLayout() {
        this.searchResultPanel?.showFragments()
    }

    /**
     * pendingSearch is set before exitSearch, so the resulting switch to CONVERSATION_LIST takes
     * the full exit path in handleSearchViewMode.
     */
    override fun onClickCancel(): Boolean {
        this.pendingSearch = true
        this.viewMode.exitSearch()
        return true
    }

    /**
     * Undoes the registrations made in the constructor, initSearchView and inflateSearchComponent.
     * The pending query is cancelled so no runnable fires afterwards, and running animations are
     * stopped.
     */
    fun onDestroy() {
        LogUtils.debug(TAG, "ColorSearchController destroy")
        this.viewMode.removeModeChangeListener(this)
        cancelDelayedQuery()
        this.suggestionController?.clearHistory()
        this.searchContainer?.animate()?.cancel()

        val searchViewAnimate = getSearchViewAnimate()
        searchViewAnimate.setOnAnimationListener(null)
        searchViewAnimate.removeOnStateChangeListener(this)
        searchViewAnimate.getSearchView().setOnQueryTextListener(null)
        searchViewAnimate.cancelAnimations()
        this.keyboardManager?.let {
            it.detach()
            it.removeListener(this)
        }
        currentQuery = null
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // The first change after restoring the no-result mode is ignored.
        if (this.savedViewMode == ViewMode.SEARCH_NO_RESULT) {
            this.savedViewMode = 0
            return true
        }

        // lastQuery is used only in the log below.
        val lastQuery = currentQuery
        // Queries are cut to at most 5000 characters.
        currentQuery = if (TextUtils.isEmpty(newText)
                || newText.length < 5000) newText
                else newText.substring(0, 5000)

        // currentQuery is already stored at this point, so a search started later still uses it.
        if (!ViewMode.isSearchMode(currentViewMode)) {
            LogUtils.error(TAG, "onQueryTextChange, not search mode, return")
            return true
        }

        // Non-empty text starts search mode; real text schedules the query after 1000 ms, while
        // whitespace-only text only cancels any pending query. Empty text clears the result panel
        // and returns to suggestions.
        if (!TextUtils.isEmpty(newText)) {
            LogUtils.debug(TAG, "onQueryTextChange, query.length:" + newText.length + ", currentQuery.length:" + (currentQuery?.length ?: 0) + ", lastQuery.isNullOrEmpty = " + lastQuery.isNullOrEmpty())
            this.viewMode.startSearch()
            if (!newText.isBlank()) {
                startDelayQuery(1000)
            } else {
                cancelDelayedQuery()
            }
        } else {
            clearSearchResultPanel()
            this.viewMode.enterSearchSuggestions()
        }
        return true
    }

    /**
     * An empty query returns false. Otherwise the query is saved to history and run at once with
     * restore false, clearing saved positions. The runnable sends currentQuery, as set by
     * onQueryTextChange, not this parameter.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        if (TextUtils.isEmpty(query)) {
            return false
        }
        this.suggestionController?.saveRecentQuery(query)
        this.viewMode.startSearch()
        getSearchViewAnimate().getSearchView().clearFocus()
        startDelayQuery(0)
        return true
    }

    /**
     * Keys are read only when present, so missing ones keep their current values; view-mode
     * defaults to 0. isRestoring is set only when all three restore values point at a result
     * conversation.
     */
    fun onRestoreInstanceState(savedState: Bundle) {
        if (savedState.containsKey("pagerCurrentItem")) {
            this.savedPagerItem = savedState.getInt("pagerCurrentItem")
        }

        if (savedState.containsKey("position")) {
            this.savedPosition = savedState.getInt("position")
        }

        if (savedState.containsKey("conversation")) {
            this.savedConversation = savedState.getParcelable<Conversation>("conversation")
        }

        this.savedViewMode = savedState.getInt("view-mode", 0)
        if (this.savedPosition != -1 && this.savedConversation != null && this.savedViewMode == ViewMode.SEARCH_RESULTS_CONVERSATION) {
            this.isRestoring = true
        }
    }

    /**
     * Position, pager item and conversation are saved only in SEARCH_RESULTS_CONVERSATION and are
     * -1 or null otherwise, so a later restore sets isRestoring only from that mode.
     */
    fun onSaveInstanceState(outState: Bundle) {
        val isSearchResult = currentViewMode == ViewMode.SEARCH_RESULTS_CONVERSATION
        outState.putInt("view-mode", currentViewMode)
        outState.putInt("position", if (isSearchResult) this.savedPosition else -1)
        outState.putInt("pagerCurrentItem", if (isSearchResult) this.savedPagerItem else -1)
        outState.putParcelable("conversation", if (isSearchResult) this.savedConversation else null)
    }

    /**
     * State 0 clears saved positions. State 1 ensures the components exist, then either replays
     * the current search mode after 100 ms or, outside search, marks navigation and enters
     * suggestions. Other states are ignored.
     */
    override fun onStateChange(oldState: Int, newState: Int) {
        if (newState == 0) {
            clearSavedPosition()
        } else if (newState == 1) {
            inflateSearchComponent()
            if (ViewMode.isSearchMode(currentViewMode)) {
                getSearchViewAnimate().postDelayed({
                    animBackToSearch()
                }, 100)
                return
            }

            ClickEventUtils.markNavigation()
            this.viewMode.enterSearchSuggestions()
        }
    }

    /**
     * Hides the pager and restores the result panel before the full exit to the conversation list.
     */
    fun exitSearchMode() {
        hideConversationPager()
        animToConversationListMode()
    }

    /**
     * The adapter is rebuilt on every call. The list goes into it at once only in the result modes
     * or on large screens, but it is always kept as pendingList for restoreConversationView. When
     * restoring with a saved pager item of 1 and a curItem of 0, only the result pager moves; the
     * conversation is restored on a later call whose curItem is 1. With no saved item, it is
     * restored immediately.
     */
    @VisibleForTesting
    fun submitConversations(curItem: Int, conversations: PagedList<Conversation>) {
        activityController.onConnectivityChanged(ScreenUtils.isLargeScreen(activity.context), conversations.size)
        rebuildPagerAdapter()

        searchPagerAdapter?.let {
            if (currentViewMode == ViewMode.SEARCH_RESULTS_LIST || currentViewMode == ViewMode.SEARCH_RESULTS_CONVERSATION || ScreenUtils.isLargeScreen(this.activity.context)) {
                it.setPagedList(conversations)
            }

            pendingList = conversations
        }

        if (!isRestoring) return

        LogUtils.debug(TAG, "submitListForPagerAdapter savedPagerCurItem=" + savedPagerItem + " curItem=" + curItem)

        if (savedPagerItem > -1) {
            this.searchResultPanel?.searchResultViewPager?.setCurrentItem(savedPagerItem)
            if (savedPagerItem == curItem) {
                restoreConversationPager()
            }
        } else {
            restoreConversationPager()
        }
    }

    /**
     * The old adapter's page listener is removed before the new adapter replaces it, so only one
     * adapter listens to the pager.
     */
    @VisibleForTesting
    fun rebuildPagerAdapter() {
        val viewPager = getConversationPager()
        this.searchPagerAdapter?.let { viewPager.removeOnPageChangeListener(it) }

        this.searchPagerAdapter = SearchConversationPagerAdapter(
            activity.getSupportFragmentManager(),
            activityController.account,
            activityController
        )
        searchPagerAdapter?.let { viewPager.addOnPageChangeListener(it) }
    }

    /**
     * Only visibility is set here. A null view is ignored and an already visible one is logged.
     * The ll_search_container view becomes visible only once its top padding is nonzero, which
     * updatePaddingForSearchContainer sets.
     */
    @VisibleForTesting
    fun showPanelWithAnimation(view: View?) {
        val it = view ?: return
        if (it.visibility == View.VISIBLE) {
            LogUtils.debug(TAG, "animateShowPanel view is visible")
        } else if (it.id != R.id.ll_search_container) {
            it.setVisibility(View.VISIBLE)
        } else if (it.paddingTop != 0) {
            it.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Registers this object as the search view's state and query listener before setting up the
     * app bar.
     */
    @VisibleForTesting
    fun initSearchView() {
        val searchViewAnimate = getSearchViewAnimate()
        searchViewAnimate.addOnStateChangeListener(this)
        searchViewAnimate.getSearchView().setOnQueryTextListener(this)
        searchViewAnimate.setSearchAnimateType(0)
        initAppBar()
    }

    /**
     * The pending query is cancelled first so no result update lands after search is left. The
     * search view is reset to state 0 and reverse-animated when the toolbar is normal; otherwise
     * list scrolling is re-enabled directly. The result component, pager adapter and suggestions
     * are then released.
     */
    @VisibleForTesting
    fun animToConversationListMode() {
        LogUtils.debug(TAG, "animToConversationListMode")
        cancelDelayedQuery()

        // The folder's search bar shows again where it was, for the next search.
        val searchViewAnimate = getSearchViewAnimate()
        searchViewAnimate.setVisibility(View.VISIBLE)
        searchViewAnimate.changeStateImmediately(0)

        val headScaleBehavior = getHeadScaleBehavior()
        if (headScaleBehavior != null && headScaleBehavior.isToolbarNormal()) {
            searchViewAnimate.startReverseAnimations()
        } else {
            getHeadScaleBehavior()?.setListScrollEnabled(true)
        }

        fadeOutSearchContainer()
        showPanelWithAnimation(getConversationListParent())
        getToolbarTitle().setVisibility(View.VISIBLE)
        getHeadScaleBehavior()?.updateToolbarTint(false)
        clearSearchResultPanel()
        releasePagerAdapter()

        this.suggestionController?.reset()
        (this.activity as? MailActivity)?.refreshActionBar()
    }

    /**
     * Updates only currentViewMode and, for search modes, the search view state; none of the panel
     * handlers run.
     */
    @VisibleForTesting
    fun applyViewModeWithoutAnim(viewMode: Int) {
        if (currentViewMode == viewMode) {
            LogUtils.debug(TAG, "the same view mode with previous.")
        } else {
            this.currentViewMode = viewMode
            if (ViewMode.isSearchMode(viewMode)) {
                getSearchViewAnimate().changeStateImmediately(1)
            }
        }
    }

    /**
     * Requires both a visible search view and a search mode in currentViewMode.
     */
    fun isSearchViewVisible(): Boolean {
        return getSearchViewAnimate().getVisibility() == View.VISIBLE && ViewMode.isSearchMode(currentViewMode)
    }

    /**
     * The view is inflated on first use. Its top padding is the default status bar height plus the
     * toolbar height; for example, 24 + 56 gives 80. The other panels are hidden, the image
     * animation restarts and the result component is detached.
     */
    @VisibleForTesting
    fun animToNoResult() {
        LogUtils.debug(TAG, "animToNoResult")
        if (noResultView == null) {
            noResultView = noResultStub?.inflate()
        }

        val noResultImage = this.noResultView?.findViewById<VectorDrawableImageView>(R.id.iv_search_no_result)
        this.noResultView?.setPadding(0, StatusBarUtil.getDefaultStatusBarHeight() + getMailToolbar().height, 0, 0)
        this.suggestionsPanel?.setVisibility(View.GONE)
        this.searchResultPanel?.setVisibility(View.GONE)
        showPanelWithAnimation(this.noResultView)
        noResultImage?.restartAnimation()
        clearSearchResultPanel()
    }

    /**
     * Pauses the result fragments only for navigation types 0 or 10 while in the result list or a
     * result conversation.
     */
    fun onBackNavigation(navigationType: Int) {
        if ((navigationType != 0 && 10 != navigationType) || currentViewMode != ViewMode.SEARCH_RESULTS_LIST && currentViewMode != ViewMode.SEARCH_RESULTS_CONVERSATION) {
            return
        }

        this.searchResultPanel?.pauseFragments()
    }

    fun showConversationInSearchResult(conversation: Conversation?, isForward: Boolean) {
        this.searchResultPanel?.refreshConversation(conversation, isForward)
    }

    /**
     * Inflates the panel once. It stays null if the stub is missing or inflates to another type.
     * savedPosition is copied at creation so an earlier restore reaches the new panel.
     */
    private fun ensureSearchResultPanel() {
        if (this.searchResultPanel == null) {
            this.searchResultPanel = searchResultStub?.inflate() as? SearchResultPanel
            this.searchResultPanel?.initFragmentManager(activity.supportFragmentManager)
            this.searchResultPanel?.savedPosition = this.savedPosition
        }
    }

    /**
     * Detaches the adapter, shows the search view and result panel again, and allows swiping only
     * on large screens.
     */
    private fun hideConversationPager() {
        showPanelWithAnimation(getSearchViewAnimate())
        getConversationPager().setAdapter(null)
        getConversationPager().setVisibility(View.GONE)
        this.searchResultPanel?.setVisibility(View.VISIBLE)
        this.activityController.setSwipeEnabled(ScreenUtils.isLargeScreen(this.activity.context))
    }

    companion object {
        private const val TAG: String = "ColorSearchController"
    }
}
