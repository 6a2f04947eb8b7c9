package com.velberia.email.widget.text.notifier;

import com.velberia.email.widget.text.Style;

/**
 * Posted on the editor's event bus when the selection or its spans change: the paragraph style
 * (common, bullet or numbering) of the paragraph at the cursor.
 */
public class ParStyleNotifierEvent {
    private final Style mParagraphStyle;

    public ParStyleNotifierEvent(Style paragraphStyle) {
        mParagraphStyle = paragraphStyle;
    }

    public Style getParagraphStyle() {
        return mParagraphStyle;
    }
}
