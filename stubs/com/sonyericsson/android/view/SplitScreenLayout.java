package com.sonyericsson.android.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the Sony Ericsson framework's split screen layout (served by no registry), which the email split
 * screen {@code activity/SplitScreenActivity} holds: a row of two panes, its first child the left pane and its second
 * the right one. With the split mode on (and the layout enabled, in landscape) both panes show side by side (state
 * {@link #STATE_BOTH}); otherwise one pane fills the row, the left ({@link #STATE_LEFT}) or the right
 * ({@link #STATE_RIGHT}). The mode (0 off, 1 on) is kept in the app's preferences by loadSettings/saveSettings.
 */
public class SplitScreenLayout extends LinearLayout {
    /** Told the state after each change: {@link #STATE_LEFT}, {@link #STATE_BOTH} or {@link #STATE_RIGHT}. */
    public interface Callback {
        void onSplitStateChanged(int state);
    }

    public static final int STATE_LEFT = -1;
    public static final int STATE_BOTH = 0;
    public static final int STATE_RIGHT = 1;

    private static final String PREFS = "split_screen_layout";
    private static final String KEY_MODE = "mode";
    private static final String KEY_RIGHT_SHOWN = "right_shown";

    private Callback mCallback;
    private int mMode = 1;
    private boolean mEnabled = true;
    private boolean mRightShown;
    private boolean mLandscape;

    public SplitScreenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /** Whether both panes show side by side. */
    public boolean isSplitScreenEnabled() {
        return mEnabled && mMode == 1 && mLandscape;
    }

    public boolean isLeftPaneVisible() {
        return isSplitScreenEnabled() || !mRightShown;
    }

    public boolean isRightPaneVisible() {
        return isSplitScreenEnabled() || mRightShown;
    }

    /**
     * Shows the left pane.
     * @return true if that changed what is shown (the right pane filled the row before)
     */
    public boolean showLeftPane() {
        boolean changed = !isLeftPaneVisible();
        mRightShown = false;
        update();
        return changed;
    }

    /** Shows the right pane (beside the left one in split mode). */
    public void showRightPane() {
        mRightShown = true;
        update();
    }

    public void enableSplitLayout(boolean enable) {
        mEnabled = enable;
        update();
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
        update();
    }

    public void doConfigurationChanged(Configuration newConfig) {
        mLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        update();
    }

    public void loadSettings() {
        mMode = prefs().getInt(KEY_MODE, mMode);
        update();
    }

    public void saveSettings() {
        prefs().edit().putInt(KEY_MODE, mMode).apply();
    }

    public Bundle saveState() {
        Bundle state = new Bundle();
        state.putInt(KEY_MODE, mMode);
        state.putBoolean(KEY_RIGHT_SHOWN, mRightShown);
        return state;
    }

    public void restoreState(Bundle state) {
        if (state != null) {
            mMode = state.getInt(KEY_MODE, mMode);
            mRightShown = state.getBoolean(KEY_RIGHT_SHOWN, mRightShown);
            update();
        }
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        update();
    }

    private void update() {
        boolean left = isLeftPaneVisible();
        boolean right = isRightPaneVisible();
        if (getChildCount() >= 2) {
            setPane(getChildAt(0), left);
            setPane(getChildAt(1), right);
        }
        if (mCallback != null) {
            mCallback.onSplitStateChanged(left && right ? STATE_BOTH : right ? STATE_RIGHT : STATE_LEFT);
        }
    }

    private static void setPane(View pane, boolean visible) {
        LayoutParams params = (LayoutParams) pane.getLayoutParams();
        params.width = 0;
        params.weight = 1;
        pane.setLayoutParams(params);
        pane.setVisibility(visible ? VISIBLE : GONE);
    }
}
