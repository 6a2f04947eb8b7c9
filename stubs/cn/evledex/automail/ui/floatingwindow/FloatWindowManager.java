// Stand-in for the float window of the carrier's mail-activation SDK (cn.evledex.automail, served by no registry): a small
// overlay over the mail client that shows the activation's progress, added and removed through the platform's
// WindowManager; it closes itself once its time has run out.
package cn.evledex.automail.ui.floatingwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

public final class FloatWindowManager {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Runnable TIMEOUT = new Runnable() {
        @Override
        public void run() {
            if (window != null) {
                FloatWindowService.closeFloatWindow(window.getContext());
            }
        }
    };

    private static TextView window;
    private static long timeoutMs;

    private FloatWindowManager() {
    }

    public static boolean isWindowShowing() {
        return window != null;
    }

    public static void createWindow(Context context, long timeout) {
        if (window != null) {
            return;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        TextView view = new TextView(context);
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
        window = view;
        timeoutMs = timeout;
        updateWindowTime(context);
    }

    public static void updateProgress(int percent) {
        if (window != null) {
            window.setText(percent + "%");
        }
    }

    /** Starts the window's time again. */
    public static void updateWindowTime(Context context) {
        HANDLER.removeCallbacks(TIMEOUT);
        if (window != null) {
            HANDLER.postDelayed(TIMEOUT, timeoutMs);
        }
    }

    public static void removeWindow(Context context) {
        HANDLER.removeCallbacks(TIMEOUT);
        if (window != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(window);
            window = null;
        }
    }
}
