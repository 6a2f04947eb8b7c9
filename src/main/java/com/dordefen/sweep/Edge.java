/*
 * Builds a link between two sweep nodes from their positions and directions. It stores the offset
 * vector, a side axis, the turn angles between the node directions about that axis and about +Y,
 * and a scalar value chosen by type.
 */
package com.dordefen.sweep;

import com.dordefen.voo3d.data.Vector3;
import com.dordefen.voo3d.math.VectorMath;

class Edge 
{
	public int m_nIndex = -1;
	public int m_nType = 0;
	public Node m_oNode0 = null;
	public Node m_oNode1 = null;
	public float m_fValue = 0.0f;

	public Vector3 m_vV01 = null;			// Vx
	public Vector3 m_vSide = null;			// Vz
	public float m_fAngle01X = 0.0f;
	public float m_fAngle01Y = 0.0f;

	public Transition m_oTransition = null;
	public boolean m_bKeyEdge = false;
    
    public Edge(Node oNode0, Node oNode1, int nType) 
	{
		m_oNode0 = oNode0;
		m_oNode1 = oNode1;
		m_nType = nType;

		m_vV01 = VectorMath.sub(oNode1.m_ptPos, oNode0.m_ptPos);

		// The side axis is node 0's direction crossed with +Y; the X angle is measured about it
		// and the Y angle about +Y.
		m_vSide = oNode0.m_vDir.cross(VectorMath.UNIT_Y);		
		m_fAngle01X = oNode0.m_vDir.getAngle(oNode1.m_vDir, m_vSide);
		m_fAngle01Y = oNode0.m_vDir.getAngle(oNode1.m_vDir, VectorMath.UNIT_Y);

		// type 0: value is the distance between the nodes; type 1: the turn angle in degrees
		if (nType == 0)
		{
			m_fValue = oNode1.m_ptPos.getDistance(oNode0.m_ptPos);
		}
		else if (nType == 1)
		{
			// For example, a Y angle of 0.5 rad gives about 28.65 degrees; types other than 0 and
			// 1 leave m_fValue at 0.
			m_fValue = Math.abs(m_fAngle01Y) * 57.295776f;
		}
	}
}
