package com.android.email.activity.composer.htmlspancontroller;

import android.graphics.Typeface;
import android.os.Parcel;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.StyleSpan;

/**
 * This class is related with Italic tag.
 *
 */
public class Italic extends Tag {
    public Italic(Parcel in) {
        super(in);
    }

    public Italic(Object styleSpan) {
        super(styleSpan);
    }

    /**
     * Wraps a new italic SStyleSpan.
     */
    public static Tag createTag(){
        return new Italic(new SStyleSpan(Typeface.ITALIC));
    }

    /**
     * Returns the italic span in the range that starts earliest, or null if there is none. With
     * <=, a tie goes to the later array entry.
     */
    public static Object getStartSpan(Editable text, int startOffset, int endOffset){
        Object tempResult = null;
        int tempStart = endOffset;

        StyleSpan[] temp = text.getSpans(startOffset, endOffset, StyleSpan.class);
        if(temp.length>0){
            for(int i=0; i<temp.length; i++){
                StyleSpan span = temp[i];

                // Exact comparison, so a BOLD_ITALIC span does not count as italic here.
                if(span.getStyle() == Typeface.ITALIC){
                    int tmpStart =  text.getSpanStart(span);
                    if(tmpStart <= tempStart){
                        tempStart = tmpStart;
                        tempResult = span;
                    }
                }
            }
        }
        return tempResult;
    }

    /**
     * Returns the italic span in the range that ends latest, or null if there is none.
     */
    public static Object getEndSpan(Editable text, int startOffset, int endOffset){
        Object tempResult = null;
        int tempEnd = startOffset;

        StyleSpan[] temp = text.getSpans(startOffset, endOffset, StyleSpan.class);
        if(temp.length>0){
            for(int i=0; i<temp.length; i++){
                StyleSpan span = temp[i];

                if(span.getStyle() == Typeface.ITALIC){
                    int tmpEnd =  text.getSpanEnd(span);
                    if(tempEnd <= tmpEnd){
                        tempEnd = tmpEnd;
                        tempResult = span;
                    }
                }
            }
        }
        return tempResult;
    }


    /**
     * 특정 영역 안의 italic tag를 remove 한다.
     * @param text 대상이 되는 Editable.
     * @param startOffset 선택 영역 startoffset.
     * @param endOffset 선택 영역 end offset.
     * @param isRemoveOutAll "true"일경우는 특정 영역 밖에 위치한 tag도 모두 같이 remove한다.
     * "false"일 경우는 특정 영역 밖에 위치한 tag는 그대로 두고, 특정 영역 안에 위치한 tag 형태를 자르지 않고 그대로 remove한다.
     */
    public static void removeSpan(Editable text, int startOffset, int endOffset, boolean isRemoveOutAll){
        StyleSpan[] temp = text.getSpans(startOffset, endOffset, StyleSpan.class);
        if(temp.length>0){
            for(int i=0; i<temp.length; i++){
                StyleSpan span = temp[i];
                if(span.getStyle() == Typeface.ITALIC){
                    //텍스트 범위 가져오기.
                    int tmpStart =  text.getSpanStart(span);
                    int tmpEnd =  text.getSpanEnd(span);
                    //wrapper도 remove해야 한다.
                    Italic[] tmpSpan = text.getSpans(tmpStart, tmpEnd, Italic.class);
                    // Removes only the first Italic wrapper found within the span's extent.
                    if(tmpSpan.length>0)text.removeSpan(tmpSpan[0]);

                    // Re-adds only the parts outside the selection. Span 2..10 with selection 4..7
                    // leaves 2..4 and 7..10.
                    if(!isRemoveOutAll){
                        if(tmpStart<startOffset)
                            text.setSpan(new SStyleSpan(Typeface.ITALIC), tmpStart, startOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if(endOffset<tmpEnd)
                            text.setSpan(new SStyleSpan(Typeface.ITALIC), endOffset, tmpEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    text.removeSpan(span);
                }
            }
        }
    }

    /**
     * italic tag를 {@code addPoint} 위치에서 앞과 뒤로 분리한다.
     * @param text 대상이 되는 Editable.
     * @param addPoint 분리할 위치.
     * @param tagSpanParam 분리할 tag. null일 경우는 {@code addPoint}에 위치한 tag를 사용한다.
     */
    public static void divideSpan(Editable text, int addPoint, Object tagSpanParam){

        StyleSpan tagSpan = null;
        // With no span at addPoint, temp[0] throws. A non-italic span found there is left
        // untouched.
        if(tagSpanParam == null){
            StyleSpan[] temp = text.getSpans(addPoint, addPoint, StyleSpan.class);
            tagSpan = temp[0];
        }else{
            tagSpan = (StyleSpan)tagSpanParam;
        }

        if(tagSpan.getStyle() == Typeface.ITALIC){
            //텍스트 범위 가져오기.
            int tmpStart =  text.getSpanStart(tagSpan);
            int tmpEnd =  text.getSpanEnd(tagSpan);

            // The span is removed first, then rebuilt on each side of addPoint. Splitting 2..10 at
            // 5 gives 2..5 and 5..10, and an empty side is skipped.
            text.removeSpan(tagSpan);

            if(tmpStart<addPoint) text.setSpan(new SStyleSpan(Typeface.ITALIC), tmpStart, addPoint, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if(addPoint<tmpEnd) text.setSpan(new SStyleSpan(Typeface.ITALIC), addPoint, tmpEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
