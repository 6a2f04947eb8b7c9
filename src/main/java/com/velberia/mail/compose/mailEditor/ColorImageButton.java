/*
 * An ImageView subclass whose two-argument constructor chains to the three-argument one with
 * default style attribute 0; drawing is left to ImageView unchanged.
 */
package com.velberia.mail.compose.mailEditor;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColorImageButton extends ImageView {


    private int color = 0;


    public ColorImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ColorImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
