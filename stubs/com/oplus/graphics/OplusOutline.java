// Stand-in for the OPLUS framework's OplusOutline (device framework, served by no registry): the host draws no
// smooth corners, so a smooth round rect is a plain round rect.
package com.oplus.graphics;

import android.graphics.Outline;

public class OplusOutline {
    private final Outline outline;

    public OplusOutline(Outline outline) {
        this.outline = outline;
    }

    public void setSmoothRoundRect(int left, int top, int right, int bottom, float radius) {
        outline.setRoundRect(left, top, right, bottom, radius);
    }
}
