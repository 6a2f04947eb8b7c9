/*
 * Holds vertices, edges and polygons in three public lists that the constructor creates empty, so
 * callers can add at once.
 */
package com.dordefen.voo3d.geometry;

import java.util.ArrayList;

public class Geometry3D
{

	// Vertices.
	public ArrayList<Vertex3D> m_aVertices;

	// Edges.
	public ArrayList<Edge3D> m_aEdges;

	// Polygons.
	public ArrayList<Polygon3D> m_aPolygons;

	public Geometry3D()
	{
		m_aVertices = new ArrayList<Vertex3D>();
		m_aEdges = new ArrayList<Edge3D>();
		m_aPolygons = new ArrayList<Polygon3D>();
	}
}
