package com.android.email.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.VisibleForTesting;

import com.android.email.R;
import com.android.email.oplusui.activity.SettingsAct;
import com.android.email.providers.Account;
import com.android.email.utils.LogUtils;
import com.android.email.utils.NetworkUtils;
import com.android.email.utils.ResourcesUtils;
import com.android.emailcommon.provider.EmailContent;
import com.garberex.appcompat.tintimageview.COUITintUtil;
import com.garberex.appcompat.tips.def.COUIDefaultTopTips;

import java.util.ArrayList;
import java.util.List;

/**
 * Top tip bar that shows one tip at a time. An auto-hide tip is dismissed after mMaxDuration, and
 * once hidden it falls back to the no-network tip when the device is offline.
 */
public class ActionableTipBar extends COUIDefaultTopTips {
    private static final String LOG_TAG = "ActionableTipBar";
    private boolean autoHide;

    /**
     * Set only by showWithTag; a plain show() keeps whatever tag came before.
     */
    String mTipKey = "";

    private long mMaxDuration;

    /**
     * Operation associated with action button
     */
    private ToastBarOperation mOperation;

    /**
     * True if toast bar is currently hidden.
     */
    private boolean mHidden = true;

    /**
     * Listeners notified when the visibility changes.
     */
    private List<OnVisibilityChangeListener> mVisibilityListeners =
            new ArrayList<>();

    /**
     * Compared with ViewMode.isSearchMode; no tip is shown while this is a search mode.
     */
    private int mViewMode = 0;

    @VisibleForTesting
    CharSequence mDescriptionText = "";

    /**
     * Interface for passing a callback from the view container to the ActionableTipBar to
     * perform when the action of the ActionableTipBar is clicked.
     */
    public interface ActionClickedListener {
        /**
         * The action on the ActionableTipBar has been clicked.
         */
        void onActionClicked(Context context);
    }

    public void addVisibilityListener(OnVisibilityChangeListener listener) {
        mVisibilityListeners.add(listener);
    }

    public void removeVisibilityListener(OnVisibilityChangeListener listener) {
        mVisibilityListeners.remove(listener);
    }

    public interface OnVisibilityChangeListener {
        void onVisibilityChanged(boolean visible);
    }

