/*
 * Footer at the end of the conversation list that shows one of several states: a load-more text, a
 * spinning loading icon with its label, an end state, or a prompt to search the server again.
 * Callers drive it through updateStatus, which sets the visibility of the footer and of its child
 * views. The child views are looked up in onFinishInflate, so inflation must finish before
 * updateStatus is called. A shared flag tracks whether the rotation is running, so repeated
 * loading requests do not restart it. Taps on the footer go to a listener as the Folder held in
 * the view's tag.
 */
package com.android.email.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.email.DebugUtils;
import com.android.email.R;
import com.android.email.providers.Folder;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.email.view.AnimationImageView;

public class ConversationListFooterView extends FrameLayout implements View.OnClickListener {
    private static final String logTag = ConversationListFooterView.class.getSimpleName();
    public static final int FOOTER_NORMAL = 1;
    public static final int FOOTER_LOAD_MORE_VISIBLE = 2;
    public static final int FOOTER_LOADING_VISIBLE = 3;
    public static final int FOOTER_END_VISIBLE = 4;
    public static final int FOOTER_LOCAL_SEARCH_END = 5;

    /**
     * Last state applied by updateStatus, as returned by getFooterStatus; an unrecognised code is
     * stored as FOOTER_NORMAL.
     */
    private int footerStatus = FOOTER_LOAD_MORE_VISIBLE;
    protected FooterViewClickListener clickListener;
    protected TextView loadMoreView;
    protected TextView loadingText;
    protected AnimationImageView loadingView;
    protected RotateAnimation loadingAnimation;
    /**
     * True between the animation's start and end callbacks, and also cleared by hideLoading;
     * showLoadingAnimation reads it to avoid restarting a spin that is already running.
     */
    private boolean animationShowing = false;
    /**
     * Raw code from the latest updateStatus call, including unrecognised ones; the visibility
     * listener reads it to decide whether a newly visible icon should spin.
     */
    int status;

    public interface FooterViewClickListener{
        default void onFolderClick(Folder folder) {}
    }

    public ConversationListFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // One full turn about the view's own centre every 2000 ms, at constant speed, repeated
        // without end.
        loadingAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingAnimation.setDuration(2000);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        loadingAnimation.setFillAfter(true);
        loadingAnimation.setStartOffset(10);
        loadingAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animationShowing = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationShowing = false;
            }
        });
    }

    private void hideLoading() {
        loadingView.setVisibility(GONE);
        // The flag is cleared here as well as in onAnimationEnd, so the next show starts the
        // animation again.
        loadingView.clearAnimation();
        animationShowing = false;
        loadingText.setVisibility(GONE);
    }

    private void showLoadingAnimation() {
        loadingView.setVisibility(VISIBLE);
        loadingText.setVisibility(VISIBLE);
        loadMoreView.setVisibility(GONE);
        // With no animation attached yet, attach and start it; if it is attached but stopped,
        // restart it; if it is already spinning, leave it alone.
        if (loadingView.getAnimation() == null) {
            loadingView.startAnimation(loadingAnimation);
        } else if (!animationShowing) {
            loadingAnimation.start();
        } else {
            LogUtils.debug(logTag, "no need to showLoadingAnimation -> isAnimationShow = true");
        }
    }

    public void updateStatus(int status) {
        // FOOTER_NORMAL is recorded inside its own case below; any other code, including an
        // unrecognised one, is kept here.
        if (status != FOOTER_NORMAL) {
            this.status = status;
        }
        if (DebugUtils.verboseLogging) {
            LogUtils.debug(logTag, "updateStatus status: %d", status);
        }
        switch (status) {
            case FOOTER_NORMAL:
                this.status = status;
                footerStatus = FOOTER_NORMAL;
                setVisibility(View.VISIBLE);
                hideLoading();
                loadMoreView.setVisibility(View.VISIBLE);
                break;
            // Despite its name, this state hides the whole footer, not just the load-more text.
            case FOOTER_LOAD_MORE_VISIBLE:
                footerStatus = FOOTER_LOAD_MORE_VISIBLE;
                hideLoading();
                loadMoreView.setVisibility(View.GONE);
                setVisibility(View.GONE);
                break;
            case FOOTER_LOADING_VISIBLE:
                footerStatus = FOOTER_LOADING_VISIBLE;
                setVisibility(View.VISIBLE);
                showLoadingAnimation();
                break;
            case FOOTER_END_VISIBLE:
                footerStatus = FOOTER_END_VISIBLE;
                setVisibility(View.VISIBLE);
                hideLoading();
                loadMoreView.setVisibility(View.GONE);
                break;
            // Reuses the load-more text view, replacing its text with the search-again prompt.
            case FOOTER_LOCAL_SEARCH_END:
                footerStatus = FOOTER_LOCAL_SEARCH_END;
                setVisibility(View.VISIBLE);
                hideLoading();
                loadMoreView.setVisibility(View.VISIBLE);
                loadMoreView.setText(ResourcesUtils.getString(R.string.search_remote_again));
                break;
            // Any unrecognised code hides the footer and reports FOOTER_NORMAL.
            default:
                footerStatus = FOOTER_NORMAL;
                setVisibility(View.GONE);
        }
    }

    public int getFooterStatus() {
        return footerStatus;
    }

    @Override
    public void onClick(View v) {
        // A tap is forwarded only when a listener is set and the tapped view's tag is a Folder;
        // otherwise it is ignored.
        if (clickListener != null && v.getTag() instanceof Folder) {
            Folder folder = (Folder)v.getTag();
            clickListener.onFolderClick(folder);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingView = findViewById(R.id.iv_loading);
        loadMoreView = findViewById(R.id.tv_load_more);
        loadingText = findViewById(R.id.tv_loading);
        setOnClickListener(this);
        // When the icon becomes visible while the last status is loading, the spin is started or
        // resumed through showLoadingAnimation.
        loadingView.setVisibilityListener(new AnimationImageView.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                LogUtils.debug(logTag, "mLoadingView visibility = %d , animationStatus = %d",
                        visibility, status);
                if (visibility == VISIBLE && status == FOOTER_LOADING_VISIBLE) {
                    triggerLoadingAnimation();
                }
            }
        });
    }

    public void setClickListener(FooterViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void triggerLoadingAnimation() {
        showLoadingAnimation();
    }

    public void setFooterBottomMargin(boolean isAnimating) {
        // The cast requires the footer to sit in a RecyclerView. The bottom margin is the common
        // footer height while animating, and 0 otherwise.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)getLayoutParams();
        params.bottomMargin = isAnimating ? ResourcesUtils.getDimensionPixelOffset(
                R.dimen.common_footer_height) : 0;
    }
}
