package com.huawei.mail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.email.ui.ControllableActivity;
import com.huawei.emailcommon.utility.HwUtils;

public class DrawerLayoutEx extends DrawerLayout {

    ControllableActivity mActivity;

    public DrawerLayoutEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawerLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayoutEx(Context context) {
        super(context);
    }

    /**
     * set Activity
     * @param activity ControllableActivity object
     */
    public void setActivity(ControllableActivity activity) {
        mActivity = activity;
    }

    /**
     * override  onTouchEvent method, determine touch event at Multi-Select Mode, do not handle it
     * @param ev MotionEvent object
     * @return result boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While the activity has any selected items, the drawer consumes no touches, so it cannot
        // be dragged. With no activity set, the stock DrawerLayout behavior applies.
        if (mActivity != null && !mActivity.getCheckedConversations().isEmpty()) {
            return false;
        }

        return super.onTouchEvent(ev);
    }

    /**
     * override  onInterceptTouchEvent method, determine intercept event at Multi-Select Mode, do not handle it
     * @param ev MotionEvent object
     * @return result boolean
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false keeps the gesture with the child views, so the drawer never steals a
        // swipe during selection.
        if (mActivity != null && !mActivity.getCheckedConversations().isEmpty()) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * DrawerLayoutEx onDestroy
     */
    public void onDestroy() {
        // Drops the activity reference. After this, touches behave as with no activity, and sizing
        // uses the orientation rule.
        mActivity = null;
    }

    // Sizes the drawer to a fraction of the layout width, depending on window mode and orientation
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The super pass measures all children first. The drawer child is then measured again so
        // this width replaces the one DrawerLayout chose.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int chidCount = getChildCount();
        for (int i = 0; i < chidCount; i++) {
            View child = getChildAt(i);
            if (child.getId() == R.id.drawer_wrap_layout) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // WRAP_CONTENT lets the drawer stay narrower than the computed width. Any other
                // width forces it to exactly that size.
                int childWidthMode = (lp.width == LayoutParams.WRAP_CONTENT) ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY;
                Resources res = getResources();
                int width = 0;
                if ((mActivity instanceof Activity) && ((Activity)mActivity).isInMultiWindowMode()) {
                    // For example, a 1080 px layout gives an 810 px drawer in multi-window mode,
                    // whatever the orientation. Full-screen landscape gives 540 px.
                    width = (int) (widthSize * 0.75f);
                } else {
                    width = HwUtils.isOrientationLandscape(res) ? (int) (widthSize * 0.5f) : (int) (widthSize * 0.75f);
                }
                int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, childWidthMode);
                child.measure(childWidthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