    public ActionableTipBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Delay in milliseconds before an auto-hide tip dismisses itself.
        mMaxDuration = getResources().getInteger(R.integer.toast_bar_max_duration_ms);
    }

    /**
     * A timer hide counts as a non-user dismissal, so the operation's onDismissed() runs.
     */
    private final Runnable mHideMessageRunnable = () -> autoDismiss();

    /**
     * Bound to the looper of the constructing thread, so the view must be built on a thread that
     * has one.
     */
    private final Handler mHandler = new Handler();

    private ActionClickedListener getConnectClickedListener() {
        return (context) -> openWifiSettings(context);
    }

    private ActionClickedListener getAccountSettingsListener(Account account) {
        return (context) -> openAccountSettings(account, context);
    }

    private static void openWifiSettings(Context context) {
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
        context.startActivity(intent);
    }

    private void openAccountSettings(Account account, Context context) {
        SettingsAct.openAccountSettings(getContext(), account, true);
    }

    private void autoDismiss() {
        // The timer can fire after a manual hide; this guard turns it into a no-op.
        if (!mHidden) {
            hide(true, false);
        }
    }

    /**
     * @param shouldHide whether the click action should completely hide the toast
     */
    private void onActionClicked(ToastBarOperation op, ActionClickedListener listener,
            boolean shouldHide,View v) {
        // An operation that handles clicks takes precedence; otherwise the listener must be
        // non-null.
        if (op != null && op.handlesActionClick()) {
            op.onActionClicked(getContext());
        } else {
            listener.onActionClicked(getContext());
        }

        // Counts as a user action, so onDismissed() is not called for this hide.
        if (shouldHide) {
            hide(true, true);
        }
    }

    private void onWifiSettingsClicked(View view) {
        Intent intent = new Intent("android.settings.WIFI_SETTINGS");
        getContext().startActivity(intent);
    }

    private void showToast(){
        LogUtils.debug(LOG_TAG, "popupToast.");
        setVisibility(View.VISIBLE);
    }

    private void hideToast(){
        LogUtils.debug(LOG_TAG, "pushDownToast.");
        setVisibility(View.GONE);
    }

    private void setActionClickListener(View.OnClickListener listener) {
        // The listener covers the whole bar, not only a button.
        setOnClickListener(listener);
    }

    /**
     * Return true if the toast is set to auto hide after a period of time.
     */
    public boolean isAutoHide() {
        return autoHide;
    }

    /**
     * Return the operation associated with the visible tip bar, or <code>null</code> if none.
     */
    public ToastBarOperation getOperation() {
        return mOperation;
    }

    /**
     * Return the contents of the description text field.
     */
    public CharSequence getText() {
        return mDescriptionText;
    }

    /**
     * @param tag hides only if this differs from the tag the tip bar was shown with
     */
    public void hideIfTagChanged(boolean animate, String tag) {
        // TextUtils.equals treats two nulls as equal, so a null tag never hides a tip shown with a
        // null tag.
        if (!TextUtils.equals(mTipKey, tag)) {
            hide(animate, false);
        }
    }

    /**
     * Hides the toast
     *@param userAction whether the user explicitly dismissed the toast by hitting the action
     *        button. As opposed to, i.e. flipping folders, hiding due to connection loss.
     */
    public void hide(boolean animate, boolean userAction) {
        mHidden = true;
        // Done even when already gone, so a pending auto-hide can never fire against a later tip.
        mHandler.removeCallbacks(mHideMessageRunnable);
        // onDismissed and the fallback run only on a real visible-to-gone change, never twice for
        // one tip.
        if (getVisibility() == View.VISIBLE) {
            setActionClickListener(null);
            hideToast();
            if (!userAction && mOperation != null) {
                mOperation.onDismissed();
            }
            // An auto-hidden tip falls back to the connection tip if needed.
            if (autoHide) {
                // mHidden is already true, so show() accepts the no-network tip here.
                showIfUnconnected();
            }
        }
    }

    /**
     * Hides if the network is connected and the tip is not set to auto hide. Else, does nothing
     */
    public void hideIfConnected() {
        // A non-auto-hide tip stays while offline, and an auto-hide tip is left to its timer.
        if (!autoHide && NetworkUtils.isNetworkConnected()) {
            hide(false /* animate */, false /* userAction */);
        }
    }

    /**
     * Configure the text view for marquee.
     */
    @VisibleForTesting
    void setupMarquee() {
        final TextView text = (TextView) findViewById(R.id.title);
        if (text != null) {
            text.setMaxLines(1);
            text.setSingleLine(true);
            text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // -1 repeats the marquee forever; the title scrolls only while it holds focus.
            text.setMarqueeRepeatLimit(-1);
            text.setFocusableInTouchMode(true);
            text.setFocusable(true);
            text.requestFocus();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Listeners are dropped, so owners must add them again if the view is reattached.
        mHandler.removeCallbacks(mHideMessageRunnable);
        mVisibilityListeners.clear();
        setActionClickListener(null);
        super.onDetachedFromWindow();
    }

    /**
     * Set up the marquee of the text view after measure.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs on every measure pass, so the title asks for focus again each time.
        setupMarquee();
    }

    public void setCurrentViewMode(int mode) {
        mViewMode = mode;
    }

    @VisibleForTesting
    void setDescriptionText(CharSequence descriptionText) {
        setTipsText(descriptionText);
        mDescriptionText = descriptionText;
    }

    /**
     * @param tipLevel 1 shows a tinted warning icon, 2 a plain notification icon
     */
    @VisibleForTesting
    void setTipLevel(int tipLevel) {
        // Any other level leaves the icon and colour of the previous tip. Both known levels clear
        // the buttons.
        switch (tipLevel) {
            case 2:
                setStartIcon(ResourcesUtils.getDrawable(R.drawable.ic_notification));
                setTipsTextColor(ResourcesUtils.getColor(R.color.color_primary_neutral));
                setPositiveButton("");
                setNegativeButton("");
                break;
            case 1:
                Drawable drawable = ResourcesUtils.getDrawable(R.drawable.ic_notification_warning);
                int color = ResourcesUtils.getColor(R.color.common_text_color_error);
                COUITintUtil.tintDrawable(drawable,color);
                setStartIcon(drawable);
                setTipsTextColor(color);
                setPositiveButton("");
                setNegativeButton("");
                break;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Repeated calls with the same value notify no one.
        if (visibility == getVisibility()) {
            return;
        }
        super.setVisibility(visibility);

        for (OnVisibilityChangeListener listener : mVisibilityListeners) {
            // INVISIBLE and GONE both report false.
            listener.onVisibilityChanged(visibility == VISIBLE);
        }
    }

    public void show(ActionClickedListener actionClickListener,
                     CharSequence description,
                     boolean replaceVisibleToast,
                     boolean autoHide,
                     ToastBarOperation operation,
                     int tipLevel){
        // Calling show again to switch mode, visibility, and set listeners.
        if ((mHidden == false && replaceVisibleToast != true) || ViewMode.isSearchMode(mViewMode)) {
            // Reached when a tip is visible and replacing is not requested, or in search mode; no
            // state changes.
            LogUtils.debug(LOG_TAG, "TipBar had been shown. mHidden = %b, replaceVisibleToast = %b",
                    mHidden, replaceVisibleToast);
            return;
        }
        this.autoHide = autoHide;
        // Stops the timer of the previous tip from hiding this one early.
        mHandler.removeCallbacks(mHideMessageRunnable);
        // Ensure operation is updated
        mOperation = operation;
        // The click hides the bar only for auto-hide tips.
        setActionClickListener(
                (view) -> onActionClicked(operation, actionClickListener, autoHide, view));
        setTipLevel(tipLevel);
        setDescriptionText(description);
        announceForAccessibility(description);
        // Replacing a visible tip only swaps its contents, with no second visibility change.
        if (mHidden) {
            // Make the tip bar visible.
            mHidden = false;
            showToast();
        }
        if (autoHide) {
            // For example, a 5000 ms resource value hides the tip five seconds after the latest
            // show().
            mHandler.postDelayed(mHideMessageRunnable, mMaxDuration);
        }
        LogUtils.debug(LOG_TAG, "show tip bar and desc: %s", description);
    }

    public void showWithTag(ActionClickedListener actionClickListener,
            CharSequence description,
            boolean replaceVisibleToast,
            boolean autoHide,
            ToastBarOperation operation,
            int tipLevel,
            String tag) {
        // Recorded even when show() declines, so the tag can differ from the tip actually on
        // screen.
        mTipKey = tag;
        show(actionClickListener, description, replaceVisibleToast, autoHide, operation, tipLevel);
    }

    public void showIfSyncClosed(Account account){
        if (ViewMode.isSearchMode(mViewMode)) {
            // Don't show in search mode.
            LogUtils.debug(LOG_TAG,"showIfSyncClosed in search type, return.");
            return;
        }
        String authority = EmailContent.AUTHORITY;
        // Shown when auto sync is off or the sync interval is -1. account must be non-null.
        if (!(ContentResolver.getSyncAutomatically(account.getAccountManagerAccount(), authority)
                && account.getSyncInterval() != -1)){
            // Nothing is shown offline, leaving room for the no-network tip.
            if (!NetworkUtils.isNetworkConnected()) {
                LogUtils.debug(LOG_TAG, "showIfSyncClosed network is not available.");
                return;
            }
            // Auto-hide replacing tip; when it hides, showIfUnconnected() runs.
            show(getAccountSettingsListener(account),
                    ResourcesUtils.getString(R.string.dialog_system_auto_sync_account_no_open),
                    true,
                    true,
                    null,
                    2);
        }
    }

    public void showIfUnconnected() {
        if (!NetworkUtils.isNetworkConnected() && !ViewMode.isSearchMode(mViewMode)){
            LogUtils.debug(LOG_TAG,"Network is not connected and network type is: %d",
                    NetworkUtils.getNetworkType());
            // Search mode is already excluded and replacing is requested, so this show() always
            // proceeds.
            show(getConnectClickedListener(),
                    ResourcesUtils.getString(R.string.no_mail_network_unavailable),
                    true,
                    false,
                    null,
                    1);
            // Buttons are set after show() because setTipLevel() clears them.
            setPositiveButton(ResourcesUtils.getString(R.string.menu_settings));
            setNegativeButton("");
            setPositiveButtonListener((view)-> onWifiSettingsClicked(view));
        } else {
            LogUtils.debug(LOG_TAG,"showIfUnconnected no need to show tip bar and hideIfConnected");
            // Reached when connected or in search mode; only a non-auto-hide tip is removed, and
            // only when connected.
            hideIfConnected();
        }
    }
}
