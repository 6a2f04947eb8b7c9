package com.velberia.email.widget.text.span;

/**
 * How a list's items are numbered (ListSpan's numbering type): the one its lists use, bullets.
 */
public enum AutoNumberingType {
    BulletArabicPeriod
}
