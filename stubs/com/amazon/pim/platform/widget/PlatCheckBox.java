// Stand-in for the Amazon PIM platform's check box (the device platform's widget, served by no registry): the
// platform's CheckBox, which reports its changes to an OnPlatCheckedChangeListener.
package com.amazon.pim.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.amazon.pim.platform.api.OnPlatCheckedChangeListener;

public class PlatCheckBox extends CheckBox {

    public PlatCheckBox(Context context) {
        super(context);
    }

    public PlatCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPlatCheckedChangeListener(final OnPlatCheckedChangeListener listener) {
        setOnCheckedChangeListener(listener == null ? null
                : (button, isChecked) -> listener.onCheckedChanged(button, isChecked));
    }
}
