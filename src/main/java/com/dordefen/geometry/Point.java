/*
 * Mutable 2D point with public float coordinates, a clone that copies both values into a new
 * Point, and text output through DecimalFormat.
 */
package com.dordefen.geometry;

import java.text.DecimalFormat;

// 2D point
public class Point 
{
	public float x;
	public float y;
	
	public Point()
	{
		this.x = 0.0f;
		this.y = 0.0f;
	}
	
	public Point(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
	
	public Point clone()
	{
		return (new Point(this.x, this.y));
	}
	
	public String toString()
	{
		return (this.toString(2));
	}
	
	/**
	 * Rounds each coordinate to at most decPlaces fraction digits and drops trailing zeros, so
	 * with 2, (1.234, 5.0) gives "(1.23, 5)"; separators follow the default locale.
	 */
	public String toString(int decPlaces)
	{
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(decPlaces);
		String strPoint = "(" + df.format(x) + ", " + df.format(y) + ")";
		return strPoint;
	}
}
