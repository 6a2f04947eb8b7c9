/*
 * Resizes an activity's root content view so it fits above the soft keyboard. assistActivity
 * attaches a global layout listener to the first child of android.R.id.content; the listener keeps
 * the instance alive. It must be called after setContentView, because it reads getChildAt(0). On
 * each layout pass, the visible window height is compared with the last height seen. When it
 * changes, the child's layout height is set to the visible height or reset to MATCH_PARENT, and a
 * new layout is requested.
 */
package com.huawei.email.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.android.baseutils.LogUtils;
import com.android.email.utils.Utils;
import com.huawei.emailcommon.utility.HwUtils;

public class AndroidBug5497Workaround {
    private final Context mContext;
    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass with a non-zero visible height always goes through the
     * resize branch.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        mContext = activity;
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        // The same LayoutParams object is captured once and changed in place; requestLayout then
        // applies the new height.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int naviBarHeight = getNaviBarHeight();
        LogUtils.d("AndroidBug5497Workaround",
                "possiblyResizeChildOfContent--->naviBarHeight= " + naviBarHeight);
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            // Worked example: root height 2340 and navigation bar 120 give 2220. If the visible
            // height is 1300, the difference is 920, which is more than 2220/4 = 555. The height
            // becomes 2220 − 920 = 1300, which equals the visible height.
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight() - naviBarHeight;
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            LogUtils.d("AndroidBug5497Workaround",
                    "possiblyResizeChildOfContent--->usableHeightSansKeyboard= " +
                            usableHeightSansKeyboard + " heightDifference = " + heightDifference + " usableHeightNow: " + usableHeightNow);

            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }
            mChildOfContent.requestLayout();
            // Remembering the height stops the layout pass that requestLayout triggers from
            // resizing again.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        LogUtils.d("AndroidBug5497Workaround",
                "computeUsableHeight--->r.bottom = " + r.bottom + " r.top = " + r.top);
        // Height of the visible window frame. Screen space covered by the soft keyboard is left
        // out of this frame.
        return (r.bottom - r.top);
    }

    private int getNaviBarHeight() {
        int naviBarHeight = 0;
        boolean isLandscape = HwUtils.isOrientationLandscape(mContext.getResources());

        boolean isInMultiWindowMode = Utils.isActivityInSplitMode((Activity) mContext);

        // The navigation bar height is subtracted only in portrait, outside split mode, and when a
        // navigation bar exists. Otherwise it is 0.
        if (!isLandscape && !isInMultiWindowMode && Utils.isNavigationBarExist(mContext)) {
            naviBarHeight = Utils.getNavigationBarHeight(mContext);
        }
        return naviBarHeight;
    }
}
