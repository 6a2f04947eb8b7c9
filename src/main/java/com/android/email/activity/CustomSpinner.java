/*
 * Spinner that keeps an item click listener itself and calls it from setSelection before the
 * selection changes, passing the spinner as both parent and view and an id of 0. Spinner's own
 * setOnItemClickListener throws, so the override never passes the listener on.
 */
package com.android.email.activity;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

public class CustomSpinner extends Spinner {
    AdapterView.OnItemClickListener mOnItemClickListener;

    public CustomSpinner(Context context) {
        super(context);
    }
    
    public CustomSpinner(Context context, int mode) {
        // Looks up the platform spinnerStyle attribute by name to use as the default style.
        super(context, null,  Resources.getSystem().getIdentifier("spinnerStyle", "attr", "android"), mode);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, Resources.getSystem().getIdentifier("spinnerStyle", "attr", "android"));

    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        // -1 is Spinner's theme mode value, so the dropdown mode comes from the style.
        super(context, attrs, defStyle, -1);
        
     }
    
    @Override
    protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();

    }
    
    @Override 
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) { 
        mOnItemClickListener = l; 
    }
    
    @Override 
    public void setSelection(int position) {
        if (mOnItemClickListener != null)
            mOnItemClickListener.onItemClick(this, this, position,  0L);
        super.setSelection(position);
    }
}
