/*
 * Defines what an ink canvas view offers its host screen: showing or hiding with a subject line,
 * editing a stored note by id, turning an inline image into ink, and taking a delegate and
 * listener. Its constructors only pass through to RelativeLayout.
 */
package com.android.email.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.email.widget.InkCanvasDelegate;
import com.android.email.widget.InkCanvasListener;

public abstract class PimNoteCanvas extends RelativeLayout {

    public PimNoteCanvas(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PimNoteCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PimNoteCanvas(Context context) {
        super(context);
    }

    public abstract void createInkImage(InlineImageSpan span);

    /**
     * In the shown subclass, a null id clears the canvas and returns false.
     */
    public abstract boolean editNote(String id);

    public abstract void onInkStateChanged(boolean isShown, String subjectLine);

    public abstract void onOrientationChanged();


    public abstract void setInkCanvasDelegate(InkCanvasDelegate delegate);

    public abstract void setInkCanvasListener(InkCanvasListener listener);
}
