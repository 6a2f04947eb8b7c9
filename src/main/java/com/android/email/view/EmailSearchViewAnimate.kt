package com.android.email.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.annotation.VisibleForTesting
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.COUIRecyclerView
import com.android.email.R
import com.android.email.oplusui.behavior.HeadScaleSearchBhv
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.utils.ClickEventUtils
import com.android.email.utils.LogUtils
import com.android.email.utils.MeasureUtils
import com.android.email.utils.ResourcesUtils
import com.android.email.utils.ViewUtils
import com.garberex.appcompat.animation.COUIEaseInterpolator
import com.garberex.appcompat.animation.COUIMoveEaseInterpolator
import com.garberex.appcompat.searchview.COUISearchViewAnimate
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import java.util.concurrent.CopyOnWriteArrayList

class EmailSearchViewAnimate : COUISearchViewAnimate {
    /**
     * Define whether to trigger animation of search interface
     */
    @VisibleForTesting
    internal var animateSearchView = true

    /**
     * Define email view mode
     */
    var viewMode = 0

    /**
     * Define whether the animation executes immediately
     */
    var isEnterImmediately = false
        /**
         * The setter is internal; startAnimations writes it on every call.
         */
        internal set

    /**
     * Indicate whether EmailSearchViewAnimate is in search mode or not
     */
    var isInSearchMode = false

    @VisibleForTesting
    internal var behavior: CoordinatorLayout.Behavior<*>? = null

    /**
     * The ListView of Content Frame Layout
     */
    @VisibleForTesting
    internal var listView: View? = null
    @VisibleForTesting
    internal var backgroundEnterAnimatorSet: AnimatorSet? = null
    @VisibleForTesting
    internal var backgroundExitAnimatorSet: AnimatorSet? = null
    @VisibleForTesting
    internal var foregroundEnterAnimatorSet: AnimatorSet? = null
    @VisibleForTesting
    internal var foregroundExitAnimatorSet: AnimatorSet? = null
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Record the animation listeners from customer
     */
    private val animationListeners = CopyOnWriteArrayList<OnAnimationListener>()

    /**
     * The Title's offset animator of AppBarLayout when the SearchModeView enter
     */
    private lateinit var titleOffsetEnterAnimator: ValueAnimator

    /**
     * The List's offset animator of SearchModeView when entering
     */
    private lateinit var listOffsetEnterAnimator: ValueAnimator

    /**
     * The Title's alpha animator of AppBarLayout when the SearchModeView enter
     */
    private lateinit var titleAlphaEnterAnimator: ValueAnimator

    /**
     * The List's alpha animator of SearchModeView when entering
     */
    private lateinit var listAlphaEnterAnimator: ValueAnimator

    /**
     * The Title's offset animator of AppBarLayout when the SearchModeView exit
     */
    private lateinit var titleOffsetExitAnimator: ValueAnimator

    /**
     * The List's offset animator of SearchModeView when exiting
     */
    private lateinit var listOffsetExitAnimator: ValueAnimator

    /**
     * The Title's alpha animator of AppBarLayout when the SearchModeView exit
     */
    private lateinit var titleAlphaExitAnimator: ValueAnimator

    /**
     * The List's alpha animator of SearchModeView when exiting
     */
    private lateinit var listAlphaExitAnimator: ValueAnimator

    /**
     * The offset animator of the foreground view when entering search
     */
    private var foregroundOffsetEnterAnimator: ValueAnimator? = null

    /**
     * The alpha animator of the foreground view when entering search
     */
    private var foregroundAlphaEnterAnimator: ValueAnimator? = null

    /**
     * The offset animator of the foreground view when exiting search
     */
    private var foregroundOffsetExitAnimator: ValueAnimator? = null

    /**
     * The alpha animator of the foreground view when exiting search
     */
    private var foregroundAlphaExitAnimator: ValueAnimator? = null

