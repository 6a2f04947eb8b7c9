package com.dordefen.voo3d.geometry;

import com.dordefen.voo3d.data.Vector3;

public class Vertex3D extends Vector3
{
	public static int LVERTEX_CLASS_UNCLASSIFIED = -1;
	public static int LVERTEX_CLASS_FRONT = 0;
	public static int LVERTEX_CLASS_BACK = 1;
	public static int LVERTEX_CLASS_COINCIDE = 2;

	public static int LVERTEX_STATE_UNDEFINED = -1;
	public static int LVERTEX_STATE_OUTSIDE = 0;
	public static int LVERTEX_STATE_INSIDE = 1;
	public static int LVERTEX_STATE_BOUNDARY = 2;

	// Current classification(s) of the vertex, one slot per classification.
	public int[] m_aClass;

	// Holds the state (e.g. inside, outside, boundary) of the vertex.
	public int m_nState;

	public Vertex3D()
	{
		// Starts at the origin.
		this(0.0f, 0.0f, 0.0f);
	}

	public Vertex3D(float p_fX, float p_fY, float p_fZ)
	{
		super(p_fX, p_fY, p_fZ);
		// Four classification slots, each starting unclassified (-1), so a slot index must stay
		// within 0 to 3.
		m_aClass = new int[] { LVERTEX_CLASS_UNCLASSIFIED, LVERTEX_CLASS_UNCLASSIFIED, LVERTEX_CLASS_UNCLASSIFIED, LVERTEX_CLASS_UNCLASSIFIED };
		m_nState = LVERTEX_STATE_UNDEFINED;
	}

}
