package com.norvavio.multiwindow.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.widget.TextViewCompat;

/**
 * The title bar of the tablet screens, set as the custom view of the activity's action bar: a
 * start icon, the title with a subtitle and an unread count under it, and an end icon. Clicks go
 * to the ActionBarListener.
 */
public class ActionBarView {
    private final LinearLayout root;
    private final ImageView startIcon;
    private final TextView title;
    private final TextView subTitle;
    private final TextView unReadCount;
    private final ImageView endIcon;
    private final LinearLayout endContainer;
    private ActionBarListener listener;

    public ActionBarView(Context context) {
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        startIcon = new ImageView(context);
        startIcon.setOnClickListener(v -> {
            if (listener != null) {
                listener.startIconClick(v);
            }
        });
        root.addView(startIcon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(LinearLayout.VERTICAL);
        titles.setGravity(Gravity.CENTER);
        title = new TextView(context);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setOnClickListener(v -> {
            if (listener != null) {
                listener.titleClick(v);
            }
        });
        LinearLayout subLine = new LinearLayout(context);
        subLine.setOrientation(LinearLayout.HORIZONTAL);
        subLine.setGravity(Gravity.CENTER);
        subTitle = new TextView(context);
        subTitle.setSingleLine(true);
        subTitle.setVisibility(View.GONE);
        unReadCount = new TextView(context);
        unReadCount.setVisibility(View.GONE);
        subLine.addView(subTitle);
        subLine.addView(unReadCount);
        titles.addView(title);
        titles.addView(subLine);
        root.addView(titles, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        endContainer = new LinearLayout(context);
        endContainer.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        endIcon = new ImageView(context);
        endIcon.setOnClickListener(v -> {
            if (listener != null) {
                listener.endIconClick(v);
            }
        });
        endContainer.addView(endIcon);
        root.addView(endContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setActionBarListener(ActionBarListener listener) {
        this.listener = listener;
    }

    public View getView() {
        return root;
    }

    /**
     * Gives the start and end sides the same width, so that the title stays in the middle of the
     * bar whichever icons show. Called once the bar is laid out.
     */
    public void syncAlignment() {
        int side = Math.max(startIcon.getVisibility() == View.GONE ? 0 : startIcon.getWidth(),
                endContainer.getWidth());
        startIcon.setMinimumWidth(side);
        endContainer.setMinimumWidth(side);
    }

    public void setTitle(@StringRes int resId) {
        title.setText(resId);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /**
     * The title's text appearance, a style resource.
     */
    public void setTitleType(int type) {
        TextViewCompat.setTextAppearance(title, type);
    }

    public void setSubTitle(String text) {
        subTitle.setText(text);
    }

    public void setSubTitle(@StringRes int resId) {
        subTitle.setText(resId);
    }

    public void setUnReadCount(String count) {
        unReadCount.setText(count);
    }

    public void setStartIcon(@DrawableRes int resId) {
        startIcon.setImageResource(resId);
    }

    public void setStartContentDescription(String des) {
        startIcon.setContentDescription(des);
    }

    public void setEndIcon(@DrawableRes int resId, String des) {
        endIcon.setImageResource(resId);
        endIcon.setContentDescription(des);
    }

    public void setEndIcon(Drawable drawable, String des) {
        endIcon.setImageDrawable(drawable);
        endIcon.setContentDescription(des);
    }

    public void setEndIconScaleType(ImageView.ScaleType scaleType) {
        endIcon.setScaleType(scaleType);
    }

    public void setSubTitleVisible(boolean visible) {
        subTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleVisible(boolean visible) {
        title.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setUnReadVisible(boolean visible) {
        unReadCount.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEndIconVisible(boolean visible) {
        setEndIconVisible(visible ? View.VISIBLE : View.GONE);
    }

    public void setEndIconVisible(int visibility) {
        endIcon.setVisibility(visibility);
    }

    public void setStartIconVisible(boolean visible) {
        setStartIconVisible(visible ? View.VISIBLE : View.GONE);
    }

    public void setStartIconVisible(int visibility) {
        startIcon.setVisibility(visibility);
    }

    /**
     * Shows or hides the whole end side: its icon and whatever else it holds.
     */
    public void setEndAllVisible(boolean visible) {
        endContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The start side's icon, the widget of the bar's start action. */
    public View getStartView() {
        return startIcon;
    }

    /** The end side's icon, the widget of the bar's end action. */
    public View getEndView() {
        return endIcon;
    }
}
