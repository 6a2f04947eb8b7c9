/*
 * Operator span that, when executed, turns the text it covers into a list item. It reuses a
 * ListSpan overlapping its range, or creates one of its own list type. Existing ListItemSpans are
 * cut around the range into new items under that list, and an item is added for the range itself.
 * It then removes itself once applied and renumbers through ListHelper.recalcList. As a
 * LeadingMarginSpan2 it reserves no margin and draws nothing.
 */
package com.velberia.email.widget.text.operatorspan;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.LeadingMarginSpan;

import com.velberia.email.widget.text.span.ListItemSpan;
import com.velberia.email.widget.text.span.ListItemSpan.ListItemSpanBuilder;
import com.velberia.email.widget.text.span.ListSpan;
import com.velberia.email.widget.text.span.ListSpan.ListSpanBuilder;
import com.velberia.email.widget.text.span.ListType;
import com.velberia.email.widget.text.span.SpanInterval;
import com.velberia.email.widget.text.span.SpanIntervalHelper;

public class ListItemPhOpSpan extends PhOpSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
    private int mNumber = -1;
    private Editable mEditable;
    private ListType mListType;

    public ListItemPhOpSpan(Editable editable, ListType listType) {
        mEditable = editable;
        mListType = listType;
    }

    public ListType getListType() {
        return mListType;
    }

    @Override
    public void execute() {
        // The operator's own span range defines the item to create. The list reused is the first
        // one getSpans returns over that range.
        SpanInterval listSpanInterval = SpanIntervalHelper.getInterval(mEditable, this);

        ListSpan[] listSpans = mEditable.getSpans(listSpanInterval.start, listSpanInterval.end, ListSpan.class);
        ListSpan listSpan = null;
        if (listSpans.length != 0) {
            listSpan = listSpans[0];
        }

        if (listSpan == null) {
            // 区间内没有ListSpan时新建一个
            listSpan = new ListSpanBuilder().setEvery(0).setListType(mListType).create();
        }

        int cutCount = 0;

        // 然后把区间内原有的ListItemSpan剪切开
        ListItemSpan[] listItems = mEditable.getSpans(listSpanInterval.start, listSpanInterval.end, ListItemSpan.class);
        // Each overlapping item is replaced by new items over the pieces substract returns, each
        // with placeholder number 0 and the chosen list as parent; recalcList sets the real
        // numbers at the end. cutCount totals the pieces created.
        for (Object astSpan : listItems) {
            SpanInterval listItemSpanInterval = SpanIntervalHelper.getInterval(mEditable, astSpan);

            // 对参数区间作剪切，得出的肯定是被剪成几个新子区间...
            SpanInterval[] subIntervals = SpanIntervalHelper.substract(listItemSpanInterval, listSpanInterval);
            // 根据剪切得出的新区间，重新分配
            for (int i = 0; i < subIntervals.length; i++) {
                SpanInterval subInterval = subIntervals[i];
                ListItemSpan listItemSpan = new ListItemSpanBuilder().setNumber(0).setParent(listSpan).create();

                mEditable.setSpan(listItemSpan, subInterval.start, subInterval.end, Spannable.SPAN_PARAGRAPH);
                ListHelper.applyListItemBulletStyleByPos(mEditable, listItemSpan);

                cutCount++;
            }
            // 然后把所有段落区间都覆盖完,最后删除原来的ListItemSpan
            mEditable.removeSpan(astSpan);
        }

        // 如果Editable有区间的话,apply新的listSpan
        if (!listSpanInterval.isEmpty()) {
            // A non-empty range gets its own item, and the operator span is then removed because
            // its work is done.
            ListItemSpan listItemSpan = new ListItemSpanBuilder().setNumber(0).setParent(listSpan).create();
            mEditable.setSpan(listItemSpan, listSpanInterval.start, listSpanInterval.end, Spannable.SPAN_PARAGRAPH);

            // listSpan还未添加时才设置它的区间
            if (mEditable.getSpanStart(listSpan) == -1) {
                // A reused list already has a position and keeps it; only a newly built list is
                // attached here, over just this range.
                mEditable.setSpan(listSpan, listSpanInterval.start, listSpanInterval.end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            mEditable.removeSpan(this);
        } else {
            // With an empty range, the operator stays attached unless cutting produced two or more
            // pieces.
            if (cutCount >= 2) {
                mEditable.removeSpan(this);
            }
        }

        // Renumbers the list found at the range start: 1..n if it is numbered, otherwise -1 on
        // each item.
        ListHelper.recalcList(mEditable, listSpanInterval.start);
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return 0;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline,
            int bottom, CharSequence text, int start, int end, boolean first,
            Layout layout) {

    }

    @Override
    public int getLeadingMarginLineCount() {
        return 2;
    }
}
