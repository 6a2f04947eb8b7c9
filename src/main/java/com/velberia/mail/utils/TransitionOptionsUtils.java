/*
 * Starts activities with a scale-up transition from a source view when the helper reports support,
 * and with a plain start otherwise. Support is checked once, at class load. compose derives the
 * bounds, corner radius and colour from the view. start and startForResult then build the options
 * through getActivityOptions, which swaps a background of -1 for the default colour.
 */
package com.velberia.mail.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.android.email.R;

import miuix.transition.ActivityOptionsHelper;

public class TransitionOptionsUtils {

    /**
     * Cached once in the static block, so every call sees the same answer.
     */
    private static final boolean IS_SUPPORT_SCALE_UP;

    static {
        IS_SUPPORT_SCALE_UP = ActivityOptionsHelper.isSupportScaleUpDown();
    }

    /**
     * 写邮件
     */
    public static void compose(Context context, View view, Intent intent) {
        // The rectangle covers the area inside the padding: a 100-wide, 100-high view with padding
        // 10 on each side gives (10, 10, 90, 90).
        Rect mSourceViewBounds = new Rect(
                view.getPaddingStart(),
                view.getPaddingTop(),
                view.getWidth() - view.getPaddingEnd(),
                view.getHeight() - view.getPaddingBottom());
        // The radius is half the content width: (100 - 10 - 10) / 2 gives 40.
        int mBackgroundRadius = Math.round((view.getWidth() - view.getPaddingEnd() - view.getPaddingStart()) / 2f);
        int mBackgroundColor = getAttrColor(context, R.attr.composeBtnBack);
        start(context, view, mBackgroundColor, mBackgroundRadius, mSourceViewBounds, intent);
    }

    public static void start(@NonNull Context context, @Nullable View view, int backgroundColor, int radius, Rect sourceViewRect, Intent intent) {
        // A null view or no scale-up support falls back to a plain start with no options.
        if (view == null || !IS_SUPPORT_SCALE_UP) {
            context.startActivity(intent);
            return;
        }

        ActivityCompat.startActivity(context, intent, getActivityOptions(context, view, backgroundColor, radius, sourceViewRect));
    }

    /**
     * backgroundColor 使用默认颜色
     */
    public static void startForResult(@NonNull Activity activity, @Nullable View view, Intent intent, int requestCode) {
        // Passes -1, which getActivityOptions replaces with the default colour.
        startForResult(activity, view, -1, intent, requestCode);
    }

    public static void startForResult(@NonNull Activity activity, @Nullable View view, int backgroundColor, Intent intent, int requestCode) {
        if (view == null || !IS_SUPPORT_SCALE_UP) {
            activity.startActivityForResult(intent, requestCode);
            return;
        }

        Rect sourceRect = new Rect();
        view.getDrawingRect(sourceRect);
        // The drawing rect is taken in the view's own coordinates and its right edge is pulled in
        // by one; this path uses radius 0.
        sourceRect.right--;
        activity.startActivityForResult(intent, requestCode, getActivityOptions(activity, view, backgroundColor, 0, sourceRect));
    }

    private static Bundle getActivityOptions(Context context, View view, int background, int mRadius, Rect sourceViewRect) {
        // -1 selects the theme-resolved default colour; any other value is used as given.
        int mBackgroundColor = background == -1
                ? context.getResources().getColor(R.color.default_color_for_foregroundcolor, context.getTheme())
                : background;
        return ActivityOptionsHelper.makeScaleUpAnim(
                view,
                sourceViewRect,
                mRadius,
                mBackgroundColor,
                103).toBundle();
    }

    public static int getAttrColor(Context context, int attrId) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{attrId});
        // Holds a colour, not a resource id; -1 comes back if the attribute does not resolve, and
        // start then treats it as the default colour.
        int resId = typedArray.getColor(0, -1);
        // The TypedArray is recycled after its one read.
        typedArray.recycle();
        return resId;
    }

}
