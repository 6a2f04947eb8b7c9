/*
 * Pull-to-refresh header that shows a frame animation and a status text, and keeps its own refresh
 * state. HeaderLayoutBehavior moves the header and reports each move through pull(). pull() shifts
 * the image sideways and moves the state between idle, pulling and ready. When the touch ends, the
 * behavior calls release(), which starts a refresh only from the ready state and notifies the
 * listener if one is set. The host then calls refreshCompleted(), which stops the animation and
 * asks the behavior to spring the header back; the behavior calls markIdle() once the spring-back
 * ends.
 */
package com.velberia.mail.ui.cascadeanim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.android.email.R;
import com.velberia.email.view.ScrollFrameAnimation;
import com.velberia.mail.ui.cascadeanim.behavior.HeaderLayoutBehavior;
import com.velberia.mail.ui.cascadeanim.behavior.IHeaderView;
import com.velberia.mail.utils.ActionBarUtils;

import helper.CoordinatorHelper;

import util.ToastUtils;

public class HeaderLayout  extends LinearLayout implements IHeaderView{

    /**
     * Frame-animation view. In simple mode it is hidden, and it is never translated, started or
     * stopped.
     */
    ScrollFrameAnimation headerImage;
    private TextView stateText;
    private boolean rtl = false;


    private int state = -1;//-1 idle, 0 pulling, 1 ready to release, 2 refreshing, 3 refresh completed
    private boolean pullEnabled = true;

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Called only from release(), when the header moves into the refreshing state. It may be null.
     */
    public OnRefreshListener refreshListener;

    public HeaderLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates the layout into this view, so the findViewById lookups below depend on it
        // running first.
        inflate(context, R.layout.layout_header, this);
        rtl = ToastUtils.isLayoutRtl(context);
        headerImage = (ScrollFrameAnimation) findViewById(R.id.listview_header_img);
        headerImage.setIsLayoutRTL(rtl);
        headerImage.ensureFramesLoaded();

        stateText = findViewById(R.id.stateView);

