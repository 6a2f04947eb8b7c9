/*
 * Base class for the toolbar pickers: a pick button that shows or hides a panel of choices, plus a
 * click handler that subclasses extend for their own cells. setSycPicker links one picker to
 * another, and panel visibility and button icons are then copied onto it. Subclasses must assign
 * mPickButton and mPickPanel in setupPickerView before setEnabled, setPickPanelVisibility or a
 * click runs.
 */
package com.android.email.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.email.R;

public abstract class Picker extends LinearLayout implements View.OnClickListener {
    
    public interface OnPickListener {
        /**
         * item is whatever the subclass reports: a color value from ColorPicker, a size index from
         * SizePicker.
         */
        void onPick(int item , Picker picker);
    }
    
    public interface OnPickButtonClickListener {
        void onClick(int id , View src);
    }

    protected Context mContext;
    protected ImageView mPickButton;
    protected View mPickPanel;
    protected OnPickButtonClickListener mOnPickButtonClickListener;
    protected OnPickListener mOnPickListener;
    protected Picker mSycPicker;
    
    public Picker(Context context) {
        super(context);
    }
    
    public Picker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    
    protected abstract void setupPickerView();
    
    public Picker getSycPicker() {
        return mSycPicker;
    }
    
    public void setSycPicker(Picker sycPicker) {
        mSycPicker = sycPicker;
    }
    
    public View getPickPanel() {
        return mPickPanel;
    }
    
    /**
     * A resource id of 0 leaves the current icon in place.
     */
    public void setPickButtonDrawable(int resId) {
        if ( 0 != resId )
            mPickButton.setImageResource(resId);
    }
    
    public ImageView getPickButton() {
        return mPickButton;
    }
    
    public void setOnPickButtonClickListener(OnPickButtonClickListener listener) {
        mOnPickButtonClickListener = listener;
    }
    
    public void setOnPickListener(OnPickListener listener) {
        mOnPickListener = listener;
    }
    
    /**
     * Shows the panel only when v is true and the panel is hidden now. Every other case hides it,
     * including v true with the panel already shown. The linked picker's panel is then set to the
     * same state.
     */
    public void setPickPanelVisibility(boolean v) {
        if ( v && mPickPanel.getVisibility() != View.VISIBLE) {
            mPickPanel.setVisibility(View.VISIBLE);
        } else {
            mPickPanel.setVisibility(View.GONE);
        }
        if (null != mSycPicker) {
            mSycPicker.getPickPanel().setVisibility(mPickPanel.getVisibility());
        }
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mPickButton.setEnabled(enabled);
        // Enabling or disabling while the panel is open closes it.
        if ( mPickPanel.getVisibility() == View.VISIBLE ) {
            setPickPanelVisibility(false);
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_pick:
            setPickPanelVisibility((mPickPanel.getVisibility() != View.VISIBLE));
            if (null != mOnPickButtonClickListener) {
                mOnPickButtonClickListener.onClick(getId() , mPickPanel);
            }
            break;
        }
    }
}
