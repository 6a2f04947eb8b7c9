/*
 * Extends DrawerLayout so that, before each generic motion event is dispatched, the drawer's scrim
 * opacity is forced to 0 through reflection whenever a TwoPaneLayout child is in full-screen mode.
 * The event then continues through the normal DrawerLayout handling.
 */
package com.android.mail.ui;

import android.content.Context;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.emailcommon.utility.HwUtils;
import com.velberia.mail.ui.TwoPaneLayout;

/**
 * 针对平板修改左菜单的最新处理项<br/>
 */
public class DrawerLayoutForTablet extends DrawerLayout {

    public DrawerLayoutForTablet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DrawerLayoutForTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayoutForTablet(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        // Checks every direct child rather than a fixed index, so it does not matter where the
        // TwoPaneLayout sits among the children.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View defaultChild = getChildAt(i);
            if (defaultChild instanceof TwoPaneLayout) {
                TwoPaneLayout twoPaneLayout = (TwoPaneLayout)defaultChild;
                // In full screen mode, clear the drawer's scrim via reflection
                if (twoPaneLayout.isCurrentFullScreenMode() && null != HwUtils
                        .getField(this, DrawerLayout.class, "mScrimOpacity")) {
                    // Writes the DrawerLayout field by its name, so this only works while the
                    // field is called mScrimOpacity; the non-null getField check skips the write
                    // when the field can't be read.
                    HwUtils.setField(this, DrawerLayout.class, "mScrimOpacity", 0);
                }
            }
        }
        return super.dispatchGenericMotionEvent(ev);
    }

}
