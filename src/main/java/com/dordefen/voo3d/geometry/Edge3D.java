/*
 * Integer codes for classifying an edge and recording its state; the class declares only these
 * static fields.
 */
package com.dordefen.voo3d.geometry;

public class Edge3D
{
	/**
	 * Classification -1 means not yet classified; 0 to 5 name each unordered pair of front, back
	 * and coincide, and 6 means intersects.
	 */
	public static int LEDGE_CLASS_UNCLASSIFIED = -1;
	public static int LEDGE_CLASS_FRONT_FRONT = 0;
	public static int LEDGE_CLASS_FRONT_BACK = 1;
	public static int LEDGE_CLASS_FRONT_COINCIDE = 2;
	public static int LEDGE_CLASS_BACK_BACK = 3;
	public static int LEDGE_CLASS_BACK_COINCIDE = 4;
	public static int LEDGE_CLASS_COINCIDE_COINCIDE = 5;
	public static int LEDGE_CLASS_INTERSECTS = 6;

	public static int LEDGE_STATE_UNDEFINED = -1;
	public static int LEDGE_STATE_OUTSIDE = 0;
	public static int LEDGE_STATE_INSIDE = 1;
	public static int LEDGE_STATE_BOUNDARY = 2;
	public static int LEDGE_STATE_INTERSECTS_ONE = 3;
	public static int LEDGE_STATE_INTERSECTS_TWO_OPPOSITE = 4;
	public static int LEDGE_STATE_INTERSECTS_TWO_CONTIGUOUS = 5;
}
