/*
 * Allocates two-slot arrays of Point positions, Point directions and floats at construction; the
 * control-point fields start empty with a count of zero.
 */
package com.dordefen.geometry;

public class HermiteCurve 
{
	public class HermitePoint
	{
	}
	
	// control points
	private int m_nPoints = 0;
	private HermitePoint m_aHermitePoints[] = null;	
	
	// basis function	
	private Point m_ptPoint[] = null;
	private Point m_vDir[] = null;
	private float m_fF[] = null;
	
	public HermiteCurve()
	{		
		m_ptPoint = new Point[2];
		m_vDir = new Point[2];
		m_fF = new float[2];
	}	
}
