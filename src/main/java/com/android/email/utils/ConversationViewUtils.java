package com.android.email.utils;

import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.oplusui.utils.NavigationBarUtil;
import com.android.email.oplusui.utils.StatusBarUtil;

public class ConversationViewUtils {
    /**
     * Positions the empty-state block inside emptyView. emptyView and emptyTextView must already
     * be measured, since their measured sizes feed the layout. Below min_empty_height_with_icon
     * the icon is hidden and the margin becomes half the height minus minus_empty_text_height.
     */
    public static void layoutEmptyView(View emptyView, View llEmptyInfo, ImageView ivEmpty, TextView emptyTextView) {
        int dimensionPixelSize = ResourcesUtils.getDimensionPixelSize(R.dimen.min_empty_height_with_icon);
        int height = emptyView.getMeasuredHeight();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llEmptyInfo.getLayoutParams();
        if (height < dimensionPixelSize) {
            ivEmpty.setVisibility(View.GONE);
            layoutParams.topMargin = (height / 2) - ResourcesUtils.getDimensionPixelSize(R.dimen.minus_empty_text_height);
        } else {
            int dimensionPixelSize2 = ResourcesUtils.getDimensionPixelSize(R.dimen.mid_empty_height_with_icon);
            int dimensionPixelSize3 = ResourcesUtils.getDimensionPixelSize(R.dimen.mid_empty_width_with_icon);
            int textHeight = emptyTextView.getMeasuredHeight();
            int dimensionPixelSize4;
            int dimensionPixelSize5;
            // The icon keeps its full size only when both the width and the height reach the mid
            // thresholds; otherwise it shrinks to 3/5.
            if (emptyView.getMeasuredWidth() >= dimensionPixelSize3 && height >= dimensionPixelSize2) {
                dimensionPixelSize4 = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_width);
                dimensionPixelSize5 = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_height);
            } else {
                // Multiplying before dividing keeps precision: a 200 px default gives 200 * 3 / 5
                // = 120, whereas 3 / 5 alone would be 0.
                dimensionPixelSize4 = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_width) * 3 / 5;
                dimensionPixelSize5 = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_height) * 3 / 5;
            }
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) ivEmpty.getLayoutParams();
            layoutParams2.width = dimensionPixelSize4;
            layoutParams2.height = dimensionPixelSize5;
            ivEmpty.setLayoutParams(layoutParams2);
            ivEmpty.setVisibility(View.VISIBLE);
            // Centres the icon and text block at 45% of the height. For example, height 1000, icon
            // 120 and text 40 give 450 - 80 = 370.
            int contentTop = (int) ((height * 0.45f) - ((dimensionPixelSize5 + textHeight) / 2));
            LogUtils.debug("ConversationViewUtils", "redrawEmptyView emptyHeight: %d, minEmptyHeight: %d contentTop: %d", new Object[]{height, dimensionPixelSize, contentTop});
            layoutParams.topMargin = contentTop;
        }
        llEmptyInfo.setLayoutParams(layoutParams);
    }
    /**
     * Same layout as layoutEmptyView, but the height is derived from the screen minus the status
     * bar, navigation bar, search view and IME instead of emptyView's measured height. If any view
     * is null, nothing happens.
     */
    public static void redrawEmptyView(View emptyView, View llEmptyInfo, ImageView ivEmpty, TextView emptyTextView,int imeHeight) {
        if (emptyView == null || llEmptyInfo == null || ivEmpty == null || emptyTextView == null) {
            return;
        }
        int dimensionPixelSize = ResourcesUtils.getDimensionPixelSize(R.dimen.min_empty_height_with_icon);

        int searchViewHeight = ResourcesUtils.getDimensionPixelSize(com.oplus.sauaar.R.dimen.coui_search_view_height);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight();

        int navigationBarHeight = NavigationBarUtil.INSTANCE.getScreenNavigationBarHeight();
        int screenHeight = ScreenUtils.getScreenHeight();

        // For example, 2400 - 100 - 150 - 80 - 900 = 1170. A tall IME can push this below the
        // minimum or even negative, which takes the icon-less branch.
        int emptyHeight = screenHeight - navigationBarHeight - searchViewHeight - statusBarHeight - imeHeight;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llEmptyInfo.getLayoutParams();

        LogUtils.debug("ConversationViewUtils", "redrawEmptyView screenHeight:%d navigationBarHeight:%d searchHeight:%d statusBarHeight:%d imeHeight:%d  emptyHeight:%d",
                screenHeight,navigationBarHeight,searchViewHeight,statusBarHeight,imeHeight,emptyHeight);
        if (emptyHeight < dimensionPixelSize) {
            ivEmpty.setVisibility(View.GONE);
            layoutParams.topMargin = (emptyHeight / 2) - ResourcesUtils.getDimensionPixelSize(R.dimen.minus_empty_text_height);
        } else {
            int dimensionPixelSize2 = ResourcesUtils.getDimensionPixelSize(R.dimen.mid_empty_height_with_icon);
            int dimensionPixelSize3 = ResourcesUtils.getDimensionPixelSize(R.dimen.mid_empty_width_with_icon);
            int textHeight = emptyTextView.getMeasuredHeight();

            int dimensionPixelSize4;
            int dimensionPixelSize5;
            if (emptyView.getMeasuredWidth() >= dimensionPixelSize3 && emptyHeight >= dimensionPixelSize2) {
                dimensionPixelSize4 = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_width);
                dimensionPixelSize5 = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_height);
            } else {
                dimensionPixelSize4 = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_width) * 3 / 5;
                dimensionPixelSize5 = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_height) * 3 / 5;
            }

            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) ivEmpty.getLayoutParams();
            layoutParams2.width = dimensionPixelSize4;
            layoutParams2.height = dimensionPixelSize5;
            ivEmpty.setLayoutParams(layoutParams2);
            ivEmpty.setVisibility(View.VISIBLE);

            int contentTop = (int) ((emptyHeight * 0.45f) - ((dimensionPixelSize5 + textHeight) / 2));

            LogUtils.debug("ConversationViewUtils", "redrawEmptyView emptyHeight: %d, minEmptyHeight: %d contentTop: %d",
                    emptyHeight, dimensionPixelSize, contentTop);
            layoutParams.topMargin = contentTop;
        }
        llEmptyInfo.setLayoutParams(layoutParams);
    }

    /**
     * Scales the current text zoom by the desired/actual font size ratio and then by the system
     * font scale. For example, zoom 100, desired 16, actual 14 and scale 1.15 give 1600 / 14 = 114
     * in integer math, then 131. Each call compounds on the current zoom, and
     * conversation_unstyled_font_size_px must be non-zero.
     */
    public static void applyTextZoom(WebSettings settings) {
        float scale = ResourcesUtils.getResources2().getConfiguration().fontScale;
        int unstyledTextDesiredPx = ResourcesUtils.getInteger(R.integer.conversation_desired_font_size_px);
        int unstyledTextActualPx = ResourcesUtils.getInteger(R.integer.conversation_unstyled_font_size_px);
        settings.setTextZoom((int) (settings.getTextZoom() * unstyledTextDesiredPx / unstyledTextActualPx * scale));
    }
}
