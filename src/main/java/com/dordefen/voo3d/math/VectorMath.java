/*
 * Static vector helpers: a zero tolerance, the three unit axes and subtraction.
 */
package com.dordefen.voo3d.math;

import com.dordefen.voo3d.data.Vector3;

public final class VectorMath
{
	// all vector components below this tolerance will be considered 0.
	public static float ZERO_TOLERANCE = 0.000001f;

	public static Vector3 UNIT_X = new Vector3(1.0f, 0.0f, 0.0f);
	public static Vector3 UNIT_Y = new Vector3(0.0f, 1.0f, 0.0f);
	public static Vector3 UNIT_Z = new Vector3(0.0f, 0.0f, 1.0f);

	/**
	 * Returns a new vector v minus w, e.g. (3,2,1) minus (1,1,1) gives (2,1,0).
	 */
	public static Vector3 sub(Vector3 p_oV, Vector3 p_oW)
	{
		return new Vector3(p_oV.x - p_oW.x, p_oV.y - p_oW.y, p_oV.z - p_oW.z);
	}
}
