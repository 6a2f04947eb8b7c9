// Stand-in for the Amazon PIM platform's button (the device platform's widget, served by no registry): the
// platform's Button.
package com.amazon.pim.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PlatButton extends Button {

    public PlatButton(Context context) {
        super(context);
    }

    public PlatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
