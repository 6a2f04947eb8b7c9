// Stand-in for Flyme's com.meizu.common.widget.MzPAGEmptyLayout (Meizu's UI library, served by no registry): the
// empty state of a list, a column of an animation view, a hint text and a button. The animation is a PAG file that
// Meizu's renderer plays; no renderer is rebuilt, so its view stays blank.
package com.meizu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MzPAGEmptyLayout extends LinearLayout {

    /** The view of the empty state's animation. */
    public static class PAGView extends View {
        private double mProgress;
        private boolean mPlaying;

        public PAGView(Context context) {
            super(context);
        }

        public void play() {
            mPlaying = true;
        }

        public void stop() {
            mPlaying = false;
        }

        public void setProgress(double progress) {
            mProgress = progress;
        }
    }

    private final PAGView mPAGView;
    private final TextView mHintView;
    private final Button mButtonView;

    public MzPAGEmptyLayout(Context context) {
        this(context, null);
    }

    public MzPAGEmptyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzPAGEmptyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mPAGView = new PAGView(context);
        mHintView = new TextView(context);
        mButtonView = new Button(context);
        mButtonView.setVisibility(GONE);
        addView(mPAGView);
        addView(mHintView);
        addView(mButtonView);
    }

    public PAGView getPAGView() {
        return mPAGView;
    }

    public TextView getHintView() {
        return mHintView;
    }

    /** Shows the button, which calls the listener when tapped. */
    public void setButtonViewClickListener(OnClickListener listener) {
        mButtonView.setOnClickListener(listener);
        mButtonView.setVisibility(listener == null ? GONE : VISIBLE);
    }

    /** Starts the animation from its beginning. */
    public void start() {
        mPAGView.setProgress(0);
        mPAGView.play();
    }
}
