package com.android.mail.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.android.email.utils.Utils;
import com.android.email.utils.ViewUtils;
import com.huawei.android.util.HwNotchSizeUtil;
import com.huawei.emailcommon.utility.HwUtils;

import huawei.android.widget.HwCutoutUtil;

public class NotchAdapterUtils {
    /**
     * Zero means "not yet read". A device that truly reports 0 is queried again on every call.
     */
    private static int NOTCH_HEIGHT = 0;

    /**
     * Is it notch screen
     *
     * @return isNotchScreen or not
     */
    public static boolean isNotchScreen() {
        // Both must hold: the hardware has a notch, and the app is displayed on its own screen.
        return HwNotchSizeUtil.hasNotchInScreen()
                && Utils.isDisplayOnSelf(HwUtils.getAppContext());
    }

    /**
     * Get the height of the gang screen the distance to the top of the screen
     *
     * @return notch height
     */
    public static int getNotchHeight() {
        if (NOTCH_HEIGHT == 0) {
            // Only the second element of the size array is cached and used as the notch height.
            NOTCH_HEIGHT = HwNotchSizeUtil.getNotchSize()[1];
        }
        return NOTCH_HEIGHT;
    }

    /**
     * Whether the requirements for compensation of the notch size
     *
     * @param activity
     * @return shouldNotchPadding or not
     */
    public static boolean shouldIncludeNotchSize(Activity activity, int rotation) {
        if (activity == null) {
            return false;
        }

        boolean isNotchSize = HwCutoutUtil.needDoCutoutFit(activity.getWindow().getDecorView(),
                activity);

        // Compensate at 90 degrees always, but at 270 degrees only when there is no navigation
        // bar.
        return isNotchSize && (rotation == Surface.ROTATION_90
                || (rotation == Surface.ROTATION_270
                && !HwCutoutUtil.isNavigationBarExist(activity)));
    }

    /**
     * Whether the requirements for compensation of the notch size
     *
     * @param activity
     * @return shouldNotchPadding or not
     */
    public static boolean shouldExcludeNotchSize(Activity activity, int rotation) {
        if (activity == null) {
            return false;
        }

        boolean isRtl = ViewUtils.isLocaleRtl();
        boolean isNotchSize = HwCutoutUtil.needDoCutoutFit(activity.getWindow().getDecorView(),
                activity);
        // Mirror of the include rule for right-to-left layouts. In RTL, 90 degrees counts, and 270
        // degrees never does.
        return isNotchSize && ((!isRtl && rotation == Surface.ROTATION_270
                && !HwCutoutUtil.isNavigationBarExist(activity)) || (isRtl
                        && rotation == Surface.ROTATION_90));
    }

