/*
 * Text-size effect backed by PimAbsoluteSizeSpan, made from an integer size and read back through
 * the span's getSize.
 */
package com.android.email.widget.richtext;

/** Button effect for text size */
public class TextSizeEffect extends ValueEffect<PimSpan.PimAbsoluteSizeSpan> {

    @Override
    public Class<PimSpan.PimAbsoluteSizeSpan> getSpanClass() {
        return PimSpan.PimAbsoluteSizeSpan.class;
    }

    @Override
    public PimSpan.PimAbsoluteSizeSpan newSpan(int value) {
        return new PimSpan.PimAbsoluteSizeSpan(value);
    }

    @Override
    public int getValue(PimSpan.PimAbsoluteSizeSpan span) {
        return span.getSize();
    }
}
