/*
 * Wraps an activity's content in a peek-and-pop layout and routes later peek calls to it. attach
 * needs the force-touch system feature and an Activity context. It finds the decor child that
 * holds the content and swaps it for a LauncherPeekAndPopLayout or AppPeekAndPopLayout wrapper, or
 * reuses a wrapper already in place. It records that layout in a static weak reference and
 * registers the view, config and listener with it. startPeek, startForceTouch and dumpLayout all
 * act on that last recorded layout, so they do nothing useful before attach runs or after the
 * layout is collected.
 */
package com.meizu.forcetouch.PeekAndPop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.appcompat.view.menu.MenuBuilder;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;

public class PeekAndPopHelper {

    /**
     * This is shared by every static method and holds only the layout from the latest attach, even
     * one for another activity. Because the reference is weak, it reads as null once the layout is
     * garbage collected.
     */
    private static WeakReference<AbsPeekAndPopLayout> currentLayout = null;

    public static void attach(View view, PeekAndPopConfig config, PeekAndPopListener listener) {
        // Without the force-touch feature attach returns silently, and nothing is wrapped or
        // registered.
        if (!view.getContext().getPackageManager().hasSystemFeature("android.hardware.touchscreen.forcetouch")) {
            return;
        }
        ViewGroup decor = null;
        Context context = view.getContext();
        // Only an Activity context yields a decor view here. A view whose context merely wraps an
        // activity ends attach at this point.
        if (context instanceof Activity) {
            decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        }
        if (decor == null) {
            return;
        }

        int contentIndex = -1;
        View childView = null;
        int decorChildCount = decor.getChildCount();
        // A single child is taken without checking for android.R.id.content. contentIndex stays
        // -1, so the wrapper is later appended rather than inserted.
        if (decorChildCount == 1) {
            childView = decor.getChildAt(0);
        } else {
            // The first child whose subtree contains android.R.id.content is chosen. Its index is
            // kept so the wrapper returns to the same slot in the decor's child order.
            for (int i = 0; i < decorChildCount; i++) {
                if (decor.getChildAt(i).findViewById(android.R.id.content) != null) {
                    childView = decor.getChildAt(i);
                    contentIndex = i;
                    break;
                }
            }
        }

        if (childView == null) {
            Log.i("PP", "child is null ");
            return;
        }

        AbsPeekAndPopLayout peekAndPopLayout = null;
        // A child that is already a wrapper from an earlier attach is reused, so several views in
        // one activity register with the same layout.
        if (!(childView instanceof AbsPeekAndPopLayout)) {
            // The child must leave the decor before it is added to the wrapper, because a view can
            // have only one parent and addView would otherwise throw.
            decor.removeView(childView);
            // type 0 is wrapped in the launcher layout, types 1 and 2 in the app layout
            if (config.peekType == 0) {
                peekAndPopLayout = new LauncherPeekAndPopLayout(view.getContext());
            } else if (config.peekType == 1
                    || config.peekType == 2) {
                peekAndPopLayout = new AppPeekAndPopLayout(view.getContext());
            }
            peekAndPopLayout.addView(childView);
            if (contentIndex != -1) {
                decor.addView(peekAndPopLayout, contentIndex);
            } else {
                decor.addView(peekAndPopLayout);
            }
            currentLayout = new WeakReference<>(peekAndPopLayout);
            childView = peekAndPopLayout;
        } else {
            currentLayout = new WeakReference<>((AbsPeekAndPopLayout) childView);
        }

        ((AbsPeekAndPopLayout) childView).registerPeekView(view, config, listener);
    }

    /**
     * This succeeds only when the latest layout is still alive and is an AppPeekAndPopLayout, and
     * it returns attachToActivity's result. A launcher layout or a collected reference logs and
     * returns false, and a missing attach returns false silently.
     */
    public static boolean startPeek(Activity activity, PeekAndPopConfig config) {
        AbsPeekAndPopLayout peekAndPopLayout;
        if (currentLayout != null) {
            peekAndPopLayout = currentLayout.get();
            if (peekAndPopLayout != null && peekAndPopLayout instanceof AppPeekAndPopLayout) {
                return ((AppPeekAndPopLayout) peekAndPopLayout).attachToActivity(activity, config);
            } else {
                Log.i("PP", "can not start force touch !!!!!");
            }
        }
        return false;
    }

