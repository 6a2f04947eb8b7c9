package com.coloros.speechassist.widget;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * Cubic Bezier easing with fixed end points (0,0) and (1,1); p1 and p2 are the two control points.
 */
public class BezierInterpolator implements Interpolator {

	private PointF p1 = new PointF();
	private PointF p2 = new PointF();
	private PointF coefficientC = new PointF(); // coefficient C for bezier equation

	private PointF coefficientB = new PointF(); // coefficient B for bezier equation

	private PointF coefficientA = new PointF(); // coefficient A for bezier equation

	public BezierInterpolator(PointF p1, PointF p2) {
		this.p1 = p1;
		this.p2 = p2;
	}

	/**
	 * Bezier equation of x
	 * @param t
	 * @return float
	 */
	private float sampleX(float t) {
		// Coefficients always sum to 1, so x is 1 at t = 1. For example, p1.x 0.3 and p2.x 0.7
		// give A 0.9, B 0.3 and C -0.2.
		coefficientA.x = 3 * p1.x;
		coefficientB.x = 3 * (p2.x - p1.x) - coefficientA.x;
		coefficientC.x = 1 - coefficientA.x - coefficientB.x;
		return ((coefficientC.x * t + coefficientB.x) * t + coefficientA.x) * t;
	}

	/**
	 * Differential coefficient of Bezier equation of x
	 * @param t
	 * @return float
	 */
	private float derivativeX(float t) {
		// Uses the x coefficients last written by sampleX, so sampleX must run before this.
		return coefficientA.x + (2 * coefficientB.x + 3 * coefficientC.x * t) * t;
	}

	/**
	 * Bezier equation of y
	 * @param t
	 * @return float
	 */
	protected float sampleY(float t) {
		coefficientA.y = 3 * p1.y;
		coefficientB.y = 3 * (p2.y - p1.y) - coefficientA.y;
		coefficientC.y = 1 - coefficientA.y - coefficientB.y;
		return ((coefficientC.y * t + coefficientB.y) * t + coefficientA.y) * t;
	}

	/**
	 * Use Newton-Raphson iteration method iteratively to get t, which satisfied in Bezier equation of x with tolerance 1e-3.
	 * When it has arrived the maximum iteration times, 
	 * t will stay the last status regardless of tolerance 1e-3 satisfied or not.
	 * @param x
	 * @return float
	 */
	protected float solveT(float x) {
		// Starts from t = x and takes at most 13 Newton steps.
		float t0 = x;
		float diff;
		for (int i = 1; i < 14; ++i) {
			diff = sampleX(t0) - x;
			if (Math.abs(diff) < 1e-3) {
				break;
			}
			t0 = t0 - diff / derivativeX(t0);
		}
		return t0;
	}

	@Override
	public float getInterpolation(float input) {
		return sampleY(solveT(input));
	}

}
