package com.android.email.activity;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.TypedValue;

/**
 * Where a message list row draws its parts (sender line, subject, snippet, date, colour chip) for
 * a given row width. Computed once a width and kept until {@link #resetCaches()}.
 */
public class MessageListItemCoordinates {
    private static final SparseArray<MessageListItemCoordinates> sCache =
            new SparseArray<MessageListItemCoordinates>();

    public int padding;
    public int chipWidth;
    public int checkmarkX;
    public int checkmarkSize;
    public int textSize;
    public int smallTextSize;

    public int sendersX;
    public int sendersY;
    public int sendersWidth;
    public int sendersAscent;
    public Typeface sendersTypeface;
    public Typeface sendersUnreadTypeface;

    public int dateXEnd;
    public int subjectX;
    public int subjectY;
    public int subjectWidth;
    public int snippetY;
    public int height;

    /** The coordinates of a row of the given width (pixels). */
    public static MessageListItemCoordinates forWidth(Context context, int width) {
        MessageListItemCoordinates coordinates = sCache.get(width);
        if (coordinates == null) {
            coordinates = new MessageListItemCoordinates(context, width);
            sCache.put(width, coordinates);
        }
        return coordinates;
    }

    /** Drops the computed coordinates, e.g. after the font scale changed. */
    public static void resetCaches() {
        sCache.clear();
    }

    private MessageListItemCoordinates(Context context, int width) {
        padding = px(context, TypedValue.COMPLEX_UNIT_DIP, 8);
        chipWidth = px(context, TypedValue.COMPLEX_UNIT_DIP, 4);
        textSize = px(context, TypedValue.COMPLEX_UNIT_SP, 16);
        smallTextSize = px(context, TypedValue.COMPLEX_UNIT_SP, 14);
        checkmarkSize = px(context, TypedValue.COMPLEX_UNIT_DIP, 20);
        checkmarkX = chipWidth + padding;
        sendersTypeface = Typeface.DEFAULT;
        sendersUnreadTypeface = Typeface.DEFAULT_BOLD;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        Paint.FontMetricsInt line = paint.getFontMetricsInt();
        paint.setTextSize(smallTextSize);
        Paint.FontMetricsInt small = paint.getFontMetricsInt();

        sendersX = checkmarkX + checkmarkSize + padding;
        dateXEnd = width - padding;
        sendersWidth = Math.max(0, dateXEnd - sendersX);
        sendersAscent = line.ascent;
        sendersY = padding;
        subjectX = sendersX;
        subjectWidth = sendersWidth;
        subjectY = sendersY + (line.descent - line.ascent) - small.ascent;
        snippetY = subjectY + (small.descent - small.ascent);
        height = snippetY + small.descent + padding;
    }

    private static int px(Context context, int unit, float value) {
        return Math.round(TypedValue.applyDimension(unit, value,
                context.getResources().getDisplayMetrics()));
    }
}
