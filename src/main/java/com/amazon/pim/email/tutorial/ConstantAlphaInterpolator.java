package com.amazon.pim.email.tutorial;

import android.animation.TimeInterpolator;

/**
 * Interpolator that will create a consistent constant alpha by intelligently using a reference interpolator.
 * This interpolator allows overlapping animations that have the same duration (including start delay) with non
 * linear interpolators to have a consistent alpha (total opacity of 1) over their animations. You can put this
 * interpolator over the top of an animation to avoid flickering when overlapping animations fade into each other.
 */
public class ConstantAlphaInterpolator implements TimeInterpolator {

    private final float mAlpha;
    private final TimeInterpolator mReferenceInterpolator;

    public ConstantAlphaInterpolator(float alpha, TimeInterpolator referenceInterpolator) {
        mAlpha = alpha;
        mReferenceInterpolator = referenceInterpolator;
    }

	@Override
	public float getInterpolation(float input) {
        // With alpha 0.9 and reference 0.5, x = 0.45 and secondary = 0.45 / 0.55 ≈ 0.818, giving ≈
        // 0.091. Input 0 maps to 0 and 1 maps to 1.
        final float x = mAlpha * mReferenceInterpolator.getInterpolation(input);
        // This is the opacity the lower layer needs so that both layers together cover alpha.
        float secondaryAlpha = (mAlpha - x) / (1 - x);
        return 1 - (secondaryAlpha / mAlpha);
	}

}
