/*
 * RelativeLayout that reports drag start, bubble-button drops and drag end to one listener. Drops
 * whose clip description contains the bubble-button label are consumed here. The source layout is
 * read from a -TOLAYOUT, -CCLAYOUT or -BCCLAYOUT tag as 0, 1 or 2. The listener receives that
 * value, this layout's type and the first item's text. Other drops and actions go through normal
 * dispatch.
 */
package com.android.email;

import android.content.ClipDescription;
import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.RelativeLayout;

public class ExtendedRelativeLayout extends RelativeLayout {
    private final String TAG = "ExtendedRelativeLayout >>";

    public interface OnBubbleButtonDropListener {
        public void onStarted();
        public void onDrop(int orglayouttype, int layouttype, String action);
        public void onEnded(boolean result);
    }

    /**
     * Set by the owner and passed to onDrop as the target layout; defaults to 0.
     */
    private int mLayoutType;
    private OnBubbleButtonDropListener mOnDropListener = null;

    public ExtendedRelativeLayout(Context context) {
        super(context);
    }
    public ExtendedRelativeLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    public ExtendedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    public void setLayoutType(int layoutType){
        mLayoutType = layoutType;
    }

    @Override
    public boolean dispatchDragEvent(DragEvent event) {
        ClipDescription desc = null;
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                if(mOnDropListener != null) mOnDropListener.onStarted();
                break;
            case DragEvent.ACTION_DROP:
                desc = event.getClipDescription();
                // Bubble-button drops return false without reaching child views, whether or not
                // the listener handled them.
                if (desc != null && desc.toString().contains("com.android.email.BUBBLE_BUTTON_ITEMS")) {
                    Email.logd(TAG, "DragEvent() ACTION_DROP contain BUBBLE_BUTTON_ITEMS_CLIP_LABEL");
                    int orgType = -1;
                    String sdescription = desc.toString();
                    if(mOnDropListener != null) {
                        // For example, a description containing "-CCLAYOUT" gives 1. A label with
                        // none of the three tags leaves -1, and the listener is not told.
                        if(sdescription.contains("-TOLAYOUT")) {
                            orgType = 0;
                        } else if(sdescription.contains("-CCLAYOUT")) {
                            orgType = 1;
                        } else if(sdescription.contains("-BCCLAYOUT")) {
                            orgType = 2;
                        }
                        if(orgType != -1) {
                            // The action string passed on is the text of the first clip item.
                            mOnDropListener.onDrop(orgType, mLayoutType, event.getClipData().getItemAt(0).getText().toString());
                            return false;
                        }
                    }
                    return false;
                }
                break;
            case DragEvent.ACTION_DRAG_ENDED:
                // event.getResult tells the listener whether any view accepted the drop.
                if(mOnDropListener != null) mOnDropListener.onEnded(event.getResult());
                break;
            default:
                break;
        }
        return super.dispatchDragEvent(event);
    }

    public void setOnBubbleButtonDropListener(OnBubbleButtonDropListener ldr){
        mOnDropListener = ldr;
    }
}
