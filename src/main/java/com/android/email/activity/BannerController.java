/*
 * Shows a one-line message banner that slides in from above by animating its top margin, and can
 * launch an intent when dismissed. show composes the text, optionally adding an account name and a
 * renew-password suffix colored from a resource. It does nothing while a banner is already up.
 * dismiss hides the banner; if show or dismiss(Intent) stored an intent, it clears the cached
 * exception type for that intent's account and starts the intent. Both paths go through
 * slideBanner, which cancels any running slide and animates from the current margin.
 */
package com.android.email.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.android.email.R;
import com.android.emailcommon.utility.IntentUtilities;

/**
 * Controller for a banner that slides in to show a message.
 */
public class BannerController {

    private static final int ANIMATION_DURATION = 100; // ms

    /**
     * ObjectAnimator resolves this name to the public setBannerYAnim setter, so renaming either
     * one stops the slide.
     */
    private static final String PROP_SET_BANNER_Y = "bannerYAnim";

    /**
     * A resource id of 0 means no renew-password suffix is wanted.
     */
    private static final int NO_RESOURCE = 0;

    private static final TimeInterpolator INTERPOLATOR =
        new DecelerateInterpolator(1.5f);

    private final TextView mBannerView;
    /**
     * Cancelled before each new slide so an unfinished one cannot keep moving the margin.
     */
    private Animator mLastAnimator;
    /**
     * Gates both show and dismiss: a second show before dismiss changes nothing and returns false.
     */
    private boolean mShown;

    /**
     * Launched by dismiss; replaced by every successful show, even with null.
     */
    private Intent mIntent;

    // Context and color to use to display the banner's error message suffix.
    private Activity mActivity;
    private int mErrorSuffixColor;

    /**
     * The banner starts hidden and shifted up by the view's height; the suffix color is read once
     * here.
     */
    public BannerController(Activity activity, TextView bannerView) {
        mActivity = activity;
        mBannerView = bannerView;
        // Always set the Y position of the banner
        setBannerYAnim(-mBannerView.getHeight());
        mBannerView.setVisibility(View.GONE);
        Context appContext = activity.getApplicationContext();
        Resources res = appContext.getResources();
        mErrorSuffixColor = res.getColor(R.color.amazon_orange);
    }

    /**
     * Requires the banner's layout params to be MarginLayoutParams; the top margin is its vertical
     * position.
     */
    private int getBannerY() {
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) mBannerView.getLayoutParams();
        return params.topMargin;
    }

    /**
     * Called by the animator on each frame through the property name; requestLayout is needed for
     * the new margin to take effect.
     */
    public void setBannerYAnim(int y) {
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) mBannerView.getLayoutParams();
        params.topMargin = y;
        mBannerView.requestLayout();
    }

    /** Shows the message alone (no blocked intent to renew a password, no account name). */
    public boolean show(String bannerMessage) {
        return show(bannerMessage, null, NO_RESOURCE, null);
    }

    /**
     * Returns true only when the banner was hidden and is now shown. E.g. message "Sync failed",
     * account "x" and suffix " Fix" give "Sync failed (x) Fix", with characters 15 to 19 colored.
     */
    public boolean show(String bannerMessage, Intent blockedIntent, int renewPasswordResId,
            String accountName) {
        boolean result = false;
        if (!mShown) {
            // compose the full message the user will see
            StringBuilder banner = new StringBuilder(bannerMessage);
            if (accountName != null) {
                banner.append(" (").append(accountName).append(')');
            }

            // only append renew password resource if given with blocked intent
            String renewPassword = null;
            // The string is looked up whenever an id is given, but used only when a blocked intent
            // is given too.
            if (renewPasswordResId != NO_RESOURCE) {
                renewPassword = mActivity.getString(renewPasswordResId);
            }

            if (blockedIntent != null && !TextUtils.isEmpty(renewPassword)) {
                // append renew password suffix to main error message
                banner.append(renewPassword);

                // colorize the suffix
                int formatEnd = banner.length();
                // The suffix was just appended, so it covers the last renewPassword.length()
                // characters: for a 19-character text with a 4-character suffix, 15 to 19.
                int formatBegin = formatEnd - renewPassword.length();
                Spannable wordtoSpan = new SpannableString(banner.toString());
                wordtoSpan.setSpan(new ForegroundColorSpan(mErrorSuffixColor),
                        formatBegin, formatEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                mBannerView.setText(wordtoSpan);
            } else {
                mBannerView.setText(banner.toString());
            }

            mShown = true;
            mBannerView.setVisibility(View.VISIBLE);
            mIntent = blockedIntent;
            // Slides to margin 0, the fully visible position, starting from wherever the margin
            // currently is.
            slideBanner(0);
            result = true;
        }
        return result;
    }

    /**
     * Send an accessibility event so TalkBack will read the current banner text.
     * @param eventType
     */
    public void sendAccessibilityEvent(int eventType) {
        if (mBannerView != null) {
            mBannerView.sendAccessibilityEvent(eventType);
        }
    }

    /**
     * No effect while hidden, so the stored intent is launched at most once per show.
     */
    public void dismiss() {
        if (mShown) {
            mShown = false;
            slideBanner(-mBannerView.getHeight());
            mBannerView.setVisibility(View.GONE);
            if (mIntent != null) {
                // An account id of -1 from the intent clears the cached exception type of every
                // account; any other id clears just that account.
                long accountId = IntentUtilities.getAccountId(mIntent);

                // clear the exception cache
                if (accountId == -1L) {
                    EmailActivity.clearExceptionTypeForAllAccounts(mActivity);
                } else {
                    EmailActivity.clearExceptionTypeForAccount(mActivity, accountId);
                }

                // Started only after the exception cache is cleared.
                mActivity.startActivity(mIntent);
            }
        }
    }

    /**
     * Replaces the stored intent even when the banner is hidden; it is launched only if a banner
     * is showing.
     */
    public void dismiss(Intent blockIntent) {
        mIntent = blockIntent;
        dismiss();
    }

    /**
     * Animating from the current top margin means a reversal mid-slide continues from where the
     * banner is instead of jumping.
     */
    private void slideBanner(int dstY) {
        if (mLastAnimator != null) {
            mLastAnimator.cancel();
        }
        // Always set the Y position of the banner
        PropertyValuesHolder slide = PropertyValuesHolder.ofInt(PROP_SET_BANNER_Y,
                getBannerY(), dstY);
        ObjectAnimator slider = ObjectAnimator.ofPropertyValuesHolder(this, slide);
        slider.setDuration(ANIMATION_DURATION);
        slider.setInterpolator(INTERPOLATOR);
        mLastAnimator = slider;
        slider.start();
    }
}