    /**
     * Only the attrs constructor exists, so the view is created from layout XML or with an
     * AttributeSet.
     */
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Set up animations
     *
     * @param toolbar           the Toolbar above SearchView
     * @param listView          the listView of content viewer
     * @param appbar            the AppBarLayout above Toolbar
     * @param foreground        the view appeared over the content
     * @param behavior          the behavior of headScaleSearchLayout
     * @param animateSearchView whether if the searchView should have animation
     * @param infoCardsLayout   the Layout wrapping InfoCards
     */
    @JvmOverloads
    fun setupAnimationsFull(
            toolbar: COUIToolbar, listView: View, appbar: AppBarLayout? = null,
            foreground: View? = null, behavior: CoordinatorLayout.Behavior<*>?,
            animateSearchView: Boolean = true, infoCardsLayout: View? = null
    ) {
        this.animateSearchView = animateSearchView
        this.behavior = behavior
        // Only the looked-up list is stored here, and findViewById may return null. The animators
        // below receive the original listView argument, not this field.
        this.listView = when (listView) {
            is COUIRecyclerView -> {
                listView
            }
            else -> {
                listView.findViewById(R.id.recycler_view)
            }
        }
        // setupLayoutAndClicks reads animateSearchView, so that field must be assigned above
        // first. Each call rebuilds every animator set and replaces the previous ones.
        setupLayoutAndClicks(appbar)
        initBackgroundExitAnimator(toolbar, listView, infoCardsLayout)
        initBackgroundEnterAnimator(toolbar, listView, infoCardsLayout)
        initForegroundEnterAnimator(foreground)
        initForegroundExitAnimator(foreground)
    }

    /**
     * Init background enter animator
     */
    @VisibleForTesting
    fun initBackgroundEnterAnimator(toolbar: COUIToolbar,
                                    listView: View, infoCardsLayout: View?) {
        var listTransitionDuration: Long
        var listAlphaDuration: Long
        val measuredHeight = MeasureUtils.measureViewHeight(infoCardsLayout)
        // A height of zero or less counts as unmeasured and falls back to 39 px with the slower
        // 450/150 ms timings. With a measured height of 120, the list starts at -120 and settles
        // at 0 over 250 ms.
        val infoCardsHeight = if (measuredHeight > 0) measuredHeight else DEFAULT_INFO_CARDS_HEIGHT
        if (measuredHeight > 0) {
            listTransitionDuration = INFO_CARDS_TRANSITION_DURATION
            listAlphaDuration = INFO_CARDS_TRANSITION_DURATION
        } else {
            listTransitionDuration = LIST_TRANSITION_DURATION
            listAlphaDuration = LIST_ALPHA_DURATION
        }
        // The fade animation of title's alpha when entering
        titleAlphaEnterAnimator = ValueAnimator.ofFloat(0f, 1f)
        // The title fade starts 183 ms in and ends at 483 ms. That is after the 450 ms or 250 ms
        // slide, so the toolbar is in place before it is fully opaque.
        titleAlphaEnterAnimator!!.duration = TITLE_ALPHA_DURATION
        titleAlphaEnterAnimator!!.startDelay = TITLE_ALPHA_START_DELAY
        titleAlphaEnterAnimator!!.interpolator = COUIEaseInterpolator()
        titleAlphaEnterAnimator!!.addUpdateListener {
            toolbar.alpha = it.animatedValue as Float
        }

        // The fade animation of title's transition when entering
        titleOffsetEnterAnimator = ValueAnimator.ofFloat(0f, 1f)
        titleOffsetEnterAnimator!!.duration = listTransitionDuration
        titleOffsetEnterAnimator!!.interpolator = COUIMoveEaseInterpolator()
        titleOffsetEnterAnimator!!.addUpdateListener {
            // The toolbar slides from -39 px to 0. For example, at value 0.5 it sits at -19.5.
            toolbar.translationY = DEFAULT_TOOLBAR_HEIGHT *
                    (1 - it.animatedValue as Float) * -1
        }

        // The fade animation of list's alpha when entering
        listAlphaEnterAnimator = ValueAnimator.ofFloat(0f, 1f)
        listAlphaEnterAnimator!!.duration = listAlphaDuration
        listAlphaEnterAnimator!!.interpolator = COUIEaseInterpolator()
        listAlphaEnterAnimator!!.addUpdateListener {
            listView.alpha = it.animatedValue as Float
        }

        // The fade animation of list's transition when entering
        listOffsetEnterAnimator = ValueAnimator.ofFloat(0f, 1f)
        listOffsetEnterAnimator!!.duration = listTransitionDuration
        listOffsetEnterAnimator!!.interpolator = COUIMoveEaseInterpolator()
        listOffsetEnterAnimator!!.addUpdateListener {
            val offset = infoCardsHeight * (1 - it.animatedValue as Float) * -1
            listView.translationY = offset
            if (infoCardsLayout != null) {
                // The top margin follows the same offset truncated toward zero, so -19.5 becomes
                // -19.
                ViewUtils.setTopMargin(infoCardsLayout, offset.toInt())
            }
        }

        // Build enter animation set
        backgroundEnterAnimatorSet = AnimatorSet()
        backgroundEnterAnimatorSet!!.playTogether(
                titleAlphaEnterAnimator!!,
                titleOffsetEnterAnimator!!,
                listAlphaEnterAnimator!!,
                listOffsetEnterAnimator!!
        )
        // Reset view visibility
        backgroundEnterAnimatorSet!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                // The list is made visible at start because the exit set leaves it GONE.
                listView.visibility = VISIBLE
            }

