// Stand-in for COUI's COUIEaseInterpolator (vendor UI library, served by no registry): an ease path interpolator.
package com.garberex.appcompat.animation;

import android.view.animation.PathInterpolator;

public class COUIEaseInterpolator extends PathInterpolator {
    public COUIEaseInterpolator() { super(0.3f, 0f, 0.1f, 1f); }
}
