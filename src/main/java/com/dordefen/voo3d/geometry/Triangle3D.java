package com.dordefen.voo3d.geometry;

import com.dordefen.voo3d.data.Vector3;

import java.util.ArrayList;

public class Triangle3D
{
	// Vertices of the triangle.
	public ArrayList<Vertex3D> m_aVertices;

	// Edges of the triangle.
	public ArrayList<Edge3D> m_aEdges;

	// Normal of the triangle.
	public Vector3 m_vN;

	// Constant of the plane equation.
	public float m_fd;

	// Stores the point of intersection with current ray.
	public Vector3 m_ptI;

	// Distance of the point of intersection from the origin of the current ray.
	public float m_fIDist;

	// Closest point on the triangle to the current ray origin.
	public Vector3 m_ptClosestPoint;

	/**
	 * Unlike Polygon3D, the normal, intersection point and closest point start null, so they must
	 * be assigned before their components are read.
	 */
	public Triangle3D()
	{
		m_aVertices = new ArrayList<Vertex3D>();
		m_aEdges = new ArrayList<Edge3D>();
		m_vN = null;
		m_fd = 0.0f;
		m_ptI = null;
		m_fIDist = 0.0f;
		m_ptClosestPoint = null;
	}
}
