/*
 * Precomputes easing curves for scrolling. One is a viscous-fluid curve, scaled so that it ends at
 * 1. SplineOverScroller holds two tables of 101 samples taken from cubic Bézier curves, filled
 * once when that nested class is initialized. Entry i pairs the input i/100 with a value found by
 * bisection.
 */
package com.android.email.view;

public class OverScrollerExt {

    private static float viscousScale = 8.0f;
    private static float viscousNormalizer = 1.0f;

    static {
        // This runs while viscousNormalizer is still 1, so viscousFluid(1) returns the raw end
        // value; dividing by it makes viscousFluid(1) return 1 afterwards.
        viscousNormalizer = 1.0f / viscousFluid(1.0f);
    }

    static float viscousFluid(float x) {
        float x2 = x * viscousScale;
        // Below x2 = 1 the curve is x2 − (1 − e^−x2); above it, the curve rises from 0.36787945 by
        // 0.63212055·(1 − e^(1−x2)). These constants equal e^−1 and 1 − e^−1, so both branches
        // give e^−1 at x2 = 1.
        if (x2 < 1.0f) {
            x2 -= 1.0f - ((float) Math.exp(-x2));
        } else {
            x2 = 0.36787945f + ((1.0f - ((float) Math.exp(1.0f - x2))) * 0.63212055f);
        }
        return viscousNormalizer * x2;
    }


    static class SplineOverScroller {

        // Control point coordinates of the spline curve
        private static final float mC1X = 0.175f;
        private static final float mC2X = 0.35000002f;
        private static final double CONVERGE_TOLERANCE = 1e-05;
        private static final float START_TENSION = 0.5f;
        private static final float[] splinePositions;
        private static final float[] splineTimes;

        static {
            Math.log(0.78);
            Math.log(0.9);

            splinePositions = new float[100 + 1];
            splineTimes = new float[100 + 1];

            // Both lower bounds carry over from one sample to the next
            float x_min = 0.0f;
            float y_min = 0.0f;
            for (int i = 0; i < 100; i++) {
                // alpha takes the values 0, 0.01, …, 0.99; index 100 is set after the loop.
                final float alpha = i / 100.0f;

                // Bisect for the curve parameter whose position matches alpha
                float x_max = 1.0f;
                float x;
                float coef;
                float cube;
                while (true) {
                    // Loops until the curve is within 1e-5 of alpha; there is no cap on the number
                    // of passes.
                    x = (x_max - x_min) / 2.0f + x_min;
                    float rest = 1.0f - x;
                    coef = x * 3.0f * rest;
                    cube = x * x * x;
                    // tx is the Bézier value with inner control points mC1X and mC2X. The
                    // parameter x that matches alpha is then used to evaluate the curve with
                    // control points START_TENSION and 1, and that result is stored in
                    // splinePositions.
                    float tx = (rest * mC1X + x * mC2X) * coef + cube;
                    if (Math.abs(tx - alpha) < CONVERGE_TOLERANCE) {
                        break;
                    }
                    if (tx > alpha) {
                        x_max = x;
                    } else {
                        x_min = x;
                    }
                }
                splinePositions[i] = coef * ((1.0f - x) * START_TENSION + x) + cube;

                // Bisect for the curve parameter whose time matches alpha
                float y_max = 1.0f;
                float y;
                float yCoef;
                float yCube;
                while (true) {
                    y = (y_max - y_min) / 2.0f + y_min;
                    float yRest = 1.0f - y;
                    yCoef = y * 3.0f * yRest;
                    yCube = y * y * y;
                    // The roles swap here: bisection matches the START_TENSION curve to alpha, and
                    // the mC1X/mC2X curve at that parameter is stored in splineTimes.
                    float dy = (yRest * START_TENSION + y) * yCoef + yCube;
                    if (Math.abs(dy - alpha) < CONVERGE_TOLERANCE) {
                        break;
                    }
                    if (dy > alpha) {
                        y_max = y;
                    } else {
                        y_min = y;
                    }
                }
                splineTimes[i] = yCoef * ((1.0f - y) * mC1X + y * mC2X) + yCube;
            }

            // Both curves end at 1 when the parameter is 1, so the last entry is set directly
            // instead of by bisection.
            splinePositions[100] = splineTimes[100] = 1.0f;
        }
    }
}
