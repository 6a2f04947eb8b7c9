/*
 * Strips paragraph-level styles from typed or pasted text, so only character-level spans reach the
 * destination; input that carries no spans passes through unchanged.
 */
package com.velberia.email.widget.text;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ParagraphStyle;

/**
 * @Description 段样式过滤移除。
 */
public class ParaSpanRemoverInputFilter implements InputFilter{

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if(source instanceof Spanned){
            final SpannableString newTextSpan = new SpannableString(source);
            // Only paragraph spans overlapping the inserted range start..end are removed, and
            // removal happens on the new SpannableString copy, not on the source itself.
            final ParagraphStyle[] spans = newTextSpan.getSpans(start, end, ParagraphStyle.class);
            for(int i=0;i<spans.length;i++){
                newTextSpan.removeSpan(spans[i]);
            }
            return newTextSpan;
        }
        return source;
    }

}
