// Stand-in for COUI's COUILinearInterpolator (vendor UI library, served by no registry): a linear interpolator.
package com.garberex.appcompat.animation;

import android.view.animation.LinearInterpolator;

public class COUILinearInterpolator extends LinearInterpolator {
}