    /**
     * Adaptive notch screen
     *
     * @param window
     */
    @SuppressWarnings("deprecation")
    public static void adaptNotchScreenCommon(Window window) {
        if (window == null) {
            return;
        }

        // Let the layout extend under the status bar
        int uiOps = window.getDecorView().getSystemUiVisibility();
        uiOps |= 0x400;
        window.getDecorView().setSystemUiVisibility(uiOps);

        // Content area extends into the cutout area on the short edges
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attrs);

    }

    /**
     * Set the padding method for adaptive notch screen
     *
     * @param backUpItem
     *            The class that implements the NotchScreenParamsBackUp Interface is used to save the parameters required for UI adaptation
     * @param activity
     *            Related activity
     * @param adaptCondition
     *            Conditions for adaptation
     */
    public static void setNotchScreenViewPadding(NotchScreenParamsBackUp backUpItem,
            Activity activity, AdaptNotchScreenCondition adaptCondition) {
        if (!isNotchScreen() || activity == null || backUpItem == null || adaptCondition == null) {
            return;
        }

        View view = backUpItem.getView();
        // The saved paddings are the base for every update. Recomputing from them means repeated
        // calls do not stack the notch size on top of itself.
        int leftPadding = backUpItem.getLeftPaddingBackup();
        int rightPadding = backUpItem.getRightPaddingBackup();
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        boolean isRtl = ViewUtils.isLocaleRtl();
        boolean needFitCutout = HwCutoutUtil.needDoCutoutFit(activity.getWindow().getDecorView(),
                activity);
        boolean noNavigationBar = !HwCutoutUtil.isNavigationBarExist(activity);
        if (adaptCondition.shouldAdaptNotchScreen(rotation, isRtl)) {
            setNotchScreenViewPadding(view, rotation, leftPadding, rightPadding, needFitCutout,
                    noNavigationBar);
        } else {
            // When adaptation is not wanted, the saved paddings are restored. This undoes any
            // compensation applied earlier.
            view.setPadding(leftPadding, view.getPaddingTop(), rightPadding,
                    view.getPaddingBottom());
        }
    }

    /**
     * omposition for Notch screen display
     * <p>
     * ps: The result of this function also depends on the current screen state
     *
     * @param view
     * @param rotation
     *            Screen orientation value, input for compensation calculation
     * @param leftPaddingBackUp
     *            The view's original left padding reference value
     * @param rightPaddingBackUp
     *            The view's original right padding reference value
     * @param needFitCutout
     *            with input
     * @param noNavigationBar
     *            With input
     */
    private static void setNotchScreenViewPadding(View view, int rotation, int leftPaddingBackUp,
            int rightPaddingBackUp, boolean needFitCutout, boolean noNavigationBar) {
        int notchSize = getNotchHeight();
        // At 90 degrees the notch is on the left. For example, a left padding of 16 with a notch
        // of 80 becomes 96.
        if (needFitCutout && Surface.ROTATION_90 == rotation) {
            view.setPadding(leftPaddingBackUp + notchSize, view.getPaddingTop(), rightPaddingBackUp,
                    view.getPaddingBottom());
        } else if (needFitCutout && Surface.ROTATION_270 == rotation && noNavigationBar) {
            // At 270 degrees the right side is padded, and only when no navigation bar is present.
            view.setPadding(leftPaddingBackUp, view.getPaddingTop(), rightPaddingBackUp + notchSize,
                    view.getPaddingBottom());
        } else {
            view.setPadding(leftPaddingBackUp, view.getPaddingTop(), rightPaddingBackUp,
                    view.getPaddingBottom());
        }
    }

    /**
     * Determine if the cutout is located on the left side
     *
     * @param rotation
     * @param isRtl
     * @return shouldAdaptNotchScreenForleft
     */
    public static boolean shouldAdaptNotchScreenForLeftPosition(int rotation, boolean isRtl) {
        // True when the cutout sits on the start side: 90 degrees in LTR, 270 degrees in RTL.
        return (!isRtl && rotation == Surface.ROTATION_90)
                || (isRtl && rotation == Surface.ROTATION_270);
    }

    /**
     * Determine if the cutout is located on the right side
     *
     * @param rotation
     * @param isRtl
     * @return shouldAdaptNotchScreenForRight
     */
    public static boolean shouldAdaptNotchScreenForRightPosition(int rotation, boolean isRtl) {
        // True when the cutout sits on the end side: 270 degrees in LTR, 90 degrees in RTL.
        return (!isRtl && rotation == Surface.ROTATION_270)
                || (isRtl && rotation == Surface.ROTATION_90);
    }

    /**
     * Initialize System WindowInsets change listeners
     *
     * @param activity
     *            Context
     * @param view
     *            The view that handles the window Inset
     */
    public static void initNotchScreenListener(Activity activity, View view) {
        // A null condition makes the listener use its default, which always adapts.
        initNotchScreenListener(activity, view, null);
    }

    /**
     * Initialize System WindowInsets change listeners
     *
     * @param Activity
     *            Context
     */
    public static void initNotchScreenListener(Activity activity, View view,
            AdaptNotchScreenCondition condition) {
        // On screens without a notch no listener is installed and the padding is never changed.
        // Otherwise view must be non-null.
        if (isNotchScreen()) {
            view.setOnApplyWindowInsetsListener(new NotchScreenListener(activity, view, condition));
        }
    }

    /**
     * Save Original Parameter Interface
     */
    public static interface NotchScreenParamsBackUp {
        /**
         * Get View
         *
         * @return View
         */
        View getView();

        /**
         * Gets the left padding value of the backup
         *
         * @return LeftPaddingBackup
         */
        int getLeftPaddingBackup();

        /**
         * Gets the right padding value of the backup
         *
         * @return Return RightPaddingBackup
         */
        int getRightPaddingBackup();
    }

    /**
     * Adaptation conditions
     *
     * @param rotation
     *            - Screen orientation value
     * @param isRtl
     *            - Is it set to the right to left layout mode
     * @return Whether it fits the conditions
     */
    public static interface AdaptNotchScreenCondition {
        boolean shouldAdaptNotchScreen(int rotation, boolean isRtl);
    }

    /**
     * NotchScreenListener
     */
    public static class NotchScreenListener implements View.OnApplyWindowInsetsListener {
        private HwCutoutUtil mHwCutoutUtil;
        private Activity mActivity;
        private boolean mIsRtl;
        private int mLeftPaddingBackup;
        private int mRightPaddingBackup;
        private AdaptNotchScreenCondition mAdaptCondition;

        /**
         * Adapts for every rotation and direction.
         */
        private final AdaptNotchScreenCondition mDefaultAdaptCondition = (rotation, isRtl)
                -> true;

        private NotchScreenListener(Activity activity, View view, int leftPaddingBackup,
            int rightPaddingBackup, AdaptNotchScreenCondition adaptCondition) {
            // The helper exists only above SDK 27. Without it, insets pass through and padding is
            // only set once, in this constructor.
            if (Build.VERSION.SDK_INT > 27) {
                mHwCutoutUtil = new HwCutoutUtil();
            }
            mActivity = activity;
            // The layout direction is captured once. A later language change is not picked up by
            // this listener.
            mIsRtl = ViewUtils.isLocaleRtl();
            mLeftPaddingBackup = leftPaddingBackup;
            mRightPaddingBackup = rightPaddingBackup;
            mAdaptCondition = (adaptCondition == null ? mDefaultAdaptCondition : adaptCondition);

            // Padding is applied at registration time when the condition holds, without waiting
            // for an insets dispatch.
            int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
            if (mAdaptCondition.shouldAdaptNotchScreen(rotation, mIsRtl)) {
                setNotchScreenViewPadding(view, rotation);
            }
        }

        private NotchScreenListener(Activity activity, View view,
            AdaptNotchScreenCondition adaptCondition) {
            // The view's current paddings become the baseline. This must run before any notch
            // padding is applied, or the baseline would include it.
            this(activity, view, view.getPaddingLeft(), view.getPaddingRight(), adaptCondition);
        }

        /**
         * Set Notch Screen ViewPadding
         *
         * @param rotation
         *            Use the specified orientation value to calculate the compensation
         */
        private void setNotchScreenViewPadding(View view, int rotation) {
            if (view == null || mActivity == null) {
                return;
            }

            boolean needFitCutout = HwCutoutUtil.needDoCutoutFit(view, mActivity);
            boolean noNavigationBar = !HwCutoutUtil.isNavigationBarExist(mActivity);
            NotchAdapterUtils.setNotchScreenViewPadding(view, rotation, mLeftPaddingBackup,
                    mRightPaddingBackup, needFitCutout, noNavigationBar);
        }

        @Override
        public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
            // The insets are always returned unconsumed, including on this early exit.
            if (mHwCutoutUtil == null || view == null || mActivity == null) {
                return insets;
            }

            mHwCutoutUtil.checkCutoutStatus(insets, view, mActivity);
            // The rotation comes from the helper after it has seen these insets, not from the
            // display as in the constructor.
            int rotation = mHwCutoutUtil.getDisplayRotate();
            if (mAdaptCondition.shouldAdaptNotchScreen(rotation, mIsRtl)) {
                mHwCutoutUtil
                        .doCutoutPadding(view, mLeftPaddingBackup, mRightPaddingBackup);
            } else {
                // When adaptation is not wanted, the saved paddings are restored.
                view.setPadding(mLeftPaddingBackup, view.getPaddingTop(), mRightPaddingBackup,
                    view.getPaddingBottom());
            }

            return insets;
        }
    }
}
