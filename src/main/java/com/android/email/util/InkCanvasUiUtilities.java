package com.android.email.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.email.R;
import com.android.email.view.PimNoteCanvas;
import com.android.email.widget.InkCanvasDelegate;
import com.android.email.widget.InkCanvasListener;

public class InkCanvasUiUtilities {

    /**
     * Attaches a pen graphics overlay to the provided background.
     * To put the view out of the hierarchy and prevent the background view from getting white out,
     * a include merge combination is used in final xml.  It covers the canvas view w/ a transparent
     * touch filter so white out is not triggered.
     */
    public static ViewGroup attachInkCanvasWithOverlay(Context context, View backgroundView,
            InkCanvasListener inkListener, InkCanvasDelegate inkDelegate) {
        // Null is returned when the background has no compose root, and callers must handle that.
        ViewGroup result = null;
        ViewGroup composeRoot = (ViewGroup)UiUtilities.getView(backgroundView, R.id.message_compose_root);
        if(composeRoot == null)
        {
            //unsupported root
        }
        else
        {
            // Add the pen graphics view to the content of the composer.
            LayoutInflater inflater = LayoutInflater.from(context);
            // Passing a root makes the inflated layout attach directly to composeRoot.
            inflater.inflate(R.layout.message_compose_ink_frame, composeRoot);

            // Find the Canvas view and set the Ink Listener to know when pen strokes occur.
            PimNoteCanvas mCanvas = (PimNoteCanvas) UiUtilities.getView(composeRoot, R.id.ink_canvas);
            mCanvas.setInkCanvasListener(inkListener);
            mCanvas.setInkCanvasDelegate(inkDelegate);
            // Bringing the canvas to the front keeps it drawn above the composer content.
            mCanvas.bringToFront();
            
            //set fade to black overlay to not pass touch to the layers behind
            UiUtilities.getView(composeRoot, R.id.ink_fade_overlay).setOnTouchListener(new View.OnTouchListener(){

                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    // consume all events
                    return true;
                }
            });
            
            result = (ViewGroup) UiUtilities.getView(composeRoot, R.id.ink_frame);
        }
        
        return result;
    }
}
