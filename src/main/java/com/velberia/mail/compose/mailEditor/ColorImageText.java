/*
 * A ColorImageView that paints a single centered line of text instead of an image. Its constructor
 * reads the raw android:text and android:textSize strings from the attribute set, resolves numeric
 * resource references, and converts the size to pixels; night mode switches the text color.
 * Setters change the text, size and a position index, which callers read back through the getters.
 */
package com.velberia.mail.compose.mailEditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.android.email.R;
import com.android.email.utils.ResourcesUtils;

public class ColorImageText extends ColorImageView {

    /**
     * Pixels once the constructor has run with attributes; without attributes the 12 is used as a
     * pixel size as is.
     */
    private float fontSize = 12F;
    private int textColor = Color.BLACK;
    private String textSizeAttr;
    private String text;
    private int posIndex;

    public ColorImageText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ColorImageText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            if (ResourcesUtils.isNightMode(context)) {
                textColor = context.getResources().getColor(R.color.compose_utils_bar_text_dark);
            }
            text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
            if (text == null) {
                text = "";
            }
            // Only an @ followed by nothing but digits, the form a compiled resource reference
            // takes, is looked up; any other text is shown literally.
            if (text.startsWith("@") && text.substring(1).matches("^[0-9]+$")) {
                String temp = getResources().getString(Integer.parseInt(text.replace("@", "")));
                if (temp != null) {
                    text = temp;
                }
            }
            textSizeAttr = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textSize");
            if (textSizeAttr == null) {
                textSizeAttr = "12sp";
            }

            // Only a non-numeric id falls back to 12sp; other lookup failures propagate.
            if (textSizeAttr.startsWith("@")) {
                try {
                    textSizeAttr = getResources().getString(Integer.parseInt(textSizeAttr.replace("@", "")));
                } catch (NumberFormatException e) {
                    textSizeAttr = "12sp";
                }
            }


            // unit suffix decides the dimension type and how many characters to strip
            int type = TypedValue.COMPLEX_UNIT_SP;
            // A suffix other than sp, dp or dip keeps these defaults, so its last two characters
            // are dropped and the number is read as sp.
            int offset = 2;
            if (textSizeAttr.toLowerCase().endsWith("sp")) {
                offset = 2;
                type = TypedValue.COMPLEX_UNIT_SP;
            } else if (textSizeAttr.toLowerCase().endsWith("dp")) {
                offset = 2;
                type = TypedValue.COMPLEX_UNIT_DIP;
            } else if (textSizeAttr.toLowerCase().endsWith("dip")) {
                offset = 3;
                type = TypedValue.COMPLEX_UNIT_DIP;
            }


            // For example 14sp becomes 14 scaled by the font scale, and 12dip, with three
            // characters stripped, becomes 12 times the screen density.
            fontSize = Float.parseFloat(textSizeAttr.substring(0, textSizeAttr.length() - offset));
            fontSize = TypedValue.applyDimension(
                    type,
                    fontSize,
                    getResources().getDisplayMetrics());
        }
    }

    public float getFontSize() {
        return fontSize;
    }


    public int getPosIndex() {
        return posIndex;
    }

    public String getText() {
        return text;
    }


    public float getTextSize() {
        return fontSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so no image is drawn; the background is still painted by
        // View.draw before this runs.
        Rect bounds = new Rect(0, 0, getWidth(), getHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(3);
        paint.setTextSize(fontSize);
        paint.setColor(textColor);

        // baseline that centers the text vertically
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // With height 40, fontMetrics.top -12 and bottom 4: (40 - 4 + (-12)) / 2 - (-12) = 24, so
        // the text spans 12 to 28, centered in 0 to 40.
        int baseline = bounds.top + (bounds.bottom - bounds.top
                - fontMetrics.bottom + fontMetrics.top) / 2
                - fontMetrics.top;
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, bounds.centerX(), baseline, paint);
    }


    /**
     * Neither this nor setText invalidates the view, so a change shows at the next redraw.
     */
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }


    public void setPosIndex(int posIndex) {
        this.posIndex = posIndex;
    }


    public void setText(String txt) {
        this.text = txt;
    }
}
