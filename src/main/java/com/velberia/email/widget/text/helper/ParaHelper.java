/*
 * Widens an edited range to whole paragraphs and resets their paragraph formatting. Existing
 * indent and list-item spans in that stretch are first handed to SpanHelper for removal. Then each
 * newline-terminated line gets a fresh zero-indent paragraph span, and a trailing unterminated
 * line gets one too.
 */
package com.velberia.email.widget.text.helper;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import com.velberia.email.widget.text.span.ListItemSpan;
import com.velberia.email.widget.text.span.SpanHelper;

/**
 * @Description 段相关函数。
 */
public class ParaHelper {

    private ParaHelper(){
    }

    /**
     * 应用段样式。
     */
    public static void applyParaByNChar(Editable editable,int applyStart,int applyEnd){
        // Walks back from the character before applyStart to just after the previous newline, or
        // to 0 if there is none; e.g. with "ab\ncd" and applyStart 4 it stops at index 2, then
        // steps to 3.
        int paraStart = applyStart;
        if(paraStart > 0){
            paraStart--;
            while((paraStart >= 0) &&
                    (editable.charAt(paraStart) != '\n')){
                paraStart--;
            }
            paraStart++;
        }

        int paraEnd;
        int endLength = editable.length();
        // Stops once the preceding character is a newline, so paraEnd lands just past the newline
        // that closes the last touched paragraph; e.g. with "ab\ncd" and applyEnd 1 it stops at 3.
        // Without a newline the loop overruns the length and is clamped below.
        for(paraEnd = applyEnd;paraEnd <= endLength;paraEnd++){
            if(((paraEnd > 0) && (editable.charAt(paraEnd - 1) == '\n'))){
                break;
            }
        }
        if(paraEnd >= endLength){
            paraEnd = endLength;
        }
        //删除
        SpanHelper.removeSpansExludeAncepsAdjacencySorted(editable, paraStart, paraEnd, LeadingMarginSpan.Standard.class);
        SpanHelper.removeSpansExludeAncepsAdjacencySorted(editable, paraStart, paraEnd, ListItemSpan.class);

        //添加段样式。
        int position,itemStart = paraStart;
        for(position = itemStart;position < paraEnd;position ++){
            if(editable.charAt(position) == '\n'){
                LeadingMarginSpan.Standard listItemSpan = new LeadingMarginSpan.Standard(0);
                // SPAN_PARAGRAPH spans must end on a paragraph boundary, so each span runs through
                // its own newline, to position+1.
                editable.setSpan(listItemSpan, itemStart, position+1, Spanned.SPAN_PARAGRAPH);
                itemStart = position + 1;
            }
        }
        //为最后一段应用段样式。
        if(itemStart != paraEnd){
            // Ending at the full length rather than paraEnd changes nothing here: paraEnd only
            // falls short of the end right after a newline, and then itemStart already equals
            // paraEnd.
            editable.setSpan(new LeadingMarginSpan.Standard(0), itemStart, endLength, Spanned.SPAN_PARAGRAPH);
        }

    }

}
