/*
 * A picker offering three text sizes. The constructor inflates its layout and wires the pick
 * button and the three size cells to the shared click handler. A cell click reports its index, 0
 * to 2, to the pick listener, shows the matching size icon on the button, and copies that icon to
 * a linked picker if one is set.
 */
package com.android.email.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.email.R;

public class SizePicker extends Picker {
    
    private ImageView mSizeView[] = new ImageView[3];
    /**
     * Icons for size indexes 0 to 2, in the same order as the size_0 to size_2 cells.
     */
    private int[] mSizeDrawableId = {R.drawable.size_12, R.drawable.size_15, R.drawable.size_18};
    
    public SizePicker(Context context) {
        this(context, null);
    }
    
    public SizePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.oppo_size_picker, this, true);
        
        setupPickerView();
    }

    @Override
    protected void setupPickerView() {
        mPickButton = (ImageView) findViewById(R.id.img_pick);
        mPickPanel = findViewById(R.id.pick_panel);
        mSizeView[0] = (ImageView) findViewById(R.id.size_0);
        mSizeView[1] = (ImageView) findViewById(R.id.size_1);
        mSizeView[2] = (ImageView) findViewById(R.id.size_2);
        
        mPickButton.setOnClickListener(this);
        mSizeView[0].setOnClickListener(this);
        mSizeView[1].setOnClickListener(this);
        mSizeView[2].setOnClickListener(this);
    }
    
    /**
     * The listener gets the index rather than a size factor. The index lies in the range
     * ComposeEditText.setSize accepts, which maps 0, 1 and 2 to 1.0, 1.2 and 1.5.
     */
    private void setPickSize(int index) {
        Log.i("SizePicker","setPickSize");
        if (null != mOnPickListener) {
            mOnPickListener.onPick( index , this );
        }
        
        setPickButtonDrawable( mSizeDrawableId[ index ] );
        
        if (null != mSycPicker) {
            mSycPicker.setPickButtonDrawable( mSizeDrawableId[ index ] );
        }
    }
    
    @Override
    public void onClick(View v) {
        // Lets Picker toggle the panel for the pick button first; the switch below only handles
        // the size cells.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.size_0:
                setPickSize(0);
                break;
            case R.id.size_1:
                setPickSize(1);
                break;
            case R.id.size_2:
                setPickSize(2);
                break;
        }
    }
}
