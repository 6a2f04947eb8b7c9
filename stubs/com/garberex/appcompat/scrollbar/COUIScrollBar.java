// Stand-in for COUI's COUIScrollBar (vendor UI library, served by no registry): tells its listener when the view it
// belongs to scrolls; it draws no bar that a finger could drag, so no drag of it starts or stops.
package com.garberex.appcompat.scrollbar;

import android.view.View;

public class COUIScrollBar {
    public interface OnCOUIScrollListener {
        void onCOUIScrollStart(View view, COUIScrollBar scrollBar);

        void onCOUIScrolled(View view, COUIScrollBar scrollBar, int range, int offset, float ratio);

        void onCOUIScrollEnd(View view, COUIScrollBar scrollBar);
    }

    private final View view;
    private OnCOUIScrollListener listener;

    public COUIScrollBar(View view) {
        this.view = view;
    }

    public void setOnCOUIScrollListener(OnCOUIScrollListener listener) {
        this.listener = listener;
    }

    public void onScrolled(int range, int offset) {
        if (listener != null) listener.onCOUIScrolled(view, this, range, offset, range <= 0 ? 0f : (float) offset / range);
    }
}
