package com.android.email.oplusui.views.refresh

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.Scroller
import kotlin.math.abs

/**
 * The container of the scrollable view; It detects the user wants
 * to pull down the view and streches it.
 */
class BounceLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * The threshold for the list to be ready for refresh
     */
    var mDragDistanceThreshold: Int = 0
        set(value) {
            field = value
            // A loading view attached later does not receive the current value.
            loadingView?.mDragDistanceThreshold = value
        }
    var mMaxDragDistance: Int = 0

    /**
     * The helper to determine whether to pass the gesture to the child or not
     */
    var eventForwardingHelper: EventForwardingHelper? = null
    var bounceCallBack: BounceCallBack? = null

    /**
     * A flag to indicate if the refresh is active or not.
     */
    var refreshing = false
        set(refreshing){
            // Setting true stores the flag only. Setting false always runs the completion and
            // scroll-back.
            field = refreshing
            if(!refreshing){
                setRefreshCompleted()
            }
        }

    private var mInitialY = 0f
    private var mInitialPointerY = 0f
    private var mInitialX = 0f
    private var mCurrentDragY = 0f
    private var mTotalOffsetY = 0f
    private var mCurrentPointerId = 0

    /**
     * This variable will be assigned when touch gesture started,
     * then it will be the reference point to calculate the relative [mTotalOffsetY].
     */
    private var mLastDragY = 0f
    private var mSkipThisMove = false
    private var mPassedThrough = false
    private var isRefreshTriggered = false

    /**
     * A flag to determine whether the view should perform the refresh or not.
     */
    var disallowBounce = false
    private var mTranslationEnabled = false
    private var mIsReleased = false
    private var mAllowPassThrough = true
    private var mViewHeight = 0f

    /**
     * This is the coefficient for the delta calculation of scrolling distance,
     * The more the value the slower the view will be scrolled.
     */
    var dampingCoefficient = DRAG_FORCE
    private var mBounceHandler: IBounceHandler? = null
    private var mScrollableView: View? = null

    /**
     * The view that will stick to the top of the scrollable view.
     * It represents the refresh while the scrollable view is being refreshed.
     */
    var loadingView: BaseLoadingView? = null
        private set
    var isFooter = false
        private set
    private var mScroller: Scroller?
    private var mTouchSlop = 0

    init {
        // This curve shapes every release, settle and scroll-back animation.
        mScroller = Scroller(context, PathInterpolator(0.3f, 0f, .1f, 1f))
        val vc = ViewConfiguration.get(context)
        mTouchSlop = vc.scaledPagingTouchSlop
    }

    /**
     * Returns true when the move at [absY] should be passed on without dragging this container,
     * false when it should be handled as a bounce drag.
     */
    private fun canBounce(absY: Float): Boolean {
        val isScrollingDown = mLastDragY < absY
        // Once the container is displaced, every move is dragged, so the offset can shrink back to
        // rest.
        if (this.scrollY != 0) return false
        // Finger moving down with the list at its top: a header drags, a footer passes the move
        // on.
        if (isScrollingDown &&
            mBounceHandler!!.canBounceEnd(mScrollableView!!)
        ) return isFooter

        return when {
            // Finger moving up with the list at its bottom: a footer drags, a header passes the
            // move on.
            !isScrollingDown &&
                    mBounceHandler!!.canBounceStart(mScrollableView!!) -> !isFooter
            mLastDragY == absY -> false
            disallowBounce && mTotalOffsetY != 0f -> false
            else -> true
        }
    }

    private fun handleDrag(ev: MotionEvent) {
        // While set, computeScroll ignores the scroller. Later moves also keep going through
        // canBounce even when the forwarding helper says otherwise.
        mIsReleased = true
        val dragDy = (mCurrentDragY - mLastDragY)
        // Resistance grows with the offset. For example, height 1000 and offset 200 give percent
        // 0.2 and factor 1.25, so a 10 px move with damping 2.5 adds 3.2 px.
        var percent = abs(mTotalOffsetY / mViewHeight)
        // keep the divisor below away from zero
        if (percent == 1.0f) {
            percent = Int.MAX_VALUE.toFloat()
        }

        val factor = 1 / (1 - percent)
        // Moves back toward rest (up for a header, down for a footer) skip the damping coefficient
        // when translation is enabled.
        val dragYTotal = if ((isFooter && mTranslationEnabled && dragDy > 0.00f) ||
            (!isFooter && mTranslationEnabled && dragDy < 0.00f)
        ) {
            dragDy / factor + mTotalOffsetY
        } else {
            dragDy / (dampingCoefficient * factor) + mTotalOffsetY
        }
        // A total that crosses zero snaps to 0, so a header offset never flips into a footer
        // offset. Only the positive side is capped at mMaxDragDistance.
        setTotalOffset(
            if (dragYTotal * mTotalOffsetY < 0.0f) 0.0f
            else dragYTotal.coerceAtMost(mMaxDragDistance.toFloat())
        )
        if (!disallowBounce) {
            scrollTo(0,
                -mTotalOffsetY.toInt()
            )
        }
        mSkipThisMove = false
        if (!disallowBounce) {
            loadingView?.onPull(mTotalOffsetY)
        }
    }

    private fun setTotalOffset(totalOffset: Float) {
        mTotalOffsetY = totalOffset
        bounceCallBack?.onOffsetChanged(mTotalOffsetY)
    }

    /**
     * @return Whether the refresh is active
     */
    fun isRefreshing() = refreshing

    /**
     * With disallowBounce the offset resets at once. Otherwise scrollY animates back to 0 over 500
     * ms, and that is posted on the loading view, so it never starts without one.
     */
    fun setRefreshCompleted() {
        loadingView?.reset()
        isRefreshTriggered = false
        mIsReleased = false
        if (disallowBounce) {
            setTotalOffset(0f)
            loadingView?.onPull(0f)
        } else {
            loadingView?.post {
                mScroller?.startScroll(
                    0, scrollY, 0, -scrollY, 500
                )
                this@BounceLayout.invalidate()
            }
        }

    }

    /**
     * Mirrors the scroller into the offset and the loading view. The refresh callback fires at
     * most once per cycle, and then scroller frames stop until setRefreshCompleted or the next
     * release.
     */
    override fun computeScroll() {
        if (mIsReleased) return
        if (mScroller!!.computeScrollOffset()) {
            // This is the inverse of handleDrag's scrollTo(0, -offset).
            val y = -mScroller!!.currY.toFloat()
            setTotalOffset(y)
            scrollTo(0, mScroller!!.currY)
            invalidate()
            if (null != loadingView) {
                loadingView!!.onPull(mTotalOffsetY)
                if (loadingView!!.isThresholdReached() && !isRefreshTriggered) {
                    bounceCallBack?.onRefreshTriggered()

                    //pick this time to release the gesture
                    mIsReleased = true
                    isRefreshTriggered = true
                }
            }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Without all three collaborators, events go straight to the children and nothing bounces.
        if (null == eventForwardingHelper
            || null == mBounceHandler || null == mScrollableView
        ) {
            return super.dispatchTouchEvent(ev)
        }
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                Log.d(TAG, "ENTER ACTION_DOWN")
                mPassedThrough = false
                mSkipThisMove = false
                mCurrentPointerId = 0
                mLastDragY = ev.y.also { mInitialY = it }
                mInitialX = ev.x
                mLastDragY = ev.y.also { mInitialPointerY = it }
                loadingView?.let {
                    mTranslationEnabled = it.isTranslationEnabled()
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // Stores the pointer index passed to getY, not a pointer id. The next move is
                // skipped so switching fingers causes no jump.
                mCurrentPointerId = ev.actionIndex
                mLastDragY = ev.getY(mCurrentPointerId)
                mSkipThisMove = true
            }
            MotionEvent.ACTION_POINTER_UP -> {
                mSkipThisMove = true
                when {
                    // One finger remains, so tracking goes back to index 0 and its initial y.
                    ev.pointerCount == 2 -> {
                        mCurrentPointerId = 0
                        mLastDragY = mInitialPointerY
                    }
                    mCurrentPointerId == ev.actionIndex -> {
                        mCurrentPointerId = 0
                        mLastDragY = mInitialPointerY
                    }
                    else -> mCurrentPointerId = ev.pointerCount - 2
                }
            }
            MotionEvent.ACTION_MOVE -> {
                Log.d(TAG, "ENTER ACTION_MOVE")
                mCurrentDragY = (ev.getY(mCurrentPointerId))
                // The first move after a pointer change resynchronises, giving a zero delta.
                if (mSkipThisMove) {
                    mLastDragY = mCurrentDragY
                }
                // At the maximum distance, moves further from rest are consumed without reaching
                // the children.
                if (abs(scrollY.toDouble()) >= mMaxDragDistance.toDouble()) {
                    if (isFooter && mLastDragY >= ev.getY(mCurrentPointerId)) {
                        mSkipThisMove = false
                        return true
                    }
                    if (!isFooter && mLastDragY <= ev.getY(mCurrentPointerId)) {
                        mSkipThisMove = false
                        return true
                    }
                }
                // Drags when the helper accepts the move and the gesture hasn't passed through, or
                // when a drag is already underway. Both branches still deliver the move to the
                // children.
                if (eventForwardingHelper!!.dispatchEvent(mInitialX, mInitialY, ev.x, ev.y) && !mPassedThrough
                    || mIsReleased
                ) {
                    return if (canBounce(ev.getY(mCurrentPointerId))) {
                        mLastDragY = mCurrentDragY
                        super.dispatchTouchEvent(ev)
                    } else {
                        handleDrag(ev)
                        mLastDragY = mCurrentDragY
                        super.dispatchTouchEvent(ev)
                    }
                }
                // mAllowPassThrough never changes, so the rest of this gesture is routed here
                // unless a drag is underway.
                mPassedThrough = mAllowPassThrough
                mLastDragY = mCurrentDragY
                return super.dispatchTouchEvent(ev)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                Log.d(TAG, "ENTER ACTION_UP")
                // Cleared so computeScroll runs the release animation below.
                mIsReleased = false
                mPassedThrough = false
                if (loadingView?.isRefreshReady() == true) {
                    if (disallowBounce) {
                        if (!isRefreshTriggered) {
                            bounceCallBack?.onRefreshTriggered()
                            isRefreshTriggered = true
                        }
                    } else {
                        loadingView?.startLoading()
                        if (isFooter) {
                            mScroller?.startScroll(
                                0,
                                scrollY,
                                0,
                                -(scrollY - mDragDistanceThreshold),
                                SCROLL_ANIM_DURATION
                            )
                        } else {
                            // This settles at the threshold. For example, scrollY -300 with
                            // threshold 150 scrolls by 150 and ends at -150.
                            mScroller?.startScroll(
                                0,
                                scrollY,
                                0,
                                -(scrollY + mDragDistanceThreshold),
                                SCROLL_ANIM_DURATION
                            )
                        }
                        invalidate()
                    }
                } else {
                    mScroller?.startScroll(0, scrollY, 0, -scrollY, SCROLL_ANIM_DURATION)
                    invalidate()
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Set whether this container bounces at the end of the list instead of its start
     *
     * @param isFooter
     */
    fun setIsFooter(isFooter: Boolean) {
        this.isFooter = isFooter
    }

    /**
     * Set the object to check if we can start or end bounce
     *
     * @param bounceHandlerImpl
     * @param scrollableView    the (ROOT)view to check
     */
    fun setScrollTarget(bounceHandlerImpl: IBounceHandler?, scrollableView: View?) {
        mBounceHandler = bounceHandlerImpl
        mScrollableView = scrollableView
    }

    /**
     * Set the loading view shown while bouncing
     *
     * @param baseLoadingView the loading view
     * @param scrollableView  the parent handed to the loading view
     */
    fun setLoadingView(baseLoadingView: BaseLoadingView?, scrollableView: ViewGroup?) {
        loadingView = baseLoadingView
        loadingView?.let {
            it.setParent(scrollableView)
            if (disallowBounce) {
                it.setCanTranslation(false)
            }
        }
    }

    override fun onSizeChanged(newWidth: Int, newHeight: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight)
        // A clickable container consumes ACTION_DOWN even when no child does, so the rest of the
        // gesture keeps arriving.
        isClickable = true
        val count = childCount
        for (i in 0 until count) {
            if (null != getChildAt(i) && !getChildAt(i).isClickable) {
                getChildAt(i).isClickable = true
            }
        }
        // This is the divisor in handleDrag; it stays 0 until the first size change.
        mViewHeight = newHeight.toFloat()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // setLoadingView reads this only when it is called, so disabling afterwards leaves the
        // loading view's translation setting as it was.
        disallowBounce = !enabled
    }

    companion object {
        /**
         * Used by release animations. setRefreshCompleted uses 500 ms instead.
         */
        private const val SCROLL_ANIM_DURATION = 417
        private const val DRAG_FORCE = 2.5f
        private const val TAG = "TestScroll"
    }
}
