/*
 * A picker widget offering six colors, used for either text foreground or background depending on
 * its color style. The constructor inflates its layout into itself and wires the pick button and
 * the six color cells to this view's click handler. Button clicks fall through to Picker to toggle
 * the panel. A cell click calls setPickColor, which reports the chosen color value to the pick
 * listener and swaps the button icon, mirroring the icon onto a linked picker when one is set.
 */
package com.android.email.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.email.R;

public class ColorPicker extends Picker {
    public static final int FOREGROUND_COLOR = 0;
    public static final int BACKGROUND_COLOR = 1;
    /* The type of Color style ,foreground Color or background Color*/
    private int mColorStyle = FOREGROUND_COLOR;
    /**
     * Color values handed to the pick listener. Index n here matches cell color_n and entry n of
     * both drawable arrays, so all three arrays must keep the same six-entry order.
     */
    private int[] mColors = {-130816, -98026, -67584, -15210222, -16732161, -11314851};
    private int[] mForegroundDrawableId = {R.drawable.edit_bar_foreground_color_red, R.drawable.edit_bar_foreground_color_orange,
            R.drawable.edit_bar_foreground_color_yellow, R.drawable.edit_bar_foreground_color_green,
            R.drawable.edit_bar_foreground_color_blue, R.drawable.edit_bar_foreground_color};
    private int[] mBackgroundDrawableId = {R.drawable.edit_bar_background_color_red, R.drawable.edit_bar_background_color_orange,
            R.drawable.edit_bar_background_color_yellow, R.drawable.edit_bar_background_color_green,
            R.drawable.edit_bar_background_color_blue, R.drawable.edit_bar_background_color};
    
    public ColorPicker(Context context) {
        this(context, null);
    }
    
    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come before setupPickerView, since the views it looks up come from this
        // layout.
        mInflater.inflate(R.layout.oppo_color_picker, this, true);
        
        setupPickerView();
    }
    
    public int getColorStyle() {
        return mColorStyle;
    }
    
    /**
     * Only FOREGROUND_COLOR and BACKGROUND_COLOR change the button icon in setPickColor; any other
     * value leaves it as it is.
     */
    public void setColorStyle(int colorStyle) {
        mColorStyle = colorStyle;
    }
    
    @Override
    protected void setupPickerView() {
        mPickButton = (ImageView) findViewById(R.id.img_pick);
        mPickPanel = findViewById(R.id.color_panel);
        
        mPickButton.setOnClickListener(this);
        findViewById(R.id.color_0).setOnClickListener(this);
        findViewById(R.id.color_1).setOnClickListener(this);
        findViewById(R.id.color_2).setOnClickListener(this);
        findViewById(R.id.color_3).setOnClickListener(this);
        findViewById(R.id.color_4).setOnClickListener(this);
        findViewById(R.id.color_5).setOnClickListener(this);
    }
    
    /**
     * Takes an index from 0 to 5, and the listener receives the color value itself, not the index.
     * A linked picker is cast to ColorPicker, so it must be one, and it gets the icon for its own
     * style rather than this picker's. For example, index 2 picked on a foreground picker whose
     * linked picker is background-styled sets edit_bar_background_color_yellow there.
     */
    private void setPickColor(int index) {
        
        if (null != mOnPickListener) {
            mOnPickListener.onPick(mColors[index], this);
        }
        
        if (getColorStyle() == FOREGROUND_COLOR) {
            setPickButtonDrawable(mForegroundDrawableId[index]);
        } else if (getColorStyle() == BACKGROUND_COLOR) {
            setPickButtonDrawable(mBackgroundDrawableId[index]);
        }
        
        if (null != mSycPicker) {
            int colorStyle = ((ColorPicker) mSycPicker).getColorStyle();
            if (colorStyle == FOREGROUND_COLOR) {
                mSycPicker.setPickButtonDrawable(mForegroundDrawableId[index]);
            } else if (colorStyle == BACKGROUND_COLOR) {
                mSycPicker.setPickButtonDrawable(mBackgroundDrawableId[index]);
            }
        }
        
    }
    
    @Override
    public void onClick(View v) {
        // Runs first so the pick button toggle in Picker still works; the switch below only
        // handles the color cells.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.color_0:
                setPickColor(0);
                break;
            case R.id.color_1:
                setPickColor(1);
                break;
            case R.id.color_2:
                setPickColor(2);
                break;
            case R.id.color_3:
                setPickColor(3);
                break;
            case R.id.color_4:
                setPickColor(4);
                break;
            case R.id.color_5:
                setPickColor(5);
                break;
        }
    }
}
