/*
 * Operator span that, when executed, rebuilds zero-margin LeadingMarginSpan.Standard paragraph
 * spans over the range it covers. Existing Standard spans overlapping the range are cut back to
 * the pieces substract returns. The covered text is split at each newline into one paragraph span
 * per line, and the operator then removes itself. With an empty range, it stays unless the cut
 * yielded two or more pieces.
 */
package com.velberia.email.widget.text.operatorspan;

import android.text.Editable;
import android.text.Spannable;
import android.text.style.LeadingMarginSpan;

import com.velberia.email.widget.text.span.SpanInterval;
import com.velberia.email.widget.text.span.SpanIntervalHelper;

public class ParPhOpSpan extends PhOpSpan {

    private Editable mEditable;

    public ParPhOpSpan(Editable editable) {
        super();
        mEditable = editable;
    }

    @Override
    public void execute() {
        SpanInterval operatorSpanInterval = SpanIntervalHelper.getInterval(mEditable, this);

        int cutCount = 0;

        // 先把区间内原有的前导空位剪切开
        LeadingMarginSpan.Standard[] paras = mEditable.getSpans(operatorSpanInterval.start, operatorSpanInterval.end, LeadingMarginSpan.Standard.class);
        for (Object para : paras) {
            SpanInterval listItemSpanInterval = SpanIntervalHelper.getInterval(mEditable, para);

            // 对参数区间作剪切，得出的肯定是被剪成几个新子区间...
            SpanInterval[] subIntervals = SpanIntervalHelper.substract(listItemSpanInterval, operatorSpanInterval);
            // 根据剪切得出的新区间，重新分配
            for (SpanInterval si : subIntervals) {
                // Each piece gets a fresh Standard span; the old span is removed only after all
                // its pieces exist.
                mEditable.setSpan(new LeadingMarginSpan.Standard(0), si.start, si.end, Spannable.SPAN_PARAGRAPH);
                cutCount++;
            }
            // 然后把所有段落区间都覆盖完,最后删除原来的前导空位
            mEditable.removeSpan(para);
        }

        // 如果Editable有区间的话,apply新的ParaSpan
        if (!operatorSpanInterval.isEmpty()) {
            String originText = mEditable.subSequence(operatorSpanInterval.start,
                    operatorSpanInterval.end).toString();

            int cursor = 0;
            int nextLineBreakPos = 0;
            // Each span includes its newline. Covered text "ab\ncd" starting at 10 gives [10,13)
            // here and, since the text does not end in a newline, [13,15) below.
            while ((nextLineBreakPos = originText.indexOf('\n', cursor)) != -1) {
                LeadingMarginSpan.Standard paraSpan = new LeadingMarginSpan.Standard(0);
                mEditable.setSpan(paraSpan, operatorSpanInterval.start + cursor, operatorSpanInterval.start + nextLineBreakPos + 1, Spannable.SPAN_PARAGRAPH);

                cursor = nextLineBreakPos + 1;
            }

            // Relies on the range being non-empty. Text ending in a newline needs no trailing
            // span, because cursor has already reached its end.
            char lastChar = originText.charAt(originText.length() - 1);
            if (lastChar != '\n') {
                int lastStart = operatorSpanInterval.start + cursor;
                mEditable.setSpan(new LeadingMarginSpan.Standard(0), lastStart, operatorSpanInterval.end, Spannable.SPAN_PARAGRAPH);
            }

            mEditable.removeSpan(this);
        } else {
            if (cutCount >= 2) {
                mEditable.removeSpan(this);
            }
        }
    }
}
