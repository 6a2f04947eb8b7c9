/*
 * Holds a square of four corners in the plane x = 0 spanning ±100 in y and z, with its center
 * computed as the average of the corners.
 */
package com.dordefen.sweep;

import com.dordefen.voo3d.data.Vector3;

class Portal 
{
	static int PORTAL_FRONT = 0;
	static int PORTAL_REAR = 1;

	int m_nType = PORTAL_FRONT;
	Vector3 m_vN = new Vector3();
	float m_fd = 0.0f;
	Vector3[] m_ptV;
	Vector3 m_ptCenter;
	
	Vector3 m_ptI = new Vector3();
	boolean m_bI = false;	
	
	public Portal()
	{
		float fWidth = 100.0f, fHeight = 100.0f;
		
		m_ptV = new Vector3[4];
		m_ptV[0] = new Vector3(0, fHeight, fWidth);
		m_ptV[1] = new Vector3(0, -fHeight, fWidth);
		m_ptV[2] = new Vector3(0, -fHeight, -fWidth);
		m_ptV[3] = new Vector3(0, fHeight, -fWidth);
	
		ComputeCenter();
	}
	
	/**
	 * Allocates a new center on each call, so earlier references to m_ptCenter are not updated;
	 * the default corners sum to zero and give (0, 0, 0).
	 */
	public void ComputeCenter()
	{
		m_ptCenter = new Vector3();
	
		for (int j = 0; j < 4; j++)
		{
			m_ptCenter.add(m_ptV[j]);
		}		

		m_ptCenter.scale(1.0f/4.0f);
	}
}
