// Stand-in for the Amazon PIM platform's PlatListView (the device platform's expandable list, served by no
// registry): the platform's own ExpandableListView, in the device's theme there.
package com.amazon.pim.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PlatListView extends ExpandableListView {
    public PlatListView(Context context) {
        super(context);
    }

    public PlatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
