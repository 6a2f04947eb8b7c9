// Stand-in for COUI's older COUIToolbar package (vendor UI library, served by no registry): the same toolbar.
package com.garberex.appcompat.widget.toolbar;

import android.content.Context;
import android.util.AttributeSet;

public class COUIToolbar extends com.garberex.appcompat.toolbar.COUIToolbar {
    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
