// Stand-in for Flyme's com.meizu.common.widget.GradientLayout (Meizu's UI library, served by no registry): the
// floating button's frame, a layout whose background is a round gradient of the accent colour.
package com.meizu.common.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GradientLayout extends FrameLayout {
    public GradientLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[] {0xFF4A90E2, 0xFF1368FB});
            background.setShape(GradientDrawable.OVAL);
            setBackground(background);
        }
    }
}
