package com.amazon.nitro.note.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the Amazon device's note library (Nitro notes): the view a pen writes a note on, with its
 * controller. This host has no pen service, so a note holds no ink: the controller keeps its notes (by id, with
 * their image clippings) in memory, and there is no ink to crop into an image.
 */
public class NoteView extends View {
    private final NoteController mController = new NoteController();
    private boolean mScrollable;
    private int mAttributes;

    public NoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteView(Context context) {
        super(context);
    }

    public NoteController getNoteController() {
        return mController;
    }

    public void setIsScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    public void setNoteViewAttributes(int attributes) {
        mAttributes = attributes;
    }

    /** The note's ink, cropped to what is drawn: none here (no pen writes on this host). */
    public Bitmap getImageAutoCrop() {
        return null;
    }

    /** A pen's hands-free (SIP) flow began on the view: the device's pen service would take it; none runs here. */
    public void onSipFlow(View noteView, float x, float y, int sessionId) {
    }
}
