/*
 * Shows an empty-state panel with an optional icon, a title, a tips text and a button, and places
 * it vertically in the space left below an app bar. A caller first calls showEmptyView to say
 * which parts have content, then postAdjustLayout, which runs adjustLayout later from the view's
 * message queue, when measured sizes are available. adjustLayout picks one of three layouts from
 * the measured height and width: no icon, a shrunk icon or a full-size icon. It then sets the
 * content view's top margin to match. The button calls an OnAddEmailListener when one is set and
 * otherwise opens the system Wi-Fi settings.
 */
package com.android.email.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;

import com.android.email.R;
import com.android.email.utils.LogUtils;
import com.android.email.utils.ResourcesUtils;
import com.garberex.appcompat.textutil.COUIChangeTextUtil;
import com.google.android.material.appbar.AppBarLayout;

public class ScheduleEmptyView extends LinearLayout {
    @VisibleForTesting
    TextView emptyText;
    @VisibleForTesting
    TextView emptyTextTips;
    @VisibleForTesting
    ImageView emptyIcon;
    @VisibleForTesting
    Button emptyButton;
    @VisibleForTesting
    View emptyTextTipsFooter;
    private View contentView;

    /**
     * Whether the last adjustLayout found room for the icon. It is false until the first pass, so
     * a showEmptyView call before then makes its parts INVISIBLE rather than VISIBLE.
     */
    private boolean hasIconLayout = false;
    /**
     * hasIcon, hasText and hasTips record which parts the last showEmptyView call supplied, judged
     * by their resource ids being non-zero.
     */
    private boolean hasIcon = false;
    private boolean hasText = false;
    private boolean hasTips = false;
    /**
     * When true, adjustLayout restarts the icon's animated drawable after each pass; showEmptyView
     * resets it to false.
     */
    private boolean animateIcon = false;

    private OnAddEmailListener addEmailListener;

    public ScheduleEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Prefers the registered listener; without one it starts the system Wi-Fi settings screen from
     * this view's context.
     */
    private void onButtonClicked(View view) {
        if (addEmailListener != null) {
            addEmailListener.onAddEmail();
        } else {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            getContext().startActivity(intent);
        }
    }

