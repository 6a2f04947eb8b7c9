/*
 * Holds two Matrix4 values and a per-axis scale; Init resets them to identity and unit scale,
 * creating the matrices only on first use, and Copy copies values into this object's own matrices.
 */
package com.dordefen.sweep;

import com.dordefen.voo3d.data.Matrix4;

class Transform
{
	/* ------------------------------------------------------------------------
	 * Attributes
	 * ---------------------------------------------------------------------- */

	public Matrix4          m_oM = null;
	public Matrix4          m_oR = null;
	public float[]          m_aScale = new float[3];

	/* ------------------------------------------------------------------------
	 * Methods
	 * ---------------------------------------------------------------------- */

	public Transform()
	{
		Init();
	}

	public void Copy( Transform oTransform )
	{
		// Needs both matrices non-null, which the constructor's Init ensures; this object keeps
		// its own matrix instances.
		m_oM.copy( oTransform.m_oM );
		m_oR.copy( oTransform.m_oR );
		m_aScale[0] = oTransform.m_aScale[0];
		m_aScale[1] = oTransform.m_aScale[1];
		m_aScale[2] = oTransform.m_aScale[2];
	}

	public void Init()
	{
		if ( m_oM == null ) m_oM = new Matrix4(); else m_oM.identity();
		if ( m_oR == null ) m_oR = new Matrix4(); else m_oR.identity();
		m_aScale[0] = m_aScale[1] = m_aScale[2] = 1;
	}
}
