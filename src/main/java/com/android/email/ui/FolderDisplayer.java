package com.android.email.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.core.text.BidiFormatter;

import com.android.email.R;
import com.android.email.providers.Folder;
import com.android.email.utils.Utils;
import com.google.common.collect.Sets;

import java.util.NavigableSet;

/**
 * Renders folders as a string on a colored background.
 * The text and background colors can be customized via a set of resources.
 */
public abstract class FolderDisplayer {
    protected Context mContext;
    /**
     * Sorted by Folder's natural ordering; folders that compare equal are kept only once.
     */
    protected final NavigableSet<Folder> folders = Sets.newTreeSet();
    protected final FolderDrawableResources drawableResources = new FolderDrawableResources();

    public static class FolderDrawableResources {
        /**
         * Fields that loadResources does not fill stay 0 unless a subclass sets them.
         */
        public int verticalOffset;
        public int extraSpacing;
        public int cornerRadius;
        public int startInset;
        public int endInset;
        public int backgroundColor;
        public int foregroundColor;
        public int startPadding;
    }

    public FolderDisplayer(Context context) {
        mContext = context;
        // Runs from the constructor, so a subclass override executes before that subclass's own
        // field initializers.
        loadResources();
    }

    /**
     * Loads and caches all the folder drawable resources.
     */
    protected void loadResources() {
        final Resources resources = mContext.getResources();
        drawableResources.foregroundColor = resources.getColor(R.color.default_folder_foreground_color);
        drawableResources.backgroundColor = resources.getColor(R.color.default_folder_background_color);
        drawableResources.cornerRadius = resources.getDimensionPixelOffset(R.dimen.folder_rounded_corner_radius);
        drawableResources.startPadding = resources.getDimensionPixelOffset(R.dimen.folder_start_padding);
    }

    /**
     * Render a folder into a string in a colored bar.
     * @param canvas {@link Canvas} the canvas to draw on.
     * @param xStart X where we start to paint the results
     * @param yStart Y where we start to paint the results
     * @param w width of the view where the folder is painted
     * @param h height of the view where the folder is painted
     * @param folderName {@link String} containing the name of the folder
     * @param colorFg {@link Integer} color of the text
     * @param colorBg {@link Integer} color of the bar
     * @param textPaint {@link Paint} to use for rendering
     */
    public static void drawFolder(Canvas canvas, float xStart, float yStart, int w, int h,
            String folderName, int colorFg, int colorBg, FolderDisplayer.FolderDrawableResources res,
            BidiFormatter bidiFormatter, Paint textPaint) {
        // save/restore undoes the translate so the caller's canvas is left unchanged.
        canvas.save();
        canvas.translate(xStart, yStart + res.verticalOffset);
        // Paint the rounded bar
        textPaint.setColor(colorBg);
        textPaint.setStyle(Paint.Style.FILL);
        RectF r = new RectF(0, 0, w, h);
        canvas.drawRoundRect(r, res.cornerRadius, res.cornerRadius, textPaint);

        // Paint the string.
        textPaint.setColor(colorFg);
        textPaint.setStyle(Paint.Style.FILL);
        int strWidth = (int) textPaint.measureText(folderName);
        int start;
        int end;
        int offset;
        // RTL text is right-aligned to end startInset from the right edge. For example, w=100,
        // startInset=8 and strWidth=60 give offset 32. LTR text always starts at startInset.
        if (bidiFormatter.isRtl(folderName)) {
            start = res.endInset;
            end = res.startInset;
            offset = w - end - strWidth;
        } else {
            start = w - res.endInset;
            offset = res.startInset;
            end = w - offset;
        }

        // If the string doesn't fit in the bar, fade it out.
        if (strWidth > w - res.startInset * 2) {
            textPaint.setShader(new LinearGradient(start, 0, end, 0,
                    colorFg, Utils.getTransparentColor(colorFg), Shader.TileMode.CLAMP));
        }
        // Centers the text vertically, using the fact that ascent is negative. For example, h=20,
        // ascent=-12 and descent=4 give 10 - (-8/2) = baseline 14.
        canvas.drawText(folderName, offset, h / 2 -
                (int) (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        // The paint is shared with the caller, so the gradient must be cleared or it would tint
        // later draws.
        textPaint.setShader(null);

        canvas.restore();
    }
}
