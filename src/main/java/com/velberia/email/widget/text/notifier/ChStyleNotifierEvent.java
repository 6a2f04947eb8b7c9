package com.velberia.email.widget.text.notifier;

import com.velberia.email.widget.text.IStyleable;
import com.velberia.email.widget.text.Style;

import java.util.Map;

/**
 * Posted on the editor's event bus when the selection or its spans change: the character styles
 * that are in force there (the ones the next typed text gets).
 */
public class ChStyleNotifierEvent {
    private final Map<IStyleable.StyleType, Style> mStyles;

    public ChStyleNotifierEvent(Map<IStyleable.StyleType, Style> styles) {
        mStyles = styles;
    }

    public Map<IStyleable.StyleType, Style> getStyles() {
        return mStyles;
    }
}
