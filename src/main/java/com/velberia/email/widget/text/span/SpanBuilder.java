/*
 * Converts between the editor's Style values and Android text spans in both directions. build
 * creates a span for a StyleType, getStyle reads a span back into a Style, and
 * isStyleTypeAndArgumentsMatched compares a span's value with a style's argument. getSpanClassType
 * and isTypeOf map character styles to span classes for lookup. On the way in, paragraph styles
 * map to ListSpan or Standard; on the way out, they are recognized from ListItemSpan, Standard or
 * ListItemPhOpSpan.
 */
package com.velberia.email.widget.text.span;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan.Standard;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.velberia.email.widget.text.IStyleable.StyleType;
import com.velberia.email.widget.text.Style;
import com.velberia.email.widget.text.Style.StyleBuilder;
import com.velberia.email.widget.text.operatorspan.ListItemPhOpSpan;
import com.velberia.email.widget.text.span.ListSpan.ListSpanBuilder;

public class SpanBuilder {

    /**
     * Returns null for any StyleType not listed. A missing color or size argument falls back to
     * black or 12, and AbsoluteSizeSpan(int) treats the size as pixels. A present argument must be
     * an Integer, or the cast throws.
     */
    public static Object build(Style style) {

        Object object = null;

        StyleType styleType = style.getType();

        if (styleType.equals(StyleType.FONT_BOLD)) {
            object = new FontBoldSpan(Typeface.BOLD);
        } else if (styleType.equals(StyleType.FONT_UNDERLINE)) {
            object = new UnderlineSpan();
        } else if (styleType.equals(StyleType.FONT_ITALIC)) {
            object = new FontItalicSpan(Typeface.ITALIC);
        } else if (styleType.equals(StyleType.FONT_COLOR)) {
            int fontColor;
            Object object1 = style.getArgument(styleType.getMainArgumentName());
            if (object1 == null) {
                fontColor = Color.BLACK;
            } else {
                fontColor = (Integer) object1;
            }
            object = new ForegroundColorSpan(fontColor);
        } else if (styleType.equals(StyleType.FONT_SIZE)) {
            int fontSize;
            Object object1 = style.getArgument(styleType.getMainArgumentName());
            if (object1 == null) {
                fontSize = 12;
            } else {
                fontSize = (Integer) object1;
            }
            object = new AbsoluteSizeSpan(fontSize);
        } else if (styleType.equals(StyleType.P_COMMON)) {
            object = new Standard(0);
        } else if (styleType.equals(StyleType.P_BULLET)) {
            // List styles produce a ListSpan with zero margins; the bullet or number markers are
            // ListItemSpans created elsewhere.
            object = new ListSpanBuilder().setListType(ListType.UNNUMBERED).setEvery(0).create();
        } else if (styleType.equals(StyleType.P_NUMBERING)) {
            object = new ListSpanBuilder().setListType(ListType.NUMBERED).setEvery(0).create();
        }

        return object;
    }

    /**
     * Only color and size compare arguments: the span's value is boxed and tested for equality
     * with the style's argument, so an absent argument never matches. A StyleSpan is checked
     * against the bold or italic typeface constant. Every other combination returns true,
     * including a StyleSpan against an unrelated type.
     */
    public static boolean isStyleTypeAndArgumentsMatched(Style style, Object span) {
        StyleType styleType = style.getType();

        if (span instanceof StyleSpan) {
            StyleSpan styleSpan = (StyleSpan) span;
            if (styleType.equals(StyleType.FONT_BOLD)) {
                return styleSpan.getStyle() == Typeface.BOLD;
            } else if (styleType.equals(StyleType.FONT_ITALIC)) {
                return styleSpan.getStyle() == Typeface.ITALIC;
            }
        } else if (span instanceof ForegroundColorSpan) {
            ForegroundColorSpan colorSpan = (ForegroundColorSpan) span;
            int i = colorSpan.getForegroundColor();
            Object object = style.getArgument(StyleType.FONT_COLOR.getMainArgumentName());
            return Integer.valueOf(i).equals(object);
        } else if (span instanceof AbsoluteSizeSpan) {
            AbsoluteSizeSpan sizeSpan = (AbsoluteSizeSpan) span;
            int i = sizeSpan.getSize();
            Object object = style.getArgument(StyleType.FONT_SIZE.getMainArgumentName());
            return Integer.valueOf(i).equals(object);
        }

        return true;
    }

    /**
     * A StyleSpan whose style is neither BOLD nor ITALIC, or a span of an unlisted class, leaves
     * the builder's type unset. A ListItemSpan with number -1 reads back as P_BULLET, and any
     * other number as P_NUMBERING.
     */
    public static Style getStyle(Object span) {
        StyleBuilder builder = new StyleBuilder();

        if (span instanceof StyleSpan) {
            StyleSpan styleSpan = (StyleSpan) span;
            switch (styleSpan.getStyle()) {
                case Typeface.BOLD:
                    builder.setType(StyleType.FONT_BOLD);
                    break;
                case Typeface.ITALIC:
                    builder.setType(StyleType.FONT_ITALIC);
                    break;
            }
        } else if (span instanceof UnderlineSpan) {
            builder.setType(StyleType.FONT_UNDERLINE);
        } else if (span instanceof ForegroundColorSpan) {
            builder.setType(StyleType.FONT_COLOR);
            builder.setMainArgument(((ForegroundColorSpan) span).getForegroundColor());
        } else if (span instanceof AbsoluteSizeSpan) {
            builder.setType(StyleType.FONT_SIZE);
            builder.setMainArgument(((AbsoluteSizeSpan) span).getSize());
        } else if (span instanceof Standard) {
            builder.setType(StyleType.P_COMMON);
        } else if (span instanceof ListItemSpan) {
            ListItemSpan listItemSpan = (ListItemSpan) span;
            builder.setType(listItemSpan.getNumber() == -1 ? StyleType.P_BULLET : StyleType.P_NUMBERING);
        } else if (span instanceof ListItemPhOpSpan) {
            builder.setType(((ListItemPhOpSpan) span).getListType().getStyleType());
        }

        return builder.create();
    }

    /**
     * Only character styles have a class here; paragraph styles return null.
     */
    public static Class<?> getSpanClassType(StyleType styleType) {
        Class<?> cls = null;

        if (styleType.equals(StyleType.FONT_BOLD)) {
            cls = FontBoldSpan.class;
        } else if (styleType.equals(StyleType.FONT_UNDERLINE)) {
            cls = UnderlineSpan.class;
        } else if (styleType.equals(StyleType.FONT_ITALIC)) {
            cls = FontItalicSpan.class;
        } else if (styleType.equals(StyleType.FONT_COLOR)) {
            cls = ForegroundColorSpan.class;
        } else if (styleType.equals(StyleType.FONT_SIZE)) {
            cls = AbsoluteSizeSpan.class;
        }

        return cls;
    }

    /**
     * Compares exact classes, so subclasses don't match. Any paragraph StyleType yields false,
     * because a span's class never equals null.
     */
    public static boolean isTypeOf(Object span, StyleType styleType) {
        return span.getClass().equals(getSpanClassType(styleType));
    }
}
