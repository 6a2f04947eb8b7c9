/*
 * Shows or hides an error line under a chips field and switches a divider between a normal and an
 * accent color to match. setError writes the text at once, then fades the view out to GONE over
 * 200 ms when the text is empty, or fades it in from GONE when it is not. getError reads the text
 * back from the view.
 */
package com.huawei.mail.chips;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * chips error tip
 */
public class ChipsErrorTips {
    private Context mContext;

    private TextView mErrorView;

    private View mDivider;

    public ChipsErrorTips(Context context, TextView errorView, View divider) {
        mContext = context;
        mErrorView = errorView;
        mDivider = divider;
    }

    public void setError(CharSequence error) {
        mErrorView.setText(error);
        if (TextUtils.isEmpty(error)) {
            // A GONE error view is left alone, since its text has already been cleared above.
            if (mErrorView.getVisibility() == View.VISIBLE) {
                mDivider.setBackgroundColor(mContext.getColor(R.color.divider_color));
                mErrorView.animate().alpha(0).setDuration(200).setInterpolator(new LinearInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mErrorView.setVisibility(View.GONE);
                            }
                        }).start();
            }
        } else {
            // Fades in only from GONE; an already visible view just shows the new text with no
            // animation. A running fade-out is cancelled first, and its end callback hides the view.
            mErrorView.animate().cancel();
            mDivider.setBackgroundColor(mContext.getColor(R.color.tab_strip_indicator_color));
            if (mErrorView.getVisibility() == View.GONE) {
                // Starting from alpha 0 makes the fade begin fully transparent, even if an earlier
                // fade stopped at a partial alpha.
                mErrorView.setAlpha(0);
                mErrorView.animate().alpha(1).setDuration(200).setInterpolator(new LinearInterpolator())
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                mErrorView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // onAnimationStart has already made the view visible, so this
                                // branch acts only if something hid it during the 200 ms. It then
                                // forces the fully shown state and the accent divider.
                                if (mErrorView.getVisibility() != View.VISIBLE) {
                                    mErrorView.setVisibility(View.VISIBLE);
                                    mErrorView.setAlpha(1);
                                    mDivider.setBackgroundColor(mContext.getColor(R.color.tab_strip_indicator_color));
                                }
                            }
                        }).start();
            } else {
                // A fade-in cancelled above may have stopped at a partial alpha, and this snaps it
                // back to opaque.
                mErrorView.setAlpha(1);
            }
        }
    }

    public CharSequence getError() {
        return mErrorView.getText();
    }
}
