package com.dordefen.voo3d.geometry;

import com.dordefen.voo3d.data.Vector3;

import java.util.ArrayList;

public class Polygon3D
{
	/**
	 * Point side codes; coincide is 0, the same value an unset int field holds.
	 */
	public static int POINT_SIDE_COINCIDE = 0;
	public static int POINT_SIDE_FRONT = 1;
	public static int POINT_SIDE_BACK = 2;

	/**
	 * Ray test results; 0 means the ray misses the polygon.
	 */
	public static int RAY_NO_INTERSECTION = 0;
	public static int RAY_VERTEX_INTERSECTION = 1;
	public static int RAY_EDGE_INTERSECTION = 2;
	public static int RAY_INTERIOR_INTERSECTION = 3;

	// Identifier of this polygon, -1 if not set.
	public int m_nId;

	// Vertices of the polygon.
	public ArrayList<Vertex3D> m_aVertices;

	// Edges of the polygon.
	public ArrayList<Edge3D> m_aEdges;

	// Direction of each edge of the polygon.
	public ArrayList<Float> m_aEdgeDirs;

	// Normal of the polygon.
	public Vector3 m_vN;

	// Constant of the plane equation.
	public float m_fd;

	// Stores the point of intersection with current ray.
	public Vector3 m_ptI;

	// Distance of the point of intersection from the origin of the current ray.
	public float m_fIDist;

	// Whether a ray has crossed the polygon.
	public boolean m_bCrossed;

	// The direction in which to "slide the polygon".
	public Vector3 m_vSlideDir;

	// The direction perpendicular to the slide direction.
	public Vector3 m_vSlidePerpDir;

	/**
	 * The id starts at -1, and the lists, normal and intersection point start empty or zero. Both
	 * slide directions stay null until set.
	 */
	public Polygon3D()
	{
		m_nId = -1;
		m_aVertices = new ArrayList<Vertex3D>();
		m_aEdges = new ArrayList<Edge3D>();
		m_aEdgeDirs = new ArrayList<Float>();
		m_vN = new Vector3();
		m_fd = 0.0f;
		m_ptI = new Vector3();
		m_fIDist = 0.0f;
		m_bCrossed = false;
		m_vSlideDir = null;
		m_vSlidePerpDir = null;

	}
}
