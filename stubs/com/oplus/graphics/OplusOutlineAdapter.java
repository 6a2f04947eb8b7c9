// Stand-in for the OPLUS framework's OplusOutlineAdapter (device framework, served by no registry): the host draws no
// smooth corners, so a smooth round rect is a plain round rect.
package com.oplus.graphics;

import android.graphics.Outline;

public class OplusOutlineAdapter {
    private final Outline outline;
    private final int smoothType;

    public OplusOutlineAdapter(Outline outline, int smoothType) {
        this.outline = outline;
        this.smoothType = smoothType;
    }

    public void setSmoothRoundRect(int left, int top, int right, int bottom, float radius) {
        outline.setRoundRect(left, top, right, bottom, radius);
    }
}