            override fun onAnimationEnd(animator: Animator) {}
            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        // Notify behavior and listeners after animation
        backgroundEnterAnimatorSet!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                finishEnterAnimation()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * Do something after the enter animation ends
     */
    private fun finishEnterAnimation() {
        val behavior = behavior
        // Only these two behavior types get list scrolling back. A null or other behavior is left
        // untouched.
        if (behavior is SearchViewBelowToolbarBehavior) {
            behavior.updateListening(true)
        } else if (behavior is HeadScaleSearchBhv) {
            behavior.setListScrollEnabled(true)
        }
        // The CopyOnWriteArrayList lets a listener remove itself during this loop without a
        // ConcurrentModificationException.
        for (listener in animationListeners) {
            listener.onAnimationFinished()
        }
        isInSearchMode = false
    }

    /**
     * Init background exit animator
     */
    @VisibleForTesting
    fun initBackgroundExitAnimator(toolbar: COUIToolbar,
                                   listView: View, infoCardsLayout: View?) {
        var listTransitionDuration: Long
        var listAlphaDuration: Long
        val measuredHeight = MeasureUtils.measureViewHeight(infoCardsLayout)
        val infoCardsHeight = if (measuredHeight > 0) measuredHeight else DEFAULT_INFO_CARDS_HEIGHT
        when {
            // An immediate entry overrides the measured height. Both slides get duration 0, but
            // the 100 ms title fade is unaffected.
            isEnterImmediately -> {
                listTransitionDuration = 0
                listAlphaDuration = 0
            }
            measuredHeight <= 0 -> {
                listTransitionDuration = LIST_TRANSITION_DURATION
                listAlphaDuration = LIST_ALPHA_DURATION
            }
            else -> {
                listTransitionDuration = INFO_CARDS_TRANSITION_DURATION
                listAlphaDuration = INFO_CARDS_TRANSITION_DURATION
            }
        }

        // The fade animation of title's alpha when exiting
        titleAlphaExitAnimator = ValueAnimator.ofFloat(0f, 1f)
        // The title fades out in 100 ms while the slides run for 450, 250 or 0 ms.
        titleAlphaExitAnimator!!.duration = TITLE_ALPHA_DURATION_EXIT
        titleAlphaExitAnimator!!.interpolator = COUIEaseInterpolator()
        titleAlphaExitAnimator!!.addUpdateListener { valueAnimator: ValueAnimator ->
            toolbar.alpha = 1 - valueAnimator.animatedValue as Float
        }

        // The fade animation of title's transition when exiting
        titleOffsetExitAnimator = ValueAnimator.ofFloat(0f, 1f)
        titleOffsetExitAnimator!!.duration = listTransitionDuration
        titleOffsetExitAnimator!!.interpolator = COUIMoveEaseInterpolator()
        titleOffsetExitAnimator!!.addUpdateListener { valueAnimator: ValueAnimator ->
            toolbar.translationY = DEFAULT_TOOLBAR_HEIGHT * valueAnimator.animatedValue as Float * -1
        }
        // The fade animation of list's alpha when exiting
        listAlphaExitAnimator = ValueAnimator.ofFloat(0f, 1f)
        listAlphaExitAnimator!!.duration = listAlphaDuration
        listAlphaExitAnimator!!.interpolator = COUIEaseInterpolator()
        listAlphaExitAnimator!!.addUpdateListener { valueAnimator: ValueAnimator ->
            listView.alpha = 1 - valueAnimator.animatedValue as Float
        }

        // The fade animation of list's transition when exiting
        listOffsetExitAnimator = ValueAnimator.ofFloat(0f, 1f)
        listOffsetExitAnimator!!.duration = listTransitionDuration
        listOffsetExitAnimator!!.interpolator = COUIMoveEaseInterpolator()
        listOffsetExitAnimator!!.addUpdateListener { valueAnimator: ValueAnimator ->
            val offset = infoCardsHeight * (valueAnimator.animatedValue as Float) * -1
            listView.translationY = offset
            if (infoCardsLayout != null) {
                ViewUtils.setTopMargin(infoCardsLayout, offset.toInt())
            }
        }

        // Build exit animation set
        backgroundExitAnimatorSet = AnimatorSet()
        backgroundExitAnimatorSet!!.playTogether(
                titleAlphaExitAnimator!!,
                titleOffsetExitAnimator!!,
                listAlphaExitAnimator!!,
                listOffsetExitAnimator!!
        )
        // Reset view visibility
        backgroundExitAnimatorSet!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                // The list is hidden only after the fade-out, then the mode flag is set, and only
                // then is input hidden for the conversation view.
                listView.visibility = GONE
                isInSearchMode = true
                hideSoftInputForConversation()
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
    }

