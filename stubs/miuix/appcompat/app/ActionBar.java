// Stand-in for the MIUIX UI library's ActionBar (Xiaomi's UI library, served by no registry): a fragment's own bar, the
// strip that the miuix Fragment stand-in puts above the fragment's content. It shows the title, or the custom view, as
// the display options say.
package miuix.appcompat.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ActionBar {
    private int icon;
    public static final int DISPLAY_SHOW_TITLE = androidx.appcompat.app.ActionBar.DISPLAY_SHOW_TITLE;
    public static final int DISPLAY_SHOW_CUSTOM = androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM;
    /** Kept among the options; the stand-in's bar draws no home or up button. */
    public static final int DISPLAY_SHOW_HOME = androidx.appcompat.app.ActionBar.DISPLAY_SHOW_HOME;
    public static final int DISPLAY_HOME_AS_UP = androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP;

    private final FrameLayout bar;
    private final TextView title;
    private TextView subtitle;
    private View customView;
    private int displayOptions = DISPLAY_SHOW_TITLE;

    public ActionBar(FrameLayout bar) {
        this.bar = bar;
        this.title = new TextView(bar.getContext());
        bar.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER_VERTICAL));
    }

    public void setCustomView(View view) {
        setCustomView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setCustomView(View view, ViewGroup.LayoutParams layoutParams) {
        if (customView != null) {
            bar.removeView(customView);
        }
        customView = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            bar.addView(view, layoutParams);
        }
        applyDisplayOptions();
    }

    public void setCustomView(int resId) {
        setCustomView(LayoutInflater.from(bar.getContext()).inflate(resId, bar, false));
    }

    public View getCustomView() {
        return customView;
    }

    public void setDisplayOptions(int options) {
        displayOptions = options;
        applyDisplayOptions();
    }

    /** Sets the options under the mask, keeping the others. */
    public void setDisplayOptions(int options, int mask) {
        setDisplayOptions((displayOptions & ~mask) | (options & mask));
    }

    public int getDisplayOptions() {
        return displayOptions;
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public CharSequence getTitle() {
        return title.getText();
    }

    /** The bar's own view (the strip above the fragment's content). */
    public View getActionBarView() {
        return bar;
    }

    /** A second line under the title; none until it is set. */
    public void setSubtitle(CharSequence text) {
        if (subtitle == null) {
            subtitle = new TextView(bar.getContext());
            bar.addView(subtitle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM));
        }
        subtitle.setText(text);
    }

    /** Whether a tap on the title reaches the bar's listener; the stand-in's title takes taps as set. */
    public void setTitleClickable(boolean clickable) {
        title.setClickable(clickable);
    }

    /** The listener of a tap on the subtitle (null: none). */
    public void setSubTitleClickListener(View.OnClickListener listener) {
        setSubtitle(getSubtitle());
        subtitle.setOnClickListener(listener);
    }

    /** The subtitle's view; the stand-in's bar has one subtitle, whatever the index. */
    public View getSubTitleView(int index) {
        return subtitle;
    }

    /** Puts the config's drawables around the subtitle's text (none: an empty config). */
    public void setSubTitleDrawable(TextViewDrawableConfig config) {
        setSubtitle(getSubtitle());
        config.applyTo(subtitle);
    }

    public CharSequence getSubtitle() {
        return subtitle == null ? null : subtitle.getText();
    }

    /** Whether the bar may expand into a big title; the stand-in's bar has one height, so it never does. */
    public void setResizable(boolean resizable) {
    }

    /** The bar goes out of sight; the content keeps the page. */
    public void hide() {
        bar.setVisibility(View.GONE);
    }

    /** Shows or hides the custom view (the DISPLAY_SHOW_CUSTOM option). */
    public void setDisplayShowCustomEnabled(boolean enabled) {
        setDisplayOptions(enabled ? displayOptions | DISPLAY_SHOW_CUSTOM : displayOptions & ~DISPLAY_SHOW_CUSTOM);
    }

    /** The bar's icon (kept; the stand-in's bar draws no icon). */
    public void setIcon(int resId) {
        icon = resId;
    }

    /** Sets the DISPLAY_HOME_AS_UP option (kept among the options; the stand-in's bar draws no up button). */
    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        setDisplayOptions(enabled ? displayOptions | DISPLAY_HOME_AS_UP : displayOptions & ~DISPLAY_HOME_AS_UP);
    }

    /** Shows or hides the title (the DISPLAY_SHOW_TITLE option). */
    public void setDisplayShowTitleEnabled(boolean enabled) {
        setDisplayOptions(enabled ? displayOptions | DISPLAY_SHOW_TITLE : displayOptions & ~DISPLAY_SHOW_TITLE);
    }

    private void applyDisplayOptions() {
        title.setVisibility((displayOptions & DISPLAY_SHOW_TITLE) != 0 ? View.VISIBLE : View.GONE);
        if (customView != null) {
            customView.setVisibility((displayOptions & DISPLAY_SHOW_CUSTOM) != 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** The context the bar's own views are made in, for the custom views inflated for it. */
    public android.content.Context getThemedContext() {
        return bar.getContext();
    }

    /** The standard mode: the bar shows its title or custom view, no tabs or list. */
    public static final int NAVIGATION_MODE_STANDARD = androidx.appcompat.app.ActionBar.NAVIGATION_MODE_STANDARD;

    /** The stand-in's bar has only the standard mode, which it always shows. */
    public void setNavigationMode(int mode) {
    }

    /** The stand-in's bar has no tabs: there are none to remove. */
    public void removeAllTabs() {
    }

    /** The bar's background. */
    public void setBackgroundDrawable(android.graphics.drawable.Drawable drawable) {
        bar.setBackground(drawable);
    }

    /** The size of a custom view in the bar. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
