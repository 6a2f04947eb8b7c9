/*
 * List kinds, each with an int code and the paragraph StyleType it maps to. MIXED, UNNUMBERED and
 * PICTURE all map to P_BULLET, so getStyleType cannot tell them apart; getValue can.
 */
package com.velberia.email.widget.text.span;

import com.velberia.email.widget.text.IStyleable;

public enum ListType {
    MIXED(-2, IStyleable.StyleType.P_BULLET),
    NONE(0, IStyleable.StyleType.P_COMMON),
    UNNUMBERED(1, IStyleable.StyleType.P_BULLET),
    NUMBERED(2, IStyleable.StyleType.P_NUMBERING),
    PICTURE(3, IStyleable.StyleType.P_BULLET);
    
    private IStyleable.StyleType mStyleType;
    private int mValue;

    private ListType(int value, IStyleable.StyleType styleType) {
        mValue = value;
        mStyleType = styleType;
    }

    public IStyleable.StyleType getStyleType() {
        return mStyleType;
    }

    public int getValue() {
        return mValue;
    }
}