    /**
     * Splits the measured height into the app bar part and the empty area below it. It compares
     * that area with the dimension thresholds to decide whether the icon fits and how large it is.
     * The content view's top margin always includes the app bar height, so the content starts
     * below the bar.
     */
    private void adjustLayout(AppBarLayout appBarLayout) {
        int appBarLayoutHeight;
        // A missing app bar counts as zero height, so the whole view becomes the empty area.
        if (appBarLayout != null) {
            appBarLayoutHeight = appBarLayout.getMeasuredHeight();
        } else {
            appBarLayoutHeight = 0;
        }
        final int minEmptyHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.min_empty_height_with_icon);
        final int emptyHeight = getMeasuredHeight() - appBarLayoutHeight;
        final View view = getContentView();
        final LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        final int contentHeightNoIcon = calculateContentHeightNoIcon();
        int contentMarginTop;
        // Too short for any icon, so the icon is hidden and the rest is centered. For example,
        // emptyHeight 300, content 200 and app bar 100 give (300 - 200) / 2 + 100 = 150. The max
        // with 0 keeps the content from starting above the empty area when it is taller than the
        // space.
        if (emptyHeight <= minEmptyHeight) {
            hasIconLayout = false;
            setEmptyVisibility(View.GONE);
            contentMarginTop = Math.max(((emptyHeight - contentHeightNoIcon) / 2), 0) + appBarLayoutHeight;
            LogUtils.debug("ScheduleEmptyView", "postDelayDraw small topMargin: %d appBarHeight: %d emptyHeight: %d calculateContentNoContainerIcon: %d",
                    contentMarginTop, appBarLayoutHeight, emptyHeight, contentHeightNoIcon);
            layoutParams.topMargin = contentMarginTop;
        } else {
            int midEmptyHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.mid_empty_height_with_icon);
            int midEmptyWidth = ResourcesUtils.getDimensionPixelSize(R.dimen.mid_empty_width_with_icon);
            int iconWidth;
            int iconHeight;
            // Below either the mid width or the mid height, the icon is shrunk to three fifths of
            // its default size. For example, a 200 px default becomes 120 px by integer division.
            if (getMeasuredWidth() < midEmptyWidth || emptyHeight < midEmptyHeight) {
                iconWidth = 3 * ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_width) / 5;
                iconHeight = 3 * ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_height) / 5;
                // Space left above the block when the shrunk icon and the rest are centered
                // together; a negative value means they don't fit.
                final int withoutIconTop = (emptyHeight - iconHeight - contentHeightNoIcon) / 2;
                if (withoutIconTop < 0) { // 图标无法显示
                    hasIconLayout = false;
                    // Centers the content without the icon instead. The value may be negative here
                    // and is clamped at zero further down.
                    contentMarginTop = (emptyHeight - contentHeightNoIcon) / 2;
                } else {// 有图标空页面也可以正常显示
                    hasIconLayout = true;
                    contentMarginTop = withoutIconTop;
                }
            } else {
                iconWidth = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_width);
                iconHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.iv_empty_default_height);
                // Full-size icon: calculateContentTop places the whole block so its center sits at
                // 45% of the empty area.
                contentMarginTop = calculateContentTop(emptyHeight, iconHeight);
                hasIconLayout = true;
            }
            // The icon is shown only when showEmptyView supplied one and this pass found room for
            // it.
            if (hasIcon && hasIconLayout) {
                setEmptyVisibility(View.VISIBLE);
            } else {
                setEmptyVisibility(View.GONE);
            }
            // The icon size is written even when the icon is hidden, so a later pass that shows it
            // uses the size chosen here.
            LinearLayout.LayoutParams params = (LayoutParams) emptyIcon.getLayoutParams();
            params.width = iconWidth;
            params.height = iconHeight;
            emptyIcon.setLayoutParams(params);
            // Clamping comes before adding the bar height, so the content never starts above the
            // bottom of the app bar.
            contentMarginTop = Math.max(contentMarginTop, 0) + appBarLayoutHeight;
            LogUtils.debug("ScheduleEmptyView", "postDelayDraw normal topMargin: %d appBarHeight: %d emptyHeight: %d calculateContentNoContainerIcon: %d",
                    contentMarginTop, appBarLayoutHeight, emptyHeight, contentHeightNoIcon);
            layoutParams.topMargin = contentMarginTop;
        }
        // 确保空布局显示
        emptyButton.setVisibility(View.VISIBLE);
        // This lifts the INVISIBLE state that showEmptyView sets while no icon layout was known;
        // tips follow hasTips instead.
        emptyText.setVisibility(View.VISIBLE);
        emptyTextTips.setVisibility(hasTips ? View.VISIBLE : View.GONE);
        // Setting the params again requests a relayout with the new top margin.
        view.setLayoutParams(layoutParams);
        if (animateIcon) {
            restartIconAnimation();
        }
    }

    /**
     * Stops and then starts, so the animation plays from the beginning; drawables of other types
     * are left alone.
     */
    private void restartIconAnimation() {
        if (emptyIcon != null) {
            Drawable drawable = emptyIcon.getDrawable();
            if (drawable instanceof AnimatedVectorDrawable) {
                AnimatedVectorDrawable avd = (AnimatedVectorDrawable) drawable;
                avd.stop();
                avd.start();
            }
        }
    }

    @VisibleForTesting
    int calculateContentHeightNoIcon() {
        int absConversationHeight = 0;
        if (emptyText != null && emptyText.getVisibility() != View.GONE) {
            absConversationHeight = emptyText.getMeasuredHeight();
        }
        if (emptyTextTips.getVisibility() != View.GONE) {
            int tipsHeight = emptyTextTips.getMeasuredHeight();
            int maxTipsHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.conversation_list_empty_scroll_view_max_height);
            tipsHeight = Math.min(tipsHeight, maxTipsHeight);
            absConversationHeight += tipsHeight;
        }
        if (emptyButton.getVisibility() != View.GONE) {
            int topMargin = ResourcesUtils.getDimensionPixelSize(R.dimen.conversation_list_empty_button_margin_top);
            int btnHeight = emptyButton.getMeasuredHeight() + topMargin;
            absConversationHeight += btnHeight;
        }

        int tipsPadding = ResourcesUtils.getDimensionPixelSize(R.dimen.conversation_list_empty_tips_padding_top);
        absConversationHeight += tipsPadding;
        LogUtils.debug("ScheduleEmptyView", "calculateContentNoContainerIcon emptyContentHeight: %d", absConversationHeight);
        return absConversationHeight;
    }

    @VisibleForTesting
    int calculateContentTop(int emptyHeight, int iconHeight) {
        int absConversationHeight = 0;
        if (emptyIcon != null && emptyIcon.getVisibility() != View.GONE) {
            absConversationHeight = iconHeight;
        }
        if (emptyText != null && emptyText.getVisibility() != View.GONE) {
            absConversationHeight += emptyText.getMeasuredHeight();
        }
        if (emptyTextTips.getVisibility() != View.GONE) {
            int tipsHeight = emptyTextTips.getMeasuredHeight();
            int maxTipsHeight = ResourcesUtils.getDimensionPixelSize(R.dimen.conversation_list_empty_scroll_view_max_height);
            tipsHeight = Math.min(tipsHeight, maxTipsHeight);
            absConversationHeight += tipsHeight;
        }
        if (emptyButton.getVisibility() != View.GONE) {
            int topMargin = ResourcesUtils.getDimensionPixelSize(R.dimen.conversation_list_empty_button_margin_top);
            int btnHeight = emptyButton.getMeasuredHeight() + topMargin;
            absConversationHeight += btnHeight;
        }
        int tipsPadding = ResourcesUtils.getDimensionPixelSize(R.dimen.conversation_list_empty_tips_padding_top);
        int emptyContentHeight = absConversationHeight += tipsPadding;
        int emptyContentMarginTop = (int) (emptyHeight * 0.45f - emptyContentHeight / 2.0f);
        LogUtils.debug("ScheduleEmptyView", "calculateContentTop emptyHeight: %d emptyContentHeight: %d contentTop: %d", emptyHeight, emptyContentHeight, emptyContentMarginTop);
        return emptyContentMarginTop;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Defers adjustLayout through the view's message queue by delayTime milliseconds, because
     * adjustLayout reads measured sizes. The app bar is measured when the task runs, not at the
     * time of this call.
     */
    public void postAdjustLayout(final AppBarLayout appBarLayout, long delayTime) {
        postDelayed(() -> adjustLayout(appBarLayout), delayTime);
    }

    /**
     * Takes resource ids, and btnText is also used as a string resource id. A zero id for icon,
     * title or tips marks that part absent: it is made GONE with its text cleared, so it drops out
     * of the height sums. Present parts become VISIBLE only if the last adjustLayout found room
     * for an icon; otherwise they stay INVISIBLE until the next pass. Nothing changes if inflation
     * did not find all four views.
     */
    public void showEmptyView(int iconRes, int id, int tipsResId, int btnText) {
        if (emptyButton == null || emptyIcon == null || emptyText == null || emptyTextTips == null) {
            LogUtils.debug("ScheduleEmptyView", "showEmptyView view is null");
            return;
        }
        animateIcon = false;
        emptyButton.setVisibility(hasIconLayout ? View.VISIBLE : View.INVISIBLE);
        emptyButton.setText(btnText);
        if (iconRes != 0) {
            this.hasIcon = true;
        } else {
            this.hasIcon = false;
        }
        if (hasIcon) {
            emptyIcon.setVisibility(hasIconLayout ? View.VISIBLE : View.INVISIBLE);
            emptyIcon.setImageResource(iconRes);
        } else {
            emptyIcon.setVisibility(View.GONE);
        }
        if (id != 0) {
            hasText = true;
        } else {
            hasText = false;
        }
        if (hasText) {
            emptyText.setVisibility(hasIconLayout ? View.VISIBLE : View.INVISIBLE);
            emptyText.setText(id);
        } else {
            emptyText.setText(null);
            emptyText.setVisibility(View.GONE);
        }
        if (tipsResId != 0) {
            hasTips = true;
        } else {
            hasTips = false;
        }
        if (hasTips) {
            emptyTextTips.setVisibility(hasIconLayout ? View.VISIBLE : View.INVISIBLE);
            emptyTextTips.setText(tipsResId);
        } else {
            emptyTextTips.setText(null);
            emptyTextTips.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers the click handler that onDetachedFromWindow removes, so a view detached and
        // attached again still responds.
        emptyButton.setOnClickListener(this::onButtonClicked);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        emptyButton.setOnClickListener(null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(R.id.empty_view_content);
        emptyIcon = findViewById(R.id.empty_icon);
        emptyText = findViewById(R.id.empty_text);
        emptyTextTips = findViewById(R.id.empty_text_tips);
        emptyTextTipsFooter = findViewById(R.id.empty_text_tips_footer);
        emptyButton = findViewById(R.id.empty_btn);
        COUIChangeTextUtil.adaptFontSize(emptyButton, 4);
        emptyButton.setOnClickListener(this::onButtonClicked);
    }

    /**
     * Takes a View visibility constant and applies it to the icon only; the other parts are
     * untouched.
     */
    public void setEmptyVisibility(int view) {
        if (emptyIcon != null) {
            emptyIcon.setVisibility(view);
        }
    }

    public void setOnAddEmailListenerListener(OnAddEmailListener listener) {
        addEmailListener = listener;
    }

    /**
     * Replaces the button's default action of opening the Wi-Fi settings.
     */
    public interface OnAddEmailListener {
        void onAddEmail();
    }
}
