package com.oppo.email.handwriting;

import android.content.Context;
import android.content.res.Resources;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.File;

/**
 * The handwriting screens' globals: the screen's metrics, the folders that hold the notes, and the checks and toasts
 * around saving them.
 */
public final class G {
    public static float DENSITY = 1.0F;
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static int STATUS_BAR_HEIGHT;
    /** The bar of pen buttons under the writing pad, 52dp high. */
    public static int BOTTOM_BAR_HEIGHT;

    private G() {
    }

    /** Reads the screen's metrics and sizes the pen and the written text from them. */
    public static void initStatics(Context context) {
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        DENSITY = metrics.density;
        SCREEN_WIDTH = metrics.widthPixels;
        SCREEN_HEIGHT = metrics.heightPixels;
        int statusBar = res.getIdentifier("status_bar_height", "dimen", "android");
        STATUS_BAR_HEIGHT = statusBar > 0 ? res.getDimensionPixelSize(statusBar) : 0;
        BOTTOM_BAR_HEIGHT = (int) (52.0F * DENSITY);
        FingerPaintView.initStatics(DENSITY);
        HandWritingActivity.initStatics(DENSITY, res);
    }

    /** The folder of the note guid, with a trailing separator. */
    public static String getNoteFolderPath(String guid, Context context) {
        return new File(new File(context.getExternalFilesDir(null), "handwriting"), guid).getPath() + File.separator;
    }

    public static String createNoteFloder(String guid, Context context) {
        String path = getNoteFolderPath(guid, context);
        new File(path).mkdirs();
        return path;
    }

    public static String getThumbFilePath(String path) {
        return path + "_thumb.png";
    }

    /** Whether the notes' storage has fewer than size bytes free. */
    public static boolean isStorageNotEnough(long size, Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir == null || new StatFs(dir.getPath()).getAvailableBytes() < size;
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
