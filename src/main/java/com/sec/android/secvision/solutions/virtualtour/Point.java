/*
 * Holds a mutable 2-D float point that doubles as a vector. add, sub and scale are static and
 * return new points, leaving their arguments untouched, whereas normalize changes this point in
 * place; getDistance builds on sub and length.
 */
package com.sec.android.secvision.solutions.virtualtour;

import java.text.DecimalFormat;

// Class for holding a 2D point. Also includes some basic 2D vector math functions.
public class Point
{
	public float x;
	public float y;

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Constructor / initialization functions
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public Point()
	{
		// Default constructor
		this.x = this.y = 0;
	}

	public Point(float x, float y)
	{
		// Constructor with 2D coordinates
		this.x = x;
		this.y = y;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Utility operator-like functions
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static Point add(Point pt0, Point pt1)
	{
		return new Point(pt0.x + pt1.x, pt0.y + pt1.y);
	}

	public static Point sub(Point pt0, Point pt1)
	{
		return new Point(pt0.x - pt1.x, pt0.y - pt1.y);
	}

	public static Point scale(Point pt, float s)
	{
		return new Point(pt.x * s, pt.y * s);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// 2D vector math functions
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public Point clone()
	{
		return new Point(this.x, this.y);
	}

	public float normalize()
	{
		return normalize(1.0f);
	}

	/**
	 * Rescales the point to the given length and returns the length it had before; for (3, 4) with
	 * length 10, norm is 5 and mult is 2, giving (6, 8) and returning 5.
	 */
	public float normalize(float length)
	{
		float norm = this.length();
		// For a zero-length point norm is 0, so mult is infinite or NaN and both coordinates
		// become NaN.
		float mult = length / norm;
		x *= mult;
		y *= mult;

		return norm;
	}

	public float length()
	{
		// The sum of squares is formed in float before widening to double for sqrt.
		return (float) Math.sqrt(x * x + y * y);
	}

	public float dot(Point pt)
	{
		return x * pt.x + y * pt.y;
	}

	public float getDistance(Point pt)
	{
		// Works through a temporary difference point; for (1, 1) and (4, 5) the difference is (-3,
		// -4), giving 5.
		return sub(this, pt).length();
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Utility functions
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public String toString()
	{
		return toString(2);
	}

	public String toString(int decPlaces)
	{
		// A fresh DecimalFormat for the default locale rounds to at most decPlaces fraction digits
		// and may add grouping, so 1234.567 with 2 places prints as 1,234.57 in a US locale.
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(decPlaces);
		String str = "(" + df.format(x) + ", " + df.format(y) + ")";
		return str;
	}
}