    /**
     * This calls finishActivity on the current app layout, under the same guard and log as
     * startPeek.
     */
    public static void startForceTouch() {
        if (currentLayout != null) {
            AbsPeekAndPopLayout peekAndPopLayout = currentLayout.get();
            if (peekAndPopLayout != null && peekAndPopLayout instanceof AppPeekAndPopLayout) {
                ((AppPeekAndPopLayout) peekAndPopLayout).finishActivity();
            } else {
                Log.i("PP", "can not start force touch !!!!!");
            }
        }
    }

    /**
     * The dump is forwarded to the current layout. It is a silent no-op when there is no layout or
     * it has been collected.
     */
    public static void dumpLayout(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        if (currentLayout != null) {
            AbsPeekAndPopLayout peekAndPopLayout = currentLayout.get();
            if (peekAndPopLayout != null) {
                peekAndPopLayout.dump(prefix, fd, writer, args);
            }
        }
    }


    /**
     * These are mutable per-peek settings passed to registerPeekView. The field initializers give
     * the defaults that reset restores.
     */
    public static class PeekAndPopConfig {

        public int peekType;
        public Bitmap peekBitmap;
        public Rect confirmRect;
        public Rect peekRect;
        public MenuBuilder peekMenu;
        public boolean markToRead;
        public WeakReference<View> anchorView;
        public ListAdapter peekMenuAdapter;
        public View pullRefreshView;
        public int confirmBgResId = -1;
        public boolean disablePop;
        public int menuBackgroundColor = -1;
        public boolean enabled = true;

        /**
         * reset restores the initializer defaults for every field except peekType and enabled,
         * which keep their current values.
         */
        public void reset() {
            if (peekBitmap != null) {
                if (!peekBitmap.isRecycled()) {
                    peekBitmap.recycle();
                    peekBitmap = null;
                }
            }
            confirmRect = null;
            // The weak reference is cleared before it is dropped, so any other holder of the same
            // reference object also sees null.
            if (anchorView != null) {
                anchorView.clear();
            }
            anchorView = null;
            peekRect = null;
            pullRefreshView = null;
            peekMenuAdapter = null;
            peekMenu = null;
            markToRead = false;
            confirmBgResId = -1;
            disablePop = false;
            menuBackgroundColor = -1;
        }

        @Override
        public String toString(){
            // The leading spaces indent this line in dump output. peekBitmap, peekMenu, anchorView
            // and enabled are not printed.
            return "            " + " mPeekType = " + peekType +
                     " mConfirmRect = " + confirmRect +
                     " mPeekRect = " +peekRect +
                    " mPullReresh = " +pullRefreshView +
                    " mPeekMenuAdapter = " + peekMenuAdapter +
                    " mPullReresh = " +pullRefreshView +
                    " mMarkToRead = " + markToRead +
                    " mConfirmBgResId = " + confirmBgResId +
                    " mDisablePop = " + disablePop +
                    " mMenuBackgroundColor = " + menuBackgroundColor;
        }
    }

    private static class PeekAndPopTransitionInfo {
    }

    public interface PeekAndPopListener {
        boolean onPeekRequested(View peekView);

        boolean onTouchPeek(MotionEvent ev, PeekAndPopConfig config);

        void cancel();

        void onPeekConfirmed();

        void onItemPeek(AdapterView<?> parent, View view, int position, long id);
    }

    interface EventHandler {
        boolean isReady();

        boolean handleTouchEvent(MotionEvent event);

        void onWindowFocusChanged(boolean hasFocus);

        void onDetachedFromWindow();
    }

    public static class PeekActionItem {
    }

}
