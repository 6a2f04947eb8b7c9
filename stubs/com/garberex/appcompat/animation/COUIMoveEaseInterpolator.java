// Stand-in for COUI's COUIMoveEaseInterpolator (vendor UI library, served by no registry): a move ease path interpolator.
package com.garberex.appcompat.animation;

import android.view.animation.PathInterpolator;

public class COUIMoveEaseInterpolator extends PathInterpolator {
    public COUIMoveEaseInterpolator() { super(0.3f, 0f, 0f, 1f); }
}