    /**
     * Hide soft input for conversation view
     */
    @VisibleForTesting
    fun hideSoftInputForConversation() {
        if (viewMode == VIEW_MODE_CONVERSATION) {
            LogUtils.info(TAG, "CONVERSATION hide soft input")
            // Hide soft input and clear edittext focus after a delay of 200ms
            postDelayed({
                openSoftInput(false)
                clearFocus()
            }, 200)
        }
    }

    /**
     * Init foreground enter animator
     */
    @VisibleForTesting
    fun initForegroundEnterAnimator(foreground: View?) {
        // Without a foreground view, the foreground sets are not rebuilt. startAnimations then
        // skips any that are still null.
        foreground ?: return

        // The offset animation of foreground's transition when entering
        foregroundOffsetEnterAnimator = ValueAnimator.ofFloat(0f, 1f).also {
            it.duration = BACKGROUND_TRANSITION_DURATION
            it.interpolator = COUIMoveEaseInterpolator()
            it.addUpdateListener { valueAnimator: ValueAnimator ->
                val offset = DEFAULT_FOREGROUND_TRANSITION_OFFSET * (1 - (valueAnimator.animatedValue as Float))
                foreground.translationY = offset
            }
        }

        // The alpha animation of foreground when entering
        foregroundAlphaEnterAnimator = ValueAnimator.ofFloat(0f, 1f).also {
            it.duration = BACKGROUND_ALPHA_DURATION
            // The alpha fade waits 150 ms and lasts 300 ms, so it ends at 450 ms together with the
            // slide.
            it.startDelay = BACKGROUND_ALPHA_START_DELAY
            it.interpolator = COUIEaseInterpolator()
            it.addUpdateListener { valueAnimator: ValueAnimator ->
                val alpha = valueAnimator.animatedValue as Float
                foreground.alpha = alpha
            }
        }

        foregroundEnterAnimatorSet = AnimatorSet().also {
            it.playTogether(foregroundAlphaEnterAnimator, foregroundOffsetEnterAnimator!!)
            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {
                    foreground.visibility = VISIBLE
                }

                override fun onAnimationEnd(animator: Animator) {}
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
        }
    }

