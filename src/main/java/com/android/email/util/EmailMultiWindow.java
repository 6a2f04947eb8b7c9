/*
 * Gives each Activity an object that reports its window's on-screen bounds, whether that window
 * fills the display, and the orientation. getManager first checks a cached system feature flag.
 * When the feature is present, it returns the Activity's MultiWindowManager from a shared map,
 * creating one if needed; otherwise it returns a fresh dummy that never reports. A real manager's
 * onCreate attaches a global layout listener that keeps mRect up to date and calls OnLayoutChange.
 * Its onDestroy removes the manager from the map.
 */
package com.android.email.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import com.android.emailcommon.utility.Utility;

import java.util.HashMap;

public class EmailMultiWindow {
    private static EmailMultiWindow sInst;
    /**
     * Tri-state cache of the feature check: -1 unknown, 1 present, 0 absent.
     */
    private static int multiWindowEnable = -1;

    private static boolean debugMode = false;

    public interface OnLayoutChange {
        void onLayoutChange(Rect rect, boolean isFullWindow, int orientation);
    }

    public interface IEmailMultiWindowManager {
        boolean onCreate(int android_view_ViewGroup_id, OnLayoutChange callback);
        boolean onCreate(View res, OnLayoutChange callback);
        void onDestroy();
    }

    /**
     * Keyed by Activity instance; a real manager's entry stays here until its onDestroy removes
     * it.
     */
    private HashMap<Activity, IEmailMultiWindowManager> managers = new HashMap<Activity, IEmailMultiWindowManager>();

    /**
     * With debugMode set this always returns true and never touches the PackageManager.
     */
    public static boolean checkMultiWindowFeature(Context context) {
        if (debugMode == false) {
            if (multiWindowEnable == -1) {
                PackageManager pm = context.getPackageManager();
                // If the PackageManager is null the cache stays -1, so this call returns false and
                // the next call queries again.
                if (pm != null) {
                    if (pm.hasSystemFeature("com.sec.feature.multiwindow.phone")) {
                        multiWindowEnable = 1;
                    } else {
                        multiWindowEnable = 0;
                    }
                }
            }
            if (multiWindowEnable == 1) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    private static EmailMultiWindow inst() {
        if (sInst == null) {
            sInst = new EmailMultiWindow();
        }
        return sInst;
    }

    /**
     * Repeated calls for the same Activity return the same MultiWindowManager while the feature is
     * present.
     */
    public static IEmailMultiWindowManager getManager(Activity activity) {
        if (checkMultiWindowFeature(activity)) {
            IEmailMultiWindowManager manager = (inst().managers).get(activity);
            if (manager == null) {
                return inst().addNewWindow(activity);
            }
            return manager;
        }
        // The dummy is never stored in the map, so each call builds a new one.
        return inst().getDummyWindow(activity);
    }

    private IEmailMultiWindowManager getDummyWindow(Activity activity) {
        return new MultiWindowManagerDummy(activity);
    }

    private IEmailMultiWindowManager addNewWindow(Activity activity) {
        MultiWindowManager manager = new MultiWindowManager(activity);
        managers.put(activity, manager);
        return manager;
    }

    private static class MultiWindowManagerDummy implements IEmailMultiWindowManager {
        final Rect mRect = new Rect();

        public MultiWindowManagerDummy(Activity activity) {
            DisplayMetrics disp = activity.getResources().getDisplayMetrics();

            mRect.left = 0;
            mRect.top = 0;
            mRect.right = disp.widthPixels;
            mRect.bottom = disp.heightPixels;
        }

        /**
         * Both dummy onCreate variants return false and keep no callback, so callers can tell that
         * no layout reports will follow.
         */
        @Override
        public boolean onCreate(int android_view_ViewGroup_id, OnLayoutChange callBack) {
            return false;
        }

        @Override
        public boolean onCreate(View res, OnLayoutChange callback) {
            return false;
        }

        @Override
        public void onDestroy() {

        }

    }

    private class MultiWindowManager implements IEmailMultiWindowManager {
        final Activity mActivity;
        Rect mRect = new Rect();
        Rect mDisplayRect = new Rect();
        OnLayoutChange mCallback;
        /**
         * Starts at -1 so the first layout pass counts as an orientation change and always fires
         * the callback, even though mRect starts empty.
         */
        int prevOrientation = -1;

        public MultiWindowManager(Activity activity) {
            if (activity == null) throw new NullPointerException("activity is null");
            mActivity = activity;

            DisplayMetrics disp = activity.getResources().getDisplayMetrics();

            mDisplayRect.left = 0;
            mDisplayRect.top = 0;
            mDisplayRect.right = disp.widthPixels;
            // The display size is read once here, so isFullWindow compares against the size at
            // construction time.
            mDisplayRect.bottom = disp.heightPixels;
        }

        @Override
        public boolean onCreate(int android_view_ViewGroup_id, OnLayoutChange callBack) {
            // A null callback registers nothing, yet the call still returns true; a later call
            // replaces mCallback and adds another listener.
            if (callBack != null) {
                View root = mActivity.findViewById(android_view_ViewGroup_id);
                root.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutObserver());
                mCallback = callBack;
            }
            return true;
        }

        @Override
        public boolean onCreate(View res, OnLayoutChange callBack) {
            if (callBack != null) {
                res.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutObserver());
                mCallback = callBack;
            }
            return true;
        }

        @Override
        public void onDestroy() {
            // Only the map entry is removed; listeners added by onCreate stay on their view tree
            // observers.
            EmailMultiWindow.this.managers.remove(mActivity);
        }

        public boolean isFullWindow() {
            // Compares the current window bounds with the display size.
            boolean fullWindow = false;
            // When Utility.IS_DEVICE_TB is set, one matching dimension is enough to count as full
            // window.
            if (Utility.IS_DEVICE_TB) {
                if ((mRect.height() == mDisplayRect.height()) || (mRect.width() == mDisplayRect.height())) {
                    fullWindow = true;
                }
            } else {
                // Either orientation counts: on a 720x1280 display, a window of 720x1280 or
                // 1280x720 is full, while a 720x640 window is not.
                fullWindow = ((mRect.width() == mDisplayRect.width() && mRect.height() == mDisplayRect.height()) ||
                        (mRect.width() == mDisplayRect.height() && mRect.height() == mDisplayRect.width()));
            }
            return fullWindow;
        }

        private class LayoutObserver implements ViewTreeObserver.OnGlobalLayoutListener {
            @Override
            public void onGlobalLayout() {
                View decoView = mActivity.getWindow().getDecorView();

                int[] pos = new int[2];
                // The decor view's screen position plus its size gives the window rectangle; for
                // example, position (0, 640) with size 720x640 yields (0, 640, 720, 1280).
                decoView.getLocationOnScreen(pos);

                int orientation = mActivity.getResources().getConfiguration().orientation;
                int l = pos[0];
                int t = pos[1];
                int r = l + decoView.getWidth();
                int b = t + decoView.getHeight();

                // Layout passes that change neither bounds nor orientation are filtered out, so
                // the callback fires only on a real change.
                if (l != mRect.left || t != mRect.top || r != mRect.right ||
                        b != mRect.bottom || prevOrientation != orientation) {
                    mRect.left = l;
                    mRect.top = t;
                    mRect.right = r;
                    mRect.bottom = b;

                    if (mCallback != null) {
                        // The callback gets the shared mRect itself, which later layout passes
                        // overwrite in place.
                        mCallback.onLayoutChange(mRect, isFullWindow(), orientation);
                    }
                }
                prevOrientation = orientation;
            }
        }
    }
}
