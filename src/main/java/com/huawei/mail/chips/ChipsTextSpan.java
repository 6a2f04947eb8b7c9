/*
 * Draws a recipient as a rounded chip in place of its text. The text is cut to fit when the span
 * is built, and measuereWidth computes the chip width from the configuration's paint, padding,
 * icon and margins. getSize reports that width and recentres the line's font metrics on the chip
 * height, and draw paints the background and then the text. Every size and the paint come from the
 * IChipsConfiguration passed in, and mWidth stays 0 until measuereWidth has run.
 */
package com.huawei.mail.chips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;

import com.huawei.emailcommon.utility.HwUtility;

/**
 * base span, create Span for ellipsize chips in textview
 */
public class ChipsTextSpan extends ReplacementSpan {
    // minimum extra chip width in dp, added to the icon width
    private static final float EXTRA_MIN_WIDTH_LIMIT = 10.0F;

    private Context mContext;
    private CharSequence mText;
    private IChipsConfiguration mAdapter;
    private int mVerticalAlignment;

    private int mWidth;
    private int mRoundRadius;
    private String mSource;
    private boolean mHasCert;

    public ChipsTextSpan(Context context, CharSequence text, int verticalAlignment, IChipsConfiguration adapter, String source) {
        super();
        // mHasCert starts true, so the text uses the primary color until setHasCert(false) is
        // called.
        mHasCert = true;
        mVerticalAlignment = verticalAlignment;
        mContext = context;
        mSource = source;
        // ellipsizeText is static and takes the adapter as an argument, because mAdapter is only
        // assigned on the next line.
        mText = ellipsizeText(text, adapter);
        mAdapter = adapter;
        mRoundRadius = mContext.getResources().getDimensionPixelOffset(R.dimen.chips_height_half);
    }

    public ChipsTextSpan(Context context, CharSequence text, IChipsConfiguration adapter, String source) {
        this(context, text, 0, adapter, source);
    }

    /**
     * Ellipsize string text if it's too long
     *
     * @param oText oText
     * @param adapter adapter provide the useful method
     */
    private static CharSequence ellipsizeText(CharSequence oText, IChipsConfiguration adapter) {
        // The room left for text is the available width less one chip height and the margin, e.g.
        // 600 - 48 - 16 = 536 px. Longer text is cut and ends with an ellipsis.
        float maxWidth = adapter.getAvailableWidth() - adapter.getChipsHeight() - adapter.getMargin();
        TextPaint paint = adapter.getTextPaint();
        return TextUtils.ellipsize(oText, paint, maxWidth, TextUtils.TruncateAt.END);

    }

    /**
     * Measure the span width, with a minimum width limit.
     */
    public void measuereWidth() {
        int iconWidth = mAdapter.getIconWidth();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int padding = mAdapter.getChipsPadding();
        TextPaint paint = mAdapter.getTextPaint();
        // Sets the font size on the configuration's paint before measuring, so the width matches
        // the size that draw renders with.
        paint.setTextSize(mAdapter.getFontSize());
        int textLen = (int) Math.floor(paint.measureText(mText, 0, mText.length()));
        int chipsLen = textLen + padding + iconWidth + mAdapter.getChipsMarginStart() + mAdapter.getChipsMarginEnd();
        // The floor is 10 dp plus the icon width, e.g. at density 3 with a 36 px icon it is 30 +
        // 36 = 66 px. Shorter chips are widened to this floor.
        int extra_min_width_limit = (int)(EXTRA_MIN_WIDTH_LIMIT * dm.density) + iconWidth;
        mWidth = extra_min_width_limit > chipsLen ? extra_min_width_limit : chipsLen;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        int height = mAdapter.getChipsHeight();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = Math.abs(fmPaint.bottom - fmPaint.top);
            // Centres the chip height on a point a quarter font height above the baseline, e.g.
            // height 40 and font height 20 give top -25 and bottom 15.
            int top = -height / 2 - fontHeight / 4;
            int bottom = height / 2 - fontHeight / 4;

            // Ascent and descent are pushed out by the original gap between top and ascent, so
            // that gap survives the rewrite.
            int offset = Math.abs(fm.top - fm.ascent);

            fm.top = top;
            fm.bottom = bottom;
            fm.ascent = top - offset;
            fm.descent = bottom + offset;

        }

        return mWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        int xOff = mAdapter.getXOffset();
        int yOff = mAdapter.getYOffset();
        int height = mAdapter.getChipsHeight();

        canvas.save();
        int marginStart = mAdapter.getChipsMarginStart();
        int marginEnd = mAdapter.getChipsMarginEnd();
        float transX = x + marginStart;
        // Places the chip's top two thirds of its height above the baseline, e.g. 32 px for a 48
        // px chip.
        float transY = y - (float)height/1.5f;
        canvas.translate(transX, transY);
        paint.setColor(mContext.getColor(R.color.chips_bg_color));
        // mWidth = marginStart + padding + iconWidth + textLen + marginEnd, marginStart + marginEnd is the space for RoundRect
        RectF rectf = new RectF(0, 0, mWidth - marginStart - marginEnd, height);
        canvas.drawRoundRect(rectf, mRoundRadius, mRoundRadius, paint);
        paint.setTextSize(mAdapter.getFontSize());
        paint.setColor(getChipTextColor());
        canvas.drawText(mText, 0, mText.length(), xOff, yOff, paint);
        canvas.restore();
    }

    public String getSource() {
        return mSource;
    }

    public void setHasCert(boolean hasCert) {
        mHasCert = hasCert;
    }

    private int getChipTextColor() {
        int color;
        // Grey text marks a recipient without a certificate, but only while S/MIME is enabled.
        if (HwUtility.isEnableSmime() && !mHasCert) {
            color = mContext.getColor(R.color.mail_address_grey_color);
        } else {
            color = mContext.getColor(R.color.chips_text_primary_color);
        }
        return color;
    }

    public interface IChipsConfiguration {
        float getFontSize();

        int getXOffset();

        int getYOffset();

        int getChipsHeight();

        int getIconWidth();

        TextPaint getTextPaint();

        int getMargin();

        float getAvailableWidth();

        int getChipsPadding();

        int getChipsMarginStart();

        int getChipsMarginEnd();
    }
}
