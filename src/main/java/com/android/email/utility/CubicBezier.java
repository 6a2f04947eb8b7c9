package com.android.email.utility;

import android.view.animation.PathInterpolator;

/**
 * A cubic Bezier easing curve from (0, 0) to (1, 1) with the control points (x1, y1) and (x2, y2), as the animations'
 * timing curves are given.
 */
public class CubicBezier {
    private final PathInterpolator mInterpolator;

    public CubicBezier(double x1, double y1, double x2, double y2) {
        mInterpolator = new PathInterpolator((float) x1, (float) y1, (float) x2, (float) y2);
    }

    /** The curve's progress at the given fraction of the time, both from 0 to 1. */
    public double getInterpolation(float input) {
        return mInterpolator.getInterpolation(input);
    }
}
