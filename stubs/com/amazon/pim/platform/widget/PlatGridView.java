// Stand-in for the Amazon PIM platform's PlatGridView (the device platform's grid, served by no registry): the
// platform's own GridView, in the device's theme there.
package com.amazon.pim.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PlatGridView extends GridView {
    public PlatGridView(Context context) {
        super(context);
    }

    public PlatGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
