/*
 * Static helpers serve the peek-and-pop layouts. Some reach hidden platform and vendor APIs by
 * reflection: performance boost, translucent conversion, split mode, moved window, live-wallpaper
 * screenshot and status bar height. Others capture bitmaps, detect pressure-based long presses and
 * hit-test views, and one binds a system UI smart-touch service. Reflected Method objects are
 * looked up once and cached in static fields, and every reflective path catches its checked
 * failures and falls back to false, null or a default. checkLongPress keeps gesture state in
 * statics, so it expects one event stream at a time, fed in order. Smart-touch connection state
 * lasts from setSmartTouchHidden until unbindSmartTouch.
 */
package com.meizu.forcetouch.PeekAndPop;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.flyme.systemui.smarttouch.ISmartTouchService;
import com.meizu.forcetouch.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PeekAndPopUtil {
    /**
     * Each cached method is null until its first successful lookup. A failed lookup leaves it
     * null, so the next call tries again.
     */
    private static Method moveWinGetInstanceMethod;
    private static Method getMovedWinPointMethod;
    private static Method splitModeGetInstanceMethod;
    private static Method isSplitModeMethod;
    private static Method getServiceMethod;
    private static Method asInterfaceMethod;
    private static Method perfGetInstanceMethod;
    private static Method boostPerformanceMethod;
    private static Method convertToTranslucentMethod;
    private static Method convertFromTranslucentMethod;
    private static Method screenshotMethod;
    private static ServiceConnection smartTouchConnection;
    private static Intent smartTouchIntent;
    private static ISmartTouchService smartTouchService;
    private static boolean smartTouchPendingHidden;
    /**
     * This is gesture state for checkLongPress, shared by every caller in the process.
     */
    private static boolean longPressed = false;
    private static long lastDownTime;
    private static float pressure = 0;
    private static float downX = 0;
    private static float downY = 0;

    /**
     * null means the height has not been resolved yet. Once set, by the framework value or the
     * fallback, it is reused for the life of the process.
     */
    private static Integer statusBarHeight = null;
    /**
     * -1 means the slop has not been read. It is filled on ACTION_DOWN and reset to -1 on
     * ACTION_UP or ACTION_CANCEL.
     */
    private static int touchSlop = -1;

    /**
     * This caches the window manager proxy from getWindowManagerService. It stays null after a
     * failed lookup and is retried on the next screenshot.
     */
    private static Object windowService;

    /**
     * Both methods are resolved together, keyed on boostPerformanceMethod. getInstance is called
     * statically with a null receiver, and failures are only printed, since nothing is returned.
     */
    public static void boostForAppStart() {
        try {
            if (boostPerformanceMethod == null) {
                Class<?> clazz = Class.forName("android.os.PerfSchedulerManager");
                perfGetInstanceMethod = clazz.getMethod("getInstance");
                boostPerformanceMethod = clazz.getMethod("boostPerformance", String.class);
            }
            Object psmanager = perfGetInstanceMethod.invoke(null);
            boostPerformanceMethod.invoke(psmanager, "AppStart");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * true means the reflected call returned without an exception. A null activity gives false
     * without reflection.
     */
    public static boolean restoreFromTranslucent(Activity activity) {
        if (activity == null) {
            return false;
        }

        try {
            if (convertFromTranslucentMethod == null) {
                convertFromTranslucentMethod = Activity.class.getMethod("convertFromTranslucent");
            }
            convertFromTranslucentMethod.invoke(activity);
            return true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean makeTranslucent(Activity activity) {
        if (activity == null) {
            return false;
        }

        try {
            if (convertToTranslucentMethod == null) {
                String translucentCallbak = "mTranslucentCallback";
                // The callback parameter type is read from the declared field's type, so the
                // hidden method can be found without naming its interface. Both arguments are then
                // passed as null.
                Class<?> callbackClass = Activity.class.getDeclaredField(translucentCallbak).getType();
                convertToTranslucentMethod = Activity.class.getMethod("convertToTranslucent", callbackClass, ActivityOptions.class);
            }
            convertToTranslucentMethod.invoke(activity, null, null);
            return true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The result is rounded to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 +
     * 0.5 = 28.0, which becomes 28.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * (context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * This returns true once per gesture: on the first MOVE that is still within touch slop of the
     * down point, has pressure above threshold, and comes before the long-press timeout. For
     * example, with threshold 0.6, slop 8 and a 500 ms timeout, a DOWN at (100,100) and then a
     * MOVE at (103,102) with pressure 0.7 after 200 ms returns true. Later moves return false
     * because longPressed is set. A threshold outside 0 to 1 becomes 0.5.
     */
    public static boolean checkLongPress(MotionEvent event, Context context, float threshold) {
        // Pressure is stored from every event, including DOWN and UP, before the action is
        // checked.
        pressure = event.getPressure();
        if ((threshold < 0) || (threshold > 1.0)) {
            threshold = 0.5F;
        }
        // getAction keeps the pointer index bits, so secondary pointer actions fall to the default
        // branch and change nothing.
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                longPressed = false;
                if (touchSlop == -1) {
                    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
                }

                lastDownTime = SystemClock.elapsedRealtime();

                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE beyond slop is only skipped. Nothing records that the finger left, so a
                // later MOVE back inside the slop can still count.
                if (Math.abs(downX - x) > touchSlop || Math.abs(downY - y) > touchSlop || longPressed) {
                    break;
                }
                long actionInterval;
                actionInterval = SystemClock.elapsedRealtime() - lastDownTime;

                // The press must exceed the threshold before the timeout runs out. Pressure that
                // rises only after the timeout never counts.
                if ((pressure > threshold)
                        && (actionInterval < ViewConfiguration.getLongPressTimeout())) {
                    longPressed = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                longPressed = false;
                // Clearing the slop makes the next DOWN read it again from that call's context.
                touchSlop = -1;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The drawable needs a positive intrinsic width and height, because Bitmap.createBitmap throws
     * for zero or negative sizes. Opaque drawables get RGB_565, and all others get ARGB_8888 to
     * keep alpha.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565
        );
        Canvas canvas = new Canvas(bitmap);
        canvas.setBitmap(bitmap);
        // This permanently changes the caller's drawable bounds to its intrinsic size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The view should already be laid out, because a zero width or height makes createBitmap
     * throw. A null view gives null.
     */
    public static Bitmap viewToBitmap(View view) {
        Bitmap screenshotBitmap = null;
        if (view != null) {
            screenshotBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screenshotBitmap);
            canvas.save();
            view.draw(canvas);
            canvas.restore();
            // Detaching the bitmap leaves the returned bitmap unowned by the canvas.
            canvas.setBitmap(null);
        }
        return screenshotBitmap;
    }

    private static String stackFrameName(StackTraceElement[] ste, int index) {
        // Index 0 maps to ste[4], which skips the first frames of the captured trace. Indexes past
        // the end give the placeholder, so a depth larger than the stack is still handled.
        index += 4;
        if (index >= ste.length) {
            return "<bottom of call stack>";
        }
        StackTraceElement st = ste[index];
        return st.getClassName() + "." + st.getMethodName() + ":" + st.getLineNumber();
    }

    /**
     * The text starts with a "Callers:" header, and each of depth frames follows, ending in a
     * newline and a two-space indent. A depth of 0 yields only the header.
     */
    public static String getCallerStack(int depth) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        StringBuffer sb = new StringBuffer();
        sb.append("Callers: \n  ");
        for (int i = 0; i < depth; i++) {
            sb.append(stackFrameName(stackTrace, i)).append("\n  ");
        }
        return sb.toString();
    }

    /**
     * This crops the wallpaper to a screen-sized region. A scale of at least 1 enlarges a
     * wallpaper smaller than the screen but never shrinks a larger one. For example, with a
     * 2160x1920 bitmap on a 1080x1920 screen, scale is 1 and x starts at 540. The
     * wider-than-screen offset of -0.5 then subtracts 540, so the crop is (0,0,1080,1920), taken
     * from the left edge. A taller-than-screen bitmap uses offset 0, so its vertical crop stays
     * centered.
     */
    public static Drawable getCroppedWallpaper(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        if (wallpaperDrawable == null) {
            return null;
        }
        Bitmap wallpaperBitmap = null;
        if (wallpaperDrawable instanceof BitmapDrawable) {
            wallpaperBitmap = ((BitmapDrawable) wallpaperDrawable).getBitmap();
        } else {
            wallpaperBitmap = drawableToBitmap(wallpaperDrawable);
        }
        if (wallpaperBitmap == null) {
            return null;
        }

        int bitmapWidth = wallpaperBitmap.getWidth();
        int bitmapHeight = wallpaperBitmap.getHeight();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        float horizontalScale = (float) screenWidth / bitmapWidth;
        float verticalScale = (float) screenHeight / bitmapHeight;
        // The larger ratio makes the scaled wallpaper cover both screen dimensions.
        float scale = Math.max(1.0f, Math.max(horizontalScale, verticalScale));

        // The cast applies before the integer division by 2.
        int x = (int) (bitmapWidth * scale - screenWidth) / 2;
        int y = (int) (bitmapHeight * scale - screenHeight) / 2;

        if ((screenWidth - bitmapWidth) < 0) {
            float wallpaperOffset = -0.5f;
            x -= (int) ((screenWidth - bitmapWidth) * wallpaperOffset + .5f);
        }

        if ((screenHeight - bitmapHeight) < 0) {
            float wallpaperOffset = 0f;
            y -= (int) ((screenHeight - bitmapHeight) * wallpaperOffset + .5f);
        }
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }
        // The offsets and crop size are turned back into unscaled bitmap pixels. For example, a
        // 540x960 bitmap on a 1080x1920 screen has scale 2, so the whole bitmap is taken.
        x = (int) (x / scale);
        y = (int) (y / scale);
        int dw = (int) (screenWidth / scale);
        int dh = (int) (screenHeight / scale);

        wallpaperBitmap = Bitmap.createBitmap(wallpaperBitmap, x, y, dw, dh);
        return new BitmapDrawable(context.getResources(), wallpaperBitmap);
    }

    // Topmost visible child under the touch point, or the view itself if it is not a group
    public static View findTouchedView(View parentView, MotionEvent event) {
        // Event coordinates are compared, unchanged, with child hit rects in the parent's
        // coordinates, so the event must be relative to parentView. Only direct children are
        // tested, from last to first, and the result is null when none contains the point.
        if (parentView == null) {
            return null;
        }

        if (!(parentView instanceof ViewGroup)) {
            return parentView;
        }

        ViewGroup viewGroupParent = (ViewGroup) parentView;
        Rect rect = new Rect();
        int childCount = viewGroupParent.getChildCount();
        int touchedX = (int) event.getX();
        int touchedY = (int) event.getY();

        for (int i = (childCount - 1); i >= 0; i--) {
            View childView = viewGroupParent.getChildAt(i);

            if (childView.getVisibility() != View.VISIBLE) {
                continue;
            }

            childView.getHitRect(rect);
            if (rect.contains(touchedX, touchedY)) {
                return childView;
            }
        }
        return null;
    }




    /**
     * The window binder is wrapped with IWindowManager.Stub.asInterface. The class object is
     * passed as the receiver of this static method, and any exception gives null.
     */
    private static Object getWindowManagerService() {
        try {
            Class<?> managerClass = Class.forName("android.view.IWindowManager$Stub");
            if (asInterfaceMethod == null) {
                asInterfaceMethod = managerClass.getMethod("asInterface", IBinder.class);
            }
            IBinder windowBinder = getWindowService();
            return asInterfaceMethod.invoke(managerClass, windowBinder);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The framework's hidden status_bar_height id is read by reflection and parsed as a decimal
     * int. Any exception falls back to this library's own R.dimen.status_bar_height, and the
     * result is cached either way.
     */
    public static int getStatusBarHeight(Context context) {
        try {
            if (statusBarHeight == null) {
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object dimenInstance = dimenClass.newInstance();
                String id = dimenClass.getField("status_bar_height").get(dimenInstance).toString();
                int resId = Integer.parseInt(id, 10);
                statusBarHeight = context.getResources().getDimensionPixelSize(resId);
            }
        } catch (Exception e) {
            Log.e("ResurceUtils", "get status bar height fail", e);
            statusBarHeight = context.getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        }
        return statusBarHeight.intValue();
    }

    /**
     * ServiceManager.getService("window") is called statically by reflection, and any failure
     * gives null.
     */
    private static IBinder getWindowService() {
        try {
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            if (getServiceMethod == null) {
                getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
            }
            return (IBinder) getServiceMethod.invoke(serviceManagerClass, "window");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Once the service is connected, the hidden state is applied at once. Before that, the state
     * goes into smartTouchPendingHidden and the call binds again with the same connection.
     * onServiceConnected then applies whichever value was stored last. true means the call was
     * applied directly or bindService accepted the bind, not that hiding took effect. Any
     * exception gives false.
     */
    public static boolean setSmartTouchHidden(Context context, boolean hidden) {
        try {
            if (smartTouchService != null) {
                smartTouchService.forceHideSmartTouch(hidden);
                return true;
            }
            smartTouchPendingHidden = hidden;
            if (smartTouchConnection == null) {
                smartTouchConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        smartTouchService = ISmartTouchService.Stub.asInterface(iBinder);
                        try {
                            smartTouchService.forceHideSmartTouch(smartTouchPendingHidden);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName componentName) {
                    }
                };
            }
            if (smartTouchIntent == null) {
                smartTouchIntent = new Intent().setClassName("com.android.systemui", "com.flyme.systemui.smarttouch.SmartTouchService");
            }
            if (context.bindService(smartTouchIntent, smartTouchConnection, Context.BIND_AUTO_CREATE)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The vendor split-mode manager is queried by reflection. A null activity, or a missing class
     * or method, gives false with a warning.
     */
    static boolean isSplitMode(Activity ct) {
        boolean isSplitMode = false;

        if (ct == null) {
            return isSplitMode;
        }

        try {
            if (isSplitModeMethod == null) {
                Class<?> clazz = Class.forName("meizu.splitmode.FlymeSplitModeManager");
                splitModeGetInstanceMethod = clazz.getMethod("getInstance", Context.class);
                isSplitModeMethod = clazz.getMethod("isSplitMode");
            }
            Object manager = splitModeGetInstanceMethod.invoke(null, ct);
            isSplitMode = (boolean) isSplitModeMethod.invoke(manager);
        } catch (ClassNotFoundException e) {
            Log.w("PeekAndPopUtil ", " isSplitmode ClassNotFoundException !!!");
        } catch (NoSuchMethodException e) {
            Log.w("PeekAndPopUtil ", " isSplitmode NoSuchMethodException !!!");
        } catch (InvocationTargetException e) {
            Log.w("PeekAndPopUtil ", " isSplitmode InvocationTargetException !!!");
        } catch (IllegalAccessException e) {
            Log.w("PeekAndPopUtil ", " isSplitmode IllegalAccessException !!!");
        }

        return isSplitMode;
    }

    static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The result is true only when the reflected point is non-null and not (0,0). Any caught
     * reflection failure leaves pos null and gives false.
     */
    public static boolean isWindowMoved(Context context) {
        boolean ret = true;

        Point pos = null;
        try {
            if (getMovedWinPointMethod == null) {
                Class<?> clazz = Class.forName("meizu.view.MoveWinManager");
                moveWinGetInstanceMethod = clazz.getMethod("getInstance", Context.class);
                getMovedWinPointMethod = clazz.getMethod("getMovedWinPoint");
            }
            Object manager = moveWinGetInstanceMethod.invoke(null, context);
            pos = (Point) getMovedWinPointMethod.invoke(manager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return !(pos == null || pos.equals(0, 0));
    }

    /**
     * On API levels above 23 the platform multi-window flag is used. Older levels fall back to the
     * vendor split-mode check.
     */
    static boolean isInMultiWindow(Activity activity) {
        if (Build.VERSION.SDK_INT > 23) {
            return activity.isInMultiWindowMode();
        } else {
            return isSplitMode(activity);
        }
    }

    /**
     * This needs a positive width and height and a resolved window manager proxy, and otherwise
     * returns null. The method is looked up on the proxy's runtime class and called with a null
     * binder and the requested size.
     */
    public static Bitmap screenshotWallpaper(int width, int height) {
        if (windowService == null) {
            windowService = getWindowManagerService();
        }

        Bitmap bigBitmap = null;

        if (width > 0 && height > 0 && windowService != null) {
            Class<?> c = windowService.getClass();
            try {
                if (screenshotMethod == null) {
                    screenshotMethod = c.getMethod("screenshotLiveWallpaper", new Class[]{IBinder.class, Integer.TYPE, Integer.TYPE});
                }
                bigBitmap = (Bitmap) screenshotMethod.invoke(windowService, new Object[]{null, width, height});
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return bigBitmap;
    }

    /**
     * Unbinding happens only if a connection and intent were created. The IllegalArgumentException
     * thrown for an unregistered connection is ignored. finally clears the service and connection,
     * so the next setSmartTouchHidden builds a new connection and binds again, while the intent is
     * kept.
     */
    public static void unbindSmartTouch(Context context) {
        if (smartTouchIntent != null && smartTouchConnection != null) {
            try {
                context.unbindService(smartTouchConnection);
            } catch (IllegalArgumentException e) {
            } finally {
                smartTouchService = null;
                smartTouchConnection = null;
            }
        }
    }
}
