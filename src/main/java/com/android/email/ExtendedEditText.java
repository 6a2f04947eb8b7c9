/*
 * EditText that, when multi-window is supported, rejects drops carrying URIs, intent data or
 * streams. It notifies a listener when a drop labelled as bubble-button items arrives. Other drag
 * actions get the default handling.
 */
package com.android.email;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.EditText;

import com.android.email.util.EmailFeature;

public class ExtendedEditText extends EditText{
    /**
     * Context from the constructor, used only to check multi-window support.
     */
    private Context mContext = null;

    public interface onDropListener {
        public void onDrop();
    }

    private onDropListener mOnDropListener = null;

    public ExtendedEditText(Context context) {
        super(context);
        this.mContext = context;
    }
    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.mContext = context;
    }
    public ExtendedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        this.mContext = context;
    }

    public void setOnDropListener(onDropListener listener){
        mOnDropListener = listener;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        ClipData cd;
        switch (event.getAction()){
            case DragEvent.ACTION_DROP:
                // Without multi-window support, drops go straight to the default handling with no
                // filtering.
                if(!EmailFeature.isMultiWindowSupport(mContext)) {
                    return super.onDragEvent(event);
                }

                cd = event.getClipData();
                // A drop with no clip data or no items is refused.
                if(null == cd || cd.getItemCount() < 1){
                    return false;
                }

                // drops carrying content are not accepted here
                for(int i=0, count = cd.getItemCount(); i<count; i++) {
                    ClipData.Item item = cd.getItemAt(i);
                    if(item == null) continue;
                    if (item.getUri() != null) {
                        return false;
                    }
                    if(item.getIntent() != null &&
                            (item.getIntent().getData() != null ||
                             item.getIntent().hasExtra(Intent.EXTRA_STREAM))) {
                        return false;
                    }
                }
                // The listener fires only when the clip description's text contains the
                // bubble-button label. The default handling below still processes the drop
                // afterwards.
                if(mOnDropListener != null) {
                    ClipDescription clipDescription = event.getClipDescription();
                    if((clipDescription!=null) &&
                             clipDescription.toString().contains("com.android.email.BUBBLE_BUTTON_ITEMS"))
                        mOnDropListener.onDrop();
                }
                break;
            default:
                break;
        }
        // For accepted drops and all other actions, the result is whatever the EditText itself
        // returns.
        return super.onDragEvent(event);
    }
}
