/*
 * A custom view that hands its drawing to an optional DividedImageCanvas. Setting a canvas
 * schedules a redraw.
 */
package com.velberia.mail.browse;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.velberia.mail.ui.DividedImageCanvas;

/**
 * Draws a contact image from a {@link DividedImageCanvas}.
 */
public class ConversationContactView extends View {

    DividedImageCanvas dividedCanvas;

    public ConversationContactView(Context context,
                                   @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDividedCanvas(DividedImageCanvas canvas) {
        dividedCanvas = canvas;
        // invalidate schedules a call to onDraw, so the new canvas shows on the next frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The field is read once into a local, so the null check and the draw call use the same
        // canvas.
        DividedImageCanvas current = dividedCanvas;
        if (current != null) {
            current.draw(canvas);
        }
    }
}
