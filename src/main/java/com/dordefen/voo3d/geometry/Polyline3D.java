/*
 * Holds a polyline's vertices and edges in two public lists, both created empty.
 */
package com.dordefen.voo3d.geometry;

import java.util.ArrayList;

public class Polyline3D
{
	// Vertices.
	public ArrayList<Vertex3D> m_aVertices;

	// Edges.
	public ArrayList<Edge3D> m_aEdges;
	public Polyline3D()
	{
		m_aVertices = new ArrayList<Vertex3D>();
		m_aEdges = new ArrayList<Edge3D>();
	}


}
