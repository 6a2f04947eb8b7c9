package com.heytap.addon.view.animation;

import android.view.animation.Interpolator;
import android.view.animation.OppoBezierInterpolator;

import com.heytap.addon.utils.VersionUtils;

public class OplusBezierInterpolator implements Interpolator {

    private android.view.animation.OplusBezierInterpolator oplusInterpolator;

    private OppoBezierInterpolator oppoInterpolator;

    @Override
    public float getInterpolation(float input) {
        // Only the delegate for the current VersionUtils.isAtLeastR() branch is read; the other field is
        // never touched here.
        if (VersionUtils.isAtLeastR()) {
            return oplusInterpolator.getInterpolation(input);
        } else {
            return oppoInterpolator.getInterpolation(input);
        }
    }
}
