/*
 * Draws a run of text as a badge. getSize reports the measured text width plus the horizontal
 * padding on both sides. draw fills a rounded rectangle in the background colour when there is
 * one, then draws the text shifted right by one padding. Colours come from the CharacterStyle
 * spans of the Spanned given to the constructor over the same range. BadgeSpanDimensions supplies
 * the radius and padding on every call.
 */
package com.android.email.browse;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ReplacementSpan;

public class BadgeSpan extends ReplacementSpan {
	
	private BadgeSpanDimensions dimensions;
	private Spanned text;
	private TextPaint textPaint = new TextPaint();

	public BadgeSpan(Spanned text, BadgeSpanDimensions dimensions) {
		this.text = text;
		this.dimensions = dimensions;
	}

	public interface BadgeSpanDimensions {

        float getCornerRadius();

        int getHorizontalPadding();

    }

    /**
     * The measured width is truncated before the padding is added: text measuring 40.7 px with
     * padding 8 gives 40 + 16 = 56.
     */
    private int measureWidth(Paint paint, CharSequence text, int start, int end) {
        int width = (int) paint.measureText(text, start, end);
        return width + 2 * dimensions.getHorizontalPadding();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        // The incoming paint is copied into the reused textPaint, then each style span edits the
        // copy.
        textPaint.set(paint);
        CharacterStyle[] styles = this.text.getSpans(start, end, CharacterStyle.class);
        for (CharacterStyle characterStyle : styles) {
            characterStyle.updateDrawState(textPaint);
        }
		
		// A background colour of 0 draws no rectangle. Colour and style are restored after the
		// fill so that drawText uses the text colour.
		if (this.textPaint.bgColor != 0) {
            int prevColor = this.textPaint.getColor();
            Paint.Style prevStyle = this.textPaint.getStyle();
            this.textPaint.setColor(this.textPaint.bgColor);
            this.textPaint.setStyle(Paint.Style.FILL);
            int width = measureWidth(this.textPaint, text, start, end);
            RectF rect = new RectF(x, top, width + x, bottom);
            float radius = dimensions.getCornerRadius();
            canvas.drawRoundRect(rect, radius, radius, this.textPaint);
            this.textPaint.setColor(prevColor);
            this.textPaint.setStyle(prevStyle);
        }
        canvas.drawText(text, start, end, x + dimensions.getHorizontalPadding(), y, this.textPaint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
            // When metrics are requested, top is set to the ascent, so no space is reserved above
            // the ascent.
            fm.top = fm.ascent;
        }
        return measureWidth(paint, text, start, end);
    }

}