        // Simple mode hides the image and pads the status text by 30 px above and below.
        if (ActionBarUtils.isSimpleMode()) {
            headerImage.setVisibility(View.GONE);
            stateText.setPadding(0,30,0,30);
        }

    }

    /**
     * Shifts the image horizontally by twice the offset: to the left while a finger drags, and to
     * the right only while the header springs back after a completed refresh (state 3). Other
     * non-touch moves leave the image where it is. Example: offset 40 gives -80 px during a touch
     * and +80 px in state 3.
     */
    private void updateTranslation(int maxAllowedOffset, int currentOffset, boolean isTouch) {
        if (isTouch) {
            if (!ActionBarUtils.isSimpleMode()) {
                headerImage.setTranslationX(-currentOffset * 2);
            }
        } else if (state == 3) {
            if (!ActionBarUtils.isSimpleMode()) {
                headerImage.setTranslationX(currentOffset * 2);
            }
        }
    }

    private void setState(int state) {
        this.state = state;
    }

    @Override
    public void pull(int maxAllowedOffset, int currentOffset, boolean isTouch) {
        CoordinatorHelper.log("HeaderLayout", "pull: maxAllowedOffset: %d, currentOffset: %d, isTouch: %b, state: %d", maxAllowedOffset, currentOffset, isTouch, state);
        // A touch move on an idle header begins a pull. Non-touch moves, such as a spring-back,
        // never change the state in this method.
        if (isTouch && state == -1) {
            setState(0);
        }

        // While refreshing, the image is not shifted, even if the header itself is dragged.
        if (state != 2) {
            updateTranslation(maxAllowedOffset, currentOffset, isTouch);
        }

        // The offset falls toward 0 as the pull deepens. Below 10, a pulling header becomes ready
        // to release. From 10 up to the maximum, it goes back to pulling. At the maximum, which is
        // the resting height, it turns idle.
        if (isTouch) {
            if (currentOffset < 10) {
                if (state == 0) {
                    setState(1);
                    stateText.setText(R.string.release_to_refresh);
                }
            } else if (currentOffset < maxAllowedOffset) {
                // A refreshing header keeps state 2 while the offset stays at 20 or less. Dragging
                // it past 20 switches it to pulling.
                if (!(state == 2 && currentOffset <= 20)) {
                    setState(0);
                    stateText.setText(R.string.pull_to_refresh);
                }
            } else {
                setState(-1);
            }
        }
    }

    @Override
    public boolean isRefreshing() {
        return state == 2;
    }

    /**
     * Only a ready header (state 1) starts a refresh. The return value tells HeaderLayoutBehavior
     * whether to skip its spring-back, so true leaves the header pulled down while refreshing.
     */
    @Override
    public boolean release() {
        boolean consumed = false;
        int oldState = state;
        if (state == 1) {
            consumed = true;
            if (!ActionBarUtils.isSimpleMode()) {
                headerImage.startAnimation();
            }
            setState(2);
            stateText.setText(R.string.refreshing);
            if (refreshListener != null) refreshListener.onRefresh();
        }
        CoordinatorHelper.log("HeaderLayout", "onRelease: old-state: %d, new-state: %d,  consumed: %b", oldState, state, consumed);
        return consumed;
    }

    /**
     * True only when this view sits in a CoordinatorLayout under a HeaderLayoutBehavior whose
     * offset equals the measured height, which is the resting position. HeaderLayoutBehavior uses
     * this to swallow fling scrolls while the header is out of place.
     */
    @Override
    public boolean isAtFullHeight() {
        if (getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getLayoutParams();
            boolean isAtFullHeight = params.getBehavior() instanceof HeaderLayoutBehavior
                    && ((HeaderLayoutBehavior) params.getBehavior()).getOffset() == getMeasuredHeight();
            return isAtFullHeight;
        }
        return false;
    }

    @Override
    public boolean isPullEnabled() {
        return pullEnabled;
    }

    /**
     * Called by HeaderLayoutBehavior when a spring-back animation ends. It returns the header to
     * idle from any state.
     */
    @Override
    public void markIdle() {
        CoordinatorHelper.log("HeaderLayout", "markIdle: mState: %d", state);
        setState(-1);
    }

    public int getState() {
        return state;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * The state is set to 3 before springBack is requested, because HeaderLayoutBehavior refuses
     * to spring back while isRefreshing() is true. wasRefreshing is read before that change, so
     * only a header that was refreshing is animated back.
     */
    public void refreshCompleted() {
        CoordinatorHelper.log("HeaderLayout", "onRefreshCompleted: mState: %d", state);
        boolean wasRefreshing = state == 2;
        setState(3);
        if (!ActionBarUtils.isSimpleMode()) {
            headerImage.stopAnimation();
        }
        if (wasRefreshing && getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getLayoutParams();
            if (params.getBehavior() instanceof HeaderLayoutBehavior) {
                ((HeaderLayoutBehavior)params.getBehavior()).springBack((CoordinatorLayout) getParent(), this);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        headerImage.ensureFramesLoaded();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with onAttachedToWindow, which loads the frames again, so a header that is
        // detached and then re-attached still has its animation.
        headerImage.recycleFrames();
    }

    /** Moves the view (the list's search bar) into the header, under the pull indicator, so it moves with the pull. */
    public void attachHeader(View header) {
        // addView throws if the view still has a parent, so the view is removed from its current
        // parent first. It is then added after the inflated children.
        if (header.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) header.getParent()).removeView(header);
        }
        addView(header);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * When false, HeaderLayoutBehavior refuses touch scrolls for this header, so the user can no
     * longer pull it down.
     */
    public void setPullEnabled(boolean pullEnabled) {
        this.pullEnabled = pullEnabled;
    }
}
