/*
 * Positions the empty-list placeholder, made of an icon and a text, and scales the text zoom of
 * web views. Both layout methods follow the same steps: take an available height, hide the icon
 * when that height is below a minimum, and otherwise size the icon and set a top margin that
 * centres icon and text near 45% of that height. layoutEmptyView takes the height from the
 * measured empty view. redrawEmptyView works it out from screen metrics minus system bars, the
 * search view and the IME.
 */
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
     * Reads measured sizes, so it gives useful results only after the views have been measured.
     */
    public static void layoutEmptyView(View emptyView, View llEmptyInfo, ImageView ivEmpty, TextView emptyTextView) {
        int minEmptyHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.min_empty_height_with_icon);
        int height = emptyView.getMeasuredHeight();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llEmptyInfo.getLayoutParams();
        // Below the minimum, only the text is shown, and it is placed about halfway down, offset
        // by a fixed text dimension.
        if (height < minEmptyHeight) {
            ivEmpty.setVisibility(View.GONE);
            layoutParams.topMargin = (height / 2) - ResourcesUtils.getDimensionPixelSize(R.dimen.minus_empty_text_height);
        } else {
            int midEmptyHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.mid_empty_height_with_icon);
            int midEmptyWidth = ResourcesUtils.getDimensionPixelSize(R.dimen.mid_empty_width_with_icon);
            int textHeight = emptyTextView.getMeasuredHeight();
            int iconWidth;
            int iconHeight;
            // The full-size icon needs both enough width and enough height; otherwise the icon is
            // shrunk to 3/5 of its size.
            if (emptyView.getMeasuredWidth() >= midEmptyWidth && height >= midEmptyHeight) {
                iconWidth = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_width);
                iconHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_height);
            } else {
                // Multiplying before dividing matters in int arithmetic: 160 * 3 / 5 gives 96,
                // while 3 / 5 alone would give 0.
                iconWidth = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_width) * 3 / 5;
                iconHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_height) * 3 / 5;
            }
            LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) ivEmpty.getLayoutParams();
            iconLayoutParams.width = iconWidth;
            iconLayoutParams.height = iconHeight;
            ivEmpty.setLayoutParams(iconLayoutParams);
            ivEmpty.setVisibility(View.VISIBLE);
            // Puts the middle of the icon and text block at 45% of the height. For example, height
            // 1000, icon 200 and text 60 give 450 - 130 = 320.
            int contentTop = (int) ((height * 0.45f) - ((iconHeight + textHeight) / 2));
            LogUtils.debug("ConversationViewUtils", "redrawEmptyView emptyHeight: %d, minEmptyHeight: %d contentTop: %d", new Object[]{height, minEmptyHeight, contentTop});
            layoutParams.topMargin = contentTop;
        }
        llEmptyInfo.setLayoutParams(layoutParams);
    }
    /**
     * imeHeight is subtracted from the screen-based height, so a visible keyboard shrinks the
     * space and can push the layout into the text-only branch.
     */
    public static void redrawEmptyView(View emptyView, View llEmptyInfo, ImageView ivEmpty, TextView emptyTextView,int imeHeight) {
        // If any view is null, nothing changes.
        if (emptyView == null || llEmptyInfo == null || ivEmpty == null || emptyTextView == null) {
            return;
        }
        int minEmptyHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.min_empty_height_with_icon);

        int searchViewHeight = ResourcesUtils.getDimensionPixelSize(com.oplus.sauaar.R.dimen.coui_search_view_height);
        int statusBarHeight = StatusBarUtil.getStatusBarHeight();

        int navigationBarHeight = NavigationBarUtil.INSTANCE.getScreenNavigationBarHeight();
        int screenHeight = ScreenUtils.getScreenHeight();

        // For example, 2400 screen minus 100 nav bar, 150 search, 80 status bar and 0 IME gives
        // 2070. A large IME height can make this negative, which then gives a negative top margin
        // in the branch below.
        int emptyHeight = screenHeight - navigationBarHeight - searchViewHeight - statusBarHeight - imeHeight;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llEmptyInfo.getLayoutParams();

        LogUtils.debug("ConversationViewUtils", "redrawEmptyView screenHeight:%d navigationBarHeight:%d searchHeight:%d statusBarHeight:%d imeHeight:%d  emptyHeight:%d",
                screenHeight,navigationBarHeight,searchViewHeight,statusBarHeight,imeHeight,emptyHeight);
        // Same branching and sizing as layoutEmptyView, but using the computed height in place of
        // the measured view height.
        if (emptyHeight < minEmptyHeight) {
            ivEmpty.setVisibility(View.GONE);
            layoutParams.topMargin = (emptyHeight / 2) - ResourcesUtils.getDimensionPixelSize(R.dimen.minus_empty_text_height);
        } else {
            int midEmptyHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.mid_empty_height_with_icon);
            int midEmptyWidth = ResourcesUtils.getDimensionPixelSize(R.dimen.mid_empty_width_with_icon);
            int textHeight = emptyTextView.getMeasuredHeight();

            int iconWidth;
            int iconHeight;
            if (emptyView.getMeasuredWidth() >= midEmptyWidth && emptyHeight >= midEmptyHeight) {
                iconWidth = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_width);
                iconHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_height);
            } else {
                iconWidth = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_width) * 3 / 5;
                iconHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_height) * 3 / 5;
            }

            LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) ivEmpty.getLayoutParams();
            iconLayoutParams.width = iconWidth;
            iconLayoutParams.height = iconHeight;
            ivEmpty.setLayoutParams(iconLayoutParams);
            ivEmpty.setVisibility(View.VISIBLE);

            // The icon and text size are halved in integer division before being taken away from
            // the float 45% point, then the result is cut to int.
            int contentTop = (int) ((emptyHeight * 0.45f) - ((iconHeight + textHeight) / 2));

            LogUtils.debug("ConversationViewUtils", "redrawEmptyView emptyHeight: %d, minEmptyHeight: %d contentTop: %d",
                    emptyHeight, minEmptyHeight, contentTop);
            layoutParams.topMargin = contentTop;
        }
        llEmptyInfo.setLayoutParams(layoutParams);
    }

    /**
     * Multiplies the existing zoom rather than setting it outright, so each call compounds on top
     * of the previous one.
     */
    public static void applyTextZoom(WebSettings settings) {
        float scale = ResourcesUtils.getResources2().getConfiguration().fontScale;
        int unstyledTextDesiredPx = ResourcesUtils.getInteger(R.integer.conversation_desired_font_size_px);
        int unstyledTextActualPx = ResourcesUtils.getInteger(R.integer.conversation_unstyled_font_size_px);
        // The desired/actual step is integer division before the float font scale is applied. For
        // example, zoom 100, desired 16, actual 14 and scale 1.15: 1600 / 14 = 114, times 1.15
        // gives 131.1, which is truncated to 131.
        settings.setTextZoom((int) (settings.getTextZoom() * unstyledTextDesiredPx / unstyledTextActualPx * scale));
    }
}
