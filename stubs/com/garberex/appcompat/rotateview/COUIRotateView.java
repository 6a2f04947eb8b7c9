// Stand-in for COUI's COUIRotateView (vendor UI library, served by no registry): an expand arrow that turns half
// round when expanded.
package com.garberex.appcompat.rotateview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class COUIRotateView extends AppCompatImageView {
    private boolean expanded;

    public COUIRotateView(Context context) {
        super(context);
    }

    public COUIRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        animate().cancel();
        setRotation(expanded ? 180f : 0f);
    }

    public void startExpandAnimation() {
        expanded = true;
        animate().rotation(180f).start();
    }

    public void startCollapseAnimation() {
        expanded = false;
        animate().rotation(0f).start();
    }
}
