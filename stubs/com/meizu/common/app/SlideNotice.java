// Stand-in for Flyme's com.meizu.common.app.SlideNotice (Meizu's UI library, served by no registry): a notice that
// shows a view at the bottom of the activity for a few seconds; a tap on it tells the listener.
package com.meizu.common.app;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlideNotice {

    /** Told when the notice is tapped. */
    public interface OnClickNoticeListener {
        void onClick(SlideNotice slideNotice);
    }

    private static final long SHOW_MILLIS = 3000;

    private final Activity mActivity;
    private View mCustomView;
    private OnClickNoticeListener mListener;
    private int mYOffset;

    public SlideNotice(Activity activity) {
        mActivity = activity;
    }

    public void setCustomView(View view) {
        mCustomView = view;
    }

    public void setOnClickNoticeListener(OnClickNoticeListener listener) {
        mListener = listener;
    }

    public void setYOffset(int yOffset) {
        mYOffset = yOffset;
    }

    public void showNotice() {
        if (mCustomView == null) {
            return;
        }
        final ViewGroup content = mActivity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        params.bottomMargin = mYOffset;
        mCustomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(SlideNotice.this);
                }
            }
        });
        content.addView(mCustomView, params);
        mCustomView.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(mCustomView);
            }
        }, SHOW_MILLIS);
    }
}
