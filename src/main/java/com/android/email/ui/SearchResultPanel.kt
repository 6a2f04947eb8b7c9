/*
 * Shows search results as a pager of conversation-list pages, one page for each entry of
 * tab_options, with a tab strip kept in step by a mediator. initFragmentManager must run before
 * attachComponent. attachComponent removes stale result fragments, sets the adapter, attaches the
 * tabs and starts tracking scroll state, and detachComponent undoes these steps. The adapter
 * creates pages lazily and caches them by position in fragments. The refresh, update and
 * lifecycle-style methods spread their work over that cache, mostly to pages that are resumed.
 */
package com.android.email.ui

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.VisibleForTesting
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.android.email.R
import com.android.email.providers.Conversation
import com.android.email.utils.LogUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.StringUtils
import com.garberex.appcompat.tablayout.COUITabLayout

open class SearchResultPanel(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {
    /**
     * Guards attachComponent and detachComponent, so a repeated call does nothing until the
     * opposite call flips this flag.
     */
    @VisibleForTesting
    var attach = false
    @VisibleForTesting
    var supportServerSearch = false
    @VisibleForTesting
    var query: String? = null
    /**
     * Starts at -1 and no method here sets it; restorePosition hands whatever value it holds to
     * resumed pages.
     */
    @VisibleForTesting
    var savedPosition = -1
    /**
     * Holds page fragments keyed by pager position. createFragment fills it and clearFragments
     * empties it, so every loop below sees only pages built since the last attach.
     */
    @VisibleForTesting
    val fragments = SparseArray<SearchConversationListFragment>()
    @VisibleForTesting
    lateinit var fragmentManager: FragmentManager
    /**
     * Holds the last state from onPageScrollStateChanged; isScrolling is true for any value other
     * than idle, that is while dragging or settling.
     */
    @VisibleForTesting
    var scrollState = ViewPager.SCROLL_STATE_IDLE
    @VisibleForTesting
    val tabOptions by lazy { ResourcesUtils.getStringArray(R.array.tab_options) }
    @VisibleForTesting
    val searchResultViewPager by lazy {
        findViewById<ViewPager>(R.id.view_pager_search_result).apply {
            // With a limit of 1 the pager keeps one page on each side of the current one, so with
            // three tabs on page 0, pages 0 and 1 exist and page 2 is built only when it is
            // reached.
            offscreenPageLimit = 1
        }
    }
    @VisibleForTesting
    val searchTypeTabLayout by lazy { findViewById<COUITabLayout>(R.id.tab_layout_search_type) }
    @VisibleForTesting
    val tabLayoutMediator: TabLayoutMediator2 by lazy { createTabLayoutMediator(this, searchResultViewPager, searchTypeTabLayout) }

    private val adapter by lazy {
        // Only the current page is moved to resumed while the others stay started, so the
        // isResumed checks below reach just the page on screen. The count follows tabOptions, so
        // three entries give positions 0 to 2.
        object : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return createFragment(position)
            }

            override fun getCount(): Int {
                return tabOptions.size
            }
        }
    }

    private fun removePageListener() {
        searchResultViewPager.removeOnPageChangeListener(onPageChangeListener)
    }

    @VisibleForTesting
    val onPageChangeListener: ViewPager.OnPageChangeListener by lazy {
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {

            }

            override fun onPageSelected(position: Int) {

            }

            /**
             * Keeps only the scroll state; scroll offsets and page selection are ignored.
             */
            override fun onPageScrollStateChanged(state: Int) {
                scrollState = state
            }
        }
    }

    /**
     * The query and server flag are stored before the attach check. A repeated call while attached
     * still updates the values that later pages are created with, but rebuilds nothing.
     */
    open fun attachComponent(query: String?, supportServerSearch: Boolean) {
        this.supportServerSearch = supportServerSearch
        this.query = query
        LogUtils.debug("Email-Search", "attachComponent $attach")
        if (!attach) {
            attach = true
            // Removes fragments left from an earlier attach before the adapter is set, so pages
            // are rebuilt with the new query instead of being reused.
            clearFragments()
            searchResultViewPager.adapter = adapter
            adapter.notifyDataSetChanged()
            tabLayoutMediator.attach()
            when {
                // An empty query hides the tab strip but keeps its space; a null or non-empty
                // query shows it.
                query != null && query.isEmpty() -> {
                    searchTypeTabLayout.visibility = View.INVISIBLE
                }

                else -> {
                    searchTypeTabLayout.visibility = View.VISIBLE
                }
            }

            // Added last because clearFragments drops every page listener, this one included.
            searchResultViewPager.addOnPageChangeListener(onPageChangeListener)
        }
    }

    @VisibleForTesting
    fun clearFragments() {
        // Removes every listener, including each fragment registered in createFragment and
        // onPageChangeListener, which attachComponent adds back afterwards.
        searchResultViewPager.clearOnPageChangeListeners()
        val transaction = fragmentManager.beginTransaction()
        for (fragment in fragmentManager.fragments) {
            if (fragment is SearchConversationListFragment) {
                transaction.remove(fragment)
            }
        }
        transaction.commit()
        // Runs the removal right away, so the fragment manager holds no old result pages when the
        // cache is emptied and the adapter is set again.
        fragmentManager.executePendingTransactions()
        fragments.clear()
    }

    @VisibleForTesting
    fun createFragment(position: Int): SearchConversationListFragment {
        // Returns the cached page for the position if there is one. Otherwise it builds a page
        // from the current query and server flag, registers it as a page listener and caches it,
        // so asking twice for position 1 gives the same fragment.
        return fragments[position] ?: SearchConversationListFragment.newInstance(
            query, position, supportServerSearch
        ).apply {
            searchResultViewPager.addOnPageChangeListener(this)
            fragments.put(position, this)
        }
    }

    open fun detachComponent() {
        LogUtils.debug("Email-Search", "detachComponent $isAttachedToWindow $attach")
        if (attach) {
            attach = false
            // Reverses attachComponent step by step: adapter, tabs, listener, then fragments.
            searchResultViewPager.adapter = null
            tabLayoutMediator.detach()
            removePageListener()
            clearFragments()
        }
    }

    fun initFragmentManager(fragmentManager: FragmentManager) {
        this.fragmentManager = fragmentManager
    }

    open fun isScrolling(): Boolean {
        return scrollState != ViewPager.SCROLL_STATE_IDLE
    }

    /**
     * start to update conversation read
     * @param conversation [Conversation]
     * @param read [Boolean]
     */
    open fun refreshConversation(conversation: Conversation?, read: Boolean) {
        // A null conversation is ignored; otherwise each resumed page updates its read flag for
        // it.
        conversation?.also { conv ->
            for (index in 0 until fragments.size()) {
                fragments.valueAt(index).also {
                    if (it.isResumed) {
                        it.updateConversationRead(conv, read)
                    }
                }
            }
        }
    }

    /**
     * start to update conversation starred
     * @param conversation [Conversation]
     * @param starred [Boolean]
     */
    open fun refreshConversationState(conversation: Conversation?, starred: Boolean) {
        conversation?.also { conv ->
            for (index in 0 until fragments.size()) {
                fragments.valueAt(index).also {
                    if (it.isResumed) {
                        it.updateConversationStarred(conv, starred)
                    }
                }
            }
        }
    }

    /**
     * start to remove a conversation, [SearchConversationListFragment.syncConversationState]
     * @param conversation [Conversation]
     */
    open fun removeConversation(conversation: Conversation?) {
        // Each resumed page is asked to sync its state for the conversation; pages that are not
        // resumed are left as they are.
        conversation?.also { conv ->
            for (index in 0 until fragments.size()) {
                fragments.valueAt(index).also {
                    if (it.isResumed) {
                        it.syncConversationState(conv)
                    }
                }
            }
        }
    }

    /**
     * start to search with new query
     * @param query [String]
     */
    open fun updateQuery(query: String?) {
        // Stored first so that pages created later start with the new query. Resumed pages get
        // onQueryTextChanged, while the others only take the new text.
        this.query = query
        for (index in 0 until fragments.size()) {
            fragments.valueAt(index).also {
                if (it.isResumed) {
                    it.onQueryTextChanged(query)
                } else {
                    it.updateQueryText(query)
                }
            }
        }
    }

    open fun stopFragments() {
        // Unlike the other loops this checks isAdded, so pages that are started but not resumed
        // also refresh their adapter.
        for (index in 0 until fragments.size()) {
            fragments.valueAt(index).also {
                if (it.isAdded) {
                    it.refreshAdapter()
                }
            }
        }
    }

    open fun pauseFragments() {
        // Each resumed page is told to load its initial page.
        for (index in 0 until fragments.size()) {
            fragments.valueAt(index).also {
                if (it.isResumed) {
                    it.loadInitialPage()
                }
            }
        }
    }

    open fun showFragments() {
        for (index in 0 until fragments.size()) {
            fragments.valueAt(index).also {
                if (it.isResumed) {
                    it.scrollToTop()
                }
            }
        }
    }

    open fun hideFragments() {
        for (index in 0 until fragments.size()) {
            fragments.valueAt(index).also {
                if (it.isResumed) {
                    it.updateNoResultPanel()
                }
            }
        }
    }

    open fun restorePosition() {
        // Passes savedPosition as it is, including its -1 default.
        for (index in 0 until fragments.size()) {
            fragments.valueAt(index).also {
                if (it.isResumed) {
                    it.setSelectedPosition(savedPosition)
                }
            }
        }
    }

    companion object {
        /** Binds the search type tabs to the result pages: each tab shows its entry of tab_options. */
        @JvmStatic
        fun createTabLayoutMediator(
            panel: SearchResultPanel,
            viewPager: ViewPager,
            tabLayout: COUITabLayout
        ): TabLayoutMediator2 = TabLayoutMediator2(tabLayout, viewPager, false) { tab, position ->
            tab.setText(panel.tabOptions[position])
        }
    }
}
