package com.android.email.activity.composer.htmlspancontroller;

import android.os.Parcel;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

/**
 * This class is related with Size tag.
 *
 */
public class Size extends Tag {
    public Size(Parcel in) {
        super(in);
    }

    public Size(Object styleSpan) {
        super(styleSpan);
    }

    /**
     * The argument is a RelativeSizeSpan factor, so 1.5f means 150% of the surrounding text size.
     */
    public static Tag createTag(float curTextSize){
        return new Size(new RelativeSizeSpan(curTextSize));
    }

    /**
     * Returns the span with the given factor that starts earliest in the range, or null if there
     * is none.
     */
    public static Object getStartSpan(Editable text, int startOffset, int endOffset, float sizeChange){
        Object tempResult = null;
        int tempStart = endOffset;

        RelativeSizeSpan[] temp = text.getSpans(startOffset, endOffset, RelativeSizeSpan.class);
        if(temp.length>0){
            for(int i=0; i<temp.length; i++){
                RelativeSizeSpan span = temp[i];

                // Exact float equality, so only spans created with the identical factor match.
                if(span.getSizeChange() == sizeChange){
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
     * Returns the span with the given factor that ends latest in the range, or null if there is
     * none.
     */
    public static Object getEndSpan(Editable text, int startOffset, int endOffset, float sizeChange){
        Object tempResult = null;
        int tempEnd = startOffset;

        RelativeSizeSpan[] temp = text.getSpans(startOffset, endOffset, RelativeSizeSpan.class);
        if(temp.length>0){
            for(int i=0; i<temp.length; i++){
                RelativeSizeSpan span = temp[i];

                if(span.getSizeChange() == sizeChange){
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
     * 특정 영역 안의 size tag를 remove 한다.
     * @param text 대상이 되는 Editable.
     * @param startOffset 선택 영역 startoffset.
     * @param endOffset 선택 영역 end offset.
     * @param isRemoveOutAll "true"일경우는 특정 영역 밖에 위치한 tag도 모두 같이 remove한다.
     * "false"일 경우는 특정 영역 밖에 위치한 tag는 그대로 두고, 특정 영역 안에 위치한 tag 형태를 자르지 않고 그대로 remove한다.
     * @param sizeChange 대상이 되는 size tag의 크기
     */
    public static void removeSpan(Editable text, int startOffset, int endOffset, boolean isRemoveOutAll, float sizeChange){
        RelativeSizeSpan[] temp = text.getSpans(startOffset, endOffset, RelativeSizeSpan.class);
        if(temp.length>0){
            for(int i=0; i<temp.length; i++){
                RelativeSizeSpan span = temp[i];
                if(span.getSizeChange() == sizeChange){
                    //텍스트 범위 가져오기.
                    int tmpStart =  text.getSpanStart(span);
                    int tmpEnd =  text.getSpanEnd(span);
                    //wrapper도 remove해야 한다.
                    Size[] tmpSpan = text.getSpans(tmpStart, tmpEnd, Size.class);
                    // Removes only the first Size wrapper found within the span's extent.
                    if(tmpSpan.length>0)text.removeSpan(tmpSpan[0]);

                    // Keeps the parts outside the selection with the same factor. Span 2..10 with
                    // selection 4..7 leaves 2..4 and 7..10.
                    if(!isRemoveOutAll){
                        if(tmpStart<startOffset)
                            text.setSpan(new RelativeSizeSpan(span.getSizeChange()), tmpStart, startOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if(endOffset<tmpEnd)
                            text.setSpan(new RelativeSizeSpan(span.getSizeChange()), endOffset, tmpEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    text.removeSpan(span);
                }
            }
        }
    }

    /**
     * size tag를 {@code addPoint} 위치에서 앞과 뒤로 분리한다.
     * @param text 대상이 되는 Editable.
     * @param addPoint 분리할 위치.
     * @param tagSpanParam 분리할 tag. null일 경우는 {@code addPoint}에 위치한 tag를 사용한다.
     * @param sizeChange 대상이 되는 size tag의 크기
     */
    public static void divideSpan(Editable text, int addPoint, Object tagSpanParam, float sizeChange){

        RelativeSizeSpan tagSpan = null;
        // With no span at addPoint, temp[0] throws. A span with a different factor is left
        // untouched.
        if(tagSpanParam == null){
            RelativeSizeSpan[] temp = text.getSpans(addPoint, addPoint, RelativeSizeSpan.class);
            tagSpan = temp[0];
        }else{
            tagSpan = (RelativeSizeSpan)tagSpanParam;
        }

        if(tagSpan.getSizeChange() == sizeChange){
            //텍스트 범위 가져오기.
            int tmpStart =  text.getSpanStart(tagSpan);
            int tmpEnd =  text.getSpanEnd(tagSpan);

            // The span is removed before the two pieces on either side of addPoint are added, and
            // an empty side is skipped.
            text.removeSpan(tagSpan);

            if(tmpStart<addPoint) text.setSpan(new RelativeSizeSpan(tagSpan.getSizeChange()), tmpStart, addPoint, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if(addPoint<tmpEnd) text.setSpan(new RelativeSizeSpan(tagSpan.getSizeChange()), addPoint, tmpEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

}
