/*
 * Holds a mutable axis-aligned rectangle as an origin plus width and height, with the right edge
 * derived as x + width.
 */
package com.sec.android.secvision.solutions.virtualtour;

// Class for holding an axis-aligned rectangle.
public class Rectangle
{
	public float x;
	public float y;
	public float width;
	public float height;

	public Rectangle()
	{
		this(0, 0, 0, 0);
	}

	public Rectangle(float fx, float fy, float fwidth, float fheight)
	{
		x = fx;
		y = fy;
		width = fwidth;
		height = fheight;
	}

	public Rectangle clone()
	{
		return new Rectangle(x, y, width, height);
	}

	public float getLeft()
	{
		return x;
	}

	public float getRight()
	{
		return x + width;
	}

	public boolean containsPoint(Point pt)
	{
		// All four edges count as inside, so (0, 0, 10, 5) contains (10, 5); a negative width or
		// height contains no point.
		return (pt.x >= x) && (pt.x <= x + width) && (pt.y >= y) && (pt.y <= y + height);
	}

	public String toString()
	{
		return "(x=" + Float.toString(x) + ", y=" + Float.toString(y) + ", width=" +
				Float.toString(width) + ", height=" + Float.toString(height) + ")";
	}
}
