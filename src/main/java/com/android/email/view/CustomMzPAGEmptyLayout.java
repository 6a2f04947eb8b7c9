/*
 * Delays and replays the empty-state animation each time the layout is shown. A request to show is
 * only queued for delayTime ms, and VISIBLE is applied after the PAG view and the view animation
 * have been rewound and replayed. Hiding takes effect at once, and setHidden(true) blocks later
 * shows until it is cleared, though setHidden(false) does not show the layout by itself.
 */
package com.android.email.view;

import android.content.Context;
import android.util.AttributeSet;

import com.meizu.common.widget.MzPAGEmptyLayout;

public class CustomMzPAGEmptyLayout extends MzPAGEmptyLayout {

    private boolean animating = false;
    private boolean hidden = false;
    private int delayTime = 200;
    private boolean forceVisible;
    private boolean restartScheduled;

    public CustomMzPAGEmptyLayout(Context context) {
        this(context, null);
    }

    public CustomMzPAGEmptyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomMzPAGEmptyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // animating starts true when the layout is inflated visible, so a later
        // setVisibility(VISIBLE) queues no restart until the layout has been hidden once.
        animating = getVisibility() == VISIBLE;
        start();
    }

    private void restartAnimation() {
        if (getPAGView() != null) {
            getPAGView().stop();
            getPAGView().setProgress(0);
            getPAGView().play();
        }
        if (getAnimation() != null) {
            getAnimation().cancel();
            getAnimation().start();
        }
        animating = true;
        // forceVisible makes the following setVisibility call apply VISIBLE through super, and
        // animating, now true, keeps that same call from queuing another restart.
        forceVisible = true;
        setVisibility(VISIBLE);
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        if (hidden) {
            setVisibility(GONE);
        }
    }

    @Override
    public void setVisibility(final int visibility) {
        if (forceVisible) {
            forceVisible = false;
            super.setVisibility(VISIBLE);
        }
        if (visibility == GONE || visibility == INVISIBLE) {
            if (animating) {
                start();
            }
            animating = false;
            super.setVisibility(visibility);
        } else {
            // Showing is deferred by delayTime and then restarts the animation
            if (!hidden && !animating && !restartScheduled) {
                // restartScheduled folds repeated show requests made within the delay into one
                // posted restart.
                restartScheduled = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        restartScheduled = false;
                        restartAnimation();
                    }
                }, delayTime);
            }
        }
    }
}
