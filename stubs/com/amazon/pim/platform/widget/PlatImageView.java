package com.amazon.pim.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the Amazon PIM platform's image view (served by no registry), the {@link PlatImageViewInterface} its
 * layouts hold: the platform's ImageView.
 */
public class PlatImageView extends ImageView implements PlatImageViewInterface {
    public PlatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
