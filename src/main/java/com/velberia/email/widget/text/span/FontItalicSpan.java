package com.velberia.email.widget.text.span;

import android.text.style.StyleSpan;

/**
 * The editor's italic span (SpanBuilder's italic style), as FontBoldSpan is its bold one.
 */
public class FontItalicSpan extends StyleSpan {
    public FontItalicSpan(int style) {
        super(style);
    }
}