    /**
     * Init foreground exit animator
     */
    @VisibleForTesting
    fun initForegroundExitAnimator(foreground: View?) {
        foreground ?: return

        // The offset animation of foreground's transition when exiting
        foregroundOffsetExitAnimator = ValueAnimator.ofFloat(0f, 1f).also {
            it.duration = BACKGROUND_TRANSITION_DURATION
            it.interpolator = COUIMoveEaseInterpolator()
            it.addUpdateListener { valueAnimator: ValueAnimator ->
                val offset = DEFAULT_FOREGROUND_TRANSITION_OFFSET * (valueAnimator.animatedValue as Float)
                foreground.translationY = offset
            }
        }

        // The alpha animation of foreground when exiting
        foregroundAlphaExitAnimator = ValueAnimator.ofFloat(0f, 1f).also {
            it.duration = BACKGROUND_ALPHA_DURATION
            it.interpolator = COUIEaseInterpolator()
            it.addUpdateListener { valueAnimator: ValueAnimator ->
                val alpha = 1 - (valueAnimator.animatedValue as Float)
                foreground.alpha = alpha
            }
        }

        foregroundExitAnimatorSet = AnimatorSet().also {
            it.playTogether(foregroundAlphaExitAnimator, foregroundOffsetExitAnimator!!)
            it.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {
                    foreground.visibility = GONE
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
        }
    }

    /**
     * Set up layout and click event for searchViewAnimate
     *
     * @param appbar The AppBarLayout above toolbar
     */
    @VisibleForTesting
    fun setupLayoutAndClicks(appbar: AppBarLayout?) {
        // Without animation no margins are set, but both click listeners below are still
        // installed.
        if (animateSearchView) {
            // The appbar height is read inside post so it reflects a completed layout. Without an
            // appbar no margin is applied.
            appbar?.post {
                // Set appbar height as top margin of searchViewAnimate
                var lp = layoutParams as ViewGroup.MarginLayoutParams
                lp.setMargins(0, appbar.height, 0, 0)
                layoutParams = lp
                if (isInSearchMode) {
                    // The view re-enters search 50 ms after the new margin is set. enterSearch
                    // still returns early unless the view is expanded and inactive.
                    postDelayed({
                        enterSearch()
                    }, 50)
                }
            }
            // The activated top margin is the status bar height plus toolbar_margin_top.
            val extraTopMargin = StatusBarUtil.getStatusBarHeight() +
                    ResourcesUtils.getDimensionPixelOffset(R.dimen.toolbar_margin_top)
            setExtraActivateMarginTop(extraTopMargin)
        }

        // Set up click listener
        setOnClickListener {
            // Rapid repeat taps are dropped so one gesture cannot start a second enter.
            if (ClickEventUtils.isRapidClick) {
                LogUtils.info(TAG, "setOnClickListener by fast click")
                return@setOnClickListener
            }
            enterSearch()
        }
        functionalButton.setOnClickListener {
            if (ClickEventUtils.isRapidClick) {
                LogUtils.info(TAG, "functionalButton setOnClickListener by fast click.")
                return@setOnClickListener
            }
            exitSearch()
        }
    }

    /**
     * Enter search
     */
    @VisibleForTesting
    fun enterSearch() {
        // Search is entered only from a fully expanded view (percent exactly 1) in the inactive
        // state. Any other call is ignored.
        if (searchViewAnimateHeightPercent != 1f || searchState != STATE_INACTIVE) {
            return
        }
        if (animateSearchView) {
            changeStateWithAnimation(STATE_ACTIVE)
            startAnimations()
        } else {
            changeStateImmediately(STATE_ACTIVE)
            isInSearchMode = true
        }
    }

    /**
     * Quit search
     */
    fun exitSearch(): Boolean {
        val wasInSearchMode = isInSearchMode
        if (isInSearchMode) {
            // The reverse animations start before the state change, the opposite order from
            // enterSearch.
            if (animateSearchView) {
                startReverseAnimations()
                changeStateWithAnimation(STATE_INACTIVE)
            } else {
                changeStateImmediately(STATE_INACTIVE)
                isInSearchMode = false
            }
        }
        // This returns the value from before the exit. With animation, isInSearchMode is cleared
        // in finishEnterAnimation, so it is still true right after starting an exit.
        return wasInSearchMode
    }

    /**
     * If background exit animation is running
     *
     * @return boolean value
     */
    fun isBackgroundExiting(): Boolean {
        // Returns false before setupAnimationsFull has built the set.
        return backgroundExitAnimatorSet?.isRunning ?: false
    }

    /**
     * If background enter animation is running
     *
     * @return boolean value
     */
    fun isBackgroundEntering(): Boolean {
        return backgroundEnterAnimatorSet?.isRunning ?: false
    }

    /**
     * Add animation listener
     *
     * @param listener OnAnimationListener
     */
    fun addAnimationListener(listener: OnAnimationListener) {
        animationListeners.add(listener)
    }

    /**
     * Remove animation listener
     *
     * @param listener OnAnimationListener
     */
    fun removeAnimationListener(listener: OnAnimationListener) {
        animationListeners.remove(listener)
    }

    /**
     * Listener notified when the background enter animation finishes.
     */
    interface OnAnimationListener {
        fun onAnimationFinished()
    }

    /**
     * Start animations
     *
     * @param enterImmediately whether animations need to enter immediately
     */
    fun startAnimations(enterImmediately: Boolean = false) {
        // The flag changes durations only when initBackgroundExitAnimator next runs. The exit set
        // already built keeps the durations it was given, so an immediate entry ends it at once.
        isEnterImmediately = enterImmediately
        // Entering search plays the background "exit" set and the foreground "enter" set. The exit
        // set fades the toolbar and list away, and its end handler is what sets isInSearchMode to
        // true.
        backgroundExitAnimatorSet?.start()
        if (enterImmediately) {
            backgroundExitAnimatorSet?.end()
        }
        foregroundEnterAnimatorSet?.start()
    }

    fun startReverseAnimations() {
        // Leaving search plays the background "enter" set. It brings the toolbar and list back,
        // and its end handler, finishEnterAnimation, clears isInSearchMode.
        backgroundEnterAnimatorSet?.start()
        foregroundExitAnimatorSet?.start()
    }

    /**
     * Cancel animations
     */
    fun cancelAnimations() {
        backgroundExitAnimatorSet?.cancel()
        // The exit sets are cancelled. Cancelling a running AnimatorSet still delivers
        // onAnimationEnd, so the list is hidden and isInSearchMode becomes true. The enter sets
        // only lose their listeners, so a running one carries on without changing visibility or
        // calling finishEnterAnimation.
        backgroundEnterAnimatorSet?.removeAllListeners()
        foregroundExitAnimatorSet?.cancel()
        foregroundEnterAnimatorSet?.removeAllListeners()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (globalLayoutListener == null) {
            // A single listener is created and reused across changes. It removes itself after the
            // first layout pass, so each configuration change runs the check once.
            globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                // The expanded state and zero translation are restored only when the list cannot
                // scroll further up, i.e. it is at the top.
                if (listView == null || listView?.canScrollVertically(-1) == false) {
                    searchViewAnimateHeightPercent = 1.0f
                    translationY = 0.0f
                }
                listView?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
            }
        }
        listView?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onDetachedFromWindow() {
        // The lateinit animators throw if setupAnimationsFull never ran. The first throw skips the
        // remaining removals, but listeners are cleared first and cancelAnimations below still
        // runs.
        kotlin.runCatching {
            animationListeners.clear()
            titleAlphaExitAnimator.removeAllUpdateListeners()
            titleOffsetExitAnimator.removeAllUpdateListeners()
            listAlphaExitAnimator.removeAllUpdateListeners()
            listOffsetExitAnimator.removeAllUpdateListeners()
            titleAlphaEnterAnimator.removeAllUpdateListeners()
            titleOffsetEnterAnimator.removeAllUpdateListeners()
            listAlphaEnterAnimator.removeAllUpdateListeners()
            listOffsetEnterAnimator.removeAllUpdateListeners()
            foregroundOffsetEnterAnimator?.removeAllUpdateListeners()
            foregroundAlphaEnterAnimator?.removeAllUpdateListeners()
            foregroundOffsetExitAnimator?.removeAllUpdateListeners()
            foregroundAlphaExitAnimator?.removeAllUpdateListeners()
        }.onFailure {
            LogUtils.error(TAG, "Exception happen when cancel listener->" + it.message)
        }

        cancelAnimations()
        super.onDetachedFromWindow()
    }

    override fun onRestoreInstanceState(parcelable: Parcelable?) {
        super.onRestoreInstanceState(parcelable)
        LogUtils.debug(
                TAG, "onRestoreInstanceState searchViewHeightPercent: $searchViewAnimateHeightPercent")
        // Whatever percent was saved, restoring forces it to 1 so the enterSearch precondition
        // holds again.
        searchViewAnimateHeightPercent = 1.0f
    }

    companion object {
        private const val TAG = "EmailSearchViewAnimate"

        /**
         * View mode value of the conversation view
         */
        private const val VIEW_MODE_CONVERSATION = 1

        /**
         * Search state when the search view is inactive
         */
        private const val STATE_INACTIVE = 0

        /**
         * Search state when the search view is active
         */
        private const val STATE_ACTIVE = 1

        /**
         * Duration of Toolbar title alpha animation when entering
         */
        private const val TITLE_ALPHA_DURATION = 300L

        /**
         * Delay of Toolbar title alpha animation when entering
         */
        private const val TITLE_ALPHA_START_DELAY = 183L

        /**
         * Duration of Toolbar title alpha animation when exiting
         */
        private const val TITLE_ALPHA_DURATION_EXIT = 100L

        /**
         * Duration of title and list transition when InfoCards are unmeasured
         */
        private const val LIST_TRANSITION_DURATION = 450L

        /**
         * Duration of list alpha animation when InfoCards are unmeasured
         */
        private const val LIST_ALPHA_DURATION = 150L

        /**
         * Duration of title and list animations when InfoCards are measured
         */
        private const val INFO_CARDS_TRANSITION_DURATION = 250L

        /**
         * Default InfoCards's LinearLayout height if unmeasured
         */
        private const val DEFAULT_INFO_CARDS_HEIGHT = 39

        /**
         * Default height for the toolbar.
         */
        private const val DEFAULT_TOOLBAR_HEIGHT = 39

        /**
         * The offset animation of foreground when entering or exiting
         */
        private const val DEFAULT_FOREGROUND_TRANSITION_OFFSET = 80

        /**
         * The duration of offset animation when entering or exiting
         */
        private const val BACKGROUND_TRANSITION_DURATION = 450L

        /**
         * The duration of alpha animation when entering
         */
        private const val BACKGROUND_ALPHA_DURATION = 300L

        /**
         * The delay of element alpha animation when entering
         */
        private const val BACKGROUND_ALPHA_START_DELAY = 150L
    }
}
